/*
 * Handles load errors for the GK MCQ tab. After a failure it switches the WebView to
 * LOAD_CACHE_ELSE_NETWORK, which stays set for later loads, so cached copies are used before the
 * network. A failed top-level page is replaced with the bundled error page; the older callback
 * only records the URL and stops the load.
 */
package app.exam.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

class GkMcqErrorClient extends GkMcqFragment.GkMcqWebClient {
    final GkMcqFragment fragment;

    GkMcqErrorClient(GkMcqFragment fragment){
        // The base client is an inner class of the fragment
        fragment.super();
        this.fragment=fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.currentUrl=failingUrl;
        fragment.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        fragment.webView.stopLoading();

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        fragment.webView.stopLoading();
        fragment.webView.loadUrl("file:///android_asset/index-error.html");
        fragment.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
