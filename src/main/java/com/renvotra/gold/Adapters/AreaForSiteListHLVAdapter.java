/*
 * RecyclerView adapter that shows the areas of one site, reading them from the
 * RuntimeStatusManager singleton on every bind and count, indexed by siteNumber. The adapter keeps
 * no list of its own, so rows reflect the manager's data at bind time, and changes there show only
 * after the adapter is notified. Each row shows the area id, the trimmed area name, an indicator
 * level taken from the area state (level 7 while in alarm) and a background that alternates by
 * position.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class AreaForSiteListHLVAdapter extends RecyclerView.Adapter<AreaForSiteListHLVAdapter.ViewHolder> {

    Context context;
    int siteNumber;


    public AreaForSiteListHLVAdapter(Context context, int siteNumber) {
        this.context = context;
        this.siteNumber = siteNumber;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the item root are not applied.
        View view = vi.inflate(R.layout.new_areas_lv_item_for_site_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The area number is written only for states 0, 1, 2 or while in alarm. Otherwise the
        // number is cleared.
        if (((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaState() == 0 ||
                ((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaState() == 1 ||
                ((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaState() == 2 ||
                ((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).isInAlarm())

            holder.textNumber.setText("" + ((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaId());
        else
            holder.textNumber.setText("");

        // Trimmed so leading or trailing spaces in the stored name are not shown.
        holder.areaLabel.setText(((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaName().trim());

        // The raw state is used as the image level; the alarm check just after it overrides this
        // with level 7 whatever the state.
        holder.indicatorView.setImageLevel(((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).getAreaState());
        if (((AreaControlModel) ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).get(position)).isInAlarm()) {
            holder.indicatorView.setImageLevel(7);
        }
        // Alternates levels 0 and 1 by row, e.g. position 3 gives level 1.
        holder.backgroundView.setImageLevel(position % 2);


    }

    @Override
    public int getItemCount() {
        // Returns 0 when the lookup for siteNumber gives null, so a site with no area data shows
        // no rows.
        return (RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber) != null) ? ((ArrayList) RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(siteNumber)).size() : 0;
    }

    /**
     * Looks up the row's child views once per inflated row so that binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView backgroundView;
        public ImageView indicatorView;
        private TextView textNumber;
        private TextView areaLabel;

        public ViewHolder(View v) {
            super(v);
            view = v;
            backgroundView = (ImageView) v.findViewById(R.id.areas_background_view);
            indicatorView = (ImageView) v.findViewById(R.id.areas_indicators_view);
            textNumber = (TextView) v.findViewById(R.id.area_number);
            areaLabel = (TextView) v.findViewById(R.id.area_label);
            // Stretches the background image to fill the row in both directions.
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
