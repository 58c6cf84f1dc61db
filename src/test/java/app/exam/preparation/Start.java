/*
 * Brings up the launcher screen under Robolectric and prints what it shows. That covers the
 * toolbar title, the tab titles, the URL the shown tab's WebView loaded, whether the login dialog
 * is up, and the first activity the screen started. The start.url system property switches the
 * launch intent from ACTION_MAIN to an ACTION_VIEW deep link for that URL.
 */
package app.exam.preparation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start: runs the launcher MainActivity in Robolectric, the app's host, and prints what its screen shows.
// Not a test (the test command leaves it out): mvn -q test -Dtest=Start [-Dstart.url=<deep-link URL>]
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        TestSupport.reset();
        // An empty value means no deep link.
        String url = System.getProperty("start.url", "");
        Intent launch = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("Toolbar: " + activity.getActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is read as a TextView. The separator goes before every title but the
            // first.
            titles.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("Tabs: " + titles);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager child at the current index is taken as the shown tab. Its WebView may sit
        // under either of two ids, so both are tried and a missing one is skipped.
        View shownTab = pager.getChildAt(pager.getCurrentItem());
        for (int id : new int[] {R.id.webviewFrag, R.id.webviewFrag3}) {
            WebView page = shownTab.findViewById(id);
            if (page != null) {
                System.out.println("Shown tab loads: " + shadowOf(page).getLastLoadedUrl());
            }
        }
        System.out.println("Login popup up: " + activity.loginDialog.isShowing());
        // Only the first started activity is printed, for example the page a deep link opened.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started: " + started.getComponent().getClassName()
                    + " mUrl=" + started.getStringExtra("mUrl") + " mTitle=" + started.getStringExtra("mTitle"));
        }
    }
}
