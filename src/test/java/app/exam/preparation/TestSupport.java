package app.exam.preparation;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.shadows.ShadowChoreographer;

// Helpers shared by the tests: a clean start, and a user signed in as the account chooser and Firebase Auth do it.
public final class TestSupport {
    private TestSupport() {
    }

    // The login popup's logo spins forever; a paused choreographer keeps Robolectric's idle loop from chasing it.
    public static void reset() {
        ShadowChoreographer.setPaused(true);
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    // The account chooser's result, as it comes back to onActivityResult(1, ...).
    public static Intent chosenAccount(String uid, String name) {
        return new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, uid)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, uid + "@mail.example")
                .putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, "file:///nonexistent/" + uid + ".png")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "token-" + uid);
    }

    public static void signIn(String uid, String name) {
        GoogleSignIn.getSignedInAccountFromIntent(chosenAccount(uid, name));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + uid, null));
    }
}
