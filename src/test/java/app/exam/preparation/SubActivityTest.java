/*
 * Tests the web page screens whose pages call back into Java through a JavaScript bridge. Screen
 * starts an activity with mUrl and mTitle extras, finds its WebView and the named bridge, and
 * calls bridge methods by reflection as page script would. It then idles the main looper so posted
 * work and Firestore completions finish. The static job helpers seed documents through
 * TestSupport, sign a user in, call one bridge method, and check the toast, the javascript:
 * callback loaded and the documents written. The @Test methods at the end run them on SubActivity,
 * passing the collection names and callback shape that differ between screens.
 */
package app.exam.preparation;

import static app.exam.preparation.TestSupport.number;
import static app.exam.preparation.TestSupport.read;
import static app.exam.preparation.TestSupport.ref;
import static app.exam.preparation.TestSupport.seed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.exam.webtabs.WebBridge;

// SubActivity's jobs; the helpers below also run the same jobs on AdsFree (AdsFreeTest).
@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    /**
     * A page on the screen's own host, so links to it stay in the WebView.
     */
    static final String PAGE = "https://exam.quizportal.example/p/quiz.html";

    @Before
    public void setUp() {
        reset();
    }

    // Signed out. TestSupport pauses the choreographer for MainActivity's endless logo; paused, it leaves the first
    // layout pass's sync barrier in the main queue, which would hold back every Handler.post of these screens.
    static void reset() {
        TestSupport.reset();
        ShadowChoreographer.setPaused(false);
    }

    // A web page screen started as a link starts it, with its own bridge as the page finds it.
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final WebView webView;
        /**
         * Typed as Object because each screen has its own bridge class; js finds its methods by
         * reflection. It is null when no bridge was added under that name.
         */
        final Object bridge;

        Screen(Class<? extends Activity> type, String url, String bridgeName) {
            // Every screen opens with the title "Polity", which opensPage checks in the action
            // bar.
            Intent intent = new Intent().putExtra("mUrl", url).putExtra("mTitle", "Polity");
            controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            webView = activity.findViewById(R.id.webview);
            bridge = shadowOf(webView).getJavascriptInterface(bridgeName);
        }

        String uid(String job) {
            // Unique per screen class and job, so runs on SubActivity and AdsFree never share
            // Firestore documents.
            return "uid-" + activity.getClass().getSimpleName() + "-" + job;
        }

        String lastUrl() {
            return shadowOf(webView).getLastLoadedUrl();
        }

        // Calls the bridge as the page's JavaScript does: a public @JavascriptInterface method, by name.
        void js(String method, Object... args) {
            for (Method m : bridge.getClass().getMethods()) {
                // Only annotated methods count, since WebView exposes only those to script. The
                // first match by name runs with no check of parameter types, so wrong arguments
                // surface as an IllegalArgumentException from invoke.
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    try {
                        m.invoke(bridge, args);
                    } catch (InvocationTargetException e) {
                        // Runtime exceptions thrown by the bridge are rethrown unwrapped, so
                        // assertThrows can match them, for example the NumberFormatException in
                        // postQuestion.
                        if (e.getCause() instanceof RuntimeException r) {
                            throw r;
                        }
                        throw new AssertionError(e);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                    // Idling here lets toasts, loadUrl calls and Firestore callbacks posted to the
                    // main thread run before the caller asserts.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            fail("the page cannot call " + method);
        }

        // Calls the bridge on a blank page and checks the toast it leaves last.
        void expect(String toast, String method, Object... args) {
            // Starting from about:blank makes any javascript: callback visible as a change. A page
            // still blank afterwards shows that none was loaded.
            webView.loadUrl("about:blank");
            // Cleared so that the toast read afterwards came from this call, and null if none did.
            ShadowToast.reset();
            js(method, args);
            assertEquals(method, toast, ShadowToast.getTextOfLatestToast());
        }

        // The signed-in check: signed out, then a Google account whose Firebase user is gone.
        void checkSignIn(String noAccount, String noUser, String callback, String method, Object... args) {
            // With no callback name the page must stay blank. With one, the screen is expected to
            // load "javascript:name()" on both failures.
            String page = callback == null ? "about:blank" : "javascript:" + callback + "()";
            reset();
            expect(noAccount, method, args);
            assertEquals(page, lastUrl());
            TestSupport.signIn("uid-no-firebase-user", "Ann");
            // Order matters: the sign-in must come first so an account remains once only the
            // Firebase user is signed out.
            FirebaseAuth.getInstance().signOut();
            expect(noUser, method, args);
            assertEquals(page, lastUrl());
        }

        // Taps an item of the submenu that the screen puts in its toolbar.
        void menu(int id) {
            // Idle first so any menu setup posted while the screen was created has run before the
            // item is triggered.
            shadowOf(Looper.getMainLooper()).idle();
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        }
    }

    static QuerySnapshot where(String collection, String field, Object value) {
        return FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get().getResult();
    }

    static int reviews(String questionId) {
        int count = 0;
        // Each report that goes to review adds one commentReport document with the question ID.
        // Counting them shows whether a repeat report added another.
        for (DocumentSnapshot ignored : where("commentReport", "QuestionID", questionId)) {
            count++;
        }
        return count;
    }

    // J28: title, page and bridges, in-page links, progress overlay, swipes, and the chosen file handed to the page.
    static Screen opensPage(Class<? extends Activity> type, String page, String bridgeName) {
        Screen s = new Screen(type, page, bridgeName);
        assertEquals(page, s.lastUrl());
        // An in-site start URL is loaded by the screen itself, with no other activity started.
        assertNull(shadowOf(s.activity).getNextStartedActivity());
        assertEquals("Polity", s.activity.getActionBar().getTitle().toString());
        // Besides its own bridge, every screen carries a WebBridge under "AndroidRequestHandler".
        // Its own bridge class must be nested in the screen class.
        assertTrue(shadowOf(s.webView).getJavascriptInterface("AndroidRequestHandler") instanceof WebBridge);
        assertEquals(type, s.bridge.getClass().getEnclosingClass());

        WebViewClient client = shadowOf(s.webView).getWebViewClient();
        // For example, quiz.html becomes quiz-2.html: a page on the same host that must stay in
        // the WebView.
        String next = page.replace(".html", "-2.html");
        assertFalse(client.shouldOverrideUrlLoading(s.webView, next));
        assertEquals(next, s.lastUrl());
        assertTrue(client.shouldOverrideUrlLoading(s.webView, "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", shadowOf(s.activity).getNextStartedActivity().getDataString());

        WebChromeClient chrome = shadowOf(s.webView).getWebChromeClient();
        View overlay = s.activity.findViewById(R.id.frameLayout);
        // Below 100 the overlay shows, with the bar at the given progress; at 100 it hides.
        chrome.onProgressChanged(s.webView, 40);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(40, ((ProgressBar) s.activity.findViewById(R.id.progressBar)).getProgress());
        chrome.onProgressChanged(s.webView, 100);
        assertEquals(View.GONE, overlay.getVisibility());

        // A drag from x 600 to 100 calls the page's increment function, and the reverse calls the
        // decrement.
        swipe(s.webView, 600, 100);
        assertEquals("javascript:functionIncByJSIF()", s.lastUrl());
        swipe(s.webView, 100, 600);
        assertEquals("javascript:functionDecByJSIF()", s.lastUrl());

        // A one-element array lets the lambda store the result.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        assertTrue(chrome.onShowFileChooser(s.webView, callback, null));
        ShadowActivity.IntentForResult request = shadowOf(s.activity).getNextStartedActivityForResult();
        // Request code 1 marks the chooser result. The started intent wraps an ACTION_GET_CONTENT
        // for images.
        assertEquals(1, request.requestCode);
        Intent content = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/9");
        // OK with data hands the callback a one-element array, and a cancel hands it null. The
        // same callback is reused, so the second result overwrites the first.
        shadowOf(s.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);
        chrome.onShowFileChooser(s.webView, callback, null);
        shadowOf(s.activity).receiveResult(shadowOf(s.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
        return s;
    }

    static void swipe(WebView webView, float fromX, float toX) {
        // The three events share one down time and y 500, 40 ms apart, with the move halfway. The
        // result is a 500-pixel horizontal drag either way.
        long down = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    // A page that fails to load: the error client's toast; returns the page left in the WebView.
    // A failed image or script of a page that loaded leaves the page as it is.
    static String failLoading(Screen s) {
        String page = s.lastUrl();
        ShadowToast.reset();
        // The page URL is compared before and after, showing that a subresource error neither
        // reloads nor replaces the page.
        shadowOf(s.webView).getWebViewClient().onReceivedError(s.webView, TestSupport.request(false), (WebResourceError) null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(page, s.lastUrl());
        shadowOf(s.webView).getWebViewClient().onReceivedError(s.webView, TestSupport.request(true), (WebResourceError) null);
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
        // Returning the URL after the main-frame error lets the caller assert what stayed loaded.
        // For SubActivity it is still the page.
        return s.lastUrl();
    }

    // J30: favourites and reload, online and offline.
    static void favouriteAndReload(Screen s, String page, String favourites) {
        // Favourites opens the screen's favourites page and retitles the action bar. Reload goes
        // back to the page the screen was opened with, not the blank one loaded in between.
        s.menu(R.id.menu_favourite);
        assertEquals(favourites, s.lastUrl());
        assertEquals("Favorite MCQ", s.activity.getActionBar().getTitle().toString());
        s.webView.loadUrl("about:blank");
        s.menu(R.id.menu_reload);
        assertEquals(page, s.lastUrl());

        ConnectivityManager connectivity = (ConnectivityManager) s.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so the screen's check finds no network at
        // all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A blank page is loaded first, so an unchanged about:blank after reload shows that
        // nothing was loaded while offline.
        s.webView.loadUrl("about:blank");
        s.menu(R.id.menu_favourite);
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        s.menu(R.id.menu_reload);
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", s.lastUrl());
    }

    // J80
    static void deleteProfile(Screen s) {
        // TotalUser in the status document drops by one for each deleted profile, from 10 to 9
        // here.
        String uid = s.uid("profile"), status = "DatabaseStatus/mydtatbasestatus220520200809";
        seed("Users/" + uid, "TotalQuestionPosted", 1L);
        seed("UserNonProfData/" + uid, "Like", 4L);
        seed(status, "TotalUser", 10L);
        TestSupport.signIn(uid, "Ann");
        // The UID passed must match the signed-in user. Any other UID only asks for a fresh login
        // and deletes nothing.
        s.expect("Please refresh your login session", "deleteProfile", "uid-someone-else");
        s.expect("Your profile information deleted successfully", "deleteProfile", uid);
        assertFalse(read("Users/" + uid).exists());
        assertFalse(read("UserNonProfData/" + uid).exists());
        assertEquals(9, number(status, "TotalUser"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(s.activity.isFinishing());

        seed("Users/" + uid, "TotalQuestionPosted", 1L);
        // With the status document gone, deletion fails: the profile stays, the user stays signed
        // in, and no success toast appears.
        FirebaseFirestore.getInstance().batch().delete(ref(status)).commit();
        TestSupport.signIn(uid, "Ann");
        s.expect("Error! Please try again.", "deleteProfile", uid);
        assertTrue(read("Users/" + uid).exists());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(ShadowToast.showedToast("Your profile information deleted successfully"));
        // Put back so the sign-in checks run with the document present.
        seed(status, "TotalUser", 9L);
        s.checkSignIn("Please login before continue", "User authentication is failed.", null, "deleteProfile", uid);
    }

    // J45 and J46
    static void editAndDeleteReply(Screen s) {
        String uid = s.uid("reply"), q = "q-" + uid, reply = "comments/" + q + "/comment/c1/Reply/r1";
        seed(reply, "CmentMsge", "old", "UserId", uid);
        seed("Users/" + uid, "TotalCommentByYou", 3L);
        seed("Users/" + uid + "/myComment/r1", "CmentMsge", "old");
        seed("questions/" + q, "TotalCommentByYou", 5L);
        TestSupport.signIn(uid, "Ann");
        // The script tag is stripped and the italics kept. Success loads cancelEditReply and
        // stamps Edited on the reply.
        s.expect("The comment updated successfully.", "updateReply", uid, q, "c1", "r1", "<i>fixed</i><script>x()</script>");
        assertEquals("javascript:cancelEditReply()", s.lastUrl());
        assertEquals("<i>fixed</i>", read(reply).getString("CmentMsge"));
        assertNotNull(read(reply).getTimestamp("Edited"));
        s.expect("Please refresh your login.", "updateReply", "uid-someone-else", q, "c1", "r1", "x");
        // A missing reply ends in an error toast with no callback loaded.
        s.expect("Error! Please try again.", "updateReply", uid, q, "c1", "r-missing", "x");
        assertEquals("about:blank", s.lastUrl());

        s.expect("Please refresh your login.", "deleteReplyJE", "uid-someone-else", q, "c1", "r1");
        s.expect("Error! Please try again.", "deleteReplyJE", uid, "q-missing", "c1", "r1");
        assertTrue(read(reply).exists());
        assertEquals("about:blank", s.lastUrl());
        // Deleting removes the reply and the user's myComment copy. It lowers both
        // TotalCommentByYou counters by one: 3 to 2 on the user and 5 to 4 on the question.
        s.expect("The comment was deleted successfully.", "deleteReplyJE", uid, q, "c1", "r1");
        assertEquals("javascript:cancelEditReply()", s.lastUrl());
        assertFalse(read(reply).exists());
        assertFalse(read("Users/" + uid + "/myComment/r1").exists());
        assertEquals(2, number("Users/" + uid, "TotalCommentByYou"));
        assertEquals(4, number("questions/" + q, "TotalCommentByYou"));

        String notSignedIn = "You are not logged in to this app", noUser = "User authentication is failed.";
        // Both signed-out cases load manageLikeClickForQuestions as their callback.
        s.checkSignIn(notSignedIn, noUser, "manageLikeClickForQuestions", "updateReply", uid, q, "c1", "r1", "x");
        s.checkSignIn(notSignedIn, noUser, "manageLikeClickForQuestions", "deleteReplyJE", uid, q, "c1", "r1");
    }

    // J48 and J49: the first report of a user counts and goes to review; a second one only replaces it.
    static void reportCommentAndReply(Screen s) {
        String uid = s.uid("report"), q = "q-" + uid, comment = "comments/" + q + "/comment/c1", reply = comment + "/Reply/r1";
        seed(comment, "Report", 0L);
        seed(reply, "Report", 0L);
        TestSupport.signIn(uid, "Ann");
        // The comment text is trimmed and the script removed from the message. A comment report
        // stores "NA" as its ReplyID.
        s.expect("Reported succesfully", "reportOnComment", q, "c1", " <b>rude</b> ", "Abuse", "<p>why</p><script>x()</script>");
        assertEquals("javascript:minimizeReportToCommentOnComplete()", s.lastUrl());
        DocumentSnapshot report = read(comment + "/Report/" + uid);
        assertEquals("<b>rude</b>", report.getString("Comment"));
        assertEquals("Abuse", report.getString("ReporType"));
        assertEquals("<p>why</p>", report.getString("ReportMessage"));
        assertEquals("NA", report.getString("ReplyID"));
        assertEquals("OPEN", report.getString("Status"));
        assertEquals("Ann", report.getString("UserName"));
        // A repeat report by the same user overwrites the document under its UID. The Report
        // counter stays at 1 and no second review entry appears.
        s.js("reportOnComment", q, "c1", "rude", "Spam", "again");
        assertEquals("Spam", read(comment + "/Report/" + uid).getString("ReporType"));
        assertEquals(1, number(comment, "Report"));
        assertEquals(1, reviews(q));
        s.expect("Error! Please try again.", "reportOnComment", q, "c-missing", "x", "Spam", "x");

        // reportToReply takes the message before the report type, the reverse of reportOnComment.
        s.expect("Reported succesfully", "reportToReply", q, "c1", "r1", "<b>rude</b>", "<p>why</p>", "Spam");
        assertEquals("javascript:minimizeReportToReplyComplete()", s.lastUrl());
        report = read(reply + "/RReport/" + uid);
        assertEquals("r1", report.getString("ReplyID"));
        assertEquals("Spam", report.getString("ReporType"));
        assertEquals("<p>why</p>", report.getString("ReportMessage"));
        s.js("reportToReply", q, "c1", "r1", "rude", "again", "Abuse");
        assertEquals("Abuse", read(reply + "/RReport/" + uid).getString("ReporType"));
        assertEquals(1, number(reply, "Report"));
        // The reply report adds its own review entry for the same question, making two.
        assertEquals(2, reviews(q));
        s.expect("Error! Please try again.", "reportToReply", q, "c1", "r-missing", "x", "x", "Spam");
        // A second user without a photo can still report both the reply and the comment.
        TestSupport.signInWithoutPhoto(uid + "-2", "Bo");
        s.expect("Reported succesfully", "reportToReply", q, "c1", "r1", "x", "x", "Spam");
        s.expect("Reported succesfully", "reportOnComment", q, "c1", "x", "Spam", "x");

        String notSignedIn = "You are not logged in to this app", noUser = "User authentication is failed.";
        s.checkSignIn(notSignedIn, noUser, null, "reportOnComment", q, "c1", "x", "Spam", "x");
        s.checkSignIn(notSignedIn, noUser, null, "reportToReply", q, "c1", "r1", "x", "x", "Spam");
    }

    // J54: SubActivity and AdsFree each keep their own answer and query collections.
    static void postAnswer(Screen s, String answers, String queries, String toast, boolean callbackHasId) {
        String uid = s.uid("answer"), q = "q-" + uid;
        seed("UserNonProfData/" + uid, "Like", 0L);
        seed(queries + "/" + q, "TotalResponase", 0L, "UpVote", 5L);
        TestSupport.signIn(uid, "Ann");
        // The trailing 0 posts under the user's name. With 1, as below, the answer is stored as
        // "Anonymas" with an empty ProfLink.
        s.expect(toast, "submitAnswersJE", "<p>Use <b>this</b></p><script>x()</script>", q, "How?", 0);
        assertTrue(s.activity.isFinishing());
        DocumentSnapshot answer = where(answers, "QuestionID", q).iterator().next();
        // SubActivity's callback takes no argument. Screens with callbackHasId pass the new
        // answer's document ID in quotes.
        assertEquals("javascript:answerSumittedSuccessfully(" + (callbackHasId ? "'" + answer.getId() + "'" : "") + ")", s.lastUrl());
        assertEquals("<p>Use <b>this</b></p>", answer.getString("AnswerText"));
        assertEquals(answer.getId(), answer.getString("AnswerID"));
        assertEquals("Ann", answer.getString("UserName"));
        assertEquals(uid, answer.getString("UID"));
        assertEquals(1, number(queries + "/" + q, "TotalResponase"));
        // One answer raises TotalResponase from 0 to 1, lowers UpVote from 5 to 4 and raises the
        // poster's Like from 0 to 1.
        assertEquals(4, number(queries + "/" + q, "UpVote"));
        assertEquals(1, number("UserNonProfData/" + uid, "Like"));

        // With "NA" as the question ID, no query counter moves, but Like still rises to 2. The
        // onclick attribute is dropped and the img rewritten as self-closing.
        s.js("submitAnswersJE", "<p>Anonymous</p><img src=\"a.png\" onclick=\"zoom(this)\">", "NA", "Any?", 1);
        answer = where(answers, "QuestionID", "NA").iterator().next();
        assertEquals("<p>Anonymous</p><img src=\"a.png\" />", answer.getString("AnswerText"));
        assertEquals("Anonymas", answer.getString("UserName"));
        assertEquals("", answer.getString("ProfLink"));
        assertEquals(2, number("UserNonProfData/" + uid, "Like"));
        assertEquals(1, number(queries + "/" + q, "TotalResponase"));
        s.expect("Error! Please try again.", "submitAnswersJE", "x", "q-missing", "x", 0);
        assertEquals("about:blank", s.lastUrl());
        TestSupport.signInWithoutPhoto(uid, "Ann");
        s.expect(toast, "submitAnswersJE", "<p>No photo</p>", "NA", "x", 0);
        // For this method both failure cases give the same toast.
        s.checkSignIn("Please login before continue.", "Please login before continue.", null, "submitAnswersJE", "x", q, "x", 0);
    }

    // J64: the note heading is sanitized in the indexes too.
    static void postNote(Screen s, String subject) {
        String uid = s.uid("note");
        // The global index at 2800 makes the note ID 2801, and the subject index at 4 gives
        // subjectSeq 5.
        seed("indexAll/0", "sequence", 2800L, "html", "<li>old</li>");
        seed("indexAll/" + subject, "sequence", 4L, "html", "");
        seed("Users/" + uid, "TotalNotePosted", 0L);
        TestSupport.signIn(uid, "Ann");
        s.expect("Short Note Posted Successfully!", "addArticleJE", "<b>Rivers</b><script>x()</script>", "<p>Ganga</p><script>x()</script>", subject);
        assertEquals("javascript:loadMyCurrentArticle(2801)", s.lastUrl());
        String item = "<li class=\"myAList\" onclick = \"loadArticle(%d)\"><b>Rivers</b></li>";
        // The sanitized heading is appended as a list item to the existing global HTML. The empty
        // subject index gets just its own item.
        assertEquals("<li>old</li>" + String.format(item, 2801), read("indexAll/0").getString("html"));
        assertEquals(2801, number("indexAll/0", "sequence"));
        assertEquals(String.format(item, 5), read("indexAll/" + subject).getString("html"));
        assertEquals(5, number("indexAll/" + subject, "sequence"));
        DocumentSnapshot note = read("article/2801");
        assertEquals("<b>Rivers</b>", note.getString("heading"));
        assertEquals("<p>Ganga</p>", note.getString("body"));
        assertEquals(uid, note.getString("UID"));
        assertEquals(5, (long) note.getLong("subjectSeq"));
        assertEquals(1, number("Users/" + uid, "TotalNotePosted"));

        // A subject code with no index document fails with an error toast.
        s.expect("Error! Please try again.", "addArticleJE", "h", "b", "98765");
        TestSupport.signInWithoutPhoto(uid, "Ann");
        s.expect("Short Note Posted Successfully!", "addArticleJE", "h", "b", subject);
        s.checkSignIn("Please login before continue.", "Please login before continue.", null, "addArticleJE", "h", "b", subject);
    }

    // J36: the question and its options sanitized; both exam-wise counters and the poster's count go up.
    static void postQuestion(Screen s, String exam, String sub) {
        String uid = s.uid("question");
        // Global total 5000 gives question ID 5001. The global subject field 40 gives SubjectQID
        // 41, and the exam's subject field 7 gives ExamWiseSubjectSeq 8.
        seed("examWiseData/0", "total", 5000L, "sub" + sub, 40L);
        seed("examWiseData/" + exam, "total", 70L, "sub" + sub, 7L);
        seed("Users/" + uid, "TotalQuestionPosted", 0L);
        TestSupport.signIn(uid, "Ann");
        s.expect("Questions Submitted Successfully", "addQuestionJE", "{}", exam, "2023", sub,
                "<b>Capital?</b><script>steal()</script>", " Delhi ", "Pune", "Goa", "Agra", "A", "<i>Since 1911</i>");
        assertTrue(s.activity.isFinishing());
        DocumentSnapshot question = read("questions/5001");
        assertEquals("<b>Capital?</b>", question.getString("Question"));
        // Option text is trimmed.
        assertEquals("Delhi", question.getString("OptionsA"));
        assertEquals("<i>Since 1911</i>", question.getString("Explanation"));
        assertEquals(uid, question.getString("UID"));
        assertEquals(41, (long) question.getLong("SubjectQID"));
        assertEquals(8, (long) question.getLong("ExamWiseSubjectSeq"));
        assertEquals(Long.valueOf(exam), question.getLong("ExamCode"));
        assertEquals(2023, (long) question.getLong("ExamYear"));
        assertEquals(5001, number("examWiseData/0", "total"));
        assertEquals(41, number("examWiseData/0", "sub" + sub));
        assertEquals(71, number("examWiseData/" + exam, "total"));
        assertEquals(8, number("examWiseData/" + exam, "sub" + sub));
        assertEquals(1, number("Users/" + uid, "TotalQuestionPosted"));

        // An exam code with no examWiseData document fails.
        Object[] unknownExam = {"{}", "98765", "2023", sub, "Q", "A", "B", "C", "D", "A", ""};
        s.expect("Error! Please try again.", "addQuestionJE", unknownExam);
        TestSupport.signInWithoutPhoto(uid, "Ann");
        s.expect("Questions Submitted Successfully", "addQuestionJE", "{}", exam, "2023", sub, "Q", "A", "B", "C", "D", "A", "");
        // A non-numeric exam code throws NumberFormatException out of the bridge, which js passes
        // on unwrapped.
        assertThrows(NumberFormatException.class, () -> s.js("addQuestionJE", "{}", "exam", "2023", sub, "Q", "A", "B", "C", "D", "A", ""));
        s.checkSignIn("Please login before continue.", "Please login before continue.", null, "addQuestionJE", unknownExam);
    }

    @Test
    public void opensQuizPortalPage() {
        Screen s = opensPage(SubActivity.class, PAGE, "Interceptor");
        WebViewClient client = shadowOf(s.webView).getWebViewClient();
        // A non-http scheme on the same host still leaves through an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(s.webView, "ftp://exam.quizportal.example/x"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(s.activity).getNextStartedActivity().getAction());
        s.webView.loadUrl(PAGE);
        assertEquals(PAGE, failLoading(s));

        // A start URL off the site is handed to another activity and never loaded in the WebView.
        Screen other = new Screen(SubActivity.class, "https://quizportal.example.other.test/p", "Interceptor");
        assertEquals("https://quizportal.example.other.test/p", shadowOf(other.activity).getNextStartedActivity().getDataString());
        assertNull(other.lastUrl());
    }

    @Test
    public void submenuFavouritesReloadHome() {
        Screen s = new Screen(SubActivity.class, PAGE, "Interceptor");
        favouriteAndReload(s, PAGE, "https://exam.quizportal.example/p/favorite-mcq.html?m=1");
        // Home starts MainActivity.
        s.menu(R.id.menu_home);
        assertEquals(MainActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndCloseStopThePage() {
        Screen s = new Screen(SubActivity.class, PAGE, "Interceptor");
        // Going back through the page finishes the screen and loads stopItNow. Destroying the
        // screen loads stopItNow again over the blank page.
        s.js("superBackUsingJS");
        assertTrue(s.activity.isFinishing());
        assertEquals("javascript:stopItNow()", s.lastUrl());
        s.webView.loadUrl("about:blank");
        s.controller.destroy();
        assertEquals("javascript:stopItNow()", s.lastUrl());
    }

    @Test
    public void resultPopUpAndInterstitial() {
        // The static field outlives a test, so it is cleared to start with no ad.
        SubActivity.interstitialAd = null;
        Screen s = new Screen(SubActivity.class, PAGE, "Interceptor");
        s.js("requestInterstitialAds");
        // Without ExamSubAds set in the preferences, no ad is loaded.
        assertNull(SubActivity.interstitialAd);

        // The popup shows the total and the score text as passed, and the attempt and wrong counts
        // after dot padding; Continue closes it.
        s.js("showResultPopUp", 10, "7 / 10", 8, 2, 6, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("TOTAL QUESTION: 10", ((TextView) dialog.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("7 / 10", ((TextView) dialog.findViewById(R.id.tvScoreBoad)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvAttempt)).getText().toString().matches("ATTEMPT \\.+ 8"));
        assertTrue(((TextView) dialog.findViewById(R.id.tvWrong)).getText().toString().matches("WRONG \\.+ 2"));
        dialog.findViewById(R.id.btnContinue).performClick();
        assertFalse(dialog.isShowing());

        s.activity.getSharedPreferences("myuid", Context.MODE_PRIVATE).edit().putBoolean("ExamSubAds", true).commit();
        s.js("requestInterstitialAds");
        // With the flag set, an ad is kept in the static field. Continue then shows it and clears
        // the field.
        assertNotNull(SubActivity.interstitialAd);
        s.js("showResultPopUp", 10, "9 / 10", 10, 0, 9, 1);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnContinue).performClick();
        assertNull(SubActivity.interstitialAd);
        assertFalse(dialog.isShowing());

        s.activity.finish();
        // After finish, the result popup is no longer shown.
        s.js("showResultPopUp", 10, "9 / 10", 10, 0, 9, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteProfile() {
        deleteProfile(new Screen(SubActivity.class, PAGE, "Interceptor"));
    }

    @Test
    public void editAndDeleteReply() {
        editAndDeleteReply(new Screen(SubActivity.class, PAGE, "Interceptor"));
    }

    @Test
    public void reportCommentAndReply() {
        reportCommentAndReply(new Screen(SubActivity.class, PAGE, "Interceptor"));
    }

    @Test
    public void postAnswer() {
        // SubActivity keeps answers in Answers and queries in Query, and its success callback
        // carries no ID.
        postAnswer(new Screen(SubActivity.class, PAGE, "Interceptor"), "Answers", "Query", "Your query posted successfully", false);
    }

    @Test
    public void postNote() {
        // "28" is the subject code given to the note.
        postNote(new Screen(SubActivity.class, PAGE, "Interceptor"), "28");
    }

    @Test
    public void postQuestion() {
        // "36" is the exam code and "3" the subject suffix of the counter fields.
        postQuestion(new Screen(SubActivity.class, PAGE, "Interceptor"), "36", "3");
    }
}
