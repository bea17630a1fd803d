/*
 * WebView client that, after each page load, pushes the page's full HTML back to the app through a
 * JavaScript bridge.
 */
package app.fragment.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevo.mystock.fragment.NewsDetailFragment;

/** Once a news page has loaded, hands its HTML to the page's HTMLOUT bridge, which notices a missing file. */
public final class NewsWebViewClient extends WebViewClient {
    private final NewsDetailFragment fragment;

    public NewsWebViewClient(NewsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Skipped once the fragment is detached. The javascript: URL runs inside the loaded page
        // and passes its outer HTML to the object exposed to it as HTMLOUT.
        if (fragment.isAdded()) {
            view.loadUrl("javascript:window.HTMLOUT.processHTML(document.documentElement.outerHTML);");
        }
    }
}
