/*
 * WebView client that asks the market summary fragment to refresh its chart each time a page
 * finishes loading, after the default handling in super has run.
 */
package app.fragment.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevo.mystock.fragment.DefaultMktSummaryFragment;

public final class MktSummaryWebViewClient extends WebViewClient {
    public final DefaultMktSummaryFragment fragment;

    public MktSummaryWebViewClient(DefaultMktSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        fragment.updateChart();
    }
}
