/*
 * Second step of the comment like chain, given the read of the like document. From the document's
 * existence and the mode, it deletes or creates that document and queues matching Like counter
 * changes on the comment and its author in the shared batch. Committing applies the three writes
 * together, so the counters and the like document move in step. When the mode does not fit the
 * document's state, nothing is written and only manageLikeClicked runs.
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

class LikeToggleListener implements OnCompleteListener {
    final LikeCheckListener checkListener;
    final DocumentReference userRef;

    LikeToggleListener(LikeCheckListener check, DocumentReference userReference){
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
                    checkListener.batch.delete(checkListener.bridge.likeDocRef);
                    // Example: a comment at Like 5 whose author is at Like 12 ends at 4 and 11
                    // once the batch commits.
                    checkListener.batch.update(checkListener.commentRef, "Like", FieldValue.increment(-1));
                    checkListener.batch.update(userRef, "Like", FieldValue.increment(-1));
                    checkListener.batch.commit()
                            .addOnCompleteListener(new LikeUnlikeSuccessListener(this))
                            .addOnFailureListener(new LikeUpdateFailureListener(this));
                }

                else {
                    // The like already exists and the mode is not 0, so there is nothing to
                    // remove; the page is only notified.
                    checkListener.bridge.webView.loadUrl("javascript:manageLikeClicked()");
                }
            }

            else {
                if (checkListener.mode == 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("UserId", checkListener.bridge.uid);
                    // A user with no photo has a null Uri, so it is checked before toString and
                    // ProfLink is stored as null.
                    map.put("ProfLink", checkListener.user.getPhotoUrl() != null ? checkListener.user.getPhotoUrl().toString() : null);
                    map.put("UserName", checkListener.user.getDisplayName());
                    // Created is filled in by the server when the batch commits, not taken from
                    // the device clock.
                    map.put("Created", FieldValue.serverTimestamp());
                    Toast.makeText(checkListener.bridge.context, "liked.", Toast.LENGTH_SHORT).show();

                    checkListener.batch.set(checkListener.bridge.likeDocRef, map);
                    checkListener.batch.update(checkListener.commentRef, "Like", FieldValue.increment(1));
                    checkListener.batch.update(userRef, "Like", FieldValue.increment(1));
                    checkListener.batch.commit()
                            .addOnCompleteListener(new LikeAddSuccessListener(this))
                            .addOnFailureListener(new LikeAddFailureListener(this));
                }
                else {
                    // The like is absent and the mode is not 1, so there is nothing to add and no
                    // write happens.
                    checkListener.bridge.webView.loadUrl("javascript:manageLikeClicked()");
                }
            }
        }
    }
}
