/*
 * WebView client for the full-screen chart that keeps every link loading in the same view.
 */
package app.fragment.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevo.mystock.fragment.FullScreenChartFragment;

/** Keeps the full-screen chart's navigation inside its WebView. */
public final class ChartPageClient extends WebViewClient {
    private final FullScreenChartFragment fragment;

    public ChartPageClient(FullScreenChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load the URL itself instead of handing it to another app.
        return false;
    }
}
