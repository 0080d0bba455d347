/*
 * Builds a record-on-trigger settings model from the JSON string stored on a CameraFromSwanModel.
 * fromCameraFromPMHModel reads the enabled flag and the zone list from whichever JSON layout is
 * present. It turns each zone's Arm and Disarm booleans into 1 or 0 ints held in RotZoneModel
 * objects. Parsing problems are caught, so callers always get a model back, possibly holding
 * default values.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.InsightBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotSetSettingModel {

    /**
     * Both flags are held as 1 or 0 ints, and they stay 0 when no matching JSON key is found.
     */
    int ROT_Email;
    int ROT_Enabled;
    /**
     * Starts empty and is replaced only after every zone has parsed.
     */
    ArrayList<RotZoneModel> rotZoneModelArrayList = new ArrayList<>();

    public RotSetSettingModel() {
    }

    public RotSetSettingModel(int ROT_Email, int ROT_Enabled, ArrayList<RotZoneModel> rotZoneModelArrayList) {
        this.ROT_Email = ROT_Email;
        this.ROT_Enabled = ROT_Enabled;
        this.rotZoneModelArrayList = rotZoneModelArrayList;
    }

    public int getROT_Email() {
        return ROT_Email;
    }

    public void setROT_Email(int ROT_Email) {
        this.ROT_Email = ROT_Email;
    }

    public int getROT_Enabled() {
        return ROT_Enabled;
    }

    public void setROT_Enabled(int ROT_Enabled) {
        this.ROT_Enabled = ROT_Enabled;
    }


    public ArrayList<RotZoneModel> getRotZoneModelArrayList() {
        return rotZoneModelArrayList;
    }

    public void setRotZoneModelArrayList(ArrayList<RotZoneModel> rotZoneModelArrayList) {
        this.rotZoneModelArrayList = rotZoneModelArrayList;
    }


    public static RotSetSettingModel fromCameraFromPMHModel(CameraFromSwanModel cameraFromSwanModell) {
        RotSetSettingModel rotSetSettingModel = new RotSetSettingModel();
        try {
            // A null or malformed string throws here, and the defaults are returned.
            JSONObject jsonObject = new JSONObject(cameraFromSwanModell.getRotSettingsJsonObject());
            JSONArray jsonArrayZones = null;
            ArrayList<RotZoneModel> rotZoneModelArrayList = new ArrayList<>();
            // Zones may sit in a top-level ROT array, but params.Rot.Zones, read next, wins when
            // both exist.
            if (jsonObject.has("ROT")) {
                jsonArrayZones = jsonObject.getJSONArray("ROT");
            }
            if (jsonObject.has("params")){
                if(jsonObject.getJSONObject("params").has("Rot")){
                    // params.Rot.Enabled sets the flag, but a top-level Rot object read at the end
                    // overrides it.
                    if (jsonObject.getJSONObject("params").getJSONObject("Rot").getBoolean("Enabled")) {
                        rotSetSettingModel.setROT_Enabled(1);
                    } else {
                        rotSetSettingModel.setROT_Enabled(0);
                    }
                }
                if(jsonObject.getJSONObject("params").has("Rot") && jsonObject.getJSONObject("params").getJSONObject("Rot").has("Zones")){
                    jsonArrayZones = jsonObject.getJSONObject("params").getJSONObject("Rot").getJSONArray("Zones");
                }
            }



            if (jsonArrayZones != null) {
                for (int i = 0; i < jsonArrayZones.length(); i++) {
                    // Each zone needs Arm, Disarm and Id, and a missing key aborts the whole loop,
                    // leaving the list empty. For example, Arm true, Disarm false and Id 3 give
                    // ARM 1, DISARM 0, ZoneNumber 3 and the label found for zone 3.
                    RotZoneModel rotZoneModel = new RotZoneModel(jsonArrayZones.getJSONObject(i).getJSONObject("Arm").getBoolean("Enabled") ? 1 : 0,
                            jsonArrayZones.getJSONObject(i).getJSONObject("Disarm").getBoolean("Enabled") ? 1 : 0,
                            InsightBaseActivity.locateZoneLabel(jsonArrayZones.getJSONObject(i).getInt("Id")), jsonArrayZones.getJSONObject(i).getInt("Id"));
                    rotZoneModelArrayList.add(rotZoneModel);
                }
                rotSetSettingModel.setRotZoneModelArrayList(rotZoneModelArrayList);
            }

            if (jsonObject.has("Rot")) {
                // Here the flag comes from Rot.RecordOnTrigger.Enabled. A Rot without
                // RecordOnTrigger throws and keeps the earlier value.
                if (jsonObject.getJSONObject("Rot").getJSONObject("RecordOnTrigger").getBoolean("Enabled")) {
                    rotSetSettingModel.setROT_Enabled(1);
                } else {
                    rotSetSettingModel.setROT_Enabled(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotSetSettingModel;
    }
}
