/*
 * Shows camera thumbnails in a grid RecyclerView whose inner adapter wraps camera models into list
 * items, pads the item count and, in horizontal mode, reorders the first four cells. setData fills
 * the adapter's list, and setGrid installs a GridLayoutManager and passes the same orientation,
 * span and cell size to the adapter. No layout manager exists until setGrid runs, so it must be
 * called before anything is laid out. While scrolling, the view snaps to a whole item once the
 * scroll goes idle. updateCamera is called with each thumbnail result and turns it into a per-item
 * status, and loadCamera swaps in a new item, matched by serial number.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Area;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraThumbnailListItemModel;
import com.renvotra.gold.Models.CameraThumbnailViewHolder;
import com.renvotra.gold.Models.CameraThumbnailViewHolder.CameraThumbnailViewHolderDelegate;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraThumbnailListView  extends RecyclerView{

    /**
     * Assigned only in init; every data, grid and delegate call on this view forwards to it.
     */
    CameraThumbnailListAdapter mAdapter;
    /**
     * When false, fling returns false without starting a fling, so a swipe ends where the finger
     * lifts.
     */
    boolean mFlingEnabled = true;

    public CameraThumbnailListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    void init(Context context, @Nullable AttributeSet attrs) {
        // The adapter starts with no data and a vertical one-column grid until setGrid is called.
        mAdapter = new CameraThumbnailListAdapter(context, null);
        setAdapter(mAdapter);
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after the adapter is
     * notified.
     */
    public ArrayList getData() {

        return mAdapter.getData();
    }

    /**
     * Entries that are not CameraFromSwanModel are skipped, and a null list just clears the grid.
     */
    public void setData(ArrayList cameras) {
        mAdapter.getData().clear();

        if (cameras != null) {
            int s = cameras.size();
            for(int i =0; i< s ; i++) {
                if (cameras.get(i) instanceof CameraFromSwanModel) {
                    CameraFromSwanModel camera = (CameraFromSwanModel)cameras.get(i);
                    // The index passed is the position in the input list, so skipped entries leave
                    // gaps; for [camera, other, camera] the two items get 0 and 2.
                    CameraThumbnailListItemModel cameraItem = new CameraThumbnailListItemModel(camera, i, 0);
                    mAdapter.getData().add(cameraItem);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public CameraThumbnailListAdapter getAdapter() {
        return mAdapter;
    }

    public void setGrid(boolean isHorizonal, int groupNum, int h) {
        // The ternary below negates again, so true on entry gives HORIZONTAL and false gives
        // VERTICAL.
        isHorizonal = !isHorizonal; // has to be same meaning as gridLayoutManager orientation

        int orientation = !isHorizonal ? GridLayoutManager.HORIZONTAL : GridLayoutManager.VERTICAL;

        // groupNum becomes the span count: rows when horizontal, columns when vertical; the layout
        // is not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), groupNum, orientation, false);
        setLayoutManager(gridLayoutManager);
        // The adapter needs the same orientation so that cell sizing, getItemCount padding and
        // getCameraIndex match the layout.
        mAdapter.setGrid(orientation, groupNum, h);
    }

    public void setFlingEnabled(boolean isEnabled) {
        mFlingEnabled = isEnabled;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return mFlingEnabled ? super.fling(velocityX, velocityY) : false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // The snap runs only once motion stops and only under a grid layout.
        if (state == SCROLL_STATE_IDLE &&
                getLayoutManager() instanceof GridLayoutManager){

            GridLayoutManager gridLayoutManager = (GridLayoutManager)getLayoutManager();
            int pos = gridLayoutManager.findFirstVisibleItemPosition();

            View firstItem = gridLayoutManager.findViewByPosition(pos);

            // The first visible child's x or y is zero or negative when it is partly scrolled past
            // the start edge.
            int distance = (int)(mAdapter.mGridOrientation == GridLayoutManager.HORIZONTAL ? firstItem.getX() : firstItem.getY());
            int originalSize = (mAdapter.mGridOrientation == GridLayoutManager.HORIZONTAL) ?
                    firstItem.getWidth() : firstItem.getHeight();

            int scrollPos = mAdapter.mGridOrientation == GridLayoutManager.HORIZONTAL ? getScrollX(): getScrollY();

            // snap to the next item once a third of the first one is scrolled out
            if (Math.abs(distance) >= originalSize / 3) {
                // With items 300 px wide and the first at x = -120, 120 >= 100, so distance
                // becomes 180 and the list moves forward to the next item; at x = -50 distance
                // stays -50 and scrollBy pulls the first item back to the edge.
                distance = originalSize - Math.abs(distance);
            }

            if (mAdapter.mGridOrientation == GridLayoutManager.HORIZONTAL) {
                scrollBy(distance, 0);
            } else {
                scrollBy(0, distance);
            }
        }
    }

    /**
     * Takes a camera index into the data list, not an adapter position.
     */
    public CameraThumbnailViewHolder getViewHolder(int pos) {
        return mAdapter.getViewHolder(pos);
    }

    public void setCameraThumbnailViewHolderDelegate(CameraThumbnailViewHolderDelegate delegate) {
        mAdapter.setCameraThumbnailViewHolderDelegate(delegate);
    }

    /**
     * Reports more positions than it has cameras; positions with no camera are bound with a null
     * item.
     */
    public class CameraThumbnailListAdapter extends RecyclerView.Adapter<CameraThumbnailViewHolder> {
        Context mContext;
        ArrayList mData = new ArrayList();
        int mGridOrientation;
        /**
         * A size of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the cell side across the
         * scroll direction fills its span.
         */
        int mGridCellWidth;
        int mGridCellHeight;
        int mGridSpanCount;
        /**
         * Size of the first group that getCameraIndex reorders, and the minimum item count in
         * horizontal mode.
         */
        int mGridGroup = 4;

        CameraThumbnailViewHolderDelegate mCameraThumbnailViewHolderDelegate;

        public CameraThumbnailListAdapter(Context context, ArrayList data) {
            mContext = context;

            mData = (data != null) ? data : new ArrayList();

            // Both cell sides start at -1 (MATCH_PARENT) with a single column.
            setGrid(GridLayoutManager.VERTICAL, 1, -1);
        }

        @NonNull
        @Override
        public CameraThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_camera_thumbnail,
                    parent, false);

            // Overrides the inflated root's layout params with the cell size chosen by setGrid.
            view.setLayoutParams(new ViewGroup.LayoutParams(mGridCellWidth, mGridCellHeight));

            return new CameraThumbnailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CameraThumbnailViewHolder holder, int position) {
            // Padding positions reach the holder as null, since getItem finds no camera for them.
            holder.loadCamera(getItem(position));
            holder.setDelegate(mCameraThumbnailViewHolderDelegate);
        }

        @Override
        public int getItemCount() {
            // The count is rounded up to even, and horizontal grids show at least mGridGroup
            // cells: 3 cameras give 4, 5 give 6, and 1 camera in horizontal mode gives 4.
            if (mData != null) {
                int s = mData.size();
                int remainder = s % 2;
                int gSize = s + remainder;

                if (mGridOrientation == GridLayoutManager.HORIZONTAL &&
                        gSize < mGridGroup) {
                    return mGridGroup;
                }

                return gSize;
            }

            return 0;
        }

        public Object getItem(int position) {
            Object item = null;

            int cameraIndex = getCameraIndex(position);
        // A negative index marks a padding cell.
        if (cameraIndex >= 0) {
            item = mData.get(cameraIndex);
        }

            return item;
        }

        /**
         * Horizontal mode swaps the second and third cells of the first group, so positions 0 to 3
         * show cameras 0, 2, 1, 3; later positions map to themselves.
         */
        public int getCameraIndex(int position) {
            int cameraIdx = -1;

            if (mData != null && position >= 0) {
                if (mGridOrientation == GridLayoutManager.HORIZONTAL) {
                    int row = position / mGridGroup;
                    int col = position % mGridGroup;

                    if (row == 0) {
                        switch(col) {
                            case 1:
                                cameraIdx = 2;
                                break;
                            case 2:
                                cameraIdx = 1;
                                break;
                            case 3:
                                cameraIdx = 3;
                                break;
                            case 0:
                            default:
                                cameraIdx = 0;
                                break;
                        }
                    } else {
                        cameraIdx = position;
                    }

                    // This also covers the swap: with 2 cameras, position 1 maps to camera 2 and
                    // is blanked to -1.
                    if (cameraIdx >= mData.size()) {
                        cameraIdx = -1;
                    }
                } else {
                    // Vertical mode is a direct mapping, with -1 past the end of the data.
                    cameraIdx = (position < mData.size()) ? position : -1;
                }
            }

            return cameraIdx;
        }

        public ArrayList getData() {
            return mData;
        }

        public void setGrid(int orientation, int groupNum, int h) {
            mGridOrientation = orientation;
            mGridSpanCount = groupNum;

            if (orientation == GridLayoutManager.HORIZONTAL) {
                mGridCellWidth = h;
                mGridCellHeight = -1;
            } else {
                mGridCellWidth = -1;
                mGridCellHeight = h;
            }

            notifyDataSetChanged();
        }

        /**
         * Scans positions for the one mapped to itemIdx, then returns its holder only if that
         * position is currently laid out; otherwise it returns null.
         */
        public CameraThumbnailViewHolder getViewHolder(int itemIdx) {
            CameraThumbnailViewHolder vh = null;
            int s = getItemCount();

            for(int i = 0; i< s; i++) {
                if (getCameraIndex(i) == itemIdx) {
                    RecyclerView.ViewHolder tmpVh = findViewHolderForAdapterPosition(i);
                    if (tmpVh != null && tmpVh instanceof CameraThumbnailViewHolder) {
                        vh = (CameraThumbnailViewHolder)tmpVh;
                    }
                    // Stops at the first match even when no holder is bound there.
                    break;
                }
            }

            return vh;
        }

        public void setCameraThumbnailViewHolderDelegate(CameraThumbnailViewHolderDelegate delegate) {
            mCameraThumbnailViewHolderDelegate = delegate;
            // Rebinding every cell is what hands the new delegate to holders that already exist.
            notifyDataSetChanged();
        }

        /**
         * Status becomes 4 when rights are insufficient; 0 or 3 when no bitmap arrives; and 1 or 2
         * when one does. It shares the adapter lock with loadCamera.
         */
        public synchronized void updateCamera(CameraFromSwanModel cameraFromSwanModel, Bitmap bmp,
                                              boolean insufficientRights) {
            if (mData != null && cameraFromSwanModel != null) {
                int s = mData.size();

                for(int i = 0; i< s; i++) {
                    if (mData.get(i) instanceof CameraThumbnailListItemModel) {
                        CameraThumbnailListItemModel item = (CameraThumbnailListItemModel)mData.get(i);
                        // Items whose camera or serial number is null never match.
                        if (item.cameraFromSwanModel != null &&
                                item.cameraFromSwanModel.getSerialNumber() != null &&
                                item.cameraFromSwanModel.getSerialNumber().equals(cameraFromSwanModel.getSerialNumber())) {

                            if (insufficientRights) {
                                item.status = 4;
                            } else {

                                if (bmp == null) {
                                    item.status = 0;

                                    // A null bitmap with a valid session key neither counts nor
                                    // resets the streak, so the item still becomes 3 if five
                                    // misses were already counted.
                                    String sessionKey = item.cameraFromSwanModel.getSessionKey();

                                    // count up the consecutive "camera is NOT available" responses
                                    if (sessionKey == null || sessionKey.equals("-1")) {
                                        item.errorResponsesCount++;
                                    }

                                    // after 5 or more consecutive "camera is NOT available" responses, mark it as an error
                                    if (item.errorResponsesCount >= 5) {
                                        // Five null bitmaps with a null or "-1" key in a row give
                                        // status 0, 0, 0, 0 and then 3.
                                        item.status = 3;
                                    }
                                } else {
                                    item.status = 1;
                                    // Only a received bitmap ends the streak of misses.
                                    item.errorResponsesCount = 0;

                                    if (cameraZoneInAlarm(item.cameraFromSwanModel)) {
                                        item.status = 2;
                                    }
                                }
                            }

                            // The holder can read this flag when it is bound again.
                            item.contentUpdated = true;

                            notifyDataSetChanged();
                            // Only the first item with this serial number is updated.
                            break;
                        }
                    }
                }
            }
        }

        SitesFromDbModel getSite() {
            // Comes from the RuntimeStatusManager singleton and is only checked for null here.
            return RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        }

        /**
         * Checks if the camera's zone is currently InAlarm.
         *
         * @param camera the camera whose zone is checked
         * @return true if the camera's zone is currently InAlarm
         */
        private boolean cameraZoneInAlarm(CameraFromSwanModel camera) {

            // Returns false unless a site and an area summary with areas are both present.
            if(camera!=null && getSite() != null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary()!=null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal()!=null) {

                CopyOnWriteArrayList<Zone> zones = collectZonesFromAllAreas();

                for(Zone z:zones) {
                    // area index starts from 0, areaID starts from 1
                    if (z.getArea().get_index() == (camera.getAreaID() - 1) &&
                            z.index() == (camera.getZoneNumber() - 1)) {
                        // A camera with area ID 2 and zone number 5 matches the zone at index 4 of
                        // the area at index 1; the first matching zone decides.
                        return z.inAlarm();
                    }
                }
            }

            return false;
        }

        /**
         * Collects all the zones from all the areas
         * @return list of zones from all areas
         */
        private CopyOnWriteArrayList<Zone> collectZonesFromAllAreas() {
            // Returns an empty list when there is no summary or no areas, so the caller's loop
            // does nothing.
            CopyOnWriteArrayList<Zone> zonesFromAllAreas = new CopyOnWriteArrayList<>();
            if(RuntimeStatusManager.getInstance().getAreaControlSummary()!=null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal()!=null) {
                for (Area a : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal()) {
                    zonesFromAllAreas.addAll(a.zones());
                }
            }

            return zonesFromAllAreas;
        }

        /**
         * Replaces the stored item that has the same serial number and records its list position
         * in cameraIndex.
         */
        public synchronized void loadCamera(Object item) {
            if (item instanceof CameraThumbnailListItemModel) {
                CameraThumbnailListItemModel thumbnailModelItem = (CameraThumbnailListItemModel)item;
                int s = mData.size();

                for (int i = 0; i < s; i++) {
                    if (mData.get(i) instanceof CameraThumbnailListItemModel) {
                        CameraThumbnailListItemModel tmpItem = (CameraThumbnailListItemModel) mData.get(i);
                        // Both the stored and the given items need a camera with a non-null serial
                        // number for this comparison.
                        if (tmpItem.cameraFromSwanModel.getSerialNumber().equals(
                                thumbnailModelItem.cameraFromSwanModel.getSerialNumber())) {
                            thumbnailModelItem.cameraIndex = i;
                            mData.set(i, thumbnailModelItem);
                            notifyDataSetChanged();
                            // Only the first matching item is replaced.
                            break;
                        }
                    }
                }
            }
        }

    }
}
