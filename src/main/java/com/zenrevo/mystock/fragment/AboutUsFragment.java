package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenrevo.mystock.R;

import app.fragment.handlers.SilentWebViewClient;

public class AboutUsFragment extends BaseFragment {

    public String url = "aboutus.html";

    public WebView webView;

    @Override
    public void onRetryRequested(int dataIdentifier) {

    }

    @Override
    public void v(Bundle savedInstanceState) {
        super.v(savedInstanceState);
    }

    @Override
    public View w(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_news_details, container, false);
        webView = v.findViewById(R.id.new_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SilentWebViewClient());
        // With file access off, the page cannot read local files through file URLs.
        webView.getSettings().setAllowFileAccess(false);
        // A null or empty url skips loading, and the WebView stays blank.
        if (url != null && !url.equals("")) {
            url = p(R.string.server_url) + url;
            webView.loadUrl(url);
        }
        activity.setTitle(p(R.string.aboutUs));
        return v;
    }

    @Override
    public void y() {
        super.y();
        // Cleared so the fragment keeps no reference to the inflated WebView after this callback.
        webView = null;
    }

}
