/*
 * Robolectric tests that build MainActivity, select each of its six tabs and check the WebView
 * that tab sets up: its start page, JavaScript, user-agent suffix and bridge object. They then
 * drive that WebView's client to check how links are routed: kept in the WebView, opened in
 * SubActivity titled "Learn Hub", sent out as a view intent, or dropped. They also check how load
 * errors are handled. showTab fills the webView and client fields, so every helper that uses them
 * must run after it.
 */
package app.exam.webtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.exam.preparation.MainActivity;
import app.exam.preparation.R;
import app.exam.preparation.SubActivity;
import app.exam.preparation.TestSupport;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Base address of the tab pages; showTab appends each tab's page to it, e.g. P +
     * "tab-one-webview.html?m=1".
     */
    static final String P = "https://app.learnhub.example/p/";
    /**
     * A quiz page on a different host from P; tabs 1 and 3 are expected to open it in SubActivity.
     */
    static final String QUIZ_PAGE = "https://tests.learnhub.example/p/load-question-from-url.html?id=7";
    static final String OUTSIDE = "https://outside.example/page";
    /**
     * The asset page a failed main-frame load should show.
     */
    static final String ERROR_PAGE = "file:///android_asset/index-error.html";

    /**
     * Rebuilt in setUp for every test, so no test sees another's activity or started intents.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    WebViewClient client;

    @Before
    public void setUp() {
        // Resets before the activity is built, so it starts signed out and reads the default app
        // status.
        TestSupport.reset();
        // setup() runs the activity through create, start and resume, so the tabs and pager exist
        // before a test clicks anything.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    // Shows tab i as its user does and checks the page it set up.
    private void showTab(int i, String page, String userAgentSuffix) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getChildAt(i).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(i, pager.getCurrentItem());
        // Tab 2 lays out its page under a different view id from the other tabs.
        webView = pager.getChildAt(i).findViewById(i == 2 ? R.id.webviewFrag3 : R.id.webviewFrag);
        client = shadowOf(webView).getWebViewClient();
        assertEquals(P + page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The tab's marker must come last, after a "; " separator, on whatever agent string the
        // WebView began with.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; " + userAgentSuffix));
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidRequestHandler") instanceof WebBridge);
    }

    private Intent next() {
        // Takes the next queued started intent, or null when none is queued, so assertNull(next())
        // proves that a link started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpensLearnHub(String url) {
        Intent intent = next();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("mUrl"));
        assertEquals("Learn Hub", intent.getStringExtra("mTitle"));
    }

    private void assertCustomTab(boolean blocked) {
        // Every caller passes true: the client claims the outside link, so the WebView does not
        // load it.
        assertEquals(blocked, client.shouldOverrideUrlLoading(webView, OUTSIDE));
        Intent intent = next();
        // Only the action and data are checked, so this passes for any ACTION_VIEW launch of
        // OUTSIDE.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(OUTSIDE, intent.getDataString());
    }

    // A failed image keeps the page; only a failed page shows the error page.
    private void assertResourceErrorShowsErrorPage() throws Exception {
        // The page shown before the failures; the image failure must leave it unchanged.
        String shown = shadowOf(webView).getLastLoadedUrl();
        client.onReceivedError(webView, TestSupport.request(false), null);
        assertEquals(shown, shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, TestSupport.request(true), null);
        assertEquals(ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
        // open throws if the asset is missing, and a first byte other than -1 shows the page is
        // not empty.
        try (InputStream page = activity.getAssets().open("index-error.html")) {
            assertTrue(page.read() != -1);
        }
    }

    @Test
    public void gkMcqTabKeepsLearnHubLinksAndOpensOthersInACustomTab() throws Exception {
        showTab(0, "tab-one-webview.html?m=1", "wbcsmcqappslidemain1.0");
        // false means the WebView loads the link itself, and the following null shows no activity
        // was started.
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "some-post.html"));
        assertNull(next());
        assertCustomTab(true);

        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; on this tab that failure switches the page
        // to cache-first loading.
        client.onReceivedError(webView, -2, "offline", P + "x.html");
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        assertResourceErrorShowsErrorPage();
    }

    @Test
    public void gkMcqBannerShowsThePremiumStatusOnResume() {
        showTab(0, "tab-one-webview.html?m=1", "wbcsmcqappslidemain1.0");
        // With no purchase flags stored, the banner offers premium access.
        assertEquals("BUY PREMIUM ACCESS", banner());

        // commit() writes synchronously, so the value is stored before the resume below reads it.
        prefs().putBoolean("Subscriber", true).commit();
        assertEquals("MONTHLY PREMIUM USER SUBSCRIPTION", resumedBanner());

        long now = System.currentTimeMillis();
        // Subscriber is cleared so the banner has to be built from the pack name and its expiry
        // time.
        prefs().putBoolean("Subscriber", false).putBoolean("PurchasedUser", true)
                .putString("ActivePackEXAM", "ONE YEAR PACK").putLong("ExpiryDateEXAM", now).commit();
        // An expiry equal to the current time reads as today.
        assertEquals("ONE YEAR PACK PREMIUM USER EXPIRE TODAY", resumedBanner());

        // The next local midnight is the first moment of tomorrow, so an expiry exactly there must
        // read as tomorrow and not as today or one day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        prefs().putLong("ExpiryDateEXAM", midnight.getTimeInMillis()).commit();
        assertEquals("ONE YEAR PACK PREMIUM USER EXPIRE TOMORROW", resumedBanner());

        // 74 hours ahead, i.e. 3 days and 2 hours; the banner must say 3 days, so the extra hours
        // do not round the count up to 4.
        prefs().putLong("ExpiryDateEXAM", now + (3 * 24 + 2) * 3600 * 1000L).commit();
        assertEquals("ONE YEAR PACK PREMIUM USER EXPIRE IN 3 DAYS", resumedBanner());
    }

    private android.content.SharedPreferences.Editor prefs() {
        return activity.getSharedPreferences("myuid", Context.MODE_PRIVATE).edit();
    }

    private String banner() {
        TextView status = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.premiumStatus);
        // Collapses line breaks and runs of spaces, so the text compares the same whatever its
        // layout.
        return status.getText().toString().replaceAll("\\s+", " ").trim();
    }

    private String resumedBanner() {
        // The banner is rebuilt only on resume, so each new preference needs a pause and resume
        // before it shows.
        controller.pause().resume();
        return banner();
    }

    @Test
    public void blogTabOpensQuizPagesAndBlocksOtherSites() throws Exception {
        showTab(1, "tab-two-webview.html?m=1", "wbcsblog/7.0 (Android, Tablet1)");
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "post.html"));
        // A link to another host still loads inside the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://808b1a44c9e3df6c1b51ebfb7dae6686.cdn.example/a"));
        assertNull(next());
        assertTrue(client.shouldOverrideUrlLoading(webView, QUIZ_PAGE));
        assertOpensLearnHub(QUIZ_PAGE);
        // true with no intent afterwards: the outside link is dropped, not opened elsewhere.
        assertTrue(client.shouldOverrideUrlLoading(webView, OUTSIDE));
        assertNull(next());

        assertResourceErrorShowsErrorPage();
    }

    @Test
    public void quizTabListsTestsAndOpensTheSecondLinkInSubActivity() throws Exception {
        showTab(2, "tab-three-webview.html?m=1", "wbcsmcqappslideQuiz1.1");
        // The test list heading appears only once the page has finished loading.
        client.onPageFinished(webView, P + "tab-three-webview.html?m=1");
        TextView loadTest = activity.findViewById(R.id.loadTest);
        assertEquals("ONLINE TEST LIST", loadTest.getText().toString());

        assertFalse(client.shouldOverrideUrlLoading(webView, P + "first.html"));
        assertNull(next());
        // Only links after the first on this tab are handed to SubActivity.
        assertTrue(client.shouldOverrideUrlLoading(webView, P + "test-2.html"));
        assertOpensLearnHub(P + "test-2.html");
        assertTrue(client.shouldOverrideUrlLoading(webView, OUTSIDE));
        assertNull(next());

        assertResourceErrorShowsErrorPage();
        // On this tab an older-style failure report also shows the error page.
        client.onReceivedError(webView, -2, "offline", P + "x.html");
        assertEquals(ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newMcqTabOpensQuizPagesAndExternalLinksInACustomTab() {
        showTab(3, "tab-four-webview.html?m=1", "wbcsblog/7.0 (Android, Tablet1)");
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "post.html"));
        assertNull(next());
        assertTrue(client.shouldOverrideUrlLoading(webView, QUIZ_PAGE));
        assertOpensLearnHub(QUIZ_PAGE);
        assertCustomTab(true);

        // A report with no request and no error leaves the tab's page in place.
        client.onReceivedError(webView, null, null);
        assertEquals(P + "tab-four-webview.html?m=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void latestTabOpensEveryLinkAfterTheFirstInSubActivity() throws Exception {
        showTab(4, "tab-five-webview.html?m=1", "wbcsblog/7.0 (Android, Tablet1)");
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "first.html"));
        assertNull(next());
        // Each later link opens SubActivity in turn, and each is consumed from the queue before
        // the next check.
        for (String link : new String[] {"latest-2.html", "latest-3.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, P + link));
            assertOpensLearnHub(P + link);
        }
        assertCustomTab(true);

        client.onReceivedError(webView, -2, "offline", P + "x.html");
        assertEquals(ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
        // Loads a normal page again; otherwise the error page would already be showing and the
        // resource-error check could not tell the two failures apart.
        webView.loadUrl(P + "x.html");
        assertResourceErrorShowsErrorPage();
    }

    @Test
    public void notesTabKeepsLearnHubLinksAndOpensOthersInACustomTab() {
        showTab(5, "tab-six-webview-notes.html?m=1", "wbcsblog/7.0 (Android, Tablet1)");
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "note-1.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, P + "note-2.html"));
        assertNull(next());
        assertCustomTab(true);

        // An image failure leaves the notes page loaded.
        client.onReceivedError(webView, TestSupport.request(false), null);
        assertEquals(P + "tab-six-webview-notes.html?m=1", shadowOf(webView).getLastLoadedUrl());
    }
}
