/*
 * Shows each enabled user's label in a row. The label goes through LabelTranslationManager, and
 * the row shows the translated text when there is one, else the original. A successful translation
 * callback refreshes the adapter, so rows bind again and pick up the new text.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Models.EnabledCPUser;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class GeneralUsersAdapter extends ArrayAdapter<EnabledCPUser> {

    private Context context;

    public GeneralUsersAdapter(Context context, int rowResID, ArrayList<EnabledCPUser> enabledCPUserArrayList) {
        super(context, rowResID, enabledCPUserArrayList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnabledCPUser enabledCPUser = getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.general_users_lv_item, null);
        }

        if (enabledCPUser != null)
        {
            // addTranslatable runs on every bind, including the binds that a finished
            // translation's refresh causes.
            TextView tvUserName = convertView.findViewById(R.id.users_lv_item_user_name);
            // Translate here
            tvUserName.setText(LabelTranslationManager.getInstance().addTranslatable(enabledCPUser.getUserLabel(), new LabelTranslationManager.OnTranslateFinishListener() {
                @Override
                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean successful) {
                    // Only a successful translation triggers a redraw; after a failure the row
                    // keeps the original label.
                    if(successful) {
                            notifyDataSetChanged();
                    }
                }
            }).getTranslatedOrOriginal());

        }
        return convertView;
    }
}
