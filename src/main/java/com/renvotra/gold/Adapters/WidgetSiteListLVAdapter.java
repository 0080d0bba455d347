package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

/**
 * Adapter for the widget's site list, showing one label per site.
 */
public class WidgetSiteListLVAdapter extends ArrayAdapter<SitesFromDbModel> {

    private Context context;
    public WidgetSiteListLVAdapter(Context context, int textViewResourceId, ArrayList<SitesFromDbModel> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is reused when given, but the label view is still looked up on every bind.
        View viewItem = convertView;
        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (viewItem == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewItem = layoutInflater.inflate(R.layout.widget_site_list_item_layout, null);
        }
        // Now the viewItem object holds our "inflated" View.
        SitesFromDbModel siteItem = getItem(position);
        if (siteItem != null) {
            TextView siteName = (TextView) viewItem.findViewById(R.id.site_label);
            // A null label falls back to the site user ID. An empty label is shown as it is.
            String label = siteItem.getSiteLabel() != null ? siteItem.getSiteLabel() : siteItem.getSiteUserId();
            siteName.setText(label);
        }

        return viewItem;
    }
}
