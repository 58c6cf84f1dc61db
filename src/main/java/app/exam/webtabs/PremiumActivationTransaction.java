/*
 * Converts a user's points into premium time inside a Firestore transaction. It reads the points
 * from the Followers field of userRef and stops if they are below pointsPerDay. It then reads the
 * profile's server time and stored expiry, and unless that expiry is still ahead, writes a new
 * expiry of one day per full pointsPerDay points, the activation fields and the leftover points.
 * Outcomes reach PremiumActivationSuccessListener through bridge.lastCode, and the new expiry is
 * also stored in the myuid shared preferences.
 */
package app.exam.webtabs;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Calendar;
import java.util.Date;

class PremiumActivationTransaction implements Transaction.Function {
    final PremiumActivationListener activationListener;

    PremiumActivationTransaction(PremiumActivationListener listener){
        this.activationListener = listener;
    }
    @Override
    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
        // Reset first because Firestore can run this function more than once, and a code from an
        // earlier attempt must not carry over.
        activationListener.bridge.lastCode = 0;
        DocumentSnapshot snapshot = transaction
                .get(activationListener.userRef);
        if (snapshot.exists()){
            // lastStatus keeps the point balance for the division and remainder below.
            activationListener.bridge.lastStatus = snapshot.getLong("Followers").intValue();

            // Example: 7 points with pointsPerDay 10 stop here with code 1 and no writes.
            if (activationListener.bridge.lastStatus < activationListener.pointsPerDay){
                activationListener.bridge.lastCode = 1;
                return null;
            }

            // Both reads happen before any update, as Firestore transactions require.
            DocumentSnapshot userSnapshot = transaction
                    .get(activationListener.profileRef);
            // The profile's CurrentTime serves as now: the calendar starts from it, and its
            // seconds are compared with the stored expiry.
            Timestamp currentServerDate = userSnapshot.getTimestamp("CurrentTime");
            Log.d(WebBridge.logTag, "currentServerDate: " + currentServerDate);
            Date dateServer = currentServerDate.toDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateServer);
            long secondServer = currentServerDate.getSeconds();

            if (userSnapshot.exists()){
                activationListener.bridge.serverTime = userSnapshot.getTimestamp("ExpiryDateEXAM");
                // No expiry recorded yet, so the new one counts whole days forward from the server
                // time.
                if (activationListener.bridge.serverTime == null) {
                    // Example: 25 points with pointsPerDay 10 give 2 days and leave 5 points,
                    // which are written back to Followers.
                    int pointReceiveDate = activationListener.bridge.lastStatus/activationListener.pointsPerDay;
                    int finalPointPrevious = activationListener.bridge.lastStatus % activationListener.pointsPerDay;
                    cal.add(Calendar.DATE, pointReceiveDate);
                    Timestamp newServerTime = new Timestamp(cal.getTime());
                    activationListener.bridge.serverTime = newServerTime;

                    // Mode 0 is Context.MODE_PRIVATE. apply saves in the background and runs here,
                    // before the transaction itself commits.
                    SharedPreferences mPref = activationListener.bridge.context.getSharedPreferences("myuid", 0);
                    activationListener.bridge.prefsEditor = mPref.edit();

                    if (activationListener.bridge.prefsEditor != null) {
                        activationListener.bridge.prefsEditor.putString("ActivePackEXAM", "REWARDED PACK");
                        activationListener.bridge.prefsEditor.putBoolean("PurchasedUser", true);
                        activationListener.bridge.prefsEditor.putLong("ExpiryDateEXAM", activationListener.bridge.serverTime.toDate().getTime());
                        activationListener.bridge.prefsEditor.apply();
                    }

                    // These updates overwrite the profile's pack fields and replace the point
                    // balance with the remainder, so the spent points are taken away.
                    transaction.update(activationListener.profileRef, "ExpiryDateEXAM", newServerTime);
                    transaction.update(activationListener.profileRef, "ActivationDateEXAM", currentServerDate);
                    transaction.update(activationListener.profileRef, "LastPurchaseDate", currentServerDate);
                    transaction.update(activationListener.profileRef, "ActivePackEXAM", "rewardedpack");
                    transaction.update(activationListener.profileRef, "LastPack", "rewardedpack");
                    transaction.update(activationListener.userRef, "Followers", finalPointPrevious);
                    Log.d("ExpiryDate String: ", newServerTime.toDate().toString());
                }

                else {
                    long secondPrevious = activationListener.bridge.serverTime.getSeconds();
                    // The expiry is still after the server time, so code 3 is set and nothing is
                    // written. Equal seconds count as expired.
                    if (secondServer < secondPrevious) {
                        Log.d("currentSecondCount: ", "" + secondServer);
                        Log.d("currentSecondServer: ", "" + secondPrevious);
                        activationListener.bridge.lastCode = 3;
                        return null;
                    }

                    int pointReceiveDate = activationListener.bridge.lastStatus/activationListener.pointsPerDay;
                    int finalPointPrevious = activationListener.bridge.lastStatus % activationListener.pointsPerDay;
                    // An expired pack restarts from the server time, not from the old expiry. This
                    // branch also adds as many minutes as days, so 25 points at 10 per day yield 2
                    // days and 2 minutes.
                    cal.add(Calendar.DATE, pointReceiveDate);
                    cal.add(Calendar.MINUTE, pointReceiveDate);
                    Timestamp newServerTime = new Timestamp(cal.getTime());
                    activationListener.bridge.serverTime = newServerTime;

                    SharedPreferences mPref = activationListener.bridge.context.getSharedPreferences("myuid", 0);
                    activationListener.bridge.prefsEditor = mPref.edit();

                    if (activationListener.bridge.prefsEditor != null) {
                        activationListener.bridge.prefsEditor.putString("ActivePackEXAM", "REWARDED PACK");
                        activationListener.bridge.prefsEditor.putBoolean("PurchasedUser", true);
                        activationListener.bridge.prefsEditor.putLong("ExpiryDateEXAM", activationListener.bridge.serverTime.toDate().getTime());
                        activationListener.bridge.prefsEditor.apply();
                    }

                    transaction.update(activationListener.profileRef, "ExpiryDateEXAM", newServerTime);
                    transaction.update(activationListener.profileRef, "ActivationDateEXAM", currentServerDate);
                    transaction.update(activationListener.profileRef, "LastPurchaseDate", currentServerDate);
                    transaction.update(activationListener.profileRef, "ActivePackEXAM", "rewardedpack");
                    transaction.update(activationListener.profileRef, "LastPack", "rewardedpack");
                    transaction.update(activationListener.userRef, "Followers", finalPointPrevious);
                    Log.d("ExpiryDate String: ", newServerTime.toDate().toString());
                }
            }
            else {
                // The profile document is missing, so code 2 is set and nothing is written.
                activationListener.bridge.lastCode = 2;
                return null;
            }

            return null;
        }
        else {
            // The user document is missing, which also gives code 2, so the toast cannot tell
            // which document was absent.
            activationListener.bridge.lastCode = 2;
            return null;
        }
    }
}
