// Stand-in for com.google.android.gms.common.SignInButton (Play services are not served): a plain button that says what it does.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Sign in with Google");
        }
    }
}
