/*
 * A ListView that owns a list of RingtoneSetting rows and an ArrayAdapter over that same list, so
 * callers edit rows through getData() and then refresh through the adapter. Rows inflate either a
 * category-header layout or a ringtone-item layout. Each row's switches, content area and play
 * button report to OnListItemActionListener by position. Item clicks go first to that listener and
 * then to any listener passed to setOnItemClickListener. loadSystemRingtones reads notification
 * sounds off the main thread and swaps them in when done. setCurrentPlayingRingtone redraws the
 * rows so they show play state.
 */
package com.renvotra.gold.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.RingtoneSetting;
import com.renvotra.gold.Models.RingtonesListItemViewHolder;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class RingtonesListView extends ListView {

    /**
     * Backing list shared with mAdapter; any change to its contents needs notifyDataSetChanged
     * before the rows show it.
     */
    ArrayList<RingtoneSetting> mData;
    ArrayAdapter<RingtoneSetting> mAdapter;
    OnListItemActionListener mOnListItemActionListener;
    /**
     * The caller's click listener; the overridden setOnItemClickListener stores it here, so the
     * internal listener attached in init stays in place.
     */
    OnItemClickListener mOnItemClickListener;
    /**
     * The row whose ringtone uri matches this one, ignoring case, is the only row that can show
     * the play button.
     */
    Ringtone mCurrentPlayingRingtone;

    public RingtonesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    void init(){
        mData = new ArrayList<>();

        // This layout resource is not used for inflation, because getView is overridden and
        // chooses its own layout through getLayout.
        mAdapter = new ArrayAdapter<RingtoneSetting>(getContext(), R.layout.view_media_files_filter_picker_list_item, mData) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, ViewGroup listView) {
                RingtonesListItemViewHolder viewHolder;

                // A recycled convertView always has the same view type as this position, so its
                // tag holds a holder built for the matching layout.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(getLayout(position), null);
                    viewHolder = new RingtonesListItemViewHolder(convertView);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RingtonesListItemViewHolder) convertView.getTag();
                }

                RingtoneSetting ringtoneSetting = mData.get(position);
                viewHolder.loadRingtoneSetting(ringtoneSetting);

                if (viewHolder.separatorShort != null) {
                    // the short separator is used only when the next item is not a category header
                    if (position != getData().size() - 1 && getData().get(position + 1).type != 1) {
                        viewHolder.separatorShort.setVisibility(VISIBLE);
                        viewHolder.separatorLong.setVisibility(INVISIBLE);
                    } else {
                        viewHolder.separatorShort.setVisibility(INVISIBLE);
                        viewHolder.separatorLong.setVisibility(VISIBLE);
                    }
                }

                // The listener is rebuilt on each bind so that it carries this row's position, and
                // one instance serves both switches; isPressed() lets the caller tell user taps
                // from changes made in code.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mOnListItemActionListener != null)
                            mOnListItemActionListener.onRingtonesListItemSwitchChanged(position, isChecked, buttonView.isPressed());
                    }
                };

                if (viewHolder.switchBtn != null)
                    viewHolder.switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);

                if (viewHolder.switchBtn2 != null)
                    viewHolder.switchBtn2.setOnCheckedChangeListener(onCheckedChangeListener);

                if(viewHolder.contentContainer != null){
                    viewHolder.contentContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the tap through the list's own item-click path, with a null
                            // view and id 0, so the listener set in init handles it like a row
                            // click.
                            performItemClick(null, position, 0);
                        }
                    });
                }

                if(viewHolder.playBtn != null) {
                    if (mCurrentPlayingRingtone != null && ringtoneSetting.ringtone != null && mCurrentPlayingRingtone.uri != null && mCurrentPlayingRingtone.uri.equalsIgnoreCase(ringtoneSetting.ringtone.uri)) {
                        // On the matching row the button is hidden while the status is
                        // PLAYBACK_STATUS_NONE, shows the pause image while
                        // PLAYBACK_STATUS_PAUSED, and otherwise shows the play image.
                        viewHolder.playBtn.setVisibility(mCurrentPlayingRingtone.playbackStatus == Ringtone.PLAYBACK_STATUS_NONE ? GONE : VISIBLE);
                        viewHolder.playBtn.setImageResource(mCurrentPlayingRingtone.playbackStatus == Ringtone.PLAYBACK_STATUS_PAUSED ? R.drawable.btn_pause_white : R.drawable.btn_play_white);
                    } else {
                        viewHolder.playBtn.setVisibility(GONE);
                    }

                    viewHolder.playBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnListItemActionListener != null) {
                                mOnListItemActionListener.onRingtonesListItemPlayBtnClick(position);
                            }
                        }
                    });
                }

                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                // The count must be at least the largest value that getItemViewType returns plus
                // one (here 1 + 1), or view recycling breaks.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                // Category rows are type 1 and all others type 0; getLayout depends on this
                // mapping.
                return getItem(position).type == RingtoneSetting.TYPE_CATEGORY ? 1 : 0;
            }

            int getLayout(int position) {
                return getItemViewType(position) == 1 ? R.layout.view_ringtones_list_category : R.layout.view_ringtones_list_item;
            }
        };

        setAdapter(mAdapter);

        // Set on super because this class's setOnItemClickListener only stores the caller's
        // listener.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnListItemActionListener != null)
                    mOnListItemActionListener.onRingtonesListItemPressed(position);

                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(parent, view, position, id);
            }
        });

        // The rows draw their own short and long separators, so the list's divider is turned off.
        setDivider(null);
        setDividerHeight(0);
    }

    public void setOnListItemActionListener(OnListItemActionListener onListItemActionListener){
        mOnListItemActionListener = onListItemActionListener;
    }

    public ArrayList<RingtoneSetting> getData(){
        return mData;
    }

    @Override
    public ArrayAdapter<RingtoneSetting> getAdapter() {
        return mAdapter;
    }

    public void clearSelection(){
        int size = mData.size();

        for(int i = 0; i < size; i++)
            mData.get(i).selected = false;

        // Only the selected flags are reset; rows redraw from this call.
        getAdapter().notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadSystemRingtones(){
        new AsyncTask<Void, Void, Void>(){
            // Filled on the background thread and copied into mData only in onPostExecute, so this
            // method changes the adapter's list only on the main thread.
            ArrayList list = new ArrayList();

            @Override
            protected Void doInBackground(Void... voids) {
                RingtoneManager rm = new RingtoneManager(getContext());
                rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                Cursor cursor = rm.getCursor();

                while (cursor.moveToNext()) {
                    Ringtone ringtone = Ringtone.fromCursor(cursor);
                    // Cursor rows that Ringtone.fromCursor cannot turn into a Ringtone are
                    // skipped; each kept one becomes a TYPE_RINGTONE row with both flags false.
                    if(ringtone != null)
                        list.add(new RingtoneSetting(RingtoneSetting.TYPE_RINGTONE, ringtone.title, ringtone, false, false));
                }
                cursor.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Replaces every row, including any category rows, with the loaded ringtones.
                mData.clear();
                mData.addAll(list);

                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnListItemActionListener {
        void onRingtonesListItemSwitchChanged(int position, boolean isChecked, boolean userChange);
        void onRingtonesListItemPlayBtnClick(int position);
        void onRingtonesListItemPressed(int position);
    }

    /**
     * Passing null hides the play button on every row, because no row matches.
     */
    public void setCurrentPlayingRingtone(Ringtone ringtone){
        mCurrentPlayingRingtone = ringtone;
        getAdapter().notifyDataSetChanged();
    }
}
