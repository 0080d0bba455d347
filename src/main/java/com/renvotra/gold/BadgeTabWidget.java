package com.renvotra.gold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * The tab bar of the panel screen. Each tab indicator (layout custom_tab) holds a badge that shows
 * a count, "!" for a negative count (an alarm), and nothing for 0.
 */
public class BadgeTabWidget extends TabWidget {

    public BadgeTabWidget(Context context) {
        super(context);
    }

    public BadgeTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadge(int index, int count) {
        View tab = getChildTabViewAt(index);
        TextView badge = tab == null ? null : (TextView) tab.findViewById(R.id.tab_badge);
        if (badge == null) return;
        badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        badge.setText(count < 0 ? "!" : String.valueOf(count));
    }
}
