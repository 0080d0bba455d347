/*
 * Application subclass that sets up app-wide services at startup and holds state shared across
 * screens. onCreate starts Koin, Crashlytics-backed logging through Timber and ShipBook, applies
 * the saved language, registers foreground and connectivity listeners, loads translations, copies
 * bundled alert sounds off the main thread, and may start the keep-alive service. A static
 * instance set in onCreate lets other code reach it through getInstance. Foreground and background
 * timestamps, together with mFinishedLaunching, decide when biometric login is shown. A single
 * MediaPlayer plays one Ringtone at a time, and a static flag keeps mandatory-update checks from
 * overlapping.
 */
package com.renvotra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Activities.BiometricLoginActivity;
import com.renvotra.gold.Activities.NewAppVersionActivity;
import com.renvotra.gold.Activities.TransparentActivity;
import com.renvotra.gold.Constants.LocaleUtils;
import com.renvotra.gold.FileUtils;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.LogcatHelper;
import com.renvotra.gold.Managers.NetworkReceiver;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.RingtonesVersion;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.KeepAliveService;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.di.ModulesKt;
import com.renvotra.gold.volley.SwanGetNewAppVersion;

import io.shipbook.shipbooksdk.Log;
import io.shipbook.shipbooksdk.ShipBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.koin.android.java.KoinAndroidApplication;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.core.logger.Level;

import timber.log.Timber;

public class ApplicationController extends Application {
   public boolean pgmWidgetAvailableDialogDisplayed = false;
   public boolean skipExitDelayDialogDisplayed = false;
   public static boolean panicTutorialShown;
   public static boolean pendingInstallationSitesChecked;
   /**
    * Set in onCreate; getInstance returns null before that runs.
    */
   private static ApplicationController _instance;
   /**
    * Created in onCreate and shared with the ShipBook session callback and the CrashReportingTree.
    */
   private FirebaseCrashlytics crashlytics;
   /**
    * The ringtone whose playback status this class updates; stopCurrentPlayingRingtone acts only
    * while it is non-null.
    */
   public Ringtone currentPlayingRingtone;
   /**
    * Player for currentPlayingRingtone; a new one is created on each non-null playRingtone call,
    * and stopCurrentPlayingRingtone releases it.
    */
   MediaPlayer mMediaPlayer;
   Foreground.Listener mForegroundListener;
   NetworkReceiver.OnConnectivityChangeListener mOnConnectivityChangeListener;
   /**
    * Guard so only one version request runs at a time; checkMandatoryUpdate sets it on the main
    * thread and clears it when a response arrives.
    */
   static boolean mIsCheckingForMandatoryUpdate;
   /**
    * False until setFinishedLaunching is called with true; while it is false, neither the
    * foreground listener nor onNewNotification shows any UI.
    */
   boolean mFinishedLaunching = false;
   /**
    * Both timestamps come from elapsedRealtime, so the background gap used for biometric login is
    * not affected by wall-clock changes.
    */
   long mAppForegroundTimestamp = 0L;
   long mAppBackgroundTimestamp = 0L;

