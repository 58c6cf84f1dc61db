/*
 * Runs a WebView screen for the quiz portal and connects page script to Firestore, AdMob
 * interstitials and a few native dialogs. onCreate reads the start address from the "mUrl" extra.
 * It loads that address in the WebView only when isPortalUrl accepts it, and opens any other
 * address in a Custom Tab. Page script calls the JsBridge methods through the name "Interceptor".
 * Most of these methods check the Google account, then the Firebase user, then sometimes that the
 * uid passed in matches, before they write with a batch or a transaction. They report the outcome
 * with a toast and by calling named functions back in the page. An interstitial ad is loaded when
 * the page asks for one and kept in a static field; pendingAction chooses what runs once that ad
 * is dismissed.
 */
package app.exam.preparation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import org.owasp.html.PolicyFactory;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;

import app.exam.webtabs.SwipeTouchListener;
import app.exam.webtabs.WebBridge;

/**
 * Activity that owns the WebView. Its inner classes share the activity's fields: currentUrl,
 * filePathCallback, the progress overlay, the ad and the Firestore handle.
 */
public class SubActivity extends AppCompatActivity {

    Intent articleIntent;
    private static final String TAG = MainActivity.class.getName();
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers it. Each callback must get exactly one onReceiveValue, with null meaning cancelled,
     * so it is cleared after it is answered.
     */
    private ValueCallback filePathCallback;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    /**
     * Latest address seen by the web client callbacks and the start extra; reloadPage loads it
     * again.
     */
    String currentUrl;
    /**
     * Written only by isNetworkAvailable; it keeps its old value when the connectivity check
     * throws.
     */
    boolean connected = false;
    int pageState;
    // action to run once the interstitial ad is dismissed
    int pendingAction;
    Dialog resultDialog;
    TextView attemptText, skipText, rightText, wrongText, scoreText, totalText;
    Button continueButton;
    ImageView appIcon;
    String pageTitle;
    public WebView webView;
    /**
     * Static, so a loaded ad outlives this activity instance. It is non-null only between a
     * successful load and the moment the ad is shown or fails to load.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    public int pendingCount=0;
    public TextToSpeech tts;
    /**
     * Appended after "; " to the WebView's default User-Agent in onCreate, so the pages this
     * WebView loads receive it in the header.
     */
    String userAgentSuffix = "wbcsmcqapp/8.0 (Android, Tablet1)";

