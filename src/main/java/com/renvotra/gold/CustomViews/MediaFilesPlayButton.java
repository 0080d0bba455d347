/*
 * Round play button made of a circular progress ring and an icon from its layout; it can show
 * progress with or without animation and switch between a white playing look and the normal
 * colors.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvotra.gold.R;

public class MediaFilesPlayButton extends RelativeLayout {

    public CircularProgressView progressView;
    public ImageView icon;

    Context mContext;
    public MediaFilesPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_media_files_play_button, this);

        mContext = context;

        progressView = (CircularProgressView)findViewById(R.id.progressView);
        icon = (ImageView)findViewById(R.id.icon);

        // Applies the normal colors right away, so a new button never shows the layout's default
        // tint.
        resetState();
    }

    /**
     * When Animated is false the ring jumps to the value; when true it animates from its current
     * value.
     */
    public void setProgress(int percents, boolean Animated)
    {
        
        if (Animated) {
            progressView.setProgressWithAnimation(percents);
        } else {
            progressView.setProgress(percents);
        }
    }
    public void setPlayingState() {
        // -1 as an ARGB color int is opaque white, so this paints the ring and the icon white.
        int white = -1;
        progressView.setColor(white,white);
        icon.setColorFilter(white);
    }

    public void resetState() {
        progressView.setColor(getResources().getColor(R.color.media_files_download_progress_color), getResources().getColor(R.color.media_files_group_action_btn_active));
        icon.setColorFilter(getResources().getColor(R.color.media_files_group_action_btn_active));
    }
}