   public void onCreate() {
      super.onCreate();
      // Set before the remaining startup steps so code they run can already reach the instance
      // through getInstance.
      _instance = this;
      // Koin 2.2 times its steps when it logs at INFO, with a kotlin.time API that today's Kotlin runtime has changed
      KoinApplication application = KoinAndroidApplication.create((Application)this, Level.ERROR).modules(ModulesKt.getAppModules());
      // startKoin makes the built application the global container, so dependency lookups
      // elsewhere resolve against these modules.
      GlobalContextExtKt.startKoin(GlobalContext.INSTANCE, application);
      this.crashlytics = FirebaseCrashlytics.getInstance();
      // The callback receives the ShipBook session URL and stores it as a Crashlytics custom key,
      // which links crash reports to the remote log session.
      ShipBook.start(this, "YOUR_SHIPBOOK_APP_ID", "YOUR_SHIPBOOK_APP_KEY", (Function1)(new Function1() {
         public Object invoke(Object sessionUrl) {
            String it = (String)sessionUrl;
            crashlytics.setCustomKey("ShipBookSession", it);
            return Unit.INSTANCE;
         }
      }));
      // From here on, Timber messages go through CrashReportingTree, which forwards only warnings
      // and errors.
      Timber.plant((Timber.Tree)(new CrashReportingTree(this.crashlytics)));

      // Applies the saved language code to the default Locale and to the app resources early in
      // startup.
      this.setupLanguage();
      this.mForegroundListener = (Foreground.Listener)(new Foreground.Listener() {
         public void onBecameForeground() {
            Timber.e("*** APP IN FOREGROUND", new Object[0]);
            // Example: background at 1,000,000 ms and foreground at 1,300,000 ms give a gap of
            // 300,000 ms, so the prompt shows; at 1,299,999 ms it does not. The background
            // timestamp starts at 0, so the first return always passes the gap test, and only
            // mFinishedLaunching stops a prompt during launch.
            mAppForegroundTimestamp = SystemClock.elapsedRealtime();
            // Ask for biometric login again after five minutes in the background
            if (mFinishedLaunching && getBiometricLoginEnabled() && mAppForegroundTimestamp - mAppBackgroundTimestamp >= 300000L) {
               showBiometricLogin((Context) ApplicationController.this);
            }

         }

         public void onBecameBackground() {
            Timber.e("*** APP IN BACKGROUND", new Object[0]);
            // Only recorded here; the gap is measured on the next onBecameForeground.
            mAppBackgroundTimestamp = SystemClock.elapsedRealtime();
         }
      });
      // The same listener is removed again in onTerminate.
      Foreground.get((Context)this).addListener(this.mForegroundListener);
      NetworkReceiver.addOnConnectivityChangeListener((Context)this, this.mOnConnectivityChangeListener);
      LogcatHelper logcatHelper = LogcatHelper.getInstance();
      logcatHelper.init(this.getApplicationContext());
      this.registerReceiver(new NetworkReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
      TranslationManager.loadTranslationList((Context)this);
      TranslationManager.loadCurrentTranslationSet((Context)this);
      // Runs on an AsyncTask so copying assets does not block onCreate.
      this.copyRingtonesAssetsAsync();
      // Starts the keep-alive service only when the setting is on and the service is not already
      // running in the foreground, so it is not started a second time.
      if (GeneralSettingsManager.getBackgroundNotificationsServiceEnabled((Context)this) && !UtilsKt.isServiceRunningInForeground((Context)this, KeepAliveService.class)) {
         KeepAliveService.startService((Context)this);
      }

   }

   /**
    * Returns null until onCreate has run.
    */
   public static ApplicationController getInstance() {
      return _instance;
   }

   /**
    * The translated template needs a format specifier for the year; if it has none, String.format
    * ignores the extra argument and returns the template unchanged.
    */
   public static String getCopyrightText() {
      String copyrightString = TranslationManager.getString(R.string.layout_copyright_text);
      int currentYear = Calendar.getInstance().get(Calendar.YEAR);
      return String.format(copyrightString, currentYear);
   }

   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // attachBaseContext runs before onCreate, so MultiDex.install loads the secondary dex files
      // before any other app code runs.
      MultiDex.install((Context)this);
   }

   /**
    * Android calls onTerminate only in emulated process environments, so this cleanup does not run
    * on real devices.
    */
   public void onTerminate() {
      LogcatHelper.getInstance().stop();
      Foreground.get((Context)this).removeListener(this.mForegroundListener);
      NetworkReceiver.removeConnectivityChangeListener(this.mOnConnectivityChangeListener);
      this.stopCurrentPlayingRingtone();
      super.onTerminate();
   }

