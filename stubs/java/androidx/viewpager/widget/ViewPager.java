// Stand-in for androidx.viewpager.widget.ViewPager (androidx is not served): holds every page of its adapter and shows only the current one.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private Object[] pages = new Object[0];
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        pages = new Object[adapter.getCount()];
        // Every page is built at once and there is no swiping, unlike the library, which keeps
        // only pages near the current one.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = adapter.instantiateItem(this, i);
        }
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored; the library's pager clamps them to the first or last
        // page.
        if (item < 0 || item >= pages.length) {
            return;
        }
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(adapter.isViewFromObject(child, pages[item]) ? VISIBLE : GONE);
        }
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
