/*
 * Shows one list row per camera, with a zone-name label, a thumbnail, a record-on-trigger switch
 * and up to three arm/disarm zone labels read from the camera's settings JSON. getView looks up
 * the row's views and stores them in adapter-wide fields. locateZoneNumber, updateRotSwitch and
 * parseTheCameraData then write through those fields, so they act on the row being bound and must
 * run after the lookup. parseTheCameraData reads either a top-level "ROT" array or a "params.Rot"
 * object. It sends each zone to setZones for display and builds a RotSetSettingModel that it
 * stores in RuntimeStatusManager, so binding a row also replaces that shared model. Row taps and
 * switch clicks go out through the two listeners given to the constructor, with the row position
 * passed as an argument or carried in view tags.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.RotSetSettingModel;
import com.renvotra.gold.Models.RotZoneModel;
import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamerasLVAdapter extends ArrayAdapter<CameraFromSwanModel> {
    /**
     * Used only to get the layout inflater when a row view has to be created.
     */
    private Context context;
    /**
     * Attached to every row's record-on-trigger switch; the handler can recover the row from the
     * Integer position tag set on the switch and on its checkbox.
     */
    private View.OnClickListener mOnRotSwitchClickListener;
    /**
     * Row tap handler, which may be null, in which case taps on a row do nothing. It is called
     * with a null AdapterView and an id of 0, so a handler must work from the position and the
     * view alone.
     */
    AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * The layout resource goes to ArrayAdapter, but getView inflates rot_custom_lay itself, so
     * that argument does not decide the row layout. The list passed in is the data getItem reads
     * from.
     */
    public CamerasLVAdapter(Context context, int resource, ArrayList<CameraFromSwanModel> objects,
                            View.OnClickListener onRotSwitchClickListener, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, resource, objects);
        this.context = context;
        mOnRotSwitchClickListener = onRotSwitchClickListener;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rot_custom_lay, null);
            TextView armTV = (TextView)convertView.findViewById(R.id.camera_lv_item_arm);
            TextView disarmTV = (TextView)convertView.findViewById(R.id.camera_lv_item_disarm);
            TextView recordOnTv = (TextView) convertView.findViewById(R.id.settings_rot_record_on_trigger_label);
            armTV.setText(TranslationManager.getString(R.string.Arm));
            disarmTV.setText(TranslationManager.getString(R.string.Disarm));
            recordOnTv.setText(TranslationManager.getString(R.string.layout_record_on_trigger));
        }
        // The listener is replaced on every bind, not only at inflation, because it captures
        // position and a recycled view may now stand for another row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, view, position, 0);
                }
            }
        });
        // A null item leaves the recycled view as it was, apart from the new click listener.
        CameraFromSwanModel model = getItem(position);

        if (model != null) {

            // These adapter fields are overwritten with the views of the row now being bound.
            // locateZoneNumber, setZones and the switch setup below write into whatever the fields
            // hold, so this lookup has to come before those calls.
            users_lv_item_user_name = (TextView) convertView.findViewById(R.id.camera_lv_item_label_name);
            RelativeLayout zoneNameConteiner = (RelativeLayout) convertView.findViewById(R.id.asdf);
            RelativeLayout rowLayout = (RelativeLayout) convertView.findViewById(R.id.activity_rot_camera);
            rot_arm_zone_name_2 = (TextView) convertView.findViewById(R.id.rot_zone_name_arm2);
            rot_arm_zone_name_3 = (TextView) convertView.findViewById(R.id.rot_zone_name_arm3);
            rot_disarm_zone_name_1 = (TextView) convertView.findViewById(R.id.rot_zone_name_disarm1);
            rot_disarm_zone_name_2 = (TextView) convertView.findViewById(R.id.rot_zone_name_disarm2);
            rot_disarm_zone_name_3 = (TextView) convertView.findViewById(R.id.rot_zone_name_disarm3);
            camera_lv_item_arm = (TextView) convertView.findViewById(R.id.camera_lv_item_arm);
            camera_lv_item_disarm = (TextView) convertView.findViewById(R.id.camera_lv_item_disarm);
            arm_seperator = (ImageView) convertView.findViewById(R.id.arm_seperator);
            disarm_seperator = (ImageView) convertView.findViewById(R.id.disarm_seperator);
            settings_rot_record_on_trigger = (OnOffSwitch) convertView.findViewById(R.id.settings_rot_record_on_trigger);
            // The position tag goes on both the switch and its inner checkbox, so the shared
            // switch listener can tell which camera was toggled whichever of the two views
            // receives the click.
            settings_rot_record_on_trigger.setTag(new Integer(position));
            settings_rot_record_on_trigger.checkbox.setTag(new Integer(position));
            settings_rot_record_on_trigger.setClickListener(mOnRotSwitchClickListener);
            settings_rot_record_on_trigger.setFocusable(false);
            // Clears the zone texts and restores the default visibility. Arm slot 2 and disarm
            // slot 1 become INVISIBLE and keep their space, while the slot 3 labels, disarm slot 2
            // and the container collapse with GONE. setZones then shows only the slots the
            // settings fill.
            rot_arm_zone_name_2.setText("");
            rot_arm_zone_name_3.setText("");
            rot_disarm_zone_name_1.setText("");
            rot_disarm_zone_name_2.setText("");
            rot_disarm_zone_name_3.setText("");
            zoneNameConteiner.setVisibility(View.GONE);
            rot_arm_zone_name_2.setVisibility(View.INVISIBLE);
            rot_arm_zone_name_3.setVisibility(View.GONE);
            rot_disarm_zone_name_1.setVisibility(View.INVISIBLE);
            rot_disarm_zone_name_2.setVisibility(View.GONE);
            rot_disarm_zone_name_3.setVisibility(View.GONE);

            // Sets the name label before the settings parse. parseTheCameraData compares zone Ids
            // with model.getZoneNumber() to decide which zone takes row 0.
            locateZoneNumber(model, position);
            // The thumbnail is found inside the camera row layout; a null bitmap clears the image.
            ImageView picture = (ImageView) rowLayout.findViewById(R.id.activity_thumbnale_camera);
            picture.setImageBitmap(model.getBitmap(false));
            updateRotSwitch(settings_rot_record_on_trigger, model);
            // Cameras without a settings string keep the cleared zone slots from above and leave
            // the shared settings model untouched.
            if (model.getRotSettingsJsonObject() != null) {
                parseTheCameraData(model, model.getRotSettingsJsonObject(), model.isRomEnabled());
            }
        }
        return convertView;
    }

    /**
     * Styles both switch labels white, bold and size 13 and hides them, then shows the one that
     * matches the switch state. A null switch or camera leaves the view untouched. Example: a
     * camera with a thumbnail and isRotEnabled true ends up checked and enabled, with only labelOn
     * visible.
     */
    void updateRotSwitch(OnOffSwitch rotSw, CameraFromSwanModel camera) {
        if (null != rotSw && camera != null) {
            rotSw.labelOff.setTextSize(13);
            rotSw.labelOff.setTypeface(null, Typeface.BOLD);
            rotSw.labelOn.setTextSize(13);
            rotSw.labelOn.setTypeface(null, Typeface.BOLD);
            rotSw.labelOn.setVisibility(View.INVISIBLE);
            rotSw.labelOff.setVisibility(View.INVISIBLE);
            rotSw.labelOn.setTextColor(Color.WHITE);
            rotSw.labelOff.setTextColor(Color.WHITE);

            // Without a thumbnail the switch is shown off and disabled
            if (null == camera.getBitmap(false)) {
                rotSw.setChecked(false);
                rotSw.setEnabled(false);
                rotSw.labelOff.setVisibility(View.VISIBLE);
                rotSw.labelOff.setTextColor(Color.GRAY);
            } else {
                rotSw.setChecked(camera.isRotEnabled());
                // Re-enabled here because a recycled view may have been disabled by a camera
                // without a thumbnail.
                rotSw.setEnabled(true);
                rotSw.labelOn.setVisibility(camera.isRotEnabled() ? View.VISIBLE : View.INVISIBLE);
                rotSw.labelOff.setVisibility(camera.isRotEnabled() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }



    /**
     * View references of the row that getView is binding now. All rows share them and they hold
     * only the latest row, so setZones and locateZoneNumber must be called during that bind.
     */
    TextView users_lv_item_user_name;
    TextView rot_arm_zone_name_2;
    TextView rot_arm_zone_name_3;
    TextView rot_disarm_zone_name_1;
    TextView rot_disarm_zone_name_2;
    TextView rot_disarm_zone_name_3;
    TextView camera_lv_item_arm;
    TextView camera_lv_item_disarm;
    ImageView arm_seperator;
    ImageView disarm_seperator;
    OnOffSwitch settings_rot_record_on_trigger;
    // Zones gathered from the "ROT" array entries of the current parse.
    private ArrayList<RotZoneModel> mRotArrayZones = new ArrayList<>();

    /**
     * With a top-level "ROT" array, each entry fills display row i through setZones and extends
     * the stored settings model through setRotModel. Otherwise "params.Rot" is required. A missing
     * "params" throws JSONException, which is caught at the end, so the rest of the parse is
     * skipped and nothing is stored.
     */
    private void parseTheCameraData(CameraFromSwanModel model, String data, boolean isROMEnabled) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            // Keys are matched case by case, so "ROT" here and "Rot" under params are separate
            // shapes.
            if (jsonObject.has("ROT")) {
                JSONArray jsonArray = jsonObject.getJSONArray("ROT");
                for (int i = 0; i < jsonArray.length(); i++) {
                    setZones(jsonArray.getJSONObject(i), i, isROMEnabled);
                    // setRotModel replaces the stored model on every entry, and each model carries
                    // the zones of all entries so far, so the last one holds every zone.
                    setRotModel(jsonObject, jsonArray.getJSONObject(i), i);
                }
            }else if(jsonObject.getJSONObject("params").has("Rot")){

                // Reached only without a "ROT" array. This model holds only the on/off flag and no
                // zone list; if params.Rot also has "Zones", the block below replaces it with a
                // model that includes zones.
                RotSetSettingModel rotSetSettingModel = new RotSetSettingModel();

                // ROT_Enabled
                if (jsonObject.getJSONObject("params").getJSONObject("Rot").getBoolean("Enabled")) {
                    rotSetSettingModel.setROT_Enabled(1);
                } else {
                    rotSetSettingModel.setROT_Enabled(0);
                }
                RuntimeStatusManager.getInstance().setRotSetSettingModel(rotSetSettingModel);
            }
            // Runs after either branch above. For the "ROT" shape without "params", getJSONObject
            // throws here, and the catch below handles it after the loop has already done its
            // work.
            if(jsonObject.getJSONObject("params").has("Rot") && jsonObject.getJSONObject("params").getJSONObject("Rot").has("Zones")){

                JSONArray jsonArray = jsonObject.getJSONObject("params").getJSONObject("Rot").getJSONArray("Zones");
                RotSetSettingModel rotSetSettingModel = new RotSetSettingModel();
                ArrayList<RotZoneModel> rotZoneModelArrayList = new ArrayList<>();

                // The camera's own zone goes to row 0, the other zones fill rows 1 and 2
                int row = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Example: Zones with Ids 5, 3 and 7 for a camera whose zone number is 3 put
                    // Id 5 in row 1, Id 3 in row 0 and Id 7 in row 2. A fourth zone that does not
                    // match would get row 3, which setZones does not display, though it is still
                    // added to the list.
                    if(jsonArray.getJSONObject(i).getInt("Id") == model.getZoneNumber()){
                        setZones(jsonArray.getJSONObject(i), 0, isROMEnabled);
                    }else{
                        setZones(jsonArray.getJSONObject(i), row++, isROMEnabled);
                    }

                    // Every zone goes into the list whatever row it got. Its Arm and Disarm
                    // Enabled flags are mapped to 1 or 0, and its label is looked up by Id rather
                    // than read from the JSON.
                    rotZoneModelArrayList.add(new RotZoneModel(jsonArray.getJSONObject(i).getJSONObject("Arm").getBoolean("Enabled") ?  1 : 0,
                            jsonArray.getJSONObject(i).getJSONObject("Disarm").getBoolean("Enabled") ?  1 : 0,
                            InsightBaseActivity.locateZoneLabel(jsonArray.getJSONObject(i).getInt("Id")), jsonArray.getJSONObject(i).getInt("Id")));

                }

                // ROT_Enabled is taken from the top-level "Rot.RecordOnTrigger". When that key is
                // absent, "params.Rot.Enabled" is used if present; otherwise the model keeps its default.
                if(jsonObject.has("Rot")) {
                    // ROT_Enabled
                    if (jsonObject.getJSONObject("Rot").getJSONObject("RecordOnTrigger").getBoolean("Enabled")) {
                        rotSetSettingModel.setROT_Enabled(1);
                    } else {
                        rotSetSettingModel.setROT_Enabled(0);
                    }
                } else if (jsonObject.getJSONObject("params").getJSONObject("Rot").has("Enabled")) {
                    rotSetSettingModel.setROT_Enabled(jsonObject.getJSONObject("params").getJSONObject("Rot").getBoolean("Enabled") ? 1 : 0);
                }

                // The new model replaces whatever setRotModel or the branch above stored during
                // this bind.
                rotSetSettingModel.setRotZoneModelArrayList(rotZoneModelArrayList);
                RuntimeStatusManager.getInstance().setRotSetSettingModel(rotSetSettingModel);
            }
        } catch (JSONException e) {
            // Parse errors are only printed; the row keeps whatever slots were set before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds a settings model holding this entry's zone together with the zones of earlier entries
     * of the same array. A zone number of 0 gets an empty label. num above 2 adds no zone.
     */
    private void setRotModel(JSONObject jsonObjectROT, JSONObject jsonObject, int num) {
        RotSetSettingModel rotSetSettingModel = new RotSetSettingModel();
        // Index 0 starts a fresh list, so zones collected while binding an earlier row do not
        // carry into this one. This relies on the caller passing indexes in order, starting at 0.
        if (num == 0) {
            mRotArrayZones = new ArrayList<>();
        }
        // This is the same list object, not a copy. Every model stored during one parse shares it,
        // so later entries also appear in the models stored before them.
        ArrayList<RotZoneModel> rotZoneModelArrayList = mRotArrayZones;

        try {
            String label = "";
            // The three cases are identical. Entries at index 3 or above add nothing, and only the
            // flag and store steps run for them. Example: an entry with ZoneNumber 0 and ARM true
            // becomes a zone with arm 1 and an empty label.
            switch (num) {
                case 0:
                    rotZoneModelArrayList.add(new RotZoneModel(
                            jsonObject.getBoolean("ARM") ? 1 : 0,
                            (jsonObject.getBoolean("DISARM")) ? 1 : 0,
                            jsonObject.getInt("ZoneNumber") != 0 ? jsonObject.getString("ZoneLabel") : label,
                            (jsonObject.getInt("ZoneNumber"))));
                    break;
                case 1:
                    rotZoneModelArrayList.add(new RotZoneModel(
                            jsonObject.getBoolean("ARM") ? 1 : 0,
                            (jsonObject.getBoolean("DISARM")) ? 1 : 0,
                            jsonObject.getInt("ZoneNumber") != 0 ? jsonObject.getString("ZoneLabel") : label,
                            (jsonObject.getInt("ZoneNumber"))));
                    break;
                case 2:
                    rotZoneModelArrayList.add(new RotZoneModel(
                            jsonObject.getBoolean("ARM") ? 1 : 0,
                            (jsonObject.getBoolean("DISARM")) ? 1 : 0,
                            jsonObject.getInt("ZoneNumber") != 0 ? jsonObject.getString("ZoneLabel") : label,
                            (jsonObject.getInt("ZoneNumber"))));
                    break;
            }

            // "ROT Enabled" is read from the outer object, not from the entry; without it,
            // ROT_Enabled keeps RotSetSettingModel's default.
            if (jsonObjectROT.has("ROT Enabled")) {
                if (jsonObjectROT.getBoolean("ROT Enabled")) {
                    rotSetSettingModel.setROT_Enabled(1);
                } else {
                    rotSetSettingModel.setROT_Enabled(0);
                }
            }
            rotSetSettingModel.setRotZoneModelArrayList(rotZoneModelArrayList);
            // Stored for each entry, so the shared model reflects the last entry processed.
            RuntimeStatusManager.getInstance().setRotSetSettingModel(rotSetSettingModel);
        }catch (JSONException e){
            // A missing ARM, DISARM or ZoneNumber key throws before anything is added or stored,
            // so the model from the previous entry stays in RuntimeStatusManager.
            e.printStackTrace();
        }
    }

    // num selects the row: 0 is the camera's own zone, 1 and 2 are further zones
    private void setZones(JSONObject jsonObject, int num, boolean isROMEnabled) {
        // Each case first tries the "ROT" entry keys (ARM, DISARM, ZoneNumber, ZoneLabel) and then
        // the "params" keys (Id, Arm.Enabled, Disarm.Enabled). A key missing from the chosen form
        // throws, and the catch leaves the rest of that case unset. The text is "Z- ", then the
        // number, a space and the label as the translation manager has it now. Rows outside 0 to 2
        // set nothing but still reach the heading size check.
        switch (num) {
            case 0:
                try {
                    // Row 0 fills only disarm slot 1, and only when ROM is enabled; without it the
                    // slot stays invisible whatever the JSON holds.
                    if(isROMEnabled && jsonObject.has("ZoneLabel") && !jsonObject.getString("ZoneLabel").equals("")){
                        rot_disarm_zone_name_1.setVisibility(View.VISIBLE);
                        // The finish listener is empty, so a translation that arrives later shows
                        // only when the row is bound again. getTranslatedZoneName, by contrast,
                        // refreshes the list.
                        rot_disarm_zone_name_1.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel"), new LabelTranslationManager.OnTranslateFinishListener() {
                            @Override
                            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                            }
                        }).getTranslatedOrOriginal());
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm1);

                    }else if(isROMEnabled && jsonObject.has("Id") && jsonObject.getInt("Id") != 0){
                        rot_disarm_zone_name_1.setVisibility(View.VISIBLE);
                        rot_disarm_zone_name_1.setText("Z- " + jsonObject.getInt("Id") + " " + LabelTranslationManager.getInstance().addTranslatable(InsightBaseActivity.locateZoneLabel(jsonObject.getInt("Id")), new LabelTranslationManager.OnTranslateFinishListener() {
                            @Override
                            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                            }
                        }).getTranslatedOrOriginal());
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm1);

                    }else{
                        rot_disarm_zone_name_1.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {

                    // Unlike row 0, rows 1 and 2 ignore isROMEnabled. Arm and disarm are decided
                    // separately, so one zone can show in both columns.
                    if (jsonObject.has("ARM") && jsonObject.getBoolean("ARM") && !jsonObject.getString("ZoneLabel").equals("")) {
                        rot_arm_zone_name_2.setVisibility(View.VISIBLE);
                        // Labels whose trimmed length is over 15 are cut to the first 15
                        // characters of the untrimmed string plus "...", and that cut text is what
                        // gets translated. Example: "Front Door Entrance Hall" with ZoneNumber 4
                        // shows as "Z- 4 Front Door Entr...".
                        if(jsonObject.getString("ZoneLabel").trim().length() > 15) {
                            rot_arm_zone_name_2.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel").substring(0, 15) + "...", new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }else{
                            rot_arm_zone_name_2.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel"), new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }

                        arm_seperator.setBottom(R.id.rot_zone_name_arm2);

                    }else if (jsonObject.has("Id") && jsonObject.getInt("Id") != 0 &&  jsonObject.getJSONObject("Arm").getBoolean("Enabled")) {

                        rot_arm_zone_name_2.setVisibility(View.VISIBLE);
                        rot_arm_zone_name_2.setText("Z- " + jsonObject.getInt("Id") + " " + LabelTranslationManager.getInstance().addTranslatable(InsightBaseActivity.locateZoneLabel(jsonObject.getInt("Id")), new LabelTranslationManager.OnTranslateFinishListener() {
                            @Override
                            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                            }
                        }).getTranslatedOrOriginal());

                        arm_seperator.setBottom(R.id.rot_zone_name_arm2);

                    }else{
                        // INVISIBLE keeps this slot's space in the layout, while the disarm slot
                        // below uses GONE and collapses.
                        rot_arm_zone_name_2.setVisibility(View.INVISIBLE);
                    }

                    if (jsonObject.has("DISARM") && jsonObject.getBoolean("DISARM") && !jsonObject.getString("ZoneLabel").equals("")) {
                        rot_disarm_zone_name_2.setVisibility(View.VISIBLE);
                        if(jsonObject.getString("ZoneLabel").trim().length() > 15) {
                            rot_disarm_zone_name_2.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel").substring(0, 15) + "...", new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }else{
                            rot_disarm_zone_name_2.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel"), new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm2);

                    }else if (jsonObject.has("Id") && jsonObject.getInt("Id") != 0 && jsonObject.getJSONObject("Disarm").getBoolean("Enabled")) {

                        rot_disarm_zone_name_2.setVisibility(View.VISIBLE);
                        // This branch shows the looked-up label as it is, without the
                        // LabelTranslationManager step the other branches take.
                        rot_disarm_zone_name_2.setText("Z- " + jsonObject.getInt("Id") + " " + InsightBaseActivity.locateZoneLabel(jsonObject.getInt("Id")));
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm2);

                    }else{
                        rot_disarm_zone_name_2.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Row 2 follows row 1's rules for arm slot 3 and disarm slot 3, except that an
                    // arm slot with no zone is hidden with GONE.
                    if (jsonObject.has("ARM") && jsonObject.getBoolean("ARM") && !jsonObject.getString("ZoneLabel").equals("")) {
                        rot_arm_zone_name_3.setVisibility(View.VISIBLE);
                        if(jsonObject.getString("ZoneLabel").trim().length() > 15) {
                            rot_arm_zone_name_3.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel").substring(0, 15) + "...", new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }else{
                            rot_arm_zone_name_3.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel"), new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }

                    }else if (jsonObject.has("Id") && jsonObject.getInt("Id") != 0 &&  jsonObject.getJSONObject("Arm").getBoolean("Enabled")) {

                        rot_arm_zone_name_3.setVisibility(View.VISIBLE);
                        rot_arm_zone_name_3.setText("Z- " + jsonObject.getInt("Id") + " " + LabelTranslationManager.getInstance().addTranslatable(InsightBaseActivity.locateZoneLabel(jsonObject.getInt("Id")), new LabelTranslationManager.OnTranslateFinishListener() {
                            @Override
                            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                            }
                        }).getTranslatedOrOriginal());

                    }else{
                        rot_arm_zone_name_3.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("DISARM") && jsonObject.getBoolean("DISARM") && !jsonObject.getString("ZoneLabel").equals("")) {
                        rot_disarm_zone_name_3.setVisibility(View.VISIBLE);
                        if(jsonObject.getString("ZoneLabel").trim().length() > 15) {
                            rot_disarm_zone_name_3.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel").substring(0, 15) + "...", new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }else{
                            rot_disarm_zone_name_3.setText("Z- " + jsonObject.getInt("ZoneNumber") + " " + LabelTranslationManager.getInstance().addTranslatable(jsonObject.getString("ZoneLabel"), new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                                }
                            }).getTranslatedOrOriginal());
                        }
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm3);

                    }else if (jsonObject.has("Id") && jsonObject.getInt("Id") != 0 && jsonObject.getJSONObject("Disarm").getBoolean("Enabled")) {

                        rot_disarm_zone_name_3.setVisibility(View.VISIBLE);
                        rot_disarm_zone_name_3.setText("Z- " + jsonObject.getInt("Id") + " " + LabelTranslationManager.getInstance().addTranslatable(InsightBaseActivity.locateZoneLabel(jsonObject.getInt("Id")), new LabelTranslationManager.OnTranslateFinishListener() {
                            @Override
                            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {

                            }
                        }).getTranslatedOrOriginal());
                        disarm_seperator.setBottom(R.id.rot_zone_name_disarm3);

                    }else{
                        rot_disarm_zone_name_3.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Runs for every row index. If either translated heading is longer than 7 characters after
        // trimming, both headings drop to size 14; for example, an 8-letter word for Disarm
        // shrinks both of them.
        if (TranslationManager.getString(R.string.Arm).trim().length() > 7 || TranslationManager.getString(R.string.Disarm).trim().length() > 7) {
            camera_lv_item_arm.setTextSize(14);
            camera_lv_item_disarm.setTextSize(14);
        }
    }

    /**
     * Gives the name label its default translated display name, then looks for a server zone whose
     * trimmed label equals the camera's trimmed zone name. On a match the label gains a "Z-
     * <number>" prefix, and the number is saved on the camera at the same index of the site's
     * runtime camera list, which assumes that list is in the adapter's order. With a null server
     * list the default label stays.
     */
    private void locateZoneNumber(CameraFromSwanModel model, int position) {
        ArrayList<ZoneModelFromServer> zoneModelFromServers = RuntimeStatusManager.getInstance().getZoneModelFromServerArrayList();
        users_lv_item_user_name.setText(getTranslatedZoneName(model.getDisplayZoneName()));
        if (zoneModelFromServers != null) {
            for (int i = 0; i < zoneModelFromServers.size(); i++) {
                // Example: a server zone labelled "Garage " with number 2 matches a camera zone
                // name of "Garage" after trimming, giving "Z- 2 Garage" or its translation.
                if (zoneModelFromServers.get(i).getZoneLabel().trim().equals(model.getZoneName().trim())) {
                    users_lv_item_user_name.setText("Z- " + zoneModelFromServers.get(i).getZoneNumber() + " " + getTranslatedZoneName(model.getZoneName()));
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(position).setZoneNumber(zoneModelFromServers.get(i).getZoneNumber());
                    break;
                } else {
                    // Resets to the default on each miss. The loop stops at the first match, so a
                    // miss never overwrites a label set by a match.
                    users_lv_item_user_name.setText(getTranslatedZoneName(model.getDisplayZoneName()));
                }
            }
        }
    }

    /**
     * Returns the translation known now, or the key itself. When a new translation finishes later,
     * notifyDataSetChanged makes the list bind its rows again, so labels set through this method
     * update without further calls.
     */
    String getTranslatedZoneName(String key) {
        return LabelTranslationManager.getInstance().addTranslatable(key, new LabelTranslationManager.OnTranslateFinishListener() {
            @Override
            public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {
                if (isNewTranslation) {
                    notifyDataSetChanged();
                }
            }
        }).getTranslatedOrOriginal();
    }
}
