/*
 * Drives the query, answer, comment-on-answer and reply jobs of a page's WebBridge under
 * Robolectric and checks what each job leaves behind. The checks cover stored Firestore documents,
 * counters, the JavaScript URL the bridge loads into the WebView, and the latest toast. Each test
 * signs a user in through TestSupport, seeds only the documents the job reads, calls one or more
 * bridge methods, and reads the results back through field, exists and only. Most tests follow the
 * same order: a successful call, a refused call on someone else's document, and a call on a
 * missing document. Toasts and loaded URLs are read as the latest value, so every assertion must
 * follow the call it checks and come before the next call.
 */
package app.exam.webtabs;

import static app.exam.preparation.TestSupport.read;
import static app.exam.preparation.TestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import app.exam.preparation.SubActivity;
import app.exam.preparation.TestSupport;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

// D3 (J51-J63): the page's queries, answers, comments and replies through the WebBridge of a SubActivity.
@RunWith(RobolectricTestRunner.class)
public class WebBridgeAnswersTest {
    /**
     * The page's WebView; WebBridgeTest.takeJs reads the URL the bridge last loaded here, which is
     * compared with "javascript:" plus a page function call, or with about:blank where a failed
     * job leaves the page alone.
     */
    private WebView webView;
    private WebBridge bridge;

    /**
     * TestSupport.reset runs before the page starts, so the activity begins with no signed-in user
     * and none of the documents an earlier test seeded or wrote.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        SubActivity activity = WebBridgeTest.startPage();
        webView = activity.webView;
        bridge = WebBridgeTest.bridgeOf(activity);
    }

    /**
     * Returns null both for a missing field and for a missing document, because getData gives null
     * when the document does not exist. Numbers come back as Long, which is why counters are
     * compared with long literals such as 3L.
     */
    static Object field(String path, String field) {
        Map<String, Object> data = read(path).getData();
        return data == null ? null : data.get(field);
    }

    /**
     * Used for subcollection markers such as a liker's or voter's document, whose presence is the
     * whole record of the like or vote.
     */
    static boolean exists(String path) {
        return read(path).exists();
    }

