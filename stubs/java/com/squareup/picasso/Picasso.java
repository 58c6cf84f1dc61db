// Stand-in for com.squareup.picasso.Picasso (Picasso is not served): starts image requests.
package com.squareup.picasso;

import android.net.Uri;

public class Picasso {
    private static final Picasso INSTANCE = new Picasso();

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(uri);
    }
}
