/*
 * Lets the user edit one PGM output's label and manual-off timer and, where the panel allows, the
 * zone tied to it, then returns the edits to the calling activity as result extras. onCreate reads
 * the launch extras and binds the views, then either wires up the timer fields and zone spinner or
 * hides them and shows a not-supported message. Text watchers and focus handlers on the hour,
 * minute and second fields clamp and zero-pad input as it is typed. A single shared check-change
 * listener enables or greys the controls that belong to each checkbox. When the panel does not
 * take zone assignment itself, the zone choice is kept per site and PGM as a JSON string under
 * "PGM_To_Site" in a private preferences file, read back when the screen opens and written on
 * save.
 */
package com.renvotra.gold.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvotra.gold.Adapters.ZonesFormIPModuleAdapterForPgmAssignment;
import com.renvotra.gold.Constants.PGMToZones;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.Zone;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state between the launch extras, the views and the save handler. Most fields are
 * filled by getExtras, findViews or the zone loading code, so those steps must run before anything
 * reads them.
 */
public class PGM_Edit_Activity extends InsightBaseActivity {
    private TextView pgmNumber;

    private EditText pgm_timer_hour;
    private EditText pgm_timer_minute;
    private EditText pgm_timer_second;
    private EditText pgm_label_edit;
    private TextView minutes_title;
    private TextView hour_title;
    private TextView seconds_title;
    private TextView pom_timer_divider_1;
    private TextView pom_timer_divider_2;
    private TextView timer_label;
    private TextView pgm_timer_name;
    private CheckBox pgm_timer_enable_cb;

    private CheckBox pgmZoneStatus;
    private CheckBox zoneDelay;
    private CheckBox reverseZoneStatus;

    private EditText zone_timer_minute;
    private EditText zone_timer_second;

    private Spinner zonesSpinner;
    /**
     * Zones offered in the spinner: the first area's closed zones, then its opened zones,
     * collected once in initZonesSpinner.
     */
    private List<Zone> zonesFromPanel;
    String pgmLabel;
    /**
     * Zero-based PGM position from the launch intent, or -1 if the extra is missing; it is also
     * returned unchanged in the result.
     */
    int pgmPosition;
    /**
     * Panel zone index of the chosen zone, set by the spinner's selection callback or by loading
     * saved or panel data; the save path treats -1 as no zone.
     */
    private int zoneIndex;
    private String zoneLabel;
    ZonesFormIPModuleAdapterForPgmAssignment zonesAdapter;
    /**
     * Zone delay in seconds; the minute and second fields are built from it and it is rebuilt from
     * them on save.
     */
    private int zoneTimer;
    /**
     * Manual-off timer in seconds as passed in; handlePgmInit splits it into the hour, minute and
     * second fields.
     */
    private int timer;
    private boolean timerEnabled;
    /**
     * Passed straight back in the result so the caller knows which PGM list the edit belongs to.
     */
    private boolean pgmFromIpModule;
    /**
     * Shared check-change handler for all four checkboxes, created in handlePgmInit;
     * initZonesSpinner reuses it, so handlePgmInit must run first.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    private TextView notSupportPanel;
    private boolean supportsPgmTimers;
    private boolean supportsZoneAssigment;
    /**
     * True when the "is_pgm" extra is false or absent; it changes only the heading that
     * getTextForPGM builds.
     */
    private boolean utilityKey;

