/*
 * Robolectric tests for CommentActivity, used as a profile-setup screen. Submit or Cancel writes
 * Users and UserNonProfData documents for the signed-in user and bumps the user counters in the
 * status document. An existing profile is kept, a missing sign-in is refused, a failed write is
 * reported, and the Google login button and back key are covered. TestSupport.reset runs before
 * each test, and open signs in only when given a uid. The last test only checks that ProfileSetup
 * inflates its layout.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The status document holds TotalUser and TotalEXAMUser, which a saved profile increments.
     */
    private final DocumentReference status = db.collection("DatabaseStatus").document("mydtatbasestatus220520200809");

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * With a null uid nobody is signed in, which the login and refusal tests need.
     */
    private static CommentActivity open(String uid) {
        if (uid != null) {
            TestSupport.signIn(uid, "Name " + uid);
        }
        // The activity is built after any sign-in, so it sees the user as it starts.
        return Robolectric.buildActivity(CommentActivity.class).setup().get();
    }

    private DocumentSnapshot doc(String collection, String uid) {
        return db.collection(collection).document(uid).get().getResult();
    }

    /**
     * A missing document or field reads as 0, so the counters can be compared before any profile
     * has been saved.
     */
    private long counter(String field) {
        Long value = status.get().getResult().getLong(field);
        return value == null ? 0 : value;
    }

    @Test
    public void submitSavesTheSanitizedProfile() {
        String uid = "uid-profile-submit";
        CommentActivity activity = open(uid);
        // The counters are read before Submit, so the checks are +1 relative to them rather than
        // absolute values.
        long users = counter("TotalUser");
        long examUsers = counter("TotalEXAMUser");
        ((EditText) activity.findViewById(R.id.bioProf)).setText("<script>alert(1)</script>Hi <b>there</b>");
        ((EditText) activity.findViewById(R.id.hobby)).setText("  chess ");

        activity.findViewById(R.id.btnsubmit).performClick();

        DocumentSnapshot user = doc("Users", uid);
        // The biography loses its script tag but keeps the <b> markup, and the hobby is trimmed of
        // spaces.
        assertEquals("Hi <b>there</b>", user.getString("Biography"));
        assertEquals("chess", user.getString("Hobby"));
        assertEquals("Name " + uid, user.getString("UserName"));
        assertEquals("EXAM", user.getString("AppName"));
        // A new profile starts with Followers at 0, under app name "EXAM" and the signed-in
        // display name.
        assertEquals(Long.valueOf(0), user.getLong("Followers"));
        assertEquals(uid, doc("UserNonProfData", uid).getString("UserId"));
        assertEquals(users + 1, counter("TotalUser"));
        assertEquals(examUsers + 1, counter("TotalEXAMUser"));
        assertEquals("User data saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingProfileIsKeptAndAFailedWriteIsTold() {
        String uid = "uid-profile-exists";
        // A Users document for this uid already exists, so Submit must keep its "old" biography,
        // toast, and still finish.
        db.batch().set(db.collection("Users").document(uid), Map.of("Biography", "old")).commit();
        CommentActivity activity = open(uid);
        activity.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Profile info already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals("old", doc("Users", uid).getString("Biography"));
        assertTrue(activity.isFinishing());

        String other = "uid-profile-failed";
        // The counters are saved and the status document deleted, so the next profile's counter
        // update fails; they are written back before the assertions.
        Map<String, Object> counters = status.get().getResult().getData();
        db.batch().delete(status).commit();
        CommentActivity failing = open(other);
        failing.findViewById(R.id.btnsubmit).performClick();
        // Cancel is also pressed while the write is failing, and both buttons end up enabled again
        // for a retry.
        failing.findViewById(R.id.btnCancel).performClick();
        db.batch().set(status, counters).commit();
        assertEquals("Error! Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("User data saved successfully"));
        assertTrue(failing.findViewById(R.id.btnsubmit).isEnabled());
        assertTrue(failing.findViewById(R.id.btnCancel).isEnabled());
        assertFalse(failing.isFinishing());
        // No Users document is left behind, so the profile is not saved when the counter update
        // fails.
        assertFalse(doc("Users", other).exists());
    }

    @Test
    public void cancelSavesAMinimalProfile() {
        String uid = "uid-profile-cancel";
        CommentActivity activity = open(uid);
        ((EditText) activity.findViewById(R.id.bioProf)).setText("not kept");

        // Cancel saves a profile with an empty biography, ignoring the typed text, and finishes
        // without a toast.
        activity.findViewById(R.id.btnCancel).performClick();

        DocumentSnapshot user = doc("Users", uid);
        assertEquals("", user.getString("Biography"));
        assertEquals("Name " + uid, user.getString("UserName"));
        assertTrue(doc("UserNonProfData", uid).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelWithoutUserIsRefused() {
        CommentActivity activity = open(null);

        activity.findViewById(R.id.btnCancel).performClick();

        // Without a signed-in user both buttons toast the login error, stay enabled and leave the
        // activity open.
        assertEquals("There is an error with login activity.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnCancel).isEnabled());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        activity.findViewById(R.id.btnsubmit).performClick();
        assertEquals("There is an error with login activity.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnsubmit).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginButtonSignsInAndBackWaitsForAChoice() {
        CommentActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layLogin).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linlaysubcan).getVisibility());
        // Until Submit or Cancel is chosen, back only toasts and the activity stays open.
        activity.onBackPressed();
        assertEquals("Please choose an options (Submit or Cancel)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnLogin).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The login button starts Google sign-in for result with request code 1.
        assertEquals(1, chooser.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", chooser.intent.getAction());
        // A cancelled chooser result is reported as a failed Google sign-in.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnLogin).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A chosen account signs in to Firebase under its uid, and the screen swaps the login
        // layout for the Submit and Cancel buttons.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, TestSupport.chosenAccount("uid-profile-login", "Lena"));
        assertEquals("uid-profile-login", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linlaysubcan).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layLogin).getVisibility());

        // With profileStatus set to 1, back finishes instead of asking for a choice.
        activity.profileStatus = 1;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileSetupShowsItsLayout() {
        // The intent names its component explicitly before ProfileSetup is built.
        ProfileSetup activity = Robolectric.buildActivity(ProfileSetup.class, new Intent().setClassName("app.exam.preparation", ProfileSetup.class.getName())).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child must be the layout's FrameLayout, and the activity must
        // stay open.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertFalse(activity.isFinishing());
    }
}
