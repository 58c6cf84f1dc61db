/*
 * Hosts a WebView for portal pages and lets their scripts write to Firestore for the signed-in
 * user through a JavaScript bridge. onCreate takes a URL and title from the launching intent and
 * configures the WebView and its two script-visible objects. It then either loads the URL in
 * place, when its host belongs to the portal domain, or opens it in a Custom Tab. Each JsBridge
 * method re-reads the Google account and Firebase user, sanitizes page-supplied HTML, and commits
 * a batch or transaction; it reports back through toasts and javascript: URLs that call functions
 * the page must define. currentUrl is shared by the navigation callbacks, which update it, and the
 * reload menu action, which reads it; fileCallback links onShowFileChooser to onActivityResult
 * under request code 1.
 */
package app.exam.preparation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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

import app.exam.webtabs.SwipeTouchListener;
import app.exam.webtabs.WebBridge;
import org.owasp.html.PolicyFactory;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;

public class AdsFree extends AppCompatActivity {
    /**
     * Read from the "mTitle" extra in onCreate and shown in the toolbar inside two small tags.
     */
    String pageTitle;
    /**
     * Tag for the Log.d calls in JsBridge; it is built from MainActivity's class name, so these
     * entries appear under that activity's tag.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Appended after "; " to the WebView's default user agent in onCreate, so every request from
     * this WebView carries it in its User-Agent header.
     */
    String userAgentSuffix = "wbcsmcqapp/8.0 (Android, Tablet1)";
    /**
     * Reset to 0 in onCreate and incremented once per URL passed to
     * BaseWebViewClient.shouldOverrideUrlLoading, whichever branch that URL takes.
     */
    int navigationCount;
    /**
     * Overlay shown while a page loads; the progress handlers show it on each update and hide it
     * when progress reaches 100.
     */
    private FrameLayout loadingLayer;
    private ProgressBar progressBar;
    public WebView webView;
    /**
     * Starts as the intent URL and is then overwritten by BaseWebViewClient on page start, finish
     * and intercepted navigation; reloadPage loads whatever value it holds.
     */
    String currentUrl;
    public int state = 0;
    /**
     * Result of the last completed connectivity check; it keeps its earlier value when
     * isNetworkAvailable hits an exception.
     */
    boolean isOnline = false;
    /**
     * Callback for the page's pending file input. onShowFileChooser sets it and onActivityResult
     * answers and clears it, and at most one request is outstanding at a time.
     */
    private ValueCallback fileCallback;
    Toolbar toolbar;
    /**
     * Overwritten by every bridge method with the last signed-in Google account; the value is per
     * call and is not kept as session state.
     */
    private GoogleSignInAccount account;
    /**
     * Assigned FirebaseFirestore.getInstance() by each bridge method before it builds document
     * references.
     */
    private FirebaseFirestore firestore;


