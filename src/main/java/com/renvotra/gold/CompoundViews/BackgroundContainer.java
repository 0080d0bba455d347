package com.renvotra.gold.CompoundViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container drawn behind the push list (listViewBackground); the list and its background views sit inside it.
 */
public class BackgroundContainer extends FrameLayout {

    public BackgroundContainer(Context context) {
        super(context);
    }

    public BackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
