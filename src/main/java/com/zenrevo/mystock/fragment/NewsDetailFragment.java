/*
 * Displays one news or research item in a WebView, loading a URL passed through newInstance. URLs
 * containing "ResearchMobile" go through the Google Docs embedded viewer; others load directly
 * with zoom and wide-viewport settings. JavaScript is enabled and HtmlBridge is exposed to pages
 * as "HTMLOUT", so page script can pass HTML back. A page containing "File not found!" replaces
 * the WebView with a not-found label.
 */
package com.zenrevo.mystock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.fragment.handlers.NewsWebViewClient;

public class NewsDetailFragment extends BaseFragment {
    public String detailUrl;
    public WebView webView;
    public TextView notFoundLabel;

    public static NewsDetailFragment newInstance(String url) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("DETAIL_URL", url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        Bundle args = getArguments();
        // With no arguments, or a null or empty URL, nothing is loaded and the WebView stays
        // blank.
        if (args != null) {
            detailUrl = args.getString("DETAIL_URL");
        }

        webView = (WebView) view.findViewById(R.id.new_detail_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        webView.setWebViewClient(new NewsWebViewClient(this));
        notFoundLabel = (TextView) view.findViewById(R.id.lblFileNotExists);


        if (detailUrl != null && !detailUrl.equals("")) {

            // The whole URL is appended unencoded as the viewer's url parameter.
            if(detailUrl.contains("ResearchMobile")){
                if(webView != null) {
                    webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + detailUrl);
                }
            } else {
                if (webView != null) {
                    // Zoom and overview settings apply only to direct loads, not to the viewer
                    // path.
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.loadUrl(detailUrl);
                }
            }
        }

        return view;
    }


    @Override
    public final void onRetryRequested(int tabPosition) {

    }

    /**
     * The WebView calls processHTML on a background thread, not the UI thread, so the view changes
     * are posted through the host activity.
     */
    public final class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            // The match is an exact, case-sensitive substring test on the HTML passed in.
            if (html.contains("File not found!")) {
                Activity hostActivity = NewsDetailFragment.this.activity;
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE keeps the WebView's space in the layout while the label is
                            // shown.
                            webView.setVisibility(View.INVISIBLE);
                            notFoundLabel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
