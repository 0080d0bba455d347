/*
 * Reports whether the app has an activity in front and tells listeners only when that changes,
 * after get has registered the single instance with the Application. A resume sets foreground at
 * once and cancels any pending check. A pause posts a check on the main looper CHECK_DELAY ms
 * later, and that check turns to background only if no resume came in between. The flags are
 * written from lifecycle callbacks and from the posted runnable, and both run on the main thread.
 */
package com.renvotra.gold.Managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has a screen in front, from the activity lifecycle of the whole app.
 * The app goes to the background when no activity is resumed again within a short delay after the
 * last one paused (a screen opening another is no trip to the background).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Milliseconds a pause must last with no resume after it. For example, activity A pauses at
     * t=0 and B resumes at t=100: the resume cancels the check, so no background is reported.
     */
    static final long CHECK_DELAY = 500;

    private static Foreground instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts false so the first resume counts as a transition and fires onBecameForeground.
     */
    private boolean foreground = false;
    private boolean paused = true;
    private Runnable check;

    /**
     * The context is only used on the first call. An activity that resumed before that call is not
     * seen, so foreground stays false until the next resume.
     */
    public static synchronized Foreground get(Context context) {
        if (instance == null) {
            instance = new Foreground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before the overwrite so listeners hear only the false-to-true edge, not every
        // resume.
        boolean wasBackground = !foreground;
        foreground = true;
        // Cancels a check posted by an earlier pause, so a screen opening another within the delay
        // never reports background.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Only the latest runnable is kept in check, so the next resume or pause can cancel it.
        // The condition reads both flags when it runs, not when it is posted.
        handler.postDelayed(check = () -> {
            if (foreground && paused) {
                foreground = false;
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }, CHECK_DELAY);
    }

    /**
     * Only resume and pause drive the state; the remaining callbacks are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
