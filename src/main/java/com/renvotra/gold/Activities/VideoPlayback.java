/*
 * Plays a recorded camera clip on a TextureView with pause, mute, pinch-zoom and, for push items,
 * stepping between playable clips. onCreate picks the current item from the media-file list or the
 * push list. setVideoPlayback then starts at once, or asks VIdeoPlaybackService to initialise,
 * whose "playbackSuccess" broadcast reaches startVideoPlayback. On API 22 and lower with no
 * downloaded copy, that method streams through the library Player; otherwise a MediaPlayer reads
 * the local file or a play.m3u8 URL. Shared connection fields feed playback, download and retry,
 * and player callbacks re-enable the controls and drive the progress countdown.
 */
package com.renvotra.gold.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.ahls.Player;
import com.renvotra.gold.CompoundViews.MediaPlayerSeekBar;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.MediaPlayerOptionsService;
import com.renvotra.gold.Services.VIdeoPlaybackService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import pl.droidsonroids.gif.GifTextView;

/**
 * Activity that plays videos recorded by cameras, either through the AHLS {@link Player}
 * or through a MediaPlayer, with pinch zoom and download of the file to local storage.
 * @see Player
 */
public class VideoPlayback extends InsightBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Player.OnPlayerListener, TextureView.SurfaceTextureListener, View.OnTouchListener {

    private static final double MEGABYTE = 1024.0 * 1024.0;
    private long _totalTime;
    private int generalInitialDegrees;
    private float leftHalfDegree;
    private float rightHalfDegree;
    private ImageView playbackMute;
    private ImageView blackCircle;
    private ImageView videoPlaybackTitleWriteProtectIndication;
    private ImageView videoPlaybackTitleNoteIndication;
    private TextView timer;
    AudioManager audioManager;
    private TextureView textureView;
    /**
     * Created on the first surface and reused with reset afterwards. onPause releases and nulls
     * it, and the non-IO error path replaces it with a fresh instance. Whether it is null decides
     * which player the play, pause and timer code acts on.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Library player, used only for streaming on API 22 and lower. Callbacks compare their
     * argument with this field to tell the current player from a replaced one. It is nulled on
     * stop, on its own error and in setVideoPlayback.
     */
    Player player;

    private GifTextView progressDim;
    private GifTextView progressVideo;
    CheckBox play_video_imbtn;
    /**
     * Progress countdown. Null means none exists, which setAnimPlayback takes as the cue to start
     * one; a paused countdown is cancelled but kept.
     */
    private CountDownTimer playbackTimer;
    /**
     * Drives the buffering percentage text while a stream loads. It is null when no countdown
     * runs, so enableLoadingPercentage starts at most one.
     */
    private CountDownTimer loadingTimer;
    private ImageView video_play_combo_green_loader;
    private ImageView video_play_combo_green_loader_right;
    private ImageView video_play_combo_mask_left;
    private ImageView video_play_combo_mask_right;
    MediaPlayerSeekBar mMediaPlayerSeekBar;
    /**
     * True when opened from a push. getBundle then leaves the media-file list null, which later
     * code reads as push mode.
     */
    boolean singleItem;
    SitesFromDbModel chosenSite;
    /**
     * Both formats are switched to GMT in setGeneralVars, so they render times without the
     * device's offset.
     */
    SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm");

    /**
     * Milliseconds last passed to setAnimPlayback. timerStart pads a countdown of exactly this
     * length by one second, and playbackTimerResume subtracts the current position from it.
     */
    long totalTimeOfPlayback;
    int stopPosition;
    /**
     * Note text written into the current media file when the "updateItemMediaFiles" broadcast
     * reports a successful note update.
     */
    String tempNote;


    private MediaController mediaController;
    private ImageView recordIdleIv;
    RelativeLayout bac_dim_layout;
    private ImageView videoPlayComboMaskLeft;
    private ImageView videoPlayComboGreenLoader;
    private ImageView videoPlayComboMaskRight;
    private ImageView videoPlayComboGreenLoaderRight;
    private ImageButton areaControl;
    private TextView videoPlaybackTitleName;
    private TextView video_playback_title_duration;
    private ImageButton moveLeft;
    private ImageButton moveRight;
    /**
     * Media-file list from RuntimeStatusManager, or null in push mode. Null checks on it choose
     * push navigation in onClick and the push list in setGeneralVars.
     */
    private ArrayList<MediaFileModel> videoPlaybackMediaFiles;
    /**
     * Index of the current item in whichever list is active. After setup it changes only when
     * moveToPosition accepts an item.
     */
    private int currentPositionInVideoArray;
    private TextureView textureViewForLocal;
    private PushRepository pushData;
    /**
     * Push items for the site, newest first. The list is reloaded on each arrow press, so the
     * index is read against fresh data.
     */
    private ArrayList<PushModel> pushFilesToPlay;
    /**
     * Connection details for the current item. They are set from the intent, from the site's
     * camera list, or from the camera matched to a push, and every play, download and service
     * request builds on them.
     */
    private String ipAddress;
    private String httpPort;
    private String sessionKey;
    private String sessionId;
    /**
     * Appended to itemId to form the local file name. A null or empty value keeps downloads from
     * being queued.
     */
    private String item720pFileName = "";
    private String itemId;
    private int totalElapsedTime;
    int elapsedTime;

