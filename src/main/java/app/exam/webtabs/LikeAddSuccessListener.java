/*
 * Reacts when the batch that adds a comment like completes. On success it confirms with a toast
 * and runs manageLikeClicked in the WebView.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class LikeAddSuccessListener implements OnCompleteListener {
    final LikeToggleListener toggleListener;

    LikeAddSuccessListener(LikeToggleListener toggle){
        this.toggleListener = toggle;
    }
    @Override
    public void onComplete(@NonNull Task task) {
        // Unsuccessful completions return here silently; LikeAddFailureListener, registered on the
        // same task, reports those.
        if (!task.isSuccessful()) return;
        Toast.makeText(toggleListener.checkListener.bridge.context, "Added to like list", Toast.LENGTH_SHORT).show();
        toggleListener.checkListener.bridge.webView.loadUrl("javascript:manageLikeClicked()");
    }
}
