package app.exam.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

class NewMcqErrorClient extends NewMcqFragment.NewMcqWebClient {
    final NewMcqFragment fragment;

    NewMcqErrorClient(NewMcqFragment fragment){
        // The base client is an inner class of the fragment
        fragment.super();
        this.fragment=fragment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.currentUrl=failingUrl;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Resource errors are ignored in this tab
    }
}
