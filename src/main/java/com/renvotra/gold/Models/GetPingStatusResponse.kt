/*
 * Turns the area status array from a panel's ping reply into AreaControlModel entries and stores
 * them in RuntimeStatusManager for the site. parseTheAreas walks the array once and reads Id,
 * Label and the nested Status object for each entry. It maps the arming level to a
 * ConstantsData.areaArmingStatus value. It replaces each label with its translation in the site's
 * panel language, and a listener updates the name if a translation finishes later. The returned
 * GetPingStatusResponse only says which site and camera were parsed, and its arm counters stay at
 * zero.
 */
package com.renvotra.gold.Models

import com.renvotra.ApplicationController
import com.renvotra.gold.Constants.ConstantsData
import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetPingStatusResponse {

    /// <summary>
    /// Output Values parsed
    /// </summary>
    var siteNumber: Int = 0
    /**
     * Set from the cameraIndex argument, not from the JSON.
     */
    var cameraNumber: Int = 0
    /**
     * parseTheAreas always writes 0 here and to the two counters below; the state of each area
     * goes to RuntimeStatusManager instead.
     */
    var armStatus: Int = 0
    var armedCount: Int = 0
    var disArmedCount: Int = 0

    companion object {

        /// <summary>
        /// Parse the areas of a site from the area status array and store them in RuntimeStatusManager
        /// </summary>
        /// <param name="jsonArrayAreaStatus">Area status entries</param>
        /// <returns>Response holding the site and camera numbers</returns>
        @JvmStatic
        fun parseTheAreas(site: SitesFromDbModel?, cameraIndex: Int, cameraType: ModuleType?, jsonArrayAreaStatus: JSONArray): GetPingStatusResponse {
            val res = GetPingStatusResponse()
            val list = ArrayList<AreaControlModel>()

            // Looked up once per call and shared by the translation request of every area below.
            val panelLanguage = GeneralSettingsManager.getPanelLanguage(ApplicationController.getInstance(), site)

            // An empty array still reaches the store below, so the stored list for the site
            // becomes empty.
            for (i in 0 until jsonArrayAreaStatus.length()) {
                // Each entry has its own try, so a JSONException in one area drops only that area
                // and the loop goes on to the next.
                try {

                    val areaDetails = AreaControlModel()
                    // Id and Label are optional; when they are absent, the fields keep the
                    // defaults AreaControlModel starts with.
                    if (jsonArrayAreaStatus.getJSONObject(i).has("Id"))
                        areaDetails.areaId = jsonArrayAreaStatus.getJSONObject(i).getInt("Id")

                    if (jsonArrayAreaStatus.getJSONObject(i).has("Label"))
                        areaDetails.areaName = jsonArrayAreaStatus.getJSONObject(i).getString("Label")

                    areaDetails.openZonesCount = areaDetails.openZonesCount


                    // Without a Status object, isInAlarm, isDelay and areaState are left untouched
                    // for this area.
                    if (jsonArrayAreaStatus.getJSONObject(i).has("Status")) {
                        // getBoolean throws when InAlarm or InExitDelay is missing or not a
                        // boolean, which sends the whole entry to the catch and leaves it out of
                        // the list.
                        if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InAlarm"))
                            areaDetails.isInAlarm = true
                        if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InExitDelay"))
                            areaDetails.isDelay = true
                        // ArmingLevel comes in two shapes, an object of boolean flags or a single
                        // string; any other shape, or no ArmingLevel at all, gives DISARM.
                        areaDetails.areaState = when {
                            // Flags are tested in the order Full, Stay, Instant, Force, and the
                            // first true one wins, so {Full:false, Stay:true, Force:true} yields
                            // STAY; a flag that is reached but missing throws and drops the entry.
                            jsonArrayAreaStatus.getJSONObject(i).has("Status") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") is JSONObject -> when {
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Full") -> ConstantsData.areaArmingStatus.ARM.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Stay") -> ConstantsData.areaArmingStatus.STAY.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Instant") -> ConstantsData.areaArmingStatus.INSTANT.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Force") -> ConstantsData.areaArmingStatus.FORCE.value
                                else -> if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory"))
                                    ConstantsData.areaArmingStatus.ALARMINMEMORY.value
                                else
                                    ConstantsData.areaArmingStatus.DISARM.value
                            }
                            // Strings compare without regard to case, and each level also accepts
                            // its Preparing form, so "PREPARINGstay" and "Stay" both give STAY;
                            // SLEEP can only come from this string form.
                            jsonArrayAreaStatus.getJSONObject(i).has("Status") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") is String -> when {
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "normal".lowercase() || jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "PreparingNormal".lowercase() -> ConstantsData.areaArmingStatus.ARM.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "force".lowercase() || jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "PreparingForce".lowercase() -> ConstantsData.areaArmingStatus.FORCE.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "stay".lowercase() || jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "PreparingStay".lowercase() -> ConstantsData.areaArmingStatus.STAY.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "instant".lowercase() || jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "PreparingInstant".lowercase() -> ConstantsData.areaArmingStatus.INSTANT.value
                                jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "sleep".lowercase() || jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel").lowercase() == "PreparingSleep".lowercase() -> ConstantsData.areaArmingStatus.SLEEP.value
                                else -> if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory"))
                                    ConstantsData.areaArmingStatus.ALARMINMEMORY.value
                                else
                                    ConstantsData.areaArmingStatus.DISARM.value
                            }
                            else -> ConstantsData.areaArmingStatus.DISARM.value
                        }
                    }

                    // translatedOrOriginal gives the name to show right away. If the translation
                    // finishes later with new text, the listener swaps it in, but only while
                    // areaName still equals the source text, so a name that has changed since is
                    // not overwritten.
                    areaDetails.areaName = LabelTranslationManager.getInstance().addTranslatable(areaDetails.areaName, panelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            if (newTranslation && translatable != null) {
                                val text = translatable.text
                                if (text != null) {
                                    if (text == areaDetails.areaName) {
                                        areaDetails.areaName = translatable.translatedText
                                    }
                                }
                            }
                        }
                    }).translatedOrOriginal

                    list.add(areaDetails)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // Stored under the site's areaListIdentifier, which is null when site is null; the
            // list holds only the entries that parsed without error.
            RuntimeStatusManager.getInstance().areaFromPingStatus[site?.areaListIdentifier] = list

            // -1 marks a call made without a site.
            res.siteNumber = site?.siteIndex ?: -1
            res.cameraNumber = cameraIndex
            res.armStatus = 0
            res.armedCount = 0
            res.disArmedCount = 0
            return res
        }
    }
}
