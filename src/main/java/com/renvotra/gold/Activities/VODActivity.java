/*
 * Shows live video from the cameras of the logged-in site, one camera per pager page, and lets the
 * user switch cameras, pick a quality, record on demand, toggle day mode, raise panics, call a
 * contact and pinch-zoom the picture. Opening a page asks the camera, through HTTP request
 * classes, to push a stream. libVLC plays UDP and RTP streams and the platform MediaPlayer plays
 * HLS, with a step down from RTP to UDP to TCP when playback does not start. Most methods share
 * the selected camera index and the current stream record. Status polls reschedule themselves
 * through handlers, each guarded by its own running flag.
 */
package com.renvotra.gold.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.ThumbnailsGridAdapter;
import com.renvotra.gold.Adapters.ThumbnailsHorizontalAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.CustomViews.BrightnessControl;
import com.renvotra.gold.Dialogs.VODStreamTuningDialog;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.DatagramReceiver;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.NetworkReceiver;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.Area;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraBitrateResponse;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GetAreasResponse;
import com.renvotra.gold.Models.GetPGMResponse;
import com.renvotra.gold.Models.RODTimeLeftResponse;
import com.renvotra.gold.Models.SDP;
import com.renvotra.gold.Models.SetStreamResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.Size;
import com.renvotra.gold.Models.TuningEncode;
import com.renvotra.gold.R;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.customs.CustomViewPager;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestAppPingStatus;
import com.renvotra.gold.volley.CameraRequestBitrateGet;
import com.renvotra.gold.volley.CameraRequestBitrateSet;
import com.renvotra.gold.volley.CameraRequestEncodeGet;
import com.renvotra.gold.volley.CameraRequestEncodeSet;
import com.renvotra.gold.volley.CameraRequestGetAreas;
import com.renvotra.gold.volley.CameraRequestGetPGM;
import com.renvotra.gold.volley.CameraRequestGetRODStatus;
import com.renvotra.gold.volley.CameraRequestRODAction;
import com.renvotra.gold.volley.CameraRequestSetPanic;
import com.renvotra.gold.volley.CameraRequestStreamKeepAlive;
import com.renvotra.gold.volley.CameraRequestStreamSet;
import com.renvotra.gold.volley.CameraRequestVODColorGet;
import com.renvotra.gold.volley.CameraRequestVODColorSet;
import com.renvotra.gold.volley.CameraRequestVODSessionSet;
import com.renvotra.gold.volley.CameraRequestVodPlay;
import com.renvotra.gold.volley.GetThumbnailsProcess;
import com.renvotra.ice4j.ice.NetworkUtils;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import pl.droidsonroids.gif.GifTextView;

import timber.log.Timber;

/**
 * The activity is its own listener for clicks, spinner selections, the record checkbox, the video
 * TextureView's surface events, touches on the preview and connectivity changes. Several callbacks
 * below therefore first check which view they were called for.
 */
