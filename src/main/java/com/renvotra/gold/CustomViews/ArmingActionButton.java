/*
 * A compound button view that shows an image with a label above it and an optional label below,
 * set up from XML attributes, and that can make its image and top label blink. The constructor
 * inflates the layout, binds the child views, then applies the attributes. startBlinking runs a
 * self-restarting timer that flips the image drawable's level between 0 and 1 and swaps the top
 * label's colour with it. stopBlinking, also called when the view is detached from the window,
 * cancels the timer and restores level 0 and the saved colour. The timer and the saved colour are
 * the state those methods share.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;

public class ArmingActionButton extends RelativeLayout {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.labelOver)
    public TextView labelOver;
    @BindView(R.id.labelUnder)
    public TextView labelUnder;
    @BindView(R.id.alarmInMemoryLabel)
    public TextView alarmInMemoryLabel;
    @BindView(R.id.image_container)
    public RelativeLayout imageContainer;
    @BindView(R.id.timerLabel)
    TextView timerLabel;
    /**
     * Null until the first startBlinking. After that it holds the latest timer, which keeps
     * restarting itself until it is cancelled.
     */
    CountDownTimer mBlinkingCdt;
    /**
     * Holds the top label's colours, captured when blinking starts and restored when it stops. It
     * is null before the first blink, and stopBlinking then leaves the colour alone.
     */
    ColorStateList mLabelOverDefaultTextColor;
    int mLabelFlashTextColor = Color.WHITE;

    public ArmingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Order matters: the layout must be inflated before ButterKnife.bind can find the child views,
     * and binding must happen before loadAttributeSet writes into them. The alarm-in-memory and
     * timer labels end up hidden whatever the layout says.
     */
    void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_arming_action_button, this);
        ButterKnife.bind(this);
        loadAttributeSet(attrs);
        alarmInMemoryLabel.setVisibility(GONE);
        timerLabel.setVisibility(GONE);
    }

    /**
     * Reads the ArmingActionButton styleable by index: 0 image, 1 top text, 2 top colour, 3 bottom
     * text, 4 bottom colour. For each one, a non-zero resourceId means a resource reference;
     * otherwise the raw XML string is used. A missing top text clears that label, and a missing
     * bottom text hides the bottom label.
     */
    void loadAttributeSet(AttributeSet attrs) {
        //Load attributes
        if (attrs != null) {
            TypedArray values = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ArmingActionButton, 0, 0);
            try {
                if (values.hasValue(0)) {
                    TypedValue tv = new TypedValue();
                    values.getValue(0, tv);
                    if (tv.resourceId != 0) {
                        image.setImageResource(tv.resourceId);
                    }
                }

                if (values.hasValue(1)) {
                    TypedValue tv = new TypedValue();
                    values.getValue(1, tv);
                    if (tv.resourceId != 0) {
                        labelOver.setText(TranslationManager.getString(tv.resourceId));
                    } else {
                        labelOver.setText(tv.string);
                    }
                } else {
                    labelOver.setText(null);
                }
                if (values.hasValue(3)) {
                    TypedValue tv = new TypedValue();
                    values.getValue(3, tv);
                    if (tv.resourceId != 0) {
                        // A bottom text given as a resource is set directly, so this path leaves
                        // the bottom label's visibility unchanged. The literal and missing cases
                        // go through setLabelUnderText instead.
                        labelUnder.setText(TranslationManager.getString(tv.resourceId));
                    } else {
                        setLabelUnderText(tv.string);
                    }
                } else {
                    setLabelUnderText(null);
                }

                if (values.hasValue(2)) {
                    TypedValue tv = new TypedValue();
                    values.getValue(2, tv);
                    if (tv.resourceId != 0) {
                        labelOver.setTextColor(getResources().getColor(tv.resourceId));
                    } else {
                        if (tv.string != null)
                            labelOver.setTextColor(Color.parseColor(UtilsKt.convertToParsableColor(tv.string.toString())));
                    }
                }

                if (values.hasValue(4)) {
                    TypedValue tv = new TypedValue();
                    values.getValue(4, tv);
                    if (tv.resourceId != 0) {
                        labelUnder.setTextColor(getResources().getColor(tv.resourceId));
                    } else {
                        if (tv.string != null)
                            labelUnder.setTextColor(Color.parseColor(UtilsKt.convertToParsableColor(tv.string.toString())));
                    }
                }

            } finally {
                // Recycled in finally, so the TypedArray is released even if a colour parse
                // throws.
                values.recycle();
            }
        }
    }

    public void setLabelOverText(CharSequence text) {
        labelOver.setText(text);
    }

    /**
     * Null hides the bottom label; any other text, including an empty string, shows it.
     */
    public void setLabelUnderText(CharSequence text) {
        labelUnder.setText(text);
        labelUnder.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void setImage(int id) {
        image.setImageResource(id);
    }

    public void setImageLevel(int level) {
        if (image.getDrawable() != null) {
            image.getDrawable().setLevel(level);
        }
    }

    /**
     * stopBlinking runs first so that any running timer is cancelled. It also puts back the saved
     * default colour if a blink left the label in the flash colour, so that white is not
     * re-captured as the default.
     */
    public void startBlinking() {
        stopBlinking();
        mLabelOverDefaultTextColor = labelOver.getTextColors();

        // A 600 ms countdown ticking every 300 ms fires about twice, then onFinish starts it
        // again. The result is an endless toggle roughly every 300 ms until cancel is called.
        mBlinkingCdt = new CountDownTimer(600, 300) {
            @Override
            public void onTick(long l) {
                if (image.getDrawable() != null) {
                    // The level cycles 0, 1, 0. From 0, (0+1)%2 is 1 and the label takes the flash
                    // colour; from 1, (1+1)%2 is 0 and the label returns to the saved colours.
                    image.getDrawable().setLevel((image.getDrawable().getLevel() + 1) % 2);
                    if (image.getDrawable().getLevel() % 2 == 0) {
                        labelOver.setTextColor(mLabelOverDefaultTextColor);
                    } else {
                        labelOver.setTextColor(mLabelFlashTextColor);
                    }
                }
            }

            @Override
            public void onFinish() {
                mBlinkingCdt.start();
            }
        };
        mBlinkingCdt.start();
    }

    /**
     * Can be called when no blink has started, because each step checks for null. It resets the
     * drawable to level 0 and restores the saved top-label colour.
     */
    public void stopBlinking() {
        if (mBlinkingCdt != null) {
            mBlinkingCdt.cancel();
        }
        if (image.getDrawable() != null) {
            image.getDrawable().setLevel(0);
        }
        if (mLabelOverDefaultTextColor != null) {
            labelOver.setTextColor(mLabelOverDefaultTextColor);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the self-restarting timer from changing the view after it leaves the
        // window.
        stopBlinking();
        super.onDetachedFromWindow();
    }
}
