package app.exam.webtabs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.exam.preparation.AdsFree;
import app.exam.preparation.ArticleActivity;
import app.exam.preparation.MainActivity;
import app.exam.preparation.Payment;
import app.exam.preparation.SubActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.owasp.html.PolicyFactory;
import org.owasp.html.HtmlPolicyBuilder;

/**
 * One instance serves one WebView. Every public method returns void, so results reach the page
 * only through toasts and javascript: URLs loaded into webView.
 */
public class WebBridge {
    /**
     * Used for every toast, shared-preferences read, TextToSpeech engine, the dialog and each
     * startActivity call.
     */
    Context context;
    WebView webView;
    /**
     * MainActivity's fully qualified class name is the tag for all Log.d calls here; the speech
     * errors log under the separate tag TTS.
     */
    static final String logTag= MainActivity.class.getName();
    /**
     * Set inside the updateQuestions transaction function and read in its success callback to
     * choose the toast. It is 1 when the caller owns the question and edits it directly, and 0
     * when an update request is filed. Being a field, it holds whatever the latest such
     * transaction stored.
     */
    public int updateStatus=0;
    /**
     * Set true by readItNow and false by stopSkeaking. Both polling helpers test it before
     * scheduling and again on each tick, so clearing it ends the loop within about a second
     * without cancelling the posted runnables.
     */
    public Boolean speaking=false;// Controls the auto-read loop
    final Handler handler = new Handler();
    /**
     * 1 when either premium flag in shared preferences is true, else 0. passUIDANDVCODEToBrowser
     * computes it just before posting the runnable that reads it.
     */
    int premiumStatus=0;
    /**
     * commentId and parentId record the comment and parent keys of the most recent likeInput or
     * likeInputFromReply call.
     */
    private String commentId;
    private String parentId;
    /**
     * Quiz score that updateTestScore derives as the rank data divided by 3, rounded to two
     * decimals. It is stored in this field and read from here inside that method's transaction.
     */
    public double testScore;
    /**
     * Firebase uid of the signed-in user, refreshed by most methods before they build document
     * paths. Transaction functions and callbacks read this field later, so it reflects the latest
     * call that refreshed it. A few methods declare a local uid that shadows it and leave the
     * field unchanged.
     */
    String uid;
    /**
     * Current speech engine, null until readItNow or readTheText runs. Those two shut down the old
     * engine and assign a new one; pauseClear, stopSkeaking, lastSpeaskApp and the polling helpers
     * act on whichever engine is current.
     */
    public TextToSpeech tts;
    /**
     * Re-fetched with FirebaseFirestore.getInstance() at the start of each write path and reused
     * inside that path's transaction function.
     */
    FirebaseFirestore firestore;
    public Timestamp serverTime;
    public int lastStatus;
    public int lastCode;
    public Dialog dialog;// Fullscreen dialog
    SharedPreferences.Editor prefsEditor;
    /**
     * Last Google sign-in account; a null value is treated as not logged in. replyTocommentAnsJE,
     * userComment and userReply take ProfLink from this account's photo URL rather than from the
     * Firebase user.
     */
    private GoogleSignInAccount account;
    /**
     * Set by likeInput and likeInputFromReply to the per-user like document before the comment or
     * reply is fetched. It therefore already points at the right document when the completion
     * listener, which receives this bridge, runs.
     */
    DocumentReference likeDocRef;// Like document of the current like operation

    // HTML sanitizing policy applied to user-submitted content
    PolicyFactory htmlPolicy = new HtmlPolicyBuilder() .allowElements(org.owasp.html.ElementPolicy.IDENTITY_ELEMENT_POLICY,
            "b",
            "h1",
            "h2",
            "h3",
            "i",
            "u",
            "em",
            "strong",
            "img",
            "a",
            "sub",
            "sup",
            "p",
            "br",
            "ul",
            "ol",
            "li",
            "span",
            "blockquote",
            "table",
            "tbody","th","tr","td")
            .allowAttributes("src").onElements("img")
            .allowAttributes("class").onElements("table")
            .allowAttributes("href").onElements("a")
            .allowAttributes("style").globally()
            .allowAttributes("target").globally()
            .allowStandardUrlProtocols()
            .allowStyling()
            .toFactory();




