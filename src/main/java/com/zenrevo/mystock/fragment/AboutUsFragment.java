/*
 * Shows the about-us page in a WebView and sets the activity title. The page address is the
 * server_url string resource joined with a relative page name.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenrevo.mystock.R;

import app.fragment.handlers.SilentWebViewClient;

public class AboutUsFragment extends BaseFragment {

    /**
     * Relative path appended to server_url; if it is null or empty, no page is loaded.
     */
    public String url = "aboutus.html";

    public WebView webView;

    @Override
    public void onRetryRequested(int dataIdentifier) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Reuses the news details layout, which holds the new_detail_web WebView.
        View v = inflater.inflate(R.layout.fragment_news_details, container, false);
        webView = v.findViewById(R.id.new_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SilentWebViewClient());
        webView.getSettings().setAllowFileAccess(false);
        if (url != null && !url.equals("")) {
            webView.loadUrl(getString(R.string.server_url) + url);
        }
        // activity is the MainActivity cast in BaseFragment.onCreate, which runs before this
        // method.
        activity.setTitle(getString(R.string.aboutUs));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the WebView is not held after its layout is torn down.
        webView = null;
    }

}
