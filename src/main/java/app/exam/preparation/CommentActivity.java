/*
 * Collects an optional profile for a Google-signed-in user and creates that user's Firestore
 * records once. The login button starts Google sign-in with request code 1. onActivityResult shows
 * the account and exchanges its ID token for a Firebase sign-in, whose uid Submit and Cancel later
 * read. Both buttons check whether Users/<uid> exists. If it does not, they commit one batch that
 * writes two documents and increments two counters. Submit fills ten profile fields with sanitized
 * input, while Cancel writes them empty. Either path ends by setting profileStatus to 1, which is
 * what lets back navigation close the screen.
 */
package app.exam.preparation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import webtabs.CircleTransform;
import org.owasp.html.PolicyFactory;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;

public class CommentActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getName();
    private GoogleSignInOptions signInOptions;
    /**
     * Built in onCreate from signInOptions; the login button uses it to get the Google sign-in
     * intent.
     */
    private GoogleSignInClient signInClient;
    private FirebaseAuth auth;

    private TextView userName;
    private ImageView profileImage;

    /**
     * Only the Submit handler reads these ten inputs, and each one feeds a single profile key in
     * the Users document.
     */
    private EditText bio, education, hobby, favQuotes, books, tvShow, favMovie, favFood, petInfo, extraInfo;
    private Button submitButton, cancelButton, loginButton;
    private LinearLayout loginLayout, submitCancelLayout;

    /**
     * userId comes from the Firebase user at click time, not from the Google account; photoUrl
     * comes from the Google account in updateUi, may be null, and is written as ProfLink
     * unchanged.
     */
    private String userId, userEmail, photoUrl;
    /**
     * At 0, back presses are refused; the Firestore callbacks set it to 1 after a profile is found
     * or created, then call onBackPressed to leave.
     */
    public int profileStatus=0;

    /**
     * Turns the Google ID token into a Firebase credential; the null second argument means no
     * access token is supplied. A successful sign-in makes FirebaseAuth.getCurrentUser non-null,
     * which the Submit and Cancel handlers depend on.
     */
    private void signInWithToken(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // The user is not kept here; the button handlers fetch it again from
                        // FirebaseAuth when they need the uid.
                        auth.getCurrentUser();
                    } else {
                        // A failed Firebase sign-in returns the screen to its signed-out state
                        // even though Google sign-in succeeded.
                        updateUi(null);
                    }
                }
            });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which sends control to the
            // catch block and the signed-out UI.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUi(account);
            Toast.makeText(getApplicationContext(), "Signed in successfully.", Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            updateUi(null);
        }
    }

    private void updateUi(@Nullable GoogleSignInAccount account) {
        // Null means signed out: a placeholder icon and app title are shown, and the login row
        // replaces the Submit/Cancel row. INVISIBLE keeps each row's space in the layout.
        if (account == null) {
            profileImage.setImageResource(R.mipmap.ic_launcher);
            userName.setText("GK Quiz App");
            loginLayout.setVisibility(View.VISIBLE);
            submitCancelLayout.setVisibility(View.INVISIBLE);
        }else{
            loginLayout.setVisibility(View.INVISIBLE);
            submitCancelLayout.setVisibility(View.VISIBLE);
            userEmail = account.getEmail();
            photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            userName.setText(account.getDisplayName());
            // Picasso loads asynchronously, shows the launcher icon until the image arrives, and
            // CircleTransform crops it before display.
            Picasso.get().load(account.getPhotoUrl()).placeholder(R.mipmap.ic_launcher).transform(new CircleTransform()).into(profileImage);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 matches the request code passed by the login button, so only the Google sign-in result
        // is handled here.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The same task is read twice: handleSignInResult updates the UI, and the block below
            // passes the ID token to Firebase. On failure, the UI is reset by both catch blocks,
            // and only this one shows the failure toast.
            handleSignInResult(task);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithToken(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(getApplicationContext(), "Google sign in failed", Toast.LENGTH_SHORT).show();
                updateUi(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed until Submit or Cancel has stored or found a profile.
        if(profileStatus==0){
            Toast.makeText(this, "Please choose an options (Submit or Cancel)", Toast.LENGTH_SHORT).show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);


        // secure your html
        PolicyFactory simplyHTMLPolicy = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "i", "u", "em",  "strong", "img", "a", "sub", "sup", "p", "br", "ul", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols().allowStyling().toFactory();

        // google sign in options with the web client id.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);
        auth = FirebaseAuth.getInstance();


        userName = findViewById(R.id.userName);
        profileImage = findViewById(R.id.profImage);
        bio = findViewById(R.id.bioProf);
        education = findViewById(R.id.education);
        hobby = findViewById(R.id.hobby);
        favQuotes = findViewById(R.id.favQuotes);
        books = findViewById(R.id.books);
        tvShow = findViewById(R.id.tvshow);
        favMovie = findViewById(R.id.favmovie);
        favFood = findViewById(R.id.favfood);
        petInfo = findViewById(R.id.petInfo);
        extraInfo = findViewById(R.id.extraInfo);
        submitButton = findViewById(R.id.btnsubmit);
        cancelButton = findViewById(R.id.btnCancel);
        loginButton = findViewById(R.id.btnLogin);
        loginLayout = findViewById(R.id.layLogin);
        submitCancelLayout = findViewById(R.id.linlaysubcan);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(signInClient.getSignInIntent(), 1);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeat taps while the read and the commit are in
                // flight. The failure paths re-enable it; success leaves the screen instead.
                cancelButton.setText("Wait..");
                cancelButton.setEnabled(false);
                GoogleSignIn.getLastSignedInAccount(CommentActivity.this);

                // Get user id
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if(currentUser!=null){
                    userId = currentUser.getUid();
                }else{
                    Toast.makeText(CommentActivity.this, "There is an error with login activity.", Toast.LENGTH_SHORT).show();
                    cancelButton.setText("Cancel");
                    cancelButton.setEnabled(true);
                    return;
                }

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                final WriteBatch batch = db.batch();
                // Cancel builds the same two documents as Submit, but every profile text is an
                // empty string and every counter is 0. UserNonProfData holds only the identity
                // fields and four of the counters.
                final Map<String, Object> userInfo = new HashMap<>();
                final Map<String, Object> UserNonProfData = new HashMap<>();
                userInfo.put("AppName", "EXAM");
                userInfo.put("UserName", userName.getText().toString().trim());
                userInfo.put("UserId", userId);
                userInfo.put("ProfLink", photoUrl);
                // Both serverTimestamp placeholders are filled in by the server at commit, so
                // Created and LastLogin get the commit time, not the device clock.
                userInfo.put("Created", FieldValue.serverTimestamp());
                userInfo.put("LastLogin", FieldValue.serverTimestamp());
                userInfo.put("LoginSource", "EXAM");
                userInfo.put("DailyStudyHour", "");
                userInfo.put("Working", "");
                userInfo.put("DailySubRead", "");
                userInfo.put("YourStrenght", "");
                userInfo.put("YourWeakness", "");
                userInfo.put("DistractionAndManage", "");
                userInfo.put("HowKeepYouMotivated", "");
                userInfo.put("ChoiceOfStudyTime", "");
                userInfo.put("DoesOnlinePreparationHelps", "");
                userInfo.put("HowYOuTacleStudyReletedProblem", "");
                userInfo.put("DoYouFollowRutine", "");
                userInfo.put("HaveYouClearedExamEarlier", "");
                userInfo.put("Biography", "");
                userInfo.put("Education", "");
                userInfo.put("Hobby", "");
                userInfo.put("Quotes", "");
                userInfo.put("FavBooks", "");
                userInfo.put("FavTVShow", "");
                userInfo.put("FavMovie", "");
                userInfo.put("FavFood", "");
                userInfo.put("HavePet", "");
                userInfo.put("ExtraInfo", "");
                userInfo.put("Like", 0);
                userInfo.put("Report", 0);
                userInfo.put("Reply", 0);
                userInfo.put("Followers", 0);
                userInfo.put("Following", 0);
                userInfo.put("TotalQuestionPosted", 0);
                userInfo.put("TotalNotePosted", 0);
                userInfo.put("TotalQuizPosted", 0);
                userInfo.put("TotalCommentByYou", 0);
                userInfo.put("TotalQuizAttempted", 0);

                UserNonProfData.put("Like", 0);
                UserNonProfData.put("Report", 0);
                UserNonProfData.put("Reply", 0);
                UserNonProfData.put("Followers", 0);
                UserNonProfData.put("UserName", userName.getText().toString().trim());
                UserNonProfData.put("UserId", userId);
                UserNonProfData.put("ProfLink", photoUrl);
                // Both documents are keyed by the Firebase uid, so each user has at most one of
                // each. dbInfo is a fixed document that holds the app-wide user counters.
                final DocumentReference userDataRef = db.collection("Users").document(userId);
                final DocumentReference UserNonProfDataRef = db.collection("UserNonProfData").document(userId);
                final DocumentReference dbInfo = db.collection("DatabaseStatus").document("mydtatbasestatus220520200809");



                // The existence check keeps a second Submit or Cancel from overwriting a stored
                // profile or counting the same user twice; an existing document just ends the
                // screen.
                userDataRef.get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // An unsuccessful read does nothing here, because the failure listener
                            // below restores the button and shows the error.
                            if (task.isSuccessful()) {
                                if (task.getResult().exists()) {
                                    Toast.makeText(CommentActivity.this, "Profile info already exist.", Toast.LENGTH_SHORT).show();
                                    profileStatus = 1;
                                    onBackPressed();
                                } else {
                                    // Set the value of userInfo
                                    batch.set(userDataRef, userInfo);

                                    // Set the value of UserNonProfDataRef
                                    batch.set(UserNonProfDataRef, UserNonProfData);

                                    // Incremented the total user count number by one
                                    batch.update(dbInfo, "TotalUser", FieldValue.increment(1));

                                    // Incremented the total EXAM user count number by one
                                    batch.update(dbInfo, "TotalEXAMUser", FieldValue.increment(1));

                                    // Both listeners fire on a failed commit, so the complete
                                    // listener returns early and leaves the retry state to the
                                    // failure listener.
                                    batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) return;
                                            profileStatus = 1;
                                            onBackPressed();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            cancelButton.setText("Cancel");
                                            cancelButton.setEnabled(true);
                                            Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        cancelButton.setText("Cancel");
                        cancelButton.setEnabled(true);
                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read and trimmed before the button is disabled; an empty field is
                // stored as an empty string.
                final String strbio = bio.getText().toString().trim();
                final String streducation = education.getText().toString().trim();
                final String strhobby = hobby.getText().toString().trim();
                final String strfavQuotes= favQuotes.getText().toString().trim();
                final String strbooks = books.getText().toString().trim();
                final String strtvShow = tvShow.getText().toString().trim();
                final String strfavMovie = favMovie.getText().toString().trim();
                final String strfavFood = favFood.getText().toString().trim();
                final String strpetInfo = petInfo.getText().toString().trim();
                final String strextraInfo = extraInfo.getText().toString().trim();

                // Each field is sanitized on its own with the policy above before it goes into the
                // Biography through ExtraInfo keys of the Users document.
                final String sanitizedStrBio = simplyHTMLPolicy.sanitize(strbio);
                final String sanitizedStrEdu = simplyHTMLPolicy.sanitize(streducation);
                final String sanitizedStrHob = simplyHTMLPolicy.sanitize(strhobby);
                final String sanitizedStrQut = simplyHTMLPolicy.sanitize(strfavQuotes);
                final String sanitizedStrBook = simplyHTMLPolicy.sanitize(strbooks);
                final String sanitizedStrTVSho = simplyHTMLPolicy.sanitize(strtvShow);
                final String sanitizedStrFMov = simplyHTMLPolicy.sanitize(strfavMovie);
                final String sanitizedStrFFod = simplyHTMLPolicy.sanitize(strfavFood);
                final String sanitizedStrPetif = simplyHTMLPolicy.sanitize(strpetInfo);
                final String sanitizedStrEtraif = simplyHTMLPolicy.sanitize(strextraInfo);

                // The button stays disabled from here until a failure restores it or a successful
                // write closes the screen.
                submitButton.setText("Wait..");
                submitButton.setEnabled(false);
                GoogleSignIn.getLastSignedInAccount(CommentActivity.this);

                // Get user id
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if(currentUser!=null){
                    userId = currentUser.getUid();
                }else{
                    Toast.makeText(CommentActivity.this, "There is an error with login activity.", Toast.LENGTH_SHORT).show();
                    submitButton.setText("Submit");
                    submitButton.setEnabled(true);
                    return;
                }

                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                final WriteBatch batch = db.batch();
                // Apart from the ten sanitized fields, these maps match the ones Cancel builds, so
                // either button creates documents of the same shape.
                final Map<String, Object> userInfo = new HashMap<>();
                final Map<String, Object> UserNonProfData = new HashMap<>();
                userInfo.put("AppName", "EXAM");
                userInfo.put("UserName", userName.getText().toString().trim());
                userInfo.put("UserId", userId);
                userInfo.put("ProfLink", photoUrl);
                userInfo.put("Created", FieldValue.serverTimestamp());
                userInfo.put("LastLogin", FieldValue.serverTimestamp());
                userInfo.put("LoginSource", "EXAM");
                userInfo.put("DailyStudyHour", "");
                userInfo.put("Working", "");
                userInfo.put("DailySubRead", "");
                userInfo.put("YourStrenght", "");
                userInfo.put("YourWeakness", "");
                userInfo.put("DistractionAndManage", "");
                userInfo.put("HowKeepYouMotivated", "");
                userInfo.put("ChoiceOfStudyTime", "");
                userInfo.put("DoesOnlinePreparationHelps", "");
                userInfo.put("HowYOuTacleStudyReletedProblem", "");
                userInfo.put("DoYouFollowRutine", "");
                userInfo.put("HaveYouClearedExamEarlier", "");
                userInfo.put("Biography", sanitizedStrBio);
                userInfo.put("Education", sanitizedStrEdu);
                userInfo.put("Hobby", sanitizedStrHob);
                userInfo.put("Quotes", sanitizedStrQut);
                userInfo.put("FavBooks", sanitizedStrBook);
                userInfo.put("FavTVShow", sanitizedStrTVSho);
                userInfo.put("FavMovie", sanitizedStrFMov);
                userInfo.put("FavFood", sanitizedStrFFod);
                userInfo.put("HavePet", sanitizedStrPetif);
                userInfo.put("ExtraInfo", sanitizedStrEtraif);
                userInfo.put("Like", 0);
                userInfo.put("Report", 0);
                userInfo.put("Reply", 0);
                userInfo.put("Followers", 0);
                userInfo.put("Following", 0);
                userInfo.put("TotalQuestionPosted", 0);
                userInfo.put("TotalNotePosted", 0);
                userInfo.put("TotalQuizPosted", 0);
                userInfo.put("TotalCommentByYou", 0);
                userInfo.put("TotalQuizAttempted", 0);

                UserNonProfData.put("Like", 0);
                UserNonProfData.put("Report", 0);
                UserNonProfData.put("Reply", 0);
                UserNonProfData.put("Followers", 0);
                UserNonProfData.put("UserName", userName.getText().toString().trim());
                UserNonProfData.put("UserId", userId);
                UserNonProfData.put("ProfLink", photoUrl);
                final DocumentReference userDataRef = db.collection("Users").document(userId);
                final DocumentReference UserNonProfDataRef = db.collection("UserNonProfData").document(userId);
                final DocumentReference dbInfo = db.collection("DatabaseStatus").document("mydtatbasestatus220520200809");



                // This follows the same read-then-batch sequence as Cancel. If a profile already
                // exists, nothing is written and the typed input is dropped.
                userDataRef.get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().exists()) {
                                    Toast.makeText(CommentActivity.this, "Profile info already exist.", Toast.LENGTH_SHORT).show();
                                    profileStatus = 1;
                                    onBackPressed();
                                } else {
                                    // Set the value of userInfo
                                    batch.set(userDataRef, userInfo);

                                    // Set the value of UserNonProfDataRef
                                    batch.set(UserNonProfDataRef, UserNonProfData);

                                    // Incremented the total user count number by one
                                    batch.update(dbInfo, "TotalUser", FieldValue.increment(1));

                                    // Incremented the total EXAM user count number by one
                                    batch.update(dbInfo, "TotalEXAMUser", FieldValue.increment(1));

                                    // On success the toast confirms the save, and profileStatus is
                                    // set before onBackPressed so the back guard lets the activity
                                    // close.
                                    batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) return;
                                            Toast.makeText(CommentActivity.this, "User data saved successfully", Toast.LENGTH_SHORT).show();
                                            profileStatus = 1;
                                            onBackPressed();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            submitButton.setText("Submit");
                                            submitButton.setEnabled(true);
                                            Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        submitButton.setText("Submit");
                        submitButton.setEnabled(true);
                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restores the signed-in view for a Google account left over from an earlier session, or
        // shows the login row when there is none; onCreate has already bound the views.
        updateUi(GoogleSignIn.getLastSignedInAccount(this));
    }
}
