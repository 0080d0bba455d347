/*
 * Connects the fields of MediaFilesListItemViewHolder to the views of a row layout, and later
 * releases them. The constructor looks up each view id in the source view and assigns the result
 * to the matching field of the target. unbind clears every one of those fields and the stored
 * target. ButterKnife.bind, called in the holder's constructor, finds this class by its name and
 * runs its constructor.
 */
package com.renvotra.gold.Models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.MediaFilesListItemActionButton;
import com.renvotra.gold.CustomViews.MediaFilesPlayButton;
import com.renvotra.gold.R;

public class MediaFilesListItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It is null after unbind, which is how a second unbind is detected.
   */
  private MediaFilesListItemViewHolder target;

  public MediaFilesListItemViewHolder_ViewBinding(MediaFilesListItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent from
    // source or the view is not of the given class. A layout that lacks any of these ids therefore
    // fails at once instead of leaving some fields unbound.
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.playBtn, "field 'playBtn'", MediaFilesPlayButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.areaLabel = Utils.findRequiredViewAsType(source, R.id.areaLabel, "field 'areaLabel'", TextView.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", TextView.class);
    target.sizeLabel = Utils.findRequiredViewAsType(source, R.id.sizeLabel, "field 'sizeLabel'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.dateLabel, "field 'dateLabel'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.lengthLabel = Utils.findRequiredViewAsType(source, R.id.lengthLabel, "field 'lengthLabel'", TextView.class);
    target.length = Utils.findRequiredViewAsType(source, R.id.length, "field 'length'", TextView.class);
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.timeLabel, "field 'timeLabel'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", MediaFilesListItemActionButton.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", MediaFilesListItemActionButton.class);
    target.btnFavorite = Utils.findRequiredViewAsType(source, R.id.btnFavorite, "field 'btnFavorite'", MediaFilesListItemActionButton.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", MediaFilesListItemActionButton.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.disclosure = Utils.findRequiredViewAsType(source, R.id.disclosure, "field 'disclosure'", ImageView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.detailsContainer, "field 'detailsContainer'", RelativeLayout.class);
    target.actionBtnContainer = Utils.findRequiredViewAsType(source, R.id.actionBtnContainer, "field 'actionBtnContainer'", LinearLayout.class);
    target.indicatorDownload = Utils.findRequiredViewAsType(source, R.id.indicatorDownload, "field 'indicatorDownload'", ImageView.class);
    target.indicatorFavorite = Utils.findRequiredViewAsType(source, R.id.indicatorFavorite, "field 'indicatorFavorite'", ImageView.class);
    target.indicatorNoNotification = Utils.findRequiredViewAsType(source, R.id.indicatorNoNotification, "field 'indicatorNoNotification'", ImageView.class);
    target.indicatorQuality = Utils.findRequiredViewAsType(source, R.id.indicatorQuality, "field 'indicatorQuality'", TextView.class);
    target.indicatorsContainer = Utils.findRequiredViewAsType(source, R.id.indicatorsContainer, "field 'indicatorsContainer'", LinearLayout.class);
    // indicatorRecently is declared as a plain View, so only its presence is required, not a
    // particular class.
    target.indicatorRecently = Utils.findRequiredView(source, R.id.indicatorRecently, "field 'indicatorRecently'");
  }

  @Override
  public void unbind() {
    MediaFilesListItemViewHolder target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is dropped before the fields are cleared; the local copy keeps the
    // holder reachable for the lines below.
    this.target = null;

    // After this, every bound field of the holder is null, so its view-touching methods must not
    // run again unless it is bound anew.
    target.playBtn = null;
    target.title = null;
    target.type = null;
    target.areaLabel = null;
    target.area = null;
    target.sizeLabel = null;
    target.size = null;
    target.dateLabel = null;
    target.date = null;
    target.lengthLabel = null;
    target.length = null;
    target.timeLabel = null;
    target.time = null;
    target.btnDownload = null;
    target.btnShare = null;
    target.btnFavorite = null;
    target.btnDelete = null;
    target.checkbox = null;
    target.disclosure = null;
    target.detailsContainer = null;
    target.actionBtnContainer = null;
    target.indicatorDownload = null;
    target.indicatorFavorite = null;
    target.indicatorNoNotification = null;
    target.indicatorQuality = null;
    target.indicatorsContainer = null;
    target.indicatorRecently = null;
  }
}
