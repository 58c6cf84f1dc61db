// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth is not served): the Google ID token a sign-in presents.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
