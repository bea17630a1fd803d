/*
 * Shows the outstanding-trades web page for the current account inside a WebView, passing the
 * login session along as a cookie. onCreateView configures the WebView and builds the page URL
 * from the current account's branch code and the stored user id. It then stores the session cookie
 * for that URL and starts the load. TradeWebViewClient hides the progress bar when a page finishes
 * and keeps followed links inside the same WebView, and onDestroyView clears both view fields,
 * which is why the client checks the progress bar for null.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import account.AccountList;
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
import chart.LoginScraper;
import com.zenrevo.mystock.R;
import app.date.SettingsStore;

public class OutStandingTradeFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_acc_summary, container, false);

        webView = (WebView) thisView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each visit requests the page from the server again rather than
        // showing an earlier copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        progressBar = (ProgressBar) thisView.findViewById(R.id.progressBar);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new TradeWebViewClient());

        try {
            // userSession is only fetched here when absent, since the user id placed in the URL is
            // read from it.
            if (userSession == null) {
                userSession = SettingsStore.getInstance(activity);
            }

            progressBar.setVisibility(View.VISIBLE);

            // get client account to retrieve branch code request.
            AccountList accounts = LoginScraper.getInstance(activity).getLoginData();

            if (accounts != null) {
                accounts.getAccounts();

                // Nothing is loaded when the login data holds no accounts, and the progress bar
                // then stays visible.
                if (accounts.getAccounts().size() > 0) {
                    final String CUACC_PARAM = "[BRANCH_CODE]";
                    final String USER_ID_PARAM = "[USER_ID]";
                    // Placeholders are replaced by plain text substitution, so branch code 01 and
                    // user id u1 give outstandingtrades.aspx?brchcode=01&usrid=u1, which then gets
                    // the server_url string prefixed.
                    String webPageUrl = "outstandingtrades.aspx?brchcode=[BRANCH_CODE]&usrid=[USER_ID]";
                    webPageUrl = webPageUrl.replace(CUACC_PARAM, activity.getCurrentAccount().branchCode);
                    webPageUrl = webPageUrl.replace(USER_ID_PARAM, userSession.getUserId());
                    webPageUrl = getString(R.string.server_url).concat(webPageUrl);

                    CookieManager cookieManager = CookieManager.getInstance();
                    // Before Lollipop, CookieSyncManager has to be created before it can be used.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(activity);
                    }
                    cookieManager.setAcceptCookie(true);
                    // The cookie is stored for the exact page URL before loadUrl, so the first
                    // request already carries the login session.
                    cookieManager.setCookie(webPageUrl, SettingsStore.getInstance(activity).getLoginSession());

                    CookieSyncManager.getInstance().sync();

                    webView.loadUrl(webPageUrl);
                }
            }
        } catch (Exception e) {
            // Any failure while building or loading the URL leaves the screen by acting as a back
            // press.
            e.printStackTrace();

            activity.onBackPressed();
        }

        return thisView;
    }

    public final class TradeWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL in this WebView keeps every followed link
            // inside the fragment rather than handing it to another app.
            view.loadUrl(url);

            return true;
        }
    }

    @Override
    public void onRetryRequested(int fragmentId) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        webView = null;
        progressBar = null;
    }
}
