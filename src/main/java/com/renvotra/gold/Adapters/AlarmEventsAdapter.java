/*
 * Shows a list of event records as two-line rows in a RecyclerView. For each row it looks up a
 * zone name in the shared runtime area summary, using the event's area number and zone number. The
 * first line joins the event label and date. The second line is the event's own details when
 * present; otherwise it is the site user id plus the zone name, translated if possible. A
 * translation that finishes later triggers a full refresh, so the row is rebound with the
 * translated text.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.EventDetailsModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class AlarmEventsAdapter extends RecyclerView.Adapter<AlarmEventsAdapter.ViewHolder> {

    ArrayList<EventDetailsModel> items;
    Context context;

    public AlarmEventsAdapter(Context context, ArrayList<EventDetailsModel> data) {
        this.context = context;
        this.items = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so the layout's root layout params are not applied
        // against the RecyclerView.
        ViewHolder vh = new ViewHolder(inflater.inflate(R.layout.push_lv_item, null));
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AreaControlSummary areaControlSummary;
        String zoneName = "";

        try {
            areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary();
            // Area numbers are 1-based, so area 1 reads list index 0. A missing summary or an
            // out-of-range area is caught below and leaves the zone name empty.
            ArrayList<AreaControlSummary.ZoneForListView> areaZones = areaControlSummary.getZones().get(items.get(position).getAreaNumber() - 1);
            for (AreaControlSummary.ZoneForListView zone: areaZones) {
                // The loop keeps going after a match, so if two zones share an id, the last one's
                // name wins.
                if(zone.id == items.get(position).getZoneNumber())
                    zoneName = zone.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.push_lv_item_first_line.setText(items.get(position).getEventLabel() + " " + items.get(position).getDateStr());
        // The translatable's current text, or the original if not yet translated, is used now. The
        // callback refreshes the whole list only when its flag is true, so the rebind picks up the
        // translated name.
        holder.push_lv_item_second_line.setText(items.get(position).getEventDetails() != null ? items.get(position).getEventDetails() :
                getSecondLine(LabelTranslationManager.getInstance().addTranslatable(zoneName, new LabelTranslationManager.OnTranslateFinishListener() {
                    @Override
                    public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean b) {
                        if(b)
                            AlarmEventsAdapter.this.notifyDataSetChanged();
                    }
                }).getTranslatedOrOriginal()));
        // Rows alternate colours: even positions are white and odd positions gray.
        holder.view.setBackgroundResource((position % 2) == 0 ? R.color.bt_white : R.color.gray_for_push_list);
    }

    /**
     * Builds "<site user id> <zone name>"; an empty zone name still leaves the trailing space.
     */
    String getSecondLine(String zoneName) {
        StringBuilder push_msg_txt = new StringBuilder();
        {
            push_msg_txt.append(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId())
                    .append(" " + zoneName);
        }
        return push_msg_txt.toString();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView push_lv_item_first_line;
        public TextView push_lv_item_second_line;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            push_lv_item_first_line = (TextView) itemView.findViewById(R.id.item_first_line);
            push_lv_item_second_line = (TextView) itemView.findViewById(R.id.item_second_line);
        }

    }
}