    private FirebaseFirestore firestore;
    private GoogleSignInAccount account;

    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A scheme-less or relative string has a null scheme, and equalsIgnoreCase(null) is false.
        // Such a string is rejected here, as is an address like "mailto:" whose host is null.
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Lowercasing with Locale.ROOT lets "Exam.QuizPortal.Example" match, and keeps the result
        // the same on devices whose default locale changes letter case.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("quizportal.example") || host.endsWith(".quizportal.example");
    }

    /**
     * Reports true when the mobile or the Wi-Fi network is CONNECTED. For example, Wi-Fi connected
     * with mobile disconnected gives true.
     */
    public boolean isNetworkAvailable() {
        // assumed connected when the state cannot be read
        boolean result = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                //we are connected to a network
                connected = true;
            } else
                connected = false;
            result = connected;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Loads an interstitial only when the "ExamSubAds" flag in the "myuid" preferences is true.
     * The flag defaults to false, so nothing loads while the key is absent. The loaded ad is
     * stored in the static field and gets a callback that acts on pendingAction when the ad
     * closes.
     */
    public void loadInterstitialAd() {
        //must be called in ui thread
        SharedPreferences sp = getSharedPreferences("myuid", MODE_PRIVATE);
        if(sp.getBoolean("ExamSubAds",false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd iad) {
                            super.onAdLoaded(iad);
                            interstitialAd = iad;
                            // The callback is attached to the ad object itself, not to the field.
                            // Dismissal still runs after the field has been cleared in
                            // onAdShowedFullScreenContent.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    interstitialAd = null;
                                    // Each case other than 0 resets pendingAction, so a later ad
                                    // dismissal does not repeat the action. Case 3 calls back into
                                    // the page script.
                                    switch (pendingAction) {
                                        case 0: break;
                                        case 1: pendingAction = 0; startActivity(new Intent(SubActivity.this, MainActivity.class)); break;
                                        case 2: pendingAction = 0; break;
                                        case 3: webView.loadUrl("javascript:stopAllAutomation()"); pendingAction = 0; break;
                                    }

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    // Clearing the field as soon as the ad appears stops a second
                                    // call site from showing the same ad again while it is on
                                    // screen.
                                    interstitialAd = null;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load leaves the field null, so callers such as the result
                            // dialog's Continue button fall back to their no-ad path.
                            interstitialAd = null;
                        }
                    });

        }

    }

    /**
     * Retitles the toolbar and loads the favorites page when a network is up. Calling
     * setSupportActionBar again makes the new title show. When offline, only a toast appears and
     * the page is unchanged.
     */
    public void loadFavourite(MenuItem item) {
        if (isNetworkAvailable()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Favorite MCQ");
            setSupportActionBar(toolbar);
            webView.loadUrl("https://exam.quizportal.example/p/favorite-mcq.html?m=1");
        } else {
            //display error
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads currentUrl again, which is the last address recorded by the start extra or a page
     * callback. When offline, it only shows a toast.
     */
    public void reloadPage(MenuItem item) {
        if (isNetworkAvailable()) {
            webView.loadUrl(currentUrl);
        } else {
            //display error
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts MainActivity on top; this activity is not finished, so Back returns here.
     */
    public void loadHome(MenuItem item) {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Chrome client that answers page file inputs with a system picker for images and drives the
     * loading overlay from page progress.
     */
    private class FileChooserClient extends WebChromeClient {
        //FileUploading...Start
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // If an earlier request is still open, it is answered with null (cancelled) before
            // being replaced. Without this, the earlier input would never receive its one required
            // reply.
            if (SubActivity.this.filePathCallback != null) {
                SubActivity.this.filePathCallback.onReceiveValue(null);
            }
            SubActivity.this.filePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Request code 1 is the value onActivityResult matches to route the picked file back
            // to filePathCallback. Returning true tells the WebView the request is now handled
            // here.
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }
        //FileuploadingEnd

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The overlay is shown on every progress step and hidden only when progress reaches
            // 100. A load that stops short of 100 therefore leaves it visible.
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                frameLayout.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Keeps portal links inside this WebView and sends every other link to a Custom Tab, tracking
     * the address in currentUrl at each stage.
     */
    public abstract class SubWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            currentUrl = urlNewString;
            // Portal addresses stay in the WebView and show the loading overlay. Any other address
            // opens in a Custom Tab, and returning true stops the WebView from navigating to it.
            if (isPortalUrl(urlNewString)) {
                view.loadUrl(urlNewString);
                currentUrl = urlNewString;
                frameLayout.setVisibility(View.VISIBLE);
                return false;
            } else {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SubActivity.this, Uri.parse(urlNewString));
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recording the address on both start and finish keeps currentUrl right after
            // redirects that never pass through shouldOverrideUrlLoading.
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //FileuploadingStart
        if (requestCode == 1) {
            // No pending callback means no page input is waiting, so the result is dropped.
            if (filePathCallback == null) {
                return;
            }
            if (resultCode != RESULT_OK || intent == null) {
                // The callback is nulled after each answer, so a repeated result cannot answer the
                // same input twice.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
            String dataString = intent.getDataString();
            Uri[] results = null;
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        //FileuploadingEnd
    }

    /**
     * Methods that page script calls as window.Interceptor.<name>(...). They run on the WebView's
     * bridge thread rather than the main thread. That is why the dialog, ad and back calls are
     * posted to the main looper, and why several error paths go through webView.post before
     * touching the WebView. Firestore task listeners attached without an executor run on the main
     * thread, so the success and failure callbacks call the WebView directly.
     */
    public class JsBridge {
        /**
         * OWASP HTML policy applied to user text before it is stored. It keeps only the listed
         * elements and allows src only on img, class only on table and href only on a, with style
         * and target on any element. URLs are limited to the standard protocols, and style values
         * are filtered by allowStyling. Elements outside the list are dropped.
         */
        PolicyFactory  sanitizer =new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src")
                .onElements("img")
                .allowAttributes("class")
                .onElements("table")
                .allowAttributes("href")
                .onElements("a")
                .allowAttributes("style")
                .globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();
        Context context;
        /**
         * Set inside the addArticleJE transaction and read later by its success listener. It is a
         * field because the anonymous classes cannot reassign a local. If Firestore retries the
         * transaction, the value from the last run is the one committed.
         */
        Long masterSequence;

        private JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Deletes the caller's profile only when a Google account and a Firebase user exist and
         * the Firebase uid equals userId. The batch deletes Users/<uid> and UserNonProfData/<uid>
         * and decrements TotalUser on the status document in one atomic commit. If the status
         * document is missing, the update fails and neither delete happens.
         */
        @JavascriptInterface
        public void deleteProfile(String userId) {
            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String uid = usernew.getUid();
                    if (uid.equals(userId)) {
                        firestore = FirebaseFirestore.getInstance();
                        DocumentReference userDoc = firestore.collection("Users").document(uid);
                        DocumentReference dbstatusDoc = firestore.collection("DatabaseStatus").document("mydtatbasestatus220520200809");
                        DocumentReference proofDoc = firestore.collection("UserNonProfData").document(uid);
                        WriteBatch batch = firestore.batch();
                        batch.delete(userDoc);
                        batch.delete(proofDoc);
                        batch.update(dbstatusDoc, "TotalUser", FieldValue.increment(-1));
                        batch.commit().addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                // A failed commit is left to the failure listener, so this
                                // listener acts only on success. Only after the documents are gone
                                // is the Firebase Auth user deleted, and then the screen goes
                                // back.
                                if (!task.isSuccessful()) return;
                                FirebaseAuth.getInstance().getCurrentUser().delete();
                                Toast.makeText(SubActivity.this, "Your profile information deleted successfully", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }else{
                        //wrong uid
                        Toast.makeText(SubActivity.this, "Please refresh your login session", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SubActivity.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(SubActivity.this,"Please login before continue", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Replaces a reply's text with the policy-filtered replyMsg and stamps Edited with the
         * server time, after checking sign-in and that uid matches the current user. The reply
         * lives at comments/<queId>/comment/<cmntId>/Reply/<replyId>; if it does not exist, the
         * batch update fails and the failure toast shows.
         */
        @JavascriptInterface
        public void updateReply(String uid, String queId, String cmntId, String replyId, String replyMsg) {
            String repMsg = sanitizer.sanitize(replyMsg);
            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String currentUid = usernew.getUid();
                    if (currentUid.equals(uid)) {
                        firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        DocumentReference reply = firestore.collection("comments").document(queId).collection("comment").document(cmntId).collection("Reply").document(replyId);
                        batch.update(reply, "CmentMsge", repMsg);
                        batch.update(reply, "Edited", FieldValue.serverTimestamp());
                        batch.commit()
                                .addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {
                                        if (!task.isSuccessful()) return;
                                        Toast.makeText(SubActivity.this, "The comment updated successfully.", Toast.LENGTH_SHORT).show();
                                        // Tells the page to leave its edit mode once the new text
                                        // is stored.
                                        webView.loadUrl("javascript:cancelEditReply()");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        //wrong uid
                        Toast.makeText(SubActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // These branches post to the WebView so the toast and loadUrl run on the main
                    // thread rather than the bridge thread. Each then calls the page's
                    // manageLikeClickForQuestions().
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                }
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SubActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }

        /**
         * Deletes one reply after the uid check. One atomic batch removes the reply document and
         * the user's myComment entry keyed by replyId, and decrements TotalCommentByYou on both
         * Users/<uid> and questions/<queId>. If either counted document is missing, the whole
         * batch fails and nothing is deleted.
         */
        @JavascriptInterface
        public void deleteReplyJE(String userId, String queId, String cmntId, String replyId) {
            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String uid = usernew.getUid();
                    if (uid.equals(userId)) {
                        firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        DocumentReference usr = firestore.collection("Users").document(uid);
                        DocumentReference replyDoc = firestore.collection("comments").document(queId).collection("comment").document(cmntId).collection("Reply").document(replyId);
                        DocumentReference myCmnt = firestore.collection("Users").document(uid).collection("myComment").document(replyId);
                        DocumentReference quesDoc = firestore.collection("questions").document(queId);
                        batch.delete(replyDoc);
                        batch.delete(myCmnt);
                        batch.update(usr, "TotalCommentByYou", FieldValue.increment(-1));
                        batch.update(quesDoc, "TotalCommentByYou", FieldValue.increment(-1));
                        batch.commit().addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(SubActivity.this, "The comment was deleted successfully.", Toast.LENGTH_SHORT).show();
                                webView.loadUrl("javascript:cancelEditReply()");
                            }
                        })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }else{
                        //wrong uid
                        Toast.makeText(SubActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubActivity.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                }
            }else{
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SubActivity.this,"You are not logged in to this app", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }

        /**
         * Files the current user's report on a reply; the report document is keyed by the
         * reporter's uid under the reply's RReport collection. Note the parameter order:
         * reportMessage comes before reportReason. The message text is filtered and stored as
         * ReportMessage, while reportReason goes to ReporType.
         */
        @JavascriptInterface
        public void reportToReply(String questId, String cmntId, String replyId, String reportComment, String reportMessage, String reportReason) {

            // Filtering first and then trimming removes whitespace left around the kept text. An
            // input that becomes only tags or spaces turns into an empty string.
            String cmntForReport = sanitizer.sanitize(reportComment).trim();
            String reasonForReport = sanitizer.sanitize(reportMessage).trim();

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String sndrId = usernew.getUid();
                    firestore = FirebaseFirestore.getInstance();
                    DocumentReference replyReport = firestore.collection("comments").document(questId).collection("comment").document(cmntId).collection("Reply").document(replyId).collection("RReport").document(sndrId);
                    DocumentReference replyDoc = firestore.collection("comments").document(questId).collection("comment").document(cmntId).collection("Reply").document(replyId);
                    // The auto-ID review document is created once, outside the transaction
                    // function. A retried transaction therefore writes the same document instead
                    // of a second one.
                    DocumentReference commentReport = firestore.collection("commentReport").document();
                    firestore.runTransaction(new Transaction.Function<Void>() {
                        @Override
                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                            // Firestore transactions need every read before any write, so the
                            // existing report is fetched first.
                            DocumentSnapshot repRep = transaction.get(replyReport);
                            Map<String, Object> rep_data = new HashMap<>();
                            rep_data.put("UserId", sndrId);
                            rep_data.put("ProfLink", usernew.getPhotoUrl() != null ? usernew.getPhotoUrl().toString() : null);
                            rep_data.put("UserName", usernew.getDisplayName());
                            rep_data.put("Created", FieldValue.serverTimestamp());
                            rep_data.put("Status", "OPEN");
                            rep_data.put("CommentID", cmntId);
                            rep_data.put("ReplyID", replyId);
                            rep_data.put("QuestionID", questId);
                            rep_data.put("Comment", cmntForReport);
                            rep_data.put("ReporType", reportReason);
                            rep_data.put("ReportMessage", reasonForReport);

                            // A user counts toward Report at most once per reply. For example,
                            // with Report at 3, a first report sets it to 4 and adds a
                            // commentReport entry. A second report by the same user only
                            // overwrites their RReport document, and Report stays 4.
                            if (repRep.exists()) {
                                transaction.set(replyReport, rep_data);
                            } else {
                                transaction.set(replyReport, rep_data);
                                transaction.update(replyDoc, "Report", FieldValue.increment(1));
                                transaction.set(commentReport, rep_data);
                            }
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            webView.loadUrl("javascript:minimizeReportToReplyComplete()");
                            Toast.makeText(SubActivity.this, "Reported succesfully", Toast.LENGTH_LONG).show();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                }else{
                    Toast.makeText(SubActivity.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                }

            }else{
                //display error
                Toast.makeText(SubActivity.this,"You are not logged in to this app", Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * Same flow as reportToReply, one level up. The report sits under
         * comments/<questId>/comment/<cmntId>/Report/<reporter uid>, and ReplyID is the literal
         * "NA". The argument order differs here: reportReason is the fourth argument and
         * reportMessage the fifth.
         */
        @JavascriptInterface
        public void reportOnComment(String questId, String cmntId, String reportComment, String reportReason, String reportMessage) {
            Log.d(TAG,"reportOnComment called");

            String cmntForReport = sanitizer.sanitize(reportComment).trim();
            String reasonForReport = sanitizer.sanitize(reportMessage).trim();

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String sndrId = usernew.getUid();
                    firestore = FirebaseFirestore.getInstance();
                    DocumentReference commentReport = firestore.collection("comments").document(questId).collection("comment").document(cmntId).collection("Report").document(sndrId);
                    DocumentReference commentDoc = firestore.collection("comments").document(questId).collection("comment").document(cmntId);
                    DocumentReference commentReview = firestore.collection("commentReport").document();

                    firestore.runTransaction(new Transaction.Function<Void>() {
                        @Override
                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                            DocumentSnapshot cmntRep = transaction.get(commentReport);
                            Map<String, Object> rep_data = new HashMap<>();
                            rep_data.put("UserId", sndrId);
                            rep_data.put("ProfLink", usernew.getPhotoUrl() != null ? usernew.getPhotoUrl().toString() : null);
                            rep_data.put("UserName", usernew.getDisplayName());
                            rep_data.put("Created", FieldValue.serverTimestamp());
                            rep_data.put("Status", "OPEN");
                            rep_data.put("CommentID", cmntId);
                            rep_data.put("ReplyID", "NA");
                            rep_data.put("QuestionID", questId);
                            rep_data.put("Comment", cmntForReport);
                            rep_data.put("ReporType", reportReason);
                            rep_data.put("ReportMessage", reasonForReport);

                            // Only the first report from a given user increments the comment's
                            // Report count and adds a review entry; later reports replace that
                            // user's own document.
                            if (cmntRep.exists()) {
                                transaction.set(commentReport, rep_data);
                            } else {
                                transaction.set(commentReport, rep_data);
                                transaction.update(commentDoc, "Report", FieldValue.increment(1));
                                transaction.set(commentReview, rep_data);
                            }
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            webView.loadUrl("javascript:minimizeReportToCommentOnComplete()");
                            Toast.makeText(SubActivity.this, "Reported succesfully", Toast.LENGTH_LONG).show();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                }else{
                    Toast.makeText(SubActivity.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                }

            }else{
                //display error
                Toast.makeText(SubActivity.this,"You are not logged in to this app", Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * Builds and shows the full-screen score dialog on the main looper, because views cannot
         * be created from the bridge thread. The dialog cannot be cancelled by Back or an outside
         * touch, so Continue is the only way to close it.
         */
        @JavascriptInterface
        public void showResultPopUp(final int  total,final String scoreBoad,final int attempt,final int skip,final int right,final int wrong) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    resultDialog = new Dialog(SubActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    resultDialog.setContentView(R.layout.show_result);
                    resultDialog.setCancelable(false);
                    resultDialog.setCanceledOnTouchOutside(false);
                    attemptText = resultDialog.findViewById(R.id.tvAttempt);
                    skipText = resultDialog.findViewById(R.id.tvSkip);
                    rightText = resultDialog.findViewById(R.id.tvRight);
                    wrongText = resultDialog.findViewById(R.id.tvWrong);
                    scoreText = resultDialog.findViewById(R.id.tvScoreBoad);
                    totalText = resultDialog.findViewById(R.id.tvTotal);
                    appIcon = resultDialog.findViewById(R.id.iconApp);
                    continueButton = resultDialog.findViewById(R.id.btnContinue);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With an ad loaded, pendingAction 2 is set so the dismissal callback
                            // only resets it, and the ad is shown over the closing dialog. Without
                            // an ad, the dialog simply closes.
                            if(interstitialAd!=null){
                                pendingAction = 2;
                                interstitialAd.show(SubActivity.this);
                                resultDialog.dismiss();
                            }else {
                                resultDialog.dismiss();
                            }
                        }
                    });
                    // Showing a window for an activity that is already finishing can fail, so the
                    // dialog is skipped then. The text views are still filled in, since they exist
                    // as soon as the content view is set.
                    if (!isFinishing()) {
                        resultDialog.show();
                    }
                    // Values come straight from the page. For example, total 20 and attempt 15
                    // display as "TOTAL QUESTION: 20" and the ATTEMPT row ending in 15.
                    scoreText.setText(scoreBoad);
                    totalText.setText("TOTAL QUESTION: " + total);
                    attemptText.setText("ATTEMPT ..................................................... "+attempt);
                    skipText.setText("SKIP ............................................................... "+skip);
                    rightText.setText("RIGHT .............................................................. "+right);
                    wrongText.setText("WRONG ........................................................... "+wrong);
                }
            });
        }

        /**
         * Lets page script trigger Back on the main thread. It goes through this class's
         * onBackPressed, so the page's stopItNow() also runs.
         */
        @JavascriptInterface
        public void superBackUsingJS() {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    onBackPressed();
                }
            });
        }

        /**
         * Posts loadInterstitialAd to the main looper, because its own comment requires the UI
         * thread and bridge calls arrive on another thread.
         */
        @JavascriptInterface
        public void requestInterstitialAds(){
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    loadInterstitialAd();
                }
            });
        }

        /**
         * Posts an answer under an auto-ID Answers document whose ID is also stored in its
         * AnswerID field. The counters start at 0 and both timestamps are server time. When
         * anonymaStat is 1, the name becomes "Anonymas" with an empty profile link; any other
         * value uses the Firebase display name and photo, with null when there is no photo.
         */
        @JavascriptInterface
        public void submitAnswersJE(String answerTxtJE,String questId, String questionText, int anonymaStat) {
            Log.d(TAG,"submitAnswersJE called from JE");
            String answerText= sanitizer.sanitize(answerTxtJE);
            String questionTxt= sanitizer.sanitize(questionText);
            Log.d(TAG,"anonymaStat: "+anonymaStat);
            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String sendrId = usernew.getUid();
                    String proflink;
                    String userName;

                    if(anonymaStat==1){
                        userName = "Anonymas";
                        proflink = "";
                    }else{
                        userName = usernew.getDisplayName();
                        proflink = usernew.getPhotoUrl() != null ? usernew.getPhotoUrl().toString() : null;
                    }

                    /*START -----------Prepare the data----------------------------------*/
                    firestore = FirebaseFirestore.getInstance();
                    DocumentReference propfDoc = firestore.collection("UserNonProfData").document(sendrId);
                    DocumentReference ansDoc = firestore.collection("Answers").document();
                    String answerId = ansDoc.getId();
                    DocumentReference quesDoc = firestore.collection("Query").document(questId);

                    //Create a new WriteBatch
                    WriteBatch batch = firestore.batch();
                    //Set the values in the batch..
                    Map<String, Object> ansdata = new HashMap<>();
                    ansdata.put("UID", sendrId);
                    ansdata.put("UserName", userName);
                    ansdata.put("ProfLink", proflink);
                    ansdata.put("AppSource", "WBCS");
                    ansdata.put("AnswerID", answerId);
                    ansdata.put("QuestionID", questId);
                    ansdata.put("QuestionText", questionTxt);
                    ansdata.put("AnswerText", answerText);
                    ansdata.put("Created", FieldValue.serverTimestamp());
                    ansdata.put("Modified", FieldValue.serverTimestamp());
                    ansdata.put("Views", 0);
                    ansdata.put("Likes", 0);
                    ansdata.put("Report", 0);
                    ansdata.put("Comments", 0);

                    batch.set(ansDoc, ansdata);

                    // Increments Like on UserNonProfData/<uid>. If that document does not exist,
                    // the update fails and the whole batch is rejected, answer included.
                    batch.update(propfDoc, "Like", FieldValue.increment(1));

                    // The literal "NA" means the answer is not tied to a Query document. In that
                    // case the batch has two writes: the answer and the Like increment. Otherwise
                    // it also changes TotalResponase and UpVote on Query/<questId>.
                    if (!questId.equals("NA")) {
                        batch.update(quesDoc, "TotalResponase", FieldValue.increment(1));
                        batch.update(quesDoc, "UpVote", FieldValue.increment(-1));
                    }
                    //Commit the batch
                    batch.commit()
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (!task.isSuccessful()) return;
                                    Toast.makeText(SubActivity.this, "Your query posted successfully", Toast.LENGTH_SHORT).show();
                                    // Back runs first; the page callback is posted afterwards, so
                                    // it executes on a later main-loop pass once back handling has
                                    // run.
                                    onBackPressed();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:answerSumittedSuccessfully()");
                                        }
                                    });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                } else {
                    Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                }
                /*END -----------Prepare the data----------------------------------*/

            } else {
                Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Publishes a short note and appends it to two index lists inside one transaction.
         * subjectCode must be a decimal integer; otherwise parseInt throws before any sign-in
         * check, and nothing is written.
         */
        @JavascriptInterface
        public void addArticleJE(String articleHeading, String articleBody, String subjectCode) {
            Log.d(TAG,"ArticleHeading: "+articleHeading);
            Log.d(TAG,"ArticleBody: "+articleBody);
            Log.d(TAG,"SubjectCode: "+subjectCode);
            String removeCharBody = sanitizer.sanitize(articleBody);
            String headRemoveChar = sanitizer.sanitize(articleHeading);
            Log.d(TAG,"ArticleHeading Sanitized: "+headRemoveChar);
            Log.d(TAG,"ArticleBody Sanitized: "+removeCharBody);
            Integer strSubCodeInt = Integer.parseInt(subjectCode);
            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);

            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String uid = usernew.getUid();
                    firestore = FirebaseFirestore.getInstance();
                    // indexAll/0 holds the master list, and indexAll/<subject code> holds that
                    // subject's list. Each has a "sequence" counter and an "html" string that
                    // grows by one li per note.
                    DocumentReference masterDoc = firestore.collection("indexAll").document(String.valueOf(0));
                    DocumentReference subjectDoc = firestore.collection("indexAll").document(String.valueOf(strSubCodeInt));
                    DocumentReference profUserId = firestore.collection("Users").document(uid);
                    firestore.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            DocumentSnapshot masterSnap = transaction.get(masterDoc);
                            DocumentSnapshot subSnap = transaction.get(subjectDoc);
                            //update masterSeq
                            masterSequence = masterSnap.getLong("sequence") + 1;
                            Log.d(TAG,"masterSeq: "+masterSequence);
                            //update subjectSeq
                            Long subjectSeq = subSnap.getLong("sequence") + 1;
                            Log.d(TAG,"subjectSeq: "+subjectSeq);
                            //updata indexAll masterIndex
                            String masterIndex = masterSnap.getString("html");
                            //updata indexAll subjectIndex
                            String subjectIndex = subSnap.getString("html");
                            // Example: master sequence 41 and subject sequence 7 become 42 and 8.
                            // The master list gains an li calling loadArticle(42), the subject
                            // list gains one calling loadArticle(8), and the note is stored as
                            // article/42.
                            String masterHtml = "<li class=\"myAList\" onclick = \"loadArticle(" + masterSequence + ")\">" + headRemoveChar.trim() + "</li>";
                            String subjHtml = "<li class=\"myAList\" onclick = \"loadArticle(" + subjectSeq + ")\">" + headRemoveChar.trim() + "</li>";
                            String finalmaster = masterIndex + masterHtml;
                            String finalSub = subjectIndex + subjHtml;
                            transaction.update(masterDoc, "html", finalmaster);
                            transaction.update(subjectDoc, "html", finalSub);
                            transaction.update(masterDoc, "sequence", masterSequence);
                            transaction.update(subjectDoc, "sequence", subjectSeq);
                            Log.d(TAG,"masterIndex: "+finalmaster);
                            Log.d(TAG,"subjectIndex: "+finalSub);

                            //updata article
                            DocumentReference articleRef = firestore.collection("article").document(String.valueOf(masterSequence));
                            Map<String, Object> articleData = new HashMap<>();
                            articleData.put("masterSeq", masterSequence);
                            articleData.put("subjectSeq", subjectSeq);
                            articleData.put("UID", uid);
                            articleData.put("userName", usernew.getDisplayName());
                            // The photo comes from the Google account, not the Firebase user, and
                            // is null when there is none.
                            articleData.put("profURL", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                            articleData.put("body", removeCharBody);
                            articleData.put("bookMarks", 0);
                            articleData.put("comments", 0);
                            articleData.put("created", FieldValue.serverTimestamp());
                            articleData.put("heading", headRemoveChar);
                            articleData.put("likes", 0);
                            articleData.put("modified", FieldValue.serverTimestamp());
                            articleData.put("report", 0);
                            articleData.put("share", 0);
                            articleData.put("subjectCode", strSubCodeInt);
                            transaction.set(articleRef, articleData);
                            transaction.update(profUserId, "TotalNotePosted", FieldValue.increment(1));
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(SubActivity.this, "Short Note Posted Successfully!", Toast.LENGTH_SHORT).show();
                            // Opens the new note in the page using the master number written by
                            // the committed transaction.
                            webView.loadUrl("javascript:loadMyCurrentArticle("+masterSequence+")");
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                } else {
                    Toast.makeText(SubActivity.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(SubActivity.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Adds a multiple-choice question whose document ID and numbers come from two counter
         * documents, updated in one transaction. examCode, examYear and subCode must parse as
         * integers, or parseInt throws and nothing is written. The filtered text fields are
         * trimmed, except the question text.
         */
        @JavascriptInterface
        public void addQuestionJE(String jsonString,String examCode,String examYear,String subCode,String questionTxt,String optionATxt,String optionBTxt,String optionCTxt,String optionDTxt,String correctAnsTxt,String explainText) {
            //get sanitize data
            String questDatClean = sanitizer.sanitize(questionTxt);
            String optAClean = sanitizer.sanitize(optionATxt).trim();
            String optBClean = sanitizer.sanitize(optionBTxt).trim();
            String optCClean = sanitizer.sanitize(optionCTxt).trim();
            String optDClean = sanitizer.sanitize(optionDTxt).trim();
            String correctAnsClean = sanitizer.sanitize(correctAnsTxt).trim();
            String explainClean = sanitizer.sanitize(explainText).trim();
            int examCodeInt = Integer.parseInt(examCode);
            int examYearInt = Integer.parseInt(examYear);
            int subCodeInt = Integer.parseInt(subCode);

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);

            if (account != null) {
                FirebaseUser usernew = FirebaseAuth.getInstance().getCurrentUser();
                if (usernew != null) {
                    String uid = usernew.getUid();
                    // The counter field name is built from the raw subCode string, so it must
                    // match the field names in the counter documents exactly.
                    String subName = "sub" + subCode;
                    firestore = FirebaseFirestore.getInstance();
                    DocumentReference examWiseForWeb = firestore.collection("examWiseData").document(examCode);
                    DocumentReference examWiseIdForAnd = firestore.collection("examWiseData").document(String.valueOf(0));
                    firestore.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            // examWiseData/<examCode> counts questions for one exam and
                            // examWiseData/0 counts them across all exams. Each holds "total" and
                            // one "sub<code>" field per subject, and both are read before any
                            // write.
                            DocumentSnapshot examSnap = transaction.get(examWiseForWeb);
                            long examWiseMasterSeq = examSnap.getLong("total") + 1;
                            long examWiseSubjSeq = examSnap.getLong(subName) + 1;
                            DocumentSnapshot zeroSnap = transaction.get(examWiseIdForAnd);
                            long masterQid = zeroSnap.getLong("total") + 1;
                            long subjectQid = zeroSnap.getLong(subName) + 1;
                            // Example: doc 0 has total 500 and sub3 120, and exam doc 12 has total
                            // 80 and sub3 15. With subCode "3", the result is question "501" with
                            // SubjectQID 121, ExamWiseMasterSeq 81 and ExamWiseSubjectSeq 16, and
                            // all four counters are stored back.
                            DocumentReference questionDoc = firestore.collection("questions").document(String.valueOf(masterQid));
                            DocumentReference profUserId = firestore.collection("Users").document(uid);
                            Map<String, Object> quesdata = new HashMap<>();
                            quesdata.put("UID", uid);
                            quesdata.put("UserName", usernew.getDisplayName());
                            quesdata.put("ProfLink", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                            quesdata.put("MasterQID", masterQid);
                            quesdata.put("SubjectQID", subjectQid);
                            quesdata.put("ExamWiseMasterSeq", examWiseMasterSeq);
                            quesdata.put("ExamWiseSubjectSeq", examWiseSubjSeq);
                            quesdata.put("Question", questDatClean);
                            quesdata.put("OptionsA", optAClean);
                            quesdata.put("OptionsB", optBClean);
                            quesdata.put("OptionsC", optCClean);
                            quesdata.put("OptionsD", optDClean);
                            quesdata.put("CorrectAnswer", correctAnsClean);
                            quesdata.put("Explanation", explainClean);
                            quesdata.put("SubjectCode", subCodeInt);
                            quesdata.put("ChapterCode", 0);
                            quesdata.put("ExamCode", examCodeInt);
                            quesdata.put("ExamYear", examYearInt);
                            quesdata.put("Likes", 0);
                            quesdata.put("Comment", 0);
                            quesdata.put("Favorite", 0);
                            quesdata.put("Report", 0);
                            quesdata.put("created", FieldValue.serverTimestamp());
                            transaction.set(questionDoc, quesdata);
                            // The counters are written back with the exact values used in the
                            // question, inside the same transaction. Two concurrent posts
                            // therefore cannot both take number 501; Firestore retries one of
                            // them.
                            transaction.update(examWiseIdForAnd, "total", masterQid);//masterQid is Long incremental value
                            transaction.update(examWiseIdForAnd, subName, subjectQid);
                            transaction.update(examWiseForWeb, "total", examWiseMasterSeq);//update total question in database of course
                            transaction.update(examWiseForWeb, subName, examWiseSubjSeq);//updata the total for subject
                            transaction.update(profUserId, "TotalQuestionPosted", FieldValue.increment(1));
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(SubActivity.this, "Questions Submitted Successfully", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                } else {
                    Toast.makeText(SubActivity.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SubActivity.this,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The page's stopItNow() is queued before the default back handling, which may finish the
        // activity.
        webView.loadUrl("javascript:stopItNow()");
        super.onBackPressed();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        articleIntent = new Intent(this,ArticleActivity.class);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = findViewById(R.id.webview);
        RelativeLayout subLayout = findViewById(R.id.subRLayout);

        PolicyFactory sanitizer = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src")
                .onElements("img")
                .allowAttributes("class")
                .onElements("table")
                .allowAttributes("href")
                .onElements("a")
                .allowAttributes("style")
                .globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();

        // Swipes become page calls: right runs functionDecByJSIF() and left runs
        // functionIncByJSIF(). A tap keeps the parent's handling.
        webView.setOnTouchListener(new SwipeTouchListener(getApplicationContext()) {

            @Override
            public void onTap() {
                super.onTap();
            }

            @Override
            public void onSwipeRight() {
                webView.loadUrl("javascript:functionDecByJSIF()");
            }

            @Override
            public void onSwipeLeft() {
                webView.loadUrl("javascript:functionIncByJSIF()");
            }

        });

        // "mUrl" is the address to open and "mTitle" the toolbar text. currentUrl starts from the
        // extra so reloadPage works before any page callback fires.
        Intent intent = getIntent();
        String url = intent.getStringExtra("mUrl");
        pageTitle = intent.getStringExtra("mTitle");
        currentUrl = url;
        pageState = 0;
        //---------------here add progress bar at loading--------------
        frameLayout = findViewById(R.id.frameLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        SharedPreferences sp = getSharedPreferences("myuid", MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        int appVersionCode = sp.getInt("AppVersionCode",0);
        boolean isSubscribed = sp.getBoolean("Subscriber",false);
        boolean isPurchased = sp.getBoolean("PurchasedUser",false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The two nested small tags shrink the title text when Html.fromHtml renders it.
        toolbar.setTitle(Html.fromHtml("<small><small>"+pageTitle+"</small></small>"));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));
        WebSettings webSettings = webView.getSettings();
        final String userAgentCurrent =  webView.getSettings().getUserAgentString();
        // The current default User-Agent is read first so the suffix is added to it rather than
        // replacing it.
        webView.getSettings().setUserAgentString(userAgentCurrent +"; "+userAgentSuffix);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new SubErrorClient(SubActivity.this));
        // Page script sees two objects: WebBridge as AndroidRequestHandler and JsBridge as
        // Interceptor. JsBridge is given the application context, but its methods use the activity
        // itself for toasts, dialogs and sign-in lookups.
        webView.addJavascriptInterface(new WebBridge(SubActivity.this,webView),"AndroidRequestHandler");
        webView.addJavascriptInterface(new JsBridge(this.getApplicationContext()), "Interceptor");
        webSettings.setAllowFileAccess(true);

        // Only portal addresses open inside this WebView, the one that carries the bridges; any
        // other start address goes to a Custom Tab.
        if(isPortalUrl(url)){
            webView.loadUrl(url);
        }else{
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(url));
        }


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                frameLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if(newProgress == 100) {
                    frameLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }


        });
        // FileChooserClient handles both the image picker and the progress overlay.
        webView.setWebChromeClient(new FileChooserClient());


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.submenu, menu);
        // Returning true makes the inflated submenu appear.
        return true;
    }

    @Override
    protected void onDestroy(){
        // Sends stopItNow() to the page before teardown, then stops and releases the
        // text-to-speech engine if one was created.
        webView.loadUrl("javascript:stopItNow()");
        if(tts!=null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignIn.getLastSignedInAccount(this);
    }
}
