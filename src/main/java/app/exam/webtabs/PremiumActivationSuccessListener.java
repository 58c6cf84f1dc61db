/*
 * Turns the result code that PremiumActivationTransaction leaves on the bridge into a toast once
 * the transaction has committed. The transaction returns no value, so bridge.lastCode is its only
 * channel: 1 means too few points, 2 a missing user or profile document, 3 premium still running,
 * and 0 a new expiry written.
 */
package app.exam.webtabs;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

class PremiumActivationSuccessListener implements OnSuccessListener<Void> {
    final PremiumActivationListener activationListener;

    PremiumActivationSuccessListener(PremiumActivationListener listener){
        this.activationListener = listener;
    }
    @Override
    public void onSuccess(Void aVoid) {
        // serverTime holds the new or still-running expiry the transaction set; on other refusals
        // it keeps its earlier value.
        Log.d(WebBridge.logTag, "ExpiryDate: " + activationListener.bridge.serverTime);
        if (activationListener.bridge.lastCode == 1) {
            Toast.makeText(activationListener.bridge.context, "You don't have enough reward point to activate premium access.",
                    Toast.LENGTH_SHORT).show();
        }

        else if (activationListener.bridge.lastCode == 2) {
            Toast.makeText(activationListener.bridge.context, "User profile invlid.",
                    Toast.LENGTH_SHORT).show();
        }

        else if (activationListener.bridge.lastCode == 3) {
            Toast.makeText(activationListener.bridge.context, "You already have premium access.",
                    Toast.LENGTH_SHORT).show();
        }

        else {
            Toast.makeText(activationListener.bridge.context, "Premium access activated successfully.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
