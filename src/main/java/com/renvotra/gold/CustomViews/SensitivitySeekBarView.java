/*
 * A seek bar that works in whole levels while its SeekBar moves in finer raw units. Each level is
 * mSeekBarStep units, so reads divide and round while writes multiply. When the user lets go, the
 * bar snaps to the nearest level and the listener receives that level. The thumb is a rounded
 * rectangle in the accent color, rebuilt on every progress change.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renvotra.gold.R;

public class SensitivitySeekBarView extends RelativeLayout {
    public static final int DEFAULT_SEEKBAR_STEP = 10;

    Context mContext;
    SeekBar mSeekBar;
    int mSeekBarStep = DEFAULT_SEEKBAR_STEP;
    OnProgressChangeListener mOnProgressChangeListener;
    int actualSensitivityLevel;
    int thumbWidth;
    int thumbRadius;

    public SensitivitySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    void init(){
        LayoutInflater.from(mContext).inflate(R.layout.sensitivity_seek_bar_view, this);

        thumbWidth = (int)mContext.getResources().getDimension(R.dimen.sensitivity_seek_bar_thumb_width);
        thumbRadius = (int)mContext.getResources().getDimension(R.dimen.sensitivity_seek_bar_thumb_radius);

        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekBar.setThumb(getThumb());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // snap the thumb to the nearest step
                int progress = getProgress();
                // Writes level * step back to the SeekBar, which rebuilds the thumb at the snapped
                // position.
                setProgress(progress);

                if(mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onProgressChange(SensitivitySeekBarView.this, progress);
            }
        });

        // Default of 4 levels, 0 to 3, at 10 units each, which gives a raw SeekBar max of (4 - 1)
        // * 10 = 30.
        setMax(4, 10);
        mSeekBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.sensitivity_seek_bar_progress));

        // Posted so it runs after layout, when getHeight() is known; a level set earlier got a
        // thumb built from a height of 0 and is applied again here.
        post(new Runnable() {
            @Override
            public void run() {
                setProgress(actualSensitivityLevel);
            }
        });
    }

    public int getProgress(){
        // Example with step 10: raw progress 17 gives round(1.7) = 2, and 14 gives round(1.4) = 1.
        return Math.round((float)mSeekBar.getProgress() / (float)mSeekBarStep);
    }

    public void setMax(int max, int step){
        mSeekBarStep = step;
        // max counts levels, so the top level is max - 1; with 4 and 10 the raw range is 0 to 30.
        mSeekBar.setMax((max - 1) * mSeekBarStep);
    }

    public void setActualSensitivityLevel(int actualSensitivityLevel) {
        this.actualSensitivityLevel = actualSensitivityLevel;

        setProgress(actualSensitivityLevel);
    }

    public void setProgress(int progress){
        // Level 2 with step 10 sets raw progress 20; SeekBar clamps any value outside 0 to max.
        mSeekBar.setProgress(progress * mSeekBarStep);

        mSeekBar.setThumb(getThumb());
    }

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener){
        mOnProgressChangeListener = onProgressChangeListener;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(SensitivitySeekBarView view, int progress);
    }

    public Drawable getThumb(){
        // thumb grows from half of the view height to the full height as progress increases
        int thumbMaxHeight = getHeight();
        int thumbMinHeight = thumbMaxHeight / 2;

        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.RECTANGLE);
        thumb.setCornerRadius(thumbRadius);
        thumb.setColor(mContext.getResources().getColor(R.color.accentColor));
        // The product is divided in integer arithmetic before Math.round, so the result is
        // truncated. Example: height 40, raw 15 of 30 gives 20 + 20 * 15 / 30 = 30.
        thumb.setSize(thumbWidth, thumbMinHeight + Math.round((thumbMaxHeight - thumbMinHeight) * mSeekBar.getProgress() / mSeekBar.getMax()));

        return thumb;
    }
}
