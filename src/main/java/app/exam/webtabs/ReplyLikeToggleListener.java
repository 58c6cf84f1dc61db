/*
 * Second step of the reply like chain, given the read of the like document. From the document's
 * existence and the mode, it deletes or creates that document and queues matching Like counter
 * changes on the reply and its author in the shared batch. Committing applies the three writes
 * together, with the outcome going to the unlike or add listeners. When the mode does not fit the
 * document's state, only manageReplyLikeClicked runs.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

class ReplyLikeToggleListener implements OnCompleteListener {
    final ReplyLikeCheckListener checkListener;
    final DocumentReference userRef;
    ReplyLikeToggleListener(ReplyLikeCheckListener check, DocumentReference userReference){
        this.checkListener = check;
        this.userRef = userReference;
    }
    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = (DocumentSnapshot) task.getResult();
            // mode 0 removes an existing like, mode 1 adds a missing one
            if (document.exists()) {
                if (checkListener.mode == 0) {
                    // This toast appears before the removal is committed, even if the commit later
                    // fails.
                    Toast.makeText(checkListener.bridge.context, "Already Exist.", Toast.LENGTH_SHORT).show();
                    checkListener.batch.delete(checkListener.bridge.likeDocRef);
                    checkListener.batch.update(checkListener.commentRef, "Like", FieldValue.increment(-1));
                    // Example: a reply at Like 3 whose author is at Like 8 ends at 2 and 7 after
                    // the commit.
                    checkListener.batch.update(userRef, "Like", FieldValue.increment(-1));
                    checkListener.batch.commit()
                            .addOnCompleteListener(new ReplyUnlikeSuccessListener(this))
                            .addOnFailureListener(new ReplyLikeUpdateFailureListener(this));
                }

                else {
                    // The like exists and the mode is not 0, so nothing is removed; the page is
                    // only notified.
                    checkListener.bridge.webView.loadUrl("javascript:manageReplyLikeClicked()");
                }
            }

            else {
                if (checkListener.mode == 1){
                    Map<String, Object> map = new HashMap<>();
                    map.put("UserId", checkListener.bridge.uid);
                    // A user with no photo has a null Uri, so ProfLink is stored as null instead
                    // of calling toString.
                    map.put("ProfLink", checkListener.user.getPhotoUrl() != null ? checkListener.user.getPhotoUrl().toString() : null);
                    map.put("UserName", checkListener.user.getDisplayName());
                    // Created is filled in by the server when the batch commits.
                    map.put("Created", FieldValue.serverTimestamp());
                    Toast.makeText(checkListener.bridge.context, "Adding to liked.", Toast.LENGTH_SHORT).show();

                    checkListener.batch.set(checkListener.bridge.likeDocRef, map);
                    checkListener.batch.update(checkListener.commentRef, "Like", FieldValue.increment(1));
                    checkListener.batch.update(userRef, "Like", FieldValue.increment(1));
                    checkListener.batch.commit()
                            .addOnCompleteListener(new ReplyLikeAddSuccessListener(this))
                            .addOnFailureListener(new ReplyLikeAddFailureListener(this));
                }
                else {
                    // The like is absent and the mode is not 1, so nothing is added and no write
                    // happens.
                    checkListener.bridge.webView.loadUrl("javascript:manageReplyLikeClicked()");
                }
            }
        }
    }
}
