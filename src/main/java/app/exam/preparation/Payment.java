/*
 * Runs the purchase screen. Each pack row opens a Play Billing connection, looks up one in-app
 * product and launches its purchase flow. The purchases-updated listener then consumes bought
 * items, writes records to Firestore and moves the user's exam expiry date forward. The expiry is
 * kept in two places: the Users document field ExpiryDateEXAM, and the "myuid" shared preferences
 * (PurchasedUser, plus ExpiryDateEXAM in milliseconds). refreshPremiumStatus reads those
 * preferences on create to choose between the status panel and the pack options. When the local
 * flag is unset, two recovery paths run: Play purchase history is consumed and re-activated, and
 * the newest AllPurchaseAttempt record for the email may re-grant access. A WebView under the
 * panels loads a payment page through a custom client and a JavaScript bridge.
 */
package app.exam.preparation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import app.exam.webtabs.WebBridge;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Payment extends AppCompatActivity {
    /**
     * Last signed-in Google account, read once in onCreate. The click, attempt, save and
     * activation methods stop with a login toast when it is null. The restore path and
     * updateExpiryDate do not look at it.
     */
    private GoogleSignInAccount googleAccount;
    /**
     * Built once in onCreate and wired to purchasesUpdatedListener. Every pack click and every
     * history query calls startConnection on it again before using it.
     */
    private BillingClient billingClient;
    public WebView webView;
    /**
     * The four user fields are copied from the FirebaseAuth user at the top of each record method
     * before any write. restorePremiumAccess and updateExpiryDate use whatever onCreate last
     * stored here.
     */
    public String userId;
    public String userName;
    public String profileUrl;
    public String userEmail;
    public String currentUrl;
    /**
     * Set true in onCreate, false as soon as billing reports purchases, and true again when a
     * store or activation finishes. onBackPressed closes the screen only while it is true.
     */
    public Boolean purchaseCompleted;
    private FirebaseFirestore firestore;
    public Boolean initialized;
    /**
     * Starts true in onCreate, so activatePurchaseOnce does nothing until a pack click's billing
     * setup sets it false. The first activation then sets it true again, which blocks any second
     * activation until the next click.
     */
    public Boolean handlingPurchase;
    /**
     * Editor for the "myuid" preferences, created in onCreate. Every write through it ends with
     * apply(), which saves asynchronously, so a read made right after may still see the old value.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Written inside the transaction functions and read later by their success listeners for the
     * status text and for preferences. Firestore may run a transaction function more than once, so
     * the listener sees the value from the last run.
     */
    public Timestamp expiryDateExam;
    /**
     * Creation time of the newest purchase-attempt record, set by the restore query and passed on
     * to renewRecentPurchase.
     */
    public Timestamp lastAttemptDate;
    /**
     * Expiry computed by updateExpiryDate and read again in its commit success listener to save it
     * to preferences.
     */
    public Timestamp newExpiryDate;
    /**
     * Log tag taken from MainActivity's class name, so this screen's log lines appear under that
     * tag.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Rebuilt on each pack click with that pack's single product ID before the product-details
     * query.
     */
    public QueryProductDetailsParams productQueryParams;
    /**
     * Most recent PURCHASED item from onPurchasesUpdated. Consume callbacks and the acknowledge
     * listener read this field, not their own loop variable, so they see whichever purchase was
     * assigned last.
     */
    public Purchase activePurchase;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    public PurchaseHistoryResponseListener purchaseHistoryListener;
    /**
     * Pack rows and their text views are switched as a group between showPurchasedStatus and
     * showPackOptions. The status layout and text are shown when either of those two switches away
     * from the options.
     */
    public LinearLayout threeMonthPackLayout;
    public LinearLayout thirtyDaysPackLayout;
    public LinearLayout sixMonthPackLayout;
    public LinearLayout purchaseStatusLayout;
    public LinearLayout oneYearPackLayout;
    public TextView threeMonthPackText;
    public TextView sixMonthPackText;
    public TextView oneYearPackText;
    public TextView thirtyDaysText;
    public TextView purchaseStatusText;
    public TextView instructionText;
    public LinearLayout topInstructionLayout;
    /**
     * Appended after "; " to the WebView's default user agent in onCreate, so pages loaded here
     * receive the default agent plus this suffix.
     */
    public String userAgentSuffix = "wbcsmcqapp/8.0 (Android, Tablet1)";

    /**
     * Re-grants access from a recent purchase attempt by reading the user's Users document. If
     * LastPurchaseDate is null, access is activated straight away. Otherwise it is activated only
     * when LastLogin lies within five whole days of the attempt. The activation itself is done by
     * updateExpiryDate.
     */
    private void renewRecentPurchase(String userEmail, String userId, Timestamp lastAttemptDateX, String purchaseSkuX) {
        CollectionReference usersRef = firestore.collection("Users");
        // Asynchronous read. The callback runs later on the main thread, after
        // restorePremiumAccess has already returned.
        usersRef.document(userId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read or a missing user document ends here without any write or
                        // message.
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // Document exists.
                            if (document.exists()) {
                                // Retrieve data from document.
                                Timestamp lastPurchaseDate = document.getTimestamp("LastPurchaseDate");
                                // LastLogin is read as a Timestamp and is used only in the
                                // non-null branch below.
                                Timestamp lastCreationTime = document.getTimestamp("LastLogin");
                                // A null LastPurchaseDate means no purchase has ever been written
                                // for this user. Any value at all moves the decision to the
                                // login-distance check instead.
                                if (lastPurchaseDate == null) {
                                    //means new premium need to activate
                                    updateExpiryDate(userEmail, userId, lastAttemptDateX, purchaseSkuX);
                                    Log.d(TAG,"3. updateExpiryDateAutomatic NULL called");
                                } else {
                                    // days between the last login and the purchase attempt
                                    long secondsBetween = Math.abs(lastCreationTime.toDate().getTime() - lastAttemptDateX.toDate().getTime()) / (60 * 60 * 24 * 1000);
                                    // A gap of exactly five days or more, such as 120 hours giving
                                    // 5, skips renewal and leaves nothing written.
                                    if (secondsBetween < 5) {
                                        Log.d(TAG,"3. updateExpiryDateAutomatic  called");
                                        updateExpiryDate(userEmail, userId, lastAttemptDateX, purchaseSkuX);
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

    }

    /**
     * Tries to restore access when the device has no local PurchasedUser flag. It looks up the
     * newest AllPurchaseAttempt record for the email. If that record is an exam SKU, has stored
     * PurchaseState 1 and is under five days old, renewRecentPurchase is called.
     */
    private void restorePremiumAccess(String userEmail, String userId) {
        Log.d(TAG,"Automatic Premium Access is Called");
        // Mode 0 is Context.MODE_PRIVATE, the same preferences file that onCreate's editor writes
        // to.
        SharedPreferences prefs = getSharedPreferences("myuid",0);
        Boolean purchasedUser = prefs.getBoolean("PurchasedUser", false);
        // A device already flagged as a purchaser skips the query, so this path only serves users
        // whose local flag is false or missing.
        if(!purchasedUser) {
            CollectionReference usersRef = firestore.collection("AllPurchaseAttempt");
            // Filters on Email, then sorts by DateCreated newest first. limit(1) keeps at most one
            // document, so the loop below runs zero or one time.
            Query query = usersRef.orderBy("Email").orderBy("DateCreated", Query.Direction.DESCENDING).whereEqualTo("Email", userEmail).limit(1);
            query.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                QuerySnapshot queryDocumentSnapshots = task.getResult();
                                // An empty result, meaning no attempt was ever recorded for this
                                // email, ends without changes.
                                if (!queryDocumentSnapshots.isEmpty()) {
                                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                        Log.d(TAG, documentSnapshot.getId() + " => " + documentSnapshot.getData());
                                        // Get the SKU and DateCreated values from the document
                                        lastAttemptDate = documentSnapshot.getTimestamp("DateCreated");
                                        String purchaseSku = documentSnapshot.getString("PurchaseSku");
                                        // Only SKUs containing "_exam" go on. getString returns
                                        // null when PurchaseSku is missing, and calling contains
                                        // on that null would throw.
                                        if (purchaseSku.contains("_exam")) {
                                            @NonNull Long purchaseState = documentSnapshot.getLong("PurchaseState");
                                            // requireNonNull throws if the record has no
                                            // PurchaseState field, which ends this callback.
                                            int purchaseStateInt= Objects.requireNonNull(purchaseState).intValue();
                                            Date lastAttemptDateInt = lastAttemptDate.toDate();
                                            long millisecondsBetween =Math.abs(System.currentTimeMillis()-lastAttemptDateInt.getTime());
                                            // Whole days since the attempt. An attempt 3.5 days
                                            // ago gives 302,400,000 / 86,400,000 = 3, which passes
                                            // the check below.
                                            long daysBetween = millisecondsBetween/ (1000 * 60 * 60 * 24);
                                            // Both conditions must hold. A record exactly five
                                            // days old, or one with any other stored state, is
                                            // ignored.
                                            if (daysBetween < 5 && purchaseStateInt==1) {
                                                renewRecentPurchase(userEmail, userId, lastAttemptDate, purchaseSku);
                                                Log.d(TAG,"2. activatePremiumAccessAgain called");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        }
    }

    //refresh premium
    private void refreshPremiumStatus(){
        // Decides what the screen shows from local preferences. A purchaser sees an HTML panel
        // with expiry and remaining time and the pack options are hidden. Anyone else sees the
        // pack options, and a Play purchase history query starts.
        SharedPreferences prefs = getSharedPreferences("myuid",0);
        Boolean purchasedUser = prefs.getBoolean("PurchasedUser", false);
        // Stored in milliseconds since the epoch by the activation success listeners. The default
        // 0 applies only when the key was never written.
        long expiryDateExamSec = prefs.getLong("ExpiryDateEXAM", 0);
        if(purchasedUser) {
            Timestamp currentTime = Timestamp.now();
            Date expiryDate = new Date(expiryDateExamSec);
            Date currentDate=currentTime.toDate();
            Date localTime=new Date();
            long currentSecondCount=currentTime.toDate().getTime();
            // Milliseconds until expiry. This is negative once expired, and then the parts below
            // come out as zero or negative numbers.
            long timeBeforeExp= expiryDate.getTime() - currentDate.getTime();
            // Integer breakdown of the remaining time. For example, 90,061,000 ms gives 1 day,
            // 3,661,000 ms left over for 1 hour, and 61,000 ms left over for 1 minute.
            long days = timeBeforeExp / (1000 * 60 * 60 * 24);
            long hours = (timeBeforeExp % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (timeBeforeExp % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (timeBeforeExp % (1000 * 60)) / 60;
            //Current day and time to show
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTimeInMillis(currentTime.toDate().getTime());
            int cYear = calendarCurrent.get(Calendar.YEAR);
            int cMonth = calendarCurrent.get(Calendar.MONTH);
            int cDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
            int cHour = calendarCurrent.get(Calendar.HOUR_OF_DAY);
            int cMinute = calendarCurrent.get(Calendar.MINUTE);
            //Alert Day and Time to show
            Calendar calendar = Calendar.getInstance();
            // The expiry fields are read in the device's default time zone, because
            // Calendar.getInstance() uses it.
            calendar.setTimeInMillis(expiryDateExamSec);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            String monthName="January";
            // Calendar.MONTH is zero-based, so 0 maps to January and 11 to December. The initial
            // "January" only remains for values outside 0–11.
            switch (month) {
                case 0:
                    monthName="January";
                    break;
                case 1:
                    monthName="February";
                    break;
                case 2:
                    monthName="March";
                    break;
                case 3:
                    monthName="April";
                    break;
                case 4:
                    monthName="May";
                    break;
                case 5:
                    monthName="June";
                    break;
                case 6:
                    monthName="July";
                    break;
                case 7:
                    monthName="August";
                    break;
                case 8:
                    monthName="September";
                    break;
                case 9:
                    monthName="October";
                    break;
                case 10:
                    monthName="November";
                    break;
                case 11:
                    monthName="December";
                    break;
            }

            // Only the day is zero-padded, so 7 becomes "07". Hour, minute and second are printed
            // as they are, for example "[ 9h:5m:3s ]".
            String formatDate=day+"";
            if(day<10){
                formatDate="0"+day;
            }
            String expDate=formatDate+"-"+monthName+"-"+year+" [ "+hour+"h:"+minute+"m:"+second+"s ]";
            String restTime=days+"Day "+hours+"Hour "+minutes+"Minute";
            // The email and times are placed into HTML and rendered with Html.fromHtml. LOCAL TIME
            // prints Date.toString() in the device zone.
            purchaseStatusText.setText(Html.fromHtml(
                    "<small><b>PREMIUM ACCESS ACTIVE:</b> "+userEmail+"<br/>"+
                            "<b>EXPIRY DATE</b> : "+expDate+"<br/>"+
                            "<b>TIME LEFT</b> : "+restTime+"<br/>"+
                            "<b>LOCAL TIME</b> : "+localTime+
                            "</small>"
            ));
            purchaseStatusLayout.setVisibility(View.VISIBLE);
            purchaseStatusText.setVisibility(View.VISIBLE);
            // Hides the pack rows and instructions and keeps the status panel visible.
            showPurchasedStatus();
            //end of premium is active here
        }
        else {
            // Non-purchasers see the pack options. The status panel is hidden, and a purchase
            // history query starts right after this so earlier Play purchases can be reactivated.
            showPackOptions();
            purchaseStatusLayout.setVisibility(View.GONE);
            purchaseStatusText.setVisibility(View.GONE);
            //history purchase query started here
            queryPurchaseHistory(this);
        }
    }

    /**
     * Guard that lets only one activation run per purchase flow. It depends on a pack click's
     * billing setup having cleared handlingPurchase first.
     */
    private void activatePurchaseOnce(Purchase purchase){
        // Perform data store operation or other activation logic here
        if(handlingPurchase){
           return;
        }
        // Set before activation starts, so a second consume callback in the same flow returns at
        // the check above.
        handlingPurchase=true;
        activateExamPurchase(purchase);
    }
    /**
     * Logs a pack click. A new PurchaseClicks document holds the user details and pack name, and
     * the PurchaseClicks counter in DatabaseStatus/PurchaseStatus goes up by one, in a single
     * batch.
     */
    private void recordPurchaseClick(String packName) {
        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // document() with no argument creates a new auto-ID document, so each click adds its own
        // record.
        DocumentReference masterPurchaseClick=firestore.collection("PurchaseClicks").document();
        DocumentReference databaseStatus=firestore.collection("DatabaseStatus").document("PurchaseStatus");
        WriteBatch batch=firestore.batch();
        Map<String, Object> purchaseClickMap=new HashMap<>();
        purchaseClickMap.put("UserId",userId);
        purchaseClickMap.put("UserName",userName);
        purchaseClickMap.put("ProfileURL",profileUrl);
        purchaseClickMap.put("Email",userEmail);
        purchaseClickMap.put("PackName",packName);
        purchaseClickMap.put("DateCreated", FieldValue.serverTimestamp());
        batch.set(masterPurchaseClick,purchaseClickMap);
        // update() needs DatabaseStatus/PurchaseStatus to exist. Because a batch is
        // all-or-nothing, if that update fails the click record is not written either.
        batch.update(databaseStatus,"PurchaseClicks", FieldValue.increment(1));
        batch.commit()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
    }

    /**
     * Activates a consumed PURCHASED item. The order ID is checked, then a Firestore transaction
     * moves the user's ExpiryDateEXAM forward by the pack length and writes the user and master
     * purchase records and the per-pack counter. On success the status panel and the local
     * preferences are updated.
     */
    private void activateExamPurchase(Purchase purchase){
        String orderId=purchase.getOrderId();
        // Only order IDs containing "GPA." go on. Any other ID adds a contact-developer note to
        // the status text and stops before any write.
        if(orderId.contains("GPA.")){
            purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+"Order ID: "+orderId);
        }else {
            purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+"Please contact with developer for activation of Premium access.");
            return;
        }
        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Three documents are written: the user profile, a per-user record keyed by order ID and a
        // master record keyed by purchase token. Repeating the same purchase therefore overwrites
        // the same documents rather than adding new ones.
        final DocumentReference userDocRef = firestore.collection("Users").document(userId);
        final DocumentReference userPurchaseRecord=firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
        DocumentReference masterPurchaseRecord=firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
        DocumentReference databaseStatus=firestore.collection("DatabaseStatus").document("PurchaseStatus");
        Map<String, Object> purchaseMap=new HashMap<>();
        purchaseMap.put("UserId",userId);
        purchaseMap.put("UserName",userName);
        purchaseMap.put("ProfileURL",profileUrl);
        purchaseMap.put("Email",userEmail);
        purchaseMap.put("OrderId",purchase.getOrderId());
        purchaseMap.put("PurchaseToken",purchase.getPurchaseToken());
        purchaseMap.put("PurchaseState",purchase.getPurchaseState());
        purchaseMap.put("PurchaseTime",purchase.getPurchaseTime());
        // Only the first SKU of the purchase is stored or compared anywhere below.
        purchaseMap.put("PurchaseSku",purchase.getSkus().get(0));
        purchaseMap.put("PurchaseAccIdf",purchase.getAccountIdentifiers());
        purchaseMap.put("PurchaseAcknoledgement",purchase.isAcknowledged());
        purchaseMap.put("PurchasePackegeName",purchase.getPackageName());
        purchaseMap.put("PurchaseSource","GooglePlayBilling");
        purchaseMap.put("DateCreated", FieldValue.serverTimestamp());
        // Firestore may retry this function on contention. Each run reads the snapshot again and
        // recomputes the expiry, so the writes rest on the last read, while the field and
        // preference writes happen again on each run.
        firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        // The read has to come before any transaction.update or set, because
                        // Firestore transactions reject reads made after writes.
                        DocumentSnapshot snapshot = transaction.get(userDocRef);

                        // The purchase time reported by Play is the starting point when there is
                        // no expiry or it has already passed.
                        Timestamp currentTime = new Timestamp(new Date(purchase.getPurchaseTime()));
                        Date currentDate=currentTime.toDate();
                        Calendar expiryDateExtended=Calendar.getInstance();
                        expiryDateExtended.setTime(currentDate);
                        // A one-hour grace is added before the pack length. A 30-day pack bought
                        // at time T with no prior expiry ends at T + 1 hour + 30 days.
                        expiryDateExtended.add(Calendar.HOUR, 1);
                        long currentSecondCount=currentTime.toDate().getTime();
                        String newPack=purchase.getSkus().get(0);
                        // If the Users document does not exist, no expiry is written. Only the
                        // purchase records, the counter and LastPurchase below are written.
                        if (snapshot.exists()) {
                            expiryDateExam=snapshot.getTimestamp("ExpiryDateEXAM");
                            if(expiryDateExam==null){
                                //means new premium need to activate
                                if (newPack.equals("oneyearpack_exam")) {
                                    expiryDateExtended.add(Calendar.YEAR, 1);
                                    if (prefsEditor != null) {
                                        prefsEditor.putString("ActivePackEXAM", "ONE YEAR PACK");
                                        prefsEditor.apply();
                                    }
                                }
                                if (newPack.equals("sixmonthpack_exam")) {
                                    expiryDateExtended.add(Calendar.DATE, 180);
                                    if (prefsEditor != null) {
                                        prefsEditor.putString("ActivePackEXAM", "6 MONTHS PACK");
                                        prefsEditor.apply();
                                    }
                                }
                                if (newPack.equals("threemonthpack_exam")) {
                                    expiryDateExtended.add(Calendar.DATE, 90);
                                    if (prefsEditor != null) {
                                        prefsEditor.putString("ActivePackEXAM", "3 MONTHS PACK");
                                        prefsEditor.apply();
                                    }
                                }
                                if (newPack.equals("thirtydayspremium_exam")) {
                                    expiryDateExtended.add(Calendar.DATE, 30);
                                    if (prefsEditor != null) {
                                        prefsEditor.putString("ActivePackEXAM", "30 DAYS PACK");
                                        prefsEditor.apply();
                                    }
                                }
                                Timestamp newExpiryDate=new Timestamp(expiryDateExtended.getTime());
                                expiryDateExam=newExpiryDate;
                                // First activation writes the expiry and sets both
                                // ActivationDateEXAM and LastPurchaseDate to the purchase time.
                                transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                                transaction.update(userDocRef, "ActivationDateEXAM", currentTime);
                                transaction.update(userDocRef, "LastPurchaseDate", currentTime);
                                Log.d("ExpiryDateExam String: ",expiryDateExam.toDate().toString());
                            } else{
                                long premiumSecondCount=expiryDateExam.toDate().getTime();
                                // The old expiry has passed, so the new period starts from the
                                // purchase time. A 90-day pack bought a week after the old expiry
                                // ends 90 days and 1 hour after that purchase.
                                if(currentSecondCount>premiumSecondCount){
                                    Log.d("currentSecondCount: ",currentSecondCount+"");
                                    Log.d("currentSecondCount: ",premiumSecondCount+"");
                                    if(newPack.equals("oneyearpack_exam")) {
                                        expiryDateExtended.add(Calendar.YEAR, 1);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","ONE YEAR PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(newPack.equals("sixmonthpack_exam")){
                                        expiryDateExtended.add(Calendar.DATE, 180);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","6 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(newPack.equals("threemonthpack_exam")){
                                        expiryDateExtended.add(Calendar.DATE, 90);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","3 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(newPack.equals("thirtydayspremium_exam")){
                                        expiryDateExtended.add(Calendar.DATE, 30);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","30 DAYS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    Timestamp newExpiryDate=new Timestamp(expiryDateExtended.getTime());
                                    Log.d("ExpiryDateExam String: ",newExpiryDate.toDate().toString());
                                    expiryDateExam=newExpiryDate;
                                    transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                                    transaction.update(userDocRef, "ActivationDateEXAM", currentTime);
                                    transaction.update(userDocRef, "LastPurchaseDate", currentTime);
                                } else {
                                    // still active: extend from the current expiry date
                                    Date expiryDate=expiryDateExam.toDate();
                                    Calendar expiryDateExtended2=Calendar.getInstance();
                                    expiryDateExtended2.setTime(expiryDate);
                                    expiryDateExtended2.add(Calendar.HOUR, 1);
                                    // Same fixed-length table as the other branches: one calendar
                                    // year, or 180, 90 or 30 days, matched on the exact first SKU.
                                    if(purchase.getSkus().get(0).equals("oneyearpack_exam")) {
                                        expiryDateExtended2.add(Calendar.YEAR, 1);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","ONE YEAR PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(purchase.getSkus().get(0).equals("sixmonthpack_exam")) {
                                        expiryDateExtended2.add(Calendar.DATE, 180);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","6 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(purchase.getSkus().get(0).equals("threemonthpack_exam")) {
                                        expiryDateExtended2.add(Calendar.DATE, 90);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","3 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    if(purchase.getSkus().get(0).equals("thirtydayspremium_exam")) {
                                        expiryDateExtended2.add(Calendar.DATE, 30);
                                        if(prefsEditor!=null){
                                            prefsEditor.putString("ActivePackEXAM","30 DAYS PACK");
                                            prefsEditor.apply();
                                        }
                                    }
                                    Timestamp newExpiryDate2=new Timestamp(expiryDateExtended2.getTime());
                                    expiryDateExam=newExpiryDate2;
                                    transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                                    Log.d("ExpiryDateExam String: ",expiryDateExam.toDate().toString());
                                }
                            }
                            // Every branch records the token, the SKU as both ActivePackEXAM and
                            // LastPack, and a server-side PurchaseDate. These are only written
                            // when the user document exists.
                            transaction.update(userDocRef, "TokenInUse", purchase.getPurchaseToken());
                            transaction.update(userDocRef, "ActivePackEXAM", purchase.getSkus().get(0));
                            transaction.update(userDocRef, "LastPack", purchase.getSkus().get(0));
                            transaction.update(userDocRef, "PurchaseDate", FieldValue.serverTimestamp());

                        }

                        // set() replaces both record documents whole with purchaseMap, including a
                        // server timestamp in DateCreated.
                        transaction.set(userPurchaseRecord,purchaseMap);
                        transaction.set(masterPurchaseRecord,purchaseMap);
                        // Adds one to the counter for the matching pack. Like every update here,
                        // it needs DatabaseStatus/PurchaseStatus to exist, or the transaction
                        // fails.
                        if(purchase.getSkus().get(0).equals("oneyearpack_exam")) {
                            transaction.update(databaseStatus,"OneYearPackEXAM", FieldValue.increment(1));
                        }
                        if(purchase.getSkus().get(0).equals("sixmonthpack_exam")) {
                            transaction.update(databaseStatus,"SixMonthPackEXAM", FieldValue.increment(1));
                        }
                        if(purchase.getSkus().get(0).equals("threemonthpack_exam")) {
                            transaction.update(databaseStatus,"ThreeMonthsPackEXAM", FieldValue.increment(1));
                        }
                        if(purchase.getSkus().get(0).equals("thirtydayspremium_exam")) {
                            transaction.update(databaseStatus,"ThirtyDaysPackEXAM", FieldValue.increment(1));
                        }
                        // LastPurchase is stamped on each successful exam activation, whichever
                        // pack was bought.
                        transaction.update(databaseStatus,"LastPurchase", FieldValue.serverTimestamp());
                        return null;
                    }



                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Perform any further UI updates here
                        showPurchasedStatus();
                        // Clears the back-button block only after the transaction has committed.
                        purchaseCompleted=true;
                        Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                        // Appends to the existing status text rather than replacing it. If the
                        // user document was missing, expiryDateExam keeps whatever value it had
                        // before, which may be null, and toDate() on null would throw.
                        purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+
                                "Purchase completed. \nExpiry Date: "+expiryDateExam.toDate().toString()
                        );
                        purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+
                                "Thank you for buying our service."+
                                "\nOrderId: "+purchase.getOrderId()+
                                "\nActive Pack: "+purchase.getSkus().get(0)
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                        // The local flag and expiry in milliseconds are saved only after commit,
                        // and refreshPremiumStatus reads them on the next create.
                        if(prefsEditor!=null){
                            prefsEditor.putBoolean("PurchasedUser", true);
                            prefsEditor.putLong("ExpiryDateEXAM", expiryDateExam.toDate().getTime());
                            prefsEditor.apply();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the status text is replaced, not appended, so it ends up
                        // holding only the order ID and the request to report it.
                        // purchaseCompleted stays false here.
                        Toast.makeText(Payment.this, "Purchase is not successfull.", Toast.LENGTH_SHORT).show();
                        purchaseStatusText.setText(
                                "The transaction is not completed and order ID: "+purchase.getOrderId()+". "+
                                        "Please send this screenshot in our email for further investigation. Thank you!."
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reactivates a purchase from Play history after it has been consumed. A transaction moves
     * ExpiryDateEXAM forward and writes the token, pack and purchase date to the user document. No
     * purchase record or counter is written here.
     */
    private void activateHistoryPurchase(PurchaseHistoryRecord purchaseHistory) {

        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            // The waiting message appears before the transaction starts and stays above the
            // completion message that is appended later.
            purchaseStatusText.setText(purchaseStatusText.getText() + "\n\n" + "Purchase is completed and updating our database. Please wait until it completed ");
            purchaseStatusLayout.setVisibility(View.VISIBLE);
            purchaseStatusText.setVisibility(View.VISIBLE);
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        final DocumentReference userDocRef = firestore.collection("Users").document(userId);

        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(userDocRef);

                // The history record's purchase time is the starting point when there is no
                // current or valid expiry.
                Timestamp currentTime = new Timestamp(new Date(purchaseHistory.getPurchaseTime()));
                Date currentDate=currentTime.toDate();
                Calendar expiryDateExtended=Calendar.getInstance();
                expiryDateExtended.setTime(currentDate);
                // Comparisons on this path use whole seconds from Timestamp.getSeconds(), unlike
                // the millisecond comparison in activateExamPurchase.
                long currentSecondCount=currentTime.getSeconds();
                if (snapshot.exists()) {
                    expiryDateExam=snapshot.getTimestamp("ExpiryDateEXAM");
                    if(expiryDateExam==null){
                        //means new premium need to activate
                        if(purchaseHistory.getSkus().get(0).equals("thirtydayspremium_exam")) {
                            expiryDateExtended.add(Calendar.DATE, 30);
                        } else {
                            expiryDateExtended.add(Calendar.DATE, 90);
                        }
                        Timestamp newExpiryDate=new Timestamp(expiryDateExtended.getTime());
                        expiryDateExam=newExpiryDate;
                        transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                        transaction.update(userDocRef, "ActivationDateEXAM", currentTime);
                        transaction.update(userDocRef, "LastPurchaseDate", currentTime);
                        Log.d("ExpiryDateExam String: ",expiryDateExam.toDate().toString());
                    } else{
                        long premiumSecondCount=expiryDateExam.getSeconds();
                        // Expired: the new period starts at the history purchase time. A 30-day
                        // record whose time lies past the old expiry ends exactly 30 days after
                        // that purchase time.
                        if(currentSecondCount>premiumSecondCount){
                            Log.d("currentSecondCount: ",currentSecondCount+"");
                            Log.d("currentSecondCount: ",premiumSecondCount+"");
                            if(purchaseHistory.getSkus().get(0).equals("thirtydayspremium_exam")) {
                                expiryDateExtended.add(Calendar.DATE, 30);
                            } else {
                                expiryDateExtended.add(Calendar.DATE, 90);
                            }
                            Timestamp newExpiryDate=new Timestamp(expiryDateExtended.getTime());
                            Log.d("ExpiryDateExam String: ",newExpiryDate.toDate().toString());
                            expiryDateExam=newExpiryDate;
                            transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                            transaction.update(userDocRef, "ActivationDateEXAM", currentTime);
                            transaction.update(userDocRef, "LastPurchaseDate", currentTime);
                        } else {
                            // still active: extend from the current expiry date
                            Date expiryDate=expiryDateExam.toDate();
                            Calendar expiryDateExtended2=Calendar.getInstance();
                            expiryDateExtended2.setTime(expiryDate);
                            expiryDateExtended2.add(Calendar.HOUR, 1);
                            if(purchaseHistory.getSkus().get(0).equals("thirtydayspremium_exam")) {
                                expiryDateExtended2.add(Calendar.DATE, 30);
                            } else {
                                expiryDateExtended2.add(Calendar.DATE, 90);
                            }
                            Timestamp newExpiryDate2=new Timestamp(expiryDateExtended2.getTime());
                            expiryDateExam=newExpiryDate2;
                            transaction.update(userDocRef, "ExpiryDateEXAM", expiryDateExam);
                            Log.d("ExpiryDateExam String: ",expiryDateExam.toDate().toString());
                        }
                    }
                    // Same user fields as a live purchase. PurchaseDate, though, is stored as the
                    // raw millisecond number rather than a Firestore timestamp.
                    transaction.update(userDocRef, "TokenInUse", purchaseHistory.getPurchaseToken());
                    transaction.update(userDocRef, "ActivePackEXAM", purchaseHistory.getSkus().get(0));
                    transaction.update(userDocRef, "LastPack", purchaseHistory.getSkus().get(0));
                    transaction.update(userDocRef, "PurchaseDate", purchaseHistory.getPurchaseTime());
                }

                // When the user document is missing, the transaction commits with no writes, and
                // the success listener still runs.
                return null;
            }



        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Perform any further UI updates here
                        showPurchasedStatus();
                        // On success the local flag and expiry are saved just as in a live
                        // activation, so the next refresh shows the status panel.
                        purchaseCompleted=true;
                        purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+
                                "Purchase completed. \nExpiry Date: "+expiryDateExam.toDate().toString()
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                        if(prefsEditor!=null){
                            prefsEditor.putBoolean("PurchasedUser", true);
                            prefsEditor.putLong("ExpiryDateEXAM", expiryDateExam.toDate().getTime());
                            prefsEditor.apply();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed transaction shows nothing, and the waiting message stays on screen.
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Grants access from an earlier purchase attempt without a new payment. Expiry is the attempt
     * time plus six hours plus the pack length. The pack name, expiry and LastPurchaseDate are
     * written in one batch, then preferences are saved and the screen redrawn.
     */
    private void updateExpiryDate(String userEmail,String userId,Timestamp priorPurchaseTime,String priorPurchaseSku) {
        WriteBatch batch=firestore.batch();
        // The document is chosen by the activity's userId field set in onCreate, not by the userId
        // parameter. The parameter is unused here.
        final DocumentReference userDocRef = firestore.collection("Users").document(this.userId);
        Calendar expiryDateExtended=Calendar.getInstance();
        expiryDateExtended.setTime(priorPurchaseTime.toDate());
        // A six-hour grace is added. For example, a "threemonthpack" attempt at time A gives A + 6
        // hours + 90 days.
        expiryDateExtended.add(Calendar.HOUR, 6);
        // SKUs are matched by substring, unlike the exact match in activateExamPurchase. A SKU
        // containing none of the four stems keeps only the six-hour grace.
        if(priorPurchaseSku.contains("oneyearpack")) {
            expiryDateExtended.add(Calendar.YEAR, 1);
            if(prefsEditor!=null){
                prefsEditor.putString("ActivePackEXAM","ONE YEAR PACK");
                prefsEditor.apply();
            }
        }
        if(priorPurchaseSku.contains("sixmonthpack")) {
            expiryDateExtended.add(Calendar.DATE, 180);
            if(prefsEditor!=null){
                prefsEditor.putString("ActivePackEXAM","6 MONTHS PACK");
                prefsEditor.apply();
            }
        }
        if(priorPurchaseSku.contains("threemonthpack")) {
            expiryDateExtended.add(Calendar.DATE, 90);
            if(prefsEditor!=null){
                prefsEditor.putString("ActivePackEXAM","3 MONTHS PACK");
                prefsEditor.apply();
            }
        }
        if(priorPurchaseSku.contains("thirtydayspremium")) {
            expiryDateExtended.add(Calendar.DATE, 30);
            if(prefsEditor!=null){
                prefsEditor.putString("ActivePackEXAM","30 DAYS PACK");
                prefsEditor.apply();
            }
        }
        newExpiryDate=new Timestamp(expiryDateExtended.getTime());
        Log.d("ExpiryDateExam String: ",newExpiryDate.toDate().toString());
        // update() needs the user document to exist, and if it does not, the whole batch fails.
        batch.update(userDocRef, "LastPack",priorPurchaseSku);
        batch.update(userDocRef, "ActivePackEXAM",priorPurchaseSku);
        batch.update(userDocRef, "ExpiryDateEXAM", newExpiryDate);
        // Setting LastPurchaseDate makes later runs of renewRecentPurchase take the login-distance
        // branch instead of renewing straight away.
        batch.update(userDocRef, "LastPurchaseDate", FieldValue.serverTimestamp());
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The preferences are saved before the refresh below, so
                        // refreshPremiumStatus finds PurchasedUser true and shows the status
                        // panel.
                        if(prefsEditor!=null){
                            prefsEditor.putBoolean("PurchasedUser", true);
                            prefsEditor.putLong("ExpiryDateEXAM", newExpiryDate.toDate().getTime());
                            prefsEditor.apply();
                        }
                        refreshPremiumStatus();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

    }

    /**
     * Stores a purchase that has no confirmed payment, whether pending or in another non-purchased
     * state. The user and master records, the per-pack counter and LastPurchase are written in one
     * batch. No expiry is changed.
     */
    private void savePendingPurchase(Purchase purchase){
        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same record layout and keys as an activated purchase, so a later activation of the same
        // order and token overwrites these documents.
        DocumentReference userPurchaseRecord=firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
        DocumentReference masterPurchaseRecord=firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
        DocumentReference databaseStatus=firestore.collection("DatabaseStatus").document("PurchaseStatus");
        WriteBatch batch=firestore.batch();
        Map<String, Object> purchaseMap=new HashMap<>();
        purchaseMap.put("UserId",userId);
        purchaseMap.put("UserName",userName);
        purchaseMap.put("ProfileURL",profileUrl);
        purchaseMap.put("Email",userEmail);
        purchaseMap.put("OrderId",purchase.getOrderId());
        purchaseMap.put("PurchaseToken",purchase.getPurchaseToken());
        purchaseMap.put("PurchaseState",purchase.getPurchaseState());
        purchaseMap.put("PurchaseTime",purchase.getPurchaseTime());
        purchaseMap.put("PurchaseSku",purchase.getSkus().get(0));
        purchaseMap.put("PurchaseAccIdf",purchase.getAccountIdentifiers());
        purchaseMap.put("PurchaseAcknoledgement",purchase.isAcknowledged());
        purchaseMap.put("PurchasePackegeName",purchase.getPackageName());
        purchaseMap.put("PurchaseSource","GooglePlayBilling");
        purchaseMap.put("DateCreated", FieldValue.serverTimestamp());
        batch.set(userPurchaseRecord,purchaseMap);
        batch.set(masterPurchaseRecord,purchaseMap);
        // Pack counters are raised here too, so they include purchases that are not paid yet.
        if(purchase.getSkus().get(0).equals("oneyearpack_exam")) {
            batch.update(databaseStatus,"OneYearPackEXAM", FieldValue.increment(1));
        }
        if(purchase.getSkus().get(0).equals("sixmonthpack_exam")) {
            batch.update(databaseStatus,"SixMonthPackEXAM", FieldValue.increment(1));
        }
        if(purchase.getSkus().get(0).equals("threemonthpack_exam")) {
            batch.update(databaseStatus,"ThreeMonthsPackEXAM", FieldValue.increment(1));
        }
        if(purchase.getSkus().get(0).equals("thirtydayspremium_exam")) {
            batch.update(databaseStatus,"ThirtyDaysPackEXAM", FieldValue.increment(1));
        }
        batch.update(databaseStatus,"LastPurchase", FieldValue.serverTimestamp());
        // onComplete runs once the commit has finished, whether it succeeded or failed. It sets
        // purchaseCompleted and appends the thank-you text. On failure, onFailure also runs and
        // replaces that text.
        batch.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        purchaseCompleted=true;
                        Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                        purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+
                                "Thank you for buying our service."+
                                "\nOrderId: "+purchase.getOrderId()+
                                "\nActive Pack: "+purchase.getSkus().get(0)
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(Payment.this, "Purchase is not successfull.", Toast.LENGTH_SHORT).show();
                        purchaseStatusText.setText(
                                "The transaction is not completed and order ID: "+purchase.getOrderId()+". "+
                                        "Please send this screenshoot in our email for further investigation. Thank you!."
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Writes the records for an acknowledged purchase, raises the MonthlySubscription counter and
     * sets the token, pack and PurchaseDate on the user document in one batch. It does not touch
     * ExpiryDateEXAM.
     */
    private void saveActivePurchase(Purchase purchase) {
        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        DocumentReference userPurchaseRecord=firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
        DocumentReference masterPurchaseRecord=firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
        DocumentReference databaseStatus=firestore.collection("DatabaseStatus").document("PurchaseStatus");
        DocumentReference userDocRef = firestore.collection("Users").document(userId);

        WriteBatch batch=firestore.batch();
        Map<String, Object> purchaseMap=new HashMap<>();
        purchaseMap.put("UserId",userId);
        purchaseMap.put("UserName",userName);
        purchaseMap.put("ProfileURL",profileUrl);
        purchaseMap.put("Email",userEmail);
        purchaseMap.put("OrderId",purchase.getOrderId());
        purchaseMap.put("PurchaseToken",purchase.getPurchaseToken());
        purchaseMap.put("PurchaseState",purchase.getPurchaseState());
        purchaseMap.put("PurchaseTime",purchase.getPurchaseTime());
        purchaseMap.put("PurchaseSku",purchase.getSkus().get(0));
        purchaseMap.put("PurchaseAccIdf",purchase.getAccountIdentifiers());
        purchaseMap.put("PurchaseAcknoledgement",purchase.isAcknowledged());
        purchaseMap.put("PurchasePackegeName",purchase.getPackageName());
        purchaseMap.put("PurchaseSource","GooglePlayBilling");
        purchaseMap.put("DateCreated", FieldValue.serverTimestamp());
        batch.set(userPurchaseRecord,purchaseMap);
        batch.set(masterPurchaseRecord,purchaseMap);
        // This path uses a separate counter from the per-pack counters kept for exam purchases.
        batch.update(databaseStatus,"MonthlySubscription", FieldValue.increment(1));
        batch.update(databaseStatus,"LastPurchase", FieldValue.serverTimestamp());
        // update() on the Users document fails the whole batch when that document does not exist,
        // and then none of the records are kept.
        batch.update(userDocRef, "TokenInUse", purchase.getPurchaseToken());
        batch.update(userDocRef, "ActivePackEXAM", purchase.getSkus().get(0));
        batch.update(userDocRef, "LastPack", purchase.getSkus().get(0));
        batch.update(userDocRef, "PurchaseDate", FieldValue.serverTimestamp());
        batch.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // onComplete runs whether the commit succeeded or failed, so
                        // purchaseCompleted becomes true either way.
                        purchaseCompleted=true;
                        Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                        purchaseStatusText.setText(purchaseStatusText.getText()+"\n\n"+
                                        "Thank you for buying our service."+
                                        "\nOrderId: "+purchase.getOrderId()+
                                        "\nActive Pack: "+purchase.getSkus().get(0));
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(Payment.this, "Purchase is not successfull.", Toast.LENGTH_SHORT).show();
                        purchaseStatusText.setText(
                                "The transaction is not completed and order ID: "+purchase.getOrderId()+". "+
                                "Please send this screenshoot in our email for further investigation. Thank you!."
                        );
                        purchaseStatusLayout.setVisibility(View.VISIBLE);
                        purchaseStatusText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Consumes one Play history record by its token and, when the consume returns OK, reactivates
     * it through activateHistoryPurchase. Any other response code does nothing.
     */
    public void consumeHistoryPurchase(PurchaseHistoryRecord purchaseHistory){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseHistory.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                // Activation waits for a successful consume, so a token that cannot be consumed
                // never extends access.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    showPurchasedStatus();
                    purchaseStatusText.setText(
                            purchaseStatusText.getText()+
                            "\n\nWe found an active purchase in this system. Please wait!.. Updating DataBase."
                    );
                    purchaseStatusLayout.setVisibility(View.VISIBLE);
                    purchaseStatusText.setVisibility(View.VISIBLE);
                    activateHistoryPurchase(purchaseHistory);
                }
            }
        };
        // Runs asynchronously. The listener is called later, on the main thread.
        billingClient.consumeAsync(consumeParams, listener);

    }


    /**
     * Hides the pack rows, their texts and the instructions and shows the status panel. It is the
     * opposite of showPackOptions.
     */
    public void showPurchasedStatus(){
            threeMonthPackLayout.setVisibility(View.GONE);
            thirtyDaysPackLayout.setVisibility(View.GONE);
            sixMonthPackLayout.setVisibility(View.GONE);
            topInstructionLayout.setVisibility(View.GONE);
            threeMonthPackText.setVisibility(View.GONE);
            sixMonthPackText.setVisibility(View.GONE);
            oneYearPackText.setVisibility(View.GONE);
            oneYearPackLayout.setVisibility(View.GONE);
            instructionText.setVisibility(View.GONE);
            thirtyDaysText.setVisibility(View.GONE);
            purchaseStatusLayout.setVisibility(View.VISIBLE);
            purchaseStatusText.setVisibility(View.VISIBLE);
    }
    /**
     * Shows all four pack rows with their texts and the instruction block, fills the instruction
     * HTML and hides the status panel.
     */
    public void showPackOptions(){
            threeMonthPackLayout.setVisibility(View.VISIBLE);
            thirtyDaysPackLayout.setVisibility(View.VISIBLE);
            sixMonthPackLayout.setVisibility(View.VISIBLE);
            topInstructionLayout.setVisibility(View.VISIBLE);
            threeMonthPackText.setVisibility(View.VISIBLE);
            sixMonthPackText.setVisibility(View.VISIBLE);
            oneYearPackLayout.setVisibility(View.VISIBLE);
            oneYearPackText.setVisibility(View.VISIBLE);
            thirtyDaysText.setVisibility(View.VISIBLE);
            instructionText.setVisibility(View.VISIBLE);
            instructionText.setText(Html.fromHtml(
                    "<small>Hope you tested our free content before deciding to purchase it. We are now providing four types of packs. These packs differ in terms of an expiration date. The content will be the same for all packs. Please purchase any of the below products according to your convenience.<br/>Thanks and Regards,<br/><b>QUIZ MASTERS</b></small>"
            ));
        // Inter-word justification exists only from API 26 (Android O), so older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instructionText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
            purchaseStatusLayout.setVisibility(View.GONE);
            purchaseStatusText.setVisibility(View.GONE);
    }

    /**
     * Saves every purchase that billing reports, whatever its state, to AllPurchaseAttempt keyed
     * by order ID. restorePremiumAccess later reads these records to re-grant access.
     */
    public void recordPurchaseAttempt(Purchase purchase){
        if(googleAccount==null){
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userId=currentUser.getUid();
            userName=currentUser.getDisplayName();
            profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail=currentUser.getEmail();
        } else {
            Toast.makeText(this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Keying on the order ID means repeated reports of the same order overwrite one document,
        // with a new DateCreated each time.
        DocumentReference masterPurchaseClick=firestore.collection("AllPurchaseAttempt").document(purchase.getOrderId());
        WriteBatch batch=firestore.batch();
        Map<String, Object> purchaseClickMap=new HashMap<>();
        purchaseClickMap.put("UserId",userId);
        purchaseClickMap.put("UserName",userName);
        purchaseClickMap.put("ProfileURL",profileUrl);
        purchaseClickMap.put("Email",userEmail);
        purchaseClickMap.put("OrderId",purchase.getOrderId());
        purchaseClickMap.put("PurchaseToken",purchase.getPurchaseToken());
        purchaseClickMap.put("PurchaseState",purchase.getPurchaseState());
        purchaseClickMap.put("PurchaseTime",purchase.getPurchaseTime());
        purchaseClickMap.put("PurchaseSku",purchase.getSkus().get(0));
        purchaseClickMap.put("PurchaseAccIdf",purchase.getAccountIdentifiers());
        purchaseClickMap.put("PurchaseAcknoledgement",purchase.isAcknowledged());
        purchaseClickMap.put("PurchasePackegeName",purchase.getPackageName());
        purchaseClickMap.put("PurchaseSource","GooglePlayBilling");
        purchaseClickMap.put("DateCreated", FieldValue.serverTimestamp());
        batch.set(masterPurchaseClick,purchaseClickMap);
        batch.commit()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
    }

    @Override
    public void onBackPressed() {
        // While a purchase is being stored the flag is false, and back only shows a wait toast
        // instead of closing the screen.
        if(purchaseCompleted){
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Please wait! Some operation is running on the back end", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the screen: views, flags, login check, billing client and listeners, the four pack
     * click handlers, then the status refresh, WebView setup and the attempt-based restore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Keeps the display on while this activity is visible, so the screen does not sleep during
        // payment.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = findViewById(R.id.webview);
        // handlingPurchase starts true so no activation can happen before a pack click, and
        // purchaseCompleted starts true so back works right away.
        initialized = true;
        handlingPurchase = true;
        purchaseCompleted = true;
        // MODE_PRIVATE is the same file as the mode-0 reads elsewhere, so writes here are visible
        // to refreshPremiumStatus.
        prefsEditor = getSharedPreferences("myuid", MODE_PRIVATE).edit();
        threeMonthPackText = findViewById(R.id.threeMonthPackText);
        sixMonthPackText = findViewById(R.id.sixMonthPackText);
        oneYearPackText = findViewById(R.id.oneYearPackText);
        thirtyDaysText = findViewById(R.id.thirtyDaysPurchaseText);
        threeMonthPackLayout = findViewById(R.id.threeMonthPack);
        thirtyDaysPackLayout = findViewById(R.id.thirtyDaysPack);
        sixMonthPackLayout = findViewById(R.id.sixMonthPack);
        oneYearPackLayout = findViewById(R.id.oneYearPack);
        purchaseStatusLayout = findViewById(R.id.purchaseStatus);
        purchaseStatusText = findViewById(R.id.purchaseStatusText);
        instructionText = findViewById(R.id.instrucTV);
        topInstructionLayout = findViewById(R.id.topInstruction);
        googleAccount= GoogleSignIn.getLastSignedInAccount(this);
        if(googleAccount==null){
            //Not signed in yet
            Toast.makeText(this, "Please login before purchase any item", Toast.LENGTH_SHORT).show();
            // purchaseCompleted is already true, so this finishes the activity. The rest of
            // onCreate still runs within this call.
            onBackPressed();
        } else {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = auth.getCurrentUser();
            if(currentUser != null) {
                userId=currentUser.getUid();
                userName=currentUser.getDisplayName();
                profileUrl=currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
                userEmail=currentUser.getEmail();
                purchaseStatusLayout.setVisibility(View.GONE);
                purchaseStatusText.setVisibility(View.GONE);
                sixMonthPackText.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "Please login before purchase any item", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
        // Firestore is fetched after the login checks. Every method that uses it is reached later
        // in onCreate or from callbacks.
        firestore = FirebaseFirestore.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Two nested small tags shrink the title text before it is set on the toolbar.
        toolbar.setTitle(Html.fromHtml("<small><small> SUBSCRIPTION / ONE TIME PURCHASE </small></small>"));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));

        // Central billing callback. OK with a list routes each purchase by state. Cancel and other
        // errors show a message. Every reported purchase is recorded as an attempt in all three
        // cases.
        purchasesUpdatedListener=new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                // A null list with OK skips everything, and the status panel stays as it was.
                if((billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) && list != null) {
                    // Blocks back navigation until a store or activation sets the flag true again.
                    purchaseCompleted = false;
                    for (Purchase purchase : list) {
                        // Bought items are consumed first, and activation only runs once the
                        // consume returns OK. Consuming lets the same product be bought again
                        // later.
                        if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                            activePurchase=purchase;
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Handle the success of the consume operation.
                                        activatePurchaseOnce(activePurchase);
                                    }
                                }
                            };
                            billingClient.consumeAsync(consumeParams, listener);
                        }
                        // Pending purchases are stored without changing expiry, and the user is
                        // told to come back once Play confirms payment.
                        if(purchase.getPurchaseState()==Purchase.PurchaseState.PENDING){
                            savePendingPurchase(purchase);
                            purchaseStatusText.setText(
                                purchaseStatusText.getText()+
                                "\n\nPayment yet to received. We are keeping this record in the Database. "+
                                "Once you get a payment success notification on the play store, please visit this page again to activate the purchase ASAP. "+
                                "Otherwise, your payment will be refunded to your account."
                            );
                            purchaseStatusLayout.setVisibility(View.VISIBLE);
                            purchaseStatusText.setVisibility(View.VISIBLE);
                        }
                        // Any state other than PURCHASED or PENDING is stored the same way as
                        // pending, with a message to contact support.
                        if(purchase.getPurchaseState()!=Purchase.PurchaseState.PURCHASED && purchase.getPurchaseState()!=Purchase.PurchaseState.PENDING){
                            savePendingPurchase(purchase);
                            purchaseStatusText.setText(
                                purchaseStatusText.getText()+
                                "\n\nPayment is not received. Please contact us with the order id: "+purchase.getOrderId()+". We will verify it."
                            );
                            purchaseStatusLayout.setVisibility(View.VISIBLE);
                            purchaseStatusText.setVisibility(View.VISIBLE);
                        }
                        // Runs for every purchase in the list, after the state-specific handling,
                        // whatever the state.
                        recordPurchaseAttempt(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //user cancelled the purchase flow
                    purchaseStatusText.setText("Payment is cancelled.");
                    // A cancelled flow replaces the status text and still records any purchases
                    // that came with the result.
                    purchaseStatusLayout.setVisibility(View.VISIBLE);
                    purchaseStatusText.setVisibility(View.VISIBLE);
                    if(list!=null){
                        for (Purchase purchase : list) {
                           recordPurchaseAttempt(purchase);
                        }
                    }
                } else {
                    // Any other response code records the reported purchases and shows a generic
                    // error asking for the order ID.
                    if(list!=null){
                        for (Purchase purchase : list) {
                            recordPurchaseAttempt(purchase);
                        }
                    }
                    purchaseStatusText.setText("Error occurred. Please contact us with the order id if money is deducted.");
                    purchaseStatusLayout.setVisibility(View.VISIBLE);
                    purchaseStatusText.setVisibility(View.VISIBLE);
                }
            }
        };

        // enablePendingPurchases must be called on the builder for the client to support pending
        // transactions, which the PENDING branch above relies on.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // When an acknowledgement completes, the subscription message is shown, the Subscriber
        // preference is set and the purchase is stored through saveActivePurchase. It does not
        // check the result code.
        acknowledgeListener=new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                purchaseStatusText.setText(
                        purchaseStatusText.getText()+
                                "\n\nSubscription Activated."+
                                "\nOrderId: "+activePurchase.getOrderId()+
                                "\nActive Pack: "+activePurchase.getSkus().get(0)
                );
                purchaseStatusLayout.setVisibility(View.VISIBLE);
                purchaseStatusText.setVisibility(View.VISIBLE);
                if(prefsEditor!=null){
                    prefsEditor.putBoolean("Subscriber", true);
                    prefsEditor.apply();
                }
                showPurchasedStatus();
                saveActivePurchase(activePurchase);
            }
        };

        // Feeds each past in-app record to consumeHistoryPurchase. A null list does nothing.
        purchaseHistoryListener=new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchases) {
                if(purchases!=null){
                    for (PurchaseHistoryRecord purchaseHistory : purchases) {
                        consumeHistoryPurchase(purchaseHistory);
                    }
                }
            }
        };

        // Held as a local so the nested listeners can pass the activity to launchBillingFlow.
        Activity activity=this;

        // Thirty-day pack: connect, look up the product, launch the purchase flow, then log the
        // click. The other three handlers below follow the same steps with their own product IDs.
        thirtyDaysPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new connection is started on each click. The setup callback runs
                // asynchronously.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Cleared before the result code is checked, so a failed setup also allows
                        // the next activation.
                        handlingPurchase=false;
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            productQueryParams=QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("thirtydayspremium_exam")
                                                            .setProductType(BillingClient.ProductType.INAPP).build()
                                            )
                                    )
                                    .build();
                            // Product details come back asynchronously. Only one product is asked
                            // for, so one result is expected.
                            billingClient.queryProductDetailsAsync(productQueryParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> productDetailsList) {
                                            // get(0) throws on an empty list, for example when the
                                            // product ID is unknown.
                                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            // Opens Play's purchase sheet. Its outcome arrives
                                            // later in purchasesUpdatedListener, not here.
                                            BillingResult billingResult2=billingClient.launchBillingFlow(activity, billingFlowParams);
                                            billingResult2.getResponseCode();
                                            // The click is logged only after the purchase flow has
                                            // launched, so clicks whose product lookup fails are
                                            // not recorded.
                                            recordPurchaseClick("thirtydayspremium_exam");
                                        }
                                    }
                            );
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });

        // Three-month pack, with the same connect, look-up, launch and log steps as the thirty-day
        // row.
        threeMonthPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        handlingPurchase=false;
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            productQueryParams=QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("threemonthpack_exam")
                                                            .setProductType(BillingClient.ProductType.INAPP).build()
                                            )
                                    )
                                    .build();
                            billingClient.queryProductDetailsAsync(productQueryParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> productDetailsList) {
                                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            BillingResult billingResult2=billingClient.launchBillingFlow(activity, billingFlowParams);
                                            billingResult2.getResponseCode();
                                            recordPurchaseClick("threemonthpack_exam");
                                        }
                                    }
                            );
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });

        // Six-month pack, with the same connect, look-up, launch and log steps as the thirty-day
        // row.
        sixMonthPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        handlingPurchase=false;
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            productQueryParams=QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("sixmonthpack_exam")
                                                            .setProductType(BillingClient.ProductType.INAPP).build()
                                            )
                                    )
                                    .build();
                            billingClient.queryProductDetailsAsync(productQueryParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> productDetailsList) {
                                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            BillingResult billingResult2=billingClient.launchBillingFlow(activity, billingFlowParams);
                                            billingResult2.getResponseCode();
                                            recordPurchaseClick("sixmonthpack_exam");
                                        }
                                    }
                            );
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });

        // One-year pack, with the same connect, look-up, launch and log steps as the thirty-day
        // row.
        oneYearPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        handlingPurchase=false;
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            productQueryParams=QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("oneyearpack_exam")
                                                            .setProductType(BillingClient.ProductType.INAPP).build()
                                            )
                                    )
                                    .build();
                            billingClient.queryProductDetailsAsync(productQueryParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> productDetailsList) {
                                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            BillingResult billingResult2=billingClient.launchBillingFlow(activity, billingFlowParams);
                                            billingResult2.getResponseCode();
                                            recordPurchaseClick("oneyearpack_exam");
                                        }
                                    }
                            );
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });

        // Runs after the views, the billing client and the history listener exist, because the
        // non-purchaser branch starts a history query right away.
        refreshPremiumStatus();
        WebSettings webSettings = webView.getSettings();
        String userAgent = webView.getSettings().getUserAgentString();
        // The default agent string is kept and the app suffix is appended after "; ".
        webView.getSettings().setUserAgentString(userAgent + "; " + userAgentSuffix);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        // JavaScript and DOM storage are turned on for the payment page, which the JavaScript
        // bridge below depends on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new PaymentErrorClient(this));
        // The bridge object is exposed to page scripts under the name "AndroidRequestHandler".
        webView.addJavascriptInterface(new WebBridge(this, webView), "AndroidRequestHandler");
        webSettings.setAllowFileAccess(true);
        String htmlFileUrl = "https://exam.quizmasters.example/p/payment-webview.html?m=1";
        // The payment page loads asynchronously. Right after, restorePremiumAccess runs with the
        // user values set above.
        webView.loadUrl(htmlFileUrl);

        //This function will restore access automatically if purchase has any problem
        restorePremiumAccess(userEmail,userId);
    }
    /**
     * Connects the billing client and, once setup finishes, asks for past in-app purchases. It
     * does this whatever the setup result code. The context argument is not used.
     */
    public void queryPurchaseHistory(Context context) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("billingprocess", "onBillingServiceDisconnected");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Results go to purchaseHistoryListener, which consumes and reactivates each
                // record.
                billingClient.queryPurchaseHistoryAsync("inapp", purchaseHistoryListener);
            }
        });
    }


    /**
     * WebView client that keeps currentUrl matching the page being loaded. Links to the app's own
     * site stay in the WebView, and any other link opens in a Custom Tab.
     */
    public abstract class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Set again when loading finishes, so redirects leave the final URL here.
            currentUrl=url;
        }
        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon){
            // Set as the load starts, so currentUrl is already updated while the page is still
            // loading.
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Set before routing the link, so it holds the requested URL even when the link opens
            // outside the WebView.
            currentUrl = url;

            // Returns false for links inside our website and loads it inside the webview
            // Open other links in a chrome custom tab
            if (url.contains("quizmasters.example")) {
                // Links on the site's host are loaded into the same WebView, and the method
                // returns false.
                view.loadUrl(url);
                currentUrl = url;
                return false; // Then it is not handled by default action
            }
            // Any other URL opens in a Custom Tab, and returning true stops the WebView from
            // loading it.
            new CustomTabsIntent.Builder().build().launchUrl(Payment.this, Uri.parse(url));
            return true;
        }
    }
}
