package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launchShowsSixTabsAndTheFirstTabsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"GK MCQ", "Blog", "QUIZ", "New MCQ", "Latest", "Notes"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        WebView firstTab = pager.getChildAt(0).findViewById(R.id.webviewFrag);
        assertEquals("https://app.learnhub.example/p/tab-one-webview.html?m=1", shadowOf(firstTab).getLastLoadedUrl());
        assertEquals("GOVT EXAM PREPARATION", activity.getActionBar().getTitle().toString());
        assertTrue(activity.loginDialog.isShowing());
    }
}
