package app.fragment.handlers;

import android.webkit.WebViewClient;

/**
 * A WebViewClient that keeps the default behaviour.
 */
public final class SilentWebViewClient extends WebViewClient {
}
