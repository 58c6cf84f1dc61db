/*
 * Handles a failed read of the reply's like document. It shows an error toast and runs
 * manageReplyLikeClicked so the page learns the action ended.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class ReplyFetchFailureListener implements OnFailureListener {
    final ReplyLikeCheckListener checkListener;

    ReplyFetchFailureListener(ReplyLikeCheckListener check){
        this.checkListener = check;
    }
    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(checkListener.bridge.context, "Error! Try again.", Toast.LENGTH_SHORT).show();
        checkListener.bridge.webView.loadUrl("javascript:manageReplyLikeClicked()");
    }
}
