/*
 * Keeps the app's translations in two static caches, the list of available translation sets and
 * the set for the current language, each loaded lazily from local files. getString looks a key up
 * in the current set first, then in an Android string resource with the same name, and otherwise
 * returns the key itself. reload either downloads the list again or loads it. It then calls
 * checkCurrentTranslationSet, which downloads the current language's set when its revision differs
 * from the local file, reloads the cache and can run a finish listener.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.LocaleUtils;
import com.renvotra.gold.Models.TranslationList;
import com.renvotra.gold.Models.TranslationSet;
import com.renvotra.gold.Models.UpdateReference;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.volley.BasicRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class TranslationManager {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. The product fits in an int, so it does not overflow
     * before it is widened to long.
     */
    public static final long TRANSLATION_LIST_UPDATE_INTERVAL = 1000 * 60 * 60 * 24; // 24 hours
    public static final String BASE_URL = "https://translation.example/";

    /**
     * Shared static caches with no locking. loadTranslationList and loadCurrentTranslationSet
     * replace them whole.
     */
    static TranslationList translationList;
    static TranslationSet currentTranslationSet;

    public static void loadTranslationList(Context context) {
        translationList = TranslationList.fromFile(TranslationList.getLocalFile(context));
    }

    public static TranslationList getTranslationList(Context context) {
        // Also reloads when the cached list reports itself invalid, not only when no list is
        // cached.
        if (translationList == null || !translationList.isValid()) {
            loadTranslationList(context);
        }
        return translationList;
    }

    public static void loadCurrentTranslationSet(Context context) {
        currentTranslationSet = TranslationSet.fromFile(TranslationSet.getLocalFile(context, LocaleUtils.getCurrentLanguage(context)));
    }

    public static TranslationSet getCurrentTranslationSet(Context context) {
        // Unlike the list, the set is loaded only while the cache is null. A language change takes
        // effect only after loadCurrentTranslationSet runs again, as checkCurrentTranslationSet
        // does.
        if (currentTranslationSet == null) {
            loadCurrentTranslationSet(context);
        }
        return currentTranslationSet;
    }

    /**
     * Tries the current translation set first, then an Android string resource named like the key,
     * and otherwise returns the key unchanged; a null key returns null. getCurrentTranslationSet
     * must return non-null here.
     */
    public static String getString(String key) {
        Context context = ApplicationController.getInstance();
        if (key != null) {
            String translation = getCurrentTranslationSet(context).getString(key);
            if (!TextUtils.isEmpty(translation)) {
                key = translation;
            } else {
                // getIdentifier returns 0 when no resource matches, so id > 0 means a bundled
                // string was found.
                int id = ApplicationController.getInstance().getResources().getIdentifier(key, "string", ApplicationController.getInstance().getPackageName());
                if (id > 0) {
                    key = ApplicationController.getInstance().getResources().getString(id);
                }
            }
        }
        return key;
    }

    /**
     * Maps a resource id back to its entry name and resolves that name through getString(String),
     * so a downloaded translation overrides the bundled text. Returns null for id <= 0, for
     * non-string resources and for any lookup exception.
     */
    public static String getString(int id) {
        if (id > 0) {
            try {
                String resourceType = ApplicationController.getInstance().getResources().getResourceTypeName(id);
                if (resourceType != null && resourceType.equals("string")) {
                    String key = ApplicationController.getInstance().getResources().getResourceEntryName(id);
                    return getString(key);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static File getTranslationsBaseFolder(Context context) {
        return new File(context.getFilesDir(), "translations");
    }

    public static boolean shouldUpdateTranslationList(Context context) {
        // True when there is no stored reference, when the stored version differs from "2.7.7", or
        // when at least 24 hours have passed. For example, stored at 10:00 yesterday and checked
        // at 11:00 today gives 25 hours elapsed, so the list is refreshed.
        UpdateReference updateReference = Preferences.getTranslationListLastUpdate(context);
        return updateReference == null || !"2.7.7".equals(updateReference.version) ||
                TRANSLATION_LIST_UPDATE_INTERVAL <= Calendar.getInstance().getTimeInMillis() - updateReference.date;
    }

    public static void reload(Context context, Runnable onFinishListener) {
        long startTime = System.currentTimeMillis();
        Log.i("snow","reload\t");
        // && binds tighter than ||, so this reads: an update is due, or a cached list exists and
        // is invalid.
        if (shouldUpdateTranslationList(context) || translationList != null && !translationList.isValid()) {
            Timber.e("TRANSLATION * update translation list");
            // With no list available nothing is downloaded and onFinishListener runs at once.
            if (getTranslationList(context) != null) {
                // After the download the list is reloaded from its file whether or not the
                // download succeeded, and then the current set is checked against it.
                getTranslationList(context).downloadFile(context, new TranslationSet.OnFileDownloadListener() {
                    @Override
                    public void onDownload(boolean success, BasicRequest.Response response) {
                        loadTranslationList(context);
                        Timber.e("TRANSLATION * translation list update success = " + success);
                        checkCurrentTranslationSet(context, onFinishListener);
                    }
                });
            } else if (onFinishListener != null) {
                onFinishListener.run();
            }

        } else {
            Timber.e("TRANSLATION * translation list load");
            if (getTranslationList(context) != null) {
                // Loads the list without downloading it, then checks the current set once loading
                // finishes.
                getTranslationList(context).load(context, new TranslationSet.OnLoadFinishListener() {
                    @Override
                    public void onLoadFinish(boolean success, String message) {
                        checkCurrentTranslationSet(context, onFinishListener);
                    }
                });
            } else if (onFinishListener != null) {
                onFinishListener.run();
            }
        }
        // Measures only the work done before this method returns, not callbacks that run later.
        // SimpleDateFormat treats the span as a time of day, so 1234 ms prints as 00:01:234 in a
        // zone with a whole-hour offset.
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.i("snow","reload end\t"+new SimpleDateFormat("mm:ss:SSS").format(new Date(time)));

    }

    /**
     * Same flow as reload(Context, Runnable) but without a finish listener, so when no list is
     * available nothing happens.
     */
    public static void reload(Context context) {
        long startTime = System.currentTimeMillis();
        Log.i("snow","reload\t");
        if (shouldUpdateTranslationList(context) || translationList != null && !translationList.isValid()) {
            Timber.e("TRANSLATION * update translation list");
            if (getTranslationList(context) != null) {
                getTranslationList(context).downloadFile(context, new TranslationSet.OnFileDownloadListener() {
                    @Override
                    public void onDownload(boolean success, BasicRequest.Response response) {
                        loadTranslationList(context);
                        Timber.e("TRANSLATION * translation list update success = " + success);
                        checkCurrentTranslationSet(context);
                    }
                });
            }

        } else {
            Timber.e("TRANSLATION * translation list load");
            if (getTranslationList(context) != null) {
                getTranslationList(context).load(context, new TranslationSet.OnLoadFinishListener() {
                    @Override
                    public void onLoadFinish(boolean success, String message) {
                        checkCurrentTranslationSet(context);
                    }
                });
            }
        }
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.i("snow","reload end\t"+new SimpleDateFormat("mm:ss:SSS").format(new Date(time)));

    }

    /**
     * The local currentTranslationSet is the list's entry for the language and hides the static
     * cache. That cache is refreshed by loadCurrentTranslationSet in either branch.
     */
    public static void checkCurrentTranslationSet(Context context, Runnable onFinishListener) {
        String language = LocaleUtils.getCurrentLanguage(context);
        TranslationSet currentTranslationSet = getTranslationList(context).getTranslationSet(language);

        TranslationSet currentTranslationSetFromFile = TranslationSet.fromFile(TranslationSet.getLocalFile(context, language));
        // Downloads only when the list names a non-null revision that differs from the local
        // file's. With no entry or a null revision it just loads the local file. The listener runs
        // after the download finishes, whatever its result.
        if (currentTranslationSet != null && currentTranslationSet.revision != null && !currentTranslationSet.revision.equals(currentTranslationSetFromFile.revision)) {
            currentTranslationSet.downloadFile(context, new TranslationSet.OnFileDownloadListener() {
                @Override
                public void onDownload(boolean success, BasicRequest.Response response) {
                    loadCurrentTranslationSet(context);
                    if (onFinishListener != null) {
                        onFinishListener.run();
                    }
                }
            });
        } else {
            loadCurrentTranslationSet(context);
            if (onFinishListener != null) {
                onFinishListener.run();
            }
        }
    }

    /**
     * Same check as the two-argument version, with no listener to run.
     */
    public static void checkCurrentTranslationSet(Context context) {
        String language = LocaleUtils.getCurrentLanguage(context);
        TranslationSet currentTranslationSet = getTranslationList(context).getTranslationSet(language);

        TranslationSet currentTranslationSetFromFile = TranslationSet.fromFile(TranslationSet.getLocalFile(context, language));
        if (currentTranslationSet != null && currentTranslationSet.revision != null && !currentTranslationSet.revision.equals(currentTranslationSetFromFile.revision)) {
            currentTranslationSet.downloadFile(context, new TranslationSet.OnFileDownloadListener() {
                @Override
                public void onDownload(boolean success, BasicRequest.Response response) {
                    loadCurrentTranslationSet(context);
                }
            });
        } else {
            loadCurrentTranslationSet(context);
        }
    }
}
