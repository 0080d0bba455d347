/*
 * Stores rate-prompt state in a private SharedPreferences group: a use counter plus "never" and
 * "done" flags. The static helpers all go through one cached instance, and checkIfShouldRate
 * returns true only when neither flag is set and the counter is above 20.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.content.SharedPreferences;

public class RateUsPreferences {
    public static final String GROUP_NAME = "rateUs";
    public static final String KEY_USER_RATE_DONE = "rate_done";
    public static final String KEY_USER_RATE_NEVER = "never";
    public static final String KEY_RATING_COUNTER = "ratingCounter";
    public static final String KEY_USER_RATE_UNKNOWN = "unknown";
    private static RateUsPreferences instance;

    private SharedPreferences mSharedPreferences;

    public RateUsPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(GROUP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences; contexts passed later are ignored.
     */
    public static RateUsPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new RateUsPreferences(context);
        }
        return instance;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getInstance(context).mSharedPreferences;
    }

    public static void updateRatingCounter(Context context, boolean reset) {
        int counter = getRatingCounter(context);
        // Read then write: reset stores 0, otherwise the stored value plus one, e.g. 20 becomes
        // 21.
        getSharedPreferences(context).edit().putInt(KEY_RATING_COUNTER, reset ? 0 : ++counter).apply();

    }

    public static int getRatingCounter(Context context) {

        return getSharedPreferences(context).getInt(KEY_RATING_COUNTER, 0);
    }

    public static void setRatingSelection(Context context, int ratingSelection) {
        String valueName = KEY_USER_RATE_UNKNOWN;
        // Values other than 0 or 1 set the "unknown" key, which checkIfShouldRate never reads.
        switch (ratingSelection) {
            case 0:
                valueName = KEY_USER_RATE_NEVER;
                break;
            case 1:
                valueName = KEY_USER_RATE_DONE;
                break;
        }

        getSharedPreferences(context).edit().putBoolean(valueName, true).apply();

    }

    public static boolean checkIfShouldRate(Context context) {
        boolean neverRate = getSharedPreferences(context).getBoolean(KEY_USER_RATE_NEVER, false);
        boolean didRate = getSharedPreferences(context).getBoolean(KEY_USER_RATE_DONE, false);
        if (neverRate || didRate) {
            return false;
        }

        // Strictly greater, so the prompt qualifies from the 21st increment onward.
        if (getRatingCounter(context) > 20) {
            return true;
        }

        return false;
    }
}
