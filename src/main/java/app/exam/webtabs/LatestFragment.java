/*
 * Runs the Latest tab: a WebView that opens a fixed start page and routes each navigation by host.
 * A site page loads in place only while navigationCount is at most 1; past that it opens in
 * SubActivity. Token hosts always stay in place, and every other host opens in a Custom Tab. The
 * counter lives on the fragment and the inner client updates it.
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

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import app.exam.preparation.R;
import app.exam.preparation.SubActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Locale;

public class LatestFragment extends Fragment {
    WebView webView;
    Intent launchIntent;
    int navigationCount;
    String userAgentSuffix="wbcsblog/7.0 (Android, Tablet1)";
    String currentUrl, lastUrl, pageTitle;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_four, container, false);
        // Reused for every hand-off to SubActivity; each launch overwrites mUrl and mTitle.
        launchIntent = new Intent(this.getActivity(), SubActivity.class);

        navigationCount=0;
        webView = rootView.findViewById(R.id.webviewFrag);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getContext());
        String oldAgent = webView.getSettings().getUserAgentString();
        String newAgent = oldAgent+"; "+userAgentSuffix;
        webView.getSettings().setUserAgentString(newAgent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // LatestErrorClient extends LatestWebClient, so it also performs the routing below.
        webView.setWebViewClient(new LatestErrorClient(this));

        String url = "https://app.learnhub.example/p/tab-five-webview.html?m=1";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new WebBridge(rootView.getContext(), webView), "AndroidRequestHandler");

        return rootView;
    }

    /**
     * Lowercased host, or an empty string when the URI has none, which the checks below treat as
     * no match.
     */
    private static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    private static boolean isLearnHubHost(String host) {
        // The base domain or a dot-separated subdomain of it; a host that merely shares the last
        // letters fails.
        return host.equals("learnhub.example") || host.endsWith(".learnhub.example");
    }

    public abstract class LatestWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl=url;
            // Counts every routed navigation, whatever its host: a Custom Tab link followed by a
            // site link reaches 2, so that site page goes to SubActivity.
            navigationCount++;
            String host = hostOf(url);
            if (isLearnHubHost(host) || host.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
                currentUrl=url;
                if(isLearnHubHost(host)) {
                    // Every link after the first one opens in a separate activity
                    if(navigationCount>1){
                        webView.stopLoading();
                        // Resetting to 1, not 0, puts every later site link at 2 or more, so each
                        // one opens SubActivity while the WebView stays on its page.
                        navigationCount=1;
                        pageTitle="Learn Hub";
                        lastUrl=currentUrl;
                        launchIntent.putExtra("mUrl",lastUrl);
                        launchIntent.putExtra("mTitle",pageTitle);
                        startActivity(launchIntent);
                        return true;
                    }
                }
                // Returning false lets the WebView load the first site navigation and any token
                // host.
                return false;
            }
            else {
                // Create and build CustomTabsIntent and pass to startActivity.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                // Other hosts open in a Custom Tab; returning true cancels the load in this
                // WebView.
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                webView.stopLoading();
                return true;
            }
        }
    }
}
