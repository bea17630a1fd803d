/*
 * Shows an order book as rows that pair the bid and the ask at the same index, each side with
 * volume, price and trade count. The owner fills bids and asks with maps holding "qty", "price"
 * and "total_trx", and sets rowCount and _openPrice. getView reads the two lists directly, so both
 * must be set before the list is drawn. Prices are coloured against _openPrice, and row views are
 * reused through DepthViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import app.date.ThemeUtils;
import app.format.MessageBuilder;

import java.util.ArrayList;
import java.util.Map;

public final class MarketDepthAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	
	public Context context;
	
	/**
	 * Index 0 is the first row. Each map must carry all three keys, since a missing one unboxes
	 * null and throws.
	 */
	public ArrayList<Map<String, Integer>> bids;
	public ArrayList<Map<String, Integer>> asks;
	
	/**
	 * Starts at 0, so the list stays empty until the owner sets it.
	 */
	public int rowCount;
	
	// reference price for colouring bid and ask prices
	public int _openPrice;
	
	public MarketDepthAdapter(MainActivity mainActivity, LayoutInflater inflater) {
		this.rowCount = 0;
		this.inflater = inflater;
		this.context = mainActivity;
	}
	
	@Override
	public int getCount() {
		// Set by the owner. A position past one side's list shows that side's views empty.
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DepthViewHolder holder;
		if(view == null) {
			holder = new DepthViewHolder();
			view = inflater.inflate(R.layout.market_depth_list_item, parent, false);
			holder.buyPriceView = (TextView) view.findViewById(R.id.buyPrice);
			holder.sellPriceView = (TextView) view.findViewById(R.id.sellPrice);
			holder.buyTransView = (TextView) view.findViewById(R.id.buyTrans);
			holder.sellTransView = (TextView) view.findViewById(R.id.sellTrans);
			holder.buyVolView = (TextView) view.findViewById(R.id.buyVol);
			holder.sellVolView = (TextView) view.findViewById(R.id.sellVol);
			view.setTag(holder);
		} else {
			holder = (DepthViewHolder) view.getTag();
		}
		
		// A side with fewer entries than rowCount leaves its three views blank for the extra rows,
		// so a recycled row does not show another row's numbers.
		if(position<bids.size()){
			Map<String, Integer> item = bids.get(position);
			int buyVol = item.get("qty");
			int buyPrice = item.get("price");
			int buyTrans = item.get("total_trx");
			
			// Volume reaches the formatter as a decimal string, while the price is formatted
			// straight from the int.
			holder.buyVolView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(buyVol)));
			holder.buyPriceView.setText(MessageBuilder.NumberFormatter.formatThousands(buyPrice));
			holder.buyTransView.setText(String.valueOf(buyTrans));
			
			// Example with _openPrice 1000: a bid of 1005 takes the up colour, 995 the down colour
			// and 1000 the unchanged colour. A zero price is not compared and uses the plain text
			// colour.
			if(buyPrice != 0){
				if(buyPrice>_openPrice){
					holder.buyPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
				}else if(buyPrice<_openPrice){
					holder.buyPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
				}else{
					holder.buyPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
				}
			}else{
				holder.buyPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.text_color1));
			}
			
			holder.buyVolView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.vol_text_color));
		}else{
			holder.buyVolView.setText("");
			holder.buyPriceView.setText("");
			holder.buyTransView.setText("");
		}
		
		// Mirrors the bid branch for the ask at the same position.
		if(position<asks.size()){
			Map<String, Integer> item = asks.get(position);
			int sellVol = item.get("qty");
			int sellPrice = item.get("price");;
			int sellTrans = item.get("total_trx");
			
			holder.sellVolView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(sellVol)));
			holder.sellPriceView.setText(MessageBuilder.NumberFormatter.formatThousands(sellPrice));
			holder.sellTransView.setText(String.valueOf(sellTrans));
			
			if(sellPrice != 0){
				if(sellPrice>_openPrice){
					holder.sellPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
				}else if(sellPrice<_openPrice){
					holder.sellPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
				}else{
					holder.sellPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
				}
			}else{
				holder.sellPriceView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.text_color1));
			}
			
			holder.sellVolView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.vol_text_color));
		}else{
			holder.sellVolView.setText("");
			holder.sellPriceView.setText("");
			holder.sellTransView.setText("");
		}
		
		return view;
	}
	
	/**
	 * The six TextViews of one row, found once when the row is inflated.
	 */
	public final class DepthViewHolder{
		public TextView buyTransView;
		public TextView sellTransView;
		public TextView buyPriceView;
		public TextView sellPriceView;
		public TextView buyVolView;
		public TextView sellVolView;
	}
	
}
