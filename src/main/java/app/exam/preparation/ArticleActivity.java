/*
 * Shows a study-article page in a WebView and gives the page a JavaScript bridge that posts,
 * edits, deletes and likes articles, comments and replies in Cloud Firestore. onCreate sets up the
 * WebView: a longer user agent, two JavaScript interfaces, swipe gestures, and a chrome client for
 * the progress bar and image picking. It loads the starting URL in the WebView only when isSiteUrl
 * accepts it; any other URL opens in a Custom Tab. Every bridge method that writes data first
 * needs both a Google Sign-In account and a Firebase user, then writes through one WriteBatch or
 * transaction, and several then call a named function in the page. The bridge, the chrome client
 * and the menu handlers share state through the activity's fields: currentUrl, navigationCount,
 * filePathCallback, account and firestore.
 */
package app.exam.preparation;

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
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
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
import java.util.Map;

import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

import app.exam.webtabs.SwipeTouchListener;
import app.exam.webtabs.WebBridge;

public class ArticleActivity extends AppCompatActivity {

    /**
     * Tag for every Log.d call in this activity. It comes from MainActivity's class name, so these
     * log lines appear under that class's name rather than this one.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Last result worked out by isOnline. Each call overwrites it, except when the network lookup
     * throws, which leaves the earlier value in place.
     */
    boolean connected = false;
    /**
     * Filled by the load callback in onCreate when an ad arrives and set back to null when loading
     * fails. Because it is public static, one value is shared by all instances and other classes
     * can read it without a reference to this activity.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Reports whether the mobile or the Wi-Fi network is in the CONNECTED state. The result starts
     * as true, so any exception from the lookup (for example, getNetworkInfo returning null for a
     * network type the device lacks) lands in the catch and the method reports online.
     */
    public boolean isOnline() {
        boolean online = true;
        try {
            ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // The || stops early: if mobile is connected, Wi-Fi is never queried. An exception
            // from either lookup jumps straight to the catch and skips the assignments below.
            if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else {
                connected = false;
            }
            // Reached only when both lookups finished without throwing; only then does the default
            // true give way to the real result.
            online = connected;
        } catch (Exception e) {
            // to avoid NullPointerException at the getNetworkInfo function.
        }
        return online;
    }

    /**
     * Title passed in the mTitle intent extra and shown in the toolbar by onCreate.
     */
    String pageTitle;
    /**
     * URL of the page being shown. It starts as the mUrl extra and is updated by
     * ArticleWebViewClient on page start, page finish and intercepted navigation. reloadPage loads
     * this value.
     */
    String currentUrl;
    /**
     * Set to 0 in onCreate; ArticleWebViewClient.shouldOverrideUrlLoading adds one per intercepted
     * navigation, whether the URL stays in the WebView or goes to a Custom Tab.
     */
    int navigationCount;
    private FrameLayout progressFrame;
    private ProgressBar progressBar;
    Toolbar toolbar;
    /**
     * Added to the WebView's default user agent in onCreate, after a "; " separator, so each
     * request the page makes carries this text at the end.
     */
    String userAgentSuffix = "wbcsmcqapp/8.0 (Android, Tablet1)";
    public WebView webView;
    public int counter = 0;
    /**
     * Set again to FirebaseFirestore.getInstance() at the start of each bridge method before it
     * builds references.
     */
    private FirebaseFirestore firestore;
    /**
     * Set again from GoogleSignIn.getLastSignedInAccount at the start of each bridge method. A
     * null value means no Google account is signed in, and the method writes nothing.
     */
    private GoogleSignInAccount account;

    // For Android Web File Uploading
    private ValueCallback filePathCallback;

