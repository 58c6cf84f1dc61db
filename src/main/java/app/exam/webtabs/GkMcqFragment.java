/*
 * Runs the GK MCQ tab: a WebView that opens a fixed start page, keeps site pages in place and
 * sends every other link to a Custom Tab, plus a banner that shows the user's premium state.
 * updatePremiumStatus rebuilds the banner from the "myuid" shared preferences, and onResume calls
 * it each time the tab resumes. onCreateView runs before onResume in a fragment's lifecycle, so
 * premiumStatus is already set by then.
 */
package app.exam.webtabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import app.exam.preparation.MainActivity;
import app.exam.preparation.R;
import app.exam.preparation.SubActivity;

import com.google.firebase.Timestamp;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GkMcqFragment extends Fragment {
    WebView webView;
    Intent launchIntent;

    TextView premiumStatus;
    boolean isPremium;
    String currentUrl;
    int navigationCount;
    View rootView;
    String userAgentSuffix="wbcsmcqappslidemain1.0";


    /**
     * Chooses one of three banners. Subscribers get the monthly subscription label. Everyone else
     * gets the yellow buy prompt, which a purchaser's pack name and time left then replace;
     * ExpiryDateEXAM is compared in epoch milliseconds with the current time.
     */
    public void updatePremiumStatus(){
        Timestamp currentTS = Timestamp.now();
        Date dtCurrent = currentTS.toDate();
        long cx = dtCurrent.getTime();

        // Missing keys read as false, false and an empty pack name, which leads to the buy prompt.
        SharedPreferences sharedPref = getContext().getSharedPreferences("myuid", Context.MODE_PRIVATE);
        Boolean Subscriber = sharedPref.getBoolean("Subscriber", false);
        Boolean PurchasedUser = sharedPref.getBoolean("PurchasedUser", false);
        String activePackName=sharedPref.getString("ActivePackEXAM", "");
        if(Subscriber==true){
            premiumStatus.setText(Html.fromHtml("<sub><small><small><small>"+"MONTHLY"+"</small></small></small></sub>"+"<b><big><span> </span> PREMIUM USER </big></b>"+"<sup><sup><sup><small><small><small>SUBSCRIPTION</small></small></small></sup></sup></sup>"));
            premiumStatus.setBackgroundColor(Color.parseColor("#4b212e"));
            premiumStatus.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            premiumStatus.setText(Html.fromHtml("<small><b>BUY PREMIUM ACCESS</b><small>"));
            premiumStatus.setBackgroundColor(Color.parseColor("yellow"));
            premiumStatus.setTextColor(Color.parseColor("#000000"));

            // Calculate remaining days
            if (PurchasedUser ==true){
                long lAD=sharedPref.getLong("ExpiryDateEXAM", 0);
                // Whole days left, by long division that truncates toward zero: an expiry 36 hours
                // ahead gives 1, and anything less than a day either side of now gives 0.
                long cD= (lAD-cx)/(1000*24*3600);

                Calendar aDate = Calendar.getInstance();
                aDate.setTimeInMillis(lAD);
                int aYear = aDate.get(Calendar.YEAR);
                int aMonth =aDate.get(Calendar.MONTH);
                int aDay =aDate.get(Calendar.DAY_OF_MONTH);
                int aHour=aDate.get(Calendar.HOUR_OF_DAY);

                Calendar cDate = Calendar.getInstance();
                cDate.setTimeInMillis(cx);
                int cYear = cDate.get(Calendar.YEAR);
                int cMonth =cDate.get(Calendar.MONTH);
                int cDay =cDate.get(Calendar.DAY_OF_MONTH);
                int cHour=cDate.get(Calendar.HOUR_OF_DAY);
                String aDayText=aDay+"";
                if(aDay<10){
                    aDayText="0"+aDay;
                }
                // With under a full day left, the day of month decides: now at 22:00 with expiry
                // 10 hours later gives 0 days on a different day, so TOMORROW.
                if(cD==0){
                    if(aDay==cDay){
                        premiumStatus.setText(Html.fromHtml("<sub><small><small><small>"+activePackName+"</small></small></small></sub>"+" <big><b><span> </span>PREMIUM USER</b></big>"+"<sup><sup><sup><small><small><small> EXPIRE TODAY </small></small></small></sup></sup></sup>"));
                        premiumStatus.setBackgroundColor(Color.parseColor("#4b212e"));
                        premiumStatus.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else{
                        premiumStatus.setText(Html.fromHtml("<sub><small><small><small>"+activePackName+"</small></small></small></sub>"+" <big><b><span> </span>PREMIUM USER</b></big>"+"<sup><sup><sup><small><small><small> EXPIRE TOMORROW</small></small></small></sup></sup></sup>"));
                        premiumStatus.setBackgroundColor(Color.parseColor("#4b212e"));
                        premiumStatus.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                else{
                    // The parentheses make 0+cD a number; without them the 0 would be appended as
                    // text, so 5 days would read "IN 05".
                    premiumStatus.setText(Html.fromHtml("<sub><small><small><small>"+activePackName+"</small></small></small></sub>"+" <big><b><span> </span>PREMIUM USER</b></big>"+"<sup><sup><sup><small><small><small> EXPIRE IN "+(0+cD)+" DAYS "+"</small></small></small></sup></sup></sup>"));
                    premiumStatus.setBackgroundColor(Color.parseColor("#4b212e"));
                    premiumStatus.setTextColor(Color.parseColor("#ffffff"));
                }
            }

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        MainActivity mainActivity=new MainActivity();
        isPremium= mainActivity.isPremiumUser();
        rootView =inflater.inflate(R.layout.fragment_one, container, false);
        premiumStatus=rootView.findViewById(R.id.premiumStatus);
        launchIntent = new Intent(this.getActivity(), SubActivity.class);

        navigationCount=0;
        webView = rootView.findViewById(R.id.webviewFrag);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        String oldAgent = webView.getSettings().getUserAgentString();
        String newAgent = oldAgent+"; "+userAgentSuffix;
        webView.getSettings().setUserAgentString(newAgent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // GkMcqErrorClient extends the inner GkMcqWebClient, so one client does both routing and
        // error handling.
        webView.setWebViewClient(new GkMcqErrorClient(this));

        String url = "https://app.learnhub.example/p/tab-one-webview.html?m=1";
        webView.loadUrl(url);
        // Page scripts can call the WebBridge object under the JavaScript name
        // AndroidRequestHandler.
        webView.addJavascriptInterface(new WebBridge(rootView.getContext(), webView), "AndroidRequestHandler");

        return rootView;
    }

    /**
     * A URL with no host fails this check, so it goes to a Custom Tab; the host is lowercased, so
     * mixed-case hosts still match.
     */
    private static boolean isLearnHubUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("learnhub.example") || host.endsWith(".learnhub.example");
    }

    public abstract class GkMcqWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl=url;
            navigationCount++;
            if (isLearnHubUrl(url)) {
                return false;
            }
            else {

                // Create and build CustomTabsIntent and pass to startActivity.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                // Other hosts open in a Custom Tab on the hosting activity; returning true cancels
                // the load here, so the tab keeps its current page.
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                webView.stopLoading();
                return true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the preferences on every resume, so a changed purchase or expiry shows when the
        // tab comes back.
        updatePremiumStatus();
    }
}
