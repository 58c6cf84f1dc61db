/*
 * Handles a failed commit of the unlike batch by running manageLikeClicked only, with no toast.
 */
package app.exam.webtabs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class LikeUpdateFailureListener implements OnFailureListener {
    final LikeToggleListener toggleListener;

    LikeUpdateFailureListener(LikeToggleListener toggle){
        this.toggleListener = toggle;
    }
    @Override
    public void onFailure(@NonNull Exception e) {
        toggleListener.checkListener.bridge.webView.loadUrl("javascript:manageLikeClicked()");
    }
}
