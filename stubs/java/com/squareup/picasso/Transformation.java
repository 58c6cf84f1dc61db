// Stand-in for com.squareup.picasso.Transformation (Picasso is not served): changes a loaded bitmap before it is shown.
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
