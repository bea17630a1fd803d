/*
 * Binds QuoteData index quotes to rows of name, price and change, reusing row views through
 * IndexViewHolder kept as the view tag. The price comes from key "28", or from key "24" when "28"
 * is 0. It is compared with the text last shown for the same id in lastPrices to decide whether to
 * animate. The change text and its up, down or unchanged colour come from the signed difference
 * between keys "28" and "24".
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import app.date.ThemeUtils;
import app.format.MessageBuilder;
import quote.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;

public final class IndexListAdapter extends BaseAdapter {
	public ArrayList<QuoteData> items;
	public LayoutInflater inflater;
	public Context context;
	// last shown price per index id, used to animate price changes
	public HashMap lastPrices;
	
	public IndexListAdapter(MainActivity mainActivity, LayoutInflater inflater, ArrayList items) {
		this.items = items;
		this.inflater = inflater;
		this.context = mainActivity;
		this.lastPrices = new HashMap();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		IndexViewHolder holder = null;
		if (view==null) {
			view = inflater.inflate(R.layout.indices_list_item, parent, false);
			holder = new IndexViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.h1row1);
			holder.priceView = (TextView) view.findViewById(R.id.h2row1);
			holder.changeView = (TextView) view.findViewById(R.id.h3row1);
			
			view.setTag(holder);
		} else {
			holder = (IndexViewHolder) view.getTag();
		}
		
		QuoteData item = items.get(position);
		// This id keys lastPrices instead of the row position, so the remembered price stays with
		// its index when rows move.
		int index = (Integer) item.getObject("23");
		
		String name = item.getObject("264").toString();
		holder.nameView.setText(name);
		
		// fall back to the previous value when there is no last traded value
		int value = (Integer) item.getObject("28");
		if(value == 0){
			value = (Integer) item.getObject("24");
		}
		
		String changea = MessageBuilder.DecimalFormatter.formatCurrency(value);
		
		// The first bind for an id only records the price. Later binds animate and record the new
		// text only when the parsed number differs, so rebinding an unchanged row while scrolling
		// plays nothing.
		if(lastPrices.get(String.valueOf(index)) != null){
			String lastValue = (String) lastPrices.get(String.valueOf(index));
			
			if(Float.parseFloat(changea) != Float.parseFloat(lastValue)){
				lastPrices.put(String.valueOf(index), changea);
				Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.anim_slide_down);
				animation.setDuration(500);
				holder.priceView.startAnimation(animation);
			}
		}else{
			lastPrices.put(String.valueOf(index), changea);
		}
		holder.priceView.setText(changea);
		
		String priceStr = "-";
		String percentStr = "-";
		int lastTradePrice = (Integer) item.getObject("28");
		int close = (Integer) item.getObject("24");
		// If either key is 0, both strings stay "-" and the checks below show no change.
		if(lastTradePrice != 0 && close != 0){
			priceStr = MessageBuilder.DecimalFormatter.formatSignedDifference(lastTradePrice, close);
			percentStr = MessageBuilder.DecimalFormatter.formatPercentDelta(lastTradePrice, close);
		}
		
		
		
	
		// Shows "- (-)" when key "28" is 0, when no difference was computed, or when the
		// difference formats as "0.00".
		if((Integer)item.getObject("28") == 0 || priceStr.equals("0.00") || priceStr.equals("-")){
			holder.changeView.setText("- (-)");
		}else{	
			String changeStr = priceStr+" ("+percentStr+")";
			
			holder.changeView.setText(changeStr);
		}
		
		// The sign in priceStr picks the colour: "-1.25" is down, while the bare "-" placeholder
		// fails the length test and falls to unchanged. Every branch sets both colours, so a
		// recycled row never keeps the previous row's colours.
		if(priceStr.contains("+")){
			int color = ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color);
			holder.priceView.setTextColor(color);
			holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
		}else if(priceStr.contains("-") && priceStr.length() > 1){
			int color = ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color);
			holder.priceView.setTextColor(color);
			holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
		}else {
			int color = ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color);
			holder.priceView.setTextColor(color);
			holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
		}
		
		return view;
	}
	
	public final class IndexViewHolder{
		public TextView nameView;
		public TextView priceView;
		public TextView changeView;
	}
}
