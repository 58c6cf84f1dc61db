/*
 * Starts premium activation once an earlier task completes, whether that task succeeded or failed,
 * since its result is never read. It runs PremiumActivationTransaction on the bridge's Firestore
 * and reports the outcome through the success and failure listeners. All three share this object
 * for the bridge, both document references and pointsPerDay.
 */
package app.exam.webtabs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;

class PremiumActivationListener implements OnCompleteListener {
    final WebBridge bridge;
    final DocumentReference userRef;
    final int pointsPerDay;
    final DocumentReference profileRef;

    PremiumActivationListener(WebBridge webBridge, DocumentReference userRef, int pointsPerDay, DocumentReference profileRef){
        this.bridge = webBridge;
        this.userRef = userRef;
        this.pointsPerDay = pointsPerDay;
        this.profileRef = profileRef;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        bridge.firestore.runTransaction(new PremiumActivationTransaction(this))
                .addOnSuccessListener(new PremiumActivationSuccessListener(this))
                .addOnFailureListener(new PremiumActivationFailureListener(this));
    }
}