    /**
     * Deletes the stored zone configuration for a whole site by rebuilding the JSON without any
     * key whose text contains siteId. Matching is by substring, so the site marker key and every
     * per-PGM key built from that id are dropped. A new object is built rather than removing
     * entries while the key iterator is live. Throws JSONException if the stored string is not
     * valid JSON; with nothing stored it writes back an empty object.
     */
    public static void removeZoneConfigurationFromSite(Context context, String siteId) throws JSONException {
        final SharedPreferences preferences = context.getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
        JSONObject json_root = new JSONObject(preferences.getString("PGM_To_Site", new JSONObject().toString()));

        JSONObject json_to_write = new JSONObject();

        Iterator<String> keys = json_root.keys();

        while(keys.hasNext()){
            String key = keys.next();

            if(! key.contains(siteId)){
                json_to_write.put(key, json_root.get(key));
            }
        }

        // apply() commits the edit asynchronously; the in-memory preferences already hold the new
        // string when it returns.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PGM_To_Site", json_to_write.toString());
        editor.apply();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowKickOut();
        setContentView(R.layout.pgm_edit);
        actionBarInit();
        getExtras();
        findViews();
        // Positions are zero-based but shown one-based, so position 0 appears as "PGM 1".
        pgmNumber.setText(getTextForPGM(pgmPosition + 1));
        pgm_label_edit.setText(this.pgmLabel);
        findViewById(R.id.pgm_edit_save_btn).setEnabled(true);
        // The button is disabled and the dim overlay shown at once so a second tap cannot send a
        // second result; both are undone only when the timer fields fail to parse.
        findViewById(R.id.pgm_edit_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                PGM_Edit_Activity.this.findViewById(R.id.bac_dim_layout).setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.putExtra("pgmPosition", PGM_Edit_Activity.this.pgmPosition);
                intent.putExtra("pgmLabel", pgm_label_edit.getEditableText().toString());
                intent.putExtra("pgmDelayEnable", pgm_timer_enable_cb.isChecked());
                intent.putExtra("pgmFromIpModule",pgmFromIpModule);
                // Zone extras are added only when the panel takes zone assignment itself. Each
                // zone value is zeroed or false unless the status box is checked and a zone index
                // other than -1 is set.
                if(supportsZoneAssigment){
                    // Zone delay in seconds, for example 02:30 gives 150. An empty field counts
                    // as "00", the same value the focus handlers pad it to.
                    zoneTimer = parseTimerField(zone_timer_minute) *60 + parseTimerField(zone_timer_second);
                    // The result carries a one-based zone id, so zone index 4 is sent as 5, and 0
                    // is sent when no zone applies.
                    int assignedZoneId = zoneIndex + 1;
                    intent.putExtra("assignedZoneId", pgmZoneStatus.isChecked() && zoneIndex != -1 ? assignedZoneId : 0);
                    intent.putExtra("zoneTimer",pgmZoneStatus.isChecked() && zoneIndex != -1?zoneTimer:0 );
                    intent.putExtra("enabledZoneConfiguration", pgmZoneStatus.isChecked() && zoneIndex != -1 && zoneDelay.isChecked());
                    intent.putExtra("reversedZone", pgmZoneStatus.isChecked() && zoneIndex != -1 && reverseZoneStatus.isChecked());
                }
                // Total delay in seconds from the three fields: 01:30:15 gives 3600 + 1800 + 15 =
                // 5415. An empty or non-numeric field throws here, and the catch puts the button
                // and overlay back and returns without finishing, so the user can correct the
                // entry.
                try {
                    int pgmDelayTime = Integer.parseInt(pgm_timer_hour.getEditableText().toString()) * 3600 +
                            Integer.parseInt(pgm_timer_minute.getEditableText().toString()) * 60 +
                            Integer.parseInt(pgm_timer_second.getEditableText().toString());
                    intent.putExtra("pgmDelayTime", pgmDelayTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                    PGM_Edit_Activity.this.findViewById(R.id.bac_dim_layout).setVisibility(View.GONE);
                    return;
                }
                // Zone choices are stored locally only when timers are supported but the panel
                // lacks zone assignment; with zone assignment the extras above carry the zone data
                // instead.
                if(supportsPgmTimers && !supportsZoneAssigment){
                    saveZoneConfiguration();
                }
                // Result code 1 marks a saved edit; the caller reads the extras placed in the
                // intent above.
                setResult(1, intent);
                overridePendingTransition( R.anim.right_to_left_anim_forward , R.anim.left_to_righ_anim_forward );
                finish();
            }
        });
        // Without timer support neither the timer fields nor the zone controls get any listeners;
        // they are only hidden, and the not-supported text is shown.
        if(supportsPgmTimers){
            handlePgmInit();
            initZonesSpinner();
        }else {
            disablePgmTimer();
            disableZoneTimer();
            displayNotSupportedMessage();
        }
    }

    /**
     * Builds the heading from a one-based number. Utility keys are shifted down by 5, so 6 shows
     * as "Utility Key 1". Otherwise numbers above 32 are shown as I/O counted from 1: 34 gives
     * "I/O 2", while 32 stays "PGM 32".
     */
    private String getTextForPGM(int i) {
        String text = "";
        if(utilityKey){
            i = i - 5;
            text = "Utility Key ";
        }else{
            text = i > 32?"I/O":"PGM";
            i = i > 32?i - 32:i;
            text = text + " ";
        }
        return text + i;
    }

    /**
     * Reads a timer field as an int, treating an empty field as 0; any other non-numeric text
     * still throws NumberFormatException.
     */
    private static int parseTimerField(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Each key must match the spelling the launching activity uses; a missing extra falls back to
     * -1, 0 or false.
     */
    private void getExtras() {
        this.pgmPosition = getIntent().getIntExtra("pgmPosition", -1);
        this.pgmLabel = getIntent().getStringExtra("pgmLabel");
        this.supportsPgmTimers = getIntent().getBooleanExtra("pgm_time_avalable", false);
        this.supportsZoneAssigment = getIntent().getBooleanExtra("zone_Assignment_avalable",false);
        this.timer = getIntent().getIntExtra("pgm_time",0);
        this.timerEnabled = getIntent().getBooleanExtra("pgm_time_enabled",false);
        this.pgmFromIpModule = getIntent().getBooleanExtra("pgmFromModule",false);
        this.utilityKey = !getIntent().getBooleanExtra("is_pgm", false);
    }

    /**
     * Installs the custom action bar layout and sets its translated page title.
     */
    private void actionBarInit() {
        setActionBar(R.layout.ab_pgm_control_edit);
        TextView title = (TextView)findViewById(R.id.tv_pgm_title_of_page);
        title.setText(TranslationManager.getString(R.string.pgm_edit_activity_pgm_configuration));
    }

    /**
     * Binds every view used later and sets the translated static labels; no other method that
     * touches these fields may run before it.
     */
    private void findViews() {
        this.pgm_timer_enable_cb = (CheckBox) findViewById(R.id.pgm_timer_enable_cb);
        this.pgm_label_edit = (EditText) findViewById(R.id.PGM_label_edit);
        this.pgmNumber = (TextView) findViewById(R.id.PGM_Num);
        this.pgm_timer_hour = (EditText) findViewById(R.id.pgm_timer_hour);
        this.pgm_timer_name = (TextView) findViewById(R.id.pgm_timer_name);
        this.pom_timer_divider_1 = (TextView) findViewById(R.id.pom_timer_divider_1);
        this.pgm_timer_minute = (EditText) findViewById(R.id.pgm_timer_minute);
        this.pom_timer_divider_2 = (TextView) findViewById(R.id.pom_timer_divider_2);
        this.pgm_timer_second = (EditText) findViewById(R.id.pgm_timer_second);
        this.seconds_title = (TextView) findViewById(R.id.seconds_title);
        this.minutes_title = (TextView) findViewById(R.id.minutes_title);
        this.hour_title = (TextView) findViewById(R.id.hour_title);
        this.timer_label = (TextView) findViewById(R.id.timer_label);

        this.pgmZoneStatus = (CheckBox) findViewById(R.id.zone_status_enable_cb);
        this.zoneDelay = (CheckBox) findViewById(R.id.zone_delay_cb);
        this.reverseZoneStatus = (CheckBox) findViewById(R.id.reverse_zone_delay_cb);

        this.zonesSpinner = (Spinner) findViewById(R.id.zones_spinner);

        this.zone_timer_minute = (EditText) findViewById(R.id.zone_timer_minute);
        this.zone_timer_second = (EditText) findViewById(R.id.zone_timer_second);

        this.notSupportPanel = (TextView) findViewById(R.id.notSupportPanel);

        ((TextView)findViewById(R.id.label_tx)).setText(TranslationManager.getString(R.string.name));
        ((TextView)findViewById(R.id.timer_label)).setText(TranslationManager.getString(R.string.manual_off_timer));
        ((TextView)findViewById(R.id.zone_label)).setText(TranslationManager.getString(R.string.pgm_status_zone));
        ((TextView)findViewById(R.id.zone_delay)).setText(TranslationManager.getString(R.string.zone_delay));
        ((TextView)findViewById(R.id.reverse_zone_delay)).setText(TranslationManager.getString(R.string.reverse_zone_status));
        ((Button)findViewById(R.id.pgm_edit_save_btn)).setText(TranslationManager.getString(R.string.layout_save));
    }

    /**
     * Fills the timer fields from timer, for example 5415 seconds gives "01", "30", "15"; hours
     * are not wrapped, so very large values give more than two digits. The fields are filled
     * before any watcher is attached, so this first fill is not clamped.
     */
    private void handlePgmInit() {
        pgm_timer_hour.setText(UtilsKt.stringFormat("%02d",this.timer/3600));
        pgm_timer_minute.setText(UtilsKt.stringFormat("%02d",((this.timer / 60 % 60))));
        pgm_timer_second.setText(UtilsKt.stringFormat("%02d",this.timer % 60));
        // Sends each checkbox change to the method for that box, chosen by view id; the zone boxes
        // use this handler only after initZonesSpinner attaches it.
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch(buttonView.getId()){
                    case R.id.pgm_timer_enable_cb:
                        enablePgmCbLogicForCheckBtn(isChecked);
                        break;
                    case R.id.zone_status_enable_cb:
                        enableZoneStatusCbLogicForCheckBtn(isChecked);
                        break;
                    case R.id.zone_delay_cb:
                        enableZoneDelaysCbLogicForCheckBtn(isChecked);
                        break;
                    case R.id.reverse_zone_delay_cb:
                        enableReverseZoneCbLogicForCheckBtn(isChecked);
                        break;
                    default:break;
                }
            }
        };
        pgm_timer_enable_cb.setOnCheckedChangeListener(listener);
        // Seconds watcher: strips '.' and '-', then clamps and pads based on the current minute
        // value.
        pgm_timer_second.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringBuilder sb = new StringBuilder(s.length());
                sb.append(s);
                String str =sb.toString();
                if(str.contains(".")  || str.contains("-")){
                    str = str.replace(".", "");
                    str = str.replace("-", "");
                    pgm_timer_second.setText(str);
                }
                String strhour = pgm_timer_hour.getText().toString();
                String strminutes = pgm_timer_minute.getText().toString();
                try{
                    // The watcher removes itself while it rewrites the field and re-adds itself in
                    // finally, so its own setText calls do not re-enter it.
                    pgm_timer_second.removeTextChangedListener(this);
                    // All three fields must parse; if one is empty or invalid the exception skips
                    // every rule below.
                    int hour = Integer.parseInt(strhour);
                    int minutes = Integer.parseInt(strminutes);
                    int seconds = Integer.parseInt(str);
                    // At 4 minutes or more, seconds are capped at 15. A digit from 2 to 9 is
                    // padded, so 7 becomes "07", and the text is selected so the next key replaces
                    // it; 0 or 1 stays single so a second digit can follow.
                    if(minutes >= 4){
                        if(seconds > 1 && seconds < 10){
                            pgm_timer_second.setText("0" + seconds);
                        }
                        if(seconds > 1){
                            pgm_timer_second.selectAll();
                        }
                        if(seconds > 15){
                            pgm_timer_second.setText("15");
                            pgm_timer_second.selectAll();
                        }
                    }else{
                        if(seconds > 59){
                            pgm_timer_second.setText("59");
                        }
                        if(seconds > 5 && seconds < 10){
                            pgm_timer_second.setText("0" + seconds);
                        }
                        if(seconds > 5){
                            pgm_timer_second.selectAll();
                        }
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }finally{
                    pgm_timer_second.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Minutes watcher: clamps minutes against the hour field, moves focus when the entry looks
        // complete, and locks the seconds field above 4 minutes.
        pgm_timer_minute.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringBuilder sb = new StringBuilder(s.length());
                sb.append(s);
                String str =sb.toString();
                if(str.contains(".") || str.contains("-")){
                    str = str.replace(".", "");
                    str = str.replace("-", "");
                    pgm_timer_minute.setText(str);
                }
                String strhour = pgm_timer_hour.getText().toString();
                String strseconds = pgm_timer_second.getText().toString();
                try{
                    pgm_timer_minute.removeTextChangedListener(this);
                    int minutes = Integer.parseInt(str);
                    int hour = Integer.parseInt(strhour);
                    int seconds = Integer.parseInt(strseconds);
                    // With zero hours a complete entry moves focus on to seconds: any value of 10
                    // or more, a padded 6 to 9, or any two typed digits. With 1 to 3 hours the
                    // text is selected instead.
                    if(hour == 0){
                        if(minutes >= 10) {
                            pgm_timer_second.requestFocus();
                        }else if(minutes > 5){
                            pgm_timer_minute.setText("0"+minutes);
                            pgm_timer_second.requestFocus();
                        }else if(str.length() == 2){
                            pgm_timer_second.requestFocus();
                        }
                    }else if(hour < 4){
                        if(minutes >= 10){
                            pgm_timer_minute.selectAll();
                        }else if(minutes > 5){
                            pgm_timer_minute.setText("0"+ minutes);
                            pgm_timer_minute.selectAll();
                        }else if(str.length() == 2){
                            pgm_timer_minute.selectAll();
                        }
                    }else{
                        if(minutes > 15){
                            pgm_timer_minute.setText("15");
                            pgm_timer_minute.selectAll();
                        }else if(minutes>= 10){
                            pgm_timer_minute.selectAll();
                        }else if(minutes > 1){
                            pgm_timer_minute.setText("0"+minutes);
                            pgm_timer_minute.selectAll();
                        }else if(str.length() == 2 && pgm_timer_minute.isEnabled()){
                            pgm_timer_minute.selectAll();
                        }
                    }
                    // Seconds can only be set below 5 minutes with no hours: otherwise they are
                    // forced to "00", greyed and disabled, so 0:07 with no hours forces seconds to
                    // "00".
                    if(minutes > 4 || hour >0){
                        pgm_timer_second.setText("00");
                        pgm_timer_second.setEnabled(false);
                        pgm_timer_second.setTextColor(Color.GRAY);
                        pgm_timer_minute.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }else{
                        pgm_timer_second.setEnabled(true);
                        pgm_timer_second.setTextColor(Color.BLACK);
                    }
                    // At exactly 4 minutes the seconds are held to at most 15, the same cap the
                    // seconds watcher applies.
                    if(seconds > 15 && minutes == 4){
                        pgm_timer_second.setText("15");
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }finally{
                    pgm_timer_minute.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On losing focus an empty field becomes "00" and one digit is padded, so "7" becomes
        // "07". A pressed field that is disabled gives its focus back up.
        pgm_timer_minute.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String temp = pgm_timer_minute.getText().toString();
                    int length = temp.length();
                    if(length == 0){
                        pgm_timer_minute.setText("00");
                    }else if(length == 1){
                        pgm_timer_minute.setText("0"+ temp);
                    }
                }else if(v.isPressed()){
                    if(!pgm_timer_minute.isEnabled()){
                        pgm_timer_minute.clearFocus();
                    }
                }
            }
        });
        pgm_timer_second.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String temp = pgm_timer_second.getText().toString();
                    int length = temp.length();
                    if(length == 0){
                        pgm_timer_second.setText("00");
                    }else if(length == 1){
                        pgm_timer_second.setText("0"+ temp);
                    }
                }else if(v.isPressed()){
                    if(!pgm_timer_second.isEnabled()){
                        pgm_timer_second.clearFocus();
                    }
                }
            }
        });

        // The hour watcher is chosen by the "supports_pgm_timer_hours" extra: this branch allows
        // up to 24 hours, while the other caps hours at 4 and minutes at 15 when the hours are 4.
        if(getIntent().getBooleanExtra("supports_pgm_timer_hours",false)){
            pgm_timer_hour.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    StringBuilder sb = new StringBuilder(s.length());
                    sb.append(s);
                    String str =sb.toString();

                    if(str.contains(".") || str.contains("-")){
                        str = str.replace(".", "");
                        str = str.replace("-", "");
                        pgm_timer_hour.setText(str);
                    }

                    try{
                        int hour = Integer.parseInt(str);
                        int minutes = Integer.parseInt(pgm_timer_minute.getText().toString());

                        // The listener is removed only after both parses succeed, and re-added at
                        // the end of the try block.
                        pgm_timer_hour.removeTextChangedListener(this);

                        // Same seconds lock as in the minutes watcher, applied again so a change
                        // of hours updates it at once.
                        if(hour > 0 || minutes > 4){
                            pgm_timer_second.setText("00");
                            pgm_timer_second.setEnabled(false);
                            pgm_timer_second.setTextColor(Color.GRAY);
                        }else{
                            pgm_timer_second.setEnabled(true);
                            pgm_timer_second.setTextColor(Color.BLACK);
                        }

                        // Values over 24 drop to "24". Hours from 3 to 9 are padded with a zero; 3
                        // also moves focus to minutes. 1 and 2 stay single so 12 or 24 can be
                        // typed.
                        if(hour > 24){
                            pgm_timer_hour.setText("24");
                            pgm_timer_minute.requestFocus();
                        }else if(hour >= 10){
                            pgm_timer_minute.requestFocus();
                        }else if(hour>2){
                            if (hour < 4) {
                                pgm_timer_minute.requestFocus();
                            }
                            pgm_timer_hour.setText("0"+hour);
                        }

                        // Above 4 hours minutes are locked at "00", so 05 becomes 05:00 with
                        // seconds also "00" from the lock above, and the hour text is selected for
                        // retyping.
                        if(hour > 4){
                            pgm_timer_minute.setEnabled(false);
                            pgm_timer_minute.setText("00");
                            pgm_timer_minute.setTextColor(Color.GRAY);

                            pgm_timer_hour.selectAll();


                        }else{
                            // At exactly 4 hours minutes are cut to 15, so 04:40 becomes 04:15;
                            // the minute field is re-enabled in case a larger hour had locked it.
                            int tempMinutes = Integer.parseInt(pgm_timer_minute.getText().toString());
                            if(hour == 4 && tempMinutes > 15){
                                pgm_timer_minute.setText("15");
                            }
                            pgm_timer_minute.setEnabled(true);
                            pgm_timer_minute.setTextColor(Color.BLACK);
                            // If focus has already left the hour field, it is moved to minutes.
                            if(!pgm_timer_hour.hasFocus()){
                                pgm_timer_minute.requestFocus();
                            }


                        }
                        pgm_timer_hour.addTextChangedListener(this);
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else{
            pgm_timer_hour.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    StringBuilder sb = new StringBuilder(s.length());
                    sb.append(s);
                    String str =sb.toString();

                    if(str.contains(".") || str.contains("-")){
                        str = str.replace(".", "");
                        str = str.replace("-", "");
                        pgm_timer_hour.setText(str);
                    }

                    try{
                        int hour = Integer.parseInt(str);
                        int minutes = Integer.parseInt(pgm_timer_minute.getText().toString());

                        pgm_timer_hour.removeTextChangedListener(this);

                        if(hour > 0 || minutes > 4){
                            pgm_timer_second.setText("00");
                            pgm_timer_second.setEnabled(false);
                            pgm_timer_second.setTextColor(Color.GRAY);
                        }else{
                            pgm_timer_second.setEnabled(true);
                            pgm_timer_second.setTextColor(Color.BLACK);
                        }

                        // Here hours above 4 drop to "4", and the local hour is set to 4 so the
                        // minute cap below also applies; for example typing 7 gives 04 with
                        // minutes at most 15.
                        if(hour > 4){
                            pgm_timer_hour.setText("4");
                            pgm_timer_minute.requestFocus();
                            hour = 4;
                        }else if(hour != 0){

                            pgm_timer_hour.setText("0"+hour);
                            pgm_timer_minute.requestFocus();
                        }else if(str.length() == 2){
                            pgm_timer_minute.requestFocus();
                        }
                        int tempMinutes = Integer.parseInt(pgm_timer_minute.getText().toString());
                        if(hour == 4 && tempMinutes > 15){
                            pgm_timer_minute.setText("15");
                        }
                        pgm_timer_minute.setEnabled(true);
                        pgm_timer_minute.setTextColor(Color.BLACK);
                        if(!pgm_timer_hour.hasFocus()){
                            pgm_timer_minute.requestFocus();
                        }
                        pgm_timer_hour.addTextChangedListener(this);
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        pgm_timer_hour.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String temp = pgm_timer_hour.getText().toString();
                    int length = temp.length();
                    if(length == 0){
                        pgm_timer_hour.setText("00");
                    }else if(length == 1){
                        pgm_timer_hour.setText("0"+ temp);
                    }
                }else if(v.isPressed()){
                    if(!pgm_timer_hour.isEnabled()){
                        pgm_timer_hour.clearFocus();
                    }
                }
            }
        });
        // The listener is run directly before setChecked because setChecked only notifies it when
        // the state changes; this way the field enabling matches timerEnabled even when the box is
        // already in that state.
        listener.onCheckedChanged(pgm_timer_enable_cb, timerEnabled);
        pgm_timer_enable_cb.setChecked(timerEnabled);
    }

    /**
     * Splits zoneTimer into minutes and seconds, for example 150 gives "02" and "30"; the fields
     * are set before the watchers are attached, so the first fill is not clamped.
     */
    private void setZoneTimer() {
        zone_timer_minute.setText(UtilsKt.stringFormat("%02d",((zoneTimer / 60 % 60))));
        zone_timer_second.setText(UtilsKt.stringFormat("%02d",zoneTimer % 60));

        // Zone seconds watcher: strips '.' and '-', then caps at 59 and pads 6 to 9, the same rule
        // used for PGM seconds under 4 minutes.
        zone_timer_second.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringBuilder sb = new StringBuilder(s.length());
                sb.append(s);
                String str =sb.toString();
                if(str.contains(".")  || str.contains("-")){
                    str = str.replace(".", "");
                    str = str.replace("-", "");
                    zone_timer_second.setText(str);
                }
                String strminutes = pgm_timer_minute.getText().toString();
                try{
                    zone_timer_second.removeTextChangedListener(this);
                    // If either value fails to parse, for example on an empty field, the capping
                    // and padding below are skipped.
                    int minutes = Integer.parseInt(strminutes);
                    int seconds = Integer.parseInt(str);
                    if(seconds > 59){
                        zone_timer_second.setText("59");
                    }
                    if(seconds > 5 && seconds < 10){
                        zone_timer_second.setText("0" + seconds);
                    }
                    if(seconds > 5){
                        zone_timer_second.selectAll();
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }finally{
                    zone_timer_second.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Zone minutes watcher: caps at 15, pads 2 to 9 (so 3 gives "03") and selects the text so
        // the next key replaces it.
        zone_timer_minute.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringBuilder sb = new StringBuilder(s.length());
                sb.append(s);
                String str =sb.toString();
                if(str.contains(".") || str.contains("-")){
                    str = str.replace(".", "");
                    str = str.replace("-", "");
                    zone_timer_minute.setText(str);
                }
                String strseconds = zone_timer_second.getText().toString();
                try{
                    zone_timer_minute.removeTextChangedListener(this);
                    int minutes = Integer.parseInt(str);
                    int seconds = Integer.parseInt(strseconds);


                    if(minutes > 15){
                        zone_timer_minute.setText("15");
                        zone_timer_minute.selectAll();
                    }else if(minutes>= 10){
                        zone_timer_minute.selectAll();
                    }else if(minutes > 1){
                        zone_timer_minute.setText("0"+minutes);
                        zone_timer_minute.selectAll();
                    }else if(str.length() == 2 && zone_timer_minute.isEnabled()){
                        zone_timer_minute.selectAll();
                    }

                }catch(NumberFormatException e){
                    e.printStackTrace();
                }finally{
                    zone_timer_minute.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pad-on-blur rule as the PGM fields: empty becomes "00", one digit gets a leading
        // zero.
        zone_timer_minute.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String temp = zone_timer_minute.getText().toString();
                    int length = temp.length();
                    if(length == 0){
                        zone_timer_minute.setText("00");
                    }else if(length == 1){
                        zone_timer_minute.setText("0"+ temp);
                    }
                }else if(v.isPressed()){
                    if(!zone_timer_minute.isEnabled()){
                        zone_timer_minute.clearFocus();
                    }
                }
            }
        });
        zone_timer_second.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String temp = zone_timer_second.getText().toString();
                    int length = temp.length();
                    if(length == 0){
                        zone_timer_second.setText("00");
                    }else if(length == 1){
                        zone_timer_second.setText("0"+ temp);
                    }
                }else if(v.isPressed()){
                    if(!zone_timer_second.isEnabled()){
                        zone_timer_second.clearFocus();
                    }
                }
            }
        });


    }


    /**
     * Read-modify-write of the whole stored JSON: the site marker key (siteId mapped to itself) is
     * what checkForSavedZoneConfiguration tests first. The per-PGM keys come from
     * PGMToZones.getJsonKeyForPgmConfig with a suffix, and only the index key uses the extra true
     * argument. zoneTimer is rebuilt from the zone fields first, so 02:30 is stored as 150.
     */
    private void saveZoneConfigurationAndSaveInSharedPref() throws JSONException {
        final SharedPreferences preferences = getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
        JSONObject json_root = new JSONObject(preferences.getString("PGM_To_Site", new JSONObject().toString()));

        zoneTimer = parseTimerField(zone_timer_minute) *60 + parseTimerField(zone_timer_second);

        String siteId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();
        json_root.put(siteId,siteId);
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Pgm_Index_", true), this.pgmPosition);
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Pgm_Status_Zone"), this.pgmZoneStatus.isChecked());
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Delay_Enabled"), this.zoneDelay.isChecked());
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Delay_Time"), this.zoneTimer);
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Reversed_Zone"), this.reverseZoneStatus.isChecked());
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Index"), this.zoneIndex);
        json_root.put(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Label"), this.zoneLabel);


        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PGM_To_Site", json_root.toString());
        editor.apply();

    }

    /**
     * Copies every stored key except two, for example site "S" and position 3 drop "S3" and "S3
     * Pgm_Index_3". The zone, delay and reversal keys are kept.
     */
    private void removeZoneConfigurationAndSaveInSharedPref() throws JSONException {
        final SharedPreferences preferences = getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
        JSONObject json_root = new JSONObject(preferences.getString("PGM_To_Site", new JSONObject().toString()));

        JSONObject json_update = new JSONObject();

        String siteId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();

        Iterator<String> keys = json_root.keys();

        while(keys.hasNext()){
            String key = keys.next();
            if(! (key.equals(siteId + this.pgmPosition))){
                if(! (key.equals(siteId + this.pgmPosition + " Pgm_Index_" + this.pgmPosition))){
                    json_update.put(key, json_root.get(key));
                }
            }
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PGM_To_Site", json_update.toString());
        editor.apply();
    }

    /**
     * Builds the zone list and spinner, wires the zone checkboxes, then loads any existing zone
     * choice. All panel data comes from the first area in the area summary.
     */
    private void initZonesSpinner() {
        zonesFromPanel = new CopyOnWriteArrayList<>();

        zonesFromPanel.addAll(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.closedZones());
        zonesFromPanel.addAll(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.openedZones());

        zonesAdapter = new ZonesFormIPModuleAdapterForPgmAssignment(this,
                R.layout.spinner_item_zones,
                zonesFromPanel);

        zonesSpinner.setAdapter(zonesAdapter);

        // Each selection records the panel zone index from the adapter and the item's label; these
        // are the values the save path reads.
        zonesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                zoneIndex = ((ZonesFormIPModuleAdapterForPgmAssignment)parent.getAdapter()).getItemIndex(position);
                zoneLabel = (String)parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The check listeners are attached before any saved state is loaded, so the setChecked
        // calls below also enable or grey the related controls.
        try {
            initOnCheckListeners(listener);
            // Panels without zone assignment take their zone choice from preferences. Other panels
            // read it from the Pgm object itself.
            if(!((IPanel)RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel).supportZoneAssignment()){
                checkForSavedZoneConfiguration();
            }else{
                Pgm pgm1 = null;
                // Positions 32 and above belong to the IP module's list, counted from zero there,
                // so position 33 reads item 1; lower positions come from the panel's own PGM list.
                if (this.pgmPosition > 31) {
                    pgm1 = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(this.pgmPosition  - 32);
                } else {
                    pgm1 = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.getPGMs().get(this.pgmPosition);
                }

                if (pgm1.getAssignedZone() != null) {
                    Zone assignedZone = pgm1.getAssignedZone();

                    this.zoneIndex = assignedZone.index();
                    this.zoneLabel = assignedZone.label();

                    zonesSpinner.setSelection(findZoneArrayPositionByZoneIndex(this.zoneIndex));

                    this.zoneTimer = pgm1.getZoneTimer();
                    // The delay box is checked exactly when a delay above zero is set.
                    this.zoneDelay.setChecked(this.zoneTimer > 0 ? true : false);
                    this.reverseZoneStatus.setChecked(pgm1.isZoneReverseStatus());
                    this.pgmZoneStatus.setChecked(true);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when loading failed, so the zone fields are always filled from whatever
        // zoneTimer holds.
        setZoneTimer();
    }

    /**
     * Attaches the shared listener to each zone checkbox and runs it once with the current state,
     * so the dependent controls match the boxes even when later loading changes nothing.
     */
    private void initOnCheckListeners(CompoundButton.OnCheckedChangeListener listener){
        this.pgmZoneStatus.setOnCheckedChangeListener(listener);
        listener.onCheckedChanged(this.pgmZoneStatus, this.pgmZoneStatus.isChecked());
        this.zoneDelay.setOnCheckedChangeListener(listener);
        listener.onCheckedChanged(this.zoneDelay, this.zoneDelay.isChecked());
        this.reverseZoneStatus.setOnCheckedChangeListener(listener);
        listener.onCheckedChanged(this.reverseZoneStatus, this.reverseZoneStatus.isChecked());
    }

    /**
     * Loads a saved zone choice only when both the site marker and this PGM's index key exist. Any
     * of the other keys being missing throws JSONException, which initZonesSpinner catches,
     * leaving the fields set before the failure in place.
     */
    private void checkForSavedZoneConfiguration() throws JSONException {
        final SharedPreferences preferences = getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
        JSONObject json_root = new JSONObject(preferences.getString("PGM_To_Site", new JSONObject().toString()));

        String siteId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();

        if(json_root.has(siteId)){
            if(json_root.has(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Pgm_Index_", true))){

                this.zoneIndex = json_root.getInt(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Index"));
                this.zoneLabel = json_root.getString(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Label"));

                this.pgmZoneStatus.setChecked(json_root.getBoolean(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Pgm_Status_Zone")));
                this.zoneDelay.setChecked(json_root.getBoolean(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Delay_Enabled")));
                this.reverseZoneStatus.setChecked(json_root.getBoolean(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Reversed_Zone")));
                this.zoneTimer = json_root.getInt(PGMToZones.getJsonKeyForPgmConfig(siteId,this.pgmPosition," Zone_Delay_Time"));

                zonesSpinner.setSelection(findZoneArrayPositionByZoneIndex(this.zoneIndex));

            }
        }
    }

    /**
     * Maps a panel zone index to its spinner position by a linear search of the adapter, for
     * example indices [3, 7, 9] with index 7 give position 1; -1 or no match gives position 0.
     */
    private int findZoneArrayPositionByZoneIndex(int index){
        int pos = 0;

        if(index == -1){
            return pos;
        }

        for (int i = 0; i < zonesAdapter.getCount(); i++) {
            if(index == zonesAdapter.getItemIndex(i)){
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Stores the choice only when a real zone is selected, meaning the label differs from the
     * translated "not assigned" text and the index is not -1; otherwise the PGM's entry is
     * removed. zoneLabel must already be set, by the spinner callback or a load, before this runs.
     */
    private void saveZoneConfiguration() {

        String notAssigned = TranslationManager.getString(R.string.not_assigned);

        if (!this.zoneLabel.equals(notAssigned) && this.zoneIndex != -1){
            //Save zone configuration to shared preferences file
            try {
                saveZoneConfigurationAndSaveInSharedPref();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try{
                removeZoneConfigurationAndSaveInSharedPref();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * INVISIBLE hides the timer controls but keeps their layout space, so the rest of the screen
     * does not move.
     */
    private void disablePgmTimer(){
        pgm_timer_enable_cb.setVisibility(View.INVISIBLE);
        pgm_timer_hour.setVisibility(View.INVISIBLE);
        pgm_timer_name.setVisibility(View.INVISIBLE);
        pom_timer_divider_1.setVisibility(View.INVISIBLE);
        pgm_timer_minute.setVisibility(View.INVISIBLE);
        pom_timer_divider_2.setVisibility(View.INVISIBLE);
        pgm_timer_second.setVisibility(View.INVISIBLE);
        seconds_title.setVisibility(View.INVISIBLE);
        minutes_title.setVisibility(View.INVISIBLE);
        hour_title.setVisibility(View.INVISIBLE);
        timer_label.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides every zone control and its static labels the same way, keeping their space.
     */
    private void disableZoneTimer(){
        pgmZoneStatus.setVisibility(View.INVISIBLE);
        zoneDelay.setVisibility(View.INVISIBLE);
        reverseZoneStatus.setVisibility(View.INVISIBLE);
        zonesSpinner.setVisibility(View.INVISIBLE);
        zone_timer_minute.setVisibility(View.INVISIBLE);
        zone_timer_second.setVisibility(View.INVISIBLE);

        findViewById(R.id.zone_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.zone_delay).setVisibility(View.INVISIBLE);
        findViewById(R.id.reverse_zone_delay).setVisibility(View.INVISIBLE);
        findViewById(R.id.zone_timer_divider_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.zone_minutes_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.zone_seconds_title).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the text that replaces the hidden timer and zone controls.
     */
    private void displayNotSupportedMessage(){
        notSupportPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Unchecking greys and disables every timer label and field. Checking re-enables them, except
     * that minutes stay locked when the hour field holds more than 4, which matches the hour
     * watcher's lock.
     */
    private void enablePgmCbLogicForCheckBtn(boolean isChecked) {
        if (!isChecked) {
            pgm_timer_name.setTextColor(Color.GRAY);
            pgm_timer_name.setEnabled(false);

            seconds_title.setTextColor(Color.GRAY);
            seconds_title.setEnabled(false);
            minutes_title.setTextColor(Color.GRAY);
            minutes_title.setEnabled(false);
            hour_title.setTextColor(Color.GRAY);
            hour_title.setEnabled(false);

            pgm_timer_hour.setTextColor(Color.GRAY);
            pgm_timer_hour.setEnabled(false);
            pom_timer_divider_1.setTextColor(Color.GRAY);
            pom_timer_divider_1.setEnabled(false);
            pgm_timer_minute.setTextColor(Color.GRAY);
            pgm_timer_minute.setEnabled(false);
            pom_timer_divider_2.setTextColor(Color.GRAY);
            pom_timer_divider_2.setEnabled(false);
            pgm_timer_second.setTextColor(Color.GRAY);
            pgm_timer_second.setEnabled(false);
        } else {
            pgm_timer_name.setTextColor(Color.BLACK);
            pgm_timer_name.setEnabled(true);

            seconds_title.setTextColor(Color.BLACK);
            seconds_title.setEnabled(true);
            minutes_title.setTextColor(Color.BLACK);
            minutes_title.setEnabled(true);
            hour_title.setTextColor(Color.BLACK);
            hour_title.setEnabled(true);

            pgm_timer_hour.setTextColor(Color.BLACK);
            pgm_timer_hour.setEnabled(true);
            pom_timer_divider_1.setTextColor(Color.BLACK);
            pom_timer_divider_1.setEnabled(true);
            if (parseTimerField(pgm_timer_hour) <= 4) {
                pgm_timer_minute.setEnabled(true);
                pgm_timer_minute.setTextColor(Color.BLACK);
            }
            pom_timer_divider_2.setTextColor(Color.BLACK);
            pom_timer_divider_2.setEnabled(true);
            pgm_timer_second.setTextColor(Color.BLACK);
            pgm_timer_second.setEnabled(true);
        }
        // These locks follow the timer value passed in, not the current fields, and apply whether
        // or not the box is checked. For example 16000 seconds is 266 minutes, above 255, so
        // minutes and seconds are both locked; 300 seconds only locks seconds.
        if(this.timer/60 > 255){
            pgm_timer_second.setEnabled(false);
            pgm_timer_second.setTextColor(Color.GRAY);
            pgm_timer_minute.setEnabled(false);
            pgm_timer_minute.setTextColor(Color.GRAY);
        }else if(this.timer > 255){
            pgm_timer_second.setEnabled(false);
            pgm_timer_second.setTextColor(Color.GRAY);
        }
    }

    /**
     * The zone spinner can be used only while the zone status box is checked.
     */
    private void enableZoneStatusCbLogicForCheckBtn(boolean isChecked) {
        if (isChecked) {
            zonesSpinner.setEnabled(true);
        } else {
            zonesSpinner.setEnabled(false);
        }
    }

    /**
     * Greys and disables the zone delay fields and their labels when the delay box is unchecked,
     * and restores them when it is checked.
     */
    private void enableZoneDelaysCbLogicForCheckBtn(boolean isChecked) {
        if (!isChecked) {
            zone_timer_minute.setTextColor(Color.GRAY);
            zone_timer_second.setTextColor(Color.GRAY);

            zone_timer_minute.setEnabled(false);
            zone_timer_second.setEnabled(false);

            ((TextView) findViewById(R.id.zone_timer_divider_2)).setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.zone_minutes_title)).setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.zone_seconds_title)).setTextColor(Color.GRAY);
        } else {
            zone_timer_minute.setTextColor(Color.BLACK);
            zone_timer_second.setTextColor(Color.BLACK);

            zone_timer_minute.setEnabled(true);
            zone_timer_second.setEnabled(true);

            ((TextView) findViewById(R.id.zone_timer_divider_2)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.zone_minutes_title)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.zone_seconds_title)).setTextColor(Color.BLACK);

        }
    }

    /**
     * No controls depend on this box; its state is read directly when the result is built.
     */
    private void enableReverseZoneCbLogicForCheckBtn(boolean isChecked) {
    }

}
