/*
 * Shows an intraday chart for one stock in a WebView that loads a bundled HTML page. Once the page
 * finishes, it calls the page's plotChart function with the stock fields, login data and session,
 * then sends a WebSocket request for that stock. The stock fields come from a serialized StockInfo
 * argument. A loading flag, set by loadChart and cleared by the page client, keeps overlapping
 * loads from starting. Becoming invisible or destroying the view sends a fixed WebSocket message,
 * and teardown stops the chart script and blanks the page.
 */
package com.zenrevo.mystock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenrevo.mystock.R;

import app.date.SettingsStore;
import app.socket.WebSocketManager;
import bridge.WebSocketBridge;
import chart.LoginScraper;
import model.StockInfo;

import java.util.ArrayList;

public class StockChartFragment extends BaseFragment {

	public static final int defaultIndex = 0;
	public String stockCode;
	public String symbol;
	public String extra;
	public ArrayList pendingItems;
	public WebView chartView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stk_chart, container,
				false);

		// Without a "stock_info" argument, stockCode and symbol stay null and loadChart loads no
		// page.
		Bundle args = getArguments();
		if (args != null) {
			StockInfo stockInfo = (StockInfo) args
					.getSerializable("stock_info");
			if (stockInfo != null) {
				symbol = stockInfo.code;
				stockCode = stockInfo.stockId;
				extra = stockInfo.name;
			}
		}

		chartView = (WebView) view.findViewById(R.id.webchart);
		chartView.getSettings().setJavaScriptEnabled(true);
		chartView.getSettings().setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE makes each load fetch fresh content instead of cached content.
		chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		final ProgressBar myProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);

		chartView.setWebChromeClient(new WebChromeClient());
		chartView.setWebViewClient(new ChartWebViewClient());
		loadChart();
		return view;
	}

	@Override
	public final void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// When shown after being added, it reloads after 500 ms; in every other case it sends the
		// fixed message, but only if activity is set.
		if (isAdded() && visible) {
			// give the view a moment before loading the chart again
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					loadChart();
				}
			}, 500L);
		} else {
			if (activity != null) {
				WebSocketManager.getInstance(activity).send(
						"{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
			}
		}
	}

	@Override
	public final void onFirstVisible() {
		if (isAdded()) {
			if (isVisible()) {
				loadChart();
			}
		}
	}

	public boolean loading;

	@SuppressLint("AddJavascriptInterface")
	public final void loadChart() {

		// loading stays set until onPageFinished clears it, so calls made while a page is loading
		// are dropped.
		if (loading)
			return;

		loading = true;

		if (stockCode != null && symbol != null) {

			// ampersands are encoded before the value is handed to the chart
			if (null != extra) {
				// For example, "A&B" becomes "A%26B".
				if (extra.contains("&")) {
					extra = extra.replace("&", "%26");
				}
			} else {
				extra = "";
			}

			chartView.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
			// Page script reaches the bridge as WebSocketFactory; onDestroyView removes it under
			// the same name.
			chartView.addJavascriptInterface(new WebSocketBridge(),
					"WebSocketFactory");
		}

	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		if (pendingItems != null) {
			pendingItems.clear();
		}

		if (chartView != null) {
			chartView.clearCache(true);
			// The chart script's interval is stopped and the bridge removed before about:blank
			// replaces the page.
			chartView.loadUrl("javascript:stopUpdateInterval()");
			chartView.removeJavascriptInterface("WebSocketFactory");
			// Stop the webview loading any thing, javascript or resources.
			chartView.loadUrl("about:blank");
			chartView.removeAllViews();
		}

		if (activity != null) {
			WebSocketManager.getInstance(activity).send(
					"{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
		}

	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onRetryRequested(int id) {
	}

	private static String escapeJs(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public final class ChartWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {

			// Cleared before any check, so a later loadChart can run even when plotting is
			// skipped.
			loading = false;

			if (userSession == null) {
				userSession = SettingsStore.getInstance(activity);
			}

			// The about:blank load from onDestroyView is skipped, and nothing is plotted until
			// login data exists.
			if (url != null && !url.equals("about:blank")
					&& LoginScraper.getInstance(activity).getLoginData() != null) {

				String urlKey = LoginScraper.getInstance(activity).getLoginData().urlKey;
				String abbnl = LoginScraper.getInstance(activity).getLoginData().abbnl;
				String chartDataUrl = userSession.getLoginSession();

				// Every argument is single-quoted and escaped, except the literal false and the
				// two fixed strings.
				chartView.loadUrl("javascript:plotChart(" + "'" + escapeJs(stockCode)
						+ "', " + "'" + escapeJs(symbol) + "', " + "'" + escapeJs(extra) + "', "
						+ "'" + "abmb" + "', " + "'" + "light" + "', " + false
						+ ", " + "'" + escapeJs(urlKey) + "', " + "'" + escapeJs(chartDataUrl)
						+ "', " + "'" + escapeJs(abbnl) + "'" + ");");

				// stockCode is written as a bare JSON value, not as a quoted string.
				WebSocketManager.getInstance(activity).send(
						"{\"data\":{\"1\":" + stockCode + ",\"34\":-1,\"67\":" + 1
								+ ", \"66\":" + 1001 + "},\"mt\":\"RR\"}");
			}

		}
	}
}
