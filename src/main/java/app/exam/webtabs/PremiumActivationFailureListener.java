/*
 * Handles a failed premium activation transaction with an error toast. Unlike the like listeners,
 * it makes no call into the web page.
 */
package app.exam.webtabs;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class PremiumActivationFailureListener implements OnFailureListener {
    final PremiumActivationListener activationListener;

    PremiumActivationFailureListener(PremiumActivationListener listener){
        this.activationListener = listener;
    }
    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(activationListener.bridge.context, "Activation failed. Try again or contact with support team.",
                Toast.LENGTH_SHORT).show();
    }
}
