// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services sign-in is not served): the account chosen in the account chooser.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    // Extras of the account chooser's result Intent (this stand-in's own keys; the chooser itself is not rebuilt).
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    public static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(Bundle extras) {
        id = extras.getString(EXTRA_ID);
        email = extras.getString(EXTRA_EMAIL);
        displayName = extras.getString(EXTRA_DISPLAY_NAME);
        String photo = extras.getString(EXTRA_PHOTO_URL);
        photoUrl = photo == null ? null : Uri.parse(photo);
        idToken = extras.getString(EXTRA_ID_TOKEN);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
