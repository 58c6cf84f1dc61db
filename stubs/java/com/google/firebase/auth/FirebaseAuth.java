// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served): signs in the Google account that holds the presented ID token.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The token must be the one of the account last chosen in the Google account chooser (kept per process, so no Context is needed).
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || account.getIdToken() == null || !account.getIdToken().equals(credential.idToken)) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        currentUser = new FirebaseUser(this, account);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void signOut(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
