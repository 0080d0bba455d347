/*
 * Adapts a zone list for a spinner that assigns a zone, with a leading "not assigned" choice. The
 * constructor puts a null at position 0 of the given list, and getItem, getItemIndex and getView
 * treat that null as the not-assigned entry.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.List;

public class ZonesFormIPModuleAdapterForPgmAssignment extends ArrayAdapter {
    private Context context;
    private ZoneViewType _zoneViewType = ZoneViewType.ALL;
    private List<Zone> zoneList;
    /**
     * Inserts into the caller's own list. Because the same list backs the adapter, the count
     * includes the extra entry, and the list grows by one each time an adapter is built with it.
     */
    public ZonesFormIPModuleAdapterForPgmAssignment(Context aContext, int xmlId, List<Zone> objects) {
        super(aContext, xmlId, objects);
        this.zoneList = objects;
        objects.add(0, null);
        this.context = aContext;
    }

    public ZoneViewType getViewType() {
        return _zoneViewType;
    }
    @Override
    public String getItem(int position) {
        // A null entry gives the translated not-assigned text in place of a label.
        return zoneList.get(position) != null ?  zoneList.get(position).label() : TranslationManager.getString(R.string.not_assigned);
    }
    public int getItemIndex(int position) {
        // Returns -1 for the not-assigned entry and the zone's own index otherwise.
        return zoneList.get(position) != null ?  zoneList.get(position).index() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spinner_item_zones, null);
        }
        String zoneLabel = getItem(position);
        String notAssignedText = TranslationManager.getString(R.string.not_assigned);


        TextView theTextView = v.findViewById(R.id.zone_label);

        if (zoneLabel!= null)
        {
            // The not-assigned entry is shown as an empty field with the not-assigned text as a
            // hint. A zone whose label equals that text is shown the same way.
            if(!zoneLabel.equals(notAssignedText)){
                theTextView.setText(zoneLabel);
            }else {
                theTextView.setText("");
                theTextView.setHint(notAssignedText);
            }


        }
        return v;
    }
}
