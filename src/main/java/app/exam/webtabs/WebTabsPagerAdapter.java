/*
 * Supplies the pager's six tabs. getItem builds a new fragment for each position and getPageTitle
 * reads the title at the same index, so the switch and tabTitles must stay in the same order.
 * getCount returns mTabsCnt, which matches the six titles.
 */
package app.exam.webtabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WebTabsPagerAdapter extends FragmentPagerAdapter {
    String tabTitles[] = new String[] { "GK MCQ", "Blog", "QUIZ", "New MCQ", "Latest", "Notes"};
    Integer mTabsCnt=6;

    public WebTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Returns the fragment for the tab at the given position
    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return new GkMcqFragment();
            case 1:
                return new BlogFragment();
            case 2:
                return new QuizFragment();
            case 3:
                return new NewMcqFragment();
            case 4:
                return new LatestFragment();
            case 5:
                return new NotesFragment();
        }
        // Positions outside 0 to 5 give null; getCount keeps the pager within that range.
        return null;
    }

    // Number of tabs
    @Override
    public int getCount() {
        return mTabsCnt;
    }

    // Title of the tab at the given position
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
