/*
 * Handles load errors for the Latest tab: a failed page reported by either callback is replaced
 * with the bundled error page, and the older callback also records the failed address.
 */
package app.exam.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

class LatestErrorClient extends LatestFragment.LatestWebClient {
    final LatestFragment fragment;

    LatestErrorClient(LatestFragment fragment){
        // The base client is an inner class of the fragment
        fragment.super();
        this.fragment=fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.currentUrl=failingUrl;
        fragment.webView.loadUrl("file:///android_asset/index-error.html");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of images, scripts and other subresources are ignored.
        if (!request.isForMainFrame()) return;
        fragment.webView.stopLoading();
        fragment.webView.loadUrl("file:///android_asset/index-error.html");
    }
}
