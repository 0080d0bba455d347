/*
 * Shows media files with date, time, duration, type and note, write-protect and selection
 * indicators, and filters them by their date text. items holds the full list and itemsFiltered the
 * visible one; getCount and getItem read itemsFiltered, which the filter replaces in
 * publishResults. Binding also writes the formatted date and the duration text back into each
 * model. A separate position-keyed selection set is kept, and "more" button taps are broadcast
 * locally with the item id and the button's vertical screen position.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MediaLVAdapter extends ArrayAdapter<MediaFileModel> implements Filterable {

    ArrayList<MediaFileModel> items;
    ArrayList<MediaFileModel> itemsFiltered;

    /**
     * Both formatters are set to GMT in the constructor, so dates and times show in UTC whatever
     * the device's time zone.
     */
    SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss");
    String totalTimeOfPlayback;

    private Context context;
    private SparseBooleanArray mSelectedItemsIds;

    public MediaLVAdapter(Context context, int textViewResourceId, ArrayList<MediaFileModel> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        // Both fields start as the same list, so all items show until a filter runs; an empty
        // query puts the full list back.
        this.itemsFiltered = items;
        mSelectedItemsIds = new SparseBooleanArray();

        simpleDateFormatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public int getCount() {
        // Overrides the base count so the list shows only the filtered items.
        return itemsFiltered.size();
    }

    @Override
    public MediaFileModel getItem(int position) {
        return itemsFiltered.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.activity_media_files_lv_item, null);
        }

        // The position indexes the filtered list, not the full one.
        final MediaFileModel item = getItem(position);

        if (item != null) {


            TextView media_files_lv_item_date = (TextView) view.findViewById(R.id.media_files_lv_item_date);
            TextView media_files_lv_item_time = (TextView) view.findViewById(R.id.media_files_lv_item_time);
            TextView media_files_lv_item_duration = (TextView) view.findViewById(R.id.media_files_lv_item_duration);
            TextView media_files_lv_item_type = (TextView) view.findViewById(R.id.media_files_lv_item_type);
            TextView media_files_lv_zone_label = (TextView) view.findViewById(R.id.media_files_lv_zone_label);
            ImageView media_files_lv_item_note_indication = (ImageView) view.findViewById(R.id.media_files_lv_item_note_indication);
            ImageView media_files_lv_item_write_protect_indication = (ImageView) view.findViewById(R.id.media_files_lv_item_write_protect_indication);
            final ImageButton media_files_lv_item_more_btn = (ImageButton) view.findViewById(R.id.media_files_lv_item_more_btn);


            media_files_lv_item_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int[] xyPos = new int[2];
                    media_files_lv_item_more_btn.getLocationOnScreen(xyPos);

                    Intent intent = new Intent("mediaFilesMoreButtonOnItemClicked");
                    intent.putExtra("itemId", item.getItemId());
                    intent.putExtra("alertYPosition", xyPos[1]);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Keeps the button from taking focus, so clicks on the rest of the row still reach the
            // list.
            media_files_lv_item_more_btn.setFocusable(false);

            media_files_lv_item_date.setText(simpleDateFormatDate.format(item.getItemDate()));
            media_files_lv_item_time.setText(simpleDateFormatTime.format(item.getItemDate()));

            // The item name is set here to the formatted date. The filter formats the date itself,
            // so it also finds items that have not been bound yet.
            item.setItemName(simpleDateFormatDate.format(item.getItemDate()));
            // setTimer stores its text in the totalTimeOfPlayback field as a side effect; the next
            // two lines read that field, so the call must come first.
            setTimer(item.getDuration());
            media_files_lv_item_duration.setText(totalTimeOfPlayback);
            item.setTotalTimeOfPlayback(totalTimeOfPlayback);

            // A zone number of 0 means no number prefix, e.g. zone 5 labelled "Door" shows "#5
            // Door".
            if (item.getZoneNumber() != 0) {
                media_files_lv_zone_label.setText("#" + item.getZoneNumber() + " " + item.getZoneLabel());
            } else {
                media_files_lv_zone_label.setText(item.getZoneLabel());
            }

            if (!item.getNotes().equals("")) {
                media_files_lv_item_note_indication.setVisibility(View.VISIBLE);
            } else {
                media_files_lv_item_note_indication.setVisibility(View.INVISIBLE);
            }

            if (item.isReadOnly()) {
                media_files_lv_item_write_protect_indication.setVisibility(View.VISIBLE);
            } else {
                media_files_lv_item_write_protect_indication.setVisibility(View.INVISIBLE);
            }

            // Type 3 and any value not listed leave the text and colour the recycled row already
            // had.
            switch (item.getItemType()) {
                case 0:
                    media_files_lv_item_type.setText(R.string.media_files_activity_alarm);
                    media_files_lv_item_type.setTextColor(Color.parseColor("#E60000"));
                    break;
                case 1:
                    media_files_lv_item_type.setText(R.string.media_files_activity_motion);
                    media_files_lv_item_type.setTextColor(Color.parseColor("#CCA300"));
                    break;
                case 2:
                    media_files_lv_item_type.setText(R.string.media_files_activity_recording);
                    media_files_lv_item_type.setTextColor(Color.parseColor("#006B00"));
                    break;
                case 4:
                    media_files_lv_item_type.setText(R.string.media_files_activity_trigger);
                    media_files_lv_item_type.setTextColor(Color.parseColor("#66CCFF"));
                    break;
                default:
                    break;
            }

            // The indicator follows the model's own multi-select flag, not mSelectedItemsIds.
            if(item.isMultipleSelected()) {
                view.findViewById(R.id.media_files_lv_item_selected_indication).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.media_files_lv_item_selected_indication).setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void toggleSelection(int position) {
        // get returns false for a position that is not stored, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public void selectView(int position, boolean value) {
        // Only true values are stored, so the array size equals the number of selected positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array; removeSelection replaces it, so a reference taken earlier keeps the
     * old contents.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                final FilterResults results = new FilterResults();

                // A null or empty query returns the full list.
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = items;
                    results.count = items.size();
                } else {
                    ArrayList<MediaFileModel> filterResultsData = new ArrayList<MediaFileModel>();
                    // A local formatter is made because filtering runs on a worker thread and
                    // SimpleDateFormat is not safe to share across threads.
                    SimpleDateFormat filterDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    filterDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    // Matches when the query appears anywhere in the item's formatted date,
                    // ignoring case, e.g. ".12." matches every item whose month is 12.
                    for (int i = 0; i < items.size(); i++) {
                        // Case-insensitive substring match on the formatted date used as the item
                        // name. This runs on the filter's worker thread while reading items.
                        if(filterDateFormat.format(items.get(i).getItemDate()).toLowerCase().contains(charSequence.toString().toLowerCase()))
                            filterResultsData.add(items.get(i));
                    }

                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the UI thread and replaces the visible list, which getCount and getItem
                // then read.
                itemsFiltered = (ArrayList<MediaFileModel>) filterResults.values;
                notifyDataSetChanged();
            }

        };

    }

    /**
     * The value is treated as seconds. 125 gives 2 minutes and 5 seconds, so "2 min 5"; 120 gives
     * "2 min"; 45 gives "45 sec". After the modulo, seconds is always under 60, so the first
     * branch depends on minutes alone.
     */
    private String setTimer(final long mTimeLeftInMills) {

        int seconds = (int) mTimeLeftInMills;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes == 0 && seconds < 60) {
            totalTimeOfPlayback = ((int) seconds +
                    " sec");

        } else if (seconds == 0) {
            totalTimeOfPlayback = ((int) minutes +
                    " min");

        } else {
            totalTimeOfPlayback = ((int) minutes + " min " +
                    seconds);

        }

        return totalTimeOfPlayback;
    }
}