   /**
    * Posts to the main looper so the guard flag is read and set on one thread, whichever thread
    * calls this. Sends version 2.7.7 with a 3 second timeout; a forced upgrade, or an optional one
    * not shown in the last day, opens NewAppVersionActivity.
    */
   public void checkMandatoryUpdate(final Activity activity) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post((Runnable) () -> {
         if (!ApplicationController.mIsCheckingForMandatoryUpdate) {
            ApplicationController.mIsCheckingForMandatoryUpdate = true;
            (new SwanGetNewAppVersion("2.7.7", (response) -> {
               // fromJSON may return null; a null result or a missing appVersion skips the dialog,
               // but the flag below is still cleared.
               SwanGetNewAppVersion.AppVersionData appVersionData = BasicConvertibleObject.fromJSON(response.data, SwanGetNewAppVersion.AppVersionData.class);
               if (appVersionData != null && appVersionData.appVersion != null) {
                  // mustUpgrade bypasses the once-a-day limit, while upgradeAvailable alone shows
                  // the dialog only when shouldDisplayMandatoryUpdateDialog allows it.
                  if ((appVersionData.appVersion.upgradeAvailable && shouldDisplayMandatoryUpdateDialog() || appVersionData.appVersion.mustUpgrade)) {
                     // Recording the time before launching starts the one-day window that
                     // shouldDisplayMandatoryUpdateDialog checks.
                     Preferences.setMandatoryUpdateDialogDisplayDate(ApplicationController.getInstance(), Calendar.getInstance().getTimeInMillis());
                     Intent intent = new Intent((Context)this, NewAppVersionActivity.class);
                     // NO_HISTORY keeps the update screen off the back stack once the user leaves
                     // it.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                     intent.putExtra("latestVersion", appVersionData.appVersion.latestVersion);
                     intent.putExtra("upgradeAvailable", appVersionData.appVersion.upgradeAvailable);
                     intent.putExtra("mustUpgrade", appVersionData.appVersion.mustUpgrade);
                     if (activity != null) {
                        // Started for a result with request code 0 so the calling activity can
                        // react when the screen closes.
                        activity.startActivityForResult(intent, 0);
                     } else {
                        // The application context is not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                     }

                     if (this.getApplicationContext() instanceof Activity) {
                        ((Activity) this.getApplicationContext()).overridePendingTransition(R.anim.down_to_top_animation, R.anim.top_to_down_animation);
                     }
                  }
               }

               // Cleared after each response so the next call can check again.
               mIsCheckingForMandatoryUpdate = false;
            })).setTimeout(3000).execute(this.getApplicationContext());
         }

      });
   }

   /**
    * Example: a last display at 90,000,000 ms and a current time of 176,400,000 ms give
    * 86,400,000, so this returns true. A stored date of 0 lets any current time pass.
    */
   public boolean shouldDisplayMandatoryUpdateDialog() {
      long lastDialogDisplayDate = Preferences.getMandatoryUpdateDialogDisplayDate((Context)this);
      // Show the optional update dialog at most once a day
      return Calendar.getInstance().getTimeInMillis() - lastDialogDisplayDate >= 86400000L;
   }

   /**
    * Reads the saved language code and maps it to a Locale, then passes only its language part to
    * setLocale, which also saves that code back.
    */
   void setupLanguage() {
      Locale locale = LocaleUtils.getLocaleForLocaleCode(LocaleUtils.getCurrentLanguage((Context)this));
      String language = locale.getLanguage();
      this.setLocale(language);
   }

   /**
    * Sets the JVM default locale and updates this context's resource configuration so later
    * resource lookups use it, then persists the code.
    */
   public void setLocale(String localeSimpleFormat) {
      Locale locale = LocaleUtils.getLocaleForLocaleCode(localeSimpleFormat);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
      LocaleUtils.setCurrentLanguage((Context)this, localeSimpleFormat);
   }

   /**
    * Prefers the Firebase instance ID and falls back to the UUID saved in Preferences when that ID
    * is null or empty.
    */
   public String getDeviceID() {
      String uuid = FirebaseInstanceId.getInstance().getId();
      if (TextUtils.isEmpty((CharSequence)uuid)) {
         uuid = Preferences.getDeviceUuid((Context)this);
      }

      return uuid;
   }

