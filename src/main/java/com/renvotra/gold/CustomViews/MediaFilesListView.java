/*
 * Shows media file items as a list, with playback progress, favorite, download, quality and
 * notification indicators on each row, and passes row button actions to a single listener. setData
 * refills the backing list: it first marks the items that match a push entry, then sorts them. The
 * adapter's getView draws each row from that list and from two mode flags, selection and playback.
 * Each bound row also starts a background lookup of its locally stored quality, which rewrites the
 * row's quality indicators when it finishes. updateFilesQuality recomputes every item's quality
 * for one site user and then redraws the list.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.MediaFilesListItem;
import com.renvotra.gold.Models.MediaFilesListItemViewHolder;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaFilesListView extends ListView
{
    /**
     * Callbacks the host receives for row actions; each one gets the item and its position in
     * mDataList.
     */
    public interface OnListItemActionListener
    {
        void onListItemPlayBtnClick(MediaFilesListItem item, int position);
        void onListItemDownloadBtnPressed(MediaFilesListItem item, int position);
        void onListItemDeleteBtnPressed(MediaFilesListItem item, int position);
        void onListItemShareBtnPressed(MediaFilesListItem item, int position);
        void onListItemFavoriteBtnPressed(MediaFilesListItem item, int position);
        void onListItemSelectionChange(MediaFilesListItem item, int position, boolean selected);
    }

    /**
     * Only one listener is held; while it is null, row actions are dropped without effect.
     */
    OnListItemActionListener mOnListItemActionListener;
    boolean mSelectable = false; // Indicates if we are in select mode (multiple selection)
    /**
     * This exact list instance is given to the adapter, so it is cleared and refilled but never
     * replaced, and every position passed to a callback indexes into it.
     */
    ArrayList<MediaFilesListItem> mDataList;
    ArrayAdapter<MediaFilesListItem> mAdapter;
    /**
     * When true, the row whose item is playing is highlighted and every disclosure arrow is
     * hidden.
     */
    boolean playbackState = false;
    ArrayList<MediaFilesListItem> itemsFiltered;



    public MediaFilesListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs)
    {
        mDataList = new ArrayList<>();
        // Rows are recycled through a view holder kept in each row view's tag, so inflation only
        // happens when the list has no spare view.
        mAdapter = new ArrayAdapter<MediaFilesListItem>(getContext(), R.layout.view_media_files_list_item, mDataList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                MediaFilesListItemViewHolder viewHolder;
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_media_files_list_item, null);
                    viewHolder = new MediaFilesListItemViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else
                {
                    viewHolder = (MediaFilesListItemViewHolder)convertView.getTag();
                }
                // The holder is pointed at the new position on every bind, because a recycled view
                // may have shown a different row before.
                viewHolder.setDelegate(MediaFilesListView.this, position);
                MediaFilesListItem item = mDataList.get(position);
                viewHolder.loadContent(item);


                int availableQuality = item.availableQuality;

                // The ring is first set to the last drawn value without animation and then
                // animated to the current one. For example, with previous 20 and current 60 it
                // animates from 20 to 60. Storing 60 back means a later rebind at 60 draws without
                // movement.
                viewHolder.playBtn.setProgress(item.previousProgress, false);
                viewHolder.playBtn.setProgress(item.currentProgress, true);
                mDataList.get(position).previousProgress = item.currentProgress;
                // Favorite and download apply only to items that are not local files.
                viewHolder.btnFavorite.setEnabled(!item.isLocalFile);
                viewHolder.btnDownload.setEnabled(!item.isLocalFile);

                viewHolder.indicatorFavorite.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
                viewHolder.indicatorDownload.setVisibility(availableQuality > 0 ? View.VISIBLE : View.GONE);
                viewHolder.indicatorQuality.setText(UtilsKt.getDisplayQuality(availableQuality));
                viewHolder.indicatorQuality.setVisibility(availableQuality > 0 ? View.VISIBLE : View.GONE);
                // Action buttons show only on an expanded row, and never in selection mode.
                viewHolder.actionBtnContainer.setVisibility((!mSelectable && item.open) ? View.VISIBLE : View.GONE);
                viewHolder.indicatorNoNotification.setVisibility(!item.isPushNotificationExist() ? View.VISIBLE : View.GONE);

                viewHolder.checkbox.setChecked(item.selected);
                viewHolder.checkbox.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
                // The disclosure arrow is turned upside down for expanded rows.
                viewHolder.disclosure.setRotation(item.open ? -180 : 0);
                viewHolder.disclosure.setVisibility((mSelectable || playbackState) ? View.GONE : View.VISIBLE);
                // The playing highlight needs playback mode on and selection mode off. Otherwise
                // the row is reset, and a playing item outside playback mode gets the
                // recently-played marker instead.
                if (item.playing && !mSelectable && playbackState){
                    convertView.setBackgroundResource(R.color.media_files_download_progress_color);
                    viewHolder.setPlayingState();
                }
                else{
                    viewHolder.resetState();
                    if(item.playing && !playbackState){
                        viewHolder.indicatorRecently.setVisibility(View.VISIBLE);
                    }
                    if (item.open && !mSelectable)
                        convertView.setBackgroundResource(R.drawable.bg_media_files_item_open);
                    else
                        convertView.setBackgroundColor(0);
                }
                // The type label uses the alarm color only when its display text equals the
                // translated alarm string.
                viewHolder.type.setTextColor(item.getDisplayType(context).equals(TranslationManager.getString(R.string.media_files_activity_alarm)) ? getResources().getColor(R.color.alarm_color) : getResources().getColor(R.color.media_files_list_item_label_color));

                // The quality indicators set above come from the stored availableQuality; the
                // background lookup started here overwrites them when it finishes.
                updateItemQuality(position, convertView);

                return convertView;
            }
        };
        setAdapter(mAdapter);
    }

    /**
     * The incoming list is copied into mDataList, so the caller's list is not kept; the adapter is
     * notified only after sorting.
     */
    public void setData(List<MediaFilesListItem> list){
        mDataList.clear();
        mDataList.addAll(syncListWithPushList(list));
        sortByIdOrDate(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts local files first, then higher push ID first, then newer date first. For example, a
     * remote item with push ID 7 comes before a remote item with push ID 3, whatever their dates.
     * If the sort throws, the error is printed and the list keeps whatever order it has.
     */
    private void sortByIdOrDate(ArrayList<MediaFilesListItem> mDataList) {
        try {
            Collections.sort(mDataList, (a, b) -> {
                if (a.isLocalFile && !b.isLocalFile) {
                    return -1; // a comes first
                } else if (!a.isLocalFile && b.isLocalFile) {
                    return 1; // b comes first
                } else if (a.getVideoPushID() != b.getVideoPushID()) {
                    return (a.getVideoPushID() > b.getVideoPushID()) ? -1 : 1; // higher int comes first
                } else {
                    return b.mediaFileModel.getItemDate().compareTo(a.mediaFileModel.getItemDate());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a new list with matched items first and unmatched items after them, each group in
     * input order. It also sets the match flag and push ID on the matched items themselves, which
     * the sort then reads. For example, A with no match, B matched and C with no model give B, A,
     * C.
     */
    synchronized ArrayList<MediaFilesListItem> syncListWithPushList(List<MediaFilesListItem> fullList) {
        ArrayList<MediaFilesListItem> itemsWithNotification = new ArrayList<>();
        ArrayList<MediaFilesListItem> itemsWithoutNotification = new ArrayList<>();

        // With no push entries, the input is copied as it is and no flags are set.
        if (MediaFilesActivity.videoPushList.size() > 0) {
            for (int i = 0; i < fullList.size(); i++) {
                for (int k = 0; k < MediaFilesActivity.videoPushList.size(); k++) {
                    // Such an item cannot match a push entry, so it goes into the group without
                    // a notification.
                    if(fullList.get(i).mediaFileModel == null ) { itemsWithoutNotification.add(fullList.get(i)); break; } // items without a media file model are not matched
                    if (PushEventsControl.pushList.get(k).getItemID().equals(fullList.get(i).mediaFileModel.getItemId())) {
                        itemsWithNotification.add(fullList.get(i));
                        fullList.get(i).pushNotificationExist = true;
                        fullList.get(i).videoPushID = PushEventsControl.pushList.get(k).getInternalId();
                        break;
                    } else if (k == MediaFilesActivity.videoPushList.size() - 1) {
                        itemsWithoutNotification.add(fullList.get(i));
                    }
                }
            }
            itemsWithNotification.addAll(itemsWithoutNotification);
        }
        else{
            itemsWithNotification.addAll(fullList);
        }
        return itemsWithNotification;
    }

    /**
     * Called from the adapter's getView.
     * Resolves the locally available quality in the background and updates the row UI.
     */
    public void updateItemQuality(int position, View convertView) {
        new AsyncTask<Void, Void, Void>(){
            // This starts at 0, so when no login data or no media model is available,
            // onPostExecute hides both quality indicators.
            int quality;
            @Override
            protected Void doInBackground(Void... voids) {

                String userId = "";

                if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null) {
                    if (convertView != null) {
                        userId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();

                        if (convertView != null){
                            // The holder is read from the view's tag, so the item checked here is
                            // whichever item the view is bound to when the task runs.
                            MediaFilesListItemViewHolder viewHolder = (MediaFilesListItemViewHolder) convertView.getTag();
                            if(viewHolder != null && viewHolder.mediaFilesListItem!=null && viewHolder.mediaFilesListItem.mediaFileModel != null){
                                quality = viewHolder.mediaFilesListItem.mediaFileModel.getDefaultExistingLocalFileQuality(userId);
                                // The quality is stored on the item so that later rebinds show it
                                // without waiting.
                                viewHolder.mediaFilesListItem.availableQuality = quality;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (convertView != null){
                    MediaFilesListItemViewHolder viewHolder = (MediaFilesListItemViewHolder) convertView.getTag();
                    if(viewHolder != null ){
                        viewHolder.indicatorDownload.setVisibility(quality > 0 ? View.VISIBLE : View.GONE);
                        viewHolder.indicatorQuality.setText(UtilsKt.getDisplayQuality(quality));
                        viewHolder.indicatorQuality.setVisibility(quality > 0 ? View.VISIBLE : View.GONE);
                    }
                }

            }
        }.execute();

    }

    /**
     * update files quality with a new site selected
     */
    public void updateFilesQuality(String siteUserId){
        // A copy is iterated so that the background loop is not affected if setData clears and
        // refills mDataList meanwhile. The copy holds the same item objects, so the new qualities
        // show after the refresh.
        ArrayList<MediaFilesListItem> items = new ArrayList<>(mDataList);
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                int size = items.size();
                for (int i=0; i<size; i++){
                    items.get(i).availableQuality = items.get(i).mediaFileModel.getDefaultExistingLocalFileQuality(siteUserId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Rebinds every visible row so the updated qualities are drawn.
                mAdapter.notifyDataSetChanged();
            }
        }.execute();

    }
    public void setOnListItemActionListener(OnListItemActionListener listener){
        mOnListItemActionListener = listener;
    }

    /**
     * Set selectable state , applied on all items and refresh the ListView
     */
    public void setSelectable(boolean selectable){
        // getView reads this flag, so notifying the adapter redraws every row with or without
        // checkboxes.
        mSelectable = selectable;
        mAdapter.notifyDataSetChanged();
    }

    public void setPlaybackState(boolean playbackState){
        this.playbackState = playbackState;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row holder calls this with the position it received through setDelegate; that position
     * indexes mDataList.
     */
    public void onPlayBtnPressed(int position){
        if (mOnListItemActionListener!= null){
            mOnListItemActionListener.onListItemPlayBtnClick(mDataList.get(position), position);
        }
    }
    public void onDownloadBtnPressed(int position){
        if (mOnListItemActionListener!= null){
            mOnListItemActionListener.onListItemDownloadBtnPressed(mDataList.get(position), position);
        }
    }
    public void onDeleteBtnPressed(int position){
        if (mOnListItemActionListener!= null){
            mOnListItemActionListener.onListItemDeleteBtnPressed(mDataList.get(position), position);
        }
    }
    public void onShareBtnPressed(int position){
        if (mOnListItemActionListener!= null){
            mOnListItemActionListener.onListItemShareBtnPressed(mDataList.get(position), position);
        }
    }
    public void onFavoriteBtnPressed(int position){
        if (mOnListItemActionListener!= null){
            mOnListItemActionListener.onListItemFavoriteBtnPressed(mDataList.get(position), position);
        }
    }

    /**
     * Reports a checkbox change; this method does not store the item's selected flag itself.
     */
    public void onSelectionChange(int position, boolean selected){
        if ( mOnListItemActionListener!= null ) {
            mOnListItemActionListener.onListItemSelectionChange(mDataList.get(position), position, selected );
        }
    }


    /**
     * Returns the live backing list; changes made to it show only after the adapter is notified.
     */
    public ArrayList<MediaFilesListItem> getDataList() {
        return mDataList;
    }

    /**
     * Overridden to return the typed ArrayAdapter, so callers need no cast.
     */
    @Override
    public ArrayAdapter<MediaFilesListItem> getAdapter() {
        return mAdapter;
    }

}
