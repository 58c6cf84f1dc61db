// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services sign-in is not served): reads the chosen account from the chooser's result and keeps it per process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Kept only in memory here, so it is null after the process restarts; the library keeps the
     * last account across restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || extras.getString(GoogleSignInAccount.EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastSignedInAccount = new GoogleSignInAccount(extras);
        return Tasks.forResult(lastSignedInAccount);
    }

    static synchronized void signOut() {
        lastSignedInAccount = null;
    }
}
