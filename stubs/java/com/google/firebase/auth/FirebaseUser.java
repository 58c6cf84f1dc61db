// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served): the user of a Google account signed in to Firebase.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private boolean deleted;

    FirebaseUser(FirebaseAuth auth, GoogleSignInAccount account) {
        this.auth = auth;
        uid = account.getId();
        displayName = account.getDisplayName();
        email = account.getEmail();
        photoUrl = account.getPhotoUrl();
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public synchronized Task<Void> reload() {
        // Fails with a plain FirebaseException; Firebase uses a subclass for a deleted user.
        return deleted ? Tasks.forException(new FirebaseException("The user account has been deleted.")) : Tasks.forResult(null);
    }

    // Deletes the account and signs it out.
    public Task<Void> delete() {
        // Always succeeds; Firebase may demand a recent sign-in first.
        synchronized (this) {
            deleted = true;
        }
        auth.signOut(this);
        return Tasks.forResult(null);
    }
}
