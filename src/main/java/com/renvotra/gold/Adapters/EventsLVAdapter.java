/*
 * Fills each event row with the event's label and date/time, and rewrites labels that start with
 * "Zone" to include the event's zone number. Rows are inflated only when the list gives no
 * recycled view.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Models.EventDetailsModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class EventsLVAdapter extends ArrayAdapter<EventDetailsModel>{

    private Context context;

    public EventsLVAdapter(Context context, int rowResID, ArrayList<EventDetailsModel> events) {
        super(context,rowResID, events);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_events_lv_item, null);
        }

        EventDetailsModel event = getItem(position);

        // A null item leaves a recycled row showing the previous event's text.
        if (event != null)
        {
            TextView tvEventName = convertView.findViewById(R.id.events_layout_item_event_name_tv);
            TextView tvEventTimeDate = convertView.findViewById(R.id.events_layout_item_event_date_and_time_tv);

            tvEventName.setText(event.getEventLabel());
            tvEventTimeDate.setText(event.getEventDateAndTime());

            // Insert the zone number after the leading "Zone" word
            if (event.getEventLabel() != null && event.getEventLabel().length() > 4&&
                    event.getEventLabel().substring(0, 4).equals("Zone"))
            {
                // Keeps the first four characters, adds the zone number, and skips the character
                // at index 4 before appending the rest. Example: "Zone Open" with zone 3 gives
                // "Zone 3 Open". A label of just "Zone" fails the length check and stays as it is.
                // The match is case-sensitive, so "zone..." is untouched.
                tvEventName.setText(event.getEventLabel().substring(0, 4)+ " " + event.getEventZoneNumber() + " " + event.getEventLabel().substring(5));

            }
        }
        return convertView;
    }
}
