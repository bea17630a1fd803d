/*
 * Renders one card per market from a list of QuoteData. Each card shows volume, value, trade
 * count, buy rate, market cap and total issues, plus counts of issues that went up, down,
 * unchanged, untraded or suspended. getView reads every figure from the item by string key and
 * writes it into views cached in a SummaryViewHolder. Tapping one of the five count areas reports
 * the row position and a type code from 0 to 4 to clickCallback. The card background colours, the
 * title colour and the buy-rate colour are looked up on each bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import app.date.ThemeUtils;
import app.format.MessageBuilder;
import quote.QuoteData;

import java.util.ArrayList;

public final class MarketSummaryAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Read when a tap happens rather than when the row is bound, so setting it after the list is
	 * shown still reaches existing rows.
	 */
	public SummaryClickCallback clickCallback;
	
	public LayoutInflater inflater;

	/**
	 * The constructor stores the caller's list itself, so getView reads whatever it holds at bind
	 * time.
	 */
	public ArrayList<QuoteData> items;

	public Context context;

	/**
	 * Told the row and the count tapped: 0 up, 1 down, 2 unchanged, 3 untraded, 4 suspended.
	 */
	public interface SummaryClickCallback {
		void onSummaryClick(int position, int type);
	}
	
	public MarketSummaryAdapter(MainActivity mainActivity, LayoutInflater inflater, ArrayList items) {
		this.inflater = inflater;
		this.items = items;
		this.context = mainActivity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SummaryViewHolder holder = null;
		if(view==null) {
			view = inflater.inflate(R.layout.market_summary_main_item, parent, false);
			holder = new SummaryViewHolder();
			
			holder.titleView = (TextView) view.findViewById(R.id.market_title);
			holder.volumeView = (TextView) view.findViewById(R.id.volume);
			holder.valueView = (TextView) view.findViewById(R.id.value);
			holder.transView = (TextView) view.findViewById(R.id.trans);
			holder.buyRateView = (TextView) view.findViewById(R.id.buyRate);
			holder.marketCapView = (TextView) view.findViewById(R.id.mktCap);
			holder.totalView = (TextView) view.findViewById(R.id.total);
			
			holder.upValueView = (TextView) view.findViewById(R.id.lblUpVal);
			holder.downValueView = (TextView) view.findViewById(R.id.lblDownVal);
			holder.unchangedValueView = (TextView) view.findViewById(R.id.lblUnchangeVal);
			holder.untradeValueView = (TextView) view.findViewById(R.id.lblUnTradeVal);
			holder.suspendValueView = (TextView) view.findViewById(R.id.lblSupsendVal);
			
			holder.downLayout = (LinearLayout) view.findViewById(R.id.marketDown);
			holder.upLayout = (LinearLayout) view.findViewById(R.id.marketUp);
			holder.unchangedLayout = (LinearLayout) view.findViewById(R.id.marketUnchanged);
			holder.untradeLayout = (LinearLayout) view.findViewById(R.id.marketUntrade);
			holder.suspendLayout = (LinearLayout) view.findViewById(R.id.marketSuspend);
			holder.bottomLayout  = (LinearLayout) view.findViewById(R.id.bottomLayout);
			holder.topContainer = (RelativeLayout) view.findViewById(R.id.top_container);
			
			view.setTag(holder);
		} else {
			holder = (SummaryViewHolder) view.getTag();
		}
		
		// Both card backgrounds must be GradientDrawable for these casts. Recolouring them on each
		// bind makes a recycled card pick up the current theme colours.
		GradientDrawable background = (GradientDrawable) holder.topContainer.getBackground();
		background.setColor(ThemeUtils.resolveAttributeData(context, R.attr.market_item_background));
		
		background = (GradientDrawable) holder.bottomLayout.getBackground();
		background.setColor(ThemeUtils.resolveAttributeData(context, R.attr.market_item_background2));
		
		QuoteData item = items.get(position);
		// The market id must parse as an integer, because it selects the title colour through
		// getTextColorForLevel.
		String marketId = item.getString("6");
		holder.titleView.setTextColor(ThemeUtils.getTextColorForLevel(view.getContext(), Integer.parseInt(marketId)));
		String marketName = item.getString("265");
		holder.titleView.setText(marketName);
		
		String a211 = item.getString("211"); // qty
		holder.volumeView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, a211));
		
		String a221 = item.getString("221"); // val
		holder.valueView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, a221));
		
		String a222 = item.getString("222"); // no of trans
		holder.transView.setText(a222);
		
		String a223 = item.getString("223"); // buy rate
		holder.buyRateView.setText(MessageBuilder.NumberFormatter.formatPercentInt(a223));
		
		String a224 = item.getString("224"); // market cap
		holder.marketCapView.setText(a224);
		
		// Shown as the total count beside the five category counts below.
		String total = item.getString("999888"); // total issues
		holder.totalView.setText(total);
		
		
		String a214 = item.getString("214"); // up value
		holder.upValueView.setText(a214);
		
		String a215 = item.getString("215"); // down value
		holder.downValueView.setText(a215);
		
		String a216 = item.getString("216"); // unchanged value
		holder.unchangedValueView.setText(a216);
		
		String a217 = item.getString("217"); // untrade value
		holder.untradeValueView.setText(a217);
		
		String a219 = item.getString("219"); // suspend value
		holder.suspendValueView.setText(a219);
		
		// The buy rate is formatted again only to get a number for its colour. The text before the
		// first "%" must parse as a whole number, so a result such as "45%" gives b = 45.
		String buyRate = MessageBuilder.NumberFormatter.formatPercentInt(a223);
		String[] s = buyRate.split("%");
		int b = Integer.parseInt(s[0]);
		int color = ThemeUtils.getChangeTextColor(context, b);
		holder.buyRateView.setTextColor(color);
		
		// Listeners are set again on every bind because row views are recycled. Each new one
		// captures this call's position, so a reused card reports its current row, not the row it
		// was first built for.
		holder.upLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				clickCallback.onSummaryClick(position, 0);
			}
		});
				
		holder.downLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				clickCallback.onSummaryClick(position, 1);
			}
		});
		
		holder.unchangedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				clickCallback.onSummaryClick(position, 2);
			}
		});
		
		holder.untradeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				clickCallback.onSummaryClick(position, 3);
				
			}
		});
		
		holder.suspendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				clickCallback.onSummaryClick(position, 4);
			}
		});
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * Holds the text fields, the five tappable count areas, and the two containers whose
	 * backgrounds are recoloured.
	 */
	public final class SummaryViewHolder {
		public TextView titleView;
		public TextView volumeView;
		public TextView valueView;
		public TextView transView;
		public TextView buyRateView;
		public TextView marketCapView;
		public TextView totalView;
		
		public TextView upValueView;
		public TextView downValueView;
		public TextView unchangedValueView;
		public TextView untradeValueView;
		public TextView suspendValueView;
		 
		public LinearLayout upLayout;
		public LinearLayout downLayout;
		public LinearLayout unchangedLayout;
		public LinearLayout untradeLayout;
		public LinearLayout suspendLayout;
		public LinearLayout bottomLayout;
		public RelativeLayout topContainer;
	}
	
}
