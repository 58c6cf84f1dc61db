/*
 * Handles load failures in the ArticleActivity WebView. Both callbacks load the bundled
 * index-error.html asset and show a toast asking the user to turn the internet on. Only the older
 * callback records the failing URL in activity.currentUrl. The request-based one ignores
 * sub-resource errors and stops the load before swapping pages.
 */
package app.exam.preparation;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

class ArticleErrorClient extends ArticleActivity.ArticleWebViewClient {
    final ArticleActivity activity;

    ArticleErrorClient(ArticleActivity activity) {
        // ArticleWebViewClient is an inner class, so its constructor runs against the given
        // activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Remember the failed URL
        activity.currentUrl = failingUrl;

        // Show the offline page
        activity.webView.loadUrl("file:///android_asset/index-error.html");
        Toast.makeText(activity.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        // Stopping first keeps the failing load from continuing alongside the asset page that is
        // about to load.
        activity.webView.stopLoading();
        // Show the offline page
        activity.webView.loadUrl("file:///android_asset/index-error.html");
        Toast.makeText(activity.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
    }
}