    /**
     * Keeps the page's context and WebView for later callbacks. The fields that track the
     * signed-in user and the speech engine start empty and are filled by the methods the page
     * calls.
     */
    public WebBridge(Context context, WebView webView) {
        this.context = context;
        this.webView=webView;
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);// Layout and theme to show dialog

    }

    /**
     * First half of the auto-read loop. One second after the call, and every second after that
     * while the engine is still talking, it checks tts; once the queued speech has finished it
     * calls the page's lastSpeak function and hands over to scheduleAutoVoiceCheck. Example: a
     * question that takes 3.4 s to read is seen busy at 1 s, 2 s and 3 s and idle at 4 s, so
     * lastSpeak runs about 4 s after the call.
     */
    private void scheduleLastSpeakCheck() {
        if (!speaking) return;
        // The no-argument Handler binds to the calling thread's Looper, so the runnables run on
        // the thread that called this method, here the one delivering TextToSpeech's onInit.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-checked on every tick because stopSkeaking may have cleared the flag after
                // this runnable was posted.
                if (!speaking) return;
                if (!tts.isSpeaking()) {
                    webView.loadUrl("javascript:lastSpeak()");
                    scheduleAutoVoiceCheck();
                } else {
                    // Re-posting this same runnable keeps a single chain alive instead of stacking
                    // new ones.
                    h.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Second half of the loop. It waits one second, then polls every 1.5 s until the engine falls
     * silent, calls the page's functionAutoVoiceInc once and stops. Nothing on the native side
     * starts the next round; it begins only if the page calls readItNow again.
     */
    private void scheduleAutoVoiceCheck() {
        if (!speaking) return;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!speaking) return;
                if (!tts.isSpeaking()) {
                    // This branch does not re-post, so the chain ends after this single call.
                    webView.loadUrl("javascript:functionAutoVoiceInc()");
                } else {
                    h.postDelayed(this, 1500);
                }
            }
        }, 1000);
    }


    /**
     * Starts premium activation from reward points. Users flagged in shared preferences as
     * subscriber or purchaser are turned away with a toast. Otherwise a Google account and a
     * Firebase user are required, the server time is written to Users/{uid}.CurrentTime, and only
     * when that commit completes is control passed to PremiumActivationListener, together with
     * currentBalance and both document references.
     */
    @JavascriptInterface
    public void activatePremiumFromRewardPoint(int currentBalance) {
        // Shown on every call, before any check runs.
        Toast.makeText(context, "activatePremiumFromRewardPoint Clicked", Toast.LENGTH_SHORT).show();

        // Check premium from shared pref.
        SharedPreferences prefs = context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
        // Missing keys default to false, so a user with no stored flags takes the activation path.
        Boolean PremiumPrefs = prefs.getBoolean("Subscriber", false);
        Boolean PurchasedPrefs = prefs.getBoolean("PurchasedUser", false);

        if(PremiumPrefs || PurchasedPrefs){
            Toast.makeText(context,"You already have premium access. Use reward points later.",Toast.LENGTH_LONG).show();
        }else{
            // Login is needed to activate premium
            account = GoogleSignIn.getLastSignedInAccount(context);
            if(account!= null){
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The Google account alone is not enough: without a Firebase user there is no uid
                // for the document paths, so the method stops here.
                if (user != null) {
                    uid = user.getUid();
                } else {
                    Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                    return;
                }

                firestore = FirebaseFirestore.getInstance();

                // Both references are built from uid and handed to the listener; this method
                // itself writes only the Users document.
                DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);
                DocumentReference mUserRef =firestore.collection("Users").document(uid);

                // A batch holding a single update. Unlike set, update fails when Users/{uid} does
                // not exist, and the listener then receives an unsuccessful task.
                WriteBatch userProfBatch = firestore.batch();
                // Set the current server time into firestore
                userProfBatch.update(mUserRef,"CurrentTime",FieldValue.serverTimestamp());

                // addOnCompleteListener fires for both success and failure, so
                // PremiumActivationListener sees every outcome; the failure listener adds nothing.
                userProfBatch.commit().addOnCompleteListener(new PremiumActivationListener(this,userNonProfRef,currentBalance,mUserRef)).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

            } else{
                Toast.makeText(context, "Please login before continue." , Toast.LENGTH_SHORT).show();
            }

        }

    }



    /**
     * Marks a question as a favorite of the signed-in user at most once. The transaction checks
     * questions/{questionId}/favorite/{uid}. If that document is absent, it creates it with the
     * user's name, photo and a server timestamp and raises the question's Favorite count by 1; if
     * it exists, nothing is written. Firestore re-runs the function when the favorite document
     * changes under it, so two quick taps cannot both add 1.
     */
    @JavascriptInterface
    public void addedToFav(String questionId){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account!= null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {

                String userId = user.getUid();

                firestore = FirebaseFirestore.getInstance();
                DocumentReference mainQuestions= firestore.collection("questions").document(questionId);
                DocumentReference likesRefMulti= firestore.collection("questions").document(questionId).collection("favorite").document(userId);

                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {

                        // Firestore transactions require every read to come before any write,
                        // which is why this check is the first step.
                        DocumentSnapshot likeSnapshot = transaction.get(likesRefMulti);

                        // No writes happen in this branch, so the transaction still succeeds and
                        // the success toast appears for a question that was already a favorite.
                        if(likeSnapshot.exists()){
                            // Already a favorite


                        } else{
                            Map<String, Object> likeData = new HashMap<>();
                            likeData.put("UserId", userId);
                            likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                            likeData.put("UserName", user.getDisplayName());
                            likeData.put("Created", FieldValue.serverTimestamp());
                            // update requires the question document to exist. If it is missing,
                            // the whole transaction fails, the favorite document is not created
                            // either, and the error toast shows.
                            transaction.update(mainQuestions,"Favorite", FieldValue.increment(1));

                            transaction.set(likesRefMulti,likeData);

                        }
                        return null;

                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(context, "Added To Favorite" , Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
            }
        }else{
            // Not logged in
            Toast.makeText(context, "You are not logged in to this app" , Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts MainActivity from the bridge's context with a plain intent, no extras and no flags.
     */
    @JavascriptInterface
    public void backToMainActivity() {
        context.startActivity(new Intent(context, MainActivity.class));

    }

    /**
     * Deletes an answer the signed-in user wrote and undoes the counters that submitAnswersJE
     * raised. The transaction reads the answer, then the query named by its QuestionID, both
     * before any write. Only when the answer's UID equals uid does it delete the answer, lower the
     * user's UserNonProfData.Like by 1 and, if the query still exists, lower the query's
     * TotalResponase by 1. The page learns the result through deleteAnswerSuccessful or
     * deleteAnswerFailed.
     */
    @JavascriptInterface
    public void deleteAnswerJE(String answerID){
        Log.d(logTag,"AnswerID: "+answerID);
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference answersRef = firestore.collection("AnswersEXAM").document(answerID);
            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot answersSnapshot = transaction.get(answersRef);
                    // getString returns null for a missing field. A null authorID makes the equals
                    // call below throw, which fails the transaction and routes to the failure
                    // callback.
                    String authorID = answersSnapshot.getString("UID");
                    String queryID = answersSnapshot.getString("QuestionID");
                    Log.d(logTag,"authorID: "+authorID);
                    Log.d(logTag,"queryID: "+queryID);
                    // Answers that submitAnswersJE posted without a query carry the id NA here. If
                    // no QueryEXAM/NA document exists, the exists check below skips the counter.
                    DocumentReference queryRef =firestore.collection("QueryEXAM").document(queryID);
                    DocumentSnapshot querySnapshot = transaction.get(queryRef);
                    // Ownership is decided from the answer as read inside this transaction, not
                    // from anything the page passes.
                    if(authorID.equals(uid)){
                        transaction.delete(answersRef);
                        // Lowers the uid's own Like counter, which is the author's because of the
                        // check above.
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                        if(querySnapshot.exists()){
                            transaction.update(queryRef,"TotalResponase",FieldValue.increment(-1));
                        }


                    }else{
                        // Current uid does not match the author's uid
                        Toast.makeText(context,"You have not posted this answers.",Toast.LENGTH_SHORT).show();
                        return null;

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Answer deleted successfully.",Toast.LENGTH_SHORT).show();
                    // Firestore delivers listeners on the main thread, and posting to the WebView
                    // keeps the javascript: call on its UI thread as well.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteAnswerSuccessful()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Delete operation failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteAnswerFailed()");
                        }
                    });

                }
            });

        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes a comment on a question together with its copy in the user's own myComment list, and
     * lowers the three counters that userComment raised. The owner check compares the
     * page-supplied commentOwner with uid. When no Google account is found, the uid refresh is
     * skipped and the check uses whatever uid an earlier call left; on a fresh bridge that uid is
     * null and the call refuses.
     */
    @JavascriptInterface
    public void deleteComment(String qID, String commentID, String commentOwner) {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A mismatch means the page attributes the comment to a different account than the one now
        // signed in, so nothing is deleted.
        if(!commentOwner.equals(uid)) {
            Toast.makeText(context,"Your account is not refreshed. Please logged in again.",Toast.LENGTH_SHORT).show();
            return;
        }
        firestore = FirebaseFirestore.getInstance();
        // All five writes commit together or not at all. The deletes succeed even for documents
        // that are already gone, but any of the three counter updates fails the whole batch if its
        // document does not exist.
        WriteBatch mbatch = firestore.batch();
        DocumentReference userNonProfRef = firestore.collection("UserNonProfData").document(uid);
        DocumentReference mCommentRef =firestore.collection("comments").document(qID).collection("comment").document(commentID);
        DocumentReference myCommentRef=firestore.collection("Users").document(uid).collection("myComment").document(commentID);
        DocumentReference userRef =firestore.collection("Users").document(uid);
        DocumentReference questionRef =firestore.collection("questions").document(qID);


        // These five writes mirror the five in userComment one for one.
        mbatch.delete(mCommentRef);
        mbatch.delete(myCommentRef);
        mbatch.update(questionRef,"Comment", FieldValue.increment(-1));
        mbatch.update(userRef,"TotalCommentByYou", FieldValue.increment(-1));
        mbatch.update(userNonProfRef,"Like",FieldValue.increment(-1));


        mbatch.commit().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                // Failures return here and are reported by the failure listener instead, so the
                // success toast and minimizeOption run only after a committed batch.
                if (!task.isSuccessful()) return;

                Toast.makeText(context,"The comment was deleted successfully.",Toast.LENGTH_SHORT).show();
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
                Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Deletes a comment on an exam answer if the signed-in user wrote it. It reverses the Like and
     * Comments increments from userCommentOnAnswerSubmitJE and reports through
     * deleteCommentAnsSuccessful or deleteCommentAnsFailed.
     */
    @JavascriptInterface
    public void deleteCommentJE(String commentID){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference answersRef = firestore.collection("CommentOfAnswers").document(commentID);
            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot answersSnapshot = transaction.get(answersRef);
                    String authorID = answersSnapshot.getString("UID");
                    // The parent answer is not read. If that answer has been deleted, the Comments
                    // update fails, the whole transaction fails with it, and the comment stays in
                    // place.
                    String answerID = answersSnapshot.getString("AnswerID");
                    DocumentReference answerRef =firestore.collection("AnswersEXAM").document(answerID);
                    // Only the author's own comment is removed; any other user reaches the branch
                    // that writes nothing.
                    if(authorID.equals(uid)){
                        transaction.delete(answersRef);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                        transaction.update(answerRef,"Comments",FieldValue.increment(-1));


                    }else{
                        // Current uid does not match the author's uid
                        Toast.makeText(context,"You have not posted this query.",Toast.LENGTH_SHORT).show();
                        return null;

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Comment deleted successfully.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteCommentAnsSuccessful()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Delete operation failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteCommentAnsFailed()");
                        }
                    });

                }
            });

        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes a query from QueryEXAM when its UID matches the signed-in user, and lowers that
     * user's Like counter. This undoes the single increment that userQuerySubmitJE made when
     * posting the query.
     */
    @JavascriptInterface
    public void deleteQueryJE(String queryId){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference queryRef = firestore.collection("QueryEXAM").document(queryId);

            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    // For a query that does not exist, the snapshot's UID is null, so the equals
                    // call throws and the page is told deleteQueryFailed.
                    DocumentSnapshot querySnapshot = transaction.get(queryRef);
                    String authorID = querySnapshot.getString("UID");
                    if(authorID.equals(uid)){
                        transaction.delete(queryRef);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                    }else{
                        // Current uid does not match the author's uid
                        Toast.makeText(context,"You have not posted this query.",Toast.LENGTH_SHORT).show();
                        return null;

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Query deleted successfully.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteQuerySuccess()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Delete operation failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteQueryFailed()");
                        }
                    });

                }
            });

        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes a reply to an answer comment from ReplyToCommentOfAnswer when the signed-in user
     * wrote it. It reverses the two increments that replyTocommentAnsJE made: the user's Like and
     * the target comment's Reply count.
     */
    @JavascriptInterface
    public void deleteReplyAnswerJE(String replyID){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference replyRef = firestore.collection("ReplyToCommentOfAnswer").document(replyID);
            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot replySnapshot = transaction.get(replyRef);
                    // Reply documents store their author under UserId, not UID as answers and
                    // comments do, matching what replyTocommentAnsJE writes.
                    String authorID = replySnapshot.getString("UserId");
                    String targetID = replySnapshot.getString("TargetID");
                    // TargetID is the CommentOfAnswers id the reply was attached to; that
                    // comment's Reply counter is the one lowered.
                    DocumentReference CommentOfAnswerRef =firestore.collection("CommentOfAnswers").document(targetID);
                    if(authorID.equals(uid)){
                        transaction.delete(replyRef);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                        transaction.update(CommentOfAnswerRef,"Reply",FieldValue.increment(-1));


                    }else{
                        // Current uid does not match the author's uid
                        Toast.makeText(context,"You have not posted this query.",Toast.LENGTH_SHORT).show();
                        return null;

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Comment deleted successfully.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteReplyAnsSuccessful()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Delete operation failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:deleteReplyAnsFailed()");
                        }
                    });

                }
            });

        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queues two utterances behind whatever is already playing, and QUEUE_ADD keeps their order.
     * tts must already have been created by readItNow or readTheText, since a null engine makes
     * the first call throw.
     */
    @JavascriptInterface
    public void lastSpeaskApp(String msg1, String msgClap) {
        tts.speak(msg1, TextToSpeech.QUEUE_ADD, null);
        tts.speak(msgClap, TextToSpeech.QUEUE_ADD, null);
    }


    /**
     * Toggles the signed-in user's like on an answer comment and credits the comment's author. If
     * the like document is present and status is 0, it removes the like and lowers both the
     * author's UserNonProfData.Like and the comment's Likes. If present with any other status, it
     * writes nothing. If absent, it adds the like and raises both counters whatever status says.
     * Example: status 1 on a comment the user has not liked creates
     * CommentOfAnswers/{id}/Likes/{uid} and adds 1 to each counter.
     */
    @JavascriptInterface
    public void likeCommentOfAnswerJE(String commentID, int status){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();

            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

                return;
            }

            firestore = FirebaseFirestore.getInstance();
            // Keyed by uid, so a user has at most one like document per comment, and its presence
            // is the liked state.
            DocumentReference likeRefMultiple= firestore.collection("CommentOfAnswers").document(commentID).collection("Likes").document(uid);
            DocumentReference mainRef= firestore.collection("CommentOfAnswers").document(commentID);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot likeSnapshot = transaction.get(likeRefMultiple);


                    DocumentSnapshot answersSnapshot = transaction.get(mainRef);
                    String authorID = answersSnapshot.getString("UID");
                    // The author is credited, not the liker. A comment without UID gives a null id
                    // here; the document call then throws and the transaction fails.
                    DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(authorID);

                    if(likeSnapshot.exists()){
                        if(status ==0){
                            transaction.delete(likeRefMultiple);
                            transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                            transaction.update(mainRef,"Likes",FieldValue.increment(-1));

                        }

                    } else{


                        Map<String, Object> likeData = new HashMap<>();
                        likeData.put("UserId", uid);
                        likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        likeData.put("UserName", user.getDisplayName());
                        likeData.put("Created", FieldValue.serverTimestamp());

                        transaction.set(likeRefMultiple,likeData);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(1));
                        transaction.update(mainRef,"Likes",FieldValue.increment(1));

                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeCmntAnsSuccess()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Like failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeCmntAnsFail()");
                        }
                    });

                }
            });




        }else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:likeCmntAnsFail()");
                }
            });
        }
    }




    /**
     * Starts a like or unlike on a question comment. It records the keys, points likeDocRef at
     * comments/{parentKey}/comment/{commentKey}/LikeDLike/{uid} and fetches the comment document.
     * The fetch result goes to LikeCheckListener together with makeLikedInt, a new empty batch,
     * the comment reference and the user; nothing is added to or committed from that batch here.
     * Every early exit and a failed fetch call the page's manageLikeClicked.
     */
    @JavascriptInterface
    public void likeInput(String parentKey, String commentKey,int makeLikedInt) {
        parentId=parentKey;
        commentId=commentKey;
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account!= null){

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
                // The page is notified even when authentication fails, through the same function
                // as the other outcomes.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:manageLikeClicked()");
                    }
                });
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            WriteBatch mbatch=firestore.batch();
            likeDocRef= firestore.collection("comments").document(parentKey).collection("comment").document(commentKey).collection("LikeDLike").document(uid);
            DocumentReference commentDocRef= firestore.collection("comments").document(parentKey).collection("comment").document(commentKey);
            // The failure listener runs on the main thread, so it calls loadUrl directly without
            // posting.
            commentDocRef.get().addOnCompleteListener(new LikeCheckListener(this,makeLikedInt,mbatch,commentDocRef,user)).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                    webView.loadUrl("javascript:manageLikeClicked()");

                }
            });

        }else {
            // Not logged in
            Toast.makeText(context, "You are not logged in to this app" , Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:manageLikeClicked()");
                }
            });

        }


    }


    /**
     * Applies the same toggle rules as likeCommentOfAnswerJE to an exam answer. The like lives in
     * AnswersEXAM/{answersID}/Likes/{uid}, and the answer's Likes and its author's
     * UserNonProfData.Like move together by 1. Results reach the page through likeSuccesedAnswer
     * or likeFailedAnswer.
     */
    @JavascriptInterface
    public void likeInputForAnswer(String answersID,int status){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();

            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

                return;
            }

            firestore = FirebaseFirestore.getInstance();
            WriteBatch mbatch=firestore.batch();
            DocumentReference likeRefMultiple= firestore.collection("AnswersEXAM").document(answersID).collection("Likes").document(uid);
            DocumentReference mainRef= firestore.collection("AnswersEXAM").document(answersID);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    // Both reads, the like and then the answer, come before any write, as
                    // transactions require.
                    DocumentSnapshot likeSnapshot = transaction.get(likeRefMultiple);


                    DocumentSnapshot answersSnapshot = transaction.get(mainRef);
                    String authorID = answersSnapshot.getString("UID");
                    // If the author has no UserNonProfData document, its update fails the
                    // transaction and the like is not recorded.
                    DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(authorID);

                    if(likeSnapshot.exists()){
                        if(status ==0){
                            transaction.delete(likeRefMultiple);
                            transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                            transaction.update(mainRef,"Likes",FieldValue.increment(-1));

                        }

                    } else{


                        Map<String, Object> likeData = new HashMap<>();
                        likeData.put("UserId", uid);
                        likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        likeData.put("UserName", user.getDisplayName());
                        likeData.put("Created", FieldValue.serverTimestamp());

                        transaction.set(likeRefMultiple,likeData);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(1));
                        transaction.update(mainRef,"Likes",FieldValue.increment(1));

                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeSuccesedAnswer()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Like failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeFailedAnswer()");
                        }
                    });

                }
            });


        } else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:likeFailedAnswer()");
                }
            });
        }
    }

    //===============LIKE BUTTON INPUT FOR QUESTIONS

    @JavascriptInterface
    public void likeInputForQuestions(String questionId, int makeLikedInt) {
        // Likes or unlikes a question. One transaction reads the like document, the question and
        // the owner's UserNonProfData, then acts on only two combinations. A present like with
        // makeLikedInt 0 is removed and the question's Likes drops by 1; an absent like with
        // makeLikedInt 1 is added and Likes rises by 1. The owner's Like counter follows only when
        // the owner's document exists, so a missing one does not block the like. Every outcome,
        // including a sign-in failure, ends with manageLikeClickForQuestions.
        Log.d(logTag,"likeInputForQuestions function called for QID:"+questionId+" and Like Status: "+makeLikedInt);
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account!= null){

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
                return;
            }
            String userId = user.getUid();

            firestore = FirebaseFirestore.getInstance();
            DocumentReference questionRef= firestore.collection("questions").document(questionId);
            DocumentReference likeRef= firestore.collection("questions").document(questionId).collection("LikeDLike").document(userId);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    // Three reads in a fixed order before any write; the third needs the owner id
                    // taken from the second.
                    DocumentSnapshot likeSnapshot = transaction.get(likeRef);
                    DocumentSnapshot questionSnapshot = transaction.get(questionRef);
                    String ownerUid = questionSnapshot.getString("UID");
                    Log.d(logTag,"UIDofOwner: "+ownerUid);
                    DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(ownerUid);
                    DocumentSnapshot userNonProfSnapshot = transaction.get(userNonProfRef);
                    // Built before the branch so both outcomes share it, though only the adding
                    // branch stores it.
                    Map<String, Object> likeData = new HashMap<>();
                    likeData.put("UserId", userId);
                    likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                    likeData.put("UserName", user.getDisplayName());
                    likeData.put("Created", FieldValue.serverTimestamp());


                    // A present like with 1, or an absent like with 0, already matches what the
                    // page asked for, so nothing is written.
                    if(likeSnapshot.exists()){
                        if(makeLikedInt ==0){
                            // Remove the like
                            transaction.delete(likeRef);
                            transaction.update(questionRef,"Likes", FieldValue.increment(-1));
                            if(userNonProfSnapshot.exists()){
                                transaction.update(userNonProfRef,"Like",FieldValue.increment(-1));
                            }

                        }
                    } else{
                        if(makeLikedInt == 1){
                            // Deleting a document that does not exist does nothing. The set below,
                            // applied later in the same transaction, leaves the document created.
                            transaction.delete(likeRef);
                            transaction.update(questionRef,"Likes", FieldValue.increment(1));
                            transaction.set(likeRef,likeData);
                            // Checked against the snapshot read above, because an update on a
                            // missing document would fail the whole transaction.
                            if(userNonProfSnapshot.exists()){
                                transaction.update(userNonProfRef,"Like",FieldValue.increment(1));
                            }

                        }

                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(logTag,"Like Questions Transaction completed!");
                    // Called without posting because Firestore delivers this listener on the main
                    // thread.
                    webView.loadUrl("javascript:manageLikeClickForQuestions()");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    webView.loadUrl("javascript:manageLikeClickForQuestions()");
                    Log.d(logTag,"Like Questions Transaction Failed",e);
                    Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                }
            });

        }else {
            // Not logged in
            Toast.makeText(context, "You are not logged in to this app" , Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:manageLikeClickForQuestions()");
                }
            });
        }
    }



    //------------------------------------------------------------LIKE TO THE ANSWER REPLY.
    @JavascriptInterface
    public void likeInputForReplyAnswerJE(String replyID,int status){
        // Applies the same toggle rules to a reply in ReplyToCommentOfAnswer. The like lives in
        // the reply's Likes subcollection. The reply's Like count, which replyTocommentAnsJE
        // initialises to 0, and the reply author's UserNonProfData.Like both move by 1. Results
        // reach the page through likeReplyAnsSuccess or likeReplyAnsFail.
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();

            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference likeRefMultiple= firestore.collection("ReplyToCommentOfAnswer").document(replyID).collection("Likes").document(uid);
           DocumentReference mainRef= firestore.collection("ReplyToCommentOfAnswer").document(replyID);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot likeSnapshot = transaction.get(likeRefMultiple);


                    DocumentSnapshot answersSnapshot = transaction.get(mainRef);
                    // Reply documents name their author in UserId, so that field, not UID, decides
                    // whose counter changes.
                    String authorID = answersSnapshot.getString("UserId");
                    DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(authorID);

                    if(likeSnapshot.exists()){
                        if(status ==0){
                            transaction.delete(likeRefMultiple);
                            transaction.update(userNonProfRef,"Like", FieldValue.increment(-1));
                            transaction.update(mainRef,"Like",FieldValue.increment(-1));

                        }

                    } else{


                        Map<String, Object> likeData = new HashMap<>();
                        likeData.put("UserId", uid);
                        likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        likeData.put("UserName", user.getDisplayName());
                        likeData.put("Created", FieldValue.serverTimestamp());

                        transaction.set(likeRefMultiple,likeData);
                        transaction.update(userNonProfRef,"Like", FieldValue.increment(1));
                        transaction.update(mainRef,"Like",FieldValue.increment(1));

                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeReplyAnsSuccess()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Like failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:likeReplyAnsFail()");
                        }
                    });

                }
            });




        }else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:likeReplyAnsFail()");
                }
            });
        }
    }



    /**
     * Reply counterpart of likeInput. It records the parent and comment keys, points likeDocRef at
     * the reply's RLike/{uid} document and fetches the reply. The result goes to
     * ReplyLikeCheckListener with makeLikedInt, a new empty batch, the reply reference and the
     * user. Early exits and a failed fetch call the page's manageReplyLikeClicked.
     */
    @JavascriptInterface
    public void likeInputFromReply(String parentKey, String commentKey, String replyKey, int makeLikedInt) {
        parentId=parentKey;
        commentId=commentKey;

        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account!= null){

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:manageReplyLikeClicked()");
                    }
                });
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            WriteBatch mbatchFromReplyActivity=firestore.batch();
            // Full path is comments/{parentKey}/comment/{commentKey}/Reply/{replyKey}/RLike/{uid},
            // one document per liker.
            likeDocRef= firestore.collection("comments").document(parentKey).collection("comment").document(commentKey).collection("Reply").document(replyKey).collection("RLike").document(uid);
            DocumentReference commentDocRef= firestore.collection("comments").document(parentKey).collection("comment").document(commentKey).collection("Reply").document(replyKey);
            commentDocRef.get().addOnCompleteListener(new ReplyLikeCheckListener(this,makeLikedInt,mbatchFromReplyActivity,commentDocRef,user)).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                    webView.loadUrl("javascript:manageReplyLikeClicked()");

                }
            });
        }else {
            // Not logged in
            Toast.makeText(context, "Account Null" , Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:manageReplyLikeClicked()");
                }
            });

        }

    }

    /**
     * Opens AdsFree with the page's URL and title in the mUrl and mTitle extras; the sibling
     * methods below use the same two extras for their own activities.
     */
    @JavascriptInterface
    public void loadURLwithAdsFreeActivity(String urlm,String title) {
        Intent intent = new Intent(context, AdsFree.class);
        intent.putExtra("mUrl",urlm);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }


    /**
     * Same two extras, opening ArticleActivity.
     */
    @JavascriptInterface
    public void loadURLwithArticleActivity(String urlm,String title) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("mUrl",urlm);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }


    /**
     * Same two extras, opening Payment.
     */
    @JavascriptInterface
    public void loadURLwithPaymentActivity(String urlm,String title) {
        Intent intent = new Intent(context, Payment.class);
        intent.putExtra("mUrl",urlm);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }

    /**
     * Opens SubActivity, the same target as loadURLwithSubActivity; the two methods differ only in
     * name.
     */
    @JavascriptInterface
    public void loadURLwithQuizActivity(String urlm,String title) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("mUrl",urlm);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void loadURLwithSubActivity(String urlm,String title) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("mUrl",urlm);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }

    /**
     * Creates the user's report entry the first time a quiz is started and leaves an existing
     * entry alone. The new QuizReport/{quizTitle}/User/{uid} document starts with Score, RankData
     * and LastTimeScore at 0, QuizStat Running and RandomRef set to randomFactor. updateTestScore
     * later counts a completion only while QuizStat is Running and RandomRef matches. Example: a
     * first start with randomFactor 7 stores 7; a later start with 9 writes nothing, so a finish
     * that reports 9 is treated as a replay.
     */
    @JavascriptInterface
    public void onStartUpdateQUIZ(String quizTitle,int totalQuestions, int randomFactor) {
        // Debug toast shown on every call.
        Toast.makeText(context, "TotalQ: "+totalQuestions , Toast.LENGTH_SHORT).show();
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference userQuizRef= firestore.collection("QuizReport").document(quizTitle).collection("User").document(uid);
            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot userSnapshot = transaction.get(userQuizRef);
                    // An existing entry is kept as is, including a QuizStat of Complete from an
                    // earlier run.
                    if(userSnapshot.exists()){

                    }else{
                        // First start of this quiz: create the report entry
                        Map<String, Object> userData = new HashMap<>();
                        userData.put("UID",uid);
                        userData.put("UserProfURL",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        userData.put("UserName",user.getDisplayName());
                        userData.put("PlayedOn",FieldValue.serverTimestamp());
                        userData.put("QuizName",quizTitle);
                        userData.put("TotalQuestion",totalQuestions);
                        userData.put("Score",0);
                        userData.put("RankData",0);
                        userData.put("RandomRef",randomFactor);
                        userData.put("QuizStat","Running");
                        userData.put("LastTimeScore",0);
                        userData.put("LastTimePlayedOn",FieldValue.serverTimestamp());
                        userData.put("UserResponse","notUpdated");

                        // If another start creates the entry meanwhile, the transaction re-runs,
                        // finds it existing and writes nothing, so only one start's values are
                        // stored.
                        transaction.set(userQuizRef,userData);
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                         webView.post(new Runnable() {
                             @Override
                             public void run() {
                                 webView.loadUrl("javascript:quizDataUpdatedOnstart()");
                             }
                         });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error occurred!",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:quizDataUpdatedOnstartFailed()");
                        }
                    });

                }
            });


        } else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
        }
    }



