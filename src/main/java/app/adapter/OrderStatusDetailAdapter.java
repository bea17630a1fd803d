/*
 * Shows order status details as list rows, each holding two label-value pairs taken from a String
 * array, with each value colored by a code from the same array. getView reuses inflated rows
 * through a DetailViewHolder kept as the view tag, then fills texts and colors from the array at
 * that position. getItem and getItemId return fixed values, so callers work with the rows list
 * directly.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.date.ThemeUtils;

import java.util.List;

public final class OrderStatusDetailAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Each array needs at least six entries: label 1, value 1, the color code of value 1, label 2,
     * value 2, and the color code of value 2.
     */
    public List<String[]> rows;

    public OrderStatusDetailAdapter(LayoutInflater inflater, final List<String[]> rows) {
        this.inflater = inflater;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        DetailViewHolder holder;

        final String[] row = this.rows.get(position);

        // A new row is inflated and its four text views are looked up once; a recycled row gets
        // them back from its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.order_status_detail_item, parent, false);
            holder = new DetailViewHolder();
            holder.label1 = (TextView) convertView.findViewById(R.id.order_status_detail_label_1);
            holder.label2 = (TextView) convertView.findViewById(R.id.order_status_details_label_2);
            holder.value1 = (TextView) convertView.findViewById(R.id.order_status_detail_value_1);
            holder.value2 = (TextView) convertView.findViewById(R.id.order_status_details_value_2);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // A null row leaves the recycled view's texts and colors exactly as they were.
        if (row != null) {
            holder.label1.setText(row[0]);
            holder.label2.setText(row[3]);
            holder.value1.setText(row[1]);

            // set the cell text color for specific column
            if (row[2] != null && !row[2].equals("")) {
                // Codes: "G" gives the up color, "R" the down color, "UC" the unchanged color, "B"
                // the volume color, and any other non-empty code the default color; a null or
                // empty code leaves the color untouched.
                if (row[2].equals("G")) {
                    holder.value1.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.up_text_color));
                } else if (row[2].equals("R")) {
                    holder.value1.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.down_text_color));
                } else if (row[2].equals("UC")) {
                    holder.value1.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.unchange_text_color));
                } else if (row[2].equals("B")) {
                    holder.value1.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.vol_text_color));
                } else {
                    holder.value1.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.default_text_color));
                }

            }

            holder.value2.setText(row[4]);

            // Same codes as value 1, except that "B" has no case here and falls back to the
            // default color.
            if (row[5] != null && !row[5].equals("")) {
                if (row[5].equals("G")) {
                    holder.value2.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.up_text_color));
                } else if (row[5].equals("R")) {
                    holder.value2.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.down_text_color));
                } else if (row[5].equals("UC")) {
                    holder.value2.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.unchange_text_color));
                } else {
                    holder.value2.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.default_text_color));
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the four text views of an inflated row, so getView skips the lookups when a view is
     * reused.
     */
    public final class DetailViewHolder {
        public TextView label1;
        public TextView value1;
        public TextView label2;
        public TextView value2;
    }
}
