/*
 * Turns a RecyclerView adapter into one whose rows can be dragged and swiped through
 * ItemTouchHelper. attachToRecyclerView installs this adapter on a list and creates one helper per
 * list, stored by the list's hash code, so the same adapter can serve several lists. Each bound
 * row gets a touch listener that, on finger down, asks every stored helper to start dragging that
 * row. Moves and dismissals then edit the list from getItems and notify the adapter. Subclasses
 * supply getItems and the row view, and override the enable checks to allow moving or dismissing.
 */
package com.renvotra.gold.DraggableListAdapter;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DraggableListAdapter<T extends DraggableListAdapter.ItemViewHolder> extends RecyclerView.Adapter<T> implements ItemTouchHelperAdapter ,
        OnStartDragListener {

    /**
     * Helpers are keyed by the string form of each attached RecyclerView's hashCode;
     * removeRecyclerView deletes an entry by the same key.
     */
    HashMap<String,ItemTouchHelper> mItemTouchHelperList= new HashMap<>();

    public DraggableListAdapter(){
        super();
    }

    @Override
    public void onBindViewHolder(final T holder, int position) {
        holder.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN){
                    onStartDrag((ItemViewHolder)holder);//start the drag if the user tapped the view
                }
                // Returning false leaves the event unconsumed, so clicks and other touch handling
                // on the row still work.
                return false;
            }
        });

    }

    @Override
    public void onItemDismiss(int position) {
        // The list from getItems must be mutable; an out-of-range position makes List.remove throw
        // before any notification is sent.
        getItems().remove(position);
        onItemDismissed(position);
    }



    @SuppressWarnings("unchecked")
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Invalid positions are ignored while true is still returned; for example, moving 0 to 5
        // in a 3-item list changes nothing.
        if(getItems() !=null && fromPosition >=0 && toPosition >=0 && fromPosition <getItems().size() && toPosition <getItems().size()){
            Collections.swap(getItems(), fromPosition, toPosition);
            onItemMoved(fromPosition,toPosition);
        }
        return true;
    }

    public void onItemMoved(int fromPosition,int toPosition){
        notifyItemMoved(fromPosition,toPosition);
    }

    public void onItemDismissed(int position){
        notifyItemRemoved(position);
    }

    @Override
    public boolean isItemMoveEnabled(int position) {
        // This default answers false for every position; subclasses override it to enable moving,
        // and the dismiss check below works the same way.
        return false;
    }

    @Override
    public boolean isItemDismissEnabled(int position) {
        return false;
    }

    @Override
    public int getSwipeBgColor(float dX) {
        return 0;
    }

    @Override
    public Bitmap getSwipeIcon(float dX) {
        return null;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

        // Every attached helper is asked to start the drag, whichever list the holder belongs to.
        Set<Map.Entry<String, ItemTouchHelper>> set = mItemTouchHelperList.entrySet();
        Iterator<Map.Entry<String, ItemTouchHelper>> it = set.iterator();
        while (it.hasNext()){
            Map.Entry mapEntry = (Map.Entry)it.next();
            Object object = mapEntry.getValue();
            if(object instanceof ItemTouchHelper){
                ((ItemTouchHelper)object).startDrag(viewHolder);
            }
        }

    }

    public void attachToRecyclerView(RecyclerView recyclerView){
        if(recyclerView !=null){
            // Removes the helper of whichever DraggableListAdapter currently owns the list,
            // possibly this one, so attaching twice still leaves one helper per list.
            detachAdapter(recyclerView);
            recyclerView.setAdapter(this);
            String tag = String.valueOf(recyclerView.hashCode());
            SimpleItemTouchHelperCallback callback =new SimpleItemTouchHelperCallback(this);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            mItemTouchHelperList.put(tag,touchHelper);

        }
    }

    public  void removeRecyclerView(RecyclerView recyclerView){

        if(recyclerView !=null){
            String tag = String.valueOf(recyclerView.hashCode());
            if(mItemTouchHelperList.containsKey(tag)){
                ItemTouchHelper helper = mItemTouchHelperList.get(tag);
                // Passing null detaches the helper's listeners and decorations from the list.
                helper.attachToRecyclerView(null);
                mItemTouchHelperList.remove(tag);
            }
        }
    }

    void detachAdapter(RecyclerView recyclerView){

        if(recyclerView!=null && recyclerView.getAdapter() !=null &&recyclerView.getAdapter() instanceof DraggableListAdapter){
            DraggableListAdapter adapter = (DraggableListAdapter) recyclerView.getAdapter();
            adapter.removeRecyclerView(recyclerView);
        }
    }


    public abstract List getItems();
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getItems()!=null ? getItems().size() : 0;
    }

    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The view that receives the drag-start touch listener in onBindViewHolder.
         */
        public abstract View getView();

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
