/*
 * Binds NetworkConfigModel entries to list rows, showing each SSID and a security icon that is
 * hidden when the security string is "none;" or empty. When the adapter's context is
 * NetworkSelectionFromDeviceListActivity, the row instead always shows an open or secured icon
 * plus a "Secured" label. In any other context it shows the selection checkbox and a
 * signal-strength icon chosen by range. The layout's default security drawable is kept in the
 * icon's tag so recycled rows can get it back.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NetworkSelectionFromDeviceListActivity;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class NetworksLVAdapater extends ArrayAdapter<NetworkConfigModel> {

    private ArrayList<NetworkConfigModel> items;
    int textViewResourceId;
    private Context context;

    public NetworksLVAdapater(Context context, int textViewResourceId, ArrayList<NetworkConfigModel> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(textViewResourceId, null);
            ImageView securityIcon = view.findViewById(R.id.wifi_security);
            securityIcon.setTag(securityIcon.getDrawable());
        }

        NetworkConfigModel configModel = getItem(position);
        if (configModel != null) {
            TextView tt = view.findViewById(R.id.ssid_name);
            ImageView image = view.findViewById(R.id.signal_strength);
            CheckBox checkBox = view.findViewById(R.id.selected_network_cb);
            tt.setText(configModel.getSSID());
            // Both "none;" and an empty string count as an open network.
            if (configModel.getSecurity().equals("none;") || configModel.getSecurity().equals("")) {
                view.findViewById(R.id.wifi_security).setVisibility(View.GONE);
            } else {
                Log.d("security", "security: " + configModel.getSecurity());
                view.findViewById(R.id.wifi_security).setVisibility(View.VISIBLE);
            }

            if (context instanceof NetworkSelectionFromDeviceListActivity) {

                if (configModel.getSecurity().equals("none;") || configModel.getSecurity().equals("")) {
                    ImageView wifiView = view.findViewById(R.id.wifi_security);
                    wifiView.setImageResource(R.drawable.wifi_blue);
                    TextView textViewSecurity = view.findViewById(R.id.ssid_secured);
                    textViewSecurity.setText("");
                } else {
                    Log.d("security", "security: " + configModel.getSecurity());
                    ImageView wifiView = view.findViewById(R.id.wifi_security);
                    wifiView.setImageDrawable((Drawable) wifiView.getTag());
                    TextView textViewSecurity = view.findViewById(R.id.ssid_secured);
                    textViewSecurity.setText("Secured");
                }
                view.findViewById(R.id.wifi_security).setVisibility(View.VISIBLE);


            } else {
                // The checkbox is set both ways because a recycled row would otherwise keep the
                // previous row's check state.
                if (items.get(position).isSelected()) {
                    checkBox.setChecked(true);

                } else {
                    checkBox.setChecked(false);

                }
                image.setImageResource(range(configModel.getSignalStrength()));
            }

        }

        return view;
    }

    /**
     * Maps a 0..100 strength to bars in 20-point bands, e.g. 45 gives bar3 and 85 gives bar4;
     * 80..100 also uses bar4, and negative or over-100 values fall through to bar1.
     */
    private static int range(final int num) {
        if(num >= 0 && num < 20) return R.drawable.signal_strength_bar1;
        if(20 <= num && num < 40) return R.drawable.signal_strength_bar2;
        if(40 <= num && num < 60) return R.drawable.signal_strength_bar3;
        if(60 <= num && num < 80) return R.drawable.signal_strength_bar4;
        if(80 <= num && num <= 100) return R.drawable.signal_strength_bar4;
        return R.drawable.signal_strength_bar1;
    }
}