@JavascriptInterface
    public void passUIDANDVCODEToBrowser(){
        SharedPreferences prefs = context.getSharedPreferences("myuid",Context.MODE_PRIVATE);

        // Defaults are an empty uid and version code 0 when nothing has been stored. This local
        // uid shadows the field, which is left unchanged.
        String uid = prefs.getString("uid", "");
        int aVCode = prefs.getInt("AppVersionCode", 0);
        Boolean PremiumPrefs = prefs.getBoolean("Subscriber", false);
        Boolean PurchasedPrefs = prefs.getBoolean("PurchasedUser", false);
        // Reset before the check so that a flag cleared since the last call is reflected.
        premiumStatus=0;
        if (PremiumPrefs || PurchasedPrefs) {
            premiumStatus=1;
        }


        webView.post(new Runnable() {
            @Override
            public void run() {
                // Two page functions are called in turn. Example: uid abc, version code 42 and a
                // premium user produce getUIDAppCode('abc', 42) followed by
                // getUIDAppCodePremium('abc', 42, 1).
                webView.loadUrl("javascript:getUIDAppCode('"+ uid + "', " + aVCode + ")");
                webView.loadUrl("javascript:getUIDAppCodePremium('"+ uid + "', " + aVCode + ", "+premiumStatus+")");
            }
        });



    }

    @JavascriptInterface
    public void passUIDToBrowser(){
        SharedPreferences prefs = context.getSharedPreferences("myuid",Context.MODE_PRIVATE);

        // Reads the same stored uid, defaulting to an empty string, and passes only that to the
        // page's getUID.
        String uid = prefs.getString("uid", "");
        int aVCode = prefs.getInt("AppVersionCode", 0);


        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getUID('"+ uid + "')");

            }
        });



    }

    @JavascriptInterface
    public void pauseClear(){
        if(tts !=null){
            // Speaking an empty string with QUEUE_FLUSH drops everything queued, and stop ends the
            // current utterance. The engine is kept and speaking stays true, so a running
            // scheduleLastSpeakCheck finds it idle on its next tick and moves on to lastSpeak.
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            tts.stop();

        }
    }

    // Increments the answer's view count and opens it in ArticleActivity
    @JavascriptInterface
    public void readAnswers(String url,String title,String aID) {
        // Raises the answer's Views count and opens it in ArticleActivity. The increment has no
        // listener, so the activity starts at once and a failed update, for example on an answer
        // that no longer exists, is not reported.
        firestore = FirebaseFirestore.getInstance();
        firestore.collection("AnswersEXAM").document(aID).update("Views",FieldValue.increment(1));

        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("mUrl",url);
        intent.putExtra("mTitle",title);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void readItNow(String quizUrl, String qspeek, String optA, String optB, String optC, String optD,String explain) {
        // Set before the engine exists so that the polling started from onInit finds the loop
        // enabled.
        speaking=true;
        // Only one engine is kept; the previous one is shut down before its replacement is
        // created.
        if(tts!=null) tts.shutdown();
        tts=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.ENGLISH);

                    // Check if the specified language is available
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "Language not supported");
                    } else {
                        // The seven parts are joined with no separator, so the page must supply
                        // its own spacing or punctuation. For example, Q1 and Paris would be read
                        // as Q1Paris.
                        String msg = quizUrl+qspeek+optA+optB+optC+optD+explain;

                        tts.speak(msg, TextToSpeech.QUEUE_ADD, null);
                        // The poll starts only after the text is queued. If the language check
                        // fails, nothing is spoken and no poll is scheduled.
                        scheduleLastSpeakCheck();

                    }
                } else {
                    Log.e("TTS", "Initialization failed");
                }
            }
        });
    }


    /**
     * Stores a reply to an answer comment as a new ReplyToCommentOfAnswer document. The same batch
     * raises the target comment's Reply count and the user's UserNonProfData.Like. The reply text
     * and the quoted message pass through htmlPolicy, while the quoted name and photo URL are
     * stored as given. The page learns the result through replyCmntAnsSuccess or replyCmntAnsFail.
     */
    @JavascriptInterface
    public void replyTocommentAnsJE(String commentID, String replyText,String replyingToName, String replyingMessage, String replyingToProfURL) {
        // Sanitising runs before the sign-in check, so it happens even when the call then stops.
        String safeHTMLoriginal = htmlPolicy.sanitize(replyText);
        String safeHTMLreplyingToMessage = htmlPolicy.sanitize(replyingMessage);

        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            WriteBatch myBatch= firestore.batch();
            DocumentReference commentOfAnsRef =firestore.collection("CommentOfAnswers").document(commentID);
            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);
            // document() with no argument generates the id on the device, so replyID is known
            // before anything is written and is stored inside the reply itself.
            DocumentReference replyToCommentOfAnswerRef =firestore.collection("ReplyToCommentOfAnswer").document();
            String replyID = replyToCommentOfAnswerRef.getId();

            Map<String, Object> likeData = new HashMap<>();
            likeData.put("TargetID", commentID);
            likeData.put("Question", "");
            likeData.put("ReplyID", replyID);
            likeData.put("ReplyHTML", safeHTMLoriginal);
            likeData.put("UserName", user.getDisplayName());
            likeData.put("UserId", user.getUid());
            likeData.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
            likeData.put("Created", FieldValue.serverTimestamp());
            // Like, Report and Reply start at 0. Like is the counter that
            // likeInputForReplyAnswerJE moves, and UserId is the author field that
            // deleteReplyAnswerJE checks.
            likeData.put("Like", 0);
            likeData.put("Report",0);
            likeData.put("Reply",0);
            likeData.put("ReplyingToName",replyingToName);
            likeData.put("ReplyingToMessage",safeHTMLreplyingToMessage);
            likeData.put("ReplyingToProfURL",replyingToProfURL);

            // The reply, the comment counter and the user counter commit together; a missing
            // target comment or UserNonProfData document fails all three.
            myBatch.set(replyToCommentOfAnswerRef,likeData);
            myBatch.update(commentOfAnsRef,"Reply", FieldValue.increment(1));
            myBatch.update(userNonProfRef,"Like",FieldValue.increment(1));


            myBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (!task.isSuccessful()) return;

                    Toast.makeText(context,"Replied successfully",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:replyCmntAnsSuccess()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Try again",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:replyCmntAnsFail()");
                        }
                    });

                }
            });

        }else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            // Without a Google account, the page is told through likeCmntAnsFail, the same
            // function the answer-comment like path uses.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:likeCmntAnsFail()");
                }
            });
        }


    }

    /**
     * Records a quiz score on the daily score board in one transaction. It reads the daily status,
     * the server clock in DatabaseStatus/CommonData, the user's all-time MasterList entry and
     * Users/{uid}, works out the day key, then reads the user's DailyList entry for that day.
     * Daily counters reset when the day changes. Each user's best score is kept in MasterList, and
     * ScoreMore/Ranking holds a count of users per best score under Rank{score} fields. Status
     * keeps the all-time top score and its holder. The page hears scoreUpdateDone or
     * scoreUpdateFailed.
     */
    @JavascriptInterface
    public void scoreUP(int scoreObtain, String responseString, String answerString) {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();

            // Fixed documents under ScoreMore hold the shared board: Ranking for the per-score
            // counts, Status for daily and all-time totals, MasterList for each user's best and
            // DailyList for each user's entry per day.
            DocumentReference scoreRef = firestore.collection("Users").document(uid);
            DocumentReference scoreRankRef = firestore.collection("ScoreMore").document("Ranking");
            DocumentReference statusRef = firestore.collection("ScoreMore").document("Status");
            DocumentReference masterListRef = firestore.collection("ScoreMore").document("MasterList").collection("User").document(uid);
            DocumentReference dbRef = firestore.collection("DatabaseStatus").document("CommonData");

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                    // Every read, including the DailyList one further down, happens before the
                    // first write, as transactions require.
                    DocumentSnapshot statusSnapshot = transaction.get(statusRef);
                    DocumentSnapshot myDatabaseStatus = transaction.get(dbRef);
                    DocumentSnapshot masterListSnapshot = transaction.get(masterListRef);
                    DocumentSnapshot scoreSnapshot = transaction.get(scoreRef);



                    // The day comes from CommonData's CurrentTime, a value stored in Firestore,
                    // rather than from the device clock. The document must carry that field, or
                    // getTimestamp returns null, toDate below throws and the transaction fails.
                    Timestamp mMyDate = myDatabaseStatus.getTimestamp("CurrentTime");

                    // Current server date
                    Timestamp currentServerDate = myDatabaseStatus.getTimestamp("CurrentTime");
                    Log.d(logTag,"currentServerDate: "+ currentServerDate);

                    Date myDate = currentServerDate.toDate();

                    // Both calendars truncated to midnight
                    Calendar myCal = Calendar.getInstance();
                    Calendar myCalForScoreUp = Calendar.getInstance();
                    myCalForScoreUp.setTime(currentServerDate.toDate());
                    myCalForScoreUp.set(Calendar.HOUR_OF_DAY,0);
                    myCalForScoreUp.set(Calendar.MINUTE,0);
                    myCalForScoreUp.set(Calendar.SECOND,0);
                    myCalForScoreUp.set(Calendar.MILLISECOND,0);
                    // Truncation to midnight uses Calendar.getInstance(), so the device's default
                    // time zone decides where a day starts.
                    myCal.setTime(mMyDate.toDate());
                    myCal.set(Calendar.HOUR_OF_DAY,0);
                    myCal.set(Calendar.MINUTE,0);
                    myCal.set(Calendar.SECOND,0);
                    myCal.set(Calendar.MILLISECOND,0);
                    Timestamp myZeroFormatTimeStamp = new Timestamp(myCal.getTime());
                    Long myZero= myCal.getTimeInMillis();
                    Long myZeroForScoreUP=myCalForScoreUp.getTimeInMillis();
                    Timestamp myZeroFormatTimeStampForScoreUP= new Timestamp(myCalForScoreUp.getTime());
                    String myZeroTimeString= myZero.toString();
                    String myZeroTimeStringForScoreUP= myZeroForScoreUP.toString();
                    Log.d(logTag,"myZeroTimeString: "+ myZeroTimeString);
                    Log.d(logTag,"myZeroFormatTimeStamp: "+ myZeroFormatTimeStamp);
                    // Daily entry id: uid followed by the day's midnight millis
                    String createUserIDOfInstance= uid+myZeroTimeString;
                    Log.d(logTag,"createUserIDOfInstance: "+ createUserIDOfInstance);
                    // The daily entry id is uid followed by the decimal digits of that midnight's
                    // epoch milliseconds, giving each user one entry per day. Example: uid abc and
                    // a midnight of M ms give the id abc followed by the digits of M.
                    DocumentReference dailyListRef = firestore.collection("ScoreMore").document("DailyList").collection("User").document(createUserIDOfInstance);
                    DocumentSnapshot dailyListSnapshot = transaction.get(dailyListRef);
                    // Date of the last recorded attempt
                    Timestamp statusLastDate = statusSnapshot.getTimestamp("Date");
                    // Status must hold Date, TopScore and AllTimeTopScore; getLong returns null
                    // for a missing field, intValue then throws, and the transaction fails.
                    int statusOverallTopScore = statusSnapshot.getLong("TopScore").intValue();
                    int statusAllTimeTopScore = statusSnapshot.getLong("AllTimeTopScore").intValue();
                    int oldScore =0;
                    // A user without a MasterList entry counts as having an old score of 0.
                    if(masterListSnapshot.exists()) {
                        oldScore = masterListSnapshot.getLong("Score").intValue();
                    }

                    // The new-day branch below moves Status.Date to server time, so it marks the
                    // day of the latest new-day attempt.
                    Date myAttemptDate = statusLastDate.toDate();

                    Calendar myCalScoreUPAttempt = Calendar.getInstance();
                    myCalScoreUPAttempt.setTime(myAttemptDate);
                    myCalScoreUPAttempt.set(Calendar.HOUR_OF_DAY,0);
                    myCalScoreUPAttempt.set(Calendar.MINUTE,0);
                    myCalScoreUPAttempt.set(Calendar.SECOND,0);
                    myCalScoreUPAttempt.set(Calendar.MILLISECOND,0);

                    Timestamp myZeroFormatTimeStampScoreUPAttempt = new Timestamp(myCalScoreUPAttempt.getTime());
                    Long myZeroScoreUPAttempt= myCalScoreUPAttempt.getTimeInMillis();

                    String myZeroTimeStringScoreUPAttempt= myZeroScoreUPAttempt.toString();
                    Log.d(logTag,"myZeroTimeStringScoreUP: "+ myZeroTimeStringScoreUPAttempt);

                    // The full record used whenever a DailyList or MasterList entry is created;
                    // existing entries are only patched field by field.
                    Map<String, Object> currentUserData = new HashMap<>();
                    currentUserData.put("UID",uid);
                    currentUserData.put("UserName",user.getDisplayName());
                    currentUserData.put("UserProfile",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                    currentUserData.put("PlayedOn",FieldValue.serverTimestamp());
                    currentUserData.put("Score",scoreObtain);
                    // IndexDate stores today's midnight as a Timestamp, the same instant whose
                    // milliseconds form the daily id.
                    currentUserData.put("IndexDate",myZeroFormatTimeStampForScoreUP);
                    currentUserData.put("ResponseHTML",responseString);
                    currentUserData.put("CorrectAnswerString",answerString);


                    // Same day when the midnight of Status.Date equals today's midnight from
                    // CommonData.
                    if(myZeroTimeStringScoreUPAttempt.equals(myZeroTimeString) || myZeroFormatTimeStampScoreUPAttempt.equals(myZeroTimeStringForScoreUP)){
                        // Same day as the last recorded attempt
                        if(dailyListSnapshot.exists()){
                            // A later attempt on the same day replaces the daily entry only when
                            // it scores higher; an equal score keeps the earlier entry.
                            int oldDailyScore = dailyListSnapshot.getLong("Score").intValue();
                            if(scoreObtain > oldDailyScore){
                                transaction.update(dailyListRef,"Score",scoreObtain);
                                transaction.update(dailyListRef,"PlayedOn",FieldValue.serverTimestamp());
                                transaction.update(dailyListRef,"ResponseHTML",responseString);
                                transaction.update(dailyListRef,"CorrectAnswerString",answerString);

                            }
                            // Update the rank data if the score improved
                            if(scoreObtain> oldScore ){
                                // A better all-time score moves the user from one Rank bucket to
                                // another. Example: old 7 and new 9 add 1 to Rank9 and subtract 1
                                // from Rank7, so the total across buckets stays the same.
                                transaction.update(masterListRef,"Score",scoreObtain);
                                transaction.update(masterListRef,"ResponseHTML",responseString);
                                transaction.update(masterListRef,"CorrectAnswerString",answerString);
                                transaction.update(masterListRef,"PlayedOn",FieldValue.serverTimestamp());

                                transaction.update(scoreRankRef,"Rank"+scoreObtain,FieldValue.increment(1));
                                transaction.update(scoreRankRef,"Rank"+oldScore,FieldValue.increment(-1));

                            }

                        }else{
                            // First attempt of this user today
                            transaction.set(dailyListRef,currentUserData);
                            // First attempt by this user today, so they join today's
                            // TotalParticipant count.
                            transaction.update(statusRef,"TotalParticipant",FieldValue.increment(1));

                            if(masterListSnapshot.exists()){
                                if(scoreObtain>oldScore){
                                    transaction.update(masterListRef,"Score",scoreObtain);
                                    transaction.update(masterListRef,"ResponseHTML",responseString);
                                    transaction.update(masterListRef,"CorrectAnswerString",answerString);
                                    transaction.update(masterListRef,"PlayedOn",FieldValue.serverTimestamp());
                                    transaction.update(scoreRankRef,"Rank"+scoreObtain,FieldValue.increment(1));
                                    transaction.update(scoreRankRef,"Rank"+oldScore,FieldValue.increment(-1));
                                }
                            } else{
                                // New user
                                transaction.update(statusRef,"AllTimeParticipants",FieldValue.increment(1));
                                // A user never seen before is counted once in AllTimeParticipants
                                // and in the bucket for their score, and their first score becomes
                                // their MasterList entry.
                                transaction.update(scoreRankRef,"Rank"+scoreObtain,FieldValue.increment(1));
                                transaction.set(masterListRef,currentUserData);
                            }

                            if(scoreObtain>statusOverallTopScore){
                                transaction.update(statusRef,"TopScore",scoreObtain);
                            }

                        }
                        // TopScore holds the best score of the current day: it only rises within a
                        // day and is reset by the new-day branch.
                        if(scoreObtain > statusOverallTopScore){
                            transaction.update(statusRef,"TopScore",scoreObtain);
                        }
                        // AllAttempts counts every submission, DaysAttempt only those since the
                        // current day began.
                        transaction.update(statusRef,"AllAttempts",FieldValue.increment(1));
                        transaction.update(statusRef,"DaysAttempt",FieldValue.increment(1));

                    }else{
                        // First attempt of a new day: reset the daily status
                        transaction.update(statusRef,"Date",FieldValue.serverTimestamp());
                        // First attempt on a new day. The user's daily entry is created, the daily
                        // counters are set outright to this single attempt, and Status.Date moves
                        // to server time so that later attempts today take the same-day branch.
                        transaction.set(dailyListRef,currentUserData);
                        // Plain values rather than increments, so the previous day's counts are
                        // discarded.
                        transaction.update(statusRef,"DaysAttempt",1);
                        transaction.update(statusRef,"TotalParticipant",1);
                        transaction.update(statusRef,"TopScore",scoreObtain);

                        // The MasterList update here refreshes Score and PlayedOn and leaves
                        // ResponseHTML and CorrectAnswerString as they were.
                        if(masterListSnapshot.exists()){
                            if(scoreObtain>oldScore){
                                transaction.update(masterListRef,"Score",scoreObtain);
                                transaction.update(masterListRef,"PlayedOn",FieldValue.serverTimestamp());
                                transaction.update(scoreRankRef,"Rank"+scoreObtain,FieldValue.increment(1));
                                transaction.update(scoreRankRef,"Rank"+oldScore,FieldValue.increment(-1));
                            }

                        } else{
                            // New user
                            transaction.update(statusRef,"AllTimeParticipants",FieldValue.increment(1));
                            transaction.update(scoreRankRef,"Rank"+scoreObtain,FieldValue.increment(1));
                            transaction.set(masterListRef,currentUserData);
                        }

                        // DaysAttempt was already set to 1 above, so only AllAttempts is
                        // incremented here.
                        transaction.update(statusRef,"AllAttempts",FieldValue.increment(1));


                    }
                    // Runs after both branches; a new all-time best also stores the holder's uid,
                    // name and photo URL in Status.
                    if(scoreObtain> statusAllTimeTopScore){
                        // All time top score
                        transaction.update(statusRef,"AllTimeTopScore",scoreObtain);
                        transaction.update(statusRef,"ProfURL",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        transaction.update(statusRef,"UID",uid);
                        transaction.update(statusRef,"UserName",user.getDisplayName());
                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Score updated successfully",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:scoreUpdateDone()");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(logTag,"Score update is failed",e);
                    Toast.makeText(context,"Delete operation failed.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:scoreUpdateFailed()");
                        }
                    });

                }
            });

        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }



    }

    @JavascriptInterface
    public void shareContent(String roboQuizPara,String sub,String shareVia) {
        Toast.makeText(context, shareVia, Toast.LENGTH_SHORT).show();

        // ACTION_SEND with text/plain through a chooser titled Share Using, so the user picks the
        // receiving app each time.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, roboQuizPara);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        context.startActivity(Intent.createChooser(shareIntent, "Share Using"));

    }


    @JavascriptInterface
    public void shareQuestions(String roboQuizPara, String questionPara, String option1, String option2, String option3) {
        Toast.makeText(context, "Share this question", Toast.LENGTH_SHORT).show();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The question and three options are joined with newlines and followed by a fixed
        // promotional line with a store link; the subject is fixed as well.
        shareIntent.putExtra(Intent.EXTRA_TEXT, roboQuizPara+'\n'+questionPara+'\n'+option1+'\n'+ option2+'\n'+ option3+"\n\nFor more mcq download:  https://play.google.com/store/apps/details?id=com.example.quizapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GK Quiz App");
        context.startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    @JavascriptInterface
    public void stopSkeaking() {
        // Cleared first so that any polling runnable already posted exits on its next tick instead
        // of calling back into the page.
        speaking=false;
        if(tts!=null){
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            // Release TTS resources
            tts.stop();
            // After shutdown, the field still refers to the released engine until readItNow or
            // readTheText creates a new one.
            tts.shutdown();
        }

    }


    /**
     * Posts an answer to AnswersEXAM under a device-generated id, with Views, Likes, Report and
     * Comments at 0, and raises the user's UserNonProfData.Like. Unless queryID is NA, the same
     * batch also raises the query's TotalResponase and lowers its UpVote. Both the answer text and
     * the question text pass through htmlPolicy. On success the page receives the new id through
     * answerSumittedSuccessfully.
     */
    @JavascriptInterface
    public void submitAnswersJE(String answerText, String queryID, String questionText,int anonymaStat) {
        Log.d(logTag,"submitAnswersJE called from JE");
        String safeHTMLoriginalAnswer = htmlPolicy.sanitize(answerText);
        String safeHTMLquestion = htmlPolicy.sanitize(questionText);
        Log.d(logTag,"anonymaStat: "+anonymaStat);

        account =GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null){
                String userID = user.getUid();
                String userName;
                String userProfURL;

                // anonymaStat 1 stores a fixed placeholder name and an empty photo URL. The real
                // uid is still stored in UID, which deleteAnswerJE and submitEditedAnswer use to
                // decide ownership.
                if(anonymaStat ==1){
                    userName="Anonymas";
                    userProfURL="";
                } else{
                    userName=user.getDisplayName();
                    userProfURL=user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
                }

                firestore=FirebaseFirestore.getInstance();
                DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(userID);
                DocumentReference answersEXAMRef =firestore.collection("AnswersEXAM").document();
                String answerID = answersEXAMRef.getId();
                DocumentReference mainQueryRef = firestore.collection("QueryEXAM").document(queryID);
                WriteBatch mBatch = firestore.batch();

                Map<String, Object> likeData = new HashMap<>();
                likeData.put("UID", userID);
                likeData.put("UserName", userName);
                likeData.put("ProfLink",userProfURL);
                likeData.put("AppSource", "WBCS");
                likeData.put("AnswerID", answerID);
                likeData.put("QuestionID", queryID);
                likeData.put("QuestionText", safeHTMLquestion);
                likeData.put("AnswerText",safeHTMLoriginalAnswer);
                likeData.put("Created", FieldValue.serverTimestamp());
                likeData.put("Modified", FieldValue.serverTimestamp());
                likeData.put("Views", 0);
                likeData.put("Likes", 0);
                likeData.put("Report",0);
                likeData.put("Comments",0);


                // set writes the whole answer document. Its counters start at 0 and are later
                // moved by likeInputForAnswer, userCommentOnAnswerSubmitJE and readAnswers.
                mBatch.set(answersEXAMRef,likeData);
                mBatch.update(userNonProfRef,"Like", FieldValue.increment(1));
                // Only answers to an existing query update that query
                if(!queryID.equals("NA")){
                    // update fails the batch when the query does not exist, so skipping NA keeps
                    // answers posted without a query from failing.
                    mBatch.update(mainQueryRef,"TotalResponase",FieldValue.increment(1));
                    mBatch.update(mainQueryRef,"UpVote",FieldValue.increment(-1));
                }
                mBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Your query posted successfully",Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:answerSumittedSuccessfully('"+answerID+"')");
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:answerSumitFailed('"+answerID+"')");
                            }
                        });
                    }
                });



            } else{
                // FirebaseUser is NULL
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
        }else{
            // Account is NULL. You are not logged in
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Replaces the text of the signed-in user's own answer and stamps Modified with server time,
     * after passing the new text through htmlPolicy. An answer that does not exist, or one by
     * someone else, is left untouched. The page learns the result through
     * submitEditedAnswerSuccessful or submitEditedAnswerFailed.
     */
    @JavascriptInterface
    public void submitEditedAnswer(String answerID, String answerText) {
        account =GoogleSignIn.getLastSignedInAccount(context);
        String safeHTMLoriginal = htmlPolicy.sanitize(answerText);

        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
            firestore = FirebaseFirestore.getInstance();
            DocumentReference answersRef = firestore.collection("AnswersEXAM").document(answerID);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot answersSnapshot = transaction.get(answersRef);
                    // When the answer does not exist, the ownership test is skipped and its UID is
                    // never read.
                    if(answersSnapshot.exists()){
                        String authorID = answersSnapshot.getString("UID");
                        if(authorID.equals(uid)){
                            // This user posted the answer
                            transaction.update(answersRef,"AnswerText",safeHTMLoriginal);

                            transaction.update(answersRef,"Modified",FieldValue.serverTimestamp());

                        } else{
                            // UID mismatched so it is not user posted
                            Toast.makeText(context,"You have not posted this answer.",Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"The answer submitted successfully.",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:submitEditedAnswerSuccessful()");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Update failed. Try again",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:submitEditedAnswerFailed()");
                        }
                    });

                }
            });


        }else{
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Edits a question comment in both places userComment stored it: the comments thread and the
     * user's myComment copy. It uses the same owner check as deleteComment, comparing the
     * page-supplied owner with uid. One batch then writes the sanitised text and an Edited server
     * timestamp to both copies.
     */
    @JavascriptInterface
    public void udpdateEditedComment(String qID, String commentID, String commentText, String myCommentOwner) {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user !=null) {
                uid = user.getUid();
            }else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(!myCommentOwner.equals(uid)) {
            Toast.makeText(context,"Your account is not refreshed. Please logged in again.",Toast.LENGTH_SHORT).show();
            return;
        }

        firestore = FirebaseFirestore.getInstance();
        WriteBatch mbatch=firestore.batch();
        DocumentReference mCommentRef =firestore.collection("comments").document(qID).collection("comment").document(commentID);
        DocumentReference myCommentRef=firestore.collection("Users").document(uid).collection("myComment").document(commentID);
        // Sanitised once and written to both copies.
        String safeHTML = htmlPolicy.sanitize(commentText);
        firestore = FirebaseFirestore.getInstance();


        // Both copies get the same text in the same commit. update fails the batch if either copy
        // is missing, so the two copies stay equal.
        mbatch.update(mCommentRef,"CmentMsge", safeHTML);
        mbatch.update(mCommentRef,"Edited", FieldValue.serverTimestamp());
        mbatch.update(myCommentRef,"CmentMsge", safeHTML);
        mbatch.update(myCommentRef,"Edited", FieldValue.serverTimestamp());


        mbatch.commit().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (!task.isSuccessful()) return;

                Toast.makeText(context,"Submitted successfully.",Toast.LENGTH_SHORT).show();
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
                Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Toggles the signed-in user's upvote on a query with the same rules as the like methods. A
     * present UpVoters/{uid} with status 0 is removed, an absent one is added whatever status
     * says, and UpVote moves by 1 accordingly. Unlike the likes, no author counter is touched. The
     * page hears upVoteSuccessful or upVoteFailed.
     */
    @JavascriptInterface
    public void upVoteQueryJE(String queryID,int status){
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();

            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference likeRefMultiple= firestore.collection("QueryEXAM").document(queryID).collection("UpVoters").document(uid);
            DocumentReference mainRef= firestore.collection("QueryEXAM").document(queryID);

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    // The only read, made before any write.
                    DocumentSnapshot likeSnapshot = transaction.get(likeRefMultiple);

                    // A present vote with any status other than 0 writes nothing.
                    if(likeSnapshot.exists()){
                        if(status ==0){
                            transaction.delete(likeRefMultiple);

                            transaction.update(mainRef,"UpVote",FieldValue.increment(-1));

                        }

                    } else{

                        Map<String, Object> likeData = new HashMap<>();
                        likeData.put("UserId", uid);
                        likeData.put("ProfLink",user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                        likeData.put("UserName", user.getDisplayName());
                        likeData.put("Created", FieldValue.serverTimestamp());

                        transaction.set(likeRefMultiple,likeData);

                        transaction.update(mainRef,"UpVote",FieldValue.increment(1));

                    }
                    return null;

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Up Voted",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:upVoteSuccessful()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Up Vote failed",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:upVoteFailed()");
                        }
                    });

                }
            });


        }else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:upVoteFailed()");
                }
            });
        }

    }


    /**
     * Overwrites a question comment's Like field with a count supplied by the page, outside any
     * transaction, once sign-in is confirmed. Example: myCommentLike of 12 sets Like to 12. Both
     * debug toasts show before any check.
     */
    @JavascriptInterface
    public void updateLikeCountOnMismatch(String qID, String commentID, String myCommentLike) {
        Toast.makeText(context,"Value of like to update: "+myCommentLike,Toast.LENGTH_SHORT).show();
        // Parsed before the sign-in checks; a non-numeric string throws NumberFormatException here
        // and nothing is written.
        Integer likeUpdate= Integer.parseInt(myCommentLike);
        Toast.makeText(context,"Final Value of like to update: "+likeUpdate,Toast.LENGTH_SHORT).show();
        String doThis="Like";// Field to overwrite
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference myDocRef= firestore.collection("comments").document(qID).collection("comment").document(commentID);

                // A plain update: it overwrites the stored value even if other likes arrived after
                // the page read it, and it fails if the comment document is gone.
                myDocRef.update(doThis,likeUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                    }
                });



            }else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The same overwrite as updateLikeCountOnMismatch, applied to a reply's Like field under
     * comments/{qID}/comment/{commentID}/Reply/{replyID}.
     */
    @JavascriptInterface
    public void updateLikeReplyOnMismatch(String qID, String commentID, String replyID, String myCommentLikeR) {
        Toast.makeText(context,"Value of like to update: "+myCommentLikeR,Toast.LENGTH_SHORT).show();
        Integer likeUpdate= Integer.parseInt(myCommentLikeR);
        Toast.makeText(context,"Final Value of like to update: "+likeUpdate,Toast.LENGTH_SHORT).show();
        String doThis="Like";// Field to overwrite
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference myDocRef= firestore.collection("comments").document(qID).collection("comment").document(commentID).collection("Reply").document(replyID);

                myDocRef.update(doThis,likeUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                    }
                });



            }else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Saves the profile form in one batch of 22 updates on Users/{uid}, one per answer field. Each
     * value passes through htmlPolicy and is stored under the parameter's name without the my
     * prefix. The page-supplied myID must match uid, checked as in deleteComment. On success the
     * page's cancelProfEdit runs.
     */
    @JavascriptInterface
    public void updateProfileInfo(String myID,String myBiography,String myEducation,String myHobby,String myHavePet,String myExtraInfo,String myFavBooks,String myFavMovie,String myFavTVShow,String myFavFood,String myQuotes,String myDailyStudyHour,String myWorking,String myDailySubRead,String myYourStrenght,String myYourWeakness,String myDistractionAndManage,String myHowKeepYouMotivated,String myChoiceOfStudyTime,String myDoesOnlinePreparationHelps,String myHowYOuTacleStudyReletedProblem,String myDoYouFollowRutine,String myHaveYouClearedExamEarlier) {

        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(!myID.equals(uid)) {
            Toast.makeText(context,"Your account is not refreshed. Please logged in again.",Toast.LENGTH_SHORT).show();
            return;
        }

        // Sanitising comes after the owner check, so a refused call does no sanitising.
        String safeHTMLmyBiography = htmlPolicy.sanitize(myBiography);
        String safeHTMLmyEducation = htmlPolicy.sanitize(myEducation);
        String safeHTMLmyHobby = htmlPolicy.sanitize(myHobby);
        String safeHTMLmyHavePet = htmlPolicy.sanitize(myHavePet);
        String safeHTMLmyExtraInfo = htmlPolicy.sanitize(myExtraInfo);
        String safeHTMLmyFavBooks = htmlPolicy.sanitize(myFavBooks);
        String safeHTMLmyFavMovie = htmlPolicy.sanitize(myFavMovie);
        String safeHTMLmyFavTVShow = htmlPolicy.sanitize(myFavTVShow);
        String safeHTMLmyFavFood = htmlPolicy.sanitize(myFavFood);
        String safeHTMLmyQuotes = htmlPolicy.sanitize(myQuotes);
        String safeHTMLmyDailyStudyHour = htmlPolicy.sanitize(myDailyStudyHour);
        String safeHTMLmyWorking = htmlPolicy.sanitize(myWorking);
        String safeHTMLmyDailySubRead = htmlPolicy.sanitize(myDailySubRead);
        String safeHTMLmyYourStrenght = htmlPolicy.sanitize(myYourStrenght);
        String safeHTMLmyYourWeakness = htmlPolicy.sanitize(myYourWeakness);
        String safeHTMLmyDistractionAndManage = htmlPolicy.sanitize(myDistractionAndManage);
        String safeHTMLmyHowKeepYouMotivated = htmlPolicy.sanitize(myHowKeepYouMotivated);
        String safeHTMLmyChoiceOfStudyTime = htmlPolicy.sanitize(myChoiceOfStudyTime);
        String safeHTMLmyDoesOnlinePreparationHelps = htmlPolicy.sanitize(myDoesOnlinePreparationHelps);
        String safeHTMLmyHowYOuTacleStudyReletedProblem = htmlPolicy.sanitize(myHowYOuTacleStudyReletedProblem);
        String safeHTMLmyDoYouFollowRutine = htmlPolicy.sanitize(myDoYouFollowRutine);
        String safeHTMLmyHaveYouClearedExamEarlier = htmlPolicy.sanitize(myHaveYouClearedExamEarlier);


        firestore = FirebaseFirestore.getInstance();
        WriteBatch mBatch = firestore.batch();
        DocumentReference myUserRef= firestore.collection("Users").document(uid);
        // update leaves fields not named here as they were, and fails the batch if the user
        // document does not exist.
        mBatch.update(myUserRef,"Biography", safeHTMLmyBiography);
        mBatch.update(myUserRef,"Education", safeHTMLmyEducation);
        mBatch.update(myUserRef,"Hobby", safeHTMLmyHobby);
        mBatch.update(myUserRef,"Quotes", safeHTMLmyQuotes);
        mBatch.update(myUserRef,"FavBooks", safeHTMLmyFavBooks);
        mBatch.update(myUserRef,"FavTVShow", safeHTMLmyFavTVShow);
        mBatch.update(myUserRef,"FavMovie", safeHTMLmyFavMovie);
        mBatch.update(myUserRef,"FavFood", safeHTMLmyFavFood);
        mBatch.update(myUserRef,"HavePet", safeHTMLmyHavePet);
        mBatch.update(myUserRef,"ExtraInfo", safeHTMLmyExtraInfo);

        mBatch.update(myUserRef,"DailyStudyHour", safeHTMLmyDailyStudyHour);
        mBatch.update(myUserRef,"Working", safeHTMLmyWorking);
        mBatch.update(myUserRef,"DailySubRead", safeHTMLmyDailySubRead);
        mBatch.update(myUserRef,"YourStrenght", safeHTMLmyYourStrenght);
        mBatch.update(myUserRef,"YourWeakness", safeHTMLmyYourWeakness);
        mBatch.update(myUserRef,"DistractionAndManage", safeHTMLmyDistractionAndManage);
        mBatch.update(myUserRef,"HowKeepYouMotivated", safeHTMLmyHowKeepYouMotivated);
        mBatch.update(myUserRef,"ChoiceOfStudyTime", safeHTMLmyChoiceOfStudyTime);
        mBatch.update(myUserRef,"DoesOnlinePreparationHelps", safeHTMLmyDoesOnlinePreparationHelps);
        mBatch.update(myUserRef,"HowYOuTacleStudyReletedProblem", safeHTMLmyHowYOuTacleStudyReletedProblem);
        mBatch.update(myUserRef,"DoYouFollowRutine", safeHTMLmyDoYouFollowRutine);
        mBatch.update(myUserRef,"HaveYouClearedExamEarlier", safeHTMLmyHaveYouClearedExamEarlier);

        mBatch.commit().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (!task.isSuccessful()) return;

                Toast.makeText(context,"The profile is updated successfully",Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:cancelProfEdit()");
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Edits a question when the signed-in user owns it, and otherwise files an update request. The
     * transaction reads the question's UID. A match rewrites Question, the four options,
     * CorrectAnswer and Explanation in place. Any other user creates an updateRequestQ document
     * with Status OPEN, the submitter's identity and the proposed values. updateStatus records
     * which path ran so that the success toast can differ.
     */
    @JavascriptInterface
    public void updateQuestions(String stickerQuizID, String updateQuestion, String updateOptionsA, String updateOptionsB, String updateOptionsC, String updateOptionsD, String updateCorectAnswer, String updateExplanation) {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                String userUid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference updateQ = firestore.collection("questions").document(stickerQuizID);
                // The request id is generated up front, but the document is written only in the
                // non-owner branch.
                DocumentReference updateQRequest = firestore.collection("updateRequestQ").document();
                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        // The only read; the owner decision rests on it.
                        DocumentSnapshot findOwnerSnapshot = transaction.get(updateQ);
                        String OwnerUID = findOwnerSnapshot.getString("UID");

                        // A question without UID gives a null OwnerUID; the equals call then
                        // throws and the error toast shows.
                        if (OwnerUID.equals(userUid)) {
                            // The owner edits directly
                            updateStatus = 1;

                            transaction.update(updateQ, "Question", updateQuestion);
                            transaction.update(updateQ, "OptionsA", updateOptionsA);
                            transaction.update(updateQ, "OptionsB", updateOptionsB);
                            transaction.update(updateQ, "OptionsC", updateOptionsC);
                            transaction.update(updateQ, "OptionsD", updateOptionsD);
                            transaction.update(updateQ, "CorrectAnswer", updateCorectAnswer);
                            transaction.update(updateQ, "Explanation", updateExplanation);

                        } else {
                            // Other users file an update request for review
                            updateStatus = 0;

                            // The request holds the proposed values next to the submitter's
                            // identity; the question itself is not touched in this branch.
                            Map<String, Object> likeData = new HashMap<>();
                            likeData.put("UserId", userUid);
                            likeData.put("ProfLink", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                            likeData.put("UserName", user.getDisplayName());
                            likeData.put("Created", FieldValue.serverTimestamp());
                            likeData.put("Status", "OPEN");
                            // edited data
                            likeData.put("Question", updateQuestion);
                            likeData.put("OptionsA", updateOptionsA);
                            likeData.put("OptionsB", updateOptionsB);
                            likeData.put("OptionsC", updateOptionsC);
                            likeData.put("OptionsD", updateOptionsD);
                            likeData.put("CorrectAnswer", updateCorectAnswer);
                            likeData.put("Explanation", updateExplanation);

                            transaction.set(updateQRequest, likeData);
                        }

                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // backToNormal runs on every successful commit, before the toast.
                        webView.loadUrl("javascript:backToNormal()");
                        if (updateStatus == 1) {
                            Toast.makeText(context, "Update submitted successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Thanks! We will review and update soon.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(context, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Account is null
            Toast.makeText(context, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            return;
        }


    }


/**
 * The same overwrite as updateLikeCountOnMismatch, applied to the comment's Reply count instead of
 * Like.
 */
@JavascriptInterface
    public void updateReplyCountOnMismatch(String qID, String commentID, String myCommentReply) {
        Toast.makeText(context,"Value of reply to update: "+myCommentReply,Toast.LENGTH_SHORT).show();
        // Parsed before any check; a non-numeric value throws here and nothing is written.
        Integer replyUpdate= Integer.parseInt(myCommentReply);
        Toast.makeText(context,"Final Value of reply to update: "+replyUpdate,Toast.LENGTH_SHORT).show();
        String doThis="Reply";// Field to overwrite
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                DocumentReference myDocRef= firestore.collection("comments").document(qID).collection("comment").document(commentID);

                myDocRef.update(doThis,replyUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                    }
                });

            }else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
    }


    @JavascriptInterface
    public void updateSkill(int skill){
        account =GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null) {
                // Adds skill, which may be negative, to Users/{uid}.Report with no listener.
                // Without a signed-in user the call does nothing. The local uid shadows the field.
                String uid = user.getUid();

                firestore = FirebaseFirestore.getInstance();
                DocumentReference myUserRef = firestore.collection("Users").document(uid);
                myUserRef.update("Report",FieldValue.increment(skill));
            }


        }
    }


