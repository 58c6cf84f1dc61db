// Stand-in for com.google.android.material.navigation.NavigationView (Material is not served): shows its app:headerLayout and one row per app:menu item; a tapped row goes to the listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class NavigationView extends ScrollView {
    private final List<View> headers = new ArrayList<>();
    private final LinearLayout content;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setClickable(true);
        int headerLayout = 0;
        int menuRes = 0;
        // Matched by name alone, in any namespace; Material reads them as styled attributes.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, content, false);
            headers.add(header);
            content.addView(header);
        }
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            addItems(menu);
        }
    }

    private void addItems(Menu menu) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only the title is drawn; Material also shows icons, submenus and the checked item.
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The listener's return value is ignored; Material uses true to mark the
                        // item as checked.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
            content.addView(row);
        }
    }

    public View getHeaderView(int index) {
        return headers.get(index);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
