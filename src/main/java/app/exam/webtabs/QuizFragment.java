/*
 * Runs the Quiz tab: a WebView plus a label that the client sets to "ONLINE TEST LIST" whenever a
 * page finishes loading. Navigation is routed by host. A site page loads in place only while
 * navigationCount is at most 1; past that it opens in SubActivity. Token hosts always load in
 * place, and all other hosts are blocked.
 */
package app.exam.webtabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.exam.preparation.R;
import app.exam.preparation.SubActivity;

import java.util.Locale;

public class QuizFragment extends Fragment {
    WebView webView;
    Intent launchIntent;

    TextView loadTestView;
    View rootView;
    int navigationCount;
    /**
     * The suffix is appended after "; " to the default user agent; the other three strings are
     * written by the client.
     */
    String userAgentSuffix="wbcsmcqappslideQuiz1.1", currentUrl, lastUrl, pageTitle;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_three, container, false);
        launchIntent = new Intent(this.getActivity(), SubActivity.class);

        navigationCount=0;
        webView = rootView.findViewById(R.id.webviewFrag3);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Label that onPageFinished updates.
        loadTestView=rootView.findViewById(R.id.loadTest);

        String oldAgent = webView.getSettings().getUserAgentString();
        String newAgent = oldAgent+"; "+userAgentSuffix;
        webView.getSettings().setUserAgentString(newAgent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // QuizErrorClient extends QuizWebClient, so one client handles routing, page-finished
        // updates and errors.
        webView.setWebViewClient(new QuizErrorClient(this));

        String url = "https://app.learnhub.example/p/tab-three-webview.html?m=1";
        webView.loadUrl(url);

        webView.addJavascriptInterface(new WebBridge(rootView.getContext(), webView), "AndroidRequestHandler");

        return rootView;
    }

    /**
     * Lowercased host, or an empty string when the URI has none, which no check accepts.
     */
    private static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    /**
     * The base domain or a dot-separated subdomain; lookalike hosts without the dot fail.
     */
    private static boolean isLearnHubHost(String host) {
        return host.equals("learnhub.example") || host.endsWith(".learnhub.example");
    }

    public abstract class QuizWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadTestView.setText("ONLINE TEST LIST");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl=url;
            // Counts every routed navigation, including blocked links to other hosts.
            navigationCount++;
            String host = hostOf(url);
            if (isLearnHubHost(host) || host.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
                currentUrl=url;
                if(isLearnHubHost(host)) {
                    // Every link after the first one opens in a separate activity
                    if(navigationCount>1){
                        // Kept at 1 so each later site link again exceeds 1: counts run 1 (loads
                        // here), 2 (hand-off, back to 1), 2 (hand-off) and so on.
                        navigationCount=1;
                        pageTitle="Learn Hub";
                        lastUrl=currentUrl;
                        launchIntent.putExtra("mUrl",lastUrl);
                        launchIntent.putExtra("mTitle",pageTitle);
                        startActivity(launchIntent);
                        webView.stopLoading();
                        return true;
                    }
                }
                return false;
            }
            else {
                // Links to other hosts are dropped: returning true cancels the load and nothing
                // else opens them.
                return true;
            }
        }
    }
}
