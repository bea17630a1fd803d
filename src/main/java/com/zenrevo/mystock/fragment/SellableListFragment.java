/*
 * Shows a server page for the current account inside a WebView. onCreateView builds the page URL
 * from the account's branch code and the stored user id, replaces the WebView's cookies with the
 * stored login session, and then loads the URL. SellableWebViewClient keeps link navigation inside
 * the view and hides the progress bar when a page finishes.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenrevo.mystock.R;

import app.date.SettingsStore;
import app.fragment.handlers.BooleanValueCallback22;
import chart.LoginScraper;
import account.AccountList;

public class SellableListFragment extends BaseFragment {

	public WebView webView;
	public ProgressBar progressBar;


	/**
	 * Reconnect
	 *
	 * @param requestType	The type of request
	 */
	@Override
	public final void onRetryRequested(int requestType) {

	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_acc_summary, container, false);
		webView = (WebView) root.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new SellableWebViewClient());
		try{	
		progressBar.setVisibility(View.VISIBLE);
		// userSession may not be set yet, so it is taken from the settings store.
		if(userSession == null) {
			userSession = SettingsStore.getInstance(activity);
		}
		String currentBranch = "";
		String userId = "";
		AccountList loginData = LoginScraper.getInstance(activity).getLoginData();
		if(loginData != null) {
			loginData.getAccounts();
			// Without any account, no URL is loaded.
			if(loginData.getAccounts().size() > 0){
				currentBranch = activity.getCurrentAccount().branchCode ;
				userId = userSession.getUserId();

				// The placeholders are replaced with the branch code and user id, and the result
				// is appended to server_url.
				String brachCode = "GetSellableList.aspx?brchcode=[BRANCH_CODE]&usrid=[USER_ID]".replace("[BRANCH_CODE]", currentBranch).replace("[USER_ID]", userId);		
				String url = getString(R.string.server_url)+brachCode;
			
				final String[] cookies;
				CookieManager cookieManager = CookieManager.getInstance();
				// Cookie removal and syncing use different calls on either side of API 21; older
				// versions need CookieSyncManager created before syncing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.removeAllCookies(new BooleanValueCallback22());
				} else{
					cookieManager.removeAllCookie();
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.createInstance(activity);
				}
				cookieManager.setAcceptCookie(true);
				// The stored session is split on ';' and each piece is set as its own cookie, e.g.
				// "a=1;b=2" becomes "a=1;" and "b=2;".
				cookies = SettingsStore.getInstance(activity).getLoginSession().split(";");
				for(String cookie : cookies) {
					cookieManager.setCookie(url, cookie + ";");
				}
				// Flushing before loadUrl makes the new cookies available to the request.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.flush();
				} else {
					CookieSyncManager.getInstance().sync();
				}

				webView.loadUrl(url);
			}
		}
		}catch(Exception e){
			// Any failure during setup is logged and leaves the screen through back navigation.
			e.printStackTrace();
			activity.onBackPressed();
		}
		return root;
	}


	public final class SellableWebViewClient extends WebViewClient {
		/**
		 * Loading each URL in the same WebView and returning true keeps navigation inside the
		 * view.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public final void onPageFinished(WebView view, String url) {
			// The progress bar may already be released by onDestroyView when a page finishes.
			if(progressBar!=null){ 
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		webView = null;
		progressBar = null;
	}

}
