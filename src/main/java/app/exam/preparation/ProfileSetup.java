package app.exam.preparation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import x7.f0_2;
import x7.i_2;
import x7.t_2;

public class ProfileSetup extends AppCompatActivity {

    private FirebaseAuth auth;
    private FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);
        auth = FirebaseAuth.getInstance();


        // secure your html
        f0_2 simplyHTMLPolicy = new t_2()
                .f(i_2.c, "b", "i", "img", "a", "sub", "sup")
                .c("src").b("img")
                .c("href").b("a")
                .m();

        // google sign in options with the web client id.
        new GoogleSignInOptions.Builder(GoogleSignInOptions.q)
                .d(getString(R.string.default_web_client_id))
                .b()
                .a();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignIn.getLastSignedInAccount(this);

        // Get current user
        currentUser = auth.getCurrentUser();
    }
}
