/*
 * Sets up the profile-setup screen. onCreate loads the layout and gets the FirebaseAuth instance.
 * Each onStart then reads the signed-in Firebase user into currentUser.
 */
package app.exam.preparation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.owasp.html.PolicyFactory;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;

public class ProfileSetup extends AppCompatActivity {

    private FirebaseAuth auth;
    /**
     * Refreshed on every onStart, and null when nobody is signed in to Firebase.
     */
    private FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);
        auth = FirebaseAuth.getInstance();


        // secure your html
        PolicyFactory simplyHTMLPolicy = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "i", "img", "a", "sub", "sup")
                .allowAttributes("src").onElements("img")
                .allowAttributes("href").onElements("a")
                .toFactory();

        // google sign in options with the web client id.
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignIn.getLastSignedInAccount(this);

        // Get current user
        currentUser = auth.getCurrentUser();
    }
}
