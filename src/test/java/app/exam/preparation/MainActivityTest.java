/*
 * Robolectric tests of MainActivity's launch: tabs, first page, reminders, stored user prefs,
 * sign-in and sign-out, the premium check against Firestore "Users" documents, the update popup,
 * the rate dialog and the first back press. Tests read three preference files: "myuid" for uid,
 * premium flag, expiry, pack and version code; "prefs" for the quiz timer; and "apprater" for the
 * rate counters. Users are seeded with seedUser and signed in through TestSupport before a launch
 * or a direct checkPurchaseStatus call. The static helpers launch, launchSignedIn, seedUser,
 * click, PLAY and DAY are also used by MainActivityPagesTest.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

// The home screen's start, sign-in, premium and version checks, rate dialog and back press (J1 to J6, J19).
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Expiry, LastLogin and the rater
     * dates are all set as offsets of it.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Store page used as the expected target of rating, sharing and the update popup in both test
     * classes.
     */
    static final String PLAY = "https://play.google.com/store/apps/details?id=app.exam.preparation";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launchShowsSixTabsAndTheFirstTabsPage() {
        // A plain launch with no signed-in user, so the login dialog is expected to be showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"GK MCQ", "Blog", "QUIZ", "New MCQ", "Latest", "Notes"};
        // Each tab child is cast to TextView and must match titles in this order. For example,
        // child 1 must read "Blog".
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The first tab's WebView sits in pager child 0, and its last loaded URL identifies the
        // first page.
        WebView firstTab = pager.getChildAt(0).findViewById(R.id.webviewFrag);
        assertEquals("https://app.learnhub.example/p/tab-one-webview.html?m=1", shadowOf(firstTab).getLastLoadedUrl());
        assertEquals("GOVT EXAM PREPARATION", activity.getActionBar().getTitle().toString());
        assertTrue(activity.loginDialog.isShowing());
    }

    @Test
    public void launchSignedOutMakesTheChannelTopicsDailyRemindersAndResetsTheUserPrefs() {
        // Stale values are stored first, so the asserts below prove that a signed-out launch
        // overwrote them.
        prefs().edit().putString("uid", "someone-before").putBoolean("PurchasedUser", true).commit();
        // now is taken before the launch. With the 1000 ms slack below, every trigger time lands
        // after the launch began.
        long now = System.currentTimeMillis();
        MainActivity activity = launch();

        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("MyNotifications"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("FreeUser", "ExamStarter")));
        TreeSet<Integer> sequences = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Each reminder repeats daily, and its first trigger falls after now minus 1 s and no
            // later than one day ahead.
            assertTrue(alarm.getTriggerAtMs() > now - 1000 && alarm.getTriggerAtMs() <= now + DAY);
            // The TreeSet sorts the sequence numbers and merges duplicates. A reminder without the
            // extra would add 0 and fail the list check.
            sequences.add(reminder.getIntExtra("NotificationSeq", 0));
        }
        // Nine distinct sequences are expected. 6 and 9 must not be scheduled.
        assertEquals(List.of(1, 2, 3, 4, 5, 7, 8, 10, 11), new ArrayList<>(sequences));
        assertEquals("", prefs().getString("uid", null));
        assertFalse(prefs().getBoolean("PurchasedUser", true));
        assertEquals(33, prefs().getInt("AppVersionCode", 0));
        assertFalse(activity.popupDialog.isShowing());
    }

    @Test
    public void launchSignedInClosesThePopupShowsTheUserAndKeepsTheTimer() {
        // The activity is stopped before the timer prefs are written, so the restart below reads
        // them as a return to the app.
        ActivityController<MainActivity> controller = launchSignedIn("uid-timer").pause().stop();
        MainActivity activity = controller.get();
        SharedPreferences timer = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The end time is set 600,000 ms (ten minutes) ahead while the app is away.
        timer.edit().putBoolean("timerRunning", true).putLong("endTime", System.currentTimeMillis() + 600000).commit();
        controller.restart().resume();

        assertFalse(activity.loginDialog.isShowing());
        assertEquals("Test User", header(activity, R.id.userName));
        assertEquals("LOG OUT", ((TextView) activity.findViewById(R.id.sign_in)).getText().toString());
        assertEquals("uid-timer", prefs().getString("uid", null));
        // Stopping again is what stores millisLeft. A value between 590,000 and 600,000 allows up
        // to ten seconds to pass during the test.
        controller.pause().stop();
        assertTrue(timer.getBoolean("timerRunning", false));
        long left = timer.getLong("millisLeft", 0);
        assertTrue(left > 590000 && left <= 600000);

        // a timer that ran out while the app was away is reset to its full 30 minutes
        timer.edit().putLong("endTime", System.currentTimeMillis() - 1000).commit();
        // The full cycle is needed: the start reads the past endTime, and the stop stores the
        // reset values checked next.
        controller.restart().resume().pause().stop();
        assertFalse(timer.getBoolean("timerRunning", true));
        assertEquals(1800000, timer.getLong("millisLeft", 0));
    }

    @Test
    public void signInThroughThePopupAndSignOutThroughTheHomeButton() {
        MainActivity activity = launch();
        // The popup's customLogin button starts the account chooser for a result with request code
        // 1.
        activity.loginDialog.findViewById(R.id.customLogin).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // The chosen account is handed back as a successful result. The header then shows its name
        // and an email built from the uid.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, TestSupport.chosenAccount("uid-signin", "Asha Rao"));

        assertFalse(activity.loginDialog.isShowing());
        assertEquals("Asha Rao", header(activity, R.id.userName));
        assertEquals("uid-signin@mail.example", header(activity, R.id.emailId));
        TextView button = activity.findViewById(R.id.sign_in);
        assertEquals("LOG OUT", button.getText().toString());
        assertEquals("uid-signin", prefs().getString("uid", null));
        assertEquals("Signed in successfully.", ShadowToast.getTextOfLatestToast());

        // The same sign_in button now reads LOG OUT, so this click signs out and brings the popup
        // back.
        button.performClick();
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.loginDialog.isShowing());
        assertEquals("GK Quiz App", header(activity, R.id.userName));
        assertEquals("SIGN IN", button.getText().toString());
        assertEquals("", prefs().getString("uid", null));
    }

    @Test
    public void theExitTextClosesThePopupAndAFailedSignInBringsItBack() {
        MainActivity activity = launch();
        // exitText only closes the popup, without starting sign-in.
        activity.loginDialog.findViewById(R.id.exitText).performClick();
        assertFalse(activity.loginDialog.isShowing());

        activity.findViewById(R.id.sign_in).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // A cancelled result with an empty intent is the failure path: it toasts, reopens the
        // popup and leaves no user.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.loginDialog.isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void theFirstStillValidExpirySetsThePremiumPrefsAndStampsLastLogin() {
        long now = System.currentTimeMillis();
        // The field combination is chosen to show precedence. ExpiryDateEXAM (+30 days) wins over
        // ExpiryDate (+60 days), and the stored pack "oneyearpack_exam" is shown as "ONE YEAR
        // PACK". A LastLogin one day old must be restamped to now or later.
        seedUser("uid-exam-pack", Map.of("ExpiryDateEXAM", at(now + 30 * DAY), "ExpiryDate", at(now + 60 * DAY),
                "ActivePackEXAM", "oneyearpack_exam", "LastLogin", at(now - DAY)));
        // With only a BPSC expiry, its date (+20 days) is still stored under ExpiryDateEXAM, and
        // the pack reads "BPSC PACK".
        seedUser("uid-bpsc-pack", Map.of("ExpiryDateBPSC", at(now + 20 * DAY)));
        // An expiry one day in the past must leave the user unpaid.
        seedUser("uid-ended-pack", Map.of("ExpiryDateEXAM", at(now - DAY)));
        // The UPPSC expiry is still a day ahead, but LastLogin lies two days in the future, and
        // the user must still come out unpaid.
        seedUser("uid-clock-back", Map.of("ExpiryDateUPPSC", at(now + DAY), "LastLogin", at(now + 2 * DAY)));
        MainActivity activity = launch();

        TestSupport.signIn("uid-exam-pack", "Exam Pack");
        activity.checkPurchaseStatus();
        assertTrue(prefs().getBoolean("PurchasedUser", false));
        assertEquals(now + 30 * DAY, prefs().getLong("ExpiryDateEXAM", 0));
        assertEquals("ONE YEAR PACK", prefs().getString("ActivePackEXAM", null));
        assertEquals("uid-exam-pack", prefs().getString("uid", null));
        assertTrue(user("uid-exam-pack").get().getResult().getTimestamp("LastLogin").toDate().getTime() >= now);

        TestSupport.signIn("uid-bpsc-pack", "Bpsc Pack");
        activity.checkPurchaseStatus();
        assertTrue(prefs().getBoolean("PurchasedUser", false));
        assertEquals(now + 20 * DAY, prefs().getLong("ExpiryDateEXAM", 0));
        assertEquals("BPSC PACK", prefs().getString("ActivePackEXAM", null));

        for (String uid : List.of("uid-ended-pack", "uid-clock-back")) {
            // PurchasedUser is forced to true before each check, so a false value can only come
            // from that check.
            prefs().edit().putBoolean("PurchasedUser", true).commit();
            TestSupport.signIn(uid, "Unpaid");
            activity.checkPurchaseStatus();
            assertFalse(uid, prefs().getBoolean("PurchasedUser", true));
        }
    }

    @Test
    public void thePremiumCheckWithoutUserOrProfileToastsWhatIsMissing() {
        // The launch itself runs the premium check with no user and shows the authentication
        // toast.
        MainActivity activity = launch();
        assertTrue(ShadowToast.showedToast("Failed to authenticate."));

        // This user is signed in but has no Users document, so the check asks for a profile and
        // opens CommentActivity.
        TestSupport.signIn("uid-no-profile", "No Profile");
        activity.checkPurchaseStatus();
        assertEquals("Please update your profile INFO", ShadowToast.getTextOfLatestToast());
        assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionShowsTheUpdatePopupWithItsTwoButtons() {
        // 34 is one above the 33 that a launch stores as AppVersionCode, which the test name calls
        // a newer version.
        TestSupport.setAppStatus(34, false);
        MainActivity activity = launch();
        assertTrue(activity.popupDialog.isShowing());
        // The popup cannot be cancelled, so only its two buttons close it.
        assertFalse(shadowOf(activity.popupDialog).isCancelable());
        activity.popupDialog.findViewById(R.id.customLogin).performClick();
        assertFalse(activity.popupDialog.isShowing());
        assertEquals(Uri.parse(PLAY), shadowOf(activity).getNextStartedActivity().getData());

        // A fresh launch with the same status shows the popup again, this time for the later
        // button.
        activity = launch();
        activity.popupDialog.findViewById(R.id.later).performClick();
        assertFalse(activity.popupDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRateDialogComesAfterSixLaunchesAndThreeDaysUntilRated() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Start with four counted launches and a first launch two days ago.
        rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        launch();
        assertNull(rateDialog());
        launch();
        // Two launches bring the count to six, but only two days have passed, so there is no
        // dialog yet.
        assertNull(rateDialog());

        // The first launch is moved four days back, past the three-day mark, so the next launches
        // show the dialog.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        // The dialog shows again after "Rate 5-Stars", so only "Already Rated" may set
        // dontshowagain, checked after the loop.
        for (String answer : List.of("Remind me later", "Rate 5-Stars", "Already Rated")) {
            MainActivity activity = launch();
            Dialog dialog = rateDialog();
            click(dialog.getWindow().getDecorView(), answer);
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only "Rate 5-Stars" starts an activity, the market URI. The other two answers start
            // nothing.
            assertEquals(answer, answer.equals("Rate 5-Stars") ? Uri.parse("market://details?id=app.exam.preparation") : null,
                    started == null ? null : started.getData());
        }
        assertTrue(rater.getBoolean("dontshowagain", false));
        launch();
        assertNull(rateDialog());
        // Four seeded plus five counted launches make nine. The launch after dontshowagain is set
        // must leave the count unchanged.
        assertEquals(9, rater.getLong("launch_count", 0));
    }

    // The second press within 2 s calls System.exit(0), which would end the test JVM: it is not tested.
    @Test
    public void theFirstBackPressToastsAndItsWindowClosesAfterTwoSeconds() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // At 1,900 ms the flag is still set. 200 ms more passes the two-second mark and clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(activity.backPressedOnce);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(activity.backPressedOnce);
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // A user with a profile, signed in before the start; what the start itself opened is cleared.
    static ActivityController<MainActivity> launchSignedIn(String uid) {
        // The seeded document gives the user a profile, so the premium check at launch does not
        // take the missing-profile path that opens CommentActivity.
        seedUser(uid, Map.of("ActivePackEXAM", ""));
        TestSupport.signIn(uid, "Test User");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    static void seedUser(String uid, Map<String, Object> fields) {
        FirebaseFirestore.getInstance().batch().set(user(uid), fields).commit();
    }

    private static DocumentReference user(String uid) {
        return FirebaseFirestore.getInstance().collection("Users").document(uid);
    }

    private static Timestamp at(long millis) {
        return new Timestamp(new Date(millis));
    }

    private static SharedPreferences prefs() {
        // The "myuid" file holds uid, PurchasedUser, the expiry and pack keys, and AppVersionCode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myuid", Context.MODE_PRIVATE);
    }

    private static String header(MainActivity activity, int id) {
        // The user name and email are read from the first header of the navigation drawer.
        View header = activity.navigationView.getHeaderView(0);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    // Taps the view that shows this text.
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must contain the text. findViewsWithText matches case-insensitively on
        // contained text, so a shorter text can match a longer label, and two matches fail with
        // the text as the message.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private static Dialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog with this title counts. String.valueOf turns a null title into
            // "null", so untitled dialogs never match.
            if (dialog.isShowing() && "Rate PREP CORNER".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return dialog;
            }
        }
        return null;
    }
}
