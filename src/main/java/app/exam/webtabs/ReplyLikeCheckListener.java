/*
 * First step of liking or unliking a reply, run once the reply document has been read. It builds
 * the author's document reference from the reply's UserId, then reads the bridge's like document
 * and passes itself and that reference to ReplyLikeToggleListener. Its fields carry the bridge,
 * the mode, the write batch, the reply reference and the signed-in user through the rest of the
 * chain.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;

class ReplyLikeCheckListener implements OnCompleteListener {
    final WebBridge bridge;
    final int mode;
    final WriteBatch batch;
    final DocumentReference commentRef;
    final FirebaseUser user;

    ReplyLikeCheckListener(WebBridge webBridge, int mode, WriteBatch batch, DocumentReference commentRef, FirebaseUser user){
        this.bridge = webBridge;
        this.mode = mode;
        this.batch = batch;
        this.commentRef = commentRef;
        this.user = user;
    }
    @Override
    public void onComplete(@NonNull Task task) {
        // A failed read falls through with no toast and no script call.
        if (task.isSuccessful()) {
            DocumentSnapshot document = (DocumentSnapshot) task.getResult();
            if (document.exists()) {
                String userUid = document.getString("UserId");
                // For replies, the author is looked up in the Users collection, while the comment
                // chain uses UserNonProfData.
                final DocumentReference userRef = bridge.firestore.collection("Users")
                        .document(userUid);
                bridge.likeDocRef.get()
                        .addOnCompleteListener(new ReplyLikeToggleListener(this,userRef))
                        .addOnFailureListener(new ReplyFetchFailureListener(this));
            }
            else {
                Toast.makeText(bridge.context, "The comment does not exist", Toast.LENGTH_SHORT).show();
                bridge.webView.loadUrl("javascript:manageReplyLikeClicked()");
            }
        }
    }
}
