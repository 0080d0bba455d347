/*
 * Lists cameras by IP address and HTTP port, each row with a delete button wired to a listener
 * supplied by the caller; removeElementAtPosition drops one camera and redraws the list.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class CamerasPMHLVAdapter extends ArrayAdapter<CameraFromPMHModel> {

    Context context;
    ArrayList<CameraFromPMHModel> items;
    View.OnClickListener unRegisterListener;
    TextView pmh_ip_port;

    public CamerasPMHLVAdapter(Context context, int textViewResourceId, ArrayList<CameraFromPMHModel> items, View.OnClickListener listener) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.unRegisterListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.pmh_cameras_lv_item, null);
            Button btn = (Button) view.findViewById(R.id.delete_from_pmh);
            // The listener is attached only when a row is inflated, and the one listener object
            // serves every row, so it has to work out from the clicked view which camera was
            // meant.
            btn.setOnClickListener(unRegisterListener);
        }
        // The same field is reused for both text views; it holds only the last one found.
        pmh_ip_port = (TextView) view.findViewById(R.id.pmh_ip);
        pmh_ip_port.setText(items.get(position).getIpAddress());
        pmh_ip_port = (TextView) view.findViewById(R.id.pmh_port);
        pmh_ip_port.setText(items.get(position).getHttpPort());
        return view;
    }

    public void removeElementAtPosition(int position) {
        // items is the list given to the base adapter, so removing from it also changes the count
        // the base adapter reports.
        items.remove(position);
        notifyDataSetChanged();
    }
}
