/*
 * Shows PGM outputs and utility keys as a horizontal RecyclerView row list. getItemCount rebuilds
 * mObjects from the PGM indices stored in the database, and its finally block calls
 * buildDisplayList so that mPgmCfgListMaster and mListBase follow that list. onBindViewHolder then
 * looks each row's Pgm up through those config lists. Tapping a row's toggle optimistically stores
 * the reversed state as the reference state and marks the position in the static
 * PGMListAdapterIPModule.loading array, which it shares with that class. It then queues the
 * request through PgmQueManger. Replies update the model on the UI thread and refresh
 * pgmAdapterSwitchHorizontal, and zone-linked PGMs also get countdown timers and open or closed
 * drawables.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Area;
import com.renvotra.gold.DraggableListAdapter.DraggableListAdapter;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.PgmQueManger;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNEVO192V2_70;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PGMListAdapterIPModuleHorizontal extends RecyclerView.Adapter<PGMListAdapterIPModuleHorizontal.ViewHolder> {
    private Context mContext;
    private final Resources mResources;
    private final List<Pgm> mObjects;
    private final LayoutInflater mInflater;
    private final int mResource;
    /**
     * Row backgrounds alternate by position parity: position 0 gets the even colour, position 1
     * the odd one, and so on.
     */
    public static final String PGM_BACKGROUND_COLOR_EVEN = "#f4f6f6";
    public static final String PGM_BACKGROUND_COLOR_ODD = "#ceebf0";
    private View.OnClickListener onClickListener;
    private View.OnClickListener chooseListener;
    private View.OnClickListener editListener;
    private boolean fromVOD;
    /**
     * Configs of mObjects in the same order, so an index in this array is also an index in
     * mObjects; buildDisplayList replaces it after each item count.
     */
    private Config_PGM[] mPgmCfgListMaster;
    /**
     * Only the non-null, enabled entries of mPgmCfgListMaster, which getItem reads by adapter
     * position.
     */
    private List<Config_PGM> mListBase;
    PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;
    /**
     * PGM indices parsed from the stored database string on the last getItemCount that found one.
     */
    int[] numbers;
    boolean[] hidden = null;
    /**
     * Static, so every instance shares it; each constructor replaces it with 34 false entries, and
     * a toggle click sets the clicked position to false.
     */
    private static boolean[] checkPGMPosition;

    /**
     * The list argument is kept, not copied, and getItemCount clears and refills it, so the
     * caller's list changes with this adapter.
     */
    public PGMListAdapterIPModuleHorizontal(@NonNull Context context, int textViewResourceId, @NonNull List<Pgm> list,
                                   Config_PGM[] cfgList, View.OnClickListener editListener,
                                   View.OnClickListener chooseListener, boolean fromVOD,PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal) {

        this.mContext = context;
        this.mResources = context.getResources();
        this.mResource = textViewResourceId;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.editListener = editListener;
        this.chooseListener = chooseListener;
        this.pgmAdapterSwitchHorizontal = pgmAdapterSwitchHorizontal;
        this.fromVOD = fromVOD;
        this.mPgmCfgListMaster = cfgList;
        this.mObjects = list;
        this.hidden = new boolean[list.size()];
        // Replacing the static loading array of PGMListAdapterIPModule drops any in-progress marks
        // that class reads too; both arrays hold 34 positions, one per row index bound here.
        PGMListAdapterIPModule.loading = new boolean[34];
        checkPGMPosition = new boolean[34];
        Arrays.fill(PGMListAdapterIPModule.loading, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent; the holder keeps the root view as v for the row
        // lookups in onBindViewHolder.
        View v = mInflater.inflate(mResource, null);
        //our GUI elements need to be bonded to its fields
        ViewHolder cell = new ViewHolder(v);
        return cell;
    }


    /**
     * Child views are found again on every bind and every visibility, drawable and enabled flag is
     * set explicitly, because a recycled holder keeps whatever the previous row left on it.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final View rowView = viewHolder.v;

        viewHolder.PGM_num = (TextView) rowView.findViewById(R.id.PGM_Num);
        viewHolder.PGM_label = (TextView) rowView.findViewById(R.id.PGM_label);

        final View pgm_background = rowView.findViewById(R.id.pgm_background);

        if (pgm_background != null) {
            pgm_background.setBackgroundColor(Color.parseColor(position % 2 == 0 ? PGM_BACKGROUND_COLOR_EVEN : PGM_BACKGROUND_COLOR_ODD));
        }
        // In PGM plus mode the selection box is shown and checked when any Pgm in the runtime
        // selection has this row's storage index; matching is by index, not by object.
        if (PgmAdapterSwitchHorizontal.pgmPlus) {
            viewHolder.pgm_selected = (CheckBox) rowView.findViewById(R.id.pgm_selected);
            viewHolder.pgm_selected.setVisibility(View.VISIBLE);
            if (RuntimeStatusManager.getInstance().getSelectedPGMs() != null) {
                CopyOnWriteArrayList<Pgm> tmpPgms = RuntimeStatusManager.getInstance().getSelectedPGMs();
                for (int pgm = 0; pgm < tmpPgms.size(); pgm++) {
                    Pgm checked = tmpPgms.get(pgm);
                    if (mObjects.get(position).getStorageIndex() == checked.getStorageIndex()) {
                        // The model's checked flag is set as well, so later binds of this row keep
                        // it checked even without a match.
                        mObjects.get(position).setChecked(true);
                        viewHolder.pgm_selected.setChecked(true);
                        Log.d("tmpPgms", "index checked true" + checked.getStorageIndex());
                    }
                }
                // Every pass tests the same row, so the box ends unchecked whenever this Pgm's
                // flag is false, which clears a tick left by a recycled holder.
                for (int selectedPgm = 0; selectedPgm < mObjects.size(); selectedPgm++) {
                    if (!mObjects.get(position).isChecked()) {
                        Log.d("secondPgms", "index checked false" + mObjects.get(position).isChecked());
                        Log.d("Pgms-position", "" + position);
                        viewHolder.pgm_selected.setChecked(false);
                    }
                }
            }
        }

        viewHolder.settings_pgm_cb = (CheckBox) rowView.findViewById(R.id.pgm_config_cb);
        viewHolder.pgm_zone_open_close = (CheckBox) rowView.findViewById(R.id.pgm_zone_open_close);
        viewHolder.zone_timer = (android.widget.TextView) rowView.findViewById(R.id.zone_timer);

        //no PGM configuration available: show the button disabled
        if (mPgmCfgListMaster == null || mPgmCfgListMaster.length  == 0 || mPgmCfgListMaster[0] == null) {
            // With no usable config list the row is only greyed out: loading is cleared so no
            // spinner sticks, and the return skips the click handler, labels and Pgm lookup.
            PGMListAdapterIPModule.loading[position] = false;
            viewHolder.settings_pgm_cb.setBackgroundResource(R.drawable.pgm_disabled_button);
            viewHolder.settings_pgm_cb.setEnabled(false);
            rowView.setTag(viewHolder);
            return;
        }

        // Re-enabled here because a recycled holder may have been disabled by the early return
        // above or by a previous click.
        viewHolder.settings_pgm_cb.setBackgroundResource(R.drawable.new_pgm_on_off_selector);
        viewHolder.settings_pgm_cb.setEnabled(true);

        //click handlers
        viewHolder.settings_pgm_cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The Pgm comes from the tag set further down in this bind; a null tag makes the
                // click do nothing.
                final CheckBox settings_pgm_cb = (CheckBox) v;
                final Pgm pgm = (Pgm) settings_pgm_cb.getTag();

                if (pgm == null) return;
                // Starts the reference-state timeout kept by PGMListAdapterIPModule; the reply
                // handlers below cancel it, and so does a bind that finds state and reference
                // state equal.
                PGMListAdapterIPModule.setTimeOutForRefPGM(pgm);
                //let's reverse the current data model instead waiting for an answer if succeeded, store desired result as _referenceState
                pgm.set_refState(pgm.state() == 1 ? 2 : 1);
                // Marks this position busy so the bind shows the spinner and keeps the toggle
                // disabled until the panel state matches the reference state.
                PGMListAdapterIPModule.loading[position] = true;
                checkPGMPosition[position] = false;
                pgm.isZoneReverseStatus();
                // The checkbox has already toggled when onClick runs, so a checked box requests
                // state 1 and an unchecked one state 2. The first callback commits the reference
                // state as the real state on the UI thread, restarts any zone timer and cancels
                // the timeout.
                PgmQueManger.getInstance().setPgmState(pgm, settings_pgm_cb.isChecked() ? 1 : 2, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        ((InsightBaseActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pgm.state(pgm.get_refState());
                                if (pgm.getAssignedZone() != null) {
                                    pgm.getAssignedZone().setZoneStatusRefState(pgm.getAssignedZone().open());
                                    if (pgm.getZoneTimer() > 0) {
                                        viewHolder.zone_timer.setText("   ");
                                        setZoneTime(pgm, v, viewHolder);
                                    }
                                }
                                PGMListAdapterIPModule.cancelTimeOutForRefPGM(pgm);
                                // Refreshes pgmAdapterSwitchHorizontal rather than this adapter,
                                // so this row is redrawn only when that adapter triggers it.
                                pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                            }
                        });
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String s) {
                        // The second callback resubmits the same request once, with the same
                        // success handling; the callback passed for that retry is empty, so the
                        // reference-state timeout is left in charge.
                        PgmQueManger.getInstance().setPgmState(pgm, settings_pgm_cb.isChecked() ? 1 : 2, new TAction<String>() {
                            @Override
                            public void execute(String param) {
                                ((InsightBaseActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pgm.state(pgm.get_refState());
                                        if (pgm.getAssignedZone() != null) {
                                            pgm.getAssignedZone().setZoneStatusRefState(pgm.getAssignedZone().open());
                                            if (pgm.getZoneTimer() > 0) {
                                                TextView zone_timer = viewHolder.zone_timer;
                                                zone_timer.setText("   ");
                                                setZoneTime(pgm, v, viewHolder);
                                            }
                                        }
                                        PGMListAdapterIPModule.cancelTimeOutForRefPGM(pgm);
                                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                                    }
                                });
                            }
                        }, new TAction<String>() {
                            @Override
                            public void execute(String s) {
                            }
                        });
                    }
                });

                // Keeps the toggle showing the tapped value and disables it, so a second tap
                // cannot queue another request before the bind re-enables it.
                viewHolder.settings_pgm_cb.setChecked(settings_pgm_cb.isChecked());
                viewHolder.settings_pgm_cb.setEnabled(false);

                pgmAdapterSwitchHorizontal.notifyDataSetChanged();

            }
        });


        rowView.setTag(viewHolder);

        // Stays a fresh default config when the lookup below throws before assigning, and that
        // default then decides the isPGM branch.
        Config_PGM config_pgm = new Config_PGM();
        Pgm pgm;

        // Outside VOD the Pgm is found through the config's place in the master config list, so
        // row order follows mListBase. In VOD it is found by row position directly.
        try {
            // getItem returns Integer 0 when no enabled configs exist; the cast then throws, and
            // the catch falls back to the row position.
            config_pgm = (Config_PGM) getItem(position);

            if (!fromVOD) {
                // indexOf returns -1 if the config is not in the master array, so get throws and
                // the catch also falls back to mObjects at this position.
                pgm = mObjects.get(Arrays.asList(mPgmCfgListMaster).indexOf(config_pgm));
            } else {

                pgm = mObjects.get(position);
            }

        } catch (Exception e) {
            pgm = mObjects.get(position);
        }

        // VOD rows hide the PGM number; otherwise, outside PGM plus mode, the selection box from
        // an earlier bind is hidden.
        if (!PgmAdapterSwitchHorizontal.pgmPlus || fromVOD) {
            if (fromVOD) {
                viewHolder.settings_pgm_cb = (CheckBox) rowView.findViewById(R.id.pgm_config_cb);
                viewHolder.PGM_num.setVisibility(View.GONE);
            } else if (viewHolder.pgm_selected != null) {
                viewHolder.pgm_selected.setVisibility(View.GONE);
            }

        } else {
            viewHolder.pgm_selected = (CheckBox) rowView.findViewById(R.id.pgm_selected);
            viewHolder.pgm_selected.setVisibility(View.VISIBLE);
        }

        // Config entries that are not PGMs are shown as utility keys in the final else branch.
        if (config_pgm.isPGM()) {
            //set the data originated from the source to GUI elements
            viewHolder.settings_pgm_cb.setTag(pgm);
            if (!fromVOD) {
                viewHolder.PGM_num.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.PGMNumCOLON), pgm.index() + 1));
                viewHolder.PGM_label.setText(pgm.getLabel());

            } else {
                viewHolder.PGM_num.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.PGMNumCOLON), pgm.index() + 1));
                // In VOD an empty label falls back to a generated name: an IP module output with
                // index 32 becomes "I/O 1", and a panel PGM with index 4 becomes "PGM 5".
                viewHolder.PGM_label.setText(pgm.getLabel().equals("") ? pgm.isPgmOnIpModule() ? "I/O " + (pgm.index() - 31) : "PGM " + (pgm.index() + 1) : pgm.getLabel());
            }

            // Zone-linked PGMs with an assigned zone get the wider 80 dp background and the zone
            // controls.
            if (pgm.getAssignedZone() != null && pgm.isPgmZoneStatus()) {

                boolean panel_output = pgm.getAssignedZone().open();
                boolean app_output = pgm.isZoneReverseStatus();
                RelativeLayout.LayoutParams parObj = new RelativeLayout.LayoutParams((int) InsightBaseActivity.convertDpToPixel(80, mContext), RelativeLayout.LayoutParams.MATCH_PARENT);

                if (pgm_background != null)
                    pgm_background.setLayoutParams(parObj);

                // The zone box is checked when the zone's open flag differs from the Pgm's reverse
                // flag, which this bind treats as the zone being open.
                viewHolder.pgm_zone_open_close.setChecked(app_output != panel_output);

                rowView.findViewById(R.id.pgm_zone_open_close).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.pgm_background).setVisibility(View.VISIBLE);

                rowView.findViewById(R.id.progressBar_for_zone).setVisibility(View.GONE);
                rowView.findViewById(R.id.pgm_background_gray).setVisibility(View.VISIBLE);
                viewHolder.pgm_zone_open_close.setChecked(app_output != panel_output);

                // When a timer is due, it starts only if the reference state agrees with the zone:
                // state 1 with the zone open, or state 2 with it closed.
                if (PGMListAdapterIPModule.checkIfNeedToRunTimerOnUpdate(pgm)) {

                    viewHolder.zone_timer.setText("   ");

                    if (pgm.get_refState() == 1 && pgm.getAssignedZone().open() != app_output) {
                        setZoneTime(pgm, rowView, viewHolder);
                    } else if (pgm.get_refState() == 2 && pgm.getAssignedZone().open() == app_output) {
                        setZoneTime(pgm, rowView, viewHolder);
                    }
                } else {

                    // Otherwise a running countdown is re-attached to this row's views, because
                    // the holder may differ from the one it started on; black with the open
                    // drawable when open, red with the closed drawable when closed.
                    if (pgm.getZoneTimeLeft() != null) {
                        TextView zone_timer = rowView.findViewById(R.id.zone_timer);
                        zone_timer.setVisibility(View.VISIBLE);
                        pgm.getZoneTimeLeft().setTextView(zone_timer,
                                rowView.findViewById(R.id.pgm_config_cb),
                                rowView.findViewById(R.id.pgm_zone_open_close), true);
                        if (pgm.isZoneReverseStatus() != pgm.getAssignedZone().open()) {
                            zone_timer.setTextColor(Color.BLACK);
                            viewHolder.pgm_zone_open_close.setBackgroundResource(R.drawable.zone_open_notext);
                        } else {
                            zone_timer.setTextColor(Color.parseColor("#CD2626"));
                            viewHolder.pgm_zone_open_close.setBackgroundResource(R.drawable.zone_closed_notext);
                        }
                    }
                }

                if (!PGMListAdapterIPModule.loading[position]) {
                    // When not loading, a state that matches the zone (1 with the zone open, 2
                    // with it closed) stops any countdown and restores the normal selectors.
                    if (pgm.state() == 1 && pgm.getAssignedZone().open() != app_output || ((pgm.state() == 2 && pgm.getAssignedZone().open() == app_output))) {
                        ((TextView) rowView.findViewById(R.id.zone_timer)).setText("");
                        if (pgm.getZoneTimeLeft() != null) {
                            pgm.getZoneTimeLeft().setTextView(null, null, null, true);
                            pgm.setZoneTimeLeft(0, false, mContext);
                        }

                        rowView.findViewById(R.id.pgm_zone_open_close).setBackgroundResource(R.drawable.new_zone_open_closed_timer_selector);
                        rowView.findViewById(R.id.pgm_config_cb).setBackgroundResource(R.drawable.new_pgm_on_off_selector);
                    } else if (((TextView) rowView.findViewById(R.id.zone_timer)).getText().equals("")) {
                        ((TextView) rowView.findViewById(R.id.zone_timer)).setText("");
                        if (pgm.getZoneTimeLeft() != null) {
                            pgm.getZoneTimeLeft().setTextView(null, null, null, true);
                            pgm.setZoneTimeLeft(0, false, mContext);
                        }
                        if (pgm.state() != 0)
                            rowView.findViewById(R.id.pgm_config_cb).setBackgroundResource((pgm.state() == 1) ? R.drawable.pgm_on_error : R.drawable.pgm_off_error);
                        rowView.findViewById(R.id.pgm_zone_open_close).setBackgroundResource(
                                ((TextView) rowView.findViewById(R.id.zone_timer)).getText().equals("") ?
                                        R.drawable.new_zone_open_closed_timer_selector : R.drawable.zone_closed_notext);
                    }
                }
            }
            else if (pgm.getAssignedZone() == null && pgm.isPgmZoneStatus())
            {
                // Zone status is configured but no zone is assigned yet, so the zone control is
                // shown disabled with its progress bar.
                rowView.findViewById(R.id.pgm_zone_open_close).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.pgm_background).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.pgm_zone_open_close).setBackgroundResource(R.drawable.pgm_disabled_button);
                rowView.findViewById(R.id.progressBar_for_zone).setVisibility(View.VISIBLE);
            }
            else {
                //no zone status: narrower background and the zone controls are hidden
                RelativeLayout.LayoutParams parObj = new RelativeLayout.LayoutParams((int) InsightBaseActivity.convertDpToPixel(60, mContext), RelativeLayout.LayoutParams.MATCH_PARENT);
                // Without zone status the background shrinks to 60 dp and every zone control is
                // hidden.
                if (pgm_background != null)
                    pgm_background.setLayoutParams(parObj);
                //the default layer button config_pgm
                ((CheckBox) rowView.findViewById(R.id.pgm_config_cb)).setBackgroundResource(R.drawable.new_pgm_on_off_selector);
                rowView.findViewById(R.id.pgm_zone_open_close).setVisibility(View.GONE);
                rowView.findViewById(R.id.zone_timer).setVisibility(View.GONE);
                rowView.findViewById(R.id.pgm_background_gray).setVisibility(View.GONE);
                rowView.findViewById(R.id.progressBar_for_zone).setVisibility(View.GONE);
            }

            // The spinner stays only while a request is pending and the panel state still differs
            // from the reference; otherwise the current state is adopted as the reference and the
            // pending timeout is cancelled.
            if (pgm.state() != pgm.get_refState() && PGMListAdapterIPModule.loading[position]) {
                rowView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                viewHolder.settings_pgm_cb.setEnabled(false);
            } else {
                //set the DESIRED state as if it is the real thing
                PGMListAdapterIPModule.loading[position] = false;
                pgm.set_refState(pgm.state());
                rowView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                viewHolder.settings_pgm_cb.setEnabled(true);
                PGMListAdapterIPModule.cancelTimeOutForRefPGM(pgm);
            }
            // The toggle shows the reference state: 1 is checked, 0 and 2 are unchecked, and any
            // other value leaves the box as it was.
            switch (pgm.get_refState()) {
                case 0:
                    viewHolder.settings_pgm_cb.setChecked(false);
                    break;
                case 1:
                    viewHolder.settings_pgm_cb.setChecked(true);
                    break;
                case 2:
                    viewHolder.settings_pgm_cb.setChecked(false);
                    break;
            }
        } else {

            if (pgm.panel() instanceof PNEVO192V2_70) {
                PNEVO192V2_70 panel = (PNEVO192V2_70) pgm.panel();

                // Utility keys follow the PGMs in this panel's list, so the key number is counted
                // from the first key. For example, with pgmCount 20 and utilityKeyCount 4, index
                // 16 gives 16 - 16 + 1 = 1.
                int newIndex = pgm.index() - (panel.pgmCount() - panel.utilityKeyCount()) + 1;
                viewHolder.PGM_num.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.UtilitykeyNum), newIndex));
            } else {
                viewHolder.PGM_num.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.UtilitykeyNum), config_pgm.getStorageIndex() + 1));
            }
            rowView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            viewHolder.PGM_label.setText(pgm.getLabel());

        }
    }

    /**
     * Every call rebuilds mObjects from the database string. For "[3, 5, 32]" the brackets are
     * stripped, 3 and 5 are taken from the first area's panel PGMs if enabled, and 32 is taken
     * from the IP module list at 32 - 32 = 0.
     */
    @Override
    public int getItemCount() {
        try {
            SitesFromDbModel s = InsightBaseActivity.extractInitialDataFromDB();
            String[] initialValues;

            if (s.getStoredPGMs() != null) {
                initialValues = s.getStoredPGMs().split(",");
            } else {
                // With nothing stored, splitting the empty string gives one empty element, which
                // leads to the count of 0 below.
                initialValues = "".split(",");
            }

            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null) {

                // A single value such as "[5]" carries both brackets on one element; a longer list
                // has them on its first and last elements.
                if (initialValues.length == 1 && !initialValues[0].equals("")) {
                    initialValues[0] = initialValues[0].replace("[", "").trim();
                    initialValues[0] = initialValues[0].replace("]", "").trim();
                } else if (initialValues.length > 1 && !initialValues[0].equals("")) {
                    initialValues[0] = initialValues[0].replace("[", "").trim();
                    initialValues[initialValues.length - 1] = initialValues[initialValues.length - 1].replace("]", "").trim();
                }

                // mObjects is cleared before parsing, so a stored "[]" or a failure while parsing
                // leaves it empty or partly filled.
                this.mObjects.clear();

                if (!initialValues[0].equals("")) {
                    numbers = new int[initialValues.length];
                    for (int z = 0; z < initialValues.length; z++) {
                        numbers[z] = Integer.parseInt(initialValues[z].trim());
                    }
                    for (int i : numbers) {
                        // Indices above 31 address the IP module's own list when a handler exists;
                        // with no handler they fall through to the panel PGM list at that index.
                        if (i > 31 && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module.pgmFromIpModuleHandler != null) {
                            this.mObjects.add(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module.pgmFromIpModuleHandler
                                    .getArrayOfPgmsFromModule().get(i - 32));
                        } else if (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.getPGMs().get(i).isEnabled()) {
                            this.mObjects.add(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.getPGMs().get(i));
                        }
                    }
                } else {
                    return 0;
                }
                return this.mObjects.size();
            } else {
                // Without area data the list from the last rebuild, or from the constructor, is
                // counted unchanged.
                return this.mObjects.size();
            }
        }catch (Exception e){
            // A null database model, a non-numeric entry or an index out of range ends here: the
            // IP module flag is reset from the camera check and the count is 0.
            e.printStackTrace();
            //if something failed here, reset the IP module flag
            PgmAdapterSwitchHorizontal.setIpModuleOnSite(TabMainPanel.getPGMEnabledCamera(false));
            return 0;
        }finally {
            try {
                // Runs on every path, including after the returns above, so the config arrays
                // always follow the latest mObjects.
                buildDisplayList();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one config per Pgm in list order; an entry is null wherever a Pgm returns no config.
     */
    private Config_PGM[] getAmmountOfConfigPGM () {
        Config_PGM [] pgmCfgListMaster = new Config_PGM[mObjects.size()];
        for(int i = 0; i < mObjects.size(); i++) {
            pgmCfgListMaster[i] = mObjects.get(i).config();
        }
        return pgmCfgListMaster;
    }

    //builds the base list from which we will draw from
    private void buildDisplayList() {
        // Config entries that are null or disabled are dropped, so positions in mListBase can
        // differ from positions in mObjects; the bind maps them back through the master array.
        mPgmCfgListMaster = getAmmountOfConfigPGM();
        this.mListBase = new ArrayList<>();
        for (Config_PGM cfg : mPgmCfgListMaster){
            if (cfg != null && cfg.isEnabled()) {
                this.mListBase.add(cfg);
            }
        }
    }

    /**
     * Refreshes the zone's reference state and, if a timer is needed on click, starts the
     * countdown on this holder's views. It uses the configured zone timer when zone status is on,
     * otherwise 0, and colours it black when open and red when closed.
     */
    private void setZoneTime(final Pgm pgm, final View v, ViewHolder viewHolder) {
        if (pgm.getAssignedZone() != null) {

            boolean app_output = pgm.isZoneReverseStatus();
            pgm.getAssignedZone().setZoneStatusRefState(pgm.getAssignedZone().open());

            if (PGMListAdapterIPModule.checkIfNeedToRunTimerOnClick(pgm)) {

                if (app_output != (pgm.getAssignedZone().open())) {

                    viewHolder.zone_timer.setTextColor(Color.BLACK);
                    pgm.setZoneTimeLeft(pgm.isPgmZoneStatus() ? pgm.getZoneTimer() : 0, viewHolder.zone_timer,viewHolder.settings_pgm_cb, viewHolder.pgm_zone_open_close,true);
                    viewHolder.pgm_zone_open_close.setBackgroundResource(R.drawable.zone_open_notext);
                } else {
                    viewHolder.zone_timer.setTextColor(Color.parseColor("#CD2626"));
                    pgm.setZoneTimeLeft(pgm.isPgmZoneStatus() ? pgm.getZoneTimer() : 0, viewHolder.zone_timer,viewHolder.settings_pgm_cb, viewHolder.pgm_zone_open_close,true);
                    viewHolder.pgm_zone_open_close.setBackgroundResource(R.drawable.zone_closed_notext);
                }
            }
        }
    }

    /**
     * The display list is rebuilt on every call. An empty list returns Integer 0 instead of a
     * config, and a position past its end throws; onBindViewHolder catches both.
     */
    public Object getItem(int position) {

        buildDisplayList();
        if(this.mListBase.size() > 0) {
            return this.mListBase.get(position);
        } else return (Object) 0;
    }


    /**
     * Only the root view is bound at construction; the child fields are filled by each
     * onBindViewHolder, and getView hands the root to DraggableListAdapter.
     */
    public static class ViewHolder extends DraggableListAdapter.ItemViewHolder {

        protected TextView PGM_label;
        protected TextView PGM_num;
        public View v;
        protected CheckBox settings_pgm_cb;
        protected CheckBox pgm_zone_open_close;
        protected TextView zone_timer;
        protected CheckBox pgm_selected;


        public ViewHolder(View itemView) {
            super(itemView);
            this.v = itemView;
        }

        @Override
        public View getView() {
            return this.v;
        }
    }
}