    // The only document of a collection whose field has this value.
    static QueryDocumentSnapshot only(String collection, String field, Object value) {
        QueryDocumentSnapshot found = null;
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get().getResult()) {
            assertNull(found);
            found = document;
        }
        return found;
    }

    // The JavaScript the bridge posted last and the toast it showed last.
    private void assertPage(String js, String toast) {
        assertEquals("javascript:" + js, WebBridgeTest.takeJs(webView));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postQueryWritesItAndCountsIt() {
        TestSupport.signIn("uid-query", "Asha");
        seed("UserNonProfData/uid-query", "Like", 2L);

        // The script element is dropped and the bold element kept, so the stored QueryText is the
        // filtered HTML; the last argument 0 keeps the user's name, while 1 stores "Anonymas" as
        // the later call shows.
        bridge.userQuerySubmitJE("<b>Why?</b><script>alert(1)</script>", 0);

        QueryDocumentSnapshot query = only("QueryEXAM", "UID", "uid-query");
        assertEquals("<b>Why?</b>", query.getString("QueryText"));
        assertEquals("Asha", query.getString("UserName"));
        // The generated document id is also written into the document's own QueryID field, so the
        // page can refer to the query by it.
        assertEquals(query.getId(), query.getString("QueryID"));
        assertEquals(0L, (long) query.getLong("TotalResponase"));
        // Posting raises the poster's own Like counter in UserNonProfData by one, here from the
        // seeded 2 to 3.
        assertEquals(3L, field("UserNonProfData/uid-query", "Like"));
        assertPage("querySumittedSuccessfully()", "Your query posted successfully");

        // Anonymous, and by a user without UserNonProfData: the batch fails and writes nothing.
        TestSupport.signIn("uid-query-anon", "Ben");
        bridge.userQuerySubmitJE("<p>Who?</p>", 1);
        assertEquals("Error! Please try again.", ShadowToast.getTextOfLatestToast());
        // The failure toast is shown, but no page function is called, so the WebView still holds
        // about:blank.
        assertEquals("about:blank", WebBridgeTest.takeJs(webView));
        assertNull(only("QueryEXAM", "UID", "uid-query-anon"));
        // Seeding the counter document and repeating the same call now succeeds, which shows that
        // the missing UserNonProfData document alone made the first attempt fail.
        seed("UserNonProfData/uid-query-anon", "Like", 0L);
        bridge.userQuerySubmitJE("<p>Who?</p>", 1);
        assertEquals("Anonymas", only("QueryEXAM", "UID", "uid-query-anon").getString("UserName"));
    }

    @Test
    public void aUserWithoutAPhotoPostsAndLikes() {
        TestSupport.signInWithoutPhoto("uid-nophoto", "Asha");
        seed("UserNonProfData/uid-nophoto", "Like", 0L);
        seed("UserNonProfData/uid-np-author", "Like", 0L);
        seed("QueryEXAM/q-np", "UID", "uid-np-author", "UpVote", 0L);
        seed("AnswersEXAM/a-np", "UID", "uid-np-author", "Likes", 0L, "Comments", 0L);
        seed("CommentOfAnswers/c-np", "UID", "uid-np-author", "Likes", 0L, "Reply", 0L);
        seed("ReplyToCommentOfAnswer/r-np", "UserId", "uid-np-author", "Like", 0L);

        // Each of the eight jobs runs for a user signed in without a photo URL; the assertions
        // below show that every write still happened under this user's uid or name.
        bridge.userQuerySubmitJE("<p>Why?</p>", 0);
        bridge.submitAnswersJE("<p>Because</p>", "q-np", "", 0);
        bridge.userCommentOnAnswerSubmitJE("a-np", "<p>Nice</p>");
        bridge.replyTocommentAnsJE("c-np", "<p>Yes</p>", "Ben", "", "");
        bridge.upVoteQueryJE("q-np", 1);
        bridge.likeInputForAnswer("a-np", 1);
        bridge.likeCommentOfAnswerJE("c-np", 1);
        bridge.likeInputForReplyAnswerJE("r-np", 1);
        assertEquals("Asha", only("QueryEXAM", "UID", "uid-nophoto").getString("UserName"));
        assertEquals("uid-nophoto", only("AnswersEXAM", "QuestionID", "q-np").getString("UID"));
        assertEquals("uid-nophoto", only("CommentOfAnswers", "AnswerID", "a-np").getString("UID"));
        assertEquals("uid-nophoto", only("ReplyToCommentOfAnswer", "TargetID", "c-np").getString("UserId"));
        // Like and vote markers are stored as a subcollection document named by the acting user's
        // uid: UpVoters for a query, Likes for answers, comments and replies.
        for (String like : new String[]{"QueryEXAM/q-np/UpVoters", "AnswersEXAM/a-np/Likes", "CommentOfAnswers/c-np/Likes",
                "ReplyToCommentOfAnswer/r-np/Likes"}) {
            assertTrue(exists(like + "/uid-nophoto"));
        }
    }

    @Test
    public void deleteQueryOnlyByItsAuthor() {
        TestSupport.signIn("uid-delq", "Asha");
        seed("UserNonProfData/uid-delq", "Like", 5L);
        seed("QueryEXAM/q-delq-mine", "UID", "uid-delq");
        seed("QueryEXAM/q-delq-other", "UID", "uid-other");

        // Deleting one's own query removes it and lowers the author's Like counter by one, here
        // from 5 to 4.
        bridge.deleteQueryJE("q-delq-mine");
        assertFalse(exists("QueryEXAM/q-delq-mine"));
        assertEquals(4L, field("UserNonProfData/uid-delq", "Like"));
        assertPage("deleteQuerySuccess()", "Query deleted successfully.");

        // A query whose UID is another user's is left in place, and only the refusal toast is
        // shown.
        bridge.deleteQueryJE("q-delq-other");
        assertTrue(exists("QueryEXAM/q-delq-other"));
        assertTrue(ShadowToast.showedToast("You have not posted this query."));

        // An id with no document takes the failure path: deleteQueryFailed is called on the page
        // and the failure toast is shown.
        bridge.deleteQueryJE("q-delq-missing");
        assertPage("deleteQueryFailed()", "Delete operation failed.");
    }

    @Test
    public void upVoteQueryAddsThenTakesBackTheVote() {
        TestSupport.signIn("uid-vote", "Asha");
        seed("QueryEXAM/q-vote", "UID", "uid-other", "UpVote", 2L);

        // Flag 1 adds the voter's marker under UpVoters and raises UpVote from 2 to 3; flag 0
        // removes the marker and lowers it back to 2.
        bridge.upVoteQueryJE("q-vote", 1);
        assertTrue(exists("QueryEXAM/q-vote/UpVoters/uid-vote"));
        assertEquals(3L, field("QueryEXAM/q-vote", "UpVote"));
        assertPage("upVoteSuccessful()", "Up Voted");

        bridge.upVoteQueryJE("q-vote", 0);
        assertFalse(exists("QueryEXAM/q-vote/UpVoters/uid-vote"));
        assertEquals(2L, field("QueryEXAM/q-vote", "UpVote"));

        // For a missing query, no voter marker is left behind, and the failure call reaches the
        // page.
        bridge.upVoteQueryJE("q-vote-missing", 1);
        assertFalse(exists("QueryEXAM/q-vote-missing/UpVoters/uid-vote"));
        assertPage("upVoteFailed()", "Up Vote failed");
    }

    @Test
    public void submitAnswerWritesItAndCountsItOnTheQuery() {
        TestSupport.signIn("uid-ans", "Asha");
        seed("UserNonProfData/uid-ans", "Like", 0L);
        seed("QueryEXAM/q-ans", "UID", "uid-other", "TotalResponase", 0L, "UpVote", 4L);

        // The third argument is stored as QuestionText next to the answer, and the iframe is
        // filtered out of the answer HTML.
        bridge.submitAnswersJE("<i>Because</i><iframe></iframe>", "q-ans", "<b>Why?</b>", 0);

        QueryDocumentSnapshot answer = only("AnswersEXAM", "QuestionID", "q-ans");
        assertEquals("<i>Because</i>", answer.getString("AnswerText"));
        assertEquals("<b>Why?</b>", answer.getString("QuestionText"));
        assertEquals("uid-ans", answer.getString("UID"));
        // The answered query's TotalResponase goes from 0 to 1, and the answerer's own Like
        // counter goes from 0 to 1.
        assertEquals(1L, field("QueryEXAM/q-ans", "TotalResponase"));
        assertEquals(3L, field("QueryEXAM/q-ans", "UpVote"));
        assertEquals(1L, field("UserNonProfData/uid-ans", "Like"));
        // The success call passes the new answer's generated id to the page as a quoted string
        // argument.
        assertPage("answerSumittedSuccessfully('" + answer.getId() + "')", "Your query posted successfully");

        // "NA" answers no stored query; an answer to a missing query fails as a whole.
        bridge.submitAnswersJE("<p>Note</p>", "NA", "", 1);
        assertEquals("Anonymas", only("AnswersEXAM", "QuestionID", "NA").getString("UserName"));
        // Counting toasts proves the failed call showed exactly one toast, and no answer document
        // was written for the missing query.
        int toasts = ShadowToast.shownToastCount();
        bridge.submitAnswersJE("<p>Lost</p>", "q-ans-missing", "", 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(only("AnswersEXAM", "QuestionID", "q-ans-missing"));
        // The failure call reaches the WebView only after the main looper is idled for one
        // Choreographer frame. Only the prefix is checked because its argument is not fixed by
        // this test.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:answerSumitFailed('"));
        assertEquals("Error! Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAnswerOnlyByItsAuthor() {
        TestSupport.signIn("uid-edit", "Asha");
        seed("AnswersEXAM/a-edit-mine", "UID", "uid-edit", "AnswerText", "old");
        seed("AnswersEXAM/a-edit-other", "UID", "uid-other", "AnswerText", "old");

        // Only the author can edit: the stored AnswerText is replaced with the filtered HTML, and
        // the script element is dropped.
        bridge.submitEditedAnswer("a-edit-mine", "<b>new</b><script>x()</script>");
        assertEquals("<b>new</b>", field("AnswersEXAM/a-edit-mine", "AnswerText"));
        assertPage("submitEditedAnswerSuccessful()", "The answer submitted successfully.");

        // Another user's answer keeps its old text, and the refusal toast is shown.
        bridge.submitEditedAnswer("a-edit-other", "new");
        assertEquals("old", field("AnswersEXAM/a-edit-other", "AnswerText"));
        assertTrue(ShadowToast.showedToast("You have not posted this answer."));

        // An id with no answer creates no document, and the page still receives the success call
        // and toast.
        bridge.submitEditedAnswer("a-edit-missing", "new");
        assertFalse(exists("AnswersEXAM/a-edit-missing"));
        assertPage("submitEditedAnswerSuccessful()", "The answer submitted successfully.");
    }

    @Test
    public void deleteAnswerOnlyByItsAuthor() {
        TestSupport.signIn("uid-dela", "Asha");
        seed("UserNonProfData/uid-dela", "Like", 3L);
        seed("QueryEXAM/q-dela", "TotalResponase", 2L);
        seed("AnswersEXAM/a-dela-mine", "UID", "uid-dela", "QuestionID", "q-dela");
        seed("AnswersEXAM/a-dela-na", "UID", "uid-dela", "QuestionID", "NA");
        seed("AnswersEXAM/a-dela-other", "UID", "uid-other", "QuestionID", "q-dela");

        // Deleting one's own answer lowers TotalResponase on the query named by its QuestionID
        // from 2 to 1, and the author's Like counter from 3 to 2.
        bridge.deleteAnswerJE("a-dela-mine");
        assertFalse(exists("AnswersEXAM/a-dela-mine"));
        assertEquals(1L, field("QueryEXAM/q-dela", "TotalResponase"));
        assertEquals(2L, field("UserNonProfData/uid-dela", "Like"));
        assertPage("deleteAnswerSuccessful()", "Answer deleted successfully.");

        // An answer whose QuestionID is "NA" is deleted without creating a QueryEXAM/NA document.
        bridge.deleteAnswerJE("a-dela-na");
        assertFalse(exists("AnswersEXAM/a-dela-na"));
        assertFalse(exists("QueryEXAM/NA"));

        bridge.deleteAnswerJE("a-dela-other");
        assertTrue(exists("AnswersEXAM/a-dela-other"));
        // The refusal toast text for answers ends in "answers." and is matched exactly.
        assertTrue(ShadowToast.showedToast("You have not posted this answers."));

        bridge.deleteAnswerJE("a-dela-missing");
        assertPage("deleteAnswerFailed()", "Delete operation failed.");
    }

    @Test
    public void likeAnswerCountsForItAndItsAuthor() {
        TestSupport.signIn("uid-likea", "Asha");
        seed("UserNonProfData/uid-likea-author", "Like", 7L);
        seed("AnswersEXAM/a-likea", "UID", "uid-likea-author", "Likes", 0L);

        // The marker is named by the liker's uid, but the Like counter that rises from 7 to 8
        // belongs to the answer's author, read from the answer's UID.
        bridge.likeInputForAnswer("a-likea", 1);
        assertTrue(exists("AnswersEXAM/a-likea/Likes/uid-likea"));
        assertEquals(1L, field("AnswersEXAM/a-likea", "Likes"));
        assertEquals(8L, field("UserNonProfData/uid-likea-author", "Like"));
        assertPage("likeSuccesedAnswer()", "Liked");

        // Flag 0 removes the marker and lowers both the answer's Likes and the author's Like back
        // to their seeded values.
        bridge.likeInputForAnswer("a-likea", 0);
        assertFalse(exists("AnswersEXAM/a-likea/Likes/uid-likea"));
        assertEquals(0L, field("AnswersEXAM/a-likea", "Likes"));
        assertEquals(7L, field("UserNonProfData/uid-likea-author", "Like"));

        bridge.likeInputForAnswer("a-likea-missing", 1);
        assertPage("likeFailedAnswer()", "Like failed.");
    }

    @Test
    public void commentOnAnswerWritesItAndCountsIt() {
        TestSupport.signIn("uid-cmt", "Asha");
        seed("UserNonProfData/uid-cmt", "Like", 0L);
        seed("AnswersEXAM/a-cmt", "UID", "uid-other", "Comments", 1L);

        // The comment's HTML is stored after filtering, and CommentID holds the generated document
        // id.
        bridge.userCommentOnAnswerSubmitJE("a-cmt", "<u>Nice</u><script>x()</script>");

        QueryDocumentSnapshot comment = only("CommentOfAnswers", "AnswerID", "a-cmt");
        assertEquals("<u>Nice</u>", comment.getString("CommentHTML"));
        assertEquals("uid-cmt", comment.getString("UID"));
        assertEquals(comment.getId(), comment.getString("CommentID"));
        // Comments on the answer goes from 1 to 2, and the commenter's own Like counter from 0 to
        // 1. The success toast uses the same text as a posted query.
        assertEquals(2L, field("AnswersEXAM/a-cmt", "Comments"));
        assertEquals(1L, field("UserNonProfData/uid-cmt", "Like"));
        assertPage("commentSubmittedSuccessfullyForAnswer()", "Your query posted successfully");

        // For a missing answer there is exactly one toast, no comment document, and the page
        // receives commentSubmitionFailedForAnswer.
        int toasts = ShadowToast.shownToastCount();
        bridge.userCommentOnAnswerSubmitJE("a-cmt-missing", "<p>Lost</p>");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(only("CommentOfAnswers", "AnswerID", "a-cmt-missing"));
        assertPage("commentSubmitionFailedForAnswer()", "Error! Please try again.");
    }

    @Test
    public void deleteCommentOnAnswerOnlyByItsAuthor() {
        TestSupport.signIn("uid-delc", "Asha");
        seed("UserNonProfData/uid-delc", "Like", 3L);
        seed("AnswersEXAM/a-delc", "Comments", 2L);
        seed("CommentOfAnswers/c-delc-mine", "UID", "uid-delc", "AnswerID", "a-delc");
        seed("CommentOfAnswers/c-delc-other", "UID", "uid-other", "AnswerID", "a-delc");

        // Deleting one's own comment lowers Comments on the answer named by its AnswerID from 2 to
        // 1, and the author's Like counter from 3 to 2.
        bridge.deleteCommentJE("c-delc-mine");
        assertFalse(exists("CommentOfAnswers/c-delc-mine"));
        assertEquals(1L, field("AnswersEXAM/a-delc", "Comments"));
        assertEquals(2L, field("UserNonProfData/uid-delc", "Like"));
        assertPage("deleteCommentAnsSuccessful()", "Comment deleted successfully.");

        // The refusal toast for a comment uses the same text as for a query.
        bridge.deleteCommentJE("c-delc-other");
        assertTrue(exists("CommentOfAnswers/c-delc-other"));
        assertTrue(ShadowToast.showedToast("You have not posted this query."));

        bridge.deleteCommentJE("c-delc-missing");
        assertPage("deleteCommentAnsFailed()", "Delete operation failed.");
    }

    @Test
    public void likeCommentOnAnswerCountsForItAndItsAuthor() {
        TestSupport.signIn("uid-likec", "Asha");
        seed("UserNonProfData/uid-likec-author", "Like", 7L);
        seed("CommentOfAnswers/c-likec", "UID", "uid-likec-author", "Likes", 0L);

        // As with answers, the comment's Likes and its author's Like counter move together: 0 to 1
        // and 7 to 8 on like, then back on unlike.
        bridge.likeCommentOfAnswerJE("c-likec", 1);
        assertTrue(exists("CommentOfAnswers/c-likec/Likes/uid-likec"));
        assertEquals(1L, field("CommentOfAnswers/c-likec", "Likes"));
        assertEquals(8L, field("UserNonProfData/uid-likec-author", "Like"));
        assertPage("likeCmntAnsSuccess()", "Liked");

        bridge.likeCommentOfAnswerJE("c-likec", 0);
        assertFalse(exists("CommentOfAnswers/c-likec/Likes/uid-likec"));
        assertEquals(0L, field("CommentOfAnswers/c-likec", "Likes"));
        assertEquals(7L, field("UserNonProfData/uid-likec-author", "Like"));

        bridge.likeCommentOfAnswerJE("c-likec-missing", 1);
        assertPage("likeCmntAnsFail()", "Like failed.");
    }

    @Test
    public void replyToCommentOnAnswerWritesItAndCountsIt() {
        TestSupport.signIn("uid-rep", "Asha");
        seed("UserNonProfData/uid-rep", "Like", 0L);
        seed("CommentOfAnswers/c-rep", "UID", "uid-other", "Reply", 0L);

        // Both the reply HTML and the replied-to message are filtered. The replied-to name is
        // stored as given, and ReplyID holds the generated id.
        bridge.replyTocommentAnsJE("c-rep", "<b>Yes</b><script>x()</script>", "Ben", "<i>Hi</i><script>y()</script>", "https://img.example/ben.png");

        QueryDocumentSnapshot reply = only("ReplyToCommentOfAnswer", "TargetID", "c-rep");
        assertEquals("<b>Yes</b>", reply.getString("ReplyHTML"));
        assertEquals("<i>Hi</i>", reply.getString("ReplyingToMessage"));
        assertEquals("Ben", reply.getString("ReplyingToName"));
        assertEquals("uid-rep", reply.getString("UserId"));
        assertEquals(reply.getId(), reply.getString("ReplyID"));
        // Reply on the target comment goes from 0 to 1, and the replier's own Like counter from 0
        // to 1.
        assertEquals(1L, field("CommentOfAnswers/c-rep", "Reply"));
        assertEquals(1L, field("UserNonProfData/uid-rep", "Like"));
        assertPage("replyCmntAnsSuccess()", "Replied successfully");

        // For a missing comment there is exactly one toast, no reply document, and the page
        // receives replyCmntAnsFail.
        int toasts = ShadowToast.shownToastCount();
        bridge.replyTocommentAnsJE("c-rep-missing", "<p>Lost</p>", "Ben", "", "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(only("ReplyToCommentOfAnswer", "TargetID", "c-rep-missing"));
        assertPage("replyCmntAnsFail()", "Error! Try again");
    }

    @Test
    public void deleteReplyOnAnswerOnlyByItsAuthor() {
        TestSupport.signIn("uid-delr", "Asha");
        seed("UserNonProfData/uid-delr", "Like", 3L);
        seed("CommentOfAnswers/c-delr", "Reply", 2L);
        seed("ReplyToCommentOfAnswer/r-delr-mine", "UserId", "uid-delr", "TargetID", "c-delr");
        seed("ReplyToCommentOfAnswer/r-delr-other", "UserId", "uid-other", "TargetID", "c-delr");

        // The author's reply is found through its UserId field. Deleting it lowers Reply on the
        // comment named by TargetID from 2 to 1, and the author's Like from 3 to 2.
        bridge.deleteReplyAnswerJE("r-delr-mine");
        assertFalse(exists("ReplyToCommentOfAnswer/r-delr-mine"));
        assertEquals(1L, field("CommentOfAnswers/c-delr", "Reply"));
        assertEquals(2L, field("UserNonProfData/uid-delr", "Like"));
        assertPage("deleteReplyAnsSuccessful()", "Comment deleted successfully.");

        bridge.deleteReplyAnswerJE("r-delr-other");
        assertTrue(exists("ReplyToCommentOfAnswer/r-delr-other"));
        assertTrue(ShadowToast.showedToast("You have not posted this query."));

        bridge.deleteReplyAnswerJE("r-delr-missing");
        assertPage("deleteReplyAnsFailed()", "Delete operation failed.");
    }

    @Test
    public void likeReplyOnAnswerCountsForItAndItsAuthor() {
        TestSupport.signIn("uid-liker", "Asha");
        seed("UserNonProfData/uid-liker-author", "Like", 7L);
        seed("ReplyToCommentOfAnswer/r-liker", "UserId", "uid-liker-author", "Like", 0L);

        // On a reply the counter field is named Like while the marker subcollection is named
        // Likes. Both it and the author's counter go up by one and back.
        bridge.likeInputForReplyAnswerJE("r-liker", 1);
        assertTrue(exists("ReplyToCommentOfAnswer/r-liker/Likes/uid-liker"));
        assertEquals(1L, field("ReplyToCommentOfAnswer/r-liker", "Like"));
        assertEquals(8L, field("UserNonProfData/uid-liker-author", "Like"));
        assertPage("likeReplyAnsSuccess()", "Liked");

        bridge.likeInputForReplyAnswerJE("r-liker", 0);
        assertFalse(exists("ReplyToCommentOfAnswer/r-liker/Likes/uid-liker"));
        assertEquals(0L, field("ReplyToCommentOfAnswer/r-liker", "Like"));
        assertEquals(7L, field("UserNonProfData/uid-liker-author", "Like"));

        bridge.likeInputForReplyAnswerJE("r-liker-missing", 1);
        assertPage("likeReplyAnsFail()", "Like failed.");
    }

    @Test
    public void signedOutUserIsRefusedByEveryJob() {
        seed("QueryEXAM/q-out", "UID", "uid-out", "UpVote", 0L);

        // With no signed-in user, submit jobs answer "Please login before continue." and edit and
        // delete jobs answer "Not logged in.". Like and vote jobs call their page failure function
        // with "Account Null".
        bridge.userQuerySubmitJE("<p>Q</p>", 0);
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        bridge.deleteQueryJE("q-out");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        bridge.upVoteQueryJE("q-out", 1);
        assertPage("upVoteFailed()", "Account Null");
        bridge.submitAnswersJE("<p>A</p>", "q-out", "", 0);
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        bridge.submitEditedAnswer("a-out", "x");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        bridge.deleteAnswerJE("a-out");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        // The reply job's signed-out failure calls likeCmntAnsFail on the page.
        bridge.replyTocommentAnsJE("c-out", "x", "", "", "");
        assertPage("likeCmntAnsFail()", "Account Null");
        bridge.likeInputForAnswer("a-out", 1);
        assertPage("likeFailedAnswer()", "Account Null");
        bridge.userCommentOnAnswerSubmitJE("a-out", "x");
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        bridge.deleteCommentJE("c-out");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        bridge.likeCommentOfAnswerJE("c-out", 1);
        assertPage("likeCmntAnsFail()", "Account Null");
        bridge.deleteReplyAnswerJE("r-out");
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());
        bridge.likeInputForReplyAnswerJE("r-out", 1);
        assertPage("likeReplyAnsFail()", "Account Null");
        // None of the refused calls changed the seeded query.
        assertTrue(exists("QueryEXAM/q-out"));
        assertEquals(0L, field("QueryEXAM/q-out", "UpVote"));

        // A Google account without a Firebase user.
        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.chosenAccount("uid-out", "Asha"));
        // With a Google account but no Firebase user, comment submission shows "Contact with
        // admin", while deleting a query shows the login prompt and deletes nothing.
        bridge.userCommentOnAnswerSubmitJE("a-out", "x");
        assertEquals("Contact with admin", ShadowToast.getTextOfLatestToast());
        bridge.deleteQueryJE("q-out");
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(exists("QueryEXAM/q-out"));
    }
}
