/*
 * Contract for move and dismiss callbacks: per-row enable checks, applying moves and dismissals,
 * and the swipe background color and icon.
 */
package com.renvotra.gold.DraggableListAdapter;

import android.graphics.Bitmap;

public interface ItemTouchHelperAdapter {

    boolean isItemMoveEnabled(int position);

    boolean onItemMove(int fromPosition, int toPosition);

    boolean isItemDismissEnabled(int position);

    int getSwipeBgColor(float dX);

    Bitmap getSwipeIcon(float dX);


    void onItemDismiss(int position);
}