    /**
     * Reports connected when either the mobile or the Wi-Fi NetworkInfo is in state CONNECTED.
     * available starts as true and the catch block is empty, so any exception returns true. One
     * example is a null NetworkInfo for a network type the device lacks.
     */
    public boolean isNetworkAvailable() {
        boolean available = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // The || short-circuits: the Wi-Fi state is queried only when mobile is not connected,
            // so a device on mobile data never reaches the Wi-Fi lookup.
            if(       connectivityManager.getNetworkInfo
                    (ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    connectivityManager.getNetworkInfo
                            (ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
            {

                isOnline = true;
            }
            else {
                isOnline = false;
            }
            // Reached only when both lookups completed without throwing; otherwise the initial
            // true is returned.
            available = isOnline;
        }
        catch (Exception e) {
        }
        return available;
    }

    /**
     * Decides whether a URL stays inside the WebView. The host must equal the portal domain or end
     * with a dot followed by that domain, so a subdomain passes. A different host that happens to
     * end with the same letters without the dot boundary fails.
     */
    private boolean isPortalUrl(String url) {
        String host = Uri.parse(url).getHost();
        // Opaque or relative strings, such as about:blank or a bare path, parse without a host,
        // and these are treated as outside the portal.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("prep-portal.example") || host.endsWith(".prep-portal.example");
    }

    /**
     * Menu action that opens the fixed favourites page when a network is reported. Offline, it
     * only shows a toast, and the title and current page are left as they were.
     */
    public void loadFavourite(MenuItem item) {
            if (isNetworkAvailable()) {
                // The title is changed before setSupportActionBar is called again with the same
                // toolbar.
                toolbar.setTitle("Favorite MCQ");
                setSupportActionBar(toolbar);
                webView.loadUrl("https://exam.prep-portal.example/p/favorite-mcq.html?m=1");
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
            }
    }




    /**
     * Finishes the file selection begun in onShowFileChooser, which uses request code 1. Results
     * for other request codes, or arriving with no pending callback, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && fileCallback != null) {
            // A cancelled chooser gives RESULT_CANCELED and usually null data; both end in the
            // null branch, which tells the WebView the selection was cancelled.
            if (data != null && resultCode == RESULT_OK) {
                String dataString = data.getDataString();
                Uri[] results = null;
                if (dataString != null) {
                    // Only the single URI from getDataString is forwarded; when the result carries
                    // none, results stays null and the page sees a cancelled selection.
                    results = new Uri[]{Uri.parse(dataString)};
                }
                fileCallback.onReceiveValue(results);
                // Clearing the field keeps a later result from reaching a callback that has
                // already been answered.
                fileCallback = null;
            } else {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_free);

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = findViewById(R.id.webview);




        RelativeLayout relativeLayout = findViewById(R.id.subRLayout);




        final PolicyFactory sanitizer = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY,
                        "b",
                        "h1", "h2", "h3",
                        "i", "u",
                        "em", "strong",
                        "img", "a",
                        "sub", "sup",
                        "p", "br",
                        "ul", "ol", "li",
                        "span",
                        "blockquote",
                        "table", "tbody","th", "tr", "td"
                )
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols().allowStyling().toFactory();

        // Horizontal swipes on the WebView run page functions through javascript: URLs, and the
        // loaded page must define functionIncByJSIF and functionDecByJSIF for the swipes to have
        // any effect.
        webView.setOnTouchListener(new SwipeTouchListener(getApplicationContext()){
            @Override
            public void onTap(){

                super.onTap();
            }
            @Override
            public void onSwipeLeft() {
                webView.loadUrl("javascript:functionIncByJSIF()");
            }

            @Override
            public void onSwipeRight() {
                webView.loadUrl("javascript:functionDecByJSIF()");
            }
        });
        

        Intent intent = getIntent();
        // Both extras come from the launching intent; getStringExtra returns null when an extra is
        // absent.
        String url = intent.getStringExtra("mUrl");
        pageTitle =  intent.getStringExtra("mTitle");
        currentUrl = url;
        // Counter for this screen's navigations starts at zero on every creation, including
        // recreation after a configuration change.
        navigationCount = 0;


        loadingLayer = findViewById(R.id.frameLayout);

        progressBar =  findViewById(R.id.progressBar);
        // Matches the 0 to 100 range that WebChromeClient.onProgressChanged reports.
        progressBar.setMax(100);

        toolbar = findViewById(R.id.toolbar);
        // Html.fromHtml renders the two small tags as reduced text size. pageTitle is inserted
        // unescaped, so any markup it contains is interpreted, and a missing title shows the text
        // "null".
        toolbar.setTitle(Html.fromHtml("<small><small>"+pageTitle+"</small></small>"));
        setSupportActionBar(toolbar);
        // The colour is applied to the toolbar after it has become the support action bar.
        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion listener is empty, so nothing in this activity waits for the Mobile
            // Ads SDK to finish initializing.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        // Same view id as the earlier lookup, so this returns the same WebView instance.
        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        String currentUA= webView.getSettings().getUserAgentString();
        // Result is the default agent string, then "; ", then userAgentSuffix.
        webView.getSettings().setUserAgentString(currentUA+"; "+userAgentSuffix);
        // Wide viewport plus overview mode lays the page out at the width its viewport meta tag
        // asks for, then zooms out so that width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Page lifecycle, navigation and error callbacks go to AdsErrorClient, which is given this
        // activity.
        webView.setWebViewClient(new AdsErrorClient(AdsFree.this));
        // JavaScript must be on for the page to call the bridge objects and for the javascript:
        // URLs used by the swipes and bridge callbacks.
        webSettings.setJavaScriptEnabled(true);
        // DOM storage enables localStorage and sessionStorage for the loaded pages.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Page scripts reach these two objects as window.AndroidRequestHandler and window.AdsFree.
        // Their @JavascriptInterface methods are called on a WebView background thread, not the UI
        // thread.
        webView.addJavascriptInterface(new WebBridge(this, webView), "AndroidRequestHandler");
        webView.addJavascriptInterface(new JsBridge(getApplicationContext()), "AdsFree");

        webSettings.setAllowFileAccess(true);


        // Portal URLs load in this WebView; any other URL opens in a Custom Tab over this
        // activity, and the WebView is left without a page.
        if (isPortalUrl(url)) {
            // load in the webview
            webView.loadUrl(url);
        } else {
            // launch a new browser with chrome customtab
            // initialise a CustomTabIntent.Builder
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            // Once ready, call CustomTabsIntent.Builder.build() to create a CustomTabsIntent
            CustomTabsIntent customTabsIntent = builder.build();

            // and launch the desired Url with CustomTabsIntent.launchUrl()
            customTabsIntent.launchUrl(AdsFree.this, Uri.parse(url));
        }

        // A WebView holds one WebChromeClient, so the client set at the end of onCreate replaces
        // this one. That later client repeats this progress handling and adds file chooser
        // support.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay is shown on every update and hidden when progress reaches 100. For
                // example, updates of 10, 60 and 100 leave it visible twice and then gone.
                loadingLayer.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    loadingLayer.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebChromeClient(new FileChooserChromeClient());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates the submenu resource, and returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.submenu, menu);
        return true;
    }
    /**
     * Menu action that reloads by loading currentUrl again rather than calling webView.reload. It
     * therefore goes to the last URL recorded by the navigation callbacks, or the intent URL if
     * none has been recorded.
     */
    public void reloadPage(MenuItem item){
        if(isNetworkAvailable() ) {
            webView.loadUrl(currentUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Menu action that uses the same path as the system back button.
     */
    public void loadHome(MenuItem item){
        onBackPressed();
    }



    /**
     * Chrome client installed last in onCreate; it drives the loading overlay and answers file
     * input requests from the page with an image picker.
     */
    private class FileChooserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingLayer.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                loadingLayer.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Before storing the new callback, any callback still pending is answered with null, so
         * the earlier request is cancelled rather than left open. Returning true tells the WebView
         * this activity will answer the callback, which happens in onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "File Chooser");
            // Request code 1 is the value onActivityResult checks before delivering the result to
            // fileCallback.
            startActivityForResult(chooserIntent, 1);
            return true;
        }
    }


    /**
     * loadHome, superBackUsingJS and the success handlers of deleteProfile, addQuestionJE and
     * submitAnswersJE all route through here, so a change to back handling affects all of them.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    /**
     * Object exposed to page scripts as window.AdsFree. Most methods share one pattern: refresh
     * account, require both a Google account and a Firebase user, sanitize text, then commit
     * Firestore writes atomically. Task listeners registered without an executor run on the main
     * thread, so the toasts and webView.loadUrl calls inside them run on the UI thread.
     */
    public class JsBridge {
        Context context;
        /**
         * Whitelist policy: only the listed formatting, heading, list, table, link and image
         * elements survive. img keeps src, a keeps href and table keeps class, while style and
         * target may appear on any element, with CSS limited by allowStyling. URLs are limited to
         * the standard protocols http, https and mailto. For example, a paragraph carrying an
         * onclick attribute and a script child comes out as the bare paragraph text.
         */
        PolicyFactory sanitizer = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY,
                        "b",
                        "h1", "h2", "h3",
                        "i", "u",
                        "em", "strong",
                        "img", "a",
                        "sub", "sup",
                        "p", "br",
                        "ul", "ol", "li",
                        "span",
                        "blockquote",
                        "table", "tbody","th", "tr", "td"
                )
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols().allowStyling().toFactory();

        /**
         * A field rather than a local so the transaction function in addArticleJE can assign it
         * and the later success listener can read it. It holds the value from the most recent run
         * of that function.
         */
        Long masterSequence;



        /**
         * Receives the application context from onCreate.
         */
        private JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Removes the signed-in user's Firestore profile and then their Firebase Auth account. The
         * userId from the page must match the current Firebase uid. One batch deletes the Users
         * and UserNonProfData documents and decrements TotalUser, so either all three writes apply
         * or none do.
         */
        @JavascriptInterface
        public void deleteProfile(String userId ){

            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    Toast.makeText(AdsFree.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String uid = currentUser.getUid();
                // A page still holding another user's id is refused here before any write is
                // built.
                if( !uid.equals(userId)){
                    Toast.makeText(AdsFree.this, "Please refresh your login session", Toast.LENGTH_SHORT).show();
                    return;
                }
                firestore = FirebaseFirestore.getInstance();

                final DocumentReference deleteUser =  firestore.collection("Users").document(uid);
                final DocumentReference updateTotalUser = firestore.collection("DatabaseStatus").document("mydtatbasestatus220520200809");
                final DocumentReference deleteUserNP = firestore.collection("UserNonProfData").document(uid);
                WriteBatch batch = firestore.batch();
                // Firestore deletes succeed even when the document does not exist, so a user
                // without a UserNonProfData document can still be removed.
                batch.delete(deleteUser);
                batch.delete(deleteUserNP);
                // Unlike the deletes, update needs an existing document; if the status document is
                // missing, the whole batch fails and nothing is deleted.
                batch.update(updateTotalUser, "TotalUser", FieldValue.increment(-1));
                batch.commit()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // onComplete also runs on failure, and the early return keeps the
                                // account deletion and navigation to successful commits; the
                                // failure listener shows the error toast.
                                if (!task.isSuccessful()) return;
                                // The Auth deletion runs asynchronously, and the toast and back
                                // navigation go ahead without waiting for it.
                                FirebaseAuth.getInstance().getCurrentUser().delete();
                                Toast.makeText(AdsFree.this, "Your profile information deleted successfully", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else{
                Toast.makeText(AdsFree.this, "Please login before continue", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Lets the page trigger back navigation. The call is posted to the main looper because
         * bridge methods run on a background thread, and activity navigation has to run on the UI
         * thread.
         */
        @JavascriptInterface
        public void superBackUsingJS(){
            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        /**
         * Stores a new MCQ with globally and per-exam sequential numbering. Text fields are
         * sanitized; all except the question are also trimmed. exam, year and subjectCode must be
         * decimal integers: Integer.parseInt throws NumberFormatException before any sign-in check
         * or write.
         */
        @JavascriptInterface
        public void addQuestionJE(String subject, String exam, String year, String subjectCode, String question, String OptionA, String OptionB, String OptionC, String OptionD, String Corr_Ans, String Explanation){

            // Field name built from the raw string. For example, subjectCode "07" uses field
            // "sub07" while SubjectCode is stored as 7, so the page's codes must match the field
            // names already in the counter documents.
            final String subCode = "sub"+subjectCode;
            final String ques = sanitizer.sanitize(question);
            final String optA = sanitizer.sanitize(OptionA).trim();
            final String optB = sanitizer.sanitize(OptionB).trim();
            final String optC = sanitizer.sanitize(OptionC).trim();
            final String optD = sanitizer.sanitize(OptionD).trim();
            final String corrAns = sanitizer.sanitize(Corr_Ans).trim();
            final String expln = sanitizer.sanitize(Explanation).trim();
            final Integer examCode = Integer.parseInt(exam);
            final Integer examYear = Integer.parseInt(year);
            final Integer subjectCodeInt = Integer.parseInt(subjectCode);
            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if(account!=null){
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser == null){
                    Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String uid = currentUser.getUid();
                firestore = FirebaseFirestore.getInstance();


                // The examWiseData document named by the exam code holds that exam's counters;
                // document "0" holds the global counters. Both must already hold a numeric "total"
                // and the subCode field.
                final DocumentReference examWiseRef = firestore.collection("examWiseData").document(exam);
                final DocumentReference examWiseMasterRef = firestore.collection("examWiseData").document(String.valueOf(0));


                // The transaction reads all counters before writing. Firestore reruns the function
                // when the documents change concurrently, so each run reads fresh values and two
                // submissions cannot get the same numbers.
                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        //exam wise sequential index
                        DocumentSnapshot examRef = transaction.get(examWiseRef);
                        // getLong returns null for a missing field, and unboxing it for the + 1
                        // throws. The transaction then fails, nothing is written, and the failure
                        // toast appears.
                        long newSeqForExam = examRef.getLong("total") + 1;
                        long newSeqForSubjectExam = examRef.getLong(subCode) +1;

                        DocumentSnapshot examMasterSnapshot = transaction.get(examWiseMasterRef);
                        // Worked example: a global total of 1000 and sub7 of 40 give MasterQID
                        // 1001 and SubjectQID 41; a per-exam total of 75 and sub7 of 9 give
                        // sequences 76 and 10.
                        long newQidMC = examMasterSnapshot.getLong("total") + 1;
                        long newQidSubMc = examMasterSnapshot.getLong(subCode) + 1;


                        // The question's document id is the new global total as a string, so in
                        // the example above the question is written to questions/1001.
                        DocumentReference questionRef = firestore.collection("questions").document(String.valueOf(newQidMC));
                        DocumentReference updateTotalQuestionPosted = firestore.collection("Users").document(uid);


                        Map<String, Object> questionInfo = new HashMap<>();
                        questionInfo.put("UID",uid);
                        // Display name comes from the Firebase user, but the photo link on the
                        // next line comes from the Google account; either can be null.
                        questionInfo.put("UserName", currentUser.getDisplayName());
                        questionInfo.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                        questionInfo.put("MasterQID", newQidMC);
                        questionInfo.put("SubjectQID", newQidSubMc);


                        questionInfo.put("ExamWiseMasterSeq", newSeqForExam);
                        questionInfo.put("ExamWiseSubjectSeq", newSeqForSubjectExam);


                        questionInfo.put("Question",ques);
                        questionInfo.put("OptionsA",optA);
                        questionInfo.put("OptionsB",optB);
                        questionInfo.put("OptionsC",optC);
                        questionInfo.put("OptionsD",optD);
                        questionInfo.put("CorrectAnswer",corrAns);
                        questionInfo.put("Explanation",expln);
                        questionInfo.put("SubjectCode",subjectCodeInt);
                        questionInfo.put("ChapterCode",0);
                        questionInfo.put("ExamCode",examCode);
                        questionInfo.put("ExamYear",examYear);
                        questionInfo.put("Likes",0);
                        questionInfo.put("Comment",0);
                        questionInfo.put("Favorite",0);
                        questionInfo.put("Report",0);
                        // Resolved to the server's commit time, not the device clock.
                        questionInfo.put("created",FieldValue.serverTimestamp());

                        transaction.set(questionRef, questionInfo);
                        // Writing back the incremented counters makes the next submission continue
                        // from them; these writes and the question insert commit together or not
                        // at all.
                        transaction.update(examWiseMasterRef, "total", newQidMC);
                        transaction.update(examWiseMasterRef, subCode, newQidSubMc);

                        transaction.update(examWiseRef, "total", newSeqForExam);
                        transaction.update(examWiseRef, subCode, newSeqForSubjectExam);


                        // Also inside the transaction, so a missing Users document fails the whole
                        // submission.
                        transaction.update(updateTotalQuestionPosted, "TotalQuestionPosted", FieldValue.increment(1));

                        // success
                        return null;
                    }
                })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(AdsFree.this, "Questions Submitted Successfully", Toast.LENGTH_SHORT).show();
                                // Runs on the main thread after the commit and leaves the screen
                                // once the question is stored.
                                onBackPressed();

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else{
                Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Replaces a reply's text with the sanitized commentText and stamps Edited with the server
         * time. The page-supplied uidVerified must equal the current Firebase uid. The reply's
         * document path is built from the question, comment and reply ids.
         */
        @JavascriptInterface
        public void updateReply(String uidVerified, final String questionID, final String commentId, final String replyId, String commentText){

            final String uId = uidVerified;
            final String qID = questionID;
            final String cId = commentId;
            final String rId = replyId;
            final String comment = sanitizer.sanitize(commentText);

            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account!= null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    // The call is posted to the WebView because bridge methods run off the UI
                    // thread and WebView methods must be called on it; the page's
                    // manageLikeClickForQuestions is then run.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdsFree.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                    return;
                }
                final String uid = currentUser.getUid();
                if (!uid.equals(uId)){
                    Toast.makeText(AdsFree.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    return;
                }

                firestore = FirebaseFirestore.getInstance();

                WriteBatch batch = firestore.batch();

                final DocumentReference replyRef = firestore.collection("comments")
                        .document(qID)
                        .collection("comment")
                        .document(cId)
                        .collection("Reply")
                        .document(rId);
                // Both fields go into one batch; update requires the reply document to exist, so
                // for a missing reply neither field is written.
                batch.update(replyRef, "CmentMsge", comment);
                batch.update(replyRef, "Edited", FieldValue.serverTimestamp());
                batch.commit()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(AdsFree.this, "The comment updated successfully.", Toast.LENGTH_SHORT).show();
                                // Tells the page to close its edit state after a successful
                                // update.
                                webView.loadUrl("javascript:cancelEditReply()");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });



            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdsFree.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }

        /**
         * Deletes one reply and reverses the counters tied to it. One batch removes the reply and
         * the user's myComment entry, which is keyed by the same reply id, and decrements
         * TotalCommentByYou on both the user and the question. The page-supplied uid must match
         * the signed-in uid.
         */
        @JavascriptInterface
        public void deleteReplyJE(String uidVerified, String qID, String cId, String rID){

            final String uId = uidVerified;
            final String queId = qID;
            final String cmtId = cId;
            final String rpId = rID;
            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account!= null){
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdsFree.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                    return;
                }
                final String uid = currentUser.getUid();
                if (!uid.equals(uId)){
                    Toast.makeText(AdsFree.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    return;
                }
                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();

                final DocumentReference deleteReplyRef = firestore.collection("comments")
                        .document(queId)
                        .collection("comment")
                        .document(cmtId)
                        .collection("Reply")
                        .document(rpId);

                final DocumentReference updateTotalCommentPosted = firestore.collection("Users")
                        .document(uid);

                final DocumentReference myCommentRef = firestore.collection("Users")
                        .document(uid)
                        .collection("myComment")
                        .document(rID);

                final DocumentReference updateQuestionRef = firestore.collection("questions").document(queId);

                // The deletes succeed even for missing documents, but either update fails the
                // batch if its target document does not exist. For example, with no questions
                // document for queId, the reply is not deleted either.
                batch.delete(deleteReplyRef);
                batch.delete(myCommentRef);
                batch.update(updateTotalCommentPosted,"TotalCommentByYou", FieldValue.increment(-1));
                batch.update(updateQuestionRef, "TotalCommentByYou", FieldValue.increment(-1));

                batch.commit()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(AdsFree.this, "The comment was deleted successfully.", Toast.LENGTH_SHORT).show();
                                // The page's cancelEditReply is called after a successful delete,
                                // the same page function used after an edit.
                                webView.loadUrl("javascript:cancelEditReply()");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });

            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdsFree.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }

        }

        /**
         * Files a report against a reply, keyed by the reporter's uid under the reply's RReport
         * collection. Text fields are sanitized and trimmed; topicReport is stored as given. Any
         * signed-in user may report; no uid is compared here.
         */
        @JavascriptInterface
        public void reportToReply(String questionID, String commentID, String replyID, String commentReply, String messageBody, String topicReport){
            final String qId =  questionID;
            final String cId = commentID;
            final String rId = replyID;
            final String topic = topicReport;
            final String comment = sanitizer.sanitize(commentReply).trim();
            final String cmtMessage = sanitizer.sanitize(messageBody).trim();


            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account!= null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    Toast.makeText(AdsFree.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String uid = currentUser.getUid();
                firestore = FirebaseFirestore.getInstance();

                final DocumentReference reportReplyRef = firestore.collection("comments")
                        .document(qId)
                        .collection("comment")
                        .document(cId)
                        .collection("Reply")
                        .document(rId)
                        .collection("RReport")
                        .document(uid);

                final DocumentReference replyRef = firestore.collection("comments")
                        .document(qId)
                        .collection("comment")
                        .document(cId)
                        .collection("Reply")
                        .document(rId);
                // document() with no argument makes a random id on the client. Because it is
                // created outside the transaction function, a retried transaction reuses the same
                // id rather than adding a second review entry.
                final DocumentReference commentReviewRef = firestore.collection("commentReport").document();


                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        // Whether this user has already reported decides whether the counters
                        // move.
                        DocumentSnapshot rcSnapshot = transaction.get(reportReplyRef);

                        Map<String, Object> reportCommentToFirestore = new HashMap<>();
                        reportCommentToFirestore.put("UserId", uid);
                        reportCommentToFirestore.put("ProfLink", currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null);
                        reportCommentToFirestore.put("UserName", currentUser.getDisplayName());
                        reportCommentToFirestore.put("Created", FieldValue.serverTimestamp());
                        reportCommentToFirestore.put("Status", "OPEN");
                        reportCommentToFirestore.put("CommentID", cId);
                        reportCommentToFirestore.put("ReplyID", rId);
                        reportCommentToFirestore.put("QuestionID", qId);
                        reportCommentToFirestore.put("Comment", comment);
                        reportCommentToFirestore.put("ReporType", topic);
                        reportCommentToFirestore.put("ReportMessage", cmtMessage);


                        // A repeat report only overwrites the user's own report document. A first
                        // report also increments the reply's Report field and adds a copy to
                        // commentReport. For example, reporting twice raises Report by one, so it
                        // counts distinct reporters.
                        if (rcSnapshot.exists()){
                            transaction.set(reportReplyRef, reportCommentToFirestore);
                        } else{
                            transaction.set(reportReplyRef, reportCommentToFirestore);
                            // update requires the reply document to exist; if it does not, the
                            // first-report transaction fails with no writes.
                            transaction.update(replyRef, "Report", FieldValue.increment(1));
                            transaction.set(commentReviewRef, reportCommentToFirestore);
                        }
                        return null;
                    }
                })

                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Tells the page the reply report finished, on the main thread.
                                webView.loadUrl("javascript:minimizeReportToReplyComplete()");
                                Toast.makeText(AdsFree.this, "Reported succesfully", Toast.LENGTH_LONG).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(AdsFree.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }

        }
        /**
         * Comment-level counterpart of reportToReply. It writes the report under the comment's
         * Report collection, keyed by the reporter's uid, and counts each reporter once on the
         * comment's Report field.
         */
        @JavascriptInterface
        public void reportOnComment(String questionID, String commentID, String wantToReport, String reportTopic, String reportMessage){

            Log.d(TAG, "reportOnComment called");
            final String qId =  questionID;
            final String cId = commentID;
            final String wantToReportComment = wantToReport;
            final String topicReportForCmt = reportTopic;
            final String comment = sanitizer.sanitize(wantToReportComment).trim();
            final String cmtMessage = sanitizer.sanitize(reportMessage).trim();

            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account!= null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    Toast.makeText(AdsFree.this,"User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String uid = currentUser.getUid();
                firestore = FirebaseFirestore.getInstance();

                final DocumentReference reportCommentRef = firestore.collection("comments")
                        .document(qId)
                        .collection("comment")
                        .document(cId)
                        .collection("Report")
                        .document(uid);

                final DocumentReference commentRef = firestore.collection("comments")
                        .document(qId)
                        .collection("comment")
                        .document(cId);

                // Random id made once outside the transaction, so retries write to the same review
                // document.
                final DocumentReference commentReviewRef = firestore.collection("commentReport").document();

                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {


                        DocumentSnapshot rcSnapshot = transaction.get(reportCommentRef);

                        Map<String, Object> reportCommentToFirestore = new HashMap<>();
                        reportCommentToFirestore.put("UserId", uid);
                        reportCommentToFirestore.put("ProfLink", currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null);
                        reportCommentToFirestore.put("UserName", currentUser.getDisplayName());
                        reportCommentToFirestore.put("Created", FieldValue.serverTimestamp());
                        reportCommentToFirestore.put("Status", "OPEN");
                        reportCommentToFirestore.put("CommentID", cId);
                        // The review entry stores "NA" for ReplyID; entries from reportToReply
                        // carry the reply id instead.
                        reportCommentToFirestore.put("ReplyID", "NA");
                        reportCommentToFirestore.put("QuestionID", qId);
                        reportCommentToFirestore.put("Comment", comment);
                        reportCommentToFirestore.put("ReporType", topicReportForCmt);
                        reportCommentToFirestore.put("ReportMessage", cmtMessage);


                        // Same branch rule as for replies: only a first report from this uid
                        // raises the count and adds a review entry.
                        if (rcSnapshot.exists()){
                            transaction.set(reportCommentRef, reportCommentToFirestore);
                        } else{
                            transaction.set(reportCommentRef, reportCommentToFirestore);
                            transaction.update(commentRef, "Report", FieldValue.increment(1));
                            transaction.set(commentReviewRef, reportCommentToFirestore);
                        }
                        return null;
                    }
                })

                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                webView.loadUrl("javascript:minimizeReportToCommentOnComplete()");
                                Toast.makeText(AdsFree.this, "Reported succesfully", Toast.LENGTH_LONG).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(AdsFree.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }

        }
        /**
         * Stores a new answer and updates counters. Answer and question text are sanitized, but
         * not trimmed. anonymaStat equal to 1 stores a fixed placeholder name and an empty profile
         * link; any other value uses the Firebase user's display name and photo. A QID of "NA"
         * stores the answer without touching any query document.
         */
        @JavascriptInterface
        public void submitAnswersJE(String answer, String QID, String Question, int anonymaStat){

            Log.d(TAG, "submitAnswersJE called from JE");
            final String answerText = sanitizer.sanitize(answer);
            final String questionId = QID;
            final String questionTxt = sanitizer.sanitize(Question);
            final int anonymaStatus = anonymaStat;

            Log.d(TAG, "anonymaStat: "+anonymaStat);

            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account!= null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String uid = currentUser.getUid();
                String uname="";
                String profilelink ="";
                if (anonymaStatus==1){
                    uname = "Anonymas";
                    // The anonymous branch stores an empty string, while a non-anonymous user
                    // without a photo stores null, so readers of ProfLink meet both forms.
                    profilelink = "";
                } else {
                    uname = currentUser.getDisplayName();
                    profilelink = currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
                }

                firestore = FirebaseFirestore.getInstance();

                final DocumentReference nonProfDataRef =  firestore.collection("UserNonProfData").document(uid);
                // Auto-id reference made before the batch so its id can be stored inside the
                // answer and passed back to the page afterwards.
                final DocumentReference insertAns = firestore.collection("AnswersUPPSC").document();
                final String answerId = insertAns.getId();
                final DocumentReference queryRef = firestore.collection("QueryUPPSC").document(questionId);

                WriteBatch batch = firestore.batch();

                Map<String, Object> answerData = new HashMap<>();
                answerData.put("UID", uid);
                answerData.put("UserName", uname);
                answerData.put("ProfLink", profilelink);
                answerData.put("AppSource","WBCS");
                answerData.put("AnswerID", answerId);
                answerData.put("QuestionID", questionId);
                answerData.put("QuestionText", questionTxt);
                answerData.put("AnswerText", answerText);
                answerData.put("Created", FieldValue.serverTimestamp());
                answerData.put("Modified", FieldValue.serverTimestamp());
                answerData.put("Views", 0);
                answerData.put("Likes", 0);
                answerData.put("Report", 0);
                answerData.put("Comments",0);


                batch.set(insertAns, answerData);
                // update fails the whole batch if the user's UserNonProfData document does not
                // exist, so the answer is not stored either.
                batch.update(nonProfDataRef,"Like", FieldValue.increment(1));
                // Only a real query id gets its TotalResponase increment and its UpVote decrement;
                // "NA" skips both updates.
                if (!questionId.equals("NA")){
                    batch.update(queryRef,"TotalResponase", FieldValue.increment(1));
                    batch.update(queryRef,"UpVote", FieldValue.increment(-1));
                }

                batch.commit()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(AdsFree.this,"Answer submitted successfully.",Toast.LENGTH_SHORT).show();
                                // Back navigation runs first; the page callback below is posted to
                                // the WebView's queue and runs after this listener returns.
                                onBackPressed();

                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Firestore auto ids are alphanumeric, so placing the id
                                        // inside single quotes in the script needs no escaping.
                                        webView.loadUrl("javascript:answerSumittedSuccessfully('"+answerId+"')");

                                    }
                                });
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });

            } else {
                Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
            }

        }
        /**
         * Publishes a short note and appends a link to it in two HTML index lists, one for all
         * notes and one for the subject. SubjectCode must be a decimal integer; parseInt throws
         * before any sign-in check or write. Raw and sanitized heading and body are written to the
         * debug log.
         */
        @JavascriptInterface
        public void addArticleJE(String ArticleHeading, String ArticleBody, String SubjectCode){
            Log.d(TAG, "ArticleHeading: "+ ArticleHeading);
            Log.d(TAG,"ArticleBody: "+ ArticleBody);
            Log.d(TAG,"SubjectCode: "+SubjectCode);

            final String articleBody = sanitizer.sanitize(ArticleBody);
            final String arcHeading = sanitizer.sanitize(ArticleHeading);
            Log.d(TAG,"ArticleHeading Sanitized: "+ arcHeading);
            Log.d(TAG,"ArticleBody Sanitized: "+ articleBody);
            final Integer subjectCode = Integer.parseInt(SubjectCode);

            account = GoogleSignIn.getLastSignedInAccount(AdsFree.this);
            if (account != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser==null){
                    Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String uid = currentUser.getUid();

                firestore = FirebaseFirestore.getInstance();
                // indexAll document "0" is the all-subjects index and the document named by the
                // subject code is the subject index. Each must hold a numeric "sequence" and an
                // "html" string.
                final DocumentReference masterIndexAllRef = firestore.collection("indexAll").document(String.valueOf(0));
                final DocumentReference catIndexAllRef = firestore.collection("indexAll").document(String.valueOf(subjectCode));
                final DocumentReference myCurrentRef = firestore.collection("Users").document(uid);



                // Both index documents are read before any write, as Firestore transactions
                // require; a retry re-reads them and rebuilds both lists from fresh values.
                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        DocumentSnapshot masterSnapshot = transaction.get(masterIndexAllRef);
                        DocumentSnapshot subjectSnapshot = transaction.get(catIndexAllRef);

                        // getLong returns null for a missing sequence, and the + 1 then throws,
                        // which fails the transaction with nothing written.
                        masterSequence = masterSnapshot.getLong("sequence")+1;
                        Log.d(TAG,"masterSeq: "+masterSequence);
                        long subSeq = subjectSnapshot.getLong("sequence")+1;
                        Log.d(TAG, "subjectSeq: "+subSeq);
                        // If html is missing, getString gives null and the concatenation starts
                        // with the text "null".
                        String articleMainIndex = masterSnapshot.getString("html");
                        // Worked example: master sequence 57 and subject sequence 12 become 58 and
                        // 13; the master list gains an item calling loadArticle(58) and the
                        // subject list one calling loadArticle(13), each showing the trimmed
                        // sanitized heading.
                        articleMainIndex = articleMainIndex +
                                "<li class=\"myAList\" onclick = \"loadArticle("+masterSequence+")\">"+
                                arcHeading.trim()
                                +"</li>";
                        String articleSubIndex = subjectSnapshot.getString("html");
                        articleSubIndex = articleSubIndex +
                                "<li class=\"myAList\" onclick = \"loadArticle("+subSeq+")\">"+
                                arcHeading.trim()
                                +"</li>";


                        transaction.update(masterIndexAllRef, "html", articleMainIndex);
                        transaction.update(catIndexAllRef, "html", articleSubIndex);
                        transaction.update(masterIndexAllRef, "sequence", masterSequence);
                        transaction.update(catIndexAllRef, "sequence", subSeq);

                        Log.d(TAG, "masterIndex: "+ articleMainIndex);
                        Log.d(TAG, "subjectIndex: "+ articleSubIndex);


                        // The note's document id is the new master sequence, such as article/58 in
                        // the example above.
                        final DocumentReference myNotesRef =
                                firestore.collection("article").document(String.valueOf(masterSequence));


                        Map<String, Object> postingArticle = new HashMap<>();
                        postingArticle.put("masterSeq", masterSequence);
                        postingArticle.put("subjectSeq", subSeq);
                        postingArticle.put("UID", uid);
                        postingArticle.put("userName", currentUser.getDisplayName());
                        // Photo link comes from the Google account, display name from the Firebase
                        // user.
                        postingArticle.put("profURL", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                        postingArticle.put("body", articleBody);
                        postingArticle.put("bookMarks", 0);
                        postingArticle.put("comments", 0);
                        postingArticle.put("created", FieldValue.serverTimestamp());
                        postingArticle.put("heading", arcHeading);
                        postingArticle.put("likes", 0);
                        postingArticle.put("modified", FieldValue.serverTimestamp());
                        postingArticle.put("report", 0);
                        postingArticle.put("share", 0);
                        postingArticle.put("subjectCode", subjectCode);

                        transaction.set(myNotesRef, postingArticle);
                        // Part of the same transaction, so a missing Users document fails the
                        // whole post.
                        transaction.update(myCurrentRef, "TotalNotePosted", FieldValue.increment(1));


                        // success
                        return null;
                    }
                })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(AdsFree.this, "Short Note Posted Successfully!", Toast.LENGTH_SHORT).show();
                                // masterSequence was set by the transaction function's last run,
                                // and the page is asked to open that note.
                                webView.loadUrl("javascript:loadMyCurrentArticle("+masterSequence+")");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(AdsFree.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else{
                Toast.makeText(AdsFree.this,"Please login before continue.", Toast.LENGTH_SHORT).show();
            }



        }

    }

    /**
     * Shared navigation behaviour for WebView clients: keeps currentUrl on the latest URL and
     * decides whether a clicked link stays in the WebView or opens in a Custom Tab.
     */
    public abstract class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Set on both start and finish, so after a redirect chain currentUrl holds the URL of
            // the page that finished.
            currentUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }

        /**
         * Every intercepted URL counts towards navigationCount. Portal links stay in this WebView
         * and show the loading overlay at once; any other link opens in a Custom Tab.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            // are we going to load a page in the webview?
            navigationCount++;
            if (isPortalUrl(url)) {
                // load in the webview
                view.loadUrl(url);
                currentUrl = url;
                // view.VISIBLE is the static View.VISIBLE constant reached through the instance.
                loadingLayer.setVisibility(view.VISIBLE);
                return false;
            } else {
                // launch a new browser with chrome customtab
                // initialise a CustomTabIntent.Builder
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                // Once ready, call CustomTabsIntent.Builder.build() to create a CustomTabsIntent
                CustomTabsIntent customTabsIntent = builder.build();

                // and launch the desired Url with CustomTabsIntent.launchUrl()
                customTabsIntent.launchUrl(AdsFree.this, Uri.parse(url));
                // Returning true cancels the WebView's own load, so the current page stays while
                // the link opens in the Custom Tab.
                return true;
            }
        }
    }

}
