/*
 * Shows the account summary page in a WebView signed in with the stored login session.
 * onCreateView builds the page URL from the current account's branch code and the user id. It then
 * replaces the WebView cookies with the saved session cookies and loads the page.
 * SummaryWebViewClient keeps followed links in the same WebView and hides the progress bar when a
 * page finishes.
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

import account.AccountList;
import chart.LoginScraper;
import app.date.SettingsStore;
import app.fragment.handlers.BooleanValueCallback;
import app.fragment.handlers.ConsumingLongClickListener;

public class AccSummaryFragment extends BaseFragment {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_acc_summary, container, false);

        webView = v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setAllowFileAccess(false);

        progressBar = v.findViewById(R.id.progressBar);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SummaryWebViewClient());

        webView.setOnLongClickListener(new ConsumingLongClickListener());
        webView.setLongClickable(false);

        try {
            progressBar.setVisibility(View.VISIBLE);

            // Fallback for when BaseFragment.onCreate left the session null.
            if (userSession == null) {
                userSession = SettingsStore.getInstance(activity);
            }

            AccountList loginData = LoginScraper.getInstance(activity).getLoginData();

            // The page loads only when the login data holds at least one account; otherwise the
            // WebView stays empty.
            if (loginData != null && loginData.getAccounts().size() > 0) {

                // Placeholders are filled by plain string replacement; e.g. branch code 001 and
                // user id u7 give GetAcctSummary.aspx?brchcode=001&usrid=u7.
                String path = "GetAcctSummary.aspx?brchcode=[BRANCH_CODE]&usrid=[USER_ID]";

                path = path.replace("[BRANCH_CODE]", activity.getCurrentAccount().branchCode);
                path = path.replace("[USER_ID]", userSession.getUserId());

                final String url = getString(R.string.server_url) + path;

                CookieManager cookieManager = CookieManager.getInstance();

                // Old cookies are cleared first so no earlier session goes with the request. API
                // 21 and above clear them asynchronously with a callback; older levels use the
                // synchronous call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(new BooleanValueCallback());
                } else {
                    cookieManager.removeAllCookie();
                }

                // Before API 21, CookieSyncManager must exist before its sync call below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(activity);
                }

                cookieManager.setAcceptCookie(true);

                // The saved session is split on semicolons and each piece is set for this URL with
                // its semicolon restored; e.g. "a=1; b=2" sets "a=1;" and " b=2;".
                for (String cookie : SettingsStore.getInstance(activity).getLoginSession().split(";")) {
                    cookieManager.setCookie(url, cookie + ";");
                }

                // Writes the cookies to storage before loading, so the request carries them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }

                webView.loadUrl(url);
            }

        } catch (Exception e) {
            // Any failure while building the URL or the cookies leaves this screen by going back.
            e.printStackTrace();
            activity.onBackPressed();
        }
        return v;
    }

    @Override
    public void onRetryRequested(final int dataIdentifier) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        webView = null;
        progressBar = null;
    }

    public final class SummaryWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // Loads every link in this same WebView and returns true to mark the navigation as
            // handled here.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onDestroyView nulls progressBar, and a page can still finish loading after that.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

    }

}
