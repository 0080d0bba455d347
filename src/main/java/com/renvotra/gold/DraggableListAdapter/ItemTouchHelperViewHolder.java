/*
 * Hooks a view holder gets when its row is picked up and when it is released.
 */
package com.renvotra.gold.DraggableListAdapter;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