public class VODActivity extends InsightBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnTouchListener,
        NetworkReceiver.OnConnectivityChangeListener {

    /**
     * Transport codes stored in StreamingData.streamingType. A TCP stream is started with a
     * VOD-play request and ends up in the HLS MediaPlayer. UDP, local UDP and both RTP types are
     * pushed by the camera after a stream-set request and are played by libVLC.
     */
    public static final int STREAMING_TYPE_TCP = 1; // tcp
    public static final int STREAMING_TYPE_UDP = 2; // udp
    public static final int STREAMING_TYPE_LOCAL_UDP = 3; // udp local
    public static final int STREAMING_TYPE_RTP_UDP = 4; // rtp udp
    public static final int STREAMING_TYPE_RTP_TCP = 5; // rtp tcp

    int counter = 0;
    /**
     * The user's mute choice, kept apart from the real player volume. Pages can then be muted for
     * a moment with setAudioStreamMuted(true, false), and the choice is applied again once a
     * player reports it is playing.
     */
    boolean audioStreamMuted = false;
    /**
     * Main-thread handler used to hide the day-mode spinner after a delay and to start the HLS
     * player a second after it is prepared.
     */
    final Handler handler = new Handler();
    /**
     * Address of the selected camera, copied by initiateVODCallParams on each page start and read
     * only when building the HLS URLs in initHlsPlayer. The stream-set and keep-alive paths read
     * addresses straight from the camera model instead.
     */
    private String ipAddress;
    private String httpPort;
    /**
     * True when the caller passed insufRights or a record-on-demand status reply carried result
     * code 4. While set, controls are disabled, startVodStreaming does nothing, and onResume skips
     * the receivers and polls.
     */
    boolean insufRights = false;

    /**
     * Filled from the matching area's panic options in startGetStatusCallForCmsInit. They default
     * to false, so the panic dialog offers nothing until that reply has arrived.
     */
    private boolean FirePanicAvailable;
    private boolean MedicalPanicAvailable;
    private boolean PolicePanicAvailable;
    ImageView arrow_indicator_white_right;
    ImageView arrow_indicator_white_left;
    /**
     * Index of the camera currently shown, within chosenSite's filtered list. It starts as the raw
     * index passed by the caller, is remapped to the filtered list, and then follows the pager
     * page.
     */
    private int initialCameraChosenForVod;

    // views

    RelativeLayout mCameraPreviewPagerContainer;

    /**
     * Adapter over the same camera list as chosenSite. Its map of created page views is how the
     * activity finds a page's TextureView and labels.
     */
    CameraPreviewPagerAdapter mCameraPreviewPagerAdapter;
    CustomViewPager mCameraPreviewPager;
    RelativeLayout videoContainer;
    private TextView recordText;
    ProgressBar rod_progress_bar;
    // fragment slider views
    private ImageView moveLeft;
    private ImageView moveRight;
    private ImageView dayModeBtn;
    private ImageView playbackMuteportrait;
    private ImageView shareBtn;
    private ImageView callBtn;
    private ImageView cmsBtn;
    private Spinner quality_names_spinner;
    private Spinner zones_names_spinner;
    private RecyclerView selectedPmListView;
    private RecyclerView thumbnailsListView;
    private GridView thumbnailsListViewLand;
    CheckBox rec_video_checkbox;
    /**
     * Copy of the logged-in site whose camera list holds only cameras with valid session data, in
     * their original order. Every camera index in this class points into that filtered list.
     */
    SitesFromDbModel chosenSite;
    /**
     * Set once the user picks a quality from the spinner, and reset in onPause. While set,
     * initHlsPlayer uses the picked quality instead of guessing from the network.
     */
    private boolean selectedQuality;
    /**
     * Recreated for each libVLC playback because its options depend on the camera type and the
     * transport. initVlcPlayer releases the previous instance before creating a new one.
     */
    private LibVLC mLibVLC;
    private org.videolan.libvlc.MediaPlayer vlcMediaPlayer;
    private MediaPlayer hlsMediaPlayer;
    private ImageView cameraPreviewImage;
    private Dialog dialogAdditionalOptions;
    /**
     * PGM data taken from RuntimeStatusManager at start-up and handed to the horizontal PGM
     * adapter.
     */
    Config_PGM[] configPgms;
    CopyOnWriteArrayList pgms;
    private TextureView textureView;
    private PgmAdapterSwitchHorizontal pgmListAdapter;
    /**
     * Position in the quality spinner: 0 Auto, 1 360P, 2 720P, 3 1080p (offered only for
     * RTP-capable cameras). getUdpQualityForStream maps it to the quality number sent to the
     * camera, and initHlsPlayer maps it to an HLS stream number.
     */
    private int selectedQualityNum;
    private String sessionId;
    private String sessionKey;
    List<String> listOfQualities;
    List<String> listOfCameraName;
    /**
     * Decides whether the loading percentage starts on a page start and whether a quality change
     * restarts the camera stream. The TCP fallback in the surface check clears it.
     */
    private boolean udpStream;
    /**
     * Copied from the camera's local ping result on each page start. It also sends quality changes
     * down the stream-restart path.
     */
    private boolean localUdpStream;
    /**
     * Last day-mode state the camera reported. A tap on the day-mode button requests the opposite
     * of this value.
     */
    private boolean isDayMode = false;
    private TextView vod_activity_Insufficient_user_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VOD RELATED STUFF
        setContentView(R.layout.vod_page);
        // Reads the raw camera index before filtering, because
        // initiateTheChosenSiteWithAvailableCams translates it into a position in the filtered
        // list.
        getChosenCameraNumberFromLastPage();
        initiateTheChosenSiteWithAvailableCams();
        setMasterPermissions();
        allowKickOut();
        initVar();
        initQualitySpinner();

        initTumbnailsCameras();

        // Keeps the display awake while this screen is in front, since no touch input is expected
        // while watching video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lifts a forced orientation once the device is held near upright, below 45 or above 315
        // degrees. After back in landscape forces portrait, the sensor can choose again. The -1
        // reported when the device lies flat also passes this test.
        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation < 45 || orientation > 315) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };

        // Posted so it runs after onCreate returns and the pager has laid out its pages, by which
        // time mPositionInspectorTimer, created further down, exists. Page 0 gets an explicit
        // start because setting the pager to the page it already shows fires no onPageSelected.
        mCameraPreviewPager.post(new Runnable() {
            @Override
            public void run() {
                mCameraPreviewPager.setCurrentItem(initialCameraChosenForVod);
                mPositionInspectorTimer.start();
                if (initialCameraChosenForVod == 0) {
                    startVodStreamingInPager(0);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    findViewById(R.id.title_fragment).setVisibility(View.GONE);
                }
            }
        });

        // Marked as not in front until onResume. startVodStreaming and the surface callback do
        // nothing while this is false, and onResume reads the change from false to true as the
        // screen appearing.
        RuntimeStatusManager.getInstance().setIsinfrontvod(false);

        // Stores "unmuted" as the user's choice and sets the mute button to its sound-on level. No
        // player exists yet, so no volume changes.
        setAudioStreamMuted(false);

        // Ticks once a second for ten seconds and restarts itself on finish, giving an endless
        // once-per-second loop. Each tick calls startVodStreaming, which opens a stream only when
        // needed. onPause and back in portrait cancel it, and onResume restarts it.
        mPositionInspectorTimer = new CountDownTimer(10 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                startVodStreaming();
            }

            @Override
            public void onFinish() {
                mPositionInspectorTimer.start();
            }
        };
    }

    /**
     * Without the extra, the index stays 0 and insufRights stays false. With the extra but no
     * integer, -1 is stored, which matches no camera in the filter and so selects the first valid
     * camera.
     */
    private void getChosenCameraNumberFromLastPage() {
        if (getIntent().getExtras() != null && getIntent().hasExtra("cameraNumber")) {
            initialCameraChosenForVod = getIntent().getIntExtra("cameraNumber", -1);
            insufRights = getIntent().getBooleanExtra("insufRights", false);
        }
    }

    /**
     * Hides the record checkbox for users who are not master on the camera or lack rights. It
     * finds the view by id because initVar has not yet bound rec_video_checkbox.
     */
    private void setMasterPermissions() {
        if (!isMasterUserInCamera() || insufRights) {
            findViewById(R.id.rec_video_checkbox).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the logged-in site field by field and keeps only cameras that pass
     * checkIfSessionKeyAndSessionIdAreValid. It then converts the caller's raw camera index to its
     * position in the filtered list. Example: cameras 0 to 3 with only 1 and 3 valid, and camera 3
     * requested: cams becomes [1, 3] and the index becomes 1. An invalid or missing requested
     * camera gives index 0.
     */
    private void initiateTheChosenSiteWithAvailableCams() {
        SitesFromDbModel siteFromDbModel;
        int siteCounter = 0;
        siteFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        chosenSite = new SitesFromDbModel();
        ArrayList<CameraFromSwanModel> cams = new ArrayList<>();
        if (siteFromDbModel != null) {
            chosenSite.setSiteLabel(siteFromDbModel.getSiteLabel());
            chosenSite.setUserName(siteFromDbModel.getUserName());
            chosenSite.setId(siteFromDbModel.getId());
            chosenSite.setSiteSwanData(siteFromDbModel.getSiteSwanData());
            chosenSite.setPanelSerialNo(siteFromDbModel.getPanelSerialNo());
            chosenSite.setPanelVersion(siteFromDbModel.getPanelVersion());
            chosenSite.setSiteServerPassword(siteFromDbModel.getSiteServerPassword());
            chosenSite.setSiteUserId(siteFromDbModel.getSiteUserId());
            if (siteFromDbModel.getCameraFromSwanModelArrayList() != null) {
                for (int j = 0; j < siteFromDbModel.getCameraFromSwanModelArrayList().size(); j++) {
                    // Stamps the original position on the model object itself. That same object is
                    // added to cams, so a filtered entry still knows its place in the full list.
                    siteFromDbModel.getCameraFromSwanModelArrayList().get(j).setIndexInArray(j);
                    if (checkIfSessionKeyAndSessionIdAreValid(siteFromDbModel.getCameraFromSwanModelArrayList().get(j))) {
                        cams.add(siteFromDbModel.getCameraFromSwanModelArrayList().get(j));
                        if (initialCameraChosenForVod == j) {
                            siteCounter = cams.size() - 1;
                        }
                    }
                }
            }
        }
        initialCameraChosenForVod = siteCounter;
        chosenSite.setCameraFromSwanModelArrayList(cams);
        // Needs chosenSite's label and camera list, so it runs only after both are set.
        actionBarInit();

        // With no usable camera the screen is closed, because every later step indexes into this
        // list.
        if (chosenSite.getCameraFromSwanModelArrayList() == null || chosenSite.getCameraFromSwanModelArrayList().size() == 0) {
            finish();
        }
    }

    /**
     * Copies the selected camera's address and session into fields for the HLS path, sets the UDP
     * flags and starts the one-off area request for panic options. It is called on every page
     * start, so these values match the current camera.
     */
    private void initiateVODCallParams() {
        ipAddress = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getIpAddress();
        httpPort = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getHttpPort();
        sessionKey = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getSessionKey();
        sessionId = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getSessionID();
        udpStream = checkIfUDPAvailable();
        // A camera that answered a local ping earlier is treated as reachable on the local
        // network.
        localUdpStream = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isLocalPingSuccess();
        startGetStatusCallForCmsInit();
    }

    /**
     * Finds the controls, wires listeners and builds the adapters. It reads chosenSite and
     * initialCameraChosenForVod, so it must run after the camera list has been filtered.
     */
    private void initVar() {
        recordText = (TextView) findViewById(R.id.record_tv_record);

        zones_names_spinner = (Spinner) findViewById(R.id.zones_names_spinner);
        quality_names_spinner = (Spinner) findViewById(R.id.vod_quality_spinner);

        moveLeft = (ImageView) findViewById(R.id.move_left);
        moveRight = (ImageView) findViewById(R.id.move_right);
        arrow_indicator_white_right = (ImageView) findViewById(R.id.arrow_indicator_white_right);
        arrow_indicator_white_left = (ImageView) findViewById(R.id.arrow_indicator_white_left);


        dayModeBtn = findViewById(R.id.dayModeButtonPortrait);
        dayModeBtn.setVisibility(View.VISIBLE);
        dayModeBtn.setOnClickListener(this);

        playbackMuteportrait = (ImageView) findViewById(R.id.playback_alarm_btn_portrait);
        // Image level 1 shows the mute button as sound on. setAudioStreamMuted switches it between
        // 1 and 0.
        playbackMuteportrait.setImageLevel(1);
        playbackMuteportrait.setOnClickListener(this);

        cmsBtn = (ImageView) findViewById(R.id.cms_btn);
        cmsBtn.setImageLevel(1);

        shareBtn = (ImageView) findViewById(R.id.share_btn);
        // Only a camera at an index above 0 whose user type is 4 gets a click listener on the
        // share button. Index 0 sets the image level without a listener.
        if (initialCameraChosenForVod > 0 && initialCameraChosenForVod < chosenSite.getCameraFromSwanModelArrayList().size()) {
            int camType = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getCpUserType();
            if (camType == 4) {
                shareBtn.setImageLevel(0);
                shareBtn.setOnClickListener(this);
            }
        } else {
            shareBtn.setImageLevel(0);
        }

        callBtn = (ImageView) findViewById(R.id.call_btn);
        callBtn.setImageLevel(1);

        moveLeft.setOnClickListener(VODActivity.this);
        moveRight.setOnClickListener(VODActivity.this);
        cmsBtn.setOnClickListener(VODActivity.this);
        callBtn.setOnClickListener(VODActivity.this);

        initSpinner();
        // Needs listOfCameraName, which initSpinner has just built, to know whether a previous or
        // next camera exists.
        initLeftRightNavigation(initialCameraChosenForVod);

        rec_video_checkbox = (CheckBox) findViewById(R.id.rec_video_checkbox);

        // Chooses the drive-enabled record icon at start. checkBoxState and onCheckedChanged later
        // switch between the play and stop icons, each with a drive and a no-drive version.
        if (chosenSite != null) {
            if (chosenSite.getCameraFromSwanModelArrayList().size() > 0) {
                if (chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isGoogleDriveEnabled()) {
                    rec_video_checkbox.setBackgroundResource(R.drawable.btn_record_play);
                }
            }
        }

        rod_progress_bar = (ProgressBar) findViewById(R.id.rod_progress);
        rec_video_checkbox.setOnCheckedChangeListener(this);

        pgms = RuntimeStatusManager.getInstance().getSelectedPGMs();
        configPgms = RuntimeStatusManager.getInstance().getConfigSelectedPGMs();

        selectedPmListView = (RecyclerView) findViewById(R.id.lvPGMs_from_vod);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getApplicationContext());
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedPmListView.setLayoutManager(horizontalLayoutManagaer);

        // Null PGM data from RuntimeStatusManager is replaced with empty collections, so the
        // adapter never receives null.
        pgmListAdapter = new PgmAdapterSwitchHorizontal(this, R.layout.pgm_row_new, (pgms == null ? new ArrayList() : pgms),
                (configPgms == null ? new Config_PGM[0] : configPgms), null, null, true);
        // Passes the caller's ipModoleOn flag to the PGM adapter and echoes it back as result code
        // 2. The previous screen gets the flag even if this screen closes before
        // ip150CommunicationFinished updates it.
        PgmAdapterSwitchHorizontal.setIpModuleOnSite(getIntent().getBooleanExtra("ipModoleOn", false));
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ipModoleOn", getIntent().getBooleanExtra("ipModoleOn", false));
        setResult(2, returnIntent);
        selectedPmListView.setAdapter(pgmListAdapter);

        thumbnailsListView = (RecyclerView) findViewById(R.id.lv_thumbnails_from_vod);

        thumbnailsListViewLand = (GridView) findViewById(R.id.lv_thumbnails_from_vod_land);

        // The landscape grid of thumbnails is never shown. The horizontal list serves portrait,
        // and togglePMGList hides it in landscape.
        thumbnailsListViewLand.setVisibility(View.GONE);
        // With insufficient rights, navigation, day mode, share, call and recording are disabled
        // here. setViewsForInsufficientUserRights handles the per-page views later.
        if (insufRights) {
            moveLeft.setEnabled(false);
            moveLeft.setImageLevel(0);
            moveRight.setEnabled(false);
            moveRight.setImageLevel(0);
            dayModeBtn.setEnabled(false);
            dayModeBtn.setVisibility(View.INVISIBLE);
            shareBtn.setEnabled(false);
            shareBtn.setImageLevel(0);
            callBtn.setEnabled(false);
            callBtn.setImageLevel(0);
            rec_video_checkbox.setEnabled(false);
        }

        mCameraPreviewPager = (CustomViewPager) findViewById(R.id.cameraPreviewPager);
        mCameraPreviewPagerContainer = (RelativeLayout) findViewById(R.id.cameraPreviewPagerContainer);
        mCameraPreviewPagerAdapter = new CameraPreviewPagerAdapter(VODActivity.this, chosenSite.getCameraFromSwanModelArrayList());
        mCameraPreviewPager.setAdapter(mCameraPreviewPagerAdapter);

        // On each page change, the local-connection attempt is switched back on after a failed
        // playback turned it off. The page start is posted because startVodStreamingInPager does
        // nothing until the pager has put the new page's view into the adapter's map.
        mCameraPreviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                mAttemptToConnectLocally = true;

                VODActivity.this.mCameraPreviewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        startVodStreamingInPager(position);
                    }
                });
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Brightness slider in landscape. It drives a translucent overlay on the current page
        // rather than the screen brightness.
        brightnessControl = (BrightnessControl) findViewById(R.id.brightnessControl);
        brightnessControlContainer = (RelativeLayout) findViewById(R.id.brightnessControlContainer);

        brightnessControl.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the slider stops the auto-hide countdown, and letting go starts it
                // again, so the panel stays while in use.
                brightnessControlDisplayCdt.cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightnessControlDisplayCdt.start();
            }
        });
        // Starts at the midpoint, which updateBrightness maps to a fully transparent overlay.
        brightnessControl.setProgress(brightnessControl.getMax() / 2);

        // Hides the brightness panel three seconds after it was shown or last released. onFinish
        // checks visibility so the countdown never toggles a hidden panel into view.
        brightnessControlDisplayCdt = new CountDownTimer(3 * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (brightnessControlContainer.getVisibility() == View.VISIBLE) {
                    toggleBrightnessControl();
                }
            }
        };
    }

    /**
     * Maps the slider to a black or white veil over the video. Below the midpoint the overlay is
     * black, at or above it white, with alpha rising in a straight line from 0 at the midpoint to
     * 230 at either end. Example with max 100: progress 25 gives black at alpha 230*|25/50-1| =
     * 115, and progress 100 gives white at 230.
     */
    void updateBrightness() {
        if (!isFinishing() && brightnessOverlay != null) {
            int max = brightnessControl.getMax();
            int separator = max / 2;
            int progress = brightnessControl.getProgress();
            int color = progress >= separator ? 255 : 0;

            progress = (int) (230 * Math.abs((progress / (max / 2.0f) - 1)));

            brightnessOverlay.setBackgroundColor(Color.argb(progress, color, color, color));
        }
    }

    /**
     * Rebinds the shared per-page view fields to the children of one pager page. After a page
     * switch they point at the new page, and the old page's views are no longer updated. The video
     * starts hidden behind the still image until playback is confirmed.
     */
    void initViewsWithParent(View parent) {
        bufferingPercentage = (TextView) parent.findViewById(R.id.buffering_percentage);
        textureView = (TextureView) parent.findViewById(R.id.textureView);
        cameraPreviewImage = (ImageView) parent.findViewById(R.id.bitMap_view);
        videoProgressSpinner = (GifTextView) parent.findViewById(R.id.progress_video);
        userRights = (TextView) parent.findViewById(R.id.editTextUserRights);
        videoContainer = (RelativeLayout) parent.findViewById(R.id.videoViewRelLay);
        streamingTypeIndicator = parent.findViewById(R.id.streamingTypeIndicator);
        brightnessOverlay = parent.findViewById(R.id.brightnessOverlay);

        textureView.setSurfaceTextureListener(this);
        textureView.setOnTouchListener(this);
        textureView.setOnClickListener(textureViewOnClickListener);

        textureView.setVisibility(View.INVISIBLE);
        cameraPreviewImage.setVisibility(View.VISIBLE);
        cameraPreviewImage.setOnTouchListener(this);
        brightnessOverlay.setVisibility(View.GONE);
        streamingTypeIndicator.setText("");

        // Applies the current slider value to the overlay of the page just bound.
        updateBrightness();
    }

    /**
     * Prepares the page at position. It mutes the players without touching the user's choice,
     * rebinds views, refreshes the title, thumbnails and spinners, and restarts the status polls.
     * It does not open the stream; the next tick of the position-inspector timer does that through
     * startVodStreaming. If the adapter has no view for the position yet, nothing happens.
     */
    void startVodStreamingInPager(int position) {
        setAudioStreamMuted(true, false);

        // Rebuilds the options menu, so the tune item matches the camera on this page.
        toggleTuningBtn();

        View view = mCameraPreviewPagerAdapter.getView(position);
        if (view != null && view.findViewById(R.id.textureView) != null) {
            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(position);

            // From here the shared index follows the page, and all later requests target this
            // camera.
            initialCameraChosenForVod = position;

            initViewsWithParent(view);
            setViewsForInsufficientUserRights();

            streamingTypeIndicator.setText("");

            actionBarInit();
            initTumbnailsCameras();
            initSpinner();

            // A camera failing the session check only gets a toast. With insufficient rights the
            // page shows the still image and the rights message but requests nothing.
            if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                if (insufRights) {
                    return;
                }

                // The quality spinner is rebuilt only when the current stream belongs to another
                // camera. Returning to the streaming camera keeps the user's quality, because
                // rebuilding resets the choice to Auto.
                if (mCurrentStreamingData == null || mCurrentStreamingData.cameraIndex != mCameraPreviewPager.getCurrentItem()) {
                    initQualitySpinner();
                }
                displayTumbOnVOD(position);

                initLeftRightNavigation(position);
                videoProgressSpinner.setVisibility(View.VISIBLE);
                bufferingPercentage.setVisibility(View.VISIBLE);

                // Drops the previous camera's record-on-demand countdown. getRodTimeLeft creates a
                // new one if this camera reports time left.
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                    downloadTimer = null;
                }

                initiateVODCallParams();
                getRodTimeLeft();

                // Resets the percentage text to 0% and stops any running counter, so UDP starts a
                // fresh 30-second count.
                destroyLoadingTimerAndText();
                if (udpStream) {
                    enableLoadingPercentage(true);
                }

                // Day-mode status is polled only when the configured device type is a camera.
                if (ConstantsData.getInstance().getCameraType().isCamera()) {
                    getDayModeStatus();
                }

                // The day-mode spinner stays visible until the first status reply hides it.
                findViewById(R.id.daymode_spinner).setVisibility(View.VISIBLE);
            } else {
                setInsiteToastMessage(R.string.vod_activity_camera_not_available);
            }
        }
    }

    /**
     * Shows the rights message in place of the loading percentage and hides the thumbnails. It
     * runs on each page start, because page views are rebound.
     */
    private void setViewsForInsufficientUserRights() {
        if (insufRights) {
            bufferingPercentage.setVisibility(View.GONE);
            userRights.setVisibility(View.VISIBLE);
            thumbnailsListView.setVisibility(View.INVISIBLE);
            findViewById(R.id.lv_thumbnails_from_vod_land).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the camera-name list, using an empty string for unnamed cameras. The list also sets
     * the left and right bounds in other methods. The listener is removed during setSelection and
     * restored 500 ms later, so the programmatic selection does not reach onItemSelected, which
     * would stop the players.
     */
    private void initSpinner() {
        //// zone names spinner
        listOfCameraName = new ArrayList<>();
        for (int i = 0; i < chosenSite.getCameraFromSwanModelArrayList().size(); i++) {
            if (chosenSite.getCameraFromSwanModelArrayList().get(i).getModuleName() != null) {
                listOfCameraName.add(chosenSite.getCameraFromSwanModelArrayList().get(i).getModuleName());
            } else {
                listOfCameraName.add("");
            }
        }
        ArrayAdapter<String> Cameras_adapter = new ArrayAdapter<>(VODActivity.this, android.R.layout.simple_spinner_item,
                listOfCameraName);
        Cameras_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zones_names_spinner.setAdapter(Cameras_adapter);
        zones_names_spinner.setOnItemSelectedListener(null);
        zones_names_spinner.setSelection(initialCameraChosenForVod);
        if (insufRights) {
            zones_names_spinner.setEnabled(false);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                zones_names_spinner.setOnItemSelectedListener(VODActivity.this);
            }
        }, 500);

        if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            zones_names_spinner.setVisibility(View.GONE);
        }
        zones_names_spinner.setVisibility(View.GONE);
    }

    /**
     * Offers Auto, 360P and 720P, plus 1080p for RTP-capable cameras, and resets the choice to
     * Auto. The listener is removed and restored 500 ms later, as in initSpinner, so the reset is
     * not taken as a user choice that restarts the stream.
     */
    private void initQualitySpinner() {
        //// quality names spinner
        listOfQualities = new ArrayList<>();
        selectedQualityNum = 0;
        listOfQualities.add("Auto");
        listOfQualities.add("360P");
        listOfQualities.add("720P");

        // Bounds-checked lookup: with a bad index the camera stays null and the spinner is
        // disabled below.
        CameraFromSwanModel camera = null;
        if (chosenSite != null && chosenSite.getCameraFromSwanModelArrayList() != null
                && initialCameraChosenForVod >= 0 && initialCameraChosenForVod < chosenSite.getCameraFromSwanModelArrayList().size()) {
            camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
        }

        if (camera != null && camera.supportsRtpStreaming()) {
            listOfQualities.add("1080p");
        }

        ArrayAdapter<String> qualitiesAdapter = new ArrayAdapter<>(VODActivity.this,
                R.layout.spinner_item_quality,
                listOfQualities);
        qualitiesAdapter
                .setDropDownViewResource(R.layout.spinner_item_quality);
        quality_names_spinner.setAdapter(qualitiesAdapter);
        quality_names_spinner.setOnItemSelectedListener(null);
        quality_names_spinner.setBottom(0);
        quality_names_spinner.setDropDownVerticalOffset(120);
        quality_names_spinner.setSelection(0);
        quality_names_spinner.setBackgroundResource(R.drawable.button_blank);

        // Quality can be changed only with sufficient rights, on API 23 or later, and for cameras
        // whose type is not HD89.
        if (!insufRights && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && camera != null && !camera.getType().equals(ModuleType.HD89)) {
            quality_names_spinner.setEnabled(true);
        } else {
            quality_names_spinner.setEnabled(false);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                quality_names_spinner.setOnItemSelectedListener(VODActivity.this);
            }
        }, 500);
    }

    /**
     * Arrows show only in landscape with sufficient rights: left when a previous camera exists,
     * right when a next one does. Example with 3 cameras at position 2: left on, right off. In
     * portrait both are hidden and their images set to level 0.
     */
    private void initLeftRightNavigation(int position) {
        if (!insufRights && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (listOfCameraName.size() > 1 && position > 0) {
                moveLeft.setImageLevel(1);
                arrow_indicator_white_left.setVisibility(View.VISIBLE);
            } else {
                moveLeft.setImageLevel(0);
                arrow_indicator_white_left.setVisibility(View.GONE);
            }
            if (position >= 0 && position < listOfCameraName.size() - 1) {
                moveRight.setImageLevel(1);
                arrow_indicator_white_right.setVisibility(View.VISIBLE);
            } else {
                moveRight.setImageLevel(0);
                arrow_indicator_white_right.setVisibility(View.GONE);
            }
        } else {
            arrow_indicator_white_right.setVisibility(View.GONE);
            arrow_indicator_white_left.setVisibility(View.GONE);
            moveLeft.setImageLevel(0);
            moveRight.setImageLevel(0);
        }
    }

    /**
     * Fetches the areas from the selected camera and copies the panic options of the first area
     * whose id matches the logged-in site's area id. The flags keep their old values when the
     * reply lacks options, the area is absent or the screen is finishing.
     */
    private void startGetStatusCallForCmsInit() {
        CameraFromSwanModel ip150Module = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
        CameraRequestGetAreas getAllAreasRequest = new CameraRequestGetAreas(ip150Module, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (!isFinishing()) {
                    GetAreasResponse allAreasResponse = GetAreasResponse.fromJSON(response.data, GetAreasResponse.class);
                    if (allAreasResponse != null && allAreasResponse.areas != null) {
                        for (Area allAreas : allAreasResponse.areas) {
                            if (allAreas.id == RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getAreaId()) {
                                if ((allAreas.options != null) && (allAreas.options.panic != null)) {
                                    FirePanicAvailable = allAreas.options.panic.fire;
                                    MedicalPanicAvailable = allAreas.options.panic.medical;
                                    PolicePanicAvailable = allAreas.options.panic.emergency;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
        getAllAreasRequest.execute(this);
    }

    /**
     * Keeps a single record-on-demand poll chain. Only the delayed retry clears it, so calls made
     * while a request is pending are ignored.
     */
    boolean mIsRODTimeLeftRunning = false;

    /**
     * Polls the selected camera's record-on-demand status every five seconds while the screen is
     * in front. The camera index is captured with the request, and a reply is applied only if the
     * page has not changed since. The retry is scheduled even after a failed reply. Once the
     * screen is paused, the next retry fails the guard and the chain ends until onResume calls
     * this again.
     */
    void getRodTimeLeft() {
        if (!isFinishing() && !activityPaused() && !mIsRODTimeLeftRunning) {
            mIsRODTimeLeftRunning = true;

            int cameraIndex = initialCameraChosenForVod;
            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex);
            CameraRequestGetRODStatus getRODStatus = new CameraRequestGetRODStatus(camera, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (response.isSuccess()) {
                        RODTimeLeftResponse rodTimeLeftResponse = BasicConvertibleObject.fromJSON(response.data, RODTimeLeftResponse.class);

                        // A missing Result-Code header reads as -1, which is neither the rights
                        // error 4 nor success 0, so such a reply changes nothing.
                        int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                        boolean insuffRights = resultCode == 4;

                        if (cameraIndex == initialCameraChosenForVod) {
                            if (insuffRights) {
                                vod_activity_Insufficient_user_right = userRights;
                                vod_activity_Insufficient_user_right.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.vod_activity_Insufficient_user_rights)));
                                userRights.setVisibility(View.VISIBLE);
                                insufRights = true;
                            } else if (resultCode == 0 && rodTimeLeftResponse != null) {
                                setRODProgress(rodTimeLeftResponse.getTimeLeft());
                            }
                        }
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsRODTimeLeftRunning = false;
                            getRodTimeLeft();
                        }
                    }, 5 * 1000);
                }
            });

            getRODStatus.execute(this);
        }
    }

    /**
     * Queues two requests for the selected camera: first one that enables its VOD session state,
     * then the color mode. lastStatus ends up holding the result of the last request to complete,
     * and only a failure there shows the general-error toast. The day-mode button gets its image
     * and enabled state back from the next status poll, not from here.
     */
    private void dayModeSwitch(boolean dayMode) {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);

        BasicIterativeRequestSet set = new BasicIterativeRequestSet();

        set.addRequest(new CameraRequestVODSessionSet(camera, null).requestVodSessionState(true));
        set.addRequest(new CameraRequestVODColorSet(camera, dayMode, null));

        set.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            boolean lastStatus = false;

            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response) {
                int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                lastStatus = (resultCode == 0);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!lastStatus) {
                    Toast.makeText(getApplicationContext(), TranslationManager.getString((R.string.there_was_a_general_error_with_the_request)), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps a single day-mode poll chain. It is cleared just before each retry, so repeated page
     * starts do not start parallel chains.
     */
    boolean mGetDayModeStatusRunning = false;

    /**
     * Polls day mode every 2 s. A reply for another camera restarts the loop for the current one. On
     * sets image level 3, off 0. Malformed JSON is ignored, but the spinner still hides and the
     * button re-enables.
     */
    private void getDayModeStatus() {
        if (!isFinishing() && !activityPaused() && !mGetDayModeStatusRunning) {
            mGetDayModeStatusRunning = true;

            // Captured so the reply can tell whether the page changed while the request was out.
            int cameraIndex = initialCameraChosenForVod;
            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex);
            CameraRequestVODColorGet getColor = new CameraRequestVODColorGet(camera, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    // If the screen is finishing, the immediate retry in the else branch stops at
                    // the guard above, so the chain ends instead of looping.
                    if (!isFinishing() && cameraIndex == initialCameraChosenForVod) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.data);
                                isDayMode = jsonObject.getBoolean("VodColorState");
                                dayModeBtn.setImageLevel(isDayMode ? 3 : 0);
                            } catch (Exception e) {
                            }
                        }

                        findViewById(R.id.daymode_spinner).setVisibility(View.GONE);
                        dayModeBtn.setEnabled(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGetDayModeStatusRunning = false;
                                getDayModeStatus();
                            }
                        }, 2 * 1000);
                    } else {
                        mGetDayModeStatusRunning = false;
                        getDayModeStatus();
                    }
                }
            });

            getColor.execute(this);
        }
    }

    /**
     * Shows the camera's stored still image over the video and hides the brightness overlay until
     * playback reveals the TextureView.
     */
    private void displayTumbOnVOD(int position) {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(position);
        if (camera != null && cameraPreviewImage != null) {
            cameraPreviewImage.setVisibility(View.VISIBLE);
            brightnessOverlay.setVisibility(View.GONE);

            cameraPreviewImage.setImageBitmap(camera.getBitmap(true));
        }
    }

    /**
     * Builds a fresh LibVLC and player for the selected camera and picks the source from the
     * current stream record. RTP over UDP uses the saved SDP file when it exists, RTP over TCP
     * uses the RTSP URL the camera returned, and anything else uses the UDP address stored in
     * RuntimeStatusManager. HD89 cameras get a 400 ms network cache instead of 1000 ms, and audio
     * gain 8.
     */
    private void initVlcPlayer(SurfaceTexture surface) {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);

        int streamingType = mCurrentStreamingData != null ? mCurrentStreamingData.streamingType : -1;
        boolean streamingLocal = mCurrentStreamingData != null ? mCurrentStreamingData.isLocal : false;

        ArrayList<String> options = new ArrayList<>();
        options.add("--audio-time-stretch");
        options.add("-vvv");
        options.add("--swscale-mode=0");
        options.add("--network-caching=" + (camera.getType().equals(ModuleType.HD89) ? "400" : "1000"));
        options.add("--avcodec-hw=any");
        options.add("--avcodec-fast");
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");

        if (camera.getType().equals(ModuleType.HD89)) {
            options.add("--gain=8");
        }

        // Makes libVLC pull the RTSP session over TCP instead of asking for UDP transport.
        if (streamingType == STREAMING_TYPE_RTP_TCP) {
            options.add("--rtsp-tcp");
        }

        // Only one LibVLC instance is kept. The old one is released before a new one is built with
        // this stream's options.
        if (mLibVLC != null) {
            mLibVLC.release();
        }
        mLibVLC = new LibVLC(getApplicationContext(), options);

        vlcMediaPlayer = new org.videolan.libvlc.MediaPlayer(mLibVLC);

        // The SDP file is looked up only for RTP over UDP. For other types sdpPath stays null,
        // which also keeps the missing-file toast at the end from showing.
        File sdpPath = streamingType == STREAMING_TYPE_RTP_UDP ? SetStreamResponse.getSdpFile(VODActivity.this, camera.getSerialNumber()) : null;

        Media media;

        if (streamingType == STREAMING_TYPE_RTP_UDP && sdpPath != null && sdpPath.exists()) {
            media = new Media(mLibVLC, Uri.parse("file://" + sdpPath.getAbsolutePath()));
        } else {
            if (streamingType == STREAMING_TYPE_RTP_TCP && !TextUtils.isEmpty(mTuningEncode.tcpUrl)) {
                media = new Media(mLibVLC, Uri.parse(mTuningEncode.tcpUrl));
            } else {
                String address = RuntimeStatusManager.getInstance().getUdpAddress().replace("/", "");
                media = new Media(mLibVLC, Uri.parse("udp://@" + address));
            }
        }

        media.setHWDecoderEnabled(true, true);
        options.add("--network-caching=" + (camera.getType().equals(ModuleType.HD89) ? "400" : "1000"));
        // Zero clock jitter and no clock synchro let libVLC show frames as they arrive instead of
        // pacing them.
        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");
        media.addOption(":codec=all");

        if (camera.getType().equals(ModuleType.HD89)) {
            media.addOption(":gain=8");
        }

        vlcMediaPlayer.setMedia(media);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vlcMediaPlayer.setAspectRatio(null);
        } else {
            vlcMediaPlayer.setAspectRatio(null);
        }

        vlcMediaPlayer.setScale(0);

        // Only Playing changes the screen. It applies the user's mute choice again, now that the
        // player is playing and setVolume takes effect, and removes this listener so later events
        // are ignored. It also hides the loading views, sizes the output and stops the percentage
        // counter. Opening and buffering are only logged with their delay from vlcStartTime.
        vlcMediaPlayer.setEventListener(new org.videolan.libvlc.MediaPlayer.EventListener() {
            @Override
            public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
                long ms = Calendar.getInstance().getTimeInMillis();

                switch (event.type) {
                    case org.videolan.libvlc.MediaPlayer.Event.Opening:
                        Timber.e("VLC * opening * " + ms);
                        Timber.e("VLC * opening from start = " + (ms - vlcStartTime));
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Buffering:
                        Timber.e("VLC * buffering " + event.getBuffering() + " * " + ms);
                        if (event.getBuffering() == 100f && vlcStartTime > 0) {
                            Timber.e("VLC * buffering delay = " + (ms - vlcStartTime));
                        }
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Playing:
                        setAudioStreamMuted(audioStreamMuted);

                        vlcMediaPlayer.setEventListener(null);

                        videoProgressSpinner.setVisibility(View.GONE);
                        bufferingPercentage.setVisibility(View.GONE);

                        updateVlcOutputSize();

                        destroyLoadingTimerAndText();

                        Timber.e("VLC * playing * " + ms);
                        Timber.e("VLC * playing from start " + (ms - vlcStartTime));
                        break;
                    default:
                        break;
                }
            }
        });
        // The player has been given the media, so this method's own handle is released here.
        media.release();

        // The output surface must be attached before play(), or libVLC has nowhere to render the
        // decoded video.
        IVLCVout vlcVout = vlcMediaPlayer.getVLCVout();
        vlcVout.setVideoSurface(surface);
        vlcVout.attachViews();

        vlcMediaPlayer.play();

        vlcMediaPlayer.setScale(0);

        // Resizes the pager container for the current orientation once playback is started.
        updatePlaybackTextureViewSize();

        if (sdpPath != null && !sdpPath.exists()) {
            Toast.makeText(VODActivity.this, "SDP file missing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Waits 100 ms so the TextureView has its new size. It then sets the aspect (free in
     * landscape, 14:9 in portrait), scale 0 for best fit, and an output window matching the view.
     * It runs when playback starts and on each surface size change.
     */
    void updateVlcOutputSize() {
        if (textureView != null) {
            textureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vlcMediaPlayer != null && vlcMediaPlayer.getVLCVout() != null) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            vlcMediaPlayer.setAspectRatio(null);
                        } else {
                            vlcMediaPlayer.setAspectRatio("14:9");
                        }
                        vlcMediaPlayer.setScale(0);
                        vlcMediaPlayer.getVLCVout().setWindowSize(textureView.getWidth(), textureView.getHeight());
                    }
                }
            }, 100);
        }
    }

    /**
     * In landscape the screen goes full-screen: thumbnails and title are hidden, the container
     * fills its parent, paging follows the zoom level, and an open tuning dialog is dismissed. In
     * portrait the action bar returns, paging is off, and the container height follows a 14:9
     * ratio of the screen width. Example: a 1080-pixel-wide screen gives 1080*9/14 = 694 pixels
     * after integer division.
     */
    void updatePlaybackTextureViewSize() {
        mCameraPreviewPagerContainer.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraPreviewPagerContainer.getLayoutParams();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideStatusBar();
                    thumbnailsListView.setVisibility(View.GONE);
                    findViewById(R.id.title_fragment).setVisibility(View.GONE);
                    enableDisablePager(scaleFactor);
                    lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                    if (mVodStreamTuningDialog != null && mVodStreamTuningDialog.isShowing()) {
                        mVodStreamTuningDialog.dismiss();
                    }
                } else {
                    showStatusBar();
                    thumbnailsListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.title_fragment).setVisibility(View.VISIBLE);
                    mCameraPreviewPager.setPagingEnabled(false);

                    String codeSize = "14:9";
                    boolean set = false;

                    if (codeSize != null) {
                        String[] parts = codeSize.split(":");
                        if (parts.length == 2) {
                            int one = UtilsKt.getInt(parts[0], 0);
                            int two = UtilsKt.getInt(parts[1], 0);

                            lp.height = UtilsKt.getScreenSize(VODActivity.this).widthPixels * two / one;
                            set = true;
                        }
                    }

                    if (!set) {
                        lp.height = (int) getResources().getDimension(R.dimen.vod_activity_camera_preview_height);
                    }
                }

                mCameraPreviewPagerContainer.setLayoutParams(lp);
                mCameraPreviewPagerContainer.requestLayout();
            }
        });
    }

    /**
     * Turns the spinner position into the quality number sent to the camera. Auto picks 1080 for
     * RTP-capable cameras; otherwise it gives 7200 on Wi-Fi or 4G mobile and 360 when offline or
     * on slower mobile networks. Example: Auto, a camera without RTP, on 3G gives 360.
     */
    private int getUdpQualityForStream() {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
        int quality;

        switch (selectedQualityNum) {
            case 0:
                if (camera.supportsRtpStreaming()) {
                    quality = 1080;
                } else {
                    if (!isNetworkConnected(this) || (!isConnectedWifi(this) && !(isConnectedMobile(this) && getNetworkType(this).equals("4g")))) {
                        quality = 360;
                    } else {
                        quality = 7200;
                    }
                }
                break;
            case 1:
                quality = 360;
                break;
            case 2:
                quality = 7200;
                break;
            case 3:
                quality = 1080;
                break;
            default:
                quality = 7200;
        }

        return quality;
    }

    /**
     * Runs on every tick of the position-inspector timer. It opens a stream only when no request
     * is pending, the screen is in front, rights allow it, and the current stream is missing,
     * belongs to another page, has another quality or is flagged for restart. RTP over UDP is
     * requested only for RTP-capable cameras at quality 1080; all other cases ask for plain UDP.
     */
    void startVodStreaming() {
        int cameraIndex = initialCameraChosenForVod;
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex);

        if (!insufRights && !mIsVodRequestRunning && !isFinishing() && RuntimeStatusManager.getInstance().isIsinfrontvod()) {
            int quality = getUdpQualityForStream();

            if (mCurrentStreamingData == null || mCurrentStreamingData.cameraIndex != mCameraPreviewPager.getCurrentItem() ||
                    mCurrentStreamingData.quality != quality || mCurrentStreamingData.restart) {

                if (mCurrentStreamingData != null) {
                    // Clears the restart flag before reopening, so one connectivity change causes
                    // a single reopen.
                    mCurrentStreamingData.restart = false;
                }

                toggleUdpStreaming(cameraIndex, camera.supportsRtpStreaming() && quality == 1080 ? STREAMING_TYPE_RTP_UDP : STREAMING_TYPE_UDP, quality, true);
            }
        }
    }

    /**
     * TCP path. It records a TCP stream for the camera at position, with the camera's own address
     * and port as target, and asks the camera to play VOD. On the reply it switches the view to
     * playback, which for TCP means the HLS MediaPlayer, and starts the keep-alive loop. A pending
     * surface check from an earlier libVLC attempt is cancelled first, so it cannot start another
     * fallback.
     */
    void startTcpStreaming(final int position, final int quality) {
        if (position >= 0) {
            if (mTextureViewPostRunnable != null) {
                textureView.removeCallbacks(mTextureViewPostRunnable);
                mTextureViewPostRunnable = null;
            }

            // Stops position-inspector ticks from opening another stream until the reply arrives.
            mIsVodRequestRunning = true;

            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(position);
            String ipAddress = camera.getIpAddress();
            String httpPort = camera.getHttpPort();
            String sessionKey = camera.getSessionKey();
            String sessionId = camera.getSessionID();

            mCurrentStreamingData = new StreamingData(position, quality, STREAMING_TYPE_TCP, ipAddress, httpPort);

            CameraRequestVodPlay vodPlay = new CameraRequestVodPlay(ipAddress, httpPort, sessionId, sessionKey, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    Timber.e("VOD TCP STREAMING * " + response.data);
                    setVodStreamingForM(false);

                    toggleKeepAlive(true);

                    mIsVodRequestRunning = false;

                    updateStreamingTypeIndicator();
                }
            });

            vodPlay.execute(this);
        }
    }

    /**
     * Closing the stream clears mCurrentStreamingData when the camera confirms, so after the page
     * restart the next tick opens a new stream at the new quality.
     */
    private void changeUdpStreamQuality() {
        stopPlayback();
        startVodStreamingInPager(mCameraPreviewPager.getCurrentItem());
    }

    private CountDownTimer downloadTimer;

    /**
     * Shows how far a record-on-demand clip has run: progress is 120 minus the seconds the camera
     * reports left. A local one-second countdown keeps adding 1 and rewriting the mm:ss label
     * between polls. Example: 75 seconds left gives progress 45, and a tick later 46, shown as
     * 00:46. A report of zero clears the bar, the label and the countdown and unchecks the box.
     */
    private void setRODProgress(int timeFromCameraInSecond) {
        if (timeFromCameraInSecond != 0) {
            // Only one countdown runs. Later polls only correct the progress value and do not
            // restart the 120-second timer.
            if (downloadTimer == null) {
                downloadTimer = new CountDownTimer(120 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        rod_progress_bar.setProgress(rod_progress_bar.getProgress() + 1);
                        recordText.setText(UtilsKt.stringFormat("%02d", rod_progress_bar.getProgress() / 60) + ":" + UtilsKt.stringFormat("%02d", rod_progress_bar.getProgress() % 60));
                    }

                    @Override
                    public void onFinish() {
                        rod_progress_bar.setProgress(0);
                        downloadTimer.cancel();
                        downloadTimer = null;
                        recordText.setText("");
                    }
                }.start();
            }
            rod_progress_bar.setProgress(120 - timeFromCameraInSecond);
            // A report of the full 120 seconds left sets progress 0; the label shows 00:00 until
            // the first tick writes it.
            if (rod_progress_bar.getProgress() == 0) {
                recordText.setText("00:00");
            }
            checkBoxState(true);
        } else {
            rod_progress_bar.setProgress(0);
            recordText.setText("");
            checkBoxState(false);

            if (downloadTimer != null) {
                downloadTimer.cancel();
                downloadTimer = null;
            }
        }
    }

    /**
     * Sets the checkbox and its icon with the listener removed, so showing the camera's recording
     * state does not send another start or stop request. The icon is stop while recording and play
     * otherwise, each in a drive or no-drive version.
     */
    private void checkBoxState(boolean flag) {
        rec_video_checkbox.setOnCheckedChangeListener(null);
        rec_video_checkbox.setChecked(flag);

        if (flag) {
            rec_video_checkbox.setBackgroundResource(chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isGoogleDriveEnabled() ? R.drawable.btn_record_stop : R.drawable.btn_record_stop_no_drive);
        } else {
            rec_video_checkbox.setBackgroundResource(chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isGoogleDriveEnabled() ? R.drawable.btn_record_play : R.drawable.btn_record_play_no_drive);
        }

        rec_video_checkbox.setOnCheckedChangeListener(this);
    }

    /**
     * Starts playback on the current page's TextureView for whatever mCurrentStreamingData
     * describes. If the surface already exists, the old players are stopped and
     * onSurfaceTextureAvailable is called directly, because the framework calls it only when a
     * surface is first created. Otherwise that callback arrives when the view gets its surface.
     */
    private synchronized void setVodStreamingForM(boolean udpStream) {
        if (textureView == null) {
            // The page view is looked up only when no page has been bound yet, for example before
            // the first page start.
            textureView = ((TextureView) mCameraPreviewPagerAdapter.getView(mCameraPreviewPager.getCurrentItem()).findViewById(R.id.textureView));
        }

        textureView.setSurfaceTextureListener(this);

        enableLoadingPercentage(udpStream);

        if (textureView.isAvailable()) {
            textureView.setVisibility(View.GONE);

            stopVlcPlayer();
            stopHlsPlayer();
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }

        textureView.setVisibility(View.VISIBLE);

        initZoomForM();

        updateStreamingTypeIndicator();
    }

    /**
     * Starts a 30-second loading counter that updates four times a second, unless one is already
     * running. For UDP, timeToUseDisplayPercentage is set to 90 before being passed to
     * calculatePercentageForLoading; other calls keep its earlier value, which is 0 until a UDP
     * call sets it.
     */
    private void enableLoadingPercentage(boolean udpStream) {
        if (udpStream) {
            timeToUseDisplayPercentage = 90;
        }

        if (loadingTimer == null) {
            loadingTimer = new CountDownTimer(30 * 1000, 250) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("timeToUseDisplay:", " " + timeToUseDisplayPercentage);
                    bufferingPercentage.setText(calculatePercentageForLoading(millisUntilFinished, timeToUseDisplayPercentage) + "%");
                }

                @Override
                public void onFinish() {
                    // Cleared on finish so the next call can start a new counter.
                    loadingTimer = null;
                }
            }.start();
        }
    }

    /**
     * Sets up pinch-to-zoom on the video. Scale stays between 1x and 5x, and the image is moved so
     * it never leaves part of the view uncovered. State kept across gestures: scaleFactor,
     * previewOrigin as the top-left offset lying between view size times (1 - scale) and 0, and
     * previewSize as the scaled size.
     */
    private void initZoomForM() {
        textureView.setOnTouchListener(this);

        previewOrigin = new Point(0, 0);
        previewSize = new Size(textureView.getWidth(), textureView.getHeight());

        scaleGestureDetector = new ScaleGestureDetector(textureView.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float x = scaleGestureDetector.getFocusX();
                float y = scaleGestureDetector.getFocusY();
                // Builds up the gesture's step factors into the total scale. Example: two steps of
                // 1.2 from 1x give 1.44, and any product above 5 is held at 5.
                scaleFactor *= VODActivity.this.scaleGestureDetector.getScaleFactor();
                scaleFactor = clamp(scaleFactor, 1.0f, 5.0f);

                Point origin = new Point(previewOrigin.x, previewOrigin.y);
                Size size = new Size((int) (textureView.getWidth() * scaleFactor), (int) (textureView.getHeight() * scaleFactor));
                // Half the growth in size is subtracted from the origin, so the zoom stays
                // centred, and then the distance the focus point moved since the last event is
                // added. Example: a 1000-pixel-wide view going from 1x to 1.5x grows by 500, so
                // origin.x moves by -250.
                int deltaWidth = previewSize.width - size.width;
                int deltaHeight = previewSize.height - size.height;
                deltaWidth = deltaWidth / 2;
                deltaHeight = deltaHeight / 2;
                int centerDeltaX = (int) (x - scalingCenter.x);
                int centerDeltaY = (int) (y - scalingCenter.y);
                origin.x += deltaWidth + centerDeltaX;
                origin.y += deltaHeight + centerDeltaY;
                // Keeps the scaled image covering the view. At 1.5x on a 1000-pixel view, origin.x
                // must lie between -500 and 0, and at 1x both bounds are 0.
                origin.x = (int) clamp(origin.x, (textureView.getWidth() * (1 - scaleFactor)), 0);
                origin.y = (int) clamp(origin.y, (textureView.getHeight() * (1 - scaleFactor)), 0);

                Matrix matrix = new Matrix();
                textureView.getTransform(matrix);
                // setScale replaces what getTransform put in the matrix, so the scale is applied
                // as a total and not multiplied again; the translation then places the scaled
                // image.
                matrix.setScale(scaleFactor, scaleFactor);
                matrix.postTranslate(origin.x, origin.y);
                textureView.setTransform(matrix);

                previewOrigin = origin;
                previewSize = new Size((int) (textureView.getWidth() * scaleFactor), (int) (textureView.getHeight() * scaleFactor));

                scalingCenter = new Point((int) x, (int) y);
                updateRedSquare(cameraPreviewImage);

                // Zooming in locks page swipes, and returning to exactly 1x in landscape frees
                // them again.
                enableDisablePager(scaleFactor);

                return true;
            }

            // Hides the still image and shows the brightness overlay. updateRedSquare later reuses
            // the same ImageView to show the zoom label.
            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                cameraPreviewImage.setVisibility(View.GONE);
                brightnessOverlay.setVisibility(View.VISIBLE);

                scaling = true;
                float x = scaleGestureDetector.getFocusX();
                float y = scaleGestureDetector.getFocusY();
                scalingCenter = new Point((int) x, (int) y);
                return true;
            }

            // Resets the pan anchor to -1, so the first one-finger move after a pinch sets a new
            // anchor instead of jumping.
            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                scaling = false;
                scalingCenter = null;
                lastX = -1;
                lastY = -1;
            }
        });

        // Red stroke and text sized in dp, so the zoom label looks the same on different screen
        // densities.
        scaleRectPaint = new Paint();
        scaleRectPaint.setColor(Color.RED);
        scaleRectPaint.setStyle(Paint.Style.STROKE);
        scaleRectPaint.setStrokeWidth(convertDpToPixel(3, textureView.getContext()));
        scaleRectPaint.setTextSize(convertDpToPixel(16, textureView.getContext()));
        scaleTextPaint = new Paint(scaleRectPaint);
        scaleTextPaint.setStrokeWidth(convertDpToPixel(1, textureView.getContext()));
        textY = convertDpToPixel(16, textureView.getContext());
    }

    private Paint scaleTextPaint = null;
    private Paint scaleRectPaint = null;
    private float textY = 0;

    /**
     * Swiping between cameras is allowed only in landscape and only at exactly 1x. At any other
     * zoom, and in portrait, paging is off and both arrows are hidden. At 1x the arrows follow the
     * same rules as initLeftRightNavigation.
     */
    private void enableDisablePager(float factor) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (factor == 1.0) {
                mCameraPreviewPager.setPagingEnabled(true);

                if (listOfCameraName.size() > 1 && initialCameraChosenForVod > 0) {
                    arrow_indicator_white_left.setVisibility(View.VISIBLE);
                }

                if (initialCameraChosenForVod >= 0 && initialCameraChosenForVod < listOfCameraName.size() - 1) {
                    arrow_indicator_white_right.setVisibility(View.VISIBLE);
                }
            } else {
                mCameraPreviewPager.setPagingEnabled(false);
                arrow_indicator_white_left.setVisibility(View.INVISIBLE);
                arrow_indicator_white_right.setVisibility(View.INVISIBLE);
            }
        } else {
            mCameraPreviewPager.setPagingEnabled(false);
            arrow_indicator_white_left.setVisibility(View.INVISIBLE);
            arrow_indicator_white_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws the current zoom as text such as x2.5 at the top-left of a view-sized transparent
     * bitmap and shows it in the preview ImageView. It draws only while a pinch or pan is active,
     * and it creates a new full-size bitmap on each call, which happens on every pinch step and
     * pan move.
     */
    private void updateRedSquare(ImageView image) {
        if (image != null && textureView != null && textureView.getWidth() > 0) {
            image.setImageBitmap(null);
            image.setVisibility(View.VISIBLE);
            Bitmap bitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            try {
                Rect viewRect = new Rect();
                textureView.getDrawingRect(viewRect);

                if (scaling || moving) {
                    canvas.drawText(UtilsKt.stringFormat("x%.1f", scaleFactor), 0, textY, scaleTextPaint);

                    image.draw(canvas);
                    image.setImageBitmap(bitmap);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three-second playback check posted on the TextureView. It is kept so stopPlayback,
     * startTcpStreaming and a new surface can cancel it before it runs a fallback.
     */
    Runnable mTextureViewPostRunnable;

    /**
     * Applies a user quality choice. For UDP streams it closes the stream and restarts the page,
     * so the next timer tick reopens at the new quality. For the HLS path it only restarts the
     * player, which reads selectedQualityNum to pick the playlist.
     */
    void onVodQualitySpinnerChanged() {
        int selectedQuality = quality_names_spinner.getSelectedItemPosition();

        quality_names_spinner.setBackgroundResource(R.drawable.button_blank);
        // From now until onPause, initHlsPlayer follows the chosen quality instead of guessing
        // from the network.
        this.selectedQuality = true;
        videoProgressSpinner.setVisibility(View.VISIBLE);
        bufferingPercentage.setVisibility(View.VISIBLE);
        if (udpStream || localUdpStream) {
            selectedQualityNum = selectedQuality;
            changeUdpStreamQuality();
            destroyLoadingTimerAndText();
            enableLoadingPercentage(udpStream);
        } else {
            selectedQualityNum = selectedQuality;
            setVodStreamingForM(false);
        }
    }

    /**
     * stop() can throw when the player is in a state that does not allow it, so the exception is
     * caught. The field is set to null either way, and nothing later touches the released player.
     */
    void stopHlsPlayer() {
        if (hlsMediaPlayer != null) {
            try {
                hlsMediaPlayer.stop();
                hlsMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            hlsMediaPlayer = null;
        }
    }

    /**
     * Same pattern for libVLC. The field becomes null so setAudioStreamMuted and playbackStarted
     * see that no player is active.
     */
    void stopVlcPlayer() {
        if (vlcMediaPlayer != null) {
            try {
                vlcMediaPlayer.stop();
                vlcMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            vlcMediaPlayer = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Another interface callback
    }

    /**
     * Any spinner selection stops both players first. Only the quality spinner, recognised through
     * the parent id of the selected view, then reconnects; other spinners do nothing more.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        stopAndReleaseAllPlayers(false);
        if (view != null && view.getParent() instanceof Spinner && ((Spinner) view.getParent()).getId() == R.id.vod_quality_spinner) {
            onVodQualitySpinnerChanged();
        }
    }

    /**
     * A user tap starts or stops record-on-demand and changes the icon at once. The checkbox is
     * then disabled for 2 seconds with its listener removed, so quick repeated taps cannot send
     * overlapping start and stop requests. On stop, the local countdown is dropped at once instead
     * of waiting for the next poll.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            startRod();
            rec_video_checkbox.setEnabled(false);
            rec_video_checkbox.setBackgroundResource(chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isGoogleDriveEnabled() ? R.drawable.btn_record_stop : R.drawable.btn_record_stop_no_drive);
            rec_video_checkbox.setOnCheckedChangeListener(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rec_video_checkbox.setEnabled(true);
                    rec_video_checkbox.setOnCheckedChangeListener(VODActivity.this);
                }
            }, 2000);
        } else {
            stopRod();
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
            downloadTimer = null;
            rec_video_checkbox.setEnabled(false);
            rec_video_checkbox.setOnCheckedChangeListener(null);
            rec_video_checkbox.setBackgroundResource(chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).isGoogleDriveEnabled() ? R.drawable.btn_record_play : R.drawable.btn_record_play_no_drive);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rec_video_checkbox.setEnabled(true);
                    rec_video_checkbox.setOnCheckedChangeListener(VODActivity.this);
                }
            }, 2000);
        }
    }

    /**
     * Action code 0 is a start; setRODAction groups it with 3.
     */
    private void startRod() {
        setRODAction(0);
    }

    /**
     * Action code 1 is a stop; setRODAction groups it with 4.
     */
    private void stopRod() {
        setRODAction(1);
    }

    /**
     * Sends a record-on-demand action for the selected camera. On success, actions 0 and 3 restart
     * the bar as if the full 120 seconds were left, and actions 1 and 4 clear it. A failed 0 or 3
     * shows the cannot-start toast. This class sends only 0 and 1.
     */
    void setRODAction(final int action) {
        if (!isFinishing()) {
            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
            CameraRequestRODAction rodActionRequest = new CameraRequestRODAction(camera, action, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (!isFinishing()) {
                        if (CameraRequestRODAction.isSuccess(response)) {
                            if (Arrays.asList(0, 3).contains(action)) {
                                rod_progress_bar.setProgress(0);
                                recordText.setText("");
                                // With 120 seconds left, setRODProgress sets progress 0, shows
                                // 00:00 and starts the countdown if none is running.
                                setRODProgress(120);
                            } else if (Arrays.asList(1, 4).contains(action)) {
                                rod_progress_bar.setProgress(0);
                                recordText.setText("");
                            }
                        } else {
                            if (Arrays.asList(0, 3).contains(action)) {
                                setInsiteToastMessage(R.string.vod_activity_Cannot_Start_the_recording);
                            }
                        }
                    }
                }
            });

            rodActionRequest.execute(this);
        }
    }

    /**
     * Left and right move relative to the camera-name spinner's selection, which initSpinner sets
     * to the current camera on each page start.
     */
    @Override
    public void onClick(View v) {
        if (v == moveLeft) {
            int curr = zones_names_spinner.getSelectedItemPosition();
            if (curr > 0) {
                mCameraPreviewPager.setCurrentItem(curr - 1);
            }
        } else if (v == moveRight) {
            int curr = zones_names_spinner.getSelectedItemPosition();
            if (curr < listOfCameraName.size() - 1) {
                mCameraPreviewPager.setCurrentItem(curr + 1);
            }
        } else if (v == cmsBtn) {
            // Level 2 marks the button as active while the dialog is open. The dialog's dismiss
            // listener sets it back to 1.
            cmsBtn.setImageLevel(2);
            int[] ll = new int[2];
            cmsBtn.getLocationOnScreen(ll);
            int h = cmsBtn.getHeight();
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            // Places the dialog's top 500 pixels above the bottom of the display. Example: a
            // 1920-pixel-high display gives y = 1420.
            alertItemAdditionalOptions(height - 500);

        } else if (v == callBtn) {
            openContactsScreen();
        } else if (v == dayModeBtn) {
            // The button stays disabled until the next status reply re-enables it. The request
            // asks for the opposite of the last reported state.
            dayModeBtn.setEnabled(false);
            dayModeBtn.setImageLevel(isDayMode ? 3 : 0);
            dayModeSwitch(!isDayMode);
            dayModeBtn.setImageLevel(isDayMode ? 2 : 1);

            findViewById(R.id.daymode_spinner).setVisibility(View.VISIBLE);
        } else if (v == playbackMuteportrait) {
            setAudioStreamMuted(!audioStreamMuted);
        }
        // Whatever was clicked, a visible day-mode spinner is hidden after 10 seconds, even if no
        // status reply comes.
        if (findViewById(R.id.daymode_spinner).getVisibility() == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.daymode_spinner).setVisibility(View.GONE);
                }
            }, 10 * 1000);
        }
    }

    private static final int PICK_CONTACT = 0;
    /**
     * Holds the picked contact's result, so makeCall can still read it after the contacts
     * permission dialog returns.
     */
    private Intent phoneActivityResult;

    /**
     * Opens the contact picker limited to phone numbers. The result comes back in onActivityResult
     * under PICK_CONTACT.
     */
    void openContactsScreen() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://contacts")
        );
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT);
    }

    void setAudioStreamMuted(boolean mute) {
        // Records the choice as well as applying it, and updates the mute button.
        setAudioStreamMuted(mute, true);
    }

    /**
     * Applies mute only to a player that is currently playing; a stopped or preparing player is
     * left alone, which is why the playing callbacks apply the choice again. With changeStatus
     * false it is a temporary mute for page changes and stops, and the stored choice and button
     * icon stay as they were.
     */
    void setAudioStreamMuted(boolean mute, boolean changeStatus) {
        try {
            if (vlcMediaPlayer != null && vlcMediaPlayer.getMedia() != null && vlcMediaPlayer.isPlaying()) {
                vlcMediaPlayer.setVolume(mute ? 0 : 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("VLC * AUDIO MUTE EXCEPTION * " + e.getLocalizedMessage());
        }

        try {
            if (hlsMediaPlayer != null && hlsMediaPlayer.isPlaying()) {
                hlsMediaPlayer.setVolume(0, mute ? 0 : 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("MP * AUDIO MUTE EXCEPTION * " + e.getLocalizedMessage());
        }

        if (changeStatus) {
            audioStreamMuted = mute;
            // Button level 1 means sound on and 0 means muted.
            playbackMuteportrait.setImageLevel(!mute ? 1 : 0);
        }
    }

    DatagramReceiver datagramReceiver;

    /**
     * Listens on a UDP port and passes on packets of the current stream when it is one of the RTP
     * types. Video-tagged packets are re-sent to port 5552 and audio-tagged ones to 5556, to
     * loopback when the stream is local; otherwise only the port of the sender's address changes.
     * Packets with other tags are dropped. If the socket closes without kill() and the screen is
     * not finishing, listening starts again.
     */
    void startPortForwarding() {
        stopPortForwarding();

        // The port is 5554 unless the stream is local, in which case it is the port given to the
        // camera. Example: a local stream with toPort 40000 listens on 40000.
        int port = mCurrentStreamingData == null || !mCurrentStreamingData.isLocal ? 5554 : UtilsKt.getInt(mCurrentStreamingData.toPort, 1);

        datagramReceiver = new DatagramReceiver(port, new DatagramReceiver.OnPackageReceivedListener() {
            @Override
            public void onPackageReceived(DatagramReceiver dr, DatagramPacket packet) {
                if (mCurrentStreamingData != null && Arrays.asList(STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType) &&
                        dr != null && dr.getSocket() != null && packet != null && packet.getData() != null && packet.getData().length > 0) {
                    try {
                        boolean forward = false;
                        // The low seven bits of the second byte are the RTP payload type, so the
                        // marker bit on top is ignored. Example: byte 0xE0 gives 0x60, the video
                        // case.
                        byte b = packet.getData()[1];
                        int payload = b & 0x7f;

                        if (Arrays.asList(STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType)) {
                            if (0x60 == payload) // video
                            {
                                forward = true;
                                packet.setPort(5552);
                            } else if (0x00 == payload) // audio
                            {
                                forward = true;
                                packet.setPort(5556);

                                packet.getSocketAddress();
                            }
                        }

                        if (forward) {
                            if (mCurrentStreamingData != null && mCurrentStreamingData.isLocal) {
                                // For a local stream the packet goes to this device's loopback
                                // address, keeping the port chosen above.
                                packet.setSocketAddress(new InetSocketAddress("127.0.0.1", packet.getPort()));
                            }
                            dr.getSocket().send(packet);
                        }
                    } catch (Exception exc) {
                    }
                }
            }

            @Override
            public void onSocketClose(DatagramReceiver dr, boolean killed, String message) {
                Timber.e("SOCKET CLOSE * killed = " + killed + " * message = " + message);

                // A close through kill() means stopPortForwarding ran, so it must not restart;
                // other closes reopen the listener.
                if (!killed && !isFinishing()) {
                    startPortForwarding();
                }
            }
        });
        datagramReceiver.start();
    }

    /**
     * Kills the receiver so its close is reported as killed and does not trigger a restart.
     */
    void stopPortForwarding() {
        if (datagramReceiver != null) {
            datagramReceiver.kill();
            datagramReceiver = null;
        }
    }

    /**
     * Record of what is streaming: page index, the quality sent to the camera, transport code,
     * whether the camera sends to this device's local address, and the target address and port the
     * camera was given. For TCP, toAddress and toPort hold the camera's own address and HTTP port.
     * restart is set by a connectivity change so the next tick reopens the stream.
     */
    class StreamingData {
        public int cameraIndex;
        public int quality;
        public int streamingType;
        public boolean isLocal;
        public boolean restart;
        public String toAddress;
        public String toPort;

        public StreamingData() {

        }

        public StreamingData(int cameraIndex, int quality, int streamingType, String toAddress, String toPort) {
            this.cameraIndex = cameraIndex;
            this.quality = quality;
            this.streamingType = streamingType;
            this.toAddress = toAddress;
            this.toPort = toPort;
        }
    }

    /**
     * Null when nothing is streaming. It is set when a camera accepts a stream-set request, or at
     * once for TCP, and cleared when a close request succeeds or an open fails.
     */
    StreamingData mCurrentStreamingData;
    /**
     * True while an open or close request chain is out. startVodStreaming and onConnectivityChange
     * do nothing meanwhile.
     */
    boolean mIsVodRequestRunning;
    /**
     * Encoder settings last read from the camera or saved in the tuning dialog. It also carries
     * the RTSP URL from the last stream reply in tcpUrl, and the chosen transport in streamType,
     * which is kept across re-reads.
     */
    TuningEncode mTuningEncode = new TuningEncode();
    /**
     * Bitrate settings last read from the camera, edited through the tuning dialog and written
     * back by sendTuningEncoding.
     */
    CameraBitrateResponse mCameraBitrateResponse = new CameraBitrateResponse();
    VODStreamTuningDialog mVodStreamTuningDialog;
    /**
     * Enabled in onResume and disabled in onPause, so it lifts a forced orientation only while the
     * screen is in front.
     */
    OrientationEventListener orientationEventListener;

    /**
     * Writes the edited encode and bitrate settings to the selected camera. The tune menu item is
     * replaced by a progress item meanwhile. Success needs a Result-Code header of 0 on every
     * response; a missing header counts as failure through the -1 default.
     */
    void sendTuningEncoding() {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
        String ipAddress = camera.getIpAddress();
        String httpPort = camera.getHttpPort();
        String sessionKey = camera.getSessionKey();
        String sessionId = camera.getSessionID();

        BasicIterativeRequestSet set = new BasicIterativeRequestSet();
        set.addRequest(new CameraRequestEncodeSet(ipAddress, httpPort, sessionId, sessionKey, mTuningEncode, null));
        // tuneItem and spinnerItem are created in onCreateOptionsMenu. This method runs only from
        // the tuning dialog, which is opened from that menu.
        spinnerItem.setVisible(true);
        tuneItem.setVisible(false);
        set.addRequest(new CameraRequestBitrateSet(ipAddress, httpPort, sessionId, sessionKey, mCameraBitrateResponse, null));

        set.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response) {
                Timber.e("encode set response * " + key + " * " + response.data);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    boolean success = true;
                    for (int j = 0; j < requestSet.getResponseList().size(); j++) {
                        // Walks the response list by position, reading each key and then its
                        // response.
                        BasicRequest.Response res = requestSet.getResponseList().get(requestSet.getResponseList().keyAt(j));
                        if (UtilsKt.getInt(res.getHeader("Result-Code"), -1) != 0) {
                            success = false;
                        }
                    }

                    executeUiResult(success);
                }
            }
        });
    }

    /**
     * Shows the outcome, then after 2 seconds hides the progress item and brings the tune item
     * back.
     */
    void executeUiResult(boolean success) {
        Toast.makeText(getApplicationContext(),
                TranslationManager.getString(success ? R.string.tune_update_success : R.string.tune_update_fail),
                Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(() -> {
            spinnerItem.setVisible(false);
            tuneItem.setVisible(true);
        }, 2000);
    }

    /**
     * True when the recorded stream is one the camera pushes (any type but TCP), so the camera
     * must be told to stop it before another is opened.
     */
    boolean shouldStopStream() {
        return mCurrentStreamingData != null && mCurrentStreamingData.cameraIndex >= 0 && Arrays.asList(STREAMING_TYPE_LOCAL_UDP, STREAMING_TYPE_UDP,
                STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType);
    }

    /**
     * Builds one request chain. It closes the current stream and, when open is true and the type
     * is camera-pushed, reads the encoder settings, optionally pings the camera locally and asks
     * it to stream. The camera is told to send to the relay address from RuntimeStatusManager
     * unless the local ping succeeds. A failed open drops to TCP at once. For type TCP nothing is
     * opened here; the TCP request follows when the whole set completes.
     */
    void toggleUdpStreaming(final int position, int streamingType, int quality, boolean open) {
        if (position >= 0) {
            mIsVodRequestRunning = true;

            BasicIterativeRequestSet set = new BasicIterativeRequestSet();

            // Closing uses the values stored with the old stream (its camera, quality and target),
            // which may differ from those of the new request.
            if (!open || shouldStopStream()) {
                if (mCurrentStreamingData != null) {
                    CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(mCurrentStreamingData.cameraIndex);

                    String ipAddress = camera.getIpAddress();
                    String httpPort = camera.getHttpPort();
                    String sessionKey = camera.getSessionKey();
                    String sessionId = camera.getSessionID();

                    String ip = mCurrentStreamingData.toAddress;
                    String port = mCurrentStreamingData.toPort;

                    set.addRequest(new CameraRequestStreamSet(ipAddress, httpPort, sessionId, sessionKey, false, mCurrentStreamingData.quality,
                            ip, port, new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            Timber.e("STREAM SET CLOSE * p = " + position + " * " + response.data);

                            // Only a confirmed close clears the record and stops keep-alive and
                            // the native connection manager. After a failed close these stay as
                            // they were.
                            if (CameraRequestStreamSet.isSuccessfulResponse(response)) {
                                mCurrentStreamingData = null;

                                toggleKeepAlive(false);
                                togglePjnathManager(false);
                            }
                        }
                    }));
                }
            }

            if (open && Arrays.asList(STREAMING_TYPE_UDP, STREAMING_TYPE_LOCAL_UDP, STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(streamingType)) {
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(position);

                String ipAddress = camera.getIpAddress();
                String httpPort = camera.getHttpPort();
                String sessionKey = camera.getSessionKey();
                String sessionId = camera.getSessionID();

                // The relay address is expected as host:port. A value without a colon, or with an
                // empty, non-numeric or non-positive port, gets a random port from NetworkUtils; a
                // value with port 3478 keeps it.
                String relayAddress = RuntimeStatusManager.getInstance().getXorRelayAddress();
                String relayIp = null;
                String relayPort = null;
                if (!TextUtils.isEmpty(relayAddress)) {
                    String pieces[] = relayAddress.split(":");

                    relayIp = pieces[0];

                    relayPort = (pieces.length > 1 ? pieces[1] : null);

                    if (TextUtils.isEmpty(relayPort) || UtilsKt.getInt(relayPort, -1) <= 0) {
                        relayPort = String.valueOf(NetworkUtils.getRandomPortNumber());
                    }
                }

                String udpDirectPort = "5554";

                // The default playback source is loopback port 5554, where startPortForwarding
                // listens for non-local streams. A successful local ping below replaces it.
                RuntimeStatusManager.getInstance().setUdpAddress("127.0.0.1:" + udpDirectPort);

                // Cameras that support tuning get encode and bitrate reads queued before the
                // stream request, so mTuningEncode is current when the stream reply's SDP is
                // chosen.
                if (camera.supportsTuning()) {
                    set.addRequest(new CameraRequestEncodeGet(ipAddress, httpPort, sessionId, sessionKey,
                            new BasicRequest.ResponseListener() {
                                @Override
                                public void onResponse(BasicRequest.Response response) {
                                    if (!isFinishing()) {
                                        Timber.e("ENCODE GET = " + response.data);

                                        TuningEncode encode = TuningEncode.fromJSON(response.data, TuningEncode.class);

                                        if (encode != null) {
                                            // Keeps the user's transport choice, which the
                                            // camera's encode reply does not carry.
                                            encode.streamType = mTuningEncode.streamType;
                                            mTuningEncode = encode;
                                        } else {
                                            mTuningEncode = new TuningEncode();
                                        }
                                    }
                                }
                            }));

                    set.addRequest(new CameraRequestBitrateGet(ipAddress, httpPort, sessionId, sessionKey,
                            new BasicRequest.ResponseListener() {
                                @Override
                                public void onResponse(BasicRequest.Response response) {
                                    if (!isFinishing()) {
                                        CameraBitrateResponse responseModel = BasicConvertibleObject.fromJSON(response.data, CameraBitrateResponse.class);
                                        mCameraBitrateResponse = responseModel != null ? responseModel : new CameraBitrateResponse();
                                    }
                                }
                            }));
                }

                // Local connection is tried only on Wi-Fi and while a failed playback has not
                // turned it off. It uses the first LocalDiscovery candidate with a 500 ms timeout,
                // so a camera outside the network costs little time.
                if (isConnectedWifi(this) && mAttemptToConnectLocally) {
                    SDP.Connection connection = camera.getSdpConnection("LocalDiscovery");

                    if (connection != null && connection.candidates != null && connection.candidates.size() > 0) {
                        SDP.Candidate candidate = connection.candidates.get(0);

                        if (candidate != null) {
                            CameraRequestAppPingStatus cmdPing = new CameraRequestAppPingStatus(candidate.address, String.valueOf(candidate.port),
                                    chosenSite.getSiteServerPassword(), null);
                            cmdPing.setTimeout(500);
                            set.addRequest(cmdPing);
                        }
                    }
                }

                set.addRequest(new CameraRequestStreamSet(ipAddress, httpPort, sessionId, sessionKey, true, quality,
                        relayIp, relayPort, null));
            }

            set.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
                @Override
                public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response) {
                    // Called once per finished request. It tells the ping and the open request
                    // apart by request class.
                    if (!isFinishing() && requestSet.getRequestList().get(key) != null) {
                        if (requestSet.getRequestList().get(key) instanceof CameraRequestAppPingStatus) {
                            CameraRequestAppPingStatus cmdPing = (CameraRequestAppPingStatus) requestSet.getRequestList().get(key);

                            // Any non-empty ping reply counts as success.
                            if (!TextUtils.isEmpty(response.data)) {
                                try {
                                    // in case the request does succeed, open the local connection

                                    // set stream request must be right after this one
                                    if (requestSet.getRequestList().get(key + 1) != null) {
                                        if (requestSet.getRequestList().get(key + 1) instanceof CameraRequestStreamSet) {
                                            CameraRequestStreamSet streamSetRequest = ((CameraRequestStreamSet) requestSet.getRequestList().get(key + 1));

                                            String ip = getLocalIpAddress();
                                            // Random port rounded down to an even number. Example:
                                            // 51237 becomes 51236.
                                            String port = String.valueOf(NetworkUtils.getRandomPortNumber() / 2 * 2);

                                            streamSetRequest.mToAddress = ip;
                                            streamSetRequest.mToPort = port;
                                            streamSetRequest.mIsLocal = true;

                                            RuntimeStatusManager.getInstance().setUdpAddress(ip + ":" + port);
                                        }
                                    }
                                } catch (Exception exc) {
                                }
                            }
                        } else if (requestSet.getRequestList().get(key) instanceof CameraRequestStreamSet) {
                            CameraRequestStreamSet streamSetRequest = ((CameraRequestStreamSet) requestSet.getRequestList().get(key));

                            // Only open requests are handled here; the close request reports
                            // through its own listener.
                            if (streamSetRequest.mOpen) {
                                Timber.e("STREAM SET OPEN * p = " + position + " * " + response.data);

                                if (CameraRequestStreamSet.isSuccessfulResponse(response)) {
                                    Timber.e("VOD UDP success");
                                    mIsVodRequestRunning = false;

                                    SetStreamResponse setStreamResponse = SetStreamResponse.fromJSON(response.data, SetStreamResponse.class);
                                    setStreamResponse = setStreamResponse == null ? new SetStreamResponse() : setStreamResponse;

                                    // An empty or unreadable reply becomes a default
                                    // SetStreamResponse, so tcpUrl may end up empty, which later
                                    // rules out the RTP-over-TCP step.
                                    mTuningEncode.tcpUrl = setStreamResponse.rtspUrl;

                                    mCurrentStreamingData = new StreamingData(position, quality, streamingType, streamSetRequest.mToAddress, streamSetRequest.mToPort);
                                    mCurrentStreamingData.isLocal = streamSetRequest.mIsLocal;

                                    // For RTP over UDP, the SDP for the camera's current codec
                                    // (sdp264 for h264, sdp265 otherwise) is saved to a per-camera
                                    // file for libVLC. If no SDP is available or saving fails, the
                                    // stream drops to RTP over TCP when an RTSP URL exists, else
                                    // to plain UDP.
                                    if (mCurrentStreamingData.streamingType == STREAMING_TYPE_RTP_UDP) {
                                        CameraFromSwanModel cameraLoop = chosenSite.getCameraFromSwanModelArrayList().get(position);

                                        File sdpFile = SetStreamResponse.getSdpFile(VODActivity.this, cameraLoop.getSerialNumber());

                                        String sdpData = mTuningEncode.Encode.EncodeConfig.get(0).EncodeFormat.equalsIgnoreCase("h264") ? setStreamResponse.sdp264 : setStreamResponse.sdp265;

                                        if (setStreamResponse == null || TextUtils.isEmpty(sdpData) || !setStreamResponse.saveSdpFile(VODActivity.this, sdpData, sdpFile)) {
                                            if (!TextUtils.isEmpty(mTuningEncode.tcpUrl)) {
                                                mCurrentStreamingData.streamingType = STREAMING_TYPE_RTP_TCP;
                                            } else {
                                                mCurrentStreamingData.streamingType = STREAMING_TYPE_UDP;
                                            }
                                        }
                                    }

                                    // The record must be complete before these calls:
                                    // initVlcPlayer reads the type and isLocal, and
                                    // startPortForwarding reads isLocal and toPort.
                                    togglePjnathManager(true);

                                    toggleKeepAlive(true);

                                    setVodStreamingForM(true);

                                    startPortForwarding();
                                } else {
                                    Timber.e("VOD UDP error");
                                    mCurrentStreamingData = null;

                                    toggleKeepAlive(false);
                                    togglePjnathManager(false);

                                    // A refused open falls back to TCP at once, without waiting
                                    // for the set to complete.
                                    startTcpStreaming(position, quality);
                                }
                            }
                        }
                    }
                }

                // Frees the ticks once every request has finished, and starts TCP when TCP was
                // requested. A successful open has already cleared the flag.
                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    if (!isFinishing()) {
                        mIsVodRequestRunning = false;

                        if (open && streamingType == STREAMING_TYPE_TCP) {
                            startTcpStreaming(position, quality);
                        }
                    }
                }
            });
        }
    }

    TextView streamingTypeIndicator;

    /**
     * Writes a short label on the video: T for TCP or RTP over TCP and U for the UDP kinds, then
     * the model number for HD78, HD88 or HD89. Example: RTP over UDP on an HD89 shows "U 89". If
     * the label view cannot be found, the update is skipped.
     */
    void updateStreamingTypeIndicator() {
        if (mCurrentStreamingData != null) {
            String str = "";

            switch (mCurrentStreamingData.streamingType) {
                case STREAMING_TYPE_TCP:
                    str = "T";
                    break;
                case STREAMING_TYPE_UDP:
                case STREAMING_TYPE_LOCAL_UDP:
                case STREAMING_TYPE_RTP_UDP:
                    str = "U";
                    break;
                case STREAMING_TYPE_RTP_TCP:
                    str = "T";
                    break;
            }

            if (mCurrentStreamingData.cameraIndex >= 0 && chosenSite != null && chosenSite.getCameraFromSwanModelArrayList() != null
                    && chosenSite.getCameraFromSwanModelArrayList().size() > mCurrentStreamingData.cameraIndex) {
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(mCurrentStreamingData.cameraIndex);
                str += " ";
                switch (camera.getType()) {
                    case HD78:
                        str += "78";
                        break;
                    case HD88:
                        str += "88";
                        break;
                    case HD89:
                        str += "89";
                        break;
                }
            }

            try {
                if (streamingTypeIndicator == null) {
                    streamingTypeIndicator = mCameraPreviewPagerAdapter.getView(mCurrentStreamingData.cameraIndex).findViewById(R.id.streamingTypeIndicator);
                }

                if (streamingTypeIndicator != null) {
                    streamingTypeIndicator.setText(str);
                }
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Starting checks the native connection manager through RuntimeStatusManager and starts it if
     * one exists; stopping asks RuntimeStatusManager to stop it. Failures are only logged, so
     * streaming goes on without it.
     */
    void togglePjnathManager(boolean start) {
        try {
            if (start) {
                RuntimeStatusManager.getInstance().CheckPjNath();
                if (RuntimeStatusManager.getInstance().getPjnathManager() != null) {
                    RuntimeStatusManager.getInstance().getPjnathManager().initNativePjnathStart();
                }
            } else {
                RuntimeStatusManager.getInstance().stopPjNath();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * mStreamKeepAliveStart is the wanted state, read when a cycle ends. mStreamKeepAliveRunning
     * marks a cycle in progress, so toggleKeepAlive(false) takes effect at the next 30-second
     * boundary rather than at once.
     */
    boolean mStreamKeepAliveRunning = false;
    boolean mStreamKeepAliveStart = false;

    /**
     * Sends a keep-alive for the current stream every 30 seconds while wanted and while the screen
     * is in front. Each cycle schedules the next, which re-enters with the latest wanted state;
     * while a cycle is pending, extra calls only update that state. With no stream recorded, the
     * cycle sends nothing but still schedules the next one.
     */
    void toggleKeepAlive(boolean start) {
        mStreamKeepAliveStart = start;

        if (start && !isFinishing() && !activityPaused() && !mStreamKeepAliveRunning) {
            mStreamKeepAliveRunning = true;

            if (mCurrentStreamingData != null) {
                Timber.e("STREAM KEEP ALIVE * camera " + mCurrentStreamingData.cameraIndex);

                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(mCurrentStreamingData.cameraIndex);

                CameraRequestStreamKeepAlive keepAlive = new CameraRequestStreamKeepAlive(camera, mCurrentStreamingData.quality,
                        mCurrentStreamingData.toAddress, mCurrentStreamingData.toPort, new BasicRequest.ResponseListener() {
                    @Override
                    public void onResponse(BasicRequest.Response response) {
                        if (response.isSuccess()) {
                            Timber.e("STREAM KEEP ALIVE * success = " + (UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0));
                            // restart video
                            if (response.status == 1001) {
                                // On reply status 1001 the players are stopped and the selected
                                // camera is restarted through the TCP path at the current quality.
                                stopAndReleaseAllPlayers(false);
                                startTcpStreaming(initialCameraChosenForVod, getUdpQualityForStream());
                            }
                        }
                    }
                });
                keepAlive.execute(this);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mStreamKeepAliveRunning = false;
                        toggleKeepAlive(mStreamKeepAliveStart);
                    }
                }
            }, 30 * 1000);
        }
    }

    /**
     * LIFECYCLE
     */
    @Override
    protected void onPause() {
        // Stops everything that plays or sends traffic: the position timer, the players and the
        // camera stream (through the close request in stopPlayback), the native connection manager
        // and the UDP forwarder. Polls that check activityPaused() end at their next retry.
        super.onPause();
        orientationEventListener.disable();
        // From here on, position ticks and surface callbacks do nothing, and onResume sees the
        // change back to true.
        RuntimeStatusManager.getInstance().setIsinfrontvod(false);

        mPositionInspectorTimer.cancel();

        stopPlayback();
        // Receivers are registered in onResume only without insufRights, which may have changed
        // since, so they are always unregistered here.
        if (insufRights) {
            videoProgressSpinner.setVisibility(View.GONE);
            bufferingPercentage.setVisibility(View.GONE);
            userRights.setVisibility(View.VISIBLE);
        }
        unregisterBroadcastReceivers();
        // After a return to this screen, HLS playback goes back to guessing the quality from the
        // network.
        selectedQuality = false;

        togglePjnathManager(false);

        stopPortForwarding();
    }

    /**
     * Both receivers listen on the app's local broadcasts only. onResume registers them, and only
     * with sufficient rights.
     */
    private void registerBroadcastReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver((ip150CommunicationFinished), new IntentFilter("ip150CommunicationFinished"));
        LocalBroadcastManager.getInstance(this).registerReceiver((AllSessionsAreOver), new IntentFilter("AllSessionsAreOver"));
    }

    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ip150CommunicationFinished);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AllSessionsAreOver);
    }

    /**
     * Mutes the players for the moment (keeping the user's choice), then stops and releases both.
     * The camera keeps streaming; stopPlayback is what closes that.
     */
    private void stopAndReleaseAllPlayers(boolean selectedQuality) {
        setAudioStreamMuted(true, false);
        stopHlsPlayer();
        stopVlcPlayer();
    }

    /**
     * Stops local playback and cancels the pending playback check. For camera-pushed streams it
     * sends the close request, which clears the record and keep-alive when it succeeds; for TCP it
     * only stops the keep-alive loop.
     */
    void stopPlayback() {
        stopAndReleaseAllPlayers(false);

        if (mTextureViewPostRunnable != null) {
            textureView.removeCallbacks(mTextureViewPostRunnable);
            mTextureViewPostRunnable = null;
        }

        if (mCurrentStreamingData != null && mCurrentStreamingData.cameraIndex >= 0 && Arrays.asList(STREAMING_TYPE_LOCAL_UDP, STREAMING_TYPE_UDP,
                STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType)) {
            toggleUdpStreaming(mCurrentStreamingData.cameraIndex, mCurrentStreamingData.streamingType, mCurrentStreamingData.quality, false);
        } else {
            toggleKeepAlive(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For a picked contact, contacts permission is checked first on API 23 and later. When it has
     * to be requested, makeCall runs later from onRequestPermissionsResult under request code 100.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Stored for every request code, so makeCall can read it after the permission round trip.
        phoneActivityResult = data;

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
                            return;
                        }
                    }
                    makeCall();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only the contacts request, code 100, is handled here; a grant goes straight on
                // to reading the number and calling.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                } else {
                    // if we do not have permission to get Phone's Contact, the selected number cannot be used in the application
                    Toast.makeText(this, R.string.until_you_grant_the_permission_we_cannot_use_the_selected, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The players are released in onPause; the last LibVLC instance is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLibVLC != null) {
            mLibVLC.release();
        }
    }

    /**
     * Reads the first phone number of the picked contact and dials it directly if it matches the
     * platform's phone pattern and CALL_PHONE is granted. Without the permission it asks for it,
     * unless a rationale should be shown, and returns without calling. A number that fails the
     * pattern shows a toast.
     */
    private void makeCall() {
        Uri contactData = phoneActivityResult.getData();
        Cursor cur = getContentResolver().query(contactData, new String[]{Phone.NUMBER}, null, null, null);
        String n;
        try {
            cur.moveToFirst();
            n = cur.getString(cur.getColumnIndex(Phone.NUMBER));
        } finally {
            cur.close();
        }
        if (Patterns.PHONE.matcher(n).matches()) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + n));
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);

                }
                return;
            }
            startActivity(callIntent);
        } else {
            setInsiteToastMessage(R.string.vod_activity_no_valid_phone);
        }
    }

    /**
     * Shows the panic dialog with its top-left corner at x 5 and the given y. The panic codes sent
     * are 1 for police, 2 for medical and 3 for fire, and a sent panic closes the dialog.
     */
    private void alertItemAdditionalOptions(int position) {
        dialogAdditionalOptions = new Dialog(this);
        dialogAdditionalOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAdditionalOptions.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cmsBtn.setImageLevel(1);
            }
        });
        // The position is written into the window's own attributes object, which copyFrom below
        // carries into the final attributes together with the wrap-content size.
        android.view.WindowManager.LayoutParams lp = dialogAdditionalOptions.getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = 5;
        lp.y = position;
        dialogAdditionalOptions.setContentView(R.layout.alert_vod_danger_options);


        Button emergincy_police = (Button) dialogAdditionalOptions.findViewById(R.id.emergincy_police);
        Button emergincy_medic = (Button) dialogAdditionalOptions.findViewById(R.id.emergincy_medic);
        Button emergincy_fire = (Button) dialogAdditionalOptions.findViewById(R.id.emergincy_fire);

        // each panic button is only activated when the area allows that panic
        if (PolicePanicAvailable) {
            emergincy_police.setBackgroundResource(R.drawable.police_idle);
            emergincy_police.setTextColor(Color.BLACK);
            emergincy_police.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setPanic(1);
                    dialogAdditionalOptions.dismiss();
                }
            });
        }
        if (MedicalPanicAvailable) {
            emergincy_medic.setBackgroundResource(R.drawable.medical_idle);
            emergincy_medic.setTextColor(Color.BLACK);
            emergincy_medic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPanic(2);
                    dialogAdditionalOptions.dismiss();
                }
            });
        }

        if (FirePanicAvailable) {
            emergincy_fire.setBackgroundResource(R.drawable.fire_idle);
            emergincy_fire.setTextColor(Color.BLACK);
            emergincy_fire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPanic(3);
                    dialogAdditionalOptions.dismiss();
                }
            });
        }

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialogAdditionalOptions.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        dialogAdditionalOptions.show();
    }

    /**
     * Sends the panic code to the selected camera. Any Result-Code other than 0, including a
     * missing header, shows the general-error toast.
     */
    void setPanic(final int panic) {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod);
        CameraRequestSetPanic setPanic = new CameraRequestSetPanic(camera, panic, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (!isFinishing()) {
                    int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);

                    boolean result = (resultCode == 0);

                    if (!result) {
                        Toast.makeText(getApplicationContext(), TranslationManager.getString((R.string.there_was_a_general_error_with_the_request)), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        setPanic.execute(this);
    }

    /**
     * In landscape, back first forces portrait, and the orientation listener lifts that once the
     * device is held upright. Only in portrait does back leave the screen, after the position
     * timer is stopped.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mPositionInspectorTimer.cancel();
            super.onBackPressed();
            destroyLoadingTimerAndText();
            bufferingPercentage.setVisibility(View.GONE);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is active only between onStart and onStop, so connectivity changes while
        // stopped are not seen.
        NetworkReceiver.addOnConnectivityChangeListener(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkReceiver.removeConnectivityChangeListener(this);
    }

    /**
     * When the network comes back while something is playing and no request is pending, the
     * spinner is shown and the stream flagged. The next position tick then reopens it through
     * startVodStreaming.
     */
    @Override
    public void onConnectivityChange(int flags) {
        if (NetworkReceiver.isConnected(flags) && !mIsVodRequestRunning && RuntimeStatusManager.getInstance().isIsinfrontvod()
                && (vlcMediaPlayer != null || hlsMediaPlayer != null) && mCurrentStreamingData != null) {
            if (videoProgressSpinner != null) {
                videoProgressSpinner.setVisibility(View.VISIBLE);
            }

            mCurrentStreamingData.restart = true;
        }
    }

    /**
     * Timestamps used only for the playback timing logs.
     */
    long activityResumeTime;
    long vlcStartTime;

    /**
     * startPortForwarding runs first, so a stream that resumes can be forwarded at once. The
     * in-front flag is set to false by onCreate and onPause, so after either of them resume is
     * true. The pages are then refreshed, the mute choice applied again and the position timer
     * restarted. The quality spinner is put back to Auto each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startPortForwarding();

        activityResumeTime = Calendar.getInstance().getTimeInMillis();

        Timber.e("Activity resume time = " + activityResumeTime);

        orientationEventListener.enable();

        boolean resume = !RuntimeStatusManager.getInstance().isIsinfrontvod();
        RuntimeStatusManager.getInstance().setIsinfrontvod(true);

        // The broadcast receivers, the record-on-demand poll and the thumbnail and PGM polls start
        // only with sufficient rights.
        if (!insufRights) {
            registerBroadcastReceivers();
            getRodTimeLeft();
            executorInit();
        }

        if (quality_names_spinner != null) {
            quality_names_spinner.setSelection(0);
            quality_names_spinner.setBackgroundResource(R.drawable.button_blank);
        }

        if (resume) {
            mCameraPreviewPagerAdapter.notifyDataSetChanged();
            setAudioStreamMuted(audioStreamMuted);

            mPositionInspectorTimer.start();
        }
    }

    /**
     * Rearranges the screen for the new orientation: arrows, PGM list layout and video container
     * size. It then asks for record-on-demand status after layout; the running flag drops that
     * call if a poll is already pending.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLeftRightNavigation(initialCameraChosenForVod);
        togglePMGList();
        updatePlaybackTextureViewSize();
        mCameraPreviewPager.post(new Runnable() {
            @Override
            public void run() {
                getRodTimeLeft();
            }
        });
    }

    /**
     * In landscape the PGM list becomes a grid to the right of the buttons, with its column count
     * from resources, and the thumbnails are hidden. In portrait it is a horizontal list below the
     * separator and the thumbnails show again.
     */
    void togglePMGList() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.vod_btn_lay);
            selectedPmListView.setLayoutParams(layoutParams);

            GridLayoutManager gridLayoutManager
                    = new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.vod_activity_pgm_list_grid_size));
            selectedPmListView.setLayoutManager(gridLayoutManager);

            thumbnailsListView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.vod_seperator_1);
            selectedPmListView.setLayoutParams(layoutParams);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getApplicationContext());
            horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedPmListView.setLayoutManager(horizontalLayoutManagaer);
            selectedPmListView.setAdapter(pgmListAdapter);

            thumbnailsListView.setVisibility(View.VISIBLE);
        }
    }

    private ThumbnailsHorizontalAdapter thumbnailsListAdapter;
    private ThumbnailsGridAdapter thumbnailsGridAdapter;

    /**
     * Creates new horizontal and grid thumbnail adapters over the shared camera list, marking the
     * current index. A tap moves the pager without animation, and a tap on the current page does
     * nothing. It is called on each page start, so the mark follows the page.
     */
    private void initTumbnailsCameras() {
        thumbnailsListAdapter = new ThumbnailsHorizontalAdapter(this,
                R.layout.thumnbails_item_for_horizontal, chosenSite.getCameraFromSwanModelArrayList(), initialCameraChosenForVod);
        thumbnailsListView.setAdapter(thumbnailsListAdapter);

        thumbnailsGridAdapter = new ThumbnailsGridAdapter(this,
                R.layout.thumnbails_item_for_horizontal, chosenSite.getCameraFromSwanModelArrayList(), initialCameraChosenForVod);
        thumbnailsListViewLand.setAdapter(thumbnailsGridAdapter);

        thumbnailsListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mCameraPreviewPager.getCurrentItem() != i) {
                    mCameraPreviewPager.setCurrentItem(i, false);
                }
            }
        });

        thumbnailsListViewLand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCameraPreviewPager.getCurrentItem() != position) {
                    mCameraPreviewPager.setCurrentItem(position, false);
                }
            }
        });

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailsListView.setLayoutManager(horizontalLayoutManagaer);
        thumbnailsListAdapter.notifyDataSetChanged();

        thumbnailsGridAdapter.notifyDataSetChanged();
    }

    /**
     * Link speed of the current Wi-Fi connection in Mbps, or -1 when no Wi-Fi information is
     * available.
     */
    @SuppressWarnings("deprecation")
    private int getWifiSpeedData() {
        int linkSpeed = -1;
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;

        if (wifiInfo != null) {
            linkSpeed = wifiInfo.getLinkSpeed();
        }

        return linkSpeed;
    }

    /**
     * Sets the title to the site label and, when the current camera has a name, adds " - " and
     * that name. In portrait it also shows the action bar and system UI again, which showStatusBar
     * relies on.
     */
    private void actionBarInit() {

        setActionBar(R.layout.ab_without_settings_layout);
        // initing here the orientation for the correct view

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        if (chosenSite != null) {
            if (chosenSite.getCameraFromSwanModelArrayList() != null && chosenSite.getCameraFromSwanModelArrayList().size() > 0 &&
                    chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getModuleName() != null) {
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSite.getSiteLabel() + " - " + chosenSite.getCameraFromSwanModelArrayList().get(initialCameraChosenForVod).getModuleName());
            } else {
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSite.getSiteLabel());
            }
        }
    }

    MenuItem tuneItem;
    MenuItem spinnerItem;

    /**
     * The tune item is visible only for cameras that support tuning and only for master users. The
     * progress item starts hidden. toggleTuningBtn rebuilds this menu on every page start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(mCameraPreviewPager.getCurrentItem());

        getMenuInflater().inflate(R.menu.vod_menu, menu);

        tuneItem = menu.findItem(R.id.tune);
        tuneItem.setTitle(TranslationManager.getString(R.string.tune));
        tuneItem.setVisible(camera.supportsTuning() && isMasterUserInCamera());

        spinnerItem = menu.findItem(R.id.spinner_vod);
        spinnerItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tune:
                openTuningDialog();
                break;
        }
        return true;
    }

    void toggleTuningBtn() {
        invalidateOptionsMenu();
    }

    /**
     * Shows the tuning dialog with getCopy() results of the current settings; the stored settings
     * are replaced only in onConfigSaved. On save, the settings are sent. If the codec or the
     * transport changed, the stream is reopened: TCP maps to RTP over TCP, UDP to RTP over UDP,
     * and any other value to plain UDP. Example: switching streamType from UDP to TCP reopens as
     * RTP over TCP at the current quality.
     */
    void openTuningDialog() {
        // Codec and transport are captured before editing, for comparison with the saved settings.
        String formatType = mTuningEncode.Encode.EncodeConfig.get(0).EncodeFormat;
        String streamType = mTuningEncode.streamType;

        mVodStreamTuningDialog = new VODStreamTuningDialog(this);
        mVodStreamTuningDialog.show((TuningEncode) mTuningEncode.getCopy(), (CameraBitrateResponse) mCameraBitrateResponse.getCopy(),
                new VODStreamTuningDialog.OnActionListener() {
                    @Override
                    public void onConfigSaved(VODStreamTuningDialog dialog, TuningEncode encode, CameraBitrateResponse bitrateResponse) {
                        Timber.e("new Configuration = " + (encode != null ? encode.toString() : null));

                        mTuningEncode = encode;
                        mCameraBitrateResponse = bitrateResponse;

                        boolean shouldRestart = !formatType.equals(mTuningEncode.Encode.EncodeConfig.get(0).EncodeFormat);
                        shouldRestart = !streamType.equals(mTuningEncode.streamType) || shouldRestart;

                        sendTuningEncoding();

                        if (shouldRestart) {
                            int type = STREAMING_TYPE_UDP;

                            int quality = getUdpQualityForStream();
                            switch (mTuningEncode.streamType) {
                                case "TCP":
                                    type = STREAMING_TYPE_RTP_TCP;
                                    break;
                                case "UDP":
                                    type = STREAMING_TYPE_RTP_UDP;
                                    break;
                            }

                            toggleUdpStreaming(mCameraPreviewPager.getCurrentItem(), type, quality, true);
                        }
                    }
                });
    }

    /**
     * Used in landscape. showStatusBar undoes it through actionBarInit.
     */
    void hideStatusBar() {
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    void showStatusBar() {
        actionBarInit();
    }

    protected void UpdateUI() {
        textureView.setKeepScreenOn(false);
    }

    /**
     * Chooses an HLS playlist on the camera. With a user-picked quality above Auto it uses /vod/
     * followed by position+1 and /index.m3u8. Otherwise it guesses from the network: Wi-Fi above
     * 10 Mbps gets stream 3 and slower Wi-Fi stream 2, while 4G gets stream 3's play.m3u8 and
     * other mobile networks stream 2. Example: 720P, position 2, asks for /vod/3/index.m3u8.
     */
    void initHlsPlayer() {
        hlsMediaPlayer = new MediaPlayer();

        try {
            if (selectedQuality && selectedQualityNum != 0) {
                hlsMediaPlayer.setDataSource(String.valueOf(Uri
                        .parse("http://" + ipAddress + ":" + httpPort + "/vod/" + (selectedQualityNum + 1) + "/index.m3u8?sid=" + sessionId)));
            } else {
                if (isNetworkConnected(this) && isConnectedWifi(this)) {
                    if (getWifiSpeedData() > 15) {
                        hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                + "/vod/3/index.m3u8?sid=" + sessionId)));
                    } else if (getWifiSpeedData() > 10) {
                        hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                + "/vod/3/index.m3u8?sid=" + sessionId)));
                    } else if (getWifiSpeedData() > 5) {
                        hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                + "/vod/2/index.m3u8?sid=" + sessionId)));
                    } else {
                        hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                + "/vod/2/index.m3u8?sid=" + sessionId)));
                    }
                } else if (isNetworkConnected(this) && isConnectedMobile(this)) {
                    switch (getNetworkType(this)) {
                        case "2g":
                            hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                    + "/vod/2/index.m3u8?sid=" + sessionId)));
                            break;
                        case "3g":
                            hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                    + "/vod/2/index.m3u8?sid=" + sessionId)));
                            break;
                        case "4g":
                            hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                    + "/vod/3/play.m3u8?sid=" + sessionId)));
                            break;
                        default:
                            hlsMediaPlayer.setDataSource(String.valueOf(Uri.parse("http://" + ipAddress + ":" + httpPort
                                    + "/vod/2/index.m3u8?sid=" + sessionId)));
                            break;
                    }
                }
            }

            // Scales the video to fit the surface instead of cropping it.
            hlsMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            // Waits one second before starting, and starts only if the screen is still in front.
            // One more second after start, the still image is swapped for the video and the
            // brightness overlay.
            hlsMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            videoProgressSpinner.setVisibility(View.GONE);
                            bufferingPercentage.setVisibility(View.GONE);
                            cameraPreviewImage.setVisibility(View.VISIBLE);
                            brightnessOverlay.setVisibility(View.GONE);

                            if (RuntimeStatusManager.getInstance().isIsinfrontvod()) {
                                try {
                                    hlsMediaPlayer.start();

                                    setAudioStreamMuted(audioStreamMuted);

                                    textureView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoProgressSpinner.setVisibility(View.GONE);
                                            bufferingPercentage.setVisibility(View.GONE);
                                            bufferingPercentage.setText("0%");
                                            cameraPreviewImage.setVisibility(View.GONE);
                                            brightnessOverlay.setVisibility(View.VISIBLE);
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 1000);

                }
            });
            // Any info event ends the loading counter at 99%. Codes 701 and 702, the platform's
            // buffering start and end, show and hide the spinner.
            hlsMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int data, int data2) {

                    Log.d("player info: ", "data: " + data + "data 2: " + data2);

                    if (data == 701) {

                        videoProgressSpinner.setVisibility(View.VISIBLE);

                    }

                    bufferingPercentage.setText("99%");
                    if (loadingTimer != null) {
                        loadingTimer.cancel();
                        loadingTimer = null;
                    }

                    if (data == 2 || data == 702) {
                        videoProgressSpinner.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            hlsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    hlsMediaPlayer.release();
                }
            });
            // Releases the player and shows the error text unless rights are insufficient.
            // Returning true tells the platform the error is handled, so no completion callback
            // follows.
            hlsMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, final int i, int i1) {
                    hlsMediaPlayer.release();
                    videoProgressSpinner.setVisibility(View.GONE);
                    destroyLoadingTimerAndText();
                    if (!insufRights) {
                        bufferingPercentage.setText(TranslationManager.getString(R.string.There_was_an_error_playing_this_video));
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            videoProgressSpinner.setVisibility(View.GONE);
            destroyLoadingTimerAndText();
            if (!insufRights) {
                bufferingPercentage.setText(TranslationManager.getString(R.string.There_was_an_error_playing_this_video));
            }
        }
    }

    /**
     * Starts the right player on the surface: libVLC for camera-pushed stream types, and the HLS
     * MediaPlayer for everything else, including TCP. For libVLC, a check three seconds later
     * either reveals the video or steps down the transport and tries again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // While finishing or not in front nothing starts. setVodStreamingForM calls this again
        // directly when the surface already exists.
        if (!isFinishing() && RuntimeStatusManager.getInstance().isIsinfrontvod()) {
            final Surface previewSurface = new Surface(surface);

            if (mTextureViewPostRunnable != null) {
                textureView.removeCallbacks(mTextureViewPostRunnable);
                mTextureViewPostRunnable = null;
            }

            try {
                stopVlcPlayer();
                stopHlsPlayer();

                if (mCurrentStreamingData != null && Arrays.asList(STREAMING_TYPE_UDP, STREAMING_TYPE_LOCAL_UDP,
                        STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType)) {
                    initVlcPlayer(surface);

                    vlcStartTime = Calendar.getInstance().getTimeInMillis();

                    Timber.e("VLC player play() time = " + vlcStartTime);
                    Timber.e("VLC player play() from resume = " + (vlcStartTime - activityResumeTime));

                    // Stored, so stopPlayback, startTcpStreaming or a later surface can cancel
                    // this check before it runs.
                    textureView.postDelayed(mTextureViewPostRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (vlcMediaPlayer != null && vlcMediaPlayer.getMedia() != null && vlcMediaPlayer.getMedia().getState() == Media.State.Playing) {
                                Timber.e("VLC * render from start = " + (Calendar.getInstance().getTimeInMillis() - vlcStartTime));

                                videoProgressSpinner.setVisibility(View.GONE);
                                bufferingPercentage.setVisibility(View.GONE);

                                vlcMediaPlayer.setEventListener(null);

                                cameraPreviewImage.setVisibility(View.GONE);
                                brightnessOverlay.setVisibility(View.VISIBLE);
                                textureView.setVisibility(View.VISIBLE);
                            } else if (mCurrentStreamingData != null) {
                                // not playing yet: fall back from RTP to plain UDP, and from UDP to TCP
                                mAttemptToConnectLocally = false;
                                // RTP over UDP moves to RTP over TCP only when the camera supplied
                                // an RTSP URL. Any other RTP case moves to plain UDP, and plain
                                // UDP moves to a TCP request. Each step also turns off the
                                // local-connection attempt until the next page change.
                                if (mCurrentStreamingData.streamingType == STREAMING_TYPE_RTP_UDP && !TextUtils.isEmpty(mTuningEncode.tcpUrl)) {
                                    mCurrentStreamingData.streamingType = STREAMING_TYPE_RTP_TCP;
                                    mCurrentStreamingData.isLocal = false;
                                    setVodStreamingForM(true);
                                } else if (Arrays.asList(STREAMING_TYPE_RTP_UDP, STREAMING_TYPE_RTP_TCP).contains(mCurrentStreamingData.streamingType)) {
                                    mCurrentStreamingData.streamingType = STREAMING_TYPE_UDP;
                                    mCurrentStreamingData.isLocal = false;
                                    setVodStreamingForM(true);
                                } else {
                                    // With both UDP flags cleared, later quality changes take the
                                    // HLS restart path.
                                    udpStream = false;
                                    localUdpStream = false;
                                    stopPlayback();
                                    toggleUdpStreaming(mCurrentStreamingData.cameraIndex, STREAMING_TYPE_TCP, getUdpQualityForStream(), true);
                                }
                            }
                        }
                    }, 3000);
                } else {
                    initHlsPlayer();
                    hlsMediaPlayer.setSurface(previewSurface);
                    try {
                        hlsMediaPlayer.prepareAsync();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * The loading-percentage counter, or null when none is running. It is shared by page starts,
     * quality changes and the HLS info callback.
     */
    CountDownTimer loadingTimer;

    /**
     * Stops the counter and resets the text to 0%, so the next counter starts from a clean label.
     */
    private void destroyLoadingTimerAndText() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }
        bufferingPercentage.setText("0%");
    }

    /**
     * Passed to calculatePercentageForLoading. It is set to 90 for UDP and otherwise keeps its
     * last value.
     */
    long timeToUseDisplayPercentage;
    TextView bufferingPercentage;
    TextView userRights;
    pl.droidsonroids.gif.GifTextView videoProgressSpinner;
    RelativeLayout brightnessOverlay;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Keeps libVLC's output window matched to the view after resizes such as rotation.
        updateVlcOutputSize();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture, per the listener contract.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    // This method will be called for each of the frames which are updated in the texture.
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Starts the thumbnail and PGM polls only when the filtered list has at least two cameras;
     * with a single camera neither runs.
     */
    private void executorInit() {
        if ((chosenSite.getCameraFromSwanModelArrayList().size() - 1) > 0) {
            getThumbnails();
            getPGM();
        }
    }

    /**
     * Touch gestures work only while a player is playing. isPlaying can throw on a released
     * player, and that counts as not playing.
     */
    boolean playbackStarted() {
        try {
            return (vlcMediaPlayer != null && vlcMediaPlayer.isPlaying()) || (hlsMediaPlayer != null && hlsMediaPlayer.isPlaying());
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return false;
    }

    // PAN & ZOOM VARS
    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Total zoom, kept between 1 and 5. Exactly 1.0 is the only value that frees page swipes.
     */
    private float scaleFactor = 1.f;
    /**
     * -1 means no pan anchor is set. onScaleEnd sets this, so the first move after a pinch only
     * sets the anchor.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * scaling is true during a pinch and moving during a one-finger drag; updateRedSquare draws
     * the zoom label only while either is set.
     */
    private boolean scaling = false;
    private boolean moving = false;

    /**
     * A single tap with the options panel shown hides it; with the panel hidden it toggles the
     * brightness slider. A double tap brings the panel back when it is hidden.
     */
    class CameraPreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (sliderHidden) {
                toggleOptionsFragment();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!sliderHidden) {
                toggleOptionsFragment();
            } else {
                toggleBrightnessControl();
            }

            return true;
        }
    }

    /**
     * Created on the first touch during playback and reused afterwards.
     */
    CameraPreviewGestureListener mCameraPreviewGestureListener;
    GestureDetector mCameraPreviewGestureDetector;
    /**
     * Turned off by a failed libVLC playback so the retry does not ping locally again. Each page
     * change turns it back on.
     */
    boolean mAttemptToConnectLocally = true;

    /**
     * Drives startVodStreaming once a second. onCreate creates it, and it is started by the first
     * posted page start and by onResume.
     */
    CountDownTimer mPositionInspectorTimer;

    /**
     * Touches on the video or the still image, while playing, go first to the tap detector, then
     * to the pinch detector, and pan with one finger when not pinching. In landscape, two fingers
     * down lock the pager, and going back to one finger at 1x unlocks it. Other views, or a
     * stopped player, return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((v == textureView || v == cameraPreviewImage) && playbackStarted()) {
            if (mCameraPreviewGestureDetector == null) {
                mCameraPreviewGestureListener = new CameraPreviewGestureListener();
                mCameraPreviewGestureDetector = new GestureDetector(VODActivity.this, mCameraPreviewGestureListener);
                mCameraPreviewGestureDetector.setOnDoubleTapListener(mCameraPreviewGestureListener);
            }

            if (mCameraPreviewGestureDetector.onTouchEvent(event)) {
                return true;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE).contains(event.getAction())) {
                    if (event.getPointerCount() >= 2) {
                        mCameraPreviewPager.setPagingEnabled(false);
                    }
                } else if (Arrays.asList(MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL).contains(event.getAction())) {
                    if (event.getPointerCount() < 2 && scaleFactor == 1.0) {
                        mCameraPreviewPager.setPagingEnabled(true);
                    }
                }
            }

            if (scaleGestureDetector != null) {
                scaleGestureDetector.onTouchEvent(event);
            }

            if (!scaling && event.getPointerCount() == 1) {
                // PANNING
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                } else if (scaleGestureDetector != null && MotionEvent.ACTION_MOVE == action) {
                    moving = true;
                    if (lastX < 0 && lastY < 0) {
                        lastX = event.getX(0);
                        lastY = event.getY(0);
                    } else {
                        // The move is clamped so the origin stays between view size times (1 -
                        // scale) and 0. Example at 2x on a 1000-pixel view with origin.x -900: a
                        // drag of -300 is cut to -100. At 1x both bounds are 0, so panning does
                        // nothing.
                        int eventX = (int) (event.getX(0) - lastX);
                        int eventY = (int) (event.getY(0) - lastY);

                        eventX = (int) (clamp(previewOrigin.x + eventX, (textureView.getWidth() * (1 - scaleFactor)), 0)
                                - previewOrigin.x);
                        eventY = (int) (clamp(previewOrigin.y + eventY, (textureView.getHeight() * (1 - scaleFactor)), 0)
                                - previewOrigin.y);

                        Matrix matrix = new Matrix();
                        textureView.getTransform(matrix);
                        // postTranslate adds the move to the existing scale and offset instead of
                        // replacing them.
                        matrix.postTranslate(eventX, eventY);
                        textureView.setTransform(matrix);

                        updateRedSquare(cameraPreviewImage);

                        lastX = event.getX(0);
                        lastY = event.getY(0);

                        previewOrigin.x += eventX;
                        previewOrigin.y += eventY;
                    }
                } else if (Arrays.asList(MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL).contains(action)) {
                    // Lifting a finger hides the zoom label and shows the brightness overlay. A
                    // drag ends when the last pointer goes up.
                    cameraPreviewImage.setVisibility(View.GONE);
                    brightnessOverlay.setVisibility(View.VISIBLE);
                    if (event.getPointerCount() == 1) {
                        moving = false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Limits value to the range from lowerBound to upperBound. Callers pass the negative bound
     * first, for example -500 and 0 at 1.5x on a 1000-pixel view.
     */
    private float clamp(float value, float lowerBound, float upperBound) {
        return value < lowerBound ? lowerBound : (value > upperBound ? upperBound : value);
    }

    /**
     * Top-left offset of the zoomed image. It is reset to 0,0 whenever initZoomForM runs.
     */
    Point previewOrigin;
    Size previewSize;

    /**
     * Focus point of the previous pinch step, used to move the image with the fingers. It is null
     * outside a pinch.
     */
    Point scalingCenter;

    RelativeLayout brightnessControlContainer;
    /**
     * True while the landscape options panel is out of view. It flips only when the slide
     * animation ends.
     */
    boolean sliderHidden = true;
    BrightnessControl brightnessControl;

    CountDownTimer brightnessControlDisplayCdt;

    View.OnClickListener textureViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleOptionsFragment();
        }
    };

    /**
     * Slides the brightness panel in or out. Showing it first hides the options panel, and once
     * shown it hides itself through the three-second countdown. The container is made visible for
     * the animation and given its final visibility when the animation ends.
     */
    void toggleBrightnessControl() {
        if (brightnessControlContainer != null) {
            brightnessControlContainer.clearAnimation();

            boolean show = brightnessControlContainer.getVisibility() != View.VISIBLE;

            if (show && !sliderHidden) {
                toggleOptionsFragment();
            }

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
            brightnessControlContainer.setVisibility(View.VISIBLE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    brightnessControlContainer.setVisibility(show ? View.VISIBLE : View.GONE);

                    if (show) {
                        brightnessControlDisplayCdt.cancel();
                        brightnessControlDisplayCdt.start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            brightnessControlContainer.startAnimation(anim);
        }
    }

    /**
     * Works only in landscape. It slides the title panel in or out and then leaves it moved down
     * 34 dp when shown, over 400 ms, or 219 dp when hidden, at once. Showing the panel first hides
     * an open brightness panel.
     */
    void toggleOptionsFragment() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sliderHidden && brightnessControlContainer.getVisibility() == View.VISIBLE) {
                toggleBrightnessControl();
            }

            final View view = findViewById(R.id.title_fragment);
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), sliderHidden ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.animate().translationY(convertDpToPixel(sliderHidden ? 34 : 219, getApplicationContext()))
                            .setDuration(sliderHidden ? 400 : 0);

                    sliderHidden = !sliderHidden;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Keeps a single thumbnail poll chain. It is cleared only when a run completes.
     */
    boolean mGetThumbnailsRunning = false;

    /**
     * Runs only while in the foreground and this screen is not destroyed, and repeats every
     * thumbnailRefreshTime seconds. The bitmap is stored on the camera model, which feeds both
     * thumbnail adapters and the pager.
     */
    void getThumbnails() {
        if (!isFinishing() && !isDestroyed() && Foreground.get(this).isForeground() && !mGetThumbnailsRunning) {
            mGetThumbnailsRunning = true;

            new GetThumbnailsProcess().fromSite(chosenSite).singleRun(VODActivity.this, new GetThumbnailsProcess.OnCompletionListener() {
                @Override
                public void onRequestCompleted(GetThumbnailsProcess get, BasicRequestSet requestSet, int key, int cameraIndex, Bitmap bitmap) {
                    if (!isFinishing()) {
                        // The index is checked against the current list, since the list the
                        // process was built from may differ from the current one.
                        if (cameraIndex >= 0 && chosenSite.getCameraFromSwanModelArrayList() != null && chosenSite.getCameraFromSwanModelArrayList().size() > cameraIndex) {
                            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getWidth() > 0) {
                                chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex).setBitmap(bitmap);
                                thumbnailsListAdapter.notifyDataSetChanged();

                                thumbnailsGridAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onCameraDiscarded(GetThumbnailsProcess get, int cameraIndex, CameraFromSwanModel camera) {

                }

                @Override
                public void onRequestSetCompleted(GetThumbnailsProcess get) {
                    // A finishing screen ends the chain here. When the app is not in the
                    // foreground, the next run fails its guard without rescheduling, and onResume
                    // starts it again through executorInit.
                    if (!isFinishing()) {
                        mGetThumbnailsRunning = false;

                        // delay after refresh all cams
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getThumbnails();
                            }
                        }, ConstantsData.thumbnailRefreshTime * 1000);
                    }
                }
            });
        }
    }

    boolean mGetPGMRunning = false;

    /**
     * Asks every valid camera for the site's PGM states in one request set and uses only the first
     * usable reply, storing it on the logged-in site's data and refreshing the PGM list. It
     * repeats after thumbnailRefreshTime seconds even when every request fails. Once the screen is
     * paused, the next run fails the guard, until onResume calls it again.
     */
    void getPGM() {
        if (!isFinishing() && !activityPaused() && !mGetPGMRunning) {
            mGetPGMRunning = true;

            BasicRequestSet set = new BasicRequestSet();

            int size = chosenSite.getCameraFromSwanModelArrayList().size();
            for (int k = 0; k < size; k++) {
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(k);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    CameraRequestGetPGM getPGMs = new CameraRequestGetPGM(camera, null);
                    // Tagged with the camera's index so a reply can be traced to its camera.
                    getPGMs.setTag(k);
                    set.addRequest(getPGMs);
                }
            }
            set.run(this, new BasicRequestSet.OnCompletionListener() {
                boolean pgmReceived = false;

                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int requestCode, BasicRequest.Response response) {
                    if (response.isSuccess() && !pgmReceived) {
                        try {
                            GetPGMResponse getPgmResponse = GetPGMResponse.fromJSON(response.data, GetPGMResponse.class);

                            if (getPgmResponse != null && getPgmResponse.pgms != null) {
                                pgmReceived = true;
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setArrayOfPgmFromCameraModel(getPgmResponse.pgms);
                                pgmListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGetPGMRunning = false;
                            getPGM();
                        }
                    }, ConstantsData.thumbnailRefreshTime * 1000);
                }
            });
        }
    }

    private boolean checkIfUDPAvailable() {
        return true;
    }

    /**
     * One page per filtered camera, each showing that camera's stored still image. Each created
     * page view is kept in mViewsMap by position and removed when the pager destroys the page.
     * getView therefore returns null for pages not created yet or already destroyed, which
     * startVodStreamingInPager checks.
     */
    class CameraPreviewPagerAdapter extends PagerAdapter {
        ArrayList<CameraFromSwanModel> mDataList;
        Context mContext;

        HashMap<Integer, View> mViewsMap = new HashMap<>();

        public CameraPreviewPagerAdapter(Context context, ArrayList<CameraFromSwanModel> dataList) {
            this.mDataList = dataList;
            this.mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.vod_camera_list_item, container, false);

            ImageView image = view.findViewById(R.id.bitMap_view);
            // Tags each still image with its position, so a page's still can be found by tag.
            image.setTag("cp" + position);
            image.setImageBitmap(mDataList.get(position).getBitmap(true));

            container.addView(view);
            mViewsMap.put(new Integer(position), view);
            return view;
        }

        @Override
        public int getCount() {
            if (mDataList != null && mDataList.size() > 0) {
                return mDataList.size();
            } else {
                return 1;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mViewsMap.remove(new Integer(position));
        }

        public View getView(int position) {
            return mViewsMap.get(new Integer(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * When module communication finishes, updates the PGM adapter and reports the success flag
     * back as result code 2, so the calling screen gets the latest state.
     */
    private BroadcastReceiver ip150CommunicationFinished = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pgmListAdapter != null) {
                PgmAdapterSwitchHorizontal.setIpModuleOnSite(TabMainPanel.getPGMEnabledCamera(intent.getBooleanExtra("success", false)));
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ipModoleOn", intent.getBooleanExtra("success", false));
                VODActivity.this.setResult(2, returnIntent);
                pgmListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * When every session has ended, stops the players and returns to the site login screen when
     * only one site is stored, or to the sites list otherwise. FLAG_ACTIVITY_CLEAR_TOP removes the
     * activities above that screen.
     */
    private BroadcastReceiver AllSessionsAreOver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent newSite;
            if (dataSource.getAllSites().size() == 1) {
                newSite = new Intent(VODActivity.this, SiteLogin.class);
                newSite.putExtra("positionInLV", 0);
            } else
                newSite = new Intent(VODActivity.this, SitesListActivity.class);
            newSite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stopAndReleaseAllPlayers(false);
            startActivity(newSite);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    };
}
