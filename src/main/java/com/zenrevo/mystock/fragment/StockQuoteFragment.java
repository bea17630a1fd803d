/*
 * Inflates the stock quote layout and returns it; the text views it looks up are given no values
 * here, so they show what the layout defines.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevo.mystock.R;

public class StockQuoteFragment extends BaseFragment {

	@Override
	public final void onRetryRequested(int optionId) {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stk_quote, container, false);

		TextView tv = (TextView) view.findViewById(R.id.vol);
		TextView labelVol = (TextView) view.findViewById(R.id.val);


		TextView textView2 = (TextView) view.findViewById(R.id.exchange_name);
		TextView tv2 = (TextView) view.findViewById(R.id.openPrice);
		TextView labelOpen = (TextView) view.findViewById(R.id.closePrice);

		TextView tv3 = (TextView) view.findViewById(R.id.buyPrice);
		TextView labelDiff = (TextView) view.findViewById(R.id.sellPrice);


		TextView tv4 = (TextView) view.findViewById(R.id.highPrice);
		TextView labelHigh = (TextView) view.findViewById(R.id.lowPrice);


		TextView tv5 = (TextView) view.findViewById(R.id.highWeek);
		TextView labelWeekHigh = (TextView) view.findViewById(R.id.lowWeek);

		return view;
	}
}
