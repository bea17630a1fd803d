/*
 * Shows the quote of the selected item named "FBM KLCI" as coloured price labels, and hosts an
 * intraday chart page from the app's assets in a WebView. onCreateView binds the views, sets up
 * the WebView, runs updateIndexView and then starts loading the chart page. updateIndexView stores
 * index_num_marketStatus and index_num_price, and ChartWebViewClient.onPageFinished reads them
 * later to call plotChart and to send a WebSocketManager message. The left and right arrows switch
 * between the second and third layers. onDestroyView stops the page's interval and drops the view
 * references, and onDetach clears activity.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bridge.WebSocketBridge;
import com.zenrevo.mystock.R;
import app.fragment.handlers.LongClickConsumer;
import app.format.MessageBuilder.DecimalFormatter;
import app.format.MessageBuilder.NumberFormatter;
import quote.QuoteData;
import app.socket.WebSocketManager;
import app.date.ThemeUtils;

/**
 * Fragment that takes clicks on both arrow containers itself through onClick.
 */
public class DefaultIndicesFragment extends BaseFragment implements View.OnClickListener {

    public TextView lblPrice;
    public TextView lblName;
    public TextView lblPriceStat;
    public TextView lblPricePerStat;
    public TextView prevClose, openPrice, todayHigh,todayLow, value, buyRate, volume, trans;
    public ImageView todayHighIndicator,openPriceIndicator;
	public ImageView todayLowIndicator;
	/**
	 * Formatted text of the last shown "28" price; it stays empty until the first update, and
	 * later updates compare against it to decide whether to animate.
	 */
	public String lastPriceB4 = "";
	public WebView chartView;
	//Chart progress bar
	public ProgressBar progressBar;
	/**
	 * Copied from quote key "23" by updateIndexView and passed to plotChart and to the socket
	 * message once the chart page finishes loading.
	 */
	public int index_num_marketStatus = 0;
	/**
	 * Parsed from the formatted "24" value; if this and index_num_marketStatus are both zero,
	 * onPageFinished skips plotChart.
	 */
	public double index_num_price = 0.0;
	
	// arrows to move to third layout
	public LinearLayout secondLayer;
	public LinearLayout thirdLayer;
	
