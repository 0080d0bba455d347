/*
 * An ArrayAdapter over IInfo entries with a single view type. getView only supplies an inflated or
 * recycled row and binds no data to it. setBypass collects an entry's zones that are enabled and
 * bypassable, and also open when only open zones are wanted. It sends them in one call to the
 * panel of the entry's first zone and refreshes the list if the panel reports success.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

public class AreaListBypassAdapter extends ArrayAdapter<IInfo> {
    private int mResource;
    private LayoutInflater mInflater;
    public AreaListBypassAdapter(Context ctx, int res) {
        super(ctx, res);

        mResource = res;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused as it is; a new one is inflated without a parent.
        view = (convertView == null ? mInflater.inflate(mResource, null) : convertView);

        IInfo info = getItem(position);

        return view;
    }

    public void setBypass(int position, boolean fBypass, boolean fBypassOnlyOpen) {
        IInfo info = getItem(position);
        CopyOnWriteArrayList<Zone> zones = new CopyOnWriteArrayList<>();

        if (fBypassOnlyOpen) {
            for ( Zone zone : info.zones() ) {
                if ( zone.enabled() && zone.bypassable() && zone.open() )
                    zones.add(zone);
            }
        } else {
            for ( Zone zone : info.zones() )
                if ( zone.enabled() && zone.bypassable() )
                    zones.add(zone);
        }

        // Nothing is sent when no zone qualifies. A non-zero count also guarantees the entry has a
        // first zone to take the panel from.
        if ( zones.size() > 0 ) {
            IPanel panel = (IPanel) info.zones().get(0).getPanel();

            // The list refreshes only when the panel call returns true.
            if ( panel.setZoneBypass(zones.toArray(new Zone[zones.size()]), fBypass, null, null) )
                notifyDataSetChanged();
        }
    }
}
