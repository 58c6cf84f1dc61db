/*
 * Handles load failures in the AdsFree WebView by swapping in a bundled offline page and showing a
 * toast asking the user to reconnect. The older callback also records the failing URL in
 * adsFree.currentUrl. The request-based callback reacts only to main-frame failures and stops the
 * current load first.
 */
package app.exam.preparation;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

class AdsErrorClient extends AdsFree.BaseWebViewClient {
    final AdsFree adsFree;

    AdsErrorClient(AdsFree adsFree) {
        // BaseWebViewClient is an inner class of AdsFree, so the superclass constructor needs this
        // qualified call to supply its enclosing instance.
        adsFree.super();
        this.adsFree = adsFree;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Remember the failed URL
        adsFree.currentUrl = failingUrl;

        // Show the offline page
        adsFree.webView.loadUrl("file:///android_asset/index-error.html");
        Toast.makeText(adsFree.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources such as images or scripts are ignored, so one broken asset
        // does not replace a page that otherwise loaded.
        if (!request.isForMainFrame()) return;
        adsFree.webView.stopLoading();
        // Show the offline page
        adsFree.webView.loadUrl("file:///android_asset/index-error.html");
        Toast.makeText(adsFree.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
    }
}
