/*
 * Action button with an icon and a label whose foreground and background colours swap while it is
 * pressed. init inflates the layout, applies the default colours, then reads the icon and text
 * from XML attributes. onTouchEvent draws the pressed look, restores the colours when the touch
 * ends and fires the click itself. setColors and resetColors change the stored colour pair that
 * both the normal and pressed looks are drawn from.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotra.gold.R;

import java.util.Arrays;

public class MediaFilesListItemActionButton extends LinearLayout {

    Context mContext;
    ImageView mIcon;
    TextView mLabel;
    /**
     * Current foreground and background colours; a press draws them the other way round.
     */
    int mTintColor, mBgColor;

    public MediaFilesListItemActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_media_files_list_item_action_button, this);
        mContext = context;
        mIcon = findViewById(R.id.icon);
        mLabel = findViewById(R.id.label);
        // Default colours are applied before the attributes are read, so the views are coloured
        // even without XML attributes.
        resetColors();
        if (attrs != null) {
            TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaFilesListItemActionButton, 0, 0);
            try {
                // Attribute 0 is the icon, attribute 1 is the text
                if (ta.hasValue(0)) {
                    mIcon.setImageResource(ta.getResourceId(0, 0));
                }

                if (ta.hasValue(1)) {
                    TypedValue tv = new TypedValue();
                    ta.getValue(1, tv);
                    // A resource reference is set by id through TextView.setText(int), without
                    // TranslationManager.
                    if (tv.type == TypedValue.TYPE_REFERENCE) {
                        mLabel.setText(tv.resourceId);
                    }
                    else {
                        mLabel.setText(tv.string.toString());
                    }
                }

            } finally {
                ta.recycle();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button ignores touches, but the method still returns true so the event is
        // consumed.
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On press the colours swap: the background colour tints the icon and text over a
                // background in the tint colour.
                updateView(mBgColor, mTintColor);
            }
            else if (Arrays.asList(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP).contains(event.getAction())) {
                updateView(mTintColor, mBgColor);
                // A click fires only when the gesture ends with one pointer down, not on cancel;
                // cancel just restores the colours.
                if (event.getPointerCount() == 1 && Arrays.asList(MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP).contains(event.getAction())) {
                    performClick();
                }
            }
        }
        return true;
    }

    public void setColors(int tintColor, int bgColor) {
        // Stores the new pair so later presses swap these colours, and draws them right away.
        mTintColor = tintColor;
        mBgColor = bgColor;
        updateView(mTintColor, mBgColor);
    }

    public void resetColors() {
        mTintColor = getDefaultTintColor(getContext());
        mBgColor = getDefaultBgColor(getContext());
        updateView(mTintColor, mBgColor);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    void updateView(int tintColor, int bgColor) {
        setBackgroundColor(bgColor);
        mIcon.setColorFilter(tintColor);
        mLabel.setTextColor(tintColor);
    }

    public void setText(CharSequence text) {
        mLabel.setText(text);
    }


    public static int getDefaultTintColor(Context context) {
        return context.getResources().getColor(R.color.accentColor);
    }

    public static int getDisabledColor(Context context) {
        return context.getResources().getColor(R.color.media_files_group_action_btn_disabled);
    }

    public static int getDefaultBgColor(Context context) {
        // Ignores the context and returns white every time.
        return Color.WHITE;
    }
}
