/*
 * Lets the user pick one area for a widget from a list of WidgetArea rows, each with its own
 * checkbox. Selection state lives in the static selected array, which every instance shares and
 * clearSelections resets. The constructor sizes that array to the item list and preselects the
 * first area already added to the widget. getView also keeps an "all areas" checkbox, found in the
 * list's root view, in step with the first area's allSelected flag. Checking a row clears that
 * flag and unchecks the "all areas" box.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotra.gold.R;
import com.renvotra.gold.Widget.WidgetArea;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifTextView;

public class AreaListAdapterWidget extends BaseAdapter implements View.OnClickListener {
    ArrayList<WidgetArea> areas;
    ArrayList<WidgetArea> selectedAreas ;
    private LayoutInflater mInflater;
    /**
     * The initial length of 8 is replaced in the constructor by one flag per area.
     */
    public static boolean[] selected = new boolean[8];
    int textViewResourceId;
    private View.OnClickListener chooseListener;
    CheckBox allAreasSelected;
    Context context;

    public AreaListAdapterWidget(Context context, int textViewResourceId, ArrayList<WidgetArea> items, ArrayList<WidgetArea> selectedAreas, View.OnClickListener listener)
    {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
        this.chooseListener = listener;
        this.areas = items;
        this.selectedAreas = selectedAreas;
        // This must run before getStoredAreasFromSite, which writes into the resized array by area
        // index.
        selected = new boolean[items.size()];
        getStoredAreasFromSite();
    }



    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // convertView is ignored, so each call inflates a fresh row and its checkbox starts with
        // no listener.
        view = mInflater.inflate(textViewResourceId, null);
        // updateAreaAll assumes this lookup finds the checkbox and that the area list is not
        // empty.
        allAreasSelected = (CheckBox) viewGroup.getRootView().findViewById(R.id.area_all_selected);
        updateAreaAll();

        ((CheckBox) view.findViewById(R.id.pgm_selected)).setChecked(selected[position]);
        CheckBox pgmState = view.findViewById(R.id.pgm_config_cb);
        TextView PGM_num = (TextView) view.findViewById(R.id.PGM_Num);
        TextView PGM_Label = (TextView) view.findViewById(R.id.PGM_label);
        GifTextView img_state = view.findViewById(R.id.pgm_people);
        LinearLayout pgmLinearLayout = (LinearLayout) view.findViewById(R.id.btn_lay);
        pgmLinearLayout.setVisibility(View.GONE);
        // areaIndex is 0-based but shown 1-based: index 2 appears as the area label string
        // followed by 3.
        PGM_num.setText(context.getString(R.string.area_label) + " " + (areas.get(position).areaIndex+1));
        PGM_Label.setText(areas.get(position).areaLabel);
        img_state.setVisibility(View.GONE);
        CheckBox tv = (CheckBox)view.findViewById(R.id.pgm_selected);
        tv.setOnClickListener(chooseListener);
        tv.setVisibility(View.VISIBLE);
        // The listener is attached after the row's checked state is restored, so restoring that
        // state does not fire it.
        tv.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a row checked while the "all areas" checkbox is present clears the first area's
            // allSelected flag.
            if(buttonView.getRootView().findViewById(R.id.area_all_selected) != null) {
                areas.get(0).allSelected = false;
                allAreasSelected.setChecked(false);
            }

            selected[position] = isChecked;
            int checkBoxCount = updateTrueCounter();
            // only one area may stay selected: a second selection replaces the first
            if(checkBoxCount == 2) {
                // Example: area 0 is selected and area 3 is tapped, so the count is 2. Every flag
                // is cleared, then selected[3] is set again, so only area 3 stays checked when the
                // rows are rebound.
                clearSelections();
                notifyDataSetChanged();
                selected[position] = isChecked;
            }
        });
        return view;
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * Counts the true flags, stopping early once 8 are found.
     */
    private int updateTrueCounter(){
        int counter = 0;

        for(boolean x : selected){
            if(x == true){
                counter++;
            }
            if(counter == 8)
                break;
        }
        return counter;
    }

    private void getStoredAreasFromSite() {
        //find the first area already added to the widget
        if(areas == null || areas.size() == 0 || areas.get(0).allSelected)
            return;

        // Only the first area flagged isAddedToWidget is preselected, because the method returns
        // at the first match.
        for(int i=0; i < areas.size(); i++) {
            if(areas.get(i).isAddedToWidget) {
                selected[i] = true;
                return;
            }
        }
    }

    /**
     * Only ever checks the "all areas" box; unchecking is left to the row listener.
     */
    private void updateAreaAll() {
        if(areas.get(0).allSelected && !allAreasSelected.isChecked())
            allAreasSelected.setChecked(true);
    }

    /**
     * Because the array is static, this clears the selection for every instance.
     */
    public static void clearSelections() {
        if (selected == null) return;
        for (int i = 0, l = selected.length; i < l; i++) {
            selected[i] = false;
        }
    }

}
