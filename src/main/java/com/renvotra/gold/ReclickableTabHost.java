package com.renvotra.gold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

/**
 * The tab host of the panel screen. Selecting the tab that is already shown tells the tab change
 * listener again (a plain TabHost stays silent then), so the screen can take that tab back to its
 * first page.
 */
public class ReclickableTabHost extends TabHost {
    private OnTabChangeListener tabChangeListener;

    public ReclickableTabHost(Context context) {
        super(context);
    }

    public ReclickableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        tabChangeListener = l;
        super.setOnTabChangedListener(l);
    }

    @Override
    public void setCurrentTab(int index) {
        if (index == getCurrentTab() && tabChangeListener != null) {
            tabChangeListener.onTabChanged(getCurrentTabTag());
        } else {
            super.setCurrentTab(index);
        }
    }

    /**
     * Returns the indicator view of the tab at index.
     */
    public View getTab(int index) {
        return getTabWidget().getChildTabViewAt(index);
    }
}
