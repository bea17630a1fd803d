/*
 * Shows a market summary built from the whole-market row of the quote manager's selected data.
 * fillSummary copies that row's counts, volume, value, trade count and buy rate into the text
 * views, works out each category's share, and stores the counts and market id in fields.
 * updateChart passes those counts, along with a device-size code, to a JavaScript plotChart
 * function in a pie-chart page loaded into a WebView. Tapping a category row opens a detail
 * fragment for the stored market id. The views exist only between onCreateView and onDestroyView,
 * and fillSummary writes to them, so it needs a live view.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.format.MessageBuilder.NumberFormatter;
import app.fragment.handlers.MktSummaryWebViewClient;
import quote.QuoteData;
import app.date.ThemeUtils;

import java.util.ArrayList;

public class DefaultMktSummaryFragment extends BaseFragment implements View.OnClickListener {

	public TextView nameText,
					 volumeText,
					 valueText,
					 buyRateText,
					 transText,
					 upPercentText,
					 downPercentText,
					 unchangePercentText,
					 untradePercentText,
					 suspendPercentText,
					 upValueText,
					 downValueText,
					 unchangeValueText,
					 untradeValueText,
					 suspendValueText;
									
	public WebView chartView;
	/**
	 * Set by fillSummary from the matched row; while it is empty, onClick opens nothing.
	 */
	public String marketId = "";
	/**
	 * Category counts from the last whole-market row that was filled; they stay at zero until
	 * fillSummary finds that row, and updateChart sends them in the order up, down, unchanged,
	 * untraded, suspended.
	 */
	public int upCount, downCount, unchangeCount, untradeCount, suspendCount;
	
	@Override
	public final void onFirstVisible() {
		// Data is filled only when the fragment is visible and the quote manager holds a selected
		// item; otherwise the views keep their current contents.
		if(getUserVisibleHint()) {
			if(activity.quoteManager != null && activity.quoteManager.selectedItem != null) {
				fillSummary(activity.quoteManager.selectedItem);
				updateChart();
			}
		}
	}
	

	/**
	 * Builds a javascript: URL that calls plotChart in the loaded chart page with a device code
	 * followed by the five counts, so fillSummary must set the counts first.
	 */
	public final void updateChart() {
		if(chartView != null) {
			// "1" for tablets, "2" for small phones (diagonal <= 4.5 inch), "0" otherwise
			String phoneDevice = "0";
            Activity activity = this.activity;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float screenWidth = metrics.widthPixels;
            float screenHeight = metrics.heightPixels;
            float limitDpi = metrics.density;
            // Pixels are divided by density to get density-independent units; for example,
            // 1080x1920 pixels at density 3.0 gives a shortest side of 360, which is below 600, so
            // the code stays 0. Any shortest side of at least 600 marks a tablet.
            if ((Math.min(screenWidth / limitDpi, screenHeight / limitDpi) >= 720 || Math.min(screenWidth / limitDpi, screenHeight / limitDpi) >= 600)) {
                phoneDevice = "1";
            }
            Activity activity1 = activity;
            DisplayMetrics metricsX = new DisplayMetrics();
            activity1.getWindowManager().getDefaultDisplay().getMetrics(metricsX);
            double wi = metricsX.widthPixels / metricsX.xdpi;
            double hi = metricsX.heightPixels / metricsX.ydpi;
            double screenDiagonal = Math.sqrt(wi * wi + hi * hi);
            // The physical size in inches is pixels divided by pixels per inch; 1080x1920 at 440
            // dpi gives about 2.45 by 4.36 inches, a diagonal near 5.0, so the code is unchanged.
            // Because this check runs after the tablet one, a small diagonal overrides the tablet
            // code.
            if (screenDiagonal <= 4.5) {
                phoneDevice = "2";
            }
            String format ="javascript:plotChart(" +
					phoneDevice + ", " +
					upCount + "," +
					downCount + "," +
					unchangeCount + "," +
					untradeCount + "," +
					suspendCount + "," +
					"'abmb', " + "'light'" +
					")";
			chartView.loadUrl(format);
		}
	}
	
	@Override
	public final void onClick(View v) {
		// marketId is set only once fillSummary has found the whole-market row, and it must parse
		// as an integer.
		if(marketId != null && !marketId.equals("")) {

			MktSummaryDetailFragment frag;
			// Each category row passes its own index to the detail fragment: up 0, down 1,
			// unchanged 2, untraded 3, suspended 4. A tap on any other view returns without
			// opening anything.
			switch(v.getId()) {
			case R.id.up:
				frag = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 0);
				break;
			case R.id.down:
				frag = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 1);
				break;
			case R.id.unchange:
				frag = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 2);
				break;
			case R.id.untrade:
				frag = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 3);
				break;
			case R.id.suspend:
				frag = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 4);
				break;
			default:return;
			}
			frag.titleText = "All";
			activity.showFragment(frag, -1, false);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_mktsummary, container, false);
		
		LinearLayout upLayout = (LinearLayout)view.findViewById(R.id.up),
					 downLayout = (LinearLayout)view.findViewById(R.id.down),
					 untradeLayout = (LinearLayout)view.findViewById(R.id.untrade),
					 unchangeLayout = (LinearLayout)view.findViewById(R.id.unchange),
					 suspendLayout = (LinearLayout)view.findViewById(R.id.suspend);
		
		nameText = (TextView)view.findViewById(R.id.lblName);
		volumeText = (TextView)view.findViewById(R.id.volume);
		valueText = (TextView)view.findViewById(R.id.value);
		buyRateText = (TextView)view.findViewById(R.id.buyRate);
		transText = (TextView)view.findViewById(R.id.trans);
		upPercentText = (TextView)view.findViewById(R.id.lblUpPer);
		downPercentText = (TextView)view.findViewById(R.id.lblDownPer);
		unchangePercentText = (TextView)view.findViewById(R.id.lblUnchangePer);
		untradePercentText = (TextView)view.findViewById(R.id.lblUnTradePer);
		suspendPercentText = (TextView)view.findViewById(R.id.lblSuspend);
		upValueText = (TextView)view.findViewById(R.id.lblUpVal);
		downValueText = (TextView)view.findViewById(R.id.lblDownVal);
		unchangeValueText = (TextView)view.findViewById(R.id.lblUnchangeVal);
		untradeValueText = (TextView)view.findViewById(R.id.lblUnTradeVal);
		suspendValueText = (TextView)view.findViewById(R.id.lblSupsendVal);
		chartView = (WebView)view.findViewById(R.id.webChart);
		// JavaScript must be enabled for the plotChart calls that updateChart makes through
		// loadUrl.
		chartView.getSettings().setJavaScriptEnabled(true);
		chartView.getSettings().setLoadWithOverviewMode(true);
		chartView.getSettings().setUseWideViewPort(true);
		chartView.getSettings().setCacheMode(2);
		chartView.setBackgroundColor(0);
		
		upLayout.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		untradeLayout.setOnClickListener(this);
		unchangeLayout.setOnClickListener(this);
		suspendLayout.setOnClickListener(this);
		
		// The chart page is loaded before any data is plotted, and later plotChart calls run
		// inside this page.
		chartView.loadUrl("file:///android_asset/mobile_mchart/market_summary_pie_chart.html");
		
		// Fills the summary at once when the fragment is already visible and a selected item
		// exists, in the same way as onFirstVisible.
		if(activity.quoteManager != null && activity.quoteManager.selectedItem != null && this.getUserVisibleHint()) {
			if(activity.quoteManager != null && activity.quoteManager.selectedItem != null) {
				fillSummary(activity.quoteManager.selectedItem);
				updateChart();
			}
		}
		chartView.setWebChromeClient(new WebChromeClient());
		chartView.setWebViewClient(new MktSummaryWebViewClient(this));
		return view;
	}
	
	public final void fillSummary(QuoteData data) {
		if(data != null) {
			// Each column is read as a list indexed by row, and the same index x selects one
			// market's values across all columns, so every list must be at least as long as the
			// name list.
			ArrayList<String> name = (ArrayList<String>)data.getColumn("265");
			ArrayList<?> market_id = (ArrayList<?>)data.getColumn("6"),
					     volume = (ArrayList<?>)data.getColumn("211"),
					     value = (ArrayList<?>)data.getColumn("221");
			ArrayList<Integer> trans = (ArrayList<Integer>)data.getColumn("222"),
					           buyrate = (ArrayList<Integer>)data.getColumn("223"),
					           up = (ArrayList<Integer>)data.getColumn("214"),
					           down = (ArrayList<Integer>)data.getColumn("215"),
					           untrade = (ArrayList<Integer>)data.getColumn("217"),
					           unchange = (ArrayList<Integer>)data.getColumn("216"),
					           suspend = (ArrayList<Integer>)data.getColumn("219");
			
			if(name != null) {
				// Only the whole-market row is shown in the summary
				for(int x = 0; x < name.size(); x++) {
					// Rows are matched on the exact name text; if several rows match, the last
					// one's values remain in the views and fields.
					if(name.get(x).equals("Whole Market")) {
						downCount = down.get(x);
						upCount = up.get(x);
						unchangeCount = unchange.get(x);
						untradeCount = untrade.get(x);
						suspendCount = suspend.get(x);
						
						nameText.setText(name.get(x));
						volumeText.setText(NumberFormatter.formatAbbreviated(0, String.valueOf(volume.get(x))));
						valueText.setText(NumberFormatter.formatAbbreviated(0, String.valueOf(value.get(x))));
						transText.setText(NumberFormatter.formatGrouped(trans.get(x)));
						buyRateText.setText(NumberFormatter.formatPercentInt(buyrate.get(x).toString()));
						suspendValueText.setText(String.valueOf(suspend.get(x)));
						untradeValueText.setText(String.valueOf(untrade.get(x)));
						unchangeValueText.setText(String.valueOf(unchange.get(x)));
						upValueText.setText(String.valueOf(up.get(x)));
						downValueText.setText(String.valueOf(down.get(x)));
						
						marketId = String.valueOf(market_id.get(x));
						
						// The buy-rate colour is taken from the formatted text: the part before
						// the first percent sign is parsed as an integer, so formatPercentInt must
						// produce text that starts with a whole number.
						String[] buyRateTmp = buyRateText.getText().toString().split("%");
						buyRateText.setTextColor(ThemeUtils.getChangeTextColor(activity, Integer.parseInt(buyRateTmp[0])));
						
						// total is a float, so the shares below use floating-point division. For
						// up 400, down 300, untraded 50, unchanged 200 and suspended 50, the total
						// is 1000 and up shows 40.00%.
						float total = up.get(x) + down.get(x) + untrade.get(x) + unchange.get(x) + suspend.get(x);
						float upPerVal = (up.get(x) / total * 100.0f);
						float downPerVal = (down.get(x) / total * 100.0f);
						float unchangePerVal = (unchange.get(x) / total * 100.0f);
						float untradePerVal = (untrade.get(x) / total * 100.0f);
						float suspendPerVal = (suspend.get(x) / total * 100.0f);
						
						// Each share is shown with two decimals, and %% adds a literal percent
						// sign.
						upPercentText.setText(String.format("%.2f%%",upPerVal));
						downPercentText.setText(String.format("%.2f%%", downPerVal));
						unchangePercentText.setText(String.format("%.2f%%", unchangePerVal));
						untradePercentText.setText(String.format("%.2f%%",untradePerVal));
						suspendPercentText.setText(String.format("%.2f%%", suspendPerVal));
					}
				}
			}
		}
	}
	
	@Override
	public final void onRetryRequested(int reqID) {
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Clearing the cache and loading a blank page stops the chart page before the view is
		// dropped; any exception is only printed, so the reference cleanup below still runs.
		try {
			if(chartView  != null) {
				chartView.clearCache(true);
				chartView.loadUrl("about:blank");
				chartView.removeAllViews();
			}
		} catch ( Exception e ) {
		      e.printStackTrace();
		}
		// Dropping the view and activity references lets them be collected while the fragment
		// object lives on. Until onCreateView runs again, updateChart does nothing, and
		// fillSummary fails if it finds a matching row.
		nameText = null;
		volumeText = null;
		valueText = null;
		buyRateText = null;
		transText = null;
		upPercentText = null;
		downPercentText = null;
		unchangePercentText = null;
		untradePercentText = null;
		suspendPercentText = null;
		upValueText = null;
		downValueText = null;
		unchangeValueText = null;
		untradeValueText = null;
		suspendValueText = null;
		chartView = null;
		activity = null;
	
	}
}
