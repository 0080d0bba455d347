/*
 * Connects MediaFilesActivity to its layout through ButterKnife. The constructor looks up each
 * required view by id, stores it in the activity's fields, and attaches click listeners that
 * forward to the activity's handler methods. Views that receive a listener are also kept in this
 * object's own fields, so that unbind can detach those listeners later. unbind reverses all of
 * this in one pass and may run only once per binding. The activity's views must already be
 * inflated when the constructor runs, because every lookup here is required.
 */
package com.renvotra.gold.Activities;

import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.CompoundViews.MediaPlayerSeekBar;
import com.renvotra.gold.CustomViews.MediaFilesFilterSpinner;
import com.renvotra.gold.CustomViews.MediaFilesGroupActionButton;
import com.renvotra.gold.CustomViews.MediaFilesListView;
import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifTextView;

/**
 * One instance covers one bind and unbind cycle of a single activity.
 */
public class MediaFilesActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MediaFilesActivity target;

  /**
   * Kept only so unbind can remove the item-click listener attached in the constructor.
   */
  private View mainListView;

  /**
   * Like mainListView, each of these view fields exists so unbind can later clear the click
   * listener it was given.
   */
  private View selectAllBtnView;

  private View downloadBtnView;

  private View favoriteBtnView;

  private View deleteBtnView;

  private View playbackTextureViewView;

  private View qualityOption720View;

  private View qualityOption360View;

  private View currentQualityLabelView;

  private View playerControlsContainerView;

  public MediaFilesActivity_ViewBinding(MediaFilesActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set on
    // the activity.
    this(target, target.getWindow().getDecorView());
  }

  public MediaFilesActivity_ViewBinding(final MediaFilesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mSearchContainer = Utils.findRequiredViewAsType(source, R.id.searchContainer, "field 'mSearchContainer'", LinearLayout.class);
    target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mSearchInput'", EditText.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mainListRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // The description names both the field and the handler, since this view also receives a
    // listener below.
    View view = Utils.findRequiredView(source, R.id.mainList, "field 'mMainList' and method 'onMainListItemClick'");
    target.mMainList = Utils.castView(view, R.id.mainList, "field 'mMainList'", MediaFilesListView.class);
    mainListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is forwarded; the parent, row view and row id are dropped.
        target.onMainListItemClick(p2);
      }
    });
    target.mGroupActionContainer = Utils.findRequiredViewAsType(source, R.id.groupActionContainer, "field 'mGroupActionContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.selectAllBtn, "field 'mSelectAllBtn' and method 'onSelectAllBtnClick'");
    target.mSelectAllBtn = Utils.castView(view, R.id.selectAllBtn, "field 'mSelectAllBtn'", MediaFilesGroupActionButton.class);
    selectAllBtnView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the main
    // thread, so a rapid double tap calls onSelectAllBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllBtnClick();
      }
    });
    // Download, favorite and delete follow the same pattern as select-all, each with its own
    // handler.
    view = Utils.findRequiredView(source, R.id.downloadBtn, "field 'mDownloadBtn' and method 'onDownloadBtnClick'");
    target.mDownloadBtn = Utils.castView(view, R.id.downloadBtn, "field 'mDownloadBtn'", MediaFilesGroupActionButton.class);
    downloadBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.favoriteBtn, "field 'mFavoriteBtn' and method 'onFavoriteBtnClick'");
    target.mFavoriteBtn = Utils.castView(view, R.id.favoriteBtn, "field 'mFavoriteBtn'", MediaFilesGroupActionButton.class);
    favoriteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavoriteBtnClick();
      }
    });
    // The lookup goes by the id delete_file_btn, although the field is named mDeleteBtn.
    view = Utils.findRequiredView(source, R.id.delete_file_btn, "field 'mDeleteBtn' and method 'onDeleteBtnClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.delete_file_btn, "field 'mDeleteBtn'", MediaFilesGroupActionButton.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteBtnClick();
      }
    });
    target.mSelectionCounter = Utils.findRequiredViewAsType(source, R.id.selectionCounter, "field 'mSelectionCounter'", TextView.class);
    // A tap on the video surface goes to onTextureViewClick.
    view = Utils.findRequiredView(source, R.id.playback_textureView, "field 'playbackTextureView' and method 'onTextureViewClick'");
    target.playbackTextureView = Utils.castView(view, R.id.playback_textureView, "field 'playbackTextureView'", TextureView.class);
    playbackTextureViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextureViewClick();
      }
    });
    // These playback widgets get no listener here; only the fields are set.
    target.progressVideo = Utils.findRequiredViewAsType(source, R.id.progress_video, "field 'progressVideo'", GifTextView.class);
    target.videoViewRelLay = Utils.findRequiredViewAsType(source, R.id.videoViewRelLay, "field 'videoViewRelLay'", RelativeLayout.class);
    target.mMediaPlayerSeekBar = Utils.findRequiredViewAsType(source, R.id.media_file_progress_seek_bar, "field 'mMediaPlayerSeekBar'", MediaPlayerSeekBar.class);
    target.play_pause_btn = Utils.findRequiredViewAsType(source, R.id.play_pause_btn, "field 'play_pause_btn'", CheckBox.class);
    target.play_right_arrow = Utils.findRequiredViewAsType(source, R.id.play_right_arrow, "field 'play_right_arrow'", ImageView.class);
    target.play_left_arrow = Utils.findRequiredViewAsType(source, R.id.play_left_arrow, "field 'play_left_arrow'", ImageView.class);
    target.volume_control = Utils.findRequiredViewAsType(source, R.id.volume_playback, "field 'volume_control'", CheckBox.class);
    target.share_playback = Utils.findRequiredViewAsType(source, R.id.share_playback, "field 'share_playback'", ImageView.class);
    target.qualityOptionContainer = Utils.findRequiredViewAsType(source, R.id.qualityOptionContainer, "field 'qualityOptionContainer'", LinearLayout.class);
    // Unlike the 720 and 360 options below, qualityOption1080 gets no listener here.
    target.qualityOption1080 = Utils.findRequiredViewAsType(source, R.id.qualityOption1080, "field 'qualityOption1080'", TextView.class);
    view = Utils.findRequiredView(source, R.id.qualityOption720, "field 'qualityOption720' and method 'onQualityOptionClick'");
    target.qualityOption720 = Utils.castView(view, R.id.qualityOption720, "field 'qualityOption720'", TextView.class);
    qualityOption720View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the shared handler onQualityOptionClick can tell 720
        // from 360.
        target.onQualityOptionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qualityOption360, "field 'qualityOption360' and method 'onQualityOptionClick'");
    target.qualityOption360 = Utils.castView(view, R.id.qualityOption360, "field 'qualityOption360'", TextView.class);
    qualityOption360View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same handler as the 720 option; here p0 is the 360 view.
        target.onQualityOptionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.currentQualityLabel, "field 'currentQualityLabel' and method 'onCurrentQualityLabelClick'");
    target.currentQualityLabel = Utils.castView(view, R.id.currentQualityLabel, "field 'currentQualityLabel'", TextView.class);
    currentQualityLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentQualityLabelClick();
      }
    });
    // Taps on the controls container itself go to onPlayerControlsContainerClick.
    view = Utils.findRequiredView(source, R.id.playerControlsContainer, "field 'playerControlsContainer' and method 'onPlayerControlsContainerClick'");
    target.playerControlsContainer = Utils.castView(view, R.id.playerControlsContainer, "field 'playerControlsContainer'", RelativeLayout.class);
    playerControlsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerControlsContainerClick();
      }
    });
    // The three filter spinners and the timer label are bound without listeners.
    target.mFilterCameraType = Utils.findRequiredViewAsType(source, R.id.filterCameraType, "field 'mFilterCameraType'", MediaFilesFilterSpinner.class);
    target.mFilterDate = Utils.findRequiredViewAsType(source, R.id.filterDate, "field 'mFilterDate'", MediaFilesFilterSpinner.class);
    target.mFilterFileType = Utils.findRequiredViewAsType(source, R.id.filterFileType, "field 'mFilterFileType'", MediaFilesFilterSpinner.class);
    target.playbackTimerProgress = Utils.findRequiredViewAsType(source, R.id.playbackTimerProgress, "field 'playbackTimerProgress'", TextView.class);
  }

  /**
   * Releases the activity's views and listeners, and can only follow a completed constructor.
   */
  @Override
  public void unbind() {
    MediaFilesActivity target = this.target;
    // A second call throws instead of running again, because target is cleared right after this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the activity no longer holds references to its views after
    // unbinding.
    target.mSearchContainer = null;
    target.mSearchInput = null;
    target.mSwipeRefreshLayout = null;
    target.mMainList = null;
    target.mGroupActionContainer = null;
    target.mSelectAllBtn = null;
    target.mDownloadBtn = null;
    target.mFavoriteBtn = null;
    target.mDeleteBtn = null;
    target.mSelectionCounter = null;
    target.playbackTextureView = null;
    target.progressVideo = null;
    target.videoViewRelLay = null;
    target.mMediaPlayerSeekBar = null;
    target.play_pause_btn = null;
    target.play_right_arrow = null;
    target.play_left_arrow = null;
    target.volume_control = null;
    target.share_playback = null;
    target.qualityOptionContainer = null;
    target.qualityOption1080 = null;
    target.qualityOption720 = null;
    target.qualityOption360 = null;
    target.currentQualityLabel = null;
    target.playerControlsContainer = null;
    target.mFilterCameraType = null;
    target.mFilterDate = null;
    target.mFilterFileType = null;
    target.playbackTimerProgress = null;

    ((AdapterView<?>) mainListView).setOnItemClickListener(null);
    mainListView = null;
    // Each listener captured the activity as target, so it is removed from its view before the
    // kept reference is dropped.
    selectAllBtnView.setOnClickListener(null);
    selectAllBtnView = null;
    downloadBtnView.setOnClickListener(null);
    downloadBtnView = null;
    favoriteBtnView.setOnClickListener(null);
    favoriteBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    playbackTextureViewView.setOnClickListener(null);
    playbackTextureViewView = null;
    qualityOption720View.setOnClickListener(null);
    qualityOption720View = null;
    qualityOption360View.setOnClickListener(null);
    qualityOption360View = null;
    currentQualityLabelView.setOnClickListener(null);
    currentQualityLabelView = null;
    playerControlsContainerView.setOnClickListener(null);
    playerControlsContainerView = null;
  }
}
