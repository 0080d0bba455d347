/*
 * Lists a panel's zones, showing each zone's name, open or closed state, bypass button and alarm
 * marker. setDataList copies the opened and closed zones from an IInfo into four lists (open,
 * closed, all and bypassed), and the view type chooses which list getCount, getItem and getView
 * read. Sorting rearranges only the list for the current view type; the chosen sort type is
 * remembered and applied again on each refresh. Tapping a bypass button asks the zone's panel to
 * flip that zone's bypass and then redraws the list.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Area;
import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.PNMGSP;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZonesFormIPModuleAdapter extends BaseAdapter implements ZoneListAdapterSorting {
    /**
     * Returned by checkPanelType for the serial prefixes it maps to this panel family, and
     * compared against in checkIfZoneIsDefaultLabel.
     */
    private static String PNMGSP = "PNMGSP";
    private ZoneViewType _zoneViewType = ZoneViewType.ALL;

    private final LayoutInflater _inflater;
    private final Context _context;
    private final int _resource;
    private IInfo _infoObject;
    /**
     * Read once in the constructor from the current site's settings and used for every zone label
     * translation.
     */
    private PanelLanguage panelLanguage;

    /**
     * Rebuilt by Refresh. _all holds the open zones followed by the closed ones, _bypassed holds
     * the bypassed subset of _all, and all four lists share the same Zone objects.
     */
    private ArrayList<Zone> _open;
    private ArrayList<Zone> _closed;
    private ArrayList<Zone> _all;
    private ArrayList<Zone> _bypassed;

    /**
     * Sort type codes; sortBy treats any value other than 1, 2 or 3 as sorting by name.
     */
    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_INDEX = 1;
    public static final int SORT_TYPE_STATE = 2;
    public static final int SORT_TYPE_BYPASS = 3;

    private int _currentSortType = SORT_TYPE_NAME;

    public ZonesFormIPModuleAdapter(Context context, int resource, IInfo data) {

        //Init
        _context = context;
        _resource = resource;
        _inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelLanguage = GeneralSettingsManager.getPanelLanguage(context, RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
        setDataList(data);
    }

    /**
     * Replaces the data source and rebuilds every list from it. The lists are copies, so call this
     * again whenever the panel data changes.
     */
    public void setDataList(IInfo data) {
        _infoObject = data;

        Refresh();
    }

    private void Refresh() {

        // Init
        _open = new ArrayList<Zone>(_infoObject.openedZones());
        _closed = new ArrayList<Zone>(_infoObject.closedZones());

        _all = new ArrayList<Zone>(_open);
        _all.addAll(_closed);

        _bypassed = new ArrayList<>();
        for (Zone zone : _all){
            if (zone.bypassed()){
                _bypassed.add(zone);

            }
        }

        // Applies the last sort type again. It sorts only the list the current view type points
        // at, and sortBy notifies the view.
        sortBy(_currentSortType);

    }

    private void newSortNonDefaultZonesByName(){
        List<Zone> finalZoneLabels = Arrays.asList(_all.toArray(new Zone[0]));
        Collections.sort(finalZoneLabels, new Comparator<Zone>() {
            @Override
            public int compare(Zone zone1, Zone zone2) {
                if (zone1.label() == null || zone2.label() == null) {
                    if (zone1.label() == null && zone2.label() == null) {
                        return 0;
                    } else if (zone1.label() == null) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                if (!checkIfZoneIsDefaultLabel(zone1.label()) && !checkIfZoneIsDefaultLabel(zone2.label())) {
                    return zone1.label().compareToIgnoreCase(zone2.label());
                }
                if (!checkIfZoneIsDefaultLabel(zone1.label()) && checkIfZoneIsDefaultLabel(zone2.label())) {
                    return -1;
                }
                if (checkIfZoneIsDefaultLabel(zone1.label()) && !checkIfZoneIsDefaultLabel(zone2.label())) {
                    return 1;
                }
                return 0;
            }
        });
        _all.clear();
        _all.addAll(finalZoneLabels);
    }

    /**
     * Decides whether a label looks like an automatic one; String.matches requires the whole label
     * to match. For the panel family above, with areas or zones present, only the three-digit form
     * counts: "Zone 007" is a default label but "Zone 7" is not. For other panels "Zone 7", "Zone
     * 12" and "Zone 123" all count, while "Zone 1234" and "Zone 7a" do not.
     */
    public static boolean checkIfZoneIsDefaultLabel(String labelToCheck) {
        AreaControlSummary areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary();
        PNPanel panel = null;
        // The panel comes from the first area of the area summary. With no summary or no areas it
        // stays null, and only the general patterns are used.
        if (areaControlSummary != null && areaControlSummary.getAreasTheOriginal() != null && areaControlSummary.getAreasTheOriginal().size() > 0) {
            panel = areaControlSummary.getAreasTheOriginal().get(0).panel;
        }

        if (panel != null && ((!areaControlSummary.getAreasTheOriginal().isEmpty() && panel instanceof PNMGSP) || (checkPanelType(panel).equals(PNMGSP) && areaControlSummary.getZones().size() > 0))) {
            return labelToCheck.matches("Zone \\d{3}");
        }
        String[] defaultStrings = {"Zone \\d{1}", "Zone \\d{2}", "Zone \\d{3}"};
        for (String defaultLabelFormat : defaultStrings) {
            if (labelToCheck.matches(defaultLabelFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the panel serial from the logged-in site data, or from the panel's own serial when the
     * site has none. It returns "00" if reading that field throws.
     */
    private static String checkPanelType(PNPanel panel) {
        String panelSerialNo;
        if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() == null) {
            try {
                panelSerialNo =  panel._serialNo;
            }catch (Exception ex){
                return "00";
            }
        } else {
            panelSerialNo = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo();
        }

        // The first two characters, lowercased, decide the result. "05", "06" and "07" are
        // returned as they are; "28", "29" and "2a" (so "2A..." as well) map to PNMGSP; anything
        // else gives "00".
        switch (panelSerialNo.substring(0, 2).toLowerCase()) {
            case "05":
                return "05";
            case "06":
                return "06";
            case "07":
                return "07";
            case "29":
                return PNMGSP;
            case "2a":
                return PNMGSP;
            case "28":
                return PNMGSP;
        }
        return "00";
    }


    /**
     * With no zones at all, the view type falls back to ALL whatever was asked for. The lists are
     * not sorted again here, so the list switched to keeps the order it had when it was last built
     * or sorted.
     */
    public void setViewType(ZoneViewType type) {
        if (_all.size()==0)
            _zoneViewType = ZoneViewType.ALL;
        else
            _zoneViewType = type;

        notifyDataSetChanged();
    }

    public ZoneViewType getViewType() {
        return _zoneViewType;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getCurrentDataSet() != null ? getCurrentDataSet().size() : 0;
    }

    /**
     * Maps the view type to its list; ALL, and any other value, gives _all.
     */
    public ArrayList<Zone> getCurrentDataSet(){

        if (_zoneViewType == ZoneViewType.OPEN)
        {
            return _open;
        }

        if (_zoneViewType == ZoneViewType.CLOSED)
        {
            return _closed;
        }

        if (_zoneViewType == ZoneViewType.BYPASSED)
        {
            return _bypassed;
        }

        return _all;

    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end of the current list.
        return  getCurrentDataSet() != null && getCurrentDataSet().size() > position ? getCurrentDataSet().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Inflates the layout passed to the constructor when no view is given to reuse; the child
        // views are looked up by id on every call.
        if (v == null) {
            v = _inflater.inflate(_resource, null);
        }

        Zone zone =  (Zone)(getItem(position));

        // Set Name, state & bypass for the zone
        TextView tvZoneName = (TextView) v.findViewById(R.id.tvZoneName);
        TextView tvZoneStatus = (TextView) v.findViewById(R.id.tvZoneStatus);
        ImageView zoneBypassBtn = (ImageView) v.findViewById(R.id.bypass_btn);
        // Uses INVISIBLE rather than GONE, so the row keeps the same layout whether or not the
        // zone can be bypassed or is in alarm.
        zoneBypassBtn.setVisibility(zone.bypassable() ? View.VISIBLE : View.INVISIBLE); // Just hide
        View inAlarmBtn = v.findViewById(R.id.inAlarm_btn);
        inAlarmBtn.setVisibility(zone.inAlarm() ? View.VISIBLE : View.INVISIBLE); // Just hide

        ZonesFormIPModuleAdapter adapter = this;
        // The listener is set again on each bind, so it acts on the zone currently in this row.
        // The new state is the inverse of zone.bypassed() at tap time, and only panels that
        // implement IPanel are asked to change it. The redraw right after shows whatever state the
        // zone reports at that point.
        zoneBypassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getVisibility() == View.VISIBLE){

                    if (zone.getPanel() instanceof IPanel) {
                        IPanel panel = (IPanel)zone.getPanel();
                        // bypass or un bypass zone
                        panel.setZoneBypass(new Zone[] {zone}, !zone.bypassed(), null, null);

                        adapter.notifyDataSetChanged();
                    }



                }


            }
        });

        // Shows the red icon for a bypassed zone and the blue one otherwise.
        zoneBypassBtn.setImageResource(zone.bypassed() ? R.drawable.bypass_red :  R.drawable.bypass_blue);

        // Shows the translated label if it is already available. When translation later changes
        // the label, notifyDataSetChanged redraws the list.
        final LabelTranslationManager.Translatable translatable = LabelTranslationManager.getInstance().addTranslatable(
                zone,
                panelLanguage,
                (translationManager, translatable1, isContentChanged) -> {
            if (isContentChanged) {
                notifyDataSetChanged();
            }
        }
        );
        // Zone indexes are zero-based, so index 0 is shown as "#1".
        tvZoneName.setText("#" + (zone.index() + 1) + " " + translatable.getTranslatedOrOriginal());
        // The status pair gets a "Bypassed/" prefix only for bypassed zones, followed by Open or
        // Closed. The text is red for bypassed zones and black otherwise.
        tvZoneStatus.setText(
                UtilsKt.stringFormat(
                        TranslationManager.getString(R.string.zoneStatusPair),
                        new Object[]{
                                zone.bypassed() ? TranslationManager.getString(R.string.Bypassed) + "/" : "",
                                TranslationManager.getString(zone.open() ? R.string.Open : R.string.Closed)
                        }
                )
        );
        tvZoneStatus.setTextColor(_context.getResources().getColor(zone.bypassed() ? R.color.bt_error_red : R.color.bt_black));

        return v;
    }

    @Override
    public int getSortType() {
        return _currentSortType;
    }

    @Override
    public List<Integer> getSortTypeList() {
        // The sort types are listed in a fixed order: name, index, state, bypass.
        return Arrays.asList(new Integer[]{SORT_TYPE_NAME, SORT_TYPE_INDEX, SORT_TYPE_STATE, SORT_TYPE_BYPASS});
    }

    @Override
    public void sortBy(int type) {
        // There is nothing to sort before the first Refresh has built the lists.
        if (_all == null)
            return;

        switch (type) {
            case SORT_TYPE_INDEX:
                sortZoneListByNumber();
                break;
            case SORT_TYPE_STATE:
                sortZoneListByState();
                break;
            case SORT_TYPE_BYPASS:
                sortZoneListByBypass();
                break;
            default:
                sortZoneListByName();
                break;
        }

        super.notifyDataSetChanged();

    }

    @Override
    public void sortZoneListByName() {
        // Compares labels ignoring case. The sort type is recorded before sorting, and any
        // exception from the sort, such as one raised by a null label, is caught and printed
        // instead of reaching the caller.
        try {
            _currentSortType = SORT_TYPE_NAME;
            Collections.sort(getCurrentDataSet(), (zone, t1) -> zone.label().compareToIgnoreCase(t1.label()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sortZoneListByNumber() {
        _currentSortType = SORT_TYPE_INDEX;
        // Sorts in ascending order of zone index.
        Collections.sort(getCurrentDataSet(), (zone, t1) -> Integer.compare(zone.index(), t1.index()));
    }

    @Override
    public void sortZoneListByState() {
        _currentSortType = SORT_TYPE_STATE;
        // Compares the strings "true" and "false" in reverse order, so open zones come before
        // closed ones.
        Collections.sort(getCurrentDataSet(), (zone, t1) -> ("" + t1.open()).compareToIgnoreCase("" + zone.open()));
    }

    @Override
    public void sortZoneListByBypass() {
        _currentSortType = SORT_TYPE_BYPASS;
        // The arguments are swapped, so bypassed zones sort before the others.
        Collections.sort(getCurrentDataSet(), (zone, t1) -> Boolean.compare(t1.bypassed(), zone.bypassed()));
    }
}
