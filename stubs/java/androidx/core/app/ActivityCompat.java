// Stand-in for androidx.core.app.ActivityCompat (androidx is not served): hands on to the framework Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
