// Stand-in for com.squareup.picasso.RequestCreator (Picasso is not served): shows the placeholder, reads the image off the main thread, transforms it and shows it on the main thread.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {
    private final Uri uri;
    private int placeholderResId;
    private Transformation transformation;

    RequestCreator(Uri uri) {
        this.uri = uri;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Each call starts its own thread with no cache. An earlier request for the same view is not
     * cancelled, unlike in Picasso, so a slower earlier load can overwrite a later one.
     */
    public void into(ImageView target) {
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        if (uri == null) {
            return;
        }
        Context context = target.getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = read(context);
                if (bitmap != null && transformation != null) {
                    bitmap = transformation.transform(bitmap);
                }
                if (bitmap != null) {
                    final Bitmap result = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(result);
                        }
                    });
                }
            }
        }, "Picasso").start();
    }

    private Bitmap read(Context context) {
        String scheme = uri.getScheme();
        try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w("Picasso", "Cannot load " + uri, e);
            return null;
        }
    }
}
