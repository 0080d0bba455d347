/*
 * Lists stored sites, one row per SitesFromDbModel showing its label, site user id and server
 * password. The delete button does not change the list itself. It broadcasts a local
 * "deleteSiteEvent" with the site id and row position, and a receiver acts on it. The edit button
 * opens AddSiteActivity for that site.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Activities.AddSiteActivity;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class SystemSettingsLVAdapter extends ArrayAdapter<SitesFromDbModel> {
    private Context context;
    private boolean installation;

    public SystemSettingsLVAdapter(Context context, int textViewResourceId, ArrayList<SitesFromDbModel> listItems, boolean isInstallation) {
        super(context, textViewResourceId, listItems);
        this.context = context;
        this.installation = isInstallation;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.system_settings_list_view_item, null);
        }

        final SitesFromDbModel item = getItem(position);
        if (item != null) {

            TextView siteNameTV = (TextView) view
                    .findViewById(R.id.system_settings_site_name_tv);
            TextView siteId = (TextView) view
                    .findViewById(R.id.system_settings_site_id);
            TextView siteServerPassword = (TextView) view
                    .findViewById(R.id.system_settings_server_password);

            Button deleteBtn = (Button) view.findViewById(R.id.delete);
            ImageButton editBtn = (ImageButton) view.findViewById(R.id.edit);

            editBtn.setVisibility(View.VISIBLE);

            // Positions are stored as tags because recycled rows get new listeners on each bind,
            // and the delete handler reads the position at click time.
            deleteBtn.setTag(position);
            editBtn.setTag(position);

            // Text is filled only when all three text views exist in the inflated layout. The
            // buttons are used without such a check.
            if (siteNameTV != null && siteId != null && siteServerPassword != null) {
                siteNameTV.setText(item.getSiteLabel());
                siteId.setText(item.getSiteUserId());
                siteServerPassword.setText(item.getSiteServerPassword());
            }

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag, while the site id comes from the captured
                    // item. Both are refreshed on every bind, so they describe the same row.
                    int siteItemPosition = (Integer) v.getTag();
                    Intent intent = new Intent("deleteSiteEvent");
                    intent.putExtra("siteId", item.getId());
                    intent.putExtra("siteItemPosition", siteItemPosition);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Passes only the database id. AddSiteActivity is expected to load the rest of the
            // site from it.
            editBtn.setOnClickListener(v -> context.startActivity(
                    new Intent(context, AddSiteActivity.class).putExtra("site_id", item.getId())));
        }

        return view;
    }
}
