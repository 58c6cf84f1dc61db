/*
 * Runs the main screen of an exam-preparation app: a tabbed pager, a navigation drawer, and a
 * full-screen sign-in dialog that is shown until Google and Firebase sign-in succeed. Most taps
 * open a web page in another activity by passing "mUrl" and "mTitle" extras, and some topic taps
 * first show an interstitial ad, with the page opened from the ad's dismissal callback through the
 * shared adTarget code. onCreate builds the views, dialogs, billing client and daily alarms, then
 * starts the remote version check and the Firestore subscription check. Those asynchronous
 * callbacks write flags into the "myuid" shared preferences through prefsEditor, and
 * loadInterstitialAd reads its ad flag from there. onStart reloads the ad and matches the screen
 * to the current Firebase user, and it restores the countdown state that onStop saves in the
 * "prefs" file.
 */
package app.exam.preparation;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import webtabs.CircleTransform;
import app.exam.webtabs.GkMcqFragment;
import app.exam.webtabs.WebTabsPagerAdapter;

/**
 * The activity registers itself as the drawer's item listener, but the billing client built in
 * onCreate is given the separate purchasesListener field, so billing updates reach that object;
 * both keep the last purchase in the same way.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,PurchasesUpdatedListener {
    private static final String TAG = "MainActivity";
    /**
     * Fixed at 33 in onCreate; checkAppVersion compares it with the remote code, and onStart saves
     * it under "AppVersionCode".
     */
    int appVersionCode;
    /**
     * Filled from the Firestore field EXAMAPPVERCODE; an update popup is shown only when this is
     * greater than appVersionCode.
     */
    int remoteVersionCode;
    /**
     * Built once in onCreate with a light full-screen theme; showUpdatePopup sets its content and
     * shows it.
     */
    Dialog popupDialog;
    /**
     * Found by tag in onCreate, so it is null if no fragment with that tag is attached when
     * onCreate runs.
     */
    GkMcqFragment fragmentOne;
    private PurchasesUpdatedListener purchasesListener;
    private BillingClient billingClient;
    /**
     * Set by the purchase listener to the last purchase in each successful update; isPremiumUser
     * reads it, and it stays null until an update arrives in this activity instance.
     */
    Purchase lastPurchase;
    /**
     * Both flags are reset to false in onCreate.
     */
    boolean purchaseFlowStarted, historyRequested;
    /**
     * Logs each record of a purchase history query, numbered from 1.
     */
    PurchaseHistoryResponseListener purchaseHistoryListener;

    /**
     * Launch extras read once in onCreate to act on notification keys such as "internalLink".
     */
    Bundle intentExtras;
    ViewPager viewPager;
    /**
     * These intents are created once in onCreate and reused, so each putExtra overwrites the
     * previous "mUrl" and "mTitle" and a launch carries only the last values written.
     */
    Intent subActivityIntent;
    Intent articleIntent;
    Intent quizIntent;
    /**
     * Points at AdsFree; most topic handlers use it when no interstitial is ready.
     */
    Intent adsFreeIntent;
    /**
     * Non-null only between a successful load and the moment the ad is shown or the load fails;
     * tap handlers use it to choose between showing the ad and opening the page directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Tells the dismissal callback which page to open after the ad; each case resets it to 0, and
     * a value with no case opens nothing.
     */
    int adTarget;
     /**
      * Last page URL and title written by a handler before it launches an activity or custom tab.
      */
     String currentUrl;
     String currentTitle;
     private ImageView profileImage;
     private TextView userNameView;
     private TextView emailView;
     /**
      * The sign_in button whose label switches between SIGN IN and LOG OUT; loadLogin checks its
      * id.
      */
     private Button signInActionButton;
     private GoogleSignInOptions signInOptions;
     private GoogleSignInClient googleSignInClient;
    NavigationView navigationView;
    View navHeaderView;
    /**
     * Full-screen, non-cancelable dialog; the sign-in button, the exit text and the spinning icon
     * below are all looked up from its layout.
     */
    Dialog loginDialog;
    SignInButton signInButton;
    TextView exitTextView;
    ImageView appIconView;
    /**
     * The reward and topic text views are looked up in onCreate after prefsEditor is assigned.
     */
    public TextView rewardText;

    /**
     * resetTimerViews hides lockStatusText and shows the five topic views when the countdown has
     * run out.
     */
    public TextView lockStatusText;
    public TextView medievalHistoryText;
    public TextView modernHistoryText;
    public TextView geographyText;
    public TextView economyText;
    public TextView biologyText;

    /**
     * Holds the last result of isNetworkAvailable.
     */
    boolean connected = false;
    /**
     * Loaded in onCreate from the "notToBeMfied" preferences key "EarnedMoney", defaulting to 0.
     */
    public int earnedMoney = 0;
    /**
     * 1,800,000 ms is 30 × 60 × 1000, a 30-minute default that onStart and resetTimerViews fall
     * back to.
     */
    private long millisLeft = 1800000;    //Count Down Timer
    /**
     * With timerRunning true, endTime holds the wall-clock millisecond at which the countdown
     * reaches zero; onStart derives the remaining time from it.
     */
    private boolean timerRunning;
    private long endTime;

    /**
     * Assigned in onCreate, then used by firebaseAuthWithGoogle to sign in with the Google
     * credential.
     */
    private FirebaseAuth firebaseAuth;
    /**
     * One editor on the "myuid" preferences, shared by every writer in the class; it is null until
     * onCreate assigns it, so each write first checks for null, and apply writes in the
     * background.
     */
    private android.content.SharedPreferences.Editor prefsEditor;
    /**
     * Replaced by the launch data URI string when the activity is opened through a deep link.
     */
    String dataUrl = "nourl";
    /**
     * Boxed flag that gates loadQuizUp and loadSubscription; it becomes TRUE when onStart finds a
     * Firebase user or sign-in succeeds, and FALSE when updateUiForAccount receives null.
     */
    Boolean loggedIn = FALSE;

    /**
     * Turns a Google ID token into a Firebase credential (no access token is passed) and signs in.
     * The listener is bound to this activity, so it runs on the main thread. On success, the
     * purchase state is read and the user is reloaded; on failure, the login dialog comes back.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // Runs before the reload below, so purchase flags may already be written when
                    // a later reload failure signs the user out.
                    checkPurchaseStatus();
                    // Reload fetches the account from the server again; any failure of it is
                    // treated here as a disabled account and ends in signOutUser.
                    firebaseAuth.getCurrentUser().reload().addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                         Toast.makeText(getApplicationContext(),"Your account is disabled. Contact with admin",Toast.LENGTH_SHORT).show();
                         signOutUser();
                        }
                    });
                } else {
                    // A failed Firebase sign-in resets the header and shows the login dialog again
                    // through the null-account branch.
                    updateUiForAccount(null);
                }
            }
        });
    }

    /**
     * getResult throws ApiException when Google sign-in failed. On success the header and dialog
     * are updated straight from the Google account, without waiting for the Firebase sign-in that
     * onActivityResult started just before.
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loggedIn = TRUE;
            updateUiForAccount(account);
            Toast.makeText(getApplicationContext(),"Signed in successfully.",Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            updateUiForAccount(null);
        }
    }

    /**
     * Called when the restored countdown has passed zero: it hides the lock notice, shows the five
     * topic labels and puts millisLeft back to 30 minutes.
     */
    private void resetTimerViews() {
        lockStatusText.setVisibility(View.GONE);
        medievalHistoryText.setVisibility(View.VISIBLE);
        modernHistoryText.setVisibility(View.VISIBLE);
        geographyText.setVisibility(View.VISIBLE);
        economyText.setVisibility(View.VISIBLE);
        biologyText.setVisibility(View.VISIBLE);
        millisLeft = 1800000;
    }

    /**
     * True only when the listener has recorded a purchase in the PURCHASED state; a purchase still
     * PENDING (allowed by enablePendingPurchases) gives false.
     */
    public boolean isPremiumUser() {
        return lastPurchase != null && lastPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Request code 1 is the value onActivityResult checks to recognise the sign-in result.
     */
    private void startGoogleSignIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), 1);
    }

    /**
     * Firebase sign-out is immediate, while the Google client signs out asynchronously. The UI is
     * reset only when that finishes, which also reopens the login dialog and clears the stored
     * uid.
     */
    private void signOutUser() {
        FirebaseAuth.getInstance().signOut();
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        updateUiForAccount(null);
                    }
                });
    }

    /**
     * With null, shows the locked state: the login dialog with its spinning icon, default header
     * text and an empty "uid". With an account, it dismisses the dialog, stores the account id and
     * fills the drawer header from the account.
     */
    private void updateUiForAccount(GoogleSignInAccount account) {
        if (account == null) {
            loginDialog.show();
            startLogoRotation();
            signInButton.setVisibility(View.VISIBLE);
            exitTextView.setVisibility(View.VISIBLE);
            userNameView.setText("GK Quiz App");
            emailView.setText("PREP CORNER");
            signInActionButton.setText("SIGN IN");
            profileImage.setImageResource(R.mipmap.ic_launcher);
            loggedIn = FALSE;
            // prefsEditor is checked for null because it is assigned part way through onCreate.
            if (prefsEditor !=null) {
                prefsEditor.putString("uid", "");
                prefsEditor.apply();
            }
        } else {
            // The rotation is stopped before dismissing so the endless animation loop started by
            // startLogoRotation does not keep running on a hidden view.
            stopLogoRotation();
            loginDialog.dismiss();
            loggedIn = TRUE;
            // This stores the Google account id under "uid"; checkPurchaseStatus and onStart store
            // the Firebase uid under the same key, so the last writer wins.
            String myUid = account.getId();
            if (prefsEditor !=null) {
                prefsEditor.putString("uid", myUid);
                prefsEditor.apply();
            }
            userNameView.setText(account.getDisplayName());
            emailView.setText(account.getEmail());
            // Picasso shows the launcher icon while the profile photo loads, then crops the photo
            // to a circle with CircleTransform.
            Picasso.get()
                    .load(account.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .into(profileImage);
            signInActionButton.setText("LOG OUT");
        }
    }

    /**
     * Fills the same header fields from a Firebase user, but unlike updateUiForAccount it neither
     * touches the login dialog nor writes preferences; onStart uses it for a user who is already
     * signed in.
     */
    private void updateUiForUser(FirebaseUser user) {
        if (user == null) {
            userNameView.setText("GK Quiz App");
            emailView.setText("PREP CORNER");
            signInActionButton.setText("SIGN IN");
            profileImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            userNameView.setText(user.getDisplayName());
            emailView.setText(user.getEmail());
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .into(profileImage);
            signInActionButton.setText("LOG OUT");
        }
    }

    /**
     * Reports whether the mobile or Wi-Fi network is connected and caches the answer in connected.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only these two transport types are checked, so a link of any other type counts as
            // not connected.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                    || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                //we are connected to a network
                connected = true;
            } else
                connected = false;
            return connected;
        } catch (Exception e) {
            // Any exception during the check, such as a null NetworkInfo for a type the device
            // lacks, returns true, so the caller goes ahead as if online.
            return true;
        }
    }
    /**
     * Reads one fixed status document from the DatabaseStatus collection, copies its ad flags into
     * preferences and compares version codes. The result arrives asynchronously after onCreate
     * returns.
     */
    public void checkAppVersion() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final DocumentReference docIdRef = db.collection("DatabaseStatus").document("mydtatbasestatus220520200809");
        docIdRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // The stored Long is narrowed to int before it is compared with the local
                        // code.
                        remoteVersionCode = document.getLong("EXAMAPPVERCODE").intValue();
                        if (prefsEditor !=null) {
                            // These flags take effect on a later call: loadInterstitialAd reads
                            // "ExamMainAds" in onStart, which usually runs before this callback,
                            // so on a first launch no ad loads until the next start.
                            prefsEditor.putBoolean("ExamMainAds", document.getBoolean("ExamMainAds"));
                            prefsEditor.putBoolean("ExamSubAds", document.getBoolean("ExamSubAds"));
                            prefsEditor.apply();
                        }
                        // For example, a remote code of 34 against the local 33 shows the update
                        // popup, while 33 or lower shows nothing.
                        if(appVersionCode < remoteVersionCode){
                            showUpdatePopup();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A read failure only shows a toast, and the flags stored earlier stay as they
                // were.
                Toast.makeText(MainActivity.this, "It is failed to retrive user info", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Loads one interstitial when the stored "ExamMainAds" flag is true and installs the callbacks
     * that open the requested page after the ad is closed. It is called from onStart, so a new ad
     * is fetched on each start.
     */
    public void loadInterstitialAd() {
        SharedPreferences prefs = getSharedPreferences("myuid", MODE_PRIVATE);
        // The default is false, so no ad is requested until checkAppVersion has stored the flag at
        // least once.
        Boolean showMainAds = prefs.getBoolean("ExamMainAds", false);
        if(showMainAds) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            // The content callback is attached as soon as the ad is stored, before
                            // any tap can show it, so the dismissal routing is always in place.
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Cleared on dismissal so the next tap opens its page
                                    // directly.
                                    interstitialAd =null;
                                    // open the page that was requested before the ad was shown
                                    switch (adTarget){
                                        // adTarget goes back to 0 before launching, so a later
                                        // dismissal cannot reopen this page.
                                        case 1 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/1-load-ancient-history-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/1-load-ancient-history-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 2 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/2-load-medieval-history-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/2-load-medieval-history-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 3 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/3-load-modern-history-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/3-load-modern-history-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 4 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/4-load-geography-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/4-load-geography-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 5 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/5-load-polity-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/5-load-polity-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 6 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/6-load-economy-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/6-load-economy-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 7 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/7-load-biology-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/7-load-biology-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 8 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/8-load-physics-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/8-load-physics-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 9 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/9-load-chemistry-question.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/9-load-chemistry-question.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 10 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/10-computer-awareness-load-mcq.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/10-computer-awareness-load-mcq.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 12 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/12-math-gi.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/12-math-gi.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 14 : adTarget=0; currentTitle="EXAM STARTER";
                                            currentUrl="https://exam.prepsite.example/p/13-sports-gk-load-mcq.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/13-sports-gk-load-mcq.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        // Code 18 comes from loadQuiz and opens the quiz start
                                        // page in SubActivity.
                                        case 18 : adTarget=0; currentTitle="ONLINE GK QUIZ";
                                            currentUrl="https://exam.prepsite.example/p/1-quiz-start-page.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/1-quiz-start-page.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 19 : adTarget=0; currentTitle="LAST QUIZ ANALYSIS";
                                            currentUrl="https://exam.prepsite.example/p/3-quiz-report-card-page.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/3-quiz-report-card-page.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        case 20 : adTarget=0; currentTitle="QUIZ REPORT SUMMARY";
                                            currentUrl="https://exam.prepsite.example/p/4-all-quiz-summary-analysis.html?m=1";
                                            subActivityIntent.putExtra("mUrl","https://exam.prepsite.example/p/4-all-quiz-summary-analysis.html?m=1");
                                            subActivityIntent.putExtra("mTitle",currentTitle);
                                            startActivity(subActivityIntent);
                                            break;
                                        // Code 21 comes from loadQuizUp and, like that method's
                                        // direct path, opens ArticleActivity rather than
                                        // SubActivity.
                                        case 21 : adTarget=0; currentTitle="SCORE UP ONLINE GK QUIZ";
                                            currentUrl="https://exam.prepsite.example/p/score-up-online-gk-competition.html?m=1";
                                            articleIntent.putExtra("mUrl","https://exam.prepsite.example/p/score-up-online-gk-competition.html?m=1");
                                            articleIntent.putExtra("mTitle",currentTitle);
                                            startActivity(articleIntent);
                                            break;
                                    }
                                }
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    // The reference is dropped as soon as the ad is on screen, so
                                    // each loaded ad is shown at most once and taps open pages
                                    // directly until the next onStart loads another.
                                    interstitialAd = null;
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // Only the superclass is called here, so the stored ad and the
                                    // pending adTarget are left as they are and no page is opened
                                    // from this callback.
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load leaves the field null, which sends every tap down its
                            // direct path.
                            interstitialAd = null;
                        }
                    });
        }
    }
    /**
     * Opens the quiz start page in a fresh SubActivity intent; onCreate calls it for the
     * "startQuiz" notification extra.
     */
    public void openStartQuiz(){
        if(isNetworkAvailable()) {
            currentTitle="ONLINE GK QUIZ";
            currentUrl="https://exam.prepsite.example/p/1-quiz-start-page.html?m=1";
            Intent intent = new Intent(MainActivity.this, SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    //side navigation item selection function
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent = new Intent(MainActivity.this, SubActivity.class);
        // This local intent has the same name as the field, and this method uses the local one.
        Intent quizIntent = new Intent(MainActivity.this, SubActivity.class);
        int id = item.getItemId();
        // Syllabus and book-list pages open without a connectivity check, unlike the favourite and
        // quiz items.
        if (id == R.id.nav_syllabus) {
            currentTitle="SYLLABUS DOWNLOAD";
            currentUrl="https://uppsc.prepsite.example/p/uppsc-syllabus.html";
            intent.putExtra("mUrl","https://uppsc.prepsite.example/p/uppsc-syllabus.html");
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        } else if (id == R.id.nav_bookList) {

            currentTitle="BOOKS RECOMMENDED";
            currentUrl="https://uppsc.prepsite.example/p/books-recommanded-for-uppsc.html?m=1";
            intent.putExtra("mUrl","https://uppsc.prepsite.example/p/books-recommanded-for-uppsc.html?m=1");
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        } else if (id == R.id.nav_videos) {
            // Hands an external page to whichever app handles VIEW for that URI.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID")));
        }else if (id == R.id.nav_blog) {
            if(isNetworkAvailable()) {
                // Switches the pager to its second tab, index 1, instead of starting an activity.
                viewPager.setCurrentItem(1);
            }else {
                Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
            }
        }else if (id == R.id.nav_favorite) {
            if (isNetworkAvailable()) {
                currentTitle="Favorite MCQ";
                currentUrl="https://exam.prepsite.example/p/favorite-mcq.html?m=1";
                intent.putExtra("mUrl","https://exam.prepsite.example/p/favorite-mcq.html?m=1");
                intent.putExtra("mTitle",currentTitle);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_startQuiz) {
            if (isNetworkAvailable()) {
                currentTitle="ONLINE GK QUIZ";
                currentUrl="https://exam.prepsite.example/p/1-quiz-start-page.html?m=1";
                quizIntent.putExtra("mUrl","https://exam.prepsite.example/p/1-quiz-start-page.html?m=1");
                quizIntent.putExtra("mTitle",currentTitle);
                startActivity(quizIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.nav_share) {
            // Shares the store listing text through the system chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "GK Quiz App Download Link:  " + "https://play.google.com/store/apps/details?id=app.exam.preparation");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GK Quiz App");
            startActivity(Intent.createChooser(shareIntent, "Share Using"));
        } else if (id == R.id.nav_contactUs) {
            // A mailto URI with subject and empty body opens the user's mail app through VIEW.
            Intent sendMail = new Intent(Intent.ACTION_VIEW);
            sendMail.setData(Uri.parse("mailto:support@prepsite.example?subject=GKQuiz[EXAM STARTER]:Support&body="));
            startActivity(sendMail);
        }
        // Every item, including unmatched ids, closes the drawer, and returning true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Decides whether the signed-in Firebase user has a current pack by reading their Users
     * document. The result is stored as "PurchasedUser" with an expiry and label in the "myuid"
     * preferences, and the document's LastLogin is then updated. Without a signed-in user it signs
     * out instead.
     */
    public void checkPurchaseStatus(){
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String myUid;
        if (currentUser != null) {
            // The Firebase uid is stored under "uid" before the read so preferences hold it even
            // if the read fails.
            myUid = currentUser.getUid();
            if (prefsEditor != null) {
                prefsEditor.putString("uid", myUid);
                prefsEditor.apply();
            }
            // The device clock in milliseconds, taken once before the asynchronous read; all
            // expiry comparisons below use this value.
            long timeNow = Timestamp.now().toDate().getTime();
            final DocumentReference userRef = db.collection("Users").document(myUid);
            userRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            // getTimestamp gives null for a missing field, so each pack counts
                            // only when its field exists.
                            Timestamp expiryDate = (Timestamp) document.getTimestamp("ExpiryDate");
                            Timestamp expiryDateEXAM = (Timestamp)document.getTimestamp("ExpiryDateEXAM");
                            Timestamp expiryDateMPPSC = (Timestamp)document.getTimestamp("ExpiryDateMPPSC");
                            Timestamp expiryDateUPPSC = (Timestamp)document.getTimestamp("ExpiryDateUPPSC");
                            Timestamp expiryDateBPSC = (Timestamp)document.getTimestamp("ExpiryDateBPSC");
                            Timestamp expiryDateOPSC = (Timestamp)document.getTimestamp("ExpiryDateOPSC");
                            Timestamp lastLoginDate =(Timestamp) document.getTimestamp("LastLogin");
                            long lastLoginInMili;
                             // Without a LastLogin field, the current time is used, so each check
                             // below comes down to expiry being later than now.
                             if(lastLoginDate!=null){
                                 lastLoginInMili = lastLoginDate.toDate().getTime();
                             }else{
                                 lastLoginInMili = System.currentTimeMillis();
                             }
                            Log.d(TAG, "USERID: " + document.getId());
                            Log.d(TAG, "lastLoginDate: " + lastLoginDate);
                            // Maps the stored pack id to a display label; an unknown id or a
                            // missing field leaves the label empty.
                            String activePack = document.getString("ActivePackEXAM");
                            String activePLabel="";
                            if(activePack!=null) {
                                if (activePack.equals("thirtydayspremium_exam")) {
                                    activePLabel = "30 DAYS PACK";
                                }
                                if (activePack.equals("threemonthpack_exam")) {
                                    activePLabel = "3 MONTHS PACK";
                                }
                                if (activePack.equals("oneyearpack_exam")) {
                                    activePLabel = "ONE YEAR PACK";
                                }
                                if (activePack.equals("sixmonthpack_exam")) {
                                    activePLabel = "6 MONTHS PACK";
                                }
                                if (activePack.equals("rewardedpack")) {
                                    activePLabel = "REWARDED PACK";
                                }
                                if (activePack.equals("custompack")) {
                                    activePLabel = "CUSTOMIZE PACK";
                                }
                            }

                            // When all six expiry fields are absent, the user is marked as not
                            // purchased and no expiry or label is stored.
                            if (expiryDate == null && expiryDateEXAM==null && expiryDateMPPSC==null && expiryDateUPPSC==null && expiryDateBPSC==null && expiryDateOPSC==null) {
                                if (prefsEditor != null) {
                                    prefsEditor.putBoolean("PurchasedUser", false);
                                    prefsEditor.apply();
                                }

                            } else {
                                // expiry of the first still valid pack, 0 when none is valid
                                long timeInMilisecond=0;
                                Boolean isPurchsedUser=FALSE;
                                // An EXAM pack keeps the label derived from ActivePackEXAM, while
                                // each later pack replaces it with its own fixed label.
                                if(expiryDateEXAM !=null) {
                                    long packTime = expiryDateEXAM.toDate().getTime();
                                    // A pack qualifies only if its expiry is later than both now
                                    // and the last recorded login. For example, with now at
                                    // 1,000,000 and LastLogin at 900,000, an expiry of 950,000 is
                                    // rejected and 2,000,000 is accepted.
                                    if (packTime > timeNow && packTime > lastLoginInMili) {
                                        isPurchsedUser = TRUE;
                                        timeInMilisecond = packTime;
                                    }
                                }
                                // ExpiryDate is reported with the label "WBCS PACK".
                                if(expiryDate!=null && isPurchsedUser==FALSE){
                                    long packTime = expiryDate.toDate().getTime();
                                    if (packTime > timeNow && packTime > lastLoginInMili) {
                                        isPurchsedUser = TRUE;
                                        activePLabel="WBCS PACK";
                                        timeInMilisecond = packTime;
                                    }
                                }
                                if(expiryDateMPPSC!=null && isPurchsedUser==FALSE){
                                    long packTime = expiryDateMPPSC.toDate().getTime();
                                    if (packTime > timeNow && packTime > lastLoginInMili) {
                                        isPurchsedUser = TRUE;
                                        activePLabel="MPPSC PACK";
                                        timeInMilisecond = packTime;
                                    }
                                }
                                if(expiryDateUPPSC!=null && isPurchsedUser==FALSE){
                                    long packTime = expiryDateUPPSC.toDate().getTime();
                                    if (packTime > timeNow && packTime > lastLoginInMili ) {
                                        isPurchsedUser = TRUE;
                                        activePLabel="UPPSC PACK";
                                        timeInMilisecond = packTime;
                                    }
                                }
                                if(expiryDateBPSC!=null && isPurchsedUser==FALSE){
                                    long packTime = expiryDateBPSC.toDate().getTime();
                                    if (packTime > timeNow && packTime > lastLoginInMili) {
                                        isPurchsedUser = TRUE;
                                        activePLabel="BPSC PACK";
                                        timeInMilisecond = packTime;
                                    }
                                }
                                if(expiryDateOPSC!=null && isPurchsedUser==FALSE){
                                    long packTime = expiryDateOPSC.toDate().getTime();
                                    if (packTime > timeNow && packTime > lastLoginInMili) {
                                        isPurchsedUser = TRUE;
                                        activePLabel="OPSC PACK";
                                        timeInMilisecond = packTime;
                                    }
                                }
                                Log.d(TAG, "expiryDateinMili: " + timeInMilisecond);
                                // Repeats the two comparisons on the chosen expiry. When no pack
                                // qualified, the value is still 0 and fails, so the else branch
                                // marks the user as not purchased. For example, an MPPSC expiry of
                                // 2,000,000 with now at 1,000,000 stores true, 2,000,000 and
                                // "MPPSC PACK".
                                if (timeInMilisecond > timeNow  && timeInMilisecond > lastLoginInMili) {
                                    if (prefsEditor != null) {
                                        prefsEditor.putBoolean("PurchasedUser", true);
                                        Date expiryLong = new Date(timeInMilisecond);
                                        // The expiry goes through a Date only to get its
                                        // milliseconds back, so the stored long equals
                                        // timeInMilisecond.
                                        prefsEditor.putLong("ExpiryDateEXAM", expiryLong.getTime());
                                        prefsEditor.putString("ActivePackEXAM", activePLabel);
                                        prefsEditor.apply();
                                    }
                                } else {
                                    // Only the flag is cleared here; the "ExpiryDateEXAM" and
                                    // "ActivePackEXAM" values from an earlier write stay in
                                    // preferences.
                                    if (prefsEditor != null) {
                                        prefsEditor.putBoolean("PurchasedUser", false);
                                        prefsEditor.apply();
                                    }
                                }
                            }
                            // LastLogin is set to the server time after this run's comparisons, so
                            // each run compares against the login time written by the previous
                            // run. The commit is started without waiting for its result.
                            WriteBatch batch = db.batch();
                            batch.update(userRef, "LastLogin", FieldValue.serverTimestamp());
                            batch.commit();
                        } else {
                            // A user with no Users document is sent to CommentActivity to fill in
                            // their profile.
                            Toast.makeText(MainActivity.this, "Please update your profile INFO", Toast.LENGTH_SHORT).show();
                            Intent uIntent = new Intent(MainActivity.this, CommentActivity.class);
                            startActivity(uIntent);
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(MainActivity.this, "It is failed to retrive user info", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // A null Firebase user here ends in signOutUser, which resets the UI and shows the
            // login dialog.
            Toast.makeText(getApplicationContext(), "Failed to authenticate.", Toast.LENGTH_SHORT).show();
            signOutUser();
        }
    }

    /**
     * Shows the non-cancelable update dialog, which closes only through its update or later
     * buttons.
     */
    public void showUpdatePopup(){
        // The title feature is requested before setContentView because Android accepts window
        // features only before content is added.
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.custompopup);
        popupDialog.setCancelable(false);
        popupDialog.setCanceledOnTouchOutside(false);
        final TextView laterView;
        laterView= popupDialog.findViewById(R.id.later);
        Button updateButton;
        updateButton = popupDialog.findViewById(R.id.customLogin);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                // The update button closes the dialog first, then opens the store listing through
                // VIEW.
                Intent intent = new Intent("android.intent.action.VIEW",  Uri.parse("https://play.google.com/store/apps/details?id=app.exam.preparation"));
                startActivity(intent);
            }
        });
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }
    /**
     * Turns the login icon 360 degrees counter-clockwise over 10,000 ms, then hands over to a
     * runnable that keeps it spinning.
     */
    public void startLogoRotation(){
        final Runnable keepSpinning = new Runnable() {
            @Override
            public void run() {
                // The runnable passes itself as the end action, so every 50,000 ms spin of 3600
                // degrees (72 degrees a second) starts the next one. The loop ends only when
                // stopLogoRotation cancels, since a cancelled animation does not run its end
                // action.
                appIconView.animate().rotationBy(3600).withEndAction(this).setDuration(50000).start();
            }
        };
        appIconView.animate().rotationBy(-360).withEndAction(keepSpinning).setDuration(10000).start();
    }
    /**
     * Topic handlers share one pattern: offline shows a toast, a ready ad is shown with its target
     * code, and otherwise the page opens at once. Here code 1 maps to the ancient-history page.
     */
    public void loadAncientHistory(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                // adTarget is set before show because the dismissal callback reads it to pick the
                // page.
                adTarget=1; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/1-load-ancient-history-question.html?m=1";
                // Without an ad, the page opens in AdsFree, while the dismissal callback for code
                // 1 opens the same URL in SubActivity.
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens a mail draft to two addresses with a template subject and body; no connectivity check
     * is made.
     */
    public void loadAsk(View v) {
        Intent sendMail = new Intent(Intent.ACTION_VIEW);
        sendMail.setData(Uri.parse("mailto:ask@prepsite.example,support@prepsite.example?subject=Type YOUR Post Heading&body=Type the post body. \n \n * Please do not share any personal or sensitive information. \n * Your post is visible to all user.\n \n * You can attach image in the post. \n \n DELETE ALL THESE TEXT AND TYPE YOUR CONTENT"));
        startActivity(sendMail);
    }
    /**
     * Biology uses target code 7.
     */
    public void loadBiology(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=7; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/7-load-biology-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the discussion site in a Custom Tab, outside the app's own activities; currentTitle is
     * set but not passed to the tab.
     */
    public void loadBlog(View v) {
        if(isNetworkAvailable()){
            currentTitle="Blog & Discussion";
            currentUrl="https://ask.prepsite.example/";
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(currentUrl));
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Chemistry uses target code 9.
     */
    public void loadChemistry(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=9; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/9-load-chemistry-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computer awareness uses target code 10, and unlike most topics its direct path also opens
     * SubActivity through subActivityIntent.
     */
    public void loadComputer(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=10; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/10-computer-awareness-load-mcq.html?m=1";
                subActivityIntent.putExtra("mUrl",currentUrl);
                subActivityIntent.putExtra("mTitle",currentTitle);
                startActivity(subActivityIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same mailto approach as the drawer's contact item, with a subject written in parentheses.
     */
    public void loadContactUs(View v) {
        Intent sendMail = new Intent(Intent.ACTION_VIEW);
        sendMail.setData(Uri.parse("mailto:support@prepsite.example?subject=GKQuiz(EXAM STARTER):Support&body="));
        startActivity(sendMail);
    }

    /**
     * Opens the downloads page through VIEW without checking connectivity.
     */
    public void loadDownload(View v) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.prepsite.example/p/downloads-pdf-study-materials.html?m=1")));
    }
    /**
     * Economy uses target code 6.
     */
    public void loadEconomy(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=6; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/6-load-economy-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }

        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The error-report page opens in a Custom Tab like loadBlog.
     */
    public void loadErrorReport(View v) {
        if(isNetworkAvailable()){
            currentTitle="REPORT AN ERROR";
            currentUrl="https://ask.prepsite.example/p/report-error.html?m=1";
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(currentUrl));
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the favourites page in a fresh SubActivity intent, never behind an ad.
     */
    public void loadFavourite(View v) {
        if(isNetworkAvailable()){
            currentTitle="FAVORITE MCQ";
            currentUrl="https://exam.prepsite.example/p/favorite-mcq.html?m=1";
            Intent intent = new Intent(MainActivity.this, SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Geography uses target code 4.
     */
    public void loadGeography(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=4; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/4-load-geography-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the UI from the cached Google account first, which already shows the login dialog
     * when there is none. The switch then starts sign-in or signs out, acting only for the sign_in
     * button id.
     */
    public void loadLogin(View v) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUiForAccount(account);

        switch (v.getId()) {
            case R.id.sign_in:
                if (account == null) {
                    startGoogleSignIn();
                } else {
                    // The toast appears at once, while the actual Google sign-out finishes later
                    // inside signOutUser.
                    signOutUser();
                    Toast.makeText(getApplicationContext(),"Logged out successfully.",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the math page directly; no ad path is taken here even though the dismissal switch has
     * a case for code 12.
     */
    public void loadMath(View v) {
        if(isNetworkAvailable()){
            currentTitle="EXAM STARTER";
            currentUrl="https://exam.prepsite.example/p/12-math-gi.html?m=1";
            Intent intent= new Intent(MainActivity.this, SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Medieval history uses target code 2.
     */
    public void loadMedievalHistory(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=2; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/2-load-medieval-history-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Modern history uses target code 3.
     */
    public void loadModernHistory(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=3; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/3-load-modern-history-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Physics uses target code 8.
     */
    public void loadPhysics(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=8; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/8-load-physics-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Polity uses target code 5.
     */
    public void loadPolity(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=5; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/5-load-polity-question.html?m=1";
                adsFreeIntent.putExtra("mUrl",currentUrl);
                adsFreeIntent.putExtra("mTitle",currentTitle);
                startActivity(adsFreeIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The quiz uses target code 18; its direct path builds a new SubActivity intent instead of
     * reusing a field.
     */
    public void loadQuiz(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=18; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="ONLINE GK QUIZ";
                currentUrl="https://exam.prepsite.example/p/1-quiz-start-page.html?m=1";
                Intent intent = new Intent(MainActivity.this, SubActivity.class);
                intent.putExtra("mUrl",currentUrl);
                intent.putExtra("mTitle",currentTitle);
                startActivity(intent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the all-quiz summary page directly, without going through an ad.
     */
    public void loadQuizAnalysisReport(View v) {
        if(isNetworkAvailable()){
                currentTitle="QUIZ REPORT SUMMARY";
                currentUrl="https://exam.prepsite.example/p/4-all-quiz-summary-analysis.html?m=1";
                Intent intent = new Intent(MainActivity.this, SubActivity.class);
                intent.putExtra("mUrl",currentUrl);
                intent.putExtra("mTitle",currentTitle);
                startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requires both a network and loggedIn, then follows the ad pattern with code 21; the direct
     * path opens ArticleActivity.
     */
    public void loadQuizUp(View v) {
        if(isNetworkAvailable()){
            if(loggedIn){
                if(interstitialAd !=null){
                    adTarget=21; interstitialAd.show(MainActivity.this);
                }else {
                    currentTitle = "SCORE UP ONLINE GK QUIZ";
                    currentUrl="https://exam.prepsite.example/p/score-up-online-gk-competition.html?m=1";
                    Intent intent = new Intent(MainActivity.this, ArticleActivity.class);
                    intent.putExtra("mUrl", currentUrl);
                    intent.putExtra("mTitle", currentTitle);
                    startActivity(intent);
                }
            }else{
                Toast.makeText(getApplicationContext(), "Please login to use ScoreUp!..", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the store listing through VIEW without a connectivity check.
     */
    public void loadRateUs(View v) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=app.exam.preparation")));
    }
    /**
     * Opens the last-quiz report page directly in a fresh SubActivity intent.
     */
    public void loadReportLastQuiz(View v) {
        if(isNetworkAvailable()){
                currentTitle="LAST QUIZ ANALYSIS";
                currentUrl="https://exam.prepsite.example/p/3-quiz-report-card-page.html?m=1";
                Intent intent = new Intent(MainActivity.this, SubActivity.class);
                intent.putExtra("mUrl",currentUrl);
                intent.putExtra("mTitle",currentTitle);
                startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    //Load Setting
    public void loadSettings(MenuItem item){
        // Menu-item handler that opens the settings page in SubActivity when online.
        if(isNetworkAvailable()) {
            currentTitle="SETTING";
            currentUrl="https://exam.prepsite.example/p/setting.html?m=1";
            Intent intent = new Intent(MainActivity.this, SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same share chooser as the drawer item, with slightly different leading text.
     */
    public void loadShare(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "GK Quiz App:  " + "https://play.google.com/store/apps/details?id=app.exam.preparation");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GK Quiz App");
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    /**
     * Sports GK uses target code 14, and both paths open SubActivity.
     */
    public void loadSportsGk(View v) {
        if(isNetworkAvailable()){
            if(interstitialAd !=null){
                adTarget=14; interstitialAd.show(MainActivity.this);
            }else {
                currentTitle="EXAM STARTER";
                currentUrl="https://exam.prepsite.example/p/13-sports-gk-load-mcq.html?m=1";
                subActivityIntent.putExtra("mUrl",currentUrl);
                subActivityIntent.putExtra("mTitle",currentTitle);
                startActivity(subActivityIntent);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens Payment only when loggedIn is TRUE; otherwise a toast asks the user to log in.
     */
    public void loadSubscription(View v){
        if(loggedIn) {
            startActivity(new Intent(MainActivity.this, Payment.class));
        }else{
            Toast.makeText(MainActivity.this, "Please login before purchase any item", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the notifications page in SubActivity when online.
     */
    public void loadUpdates(View v) {
        if(isNetworkAvailable()){
            currentTitle="Notification & Updates";
            currentUrl="https://uppsc.prepsite.example/p/notification.html?m=1";
            Intent intent = new Intent(MainActivity.this, SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the Google sign-in result for request code 1. On success it starts Firebase sign-in
     * and updates the UI from the Google account, and on ApiException it shows the login dialog
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Firebase sign-in starts first and runs asynchronously; handleSignInResult then
                // reads the same completed task, so its getResult returns the same account.
                firebaseAuthWithGoogle(account.getIdToken());
                handleSignInResult(task);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Toast.makeText(getApplicationContext(),"Google sign in failed",Toast.LENGTH_SHORT).show();
                updateUiForAccount(null);
            }
        }
    }

    /**
     * Set by the first back press and cleared 2,000 ms later, so only a second press within that
     * window exits.
     */
    boolean backPressedOnce = false;
    @Override
    public void onBackPressed() {
        if(backPressedOnce){
            // finishAffinity closes this task's activities, and System.exit(0) then ends the
            // process, so nothing after it runs.
            ActivityCompat.finishAffinity(this);
            System.exit(0);
            super.onBackPressed();
            return;
        }
        backPressedOnce=true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler posts to the main looper; after 2 seconds the next back press again only
        // shows the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce=false;
            }
        },2000);
    }
    /**
     * Order matters here. Views and dialogs are created before anything can show them; prefsEditor
     * is assigned before the asynchronous checks at the end that write through it; and the login
     * dialog is shown now so that onStart, which runs next, can dismiss it for a signed-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This code is compared with the remote one in checkAppVersion; a higher remote value
        // shows the update popup.
        appVersionCode = 33;
        popupDialog = new Dialog(MainActivity.this, android.R.style.Theme_Light);

        purchaseFlowStarted=false;
        historyRequested=false;
        fragmentOne= (GkMcqFragment) getSupportFragmentManager().findFragmentByTag("fragment_one");
        //Purchase updated listener
        purchasesListener =new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                // A successful update keeps only the last purchase of the list in lastPurchase;
                // cancellation and other codes change nothing.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        Log.d(TAG, "Purchase: " + list);
                        Log.d(TAG,"Billing Result: " + billingResult);
                        lastPurchase=purchase;
                    }
                }
                else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {

                } else {
                    // Handle any other error codes.


                }
            }
        };

        purchaseHistoryListener=new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                int counter=0;
                // Counts from 1 so each logged record carries its position in the list.
                for (PurchaseHistoryRecord purchase: list){
                    counter++;
                    Log.d(TAG, "Purchase" + counter + ": " + purchase);
                }
            }
        };

        // The client is wired to purchasesListener, and enablePendingPurchases lets pending
        // purchases be reported, which isPremiumUser then treats as not premium.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();




        // Created once and reused; see the field notes on overwritten extras.
        subActivityIntent=new Intent(MainActivity.this, SubActivity.class);
        articleIntent =new Intent(MainActivity.this, ArticleActivity.class);
        quizIntent = new Intent(MainActivity.this, SubActivity.class);
        adsFreeIntent=new Intent(MainActivity.this, AdsFree.class);
        // google log in popup
        loginDialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The title feature is requested before setContentView, as Android requires.
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.login_popup);
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        // The dialog's button is wired to start Google sign-in, and the exit text only closes the
        // dialog without signing in.
        signInButton = loginDialog.findViewById(R.id.customLogin);
        exitTextView = loginDialog.findViewById(R.id.exitText);
        appIconView = loginDialog.findViewById(R.id.iconApp);
        // Shown on every create; onStart dismisses it again when a Firebase user is present.
        loginDialog.show();
        startLogoRotation();
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the rotation before dismissing ends the self-restarting animation loop.
                stopLogoRotation();
                loginDialog.dismiss();
            }
        });

        // Google log in
        firebaseAuth = FirebaseAuth.getInstance();
        navigationView = findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        profileImage = navHeaderView.findViewById(R.id.profImage);
        userNameView = navHeaderView.findViewById(R.id.userName);
        emailView = navHeaderView.findViewById(R.id.emailId);
        signInActionButton = findViewById(R.id.sign_in);
        // The ID token request is what supplies account.getIdToken for firebaseAuthWithGoogle, and
        // the email request fills emailView.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Html.fromHtml renders the small tag so the toolbar title appears in a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>GOVT EXAM PREPARATION</small>"));

        TabLayout tabLayout = findViewById(R.id.tabs);

        viewPager = findViewById(R.id.viewpager);
        // The pager gets its pages from WebTabsPagerAdapter, and the tab strip is tied to it so
        // each tab selects a page.
        WebTabsPagerAdapter pagerAdapter = new WebTabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);


        // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //deep links

        if(getIntent().getData()!=null){
            // With a data URI in the launch intent, the URI string opens in SubActivity with the
            // title "PREP CORNER".
            dataUrl=getIntent().getData().toString();
            currentTitle="PREP CORNER";
            currentUrl=dataUrl;
            Intent intent=new Intent(MainActivity.this,SubActivity.class);
            intent.putExtra("mUrl",currentUrl);
            intent.putExtra("mTitle",currentTitle);
            startActivity(intent);
        }


        // prefsEditor is assigned from here onward; the null checks elsewhere cover calls that
        // would run before this line.
        prefsEditor = getSharedPreferences("myuid", MODE_PRIVATE).edit();
        rewardText=findViewById(R.id.rewardTV);
        lockStatusText=findViewById(R.id.lockStatus);
        medievalHistoryText=findViewById(R.id.mediHistTV);
        modernHistoryText=findViewById(R.id.modHistTV);
        geographyText=findViewById(R.id.geoTV);
        economyText=findViewById(R.id.ecoTV);
        biologyText=findViewById(R.id.bioTV);
        earnedMoney=getSharedPreferences("notToBeMfied", Context.MODE_PRIVATE).getInt("EarnedMoney",0);


        // Counts this launch and may show the rating dialog.
        AppRater.rateIfDue(this);

        // Notification channels exist only from API 26 (O) on, and notifications posted to the
        // "MyNotifications" id need this channel on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MyNotifications", "MyNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if(manager !=null){
                manager.createNotificationChannel(channel);
            }
        }

        // Subscribes this install to two Firebase Messaging topics so topic messages reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("FreeUser");
        FirebaseMessaging.getInstance().subscribeToTopic("ExamStarter");
        SharedPreferences pref = getSharedPreferences("myuid", MODE_PRIVATE);
        pref.getBoolean("Subscriber",false);
        pref.getBoolean("PurchasedUser",false);

        //check notification data
        intentExtras = this.getIntent().getExtras();
        // Each recognised key whose value is not "Off" starts its target, so an intent carrying
        // several keys starts several activities in keySet order.
        if(intentExtras!=null) {
            for (String key : intentExtras.keySet()){
                if(key.equals("externalLink")){
                    // "externalLink" opens the URL through VIEW in another app, while
                    // "articleLink" and "internalLink" open it in ArticleActivity and SubActivity.
                    if(!intentExtras.getString(key).equals("Off")) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(intentExtras.getString(key))));
                    }
                }else if(key.equals("articleLink")){
                    if(!intentExtras.getString(key).equals("Off")) {
                        Intent intent = new Intent(this, ArticleActivity.class);
                        currentTitle = "PREP CORNER";
                        currentUrl = intentExtras.getString(key);
                        intent.putExtra("mUrl", currentUrl);
                        intent.putExtra("mTitle", currentTitle);
                        startActivity(intent);
                    }
                }else if(key.equals("internalLink")){
                    if(!intentExtras.getString(key).equals("Off")) {
                        currentTitle = "PREP CORNER";
                        currentUrl = intentExtras.getString(key);
                        subActivityIntent.putExtra("mUrl", currentUrl);
                        subActivityIntent.putExtra("mTitle", currentTitle);
                         startActivity(subActivityIntent);
                    }
                }else if(key.equals("startQuiz")){
                    if(!intentExtras.getString(key).equals("Off")) {
                        openStartQuiz();
                    }
                }else if(key.equals("paymentActivity")){
                    if(!intentExtras.getString(key).equals("Off")) {
                        startActivity(new Intent(MainActivity.this, Payment.class));
                    }
                }
            }
        }

        new Random();
        // From API 31 (S) on, a PendingIntent must state its mutability, so this branch uses
        // FLAG_IMMUTABLE; the else branch uses FLAG_UPDATE_CURRENT. Otherwise both branches set
        // the same daily times.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // Each reminder time is today at the given hour and minute. If that time has already
            // passed, it moves to tomorrow; for example, at 07:00 the 06:31 reminder first fires
            // tomorrow at 06:31. Milliseconds keep their current value.
            Calendar calendar6 = Calendar.getInstance();
            calendar6.set(Calendar.HOUR_OF_DAY, 06);
            calendar6.set(Calendar.MINUTE, 31);
            calendar6.set(Calendar.SECOND, 00);
            Calendar currentTime =Calendar.getInstance();
            if(calendar6.before(currentTime)){
                calendar6.add(Calendar.DATE,1);
            }

            Intent intent6 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent6.putExtra("NotificationSeq",1);
            // Request codes 1 to 11 keep the PendingIntents apart, because extras do not count
            // when Android matches intents. Setting an alarm again with a matching PendingIntent
            // replaces the earlier alarm rather than adding one.
            PendingIntent pendingIntent6 = PendingIntent.getBroadcast(MainActivity.this, 1, intent6, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager6 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Repeats every 24 × 60 × 60 × 1000 = 86,400,000 ms; since API 19, repeating alarms
            // are inexact, so delivery can drift from the set minute.
            alarmManager6.setRepeating(AlarmManager.RTC_WAKEUP, calendar6.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent6);



            // Sequence 2 is set for 08:17.
            Calendar calendar5 = Calendar.getInstance();
            calendar5.set(Calendar.HOUR_OF_DAY, 8);
            calendar5.set(Calendar.MINUTE, 17);
            calendar5.set(Calendar.SECOND, 00);
            Calendar currentTime5 =Calendar.getInstance();
            if(calendar5.before(currentTime5)){
                calendar5.add(Calendar.DATE,1);
            }
            Intent intent5 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent5.putExtra("NotificationSeq",2);
            PendingIntent pendingIntent5 = PendingIntent.getBroadcast(MainActivity.this, 2, intent5, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager5 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager5.setRepeating(AlarmManager.RTC_WAKEUP, calendar5.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent5);



            // Sequence 3 is set for 09:57.
            Calendar calendar7 = Calendar.getInstance();
            calendar7.set(Calendar.HOUR_OF_DAY, 9);
            calendar7.set(Calendar.MINUTE, 57);
            calendar7.set(Calendar.SECOND, 00);
            Calendar currentTime7 =Calendar.getInstance();
            if(calendar7.before(currentTime7)){
                calendar7.add(Calendar.DATE,1);
            }

            Intent intent7 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent7.putExtra("NotificationSeq",3);
            PendingIntent pendingIntent7 = PendingIntent.getBroadcast(MainActivity.this, 3, intent7, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager7 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager7.setRepeating(AlarmManager.RTC_WAKEUP, calendar7.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent7);


            // Sequence 4 is set for 11:29.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 11);
            calendar1.set(Calendar.MINUTE, 29);
            calendar1.set(Calendar.SECOND, 00);
            Calendar currentTime1 =Calendar.getInstance();
            if(calendar1.before(currentTime1)){
                calendar1.add(Calendar.DATE,1);
            }
            Intent intent1 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent1.putExtra("NotificationSeq",4);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(MainActivity.this, 4, intent1, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent1);



            // Sequence 5 is set for 14:29.
            Calendar calendar10 = Calendar.getInstance();
            calendar10.set(Calendar.HOUR_OF_DAY, 14);
            calendar10.set(Calendar.MINUTE, 29);
            calendar10.set(Calendar.SECOND, 00);
            Calendar currentTime10 =Calendar.getInstance();
            if(calendar10.before(currentTime10)){
                calendar10.add(Calendar.DATE,1);
            }

            Intent intent10 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent10.putExtra("NotificationSeq",5);
            PendingIntent pendingIntent10 = PendingIntent.getBroadcast(MainActivity.this, 5, intent10, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager10 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager10.setRepeating(AlarmManager.RTC_WAKEUP, calendar10.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent10);




            // Computes a 15:42 time for sequence 6.
            Calendar calendar11 = Calendar.getInstance();
            calendar11.set(Calendar.HOUR_OF_DAY, 15);
            calendar11.set(Calendar.MINUTE, 42);
            calendar11.set(Calendar.SECOND, 00);
            Calendar currentTime11 =Calendar.getInstance();
            if(calendar11.before(currentTime11)){
                calendar11.add(Calendar.DATE,1);
            }

             // notification 6 is prepared but not scheduled
             Intent intent11 = new Intent(MainActivity.this, AlarmReceiver.class);
             intent11.putExtra("NotificationSeq",6);
             PendingIntent pendingIntent11 = PendingIntent.getBroadcast(MainActivity.this, 6, intent11, PendingIntent.FLAG_IMMUTABLE);
             AlarmManager alarmManager11 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);



            // Sequence 7 is set for 18:14.
            Calendar calendar9 = Calendar.getInstance();
            calendar9.set(Calendar.HOUR_OF_DAY, 18);
            calendar9.set(Calendar.MINUTE, 14);
            calendar9.set(Calendar.SECOND, 00);
            Calendar currentTime9 =Calendar.getInstance();
            if(calendar9.before(currentTime9)){
                calendar9.add(Calendar.DATE,1);
            }

            Intent intent9 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent9.putExtra("NotificationSeq",7);
            PendingIntent pendingIntent9 = PendingIntent.getBroadcast(MainActivity.this, 7, intent9, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager9 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager9.setRepeating(AlarmManager.RTC_WAKEUP, calendar9.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent9);




            // Sequence 8 is set for 19:58.
            Calendar calendar8 = Calendar.getInstance();
            calendar8.set(Calendar.HOUR_OF_DAY, 19);
            calendar8.set(Calendar.MINUTE, 58);
            calendar8.set(Calendar.SECOND, 00);
            Calendar currentTime8 =Calendar.getInstance();
            if(calendar8.before(currentTime8)){
                calendar8.add(Calendar.DATE,1);
            }

            Intent intent8 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent8.putExtra("NotificationSeq",8);
            PendingIntent pendingIntent8 = PendingIntent.getBroadcast(MainActivity.this, 8, intent8, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager8 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager8.setRepeating(AlarmManager.RTC_WAKEUP, calendar8.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent8);



            // Computes a 20:43 time for sequence 9.
            Calendar calendar13 = Calendar.getInstance();
            calendar13.set(Calendar.HOUR_OF_DAY, 20);
            calendar13.set(Calendar.MINUTE, 43);
            calendar13.set(Calendar.SECOND, 00);
            Calendar currentTime13 =Calendar.getInstance();
            if(calendar13.before(currentTime13)){
                calendar13.add(Calendar.DATE,1);
            }

             // notification 9 is prepared but not scheduled
             Intent intent13 = new Intent(MainActivity.this, AlarmReceiver.class);
             intent13.putExtra("NotificationSeq",9);
             PendingIntent pendingIntent13 = PendingIntent.getBroadcast(MainActivity.this, 9, intent13, PendingIntent.FLAG_IMMUTABLE);
             AlarmManager alarmManager13 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Sequence 10 is set for 21:45.
            Calendar calendar12 = Calendar.getInstance();
            calendar12.set(Calendar.HOUR_OF_DAY, 21);
            calendar12.set(Calendar.MINUTE, 45);
            calendar12.set(Calendar.SECOND, 00);
            Calendar currentTime12 =Calendar.getInstance();
            if(calendar12.before(currentTime12)){
                calendar12.add(Calendar.DATE,1);
            }

            Intent intent12 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent12.putExtra("NotificationSeq",10);
            PendingIntent pendingIntent12 = PendingIntent.getBroadcast(MainActivity.this, 10, intent12, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager12 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager12.setRepeating(AlarmManager.RTC_WAKEUP, calendar12.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent12);




            // Sequence 11 is set for 22:29, the last of the day.
            Calendar calendar14 = Calendar.getInstance();
            calendar14.set(Calendar.HOUR_OF_DAY, 22);
            calendar14.set(Calendar.MINUTE, 29);
            calendar14.set(Calendar.SECOND, 00);
            Calendar currentTime14 =Calendar.getInstance();
            if(calendar14.before(currentTime14)){
                calendar14.add(Calendar.DATE,1);
            }

            Intent intent14 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent14.putExtra("NotificationSeq",11);
            PendingIntent pendingIntent14 = PendingIntent.getBroadcast(MainActivity.this, 11, intent14, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager14 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager14.setRepeating(AlarmManager.RTC_WAKEUP, calendar14.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent14);
        }else {
            // Pre-S branch: the same schedule with FLAG_UPDATE_CURRENT, which replaces the extras
            // of an existing matching PendingIntent with the new ones.
            Calendar calendar6 = Calendar.getInstance();
            calendar6.set(Calendar.HOUR_OF_DAY, 06);
            calendar6.set(Calendar.MINUTE, 31);
            calendar6.set(Calendar.SECOND, 00);
            Calendar currentTime = Calendar.getInstance();
            if (calendar6.before(currentTime)) {
                calendar6.add(Calendar.DATE, 1);
            }

            Intent intent6 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent6.putExtra("NotificationSeq", 1);
            PendingIntent pendingIntent6 = PendingIntent.getBroadcast(MainActivity.this, 1, intent6, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager6 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager6.setRepeating(AlarmManager.RTC_WAKEUP, calendar6.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent6);



            Calendar calendar5 = Calendar.getInstance();
            calendar5.set(Calendar.HOUR_OF_DAY, 8);
            calendar5.set(Calendar.MINUTE, 17);
            calendar5.set(Calendar.SECOND, 00);
            Calendar currentTime5 = Calendar.getInstance();
            if (calendar5.before(currentTime5)) {
                calendar5.add(Calendar.DATE, 1);
            }

            Intent intent5 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent5.putExtra("NotificationSeq", 2);
            PendingIntent pendingIntent5 = PendingIntent.getBroadcast(MainActivity.this, 2, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager5 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager5.setRepeating(AlarmManager.RTC_WAKEUP, calendar5.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent5);



            Calendar calendar7 = Calendar.getInstance();
            calendar7.set(Calendar.HOUR_OF_DAY, 9);
            calendar7.set(Calendar.MINUTE, 57);
            calendar7.set(Calendar.SECOND, 00);
            Calendar currentTime7 = Calendar.getInstance();
            if (calendar7.before(currentTime7)) {
                calendar7.add(Calendar.DATE, 1);
            }
            Intent intent7 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent7.putExtra("NotificationSeq", 3);
            PendingIntent pendingIntent7 = PendingIntent.getBroadcast(MainActivity.this, 3, intent7, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager7 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager7.setRepeating(AlarmManager.RTC_WAKEUP, calendar7.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent7);


            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 11);
            calendar1.set(Calendar.MINUTE, 29);
            calendar1.set(Calendar.SECOND, 00);
            Calendar currentTime1 = Calendar.getInstance();
            if (calendar1.before(currentTime1)) {
                calendar1.add(Calendar.DATE, 1);
            }

            Intent intent1 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent1.putExtra("NotificationSeq", 4);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(MainActivity.this, 4, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent1);


            Calendar calendar10 = Calendar.getInstance();
            calendar10.set(Calendar.HOUR_OF_DAY, 14);
            calendar10.set(Calendar.MINUTE, 29);
            calendar10.set(Calendar.SECOND, 00);
            Calendar currentTime10 = Calendar.getInstance();
            if (calendar10.before(currentTime10)) {
                calendar10.add(Calendar.DATE, 1);
            }

            Intent intent10 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent10.putExtra("NotificationSeq", 5);
            PendingIntent pendingIntent10 = PendingIntent.getBroadcast(MainActivity.this, 5, intent10, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager10 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager10.setRepeating(AlarmManager.RTC_WAKEUP, calendar10.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent10);



            Calendar calendar11 = Calendar.getInstance();
            calendar11.set(Calendar.HOUR_OF_DAY, 15);
            calendar11.set(Calendar.MINUTE, 42);
            calendar11.set(Calendar.SECOND, 00);
            Calendar currentTime11 = Calendar.getInstance();
            if (calendar11.before(currentTime11)) {
                calendar11.add(Calendar.DATE, 1);
            }

             // notification 6 is prepared but not scheduled
             Intent intent11 = new Intent(MainActivity.this, AlarmReceiver.class);
             intent11.putExtra("NotificationSeq", 6);
             PendingIntent pendingIntent11 = PendingIntent.getBroadcast(MainActivity.this, 6, intent11, PendingIntent.FLAG_UPDATE_CURRENT);
             AlarmManager alarmManager11 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Calendar calendar9 = Calendar.getInstance();
            calendar9.set(Calendar.HOUR_OF_DAY, 18);
            calendar9.set(Calendar.MINUTE, 14);
            calendar9.set(Calendar.SECOND, 00);
            Calendar currentTime9 = Calendar.getInstance();
            if (calendar9.before(currentTime9)) {
                calendar9.add(Calendar.DATE, 1);
            }

            Intent intent9 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent9.putExtra("NotificationSeq", 7);
            PendingIntent pendingIntent9 = PendingIntent.getBroadcast(MainActivity.this, 7, intent9, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager9 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager9.setRepeating(AlarmManager.RTC_WAKEUP, calendar9.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent9);



            Calendar calendar8 = Calendar.getInstance();
            calendar8.set(Calendar.HOUR_OF_DAY, 19);
            calendar8.set(Calendar.MINUTE, 58);
            calendar8.set(Calendar.SECOND, 00);
            Calendar currentTime8 = Calendar.getInstance();
            if (calendar8.before(currentTime8)) {
                calendar8.add(Calendar.DATE, 1);
            }

            Intent intent8 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent8.putExtra("NotificationSeq", 8);
            PendingIntent pendingIntent8 = PendingIntent.getBroadcast(MainActivity.this, 8, intent8, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager8 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager8.setRepeating(AlarmManager.RTC_WAKEUP, calendar8.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent8);


            Calendar calendar13 = Calendar.getInstance();
            calendar13.set(Calendar.HOUR_OF_DAY, 20);
            calendar13.set(Calendar.MINUTE, 43);
            calendar13.set(Calendar.SECOND, 00);
            Calendar currentTime13 = Calendar.getInstance();
            if (calendar13.before(currentTime13)) {
                calendar13.add(Calendar.DATE, 1);
            }

             // notification 9 is prepared but not scheduled
             Intent intent13 = new Intent(MainActivity.this, AlarmReceiver.class);
             intent13.putExtra("NotificationSeq", 9);
             PendingIntent pendingIntent13 = PendingIntent.getBroadcast(MainActivity.this, 9, intent13, PendingIntent.FLAG_UPDATE_CURRENT);
             AlarmManager alarmManager13 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Calendar calendar12 = Calendar.getInstance();
            calendar12.set(Calendar.HOUR_OF_DAY, 21);
            calendar12.set(Calendar.MINUTE, 45);
            calendar12.set(Calendar.SECOND, 00);
            Calendar currentTime12 = Calendar.getInstance();
            if (calendar12.before(currentTime12)) {
                calendar12.add(Calendar.DATE, 1);
            }

            Intent intent12 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent12.putExtra("NotificationSeq", 10);
            PendingIntent pendingIntent12 = PendingIntent.getBroadcast(MainActivity.this, 10, intent12, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager12 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager12.setRepeating(AlarmManager.RTC_WAKEUP, calendar12.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent12);


            Calendar calendar14 = Calendar.getInstance();
            calendar14.set(Calendar.HOUR_OF_DAY, 22);
            calendar14.set(Calendar.MINUTE, 29);
            calendar14.set(Calendar.SECOND, 00);
            Calendar currentTime14 = Calendar.getInstance();
            if (calendar14.before(currentTime14)) {
                calendar14.add(Calendar.DATE, 1);
            }

            Intent intent14 = new Intent(MainActivity.this, AlarmReceiver.class);
            intent14.putExtra("NotificationSeq", 11);
            PendingIntent pendingIntent14 = PendingIntent.getBroadcast(MainActivity.this, 11, intent14, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager14 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager14.setRepeating(AlarmManager.RTC_WAKEUP, calendar14.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent14);
        }

        // Both checks are asynchronous and finish after onCreate and usually after onStart; the
        // subscription check signs out if no Firebase user exists yet.
        checkAppVersion();
        checkPurchaseStatus();
    }

    /**
     * Consumes the settings action without acting on it; other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same handling as purchasesListener: on OK with a list, lastPurchase ends up as the list's
     * last entry; other codes leave it unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                Log.d(TAG, "Purchase: " + list);
                Log.d(TAG,"Billing Result: " + billingResult);
                lastPurchase=purchase;
            }
        }
        else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user canceling the purchase flow.
        }
        else {
            // Handle any other error codes.
        }
    }

    /**
     * Loads a new interstitial, then matches the screen to the current Firebase user: a signed-in
     * user gets the dialog dismissed, the header filled and the countdown restored, while a
     * signed-out user gets the dialog and cleared purchase flags.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadInterstitialAd();
        GoogleSignIn.getLastSignedInAccount(this);
       FirebaseUser currentUser =FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null){
            loggedIn = TRUE;
             stopLogoRotation();
             loginDialog.dismiss();
             String myUid = currentUser.getUid();
            // Saves the uid and app version so values in "myuid" reflect this start.
            if (prefsEditor !=null) {
                prefsEditor.putString("uid", myUid);
                prefsEditor.putInt("AppVersionCode", appVersionCode);
                prefsEditor.apply();
            }
            updateUiForUser(currentUser);
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            //Count Down Timer
            millisLeft = prefs.getLong("millisLeft", 1800000);
            // A running countdown is rebuilt from its end time rather than the saved remainder, so
            // time spent while stopped still counts. For example, with endTime = now + 600,000,
            // the remaining time is 600,000 ms (10 minutes).
            timerRunning = prefs.getBoolean("timerRunning", false);
            if (timerRunning) {
                endTime = prefs.getLong("endTime", 0);
                millisLeft = endTime - System.currentTimeMillis();
                // A negative remainder means the countdown ended while the app was away, so it is
                // clamped to 0, stopped, and the views are reset.
                if (millisLeft < 0) {
                    millisLeft = 0;
                    timerRunning = false;
                    resetTimerViews();
                }

            }


        }else{
            // With no Firebase user, the login dialog is shown and "PurchasedUser" and
            // "Subscriber" are forced to false, so a signed-out start is never treated as paid.
            loginDialog.show();
            startLogoRotation();
            signInButton.setVisibility(View.VISIBLE);
            exitTextView.setVisibility(View.VISIBLE);
            if (prefsEditor !=null) {
                prefsEditor.putString("uid", "");
                prefsEditor.putInt("AppVersionCode", appVersionCode);
                prefsEditor.putBoolean("PurchasedUser", false);
                prefsEditor.putBoolean("Subscriber", false);
                prefsEditor.apply();
            }
        }

    }

    /**
     * Saves the countdown fields to the "prefs" file, which onStart reads back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putLong("millisLeft", millisLeft);
        editor.putBoolean("timerRunning", timerRunning);
        editor.putLong("endTime", endTime);
        editor.apply();
    }

    /**
     * Cancelling stops the current spin, and because cancelled animations skip their end action,
     * the looping runnable is not rescheduled.
     */
    public void stopLogoRotation(){
        appIconView.animate().cancel();
    }
    /**
     * A holder of static helpers for the rating prompt; it is abstract, so it is never
     * instantiated.
     */
    public static abstract class AppRater{
        /**
         * Counts launches and records the first launch time in the "apprater" preferences, and
         * asks for a rating once both thresholds are met. Returns at once after the user chose
         * "Already Rated".
         */
        private static void rateIfDue(Context mContext) {
            final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            // The count is written on each call, so with no early return it grows by one per
            // create.
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch has been recorded yet, so the current time becomes
            // the first launch.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Check if it's time to prompt for ratings.
            if (launch_count >= 6) {
                // 259,200,000 ms is 3 × 24 × 60 × 60 × 1000. For example, a sixth launch 4 days
                // after the first shows the dialog, while a sixth launch on day 2 does not; after
                // that, every qualifying launch shows it again until "Already Rated" is chosen.
                if (System.currentTimeMillis() >= date_firstLaunch + 259200000) { // wait 3 days
                    showRateDialog(mContext, editor);
                }
            }
            // commit writes synchronously, so the new count is on disk before the dialog's buttons
            // can be used.
            editor.commit();
        }

        /**
         * Builds the rating dialog in code: a vertical layout with a message and three buttons.
         * Only "Already Rated" writes anything, through the editor passed in by rateIfDue.
         */
        public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
            final Dialog dialog = new Dialog(mContext);
            // create and show the rating dialog
            dialog.setTitle("Rate PREP CORNER");
            LinearLayout linearLayout=new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // TextView
            TextView tv = new TextView(mContext);
            tv.setText("If you enjoy using our app, please take a moment to rate it. Please give it a 5-stars rating on Google PlayStore. It will inspire us a lot.  Thanks for your support!");
            // setWidth and setHeight take pixels, so the message box has the same pixel size on
            // every screen density.
            tv.setWidth(440);
            tv.setHeight(340);
            tv.setTextSize(16);
            tv.setTextColor(Color.parseColor("#012c61"));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(10,10,10,10);
            linearLayout.addView(tv);

            // Button
            Button rateButton= new Button(mContext);
            rateButton.setBackgroundColor(Color.parseColor("#1278f2"));
            rateButton.setWidth(850);
            rateButton.setText("Rate 5-Stars");
            rateButton.setTextSize(18);
            rateButton.setTextColor(Color.parseColor("#ffffff"));
            // Clearing the transformation method keeps the label as written instead of the
            // all-caps text buttons show by default.
            rateButton.setTransformationMethod(null);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store page for this package through a market URI and then closes
                    // the dialog; no preference is written, so the prompt can return.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.exam.preparation")));
                    dialog.dismiss();
                }
            });
            linearLayout.addView(rateButton);

            Button neutralBtn= new Button(mContext);
            neutralBtn.setText("Already Rated");
            neutralBtn.setTransformationMethod(null);
            neutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets "dontshowagain" and commits, which makes rateIfDue return early on
                    // every later launch.
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
            linearLayout.addView(neutralBtn);

            Button negativeBtn= new Button(mContext);
            negativeBtn.setTransformationMethod(null);
            negativeBtn.setText("Remind me later");
            // "Remind me later" only closes the dialog, so the next launch that meets both
            // thresholds shows it again.
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            linearLayout.addView(negativeBtn);

            dialog.setContentView(linearLayout);
            dialog.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu appear.
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
