/*
 * Shows the uncleared-trades page for the current account in a WebView. onCreateView builds the
 * page URL from the server_url string, the current account's branch code and the session user id.
 * It then replaces the WebView's cookies with those of the stored login session and loads the
 * page, and the spinner stays visible until UnclearedWebViewClient reports the page finished.
 * Nothing loads when there is no login data or no account, and any exception during setup leaves
 * the screen through onBackPressed.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import account.AccountList;
import app.fragment.handlers.BooleanValueCallback2;
import chart.LoginScraper;
import app.date.SettingsStore;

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

public class UnclearedFragment extends BaseFragment
{

	public WebView webView;
	public ProgressBar progressBar;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_acc_summary, container, false);

		webView = view.findViewById(R.id.webView);
		// JavaScript is on and the cache is off, so each visit fetches the page again; rendering
		// uses a software layer.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		progressBar = view.findViewById(R.id.progressBar);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new UnclearedWebViewClient());

		try
		{
			progressBar.setVisibility(View.VISIBLE);

			// Falls back to the shared settings store when no session object is set yet.
			if( userSession == null )
			{
				userSession = SettingsStore.getInstance(activity);
			}

			AccountList loginData = LoginScraper.getInstance(activity).getLoginData();
			if( loginData != null )
			{
				loginData.getAccounts();
				if( loginData.getAccounts().size() > 0 )
				{
					String serviceBracnh = activity.getCurrentAccount().branchCode;
					String userId = userSession.getUserId();

					// The placeholders are replaced by the branch code and user id before the
					// server URL is prefixed.
					String url = "GetUnclearedTrades.aspx?brchcode=[BRANCH_CODE]&usrid=[USER_ID]"
							.replace("[BRANCH_CODE]", serviceBracnh)
							.replace("[USER_ID]", userId);

					url = getString(R.string.server_url) + url;

					CookieManager cookieManager = CookieManager.getInstance();
					// Old cookies are removed with the API that matches the SDK level before the
					// session cookies are set.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
					{
						cookieManager.removeAllCookies(new BooleanValueCallback2()); //ValueCallback<Boolean>
					} else
					{
						cookieManager.removeAllCookie();
					}

					if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
					{
						CookieSyncManager.createInstance(activity);
					}

					cookieManager.setAcceptCookie(true);

					String validLoginSession = SettingsStore.getInstance(activity).getLoginSession();
					// The stored session string is split on ';' and each part is set as its own
					// cookie for the page URL, with the ';' restored.
					String splitCookies[] = validLoginSession.split(";");
					for( String cookie : splitCookies )
					{
						cookieManager.setCookie(url, cookie + ";");
					}
					CookieSyncManager.getInstance().sync();

					webView.loadUrl(url);
				}
			}
		} catch( Exception e )
		{
			e.printStackTrace();
			// Any failure above closes this screen.
			activity.onBackPressed();
		}
		return view;
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		webView = null;
		progressBar = null;
	}

	@Override
	public final void onRetryRequested(int identifier)
	{

	}

	public final class UnclearedWebViewClient extends WebViewClient
	{

		@Override
		public final void onPageFinished(WebView view, String url)
		{

			if( progressBar != null )
			{
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every navigation is loaded in this same WebView rather than handed to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