    /**
     * Takes a MenuItem, in the form used for menu click handlers; the item itself is not read.
     * When online it renames the toolbar, sets the toolbar as the action bar again so the new
     * title shows, and loads the favourites page; offline it only shows a toast.
     */
    public void loadFavourite(MenuItem menuItem) {
        if (isOnline()) {
            toolbar.setTitle("Favorite MCQ");
            setSupportActionBar(toolbar);
            webView.loadUrl("https://portal.learnsite.example/p/favorite-mcq.html?m=1");
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chrome client the WebView ends up with (installed last in onCreate). It drives the
     * progress bar and answers the page's file inputs by opening a system picker for images.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress update makes the frame visible, and 100 hides it. For example,
            // updates of 10, 60 and 100 show the bar at 10, then 60, then hide it, so a new load
            // shows the bar again with no extra code.
            progressFrame.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressFrame.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            // Only one file request can wait at a time. An older callback still pending is first
            // given null, which ends that earlier page request with no file.
            if (ArticleActivity.this.filePathCallback != null) {
                ArticleActivity.this.filePathCallback.onReceiveValue(null);
            }
            ArticleActivity.this.filePathCallback = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only image MIME types are offered. Request code 1 is the value onActivityResult
            // checks to send the result back to the stored callback.
            contentSelectionIntent.setType("image/*");

            startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), 1);
            // Returning true tells the WebView that the result will come later through
            // filePathCallback, which onActivityResult then completes.
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes only from the chooser started in onShowFileChooser.
        if (requestCode == 1) {
            // A cancelled picker, an empty result intent or no pending callback all end here. A
            // pending callback still receives null and is cleared, so the page's file input is not
            // left waiting.
            if (filePathCallback == null || data == null || resultCode != RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                return;
            }

            // Only the single data URI is forwarded. When the intent has no data string, result
            // stays null and the page receives no file.
            String dataString = data.getDataString();
            Uri[] result = null;
            if (dataString != null) {
                result = new Uri[]{Uri.parse(dataString)};
            }

            filePathCallback.onReceiveValue(result);
            // Clearing the field after delivery lets the next chooser open without the null
            // hand-off done in onShowFileChooser.
            filePathCallback = null;
        }
    }

    private class ArticleJsInterface {
        /**
         * Next article number worked out inside the addArticleJE transaction. It is a field so the
         * success listener can read it and open the new article; it holds the value from the most
         * recent run of the transaction.
         */
        Long masterSequence;
        /**
         * Application context passed in by onCreate; the methods below use ArticleActivity.this
         * for toasts and sign-in lookups.
         */
        Context context;
        /**
         * Allow-list policy run on every heading and message before storage. Only the listed
         * elements survive; src is kept only on img, class only on table and href only on a, while
         * style and target are allowed on any kept element. URLs are limited to the standard
         * protocols and inline CSS is filtered by allowStyling. For example, "<p
         * onclick=x>hi</p><script>y</script>" becomes "<p>hi</p>".
         */
        PolicyFactory htmlSanitizer = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src")
                .onElements("img")
                .allowAttributes("class")
                .onElements("table")
                .allowAttributes("href")
                .onElements("a")
                .allowAttributes("style")
                .globally()
                .allowAttributes("target")
                .globally()
                .allowStandardUrlProtocols().allowStyling().toFactory();


        public ArticleJsInterface(Context context) {
            this.context = context;
        }

        /**
         * Lets page script trigger the activity's back action. The call is posted to the main
         * looper because bridge methods run off the UI thread, and onBackPressed must run on it.
         */
        @android.webkit.JavascriptInterface
        public void superBackUsingJS() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        /**
         * Creates a comment under article/{articleID}/Comments and raises three counters in one
         * WriteBatch, so all four writes apply together or none do. A Google account and a
         * Firebase user are both needed: the account supplies the photo URL, the user supplies the
         * uid and display name.
         */
        @android.webkit.JavascriptInterface
        public void userCommentArticle(String heading, String articleID, String commentHtml) {
            // Logs the raw HTML as received, before the sanitizer runs.
            Log.d(TAG, "commentHtml: " + commentHtml);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Collection References.
                String uid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                // User Reference
                DocumentReference allUsers = firestore.collection("Users").document(uid);
                // Making Reference to Comment under specific Article
                DocumentReference commentOnArticle = firestore.collection("article").document(articleID);
                // document() with no argument creates a fresh random id on the device without a
                // network call; CommentDp below points at the same path built from that id.
                DocumentReference currentComment = firestore.collection("article").document(articleID).collection("Comments").document();
                DocumentReference userReference = firestore.collection("UserNonProfData").document(uid);

                String CommentId = currentComment.getId();
                DocumentReference CommentDp = firestore.collection("article").document(articleID).collection("Comments").document(CommentId);
                // Both the comment body and the heading pass through the allow-list policy before
                // they are stored.
                String safeCommentHTML = htmlSanitizer.sanitize(commentHtml);
                String safeHeading = htmlSanitizer.sanitize(heading);
                Log.d(TAG, "safeCommentHTML: " + safeCommentHTML);

                firestore = FirebaseFirestore.getInstance();

                Map<String, Object> map = new HashMap<>();

                // Displaying Toast.
                int toastType = Toast.LENGTH_SHORT;
                Toast.makeText(ArticleActivity.this, "Initilizing comment", toastType).show();

                // Creating HashMap for Firestore Database.
                map.put("ArticleID", articleID);
                map.put("ArticleHeading", safeHeading);
                map.put("CommentMessage", safeCommentHTML);
                // Server timestamp placeholders are filled in by Firestore when the batch commits,
                // so Created and Edited start out equal.
                map.put("Created", FieldValue.serverTimestamp());
                map.put("Edited", FieldValue.serverTimestamp());
                // Like, Report and Reply counters start at zero. Other bridge methods raise or
                // lower Like and Reply as likes and replies are added or removed.
                map.put("Like", 0);
                map.put("Report", 0);
                map.put("Reply", 0);
                map.put("UserId", user.getUid());
                map.put("UserName", user.getDisplayName());
                // ProfLink is null when the Google account has no photo.
                map.put("ProfLink", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                Toast.makeText(ArticleActivity.this, "Adding  comment", toastType).show();

                // Addings Transaction In Batch.
                batch.set(CommentDp, map);
                // update needs an existing document. If the article, the Users/{uid} document or
                // the UserNonProfData/{uid} document is missing, the whole batch fails and the
                // comment is not created either.
                batch.update(commentOnArticle, "comments", FieldValue.increment(1));
                batch.update(allUsers, "TotalCommentByYou", FieldValue.increment(1));
                // The author's own Like field in UserNonProfData rises by one for posting a
                // comment. Like and unlike transactions below adjust this same field, so it counts
                // both kinds of activity.
                batch.update(userReference, "Like", FieldValue.increment(1));

                // Committing the batch and displaying completion status
                // of the comment addition task on the UI.
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // An unsuccessful completion returns here without a message; the failure
                        // listener added below shows the error toast instead.
                        if (!task.isSuccessful()) return;
                        Toast.makeText(ArticleActivity.this, "Comment submitted successfully", Toast.LENGTH_SHORT).show();
                        // Tells the page the comment was stored. This listener runs on the main
                        // thread, so loadUrl is called directly.
                        webView.loadUrl("javascript:ComntArtSuccessCallFrJE()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Replaces a comment's text and refreshes Edited. The ownership check compares the
         * ownerUid supplied by the page with the signed-in uid. With no Google account the method
         * returns silently, with no toast.
         */
        @android.webkit.JavascriptInterface
        public void udpdateArticleComment(String articleID, String specificCommentId, String updatedMessage, String ownerUid) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String UID = user.getUid();
                // For example, ownerUid "abc" while signed in as "xyz" shows the refresh-login
                // toast and writes nothing.
                if (!ownerUid.equals(UID)) {
                    Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                DocumentReference comment = firestore.collection("article").document(articleID).collection("Comments").document(specificCommentId);
                // The new message is sanitized just like a new comment, so an edit cannot bring
                // back markup the policy removes.
                String updateCommentMessage = htmlSanitizer.sanitize(updatedMessage);
                firestore = FirebaseFirestore.getInstance();
                batch.update(comment, "CommentMessage", updateCommentMessage);
                batch.update(comment, "Edited", FieldValue.serverTimestamp());
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(ArticleActivity.this, "Updated successfully.", Toast.LENGTH_SHORT).show();
                        // Hands the page callback to the WebView's thread before running it.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:minimizeOnEditCommentSubmitted()");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ArticleActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * Replaces an article's body and refreshes modified, under the same ownership check as
         * comment edits. It differs in returning silently when no Google account is signed in, and
         * in notifying the page only on failure, through errorInArticleUpdate.
         */
        @android.webkit.JavascriptInterface
        public void updateArticleBody(String articleID, String updatedArticleBody, String ownerUid) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);

            if (account == null) {
                // Not Logged In
                return;
            }
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                // Not Logged In
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                return;
            }

            String UID = user.getUid();
            if (!ownerUid.equals(UID)) {
                Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            WriteBatch batch = firestore.batch();
            DocumentReference selectArticle = firestore.collection("article").document(articleID);
            // The parameter is overwritten with its sanitized form, so only sanitized HTML reaches
            // the batch.
            updatedArticleBody = htmlSanitizer.sanitize(updatedArticleBody);
            firestore = FirebaseFirestore.getInstance();
            batch.update(selectArticle, "body", updatedArticleBody);
            batch.update(selectArticle, "modified", FieldValue.serverTimestamp());
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) return;
                    Toast.makeText(ArticleActivity.this, "Updated successfully.", Toast.LENGTH_SHORT).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(ArticleActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:errorInArticleUpdate()");
                        }
                    });
                }
            });
        }

        /**
         * Removes a comment that the signed-in user owns and lowers by one the same three counters
         * that userCommentArticle raised: the article's comments, the user's TotalCommentByYou and
         * the user's Like. The four writes commit together in one batch.
         */
        @android.webkit.JavascriptInterface
        public void deleteArticleComment(String articleId, String specificCommentId, String ownerUid) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    String UID = user.getUid();
                    if (ownerUid.equals(UID)) {
                        // Only the owner of the comment may delete it.
                        firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        DocumentReference comment = firestore.collection("article").document(articleId).collection("Comments").document(specificCommentId);
                        DocumentReference allUsers = firestore.collection("Users").document(UID);
                        DocumentReference userData = firestore.collection("UserNonProfData").document(UID);
                        DocumentReference selectArticle = firestore.collection("article").document(articleId);
                        batch.delete(comment);
                        batch.update(selectArticle, "comments", FieldValue.increment(-1));
                        batch.update(allUsers, "TotalCommentByYou", FieldValue.increment(-1));
                        batch.update(userData, "Like", FieldValue.increment(-1));
                        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "The comment was deleted successfully.", Toast.LENGTH_SHORT).show();
                                // After the delete commits, minimizeOption runs in the page on the
                                // WebView's thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:minimizeOption()");
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Removes a reply and lowers by one the parent comment's Reply count, the user's
         * TotalCommentByYou and the user's Like, undoing the increments from userReply. Here the
         * owner uid is the first parameter, unlike the comment methods. When the Firebase user or
         * the Google account is missing, the page's manageLikeClickForQuestions is called after
         * the toast.
         */
        @android.webkit.JavascriptInterface
        public void deleteReplyArticleJE(String UID, String articleId, String specificCommentId, String specificReplyId) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    String thisUID = user.getUid();
                    if (UID.equals(thisUID)) {
                        // Only the owner of the reply may delete it.
                        firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        DocumentReference comment = firestore.collection("article").document(articleId).collection("Comments").document(specificCommentId);
                        DocumentReference Reply = firestore.collection("article").document(articleId).collection("Comments").document(specificCommentId).collection("Reply").document(specificReplyId);
                        DocumentReference allUsers = firestore.collection("Users").document(thisUID);
                        DocumentReference userData = firestore.collection("UserNonProfData").document(thisUID);

                        batch.delete(Reply);
                        batch.update(allUsers, "TotalCommentByYou", FieldValue.increment(-1));
                        batch.update(comment, "Reply", FieldValue.increment(-1));
                        batch.update(userData, "Like", FieldValue.increment(-1));

                        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "The reply is deleted successfully.", Toast.LENGTH_SHORT).show();
                                // This listener runs on the main thread, so the page's
                                // cancelEditReply is called directly.
                                webView.loadUrl("javascript:cancelEditReply()");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(ArticleActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                }
            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }

        /**
         * Adds a reply under article/{id}/Comments/{commentId}/Reply with a freshly generated id,
         * and raises by one the comment's Reply count, the user's TotalCommentByYou and the user's
         * Like, all in one batch. The reply also stores the name, message and profile link of the
         * entry being answered, as the page passed them.
         */
        @android.webkit.JavascriptInterface
        public void userReply(String articleHeading, String specificArticleId, String specificCommentId, String commentMessage, String replyingToName, String replyingToMessage, String ProfLink) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String UID = user.getUid();
                // The reply text and the article heading are sanitized here, before they go into
                // the map.
                commentMessage = htmlSanitizer.sanitize(commentMessage);
                articleHeading = htmlSanitizer.sanitize(articleHeading);
                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                DocumentReference allUsers = firestore.collection("Users").document(UID);
                DocumentReference userData = firestore.collection("UserNonProfData").document(UID);
                DocumentReference Article = firestore.collection("article").document(specificArticleId);
                DocumentReference Comment = firestore.collection("article").document(specificArticleId).collection("Comments").document(specificCommentId);
                // document() generates the id on the device; the next line builds a reference to
                // that same id.
                String ReplyCommentString = firestore.collection("article").document(specificArticleId).collection("Comments").document(specificCommentId).collection("Reply").document().getId();
                DocumentReference ReplyComment = firestore.collection("article").document(specificArticleId).collection("Comments").document(specificCommentId).collection("Reply").document(ReplyCommentString);
                Map<String, Object> map = new HashMap<>();

                map.put("ArticleID", specificArticleId);
                map.put("ArticleHeading", articleHeading);
                map.put("CommentID", specificCommentId);
                map.put("CommentMessage", commentMessage);
                map.put("UserName", user.getDisplayName());
                map.put("UserId", user.getUid());
                map.put("ProfLink", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                map.put("Created", FieldValue.serverTimestamp());
                map.put("Edited", FieldValue.serverTimestamp());
                map.put("Like", 0);
                map.put("Report", 0);
                map.put("Reply", 0);
                map.put("ReplyingToName", replyingToName);
                map.put("ReplyingToMessage", replyingToMessage);
                map.put("ReplyingToProfURL", ProfLink);

                batch.set(ReplyComment, map);
                batch.update(Comment, "Reply", FieldValue.increment(1));
                batch.update(allUsers, "TotalCommentByYou", FieldValue.increment(1));
                batch.update(userData, "Like", FieldValue.increment(1));
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(ArticleActivity.this, "Reply submitted successfully", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:minimizeReplayToReplyCommentFromJSIF()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Edits a reply's text and Edited time, once the first parameter matches the signed-in
         * uid. The message is sanitized before the sign-in checks, but it is written only if those
         * checks pass.
         */
        @android.webkit.JavascriptInterface
        public void updateReplyArticle(String UID, String articleID, String specificCommentId, String specificReplyId, String updatedMessage) {
            String updateCommentMessage = htmlSanitizer.sanitize(updatedMessage);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                    return;
                }

                String thisUID = user.getUid();
                // A mismatch, for example UID "abc" while signed in as "xyz", stops here with a
                // toast and no write.
                if (!thisUID.equals(UID)) {
                    Toast.makeText(ArticleActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    return;
                }

                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                DocumentReference Reply = firestore.collection("article").document(articleID).collection("Comments").document(specificCommentId).collection("Reply").document(specificReplyId);
                batch.update(Reply, "CommentMessage", updateCommentMessage);
                batch.update(Reply, "Edited", FieldValue.serverTimestamp());
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(ArticleActivity.this, "The comment updated successfully.", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:cancelEditReply()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }

        /**
         * Toggles the signed-in user's like on one comment in a transaction. LikeDLike/{uid} is a
         * marker document, one per user, so a user counts at most once. likeStatus 1 adds a like
         * only when no marker exists, and 0 removes one only when a marker exists. Any other
         * combination writes nothing, though the success toast still appears.
         */
        @android.webkit.JavascriptInterface
        public void updateLikeArticleCommentJE(String articleId, String commentId, int likeStatus) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:manageLikeClicked()");
                        }
                    });
                    return;
                }

                String UID = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference articleLike = firestore.collection("article")
                        .document(articleId)
                        .collection("Comments")
                        .document(commentId)
                        .collection("LikeDLike")
                        .document(UID);
                DocumentReference Comment = firestore.collection("article")
                        .document(articleId)
                        .collection("Comments")
                        .document(commentId);

                // Firestore needs every transaction read done before any write, which is why the
                // three get calls come first. Firestore may run apply again when the documents
                // change during the transaction, so the body must give the same result when
                // repeated.
                firestore.runTransaction(new Transaction.Function<Void>() {
                            @Override
                            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                DocumentSnapshot snapshot = transaction.get(articleLike);
                                DocumentSnapshot commentSnapshot = transaction.get(Comment);
                                // The comment owner's uid comes from the comment's UserId field.
                                // The owner's Like in UserNonProfData changes only when that
                                // document exists, so a missing profile does not fail the
                                // transaction.
                                String UIDofOwner = commentSnapshot.getString("UserId");
                                Log.d(TAG, "UIDofOwner: " + UIDofOwner);
                                DocumentReference UserNonProfData = firestore.collection("UserNonProfData").document(UIDofOwner);
                                DocumentSnapshot ownerDataSnapshot = transaction.get(UserNonProfData);

                                Map<String, Object> map = new HashMap<>();
                                map.put("UserId", UID);
                                // The marker data is built on every run but written only in the
                                // like branch below.
                                map.put("ProfLink", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                                map.put("UserName", user.getDisplayName());
                                map.put("Created", FieldValue.serverTimestamp());
                                if (snapshot.exists()) {
                                    // If user is being unliked, then delete the record
                                    if (likeStatus == 0) {
                                        // delete this record
                                        transaction.delete(articleLike);
                                        transaction.update(Comment, "Like", FieldValue.increment(-1));
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(-1));
                                        }
                                    }
                                } else {
                                    // If user is being liked, then add the record
                                    if (likeStatus == 1) {
                                        // add this record
                                        transaction.update(Comment, "Like", FieldValue.increment(1));
                                        // Example: a comment with Like 4 and no marker for this
                                        // user, with likeStatus 1, ends with Like 5, a new marker,
                                        // and the owner's Like raised by one.
                                        transaction.set(articleLike, map);
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(1));
                                        }
                                    }
                                }
                                return null;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "Like Questions Transaction completed!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "Like Questions Transaction Failed", e);
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Article-level version of the comment like toggle. The marker lives in
         * article/{id}/Likes/{uid}, the owner comes from the article's UID field (the field
         * addArticleJE writes), and both counters move by 2 instead of 1. When the Firebase user
         * is missing it returns after the toast, without calling the page.
         */
        @android.webkit.JavascriptInterface
        public void updateLikeArticleJE(String articleId, int likeStatus) {
            Log.d(TAG, "updateLikeArticleJE for AID:" + articleId + " and Like Status: " + likeStatus);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String UID = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference article = firestore.collection("article").document(articleId);
                DocumentReference articleLike = firestore.collection("article").document(articleId).collection("Likes").document(UID);
                firestore.runTransaction(new Transaction.Function<Void>() {
                            @Override
                            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                DocumentSnapshot snapshot = transaction.get(articleLike);
                                DocumentSnapshot articleSnapshot = transaction.get(article);
                                String UIDofOwner = articleSnapshot.getString("UID");
                                Log.d(TAG, "UIDofOwner: " + UIDofOwner);
                                DocumentReference UserNonProfData = firestore.collection("UserNonProfData").document(UIDofOwner);
                                DocumentSnapshot ownerDataSnapshot = transaction.get(UserNonProfData);
                                Map<String, Object> map = new HashMap<>();
                                map.put("UserId", UID);
                                map.put("ProfLink", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                                map.put("UserName", user.getDisplayName());
                                map.put("Created", FieldValue.serverTimestamp());
                                if (snapshot.exists()) {
                                    // If user is being unliked, then delete the record
                                    if (likeStatus == 0) {
                                        // delete this record
                                        transaction.delete(articleLike);
                                        // Example: likes at 10 with a marker present and
                                        // likeStatus 0 drops to 8, deletes the marker and lowers
                                        // the owner's Like by 2; liking again restores 10.
                                        transaction.update(article, "likes", FieldValue.increment(-2));
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(-2));
                                        }
                                    }
                                } else {
                                    // If user is being liked, then add the record
                                    if (likeStatus == 1) {
                                        // add this record
                                        transaction.update(article, "likes", FieldValue.increment(2));
                                        transaction.set(articleLike, map);
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(2));
                                        }
                                    }
                                }
                                return null;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "Like Questions Transaction completed!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "Like Questions Transaction Failed", e);
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Toggles a like on one reply using an RLike/{uid} marker under the reply, following the
         * same rules as the comment toggle. Status 1 likes when no marker exists and 0 unlikes
         * when one does. The reply's Like and its author's UserNonProfData Like move by one
         * together.
         */
        @android.webkit.JavascriptInterface
        public void likeReplyOfArticle(String specificArticleId, String specificCommentId, String replyCommentId, int Status) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String UID = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                DocumentReference reply = firestore.collection("article").document(specificArticleId).collection("Comments").document(specificCommentId).collection("Reply").document(replyCommentId);

                DocumentReference replyLike = firestore.collection("article").document(specificArticleId).collection("Comments").document(specificCommentId).collection("Reply").document(replyCommentId).collection("RLike").document(UID);
                firestore.runTransaction(new Transaction.Function<Void>() {
                            @Override
                            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                DocumentSnapshot snapshot = transaction.get(replyLike);
                                DocumentSnapshot replySnapshot = transaction.get(reply);
                                // The reply author's uid comes from the reply's UserId field,
                                // which userReply sets to the replier's uid.
                                String UIDofOwner = replySnapshot.getString("UserId");
                                Log.d(TAG, "UIDofOwner: " + UIDofOwner);
                                DocumentReference UserNonProfData = firestore.collection("UserNonProfData").document(UIDofOwner);
                                DocumentSnapshot ownerDataSnapshot = transaction.get(UserNonProfData);
                                Map<String, Object> map = new HashMap<>();
                                map.put("UserId", UID);
                                map.put("ProfLink", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                                map.put("UserName", user.getDisplayName());
                                map.put("Created", FieldValue.serverTimestamp());
                                if (snapshot.exists()) {
                                    // If user is being unliked, then delete the record
                                    if (Status == 0) {
                                        // delete this record
                                        transaction.delete(replyLike);
                                        // Deleting the marker and lowering both counts happen in
                                        // the same transaction, so the marker and the counts
                                        // cannot drift apart through this path.
                                        transaction.update(reply, "Like", FieldValue.increment(-1));
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(-1));
                                        }
                                    }
                                } else {
                                    // If user is being liked, then add the record
                                    if (Status == 1) {
                                        // add this record
                                        transaction.update(reply, "Like", FieldValue.increment(1));
                                        transaction.set(replyLike, map);
                                        if (ownerDataSnapshot.exists()) {
                                            transaction.update(UserNonProfData, "Like", FieldValue.increment(1));
                                        }
                                    }
                                }
                                return null;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "Like Questions Transaction completed!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "Like Questions Transaction Failed", e);
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(ArticleActivity.this, "Please login.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts a new article. One transaction takes the next number from the master index and the
         * subject index, appends a list entry to each index's html, and creates
         * article/{masterSeq}. It also raises the author's TotalNotePosted and Like by one. On
         * success the page opens the new article through loadMyCurrentArticle.
         */
        @android.webkit.JavascriptInterface
        public void addArticleJE(String articleHeading, String articleMessage, String subjectCode) {
            Log.d(TAG, "ArticleHeading: " + articleHeading);
            Log.d(TAG, "ArticleBody: " + articleMessage);
            Log.d(TAG, "SubjectCode: " + subjectCode);
            String safeArticleMessage = htmlSanitizer.sanitize(articleMessage);
            String safeArticleHeading = htmlSanitizer.sanitize(articleHeading);
            Log.d(TAG, "ArticleHeading Sanitized: " + safeArticleHeading);
            Log.d(TAG, "ArticleBody Sanitized: " + safeArticleMessage);

            // The subject code is parsed before the sign-in checks; a code that is not a number
            // throws NumberFormatException and nothing is written.
            Integer subjectId = Integer.parseInt(subjectCode);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String UID = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                // indexAll/0 is the master index and indexAll/{subjectId} the subject index; each
                // holds a sequence counter and an html list. If subjectCode is 0, both references
                // name the same document. The two html strings and sequences are then the same, so
                // one entry is appended and the sequence rises by one.
                DocumentReference masterQuestionIndex = firestore.collection("indexAll").document(String.valueOf(0));
                DocumentReference subjectQuestionIndex = firestore.collection("indexAll").document(String.valueOf(subjectId));
                DocumentReference userTotalNotesPosted = firestore.collection("Users").document(UID);
                DocumentReference userData = firestore.collection("UserNonProfData").document(UID);

                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        DocumentSnapshot masterIndex = transaction.get(masterQuestionIndex);
                        DocumentSnapshot subjectIndex = transaction.get(subjectQuestionIndex);
                        // A missing sequence field makes getLong return null, and unboxing it
                        // throws. That fails the transaction with nothing written.
                        masterSequence = masterIndex.getLong("sequence") + 1;
                        Log.d(TAG, "masterSeq: " + masterSequence);
                        long subjectSeq = subjectIndex.getLong("sequence") + 1;
                        Log.d(TAG, "subjectSeq: " + subjectSeq);
                        String masterIndexHTML = masterIndex.getString("html");
                        String subjectIndexHTML = subjectIndex.getString("html");
                        // Example: master sequence 41 becomes 42, and the master list gains "<li
                        // class="myAList" onclick = "loadArticle(42)">" with the trimmed sanitized
                        // heading. The subject list gets its own number the same way.
                        masterIndexHTML += "<li class=\"myAList\" onclick = \"loadArticle(" + masterSequence + ")\">" + safeArticleHeading.trim() + "</li>";
                        subjectIndexHTML += "<li class=\"myAList\" onclick = \"loadArticle(" + subjectSeq + ")\">" + safeArticleHeading.trim() + "</li>";
                        transaction.update(masterQuestionIndex, "html", masterIndexHTML);
                        transaction.update(subjectQuestionIndex, "html", subjectIndexHTML);
                        transaction.update(masterQuestionIndex, "sequence", masterSequence);
                        transaction.update(subjectQuestionIndex, "sequence", subjectSeq);
                        Log.d(TAG, "masterIndex: " + masterIndexHTML);
                        Log.d(TAG, "subjectIndex: " + subjectIndexHTML);

                        // The article's document id is the new master sequence as a string, for
                        // example "42". Because Firestore retries the transaction when the index
                        // changes under it, two posts at the same moment end up with different
                        // numbers.
                        DocumentReference article = firestore.collection("article").document(String.valueOf(masterSequence));
                        Map<String, Object> map = new HashMap<>();
                        map.put("masterSeq", masterSequence);
                        map.put("subjectSeq", subjectSeq);
                        map.put("UID", UID);
                        map.put("userName", user.getDisplayName());
                        map.put("profURL", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                        map.put("body", safeArticleMessage);
                        map.put("bookMarks", 0);
                        map.put("comments", 0);
                        map.put("created", FieldValue.serverTimestamp());
                        map.put("heading", safeArticleHeading);
                        map.put("likes", 0);
                        map.put("modified", FieldValue.serverTimestamp());
                        map.put("report", 0);
                        map.put("share", 0);
                        map.put("subjectCode", subjectId);

                        transaction.set(article, map);
                        // update fails when Users/{uid} or UserNonProfData/{uid} is missing, which
                        // cancels the whole transaction, including the index change and the
                        // article.
                        transaction.update(userTotalNotesPosted, "TotalNotePosted", FieldValue.increment(1));
                        transaction.update(userData, "Like", FieldValue.increment(1));
                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Toast.makeText(ArticleActivity.this, "Short Note Posted Successfully!", Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads masterSequence from the field, which holds the number from
                                // the transaction run that committed, and opens that article in
                                // the page.
                                webView.loadUrl("javascript:loadMyCurrentArticle(" + masterSequence + ")");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Sets up the screen and the WebView in order: layout, swipe gestures, title, ads, WebView
     * settings and bridges, the first page load, then the chrome client. Both bridges are
     * registered before loadUrl, so the interfaces are in place for the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.webview);

        RelativeLayout relativeLayout = findViewById(R.id.subRLayout);

        new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src")
                .onElements("img")
                .allowAttributes("class")
                .onElements("table")
                .allowAttributes("href")
                .onElements("a")
                .allowAttributes("style")
                .globally()
                .allowAttributes("target")
                .globally()
                .allowStandardUrlProtocols().allowStyling().toFactory();
        // A left swipe runs functionIncByJSIF in the page and a right swipe runs
        // functionDecByJSIF; taps go to the parent listener's default.
        webView.setOnTouchListener(new SwipeTouchListener(getApplicationContext()) {
            @Override
            public void onTap() {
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
        // The page to open and its title come from the mUrl and mTitle intent extras. A missing
        // mTitle is joined into the toolbar HTML as the text "null".
        Intent i = getIntent();
        String newUrl = i.getStringExtra("mUrl");
        pageTitle = i.getStringExtra("mTitle");
        currentUrl = newUrl;
        navigationCount = 0;

        progressFrame = findViewById(R.id.frameLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);

        toolbar = findViewById(R.id.toolbar);
        // The two nested small tags shrink the title text shown in the toolbar.
        toolbar.setTitle(Html.fromHtml("<small><small>" + pageTitle + "</small></small>"));

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });

        String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
        InterstitialAd.load(
                this,
                interstitialAdUnitId,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }
                });

        SharedPreferences simpleDatabase = getSharedPreferences("myuid", 0);
        String uid = simpleDatabase.getString("uid", "");
        int versionCode = simpleDatabase.getInt("AppVersionCode", 0);
        boolean subscriber = simpleDatabase.getBoolean("Subscriber", false);
        boolean purchased = simpleDatabase.getBoolean("PurchasedUser", false);


        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        String ua = webView.getSettings().getUserAgentString();
        // Example result: the default user agent followed by "; wbcsmcqapp/8.0 (Android,
        // Tablet1)".
        webView.getSettings().setUserAgentString(ua + "; " + userAgentSuffix);
        // Wide viewport together with overview mode lays the page out at its declared viewport
        // width and zooms out so it fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new ArticleErrorClient(this));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The page reaches these objects through the names AndroidRequestHandler and
        // ArticleInterceptor. Renaming either one breaks every script call that uses it, since
        // JavaScript must be on for the bridge methods to be called.
        webView.addJavascriptInterface(new WebBridge(this, webView), "AndroidRequestHandler");
        webView.addJavascriptInterface(new ArticleJsInterface(getApplicationContext()), "ArticleInterceptor");
        webSettings.setAllowFileAccess(true);

        // Pages on the site's domain load in this WebView. Any other URL, including one that
        // isSiteUrl rejects for a missing scheme or host, opens in a Custom Tab.
        if (isSiteUrl(newUrl)) {
            webView.loadUrl(newUrl);
        } else {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(this, Uri.parse(newUrl));
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                progressFrame.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressFrame.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, newProgress);
            }

        });

        // The WebView keeps only the chrome client set last, so FileChooserChromeClient is the one
        // in effect; it provides both the progress bar updates and the image picker.
        webView.setWebChromeClient(new FileChooserChromeClient());
    }

    /**
     * Base WebViewClient that records the current URL on page start, page finish and intercepted
     * navigation. Links that isSiteUrl accepts stay in the WebView; all others open in a Custom
     * Tab. Being abstract, it is used only through a subclass.
     */
    public abstract class ArticleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // currentUrl is updated after a page finishes as well, so reloadPage sees the URL the
            // WebView actually ended on, including after redirects.
            currentUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        /**
         * For a site URL it calls loadUrl and returns false, so the WebView handles the
         * navigation. For any other URL it opens a Custom Tab and returns true, which stops the
         * WebView from leaving the site.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            // Counts every navigation passed to this method, whether it stays in the WebView or
            // goes to a Custom Tab.
            navigationCount++;
            if (isSiteUrl(url)) {
                view.loadUrl(url);
                currentUrl = url;
                // Shows the progress frame at once; the chrome client hides it when progress
                // reaches 100.
                progressFrame.setVisibility(View.VISIBLE);
                return false;
            } else {
                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(ArticleActivity.this, Uri.parse(url));
            }
            return true;
        }
    }

    /**
     * Accepts only http or https URLs whose host is the site's domain or one of its subdomains.
     * The scheme and host are lower-cased with Locale.ROOT so that locale rules, such as the
     * Turkish dotted and dotless i, cannot change the comparison. Null, scheme-less and host-less
     * strings, such as javascript: or file: URLs, return false.
     */
    private static boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(java.util.Locale.ROOT);
        host = host.toLowerCase(java.util.Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return false;
        }
        // The check needs either an exact match or a dot before the domain, so a subdomain passes
        // but a host that only ends with the same letters, with no dot in between, fails.
        return host.equals("learnsite.example") || host.endsWith(".learnsite.example");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu inflated from R.menu.submenu.
        getMenuInflater().inflate(R.menu.submenu, menu);
        return true;
    }

    /**
     * Loads currentUrl again instead of calling webView.reload, so the target is the last URL the
     * client recorded. When offline it only shows a toast.
     */
    public void reloadPage(MenuItem menuItem) {
        if (isOnline()) {
            webView.loadUrl(currentUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Home does the same thing as back: it leaves this activity through onBackPressed.
     */
    public void loadHome(MenuItem menuItem) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Hands off to the default back handling, which does not move back through the WebView's
        // page history. superBackUsingJS also comes here, so page script can close the activity.
        super.onBackPressed();
    }
}
