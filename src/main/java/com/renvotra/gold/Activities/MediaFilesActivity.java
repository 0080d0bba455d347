/*
 * Shows the recordings of every camera on the current site in a filterable list and lets the user
 * play, download, share, favorite and delete them. reloadData sends one get-recordings request per
 * camera, and each response goes through addListItems, which appends to mAllItemsList and rebuilds
 * the visible list through the camera, file-type, date and search filters. When the whole request
 * set ends, onRefreshCompleted appends locally stored files and may auto-play the item named in
 * the intent extras. Playback always runs from a downloaded file: playItem either plays it at once
 * or enqueues a DownloadManager download, and the finish broadcast or a re-check in
 * doDownloadItems then plays or shares the file. globalSelectedItem, mItemToShare and
 * mCurrentSelectedQuality carry the user's intent across these asynchronous steps. libVLC renders
 * into a TextureView that supports pinch zoom and one-finger panning.
 */
package com.renvotra.gold.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.CompoundViews.MediaPlayerSeekBar;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet;
import com.renvotra.gold.CustomViews.MediaFilesFilterPickerDialog;
import com.renvotra.gold.CustomViews.MediaFilesFilterSpinner;
import com.renvotra.gold.CustomViews.MediaFilesGroupActionButton;
import com.renvotra.gold.CustomViews.MediaFilesListView;
import com.renvotra.gold.Databases.MediaFilesRepository;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.Models.MediaFilesListItem;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.Size;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestDeleteRecordings;
import com.renvotra.gold.volley.CameraRequestGetRecordings;
import com.renvotra.gold.volley.CameraRequestUpdateRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import pl.droidsonroids.gif.GifTextView;

import timber.log.Timber;

/**
 * The activity is itself the listener for pull-to-refresh, list row buttons, the playback
 * surface's lifecycle, touches on the video and its overlay, and the play/pause and volume
 * checkboxes, so each callback below shares the fields of this one object.
 */
public class MediaFilesActivity extends BlueActionbarBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, MediaFilesListView.OnListItemActionListener, TextureView.SurfaceTextureListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener{

    //Intent param keys
    public static final String EXTRA_ITEM_ID = "item_id";
    /**
     * Read in setGeneralVars together with EXTRA_ITEM_ID. onRefreshCompleted compares this path,
     * ignoring case, with the absolute path of each visible item's downloaded file at the current
     * quality, and a match starts that item automatically.
     */
    public static final String EXTRA_FILE_PATH = "file_path";


    //Request codes
    public static final int REQUEST_CODE_DOWNLOAD_FILES_PERMISSION = 102;
    /**
     * Request codes given to checkPermission. The answer comes back through
     * onRequestPermissionsResult or, after the settings screen, through onActivityResult; both
     * call onRequestPermissionResult, which replays the pending download or delete stored in
     * mFilesToDownload.
     */
    public static final int REQUEST_CODE_DELETE_FILES_PERMISSION = 103;
    /**
     * With this code the replayed delete also removes the local copies, not only the recordings on
     * the cameras.
     */
    public static final int REQUEST_CODE_DELETE_FILES_FROM_DEVICE_PERMISSION = 104;

    //Default playback quality
    public static final int DEFAULT_PLAYBACK_QUALITY = 360;
    //Delay before automatically hiding the player controls (in ms)
    public static final int DEAFULT_PLAYER_CONTROLS_VISIBILITY = 5*1000;

    //Action bar views
    MenuItem selectMenu;

    //View
    @BindView(R.id.mainListRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mainList)
    MediaFilesListView mMainList;
    @BindView(R.id.groupActionContainer)
    LinearLayout mGroupActionContainer;
    @BindView(R.id.selectAllBtn)
    MediaFilesGroupActionButton mSelectAllBtn;
    @BindView(R.id.downloadBtn)
    MediaFilesGroupActionButton mDownloadBtn;
    @BindView(R.id.favoriteBtn)
    MediaFilesGroupActionButton mFavoriteBtn;

    /**
     * Shown only while at least one visible item is selected; updateSelectionCounter keeps its
     * text and visibility in step with the selected flags.
     */
    @BindView(R.id.selectionCounter)
    TextView mSelectionCounter;
    //Filters
    @BindView(R.id.filterCameraType)
    MediaFilesFilterSpinner mFilterCameraType;
    @BindView(R.id.filterDate)
    MediaFilesFilterSpinner mFilterDate;
    @BindView(R.id.filterFileType)
    MediaFilesFilterSpinner mFilterFileType;
    @BindView(R.id.searchContainer)
    LinearLayout mSearchContainer;
    @BindView(R.id.search_input)
    EditText mSearchInput;
    /**
     * The surface libVLC draws into and the target of pinch zoom and panning; its transform matrix
     * holds the current zoom and offset.
     */
    @BindView(R.id.playback_textureView)
    TextureView playbackTextureView;

    @BindView(R.id.videoViewRelLay)
    RelativeLayout videoViewRelLay;
    @BindView(R.id.playbackTimerProgress)
    TextView playbackTimerProgress;

    @BindView(R.id.media_file_progress_seek_bar)
    MediaPlayerSeekBar mMediaPlayerSeekBar;

    /**
     * Loading indicator made visible by resetPlayer and hidden by the first Playing event of each
     * new player.
     */
    @BindView(R.id.progress_video)
    GifTextView progressVideo;
    @BindView(R.id.play_pause_btn)
    CheckBox play_pause_btn;
    @BindView(R.id.volume_playback)
    CheckBox volume_control;
    @BindView(R.id.play_left_arrow)
    ImageView play_left_arrow;
    @BindView(R.id.play_right_arrow)
    ImageView play_right_arrow;

    @BindView(R.id.delete_file_btn)
    MediaFilesGroupActionButton mDeleteBtn;
    @BindView(R.id.share_playback)
    ImageView share_playback;

    /**
     * Created in initZoomForM, which runs each time a playback surface becomes available; onTouch
     * feeds every touch on the video or its overlay through it.
     */
    ScaleGestureDetector scaleGestureDetector = null;

    /**
     * Cumulative zoom of the video, kept between 1 (no zoom) and 5 by onScale; it also sets how
     * far panning may move the image.
     */
    private float scaleFactor = 1.f;

    /**
     * Current translation of the zoomed video in pixels. Both coordinates stay between view size
     * times (1 - scaleFactor) and 0, so the image always covers the view; for a 1000 px wide view
     * at zoom 2, x may range from -1000 to 0.
     */
    Point previewOrigin;
    /**
     * Scaled size after the last scale step; onScale compares it with the new size to keep the
     * zoom centred.
     */
    Size previewSize;
    /**
     * Last single-finger position; -1 means there is no baseline yet, so the next move only
     * records a position instead of jumping.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * True between onScaleBegin and onScaleEnd; one-finger panning is ignored while it is set.
     */
    private boolean scaling = false;
    /**
     * Set once a drag passes 2 px or more than one finger is down; while it is set, lifting the
     * finger does not show the player controls.
     */
    private boolean moving = false;
    /**
     * Focus point of the previous scale step; onScale shifts the image by how far the fingers'
     * centre moved since then.
     */
    Point scalingCenter;

    /**
     * A new LibVLC and MediaPlayer pair is built for every playback in initVlcPlayer;
     * stopVlcPlayer releases both and sets them to null, and several methods test vlcMediaPlayer
     * for null to know whether a player exists.
     */
    LibVLC mLibVLC;
    MediaPlayer vlcMediaPlayer;

    //Player controls and quality options
    @BindView(R.id.qualityOptionContainer)
    LinearLayout qualityOptionContainer;
    @BindView(R.id.qualityOption360)
    TextView qualityOption360;
    @BindView(R.id.qualityOption720)
    TextView qualityOption720;
    @BindView(R.id.qualityOption1080)
    TextView qualityOption1080;
    /**
     * Overlay with play/pause, seek bar, quality and navigation controls; touches on it also reach
     * onTouch, which hides it.
     */
    @BindView(R.id.playerControlsContainer)
    RelativeLayout playerControlsContainer;
    @BindView(R.id.currentQualityLabel)
    TextView currentQualityLabel;
    /**
     * Created in onCreate, enabled in onResume and disabled in onPause.
     */
    OrientationEventListener orientationEventListener;

    /**** Persistent params ****/
    //Local repo
    MediaFilesRepository mediaFilesRepository;
    //Other
    SitesFromDbModel chosenSite;

    //States
    boolean mSelectable = false;

    //Data
    ArrayList<MediaFilesListItem> mAllItemsList;
    /**
     * Items read from the local repository for this site, replaced on each call to
     * addLocalPushFilesToList.
     */
    ArrayList<MediaFilesListItem> localPushFiles = new ArrayList<>();
    /**
     * Set while a reload is in flight; reloadData ignores calls while it is set, and the action
     * buttons show a wait toast instead of acting. onRefreshCompleted clears it.
     */
    boolean isReloadingData;
    //Loading dialog
    LoadingScreenDialog mLoadingDialog;

    //Android download manager
    DownloadManager mDownloadManager;

    //Params for deleting/sharing etc. after download has been completed
    ArrayList<MediaFilesListItem> mFilesToDownload;
    /**
     * Quality saved with a download held back by a missing permission, so the replay asks for the
     * same quality.
     */
    int mDownloadItemsQuality;
    /**
     * The item shown in, or waiting to open in, the player. When its download finishes, both
     * doDownloadItems and the finish receiver start playback because of this field; onBackPressed
     * sets it to null when the player closes.
     */
    MediaFilesListItem globalSelectedItem;
    /**
     * Item id of a file whose download should end in the share sheet; doDownloadItems and the
     * finish receiver compare it with each finished or already present file.
     */
    String mItemToShare;

    //Intent extras
    String mExtraItemId;
    /**
     * Both extras are cleared after the first match in onRefreshCompleted, so later refreshes do
     * not start playback again.
     */
    String mExtraFilePath;

    //Current selected quality
    int mCurrentSelectedQuality = DEFAULT_PLAYBACK_QUALITY;
    //Current player position
    int mCurrentPlayerPosition = 0;
    //Last player controls touch date
    long mLastPlayerControlsTouchDate;
    //Hide quality options timer
    CountDownTimer mQualityOptionContainerDisplayTimer;

    /**
     * Static list filled in setGeneralVars with the entries of PushEventsControl.pushList that
     * carry a non-empty item id.
     */
    public static ArrayList<PushModel> videoPushList;

