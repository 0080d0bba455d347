/*
 * Runs a background logcat process that writes the app's log to a file in an app-specific external
 * directory, and turns each log file moved into that directory into a timestamped archive. init
 * must be called first: it sets the directory that every other method uses, starts the directory
 * watcher and launches logcat. The watcher hands moved files to archiveFile, which renames them
 * and then calls manageArchivedFiles to delete the oldest archives once their count reaches
 * FILE_MAX_COUNT.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import timber.log.Timber;

public class LogcatHelper {

    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final String FOLDER_NAME = "logcat";
    public static final String LOG_FILE_NAME = "pdx_logcat";
    public static final String ZIP_FILE_NAME = LOG_FILE_NAME + ".zip";
    static LogcatHelper _instance;
    /**
     * Size in kilobytes at which logcat rotates the output file, passed as its -r option.
     */
    public static final int FILE_MAX_SIZE = 2560;
    /**
     * Archive limit; once this many archives exist, pruning leaves FILE_MAX_COUNT - 1 of them.
     */
    public static final int FILE_MAX_COUNT = 10;
    public static final String ENCRYPTION_PASSKEY = "PLACEHOLDER_PASSKEY";
    FileObserver mFileObserver;
    File mCacheDirectory;
    /**
     * Minimum priority, appended as the "*:" filter in the logcat command.
     */
    String mLogLevel = "V"; //V, D, W, I

    /**
     * Lazily creates one shared helper; init has to run on it before the directory-based methods
     * return anything useful.
     */
    public static LogcatHelper getInstance() {
        if (_instance == null) {
            _instance = new LogcatHelper();
        }

        return _instance;
    }

    public File getFile() {
        return new File(mCacheDirectory, LOG_FILE_NAME);
    }

    public void init(Context context) {
        // The directory ends up nested twice under the same folder name, e.g. .../logcat/logcat.
        mCacheDirectory = new File(context.getExternalFilesDir(FOLDER_NAME), LogcatHelper.FOLDER_NAME);
        if (!mCacheDirectory.exists()) {
            mCacheDirectory.mkdirs();
        }

        /*
         * Observes the directory and archives a log file when it is moved into it
         */
        mFileObserver = new FileObserver(mCacheDirectory.getAbsolutePath()) {
            @Override
            public void onEvent(int event, String path) {
                // Ignores unrelated files in the directory; path is relative to the watched
                // directory, so it is resolved against mCacheDirectory below.
                if (path == null || !path.contains(LOG_FILE_NAME)) {
                    return;
                }

                //already archived files contain __ and are skipped
                if (!path.contains("__")) {

                    // Only move-into events are archived, such as files renamed by logcat's
                    // rotation; plain writes to the live file do not trigger archiving.
                    if (event == FileObserver.MOVED_TO) {
                        final File file = new File(mCacheDirectory, path);
                        archiveFile(file);
                    }
                }
            }
        };

        mFileObserver.startWatching();

        try {
            // logcat keeps writing to the same path and rotates with up to 2 backups; the process
            // handle is not kept, so stop only stops the watcher.
            String command = "logcat -r " + FILE_MAX_SIZE /* KB */ + " -n " + 2 /* files */ + " -f " + getFile().getAbsolutePath() + " *:" + mLogLevel;
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public void archiveFile(File file) {
        if (file == null || !file.exists() || file.length() <= 0) {
            return;
        }
        // Appends "__" and the current time in milliseconds, so archives sort by name in creation
        // order; the "__" also marks them so the watcher skips them.
        boolean created = file.renameTo(new File(mCacheDirectory, LOG_FILE_NAME + "__" + Calendar.getInstance().getTimeInMillis()));
        Timber.e("Cache file created " + created);
        if (created) {
            manageArchivedFiles();
        }

    }

    public synchronized void manageArchivedFiles() {
        if (mCacheDirectory == null || !mCacheDirectory.exists()) {
            return;
        }

        File[] files = mCacheDirectory.listFiles();
        if (files == null) {
            return;

        }
        ArrayList<File> archivedFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.getName().contains(LOG_FILE_NAME + "__")) {
                archivedFiles.add(file);

            }
        }

        // Name order equals age order because every archive shares the same prefix and the
        // millisecond stamps have the same digit count.
        Collections.sort(archivedFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        if (archivedFiles.size() > 0) {
            if (archivedFiles.size() >= FILE_MAX_COUNT) {
                for (int i = 0, len = archivedFiles.size(); i < len; i++) {
                    // Deletes the len - FILE_MAX_COUNT + 1 oldest; e.g. 12 archives with a limit
                    // of 10 removes indexes 0 to 2, leaving 9.
                    if (i < (len - FILE_MAX_COUNT) + 1) {
                        archivedFiles.get(i).delete();
                        Timber.e("Archive file removed " + archivedFiles.get(i).getName());
                    }
                }
            }
        }
    }

    public void stop() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }

    }

    /**
     * version stays null if the package lookup fails, and the message then reads "Version: null".
     */
    public String getPhoneInfo(Context context) {
        String version = null;
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = manager.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        StringBuilder message = new StringBuilder();
        message.append("Version: ")
                .append(version)
                .append(" Device Details: ").append(android.os.Build.MODEL);


        return message.toString();
    }

    public File getCacheDirectory() {
        return mCacheDirectory;
    }
}