/**
 * Saves a finished quiz to the QuizReport entry that onStartUpdateQUIZ created. The run counts as
 * a first completion only when the stored QuizStat is Running, RandomRef equals randomFactor and
 * QuizName equals quizTitle. In that case the score, rank data and response are stored, the status
 * becomes Complete, and Rank{score} and TotalParticipant in RankReport/Rank rise by 1. Any other
 * run updates only LastTimeScore and LastTimePlayedOn. If there is no entry at all, nothing is
 * written. correctAnswer is only logged.
 */
@JavascriptInterface
    public void updateTestScore(String quizTitle,int totalQuestions, int randomFactor,float correctAnswer,int score, String userResponse) {
        Log.d(logTag,"score: "+correctAnswer);
        Log.d(logTag,"rankData: "+score);

        // Test score is the rank data divided by 3, rounded to two decimals
        Double userScore = (double) score;
        Double mTestScore =  (userScore / 3);
        // Rounds to at most two decimals with DecimalFormat's default half-even rounding.
        // Locale.ROOT keeps a dot as the decimal separator so that parseDouble can read the
        // result. Example: score 10 gives 3.333… and then 3.33; score 2 gives 0.67; score 9 gives
        // 3.0.
        testScore = Double.parseDouble(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(mTestScore));
        Log.d(logTag,"myTestScore: "+testScore);

        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            firestore = FirebaseFirestore.getInstance();
            DocumentReference userQuizRef= firestore.collection("QuizReport").document(quizTitle).collection("User").document(uid);
            DocumentReference userRankRef= firestore.collection("QuizReport").document(quizTitle).collection("RankReport").document("Rank");
            firestore.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot userSnapshot = transaction.get(userQuizRef);

                    if(userSnapshot.exists()){

                        String quizStatus= userSnapshot.getString("QuizStat");
                        String quwestionName= userSnapshot.getString("QuizName");
                        int randomFactor2 = userSnapshot.getLong("RandomRef").intValue();
                        // Entries created by onStartUpdateQUIZ carry all three fields. If one is
                        // missing, this check or the line above throws and the transaction fails.
                        if(quizStatus.equals("Running") && randomFactor2 == randomFactor && quwestionName.equals(quizTitle)){
                            // First completion of this quiz run

                            transaction.update(userQuizRef,"Score",testScore);
                            transaction.update(userQuizRef,"RankData",score);
                            transaction.update(userQuizRef,"QuizStat","Complete");
                            transaction.update(userQuizRef,"PlayedOn",FieldValue.serverTimestamp());
                            transaction.update(userQuizRef,"LastTimeScore",testScore);
                            transaction.update(userQuizRef,"UserResponse", userResponse);
                            transaction.update(userQuizRef,"LastTimePlayedOn",FieldValue.serverTimestamp());

                            // The bucket is the raw score. Each user adds at most one count per
                            // quiz, because QuizStat becomes Complete here and nothing in this
                            // class sets it back to Running.
                            transaction.update(userRankRef,"Rank"+score,FieldValue.increment(1));
                            transaction.update(userRankRef,"TotalParticipant",FieldValue.increment(1));

                            Log.d(logTag,"Matched");

                        }else{
                            // Replay or repeated save: only the last score is kept

                            Log.d(logTag,"Not Matched");
                            // LastTimeScore reflects the latest finish, while Score keeps the
                            // first completed run's value.
                            transaction.update(userQuizRef,"LastTimeScore",testScore);
                            transaction.update(userQuizRef,"LastTimePlayedOn",FieldValue.serverTimestamp());

                        }

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context,"Test data updated successfully",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:testDataUpdated()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Test result not saved. Error!..",Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:testDataUpdateFailed()");
                        }
                    });

                }
            });

        }else{
            // Account is null
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
        }
    }


