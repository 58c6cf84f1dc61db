/*
 * Handles load errors for the Notes tab. A failed top-level page only stops the load and shows no
 * error page, so the WebView keeps whatever it has rendered. The older callback also records the
 * failed address.
 */
package app.exam.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

class NotesErrorClient extends NotesFragment.NotesWebClient {
    final NotesFragment fragment;

    NotesErrorClient(NotesFragment fragment){
        // The base client is an inner class of the fragment
        fragment.super();
        this.fragment=fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.currentUrl=failingUrl;
        fragment.webView.stopLoading();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        fragment.webView.stopLoading();
    }
}
