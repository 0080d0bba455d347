/*
 * Displays the zones of an area as a list. An ArrayAdapter subclass inflates one row per zone and
 * writes the zone's label into it. onCreate sets the layout and builds the adapter from the
 * zone_item row resource. The area, adapter and list view fields all start as null.
 */
package com.renvotra.gold.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.Area;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

public class ZoneViewerActivity extends Activity
{
	Area area = null;
	ZoneAdapter adapter = null;
	ListView lv = null;
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_status);

        adapter = new ZoneAdapter(this, R.layout.zone_item);
    }
    
    /**
     * Reuses the recycled row view that Android passes in, so a layout is inflated only for new
     * rows.
     */
    class ZoneAdapter extends ArrayAdapter<Zone>
    {
    	private int mResource;
        private LayoutInflater mInflater;

        public ZoneAdapter(Context context, int textViewResourceId) 
        {
            super(context, textViewResourceId);
            mResource = textViewResourceId;
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    	
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            Zone zone;

            if (v == null) {
                // With attachToRoot true, inflate returns the new LinearLayout wrapper rather than
                // the row itself, and findViewById below still finds tvZoneName inside it.
                v = mInflater.inflate(mResource, new LinearLayout(getContext()), true);
            }

            // getItem returns the Zone at this position in the adapter's own list.
            zone = getItem(position);
            
            TextView zoneName = (TextView) v.findViewById(R.id.tvZoneName);
            zoneName.setText(zone.label());
            
            if (zone.open())
            	;
            
            return v;
        }
    }
}
