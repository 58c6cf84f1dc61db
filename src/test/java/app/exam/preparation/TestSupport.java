package app.exam.preparation;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Helpers shared by the tests: a clean start, and a user signed in as the account chooser and Firebase Auth do it.
public final class TestSupport {
    private TestSupport() {
    }

    // The login popup's logo spins forever; a paused choreographer keeps Robolectric's idle loop from chasing it.
    // The database lives as long as the test JVM: each test starts from the server's app status, version 33 without ads.
    public static void reset() {
        ShadowChoreographer.setPaused(true);
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        setAppStatus(33, false);
    }

    public static void setAppStatus(long versionCode, boolean mainAds) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("EXAMAPPVERCODE", versionCode);
        fields.put("ExamMainAds", mainAds);
        fields.put("ExamSubAds", false);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.batch().set(db.collection("DatabaseStatus").document("mydtatbasestatus220520200809"), fields).commit();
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

    // A Google account that has no profile photo.
    public static void signInWithoutPhoto(String uid, String name) {
        Intent account = chosenAccount(uid, name);
        account.removeExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
        GoogleSignIn.getSignedInAccountFromIntent(account);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + uid, null));
    }

    // A failed load as the WebView reports it: of the page itself, or of an image or script in it.
    public static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? "https://exam.example/page.html" : "https://exam.example/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // Firestore documents by path ("collection/id/collection/id"), as the tests seed and read them.
    public static DocumentReference ref(String path) {
        int slash = path.lastIndexOf('/');
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1));
    }

    public static void seed(String path, Object... fieldsAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            map.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        FirebaseFirestore.getInstance().batch().set(ref(path), map).commit();
    }

    public static DocumentSnapshot read(String path) {
        return ref(path).get().getResult();
    }

    public static long number(String path, String field) {
        return read(path).getLong(field);
    }
}
