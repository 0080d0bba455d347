package com.renvotra.gold;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the PGM flipper's edit page.
 */
public class DraggableListView extends ListView {

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
