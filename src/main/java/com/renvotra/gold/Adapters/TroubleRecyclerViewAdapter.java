/*
 * Shows panel trouble entries, each a label line and an info line, in a RecyclerView, and builds
 * such entries from a panel's status. The adapter takes its list from the runtime status manager's
 * site data when it is constructed and again on customNotifyDataSetChanged. It falls back to an
 * empty list, so the field is never null once construction ends. The static troubleToDisplay
 * method checks the panel's zones, power modules and status flags in a fixed order. It appends one
 * entry per condition found, taking most texts from TranslationManager.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.PNNeware_BASE;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.PanelModule;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.ArrayList;

public class TroubleRecyclerViewAdapter extends RecyclerView.Adapter<TroubleRecyclerViewAdapter.ViewHolder>
{
    private Context context;
    /**
     * The rows the adapter shows. It is replaced on each refresh and is non-null after the
     * constructor runs, so getItemCount and onBindViewHolder can index it without a check.
     */
    private ArrayList<TroubleToDisplay> troubleToDisplay;

    public TroubleRecyclerViewAdapter(Context context)
    {
        this.context = context;
        initTroubleToDisplay();
    }

    /**
     * The list is replaced only when site data exists. If getSiteLoginOneSiteSwanData returns null
     * on a refresh, the previous list stays in place. The null check below then only fires when
     * nothing has been loaded yet, or when getTroublesToDisplay returned null.
     */
    void initTroubleToDisplay(){
        if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null){
            troubleToDisplay =  RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getTroublesToDisplay();
        }
        if(troubleToDisplay == null){
            troubleToDisplay = new ArrayList<>();
        }
    }

    @Override
    public TroubleRecyclerViewAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes on the item layout's root are not applied
        // against the RecyclerView parent.
        View view = inflater.inflate(R.layout.push_lv_item, null);
        return new TroubleRecyclerViewAdapter.ViewHolder( view );
    }

    @Override
    public void onBindViewHolder (TroubleRecyclerViewAdapter.ViewHolder holder, int position)
    {
        // The icon is set on every bind because holders are recycled across positions.
        holder.push_alarm_btn.setImageResource(R.drawable.ic_trouble_push_icon);
        holder.item_first_line.setText(troubleToDisplay.get(position).label);
        holder.item_second_line.setText(troubleToDisplay.get(position).info);
        // Even positions get white and odd positions get gray; for example, position 3 gives 3 % 2
        // == 1, so gray. It is set on every bind so a recycled row never keeps the color of its
        // previous position.
        holder.view.setBackgroundResource( (position % 2 == 0) ? R.color.bt_white : R.color.gray_for_push_list ); }

    @Override
    public int getItemCount ()
    {
        return troubleToDisplay.size();
    }


    /**
     * Callers should use this rather than plain notifyDataSetChanged. The list must be re-read
     * first, so the RecyclerView sees the new size and items when it rebinds.
     */
    public void customNotifyDataSetChanged(){
        initTroubleToDisplay();
        this.notifyDataSetChanged();
    }


    /**
     * Caches the three child views of one inflated push_lv_item row, so binding does not repeat
     * the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public View view;
        public TextView item_first_line;
        public TextView item_second_line;
        ImageView push_alarm_btn;
        public ViewHolder (View v)
        {
            super (v);
            view = v;
            item_first_line = v.findViewById( R.id.item_first_line );
            item_second_line = v.findViewById( R.id.item_second_line );
            push_alarm_btn = v.findViewById( R.id.push_alarm_btn);
        }
    }



    /**
     * One row of the list: label fills the first text line and info fills the second.
     */
    public static class TroubleToDisplay extends BasicConvertibleObject {
        public String label;
        public String info;


        public TroubleToDisplay(){}
        public TroubleToDisplay(String label, String info){
            this.label = label;
            this.info = info;
        }

    }


    /**
     * Builds a new list from neware._panel on each call and does not touch the adapter's field;
     * the caller decides where the result goes. Entries appear in the order of the checks below.
     * activityContext is used only for the AC failure label; all other texts come from
     * TranslationManager.
     */
    static public ArrayList<TroubleToDisplay> troubleToDisplay(PNNeware_BASE neware, Context activityContext){
        ArrayList<TroubleToDisplay> mTroubleToDisplay = new ArrayList<>();

        PNPanel panel = neware._panel;

        // Info reads area label (or empty) + zone_no text + z.index() as is + ", " + zone label +
        // is_tampered text.
        if(panel.hasZonesInTamper()){
            ArrayList<Zone> tamperedZones = new ArrayList<Zone>();
            for(Zone z : panel.zones()){
                if(z.inTamper()){
                    // The try covers a single zone, so a failure while building one entry is
                    // logged and skipped, and the loop goes on to the next zone.
                    try{
                        tamperedZones.add(z);
                        mTroubleToDisplay.add(new TroubleToDisplay(
                                TranslationManager.getString(R.string.zone_tampered),
                                (z.getArea()!= null ? z.getArea().getLabel() : "") + TranslationManager.getString(R.string.zone_no)
                                        + z.index() + ", " + z.label() + TranslationManager.getString(R.string.is_tampered)));
                    }catch (Exception e){
                        Log.w("warning!!", "the trouble will not be displayed");
                        e.printStackTrace();
                    }
                }
            }
        }
        if (panel.hasPanelInTamper()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.cp_tamper_trouble),
                    TranslationManager.getString(R.string.control_panel_is_tampered)));
        }
        // Needs both the AC-lost flag and a non-null module list, and adds one entry per module
        // flagged _inAcLost. When _config.modules has a slot at pm.index(), the text is that
        // module's label plus " serial: " and its serial; otherwise it is just the index. For
        // example, with 3 configured modules and pm.index() 5, the text ends in "5".
        if (panel.powerModuleAcLost() && panel.panelModules != null) {
            ArrayList<PanelModule> acFailures = new ArrayList<PanelModule>();
            for(PanelModule pm : panel.panelModules){
                if(pm._inAcLost){
                    acFailures.add(pm);
                    mTroubleToDisplay.add(new TroubleToDisplay(
                            activityContext.getString(R.string.ac_failure),
                            TranslationManager.getString(R.string.ac_failure_on)
                                    + (panel._config != null && panel._config.modules != null && panel._config.modules.length > pm.index() ? panel._config.modules[pm.index()].getLabel()
                                    + " serial: " + panel._config.modules[pm.index()].getSerialNumber() : pm.index())));
                }
            }
        }
        // Same lookup as the AC case, with a space after the prefix. Here " serial: " is appended
        // only when the configured module has a non-null, non-empty serial, and not at all when
        // the index falls outside _config.modules.
        if (panel.powerModuleBatteryFailure() && panel.panelModules != null) {
            ArrayList<PanelModule> batteryFailArray = new ArrayList<PanelModule>();
            for(PanelModule pm : panel.panelModules){
                if(pm._inBatteryFailure){
                    batteryFailArray.add(pm);
                    mTroubleToDisplay.add(new TroubleToDisplay(
                            TranslationManager.getString(R.string.battery_failure),
                            TranslationManager.getString(R.string.low_battery_was_detected_on)
                                    + " " + (panel._config != null && panel._config.modules != null && panel._config.modules.length > pm.index() ? panel._config.modules[pm.index()].getLabel()
                                    : pm.index()) + ((panel._config != null && panel._config.modules != null && panel._config.modules.length > pm.index()
                                    && panel._config.modules[pm.index()].getSerialNumber() != null && !panel._config.modules[pm.index()].getSerialNumber().isEmpty()) ? " serial: " + panel._config.modules[pm.index()].getSerialNumber() : "")));
                }
            }
        }
        if (panel.powerLowOrNoBattery()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.cp_battery_failure),
                    TranslationManager.getString(R.string.control_panel_battery_is_disconnected)));
        }
        if (panel.powerAcFailure()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.cp_ac_failure),
                    TranslationManager.getString(R.string.control_panels_ac_power_failure)));
        }
        // Each of the four receivers is checked on its own and yields a separate entry. They share
        // the same texts, with the receiver number 1 to 4 appended.
        if (panel.communicationIpReceiver1Reporting()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.ip_fail_to_communicate),
                    TranslationManager.getString(R.string.fail_to_communicate_to_receiver) + "1"));
        }
        if (panel.communicationIpReceiver2Reporting()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.ip_fail_to_communicate),
                    TranslationManager.getString(R.string.fail_to_communicate_to_receiver) + "2"));
        }
        if (panel.communicationIpReceiver3Reporting()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.ip_fail_to_communicate),
                    TranslationManager.getString(R.string.fail_to_communicate_to_receiver) + "3"));
        }
        if (panel.communicationIpReceiver4Reporting()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.ip_fail_to_communicate),
                    TranslationManager.getString(R.string.fail_to_communicate_to_receiver) + "4"));
        }
        // Runs only when both flags are set. The zone number printed here is z.index()+1, so index
        // 4 shows as 5. The try also wraps the inSupervisionLost check, so an exception there
        // skips just that zone.
        if (panel.hasWirelessSupervisionLost() && panel.supervisionZoneLost()) {
            ArrayList<Zone> zonesList = new ArrayList<Zone>();
            for(Zone z : panel.zones()){
                try{
                    if(z.inSupervisionLost()){
                        zonesList.add(z);
                        mTroubleToDisplay.add(new TroubleToDisplay(
                                TranslationManager.getString(R.string.zone_supervision_lost),
                                (z.getArea()!= null ? z.getArea().getLabel() : "") + TranslationManager.getString(R.string.zone_no) + (z.index()+1) + ", "
                                        + z.label() + TranslationManager.getString(R.string.failed_to_communicate_with_the_control_panel)));
                    }
                }catch (Exception e){
                    Log.w("warning2!!", "the trouble will not be displayed");
                    e.printStackTrace();
                }
            }
        }
        if (panel.supervisionPCSLost()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.pcs_supervision_lost),
                    TranslationManager.getString(R.string.gsm_module_failed_to_communicate_with_the_control_panel)));
        }
        if (panel.supervisionIPModuleLost()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.ip_module_supervision_lost),
                    TranslationManager.getString(R.string.ip_module_failed_to_communicate_with_the_control_panel)));
        }
        if (panel.communicationTelephoneLine()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.phone_line_failure),
                    TranslationManager.getString(R.string.phone_line_fail_to_communicate)));
        }
        // Same pattern as the supervision loop, but the zone number is printed as z.index()
        // without adding one.
        if (panel.hasZonesInLowBattery()) {
            ArrayList<Zone> zonesList = new ArrayList<Zone>();
            for(Zone z : panel.zones()){
                try{
                    if(z.inLowBattery()){
                        zonesList.add(z);
                        mTroubleToDisplay.add(new TroubleToDisplay(
                                TranslationManager.getString(R.string.wireless_zone_low_battery),
                                (z.getArea()!= null ? z.getArea().getLabel() : "") + TranslationManager.getString(R.string.zone_no) + z.index() + ", "
                                        + z.label() + TranslationManager.getString(R.string.has_reported_low_battery)));
                    }
                }catch (Exception e){
                    Log.w("warning3!!", "the trouble will not be displayed");
                    e.printStackTrace();
                }
            }
        }
        if (panel.communicationGsmNoService()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.gsm_no_service),
                    TranslationManager.getString(R.string.no_service_is_available_from_your_gsm_gprs_network_provider)));
        }
        // Like zone supervision loss, RF jamming is reported only while hasWirelessSupervisionLost
        // is also true.
        if (panel.hasWirelessSupervisionLost() && panel.supervisionRFJamming()) {
            mTroubleToDisplay.add(new TroubleToDisplay(
                    TranslationManager.getString(R.string.rf_jamming),
                    TranslationManager.getString(R.string.rf_jamming_was_detected_between_the_cp_and_the_wireless_devices)));
        }
        // Returns an empty list, not null, when no condition holds.
        return mTroubleToDisplay;
    }

}
