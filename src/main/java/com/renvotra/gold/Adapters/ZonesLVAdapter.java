/*
 * ArrayAdapter of zones that inflates the layout resource it was given, which must contain the
 * zone_item_number and zone_item_label TextViews. Recycled rows are reused and only their texts
 * are reset.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.R;

import java.util.ArrayList;

/**
 * Zone picker rows: each row shows "# number label" of one zone.
 */
public class ZonesLVAdapter extends ArrayAdapter<ZoneModelFromServer> {

    private final int resource;

    public ZonesLVAdapter(Context context, int resource, ArrayList<ZoneModelFromServer> items) {
        super(context, resource, items);
        // Kept here because ArrayAdapter does not expose the resource it was given.
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated without attaching it to the parent; a recycled one is reused as it
        // is.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        ZoneModelFromServer item = getItem(position);
        // A null item leaves whatever text the recycled row had.
        if (item != null) {
            ((TextView) view.findViewById(R.id.zone_item_number)).setText("# " + item.getZoneNumber());
            ((TextView) view.findViewById(R.id.zone_item_label)).setText(item.getZoneLabel());
        }
        return view;
    }
}
