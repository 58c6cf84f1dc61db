// Stand-in for androidx.fragment.app.FragmentActivity (androidx is not served): an Activity that owns a FragmentManager and resumes its fragments with it.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportFragmentManager().setResumed(true);
    }

    @Override
    protected void onPause() {
        getSupportFragmentManager().setResumed(false);
        super.onPause();
    }
}
