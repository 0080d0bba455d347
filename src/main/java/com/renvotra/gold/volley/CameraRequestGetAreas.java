/*
 * Builds a camera request to the "/app/areas/get" path and turns its JSON reply into an
 * AreaControlSummary. parseTheAreas walks the "Areas" array once, pairing each entry by position
 * with an AreaControlModel that it reuses or creates, and fills in id, name, alarm, exit delay and
 * arming state. Area names go through LabelTranslationManager, whose callback can rename a model
 * after the method has returned. Totals for areas and open zones are written to the summary only
 * after the whole array has been walked.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request gets a list of areas with their status and it's name and open zones number
 */
public class CameraRequestGetAreas extends BasicCameraRequest {
    public CameraRequestGetAreas(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/areas/get", listener);
    }


    /**
     * @param areas    It's an optional Area Summary - if it is null, then will generate a new AreaControlSummary
     *                 and will fill it in with data and then will return it
     */
    public static AreaControlSummary parseTheAreas(SitesFromDbModel site, Response response, AreaControlSummary areas) {
        // Passing an existing summary lets a refresh update the same models in place; when
        // response.data is null or empty, the summary is returned untouched.
        AreaControlSummary areaControlSummary = areas != null ? areas : new AreaControlSummary();

        if (!TextUtils.isEmpty(response.data)) {
            try {
                JSONObject jsonObject = new JSONObject(response.data);
                JSONArray jsonArray = jsonObject.getJSONArray("Areas");

                // The panel language is looked up once per reply and used for every area label.
                final PanelLanguage panelLanguage = GeneralSettingsManager.getPanelLanguage(ApplicationController.getInstance(), site);
                int openZonesTotal = 0;
                // areaState is scratch only: every branch below assigns it before setAreaState, so
                // no value carries over from one entry to the next.
                int areaState = 0;

                // Models are kept only when the list already holds exactly one per area. For
                // example, 3 stored models and 4 areas in the reply discard all 3 and build 4 new
                // ones, while 3 and 3 updates the same objects, so fields the reply omits keep
                // their old values.
                if (areaControlSummary.getAreaControlModelArrayList() == null || areaControlSummary.getAreaControlModelArrayList().size() != jsonArray.length()) {
                    areaControlSummary.setAreaControlModelArrayList(new ArrayList<AreaControlModel>());
                }

                for (int index = 0; index < jsonArray.length(); index++) {
                    AreaControlModel areaControlModel = null;
                    int areaIndex;
                    try {
                        // Pairing is by position only, so the model at index i takes entry i's
                        // data whatever id it held before.
                        if (areaControlSummary.getAreaControlModelArrayList().size() > index)
                            areaControlModel = areaControlSummary.getAreaControlModelArrayList().get(index);
                        areaIndex = index;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        areaIndex = 0;
                    }
                    // Reached when the list was just rebuilt or is shorter than the reply; the
                    // model is appended before the per-entry try, so the list ends with one model
                    // per entry even if parsing that entry fails.
                    if (areaControlModel == null) {
                        areaControlModel = new AreaControlModel();
                        areaControlSummary.getAreaControlModelArrayList().add(areaControlModel);
                        areaIndex = areaControlSummary.getAreaControlModelArrayList().size() - 1;
                    }
                    try {
                        // A missing Id or Label key leaves the model's old value; a non-numeric Id
                        // makes getInt throw and skips the rest of this entry.
                        if (jsonArray.getJSONObject(index).has("Id")) {
                            int areaId = jsonArray.getJSONObject(index).getInt("Id");
                            areaControlModel.setAreaId(areaId);
                        }
                        if (jsonArray.getJSONObject(index).has("Label")) {
                            final String areaLabel = jsonArray.getJSONObject(index).getString("Label");
                            // The callback may fire later. It writes into this model directly, which
                            // is dropped from the summary if the list is rebuilt meanwhile.
                            final AreaControlModel finalAreaModel = areaControlModel;
                            // The name is set at once to the translated text if one is known, else
                            // to the original label. The listener later overwrites it only for a
                            // new translation whose source text still equals this label.
                            areaControlModel.setAreaName(LabelTranslationManager.getInstance().addTranslatable(areaLabel, panelLanguage, new LabelTranslationManager.OnTranslateFinishListener() {
                                @Override
                                public void onTranslationFinish(LabelTranslationManager labelTranslationInstance, LabelTranslationManager.Translatable translatable, boolean isNewTranslation) {
                                    if (isNewTranslation && translatable != null && translatable.getText() != null && translatable.getText().equals(areaLabel)) {
                                        finalAreaModel.setAreaName(translatable.getTranslatedText());
                                    }
                                }
                            }).getTranslatedOrOriginal());
                        }
                        // Open-zone counts are not read from the reply: the model's current count
                        // is written back unchanged and summed, so the total reflects counts
                        // already stored on these models.
                        int openZonesNumber = areaControlModel.getOpenZonesCount();
                        areaControlModel.setOpenZonesCount(openZonesNumber);
                        openZonesTotal = openZonesTotal + openZonesNumber;
                        // With no Status key, alarm, exit delay and arming state keep their
                        // previous values on a reused model. Once Status is present, InAlarm and
                        // InExitDelay must both exist, or getBoolean throws and the rest of the
                        // entry is skipped.
                        if (jsonArray.getJSONObject(index).has("Status")) {
                            if (jsonArray.getJSONObject(index).getJSONObject("Status").getBoolean("InAlarm")) {
                                areaControlModel.setInAlarm(true);
                            } else areaControlModel.setInAlarm(false);
                            if (jsonArray.getJSONObject(index).getJSONObject("Status").getBoolean("InExitDelay"))
                                areaControlModel.setDelay(true);
                            else areaControlModel.setDelay(false);

                            // An object ArmingLevel is checked in the order Full, Stay, Instant,
                            // Force, so the first true flag wins. For example, Full false and Stay
                            // true gives STAY without reading Instant; a flag missing before the
                            // first true one throws, and setAreaState is not reached.
                            if (jsonArray.getJSONObject(index).has("Status") && jsonArray.getJSONObject(index).getJSONObject("Status").has("ArmingLevel") && jsonArray.getJSONObject(index).getJSONObject("Status").get("ArmingLevel") instanceof JSONObject) {
                                if (jsonArray.getJSONObject(index).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Full")) {
                                    areaState = ConstantsData.areaArmingStatus.ARM.getValue();
                                } else if (jsonArray.getJSONObject(index).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Stay")) {
                                    areaState = ConstantsData.areaArmingStatus.STAY.getValue();
                                } else if (jsonArray.getJSONObject(index).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Instant")) {
                                    areaState = ConstantsData.areaArmingStatus.INSTANT.getValue();
                                } else if (jsonArray.getJSONObject(index).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Force")) {
                                    areaState = ConstantsData.areaArmingStatus.FORCE.getValue();
                                } else {
                                    // Only a disarmed area reports alarm memory: AlarmInMemory
                                    // true turns DISARM into ALARMINMEMORY, and a missing
                                    // AlarmInMemory key throws here.
                                    areaState = ConstantsData.areaArmingStatus.DISARM.getValue();
                                    if (jsonArray.getJSONObject(index).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                        areaState = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                                    }
                                }

                            } else if (jsonArray.getJSONObject(index).has("Status") && jsonArray.getJSONObject(index).getJSONObject("Status").has("ArmingLevel") && jsonArray.getJSONObject(index).getJSONObject("Status").get("ArmingLevel") instanceof String) {
                                // String levels are compared case-insensitively, and each
                                // Preparing form maps like its final level; for example,
                                // "PreparingStay" lowercases to "preparingstay" and yields STAY.
                                String areaStatus = jsonArray.getJSONObject(index).getJSONObject("Status").getString("ArmingLevel");
                                // The string level is mapped whether or not a Label is present.
                                {
                                    if (areaStatus.toLowerCase().equals("normal") || areaStatus.toLowerCase().equals("PreparingNormal".toLowerCase())) {
                                        areaState = ConstantsData.areaArmingStatus.ARM.getValue();
                                    } else if (areaStatus.toLowerCase().equals("force") || areaStatus.toLowerCase().equals("PreparingForce".toLowerCase())) {
                                        areaState = ConstantsData.areaArmingStatus.FORCE.getValue();
                                    } else if (areaStatus.toLowerCase().equals("stay") || areaStatus.toLowerCase().equals("PreparingStay".toLowerCase())) {
                                        areaState = ConstantsData.areaArmingStatus.STAY.getValue();
                                    } else if (areaStatus.toLowerCase().equals("instant") || areaStatus.toLowerCase().equals("PreparingInstant".toLowerCase())) {
                                        areaState = ConstantsData.areaArmingStatus.INSTANT.getValue();
                                    } else if (areaStatus.toLowerCase().equals("sleep") || areaStatus.toLowerCase().equals("PreparingSleep".toLowerCase())) {
                                        areaState = ConstantsData.areaArmingStatus.SLEEP.getValue();
                                    } else {
                                        // Any unlisted text falls back to DISARM, or to
                                        // ALARMINMEMORY when AlarmInMemory is true.
                                        areaState = ConstantsData.areaArmingStatus.DISARM.getValue();
                                        if (jsonArray.getJSONObject(index).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                            areaState = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                                        }
                                    }
                                }

                            } else {
                                // An ArmingLevel that is absent or of another JSON type, such as a
                                // number, counts as disarmed.
                                areaState = ConstantsData.areaArmingStatus.DISARM.getValue();
                            }
                            areaControlModel.setAreaState(areaState);
                        }
                        // The panic flags are read only to validate the JSON; their values are not used
                        if (jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").has("Fire") && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getAreaId() == jsonArray.getJSONObject(index).getInt("Id")) {
                            jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").getBoolean("Fire");
                        }
                        if (jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").has("Medical") && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getAreaId() == jsonArray.getJSONObject(index).getInt("Id")) {
                            jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").getBoolean("Medical");
                        }
                        if (jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").has("Emergency") && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getAreaId() == jsonArray.getJSONObject(index).getInt("Id")) {
                            jsonArray.getJSONObject(index).getJSONObject("Options").getJSONObject("Panic").getBoolean("Emergency");
                        }

                    } catch (Exception e) {
                        // A failure in one entry leaves that model partly updated, and the loop
                        // moves on to the next entry.
                        e.printStackTrace();
                    }
                }

                // The area count is the reply's array length, which equals the list size, since
                // one model exists per entry.
                areaControlSummary.setAreasTotalNumber(jsonArray.length());
                areaControlSummary.setOpenZonesTotal(openZonesTotal);
            } catch (Exception ex) {
            }
        }
        // When the reply is not valid JSON or lacks "Areas", the outer catch swallows the error
        // and the summary is returned with its totals unchanged.
        return areaControlSummary;
    }
}
