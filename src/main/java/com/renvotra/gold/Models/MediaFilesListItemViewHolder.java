/*
 * Holds the views of one media file list row, fills them from a MediaFilesListItem and switches
 * their colors between a playing look and a normal look. The constructor binds every view through
 * ButterKnife and sets the translated labels. loadContent then copies in the display strings and
 * records whether the item is a local file. setPlayingState and resetState read that flag to grey
 * out the download and favorite buttons. setDelegate wires taps on the play button, the details
 * area, the action buttons and the checkbox to a MediaFilesListView, each tagged with the row
 * position.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.ApplicationController;
import com.renvotra.gold.CustomViews.MediaFilesListItemActionButton;
import com.renvotra.gold.CustomViews.MediaFilesListView;
import com.renvotra.gold.CustomViews.MediaFilesPlayButton;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class MediaFilesListItemViewHolder {

    @BindView(R.id.playBtn)
    public MediaFilesPlayButton playBtn;

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.type)
    public TextView type;
    @BindView(R.id.areaLabel)
    public TextView areaLabel;
    @BindView(R.id.area)
    public TextView area;
    @BindView(R.id.sizeLabel)
    public TextView sizeLabel;
    @BindView(R.id.size)
    public TextView size;
    @BindView(R.id.dateLabel)
    public TextView dateLabel;
    @BindView(R.id.date)
    public TextView date;
    @BindView(R.id.lengthLabel)
    public TextView lengthLabel;
    @BindView(R.id.length)
    public TextView length;
    @BindView(R.id.timeLabel)
    public TextView timeLabel;
    @BindView(R.id.time)
    public TextView time;

    @BindView(R.id.btnDownload)
    public MediaFilesListItemActionButton btnDownload;
    @BindView(R.id.btnShare)
    public MediaFilesListItemActionButton btnShare;
    @BindView(R.id.btnFavorite)
    public MediaFilesListItemActionButton btnFavorite;
    @BindView(R.id.btnDelete)
    public MediaFilesListItemActionButton btnDelete;

    @BindView(R.id.checkbox)
    public CheckBox checkbox;
    @BindView(R.id.disclosure)
    public ImageView disclosure;
    @BindView(R.id.detailsContainer)
    public RelativeLayout detailsContainer;
    @BindView(R.id.actionBtnContainer)
    public LinearLayout actionBtnContainer;

    @BindView(R.id.indicatorDownload)
    public ImageView indicatorDownload;
    @BindView(R.id.indicatorFavorite)
    public ImageView indicatorFavorite;
    @BindView(R.id.indicatorNoNotification)
    public ImageView indicatorNoNotification;
    @BindView(R.id.indicatorQuality)
    public TextView indicatorQuality;
    @BindView(R.id.indicatorsContainer)
    public LinearLayout indicatorsContainer;
    @BindView(R.id.indicatorRecently)
    public View indicatorRecently;

    /**
     * Context of the bound view, used to read color resources.
     */
    Context mContext;
    /**
     * Copied from the item in loadContent and read by setPlayingState and resetState. Call
     * loadContent first, or those methods use the previous row's value (false at the start).
     */
    boolean mIsLocalFile;
    public MediaFilesListItem mediaFilesListItem;

    /**
     * Binding must happen before setDynamicTexts, because the labels and buttons it writes to stay
     * null until ButterKnife fills the fields from the view.
     */
    public MediaFilesListItemViewHolder(View view) {

        ButterKnife.bind(this, view);
        mContext = view.getContext();
        setDynamicTexts();
    }

    /**
     * Sets the fixed label and button texts from TranslationManager once per holder; loadContent
     * never changes them.
     */
    void setDynamicTexts() {

        areaLabel.setText(TranslationManager.getString(R.string.area_label));
        sizeLabel.setText(TranslationManager.getString(R.string.size_label));
        dateLabel.setText(TranslationManager.getString(R.string.date_label));
        lengthLabel.setText(TranslationManager.getString(R.string.length_label));

        btnDownload.setText(TranslationManager.getString(R.string.download));
        btnShare.setText(TranslationManager.getString(R.string.share));
        btnFavorite.setText(TranslationManager.getString(R.string.favorite));
        btnDelete.setText(TranslationManager.getString(R.string.Users_activity_delete));
    }

    /**
     * Each listener captures position, so a reused holder must get setDelegate again with its new
     * position, or taps will report the old row. When delegate is null nothing is attached, and
     * any listeners set earlier stay in place.
     */
    public void setDelegate(final MediaFilesListView delegate, final int position) {

        if (delegate != null) {

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delegate.onPlayBtnPressed(position);
                }
            });

            detailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on the details area is passed on as an item click at this position,
                    // with a null view and id 0.
                    delegate.performItemClick(null, position, 0);
                }
            });

            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delegate.onDownloadBtnPressed(position);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delegate.onDeleteBtnPressed(position);
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delegate.onShareBtnPressed(position);
                }
            });

            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delegate.onFavoriteBtnPressed(position);
                }
            });

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // isPressed filters out changes made in code, such as setChecked while a row
                    // is reloaded, so only a user tap reports a selection change.
                    if (compoundButton.isPressed())
                        delegate.onSelectionChange(position, b);
                }
            });
        }
    }

    /**
     * Gives the playing row white text and icons. For local files the download and favorite
     * buttons keep the disabled color, and every action button gets the download progress color as
     * its second color.
     */
    public void setPlayingState() {

        playBtn.setPlayingState();

        setTextsColor(Color.WHITE, Color.WHITE);

        btnDownload.setColors(mIsLocalFile ? MediaFilesListItemActionButton.getDisabledColor(ApplicationController.getInstance()) : Color.WHITE, mContext.getResources().getColor(R.color.media_files_download_progress_color));
        btnShare.setColors(Color.WHITE, mContext.getResources().getColor(R.color.media_files_download_progress_color));
        btnFavorite.setColors(mIsLocalFile ? MediaFilesListItemActionButton.getDisabledColor(ApplicationController.getInstance()) : Color.WHITE, mContext.getResources().getColor(R.color.media_files_download_progress_color));
        btnDelete.setColors(Color.WHITE, mContext.getResources().getColor(R.color.media_files_download_progress_color));

        disclosure.setColorFilter(Color.WHITE);

        indicatorDownload.setColorFilter(Color.WHITE);
        indicatorFavorite.setColorFilter(Color.WHITE);
        indicatorNoNotification.setColorFilter(Color.WHITE);

        indicatorQuality.setTextColor(Color.WHITE);
    }

    /**
     * Undoes setPlayingState: labels and values get their normal colors and share and delete are
     * reset. For local files, favorite and download are set to the disabled and default background
     * colors instead of being reset.
     */
    public void resetState() {

        playBtn.resetState();

        setTextsColor(mContext.getResources().getColor(R.color.media_files_list_item_label_color), mContext.getResources().getColor(R.color.media_files_group_action_btn_enabled));

        btnShare.resetColors();

        if (mIsLocalFile) {

            btnFavorite.setColors(MediaFilesListItemActionButton.getDisabledColor(ApplicationController.getInstance()), MediaFilesListItemActionButton.getDefaultBgColor(ApplicationController.getInstance()));
            btnDownload.setColors(MediaFilesListItemActionButton.getDisabledColor(ApplicationController.getInstance()), MediaFilesListItemActionButton.getDefaultBgColor(ApplicationController.getInstance()));
        }
        else {

            btnFavorite.resetColors();
            btnDownload.resetColors();
        }

        btnDelete.resetColors();

        disclosure.setColorFilter(mContext.getResources().getColor(R.color.media_files_list_item_label_color));

        indicatorDownload.setColorFilter(mContext.getResources().getColor(R.color.media_files_list_item_label_color));
        indicatorFavorite.setColorFilter(mContext.getResources().getColor(R.color.media_files_list_item_label_color));
        indicatorNoNotification.setColorFilter(mContext.getResources().getColor(R.color.media_files_list_item_label_color));

        indicatorQuality.setTextColor(mContext.getResources().getColor(R.color.media_files_list_item_label_color));
    }

    /**
     * The title, the type and each label take labelColor; only the value views take valueColor.
     */
    public void setTextsColor(int labelColor, int valueColor) {

        title.setTextColor(labelColor);
        type.setTextColor(labelColor);

        areaLabel.setTextColor(labelColor);
        area.setTextColor(valueColor);
        sizeLabel.setTextColor(labelColor);
        size.setTextColor(valueColor);
        dateLabel.setTextColor(labelColor);
        date.setTextColor(valueColor);
        lengthLabel.setTextColor(labelColor);
        length.setTextColor(valueColor);
        timeLabel.setTextColor(labelColor);
        time.setTextColor(valueColor);
    }

    public void loadContent(MediaFilesListItem mediaFilesListItem) {

        this.mediaFilesListItem = mediaFilesListItem;

        // A null item is stored, but every view keeps showing the previous row's content.
        if (mediaFilesListItem != null) {

            mIsLocalFile = mediaFilesListItem.isLocalFile;

            title.setText(mediaFilesListItem.getDisplayZone());
            // The title is hidden when the zone text is empty.
            title.setVisibility(title.getText().length() > 0 ? View.VISIBLE : View.GONE);

            type.setText(mediaFilesListItem.getDisplayType(mContext));

            area.setText(mediaFilesListItem.getDisplayArea());
            // Each value view is hidden when its text is empty, and its label copies that
            // visibility so no label is left alone. For example, area id 0 hides both area and
            // areaLabel.
            area.setVisibility(TextUtils.isEmpty(area.getText()) ? View.GONE : View.VISIBLE);
            areaLabel.setVisibility(area.getVisibility());

            size.setText(mediaFilesListItem.getDisplayFileSize());
            size.setVisibility(TextUtils.isEmpty(size.getText()) ? View.GONE : View.VISIBLE);
            sizeLabel.setVisibility(size.getVisibility());

            date.setText(mediaFilesListItem.getDisplayDate());
            date.setVisibility(TextUtils.isEmpty(date.getText()) ? View.GONE : View.VISIBLE);
            dateLabel.setVisibility(date.getVisibility());

            length.setText(mediaFilesListItem.getDisplayDuration());
            length.setVisibility(TextUtils.isEmpty(length.getText()) ? View.GONE : View.VISIBLE);
            lengthLabel.setVisibility(length.getVisibility());

            time.setText(mediaFilesListItem.getDisplayTime());
            time.setVisibility(TextUtils.isEmpty(time.getText()) ? View.GONE : View.VISIBLE);
            timeLabel.setVisibility(time.getVisibility());

            // Shows the filled or the empty favorite icon depending on isFavorite, which is the
            // model's read-only flag.
            btnFavorite.getIcon().setImageResource(mediaFilesListItem.isFavorite() ? R.drawable.ic_favorite_blue : R.drawable.ic_favorite_empty_blue);

            // The recently indicator is hidden for every loaded item.
            indicatorRecently.setVisibility(View.GONE);
        }
    }
}
