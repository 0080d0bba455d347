/*
 * Lists languages and shows a radio mark beside the one at the hosting activity's saved position.
 * The adapter reads savedPosition from the activity and writes the marked row's view back into the
 * activity's chosenlangView. The activity and adapter therefore share that selection state.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.LanguageModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class LanguageLVAdapter extends ArrayAdapter<LanguageModel>
{

    private InsightBaseActivity context;

    public LanguageLVAdapter(Context context, int rowResID, ArrayList<LanguageModel> items)
    {
        super(context, rowResID, items);
        // The context must be an InsightBaseActivity, or this cast throws ClassCastException.
        this.context = (InsightBaseActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.language_item_layout, null);
        }

        LanguageModel language = getItem(position);

        if (language != null)
        {
            ImageView ivLangRadioButton = convertView.findViewById(R.id.lang_radio_button);
            TextView tvLangName = convertView.findViewById(R.id.lang_name);

            // Compares list positions, so savedPosition must be an index into this adapter's
            // items. The marked row's view is handed to the activity each time that row is bound.
            if (context.savedPosition == position )
            {
                ivLangRadioButton.setVisibility(View.VISIBLE);
                context.chosenlangView = convertView;
            }
            else
            {
                // INVISIBLE rather than GONE keeps the language names aligned across rows.
                ivLangRadioButton.setVisibility(View.INVISIBLE);
            }
            tvLangName.setText(language.getLang());
        }
        return convertView;
    }
}
