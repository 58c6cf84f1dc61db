/*
 * Tests the quiz side of WebBridge, the object a SubActivity's WebView exposes to page JavaScript
 * as "AndroidRequestHandler". Each test seeds documents with seed and calls a bridge method as the
 * page would. It then reads documents back with field and exists, and checks the JavaScript
 * callback and toast the bridge produced. The Score Up checks depend on seedScoreUp, which fixes
 * the server time and the status counters so every increment and reset can be counted. Each test
 * starts from TestSupport.reset() and a freshly built activity.
 */
package app.exam.webtabs;

import static app.exam.preparation.TestSupport.ref;
import static app.exam.preparation.TestSupport.seed;
import static app.exam.webtabs.WebBridgeAnswersTest.exists;
import static app.exam.webtabs.WebBridgeAnswersTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import app.exam.preparation.R;
import app.exam.preparation.SubActivity;
import app.exam.preparation.TestSupport;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

// D5 (J75-J79): quiz records, Score Up, reward points to premium, profile and skill through the WebBridge of a SubActivity.
@RunWith(RobolectricTestRunner.class)
public class WebBridgeQuizTest {
    private WebView webView;
    private WebBridge bridge;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        Intent intent = new Intent().putExtra("mUrl", "https://www.quizportal.example/p/x.html").putExtra("mTitle", "Quiz");
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        // The bridge is fetched from the WebView's shadow under the name the page's JavaScript
        // calls; the cast fails if another type was registered there.
        bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("AndroidRequestHandler");
        // The "myuid" preferences file is where the reward test expects the premium flag, the pack
        // name and the expiry millis to be stored.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myuid", 0);
    }

    // The JavaScript the bridge posted last (a frame runs it: the choreographer is paused) and the toast it showed last.
    private void assertPage(String js, String toast) {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        // The bridge answers the page through loadUrl with a "javascript:" URL, so the last loaded
        // URL is its last callback; only the latest callback and toast are compared, not earlier
        // ones.
        assertEquals("javascript:" + js, shadowOf(webView).getLastLoadedUrl());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static long dayStart(Calendar calendar) {
        // Cloned so the caller's calendar, such as the noon returned by seedScoreUp, keeps its
        // time.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight of the same day in the calendar's own time zone: for noon this is twelve hours
        // earlier. The daily Score Up document id is the uid followed by these millis.
        return day.getTimeInMillis();
    }

    @Test
    public void quizStartThenFinishRecordsTheRunAndItsRank() {
        TestSupport.signIn("uid-quiz", "Asha");
        seed("QuizReport/Quiz75/RankReport/Rank", "TotalParticipant", 4L);
        String run = "QuizReport/Quiz75/User/uid-quiz";

        // Start records the run under QuizReport/<quiz>/User/<uid> with the question count and the
        // random reference; the seeded TotalParticipant of 4 is not touched yet.
        bridge.onStartUpdateQUIZ("Quiz75", 10, 4321);
        assertEquals("Running", field(run, "QuizStat"));
        assertEquals(4321L, field(run, "RandomRef"));
        assertEquals(10L, field(run, "TotalQuestion"));
        assertPage("quizDataUpdatedOnstart()", "TotalQ: 10");

        // The arguments after the reference are a score of 7, a rank of 7 and the answer HTML. The
        // expected Score is that score over three at two places: 7 gives 2.33, and 9 below gives
        // 3.0.
        bridge.updateTestScore("Quiz75", 10, 4321, 7f, 7, "<p>answers</p>");
        assertEquals("Complete", field(run, "QuizStat"));
        assertEquals(2.33, field(run, "Score"));
        assertEquals(7L, field(run, "RankData"));
        assertEquals("<p>answers</p>", field(run, "UserResponse"));
        // Finishing adds one to the counter named after the rank, so Rank7 goes from absent to 1
        // and TotalParticipant goes from 4 to 5.
        assertEquals(1L, field("QuizReport/Quiz75/RankReport/Rank", "Rank7"));
        assertEquals(5L, field("QuizReport/Quiz75/RankReport/Rank", "TotalParticipant"));
        assertPage("testDataUpdated()", "Test data updated successfully");

        // A second finish of the same run keeps only the last score.
        bridge.updateTestScore("Quiz75", 10, 4321, 9f, 9, "<p>again</p>");
        // 9 over three gives 3.0 in LastTimeScore. The rank counters are not touched again, so
        // Rank9 stays absent.
        assertEquals(3.0, field(run, "LastTimeScore"));
        assertEquals(2.33, field(run, "Score"));
        assertNull(field("QuizReport/Quiz75/RankReport/Rank", "Rank9"));

        // A quiz without its rank document saves nothing of the finish.
        bridge.onStartUpdateQUIZ("Quiz75b", 5, 1);
        // Quiz75b has no RankReport/Rank document, unlike Quiz75, so the finish fails and the run
        // stays Running.
        bridge.updateTestScore("Quiz75b", 5, 1, 3f, 3, "");
        assertEquals("Running", field("QuizReport/Quiz75b/User/uid-quiz", "QuizStat"));
        assertPage("testDataUpdateFailed()", "Test result not saved. Error!..");
    }

    @Test
    public void testScoreIsSavedWhereTheLocaleWritesADecimalComma() {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, yet the stored Score must still be the number
        // 2.33. The default locale is JVM-wide, so the finally block restores it for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            TestSupport.signIn("uid-quiz-de", "Asha");
            // A rank document must exist for the finish to be saved, as the Quiz75b case shows; a
            // participant count of zero is enough.
            seed("QuizReport/Quiz76/RankReport/Rank", "TotalParticipant", 0L);
            bridge.onStartUpdateQUIZ("Quiz76", 10, 1);
            bridge.updateTestScore("Quiz76", 10, 1, 7f, 7, "");
            assertEquals(2.33, field("QuizReport/Quiz76/User/uid-quiz-de", "Score"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aUserWithoutAPhotoIsRecorded() {
        // Signed in with no photo, a quiz start and a Score Up must still write their documents.
        TestSupport.signInWithoutPhoto("uid-quiz-np", "Asha");
        bridge.onStartUpdateQUIZ("Quiz77", 5, 1);
        assertEquals("Running", field("QuizReport/Quiz77/User/uid-quiz-np", "QuizStat"));
        // Two days since the last attempt makes this a new Score Up day. With no MasterList entry
        // seeded, the 60 is stored as the user's best.
        seedScoreUp(2);
        bridge.scoreUP(60, "", "");
        assertEquals(60L, field("ScoreMore/MasterList/User/uid-quiz-np", "Score"));
        assertPage("scoreUpdateDone()", "Score updated successfully");
    }

    // Score Up: the server's time (DatabaseStatus/CommonData) is noon of a fixed day; the last attempt was daysAgo before it.
    private Calendar seedScoreUp(int daysAgo) {
        // Calendar.getInstance() uses the default time zone, which dayStart also uses through the
        // clone, so the daily document id matches whatever zone the tests run in.
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        Calendar lastAttempt = (Calendar) noon.clone();
        // One hour before noon, minus whole days: daysAgo 0 gives 11:00 on the same day, and
        // daysAgo 2 gives 11:00 two days earlier.
        lastAttempt.add(Calendar.HOUR_OF_DAY, -1 - 24 * daysAgo);
        seed("DatabaseStatus/CommonData", "CurrentTime", new Timestamp(noon.getTime()));
        // Starting counters are TopScore 5, AllTimeTopScore 50, TotalParticipant 3, AllAttempts
        // 10, DaysAttempt 3 and AllTimeParticipants 7; the tests below count from these values.
        seed("ScoreMore/Status", "Date", new Timestamp(lastAttempt.getTime()), "TopScore", 5L, "AllTimeTopScore", 50L,
                "TotalParticipant", 3L, "AllAttempts", 10L, "DaysAttempt", 3L, "AllTimeParticipants", 7L);
        // Rank20 pairs with the MasterList score of 20 that the new-day test seeds. The ranking
        // document must exist or Score Up fails, as the end of that test shows.
        seed("ScoreMore/Ranking", "Rank20", 1L);
        return noon;
    }

    @Test
    public void scoreUpSameDayEntersThenRaisesTheUser() {
        TestSupport.signIn("uid-score", "Asha");
        // The last attempt was an hour earlier on the same day, so this is the same Score Up day.
        String daily = "ScoreMore/DailyList/User/uid-score" + dayStart(seedScoreUp(0));

        // As the first entry today, TotalParticipant goes from 3 to 4, DaysAttempt from 3 to 4 and
        // AllAttempts from 10 to 11. No MasterList entry existed, so AllTimeParticipants goes from
        // 7 to 8. TopScore rises from 5 to 8, and the all-time 50 stays.
        bridge.scoreUP(8, "<p>r</p>", "abc");
        assertEquals(8L, field(daily, "Score"));
        assertEquals(8L, field("ScoreMore/MasterList/User/uid-score", "Score"));
        assertEquals(1L, field("ScoreMore/Ranking", "Rank8"));
        assertEquals(4L, field("ScoreMore/Status", "TotalParticipant"));
        assertEquals(8L, field("ScoreMore/Status", "AllTimeParticipants"));
        assertEquals(8L, field("ScoreMore/Status", "TopScore"));
        assertEquals(11L, field("ScoreMore/Status", "AllAttempts"));
        assertEquals(4L, field("ScoreMore/Status", "DaysAttempt"));
        assertEquals(50L, field("ScoreMore/Status", "AllTimeTopScore"));
        assertPage("scoreUpdateDone()", "Score updated successfully");

        // A better score on the same day moves the user's ranking entry: Rank9 becomes 1 and Rank8
        // drops back to 0. TotalParticipant stays 4 because the user already entered today, while
        // DaysAttempt counts the attempt and reaches 5.
        bridge.scoreUP(9, "<p>r2</p>", "abd");
        assertEquals(9L, field(daily, "Score"));
        assertEquals("<p>r2</p>", field(daily, "ResponseHTML"));
        assertEquals(9L, field("ScoreMore/MasterList/User/uid-score", "Score"));
        assertEquals(1L, field("ScoreMore/Ranking", "Rank9"));
        assertEquals(0L, field("ScoreMore/Ranking", "Rank8"));
        assertEquals(4L, field("ScoreMore/Status", "TotalParticipant"));
        assertEquals(5L, field("ScoreMore/Status", "DaysAttempt"));
    }

    @Test
    public void scoreUpNewDayResetsTheDayAndKeepsTheAllTimeBest() {
        TestSupport.signIn("uid-best", "Asha");
        String daily = "ScoreMore/DailyList/User/uid-best" + dayStart(seedScoreUp(2));
        // The user's all-time best before this attempt is 20, matching the Rank20 entry that
        // seedScoreUp creates.
        seed("ScoreMore/MasterList/User/uid-best", "Score", 20L);

        // A new day restarts the day counters: DaysAttempt and TotalParticipant become 1 and
        // TopScore becomes 60. The user already had a MasterList entry, so AllTimeParticipants
        // stays 7, while AllAttempts still grows to 11. 60 beats 20, which moves Rank20 to Rank60.
        // It also beats the all-time 50, so the holder's uid and name are written to the status.
        bridge.scoreUP(60, "<p>r</p>", "abc");
        assertEquals(60L, field(daily, "Score"));
        assertEquals(60L, field("ScoreMore/MasterList/User/uid-best", "Score"));
        assertEquals(1L, field("ScoreMore/Ranking", "Rank60"));
        assertEquals(0L, field("ScoreMore/Ranking", "Rank20"));
        assertEquals(1L, field("ScoreMore/Status", "DaysAttempt"));
        assertEquals(1L, field("ScoreMore/Status", "TotalParticipant"));
        assertEquals(60L, field("ScoreMore/Status", "TopScore"));
        assertEquals(7L, field("ScoreMore/Status", "AllTimeParticipants"));
        assertEquals(11L, field("ScoreMore/Status", "AllAttempts"));
        assertEquals(60L, field("ScoreMore/Status", "AllTimeTopScore"));
        assertEquals("uid-best", field("ScoreMore/Status", "UID"));
        assertEquals("Asha", field("ScoreMore/Status", "UserName"));
        assertPage("scoreUpdateDone()", "Score updated successfully");

        // Without the ranking document nothing is recorded.
        FirebaseFirestore.getInstance().batch().delete(ref("ScoreMore/Ranking")).commit();
        // With the ranking document deleted no counter moves, so AllAttempts stays 11.
        bridge.scoreUP(70, "", "");
        assertEquals(11L, field("ScoreMore/Status", "AllAttempts"));
        assertPage("scoreUpdateFailed()", "Delete operation failed.");
    }

    @Test
    public void rewardPointsBuyPremiumDays() {
        TestSupport.signIn("uid-reward", "Asha");
        seed("Users/uid-reward", "Name", "Asha");
        seed("UserNonProfData/uid-reward", "Followers", 5L);

        // A balance of 5 points is refused, and no expiry is written.
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("You don't have enough reward point to activate premium access.", ShadowToast.getTextOfLatestToast());
        assertNull(field("Users/uid-reward", "ExpiryDateEXAM"));

        // With no earlier expiry, 25 points buy exactly two days from the CurrentTime the bridge
        // writes and leave 5. The next test turns 30 into three days with none left, which is
        // consistent with whole days of 10 points each.
        seed("UserNonProfData/uid-reward", "Followers", 25L);
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("Premium access activated successfully.", ShadowToast.getTextOfLatestToast());
        // CurrentTime in the Users document is the moment the bridge used as now, so the expected
        // dates are built from it and not from the test's clock.
        Timestamp now = (Timestamp) field("Users/uid-reward", "CurrentTime");
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(now.toDate());
        expiry.add(Calendar.DATE, 2);
        assertEquals(expiry.getTime(), ((Timestamp) field("Users/uid-reward", "ExpiryDateEXAM")).toDate());
        assertEquals(now.toDate(), ((Timestamp) field("Users/uid-reward", "ActivationDateEXAM")).toDate());
        assertEquals("rewardedpack", field("Users/uid-reward", "ActivePackEXAM"));
        assertEquals(5L, field("UserNonProfData/uid-reward", "Followers"));
        // The purchase is mirrored to the local preferences: the flag, the pack's display name and
        // the expiry in millis.
        assertTrue(prefs.getBoolean("PurchasedUser", false));
        assertEquals("REWARDED PACK", prefs.getString("ActivePackEXAM", null));
        assertEquals(expiry.getTimeInMillis(), prefs.getLong("ExpiryDateEXAM", 0));

        // The new expiry lies in the future, so a second request is refused and the remaining 5
        // points stay.
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("You already have premium access. Use reward points later.", ShadowToast.getTextOfLatestToast());
        assertEquals(5L, field("UserNonProfData/uid-reward", "Followers"));
    }

    @Test
    public void rewardPointsWithAPackOrWithoutAProfile() {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 3);
        TestSupport.signIn("uid-pack", "Asha");
        // A pack ending three days from now counts as active, so the 30 points are kept.
        seed("Users/uid-pack", "ExpiryDateEXAM", new Timestamp(expiry.getTime()));
        seed("UserNonProfData/uid-pack", "Followers", 30L);
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("You already have premium access.", ShadowToast.getTextOfLatestToast());
        assertEquals(30L, field("UserNonProfData/uid-pack", "Followers"));

        TestSupport.signIn("uid-pack-noprof", "Asha");
        // A Users document with no UserNonProfData document is refused as an invalid profile.
        seed("Users/uid-pack-noprof", "Name", "Asha");
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("User profile invlid.", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("uid-pack-nouser", "Asha");
        // This user has points but no Users document: activation fails and no points are taken.
        seed("UserNonProfData/uid-pack-nouser", "Followers", 30L);
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("Activation failed. Try again or contact with support team.", ShadowToast.getTextOfLatestToast());
        assertEquals(30L, field("UserNonProfData/uid-pack-nouser", "Followers"));

        // An expired pack is renewed from now: 3 days, and 3 minutes.
        TestSupport.signIn("uid-pack", "Asha");
        // An expiry at the epoch is long past.
        seed("Users/uid-pack", "ExpiryDateEXAM", new Timestamp(new java.util.Date(0)));
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("Premium access activated successfully.", ShadowToast.getTextOfLatestToast());
        // The expiry calendar is reused and reset from the CurrentTime written by this activation.
        expiry.setTime(((Timestamp) field("Users/uid-pack", "CurrentTime")).toDate());
        expiry.add(Calendar.DATE, 3);
        expiry.add(Calendar.MINUTE, 3);
        assertEquals(expiry.getTime(), ((Timestamp) field("Users/uid-pack", "ExpiryDateEXAM")).toDate());
        // All 30 points were spent on the three days.
        assertEquals(0L, field("UserNonProfData/uid-pack", "Followers"));
    }

    @Test
    public void updateProfileWritesEveryFieldSanitized() {
        // Twenty-two profile fields, in the order updateProfileInfo takes them after the uid. Each
        // value passed is the field's own name, so the loop can check every field against its
        // name.
        String[] names = {"Biography", "Education", "Hobby", "HavePet", "ExtraInfo", "FavBooks", "FavMovie", "FavTVShow", "FavFood",
                "Quotes", "DailyStudyHour", "Working", "DailySubRead", "YourStrenght", "YourWeakness", "DistractionAndManage",
                "HowKeepYouMotivated", "ChoiceOfStudyTime", "DoesOnlinePreparationHelps", "HowYOuTacleStudyReletedProblem",
                "DoYouFollowRutine", "HaveYouClearedExamEarlier"};
        TestSupport.signIn("uid-prof", "Asha");
        seed("Users/uid-prof", "Biography", "old");

        // Only Biography carries markup. The script element must be removed and the bold tag kept,
        // replacing the seeded "old".
        bridge.updateProfileInfo("uid-prof", "<b>Biography</b><script>x()</script>", names[1], names[2], names[3], names[4], names[5],
                names[6], names[7], names[8], names[9], names[10], names[11], names[12], names[13], names[14], names[15], names[16],
                names[17], names[18], names[19], names[20], names[21]);
        assertEquals("<b>Biography</b>", field("Users/uid-prof", "Biography"));
        for (int i = 1; i < names.length; i++) {
            assertEquals(names[i], field("Users/uid-prof", names[i]));
        }
        assertPage("cancelProfEdit()", "The profile is updated successfully");

        // The uid must be the signed-in user's, and another uid is refused.
        bridge.updateProfileInfo("uid-someone", "x", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        assertEquals("Your account is not refreshed. Please logged in again.", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("uid-prof-none", "Asha");
        // Counting toasts shows that the failure produces exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        bridge.updateProfileInfo("uid-prof-none", "x", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        // No Users document exists for this user, so the update fails and does not create one.
        assertFalse(exists("Users/uid-prof-none"));
        assertEquals("Error! Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void updateSkillAddsToTheReportSilently() {
        TestSupport.signIn("uid-skill", "Asha");
        // Report is the total that updateSkill adds to.
        seed("Users/uid-skill", "Report", 4L);
        int toasts = ShadowToast.shownToastCount();

        // 4 plus 3 gives 7, and unlike the other jobs no toast is shown.
        bridge.updateSkill(3);
        assertEquals(7L, field("Users/uid-skill", "Report"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void signedOutUserIsRefusedByEveryJob() {
        // The test never signs in. The seeded Users document only lets the end check that nothing
        // changed.
        seed("Users/uid-out", "Report", 4L);

        // Both quiz calls refuse with the same toast and create no run.
        bridge.onStartUpdateQUIZ("QuizOut", 5, 1);
        assertEquals("Account Null", ShadowToast.getTextOfLatestToast());
        bridge.updateTestScore("QuizOut", 5, 1, 3f, 3, "");
        assertEquals("Account Null", ShadowToast.getTextOfLatestToast());
        assertFalse(exists("QuizReport/QuizOut/User/uid-out"));
        bridge.scoreUP(5, "", "");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        bridge.activatePremiumFromRewardPoint(10);
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        bridge.updateProfileInfo("uid-out", "x", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        assertEquals("Your account is not refreshed. Please logged in again.", ShadowToast.getTextOfLatestToast());
        // updateSkill shows nothing when signed out, so the unchanged Report of 4 and the absent
        // Biography are what show that it and updateProfileInfo did nothing.
        bridge.updateSkill(3);
        assertEquals(4L, field("Users/uid-out", "Report"));
        assertNull(field("Users/uid-out", "Biography"));
    }
}
