/*
 * Renders order-status rows from OrderStatusModel entries. Each row shows the stock name and code
 * colored by level or by a suspended color, the price, the formatted quantity, a shortened status
 * text, a buy/sell marker and the last update time in 12-hour form. The orders list is a public
 * field assigned from outside, and the list shows no rows until it is set. Rows are recycled
 * through a holder in the tag, and every holder view is rewritten on each bind so no old value
 * survives reuse.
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
import api.network.ApiHelper;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.List;

public final class OrderStatusListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<OrderStatusModel> orders;

    public OrderStatusListAdapter(FragmentActivity activity, LayoutInflater li) {
        this.inflater = li;
        this.context = activity;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no row is requested before orders is assigned.
        return null != this.orders ? this.orders.size() : 0;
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
    public final View getView(int position, View convertView,
			      ViewGroup parent) {

        OrderStatusModel order = this.orders.get(position);

        OrderStatusListViewHolder vh;
        if (null == convertView) {
            convertView = this.inflater.inflate(R.layout.order_status_list_item, parent, false);
            vh = this.new OrderStatusListViewHolder();

            vh.stockName = (TextView) convertView.findViewById(R.id.order_status_list_item_stock_name);
            vh.stockCode = (TextView) convertView.findViewById(R.id.order_status_list_item_stock_code);
            vh.price = (TextView) convertView.findViewById(R.id.order_status_list_item_price);
            vh.qty = (TextView) convertView.findViewById(R.id.order_status_list_item_qty);
            vh.matchedQty = (TextView) convertView.findViewById(R.id.order_status_list_item_matched_qty);
            vh.status = (TextView) convertView.findViewById(R.id.order_status_list_item_status);
            vh.buySellIndicator = convertView.findViewById(R.id.order_status_list_item_buy_sell_indicator);
            vh.buySellText = (TextView) convertView.findViewById(R.id.order_status_list_item_buy_sell_indicator_text);
            vh.lastUpdateTime = (TextView) convertView.findViewById(R.id.order_status_list_item_last_update_time);
            TextView entryTime = (TextView) convertView.findViewById(R.id.order_status_list_item_entry_time);
	    convertView.setTag(vh);

        } else
            vh = (OrderStatusListViewHolder) convertView.getTag();
        vh.stockName.setText(order.stockName);
        vh.stockCode.setText(order.stockCode);
        // colorCode must be a numeric string; it is parsed to an int color level.
        vh.stockName.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(order.colorCode)));
        vh.stockCode.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(order.colorCode)));
	// The suspended color is applied after the level color, so a known stock status code overrides
	// it.
	if(null != order.stockStatus && ApiHelper.isKnownCode(order.stockStatus)) {
	    vh.stockName.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
	    vh.stockCode.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
        }

        vh.price.setText(order.price);

        String qty = MessageBuilder.NumberFormatter.formatWithDecimals(0, order.quantity);
        vh.qty.setText(qty);

        // Matched quantity is cleared on every bind so that a recycled row never shows an earlier
        // value.
        vh.matchedQty.setText("");
        String status = order.status;
        // Raw status strings are mapped to shorter display strings. Partial-matched and reduced
        // are found by containment, and the rest must match exactly. A status that matches nothing
        // passes through unchanged. Partial-matched is checked first, so a status containing both
        // partial-matched and reduced text is shown as partial.
        if (status.contains(context.getString(R.string.odr_partial_matched)))
            status = context.getString(R.string.partial_matched);
        else if (status.contains(context.getString(R.string.odr_reduced)))
            status = context.getString(R.string.reduced);
        else if (status.equals(context.getString(R.string.odr_all_matched)))
            status = context.getString(R.string.all_matched);
        else if (status.equals(context.getString(R.string.odr_cancelled_rejected)))
            status = context.getString(R.string.cancel_rejected);
        else if (status.equals(context.getString(R.string.odr_modify_rejected)))
            status = context.getString(R.string.modify_rejected);
        else if(status.equals(context.getString(R.string.odr_amend_rejected)))
            status = context.getString(R.string.amend_rejected);

        // Dots are stripped from the displayed status unless the raw status contained the
        // partial-matched text. For example, a passed-through "A.B" becomes "AB".
        if (!order.status.contains(context.getString(R.string.odr_partial_matched)) && status.contains(".")) {
            status = status.replace(".", "");
        }
        vh.status.setText(status);

        // Only an exact "B" is shown as a buy with the up color; every other side is shown as a
        // sell.
        if (order.side.equals("B")) {
            vh.buySellIndicator
                    .setBackgroundColor(ThemeUtils.resolveAttributeData(context,R.attr.up_text_color));
            vh.buySellText.setText("B");
        } else {
            vh.buySellIndicator
                    .setBackgroundColor(ThemeUtils.resolveAttributeData(context,R.attr.down_text_color));
            vh.buySellText.setText("S");
        }

        // 24-hour "HH:mm:ss" shown as 12-hour time with AM/PM
        String[] timeSplit = order.lastUpdateTime.split(":");

	String hour_text = "";
	String ampm_text = "";
	// Hours 13 to 23 lose 12, hour 12 stays 12 PM, and hours 0 to 11 are AM unchanged, so hour
	// "00" shows as 00 AM. For example, "15:04:09" becomes "03:04:09 PM".
	if (Integer.parseInt(timeSplit[0]) >= 12) {
		if (Integer.parseInt(timeSplit[0]) > 12) {
			hour_text += (Integer.parseInt(timeSplit[0]) - 12);
		} else {
			hour_text += Integer.parseInt(timeSplit[0]);
		}
		ampm_text = "PM";
	} else {
		hour_text += Integer.parseInt(timeSplit[0]);
		ampm_text = "AM";
	}

	// Hours below 10 are zero-padded to two digits. Minutes and seconds are copied unchanged, so
	// lastUpdateTime needs three colon-separated parts.
	if (Integer.parseInt(hour_text) < 10) {
		hour_text = "0" + hour_text;
	}

        vh.lastUpdateTime.setText(hour_text + ":" + timeSplit[1] + ":" + timeSplit[2] + " " + ampm_text);
        return convertView;
    }

    /**
     * Caches one row's views; entry time is looked up at inflation but is not kept here.
     */
    public final class OrderStatusListViewHolder {

        public TextView stockName;
        public TextView stockCode;
        public TextView price;
        public TextView qty;
        public TextView matchedQty;
        public TextView status;
        public View buySellIndicator;
        public TextView buySellText;
        public TextView lastUpdateTime;
    }
}
