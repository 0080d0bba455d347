/*
 * Button made of an icon and a label whose colours switch among enabled, disabled and active
 * tints. init inflates the layout, takes the icon and text from XML attributes, then applies the
 * enabled colour. The toggle methods only recolour the icon and label and leave the view's enabled
 * state unchanged.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class MediaFilesGroupActionButton extends LinearLayout{

    Context mContext;
    ImageView mIcon;
    TextView mLabel;

    public MediaFilesGroupActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_media_files_group_action_button, this);
        mContext = context;
        mIcon = findViewById(R.id.icon);
        mLabel = findViewById(R.id.label);

        if (attrs != null) {
            // Uses the MediaFilesListItemActionButton attribute set, so both button types take the
            // same XML attributes.
            TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaFilesListItemActionButton, 0, 0);
            try {
                // Attribute 0 is the icon, attribute 1 is the text
                if (ta.hasValue(0)) {
                    mIcon.setImageResource(ta.getResourceId(0, 0));
                }

                if (ta.hasValue(1)) {
                    TypedValue tv = new TypedValue();
                    ta.getValue(1, tv);
                    // Text given as a resource is looked up through TranslationManager by its id;
                    // otherwise the literal string from the XML is shown.
                    if (tv.type == TypedValue.TYPE_REFERENCE || tv.resourceId != 0) {
                        mLabel.setText(TranslationManager.getString(tv.resourceId));
                    }
                    else {
                        mLabel.setText(tv.string.toString());
                    }
                }

            } finally {
                // Recycled in finally, so the array is released even if reading an attribute
                // throws.
                ta.recycle();
            }

        }
        // Every button starts in the enabled colour.
        toggleEnabled();
    }

    public void setColor(int color) {
        // Applies the same colour to the label text and as a filter on the icon.
        mLabel.setTextColor(color);
        mIcon.setColorFilter(color);
    }

    public void toggleEnabled() {
        setColor(mContext.getResources().getColor(R.color.media_files_group_action_btn_enabled));
    }

    public void toggleDisabled() {
        setColor(mContext.getResources().getColor(R.color.media_files_group_action_btn_disabled));
    }

    public void toggleActive() {
        setColor(mContext.getResources().getColor(R.color.media_files_group_action_btn_active));
    }

    public void setText(CharSequence text) {
        mLabel.setText(text);
    }

}
