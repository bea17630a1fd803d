/*
 * Fills a list of matched-order groups, one row per MatchedOrder. Each row shows the stock name
 * and code tinted by the order's color level, an average price, a summed quantity, the matched
 * amount and matched quantity, and a buy/sell marker. Rows are recycled through a view holder
 * stored as the row's tag, so child views are looked up only when a row is first inflated. The
 * list starts empty and is replaced as a whole by setMatchedGroups, which also asks the list to
 * redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.date.ThemeUtils;
import app.format.MessageBuilder;
import model.MatchedOrder;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.ArrayList;
import java.util.List;

public final class OrderMatchedListAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * getCount and getView read this list directly, and setMatchedGroups keeps the caller's list
     * itself. Changes made to that list later show up only after another notifyDataSetChanged.
     */
    public List<MatchedOrder> matchedGroups;

    public OrderMatchedListAdapter(FragmentActivity activity, LayoutInflater li) {
        this.matchedGroups = new ArrayList<MatchedOrder>();
        this.inflater = li;
        this.context = activity;
    }

    @Override
    public final int getCount() {
        return this.matchedGroups.size();
    }

    @Override
    public final Object getItem(int position) {
        // No item object or id is exposed; rows are built only from matchedGroups by position in
        // getView.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes matchedGroups directly, so it must be below getCount().
        MatchedOrder order = this.matchedGroups.get(position);
        OrderMatchedViewHolder vh;
        // A null convertView means no recycled row is available, so a new row is inflated without
        // attaching it to the parent, which the ListView does itself. Its child views are cached
        // in a holder; a recycled row reuses the holder saved in its tag.
        if (null == convertView) {
            convertView = this.inflater.inflate(R.layout.order_status_matched_list_item, parent, false);
            vh = this.new OrderMatchedViewHolder();

            vh.stockName = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_stock_name);
            vh.stockCode = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_stock_code);
            vh.avgPrice = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_avg_price);
            vh.qty = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_qty);
            vh.indicator = convertView.findViewById(R.id.order_status_matched_list_item_buy_sell_indicator);
            vh.indicatorText = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_buy_sell_indicator_text);
            vh.matchedAmount = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_matched_amount);
            vh.matchedQty = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_matched_qty);

            convertView.setTag(vh);
        } else
            vh = (OrderMatchedViewHolder) convertView.getTag();

        vh.stockName.setText(order.stockName);
        vh.stockCode.setText(order.stockCode);
        // colorCode is a numeric string parsed to an int level; a non-numeric value throws
        // NumberFormatException.
        vh.stockName.setTextColor(ThemeUtils.getTextColorForLevel(
                context, Integer.parseInt(order.colorCode)));
        vh.stockCode.setTextColor(ThemeUtils.getTextColorForLevel(
                context, Integer.parseInt(order.colorCode)));

        // Average price is matched amount divided by matched quantity, shown with six decimals;
        // for example, amount "1500" and quantity "300" give 5.000000. Because the division is on
        // doubles, a quantity of "0" gives Infinity or NaN rather than an exception.
        vh.avgPrice.setText(String.format("%.6f", (Double.parseDouble(order.getMatchedAmount())
                / (double) Integer.parseInt(order.getMatchedQty()))));

        // Total quantity is the sum of the child orders' quantities, so orders of "100" and "200"
        // show 300. A null or empty orders list leaves 0, and each element is cast to
        // OrderStatusModel.
        int qty = 0;
        if (null != order.orders && order.orders.size() > 0)
            for (int i = 0; i < order.orders.size(); i++)
                qty += Integer.parseInt(((OrderStatusModel)order.orders.get(i)).quantity);
        vh.qty.setText(MessageBuilder.NumberFormatter.formatGroupedString(String.valueOf(qty)));
        vh.matchedAmount.setText(MessageBuilder.NumberFormatter.formatGroupedString(order
                .getMatchedAmount()));
        vh.matchedQty.setText(MessageBuilder.NumberFormatter.formatGroupedString(order.getMatchedQty()));

        // Only an exact "B" is shown as a buy with the up color; any other side value, including
        // lowercase "b", is shown as a sell.
        if (order.side.equals("B")) {
            vh.indicator
                    .setBackgroundColor(ThemeUtils.resolveAttributeData(context,R.attr.up_text_color));
            vh.indicatorText.setText("B");
        } else {
            vh.indicator
                    .setBackgroundColor(ThemeUtils.resolveAttributeData(context,R.attr.down_text_color));
            vh.indicatorText.setText("S");
        }

        return convertView;
    }

    public final void setMatchedGroups(List<MatchedOrder> groupedList) {
        this.matchedGroups = groupedList;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so that a recycled row skips findViewById.
     */
    public final class OrderMatchedViewHolder {
        public TextView stockName;
        public TextView stockCode;
        public TextView avgPrice;
        public TextView qty;
        public View indicator;
        public TextView indicatorText;
        public TextView matchedAmount;
        public TextView matchedQty;
    }
}