   /**
    * Stops any current sound first, so at most one ringtone plays. A null argument only stops
    * playback and leaves currentPlayingRingtone null.
    */
   public void playRingtone(Ringtone ringtone) {
      this.stopCurrentPlayingRingtone();
      this.currentPlayingRingtone = ringtone;
      if (ringtone != null) {
         this.mMediaPlayer = new MediaPlayer();
         // Playback starts from the prepared callback rather than straight after prepare().
         this.mMediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener)(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
               mMediaPlayer.start();
               setCurrentPlayingRingtonePlaybackStatus(Ringtone.PLAYBACK_STATUS_PLAYING);
            }
         }));
         // At the end of the track, the player is stopped and released and the status goes back to
         // none.
         this.mMediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener)(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
               stopCurrentPlayingRingtone();
            }
         }));

         try {
            if (!TextUtils.isEmpty((CharSequence)this.currentPlayingRingtone.uri) && this.currentPlayingRingtone.uri.startsWith("content://")) {
               this.currentPlayingRingtone.uri = FileUtils.getPath((Context)this, this.currentPlayingRingtone.uri);
            }

            this.mMediaPlayer.setDataSource(this.currentPlayingRingtone.uri);
            // Blocks until the source is ready; any failure, such as a bad path, reaches the catch
            // and resets the status.
            this.mMediaPlayer.prepare();
         } catch (Exception ignored) {
            this.stopCurrentPlayingRingtone();
         }
      }

   }

   /**
    * Stops and releases the player and sets the ringtone's status to none; errors from a player in
    * the wrong state are only logged.
    */
   public void stopCurrentPlayingRingtone() {
      if (this.currentPlayingRingtone != null) {
         if (this.mMediaPlayer != null) {
            try {
               this.mMediaPlayer.stop();
               this.mMediaPlayer.release();
            } catch (Exception e) {
               Timber.w(e);
            }
         }

         this.setCurrentPlayingRingtonePlaybackStatus(Ringtone.PLAYBACK_STATUS_NONE);
      }

   }

   /**
    * Toggles between pause and resume. A position of 0 means playback has not started yet, so
    * nothing happens then.
    */
   public void pausePlayingRingtone() {
      try {
         if (this.mMediaPlayer != null && this.mMediaPlayer.getCurrentPosition() > 0) {
            if (this.mMediaPlayer.isPlaying()) {
               this.mMediaPlayer.pause();
               this.setCurrentPlayingRingtonePlaybackStatus(Ringtone.PLAYBACK_STATUS_PAUSED);
            } else {
               this.mMediaPlayer.start();
               this.setCurrentPlayingRingtonePlaybackStatus(Ringtone.PLAYBACK_STATUS_PLAYING);
            }
         }
      } catch (Exception e) {
         Timber.w(e);
      }

   }

   /**
    * Does nothing when no ringtone is current.
    */
   void setCurrentPlayingRingtonePlaybackStatus(int status) {
      if (this.currentPlayingRingtone != null) {
         currentPlayingRingtone.setPlaybackStatus(status);
      }

   }

   /**
    * Returns the characters in reverse order, so abc becomes cba; a null word throws
    * NullPointerException from the StringBuilder constructor.
    */
   public static String reverseWord(String word) {
      StringBuilder builder = new StringBuilder(word);
      return builder.reverse().toString();
   }

   /**
    * Copies each file in the alerts asset folder into the local ringtone folder. The bundled
    * alerts_version.txt is compared with the version saved last time. If they differ or either is
    * missing, the local folder is deleted first so every file is copied again; otherwise only
    * files not yet present are copied.
    */
   public void copyRingtonesAssets() {
      AssetManager assetManager = this.getAssets();
      File localRingtoneFolder = GeneralSettingsManager.getRingtoneFolder((Context)this);
      String[] ringtoneFiles = null;

      try {
         ringtoneFiles = assetManager.list("alerts");
      } catch (IOException e) {
         Timber.w((Throwable)e);
      }

      RingtonesVersion serverRingtonesVersion = RingtonesVersion.fromJSON(UtilsKt.getStringFromAssetFile((Context)this, "alerts_version.txt"), RingtonesVersion.class);
      RingtonesVersion currentRingtonesVersion = Preferences.getRingtonesCurrentVersion((Context)this);
      boolean versionChanged = serverRingtonesVersion == null || currentRingtonesVersion == null || serverRingtonesVersion.version != currentRingtonesVersion.version;
      // Saved before copying, so a failed copy does not trigger a full re-copy on the next start;
      // missing files are still copied then because of the exists check.
      Preferences.setRingtonesCurrentVersion((Context)this, serverRingtonesVersion);
      if (versionChanged) {
         Timber.e("Clearing alerts folder *** ", new Object[0]);
         UtilsKt.deleteFile(localRingtoneFolder);
      }

      int ringtoneCount;
      String f;
      InputStream myInput;
      if (ringtoneFiles != null) {
         ringtoneCount = ringtoneFiles.length;
         int index;
         for(index = 0; index < ringtoneCount; ++index) {
            f = ringtoneFiles[index];
            File file = new File(localRingtoneFolder, f);

            // An existing regular file is kept; a directory with the same name is deleted first so
            // the file can be written in its place.
            if (!file.exists() || file.isDirectory()) {
               if (file.exists() && file.isDirectory()) {
                  file.delete();
               }

               // Recreates the folder, which the version check above may have just deleted.
               if (!file.getParentFile().exists()) {
                  file.getParentFile().mkdirs();
               }

               myInput = null;
               OutputStream myOutput = null;

               try {
                  myInput = assetManager.open("alerts/" + f);
                  myOutput = new FileOutputStream(file);
                  UtilsKt.copyFile(myInput, myOutput);
                  myInput.close();
                  // Set to null after closing so the finally block does not close it a second
                  // time.
                  myInput = null;
                  myOutput.flush();
                  myOutput.close();
               } catch (IOException e) {
                  // A failed copy is logged and the loop moves on to the next file.
                  Timber.e("copy error * %s", new Object[]{e.getMessage()});
               } finally {
                  if (myInput != null) {
                     try {
                        myInput.close();
                     } catch (IOException e) {
                        Timber.w((Throwable)e);
                     }
                  }

                  if (myOutput != null) {
                     try {
                        myOutput.close();
                     } catch (IOException e) {
                        Timber.w((Throwable)e);
                     }
                  }

               }
            }
         }
      }

   }

   /**
    * Runs copyRingtonesAssets on AsyncTask's background executor; nothing waits for it or reports
    * when it finishes.
    */
   public void copyRingtonesAssetsAsync() {
      AsyncTask<Void, Void, Void> copyRingtonesTask = new AsyncTask<Void, Void, Void>(){
         protected Void doInBackground(Void... params) {
            ApplicationController.this.copyRingtonesAssets();
            return null;
         }
      };
      copyRingtonesTask.execute(new Void[0]);
   }

   /**
    * Convenience overload that allows the biometric prompt.
    */
   public void setFinishedLaunching(Context context, boolean value) {
      this.setFinishedLaunching(context, value, true);
   }

   /**
    * Only a change from false to true can show biometric login, so repeated calls with true prompt
    * once.
    */
   public void setFinishedLaunching(Context context, boolean value, boolean showBiometricLogin) {
      if (value && !mFinishedLaunching && getBiometricLoginEnabled() && showBiometricLogin) {
         this.showBiometricLogin(context);
      }

      mFinishedLaunching = value;
   }

   void showBiometricLogin(Context context) {
      Intent intent = new Intent(context, BiometricLoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (context instanceof Activity) {
         ((Activity) context).overridePendingTransition(R.anim.top_to_down_animation, R.anim.down_to_top_animation);
      }

      this.startActivity(intent);
   }

   /**
    * True only when the saved setting is true and the device has a ready fingerprint scanner with
    * a fingerprint enrolled; a null setting counts as off.
    */
   public boolean getBiometricLoginEnabled() {
      Boolean biometricLoginSettings = GeneralSettingsManager.getBiometricLoginEnabled((Context)this);
      return biometricLoginSettings != null && (boolean)biometricLoginSettings && UtilsKt.isFingerprintScannerReady((Context)this) && UtilsKt.isFingerprintConfigured((Context)this);
   }

   /**
    * The panic dialog shows only while the app is in the foreground and after launch has finished;
    * otherwise the notification is ignored here.
    */
   public void onNewNotification(PushModel pushModel) {
      if (pushModel != null && pushModel.shouldDisplayPanicNotificationDialog() && Foreground.get((Context)this).isForeground() && this.mFinishedLaunching) {
         TransparentActivity.showPanicNotificationDialog((Context)this, pushModel);
      }

   }


   /**
    * Timber tree that sends warnings and errors to Crashlytics and ShipBook; all other priorities,
    * including info (4) and assert (7), are dropped.
    */
   private static class CrashReportingTree extends Timber.Tree {
      private final FirebaseCrashlytics crashlytics;

      CrashReportingTree(FirebaseCrashlytics crashlytics) {
         this.crashlytics = crashlytics;
      }

      @Override
      protected void log(int priority, String tag, String message, Throwable t) {
         // Priorities: 2 verbose, 3 debug, 5 warn, 6 error
         if (priority != 2 && priority != 3) {
            if (priority == 6) {
               this.crashlytics.log(message);
               Log.e(tag, message);
            } else if (priority == 5) {
               this.crashlytics.log(message);
               // Warnings also record the throwable as a non-fatal exception, while errors send
               // only the message.
               this.crashlytics.recordException(t);
               Log.w(tag, message);
            }
         }

      }
   }
}