/**
 * Posts a comment on a question in one batch. It writes the comment under comments/{qID}/comment
 * with a device-generated id, and a copy under Users/{uid}/myComment with the same id and an
 * OriginalCommentID back-reference. It also adds 1 to the question's Comment, the user's
 * TotalCommentByYou and UserNonProfData.Like. deleteComment reverses all five writes, and
 * udpdateEditedComment edits both copies. The comment text passes through htmlPolicy; questionText
 * is stored as given.
 */
@JavascriptInterface
    public void userComment(String questionText, String qID, String commentText) {
        Log.d(logTag,"mycommentMessage: "+commentText);
        account =GoogleSignIn.getLastSignedInAccount(context);

        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                String uid = user.getUid();
                firestore = FirebaseFirestore.getInstance();
                WriteBatch mBatch = firestore.batch();
                DocumentReference myUserRef= firestore.collection("Users").document(uid);
                DocumentReference myQuestionRef= firestore.collection("questions").document(qID);

                DocumentReference mCommentRef= firestore.collection("comments").document(qID).collection("comment").document();
                String commentID = mCommentRef.getId();
                DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);
                // Same path and id as mCommentRef, so both references name one document.
                DocumentReference mCommentRef1= firestore.collection("comments").document(qID).collection("comment").document(commentID);
                DocumentReference myComDocRef = firestore.collection("Users").document(user.getUid()).collection("myComment").document(commentID);

                String safeHTMLoriginal = htmlPolicy.sanitize(commentText);
                Log.d(logTag,"safeHTML: "+safeHTMLoriginal);
                firestore = FirebaseFirestore.getInstance();

                Map<String, Object> likeData = new HashMap<>();

                // Three progress toasts are queued on every call before the batch is committed.
                Toast.makeText(context,"Initilizing comment",Toast.LENGTH_SHORT).show();


                likeData.put("QID", qID);
                likeData.put("Questions", questionText);
                likeData.put("UserName", user.getDisplayName());
                likeData.put("UserId", user.getUid());
                // ProfLink comes from the Google account's photo, not the Firebase user's.
                likeData.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);

                likeData.put("CmentMsge", safeHTMLoriginal);
                likeData.put("Created", FieldValue.serverTimestamp());
                likeData.put("Like", 0);
                likeData.put("Report",0);
                likeData.put("Reply",0);
                // Copy kept under the user's own comments
                Map<String, Object> mLikeData = new HashMap<>();

                Toast.makeText(context,"Initilizing comment",Toast.LENGTH_SHORT).show();
                mLikeData.put("OriginalCommentID", commentID);
                mLikeData.put("QID", qID);
                mLikeData.put("Questions", questionText);
                mLikeData.put("UserName", user.getDisplayName());
                mLikeData.put("UserId", user.getUid());
                mLikeData.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                mLikeData.put("CmentMsge", safeHTMLoriginal);
                mLikeData.put("Created", FieldValue.serverTimestamp());

                Toast.makeText(context,"Adding  comment",Toast.LENGTH_SHORT).show();

                // set writes both new documents. The three updates fail the batch if the question,
                // user or UserNonProfData document is missing.
                mBatch.set(mCommentRef1,likeData);
                mBatch.update(myQuestionRef,"Comment", FieldValue.increment(1));
                mBatch.update(myUserRef,"TotalCommentByYou", FieldValue.increment(1));
                mBatch.set(myComDocRef,mLikeData);
                mBatch.update(userNonProfRef,"Like",FieldValue.increment(1));

                mBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (!task.isSuccessful()) return;

                        Toast.makeText(context,"Comment submitted successfully",Toast.LENGTH_SHORT).show();
                        // Called directly because Firestore delivers this listener on the main
                        // thread.
                        webView.loadUrl("javascript:minimizeCommentFromJSIF()");

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });


            }else {
                Toast.makeText(context,"Please login before continue",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts a comment on an exam answer as a CommentOfAnswers document with a device-generated id
     * and Reply, Report and Likes at 0. The same batch raises the user's UserNonProfData.Like and
     * the answer's Comments, both of which deleteCommentJE lowers again. The page hears
     * commentSubmittedSuccessfullyForAnswer or commentSubmitionFailedForAnswer.
     */
    @JavascriptInterface
    public void userCommentOnAnswerSubmitJE(String answerID, String commentText) {
        Log.d(logTag,"userCommentOnAnswerSubmitJE called from JE");
        Log.d(logTag,"answerID: "+answerID);
        String safeHTMLoriginalBeforAnswer = htmlPolicy.sanitize(commentText);
        account =GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null){
                String userID = user.getUid();
                String userName=user.getDisplayName();
                String userProfURL = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;


                firestore=FirebaseFirestore.getInstance();
                DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(userID);
                DocumentReference answersEXAMRef =firestore.collection("AnswersEXAM").document(answerID);
                DocumentReference CommentOfAnswersRef =firestore.collection("CommentOfAnswers").document();
                String commentID = CommentOfAnswersRef.getId();

                Map<String, Object> likeData = new HashMap<>();
                likeData.put("CommentID", commentID);
                likeData.put("CommentHTML", safeHTMLoriginalBeforAnswer);
                likeData.put("AnswerID", answerID);
                likeData.put("UID", userID);
                likeData.put("UserName", userName);
                likeData.put("ProfLink",userProfURL);
                likeData.put("AppSource", "WBCS");
                likeData.put("Created", FieldValue.serverTimestamp());
                likeData.put("Reply", 0);
                likeData.put("Report",0);
                likeData.put("Likes",0);

                WriteBatch mBatch = firestore.batch();
                mBatch.set(CommentOfAnswersRef,likeData);
                mBatch.update(userNonProfRef,"Like",FieldValue.increment(1));
                // update fails the batch, comment included, when the answer no longer exists.
                mBatch.update(answersEXAMRef,"Comments",FieldValue.increment(1));

                mBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Your query posted successfully",Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:commentSubmittedSuccessfullyForAnswer()");
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:commentSubmitionFailedForAnswer()");
                            }
                        });


                    }
                });


            } else{
                // FirebaseUser is NULL
                Toast.makeText(context,"Contact with admin",Toast.LENGTH_SHORT).show();

            }
        }else{
            // Account is NULL. You are not logged in
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Posts a query to QueryEXAM with Followers, Report, UpVote, DownVote and TotalResponase at 0,
     * and raises the user's UserNonProfData.Like, which deleteQueryJE lowers again. anonymaStat 1
     * hides the name and photo as in submitAnswersJE, while UID still records the author.
     */
    @JavascriptInterface
    public void userQuerySubmitJE(String queryText, int anonymaStat) {
        Log.d(logTag,"userQuerySubmitJE called from JE");
        String safeHTMLoriginalBeforQuest = htmlPolicy.sanitize(queryText);

        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                String uid = user.getUid();
                String userName;
                String userProfURL;

                if(anonymaStat ==1){
                    userName="Anonymas";
                    userProfURL="";
                } else{
                    userName=user.getDisplayName();
                    userProfURL=user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
                }

                firestore = FirebaseFirestore.getInstance();
                DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);
                // The device-generated id is also stored inside the document as QueryID.
                DocumentReference mCommentRef= firestore.collection("QueryEXAM").document();
                String commentID = mCommentRef.getId();


                WriteBatch myBatch= firestore.batch();

                Map<String, Object> likeData = new HashMap<>();
                likeData.put("UID", uid);
                likeData.put("UserName", userName);
                likeData.put("ProfLink",userProfURL);
                likeData.put("AppSource", "WBCS");
                likeData.put("QueryID", commentID);
                likeData.put("QueryText", safeHTMLoriginalBeforQuest);
                // Stored under lowercase created, whereas answers, comments and replies use
                // Created; anything that orders queries by time must use this spelling.
                likeData.put("created", FieldValue.serverTimestamp());
                likeData.put("Followers", 0);
                likeData.put("Report",0);
                likeData.put("UpVote",0);
                likeData.put("DownVote",0);
                likeData.put("TotalResponase",0);

                myBatch.set(mCommentRef,likeData);
                myBatch.update(userNonProfRef,"Like",FieldValue.increment(1));
                myBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Your query posted successfully",Toast.LENGTH_SHORT).show();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:querySumittedSuccessfully()");
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });

            }else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }


    }


