package com.renvotra.gold;

/**
 * Keeps the tab bar of the panel screen so the badges of its tabs can be set from anywhere.
 */
public class BadgeTabManager {
    private static final BadgeTabManager instance = new BadgeTabManager();
    private BadgeTabWidget tabWidget;

    public static BadgeTabManager getInstance() {
        return instance;
    }

    public void init(BadgeTabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    /**
     * count 0 hides the badge of the tab at index, a negative count marks an alarm.
     */
    public void setBadgeAtIndex(int count, int index) {
        if (tabWidget != null) {
            tabWidget.setBadge(index, count);
        }
    }
}