    /**
     * Order matters here. chosenSite and singleItem must be set before getBundle and
     * getPushFilesToPlay read them. findViews must run before setStateOfPage, because playback
     * setup touches the play button, timer and progress bar right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rotation stays locked until a player is prepared; the prepare handlers then switch to
        // sensor orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.video_playback_layout);
        ImageButton share = (ImageButton) findViewById(R.id.share);
        // Share is shown disabled, and no code in this class enables it again.
        share.setImageResource(R.drawable.share_button_playback_disabled);
        share.setEnabled(false);
        share.setScaleType(ImageView.ScaleType.FIT_XY);

        // Download service that downloadFileToLocal uses to queue copies of played clips.
        mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        singleItem = getIntent().getBooleanExtra("pushVideo", false);
        pushData = new PushRepository(this);
        getBundle();
        // Loaded in both modes, because setGeneralVars falls back to this list when the media-file
        // list is null.
        getPushFilesToPlay();
        findViews();
        setStateOfPage();
        changeLocalDirNameToGold();

        // Applies the layout for the starting orientation; later rotations come through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationPortrait();
        } else {
            orientationLandscape();
        }
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Renames a folder under external storage to Insite_Gold, the folder the download and playback
     * paths use. It does so only when the source exists and storage permission is granted, and the
     * result of renameTo is not checked.
     */
    private void changeLocalDirNameToGold() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Paradox_Insight");
        if (file.exists() && isStoragePermissionGranted()) {
            File newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Insite_Gold");
            file.renameTo(newFolder);
        }
    }

    /**
     * Method finds certain views on layout by their IDs
     */
    private void findViews() {
        timer = (TextView) findViewById(R.id.timer);
        play_video_imbtn = (CheckBox) findViewById(R.id.play_video_imbtn);
        bac_dim_layout = (RelativeLayout) findViewById(R.id.bac_dim_layout);
        moveLeft = (ImageButton) findViewById(R.id.playback_backward);
        moveRight = (ImageButton) findViewById(R.id.playback_forward);
        textureView = (TextureView) findViewById(R.id.textureView);
        textureViewForLocal = (TextureView) findViewById(R.id.textureViewForLocal);
        progressVideo = (GifTextView) findViewById(R.id.progress_video);
        playback_progress_bar = (ProgressBar) findViewById(R.id.playback_progress);
        mMediaPlayerSeekBar = (MediaPlayerSeekBar) findViewById(R.id.media_file_progress_seek_bar);
        progressDim = (GifTextView) findViewById(R.id.progress_dim);
        blackCircle = (ImageView) findViewById(R.id.black_circle);
        playbackMute = (ImageView) findViewById(R.id.playback_alarm_btn);
        // Level 1 is the unmuted image and level 0 the muted one, matching currentAudio starting
        // false.
        playbackMute.setImageLevel(1);
        // Only the arrows and mute get click listeners here. The play button's check listener is
        // attached once a player is prepared, so earlier taps change the box without starting
        // anything.
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        playbackMute.setOnClickListener(this);
    }

    private void getBundle() {
        // Reads the start index only when the extra is present. In push mode the media list is
        // left null, which later methods test to choose push behaviour.
        if (getIntent().getExtras() != null && getIntent().hasExtra("positionOfVideoInArrayList")) {
            currentPositionInVideoArray = getIntent().getIntExtra("positionOfVideoInArrayList", -1);
            videoPlaybackMediaFiles = this.singleItem ? null : RuntimeStatusManager.getInstance().getVideoPlaybackMediaFiles();
        }
    }

    private void getDataFromIntent(Intent intent) {
        // Copies connection details only for intents that carry pushItemID. Other intents leave
        // the previous values in place, so a retry keeps using the last item.
        if (intent.hasExtra("pushItemID")) {
            ipAddress = intent.getStringExtra("pushIP");
            httpPort = intent.getStringExtra("pushPort");
            sessionKey = intent.getStringExtra("pushSession");
            sessionId = intent.getStringExtra("pushSessionId");
            itemId = intent.getStringExtra("pushItemID");
            item720pFileName = intent.getStringExtra("item720pFileName");
        }
    }

    private void setStateOfPage() {
        // setGeneralVars must run first, so the current model is known before playback begins.
        setGeneralVars();
        setTitleInfo();
        setVideoPlayback();
    }

    /**
     * setGeneralVars sets only one of these, depending on mode. When the media file is set, its
     * duration in seconds feeds the countdowns.
     */
    MediaFileModel currentMediaFileForPlayback;
    PushModel currentPushFileForPlayback;

    private void setGeneralVars() {
        // The same index selects from the media-file list or, when that list is null, from the
        // push list. An index outside the list throws IndexOutOfBoundsException here.
        if (videoPlaybackMediaFiles != null) {
            currentMediaFileForPlayback = videoPlaybackMediaFiles.get(currentPositionInVideoArray);
        } else {
            currentPushFileForPlayback = pushFilesToPlay.get(currentPositionInVideoArray);
        }
        simpleDateFormatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private ArrayList<PushModel> getPushFilesToPlay() {
        // The site's user id is lower-cased before the lookup, and the result also replaces the
        // field.
        pushFilesToPlay = pushData.getPushForSite(chosenSite.getSiteUserId().toLowerCase());

        try {
            // Collections.sort is stable, so this reverse only decides the order among pushes with
            // equal times.
            Collections.reverse(pushFilesToPlay);

            // Comparing t1 with the first argument sorts by descending time, newest push first.
            Collections.sort(pushFilesToPlay, new Comparator<PushModel>() {
                @Override
                public int compare(PushModel pushModel, PushModel t1) {
                    return t1.getTime().compareTo(pushModel.getTime());
                }
            });
        } catch (Exception e) {
            // Any failure while ordering, such as a null time, is printed, and the list is
            // returned in whatever order it holds.
            e.printStackTrace();
        }

        return pushFilesToPlay;
    }

    private void setNavigationButtons() {
        // Image level 1 marks an arrow that can move and 0 an arrow at an end. With three files,
        // index 0 gives left 0 and right 1, and index 2 gives left 1 and right 0. The media-file
        // list must be non-null here.
        if (currentPositionInVideoArray > 0) {
            moveLeft.setImageLevel(1);
        } else {
            moveLeft.setImageLevel(0);
        }
        if (currentPositionInVideoArray < videoPlaybackMediaFiles.size() - 1) {
            moveRight.setImageLevel(1);
        } else {
            moveRight.setImageLevel(0);
        }
    }

    private void setTitleInfo() {
    }

    private void setVideoPlayback() {
        // Stops the playback service and any library player first, so the new item starts from a
        // clean state.
        VIdeoPlaybackService.stopService(this);
        if (player != null) {
            player.stop();
            player = null;
        }

        // Push mode already has connection details in the intent, so playback starts without the
        // service round trip.
        if (getIntent().getBooleanExtra("pushVideo", false)) {
            getDataFromIntent(getIntent());
            startVideoPlayback(getIntent().putExtra("success", true));
        } else {
            // The media file's camera number is used directly as an index into the site's camera
            // list, so the two must line up.
            ipAddress = chosenSite.getCameraFromPMHModelArrayList().get(videoPlaybackMediaFiles.get(currentPositionInVideoArray).getCameraNumber()).getIpAddress();
            httpPort = chosenSite.getCameraFromPMHModelArrayList().get(videoPlaybackMediaFiles.get(currentPositionInVideoArray).getCameraNumber()).getHttpPort();
            sessionKey = chosenSite.getCameraFromPMHModelArrayList().get(videoPlaybackMediaFiles.get(currentPositionInVideoArray).getCameraNumber()).getSessionKey();
            sessionId = chosenSite.getCameraFromPMHModelArrayList().get(videoPlaybackMediaFiles.get(currentPositionInVideoArray).getCameraNumber()).getSessionID();
            itemId = videoPlaybackMediaFiles.get(currentPositionInVideoArray).getItemId();
            item720pFileName = videoPlaybackMediaFiles.get(currentPositionInVideoArray).getItem720pFileName();
            // The service answers with a "playbackSuccess" local broadcast, which
            // videoPlaybackInit handles once onResume has registered it.
            VIdeoPlaybackService.startActionPlayBackInit(this, ipAddress, httpPort, sessionKey, sessionId, itemId, item720pFileName, 0, false);
        }
    }

    private void startVideoPlayback(Intent intent) {
        // Without a success flag, the "param" extra is shown as a toast and nothing is played.
        if (intent.getBooleanExtra("success", false)) {
            // The old countdown is cleared first, so its ticks cannot overwrite the new item's
            // progress.
            playbackTimerStop();
            File file = new File("");
            // The local path is media/<site user id>/<item id><720p file name> under Insite_Gold,
            // and the push item id is preferred when the intent has one. For item id 42 and file
            // name a.mp4, the file name is 42a.mp4.
            if (videoPlaybackMediaFiles != null || intent.hasExtra("pushItemID")) {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "/" + "Insite_Gold" + "/media/" + chosenSite.getSiteUserId(),
                        (intent.hasExtra("pushItemID") ? intent.getStringExtra("pushItemID")
                                : (videoPlaybackMediaFiles.get(currentPositionInVideoArray).getItemId())) + item720pFileName);
            }
            // On API 22 and lower, a downloaded copy plays through MediaPlayer on the second
            // TextureView. A missing copy streams through the library Player while a download is
            // queued.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (player != null) {
                    player.stop();
                    play_video_imbtn.setChecked(false);
                    timer.setVisibility(View.INVISIBLE);
                    playback_progress_bar.setProgress(0);
                }
                if (file.exists()) {
                    textureView.setVisibility(View.GONE);
                    textureViewForLocal.setVisibility(View.VISIBLE);
                    textureViewForLocal.setSurfaceTextureListener(this);
                    // When the surface already exists the listener will not fire for it, so the
                    // available callback is called by hand. The sizes passed are not read there.
                    if (textureViewForLocal.isAvailable()) {
                        onSurfaceTextureAvailable(textureViewForLocal.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                    }
                } else {
                    textureView.setVisibility(View.VISIBLE);
                    Log.d("playback", "itemID: " + itemId);
                    // The session id and a guid parameter are joined into the player's session
                    // argument. onPlayerPrepared starts playback once prepareAsync finishes.
                    player = new Player(textureView, this, sessionId + "&guid=" + itemId, null);
                    player.prepareAsync("http://" + ipAddress + ":" + httpPort + "/recording/play");
                    // The clip is queued for download, so a later open can use the local copy.
                    if (item720pFileName != null && !item720pFileName.equals(""))
                        downloadFileToLocal(item720pFileName);
                }
            } else {
                // Newer versions use MediaPlayer for both sources; onSurfaceTextureAvailable
                // decides between the local file and the stream.
                textureView.setVisibility(View.VISIBLE);
                textureView.setSurfaceTextureListener(this);
                if (textureView.isAvailable()) {
                    // The controls are reset only when the surface is already available; otherwise
                    // the callback arrives later without this reset.
                    play_video_imbtn.setChecked(false);
                    timer.setVisibility(View.INVISIBLE);
                    playback_progress_bar.setProgress(0);
                    onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                }
            }
        } else {
            Toast.makeText(this, intent.getStringExtra("param"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When no countdown exists, this starts one and sets the bar's maximum in seconds, so 65000 ms
     * gives 65. When a countdown exists, including a paused one, it is cancelled and the bar
     * zeroed, and this call starts no new countdown.
     */
    private void setAnimPlayback(int totalTimeOfVIdeo) {
        totalTimeOfPlayback = totalTimeOfVIdeo;
        if (playbackTimer == null) {
            playback_progress_bar.setMax(totalTimeOfVIdeo / 1000);
            timerStart(totalTimeOfVIdeo);
        } else {
            playback_progress_bar.setProgress(0);
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
        }
    }

    public void timerStart(long timeLengthMilli) {
        // A full-length countdown gets an extra 1000 ms, so 10000 becomes 11000 and the last
        // one-second tick still lands. Resumed lengths are used as given.
        playbackTimer = new CountDownTimer(timeLengthMilli == totalTimeOfPlayback ? timeLengthMilli + 1000 : timeLengthMilli, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the seek bar's position in whole seconds plus one, so 4500 gives 5.
                playback_progress_bar.setProgress((((int) mMediaPlayerSeekBar.getProgress() / 1000) + 1));
                timer.setVisibility(View.VISIBLE);

                // Shows the progress as minutes and seconds, so 75 becomes 01:15.
                timer.setText(String.format("%02d", playback_progress_bar.getProgress() / 60) + ":" + String.format("%02d", playback_progress_bar.getProgress() % 60));
            }

            @Override
            public void onFinish() {
                // Clearing the field lets the next setAnimPlayback start a fresh countdown.
                if (playbackTimer != null) {
                    playbackTimer.cancel();
                    playbackTimer = null;
                }
            }
        }.start();
    }

    /**
     * Full reset: cancels and drops the countdown, zeroes the bar and hides the time text.
     */
    public void playbackTimerStop() {
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
        playback_progress_bar.setProgress(0);
        timer.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels the countdown but keeps the reference, so a later setAnimPlayback sees a countdown
     * and only resets instead of starting one.
     */
    public void playbackTimerPause() {
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
    }

    /**
     * A new countdown replaces the paused one. Its length is the media file's seconds times 1000
     * when a media file is known, otherwise the remaining time. The library player's position is
     * multiplied by 1000, so a total of 10000 ms at position 3 leaves 7000 ms.
     */
    private void playbackTimerResume() {
        if (mMediaPlayer != null) {
            timerStart((currentMediaFileForPlayback != null) ? currentMediaFileForPlayback.getDuration() * 1000 : totalTimeOfPlayback - mMediaPlayer.getCurrentPosition());
            mMediaPlayer.start();
            // Seek-bar updates restart alongside MediaPlayer playback.
            mMediaPlayerSeekBar.start(mMediaPlayer, timer, playback_progress_bar);
        } else if (player != null) {
            timerStart((currentMediaFileForPlayback != null) ? (currentMediaFileForPlayback.getDuration()) * 1000 : totalTimeOfPlayback - ((int) player.getCurrentPosition() * 1000));
            player.resume();
        }
    }

    private void setPivotOfView(ImageView imView) {
        // Puts the pivot at the left edge and vertical centre, so scaling or rotation grows from
        // the left side.
        imView.setPivotX(0);
        imView.setPivotY(imView.getHeight() / 2);
    }

    boolean animationGoToinitial = false;

    /**
     * Position recorded when a player is prepared, stops or completes. A play tap at this same
     * position restarts the item instead of resuming it.
     */
    int initialPositionMediaPlayback;

    /**
     * @param buttonView
     * @param isChecked  boolean param that indicates state of the play button
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed separates user taps from the many setChecked calls in the callbacks, which
        // must not start or pause playback.
        if (buttonView.isPressed()) {
            if (isChecked) {
                // After completion the recorded position equals the current one, so the tap falls
                // to the restart branch. Mid-clip the positions differ, and playback resumes.
                if (((player != null && ((int) player.getCurrentPosition() != initialPositionMediaPlayback) ||
                        (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() != initialPositionMediaPlayback)))) {
                    playbackTimerResume();
                } else {
                    // The listener is detached until the new player is prepared, so further taps
                    // during loading are not handled.
                    play_video_imbtn.setOnCheckedChangeListener(null);
                    // Portrait is locked while loading; the prepare handlers set sensor
                    // orientation again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    timer.setVisibility(View.INVISIBLE);
                    playback_progress_bar.setProgress(0);
                    startVideoPlayback(getIntent().putExtra("success", true));
                }
            } else {
                // Unchecking pauses only when a player exists.
                if ((player != null) || (mMediaPlayer != null)) {
                    pauseVideoAndAnimation();
                }
            }
        }
    }

    boolean currentAudio = false;

    boolean progressShown = false;

    /**
     * Method downloads the video to local storage of the device
     * unless it was already downloaded
     *
     * @param item720pFileName String that contains 720p filename
     */
    private void downloadFileToLocal(String item720pFileName) {
        // This path must match the one that startVideoPlayback and onSurfaceTextureAvailable
        // check, or a downloaded copy would not be found. The parameter shadows the field of the
        // same name.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Insite_Gold/media/" + chosenSite.getSiteUserId(), itemId + item720pFileName);
        DownloadManager.Request request;
        // A request is queued only when no copy exists and storage permission is granted. With no
        // copy and no permission, an error toast is shown; with a copy, nothing happens.
        if (!file.exists() && isStoragePermissionGranted()) {
            // The download URL carries the session id, item id and file name as query parameters.
            Uri downloadUri = Uri.parse("http://" + ipAddress + ":" + httpPort + "/recording/download?sid=" + sessionId + "&guid=" + itemId + "&filename="
                    + item720pFileName);
            request = new DownloadManager.Request(downloadUri);
            // Mobile and Wi-Fi are both allowed, roaming included, and the destination matches the
            // local path checked above.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(true).setTitle(getString(R.string.media_files_activity_file_downloading))
                    .setDescription(getString(R.string.media_files_activity_paradox_video_file_download))
                    .setDestinationInExternalPublicDir("/Insite_Gold/media/" + chosenSite.getSiteUserId(), itemId + item720pFileName);
            mgr.enqueue(request);
        } else if (!file.exists()) {
            setInsightToast(R.string.there_was_an_error_downloading_this_item);
        }
    }

    /**
     * Method that runs runnable that pauses playback of video
     */
    private void pauseVideoAndAnimation() {
        // The Handler binds to the calling thread's looper, so the pause runs after the current
        // event finishes rather than inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.pause();
                }

                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                }
                // The countdown is cancelled but kept, so playbackTimerResume can start a
                // replacement for the remaining time.
                playbackTimerPause();
            }
        });
    }

    /**
     * Method that runs runnable that stops playback of video
     */
    private void stopVideoAndAnimation() {
        // Posted the same way as the pause; both players are stopped, and the countdown is
        // cancelled but kept.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stop();
                }

                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                playbackTimerPause();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Arrow navigation works only in push mode. Both arrows are disabled before the search,
        // and moveArrowsRightOrLeft or moveToPosition re-enables them.
        if (v == moveLeft && videoPlaybackMediaFiles == null && currentPositionInVideoArray > 0) {
            // The push list is reloaded before moving, so the step uses the current list.
            getPushFilesToPlay();
            moveLeft.setEnabled(false);
            moveRight.setEnabled(false);
            moveArrowsRightOrLeft(-1);
        } else if (v == moveRight && videoPlaybackMediaFiles == null && currentPositionInVideoArray < pushFilesToPlay.size() - 1) {
            getPushFilesToPlay();
            moveLeft.setEnabled(false);
            moveRight.setEnabled(false);
            moveArrowsRightOrLeft(1);
        } else if (v == moveLeft && currentPositionInVideoArray == 0) {
            moveLeft.setEnabled(false);
        } else if (v == moveRight && currentPositionInVideoArray == pushFilesToPlay.size() - 1) {
            moveRight.setEnabled(false);
        } else if (v == playbackMute) {
            if (!currentAudio) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                playbackMute.setImageLevel(0);
                currentAudio = true;
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                playbackMute.setImageLevel(1);
                currentAudio = false;
            }
        }

    }

    /**
     * Walks from the next index in the given direction and stops at the first playable push. Only
     * type "4" with module "HD78" is tried. Reaching the first or last index without success shows
     * a toast. The arrow opposite the direction of travel is then enabled.
     */
    private void moveArrowsRightOrLeft(int multiplier) {
        // The loop has no condition and ends only through a break: on success, at the first or
        // last index, or once the index leaves the list. With five pushes at index 2 moving right,
        // index 3 is tried, then 4. If 4 also fails, the toast shows and the left arrow is
        // enabled.
        for (int i = currentPositionInVideoArray + multiplier; ; i += multiplier) {
            if (i >= 0 && i < pushFilesToPlay.size()) {
                Log.d("playback", "item position: " + currentPositionInVideoArray + "i: " + i);
                // A push that is not of the playable type is skipped, unless it sits at an end of
                // the list.
                if ((pushFilesToPlay.get(i).getType().equals("4") && pushFilesToPlay.get(i).getModuleType().equals("HD78"))) {
                    String serialFromPush = pushFilesToPlay.get(i).getSerialNumber().toLowerCase();
                    // moveToPosition returns false when it refuses the item, and the search then
                    // moves on to the next index.
                    if (!moveToPosition(serialFromPush, i)) {
                        if (i == 0 || i == (pushFilesToPlay.size() - 1)) {
                            Toast.makeText(this, "No more files to play", Toast.LENGTH_SHORT).show();
                            if (multiplier > 0) {
                                moveLeft.setEnabled(true);
                            } else {
                                moveRight.setEnabled(true);
                            }
                            break;
                        }
                    } else {
                        // moveToPosition has already moved the index to the matching push; setting
                        // it to i agrees with that when push ids are unique.
                        currentPositionInVideoArray = i;
                        break;
                    }
                } else {
                    if (i == 0 || i == (pushFilesToPlay.size() - 1)) {
                        Toast.makeText(this, "No more files to play", Toast.LENGTH_SHORT).show();
                        if (multiplier > 0) {
                            moveLeft.setEnabled(true);
                        } else {
                            moveRight.setEnabled(true);
                        }
                        break;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Switches playback to a push item by its camera serial. Navigation and play stay disabled
     * until a delay or the prepare handler enables them again, or until the item is refused. The
     * seek bar, loading text and progress timer are reset first.
     */
    public boolean moveToPosition(String serialFromPush, PushModel pushModel) {
        // Navigation and play are locked while the switch is in progress.
        moveLeft.setEnabled(false);
        moveRight.setEnabled(false);
        play_video_imbtn.setEnabled(false);
        boolean cameraFound = false;
        // Falls back to the current index if the push is not found in the list.
        int foundPosition = currentPositionInVideoArray;
        ((MediaPlayerSeekBar) findViewById(R.id.media_file_progress_seek_bar)).setProgress(0);
        try {
            foundPosition = findInList(pushModel, pushFilesToPlay);
        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
        // The loading text and countdown are cleared before any check, so even a refused item
        // clears the old progress.
        destroyLoadingTimerAndText();
        playbackTimerStop();
        // Cameras are matched by serial number, lower-cased on both sides. Cameras without a
        // serial are skipped, and the first match wins.
        for (int j = 0; j < chosenSite.getCameraFromPMHModelArrayList().size(); j++) {
            if (chosenSite.getCameraFromPMHModelArrayList().get(j).getSerialCameraNumber() != null
                    && serialFromPush.equals(chosenSite.getCameraFromPMHModelArrayList().get(j).getSerialCameraNumber().toLowerCase())) {
                ipAddress = chosenSite.getCameraFromPMHModelArrayList().get(j).getIpAddress();
                httpPort = chosenSite.getCameraFromPMHModelArrayList().get(j).getHttpPort();
                sessionKey = chosenSite.getCameraFromPMHModelArrayList().get(j).getSessionKey();
                sessionId = chosenSite.getCameraFromPMHModelArrayList().get(j).getSessionID();
                itemId = pushModel.getItemID();
                item720pFileName = pushModel.getVideoLink();
                cameraFound = true;
                break;
            }
        }
        // Playback is refused when no camera matches, a session value is "-1", or the item id is
        // null or the text "null". The return value reports whether playback started, so a
        // refused item lets the caller's search go on.
        if (!cameraFound || sessionId.equals("-1") || sessionKey.equals("-1") || pushModel.getItemID() == null || pushModel.getItemID().equals("null")) {
            ((TextView) findViewById(R.id.buffering_percentage)).setText(R.string.cant_play_this_video);
            moveLeft.setEnabled(true);
            moveRight.setEnabled(true);
            play_video_imbtn.setEnabled(true);
            cameraFound = false;
        } else {
            // The index moves only once the item is accepted.
            currentPositionInVideoArray = foundPosition;
            // The old clip is paused before the new one is requested.
            pauseVideoAndAnimation();

            playbackTimerStop();
            findViewById(R.id.progress_video).setVisibility(View.VISIBLE);

            play_video_imbtn.setEnabled(false);
            Handler handler = new Handler();
            // The arrows unlock after 1.5 seconds even if loading is still going on; the play
            // button waits for the prepare handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveLeft.setEnabled(true);
                    moveRight.setEnabled(true);
                }
            }, 1500);
            // The result comes back through the "playbackSuccess" broadcast.
            VIdeoPlaybackService.startActionPlayBackInit(this, ipAddress, httpPort, sessionKey, sessionId, itemId, item720pFileName, 0, false);
        }

        return cameraFound;
    }

    /**
     * Looks up the push at the given index and delegates. An index outside the list throws
     * IndexOutOfBoundsException before anything is changed.
     */
    public boolean moveToPosition(String serialFromPush, int postion) {
        Log.d("yair_yair", "move position: " + postion);
        Log.d("yair_yair", "item id: " + pushFilesToPlay.get(postion).getItemID());
        return moveToPosition(serialFromPush, pushFilesToPlay.get(postion));
    }

    /**
     * Linear search for the first push with the same id. A missing push throws
     * IndexOutOfBoundsException, which moveToPosition catches so it can keep the current index.
     */
    private int findInList(PushModel pushModel, ArrayList<PushModel> pushFilesToPlay) {
        for (int i = 0; i < pushFilesToPlay.size(); i++) {
            if (pushModel.getId() == pushFilesToPlay.get(i).getId()) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("shouldn't happen");
    }

    AreaControlSystemFragment areaControlSystemFragment;

    private void showEditDialog() {
        getSupportFragmentManager();
        areaControlSystemFragment = new AreaControlSystemFragment();
    }

    Dialog addNoteDialog;

    /**
     * Counts seconds: setAnimPlayback sets its maximum, and the countdown ticks set its value.
     */
    ProgressBar playback_progress_bar;

    /**
     * Method creates dialog that asks user if the selected file should be deleted
     */
    public void createDeletionDialog() {
        // The positive button carries the "No" text and only cancels; the negative button carries
        // "yes" and deletes.
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(VideoPlayback.this);
        deleteDialog.setTitle(getString(R.string.media_files_activity_are_you_sure_deletion)).setCancelable(true).setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Playback is stopped and the dim overlay shown before the request, and
                // deleteItemMediaFiles hides it when the result arrives.
                if (player != null) {
                    player.stop();
                }
                showProgress();
                ArrayList<MediaFileModel> mediaFileModelArrayList = new ArrayList<>();
                // The file is taken from the shared media-file details list at the index passed as
                // "positioninfilesArrayList", and the same index is removed on success.
                mediaFileModelArrayList.add(RuntimeStatusManager.getInstance().getMediaFilesDetailsModelArrayList().get(getIntent().getIntExtra("positioninfilesArrayList", -1)));
                MediaPlayerOptionsService.startActionDelete(VideoPlayback.this, mediaFileModelArrayList);
            }
        });
        deleteDialog.create();
        deleteDialog.show();
    }

    private void showProgress() {
        // Dims the screen with the loading animation while a delete runs; hideProggress undoes
        // each step.
        progressShown = true;
        progressDim.setVisibility(View.VISIBLE);
        bac_dim_layout.setVisibility(View.VISIBLE);
    }

    private void hideProggress() {
        progressShown = false;
        progressDim.setVisibility(View.GONE);
        bac_dim_layout.setVisibility(View.GONE);
    }

    BroadcastReceiver downloadItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored, and on failure the service's result text is
            // shown.
            if (intent.getExtras() != null) {
                if (intent.getBooleanExtra("success", false)) {
                    setInsightToast(R.string.media_files_activity_the_file_sent_successfuly);
                } else {
                    Toast.makeText(VideoPlayback.this, intent.getStringExtra("resultCodeString"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // An ended session sends the user to the site list, clears activities above it and skips
        // receiver registration.
        if (RuntimeStatusManager.getInstance().isSessionOver()) {
            Intent startMain = new Intent(this, SitesListActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        } else {
            registerBroadcastReceivers();
        }
    }

    BroadcastReceiver videoPlaybackInit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forces the success extra to true before passing the intent on, so any
            // "playbackSuccess" broadcast reaches the playback branch of startVideoPlayback.
            getDataFromIntent(intent);
            startVideoPlayback(intent.putExtra("success", true));
        }
    };

    private void registerBroadcastReceivers() {
        // Four local actions are registered: playback initialised, download, update and delete
        // results. unregisterBroadcasRecievers removes the same four.
        LocalBroadcastManager.getInstance(this).registerReceiver(videoPlaybackInit, new IntentFilter("playbackSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadItemMediaFiles, new IntentFilter("downloadItemMediaFiles"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateItemMediaFiles, new IntentFilter("updateItemMediaFiles"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteItemMediaFiles, new IntentFilter("deleteItemMediaFiles"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The library player is only stopped, while MediaPlayer is reset, released and nulled so
        // the next surface creates a fresh one.
        if (player != null) {
            player.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterBroadcasRecievers();
        // After half a second the music stream is unmuted and the mute control reset, so leaving
        // the screen does not keep the stream muted.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                currentAudio = false;
                playbackMute.setImageLevel(1);
            }
        }, 500);
    }

    private void unregisterBroadcasRecievers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(videoPlaybackInit);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadItemMediaFiles);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateItemMediaFiles);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteItemMediaFiles);
    }

    /**
     * Method used for hiding keyboard upon opening dialog and or sending update info to device
     *
     * @param v View parameter used for getting virtual keyboard
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0x02);
    }

    @Override
    public void onBackPressed() {
        // The back transition is applied after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotations are handled in place: the layout switches without recreating the activity, and
        // the seek bar updater restarts if MediaPlayer is playing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationPortrait();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayerSeekBar.start(mMediaPlayer, timer, playback_progress_bar);
        }
    }

    /**
     * Method sets layout configuration to portrait mode
     */
    private void orientationPortrait() {
        actionBarInit();
        // The video area is 215 dp high in portrait, which is 430 px at density 2.0.
        RelativeLayout.LayoutParams paramsVideoViewRelLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, convertToPx(215));
        findViewById(R.id.videoViewRelLay).setLayoutParams(paramsVideoViewRelLay);
        findViewById(R.id.push_fragment_playback).setVisibility(View.VISIBLE);
        findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
    }

    private void actionBarInit() {
        // Re-inflates the action bar layout, shows the status bar and puts the site's label in the
        // title.
        setActioBar(R.layout.ab_without_settings_layout);
        this.getSupportActionBar().show();
        View decorView = getWindow().getDecorView();
        // Show the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
        ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSite.getSiteLabel());
    }


    /**
     * Method sets layout configuration to landscape mode
     */
    private void orientationLandscape() {
        // Landscape gives the video the whole screen by hiding the action bar, status bar, push
        // panel and button panel.
        this.getSupportActionBar().hide();
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        findViewById(R.id.videoViewRelLay).setLayoutParams(params);
        findViewById(R.id.push_fragment_playback).setVisibility(View.GONE);
        findViewById(R.id.button_panel).setVisibility(View.GONE);
    }

    private void hideAddNoteDialog() {
        if (addNoteDialog != null) {
            addNoteDialog.dismiss();
        }
    }

    /**
     * Method that converts dp to pixels
     *
     * @param dp source for converting
     */
    public int convertToPx(int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel, so 215 dp at density 1.5 gives
        // 322.5 + 0.5 = 323.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    protected void UpdateUI() {
        // Keeps the screen on only while a library player exists.
        if (player == null) {
            textureView.setKeepScreenOn(false);
        } else {
            textureView.setKeepScreenOn(true);
        }
    }
    /**
     * Used only to remove pending mUpdateTimeTask runs when a replaced player reports an error.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onPlayerError(final Player player, String error) {
        // An error from an older player stops that player on the UI thread. Only an error from
        // the current player clears the field.
        if (this.player != player) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                    UpdateUI();
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    VIdeoPlaybackService.stopService(VideoPlayback.this);
                }
            });
        } else {
            // The current player is dropped and the play listener re-attached, so a tap can start
            // playback again.
            this.player = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play_video_imbtn.setOnCheckedChangeListener(VideoPlayback.this);
                }
            });
        }
    }

    @Override
    public void onPlayerPrepared(final Player player) {
        // Playback starts at once, and the loading views are hidden in the next UI pass and again
        // after one second.
        player.play();
        textureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoPlayback.this.findViewById(R.id.progress_video).setVisibility(View.GONE);
                VideoPlayback.this.findViewById(R.id.buffering_percentage).setVisibility(View.GONE);
            }
        }, 1000);
        textureView.post(new Runnable() {
            @Override
            public void run() {
                // The start position is recorded, so a later play tap can tell resume from
                // restart.
                initialPositionMediaPlayback = (int) player.getCurrentPosition();
                // The listener is attached before setChecked(true), but the programmatic check is
                // not a press, so it does not pause or restart.
                play_video_imbtn.setOnCheckedChangeListener(VideoPlayback.this);
                VideoPlayback.this.findViewById(R.id.progress_video).setVisibility(View.GONE);
                VideoPlayback.this.findViewById(R.id.buffering_percentage).setVisibility(View.GONE);
                VideoPlayback.this.play_video_imbtn.setEnabled(true);
                VideoPlayback.this.play_video_imbtn.setChecked(true);
                // Orientation is briefly unspecified and then follows the sensor, releasing the
                // earlier portrait lock.
                VideoPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // The countdown starts only when the orientation value differs from 2. A media
                // file's seconds give its length, otherwise 10000 ms, which timerStart pads to
                // 11000.
                if (VideoPlayback.this.getResources().getConfiguration().orientation != 2) {
                    if (VideoPlayback.this.getIntent().getBooleanExtra("pushVideo", false)) {
                    }
                    VideoPlayback.this.setAnimPlayback(VideoPlayback.this.currentMediaFileForPlayback != null ? VideoPlayback.this.currentMediaFileForPlayback.getDuration() * 1000 : 10000);
                }
                VideoPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
    }

    @Override
    public void onPlayerStop(final Player player) {
        // A stop from an older player is ignored. Completion callbacks must come from the current
        // player. Anything else raises an error.
        if (this.player != player) return;
        textureView.post(new Runnable() {
            @Override
            public void run() {
                // The final position is recorded so the next play tap restarts, and the service is
                // stopped.
                initialPositionMediaPlayback = (int) player.getCurrentPosition();
                play_video_imbtn.setChecked(false);
                VideoPlayback.this.timer.setVisibility(View.INVISIBLE);
                VideoPlayback.this.playback_progress_bar.setProgress(0);
                VIdeoPlaybackService.stopService(VideoPlayback.this);
            }
        });
        // The field is cleared at once, before the posted UI reset runs.
        this.player = null;
    }

    @Override
    public void onPlayerCompletion(final Player player) {
        if (this.player != player) throw new AssertionError("this.player != player");
        textureView.post(new Runnable() {
            @Override
            public void run() {
                // Unchecks play, stops the player and resets the timer text and bar on the UI
                // thread.
                play_video_imbtn.setChecked(false);
                player.stop();
                timer.setVisibility(View.INVISIBLE);
                playback_progress_bar.setProgress(0);
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Zoom gestures are set up each time a surface becomes available.
        initZoomForM();
        final Surface playbackSurface = new Surface(surface);
        try {
            // An existing MediaPlayer is reset to idle and reused; otherwise one is created.
            if (mMediaPlayer != null)
                mMediaPlayer.reset();
            else
                mMediaPlayer = new MediaPlayer();
            final Handler handler = new Handler();
            String sourceUrl = getIntent().getBooleanExtra("pushVideo", false) ?
                    "http://" + ipAddress + ":" + httpPort + "/recording/play.m3u8?sid=" + sessionId + "&guid=" + itemId : null;
            // Same local path as the download target, and its presence chooses the file over the
            // stream.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + "Insite_Gold" + "/media/" + chosenSite.getSiteUserId(), itemId + item720pFileName);
            // Prefer the locally downloaded file, otherwise stream from the camera
            sourceUrl = file.exists() ? Environment.getExternalStorageDirectory() + "/" + "Insite_Gold" + "/media/" + chosenSite.getSiteUserId() + "/" + itemId + item720pFileName :
                    "http://" + ipAddress + ":" + httpPort + "/recording/play.m3u8?sid=" + sessionId + "&guid=" + itemId;

            // Only a stream shows the buffering percentage, restarted from 0%.
            if (!file.exists()) {
                destroyLoadingTimerAndText();
                enableLoadingPercentage();
                findViewById(R.id.buffering_percentage).setVisibility(View.VISIBLE);
            }
            // setDataSource must come before prepareAsync. An IOException or
            // IllegalArgumentException here is printed, and the player is left unprepared.
            mMediaPlayer.setDataSource(sourceUrl);
            // A download is queued even while streaming, and downloadFileToLocal skips it when the
            // copy already exists.
            if (item720pFileName != null && !item720pFileName.equals(""))
                downloadFileToLocal(item720pFileName);
            mMediaPlayer.setSurface(playbackSurface);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Controls and playback are enabled one second after preparation, and an
                    // "enableAllViews" broadcast with success is sent.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoPlayback.this.findViewById(R.id.progress_video).setVisibility(View.GONE);
                            VideoPlayback.this.findViewById(R.id.buffering_percentage).setVisibility(View.GONE);
                            Intent intent = new Intent("enableAllViews");
                            intent.putExtra("success", true);
                            moveLeft.setEnabled(true);
                            moveRight.setEnabled(true);
                            play_video_imbtn.setEnabled(true);
                            LocalBroadcastManager.getInstance(VideoPlayback.this).sendBroadcast(intent);
                            // The null check covers onPause releasing the player during the
                            // one-second wait.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.start();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                play_video_imbtn.setEnabled(true);
                                play_video_imbtn.setChecked(true);
                                // A known duration in milliseconds sets the countdown. Zero falls
                                // back to the media file's seconds times 1000, or 10000 ms.
                                if (mMediaPlayer.getDuration() != 0) {
                                    setAnimPlayback(mMediaPlayer.getDuration());
                                } else {
                                    setAnimPlayback(currentMediaFileForPlayback != null ? currentMediaFileForPlayback.getDuration() * 1000 : 10000);
                                }
                                mMediaPlayerSeekBar.start(mMediaPlayer, timer, playback_progress_bar);
                            }
                            play_video_imbtn.setOnCheckedChangeListener(VideoPlayback.this);
                            // elapsedTime is zeroed only above API 18.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                elapsedTime = 0;
                            }
                        }
                    }, 1000);
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The UI reset is posted to the view, and the position recorded here makes the
                    // next play tap restart.
                    textureViewForLocal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayer != null) {
                                initialPositionMediaPlayback = mMediaPlayer.getCurrentPosition();
                            } else {
                                initialPositionMediaPlayback = 0;
                            }
                            VideoPlayback.this.play_video_imbtn.setChecked(false);
                            VideoPlayback.this.timer.setVisibility(View.INVISIBLE);
                            VideoPlayback.this.playback_progress_bar.setProgress(0);
                            VIdeoPlaybackService.stopService(VideoPlayback.this);
                        }
                    });
                    // The seek bar is marked finished at once, before the posted reset runs.
                    mMediaPlayerSeekBar.setFinished();
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, final int extra) {
                    Log.d("playback error", "params: " + what + " " + extra);
                    // Controls are re-enabled and "enableAllViews" sent for every error, so no
                    // error leaves the controls locked.
                    Intent intent = new Intent("enableAllViews");
                    intent.putExtra("success", true);
                    moveLeft.setEnabled(true);
                    moveRight.setEnabled(true);
                    play_video_imbtn.setEnabled(true);
                    play_video_imbtn.setOnCheckedChangeListener(VideoPlayback.this);
                    LocalBroadcastManager.getInstance(VideoPlayback.this).sendBroadcast(intent);
                    // The switch reads extra, the detail code. MEDIA_ERROR_IO asks the service to
                    // initialise the same item again; other codes tear the player down and show
                    // the can't-play text.
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            VIdeoPlaybackService.startActionPlayBackInit(getApplicationContext(), ipAddress, httpPort, sessionKey, sessionId, itemId, item720pFileName, 0, false);
                            break;
                        default:
                            VideoPlayback.this.pauseVideoAndAnimation();
                            playbackTimerStop();
                            if (mMediaPlayer != null) {
                                mMediaPlayer.reset();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            // A fresh idle MediaPlayer replaces the released one, so the next
                            // surface or retry finds an instance to reset.
                            mMediaPlayer = new MediaPlayer();
                            VideoPlayback.this.findViewById(R.id.progress_video).setVisibility(View.GONE);
                            VideoPlayback.this.destroyLoadingTimerAndText();
                            VideoPlayback.this.findViewById(R.id.buffering_percentage).setVisibility(View.VISIBLE);
                            ((TextView) VideoPlayback.this.findViewById(R.id.buffering_percentage)).setText(R.string.cant_play_this_video);
                            break;
                    }
                    // Returning true marks the error handled, so MediaPlayer does not call the
                    // completion listener for it.
                    return true;
                }
            });

            // Any info event is taken as playback starting: the text jumps to 99% and the loading
            // countdown stops. Returning false leaves default handling in place.
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    ((TextView) findViewById(R.id.buffering_percentage)).setText("99" + "%");
                    if (loadingTimer != null) {
                        loadingTimer.cancel();
                        loadingTimer = null;
                    }
                    return false;
                }
            });

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Bounds a value to [i, j], assuming i is not above j, so clamp(7, 1, 5) gives 5 and clamp(0,
     * 1, 5) gives 1.
     */
    private float clamp(float intializedValue, float i, float j) {
        if (intializedValue < i) {
            intializedValue = i;
        } else if (intializedValue > j) {
            intializedValue = j;
        }
        return intializedValue;
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (player != null) {
                mStartTime = (long) player.getCurrentPosition();
            } else if (mMediaPlayer != null) {
                mStartTime += 1000;
            } else {
                mStartTime = 0;
            }
            int seconds = mMediaPlayer != null ? (int) mStartTime / 1000 : (int) mStartTime;
            int minutes = seconds / 60;
            seconds = seconds % 60;
        }
    };

    private void enableLoadingPercentage() {
        // A 30-second countdown ticking every 250 ms, about 120 updates, turns the remaining time
        // into a percentage. Only one runs at a time, and onInfo or destroyLoadingTimerAndText
        // stops it.
        if (loadingTimer == null) {
            loadingTimer = new CountDownTimer(30000, 250) {

                @Override
                public void onTick(long millisUntilFinished) {
                    long timeToUseDisplay = 350;

                    Log.d("timeToUseDisplay:", " " + timeToUseDisplay);
                    ((TextView) findViewById(R.id.buffering_percentage)).setText(calculatePercentageForLoading(millisUntilFinished, timeToUseDisplay) + "%");
                }

                @Override
                public void onFinish() {
                    // Clearing the field lets the next stream start a new countdown.
                    loadingTimer = null;
                }
            };
            loadingTimer.start();
        }
    }

    private void destroyLoadingTimerAndText() {
        // Cancels any loading countdown and puts the text back to 0%.
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }
        ((TextView) findViewById(R.id.buffering_percentage)).setText("0%");
    }

    /**
     * Zoom state: scaleFactor stays between 1 and 5. scalePosX and scalePosY are pixel offsets
     * kept between (1 - scaleFactor) times the view size and 0, so the scaled video covers the
     * view; at width 1000 and scale 2 the range is -1000 to 0.
     */
    private float scaleFactor = 1.0f;
    private float scalePosX = 0.0f;
    private float scalePosY = 0.0f;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    /**
     * scaling is true during a pinch and moving during a one-finger drag; either one makes
     * updateRedSquare draw.
     */
    private boolean scaling = false;
    private boolean moving = false;
    private ScaleGestureDetector scaleGestureDetector = null;
    private Paint scaleRectPaint = null;
    private Paint scaleTextPaint = null;
    private float textY = 0.0f;

    private void updateRedSquare(ImageView imageViewForUpdate) {
        // The overlay is cleared and shown. A bitmap the size of the TextureView then gets the
        // zoom text and a rectangle for the visible region.
        imageViewForUpdate.setImageBitmap(null);
        imageViewForUpdate.setVisibility(View.VISIBLE);
        Bitmap tempBitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        if (canvas != null) {
            Rect dst = new Rect();
            textureView.getDrawingRect(dst);
            if (scaling || moving) {
                // The zoom text, for example x2.0, is drawn at the top left.
                canvas.drawText(String.format("x%.1f", scaleFactor), 0, textY, scaleTextPaint);
                calculateScaledRect(textureView.getWidth(), textureView.getHeight());
                // The rectangle's left edge is -scalePosX / scaleFactor. At width 1000, scale 2
                // and offset -500, the left is 250 and the width term is 500, giving 250 to 750.
                canvas.drawRect(-scalePosX / scaleFactor, -scalePosY / scaleFactor, (-scalePosX / scaleFactor) + calculateScaledRect(textureView.getWidth()), (-scalePosY / scaleFactor) + calculateScaledRect(textureView.getHeight()), scaleRectPaint);
                imageViewForUpdate.draw(canvas);
                imageViewForUpdate.setImageBitmap(tempBitmap);
            }
        }
    }

    /**
     * Visible region in frame coordinates: the frame size divided by scaleFactor, with the offset
     * scaled from view to frame size and clamped so the region stays inside the frame.
     */
    private Rect calculateScaledRect(int frameWidth, int frameHeight) {
        float w = (frameWidth / scaleFactor);
        float h = (frameHeight / scaleFactor);
        float x = clamp(((float) frameWidth) * scalePosX / ((float) textureView.getWidth()), 0, frameWidth - w);
        float y = clamp(((float) frameHeight) * scalePosY /
                ((float) textureView.getHeight()), 0, frameHeight - h);
        return new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));
    }

    /**
     * Width of the visible region plus its clamped offset. Once the gesture code has clamped the
     * offset to 0 or below, the offset here is 0, so 1000 at scale 2 gives 500.
     */
    private Float calculateScaledRect(int frameWidth) {
        float w = (frameWidth / scaleFactor);
        float x = clamp(((float) frameWidth) * scalePosX / ((float) textureView.getWidth()), 0, frameWidth - w);
        return x + w;
    }

    private void initZoomForM() {
        // Touches on the TextureView go to onTouch, which feeds this detector.
        textureView.setOnTouchListener(this);
        scaleGestureDetector = new ScaleGestureDetector(textureView.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the zoom, so 1.5 then 2.0 gives 3.0. The zoom is then
                // clamped to 1 to 5, and the offsets are re-clamped to the new range.
                scaleFactor *= scaleGestureDetector.getScaleFactor();
                scaleFactor = clamp(scaleFactor, 1.0f, 5.0f);

                Matrix matrix = new Matrix();
                textureView.getTransform(matrix);
                scalePosX = clamp(scalePosX, (1.0f - scaleFactor) * textureView.getWidth(), 0.0f);
                scalePosY = clamp(scalePosY, (1.0f - scaleFactor) * textureView.getHeight(), 0.0f);
                // Scale first, then translate, so the offset is applied in view pixels after
                // scaling.
                matrix.setScale(scaleFactor, scaleFactor);
                matrix.postTranslate(scalePosX, scalePosY);
                textureView.setTransform(matrix);
                updateRedSquare((ImageView) findViewById(R.id.bitMap_view));
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });
        scaleRectPaint = new Paint();
        scaleRectPaint.setColor(Color.RED);
        scaleRectPaint.setStyle(Paint.Style.STROKE);
        // Red stroke 3 dp wide with 16 dp text. The text paint copies it with a 1 dp stroke, and
        // textY puts the text baseline 16 dp down.
        scaleRectPaint.setStrokeWidth(convertDpToPixel(3, textureView.getContext()));
        scaleRectPaint.setTextSize(convertDpToPixel(16, textureView.getContext()));
        scaleTextPaint = new Paint(scaleRectPaint);
        scaleTextPaint.setStrokeWidth(convertDpToPixel(1, textureView.getContext()));
        textY = convertDpToPixel(16, textureView.getContext());
        // Starts at the view size, and the first clamp pulls it to the upper bound of 0.
        scalePosX = textureView.getWidth();
        scalePosY = textureView.getHeight();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Created in onCreate, before any download can be queued.
     */
    private DownloadManager mgr = null;
    private long mStartTime = 0;
    /**
     * Hides the overlay for every result. On success it removes the entry at
     * "positioninfilesArrayList" from the shared list, shows the result text, deletes the local
     * copy by item id and leaves the screen.
     */
    BroadcastReceiver deleteItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProggress();
            if (intent.getExtras() != null) {
                if (intent.getBooleanExtra("success", false)) {
                    MediaFileModel deletedFile = RuntimeStatusManager.getInstance().getMediaFilesDetailsModelArrayList().remove(getIntent().getIntExtra("positioninfilesArrayList", -1));
                    Toast.makeText(VideoPlayback.this, intent.getStringExtra("resultCodeString"), Toast.LENGTH_SHORT).show();
                    deleteFromExternalStorage(deletedFile.getItemId());
                    onBackPressed();
                } else {
                    setInsightToast(R.string.there_was_an_error_deleting_this_item);
                }
            }
        }
    };

    /**
     * Applies a successful update to the current media file: "note" stores tempNote, and
     * "writeProtect" flips the read-only flag. It reads the media-file list, so it applies to
     * media-file mode.
     */
    BroadcastReceiver updateItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getBooleanExtra("success", false)) {
                    if (intent.getStringExtra("updateType").equals("note")) {
                        videoPlaybackMediaFiles.get(currentPositionInVideoArray).setNotes(tempNote);
                        setTitleInfo();
                    } else if (intent.getStringExtra("updateType").equals("writeProtect")) {
                        boolean writeProtect = videoPlaybackMediaFiles.get(currentPositionInVideoArray).isReadOnly();
                        videoPlaybackMediaFiles.get(currentPositionInVideoArray).setReadOnly(writeProtect ? false : true);
                        setTitleInfo();
                    }
                } else {
                    setInsightToast(R.string.there_was_an_error_performing_this_action);
                }
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the TextureView is handled, and every event there goes to the scale detector first.
        // Returning true consumes the event, so later events of the gesture keep arriving.
        if (view == textureView) {
            scaleGestureDetector.onTouchEvent(event);
            // Drag handling runs only when no pinch is active and the event's action index is 0.
            if (!scaling && event.getActionIndex() == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch down restarts the seek bar updater when MediaPlayer is playing,
                        // then records the drag start.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayerSeekBar.start(mMediaPlayer, timer, playback_progress_bar);
                        }
                        moving = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getX() - lastX;
                        float deltaY = event.getY() - lastY;
                        float SCROLL_AMT_FACTOR = 1.0F - (1.0F / scaleFactor);
                        // The offset moves by the drag times the zoom and is then clamped. At
                        // width 1000 and scale 2, offset -300 and a 50 px drag right give -400.
                        scalePosX -= scaleFactor * deltaX;
                        scalePosY -= scaleFactor * deltaY;
                        scalePosX = clamp(scalePosX, (1.0f - scaleFactor) * textureView.getWidth(), 0.0f);
                        scalePosY = clamp(scalePosY, (1.0f - scaleFactor) * textureView.getHeight(), 0.0f);
                        lastX = event.getX();
                        lastY = event.getY();

                        Matrix matrix = new Matrix();
                        textureView.getTransform(matrix);
                        matrix.setScale(scaleFactor, scaleFactor);
                        matrix.postTranslate(scalePosX, scalePosY);

                        // The overlay is redrawn before the new transform is set.
                        updateRedSquare((ImageView) findViewById(R.id.bitMap_view));
                        textureView.setTransform(matrix);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger hides the overlay and ends the drag.
                        findViewById(R.id.bitMap_view).setVisibility(View.GONE);
                        moving = false;
                        break;
                }
            }
            return true;
        }
        return false;
    }

}