    /**
     * Order matters here: ButterKnife.bind must run before any view field is used, chosenSite must
     * be set before setGeneralVars and reloadData read it, and the list listener and loading
     * dialog must exist before reloadData's callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_files2);
        ButterKnife.bind(this);

        //Init persistent params
        mAllItemsList = new ArrayList<>();
        // Falls back to an empty SitesFromDbModel so chosenSite is never null after this line; its
        // camera list may still be null, which reloadData tests for.
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null ? RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() : new SitesFromDbModel();

        //Init pull to refresh listener
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.BLACK, getResources().getColor(R.color.accentColor));

        //Init list item action callback
        mMainList.setOnListItemActionListener(this);

        //Init loading dialog
        mLoadingDialog = LoadingScreenDialog.get(this, null);

        //Init general vars
        setGeneralVars();

        //Hide keyboard and allow kick out timer
        hideKeyboard();
        // Called after hideKeyboard, before the first reload starts.
        allowKickOut();

        //Reload data
        reloadData();

        //Init filters and search input
        initFilters();
        // initFilters fills the three spinners whose positions addListItems reads; initSearchInput
        // makes each text change re-run the filters.
        initSearchInput();

        //Register receivers
        registerReceivers();

        //Set group action contents container visibility
        mGroupActionContainer.setVisibility(!mSelectable ? View.GONE : View.VISIBLE);

        //Title
        setTitle(chosenSite.getSiteLabel());

        //Video player
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The player overlays start hidden; doPlayItem hides them again when a file opens and the
        // first Playing event shows the controls.
        qualityOptionContainer.setVisibility(View.GONE);
        playerControlsContainer.setVisibility(View.GONE);

        // Touches on the controls overlay go to onTouch, which hides the overlay and passes the
        // touch on to zoom and pan handling.
        playerControlsContainer.setOnTouchListener(this);

        // The seek bar reports playback position here; mCurrentPlayerPosition keeps the latest
        // value so a quality switch can resume from it.
        mMediaPlayerSeekBar.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                mCurrentPlayerPosition = i;
                playbackTimerProgress.setText(UtilsKt.getDisplayPlaybackProgress(seekBar.getMax(), i, false));
                // User drags count as touching the controls. Progress ticks from playback hide the
                // controls once 5000 ms have passed since the last touch: a touch at 10000 ms and
                // a tick at 15000 ms give 5000, which hides them.
                if (fromUser) {
                    mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();
                } else {
                    if (Calendar.getInstance().getTimeInMillis() - mLastPlayerControlsTouchDate >= DEAFULT_PLAYER_CONTROLS_VISIBILITY)
                        togglePlayerControls(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb restarts the 5 s countdown, so the controls stay up for a
                // full period after a seek.
                mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();
            }
        });

        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only when the device reports an angle under 45 or over 315 degrees while the
                // player is visible is the forced orientation released, letting the system choose
                // the orientation again.
                if ((orientation < 45 || orientation > 315) && videoViewRelLay != null && videoViewRelLay.getVisibility() == View.VISIBLE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };

        // The list screen is held in portrait; doPlayItem switches to the sensor orientation when
        // the player opens and onBackPressed returns to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Button labels come from TranslationManager rather than from the layout.
        mSelectAllBtn.setText(TranslationManager.getString(R.string.select_all));
        mDownloadBtn.setText(TranslationManager.getString(R.string.download));
        mFavoriteBtn.setText(TranslationManager.getString(R.string.favorite));
        mDeleteBtn.setText(TranslationManager.getString(R.string.Users_activity_delete));

    }

    /**
     * The select item's title follows mSelectable; toggleListSelectable calls
     * invalidateOptionsMenu so this runs again after each change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_files, menu);
        selectMenu = menu.findItem(R.id.select);
        selectMenu.setTitle(TranslationManager.getString(mSelectable ? R.string.cancel : R.string.select));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select) {
            hideKeyboard();
            toggleListSelectable(!mSelectable);
        }
        return false;
    }

    /**
     * Back is handled in priority order: landscape returns to portrait, selection mode ends, an
     * open player closes, and only then does the activity finish.
     */
    @Override
    public void onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mSelectable) {
                toggleListSelectable(false);
            } else {
                if (videoViewRelLay != null && videoViewRelLay.getVisibility() == View.VISIBLE) {
                    stopPlayers();
                    videoViewRelLay.setVisibility(View.GONE);
                    mMainList.setPlaybackState(false);
                    selectMenu.setVisible(true);
                    setAudioStreamMuted(true, false);
                    // Clearing the selected item means a download that finishes later no longer
                    // reopens the player.
                    globalSelectedItem = null;
                    playbackTimerProgress.setText("");
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    // The loading dialog stays up while the activity finishes; receivers are
                    // unregistered before leaving.
                    mLoadingDialog.show();
                    unRegisterReceivers();
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * The pause itself is posted to the main thread by pauseVideoAndAnimation and also unchecks
     * the play button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        orientationEventListener.disable();
        pauseVideoAndAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationEventListener.enable();
    }

    /**
     * Fully releases libVLC; after this the play button finds no player and goes back through
     * playItem.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlayers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceivers();
        mLoadingDialog.dismiss();
    }

    /**
     * While the player is visible the container height is recalculated for the new orientation;
     * otherwise any rotation away from portrait is reversed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.e("ON CONFIG CHANGED");
        if (videoViewRelLay.getVisibility() == View.VISIBLE) {
            updatePlaybackTextureViewSize();
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Rows behave as an accordion: at most one is open and tapping the open row closes it. The
     * open state is read before closeAllListItems, because after it every flag is false and the
     * tapped row could not be collapsed.
     */
    @OnItemClick(R.id.mainList)
    void onMainListItemClick(int position) {
        Timber.e("ON ITEM CLICKED 2");
        hideKeyboard();
        if (!mSelectable && videoViewRelLay.getVisibility() != View.VISIBLE) {
            boolean currentlyOpen = mMainList.getDataList().get(position).open;
            closeAllListItems();
            mMainList.getDataList().get(position).open = !currentlyOpen;
            mMainList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Every switch, on or off, first clears all selections through markAll(false), so selection
     * mode always starts and ends with nothing selected.
     */
    void toggleListSelectable(boolean selectable) {
        mSelectable = selectable;
        mMainList.setSelectable(selectable);
        markAll(false);
        invalidateOptionsMenu();
        toggleGroupActionContainer(mSelectable);
    }

    /**
     * Reads the push list, attaches the surface and checkbox listeners, creates the repository and
     * reads the intent extras.
     */
    void setGeneralVars() {
        videoPushList = getVideoPushOnly();
        playbackTextureView.setSurfaceTextureListener(this);
        volume_control.setOnCheckedChangeListener(this);

        //Media files repository
        if (mediaFilesRepository == null && chosenSite != null) {
            // The repository is created only once; right after, deleteFilesBySiteId runs for the
            // site's user id before any reload reads local files for that id.
            mediaFilesRepository = new MediaFilesRepository(this);
            mediaFilesRepository.deleteFilesBySiteId(chosenSite.getSiteUserId());
        }

        //Intent extras
        if (getIntent() != null && getIntent().getExtras() != null) {
            mExtraItemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
            mExtraFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        }

        // Both checkboxes report to onCheckedChanged, which tells them apart by view id.
        play_pause_btn.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)this);

    }

    /*****************************************************************************************
     *
     * Reload data is performed in two stages:
     *
     * 1) Reload data from swan
     * 2) Add locally stored media files (these could have already been displayed, or not)
     *
     *****************************************************************************************/
    void reloadData() {
        // A call made while a reload is running returns at once. mAllItemsList is cleared before
        // the requests go out, but the visible list keeps its old rows until the first response
        // calls addListItems.
        if (!isReloadingData) {

            mAllItemsList.clear();
            isReloadingData = true;
            BasicRequestSet requestSet = new BasicRequestSet();
            if (chosenSite != null && chosenSite.getCameraFromSwanModelArrayList() != null) {
                // cameraNumber keeps the loop index, that is the camera's position in the site's
                // camera list; download, delete, favorite and the camera filter later index that
                // list with getCameraNumber, so the list order must not change between reloads.
                int cameraSize = chosenSite.getCameraFromSwanModelArrayList().size();
                for (int i = 0; i < cameraSize; i++) {
                    CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get(i);
                    String cameraIpAddress = cameraFromSwanModel.getIpAddress();
                    String cameraFromSwanModelHttpPort = cameraFromSwanModel.getHttpPort();
                    String cameraFromSwanModelSessionKey = cameraFromSwanModel.getSessionKey();
                    String cameraFromSwanModelSessionId = cameraFromSwanModel.getSessionID();
                    String cameraZoneLabel = cameraFromSwanModel.getDisplayZoneName();
                    int cameraZoneNumber = cameraFromSwanModel.getZoneNumber();
                    int cameraAreaId = cameraFromSwanModel.getAreaID();
                    int cameraNumber = i;

                    // The lambda captures the per-camera locals above, so each response is tagged
                    // with its own camera's zone, area and index.
                    requestSet.addRequest(new CameraRequestGetRecordings(cameraIpAddress, cameraFromSwanModelHttpPort, cameraFromSwanModelSessionId, cameraFromSwanModelSessionKey, response -> {
                        if (response.isSuccess()) {
                            Timber.e("Camera recording = " + response.data);
                            //Parse
                            CameraGetRecordingsResult result = CameraGetRecordingsResult.fromJSON(response.data, CameraGetRecordingsResult.class);
                            // A response that fails to parse or has no recordings list adds
                            // nothing for that camera.
                            if (result != null && result.recordings != null) {
                                ArrayList<MediaFilesListItem> cameraList = new ArrayList<>();
                                int size = result.recordings.size();
                                for (int j = 0; j < size; j++) {
                                    // Corrupted recordings are dropped; the others get their
                                    // camera's zone, area and index before being wrapped as list
                                    // items.
                                    boolean isCorrupted = result.recordings.get(j).isCorrupted();
                                    if (!isCorrupted) {
                                        result.recordings.get(j).setZoneLabel(cameraZoneLabel);
                                        result.recordings.get(j).setZoneNumber(cameraZoneNumber);
                                        result.recordings.get(j).setAreaId(cameraAreaId);
                                        result.recordings.get(j).setCameraNumber(cameraNumber);
                                        MediaFilesListItem mediaFilesListItem = new MediaFilesListItem(result.recordings.get(j));
                                        mediaFilesListItem.setPushMediaFileJson(result.recordings.get(j).toJSON().toString());

                                        cameraList.add(mediaFilesListItem);
                                    }
                                }
                                // Each camera's items are added as soon as its response arrives,
                                // so the list grows camera by camera and is re-filtered each time.
                                addListItems(cameraList);
                            }


                        }
                    }));
                }
            }

            //Run request set and dismiss refresh
            requestSet.run(this, new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int resultCode, final BasicRequest.Response result) {
                }

                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    // Runs once after every request in the set has finished, and is skipped when
                    // the activity is finishing.
                    if (!isFinishing()) {
                        onRefreshCompleted();
                    }
                }
            });


        }
    }

    /**
     * Local files whose item id already appears among the camera items are removed, and the rest
     * are appended, so a recording is listed once even when both sources hold it.
     */
    void addLocalPushFilesToList() {
        if (this.chosenSite != null) {
            localPushFiles = mediaFilesRepository.getLocalFilesForSite(this.chosenSite.getSiteUserId());

            if (localPushFiles.size() > 0)
                checkIfGuidExistForLocalFiles(localPushFiles);

            if (localPushFiles.size() > 0)
                addListItems(localPushFiles);
        }
    }

    /**
     * Edits the passed list in place. After a removal j is decreased so the element that moved
     * into slot j is checked next, and break leaves the inner loop. With local [A, B] and A among
     * the camera items, A is removed, j goes back to 0 and B is checked. Cost is local count times
     * total count.
     */
    void checkIfGuidExistForLocalFiles(ArrayList<MediaFilesListItem> localPushFiles) {
        for (int j = 0; j < localPushFiles.size(); j++) {
            for (int l = 0; l < mAllItemsList.size(); l++) {
                if (mAllItemsList.get(l).mediaFileModel != null && localPushFiles.get(j).mediaFileModel != null &&
                        mAllItemsList.get(l).mediaFileModel.getItemId().equals(localPushFiles.get(j).mediaFileModel.getItemId())) {
                    localPushFiles.remove(localPushFiles.get(j));
                    j--;
                    break;
                }
            }
        }
    }

    /**
     * Synchronized on the activity. Passing an empty list re-applies the filters to the existing
     * items, which is how filter and search changes refresh the view. Each item must pass the
     * camera, file-type, date and search filters in that order, the first failure skips it, and
     * the result replaces the adapter's data.
     */
    synchronized void addListItems(List<MediaFilesListItem> list) {
        if (list != null) {
            mAllItemsList.addAll(list);
            //Filter according to all criterias
            ArrayList<MediaFilesListItem> filteredItems = new ArrayList<>();
            Iterator<MediaFilesListItem> iterator = mAllItemsList.iterator();
            while (iterator.hasNext()) {
                MediaFilesListItem listItem = iterator.next();
                //By camera type
                boolean passesCameraTypeFilter = true;
                // Position 0 is the all-cameras entry and always passes; other entries are checked
                // through the camera at the item's camera index.
                if (mFilterCameraType.getSelectedItemPosition() != 0 && mFilterCameraType.getSelectedItem() instanceof DropdownOption) {
                    DropdownOption filterOption = (DropdownOption) mFilterCameraType.getSelectedItem();
                    if (filterOption.type == DropdownOption.TYPE_AREA) {
                        //Check whether camera belongs to selected area
                        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(listItem.mediaFileModel.getCameraNumber());
                        passesCameraTypeFilter = String.valueOf(camera.getAreaID()).equals(filterOption.id);
                    } else if (filterOption.type == DropdownOption.TYPE_CAMERA) {
                        //Check whether this item belongs to selected camera
                        CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(listItem.mediaFileModel.getCameraNumber());
                        passesCameraTypeFilter = String.valueOf(camera.getSerialCameraNumber()).equals(filterOption.id);
                    }
                }
                if (!passesCameraTypeFilter) continue;

                //By file type
                boolean passesFileTypeFilter = true;
                // Positions follow the order of fileTypeList in initFilters; case labels and item
                // type codes must change together.
                switch (mFilterFileType.getSelectedItemPosition()) {
                    case 0:
                        passesFileTypeFilter = true;
                        break;
                    case 1:
                        // A favorite is an item whose notes equal FAVORITE or that is read-only;
                        // setFavoriteItems sets both.
                        passesFileTypeFilter = MediaFilesListItem.FAVORITE.equals(listItem.mediaFileModel.getNotes()) || listItem.mediaFileModel.isReadOnly();
                        break;
                    //Alarm
                    case 2:
                        passesFileTypeFilter = listItem.mediaFileModel.getItemType() == 0;
                        break;
                    //Motion
                    case 3:
                        passesFileTypeFilter = listItem.mediaFileModel.getItemType() == 1;
                        break;
                    //Trigger
                    case 4:
                        passesFileTypeFilter = listItem.mediaFileModel.getItemType() == 4;
                        break;
                    //Recording
                    case 5:
                        passesFileTypeFilter = listItem.mediaFileModel.getItemType() == 2;
                        break;
                }
                if (!passesFileTypeFilter) continue;

                //By date
                boolean passesDateFilter = false;
                // The flag starts false and becomes true only when the item has a date, so items
                // without a date are hidden even under "all dates".
                if (listItem.mediaFileModel.getItemDate() != null) {
                    passesDateFilter = true;
                    switch (mFilterDate.getSelectedItemPosition()) {
                        case 0:
                            passesDateFilter = true;
                            break;
                        //Today
                        case 1:
                            // Today compares yyyy-MM-dd strings in the default time zone, so it
                            // means the same calendar day, not the last 24 hours.
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                            passesDateFilter = df1.format(listItem.mediaFileModel.getItemDate()).equals(df1.format(new Date()));
                            break;
                        //Last 3 days
                        case 2:
                            // The window is tested with Math.abs, so dates in the future but
                            // within 3 days also pass; 3 days is 259,200,000 ms.
                            passesDateFilter = Math.abs(listItem.mediaFileModel.getItemDate().getTime() - Calendar.getInstance().getTime().getTime()) < 3L * 24L * 60L * 60L * 1000;
                            break;
                        //Last week
                        case 3:
                            passesDateFilter = Math.abs(listItem.mediaFileModel.getItemDate().getTime() - Calendar.getInstance().getTime().getTime()) < 7L * 24L * 60L * 60L * 1000;
                            break;
                        //Last month
                        case 4:
                            // "Last month" is a fixed 30 days.
                            passesDateFilter = Math.abs(listItem.mediaFileModel.getItemDate().getTime() - Calendar.getInstance().getTime().getTime()) < 30L * 24L * 60L * 60L * 1000;
                            break;
                        //Last 90 days
                        case 5:
                            // The long literals matter here: 90 days is 7,776,000,000 ms, above
                            // the int maximum of 2,147,483,647.
                            passesDateFilter = Math.abs(listItem.mediaFileModel.getItemDate().getTime() - Calendar.getInstance().getTime().getTime()) < 90L * 24L * 60L * 60L * 1000;
                            break;
                    }
                }
                if (!passesDateFilter) continue;

                //Search input
                boolean passesSearchFilter = true;
                // The text is split on spaces and every non-empty word must appear, ignoring case,
                // in the item's display zone. "front door" matches "Front Door Cam", "front gate"
                // does not; empty words from double spaces are skipped.
                if (mSearchInput.getText().length() > 0) {
                    String[] search = mSearchInput.getText().toString().split(" ");
                    String cameraName = listItem.getDisplayZone().toLowerCase();
                    cameraName = cameraName == null ? "" : cameraName;
                    for (String s : search) {
                        if (s.length() > 0) {
                            passesSearchFilter = cameraName.contains(s.toLowerCase());
                            if (!passesSearchFilter) break;
                        }
                    }

                }
                if (!passesSearchFilter) continue;


                filteredItems.add(listItem);

            }

            //Update list adapter
            mMainList.setData(filteredItems);

        }
    }

    /**
     * Returns push entries with a non-null, non-empty item id, in their original order.
     */
    ArrayList<PushModel> getVideoPushOnly() {
        ArrayList<PushModel> result = new ArrayList<>();
        for (int i = 0; i < PushEventsControl.pushList.size(); i++) {
            if (PushEventsControl.pushList.get(i).getItemID() != null && !PushEventsControl.pushList.get(i).getItemID().equals("")) {
                result.add(PushEventsControl.pushList.get(i));
            }
        }
        return result;
    }

    /**
     * If a reload is already running, reloadData returns at once and the spinner stays until that
     * reload completes.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        reloadData();
    }

    /**
     * Runs when the camera request set completes. The auto-play search runs before local files are
     * appended, so it looks only through the visible camera items.
     */
    void onRefreshCompleted() {
        //Play file from intent extras if needed
        if (mExtraFilePath != null || mExtraItemId != null) {
            // Loops over the filtered visible list, so an item hidden by a filter cannot be
            // matched.
            int len = mMainList.getDataList().size();
            for (int i = 0; i < len; i++) {
                MediaFilesListItem item = mMainList.getDataList().get(i);
                // The file may be null; then only the item id can match.
                File file = item.mediaFileModel.getDownloadedFile(chosenSite.getSiteUserId(), mCurrentSelectedQuality);
                if ((file != null && file.getAbsolutePath().equalsIgnoreCase(mExtraFilePath)) || (mExtraItemId != null && item.mediaFileModel.getItemId().equalsIgnoreCase(mExtraItemId))) {
                    if (!isFinishing())
                        mLoadingDialog.show();
                    mCurrentPlayerPosition = 0;
                    globalSelectedItem = item;
                    // Picks the quality of an existing local copy; setCurrentQuality turns 0 or
                    // less into 360, and a missing file is then downloaded before playing.
                    setCurrentQuality(item.mediaFileModel.getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId()));
                    if (!item.isDownloaded(chosenSite.getSiteUserId(), mCurrentSelectedQuality)) {
                        doDownloadItem(item, mCurrentSelectedQuality);
                    } else {
                        doPlayItem(item, mCurrentSelectedQuality);
                    }
                    mMainList.smoothScrollToPosition(i);
                    // Cleared so later refreshes do not start the same item again.
                    mExtraFilePath = null;
                    mExtraItemId = null;
                    break;
                }
            }
        }

        //Add local files to list
        addLocalPushFilesToList();
        // The adapter is notified, the spinner stopped and the reload flag cleared only after
        // local files are added.
        mMainList.getAdapter().notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        isReloadingData = false;
        updateSelectionCounter();

    }

    /**
     * Every keystroke re-runs the filters through addListItems with an empty list.
     */
    void initSearchInput() {
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addListItems(new ArrayList<>());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Releases libVLC, hides the seek bar, shows the loading indicator and hides the controls, so
     * each new file starts from the same state.
     */
    void resetPlayer() {

        stopPlayers();
        mMediaPlayerSeekBar.setVisibility(View.GONE);
        progressVideo.setVisibility(View.VISIBLE);
        playbackTimerProgress.setText("");
        togglePlayerControls(false);
    }

    /**
     * Three paths: a downloaded file plays at once; otherwise on Wi-Fi the download starts
     * directly, and off Wi-Fi a confirmation sheet asks first. globalSelectedItem is set just
     * before each download so that its completion opens the player.
     */
    void playItem(final MediaFilesListItem item, final int quality) {
        if (item != null) {

            resetPlayer();

            // Checked at the requested quality only; another quality on disk does not count.
            if (!item.isDownloaded(chosenSite.getSiteUserId(), quality)) {
                //Check network connection
                if (!UtilsKt.isWifiConnected(this)) {
                    //Ask the user to confirm the download
                    final MediaFilesDownloadConfirmationSheet confirmationSheet = MediaFilesDownloadConfirmationSheet.newInstance();
                    confirmationSheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                        @Override
                        public void onDisplay() {
                            // Any exception while filling the sheet is caught and ignored, so the
                            // sheet still shows.
                            try {
                                String fileText;
                                fileText = "(" + item.getDisplayFileSize() + ")";
                                String message = UtilsKt.stringFormat(TranslationManager.getString(R.string.media_files_download_file4), new Object[]{fileText});
                                confirmationSheet.message1.setText(Html.fromHtml(message));
                                confirmationSheet.message2.setText(TranslationManager.getString(R.string.media_files_download_file5));
                                confirmationSheet.checkboxContainer.setVisibility(View.GONE);
                                confirmationSheet.positiveBtn.setText(TranslationManager.getString(R.string.yes_download_file));
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onPositiveBtnClick() {
                            // Set only on confirmation; if the user declines, nothing is
                            // downloaded and the earlier selected item stays.
                            globalSelectedItem = item;
                            doDownloadItems(Arrays.asList(item), quality);
                            mMainList.getAdapter().notifyDataSetChanged();

                        }

                        @Override
                        public void onNegativeBtnClick() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    confirmationSheet.show(getSupportFragmentManager(), "sheet");
                } else {
                    // On Wi-Fi no confirmation is asked.
                    globalSelectedItem = item;
                    doDownloadItems(Arrays.asList(item), quality);
                    mMainList.getAdapter().notifyDataSetChanged();

                }
            } else {
                doPlayItem(item, quality);
            }
        }
    }

    /*****************************************************************************************
     *
     * Play downloaded file
     *
     *****************************************************************************************/
    void doPlayItem(MediaFilesListItem item, int quality) {
        // Opens the player for an item whose file is on disk: clears row flags, marks the playing
        // row, leaves selection mode, sets the quality and shows the player container.
        clearPlayableFiles();
        closeAllListItems();
        mLoadingDialog.dismiss();
        globalSelectedItem = item;
        resetListPlayingPosition();
        if (mSelectable) {
            toggleListSelectable(false);
        }
        selectMenu.setVisible(false);
        setCurrentQuality(quality);

        mMainList.getAdapter().notifyDataSetChanged();
        playbackTimerProgress.setText("");
        currentQualityLabel.setText(UtilsKt.getDisplayQuality(mCurrentSelectedQuality));
        qualityOptionContainer.setVisibility(View.GONE);
        playerControlsContainer.setVisibility(View.GONE);
        // The sensor orientation is requested only when the player is first opened; switching
        // files inside the player keeps the current one.
        if (videoViewRelLay.getVisibility() != View.VISIBLE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        videoViewRelLay.setVisibility(View.VISIBLE);

        // A surface that already exists will not raise onSurfaceTextureAvailable again, so it is
        // called directly to start libVLC; a new surface raises the callback itself.
        if (playbackTextureView.getSurfaceTexture() != null) {
            onSurfaceTextureAvailable(playbackTextureView.getSurfaceTexture(), playbackTextureView.getWidth(), playbackTextureView.getHeight());
        }
        mMainList.setPlaybackState(true);
        mMainList.getAdapter().notifyDataSetChanged();
        selectMenu.setVisible(false);
    }

    /**
     * Only resets the open flags; callers must notify the adapter.
     */
    void closeAllListItems() {
        if (mMainList.getDataList() != null) {
            Iterator<MediaFilesListItem> iterator = mMainList.getDataList().iterator();
            while (iterator.hasNext()) {
                iterator.next().open = false;
            }
        }
    }

    /**
     * The container is made visible before the slide so it can be seen moving, and is set gone
     * when the hide animation ends. With a height of 120 px, showing slides from 120 to 0 and
     * hiding from 0 to 120; fillAfter keeps the end position.
     */
    void toggleGroupActionContainer(final boolean show) {
        final View container = mGroupActionContainer;
        container.clearAnimation();
        container.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                show ? container.getHeight() : 0, show ? 0 : container.getHeight());
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(anim);
    }

    /**
     * Sets the flag on every visible item, updates the counter and switches the select-all button
     * between its active and enabled looks.
     */
    void markAll(boolean selected) {
        Iterator<MediaFilesListItem> iterator = mMainList.getDataList().iterator();
        while (iterator.hasNext()) {
            iterator.next().selected = selected;
        }
        updateSelectionCounter();
        mMainList.getAdapter().notifyDataSetChanged();
        if (selected) {
            mSelectAllBtn.toggleActive();
        } else {
            mSelectAllBtn.toggleEnabled();
        }
    }

    /**
     * Counts by building the full selected list, so it is linear in the visible list's length.
     */
    int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * Only visible items count, so items hidden by a filter are never part of a group action.
     * Order follows the list.
     */
    ArrayList<MediaFilesListItem> getSelectedItems() {
        ArrayList<MediaFilesListItem> itemHolders = new ArrayList<>();
        ArrayList<MediaFileModel> selectedFiles = new ArrayList<>();
        Iterator<MediaFilesListItem> iterator = mMainList.getDataList().iterator();
        while (iterator.hasNext()) {
            MediaFilesListItem item = iterator.next();
            if (item.selected) {
                itemHolders.add(item);
                selectedFiles.add(item.mediaFileModel);
            }
        }
        return itemHolders;
    }

    /**
     * Selects all unless everything is already selected, in which case it clears all: 3 of 5
     * selected selects all, 5 of 5 clears. An empty list gives 0 equals 0 and clears.
     */
    @OnClick(R.id.selectAllBtn)
    void onSelectAllBtnClick() {
        if (isReloadingData) {
            Toast.makeText(this, R.string.list_refreshing_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        int selectedCount = getSelectedCount();
        markAll(selectedCount != mMainList.getDataList().size());
    }

    /**
     * Asks for 720; doDownloadItems uses the last available quality for items without 720.
     */
    @OnClick(R.id.downloadBtn)
    void onDownloadBtnClick() {
        if (isReloadingData) {
            Toast.makeText(this, R.string.list_refreshing_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // The selected items are read when the button is pressed.
        downloadItems(getSelectedItems(), 720);
    }

    /**
     * A null or empty list does nothing; off Wi-Fi the user confirms first.
     */
    void downloadItems(final List<MediaFilesListItem> list, final int quality) {
        if (list != null && list.size() > 0) {
            //Check network connection
            if (!UtilsKt.isWifiConnected(this)) {
                //Ask the user to confirm the download
                final MediaFilesDownloadConfirmationSheet confirmationSheet = MediaFilesDownloadConfirmationSheet.newInstance();
                confirmationSheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                    @Override
                    public void onDisplay() {
                        int len = list.size();
                        // One file is named with its size; several are shown as a count with no
                        // size.
                        String fileName = len == 1 ? list.get(0).getFileName() : String.valueOf(len);
                        String fileText = len == 1 ? "(" + list.get(0).getDisplayFileSize() + ")" : "";
                        String message = UtilsKt.stringFormat(TranslationManager.getString(len == 1 ? R.string.media_files_download_file1 : R.string.media_files_download_file2), new Object[]{fileName, fileText});
                        confirmationSheet.message1.setText(Html.fromHtml(message));
                        confirmationSheet.message2.setText(TranslationManager.getString(len == 1 ? R.string.media_files_download_file5 : R.string.media_files_download_file6));
                        confirmationSheet.checkboxContainer.setVisibility(View.GONE);
                        confirmationSheet.positiveBtn.setText(TranslationManager.getString(len == 1 ? R.string.yes_download_file : R.string.yes_download_files));
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        doDownloadItems(list, quality);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                confirmationSheet.show(getSupportFragmentManager(), "sheet");
            } else {
                doDownloadItems(list, quality);
            }
        }
    }

    /**
     * Wraps one item in a list for doDownloadItems.
     */
    void doDownloadItem(final MediaFilesListItem item, int quality) {
        List<MediaFilesListItem> items = new ArrayList<>();
        items.add(item);
        doDownloadItems(items, quality);
    }

    /**
     * Delegates the platform pid/uid check unchanged; the three-argument overload below is the one
     * the activity uses.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return super.checkPermission(permission, pid, uid);
    }

    /**
     * Returns true when the permission is granted or the SDK is below M. Otherwise it returns
     * false after either showing a rationale dialog or requesting the permission, and the caller
     * must store its work so onRequestPermissionResult can replay it. The rationale check names
     * WRITE_EXTERNAL_STORAGE, the permission every caller here passes.
     */
    @Override
    public boolean checkPermission(String permission, int checkCode, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setTitle(TranslationManager.getString(R.string.permission_required))
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    // OK opens this app's settings page with the same request
                                    // code, so returning from it reaches onActivityResult and
                                    // replays the pending action.
                                    startActivityForResult(intent, checkCode);
                                }
                            })
                            .setNegativeButton(TranslationManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only dismisses the loading dialog; the stored items
                                    // stay.
                                    mLoadingDialog.dismiss();
                                }
                            }).show();

                } else {
                    requestPermissions(new String[]{permission}, checkCode);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * A quality of 0 or less becomes 360. When the permission is missing, the items and quality
     * are stored and this method runs again from onRequestPermissionResult.
     */
    void doDownloadItems(List<MediaFilesListItem> items, int quality) {
        if (quality <= 0)
            quality = DEFAULT_PLAYBACK_QUALITY;
        // This check happens before the null test on items, so null items are also stored.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_DOWNLOAD_FILES_PERMISSION, TranslationManager.getString(R.string.download_files_permission_rationale))) {
            mFilesToDownload = new ArrayList<>();
            mFilesToDownload.addAll(items);
            mDownloadItemsQuality = quality;
            return;
        }

        if (items != null) {
            //Current camera information
            CameraFromSwanModel camera;
            String guid;
            String ipAddress;
            String httpPort;
            String sessionId;
            File destinationFile;
            int requestedQuality = quality;

            Iterator<MediaFilesListItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                // Local files have no camera source and are skipped.
                MediaFilesListItem item = iterator.next();

                //Ignore local files
                if (item.isLocalFile) continue;

                //Get camera from item
                camera = chosenSite.getCameraFromSwanModelArrayList().get(item.mediaFileModel.getCameraNumber());
                // The camera is looked up by the item's camera index; its address, port and
                // session id form the download URL.
                guid = item.mediaFileModel.getItemId();
                ipAddress = camera.getIpAddress();
                httpPort = camera.getHttpPort();
                sessionId = camera.getSessionID();

                //Check if exists
                ArrayList<Integer> availableQualities = item.mediaFileModel.getAvailableQualities();
                // Each item starts again from the requested quality, so one item's fallback does
                // not carry over. If that quality is not offered, the last entry of the list is
                // used: asking for 720 with only [360] gives 360; an empty list keeps the request.
                quality = requestedQuality;
                if (!availableQualities.contains(quality) && availableQualities.size() > 0)
                    quality = availableQualities.get(availableQualities.size() - 1);
                // A file already on disk is not downloaded again; instead it is played if it is
                // the selected item, or shared if it is waiting for sharing. This is how play and
                // share continue when their file already exists.
                File existing = item.mediaFileModel.getDownloadedFile(chosenSite.getSiteUserId(), quality);
                if (existing != null && existing.exists()) {
                    if (globalSelectedItem != null && globalSelectedItem.mediaFileModel.getItemId().equals(guid)) {
                        doPlayItem(item, quality);
                    } else if (mItemToShare != null && mItemToShare.equals(guid)) {
                        doShareItem(item);
                    }
                    continue;
                }

                // DownloadManager writes directly to this destination file, which later lookups at
                // the same quality find.
                destinationFile = item.mediaFileModel.getDownloadDestinationFile(chosenSite.getSiteUserId(), quality);

                // The URL carries the session id, item GUID and the file name for the chosen
                // quality.
                Uri uri = Uri.parse("http://" + ipAddress + ":" + httpPort + "/recording/download?sid=" + sessionId + "&guid=" + guid + "&filename=" + item.mediaFileModel.getPlayableFileName(quality));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(true);
                request.setTitle(TranslationManager.getString(R.string.media_files_activity_file_downloading));
                request.setDescription(TranslationManager.getString(R.string.media_files_activity_paradox_video_file_download));
                request.setDestinationUri(Uri.fromFile(destinationFile));

                //Enqueue file
                item.downloadReference = mDownloadManager.enqueue(request);

                // The passed item may not be the same object as the visible row, so the download
                // reference is copied to the row with the same item id; the finish receiver
                // matches rows by this reference.
                int len = mMainList.getDataList().size();
                for (int i = 0; i < len; i++) {
                    if (item.mediaFileModel.getItemId().equals(mMainList.getDataList().get(i).mediaFileModel.getItemId())) {
                        mMainList.getDataList().get(i).downloadReference = item.downloadReference;
                        break;
                    }
                }
                // One polling thread per enqueued download.
                updateDownloadProgress(item);

            }

            // Selection mode ends once all downloads are queued.
            if (mSelectable)
                toggleListSelectable(false);
        }
    }

    /**
     * A background thread polls the download every 500 ms and stops when the query returns no row,
     * the status is successful, the status is not running, paused or pending, or the activity is
     * finishing. On success the file is recorded in the repository for this site.
     */
    void updateDownloadProgress(final MediaFilesListItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean shouldProceed = true;
                while (shouldProceed && !isFinishing()) {

                    DownloadManager.Query mediaFileQuery = new DownloadManager.Query();
                    mediaFileQuery.setFilterById(item.downloadReference);
                    Cursor cursor = mDownloadManager.query(mediaFileQuery);
                    // An empty cursor means DownloadManager has no such download, so polling ends.
                    if (cursor == null || cursor.isAfterLast()) {
                        shouldProceed = false;
                    } else {
                        cursor.moveToFirst();
                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // The total is kept at least 1 so the percentage never divides by zero
                        // when the size is not known yet.
                        int bytesTotal = Math.max(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)), 1);
                        int dlStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // Statuses that keep polling; any other status that is not successful ends
                        // the loop.
                        List successStatusList = Arrays.asList(DownloadManager.STATUS_RUNNING,
                                DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING);
                        // Success stores the file in the repository; progress is still posted once
                        // more below.
                        if (dlStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            shouldProceed = false;
                            if (chosenSite != null && chosenSite.getSiteUserId() != null)
                                mediaFilesRepository.addLocalFileData(chosenSite.getSiteUserId(), item);
                        } else {
                            if (!successStatusList.contains(dlStatus)) {
                                shouldProceed = false;
                            }
                        }

                        // The product is computed as a long: 30,000,000 bytes times 100 is
                        // 3,000,000,000, above the int maximum. 5,000,000 of 20,000,000 bytes
                        // gives 25.
                        int dl_progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int len = mMainList.getDataList().size();
                                for (int i = 0; i < len; i++) {
                                    // Rows are matched by playable file name at the current
                                    // quality, not by item id.
                                    if (mMainList.getDataList().get(i).mediaFileModel.getPlayableFileName(mCurrentSelectedQuality).equalsIgnoreCase(item.mediaFileModel.getPlayableFileName(mCurrentSelectedQuality))) {
                                        mMainList.getDataList().get(i).setProgress(dl_progress);
                                        mMainList.getAdapter().notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        });
                        // Half-second pause between polls.
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }

                    }
                    // The cursor is closed on every pass, after the status has been read.
                    cursor.close();

                }
            }
        }).start();
    }


    @OnClick(R.id.delete_file_btn)
    void onDeleteBtnClick() {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        deleteItems(getSelectedItems());
    }

    /**
     * Always asks for confirmation. The "delete from device" checkbox is shown only when
     * isMasterUserInCamera is true.
     */
    void deleteItems(final List<MediaFilesListItem> list) {
        if (list != null && list.size() > 0) {
            final MediaFilesDownloadConfirmationSheet confirmationSheet = MediaFilesDownloadConfirmationSheet.newInstance();
            confirmationSheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                @Override
                public void onDisplay() {
                    int len = list.size();
                    String fileName = len == 1 ? list.get(0).getFileName() : String.valueOf(len);
                    String message = UtilsKt.stringFormat(TranslationManager.getString(len == 1 ? R.string.media_files_delete_file1 : R.string.media_files_delete_file2), new Object[]{fileName});
                    confirmationSheet.message1.setText(Html.fromHtml(message));
                    confirmationSheet.message2.setText(TranslationManager.getString(len == 1 ? R.string.media_files_delete_file31 : R.string.media_files_delete_file41));
                    confirmationSheet.checkboxLabel.setText(TranslationManager.getString(len == 1 ? R.string.delete_file_from_device : R.string.delete_files_from_device));
                    confirmationSheet.positiveBtn.setText(TranslationManager.getString(len == 1 ? R.string.yes_delete_file : R.string.yes_delete_files));
                    // The visibility is set last, after the texts.
                    confirmationSheet.checkboxContainer.setVisibility(InsightBaseActivity.isMasterUserInCamera() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onPositiveBtnClick() {
                    // Deletion on the cameras is always requested; device deletion follows the
                    // checkbox.
                    doDeleteItems(list, true, confirmationSheet.checkbox.isChecked());
                }

                @Override
                public void onNegativeBtnClick() {
                }

                @Override
                public void onDismiss() {
                }
            });
            confirmationSheet.show(getSupportFragmentManager(), "sheet");
        }
    }

    /**
     * When device deletion needs a missing permission, the items are stored in mFilesToDownload,
     * the same field the download path uses, so only the latest pending action remains.
     */
    void doDeleteItems(final List<MediaFilesListItem> items, boolean deleteFromCamera, boolean deleteFromDevice) {

        // The code is chosen inside a branch that requires deleteFromDevice, so the from-device
        // code is the one passed.
        if (deleteFromDevice && !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, deleteFromDevice ? REQUEST_CODE_DELETE_FILES_FROM_DEVICE_PERMISSION : REQUEST_CODE_DELETE_FILES_PERMISSION, TranslationManager.getString(R.string.delete_files_permission_rationale))) {
            mFilesToDownload = new ArrayList<>();
            mFilesToDownload.addAll(items);
            return;
        }

        mLoadingDialog.show();

        // Item ids grouped by camera index, so one delete request goes to each camera.
        HashMap<Integer, ArrayList<String>> camIDFileList = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {

            // Local copies at every quality are removed, together with their media store entries
            // and, when emptied, their parent folder.
            if (deleteFromDevice) {
                List<File> localFileForDeletion = items.get(i).mediaFileModel.getAllDownloadedFiles(chosenSite.getSiteUserId());
                for (File f : localFileForDeletion) {
                    // The media store entry is removed before the file itself.
                    deleteFileFromMediaStore(getApplicationContext().getContentResolver(), f);
                    if (f.delete()) {
                        // The parent folder is removed only when it has no files left.
                        File[] parentDirectoryFiles = f.getParentFile().listFiles();
                        if (parentDirectoryFiles != null && parentDirectoryFiles.length == 0) {
                            deleteDir(f.getParentFile());
                        }
                    }
                }

                // The repository row is removed by GUID only when deleting from the device.
                if (items.get(i).mediaFileModel != null && items.get(i).mediaFileModel.getItemId() != null)
                    mediaFilesRepository.deleteFileByGUID(items.get(i).mediaFileModel.getItemId());
            }

            // Grouping uses the camera index on each item, so items from different cameras are
            // never mixed in one request.
            Integer camID = new Integer(items.get(i).mediaFileModel.getCameraNumber());
            if (camIDFileList.get(camID) == null) {
                camIDFileList.put(camID, new ArrayList<>());
            }

            camIDFileList.get(camID).add(items.get(i).mediaFileModel.getItemId());

        }

        mMainList.getAdapter().notifyDataSetChanged();
        //Delete file
        BasicRequestSet requestSet = new BasicRequestSet();
        // Without camera deletion the set stays empty and running it reloads nothing.
        if (deleteFromCamera) {
            for (Map.Entry<Integer, ArrayList<String>> entry : camIDFileList.entrySet()) {
                CameraFromSwanModel model = chosenSite.getCameraFromSwanModelArrayList().get(entry.getKey().intValue());
                String ipAddress = model.getIpAddress();
                String httpPort = model.getHttpPort();
                String sessionKey = model.getSessionKey();
                String sessionId = model.getSessionID();
                if (entry.getValue() != null) {
                    requestSet.addRequest(new CameraRequestDeleteRecordings(ipAddress, httpPort, sessionId, sessionKey, entry.getValue(), null));
                }
            }
        }
        requestSet.run(this, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int resultCode, BasicRequest.Response result) {
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    mLoadingDialog.dismiss();
                    // The list reloads only when at least one camera request was sent.
                    if (requestSet.getRequestList().size() > 0) {
                        reloadData();
                    }
                    if (mSelectable) {
                        toggleListSelectable(false);
                    }
                }
            }
        });

    }


    @OnClick(R.id.favoriteBtn)
    void onFavoriteBtnClick() {
        if (isReloadingData) {
            Toast.makeText(this, R.string.list_refreshing_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        setFavoriteItems(getSelectedItems());
    }

    /**
     * Toggles as a group: if every non-local item is already a favorite, all are cleared;
     * otherwise all non-favorites become favorites. [favorite, plain] makes both favorites;
     * [favorite, favorite] clears both.
     */
    void setFavoriteItems(final List<MediaFilesListItem> items) {
        if (items != null && items.size() > 0) {
            BasicRequestSet requestSet = new BasicRequestSet();
            String notesValue;
            //Check if ALL selected items are favorite
            boolean allFavorite = true;
            // The first non-local item that is not a favorite decides the direction.
            Iterator<MediaFilesListItem> iterN = items.iterator();
            while (iterN.hasNext()) {
                MediaFilesListItem itemHolder = iterN.next();
                if (itemHolder.isLocalFile) continue;
                if (!itemHolder.isFavorite()) {
                    allFavorite = false;
                    break;

                }
            }

            //Generate favorite actions
            Iterator<MediaFilesListItem> iterator = items.iterator();
            // Items whose state already matches the target, and local items, get no request.
            while (iterator.hasNext()) {
                MediaFilesListItem itemHolder = iterator.next();
                // The same target value applies to every item.
                boolean favorite = !allFavorite;
                notesValue = favorite ? MediaFilesListItem.FAVORITE : "";

                //Ignore local files and items that already have the same favorite status
                if (itemHolder.isLocalFile || itemHolder.isFavorite() == favorite) continue;
                //Get camera from item
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(itemHolder.mediaFileModel.getCameraNumber());
                String ipAddress = camera.getIpAddress();
                String httpPort = camera.getHttpPort();
                String sessionKey = camera.getSessionKey();
                String sessionId = camera.getSessionID();

                //Update local item state
                itemHolder.mediaFileModel.setReadOnly(favorite);
                // The local model changes before the request is sent, and the completion listener
                // only dismisses the dialog, so the list shows the new state at once.
                itemHolder.mediaFileModel.setNotes(notesValue);

                //Add to request set
                requestSet.addRequest(new CameraRequestUpdateRecord(ipAddress, httpPort, sessionId, sessionKey, itemHolder.mediaFileModel.getItemId(), notesValue, favorite, null));
            }

            // The loading dialog appears only when at least one request exists; the set runs
            // either way.
            if (requestSet.getRequestList().size() > 0) {
                mLoadingDialog.show();
                mMainList.getAdapter().notifyDataSetChanged();
            }

            //Run
            requestSet.run(this, new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int resultCode, BasicRequest.Response result) {

                }

                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    if (!isFinishing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            });

        }
        // Selection mode ends even when nothing was sent.
        if (mSelectable) {
            toggleListSelectable(false);
        }
    }

    /**
     * A local quality of 0 means no local copy exists.
     */
    void shareItem(final MediaFilesListItem item) {
        if (item != null) {
            // With a copy on disk the file is shared at once; otherwise it is downloaded and
            // shared when the download completes.
            int currentLocalQuality = item.mediaFileModel.getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId());
            // Falls back to the highest listed quality, or 360 when none is listed.
            if (currentLocalQuality == 0) {
                int quality = DEFAULT_PLAYBACK_QUALITY;
                // The last entry of available qualities is used as the highest.
                ArrayList<Integer> availableQualities = item.mediaFileModel.getAvailableQualities();
                if (availableQualities.size() > 0) {
                    quality = availableQualities.get(availableQualities.size() - 1);
                }
                //Check network connection
                if (!UtilsKt.isWifiConnected(this)) {
                    //Ask the user to confirm the download
                    final MediaFilesDownloadConfirmationSheet confirmationSheet = MediaFilesDownloadConfirmationSheet.newInstance();
                    // Copied to a final local because the listener below needs it.
                    final int finalQuality = quality;
                    confirmationSheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                        @Override
                        public void onDisplay() {
                            String message;
                            String fileSize = "(" + item.getDisplayFileSize() + ")";
                            message = UtilsKt.stringFormat(TranslationManager.getString(R.string.media_files_download_file3), new Object[]{fileSize});
                            confirmationSheet.message1.setText(Html.fromHtml(message));
                            confirmationSheet.message2.setText(TranslationManager.getString(R.string.media_files_download_file5));
                            confirmationSheet.checkboxContainer.setVisibility(View.GONE);
                            confirmationSheet.positiveBtn.setText(TranslationManager.getString(R.string.yes_download_file));
                        }

                        @Override
                        public void onPositiveBtnClick() {
                            // The id is stored only on confirmation, so declining leaves nothing
                            // pending.
                            mItemToShare = item.mediaFileModel.getItemId();
                            doDownloadItem(item, finalQuality);
                        }

                        @Override
                        public void onNegativeBtnClick() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    confirmationSheet.show(getSupportFragmentManager(), "sheet");
                } else {
                    // On Wi-Fi the download starts without asking.
                    mItemToShare = item.mediaFileModel.getItemId();
                    doDownloadItem(item, quality);
                }

            } else {
                doShareItem(item);
            }
        }
    }

    /**
     * Shares the best local copy. A FileProvider URI with authority package name plus ".provider"
     * is tried first; if that throws, the file is scanned into the media store and its content URI
     * is shared.
     */
    void doShareItem(MediaFilesListItem item) {
        MediaFileModel mediaFileModel = item.mediaFileModel;
        int currentLocalQuality = item.mediaFileModel.getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId());
        File fileToShare = mediaFileModel.getDownloadedFile(chosenSite.getSiteUserId(), currentLocalQuality);
        if (fileToShare != null && fileToShare.exists()) {
            Uri videoUri = null;

            try {
                // Any exception leaves the URI null and leads to the media scan fallback.
                videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", fileToShare);
            } catch (Exception e) {
            }

            // Without a FileProvider URI the file is scanned into the media store first.
            if (videoUri != null) {
                shareVideoUri(videoUri);
            } else {
                scanAndShare(fileToShare);
            }


        }
    }

    /**
     * Grants read and write access to the URI to every activity that can handle the share intent.
     * Returns true when the grants ran, false on null arguments or an exception.
     */
    boolean grantSharingPermissions(Intent shareIntent, Uri videoUri) {
        if (shareIntent != null && videoUri != null) {
            try {
                List<ResolveInfo> resInfoList =
                        getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, videoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                return true;
            } catch (Exception e) {
                Timber.e("GRANTING SHARING PERMISSION EXCEPTION * " + e.getLocalizedMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * The share starts in the scan callback; the URI given there may be null, and shareVideoUri
     * then shows the failure toast.
     */
    void scanAndShare(File fileToShare) {
        if (fileToShare != null) {
            MediaScannerConnection.scanFile(this,
                    new String[]{fileToShare
                            .getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            shareVideoUri(uri);
                        }
                    });
        }
    }

    /**
     * The MIME type comes from the content resolver. Any failure, or a null URI, ends with the
     * "unable to share" toast, while success returns before it.
     */
    void shareVideoUri(Uri uri) {
        if (uri != null) {
            try {
                Intent intent = ShareCompat.IntentBuilder.from(this)
                        .setType(getContentResolver().getType(uri))
                        .setStream(uri)
                        .getIntent()
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                grantSharingPermissions(intent, uri);
                startActivity(Intent.createChooser(intent, TranslationManager.getString(R.string.media_files_activity_share_paradox_media_file_using)));
                return;
            } catch (Exception e) {
                Timber.e("SHARE URI ERROR = " + e.getMessage());
            }
        } else {
            Timber.e("SHARE URI is null");
        }
        Toast.makeText(this, TranslationManager.getString(R.string.unable_to_share_this_item), Toast.LENGTH_SHORT).show();
    }

    /**
     * The counter is hidden at zero. The select-all button looks active only when every visible
     * item is selected and there is at least one.
     */
    void updateSelectionCounter() {
        int counter = getSelectedCount();
        mSelectionCounter.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
        mSelectionCounter.setText(UtilsKt.stringFormat(true, TranslationManager.getString(R.string.files_count_selected), new Object[]{counter}));
        // With an empty list the button stays in its enabled look.
        if (counter > 0 && counter == mMainList.getDataList().size()) {
            mSelectAllBtn.toggleActive();
        } else {
            mSelectAllBtn.toggleEnabled();
        }
    }

    /**
     * Bound only to the 360 and 720 options. The quality comes from the tapped view's tag.
     */
    @OnClick({R.id.qualityOption360, R.id.qualityOption720})
    public void onQualityOptionClick(View view) {
        //Reset timer
        mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();

        // Quality cannot change for local files or while the current quality is 720.
        if (globalSelectedItem != null && !globalSelectedItem.isLocalFile && view != null && mCurrentSelectedQuality != 720) {
            //Get quality
            int quality = UtilsKt.getInt(String.valueOf(view.getTag()), mCurrentSelectedQuality);

            //Return if the file is already playing in the same quality
            if (mCurrentSelectedQuality != quality) {
                // Pausing first and saving the seek bar position lets the new file resume where
                // the old one stopped.
                pauseVideoAndAnimation();
                // Read before playItem, which resets the player and its seek bar.
                mCurrentPlayerPosition = mMediaPlayerSeekBar.getPlayerPosition();
                playItem(globalSelectedItem, quality);
            }
        }

        //Hide quality options container
        toggleQualityOptionContainer(false);

    }

    /**
     * Values of 0 or less become 360. Requires globalSelectedItem to be set, because
     * updateQualityOptionsMenu reads its qualities.
     */
    void setCurrentQuality(int quality) {
        mCurrentSelectedQuality = quality;
        mCurrentSelectedQuality = quality <= 0 ? DEFAULT_PLAYBACK_QUALITY : quality;
        updateQualityOptionsMenu();
    }

    /**
     * Options whose tag is not an available quality are hidden, and the current one is coloured.
     * The label is disabled for local files or when the current quality is the last listed one:
     * with [360, 720] and 720 playing it is disabled.
     */
    void updateQualityOptionsMenu() {
        ArrayList<Integer> availableQualities = globalSelectedItem.mediaFileModel.getAvailableQualities();
        int highestAvailableQuality = availableQualities.size() > 0 ? availableQualities.get(availableQualities.size() - 1) : 0;
        for (int i = 0, len = qualityOptionContainer.getChildCount(); i < len; i++) {
            if (qualityOptionContainer.getChildAt(i) instanceof TextView && qualityOptionContainer.getChildAt(i).getTag() != null) {
                TextView option = (TextView) qualityOptionContainer.getChildAt(i);
                // The tag holds the option's quality as text; a missing number reads as 0.
                int optionQuality = UtilsKt.getInt(option.getTag().toString(), 0);
                //Set visibility
                option.setVisibility(availableQualities.contains(optionQuality) ? View.VISIBLE : View.GONE);
                //Set selected state
                option.setTextColor(mCurrentSelectedQuality == optionQuality ? getQualityOptionSelectedColor() : Color.WHITE);
            }
        }
        currentQualityLabel.setText(UtilsKt.getDisplayQuality(mCurrentSelectedQuality));
        currentQualityLabel.setTextColor(Color.WHITE);
        currentQualityLabel.setEnabled(true);
        // Disabled when there is nothing higher to switch to.
        if (globalSelectedItem.isLocalFile || mCurrentSelectedQuality == highestAvailableQuality) {
            currentQualityLabel.setTextColor(getResources().getColor(R.color.media_files_group_action_btn_disabled));
            currentQualityLabel.setEnabled(false);
        }
    }

    int getQualityOptionSelectedColor() {
        return getResources().getColor(R.color.media_files_quality_selected);
    }

    /**
     * Counts as touching the controls, so they stay up.
     */
    @OnClick(R.id.currentQualityLabel)
    public void onCurrentQualityLabelClick() {
        //Reset timer
        mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();

        //Toggle
        toggleQualityOptionContainer(qualityOptionContainer.getVisibility() != View.VISIBLE);
    }

    /**
     * Does nothing when the container is already in the requested state. It is made visible before
     * fading so the fade is seen, and set gone after a fade out. Showing it starts the auto-hide
     * timer.
     */
    void toggleQualityOptionContainer(final boolean show) {
        final boolean isShowing = qualityOptionContainer.getVisibility() == View.VISIBLE;
        // Prevents restarting an animation already showing the same state.
        if (isShowing == show) return;
        qualityOptionContainer.setVisibility(View.VISIBLE);
        qualityOptionContainer.animate().alpha(show ? 1.0f : 0.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                qualityOptionContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    resetQualityOptionContainerDisplayTimer();
                }
            }
        }).start();
    }

    /**
     * The timer is built once and reused. Cancel then start restarts the full 3000 ms, after which
     * the options hide unless the activity is finishing.
     */
    void resetQualityOptionContainerDisplayTimer() {
        if (!isFinishing()) {
            // Built on first use only.
            if (mQualityOptionContainerDisplayTimer == null) {
                mQualityOptionContainerDisplayTimer = new CountDownTimer(3000, 100) {
                    @Override
                    public void onFinish() {
                        if (!isFinishing())
                            toggleQualityOptionContainer(false);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                };
            }
            // Restarts the countdown on every call.
            mQualityOptionContainerDisplayTimer.cancel();
            mQualityOptionContainerDisplayTimer.start();
        }
    }

    /**
     * Four local broadcast actions; the action strings here must match the senders.
     */
    void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastWhenDownloadFinnish, new IntentFilter("notifyWhenDownLoadComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteItemMediaFiles, new IntentFilter("deleteItemMediaFiles"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateItemMediaFiles, new IntentFilter("updateItemMediaFiles"));
        LocalBroadcastManager.getInstance(this).registerReceiver(failToUpdateItemMediaFiles, new IntentFilter("failtoupdateItemMediaFiles"));
    }

    /**
     * Unregisters all four receivers.
     */
    void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastWhenDownloadFinnish);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteItemMediaFiles);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateItemMediaFiles);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(failToUpdateItemMediaFiles);
    }

    /**
     * Clears the playing flag on every visible row.
     */
    void clearPlayableFiles() {
        for (int i = 0; i < mMainList.getDataList().size(); i++)
            mMainList.getDataList().get(i).playing = false;
    }

    /**
     * Marks only the selected item's row as playing, found by its position in the visible list;
     * nothing is marked if it is not visible.
     */
    void resetListPlayingPosition() {
        clearPlayableFiles();
        if (globalSelectedItem != null) {
            // indexOf returns -1 when the item is not in the visible list.
            int position = mMainList.getDataList().indexOf(globalSelectedItem);
            if (position >= 0) {
                mMainList.getDataList().get(position).playing = true;
                mMainList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Only refreshes the adapter.
     */
    BroadcastReceiver deleteItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMainList.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Only refreshes the adapter.
     */
    BroadcastReceiver updateItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMainList.getAdapter().notifyDataSetChanged();

        }
    };

    /**
     * Registered, but the handler is empty.
     */
    BroadcastReceiver failToUpdateItemMediaFiles = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Finds the visible row with the finished download reference and marks it downloaded. If it is
     * the selected item, playback starts at the best local quality; if it is waiting for sharing,
     * the share sheet opens. Lower-quality copies are then cleared.
     */
    BroadcastReceiver broadCastWhenDownloadFinnish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Without an id the default is -1.
            long downloadIntentId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (isFinishing() || mMainList == null || mMainList.getDataList() == null)
                return;
            int len = mMainList.getDataList().size();
            for (int i = 0; i < len; i++) {
                // Only the first matching row is handled.
                if (mMainList.getDataList().get(i).downloadReference == downloadIntentId) {
                    mMainList.getDataList().get(i).downloaded = true;
                    // Matched by item id, so a selected item that is another object for the same
                    // recording still plays.
                    if (globalSelectedItem != null && globalSelectedItem.mediaFileModel.getItemId().equals(mMainList.getDataList().get(i).mediaFileModel.getItemId())) {
                        globalSelectedItem.downloaded = true;
                        doPlayItem(globalSelectedItem, globalSelectedItem.mediaFileModel.getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId()));
                    }
                    if (mItemToShare != null && mItemToShare.equals(mMainList.getDataList().get(i).mediaFileModel.getItemId())) {
                        doShareItem(mMainList.getDataList().get(i));
                    }
                    // Runs after play or share has started with the best copy.
                    mMainList.getDataList().get(i).mediaFileModel.clearLowerQualityFiles(chosenSite.getSiteUserId());
                    break;
                }
            }
        }
    };

    /**
     * The order of each list sets the spinner positions that addListItems switches on; the lists
     * and the switch cases must change together.
     */
    void initFilters() {
        //Cameras
        try {
            // getCameraNames is wrapped in try so a failure leaves the camera filter empty instead
            // of stopping the screen.
            mFilterCameraType.setContents(getCameraNames(), 0, new MediaFilesFilterPickerDialog.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int i, boolean b) {

                }

                @Override
                public void onDialogFinish(ArrayList<Integer> selectedItems, ArrayList titles) {
                    if (selectedItems != null && selectedItems.size() > 0) {
                        onFilterItemSelected();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("problem with getCameraNames");
        }
        //Date
        List<String> dateList = Arrays.asList(
                TranslationManager.getString(R.string.media_Files_all_dates),
                TranslationManager.getString(R.string.media_Files_today),
                TranslationManager.getString(R.string.media_files_last_3_days),
                TranslationManager.getString(R.string.media_Files_last_week),
                TranslationManager.getString(R.string.media_Files_last_month),
                TranslationManager.getString(R.string.media_Files_last_3_months)
        );
        // The six date entries map to positions 0 to 5 in addListItems.
        mFilterDate.setContents(dateList, 0, new MediaFilesFilterPickerDialog.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int i, boolean b) {

            }

            @Override
            public void onDialogFinish(ArrayList<Integer> selectedItems, ArrayList titles) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    onFilterItemSelected();
                }
            }
        });

        //File type
        List<String> fileTypeList = Arrays.asList(
                TranslationManager.getString(R.string.media_files_activity_all_files),
                TranslationManager.getString(R.string.favorite),
                TranslationManager.getString(R.string.media_files_activity_alarm),
                TranslationManager.getString(R.string.media_files_activity_motion),
                TranslationManager.getString(R.string.media_files_activity_trigger),
                TranslationManager.getString(R.string.media_files_activity_recording)
        );
        // The six file-type entries map to positions 0 to 5 in addListItems.
        mFilterFileType.setContents(fileTypeList, 0, new MediaFilesFilterPickerDialog.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int i, boolean b) {

            }

            @Override
            public void onDialogFinish(ArrayList<Integer> selectedItems, ArrayList titles) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    onFilterItemSelected();
                }
            }
        });

    }

    /**
     * Builds the camera filter entries: "all" first with id -1, then each area followed by its
     * cameras, with the no-area group last. Areas come from a HashMap, so their order among
     * themselves is not fixed.
     */
    ArrayList<DropdownOption> getCameraNames() {
        String all = TranslationManager.getString(R.string.media_files_activity_all_cameras);
        String noArea = TranslationManager.getString(R.string.no_area);
        HashMap<DropdownOption, ArrayList<DropdownOption>> map = new HashMap<>();
        ArrayList<DropdownOption> data = new ArrayList<>();

        //Split cameras by area
        for (int i = 0, len = chosenSite.getCameraFromSwanModelArrayList().size(); i < len; i++) {
            // Modules whose type is not a camera are skipped.
            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(i);
            if (!ModuleType.isCamera(camera.getType().getText())) continue;
            int areaId = camera.getAreaID();
            // Area 0 is shown as "no area"; other areas as the label plus the number.
            String name = areaId == 0 ? noArea : TranslationManager.getString(R.string.area_media_files) + " " + areaId;
            DropdownOption option = new DropdownOption(String.valueOf(areaId), name, DropdownOption.TYPE_AREA);
            // Area options compare by id, so every camera of the same area lands in one group.
            if (!map.containsKey(option)) {
                map.put(option, new ArrayList<DropdownOption>());
            }
            map.get(option).add(new DropdownOption(camera.getSerialCameraNumber(), camera.getDisplayZoneName(), DropdownOption.TYPE_CAMERA));
        }

        // The "all" entry must stay at position 0, which addListItems treats as no camera filter.
        data.add(new DropdownOption("-1", all, DropdownOption.TYPE_ALL));

        // The no-area group is skipped here and added at the end.
        for (Map.Entry<DropdownOption, ArrayList<DropdownOption>> entry : map.entrySet()) {
            if (!entry.getKey().title.equals(noArea)) {
                data.add(entry.getKey());
                if (entry.getValue() != null)
                    data.addAll(entry.getValue());
            }
        }

        // Equal by id to the area-0 key used above, so this lookup finds that group.
        DropdownOption none = new DropdownOption("0", noArea, DropdownOption.TYPE_AREA);
        if (map.containsKey(none)) {
            data.add(none);
            if (map.get(none) != null) {
                data.addAll(map.get(none));
            }
        }

        return data;

    }

    /**
     * Re-runs the filters over the existing items.
     */
    void onFilterItemSelected() {
        addListItems(new ArrayList<>());
    }

    /**
     * Quality choice: an existing local copy's quality, else 360; if that is not offered, the
     * first listed one. With no local copy and [720, 1080], 360 is not listed, so 720 is used.
     */
    @Override
    public void onListItemPlayBtnClick(final MediaFilesListItem item, int position) {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        mCurrentPlayerPosition = 0;
        //Get current quality if applicable
        int currentQuality = item.mediaFileModel.getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId());
        //Set current quality
        if (currentQuality <= 0)
            currentQuality = DEFAULT_PLAYBACK_QUALITY;
        // The first available entry is used here, whereas downloads use the last.
        ArrayList<Integer> availableQualities = item.mediaFileModel.getAvailableQualities();
        if (availableQualities.size() > 0 && !availableQualities.contains(currentQuality))
            currentQuality = availableQualities.get(0);

        // Only when the player opens fresh is sound unmuted and the volume box unchecked; moving
        // between files keeps the current setting.
        if (videoViewRelLay != null && videoViewRelLay.getVisibility() != View.VISIBLE) {
            setAudioStreamMuted(false, false);
            volume_control.setChecked(false);
        }
        playItem(item, currentQuality);
        hideKeyboard();
    }

    /**
     * Downloads at the last listed quality; with none listed nothing happens.
     */
    @Override
    public void onListItemDownloadBtnPressed(final MediaFilesListItem item, int position) {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        //Use the last available quality
        ArrayList<Integer> availableQualities = item.mediaFileModel.getAvailableQualities();
        // Only offered qualities are requested.
        if (availableQualities.size() > 0) {
            downloadItems(Arrays.asList(item), availableQualities.get(availableQualities.size() - 1));
        }
    }

    @Override
    public void onListItemDeleteBtnPressed(final MediaFilesListItem item, int position) {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        deleteItems(Arrays.asList(item));
    }

    @Override
    public void onListItemShareBtnPressed(MediaFilesListItem item, int position) {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        shareItem(item);
    }

    @Override
    public void onListItemFavoriteBtnPressed(final MediaFilesListItem item, int position) {
        if (isReloadingData) {
            Toast.makeText(this, TranslationManager.getString(R.string.list_refreshing_please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        setFavoriteItems(Arrays.asList(item));

    }

    /**
     * The item's own flag is set, since the adapter shares these objects.
     */
    @Override
    public void onListItemSelectionChange(final MediaFilesListItem item, int position, boolean selected) {
        item.selected = selected;
        updateSelectionCounter();
    }

    /**
     * Returning from the settings screen opened by the rationale dialog also replays the pending
     * action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestPermissionResult(requestCode);
    }

    /**
     * Both routes lead to the same replay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionResult(requestCode);
    }

    /**
     * Replays the pending action whatever the grant result; doDownloadItems and doDeleteItems
     * check the permission again.
     */
    @Override
    void onRequestPermissionResult(int requestCode) {
        // Downloads reuse the stored quality.
        if (requestCode == REQUEST_CODE_DOWNLOAD_FILES_PERMISSION) {
            doDownloadItems(mFilesToDownload, mDownloadItemsQuality);
        } else if (Arrays.asList(REQUEST_CODE_DELETE_FILES_PERMISSION, REQUEST_CODE_DELETE_FILES_FROM_DEVICE_PERMISSION).contains(requestCode)) {
            doDeleteItems(mFilesToDownload, true, requestCode == REQUEST_CODE_DELETE_FILES_FROM_DEVICE_PERMISSION);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Handles touches on the video and on the controls overlay; touching the overlay hides it.
     * Every event also goes to the scale detector. One finger pans within the clamped range, and a
     * tap without movement shows the controls. Returning true consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Other views fall back to their normal handling.
        if (view != playbackTextureView && view != playerControlsContainer) return false;
        if (view == playerControlsContainer) {
            playerControlsContainer.setVisibility(View.GONE);
        }

        // Fed first so scaling is set before the one-finger check.
        scaleGestureDetector.onTouchEvent(motionEvent);
        // Only one-finger, non-scaling events pan; anything else marks the gesture as moving.
        if (!scaling && motionEvent.getPointerCount() == 1) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moving = false;
                    lastX = motionEvent.getX(0);
                    lastY = motionEvent.getY(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No baseline after a scale ends, so this move only records the position.
                    if (lastX < 0 && lastY < 0) {
                        lastX = motionEvent.getX(0);
                        lastY = motionEvent.getY(0);
                    } else {
                        int deltaX = (int) (motionEvent.getX(0) - lastX);
                        int deltaY = (int) (motionEvent.getY(0) - lastY);

                        // Movement over 2 px in either axis turns the gesture into a drag.
                        moving = moving || Math.abs(deltaX) > 2 || Math.abs(deltaY) > 2;

                        // The clamp keeps the image covering the view. Width 1000 at zoom 2 with
                        // origin -300 and a drag of +500 gives 200, clamped to 0.
                        int newX = (int) clamp(previewOrigin.x + deltaX, playbackTextureView.getWidth() * (1 - scaleFactor), 0);
                        int newY = (int) clamp(previewOrigin.y + deltaY, playbackTextureView.getHeight() * (1 - scaleFactor), 0);

                        // The delta is recomputed from the clamped position; in the example it
                        // becomes 300.
                        deltaX = newX - previewOrigin.x;
                        deltaY = newY - previewOrigin.y;

                        // Translation is added on top of the existing transform, keeping the
                        // current zoom.
                        Matrix transform = new Matrix();
                        playbackTextureView.getTransform(transform);
                        transform.postTranslate(deltaX, deltaY);
                        playbackTextureView.setTransform(transform);
                        playbackTextureView.invalidate();

                        lastX = motionEvent.getX(0);
                        lastY = motionEvent.getY(0);
                        previewOrigin.x += deltaX;
                        previewOrigin.y += deltaY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap shows the controls; a drag does not.
                    if (!moving) {
                        togglePlayerControls(true);
                    }
                    break;
            }
        } else {
            // Multi-touch or scaling counts as moving, so lifting the fingers does not toggle the
            // controls.
            moving = true;
        }
        return true;
    }

    /**
     * Releases any previous player, builds a new LibVLC with these options, attaches the surface
     * and starts playing. The first Playing event then seeks to the saved position and sets up the
     * controls.
     */
    private void initVlcPlayer(String videoUrl, SurfaceTexture surface) {
        stopVlcPlayer();

        // Options passed to LibVLC when it is created.
        final ArrayList<String> args = new ArrayList<>();
        args.add("--audio-time-stretch");
        args.add("-vvv");
        args.add("--swscale-mode=0");
        args.add("--network-caching=400");
        args.add("--avcodec-hw=any");
        args.add("--avcodec-fast");
        args.add("--no-drop-late-frames");
        args.add("--no-skip-frames");

        // The gain option is added only for 1080 playback.
        if (mCurrentSelectedQuality == 1080) {
            args.add("--gain=8");
        }

        // stopVlcPlayer already releases LibVLC when a player existed; this covers a LibVLC left
        // without a player.
        if (mLibVLC != null) {
            mLibVLC.release();
        }

        // The application context is used.
        mLibVLC = new LibVLC(getApplicationContext(), args);
        vlcMediaPlayer = new MediaPlayer(mLibVLC);

        final Media media = new Media(mLibVLC, Uri.parse(videoUrl));
        media.setHWDecoderEnabled(true, true);
        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");
        media.addOption(":codec=all");

        // The player is given the media.
        vlcMediaPlayer.setMedia(media);
        // The local Media handle is released once handed to the player.
        media.release();

        // playerHasInit belongs to this listener, so only the first Playing event of this player
        // runs the setup; later ones, such as resuming after a pause, return early.
        vlcMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            boolean playerHasInit = false;

            @Override
            public void onEvent(MediaPlayer.Event event) {
                long curr1 = Calendar.getInstance().getTimeInMillis();
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        Timber.e("VLC * buffering " + event.getBuffering() + " * " + curr1);
                        break;
                    case MediaPlayer.Event.Playing:
                        Timber.e("VLC * playing * " + curr1);
                        // Returns early for every Playing event after the first.
                        if (playerHasInit) return;
                        playerHasInit = true;
                        Timber.e("VLC INIT CURRENT POSITION = " + mCurrentPlayerPosition);
                        if (vlcMediaPlayer != null && vlcMediaPlayer.getMedia() != null && vlcMediaPlayer.getMedia().getDuration() > 0) {
                            // Position is set as a fraction of the duration: 30000 of 120000 gives
                            // 0.25. Skipped when the duration is not yet known.
                            vlcMediaPlayer.setPosition((float) mCurrentPlayerPosition / vlcMediaPlayer.getMedia().getDuration());
                        }
                        // Applies the volume box's state to the new player.
                        setAudioStreamMuted(volume_control.isChecked(), true);
                        mMediaPlayerSeekBar.setVisibility(View.VISIBLE);
                        mMediaPlayerSeekBar.start(vlcMediaPlayer);
                        play_pause_btn.setChecked(true);
                        selectMenu.setVisible(false);
                        progressVideo.setVisibility(View.GONE);
                        findViewById(R.id.buffering_percentage).setVisibility(View.GONE);
                        togglePlayerControls(true);
                        updateVlcOutputSize();
                        break;
                    // At the end of playback the player is released, so the play button goes
                    // through playItem again and starts from the beginning.
                    case MediaPlayer.Event.Stopped:
                        Timber.e("VLC * stopped * " + curr1);
                        // Releasing here sets vlcMediaPlayer to null for the code below.
                        stopVlcPlayer();
                        play_pause_btn.setChecked(false);
                        togglePlayerControls(true);
                        mMediaPlayerSeekBar.setFinished();
                        mCurrentPlayerPosition = 0;
                        break;
                    case MediaPlayer.Event.Opening:
                        Timber.e("VLC * opening * " + curr1);
                        break;
                    case MediaPlayer.Event.Paused:
                        Timber.e("VLC * paused * " + curr1);
                        break;
                    default:
                        break;
                }
            }
        });
        // The video output is attached to the surface before play.
        IVLCVout ivlcVout = vlcMediaPlayer.getVLCVout();
        ivlcVout.setVideoSurface(surface);
        ivlcVout.attachViews();

        // Starts playback; the Playing event follows later.
        vlcMediaPlayer.play();
        // A scale of 0 asks libVLC to fit the video to the window.
        vlcMediaPlayer.setScale(0f);
        //Set surface dimensions
        updatePlaybackTextureViewSize();

    }

    /**
     * Posted 100 ms later so the view already has its new size. Landscape uses the video's own
     * aspect ratio; portrait uses 14:9, the same ratio updatePlaybackTextureViewSize uses for the
     * container.
     */
    void updateVlcOutputSize() {
        // Delayed so layout can finish first.
        playbackTextureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vlcMediaPlayer != null && vlcMediaPlayer.getVLCVout() != null) {
                    // Landscape leaves the aspect ratio unset.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        vlcMediaPlayer.setAspectRatio(null);
                    } else {
                        vlcMediaPlayer.setAspectRatio("14:9");
                    }
                    vlcMediaPlayer.setScale(0f);
                    vlcMediaPlayer.getVLCVout().setWindowSize(playbackTextureView.getWidth(), playbackTextureView.getHeight());
                }
            }
        }, 100);
    }

    /**
     * Posted so the layout params are read after layout. Landscape hides the bars and fills the
     * height; portrait shows them and sets the height from the screen width at 14:9.
     */
    void updatePlaybackTextureViewSize() {
        videoViewRelLay.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams videoViewRelLayParams = (RelativeLayout.LayoutParams) videoViewRelLay.getLayoutParams();

                // Landscape fills the screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideStatusBar();
                    videoViewRelLayParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                } else {
                    showStatusBar();
                    // The ratio string is split into width and height parts.
                    String ratio = "14:9";
                    String[] ratioSplit = ratio.split(":");
                    boolean setCustomWidth = ratioSplit.length == 2;
                    if (setCustomWidth) {
                        int ratioWidth = UtilsKt.getInt(ratioSplit[0], 0);
                        int ratioHeight = UtilsKt.getInt(ratioSplit[1], 0);
                        // Height equals screen width times 9 over 14: 1080 px wide gives 9720 / 14
                        // = 694 px.
                        videoViewRelLayParams.height = (UtilsKt.getScreenSize(MediaFilesActivity.this).widthPixels * ratioHeight) / ratioWidth;
                    }
                    // The dimension resource is used only when the ratio does not split into two
                    // parts.
                    if (!setCustomWidth) {
                        videoViewRelLayParams.height = (int) (getResources().getDimension(R.dimen.media_files_video_height));
                    }
                }
                videoViewRelLay.setLayoutParams(videoViewRelLayParams);
            }
        });
    }

    /**
     * Teardown errors are printed and ignored; both fields are still set to null so later code
     * sees no player.
     */
    void stopVlcPlayer() {
        if (vlcMediaPlayer != null) {
            try {
                vlcMediaPlayer.stop();
                vlcMediaPlayer.getVLCVout().detachViews();
                vlcMediaPlayer.release();
                mLibVLC.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even after an exception.
            vlcMediaPlayer = null;
            mLibVLC = null;
        }
    }

    /**
     * Single entry point for stopping playback.
     */
    void stopPlayers() {
        stopVlcPlayer();
    }

    /**
     * Also called directly from doPlayItem. It resets zoom tracking, hides the player when no item
     * is selected, and starts libVLC only if the file for the current quality exists.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        initZoomForM();
        // No selected item means nothing to play.
        if (globalSelectedItem == null) {
            videoViewRelLay.setVisibility(View.GONE);
            return;
        }
        // The file at the current quality must exist; otherwise no player starts.
        File file = globalSelectedItem.mediaFileModel.getDownloadedFile(chosenSite.getSiteUserId(), mCurrentSelectedQuality);
        if (file != null && file.exists()) {
            initVlcPlayer("file://" + file.getAbsolutePath(), surface);
        }
    }

    /**
     * The output size follows the new surface size.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateVlcOutputSize();
    }

    /**
     * Returning true lets the TextureView release the surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    /**
     * Attaches the touch listener to the video, resets the pan origin to 0,0 and the size to the
     * view size, and creates a new scale detector.
     */
    private void initZoomForM() {
        playbackTextureView.setOnTouchListener(this);

        // Resets the origin and size only; the zoom factor keeps its value.
        previewOrigin = new Point(0, 0);
        previewSize = new Size(playbackTextureView.getWidth(), playbackTextureView.getHeight());

        // Each call replaces the detector.
        scaleGestureDetector = new ScaleGestureDetector(playbackTextureView.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float focusX = scaleGestureDetector.getFocusX();
                float focusY = scaleGestureDetector.getFocusY();
                // Each scale step multiplies the factor; clamped to 1 to 5.
                scaleFactor *= scaleGestureDetector.getScaleFactor();
                // 1 keeps the video at view size and 5 is the largest zoom.
                scaleFactor = clamp(scaleFactor, 1.f, 5.f);
                //Offset the current preview by the same factor
                Point newOrigin = new Point(previewOrigin.x, previewOrigin.y);

                final int newWidth = (int) (playbackTextureView.getWidth() * scaleFactor);
                final int newHeight = (int) (playbackTextureView.getHeight() * scaleFactor);

                Size newSize = new Size(newWidth, newHeight);
                //Size difference
                int deltaSizeX = (previewSize.width - newSize.width) / 2;
                // Half the size change moves the origin so zooming stays centred. From 1000 px to
                // 1500 px this gives -250.
                int deltaSizeY = (previewSize.height - newSize.height) / 2;

                //Focus point shift since the last scale event
                int deltaCenterX = (int) (focusX - scalingCenter.x);
                // Moving the fingers' centre pans the image along with the zoom.
                int deltaCenterY = (int) (focusY - scalingCenter.y);

                // Both shifts are added to the previous origin.
                newOrigin.x += deltaSizeX + deltaCenterX;
                newOrigin.y += deltaSizeY + deltaCenterY;

                // Clamped so the scaled image still covers the view; at 1.5 on 1000 px the range
                // is -500 to 0, so -250 stays.
                newOrigin.x = (int) clamp(newOrigin.x, playbackTextureView.getWidth() * (1 - scaleFactor), 0);
                newOrigin.y = (int) clamp(newOrigin.y, playbackTextureView.getHeight() * (1 - scaleFactor), 0);

                Matrix transform = new Matrix();
                playbackTextureView.getTransform(transform);
                // setScale replaces any previous scale before the translation is added.
                transform.setScale(scaleFactor, scaleFactor);
                transform.postTranslate(newOrigin.x, newOrigin.y);
                playbackTextureView.setTransform(transform);
                playbackTextureView.invalidate();

                // The new origin, size and focus point become the base for the next step.
                previewOrigin = newOrigin;
                previewSize = new Size((int) (playbackTextureView.getWidth() * scaleFactor), (int) (playbackTextureView.getHeight() * scaleFactor));
                // The focus is stored for the next step's shift.
                scalingCenter = new Point((int) focusX, (int) focusY);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Stops one-finger panning and records the first focus point.
                scaling = true;
                scalingCenter = new Point((int) scaleGestureDetector.getFocusX(), (int) scaleGestureDetector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                // Panning resumes with no baseline.
                scaling = false;
                scalingCenter = null;
                // The next one-finger move only records a position.
                lastX = lastY = -1;
            }
        });
    }

    /**
     * Callers pass min no larger than max; with a zoom factor of at least 1, min is never above 0.
     */
    private float clamp(float v, float min, float max) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }


    /**
     * Posted to the main thread; pauses only a player that is playing, but always unchecks the
     * play button.
     */
    private void pauseVideoAndAnimation() {
        // The Handler binds to the calling thread's looper.
        new Handler().post(new Runnable() {
            public void run() {
                if (vlcMediaPlayer != null && vlcMediaPlayer.isPlaying())
                    vlcMediaPlayer.pause();
                play_pause_btn.setChecked(false);
            }
        });
    }

    /**
     * Handles the play/pause and volume checkboxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.play_pause_btn:
                // isPressed separates user taps from setChecked calls made by code, such as the
                // Playing event, so those calls do not start or pause playback again.
                if (compoundButton.isPressed()) {
                    mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();

                    if (b) {
                        // A player with progress resumes; with no player or position 0 the item is
                        // prepared again through playItem at the current quality.
                        if (vlcMediaPlayer != null && vlcMediaPlayer.getPosition() > 0) {
                            vlcMediaPlayer.play();
                        } else {
                            playItem(globalSelectedItem, mCurrentSelectedQuality);
                        }
                    } else {
                        pauseVideoAndAnimation();
                    }
                }
                break;
            case R.id.volume_playback:
                if (compoundButton.isPressed()) {
                    mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();
                    setAudioStreamMuted(b, true);
                }
                break;
        }
    }

    /**
     * Sets the volume to 0 or 100; without a player it does nothing. The second argument is not
     * read.
     */
    void setAudioStreamMuted(boolean mute, boolean updateUiVisibility) {
        try {
            if (vlcMediaPlayer != null) {
                vlcMediaPlayer.setVolume(mute ? 0 : 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("MP * AUDIO MUTE EXCEPTION * " + e.getLocalizedMessage());
        }
    }

    /**
     * Finds an item's position by item id; returns -1 for a null item or model, or when it is not
     * listed.
     */
    private int findFileInList(MediaFilesListItem mediaFilesListItem, ArrayList<MediaFilesListItem> allFiles) {
        for (int i = 0; i < allFiles.size(); i++) {
            if (mediaFilesListItem != null && mediaFilesListItem.mediaFileModel != null &&
                    mediaFilesListItem.mediaFileModel.getItemId().equals(allFiles.get(i).mediaFileModel.getItemId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Moves to the previous or next visible item and plays it through onListItemPlayBtnClick. If
     * the current item is not found (-1), the right arrow plays index 0 and the left does nothing.
     */
    public void fireNavigateFile(View view) {
        int currentFileIndex = findFileInList(globalSelectedItem, mMainList.getDataList());
        //Reset timer
        mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();
        // The arrows are refreshed for the current position before moving.
        displayOrHideArrows(currentFileIndex);
        switch (view.getId()) {
            case R.id.play_left_arrow:
                currentFileIndex = currentFileIndex - 1;
                // The bounds check stops moving past either end.
                if (currentFileIndex >= 0 && currentFileIndex <= mMainList.getDataList().size() - 1) {
                    onListItemPlayBtnClick((MediaFilesListItem) mMainList.getItemAtPosition(currentFileIndex), currentFileIndex);
                }
                break;
            case R.id.play_right_arrow:
                currentFileIndex = currentFileIndex + 1;
                // Same bounds check for the next item.
                if (currentFileIndex >= 0 && currentFileIndex <= mMainList.getDataList().size() - 1) {
                    onListItemPlayBtnClick((MediaFilesListItem) mMainList.getItemAtPosition(currentFileIndex), currentFileIndex);
                }
                break;
        }
    }

    /**
     * Counts as touching the controls before sharing.
     */
    public void fireShareFromPlayback(View view) {
        //Reset timer
        mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();
        shareItem(globalSelectedItem);
    }

    /**
     * Example with 3 items: index 0 shows only the right arrow, 1 shows both, 2 shows only the
     * left. A single item or -1 shows neither.
     */
    void displayOrHideArrows(int currentFileIndex) {
        if (currentFileIndex >= 0) {

            int size = mMainList.getDataList().size();
            if (currentFileIndex == 0) {
                play_left_arrow.setVisibility(View.GONE);
            } else {
                play_left_arrow.setVisibility(View.VISIBLE);
            }

            // The right arrow needs a following item.
            if (size > 1 && currentFileIndex < size - 1) {
                play_right_arrow.setVisibility(View.VISIBLE);
            } else {
                play_right_arrow.setVisibility(View.GONE);
            }
        } else {
            play_left_arrow.setVisibility(View.GONE);
            play_right_arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the controls when the overlay is tapped.
     */
    @OnClick(R.id.playerControlsContainer)
    void onPlayerControlsContainerClick() {
        togglePlayerControls(false);
    }

    /**
     * Toggles the controls on a tap on the video.
     */
    @OnClick(R.id.playback_textureView)
    void onTextureViewClick() {
        togglePlayerControls(playerControlsContainer.getVisibility() != View.VISIBLE);
    }

    /**
     * Resets the touch time even when nothing changes. Fades in or out over 300 ms and does
     * nothing when already in the requested state.
     */
    void togglePlayerControls(final boolean show) {
        //Reset timer
        mLastPlayerControlsTouchDate = Calendar.getInstance().getTimeInMillis();

        // The overlay is made visible first so the fade can be seen.
        final View container = playerControlsContainer;
        final boolean isShowing = container.getVisibility() == View.VISIBLE;
        // Matches the pattern in toggleQualityOptionContainer.
        if (isShowing == show) return;
        container.setVisibility(View.VISIBLE);

        // The arrows are refreshed each time the controls change.
        displayOrHideArrows(findFileInList(globalSelectedItem, mMainList.getDataList()));

        playerControlsContainer.animate()
                .alpha(show ? 1.0f : 0.0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                })
                .start();
    }

    /**
     * Hides the action bar and sets the fullscreen flag, used for landscape playback.
     */
    void hideStatusBar() {
        getSupportActionBar().hide();//hide the action bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Restores the action bar and the normal system UI.
     */
    void showStatusBar() {
        getSupportActionBar().show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Entry of the camera filter: the "all" row, an area header or a camera. Equality and hash use
     * only the id, so the type and title do not matter as HashMap keys.
     */
    public static class DropdownOption {
        public static final int TYPE_ALL = 0;
        public static final int TYPE_AREA = 1;
        public static final int TYPE_CAMERA = 2;

        public int type;
        public String id;
        public String title;

        public DropdownOption(String id, String title, int type) {
            this.id = id;
            this.type = type;
            this.title = title;
        }

        /**
         * Also equal to a String with the same id.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DropdownOption) {
                return this.id.equals(((DropdownOption) obj).id);
            } else if (obj instanceof String) {
                return this.id.equals(obj);
            }
            return super.equals(obj);
        }

        /**
         * Parses the id as an int with 0 as the default; equal ids give equal hashes.
         */
        @Override
        public int hashCode() {
            return UtilsKt.getInt(this.id, 0);
        }

        /**
         * The title is what the spinner shows.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Gson target for the get-recordings response: the JSON array "Recordings" becomes the list of
     * MediaFileModel read by reloadData.
     */
    public class CameraGetRecordingsResult extends BasicConvertibleObject {
        @SerializedName("Recordings")
        ArrayList<MediaFileModel> recordings;
    }
}
