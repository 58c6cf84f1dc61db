/*
 * Robolectric tests for ArticleActivity, the screen that shows a note page in a WebView. Each test
 * starts the activity with a URL and title, then drives its WebView client, chrome client, toolbar
 * submenu and the "ArticleInterceptor" JavaScript bridge. It then checks the URLs loaded into the
 * WebView, the toasts shown, the intents started and the Firestore documents that TestSupport
 * seeds and reads back. Bridge calls are made by reflection and followed by idling the main
 * looper, so asynchronous callbacks finish before any assertion. TestSupport.reset runs before
 * every test, and user() seeds the counter documents that the bridge's writes move.
 */
package app.exam.preparation;

import static app.exam.preparation.TestSupport.number;
import static app.exam.preparation.TestSupport.read;
import static app.exam.preparation.TestSupport.seed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import app.exam.webtabs.WebBridge;

/**
 * The tests cover page routing, the progress overlay, swipes, the file chooser, error pages and
 * the submenu. They also cover every bridge write to notes, comments, replies and likes, including
 * its refusals and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    /**
     * The notes host is loaded inside the WebView; compare the host under another domain in
     * otherHostsOpenInCustomTab, which is sent out as an intent.
     */
    private static final String SITE = "https://notes.learnsite.example/p/note.html";
    /**
     * Both fields are set only by start, so every test calls start before touching the activity,
     * the WebView or the bridge.
     */
    private ArticleActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * The activity reads the page from the "mUrl" extra and the toolbar title from "mTitle";
     * setup() takes it through create, start and resume before the frames are idled.
     */
    private void start(String url) {
        Intent intent = new Intent().putExtra("mUrl", url).putExtra("mTitle", "Notes");
        activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        for (int frame = 0; frame < 2; frame++) { // drawn: the page, then the toolbar with its submenu
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    // Taps an item of the toolbar's submenu.
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    // Calls a method of the page's "ArticleInterceptor" bridge, as the page's JavaScript does.
    private void js(String method, Object... args) throws Exception {
        // The bridge is found by the name it was registered under, then the first declared method
        // with the given name is invoked. Lookup is by name only, so args must match that method's
        // parameters in count and type, with ints autoboxed. A method that does not exist fails
        // the test.
        Object bridge = shadowOf(webView).getJavascriptInterface("ArticleInterceptor");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // Only annotated methods can be reached from page JavaScript, so an unannotated method
            // of the same name does not count as callable.
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // The bridge may be a non-public or inner class, so reflection must be allowed
                // past access checks before the invoke.
                m.setAccessible(true);
                m.invoke(bridge, args);
                // Idling runs what the bridge posted to the main thread, such as Firestore
                // completion listeners, toasts and javascript: callbacks, so they happen before
                // the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("the page cannot call " + method);
    }

    // Calls the bridge and checks the latest toast (null: none shown).
    private void expect(String toast, String method, Object... args) throws Exception {
        // The toast count is taken before the call, so an old toast left by an earlier call is not
        // read as this call's. Expecting null means the count must not change. The method name is
        // the failure message.
        int shown = ShadowToast.shownToastCount();
        js(method, args);
        assertEquals(method, toast, ShadowToast.shownToastCount() == shown ? null : ShadowToast.getTextOfLatestToast());
    }

    /**
     * This includes javascript: URLs, which the activity loads to call back into the page, so the
     * tests read page callbacks from here too.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // A signed-in user with the counters that the bridge's writes update.
    private static void user(String uid) {
        // TotalCommentByYou starts at 1 and Like at 0. So a posted comment is expected to give 2
        // and 1, and a deleted one 0 and -1.
        seed("Users/" + uid, "TotalCommentByYou", 1L, "TotalNotePosted", 0L);
        seed("UserNonProfData/" + uid, "Like", 0L);
        // The seeds come before signIn, so the counters exist by the time any bridge call reads
        // the signed-in user.
        TestSupport.signIn(uid, "Ann");
    }

    @Test
    public void opensSitePageWithTitleBridgesAndTestInterstitial() {
        // The static ad is cleared first, so the later assertNotNull proves that starting the
        // activity loaded a new interstitial.
        ArticleActivity.interstitialAd = null;
        start(SITE);

        assertEquals(SITE, lastUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Notes", activity.getActionBar().getTitle().toString());
        // The keep-screen-on window flag is tested as a bit in the flags mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The page can tell the app from a browser by this suffix on the WebView's user agent.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; wbcsmcqapp/8.0 (Android, Tablet1)"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A second bridge, of type WebBridge, is registered besides ArticleInterceptor.
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidRequestHandler") instanceof WebBridge);
        assertNotNull(ArticleActivity.interstitialAd);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An http link on the site's bare host still counts as the site. The client answers false
        // and the link becomes the last URL loaded into the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://learnsite.example/p/next.html"));
        assertEquals("http://learnsite.example/p/next.html", lastUrl());
    }

    @Test
    public void otherHostsOpenInCustomTab() {
        // A host under another domain never reaches the WebView; the activity starts an
        // ACTION_VIEW intent for it, and lastUrl stays null.
        start("https://learnsite.example.other.test/p/note.html");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://learnsite.example.other.test/p/note.html", tab.getDataString());
        assertNull(lastUrl());

        // A non-web scheme leaves the app even on the site's host: the client answers true and the
        // URL goes out as intent data.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ftp://notes.learnsite.example/x"));
        assertEquals("ftp://notes.learnsite.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void progressSwipesAndFileChooser() {
        start(SITE);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View overlay = activity.findViewById(R.id.frameLayout);
        // Below 100 the overlay shows and the bar mirrors the value; at 100 the overlay is hidden
        // with GONE, so it takes no space.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, overlay.getVisibility());

        // A 500 px swipe from right to left loads javascript:functionIncByJSIF, and the opposite
        // swipe loads functionDecByJSIF.
        swipe(600, 100);
        assertEquals("javascript:functionIncByJSIF()", lastUrl());
        swipe(100, 600);
        assertEquals("javascript:functionDecByJSIF()", lastUrl());

        // The callback writes into a one-element array, because a lambda cannot assign a local
        // variable.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // Showing the chooser starts an activity for result with request code 1. Its intent wraps
        // an ACTION_GET_CONTENT intent for images in EXTRA_INTENT.
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Intent content = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/7");
        // An OK result routes the picked URI through onActivityResult to the page's callback as a
        // one-element array.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);

        // A cancelled chooser still answers the page's pending callback.
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must still reach the callback with null, or the page would keep waiting
        // for the chooser.
        assertNull(chosen[0]);
    }

    /**
     * Sends a down, a midway move and an up at y=500, 40 ms apart, all sharing one down time, so
     * the view sees one gesture.
     */
    private void swipe(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // Each event is fed to the WebView directly, the way a touch on it would arrive.
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void loadErrorsShowOfflinePageAndToast() {
        start(SITE);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, TestSupport.request(false), (WebResourceError) null); // a missing image keeps the article
        assertEquals(SITE, lastUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        // When the failed request belongs to the main frame, the page is replaced with the bundled
        // error asset and the internet toast is shown.
        client.onReceivedError(webView, TestSupport.request(true), (WebResourceError) null);
        assertEquals("file:///android_asset/index-error.html", lastUrl());
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The older four-argument callback also loads the error page, and it stores the failing
        // URL. reloadPage(null) at the end then loads that URL again instead of the error asset.
        client.onReceivedError(webView, -2, "offline", "https://notes.learnsite.example/p/lost.html");
        assertEquals("file:///android_asset/index-error.html", lastUrl());
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
        activity.reloadPage(null);
        assertEquals("https://notes.learnsite.example/p/lost.html", lastUrl());
    }

    @Test
    public void submenuFavouriteReloadHomeAndOffline() {
        start(SITE);
        menu(R.id.menu_favourite);
        // The favourite item loads the portal's favourites page and retitles the toolbar "Favorite
        // MCQ".
        assertEquals("https://portal.learnsite.example/p/favorite-mcq.html?m=1", lastUrl());
        assertEquals("Favorite MCQ", activity.getActionBar().getTitle().toString());
        // A javascript: URL is loaded first, so the next assertion shows that reload loads SITE
        // rather than repeating the last URL.
        webView.loadUrl("javascript:x()");
        menu(R.id.menu_reload);
        assertEquals(SITE, lastUrl());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Both mobile and Wi-Fi are marked disconnected, so the activity's connectivity check
        // finds no network.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // With the network off, favourite and reload only toast; the javascript: URL stays last,
        // so neither item loaded a page.
        webView.loadUrl("javascript:x()");
        menu(R.id.menu_favourite);
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu(R.id.menu_reload);
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:x()", lastUrl());

        // Home finishes the activity rather than loading a page.
        menu(R.id.menu_home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageGoesBack() throws Exception {
        start(SITE);
        // The page's back request finishes the activity.
        js("superBackUsingJS");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postShortNoteIndexesItUnderBothSequences() throws Exception {
        start(SITE);
        user("uid-art64");
        // indexAll/0 keeps the global sequence and list HTML, and indexAll/64 the same for subject
        // code 64. The call below bumps both.
        seed("indexAll/0", "sequence", 6400L, "html", "<li>old</li>");
        seed("indexAll/64", "sequence", 7L, "html", "");
        // The third argument is the subject code, which selects indexAll/64. Script tags are
        // stripped from both the heading and the body before saving.
        js("addArticleJE", "Gravity <script>x()</script>", "<p>Body</p><script>x()</script>", "64");

        assertEquals("Short Note Posted Successfully!", ShadowToast.getTextOfLatestToast());
        // The note's id comes from the global sequence: 6400 + 1 = 6401. The page is then told to
        // load that note.
        assertEquals("javascript:loadMyCurrentArticle(6401)", lastUrl());
        assertEquals(6401, number("indexAll/0", "sequence"));
        // Each index gets a list item appended that opens the note. The global list uses 6401,
        // while the subject list and the note's subjectSeq use the subject sequence, 7 + 1 = 8.
        assertEquals("<li>old</li><li class=\"myAList\" onclick = \"loadArticle(6401)\">Gravity</li>", read("indexAll/0").getString("html"));
        assertEquals(8, number("indexAll/64", "sequence"));
        assertEquals("<li class=\"myAList\" onclick = \"loadArticle(8)\">Gravity</li>", read("indexAll/64").getString("html"));
        DocumentSnapshot note = read("article/6401");
        assertEquals("<p>Body</p>", note.getString("body"));
        assertEquals("uid-art64", note.getString("UID"));
        assertEquals(8L, (long) note.getLong("subjectSeq"));
        assertEquals(64L, (long) note.getLong("subjectCode"));
        assertEquals(0L, (long) note.getLong("likes"));
        // Posting raises TotalNotePosted from 0 to 1 and the poster's Like from 0 to 1.
        assertEquals(1, number("Users/uid-art64", "TotalNotePosted"));
        assertEquals(1, number("UserNonProfData/uid-art64", "Like"));
    }

    @Test
    public void editNoteBody() throws Exception {
        start(SITE);
        user("uid-art65");
        seed("article/a65", "body", "old", "UID", "uid-art65");
        // The uid argument must match the signed-in user; the body is saved with its script
        // removed, and a modified timestamp is set.
        expect("Updated successfully.", "updateArticleBody", "a65", "<h2>New</h2><script>x()</script>", "uid-art65");
        assertEquals("<h2>New</h2>", read("article/a65").getString("body"));
        assertNotNull(read("article/a65").getTimestamp("modified"));
    }

    @Test
    public void likeAndUnlikeNote() throws Exception {
        start(SITE);
        user("uid-art66");
        seed("article/a66", "UID", "uid-owner66", "likes", 0L);
        seed("UserNonProfData/uid-owner66", "Like", 0L);
        // The last argument picks like (1) or unlike (0). A like writes Likes/<uid> with the
        // liker's UserId.
        expect("Like updated", "updateLikeArticleJE", "a66", 1);
        assertEquals("uid-art66", read("article/a66/Likes/uid-art66").getString("UserId"));
        // A like moves both the note's likes and the owner's Like from 0 to 2, and the unlike
        // brings both back to 0; each step changes them by 2.
        assertEquals(2, number("article/a66", "likes"));
        assertEquals(2, number("UserNonProfData/uid-owner66", "Like"));
        js("updateLikeArticleJE", "a66", 0);
        assertFalse(read("article/a66/Likes/uid-art66").exists());
        assertEquals(0, number("article/a66", "likes"));
        assertEquals(0, number("UserNonProfData/uid-owner66", "Like"));
    }

    @Test
    public void commentOnNote() throws Exception {
        start(SITE);
        user("uid-art67");
        seed("article/a67", "comments", 0L);
        // The arguments are heading, note id and message. Only the message has its script removed;
        // the heading keeps its markup.
        js("userCommentArticle", "Note <i>one</i>", "a67", "<p>Nice</p><script>x()</script>");
        // The two progress toasts are checked with showedToast because the latest toast is the
        // success one. The double space in the second text must match exactly.
        assertTrue(ShadowToast.showedToast("Initilizing comment") && ShadowToast.showedToast("Adding  comment"));
        assertEquals("Comment submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:ComntArtSuccessCallFrJE()", lastUrl());
        // The comment's id is generated, so the test reads the only document in the collection.
        DocumentSnapshot comment = FirebaseFirestore.getInstance().collection("article/a67/Comments").get().getResult().iterator().next();
        assertEquals("<p>Nice</p>", comment.getString("CommentMessage"));
        assertEquals("Note <i>one</i>", comment.getString("ArticleHeading"));
        assertEquals("uid-art67", comment.getString("UserId"));
        // ProfLink holds the signed-in account's photo address.
        assertEquals("file:///nonexistent/uid-art67.png", comment.getString("ProfLink"));
        assertEquals(1, number("article/a67", "comments"));
        // A comment raises the note's comments from 0 to 1, TotalCommentByYou from 1 to 2, and
        // Like from 0 to 1.
        assertEquals(2, number("Users/uid-art67", "TotalCommentByYou"));
        assertEquals(1, number("UserNonProfData/uid-art67", "Like"));
    }

    @Test
    public void editNoteComment() throws Exception {
        start(SITE);
        user("uid-art68");
        seed("article/a68/Comments/c", "CommentMessage", "old", "UserId", "uid-art68");
        // The method name is spelled as the bridge declares it; js matches names exactly. The edit
        // also sets an Edited timestamp and collapses the page editor.
        expect("Updated successfully.", "udpdateArticleComment", "a68", "c", "<p>new</p><script>x()</script>", "uid-art68");
        assertEquals("<p>new</p>", read("article/a68/Comments/c").getString("CommentMessage"));
        assertNotNull(read("article/a68/Comments/c").getTimestamp("Edited"));
        assertEquals("javascript:minimizeOnEditCommentSubmitted()", lastUrl());
    }

    @Test
    public void deleteNoteComment() throws Exception {
        start(SITE);
        user("uid-art69");
        seed("article/a69", "comments", 1L);
        seed("article/a69/Comments/c", "UserId", "uid-art69");
        expect("The comment was deleted successfully.", "deleteArticleComment", "a69", "c", "uid-art69");
        assertFalse(read("article/a69/Comments/c").exists());
        assertEquals(0, number("article/a69", "comments"));
        assertEquals(0, number("Users/uid-art69", "TotalCommentByYou"));
        // Deleting drops comments and TotalCommentByYou from 1 to 0, and Like from 0 to -1.
        assertEquals(-1, number("UserNonProfData/uid-art69", "Like")); // takes back the comment's +1
        assertEquals("javascript:minimizeOption()", lastUrl());
    }

    @Test
    public void likeAndUnlikeNoteComment() throws Exception {
        start(SITE);
        user("uid-art70");
        seed("article/a70/Comments/c", "UserId", "uid-owner70", "Like", 0L);
        seed("UserNonProfData/uid-owner70", "Like", 0L);
        // A comment like writes LikeDLike/<uid> and raises the comment's Like and the owner's Like
        // by 1 each, unlike a note like, which moves them by 2.
        expect("Like updated", "updateLikeArticleCommentJE", "a70", "c", 1);
        assertTrue(read("article/a70/Comments/c/LikeDLike/uid-art70").exists());
        assertEquals(1, number("article/a70/Comments/c", "Like"));
        assertEquals(1, number("UserNonProfData/uid-owner70", "Like"));
        js("updateLikeArticleCommentJE", "a70", "c", 0);
        assertFalse(read("article/a70/Comments/c/LikeDLike/uid-art70").exists());
        assertEquals(0, number("article/a70/Comments/c", "Like"));
        assertEquals(0, number("UserNonProfData/uid-owner70", "Like"));
    }

    @Test
    public void replyToNoteComment() throws Exception {
        start(SITE);
        user("uid-art71");
        seed("article/a71/Comments/c", "Reply", 0L);
        // The arguments are heading, note id, comment id, message, the name being replied to,
        // another text field and that person's photo. Only the message has its script removed.
        expect("Reply submitted successfully", "userReply", "Note", "a71", "c", "<p>Agreed</p><script>x()</script>", "Bob", "Hi", "file:///bob.png");
        assertEquals("javascript:minimizeReplayToReplyCommentFromJSIF()", lastUrl());
        DocumentSnapshot reply = FirebaseFirestore.getInstance().collection("article/a71/Comments/c/Reply").get().getResult().iterator().next();
        assertEquals("<p>Agreed</p>", reply.getString("CommentMessage"));
        // The reply records which comment it belongs to and whom it answers.
        assertEquals("c", reply.getString("CommentID"));
        assertEquals("uid-art71", reply.getString("UserId"));
        assertEquals("Bob", reply.getString("ReplyingToName"));
        // The reply count goes from 0 to 1, and the replier's counters rise as for a comment: 1 to
        // 2 and 0 to 1.
        assertEquals(1, number("article/a71/Comments/c", "Reply"));
        assertEquals(2, number("Users/uid-art71", "TotalCommentByYou"));
        assertEquals(1, number("UserNonProfData/uid-art71", "Like"));
    }

    @Test
    public void editNoteReply() throws Exception {
        start(SITE);
        user("uid-art72");
        seed("article/a72/Comments/c/Reply/r", "CommentMessage", "old");
        // Here the uid comes first, and after the update the page is told to close its reply
        // editor.
        expect("The comment updated successfully.", "updateReplyArticle", "uid-art72", "a72", "c", "r", "<p>edited</p>");
        assertEquals("<p>edited</p>", read("article/a72/Comments/c/Reply/r").getString("CommentMessage"));
        assertEquals("javascript:cancelEditReply()", lastUrl());
    }

    @Test
    public void deleteNoteReply() throws Exception {
        start(SITE);
        user("uid-art73");
        seed("article/a73/Comments/c", "Reply", 1L);
        seed("article/a73/Comments/c/Reply/r", "UserId", "uid-art73");
        // Deleting the reply drops the comment's Reply count and TotalCommentByYou from 1 to 0,
        // and Like from 0 to -1.
        expect("The reply is deleted successfully.", "deleteReplyArticleJE", "uid-art73", "a73", "c", "r");
        assertFalse(read("article/a73/Comments/c/Reply/r").exists());
        assertEquals(0, number("article/a73/Comments/c", "Reply"));
        assertEquals(0, number("Users/uid-art73", "TotalCommentByYou"));
        assertEquals(-1, number("UserNonProfData/uid-art73", "Like"));
        assertEquals("javascript:cancelEditReply()", lastUrl());
    }

    @Test
    public void likeAndUnlikeNoteReply() throws Exception {
        start(SITE);
        user("uid-art74");
        seed("article/a74/Comments/c/Reply/r", "UserId", "uid-owner74", "Like", 0L);
        seed("UserNonProfData/uid-owner74", "Like", 0L);
        // A reply like is recorded under RLike/<uid> and moves the reply's Like and the owner's
        // Like by 1.
        expect("Like updated", "likeReplyOfArticle", "a74", "c", "r", 1);
        assertTrue(read("article/a74/Comments/c/Reply/r/RLike/uid-art74").exists());
        assertEquals(1, number("article/a74/Comments/c/Reply/r", "Like"));
        assertEquals(1, number("UserNonProfData/uid-owner74", "Like"));
        js("likeReplyOfArticle", "a74", "c", "r", 0);
        assertFalse(read("article/a74/Comments/c/Reply/r/RLike/uid-art74").exists());
        assertEquals(0, number("article/a74/Comments/c/Reply/r", "Like"));
        assertEquals(0, number("UserNonProfData/uid-owner74", "Like"));
    }

    @Test
    public void bridgeRefusesWithoutSignIn() throws Exception {
        start(SITE);
        seed("article/no", "body", "old", "comments", 0L);
        String login = "Please login before continue.";
        // With nobody signed in, editing or deleting a note or comment shows no toast at all,
        // while the other calls show their own login messages.
        expect(null, "updateArticleBody", "no", "<p>x</p>", "uid-none");
        expect(null, "udpdateArticleComment", "no", "c", "<p>x</p>", "uid-none");
        expect(null, "deleteArticleComment", "no", "c", "uid-none");
        expect(login, "addArticleJE", "H", "<p>x</p>", "64");
        expect(login, "userCommentArticle", "H", "no", "<p>x</p>");
        expect(login, "userReply", "H", "no", "c", "<p>x</p>", "Bob", "Hi", "file:///bob.png");
        expect("Please login.", "likeReplyOfArticle", "no", "c", "r", 1);
        expect("You are not logged in to this app", "updateLikeArticleJE", "no", 1);
        expect("You are not logged in to this app", "updateLikeArticleCommentJE", "no", "c", 1);
        expect("You are not logged in to this app", "updateReplyArticle", "uid-none", "no", "c", "r", "<p>x</p>");
        expect("You are not logged in to this app", "deleteReplyArticleJE", "uid-none", "no", "c", "r");
        // The failed reply calls leave this javascript: callback as the last URL, so the page can
        // reset its like buttons.
        assertEquals("javascript:manageLikeClickForQuestions()", lastUrl());

        // A Google account whose Firebase sign-in is gone.
        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.chosenAccount("uid-none", "Nan"));
        // Now every call shows a message: mostly the login one, but the likes, reply edit and
        // reply delete report failed authentication instead.
        expect(login, "updateArticleBody", "no", "<p>x</p>", "uid-none");
        expect(login, "udpdateArticleComment", "no", "c", "<p>x</p>", "uid-none");
        expect(login, "deleteArticleComment", "no", "c", "uid-none");
        expect(login, "addArticleJE", "H", "<p>x</p>", "64");
        // This message lacks the final period of the others, so it is checked as written.
        expect("Please login before continue", "userCommentArticle", "H", "no", "<p>x</p>");
        expect(login, "userReply", "H", "no", "c", "<p>x</p>", "Bob", "Hi", "file:///bob.png");
        expect(login, "likeReplyOfArticle", "no", "c", "r", 1);
        expect("User authentication is failed.", "updateLikeArticleJE", "no", 1);
        expect("User authentication is failed.", "updateLikeArticleCommentJE", "no", "c", 1);
        // The comment-like refusal leaves this callback last; the reply calls that follow replace
        // it.
        assertEquals("javascript:manageLikeClicked()", lastUrl());
        expect("User authentication is failed.", "updateReplyArticle", "uid-none", "no", "c", "r", "<p>x</p>");
        expect("User authentication is failed.", "deleteReplyArticleJE", "uid-none", "no", "c", "r");
        assertEquals("javascript:manageLikeClickForQuestions()", lastUrl());
        // No refused call changed the seeded note.
        assertEquals("old", read("article/no").getString("body"));
        assertEquals(0, number("article/no", "comments"));
    }

    @Test
    public void onlyOwnersEditOrDelete() throws Exception {
        start(SITE);
        user("uid-intruder");
        seed("article/own", "body", "old");
        seed("article/own/Comments/c", "CommentMessage", "old");
        seed("article/own/Comments/c/Reply/r", "CommentMessage", "old");
        String refresh = "Your account is not refreshed. Please logged in again.";
        // A uid argument that differs from the signed-in user is refused: note and comment calls
        // ask to log in again, and reply calls ask to refresh the login.
        expect(refresh, "updateArticleBody", "own", "<p>x</p>", "uid-owner");
        expect(refresh, "udpdateArticleComment", "own", "c", "<p>x</p>", "uid-owner");
        expect(refresh, "deleteArticleComment", "own", "c", "uid-owner");
        expect("Please refresh your login.", "updateReplyArticle", "uid-owner", "own", "c", "r", "<p>x</p>");
        expect("Please refresh your login.", "deleteReplyArticleJE", "uid-owner", "own", "c", "r");
        // The refusals left the seeded body and messages unchanged.
        assertEquals("old", read("article/own").getString("body"));
        assertEquals("old", read("article/own/Comments/c").getString("CommentMessage"));
        assertEquals("old", read("article/own/Comments/c/Reply/r").getString("CommentMessage"));
    }

    @Test
    public void failedWritesShowErrors() throws Exception {
        start(SITE);
        // The user is signed in without seeded Users or UserNonProfData documents, and every call
        // targets a note id that does not exist, so each write fails.
        TestSupport.signIn("uid-nodata", "Nod");
        seed("indexAll/0", "sequence", 6500L, "html", "");
        String error = "Error! Please try again.";
        // Subject code 6499 has no indexAll document, so posting fails and the global sequence
        // stays at 6500, as the end of the test checks.
        expect(error, "addArticleJE", "H", "<p>x</p>", "6499");
        expect("Error! Try again.", "updateArticleBody", "gone", "<p>x</p>", "uid-nodata");
        // A failed note update tells the page through this javascript: callback.
        assertEquals("javascript:errorInArticleUpdate()", lastUrl());
        expect("Error! Try again.", "udpdateArticleComment", "gone", "c", "<p>x</p>", "uid-nodata");
        expect(error, "deleteArticleComment", "gone", "c", "uid-nodata");
        expect(error, "userCommentArticle", "H", "gone", "<p>x</p>");
        expect(error, "userReply", "H", "gone", "c", "<p>x</p>", "Bob", "Hi", "file:///bob.png");
        expect(error, "updateReplyArticle", "uid-nodata", "gone", "c", "r", "<p>x</p>");
        expect(error, "deleteReplyArticleJE", "uid-nodata", "gone", "c", "r");
        expect(error, "updateLikeArticleJE", "gone", 1);
        expect(error, "updateLikeArticleCommentJE", "gone", "c", 1);
        expect(error, "likeReplyOfArticle", "gone", "c", "r", 1);
        // No comment document was created by the failed write.
        assertTrue(FirebaseFirestore.getInstance().collection("article/gone/Comments").get().getResult().isEmpty());
        assertEquals(6500, number("indexAll/0", "sequence"));
        // No success toast or page success callback for a failed write.
        for (String success : new String[]{"Comment submitted successfully", "Updated successfully.", "The comment was deleted successfully.",
                "Reply submitted successfully", "The comment updated successfully.", "The reply is deleted successfully."}) {
            // Each success toast must be absent, so no failure was reported as a success.
            assertFalse(success, ShadowToast.showedToast(success));
        }
        assertEquals("javascript:errorInArticleUpdate()", lastUrl());
    }

    @Test
    public void accountWithoutPhotoCommentsRepliesAndLikes() throws Exception {
        start(SITE);
        seed("Users/uid-art75", "TotalCommentByYou", 0L);
        seed("UserNonProfData/uid-art75", "Like", 0L);
        // The signed-in account has no photo, which must not stop comments, replies or likes.
        TestSupport.signInWithoutPhoto("uid-art75", "Ann");
        seed("article/a75", "comments", 0L, "UID", "uid-owner75", "likes", 0L);
        seed("article/a75/Comments/c", "UserId", "uid-owner75", "Like", 0L, "Reply", 0L);
        seed("article/a75/Comments/c/Reply/r", "UserId", "uid-owner75", "Like", 0L);
        seed("UserNonProfData/uid-owner75", "Like", 0L);
        expect("Comment submitted successfully", "userCommentArticle", "Note", "a75", "<p>Hi</p>");
        expect("Reply submitted successfully", "userReply", "Note", "a75", "c", "<p>Yes</p>", "Bob", "Hi", "file:///bob.png");
        expect("Like updated", "updateLikeArticleJE", "a75", 1);
        expect("Like updated", "updateLikeArticleCommentJE", "a75", "c", 1);
        expect("Like updated", "likeReplyOfArticle", "a75", "c", "r", 1);
        // With no photo, the like document's ProfLink is null rather than missing from the write.
        assertNull(read("article/a75/Likes/uid-art75").getString("ProfLink"));
        // The comment and reply counters still rose by 1 each.
        assertEquals(1, number("article/a75", "comments"));
        assertEquals(1, number("article/a75/Comments/c", "Reply"));
    }
}
