/*
 * Drives the bridge jobs a page uses for questions, their comments and replies, and the counter
 * repairs for them, against the Firestore state TestSupport resets before each test. Each test
 * seeds documents, signs a user in, calls one job, then reads stored fields through read, count
 * and byUser, along with the latest toast and the page call from js. A comment is kept twice,
 * under comments/<question>/comment and under the author's Users/<uid>/myComment, and the edit and
 * delete jobs act on both copies. Signing out of FirebaseAuth and calling TestSupport.reset are
 * separate signed-out states, and several jobs answer each with a different message.
 */
package app.exam.webtabs;

import static app.exam.preparation.TestSupport.read;
import static app.exam.preparation.TestSupport.ref;
import static app.exam.preparation.TestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.exam.preparation.SubActivity;
import app.exam.preparation.TestSupport;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Questions, comments and replies as a page posts and likes them through the bridge.
@RunWith(RobolectricTestRunner.class)
public class WebBridgeCommentsTest {
    /**
     * Kept so js can read the WebView of the page the bridge belongs to.
     */
    private SubActivity activity;
    private WebBridge bridge;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = WebBridgeTest.startPage();
        bridge = WebBridgeTest.bridgeOf(activity);
    }

    private String js() {
        return WebBridgeTest.takeJs(activity.webView);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Firestore returns whole numbers as Long, so int seeds are compared as longs. An absent field
     * gives null, and unboxing it here would throw.
     */
    private static long count(String path, String field) {
        return read(path).getLong(field);
    }

    /**
     * Comment and reply ids are generated by the jobs, so the tests locate the writer's document
     * by its UserId field within the parent's subcollection.
     */
    private static QuerySnapshot byUser(String parentPath, String collection, String uid) {
        return ref(parentPath).collection(collection).whereEqualTo("UserId", uid).get().getResult();
    }

    @Test
    public void updateQuestionsEditsOwnQuestionOrFilesARequest() {
        seed("questions/wbc-q37", "UID", "uid-q37owner", "Question", "Old?");
        TestSupport.signIn("uid-q37owner", "Owner");
        // The owner's edit is written straight into the question; the last argument is stored as
        // Explanation.
        bridge.updateQuestions("wbc-q37", "New?", "a", "b", "c", "d", "a", "why");
        assertEquals("New?", read("questions/wbc-q37").getString("Question"));
        assertEquals("why", read("questions/wbc-q37").getString("Explanation"));
        assertEquals("Update submitted successfully", toast());
        assertEquals("javascript:backToNormal()", js());

        // A different user's edit leaves the question unchanged and files an updateRequestQ
        // document with Status OPEN, which holds the proposed text.
        TestSupport.signIn("uid-q37other", "Other");
        bridge.updateQuestions("wbc-q37", "Better?", "a", "b", "c", "d", "b", "since");
        assertEquals("New?", read("questions/wbc-q37").getString("Question"));
        DocumentSnapshot request = FirebaseFirestore.getInstance().collection("updateRequestQ")
                .whereEqualTo("UserId", "uid-q37other").get().getResult().iterator().next();
        assertEquals("OPEN", request.getString("Status"));
        assertEquals("Better?", request.getString("Question"));
        assertEquals("Thanks! We will review and update soon.", toast());
        assertEquals("javascript:backToNormal()", js());

        // A missing question ends in the generic error toast.
        bridge.updateQuestions("wbc-q37-missing", "Q", "a", "b", "c", "d", "a", "e");
        assertEquals("Error! Please try again.", toast());
        // After a FirebaseAuth signOut the job reports failed authentication. After
        // TestSupport.reset it reports that the user is not logged in, so the two states are
        // handled on different paths.
        FirebaseAuth.getInstance().signOut();
        bridge.updateQuestions("wbc-q37", "Q", "a", "b", "c", "d", "a", "e");
        assertEquals("User authentication is failed.", toast());
        TestSupport.reset();
        bridge.updateQuestions("wbc-q37", "Q", "a", "b", "c", "d", "a", "e");
        assertEquals("You are not logged in to this app", toast());
    }

    @Test
    public void likeInputForQuestionsLikesAndUnlikes() {
        seed("questions/wbc-q38", "UID", "uid-q38owner", "Likes", 0);
        seed("UserNonProfData/uid-q38owner", "Like", 0);
        TestSupport.signIn("uid-q38", "Fan");
        // Flag 1 writes a LikeDLike marker holding the liker's uid and raises both the question's
        // Likes and its owner's UserNonProfData Like by one. Flag 0 undoes both.
        bridge.likeInputForQuestions("wbc-q38", 1);
        assertEquals("uid-q38", read("questions/wbc-q38/LikeDLike/uid-q38").getString("UserId"));
        assertEquals(1, count("questions/wbc-q38", "Likes"));
        assertEquals(1, count("UserNonProfData/uid-q38owner", "Like"));
        assertEquals("javascript:manageLikeClickForQuestions()", js());

        bridge.likeInputForQuestions("wbc-q38", 0);
        assertFalse(read("questions/wbc-q38/LikeDLike/uid-q38").exists());
        assertEquals(0, count("questions/wbc-q38", "Likes"));
        assertEquals(0, count("UserNonProfData/uid-q38owner", "Like"));
        assertEquals("javascript:manageLikeClickForQuestions()", js());

        // The page call manageLikeClickForQuestions follows every outcome, including a missing
        // question and a signed-out user.
        bridge.likeInputForQuestions("wbc-q38-missing", 1);
        assertEquals("Error! Please try again.", toast());
        assertEquals("javascript:manageLikeClickForQuestions()", js());
        TestSupport.reset();
        bridge.likeInputForQuestions("wbc-q38", 1);
        assertEquals("You are not logged in to this app", toast());
        assertEquals("javascript:manageLikeClickForQuestions()", js());
    }

    @Test
    public void addedToFavRecordsTheFavouriteOnce() {
        seed("questions/wbc-q39", "UID", "uid-x", "Favorite", 0);
        TestSupport.signIn("uid-q39", "Fan");
        // The second call leaves Favorite at 1, so a favorite already marked for this user is not
        // counted again.
        bridge.addedToFav("wbc-q39");
        bridge.addedToFav("wbc-q39");
        assertEquals("Added To Favorite", toast());
        assertEquals("uid-q39", read("questions/wbc-q39/favorite/uid-q39").getString("UserId"));
        assertEquals(1, count("questions/wbc-q39", "Favorite"));

        // A missing question gets no favorite marker.
        bridge.addedToFav("wbc-q39-missing");
        assertFalse(read("questions/wbc-q39-missing/favorite/uid-q39").exists());
        TestSupport.reset();
        bridge.addedToFav("wbc-q39");
        assertEquals("You are not logged in to this app", toast());
    }

    @Test
    public void userCommentStoresTheSanitizedCommentAndCounts() {
        seed("questions/wbc-q40", "Comment", 0);
        seed("Users/uid-c40", "TotalCommentByYou", 0);
        seed("UserNonProfData/uid-c40", "Like", 0);
        TestSupport.signIn("uid-c40", "Writer");
        // The comment HTML is filtered before storing; the question text is stored beside it as
        // Questions.
        bridge.userComment("Which river?", "wbc-q40", "<b>Ganga</b><script>alert(1)</script>");
        DocumentSnapshot comment = byUser("comments/wbc-q40", "comment", "uid-c40").iterator().next();
        assertEquals("<b>Ganga</b>", comment.getString("CmentMsge"));
        assertEquals("Which river?", comment.getString("Questions"));
        // The user's copy under myComment shares the comment's generated id and points back to it
        // through OriginalCommentID.
        assertEquals(comment.getId(), read("Users/uid-c40/myComment/" + comment.getId()).getString("OriginalCommentID"));
        // Three counters each rise by one: the question's Comment, the user's TotalCommentByYou
        // and the user's UserNonProfData Like.
        assertEquals(1, count("questions/wbc-q40", "Comment"));
        assertEquals(1, count("Users/uid-c40", "TotalCommentByYou"));
        assertEquals(1, count("UserNonProfData/uid-c40", "Like"));
        assertEquals("Comment submitted successfully", toast());
        assertEquals("javascript:minimizeCommentFromJSIF()", js());

        // For a missing question the error toast is shown, the page is not called, and no comment
        // is written.
        bridge.userComment("Q", "wbc-q40-missing", "text");
        assertEquals("Error! Please try again.", toast());
        assertEquals("about:blank", js());
        assertTrue(byUser("comments/wbc-q40-missing", "comment", "uid-c40").isEmpty());
        TestSupport.reset();
        bridge.userComment("Q", "wbc-q40", "text");
        assertEquals("Please login before continue.", toast());
    }

    @Test
    public void udpdateEditedCommentRewritesBothCopiesForTheAuthorOnly() {
        seed("comments/wbc-q41/comment/c41", "CmentMsge", "old");
        seed("Users/uid-c41/myComment/c41", "CmentMsge", "old");
        TestSupport.signIn("uid-c41", "Writer");
        // The last argument must equal the signed-in uid. The filtered HTML is then written to
        // both the comment and the author's myComment copy.
        bridge.udpdateEditedComment("wbc-q41", "c41", "<i>new</i><script>x()</script>", "uid-c41");
        assertEquals("<i>new</i>", read("comments/wbc-q41/comment/c41").getString("CmentMsge"));
        assertEquals("<i>new</i>", read("Users/uid-c41/myComment/c41").getString("CmentMsge"));
        assertEquals("Submitted successfully.", toast());
        assertEquals("javascript:minimizeOnEditCommentSubmitted()", js());

        // A uid that is not the signed-in user's is refused with the refresh toast before anything
        // is written.
        bridge.udpdateEditedComment("wbc-q41", "c41", "hijack", "uid-someone");
        assertEquals("Your account is not refreshed. Please logged in again.", toast());
        // A missing comment ends in an error toast with no page call, and the stored copy keeps
        // its earlier text.
        bridge.udpdateEditedComment("wbc-q41", "c41-missing", "text", "uid-c41");
        assertEquals("Error! Try again.", toast());
        assertEquals("about:blank", js());
        assertEquals("<i>new</i>", read("comments/wbc-q41/comment/c41").getString("CmentMsge"));

        // An image keeps its source but no event handler.
        bridge.udpdateEditedComment("wbc-q41", "c41", "<img src=\"a.png\" onclick=\"zoom(this)\">", "uid-c41");
        // The stored HTML keeps src, drops onclick, and writes the element in self-closing form.
        assertEquals("<img src=\"a.png\" />", read("comments/wbc-q41/comment/c41").getString("CmentMsge"));
    }

    @Test
    public void deleteCommentRemovesItAndItsCountsForTheAuthorOnly() {
        seed("comments/wbc-q42/comment/c42", "UserId", "uid-c42");
        seed("Users/uid-c42/myComment/c42", "UserId", "uid-c42");
        seed("questions/wbc-q42", "Comment", 1);
        seed("Users/uid-c42", "TotalCommentByYou", 1);
        seed("UserNonProfData/uid-c42", "Like", 1);
        TestSupport.signIn("uid-c42", "Writer");
        // Both failures come first and the comment is still present afterwards, so a refused or
        // failed delete removes nothing.
        bridge.deleteComment("wbc-q42", "c42", "uid-someone");
        assertEquals("Your account is not refreshed. Please logged in again.", toast());
        bridge.deleteComment("wbc-q42-missing", "c42", "uid-c42");
        assertEquals("Error! Please try again.", toast());
        assertTrue(read("comments/wbc-q42/comment/c42").exists());

        // Success removes both copies and lowers the three counters that userComment raised, each
        // from 1 to 0.
        bridge.deleteComment("wbc-q42", "c42", "uid-c42");
        assertFalse(read("comments/wbc-q42/comment/c42").exists());
        assertFalse(read("Users/uid-c42/myComment/c42").exists());
        assertEquals(0, count("questions/wbc-q42", "Comment"));
        assertEquals(0, count("Users/uid-c42", "TotalCommentByYou"));
        assertEquals(0, count("UserNonProfData/uid-c42", "Like"));
        assertEquals("The comment was deleted successfully.", toast());
        assertEquals("javascript:minimizeOption()", js());
    }

    @Test
    public void likeInputLikesAndUnlikesAComment() {
        String comment = "comments/wbc-q43/comment/c43";
        seed(comment, "UserId", "uid-c43author", "Like", 0);
        seed("UserNonProfData/uid-c43author", "Like", 0);
        TestSupport.signIn("uid-c43", "Fan");
        bridge.likeInput("wbc-q43", "c43", 1);
        // Two toasts are shown in order, and the second is the latest.
        assertTrue(ShadowToast.showedToast("liked."));
        assertEquals("Added to like list", toast());
        assertEquals("uid-c43", read(comment + "/LikeDLike/uid-c43").getString("UserId"));
        assertEquals(1, count(comment, "Like"));
        assertEquals(1, count("UserNonProfData/uid-c43author", "Like"));
        assertEquals("javascript:manageLikeClicked()", js());

        // A second like with flag 1 leaves Like at 1, so an existing marker is not counted twice.
        bridge.likeInput("wbc-q43", "c43", 1);
        assertEquals(1, count(comment, "Like"));
        assertEquals("javascript:manageLikeClicked()", js());

        // Flag 0 removes the marker and lowers both the comment's Like and its author's
        // UserNonProfData Like back to 0.
        bridge.likeInput("wbc-q43", "c43", 0);
        assertEquals("Removed from like list", toast());
        assertFalse(read(comment + "/LikeDLike/uid-c43").exists());
        assertEquals(0, count(comment, "Like"));
        assertEquals(0, count("UserNonProfData/uid-c43author", "Like"));
        assertEquals("javascript:manageLikeClicked()", js());
    }

    @Test
    public void likeInputTellsThePageOfEachFailure() {
        seed("comments/wbc-q43f/comment/c43", "UserId", "uid-c43gone", "Like", 0);
        TestSupport.signIn("uid-c43f", "Fan");
        // The comment's author has no UserNonProfData document, so the like fails with an error
        // toast and the comment's Like stays 0.
        bridge.likeInput("wbc-q43f", "c43", 1);
        assertEquals("Error! Try again.", toast());
        assertEquals(0, count("comments/wbc-q43f/comment/c43", "Like"));
        assertEquals("javascript:manageLikeClicked()", js());
        // With a marker seeded, an unlike still fails for the same reason, and the marker is kept.
        seed("comments/wbc-q43f/comment/c43/LikeDLike/uid-c43f", "UserId", "uid-c43f");
        bridge.likeInput("wbc-q43f", "c43", 0);
        assertTrue(read("comments/wbc-q43f/comment/c43/LikeDLike/uid-c43f").exists());
        assertEquals("javascript:manageLikeClicked()", js());
        // A missing comment gets its own toast, and every failure still ends in manageLikeClicked
        // on the page.
        bridge.likeInput("wbc-q43f", "c43-missing", 1);
        assertEquals("The comment does not exist", toast());
        assertEquals("javascript:manageLikeClicked()", js());
        TestSupport.reset();
        bridge.likeInput("wbc-q43f", "c43", 1);
        assertEquals("You are not logged in to this app", toast());
        assertEquals("javascript:manageLikeClicked()", js());
    }

    @Test
    public void userReplyStoresTheReplyAndCounts() {
        seed("questions/wbc-q44", "Comment", 0);
        seed("Users/uid-r44", "TotalCommentByYou", 0);
        seed("UserNonProfData/uid-r44", "Like", 0);
        TestSupport.signIn("uid-r44", "Replier");
        // The reply is stored in the comment's Reply subcollection with its CommentID and
        // replied-to name. A copy keyed by the same id goes into the user's myComment.
        bridge.userReply("Which river?", "wbc-q44", "c44", "<u>Yes</u>", "Asha", "Ganga?", "https://x/p.png");
        DocumentSnapshot reply = byUser("comments/wbc-q44/comment/c44", "Reply", "uid-r44").iterator().next();
        assertEquals("<u>Yes</u>", reply.getString("CmentMsge"));
        assertEquals("c44", reply.getString("CommentID"));
        assertEquals("Asha", reply.getString("ReplyingToName"));
        assertEquals("<u>Yes</u>", read("Users/uid-r44/myComment/" + reply.getId()).getString("CmentMsge"));
        // A reply raises the question's Comment count, not a count on the comment. The user's
        // TotalCommentByYou and UserNonProfData Like also rise, each from 0 to 1.
        assertEquals(1, count("questions/wbc-q44", "Comment"));
        assertEquals(1, count("Users/uid-r44", "TotalCommentByYou"));
        assertEquals(1, count("UserNonProfData/uid-r44", "Like"));
        assertEquals("Comment submitted successfully", toast());
        assertEquals("javascript:minimizeReplayToReplyCommentFromJSIF()", js());

        // A missing question writes no reply, shows the error toast and makes no page call.
        bridge.userReply("Q", "wbc-q44-missing", "c44", "text", "A", "B", "C");
        assertEquals("Error! Please try again.", toast());
        assertEquals("about:blank", js());
        assertTrue(byUser("comments/wbc-q44-missing/comment/c44", "Reply", "uid-r44").isEmpty());
        TestSupport.reset();
        bridge.userReply("Q", "wbc-q44", "c44", "text", "A", "B", "C");
        assertEquals("Please login before continue.", toast());
    }

    @Test
    public void likeInputFromReplyLikesAndUnlikesAReply() {
        String reply = "comments/wbc-q47/comment/c47/Reply/r47";
        seed(reply, "UserId", "uid-r47author", "Like", 0);
        seed("Users/uid-r47author", "Like", 0);
        TestSupport.signIn("uid-r47", "Fan");
        // The reply's marker goes into RLike. The author's counter is read from Users/<uid>, not
        // from UserNonProfData, and both it and the reply's Like move 0 to 1 and back.
        bridge.likeInputFromReply("wbc-q47", "c47", "r47", 1);
        assertTrue(ShadowToast.showedToast("Adding to liked."));
        assertEquals("Adding from like list", toast());
        assertEquals("uid-r47", read(reply + "/RLike/uid-r47").getString("UserId"));
        assertEquals(1, count(reply, "Like"));
        assertEquals(1, count("Users/uid-r47author", "Like"));
        assertEquals("javascript:manageReplyLikeClicked()", js());

        // Unliking shows "Already Exist." before the removal toast; both toast texts are matched
        // as the code shows them.
        bridge.likeInputFromReply("wbc-q47", "c47", "r47", 0);
        assertTrue(ShadowToast.showedToast("Already Exist."));
        assertEquals("Removed from like list", toast());
        assertFalse(read(reply + "/RLike/uid-r47").exists());
        assertEquals(0, count(reply, "Like"));
        assertEquals(0, count("Users/uid-r47author", "Like"));
        assertEquals("javascript:manageReplyLikeClicked()", js());
    }

    @Test
    public void likeInputFromReplyFailures() {
        seed("comments/wbc-q47f/comment/c47/Reply/r47", "UserId", "uid-r47gone", "Like", 0);
        TestSupport.signIn("uid-r47f", "Fan");
        // The author has no Users document, so the like fails with an error toast and the reply's
        // Like stays 0.
        bridge.likeInputFromReply("wbc-q47f", "c47", "r47", 1);
        assertEquals("Error! Try again.", toast());
        assertEquals(0, count("comments/wbc-q47f/comment/c47/Reply/r47", "Like"));
        assertEquals("javascript:manageReplyLikeClicked()", js());
        // A missing reply is only checked for the page call, which follows every outcome here.
        bridge.likeInputFromReply("wbc-q47f", "c47", "r47-missing", 1);
        assertEquals("javascript:manageReplyLikeClicked()", js());
        // A FirebaseAuth signOut gives the login prompt, while TestSupport.reset gives "Account
        // Null".
        FirebaseAuth.getInstance().signOut();
        bridge.likeInputFromReply("wbc-q47f", "c47", "r47", 1);
        assertEquals("Please login before continue.", toast());
        assertEquals("javascript:manageReplyLikeClicked()", js());
        TestSupport.reset();
        bridge.likeInputFromReply("wbc-q47f", "c47", "r47", 1);
        assertEquals("Account Null", toast());
        assertEquals("javascript:manageReplyLikeClicked()", js());
    }

    @Test
    public void aUserWithoutAPhotoLikesAndComments() {
        String comment = "comments/wbc-q45/comment/c45";
        seed(comment, "UserId", "uid-p45author", "Like", 0);
        seed(comment + "/Reply/r45", "UserId", "uid-p45author", "Like", 0);
        seed("UserNonProfData/uid-p45author", "Like", 0);
        seed("Users/uid-p45author", "Like", 0);
        seed("questions/wbc-q45", "UID", "uid-p45author", "Likes", 0, "Favorite", 0, "Comment", 0);
        seed("Users/uid-p45", "TotalCommentByYou", 0);
        seed("UserNonProfData/uid-p45", "Like", 0);
        TestSupport.signInWithoutPhoto("uid-p45", "Plain");
        // Each job runs for a user signed in without a photo URL, and each marker below stores the
        // user's uid.
        bridge.likeInput("wbc-q45", "c45", 1);
        bridge.likeInputFromReply("wbc-q45", "c45", "r45", 1);
        bridge.likeInputForQuestions("wbc-q45", 1);
        bridge.addedToFav("wbc-q45");
        bridge.userComment("Q", "wbc-q45", "text");
        bridge.userReply("Q", "wbc-q45", "c45", "text", "A", "B", "C");
        for (String like : new String[]{comment + "/LikeDLike/uid-p45", comment + "/Reply/r45/RLike/uid-p45",
                "questions/wbc-q45/LikeDLike/uid-p45", "questions/wbc-q45/favorite/uid-p45"}) {
            assertEquals("uid-p45", read(like).getString("UserId"));
        }
        // Comment on the question reaches 2 because both the comment and the reply count toward
        // it.
        assertEquals(2, count("questions/wbc-q45", "Comment"));
    }

    @Test
    public void mismatchRepairsSetTheCounters() {
        String comment = "comments/wbc-q50/comment/c50";
        seed(comment, "Like", 1, "Reply", 1);
        seed(comment + "/Reply/r50", "Like", 1);
        TestSupport.signIn("uid-m50", "Page");
        // Counts arrive as strings and replace the stored values rather than adding to them: 1
        // becomes 7 and 3 on the comment, and 1 becomes 5 on the reply.
        bridge.updateLikeCountOnMismatch("wbc-q50", "c50", "7");
        bridge.updateReplyCountOnMismatch("wbc-q50", "c50", "3");
        bridge.updateLikeReplyOnMismatch("wbc-q50", "c50", "r50", "5");
        assertEquals(7, count(comment, "Like"));
        assertEquals(3, count(comment, "Reply"));
        assertEquals(5, count(comment + "/Reply/r50", "Like"));

        // A missing comment ends in an error toast.
        bridge.updateLikeCountOnMismatch("wbc-q50", "c50-missing", "7");
        assertEquals("Error! Try again.", toast());
        TestSupport.reset();
        // Signed out, the repair is refused, and Reply keeps the 3 set earlier.
        bridge.updateReplyCountOnMismatch("wbc-q50", "c50", "9");
        assertEquals("Please login before continue.", toast());
        assertEquals(3, count(comment, "Reply"));
    }
}
