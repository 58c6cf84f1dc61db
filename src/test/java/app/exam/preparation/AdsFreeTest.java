/*
 * Robolectric tests for the AdsFree screen, opened on a page of the prep portal. Checks shared
 * with another screen (favourites, profile deletion, replies, reports, answers, notes and
 * questions) are delegated to static helpers in SubActivityTest, which wrap the activity in a
 * Screen. Only the page-opening rules and the back call are asserted here directly. Each test
 * first runs SubActivityTest.reset, so no test depends on what an earlier one left behind.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.exam.preparation.SubActivityTest.Screen;

// AdsFree's jobs, through the job helpers of SubActivityTest where both screens do the same.
@RunWith(RobolectricTestRunner.class)
public class AdsFreeTest {
    /**
     * A page on the portal's own host, which the screen loads in its WebView instead of handing
     * off.
     */
    private static final String PAGE = "https://exam.prep-portal.example/p/notes.html";

    @Before
    public void setUp() {
        SubActivityTest.reset();
    }

    /**
     * Every test but the first starts the screen this way; the third argument names the screen,
     * matching what opensPage is given.
     */
    private static Screen open() {
        return new Screen(AdsFree.class, PAGE, "AdsFree");
    }

    @Test
    public void opensPrepPortalPage() {
        Screen s = SubActivityTest.opensPage(AdsFree.class, PAGE, "AdsFree");
        // A failed load replaces the page with the bundled error asset, and failLoading returns
        // that last loaded URL.
        assertEquals("file:///android_asset/index-error.html", SubActivityTest.failLoading(s));

        // This host only begins with the portal's name and lies under another domain, so the
        // screen sends it to another activity as intent data and loads nothing itself, which is
        // why lastUrl is null.
        Screen other = new Screen(AdsFree.class, "https://prep-portal.example.other.test/p", "AdsFree");
        assertEquals("https://prep-portal.example.other.test/p", shadowOf(other.activity).getNextStartedActivity().getDataString());
        assertNull(other.lastUrl());
    }

    @Test
    public void submenuFavouritesReloadHome() {
        Screen s = open();
        // After favouriting and reloading, the home item ends the screen rather than loading a
        // page.
        SubActivityTest.favouriteAndReload(s, PAGE, "https://exam.prep-portal.example/p/favorite-mcq.html?m=1");
        s.menu(R.id.menu_home);
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void pageGoesBack() {
        Screen s = open();
        // The page's back call through the bridge finishes the screen.
        s.js("superBackUsingJS");
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void deleteProfile() {
        SubActivityTest.deleteProfile(open());
    }

    @Test
    public void editAndDeleteReply() {
        SubActivityTest.editAndDeleteReply(open());
    }

    @Test
    public void reportCommentAndReply() {
        SubActivityTest.reportCommentAndReply(open());
    }

    @Test
    public void postAnswer() {
        // The names and message are passed to the shared helper, which does the posting and
        // checking.
        SubActivityTest.postAnswer(open(), "AnswersUPPSC", "QueryUPPSC", "Answer submitted successfully.", true);
    }

    @Test
    public void postNote() {
        // The same postNote helper serves both screens; only the argument differs.
        SubActivityTest.postNote(open(), "29");
    }

    @Test
    public void postQuestion() {
        // Both arguments go unchanged to the shared postQuestion helper.
        SubActivityTest.postQuestion(open(), "37", "4");
    }
}
