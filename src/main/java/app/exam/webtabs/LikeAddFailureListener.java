/*
 * Handles a failed commit of the batch that adds a comment like. It shows an error toast, then
 * runs the page's manageLikeClicked script, reaching the context and WebView through the toggle
 * and check listeners.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class LikeAddFailureListener implements OnFailureListener {
    final LikeToggleListener toggleListener;

    LikeAddFailureListener(LikeToggleListener toggle){
        this.toggleListener = toggle;
    }
    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(toggleListener.checkListener.bridge.context, "Error! Try again.", Toast.LENGTH_SHORT).show();
        toggleListener.checkListener.bridge.webView.loadUrl("javascript:manageLikeClicked()");
    }
}
