/*
 * Shows the enabled zones that are currently in alarm, one row per zone with its label. The list
 * is taken from the IInfo source when the adapter is built, and again on each notifyDataSetChanged
 * call, before the list view is told to redraw. The rows therefore show zone state as of the last
 * notification.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

public class ZonesInAlarmAdapter extends BaseAdapter {
    private final int mResource;
    private final LayoutInflater mInflater;
    private CopyOnWriteArrayList<Zone> mZonesInAlarm;
    private final IInfo mZones;

    public ZonesInAlarmAdapter(Context context, int textViewResourceId, IInfo zones) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mResource = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mZones = zones;

        Refresh();
    }

    private void Refresh()
    {
        // A new list replaces the old one, so zones no longer in alarm drop out, and disabled
        // zones are left out even when in alarm.
        mZonesInAlarm = new CopyOnWriteArrayList<Zone>();

        for( Zone zn : mZones.zones() )
        {
            if( !zn.enabled() ) continue;
            if (zn.inAlarm()) mZonesInAlarm.add(zn);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Rebuilding here means any caller's notification first rereads current zone state.
     */
    @Override
    public void notifyDataSetChanged(){
        Refresh();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mZonesInAlarm.size();
    }

    @Override
    public Object getItem(int position) {
        return mZonesInAlarm.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row view is reused as it is; only its label text is reset for the new
        // position.
        if( v == null ) v = mInflater.inflate(mResource, null);

        Zone zn = (Zone) getItem(position);

        TextView label =(TextView)v.findViewById(R.id.tvZoneName);
        label.setText(zn.label());

        return v;
    }

}
