/*
 * Lists Wi-Fi networks, each row showing the SSID, a signal bar picked from the strength, a
 * security icon when the security string is not exactly "none;", and a checkbox that mirrors the
 * model's selected flag. The constructor casts the context to InsightBaseActivity, so the adapter
 * can only be built from such an activity.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class NetworksLVAdpater extends ArrayAdapter<NetworkConfigModel> {


    private ArrayList<NetworkConfigModel> items;
    private InsightBaseActivity context;


    public NetworksLVAdpater(Context context, int textViewResourceId, ArrayList<NetworkConfigModel> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        // Throws ClassCastException if the context is not an InsightBaseActivity.
        this.context = (InsightBaseActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.wifi_network_lv_item, null);

        }

        final NetworkConfigModel item = getItem(position);


        if (item != null) {

            TextView ssid_name = (TextView) view.findViewById(R.id.ssid_name);
            ImageView signal = (ImageView) view.findViewById(R.id.signal_strength);
            // The checkbox is set in both branches below because a recycled row keeps its previous
            // checked state.
            final CheckBox selectedWifi = (CheckBox) view.findViewById(R.id.selected_network_cb);

            ssid_name.setText(item.getSSID());
            signal.setImageResource(range(item.getSignalStrength()));

            // The match is exact, semicolon included; any other value, an empty string among them,
            // shows the security icon.
            if (!item.getSecurity().equals("none;")) {

                Log.d("security", "security: " + item.getSecurity());
                view.findViewById(R.id.wifi_security).setVisibility(View.VISIBLE);

            } else {

                view.findViewById(R.id.wifi_security).setVisibility(View.GONE);
            }

            // items is the list given to the base adapter, so this reads the same entry as item.
            if (items.get(position).isSelected())
                selectedWifi.setChecked(true);

            else
                selectedWifi.setChecked(false);
        }

        return view;
    }

    /***
     * Maps a signal strength percentage to a signal bar drawable.
     *
     * @param num
     * @return
     */
    private static int range(int num) {
        // Buckets are 20 wide, so 45 gives bar 3. Both 60 to 79 and 80 to 100 give bar 4, and
        // values below 0 or above 100 fall back to bar 1.
        if (0 <= num && num < 20)
            return R.drawable.signal_strength_bar1;

        else if (20 <= num && num < 40)
            return R.drawable.signal_strength_bar2;

        else if (40 <= num && num < 60)
            return R.drawable.signal_strength_bar3;

        else if (60 <= num && num < 80)
            return R.drawable.signal_strength_bar4;

        else if (80 <= num && num <= 100)
            return R.drawable.signal_strength_bar4;
        else
            return R.drawable.signal_strength_bar1;
    }

}