/**
 * Posts a reply in a question comment thread. The reply goes under the comment's Reply
 * subcollection with a device-generated id, and a copy goes under Users/{uid}/myComment keyed by
 * that id. The batch also adds 1 to the question's Comment, the user's TotalCommentByYou and
 * UserNonProfData.Like, so replies count toward the same totals as top-level comments. The reply
 * text and the question text pass through htmlPolicy.
 */
@JavascriptInterface
    public void userReply(String questionText, String qID, String commentID, String replyText, String replyingToName, String replyingToMessage, String replyingToProfURL) {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                uid = user.getUid();
            } else {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }

            String safeHTMLoriginal = htmlPolicy.sanitize(replyText);
            String safeHTMLoriginalTopic = htmlPolicy.sanitize(questionText);


            firestore = FirebaseFirestore.getInstance();
            WriteBatch mBatch = firestore.batch();
            DocumentReference myUserRef= firestore.collection("Users").document(uid);
            DocumentReference userNonProfRef =firestore.collection("UserNonProfData").document(uid);
            DocumentReference myQuestionRef= firestore.collection("questions").document(qID);

            DocumentReference mCommentRef= firestore.collection("comments").document(qID).collection("comment").document(commentID).collection("Reply").document();

            String replyID = mCommentRef.getId();

            DocumentReference mCommentRef1= firestore.collection("comments").document(qID).collection("comment").document(commentID).collection("Reply").document(replyID);
            // The copy uses the reply's id in the same myComment collection that top-level comment
            // copies use.
            DocumentReference myComDocRef = firestore.collection("Users").document(user.getUid()).collection("myComment").document(replyID);


            Map<String, Object> likeData = new HashMap<>();


            likeData.put("QID", qID);
            likeData.put("Question", safeHTMLoriginalTopic);
            likeData.put("CommentID", commentID);
            likeData.put("UserName", user.getDisplayName());
            likeData.put("UserId", user.getUid());
            likeData.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);

            likeData.put("CmentMsge", safeHTMLoriginal);
            likeData.put("Created", FieldValue.serverTimestamp());
            likeData.put("Like", 0);
            likeData.put("Report",0);
            likeData.put("Reply",0);
            likeData.put("ReplyingToName",replyingToName);
            likeData.put("ReplyingToMessage",replyingToMessage);
            likeData.put("ReplyingToProfURL",replyingToProfURL);

            // Copy kept under the user's own comments
            Map<String, Object> mLikeData = new HashMap<>();

            mLikeData.put("QID", qID);
            mLikeData.put("Question", safeHTMLoriginalTopic);
            mLikeData.put("CommentID", commentID);
            mLikeData.put("CmentMsge", safeHTMLoriginal);
            mLikeData.put("UserName", user.getDisplayName());
            mLikeData.put("UserId", user.getUid());
            mLikeData.put("ProfLink",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);

            mLikeData.put("Created", FieldValue.serverTimestamp());

            mLikeData.put("ReplyingToName",replyingToName);
            mLikeData.put("ReplyingToMessage",replyingToMessage);
            mLikeData.put("ReplyingToProfURL",replyingToProfURL);

            // Five writes in one atomic batch, the same shape as userComment's.
            mBatch.set(mCommentRef1,likeData);
            mBatch.update(myQuestionRef,"Comment", FieldValue.increment(1));
            mBatch.update(myUserRef,"TotalCommentByYou", FieldValue.increment(1));
            mBatch.set(myComDocRef,mLikeData);
            mBatch.update(userNonProfRef,"Like",FieldValue.increment(1));

            mBatch.commit().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (!task.isSuccessful()) return;

                    Toast.makeText(context,"Comment submitted successfully",Toast.LENGTH_SHORT).show();

                    // Reply is completed, hide the reply option
                    webView.loadUrl("javascript:minimizeReplayToReplyCommentFromJSIF()");


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a toast only; speaking is not changed here.
     */
    @JavascriptInterface
    public void autoMoodOff() {

        Toast.makeText(context,"Auto Mode is Turned OFF.",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast only; speaking is not changed here.
     */
    @JavascriptInterface
    public void autoMoodOn() {

        Toast.makeText(context,"Auto Mode is om. Please avoid touching",Toast.LENGTH_SHORT).show();
    }

    /**
     * Speaks arbitrary page text once. It replaces the engine as readItNow does but neither sets
     * speaking nor starts the polling loop, so the page is not called back when speech ends.
     */
    @JavascriptInterface
    public void readTheText(String myText) {
        if(tts!=null) tts.shutdown();
        tts=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.ENGLISH);

                    // Check if the specified language is available
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "Language not supported");
                    } else {
                        tts.speak(myText, TextToSpeech.QUEUE_ADD, null);
                    }
                } else {
                    Log.e("TTS", "Initialization failed");
                }
            }
        });
    }

    /**
     * Shows a toast only; the favorite document and count written by addedToFav are not changed
     * here.
     */
    @JavascriptInterface
    public void removeFromFav() {

        Toast.makeText(context,"Removed From Favorite",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast only, as does sendExplanation below.
     */
    @JavascriptInterface
    public void reportAnError() {

        Toast.makeText(context,"Report An Error!",Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void sendExplanation() {

        Toast.makeText(context,"Send us an explanation",Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void toastFromBrowser(String textToToast) {
        // Shows whatever text the page passes, for the short duration.
        Toast.makeText(context,textToToast,Toast.LENGTH_SHORT).show();
    }
}
