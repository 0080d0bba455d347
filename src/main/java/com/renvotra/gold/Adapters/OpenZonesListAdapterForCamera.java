/*
 * Shows a read-only list of zones with each zone's translated name and an Open or Closed state,
 * with the alarm and bypass buttons hidden. The adapter keeps its own copy of the zones in
 * mDataList, and getCount and getItem read that copy. setDataList replaces the copy and reapplies
 * the last sort type, which can be by name, by number or by state. Label translation finishes
 * asynchronously, and a successful translation triggers notifyDataSetChanged so rows are redrawn
 * with the translated text.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OpenZonesListAdapterForCamera extends ArrayAdapter<AreaControlSummary.ZoneForListView> implements ZoneListAdapterSorting {

    // Sort types: 0 = by name, 1 = by number, 2 = by state
    private int _currentSortType = 0;
    /**
     * Holds the adapter's own copy of the zones; the sort methods reorder only this copy, and
     * every row is drawn from it.
     */
    private ArrayList<AreaControlSummary.ZoneForListView> mDataList = new ArrayList<>();

    Context context;

    public OpenZonesListAdapterForCamera(Context context, int resource, List objects)
    {
        super(context, resource, objects);
        this.context = context;
        // Because the default sort type is 0, the first list is sorted by name.
        setDataList(objects);
    }

    public void setDataList(List objects)
    {
        mDataList.clear();
        // Copies the element references, so later changes to the caller's list don't show until
        // setDataList is called again.
        mDataList.addAll(objects);
        sortBy(_currentSortType);
        notifyDataSetChanged();
    }

    @Override
    public List<Integer> getSortTypeList() {
        // These are the only codes sortBy handles explicitly; sortZoneListByBypass leaves both the
        // order and _currentSortType as they are.
        return Arrays.asList(0, 1, 2);
    }

    @Override
    public int getSortType() {
        return _currentSortType;
    }

    @Override
    public void sortZoneListByName() {
        _currentSortType = 0;
        // Case-insensitive, so "alarm" and "Alarm" compare equal, and Collections.sort, being
        // stable, keeps their existing relative order.
        Collections.sort(mDataList, (lhs, rhs) -> lhs.name.compareToIgnoreCase(rhs.name));
    }

    @Override
    public void sortZoneListByBypass() {
    }

    @Override
    public void sortZoneListByNumber() {
        _currentSortType = 1;
        // Integer.compare avoids the overflow a subtraction could give for ids far apart.
        Collections.sort(mDataList, (lhs, rhs) -> Integer.compare(lhs.id, rhs.id));
    }

    @Override
    public void sortZoneListByState() {
        _currentSortType = 2;
        Collections.sort(mDataList, (lhs, rhs) -> Integer.compare(lhs.status, rhs.status));
    }

    @Override
    public void sortBy(int sortType)
    {
        // Any unknown code falls back to sorting by name, which also sets _currentSortType to 0,
        // so getSortType then reports 0.
        switch (sortType)
        {
            case 0:
                sortZoneListByName();
                break;
            case 1:
                sortZoneListByNumber();
                break;
            case 2:
                sortZoneListByState();
                break;
            default:
                sortZoneListByName();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public AreaControlSummary.ZoneForListView getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        if (rowView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.area_zones, null);
        }

        TextView textViewName = rowView.findViewById(R.id.tvZoneName);
        // addTranslatable gives the original text until a translation exists; on success the
        // listener redraws the list so getView runs again and picks up the translated name.
        textViewName.setText(LabelTranslationManager.getInstance().addTranslatable(getItem(position).name, new LabelTranslationManager.OnTranslateFinishListener() {
            @Override
            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable labelToTranslate, boolean success) {
                if (success) {
                    notifyDataSetChanged();
                }
            }
        }).getTranslatedOrOriginal());

        TextView textViewState = rowView.findViewById(R.id.tvZoneStatus);
        // Only status 1 reads Open; any other value, including 0 or 2, shows Closed.
        textViewState.setText(TranslationManager.getString(getItem(position).status == 1 ? R.string.Open : R.string.Closed));

        // INVISIBLE rather than GONE keeps the buttons' space in the row, so the layout does not
        // shift.
        rowView.findViewById(R.id.inAlarm_btn).setVisibility(View.INVISIBLE);
        rowView.findViewById(R.id.bypass_btn).setVisibility(View.INVISIBLE);
        rowView.findViewById(R.id.bypass_btn).setEnabled(false);

        return rowView;
    }
}
