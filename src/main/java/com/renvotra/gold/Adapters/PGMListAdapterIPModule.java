/*
 * Builds the rows of a PGM output list, covering panel outputs, IP module outputs and, on panels
 * without PGM timers, utility keys, and lets the user switch each output or pick outputs for a
 * selection. buildDisplayList gathers the row configs into mListBase, with the IP module's enabled
 * outputs first and then the panel configs. getView maps each config back to its live Pgm, draws
 * its state, countdown and zone timer, and wires the on/off checkbox. A click sends the new state
 * through PgmQueManger, tries once more on failure, and on success updates the Pgm on the UI
 * thread and refreshes the list. The static arrays loading, timeOuts and timeOutsForUk are indexed
 * by pgm.index() and shared by every instance; a 15 s runnable puts the reference state back if no
 * reply arrives.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Area;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.PgmQueManger;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNEVO192V2_70;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PGMListAdapterIPModule extends BaseAdapter implements View.OnClickListener {
    private final Resources mResources;
    /**
     * Created lazily by getHandler on the main looper, so every timer runnable posted through it
     * runs on the UI thread.
     */
    static Handler handler;
    /**
     * Timers for the states of all Pgm
     */
    static Runnable [] timeOuts = new Runnable[34];
    /**
     * Holds the 500 ms reset posted by enableTimerFor3Sec for utility keys; like timeOuts, its 34
     * slots limit pgm.index() to 0..33.
     */
    static Runnable [] timeOutsForUk = new Runnable[34];

    /**
     * Used to show the progress indicator on the relevant PGM row
     */
    public static boolean[] loading;

    /**
     * Receives the forwarded notifyDataSetChanged call, so it must be non-null before the first
     * click reply or refresh.
     */
    private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;

    /**
     * When true, rows map to mObjects by list position rather than by storage index, the PGM
     * number is hidden, and the click handler stores the inverse of the clicked value in the
     * checkbox.
     */
    private boolean fromVOD;

    /**
     * Static and reset by each constructor; outside pgmPlus mode it decides whether the edit
     * button is shown on PGM rows.
     */
    private static boolean displayEditPgms = false;

    /**
     * Holds the information if the PGM's and their order */
    private Config_PGM[] mPgmCfgListMaster;


    /**
     * Row source for getCount and getItem; rebuilt from scratch on every notifyDataSetChanged.
     */
    private List<Config_PGM> mListBase;

    /**
     * Panel Pgm objects indexed by Config_PGM.getStorageIndex(); its first entry also decides
     * whether utility keys are listed.
     */
    private final List<Pgm> mObjects;
    private final LayoutInflater mInflater;
    private Context mContext;
    /**
     * Layout resource inflated for each row that has no holder yet.
     */
    private final int mResource;

    /**
     * Called with the row's Pgm when the edit button is pressed.
     */
    private TAction<Pgm> editListener;
    /**
     * Attached as the click listener of the selection checkbox in pgmPlus mode.
     */
    private View.OnClickListener chooseListener;

    /**
     * Cached selection per row position; null means not yet read from the database. Its length of
     * 34 also sets the view type count.
     */
    private Boolean[] selected;


    @Override
    public void onClick(View v) {

    }

    /**
     * Not synchronized; the callers shown here run on the UI thread.
     */
    static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * This method is called when sending the command
     * it sets the timer on the relevant PGM so that if no response is received within 15s
     * it sets it back to the current state
     */
    static void setTimeOutForRefPGM(final Pgm pgm) {
        if (pgm != null) {
            timeOuts[pgm.index()] = new Runnable() {
                @Override
                public void run() {
                    pgm.set_refState(pgm.state());
                }
            };
            getHandler().postDelayed(timeOuts[pgm.index()], 15000);

        }
    }

    /**
     * After 500 ms, forces both state and reference state to 2 and clears the loading flag, so the
     * next redraw shows a utility key as unchecked. It does not redraw anything itself.
     */
    private static void enableTimerFor3Sec(final Pgm pgm) {
        if (pgm != null) {

            timeOutsForUk[pgm.index()] = () -> {
                pgm.state(2);
                pgm.set_refState(2);
                loading[pgm.index()] = false;
            };
            getHandler().postDelayed(timeOutsForUk[pgm.index()], 500);

        }
    }

    /**
     * Dereferences pgm, so it needs a non-null argument; it does nothing when no timeout is stored
     * for that index.
     */
    static void cancelTimeOutForRefPGM(final Pgm pgm) {
        if (timeOuts[pgm.index()] != null) {
            getHandler().removeCallbacks(timeOuts[pgm.index()]);
            timeOuts[pgm.index()] = null;
        }
    }

    /**
     * The context must be an InsightBaseActivity, because the reply callbacks cast it to run code
     * on the UI thread. A null objects list leaves mListBase unbuilt, so getCount returns 0. Each
     * reference state is copied from the current state so that no row starts out looking like it
     * is waiting for a reply.
     */
    public PGMListAdapterIPModule(Context context, int resource, List<Pgm> objects, Config_PGM[] pgmCfgList,
                                  TAction<Pgm> editListener, View.OnClickListener chooseListener,
                                  boolean fromVOD, PgmAdapterSwitchVertical pgmAdapterSwitchVertical) {
        mContext = context;
        mResources = mContext.getResources();
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.editListener = editListener;
        this.chooseListener = chooseListener;
        this.pgmAdapterSwitchVertical=pgmAdapterSwitchVertical;
        selected = new Boolean[34];
        this.fromVOD = fromVOD;

        mPgmCfgListMaster = pgmCfgList;
        mObjects = objects;

        if (objects != null) {
            buildDisplayList();
        }

        if (objects != null) {
            for (Pgm pgm : objects) {
                pgm.set_refState(pgm.state());
            }
        }
        loading = new boolean[34];
        Arrays.fill(loading, false);
        // Edit buttons are enabled only for a master user of the panel or of access.
        displayEditPgms = (InsightBaseActivity.isMasterUserInPanel() || InsightBaseActivity.isMasterUserForAccess()) ? true : false;
    }

    @Override
    public void notifyDataSetChanged() {
        buildDisplayList();
        pgmAdapterSwitchVertical.notifyDataSetChanged();
    }

    /**
     * Leaves the list empty when no area summary or original area list is available. Otherwise, if
     * the first area's panel module has an IP module handler, its non-null enabled outputs are
     * added first, followed by the panel configs. For example, on a panel with PGM timers a
     * disabled config is skipped; on a panel without them every non-null config is listed,
     * including non-PGM utility keys.
     */
    private void buildDisplayList() {
        mListBase = new ArrayList<>();

        if ((RuntimeStatusManager.getInstance().getAreaControlSummary() == null) ||
                (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() == null) ||
                (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().isEmpty())) {
            return;
        }
        // Only the first area's panel is consulted for the IP module.
        PNNeware module = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module;

        if  (module != null) {
            if  (module.pgmFromIpModuleHandler != null) {
                for (Pgm pgm : module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule()) {
                    if (pgm != null && pgm.isEnabled()) {
                        mListBase.add(pgm.config());
                    }
                }
            }
        }

        for (Config_PGM pgm : mPgmCfgListMaster) {
            if (pgm != null && pgm.isEnabled() && pgm.isPGM()) {
                mListBase.add(pgm);
            } else {
                // mObjects must be non-empty when it is reached, because its first Pgm is used to
                // test the panel for timer support.
                if (pgm != null && checkIfDisplayUtilKeys(mObjects.get(0))) {
                    // add the utility keys when the panel has no PGM timers
                    mListBase.add(pgm);
                }
            }
        }
    }

    /**
     * When a row view is rebound, any IP module output whose countdown still writes into this
     * row's pgm_time view is detached, so it stops overwriting the text of the output now shown
     * there. It reads the first area directly, so the area list must be non-empty.
     */
    private void cleanI_O_TimersIfNeeded(View rowView) {

        PNNeware module = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module;

        if (module == null || module.pgmFromIpModuleHandler == null || module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule() == null) {
            return;
        }
        for (Pgm pgm : module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule()) {
            if(pgm.getTimeLeft() != null && pgm.getTimeLeft().getTextView() == rowView.findViewById(R.id.pgm_time)) {
                pgm.getTimeLeft().setTextView(null);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return selected.length;
    }

    @Override
    public int getCount() {
        try {
            // Returns 0 until buildDisplayList has run.
            return mListBase != null ? mListBase.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mListBase.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // holder for the views in each line, to make scrolling faster
    private static class ViewHolder {
        protected CheckBox settings_pgm_cb;
        protected TextView PGM_num;
        protected TextView PGM_label;
        protected CheckBox pgm_zone_open_close;
        protected ImageView timerImage;
        protected ImageView offButton;
        protected ImageView onButton;
        protected Button pgm_edit;
        protected ImageView pgm_background;
        protected ImageView pulseUtilityKeyButton;

        protected CheckBox pgm_selected;

    }

    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;

        // Only rows inflated below get a tag, so an untagged convertView is treated like a missing
        // one.
        if (rowView != null && rowView.getTag() != null) {
            holder = (ViewHolder) rowView.getTag();

        } else {
            rowView = mInflater.inflate(mResource, null);
            holder = new ViewHolder();

            holder.PGM_num = (TextView) rowView.findViewById(R.id.PGM_Num);
            holder.PGM_label = (TextView) rowView.findViewById(R.id.PGM_label);

            // The selection checkbox is looked up at inflation only when a choose listener exists
            // and selection mode is on.
            if (chooseListener != null && PgmAdapterSwitchVertical.pgmPlus) {
                holder.pgm_selected = (CheckBox) rowView.findViewById(R.id.pgm_selected);
                holder.pgm_selected.setVisibility(TextView.VISIBLE);
                holder.pgm_selected.setOnClickListener(chooseListener);
            }

            holder.settings_pgm_cb = (CheckBox) rowView.findViewById(R.id.pgm_config_cb);
            holder.pgm_edit = (Button) rowView.findViewById(R.id.pgm_edit);
            holder.pgm_zone_open_close = (CheckBox) rowView.findViewById(R.id.pgm_zone_open_close);
            holder.pgm_background = (ImageView) rowView.findViewById(R.id.pgm_background);
            rowView.setTag(holder);
        }

        if (PgmAdapterSwitchVertical.pgmPlus) {
            // A holder built outside selection mode has no selection checkbox yet, so it is looked
            // up here.
            if (holder.pgm_selected == null) {
                holder.pgm_selected = (CheckBox) rowView.findViewById(R.id.pgm_selected);
                if (chooseListener != null) {
                    holder.pgm_selected.setVisibility(TextView.VISIBLE);
                    holder.pgm_selected.setOnClickListener(chooseListener);
                }
            }
            holder.settings_pgm_cb.setVisibility(View.GONE);
            holder.pgm_edit.setVisibility(View.GONE);
            // The listener is replaced on every bind so that it captures the current position and
            // stores the checked value in selected.
            holder.pgm_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    selected[position] = isChecked;
                }
            });
            // IP module PGMs are stored after the 32 panel PGMs
            if (selected[position] == null) {
                // Example: an IP module row at position 3 is looked up as 35 and a panel row at
                // position 3 as 3. setChecked fires the new listener only if the box actually
                // changes, so the next line stores the value in both cases and later binds use the
                // cache.
                holder.pgm_selected.setChecked(isInDB(((Config_PGM) getItem(position)).isIpModulePgm() ? position + 32 : position));
                selected[position] = isInDB(((Config_PGM) getItem(position)).isIpModulePgm() ? position + 32 : position);
            } else {
                holder.pgm_selected.setChecked(selected[position]);
            }
        } else {
            holder.settings_pgm_cb.setVisibility(View.VISIBLE);
            holder.pgm_edit.setVisibility(displayEditPgms ? View.VISIBLE : View.GONE);
        }

        // change row color to grey & white
        rowView.setBackgroundResource(position % 2 == 0 ? R.drawable.ripple_white : R.drawable.ripple_gray);

        final Config_PGM pgmCfg = (Config_PGM) getItem(position);

        // Outside VOD, panel configs resolve through their storage index into mObjects and IP
        // module configs into the first area's IP module array; in VOD the row position indexes
        // mObjects directly.
        final Pgm pgm = !fromVOD ? (((!pgmCfg.isIpModulePgm() ? mObjects.get(pgmCfg.getStorageIndex()) : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmCfg.getStorageIndex())))) : mObjects.get(position);


        // Copies the holder and row into final locals for the anonymous listeners below.
        final ViewHolder finalHolder = holder;
        final View finalRowView = rowView;
        // On click it posts the 15 s fallback, sets the reference state ahead of the reply, marks
        // the output as loading, and requests state 1 if the box is now checked or 2 otherwise.
        // Success runs on the UI thread. A failure sends the same request once more, and a second
        // failure does nothing, leaving the fallback to restore the reference state.
        holder.settings_pgm_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                final CheckBox cb = (CheckBox) v;

                setTimeOutForRefPGM(pgm);

                if (pgm != null) {

                    ((CheckBox) finalRowView.findViewById(R.id.pgm_config_cb)).setButtonDrawable(R.drawable.new_pgm_on_off_selector);

                    // Example: state 1 gives a reference of 2; state 2 or 0 gives 1.
                    pgm.set_refState(pgm.state() == 1 ? 2 : 1);


                    loading[pgm.index()] = true;

                    pgm.isZoneReverseStatus();
                    PgmQueManger.getInstance().setPgmState(pgm, cb.isChecked() ? 1 : 2, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            ((InsightBaseActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the state takes the reference value chosen at
                                    // click time.
                                    pgm.state(pgm.get_refState());

                                    if (((IPanel) pgm.panel()).supportsPgmTimers()) {

                                        // The stored value is delay scaled by 60 for each unit
                                        // step: pgmInMin with delay 5 gives 300, pgmInHour with
                                        // delay 2 gives 7200, and any other base uses delay as is,
                                        // with negatives clamped to 0.
                                        int minutes = 0;
                                        if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin) {
                                            minutes = pgm.delay();
                                            minutes *= 60;
                                        } else if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInHour) {
                                            minutes = pgm.delay() * 60;
                                            minutes *= 60;
                                        } else {
                                            minutes = pgm.delay() > 0 ? pgm.delay() : 0;
                                        }

                                        // The countdown is attached to this row only when the
                                        // output was turned on and its timer is enabled; otherwise
                                        // it is reset with no view.
                                        if ((pgm.get_refState() == 1) && (pgm.isTimerEnabled())) {

                                            pgm.setTimeLeft(minutes, (TextView) finalRowView.findViewById(R.id.pgm_time));
                                        } else {

                                            pgm.setTimeLeft(0, false, null);
                                        }
                                    }

                                    // utility key case.
                                    if (!pgmCfg.isPGM()) {
                                        enableTimerFor3Sec(pgm);
                                    }

                                    setZoneTime(pgm, finalRowView, finalHolder);

                                    // The reply has arrived, so the 15 s fallback must not
                                    // overwrite the new state.
                                    cancelTimeOutForRefPGM(pgm);

                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            // Retry since could fail.
                            PgmQueManger.getInstance().setPgmState(pgm, cb.isChecked() ? 1 : 2, new TAction<String>() {
                                @Override
                                public void execute(String param) {
                                    ((InsightBaseActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pgm.state(pgm.get_refState());

                                            if (((IPanel) pgm.panel()).supportsPgmTimers()) {

                                                int minutes = 0;
                                                if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin) {
                                                    minutes = pgm.delay();
                                                    minutes *= 60;
                                                } else if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInHour) {
                                                    minutes = pgm.delay() * 60;
                                                    minutes *= 60;
                                                } else {
                                                    minutes = pgm.delay() > 0 ? pgm.delay() : 0;
                                                }

                                                if ((pgm.get_refState() == 1) && (pgm.isTimerEnabled())) {

                                                    pgm.setTimeLeft(minutes, (TextView) finalRowView.findViewById(R.id.pgm_time));
                                                } else {

                                                    pgm.setTimeLeft(0, false, null);
                                                }
                                            }

                                            // utility key case.
                                            if (!pgmCfg.isPGM()) {
                                                enableTimerFor3Sec(pgm);
                                            }

                                            setZoneTime(pgm, finalRowView, finalHolder);

                                            cancelTimeOutForRefPGM(pgm);

                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String param) {
                                    // no more tries.
                                }
                            });
                        }
                    });

                    // Keeps the clicked value in the checkbox and disables it until getView sees
                    // the state settle and enables it again.
                    holder.settings_pgm_cb.setChecked(fromVOD == false ? cb.isChecked() : !cb.isChecked());
                    holder.settings_pgm_cb.setEnabled(false);
                    // Redraws at once so that the progress indicator shows while the request is
                    // pending.
                    notifyDataSetChanged();
                }
            }
        });


        holder.pgm_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListener.execute(pgm);
            }
        });

        // In selection mode outside VOD the selection checkbox is shown; in VOD the PGM number is
        // hidden; otherwise any selection checkbox is hidden.
        if (PgmAdapterSwitchVertical.pgmPlus && !fromVOD) {
            holder.pgm_selected = (CheckBox) rowView.findViewById(R.id.pgm_selected);
            holder.pgm_selected.setOnClickListener(chooseListener);
            holder.pgm_selected.setVisibility(TextView.VISIBLE);
        } else if (fromVOD) {
            holder.settings_pgm_cb = (CheckBox) rowView.findViewById(R.id.pgm_config_cb);
            holder.PGM_num.setVisibility(TextView.GONE);

        } else {
            if (holder.pgm_selected != null) {
                holder.pgm_selected.setVisibility(TextView.GONE);
            }
        }
        if (pgmCfg.isPGM()) {
            // Tags the checkbox with its Pgm.
            holder.settings_pgm_cb.setTag(pgm);

            String pgmNum = pgm.isPgmOnIpModule() ? TranslationManager.getString(R.string.Ip150IONumCOLON) : TranslationManager.getString(R.string.PGMNumCOLON);
            // Example: panel index 4 shows as 5; IP module index 35 shows as 4.
            Integer pgmNumValue = pgm.isPgmOnIpModule() == true ? (pgm.index() - 31) : (pgm.index() + 1); // index 32 -> ip.io1
            holder.PGM_num.setText(UtilsKt.stringFormat(pgmNum, pgmNumValue));

            if (!fromVOD) {
                holder.PGM_label.setText(pgm.getLabel());
            } else {
                // In VOD, an empty label is replaced, so index 4 shows "PGM 5".
                holder.PGM_label.setText(pgm.getLabel().equals("") ? ("PGM " + (pgm.index() + 1)) : pgm.getLabel());
            }
            //check status of the zone assigned to the pgm
            if (pgm.getAssignedZone() != null && pgm.isPgmZoneStatus()) {
                // With the reverse flag off, an open zone shows the zone checkbox as checked; with
                // it on, a closed zone does.
                boolean zoneStatus = pgm.getAssignedZone().open();
                boolean needTornOn = pgm.isZoneReverseStatus(); //reverse logic;
                ((CheckBox) rowView.findViewById(R.id.pgm_zone_open_close)).setChecked(zoneStatus != needTornOn);

                // zone views are hidden in pgmPlus mode
                rowView.findViewById(R.id.pgm_zone_open_close).setVisibility(PgmAdapterSwitchVertical.pgmPlus ? View.INVISIBLE : View.VISIBLE);
                rowView.findViewById(R.id.pgm_background).setVisibility(PgmAdapterSwitchVertical.pgmPlus ? View.INVISIBLE : View.VISIBLE);
                rowView.findViewById(R.id.zone_timer).setVisibility(PgmAdapterSwitchVertical.pgmPlus ? View.INVISIBLE : View.VISIBLE);

                rowView.findViewById(R.id.pgm_time).setVisibility(PgmAdapterSwitchVertical.pgmPlus ? View.INVISIBLE : View.VISIBLE);


                // When this is true we run the timer.
                if (checkIfNeedToRunTimerOnUpdate(pgm)) {
                    ((TextView) rowView.findViewById(R.id.zone_timer)).setText(" ");
                    // With the reverse flag off, this starts the zone timer when the reference
                    // state is 1 and the zone is open, or when it is 2 and the zone is closed.
                    if (((pgm.get_refState() == 1 && pgm.getAssignedZone().open() == true) != needTornOn)) {
                        setZoneTime(pgm, rowView, holder);
                    } else if ((pgm.get_refState() == 2 && pgm.getAssignedZone().open() == needTornOn) ) {
                        setZoneTime(pgm, rowView, holder);
                    }
                } else {
                    if (pgm.getZoneTimeLeft() != null) {
                        // zone timer is running, attach it to this row
                        TextView text = (TextView) rowView.findViewById(R.id.zone_timer);
                        // Reattaches the running zone countdown to this row's views. The text is
                        // red with the closed icon when the zone's open state equals the reverse
                        // flag, and black with the open icon otherwise.
                        pgm.getZoneTimeLeft().setTextView(text, (CheckBox) rowView.findViewById(R.id.pgm_config_cb), (CheckBox) rowView.findViewById(R.id.pgm_zone_open_close), false);
                        if (pgm.isZoneReverseStatus() == pgm.getAssignedZone().open()) {
                            text.setTextColor(Color.parseColor("#CD2626"));
                            holder.pgm_zone_open_close.setButtonDrawable(R.drawable.zone_closed_notext);
                        } else {
                            text.setTextColor(Color.parseColor("#000000"));
                            holder.pgm_zone_open_close.setButtonDrawable(R.drawable.zone_open_notext);
                        }

                    } else {
                        // Clears the text unless it is the single-space placeholder set when the
                        // timer check passed.
                        if (!((TextView) rowView.findViewById(R.id.zone_timer)).getText().equals(" ")) {
                            ((TextView) rowView.findViewById(R.id.zone_timer)).setText("");
                        }
                    }
                }
                // Settled and consistent: with the reverse flag off, the output is on with the
                // zone open or off with the zone closed. Normal drawables are shown and any zone
                // countdown is detached and reset to 0.
                if (!loading[pgm.index()] && ((((pgm.state() == 1) && pgm.getAssignedZone().open() != needTornOn)) || ((pgm.state() == 2) && pgm.getAssignedZone().open() == needTornOn))) {
                    ((TextView) rowView.findViewById(R.id.zone_timer)).setText("");
                    ((CheckBox) rowView.findViewById(R.id.pgm_zone_open_close)).setButtonDrawable(R.drawable.new_zone_open_closed_timer_selector);
                    ((CheckBox) rowView.findViewById(R.id.pgm_config_cb)).setButtonDrawable(R.drawable.new_pgm_on_off_selector);
                    if (pgm.getZoneTimeLeft() != null) {
                        pgm.getZoneTimeLeft().setTextView(null, null, null, false);
                        pgm.setZoneTimeLeft(0, false, mContext);
                    }

                } else {
                    // Settled but inconsistent, with no countdown text: shows the error drawable
                    // that matches the state and stops any zone countdown.
                    if (!loading[pgm.index()] && ((TextView) rowView.findViewById(R.id.zone_timer)).getText().equals("") ) {
                        ((CheckBox) rowView.findViewById(R.id.pgm_config_cb)).setButtonDrawable(pgm.state() == 1 ? R.drawable.pgm_on_error : R.drawable.pgm_off_error);
                        holder.pgm_zone_open_close.setButtonDrawable(R.drawable.new_zone_open_closed_timer_selector);
                        if (pgm.getZoneTimeLeft() != null) {
                            // reset the zone timer
                            pgm.getZoneTimeLeft().setTextView(null, null, null, false);
                            pgm.setZoneTimeLeft(0, false, mContext);
                        }
                    }

                }


            } else {
                //when zone not exist or not assign to pgm
                ((CheckBox) (rowView.findViewById(R.id.pgm_config_cb))).setButtonDrawable(R.drawable.new_pgm_on_off_selector);
                // With no assigned zone, or zone status off, the zone widgets are hidden.
                rowView.findViewById(R.id.pgm_zone_open_close).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.pgm_background).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.zone_timer).setVisibility(View.GONE);
            }

            // A request is still pending while the state differs from the reference and loading is
            // set. In that case the spinner shows and switching is blocked. Otherwise the row
            // settles: the reference follows the state, loading is cleared, and the fallback is
            // cancelled.
            if (pgm.state() != pgm.get_refState() && loading[pgm.index()]) {
                (rowView.findViewById(R.id.row_cntnt_prgs)).setVisibility(View.VISIBLE);
                holder.settings_pgm_cb.setEnabled(false);
            } else {
                pgm.set_refState(pgm.state());
                loading[pgm.index()] = false;

                (rowView.findViewById(R.id.row_cntnt_prgs)).setVisibility(View.GONE);

                //after blink , enable the pgm flag
                holder.settings_pgm_cb.setEnabled(true);
                cancelTimeOutForRefPGM(pgm);
            }

            //clear the time left area on every row
            for (Pgm pgmObj : mObjects){
               // Panel outputs get the same detaching from this row's pgm_time view as IP module
               // outputs do below, so that only the row's own output reattaches in case 1.
               if(pgmObj.getTimeLeft() != null && pgmObj.getTimeLeft().getTextView() == rowView.findViewById(R.id.pgm_time)) {
                   pgmObj.getTimeLeft().setTextView(null);
               }
            }

            // detach IP module timers that still point at this row
            cleanI_O_TimersIfNeeded(rowView);

            // The checkbox follows the reference state, which is the requested target while a
            // request is pending. Only state 1 reattaches the row's countdown.
            switch (pgm.get_refState()) {
                case 0: {
                    holder.settings_pgm_cb.setChecked(false);
                    ((TextView) rowView.findViewById(R.id.pgm_time)).setText("");
                    break;
                }
                case 1: {
                    holder.settings_pgm_cb.setChecked(true);
                    // Put callback if not yet put callback.
                    if (pgm.getTimeLeft() != null) {
                        pgm.getTimeLeft().setTextView((TextView) rowView.findViewById(R.id.pgm_time));
                    } else {
                        ((TextView) rowView.findViewById(R.id.pgm_time)).setText("");
                    }
                    break;
                }
                case 2: {
                    holder.settings_pgm_cb.setChecked(false);
                    ((TextView) rowView.findViewById(R.id.pgm_time)).setText("");
                    break;
                }
                default: {
                }

            }
        } else {
            // The utility key branch casts the panel to PNEVO192V2_70, so any other panel type
            // throws ClassCastException here.
            PNEVO192V2_70 panel = ((PNEVO192V2_70) pgm.panel());
            // Utility keys follow the PGMs, so for example pgmCount 10 with utilityKeyCount 2
            // makes index 8 show as key 1.
            Integer utilKeyNum = pgm.index() - (panel.pgmCount() - panel.utilityKeyCount()) + 1;
            String pgmNum = TranslationManager.getString(R.string.UtilitykeyNum);
            holder.PGM_num.setText(UtilsKt.stringFormat(pgmNum, utilKeyNum));
            holder.PGM_label.setText(pgm.getLabel());
            // Utility keys always show the edit button, whatever the user rights are.
            holder.pgm_edit.setVisibility(View.VISIBLE);
            // hide blink
            (rowView.findViewById(R.id.row_cntnt_prgs)).setVisibility(View.GONE);
            holder.settings_pgm_cb.setVisibility(View.VISIBLE);
            // Only reference state 2 enables the checkbox again after a click disabled it; for a
            // key this happens after the 500 ms reset and the next redraw.
            switch (pgm.get_refState()) {
                case 0: {
                    holder.settings_pgm_cb.setChecked(false);
                    break;
                }
                case 1: {
                    holder.settings_pgm_cb.setChecked(true);
                    break;
                }
                case 2: {
                    holder.settings_pgm_cb.setChecked(false);
                    holder.settings_pgm_cb.setEnabled(true);
                    break;
                }
                default: {
                }

            }

        }
        return rowView;
    }
    /**
     * Clears the cache so the next bind reads each row's selection from the database again.
     */
    public void resetChecked(){
        for(int i = 0 ; i < selected.length ;i++)
            selected[i]=null;
    }
    /**
     * Parses the stored list, bracketed and comma separated as in "[1, 5, 33]", stripping the
     * brackets from the first and last tokens. With an IP module present, a token matches if it
     * equals the lookup value and is above 31, or equals the lookup value minus 2. Without one,
     * only an exact match counts. Example: with an IP module, lookup 35 matches "35" or "33". No
     * stored list yields a single empty token, so nothing matches.
     */
    private boolean isInDB(int position){
        try {
            SitesFromDbModel selectedSite= InsightBaseActivity.extractInitialDataFromDB();
            String[] str;
            if(selectedSite.getStoredPGMs()!=null)
                str=selectedSite.getStoredPGMs().split(",");
            else
                str="".split(",");

            if(str.length == 1 && str[0].equals("")==false){
                str[0]=str[0].replace("[","").trim();
                str[0]=str[0].replace("]","").trim();
            }else if (str.length>1 && str[0].equals("")==false ) {
                str[0] = str[0].replace("[", "").trim();
                str[str.length-1] = str[str.length-1].replace("]", "").trim();
            }
            if(str[0].equals("")==false){
                PNNeware module = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module;
                boolean hasIpModule = module != null && module.pgmFromIpModuleHandler != null;
                for(int i=0;i<str.length;i++) {

                    if (Integer.parseInt(str[i].trim()) == position && Integer.parseInt(str[i].trim()) > 31 && hasIpModule) {
                        return true;
                    }

                    // stored index may be offset by 2 when an IP module is present
                    if (Integer.parseInt(str[i].trim()) == position - 2 && hasIpModule) {
                        return true;
                    }


                    boolean supports32PGMs = !hasIpModule;
                    if (supports32PGMs & Integer.parseInt(str[i].trim()) == position) {
                        return true;
                    }

                }
            }
        }catch (Exception e){
            // Any failure, such as a null site or a non-numeric token, returns false after
            // updating the horizontal adapter's IP module flag.
            e.printStackTrace();
            PgmAdapterSwitchHorizontal.setIpModuleOnSite(TabMainPanel.getPGMEnabledCamera(false));
        }
        return false;
    }

    /**
     * True only when no request is pending, the reference state is 1 or 2 (not 0 or -1), and the
     * state differs from it. It reads the static loading array, so a constructor must have run
     * first.
     */
    public static boolean checkIfNeedToRunTimerOnUpdate(Pgm pgm) {
        return loading[pgm.index()] == false && pgm.get_refState() != 0 && pgm.get_refState() != -1 && pgm.state() != pgm.get_refState();
    }

    /**
     * Needs a non-null assigned zone. Example with the reverse flag off: true for state 1 with the
     * zone closed or state 2 with the zone open. The reverse flag swaps the zone condition, and
     * any other state returns false.
     */
    public static boolean checkIfNeedToRunTimerOnClick(Pgm pgm) {
        boolean needTornOn = pgm.isZoneReverseStatus(); //reverse logic;
        return ((pgm.state() == 1 && pgm.getAssignedZone().open() == false && needTornOn == false)
                || (pgm.state() == 1 && pgm.getAssignedZone().open() == true && needTornOn == true)
                || (pgm.state() == 2 && pgm.getAssignedZone().open() == true && needTornOn == false)
                || (pgm.state() == 2 && pgm.getAssignedZone().open() == false && needTornOn == true));
    }


    /**
     * Utility keys are listed only for panels without PGM timer support.
     */
    private boolean checkIfDisplayUtilKeys(Pgm pgm) {
        return !((IPanel)pgm.panel()).supportsPgmTimers();
    }

    /**
     * Does nothing without an assigned zone. Otherwise it records the zone's open state as its
     * reference and, when the click check passes, starts the zone countdown. The countdown uses
     * the output's zone timer, or 0 when zone status is off, and is drawn black with the open icon
     * or red with the closed icon.
     */
    private void setZoneTime(Pgm pgm, View rowView, ViewHolder holder) {

        if(pgm.getAssignedZone() != null) {

            boolean needTornOn = pgm.isZoneReverseStatus(); //reverse logic;

            // The reference is recorded before the timer check, so it is updated even when no
            // countdown starts.
            pgm.getAssignedZone().setZoneStatusRefState(pgm.getAssignedZone().open());

            if (checkIfNeedToRunTimerOnClick(pgm)) {
                TextView zoneTimerView = (TextView) rowView.findViewById(R.id.zone_timer);
                ((CheckBox) rowView.findViewById(R.id.pgm_config_cb)).setButtonDrawable(R.drawable.new_pgm_on_off_selector);

                if (needTornOn != pgm.getAssignedZone().open()) {
                    zoneTimerView.setTextColor(Color.parseColor("#000000"));
                    pgm.setZoneTimeLeft(pgm.isPgmZoneStatus() ? pgm.getZoneTimer() : 0, zoneTimerView, holder.settings_pgm_cb, holder.pgm_zone_open_close, false);
                    holder.pgm_zone_open_close.setButtonDrawable(R.drawable.zone_open_notext);
                } else {

                    zoneTimerView.setTextColor(Color.parseColor("#CD2626"));
                    pgm.setZoneTimeLeft(pgm.isPgmZoneStatus() ? pgm.getZoneTimer() : 0, zoneTimerView, holder.settings_pgm_cb, holder.pgm_zone_open_close, false);
                    holder.pgm_zone_open_close.setButtonDrawable(R.drawable.zone_closed_notext);
                }
            }
        }
    }

}