	public ImageView leftArrow,rightArrow;
	
	

	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public final void updateIndexView() {
		// The isAdded check keeps updates off a fragment that is not attached, whose activity may
		// be null after onDetach.
		if (isAdded()) {
			if (activity.quoteManager != null) {
				activity.quoteManager.getSelectedItems();
				for (QuoteData q : activity.quoteManager.getSelectedItems()) {
					// Only the item whose "264" string equals "FBM KLCI" is shown; the others are
					// skipped, and if several match, the last one's values stay on screen.
					if (q.getString("264").equals("FBM KLCI")) {
						lblName.setText(q.getString("264"));
						int mktStat = (Integer)q.getValue("23");
						index_num_marketStatus = (Integer)q.getValue("23");
						// The "24" value goes through the currency formatter, and any commas
						// become dots before Double.parseDouble reads the text.
						String last_num = DecimalFormatter.formatCurrency((Integer) q.getValue("24"));
						if (last_num.contains(",")){
							last_num  = last_num.replace(",", ".");
						}
						index_num_price  = Double.parseDouble(last_num);
						// First update: the "28" price is shown if non-zero; otherwise the "24"
						// value is shown with dashes for both change labels.
						if(lastPriceB4.equals("")) { 
							lblPrice.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("28")));
							lastPriceB4 = lblPrice.getText().toString();
							if((Integer) q.getValue("28") != 0) {
								lblPriceStat.setText(DecimalFormatter.formatSignedDifference((Integer) q.getValue("28"), (Integer) q.getValue("24")));
								lblPricePerStat.setText(DecimalFormatter.formatPercentDelta((Integer) q.getValue("28"), (Integer) q.getValue("24")));
							}
							else {
								lblPrice.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("24")));
								lblPriceStat.setText("-");
								lblPricePerStat.setText("-");
							}
						}
						else {
							// Later updates act only when "28" is non-zero; when it is zero the
							// price and change labels keep their earlier text.
							if((Integer) q.getValue("28") != 0) {
								String last_price = DecimalFormatter.formatCurrency((Integer) q.getValue("28"));
								// The old and new texts are compared as floats, so a reformatted
								// but equal price does not animate; a real change plays the
								// slide-down animation for 500 ms on all three labels.
								if(Float.parseFloat(lastPriceB4) != Float.parseFloat(last_price)) {
									lastPriceB4 = last_price;
									
									Animation animation;
									Context con = activity;
									animation = AnimationUtils.loadAnimation(con,com.zenrevo.mystock.R.anim.anim_slide_down);
									animation.setDuration(500);
									lblPrice.startAnimation(animation);
									lblPriceStat.startAnimation(animation);
									lblPricePerStat.startAnimation(animation);
									
									lblPrice.setText(last_price);
									if((Integer) q.getValue("28") != 0) {
										lblPriceStat.setText(DecimalFormatter.formatSignedDifference((Integer) q.getValue("28"), (Integer) q.getValue("24")));
										lblPricePerStat.setText(DecimalFormatter.formatPercentDelta((Integer) q.getValue("28"), (Integer) q.getValue("24")));
									}
									else {
										lblPriceStat.setText("-");
										lblPricePerStat.setText("-");
									}
								}
								else {
									lblPrice.setText(last_price);
									if((Integer) q.getValue("28") != 0) {
										lblPriceStat.setText(DecimalFormatter.formatSignedDifference((Integer) q.getValue("28"), (Integer) q.getValue("24")));
										lblPricePerStat.setText(DecimalFormatter.formatPercentDelta((Integer) q.getValue("28"), (Integer) q.getValue("24")));
									}
									else {
										lblPriceStat.setText("-");
										lblPricePerStat.setText("-");
									}
								}
							}
						}
						openPrice.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("25")));
						prevClose.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("24")));
						todayHigh.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("26")));
						
						// Integer.MAX_VALUE for key "27" is treated as having no low yet, so
						// "0.00" is shown in its place.
						if((Integer) q.getValue("27") == Integer.MAX_VALUE) {
							todayLow.setText("0.00");
						}
						else {
							todayLow.setText(DecimalFormatter.formatCurrency((Integer) q.getValue("27")));
						}
						
						trans.setText(NumberFormatter.formatGrouped((Integer) q.getValue("222")));
						value.setText(NumberFormatter.formatAbbreviated(0,  String.valueOf(q.getValue("221"))));
						volume.setText(NumberFormatter.formatAbbreviated(0,  String.valueOf(q.getValue("211"))));
						buyRate.setText(NumberFormatter.formatPercentInt(String.valueOf(q.getValue("223"))));
						//set color buyrate text
						String value = buyRate.getText().toString();
						String[] byurateVal = value.split("%");
						buyRate.setTextColor(ThemeUtils.getChangeTextColor(activity, Integer.parseInt(byurateVal[0])));
						
						// Colours follow the change label's text: "0.00" becomes dashes in the
						// unchanged colour, "+" means up, and anything else is down only if the
						// percent label is longer than one character. This keeps a lone "-" in the
						// unchanged colour.
						if (lblPriceStat.getText().toString().equals("0.00")) {							
							lblPriceStat.setText("-");
							lblPricePerStat.setText("-");

							lblPriceStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
							lblPricePerStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
						} else if (lblPriceStat.getText().toString().contains("+")) {				
														
							lblPriceStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
							lblPricePerStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
						} else {
							if (lblPricePerStat.getText().length() > 1) {
								
								lblPriceStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
								lblPricePerStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));

							} else {
								
								lblPriceStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
								lblPricePerStat.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
							}
						}
						// The price colour compares the absolute "28" value with "24"; e.g. 1510
						// against 1500 is up, 1490 is down, and equal or a zero "28" is unchanged.
						if ((Integer) q.getValue("28") != 0) {
							if (Math.abs((Integer) q.getValue("28")) > (Integer) q.getValue("24")) {
								lblPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
							} else if (Math.abs((Integer) q.getValue("28")) < (Integer) q.getValue("24")) {
								lblPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
							} else {
								lblPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
							}
						} else {
							lblPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
						}
							
						// Open, high and low are each coloured against "24" using the same
						// three-way comparison. The indicator image is picked by direction, but
						// the indicator view is left INVISIBLE. A zero open or high, or the
						// MAX_VALUE low sentinel, gets the default colour.
						if ((Integer) q.getValue("25") != 0) {
							
							openPriceIndicator.setVisibility(View.INVISIBLE);
							if ((Integer) q.getValue("24") > (Integer) q.getValue("25")) {
								openPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
								openPriceIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_down));
							} else if ((Integer) q.getValue("24") < (Integer) q.getValue("25")) {
								openPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
								openPriceIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_up));
							} else {
								openPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
								openPriceIndicator.setVisibility(View.INVISIBLE);
							}
						} else {
							openPrice.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.default_text_color));
							openPriceIndicator.setVisibility(View.INVISIBLE);
						}
						if ((Integer) q.getValue("26") != 0) {
							
							todayHighIndicator.setVisibility(View.INVISIBLE);
							if ((Integer) q.getValue("24") > (Integer) q.getValue("26")) {
								todayHigh.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
								todayHighIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_down));
							} else if ((Integer) q.getValue("24") < (Integer) q.getValue("26")) {
								todayHigh.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
								todayHighIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_up));
							} else {
								todayHigh.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
								todayHighIndicator.setVisibility(View.INVISIBLE);
							}
						} else {
							todayHigh.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.default_text_color));
							todayHighIndicator.setVisibility(View.INVISIBLE);
						}
						if ((Integer) q.getValue("27") != Integer.MAX_VALUE) {
							
							todayLowIndicator.setVisibility(View.INVISIBLE);
							if ((Integer) q.getValue("24") > (Integer) q.getValue("27")) {
								todayLow.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
								todayLowIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_down));
							} else if ((Integer) q.getValue("24") < (Integer) q.getValue("27")) {
								todayLow.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
								todayLowIndicator.setImageResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.market_up));
							} else {
								todayLow.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
								todayLowIndicator.setVisibility(View.INVISIBLE);
							}
						} else {
							todayLow.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.default_text_color));
							todayLowIndicator.setVisibility(View.INVISIBLE);
						}	
					}
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v;
		// Inflated without attaching, since the fragment host adds the returned view itself.
		v = inflater.inflate(com.zenrevo.mystock.R.layout.fragment_default_indices, container,false);
		
		lblName = (TextView) v.findViewById(com.zenrevo.mystock.R.id.lblName);
		lblPrice = (TextView) v.findViewById(com.zenrevo.mystock.R.id.lblPrice);
		lblPriceStat = (TextView) v.findViewById(com.zenrevo.mystock.R.id.lblPriceStat);
		lblPricePerStat = (TextView)v.findViewById(com.zenrevo.mystock.R.id.lblPricePerStat);
		prevClose = (TextView)v.findViewById(com.zenrevo.mystock.R.id.prevClose);
		openPrice = (TextView)v.findViewById(com.zenrevo.mystock.R.id.openPrice);
		todayHigh = (TextView)v.findViewById(com.zenrevo.mystock.R.id.todayHigh);
		todayLow = (TextView)v.findViewById(com.zenrevo.mystock.R.id.todayLow);
		value = (TextView)v.findViewById(com.zenrevo.mystock.R.id.value);
		volume = (TextView)v.findViewById(com.zenrevo.mystock.R.id.volume);
		trans = (TextView)v.findViewById(com.zenrevo.mystock.R.id.trans);
		buyRate = (TextView)v.findViewById(com.zenrevo.mystock.R.id.buyRate);
		todayHighIndicator = (ImageView)v.findViewById(com.zenrevo.mystock.R.id.todayHighIndicator);
		openPriceIndicator = (ImageView)v.findViewById(com.zenrevo.mystock.R.id.openPriceIndicator);
		todayLowIndicator = (ImageView)v.findViewById(com.zenrevo.mystock.R.id.todayLowIndicator);
		
		
		chartView = (WebView)v.findViewById(com.zenrevo.mystock.R.id.webchart);
		progressBar = (ProgressBar) v.findViewById(com.zenrevo.mystock.R.id.progressBar);//progress bar for chart load
		
		
		secondLayer = (LinearLayout)v.findViewById(com.zenrevo.mystock.R.id.second_layer);
		thirdLayer = (LinearLayout)v.findViewById(com.zenrevo.mystock.R.id.third_layer);
		
		RelativeLayout leftArrowBtn = (RelativeLayout)v.findViewById(com.zenrevo.mystock.R.id.left_arrow);
		RelativeLayout rightArrowBtn = (RelativeLayout)v.findViewById(com.zenrevo.mystock.R.id.right_arrow);
		
		leftArrow = (ImageView)v.findViewById(com.zenrevo.mystock.R.id.left);
		rightArrow = (ImageView)v.findViewById(com.zenrevo.mystock.R.id.right);
		
		//setting on click even
		leftArrowBtn.setOnClickListener(this);
		rightArrowBtn.setOnClickListener(this);
		
		//lock left arrow - initial state
		leftArrow.setAlpha(0.5f);
		rightArrow.setAlpha(1.0f);
		
		
		// JavaScript must stay enabled because plotChart and stopUpdateInterval are called through
		// javascript: URLs. Caching is turned off, so each load reads the asset afresh.
		final WebSettings webSettings = chartView.getSettings();
		webSettings.setJavaScriptEnabled(true);		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		chartView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		chartView.setOnLongClickListener(new LongClickConsumer());
		chartView.setBackgroundColor(0x00000000);
		// The bridge is exposed to the page as "WebSocketFactory"; onDestroyView removes it under
		// the same name.
		chartView.addJavascriptInterface(new WebSocketBridge(), "WebSocketFactory");
		progressBar.setVisibility(ProgressBar.GONE);
		chartView.setWebChromeClient(new WebChromeClient());
		chartView.setWebViewClient(new ChartWebViewClient());		
		
		// Runs before loadUrl so the index fields are filled before the page load, which finishes
		// later, reaches onPageFinished.
		updateIndexView();
		chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
		
		return v;
	}

	@Override
	public final void onFirstVisible() {
		if (isAdded()) {
			updateIndexView();
			if (chartView != null) {
				chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
			}
		}
	}

	
		
	/**
	 * Limits navigation to the bundled assets, and once a page has loaded, plots it and sends the
	 * socket message.
	 */
	public final class ChartWebViewClient extends WebViewClient {
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || !url.startsWith("file:///android_asset/") || url.contains("..")) {
				return true;
			}
			view.loadUrl(url);
		    return false;
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			if(progressBar != null) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
			// The chart is plotted only when at least one index value is non-zero; the market
			// status and price are spliced into the call together with fixed string arguments.
			if (chartView != null && ((index_num_marketStatus != 0) || (index_num_price != 0.0))) {
				chartView.loadUrl("javascript:plotChart("+index_num_marketStatus+","+index_num_price+",'"+"abmb"+"', '"+"light"+"', 'android')");
			}
			// subscribe to live updates of the index
			int marketStatus = index_num_marketStatus;
			if (isAdded()) {
				WebSocketManager.getInstance(activity).send("{\"data\":{\"23\":" + marketStatus + ",\"24\":0,\"29\":-1},\"mt\":\"RI\"}");
			}
		}
	}	
	
	@Override
	public final void onRefresh() {
		if (chartView != null) {
			chartView.clearCache(true);
			chartView.loadUrl("about:blank");
			chartView.loadUrl("javascript:stopUpdateInterval()");
		}
	}
	
	@Override
	public final void onRetryRequested(int requestId) {		
	}
	
	// click events for left and right arrows
		@Override
		public final void onClick(View v) {
			// Two-state toggle: each arrow acts only when the other layer is showing, so repeated
			// clicks on the same arrow do nothing.
			switch(v.getId()) 
			{
				case com.zenrevo.mystock.R.id.left_arrow:
					//reset - left arrow first state
					if(secondLayer.getVisibility() == LinearLayout.GONE)
					{
						secondLayer.setVisibility(LinearLayout.VISIBLE);
						
						leftArrow.setAlpha(0.5f);
						rightArrow.setAlpha(1.0f);
						
						if(thirdLayer.getVisibility() == LinearLayout.VISIBLE)
						{
							thirdLayer.setVisibility(LinearLayout.GONE);
						}
					}
					
					break;
				case com.zenrevo.mystock.R.id.right_arrow:
					//inactive right arrow
					if(secondLayer.getVisibility() == LinearLayout.VISIBLE)
					{	
						leftArrow.setAlpha(1.0f);
						rightArrow.setAlpha(0.5f);	
						
						secondLayer.setVisibility(LinearLayout.GONE);
						thirdLayer.setVisibility(LinearLayout.VISIBLE);
					}
					
					break;
			}
		}

		
		@Override
		public final void onDestroyView() {
			super.onDestroyView();
			
			// before destroy view, stop the timer to save resources!
			try {
				if (chartView != null) {
					chartView.loadUrl("javascript:stopUpdateInterval()");
					chartView.removeJavascriptInterface("WebSocketFactory");
					chartView.clearCache(true);
					chartView.loadUrl("about:blank");
					chartView.removeAllViews();
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			

			// Dropping the view references lets the inflated layout be garbage-collected while the
			// fragment instance lives on.
			lblPrice = null;
			lblName = null ;
			lblPriceStat = null;
			lblPricePerStat = null; 
			prevClose = null;
			openPrice = null;
			todayHigh = null;
			todayLow =null;
			value = null;
			volume = null;
			trans = null;
			buyRate = null;
			todayHighIndicator = null;
			openPriceIndicator = null;
			todayLowIndicator = null;
			progressBar = null;
			secondLayer = null;
			thirdLayer = null;
			leftArrow = null;
			rightArrow = null;
			userSession = null;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Cleared once the fragment leaves its activity; updateIndexView and onPageFinished
			// check isAdded before they use activity.
			activity = null;
		}
}
