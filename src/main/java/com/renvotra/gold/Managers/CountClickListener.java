/*
 * Counts clicks inside a fixed time window that opens on the first click and does not slide. For
 * example, with decideCount 3 and a 1000 ms window, clicks at 0, 200 and 400 ms fire the callback,
 * and a click at 1100 ms opens a new window with count 1.
 */
package com.renvotra.gold.Managers;

import android.util.Log;
import android.view.View;

import com.renvotra.gold.UtilsKt;

// Fires onCountAchieved once decideCount clicks land within decideWindowSize milliseconds
public abstract class CountClickListener implements View.OnClickListener {

    private final int decideCount;
    private final long decideWindowSize;
    private long startClickWindow;
    private int actualCount;

    public CountClickListener(int decideCount, long decideWindowSize) {
        this.decideCount = decideCount;
        this.decideWindowSize = decideWindowSize;
    }

    public abstract void onCountAchieved(View v);

    @Override
    public void onClick(View v) {
        String TAG = "Clicks";
        Log.d(TAG, "Tick");

        long now = System.currentTimeMillis();
        // startClickWindow starts at 0, so the first click ever always takes the else branch and
        // opens a window.
        if (now - startClickWindow < decideWindowSize) {
            if (++actualCount >= decideCount) {
                onCountAchieved(v);
                // After firing, the count goes to 0 but the window start stays, so a click at 600
                // ms in the example counts as 1 in the same window rather than opening a new one.
                actualCount = 0;
            }
        } else {
            Log.d(TAG, "New Window.");
            actualCount = 1;
            startClickWindow = now;
        }

        Log.d(TAG, UtilsKt.stringFormat("Ticks count: %d", actualCount));
    }
}
