/*
 * Robolectric tests that tap MainActivity's home buttons, drawer items and settings menu item, and
 * feed it deep-link and notification intents, then check what each one starts. HOME_BUTTONS and
 * DRAWER_ITEMS hold one row per entry: the visible text, the expected result in the string form
 * that opened() builds, and flag letters. Each test loops over a table, clicks by text through
 * MainActivityTest.click and compares opened() with the next started intent. The signed-out and
 * offline cases go through assertOnlyToast instead, which needs exactly one new toast and no
 * started activity.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

// The pages the home screen opens: its buttons, drawer, settings item, deep links and notification extras (J7 to J18, J20, J21).
@RunWith(RobolectricTestRunner.class)
public class MainActivityPagesTest {
    /**
     * Common page prefix; the tables and the expected strings build page URLs by appending a page
     * name to it.
     */
    private static final String P = "https://exam.prepsite.example/p/";
    private static final String VIEW = Intent.ACTION_VIEW;
    /**
     * The exact toast text expected whenever an entry flagged "n" is tapped while every network
     * type reports disconnected.
     */
    private static final String OFFLINE = "Please turn on your internet!";
    // Button text, what it opens (see opened()), and n = it needs the network, a = it can show the interstitial first.
    private static final String[][] HOME_BUTTONS = {
            {"Ancient History MCQ", ".AdsFree " + P + "1-load-ancient-history-question.html?m=1 EXAM STARTER", "na"},
            {"Medieval History MCQ", ".AdsFree " + P + "2-load-medieval-history-question.html?m=1 EXAM STARTER", "na"},
            {"Modern History MCQ", ".AdsFree " + P + "3-load-modern-history-question.html?m=1 EXAM STARTER", "na"},
            {"Geography MCQ", ".AdsFree " + P + "4-load-geography-question.html?m=1 EXAM STARTER", "na"},
            {"Polity MCQ", ".AdsFree " + P + "5-load-polity-question.html?m=1 EXAM STARTER", "na"},
            {"Economy MCQ", ".AdsFree " + P + "6-load-economy-question.html?m=1 EXAM STARTER", "na"},
            {"Biology MCQ", ".AdsFree " + P + "7-load-biology-question.html?m=1 EXAM STARTER", "na"},
            {"Physics MCQ", ".AdsFree " + P + "8-load-physics-question.html?m=1 EXAM STARTER", "na"},
            {"Chemistry MCQ", ".AdsFree " + P + "9-load-chemistry-question.html?m=1 EXAM STARTER", "na"},
            {"Computer Awareness MCQ", ".SubActivity " + P + "10-computer-awareness-load-mcq.html?m=1 EXAM STARTER", "na"},
            {"Sports GK MCQ", ".SubActivity " + P + "13-sports-gk-load-mcq.html?m=1 EXAM STARTER", "na"},
            {"Math and General Intelligence", ".SubActivity " + P + "12-math-gi.html?m=1 EXAM STARTER", "n"},
            {"Online GK Quiz", ".SubActivity " + P + "1-quiz-start-page.html?m=1 ONLINE GK QUIZ", "na"},
            {"Score Up: Online GK Competition",
                    ".ArticleActivity " + P + "score-up-online-gk-competition.html?m=1 SCORE UP ONLINE GK QUIZ", "na"},
            {"Last Quiz Analysis", ".SubActivity " + P + "3-quiz-report-card-page.html?m=1 LAST QUIZ ANALYSIS", "n"},
            {"Quiz Report Summary", ".SubActivity " + P + "4-all-quiz-summary-analysis.html?m=1 QUIZ REPORT SUMMARY", "n"},
            {"Favorite MCQ", ".SubActivity " + P + "favorite-mcq.html?m=1 FAVORITE MCQ", "n"},
            {"Notification and Updates", ".SubActivity https://uppsc.prepsite.example/p/notification.html?m=1 Notification & Updates", "n"},
            {"Premium Access", ".Payment null null", ""},
            {"Blog", VIEW + " https://ask.prepsite.example/ null", "n"},
            {"Download PDF Study Materials", VIEW + " https://www.prepsite.example/p/downloads-pdf-study-materials.html?m=1 null", ""},
            {"Report an Error", VIEW + " https://ask.prepsite.example/p/report-error.html?m=1 null", "n"},
            {"Ask a Question by E-mail", VIEW + " mailto:ask@prepsite.example,support@prepsite.example?subject=Type YOUR Post Heading"
                    + "&body=Type the post body. \n \n * Please do not share any personal or sensitive information. \n"
                    + " * Your post is visible to all user.\n \n * You can attach image in the post. \n \n"
                    + " DELETE ALL THESE TEXT AND TYPE YOUR CONTENT null", ""},
            {"Contact Us", VIEW + " mailto:support@prepsite.example?subject=GKQuiz(EXAM STARTER):Support&body= null", ""},
            {"Rate Us", VIEW + " " + MainActivityTest.PLAY + " null", ""},
            {"Share the App", Intent.ACTION_SEND + " GK Quiz App:  " + MainActivityTest.PLAY + " GK Quiz App", ""},
    };
    /**
     * Same three columns as HOME_BUTTONS, but these texts are looked up in navigationView. The
     * Blog row expects null because it starts no activity, and opened(null) returns null.
     */
    private static final String[][] DRAWER_ITEMS = {
            {"Syllabus Download", ".SubActivity https://uppsc.prepsite.example/p/uppsc-syllabus.html SYLLABUS DOWNLOAD", ""},
            {"Books Recommended", ".SubActivity https://uppsc.prepsite.example/p/books-recommanded-for-uppsc.html?m=1 BOOKS RECOMMENDED", ""},
            {"Video Lessons", VIEW + " https://www.youtube.com/channel/YOUR_CHANNEL_ID null", ""},
            {"Favorite MCQ", ".SubActivity " + P + "favorite-mcq.html?m=1 Favorite MCQ", "n"},
            {"Start Online Quiz", ".SubActivity " + P + "1-quiz-start-page.html?m=1 ONLINE GK QUIZ", "n"},
            {"Share the App", Intent.ACTION_SEND + " GK Quiz App Download Link:  " + MainActivityTest.PLAY + " GK Quiz App", ""},
            {"Contact Us", VIEW + " mailto:support@prepsite.example?subject=GKQuiz[EXAM STARTER]:Support&body= null", ""},
            {"Blog", null, "n"}, // switches to the Blog tab
    };

    /**
     * Every test starts from TestSupport.reset(), the same call MainActivityTest makes in its
     * setUp.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void eachHomeButtonOpensItsPage() {
        // launchSignedIn clears the intents started during launch, so the first
        // getNextStartedActivity in the loop returns only what the first button started.
        MainActivity activity = MainActivityTest.launchSignedIn("uid-home-buttons").get();
        // The parent of the sign_in view is the container that click() searches. click() needs
        // exactly one match, so each button text must be unique inside it.
        View home = (View) activity.findViewById(R.id.sign_in).getParent();
        for (String[] button : HOME_BUTTONS) {
            MainActivityTest.click(home, button[0]);
            // Each call pops one started intent. A button that starts nothing gives null and fails
            // with the button text as the message. A row with no title extra, such as Blog, ends
            // in the literal "null".
            assertEquals(button[0], button[1], opened(shadowOf(activity).getNextStartedActivity()));
        }
    }

    @Test
    public void withMainAdsOnTheInterstitialComesFirstAndItsDismissalOpensThePage() {
        // The status is set before launch. The test relies on it to turn on ads, so rows flagged
        // "a" are expected to open through SubActivity instead of AdsFree.
        TestSupport.setAppStatus(33, true);
        ActivityController<MainActivity> controller = MainActivityTest.launchSignedIn("uid-ads");
        MainActivity activity = controller.get();
        View home = (View) activity.findViewById(R.id.sign_in).getParent();
        for (String[] button : HOME_BUTTONS) {
            // Only rows flagged "a" show the interstitial. Rows such as "Last Quiz Analysis" ("n")
            // or "Premium Access" ("") are skipped.
            if (button[2].contains("a")) {
                MainActivityTest.click(home, button[0]);
                // The replace only rewrites AdsFree rows. For example, ".AdsFree
                // P…1-load-ancient-history-question.html?m=1 EXAM STARTER" becomes ".SubActivity"
                // with the same page and title. Rows already on SubActivity or ArticleActivity
                // stay unchanged.
                assertEquals(button[0], button[1].replace(".AdsFree ", ".SubActivity "), opened(shadowOf(activity).getNextStartedActivity()));
                controller.pause().stop().restart().resume(); // the next start loads the next ad
            }
        }
    }

    @Test
    public void signedOutOrOfflineThePagesToastAndOpenNothing() {
        // A plain launch leaves no user signed in, so Premium Access and Score Up hit their
        // signed-out branch.
        MainActivity activity = MainActivityTest.launch();
        View home = (View) activity.findViewById(R.id.sign_in).getParent();
        assertOnlyToast(activity, "Please login before purchase any item", () -> MainActivityTest.click(home, "Premium Access"));
        // "Score Up" is only part of the button text. findViewsWithText matches text that contains
        // it, so this finds the "Score Up: Online GK Competition" button.
        assertOnlyToast(activity, "Please login to use ScoreUp!..", () -> MainActivityTest.click(home, "Score Up"));

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi are marked disconnected, so whichever type the activity
            // queries through ConnectivityManager, it sees no connection.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Only rows flagged "n" need the network. Rows with an empty flag, such as Contact Us, are
        // not tapped here.
        for (String[] button : HOME_BUTTONS) {
            if (button[2].contains("n")) {
                assertOnlyToast(activity, OFFLINE, () -> MainActivityTest.click(home, button[0]));
            }
        }
        for (String[] item : DRAWER_ITEMS) {
            if (item[2].contains("n")) {
                assertOnlyToast(activity, OFFLINE, () -> MainActivityTest.click(activity.navigationView, item[0]));
            }
        }
        // The offline drawer Blog item must not switch tabs either, so the pager is still on its
        // first page.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertOnlyToast(activity, OFFLINE, () -> chooseSettings(activity));
        // openStartQuiz is called directly, without a view, and must also stop at the offline
        // toast.
        assertOnlyToast(activity, OFFLINE, activity::openStartQuiz);
    }

    @Test
    public void eachDrawerItemOpensItsPageAndClosesTheDrawer() {
        // This test runs signed out, so the drawer items are expected to open without a user.
        MainActivity activity = MainActivityTest.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (String[] item : DRAWER_ITEMS) {
            // The drawer is reopened before each item, so the closed check after every click
            // proves that item closed it.
            drawer.openDrawer(GravityCompat.START);
            MainActivityTest.click(activity.navigationView, item[0]);
            // For Blog, item[1] is null and nothing starts, so both sides are null and the row
            // passes.
            assertEquals(item[0], item[1], opened(shadowOf(activity).getNextStartedActivity()));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // Blog is the only item that changes tabs. Index 1 is the Blog tab in the launch test's
        // title order.
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void theSettingsMenuItemOpensTheSettingsPage() {
        MainActivity activity = MainActivityTest.launch();
        chooseSettings(activity);
        assertEquals(".SubActivity " + P + "setting.html?m=1 SETTING", opened(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void aDeepLinkOpensItsPage() {
        // The link's page is expected to reach SubActivity unchanged, with the title PREP CORNER.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(P + "current-affairs.html"));
        // setup() runs the full start with this intent, so the link is handled before any
        // assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(".SubActivity " + P + "current-affairs.html PREP CORNER", opened(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void aTappedNotificationOpensWhatItsExtrasNameAndOffIsIgnored() {
        // keys and values are parallel arrays: values[i] is the extra stored under keys[i].
        String[] keys = {"externalLink", "articleLink", "internalLink", "startQuiz", "paymentActivity"};
        String[] values = {"https://news.example/exam-dates", P + "article.html", P + "inner.html", "On", "On"};
        Intent tapped = new Intent(Intent.ACTION_MAIN);
        // This intent carries the same five keys, each set to "Off", to check that none of them
        // opens anything.
        Intent off = new Intent(Intent.ACTION_MAIN);
        for (int i = 0; i < keys.length; i++) {
            tapped.putExtra(keys[i], values[i]);
            off.putExtra(keys[i], "Off");
        }
        // A single launch with every key set starts one page per key. The order is not checked, so
        // the intents are gathered into a set.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Set<String> pages = new HashSet<>();
        // The loop pops started intents until the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            pages.add(opened(intent));
        }
        // Each key maps to one page. externalLink gives a VIEW of its URL with no title,
        // articleLink gives ArticleActivity, internalLink gives SubActivity, startQuiz "On" gives
        // the quiz start page, and paymentActivity gives Payment with no page or title.
        assertEquals(Set.of(VIEW + " https://news.example/exam-dates null", ".ArticleActivity " + P + "article.html PREP CORNER",
                ".SubActivity " + P + "inner.html PREP CORNER", ".SubActivity " + P + "1-quiz-start-page.html?m=1 ONLINE GK QUIZ",
                ".Payment null null"), pages);

        activity = Robolectric.buildActivity(MainActivity.class, off).setup().get();
        // Null here means the "Off" launch left the started-intent queue empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // What a started intent opens: its activity (or action), its page and its title; a chooser is read for what it shares.
    private static String opened(Intent intent) {
        // Null passes through, so a row expecting no page compares equal.
        if (intent == null) {
            return null;
        }
        // Share entries start a chooser whose EXTRA_INTENT holds the real SEND intent. Unwrapping
        // it lets the target read ACTION_SEND and the page and title come from EXTRA_TEXT and
        // EXTRA_SUBJECT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        }
        // Explicit intents give the class name relative to the package, such as ".SubActivity".
        // Implicit ones give their action string.
        String target = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        // Page order is: the data URI first, then the mUrl extra, else EXTRA_TEXT. For "Share the
        // App" there is no data and no mUrl, so the page is "GK Quiz App:  " followed by PLAY.
        String page = intent.getData() != null ? intent.getDataString() : intent.getStringExtra(intent.hasExtra("mUrl") ? "mUrl" : Intent.EXTRA_TEXT);
        // A missing extra concatenates as "null", which is why many expected rows end in "null".
        return target + " " + page + " " + intent.getStringExtra(intent.hasExtra("mTitle") ? "mTitle" : Intent.EXTRA_SUBJECT);
    }

    // The options menu as the action bar inflates it; its settings item is bound by android:onClick.
    private static void chooseSettings(MainActivity activity) {
        // The PopupMenu only supplies an empty Menu tied to the activity, for onCreateOptionsMenu
        // to inflate into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu();
        activity.onCreateOptionsMenu(menu);
        // This runs the settings item's click dispatch as a tap on it would, with no flags.
        menu.performIdentifierAction(R.id.action_settings, 0);
    }

    private static void assertOnlyToast(MainActivity activity, String text, Runnable action) {
        // The count is taken before the action, so toasts shown by the launch or earlier steps
        // don't count.
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Exactly one more toast must appear. Two toasts from one tap would fail here, even if the
        // last text matched.
        assertEquals(text, shown + 1, ShadowToast.shownToastCount());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // The tap must also start nothing. Any intent left in the queue fails this check.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
