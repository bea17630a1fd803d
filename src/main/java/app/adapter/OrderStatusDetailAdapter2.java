/*
 * Shows order details as rows of two label/value pairs, with one four-string array per row. Rows
 * recycle a view holder kept in the tag, so the four text views are found once for each inflated
 * row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.List;

public final class OrderStatusDetailAdapter2 extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Each array holds label1, value1, label2 and value2 at indices 0 to 3. A shorter array throws
     * ArrayIndexOutOfBoundsException in getView.
     */
    public List<String[]> items;

    public OrderStatusDetailAdapter2(LayoutInflater li, ArrayList items) {
        this.inflater = li;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String[] item = this.items.get(position);

        OrderStatusDetailViewHolder vh;
        if (null == convertView) {
            // The row is inflated without attaching it to the parent, because the ListView
            // attaches it itself.
            convertView = this.inflater.inflate(R.layout.order_status_detail_item, parent, false);
            vh = this.new OrderStatusDetailViewHolder();

            vh.label1 = (TextView) convertView.findViewById(R.id.order_status_detail_label_1);
            vh.label2 = (TextView) convertView.findViewById(R.id.order_status_details_label_2);

            vh.value1 = (TextView) convertView.findViewById(R.id.order_status_detail_value_1);
            vh.value2 = (TextView) convertView.findViewById(R.id.order_status_details_value_2);
            convertView.setTag(vh);
        } else
            vh = (OrderStatusDetailViewHolder) convertView.getTag();

        // Index order is not layout order: labels come from 0 and 2, and values from 1 and 3.
        vh.label1.setText(item[0]);
        vh.label2.setText(item[2]);

        vh.value1.setText(item[1]);
        vh.value2.setText(item[3]);

        return convertView;
    }

    public final class OrderStatusDetailViewHolder {

        public TextView label1;
        public TextView label2;

        public TextView value1;
        public TextView value2;
    }
}
