/*
 * Drives the Payment screen under Robolectric against the Firestore and Firebase Auth instances
 * that TestSupport resets before each test. A test signs a user in, optionally seeds a Users
 * profile and builds the activity. It then taps pack buttons, or feeds purchases straight into the
 * screen's purchase and history listeners as Play Billing would. Results are checked in Firestore
 * documents, in the counters on DatabaseStatus/PurchaseStatus, in the "myuid" preferences, and in
 * the toast and status text the screen shows. Expected expiry times are rebuilt with the same
 * Calendar steps and compared to the millisecond.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The four pack buttons, in the order the tests tap them. Each tap is expected to record one
     * PurchaseClicks document carrying its own pack name.
     */
    private static final int[] PACKS = {R.id.thirtyDaysPack, R.id.threeMonthPack, R.id.sixMonthPack, R.id.oneYearPack};
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The shared counters document. Clicks and activated packs each bump a field in it.
     */
    private final DocumentReference purchaseStatus = db.collection("DatabaseStatus").document("PurchaseStatus");

    @Before
    public void setUp() {
        TestSupport.reset();
        // failedActivationIsTold shows that activation fails while this document is missing, so
        // each test starts with an empty one after the reset.
        if (!purchaseStatus.get().getResult().exists()) {
            db.batch().set(purchaseStatus, new HashMap<>()).commit();
        }
    }

    private Payment open(String uid, boolean withProfile) {
        if (withProfile) {
            // Tests that check stored expiry pass true, so the purchase writes have a Users
            // document to update.
            db.batch().set(db.collection("Users").document(uid), Map.of("UserId", uid)).commit();
        }
        TestSupport.signIn(uid, "Buyer");
        // setup runs create, start and resume, so whatever the screen loads on opening has
        // happened before the test looks.
        return Robolectric.buildActivity(Payment.class).setup().get();
    }

    // Play hands a purchase to the screen's own listener (only a test can make one).
    private static Purchase pay(Payment activity, String orderId, int state, String sku, long time) throws Exception {
        // The purchase token is "token-" plus the order ID. That same string is the
        // MasterPurchaseRecord document ID the tests read back.
        Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"app.exam.preparation\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + time + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + orderId + "\",\"quantity\":1,\"acknowledged\":false}", "sig");
        // The listener is a private field, so reflection is the only way to hand it a purchase.
        Field field = Payment.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        ((PurchasesUpdatedListener) field.get(activity)).onPurchasesUpdated(ok(), List.of(purchase));
        return purchase;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private DocumentSnapshot doc(String collection, String id) {
        return db.collection(collection).document(id).get().getResult();
    }

    private long counter(String field) {
        Long value = purchaseStatus.get().getResult().getLong(field);
        // A counter never written reads as null and counts as zero, so "before + n" checks work on
        // a fresh document.
        return value == null ? 0 : value;
    }

    /**
     * Hours are added before the pack length. For a one-year pack bought at time t, this gives t
     * plus one hour, then one calendar year later. The paid test expects the stored expiry to
     * match that to the millisecond.
     */
    private static long expiry(long from, int field, int amount, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        calendar.add(Calendar.HOUR, hours);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    private static String status(Payment activity) {
        return activity.purchaseStatusText.getText().toString();
    }

    @Test
    public void openingSignedInShowsTheFourPacks() {
        Payment activity = open("uid-pay-open", false);

        for (int pack : PACKS) {
            assertEquals(View.VISIBLE, activity.findViewById(pack).getVisibility());
        }
        // No purchase has happened yet, so the status line stays hidden.
        assertEquals(View.GONE, activity.purchaseStatusText.getVisibility());
        assertEquals("https://exam.quizmasters.example/p/payment-webview.html?m=1", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.getActionBar().getTitle().toString().contains("SUBSCRIPTION / ONE TIME PURCHASE"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageLinksStayOrOpenInACustomTabAndErrorsAreTold() {
        Payment activity = open("uid-pay-links", false);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // A link on the app's own site returns false and loads in the WebView. Another host
        // returns true and leaves through an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://exam.quizmasters.example/p/other.html"));
        assertEquals("https://exam.quizmasters.example/p/other.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/"));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://elsewhere.example/", tab.getDataString());
        // The request built with false stands for a failed part of a loaded page, as in
        // SubActivityTest.failLoading, so no toast appears. The older error callback does toast.
        client.onReceivedError(activity.webView, TestSupport.request(false), (WebResourceError) null);
        assertNull(ShadowToast.getTextOfLatestToast());
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://exam.quizmasters.example/p/other.html");
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumUserSeesTheExpiryInsteadOfThePacks() {
        Calendar expiry = Calendar.getInstance();
        expiry.set(2030, Calendar.MARCH, 5, 10, 20, 30);
        // Only the preferences mark this user premium; no Users document is written. The screen
        // still hides the packs and shows the stored expiry with the month spelt out and the time
        // as hours, minutes and seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("myuid", 0).edit()
                .putBoolean("PurchasedUser", true).putLong("ExpiryDateEXAM", expiry.getTimeInMillis()).commit();

        Payment activity = open("uid-pay-premium", false);

        assertEquals(View.GONE, activity.findViewById(R.id.oneYearPack).getVisibility());
        assertTrue(status(activity).contains("PREMIUM ACCESS ACTIVE: uid-pay-premium@mail.example"));
        assertTrue(status(activity).contains("EXPIRY DATE : 05-March-2030 [ 10h:20m:30s ]"));
    }

    @Test
    public void signedOutGoesBack() {
        // Not signed in: the screen toasts and finishes itself during setup.
        Payment activity = Robolectric.buildActivity(Payment.class).setup().get();

        assertEquals("Please login before purchase any item", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutAPhotoOpensThePacksAndTapsOne() {
        // A signed-in user with no photo must still reach the packs and record a click.
        TestSupport.signInWithoutPhoto("uid-pay-nophoto", "Buyer");
        Payment activity = Robolectric.buildActivity(Payment.class).setup().get();

        activity.findViewById(R.id.oneYearPack).performClick();

        assertFalse(db.collection("PurchaseClicks").whereEqualTo("UserId", "uid-pay-nophoto").get().getResult().isEmpty());
    }

    @Test
    public void tappingEachPackRecordsTheClickAndEndsUnpaid() {
        String uid = "uid-pay-click";
        Payment activity = open(uid, false);
        // Read before tapping, so the check is on an increase of four rather than an absolute
        // count.
        long before = counter("PurchaseClicks");

        for (int pack : PACKS) {
            activity.findViewById(pack).performClick();
        }

        List<String> packNames = new ArrayList<>();
        for (QueryDocumentSnapshot click : db.collection("PurchaseClicks").whereEqualTo("UserId", uid).get().getResult()) {
            packNames.add(click.getString("PackName"));
            assertEquals(uid + "@mail.example", click.getString("Email"));
        }
        // Query order is not relied on, so sorting makes the comparison order-free.
        packNames.sort(null);
        assertEquals(List.of("oneyearpack_exam", "sixmonthpack_exam", "thirtydayspremium_exam", "threemonthpack_exam"), packNames);
        assertEquals(before + 4, counter("PurchaseClicks"));
        // No purchase is delivered after the taps, so the flow ends as cancelled and the status
        // line becomes visible.
        assertEquals("Payment is cancelled.", status(activity));
        assertEquals(View.VISIBLE, activity.purchaseStatusText.getVisibility());

        // Signed out after opening, a tap is refused with a toast and the click counter does not
        // move.
        FirebaseAuth.getInstance().signOut();
        activity.findViewById(R.id.oneYearPack).performClick();
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 4, counter("PurchaseClicks"));
    }

    @Test
    public void paidPurchaseIsConsumedAndActivatesThePack() throws Exception {
        String uid = "uid-pay-paid";
        Payment activity = open(uid, true);
        long before = counter("OneYearPackEXAM");
        activity.findViewById(R.id.oneYearPack).performClick();
        // Taken after the tap and passed as purchaseTime, so the expected expiry is built from the
        // same value the screen receives.
        long time = System.currentTimeMillis();

        pay(activity, "GPA.1111-" + uid, 0, "oneyearpack_exam", time);

        // One-year pack: one hour, then one year, from the purchase time.
        long expiry = expiry(time, Calendar.YEAR, 1, 1);
        DocumentSnapshot user = doc("Users", uid);
        assertEquals(expiry, user.getTimestamp("ExpiryDateEXAM").toDate().getTime());
        assertEquals("oneyearpack_exam", user.getString("ActivePackEXAM"));
        assertEquals(uid, doc("MasterPurchaseRecord", "token-GPA.1111-" + uid).getString("UserId"));
        assertTrue(doc("AllPurchaseAttempt", "GPA.1111-" + uid).exists());
        // Each activated one-year pack bumps OneYearPackEXAM by one.
        assertEquals(before + 1, counter("OneYearPackEXAM"));
        SharedPreferences prefs = activity.getSharedPreferences("myuid", 0);
        assertTrue(prefs.getBoolean("PurchasedUser", false));
        assertEquals(expiry, prefs.getLong("ExpiryDateEXAM", 0));
        // The preferences keep a display name for the pack, while the Users document keeps the
        // SKU.
        assertEquals("ONE YEAR PACK", prefs.getString("ActivePackEXAM", null));
        assertEquals("Purchase completed and stored successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(status(activity).contains("Active Pack: oneyearpack_exam"));
        assertEquals(View.GONE, activity.findViewById(R.id.oneYearPack).getVisibility());
    }

    @Test
    public void orderIdWithoutGpaIsRefusedAndBackWaits() throws Exception {
        String uid = "uid-pay-refused";
        Payment activity = open(uid, true);
        activity.findViewById(R.id.oneYearPack).performClick();

        // The order ID lacks the "GPA." prefix, so activation is refused. The screen also keeps an
        // operation flagged as running, so back only toasts and does not finish.
        pay(activity, "NOT-1111-" + uid, 0, "oneyearpack_exam", System.currentTimeMillis());

        assertTrue(status(activity).contains("Please contact with developer for activation of Premium access."));
        assertNull(doc("Users", uid).getTimestamp("ExpiryDateEXAM"));
        activity.onBackPressed();
        assertEquals("Please wait! Some operation is running on the back end", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pendingPurchaseIsSavedAndTold() throws Exception {
        String uid = "uid-pay-pending";
        Payment activity = open(uid, true);
        activity.findViewById(R.id.sixMonthPack).performClick();

        // Raw purchase state 4 is expected to be stored as PENDING. It is saved both in
        // MasterPurchaseRecord and in the user's PurchaseRecord subcollection, and no expiry is
        // granted.
        pay(activity, "GPA.2222-" + uid, 4, "sixmonthpack_exam", System.currentTimeMillis());

        assertEquals(Long.valueOf(Purchase.PurchaseState.PENDING), doc("MasterPurchaseRecord", "token-GPA.2222-" + uid).getLong("PurchaseState"));
        assertTrue(db.collection("Users").document(uid).collection("PurchaseRecord").document("GPA.2222-" + uid).get().getResult().exists());
        assertTrue(status(activity).contains("Payment yet to received."));
        assertNull(doc("Users", uid).getTimestamp("ExpiryDateEXAM"));
    }

    @Test
    public void failedActivationIsTold() throws Exception {
        String uid = "uid-pay-failed";
        Payment activity = open(uid, true);
        activity.findViewById(R.id.oneYearPack).performClick();
        // The counters are saved and the document deleted so that activation fails. They are
        // written back right after the purchase.
        Map<String, Object> counters = purchaseStatus.get().getResult().getData();
        db.batch().delete(purchaseStatus).commit();

        pay(activity, "GPA.3333-" + uid, 0, "oneyearpack_exam", System.currentTimeMillis());
        db.batch().set(purchaseStatus, counters).commit();

        assertEquals("Purchase is not successfull.", ShadowToast.getTextOfLatestToast());
        assertTrue(status(activity).startsWith("The transaction is not completed and order ID: GPA.3333-" + uid));
        assertNull(doc("Users", uid).getTimestamp("ExpiryDateEXAM"));
        // A failed activation leaves no master record for its token.
        assertFalse(doc("MasterPurchaseRecord", "token-GPA.3333-" + uid).exists());
    }

    @Test
    public void purchaseHistoryRestoresAccess() throws Exception {
        String uid = "uid-pay-history";
        Payment activity = open(uid, true);
        long time = System.currentTimeMillis();

        // The history record has no order ID, so restoring goes by token and purchase time. A
        // three-month pack expects 90 days and no extra hours.
        activity.purchaseHistoryListener.onPurchaseHistoryResponse(ok(), List.of(new PurchaseHistoryRecord(
                "{\"productId\":\"threemonthpack_exam\",\"purchaseTime\":" + time + ",\"purchaseToken\":\"history-" + uid + "\"}", "sig")));

        DocumentSnapshot user = doc("Users", uid);
        assertEquals(expiry(time, Calendar.DATE, 90, 0), user.getTimestamp("ExpiryDateEXAM").toDate().getTime());
        assertEquals("history-" + uid, user.getString("TokenInUse"));
        assertEquals(Long.valueOf(time), user.getLong("PurchaseDate"));
        assertTrue(status(activity).contains("We found an active purchase in this system."));
        assertTrue(status(activity).contains("Purchase completed."));
        assertTrue(activity.getSharedPreferences("myuid", 0).getBoolean("PurchasedUser", false));
    }

    @Test
    public void recentRecordedAttemptRestoresAccessAnOldOneDoesNot() {
        // One day ago. The second user's attempt is placed five days earlier still, six days back
        // in all.
        long recent = System.currentTimeMillis() - 24 * 3600 * 1000L;
        for (String uid : new String[]{"uid-pay-attempt", "uid-pay-oldattempt"}) {
            long created = uid.contains("old") ? recent - 5 * 24 * 3600 * 1000L : recent;
            // Attempts are keyed by Email, with the six-month SKU and state 1. Only the
            // one-day-old attempt is expected to restore access when its user opens the screen.
            db.batch().set(db.collection("AllPurchaseAttempt").document("attempt-" + uid), Map.of("Email", uid + "@mail.example",
                    "PurchaseSku", "sixmonthpack_exam", "PurchaseState", 1L, "DateCreated", new Timestamp(new Date(created)))).commit();
        }

        Payment activity = open("uid-pay-attempt", true);

        // Six hours, then 180 days, counted from the attempt's DateCreated.
        assertEquals(expiry(recent, Calendar.DATE, 180, 6), doc("Users", "uid-pay-attempt").getTimestamp("ExpiryDateEXAM").toDate().getTime());
        assertEquals("6 MONTHS PACK", activity.getSharedPreferences("myuid", 0).getString("ActivePackEXAM", null));
        assertTrue(status(activity).contains("PREMIUM ACCESS ACTIVE"));

        // The backends are reset and the preferences cleared, so the second user does not inherit
        // the first one's premium flag.
        TestSupport.reset();
        activity.getSharedPreferences("myuid", 0).edit().clear().commit();
        Payment other = open("uid-pay-oldattempt", true);
        assertNull(doc("Users", "uid-pay-oldattempt").getTimestamp("ExpiryDateEXAM"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.oneYearPack).getVisibility());
    }
}
