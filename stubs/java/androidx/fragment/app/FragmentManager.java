// Stand-in for androidx.fragment.app.FragmentManager (androidx is not served): attaches fragments to its activity, adds their views and resumes them with it.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    void add(Fragment fragment, ViewGroup container, String tag) {
        fragment.activity = activity;
        fragment.tag = tag;
        fragments.add(fragment);
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
        }
        if (resumed) {
            fragment.onResume();
        }
    }

    /**
     * Only onResume reaches the fragments; they get no onPause or other lifecycle calls here,
     * unlike the library's manager.
     */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        if (resumed) {
            for (Fragment fragment : fragments) {
                fragment.onResume();
            }
        }
    }
}
