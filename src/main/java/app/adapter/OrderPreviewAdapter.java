/*
 * Lays out an order preview as label/value rows built from string pairs. Row 0 gets the stock's
 * color level and a bold font, and row 1 is colored up or down depending on whether it reads
 * "BUY". The last row is drawn at twice its inflated height, while the other rows are halved.
 * updateData sets the status code and rewrites the last row's text. status and side are public
 * fields read by getView, so they must be set before the list draws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.ThemeUtils;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.List;

public final class OrderPreviewAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public String colorCode;

    /**
     * Each entry is a label at index 0 and a value at index 1. The list is held as given, so
     * updateData writes into the caller's array.
     */
    public List<String[]> items;

    public String status;
    public String side;

    public OrderPreviewAdapter(MainActivity mainActivity,
		    ArrayList items, String colorCode) {
	this.context = mainActivity;
	this.items = items;
	this.inflater = LayoutInflater.from(mainActivity);
	this.colorCode = colorCode;
    }

    /** Shows a newly chosen pay type: its code and its text on the last row. */
    public final void updateData(String payType, String text) {
        status = payType;
        // The last row's value is overwritten in place; an empty items list throws
        // IndexOutOfBoundsException.
        items.get(items.size() - 1)[1] = text;
        notifyDataSetChanged();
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

	OrderPreviewViewHolder vh;
	if (null == convertView) {
	    convertView = this.inflater.inflate(R.layout.order_preview_detail_item, parent, false);
	    vh = this.new OrderPreviewViewHolder();

	    vh.label = (TextView) convertView.findViewById(R.id.view_order_details_label_1);
	    vh.value = (TextView) convertView.findViewById(R.id.view_order_details_value_1);
	    vh.arrow = (ImageView) convertView.findViewById(R.id.buy_screen_spinner_2_arrow);
	    ViewGroup.LayoutParams inflatedParams = convertView.getLayoutParams();
	    // The inflated height is recorded once per row view, so each rescale starts from it and
	    // does not compound when the view is reused. Without layout params it is 0, which turns
	    // scaling off.
	    vh.baseHeight = inflatedParams == null ? 0 : inflatedParams.height;
	    convertView.setTag(vh);
	} else
	    vh = (OrderPreviewViewHolder) convertView.getTag();

	// When status is "3" (in any case), the last row shows its value as plain text, and a side of
	// "B" also shows the dropdown arrow.
	if(position == getCount()-1 && status.equalsIgnoreCase("3")){
	    if(side.equalsIgnoreCase("B"))
		vh.arrow.setVisibility(View.VISIBLE);
	    vh.value.setText(item[1]);
	}
	else{
	    vh.arrow.setVisibility(View.GONE);

	    // A null value only sets the medium font and sets no text.
	    if(item[1] == null)
	        vh.value.setTypeface(ThemeUtils.getInstance().getTypeface(context,"font/Roboto-Medium.ttf"));
	    else if(item[1].equals("BUY") || item[1].equals("SELL")){
		    vh.value.setTypeface(ThemeUtils.getInstance().getTypeface(context,"font/Roboto-Bold.ttf"));
		    vh.value.setText(item[1]);
	    }
	    else {
		vh.value.setTypeface(ThemeUtils.getInstance().getTypeface(context,"font/Roboto-Medium.ttf"));
		vh.value.setText(item[1]);
	    }

	}
	vh.label.setText(item[0]);
	// The default color is set after the branches, so rows 0 and 1 can override it below.
	vh.value.setTextColor(ThemeUtils.resolveAttributeData(context,R.attr.text_color1));
	if(position == 0) {
		vh.value.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(colorCode)));
		vh.value.setTypeface(ThemeUtils.getInstance().getTypeface(context,"font/Roboto-Bold.ttf"));
	}

	// Row 1 holds the side: exactly "BUY" gets the up color, and anything else gets the down
	// color.
	if(position == 1) {
		if (item[1].equals("BUY"))
			vh.value.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
		else
			vh.value.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
	}

	// Height is scaled from the row's inflated height, not a fixed size. For example, 100 becomes
	// 200 on the last row and 50 elsewhere. Without params, or with a non-fixed height, the row keeps its size.
	AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
	if(position == this.items.size()-1){
	    if(params == null)
		    return convertView;
	    if(vh.baseHeight > 0)
		    params.height = vh.baseHeight*2;
	}else{
	    if(params == null)
		    return convertView;
	    if(vh.baseHeight > 0)
		    params.height = vh.baseHeight/2;
	}

	return convertView;
    }

    public final class OrderPreviewViewHolder {

	public TextView label;
	public TextView value;
	public ImageView arrow;
	public int baseHeight;
    }
}
