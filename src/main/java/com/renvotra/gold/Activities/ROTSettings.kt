/*
 * Shows and edits a camera's trigger-zone settings as three rows: A, B and C. Row A is the
 * camera's own zone, and rows B and C are other zones the user picks. On start, the activity reads
 * the camera's config with CameraRequestGetConfig and fills the rows through setSwitches and
 * setZones78. Editing row B or C fetches the zone list, shows it in a dialog and writes the choice
 * back through setNewZone. Saving builds a RotSetSettingModel in RuntimeStatusManager, sends it,
 * reads the config again, stores it on the camera and leaves. zoneChangeChosen picks which row an
 * edit acts on, and zoneNumber1..3 hold each row's zone id, where 0 means empty.
 */
package com.renvotra.gold.Activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.renvotra.gold.Adapters.ZonesLVAdapter
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.Models.RotSetSettingModel
import com.renvotra.gold.Models.RotZoneModel
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.ZoneModelFromServer
import com.renvotra.gold.R
import com.renvotra.gold.getInt
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.CameraRequestGetConfig
import com.renvotra.gold.volley.CameraRequestGetZones
import com.renvotra.gold.volley.CameraRequestSetConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen state lives in fields shared by the server callbacks, the dialog and the click handlers.
 * Every view field is read with !!, so it may only be used after initVar has run.
 */
class ROTSettings : InsightBaseActivity() {

    /**
     * Arm checkbox for row A. It is always checked and disabled; nothing the user does changes it.
     */
    private var armCb1: CheckBox?=null
    private var armCb2: CheckBox?=null
    private var armCb3: CheckBox?=null
    /**
     * Disarm checkbox for row A. setSwitches enables it from camera.isRotEnabled, and
     * saveParamsToManager copies its state into both isSelfROT and isRomEnabled.
     */
    private var disarmCb1: CheckBox?=null
    private var disarmCb2: CheckBox?=null
    private var disarmCb3: CheckBox?=null
    /**
     * Row name views show text such as "# 7 Hall". On save, getZoneLabelFromZoneText parses this
     * text back to get the label.
     */
    private var rotZoneName1:TextView?=null
    private var rotZoneName2:TextView?=null
    private var rotZoneName3:TextView?=null

    /**
     * Row that the next setNewZone or clearZoneSelection call acts on: 2 is row B and 3 is row C.
     * Any other value makes both of those methods do nothing for rows B and C. fireEditZone, the
     * delete buttons and the duplicate checks set it.
     */
    private var zoneChangeChosen:Int=0

    /**
     * Zone id shown in each row, where 0 means no zone. The checkbox listeners, the duplicate
     * checks and saveParamsToManager all test these values.
     */
    private var zoneNumber1:Int=0
    private var zoneNumber2:Int=0
    private var zoneNumber3:Int=0

    /**
     * Index into chosenSite.cameraFromSwanModelArrayList. It falls back to -1 when the intent has
     * no "cameraNumber" extra, and every method uses it to index that list.
     */
    internal var cameraNumber = -1
    /**
     * Created anew by each openZonesDialog call. setNewZone dismisses it with !!, so setNewZone
     * must only run from the dialog's list.
     */
    private  var  triggerSelectionDialog: Dialog?=null
    /**
     * Assigned in actionBarInit. Reading it before generalInit has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var chosenSite: SitesFromDbModel
    /**
     * Language passed to every LabelTranslationManager.addTranslatable call on this screen.
     */
    private lateinit var sitePanelLanguage: PanelLanguage


    /**
     * The order of these steps matters. cameraNumber must be read before generalInit, because
     * actionBarInit uses it to build the title. generalInit must set chosenSite before
     * launchROTSettingsServer reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rot_settings)
        allowKickOut()
        if (intent != null) {
            cameraNumber = intent.getIntExtra("cameraNumber", -1)
        }
        generalInit()
        launchROTSettingsServer()

    }

    /**
     * actionBarInit runs first because it assigns chosenSite. initVar binds the views. Rows B and
     * C then get placeholder text, which setSwitches replaces when the server returns zones.
     */
    private fun generalInit() {
        actionBarInit()
        initVar()
        (findViewById<View>(R.id.headerDisarm) as TextView).text = TranslationManager.getString(R.string.Disarm)
        (findViewById<View>(R.id.headerArm) as TextView).text = TranslationManager.getString(R.string.Arm)

        (findViewById<View>(R.id.rot_zone_name_2) as TextView).text = TranslationManager.getString(R.string.zone_b_selection)
        (findViewById<View>(R.id.rot_zone_name_3) as TextView).text = TranslationManager.getString(R.string.zone_c_selection)

        (findViewById<View>(R.id.rot_zones_save_changes_btn) as TextView).text = TranslationManager.getString(R.string.layout_save)
        (findViewById<View>(R.id.rot_zones_cancel_changes_btn) as TextView).text = TranslationManager.getString(R.string.Cancel)
    }

    /**
     * Dims the screen and shows the spinner. Each server callback calls hideProgress once a
     * response arrives.
     */
    fun showProgress() {
        findViewById<View>(R.id.bac_dim_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.settings_pb).visibility = View.VISIBLE
    }

    /**
     * Removes the overlay shown by showProgress.
     */
    fun hideProgress() {
        findViewById<View>(R.id.bac_dim_layout).visibility = View.GONE
        findViewById<View>(R.id.settings_pb).visibility = View.GONE
    }


    //*******************************************************************************************//
    // ************** Get ROT Settings ************** //
    //*******************************************************************************************//
    private fun launchROTSettingsServer() {
        // Loads the current config. On success the rows are filled; on any other result a
        // connection toast is shown.
        showProgress()
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
        val cameraRequestGetConfig = CameraRequestGetConfig(camera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // The response can arrive after the activity has started finishing, so the UI is
                // left alone in that case.
                if (!isFinishing) {
                    hideProgress()

                    // A missing or unreadable Result-Code header becomes -1, and only 0 counts as
                    // success. For example, no header gives -1, which shows the toast.
                    val result = getInt(response.getHeader("Result-Code"), -1)
                    if (result == 0) {
                        setSwitches(response.data)
                    } else {
                        setInsiteToastMessage(R.string.settings_activity_connection_problem)
                    }
                }
            }
        })
        cameraRequestGetConfig.requestGetRot().execute(this)

    }

    //*******************************************************************************************//
    // ************** Actionbar ************** //
    //*******************************************************************************************//
    private fun actionBarInit() {
        // Sets chosenSite and sitePanelLanguage. Every method that follows depends on both.
        setActionBar(R.layout.ab_general_layout)
        chosenSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        sitePanelLanguage = GeneralSettingsManager.getActualPanelLanguage(applicationContext, chosenSite)
        val tvTitleOfPage = findViewById<View>(R.id.tv_title_of_page) as TextView
        // The title reads "<siteLabel> - <displayZoneName>". The value returned now is shown at
        // once, and the listener replaces it when onTranslationFinish fires.
        val tvTranslated: String = LabelTranslationManager.getInstance().addTranslatable(
                "${chosenSite.siteLabel} - ${chosenSite.cameraFromSwanModelArrayList[cameraNumber].displayZoneName}", sitePanelLanguage,
                object : LabelTranslationManager.OnTranslateFinishListener {
                    override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                        tvTitleOfPage.text = translatable!!.translatedOrOriginal!!
                    }
                }).translatedOrOriginal!!
        tvTitleOfPage.text = tvTranslated
    }

    /**
     * Stops the user from leaving a row B or C checkbox checked while that row has no zone. The
     * click has already toggled the box, so the listener unchecks it and shows a toast. Row A
     * needs no such guard because initVar disables its checkboxes.
     */
    private fun setOnclickListeners() {
        armCb2!!.setOnClickListener {
            if (zoneNumber2 == 0) {
                setInsiteToastMessage(R.string.please_first_select_a_zone)
                armCb2!!.isChecked = false
            }
        }
        disarmCb2!!.setOnClickListener {
            if (zoneNumber2 == 0) {
                setInsiteToastMessage(R.string.please_first_select_a_zone)
                disarmCb2!!.isChecked = false
            }
        }
        armCb3!!.setOnClickListener {
            if (zoneNumber3 == 0) {
                setInsiteToastMessage(R.string.please_first_select_a_zone)
                armCb3!!.isChecked = false
            }
        }
        disarmCb3!!.setOnClickListener {
            if (zoneNumber3 == 0) {
                setInsiteToastMessage(R.string.please_first_select_a_zone)
                disarmCb3!!.isChecked = false
            }
        }
    }

    /**
     * The checkboxes must be bound before setOnclickListeners, which dereferences them with !!.
     */
    private fun initVar(){
        armCb1= (findViewById<View>(R.id.arm_cb_1) as CheckBox?)
        disarmCb1= (findViewById<View>(R.id.disarm_cb_1) as CheckBox?)
        armCb2= (findViewById<View>(R.id.arm_cb_2) as CheckBox?)
        disarmCb2= (findViewById<View>(R.id.disarm_cb_2) as CheckBox?)
        armCb3= (findViewById<View>(R.id.arm_cb_3) as CheckBox?)
        disarmCb3= (findViewById<View>(R.id.disarm_cb_3) as CheckBox?)
        setOnclickListeners()

        // Each delete button sets the target row and then resets it to placeholder text, zone 0
        // and both checkboxes unchecked.
        val rotZoneDeleteBtn2 = findViewById<View>(R.id.zone_item_delete_btn2) as ImageButton
        val rotZoneDeleteBtn3 = findViewById<View>(R.id.zone_item_delete_btn3) as ImageButton

        rotZoneName1= findViewById<View>(R.id.rot_zone_name_1) as TextView?
        rotZoneName2= findViewById<View>(R.id.rot_zone_name_2) as TextView?
        rotZoneName3= findViewById<View>(R.id.rot_zone_name_3) as TextView?

        armCb1!!.isEnabled = false
        // Row A starts disabled. setSwitches may later enable its disarm box from
        // camera.isRotEnabled.
        disarmCb1!!.isEnabled = false

        rotZoneDeleteBtn2.setOnClickListener {
            zoneChangeChosen = 2
            clearZoneSelection()
        }

        rotZoneDeleteBtn3.setOnClickListener {
            zoneChangeChosen = 3
            clearZoneSelection()
        }

    }

    //*******************************************************************************************//
    // ************** Set Env Rom states ************** //
    //*******************************************************************************************//
    private fun startRomSettings() {
        // Sends requestSetRom for the camera. refreshGetZonesAfterChange calls this only when
        // camera.isRotEnabled is true, and the listener does nothing with the response.
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
        val cameraRequestSetConfig = CameraRequestSetConfig(camera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!isFinishing) {
                }

            }
        })
        cameraRequestSetConfig.requestSetRom(camera).execute(this@ROTSettings)
    }
    //*******************************************************************************************//
    // ************** show ROT Settings ************** //
    //*******************************************************************************************//
    private fun setSwitches(settingsRotSuccessParam: String) {
        // Expects a body of the form
        // {"Rot":{"Zones":[{"Id":..,"Arm":{"Enabled":..},"Disarm":{"Enabled":..}}]}}. The zone
        // whose Id equals the camera's zoneNumber goes to row A; the others fill row B and then
        // row C in array order. For example, with the camera on zone 5 and Ids [3, 5, 7], zone 3
        // goes to row B, 5 to row A and 7 to row C. A fourth non-matching zone would get index 3,
        // and setZones78 has no branch for that index.
        try {
            val jsonParamsObject = JSONObject(settingsRotSuccessParam)
            // Index of the next non-trigger zone row (1 = zone B, 2 = zone C)
            var nextZoneIndex = 1

            if (jsonParamsObject.has("Rot") && jsonParamsObject.getJSONObject("Rot").has("Zones")) {
                val zones = jsonParamsObject.getJSONObject("Rot").getJSONArray("Zones")
                val numberOfZones = zones.length()
                for (i in 0 until numberOfZones) {
                    val zoneId = zones.getJSONObject(i).getInt("Id")
                    if (zoneId == chosenSite.cameraFromSwanModelArrayList[cameraNumber].zoneNumber) {
                        setZones78(zones.getJSONObject(i), 0)
                    } else {
                        setZones78(zones.getJSONObject(i), nextZoneIndex)
                        nextZoneIndex++
                    }
                }
            } else {
                // With no "Rot"/"Zones" in the body, only row A is filled, from the camera model.
                // Rows B and C keep their placeholders.
                val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                armCb1!!.isChecked = true
                armCb1!!.isEnabled = false
                disarmCb1!!.isEnabled = camera.isRotEnabled
                disarmCb1!!.isChecked = camera.isRomEnabled

                // Reads the same RuntimeStatusManager site that actionBarInit stored in
                // chosenSite.
                zoneNumber1 = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.cameraFromSwanModelArrayList[cameraNumber].zoneNumber
                // Builds "#<n> <label>", or "# <label>" when the zone is 0. For example, zone 4
                // named "Door" gives "#4 Door", with no space after "#". getZoneLabelFromZoneText
                // accepts both forms.
                if (!TextUtils.isEmpty(camera.zoneName)) {
                    var textToShow = "#"
                    textToShow += if (zoneNumber1 == 0) "" else zoneNumber1.toString()
                    textToShow += " "
                    rotZoneName1!!.text =
                            textToShow + LabelTranslationManager.getInstance().addTranslatable(
                            camera.zoneName, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            rotZoneName1!!.text = textToShow + translatable!!.translatedOrOriginal!!
                        }
                    }).translatedOrOriginal!!
                }

            }
        } catch (e: JSONException) {
            // A malformed body leaves the rows as they were. setZones78 catches its own errors
            // inside each row.
            e.printStackTrace()
        }

    }
    /**
     * Index 0 fills row A from the camera model only and never reads the zone JSON. Index 1 fills
     * row B and index 2 fills row C, both from the zone JSON. Any other index is ignored.
     */
    private fun setZones78(zone: JSONObject, zoneIndex: Int) {
        when(zoneIndex){
            0 ->{
                try {
                    val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                    armCb1!!.isChecked = true// Always checked and not taken from the server
                    armCb1!!.isEnabled = false

                    // Both values come from the camera model, not from the server's Disarm flag.
                    disarmCb1!!.isEnabled = camera.isRotEnabled
                    disarmCb1!!.isChecked = camera.isRomEnabled

                    zoneNumber1 = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.cameraFromSwanModelArrayList[cameraNumber].zoneNumber
                    // The text is first set to "# <label>" and then, for a nonzero zone, replaced
                    // with "# <n> <label>". For example, zone 4 named "Door" ends as "# 4 Door".
                    if (camera.zoneName != "") {
                        rotZoneName1!!.text = "# " + LabelTranslationManager.getInstance().addTranslatable(
                                camera.zoneName, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                                rotZoneName1!!.text = "# " + translatable!!.translatedOrOriginal!!
                            }
                        }).translatedOrOriginal!!
                    }
                    if (zoneNumber1 != 0){
                        if (camera.zoneName != "") {
                            rotZoneName1!!.text = "# $zoneNumber1 " + (LabelTranslationManager.getInstance().addTranslatable(
                                    camera.zoneName, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                                override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                                    rotZoneName1!!.text = "# $zoneNumber1 " + translatable!!.translatedOrOriginal!!
                                }
                            }).translatedOrOriginal!!)

                        }
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
            1 ->{
                try {
                    val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                    // getJSONObject and getBoolean throw when a key is missing. Fields set before
                    // the failing line keep their new values. For example, if "Disarm" is missing,
                    // armCb2 is already updated but zoneNumber2 keeps its old value.
                    armCb2!!.isChecked = zone.getJSONObject("Arm").getBoolean("Enabled")
                    disarmCb2!!.isEnabled = camera.isRotEnabled
                    disarmCb2!!.isChecked = zone.getJSONObject("Disarm").getBoolean("Enabled")
                    zoneNumber2 = zone.getInt("Id")

                    // The label comes from InsightBaseActivity.locateZoneLabel for the id, not
                    // from the zone JSON.
                    if (zoneNumber2 != 0) {
                        rotZoneName2!!.text = "# $zoneNumber2 " + (LabelTranslationManager.getInstance().addTranslatable(
                                InsightBaseActivity.locateZoneLabel(zoneNumber2), sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                                rotZoneName2!!.text = "# $zoneNumber2 " + translatable!!.translatedOrOriginal!!
                            }
                        }).translatedOrOriginal!!)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            2 -> try {
                val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                armCb3!!.isChecked = zone.getJSONObject("Arm").getBoolean("Enabled")
                disarmCb3!!.isEnabled = camera.isRotEnabled
                disarmCb3!!.isChecked = zone.getJSONObject("Disarm").getBoolean("Enabled")
                zoneNumber3 = zone.getInt("Id")

                // Row C must not repeat row B's zone. When they match, row C is reset, which
                // overrides the checkbox values just read. For example, if both rows are 7, row C
                // becomes the placeholder with zone 0. The check also matches when both rows are
                // 0; row C is then simply reset.
                when {
                    zoneNumber3 == zoneNumber2 -> {
                        zoneChangeChosen = 3
                        clearZoneSelection()
                    }
                    zoneNumber3 != 0 -> {
                        rotZoneName3!!.text = "# $zoneNumber3 " + (LabelTranslationManager.getInstance().addTranslatable(
                                InsightBaseActivity.locateZoneLabel(zoneNumber3), sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                                rotZoneName3!!.text = "# $zoneNumber3 " + translatable!!.translatedOrOriginal!!
                            }
                        }).translatedOrOriginal!!)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }
    //*******************************************************************************************//
    // ************** Get Zones dialog ************** //
    //*******************************************************************************************//
    private fun parseZonesParams(param: String): ArrayList<ZoneModelFromServer> {
        // Expects {"Zones":[{"Id":..,"Label":..,"Assignment":..}]}. Only entries that have an
        // Assignment that is not 0 are kept. For example,
        // [{Id:1,Assignment:0},{Id:2,Assignment:3,Label:"Hall"}] gives one entry, ("Hall", 2). A
        // JSONException part way through returns the entries collected so far, and an unparseable
        // body returns an empty list.
        val zonesList = ArrayList<ZoneModelFromServer>()
        try {
            val jsonParamsObject = JSONObject(param)
            if (jsonParamsObject.has("Zones")) {
                val zones = jsonParamsObject.getJSONArray("Zones")
                for (i in 0 until zones.length()) {
                    if (zones.getJSONObject(i).has("Assignment")){
                        if (zones.getJSONObject(i).getInt("Assignment") != 0){
                            var zoneLabel = zones.getJSONObject(i).getString("Label")
                            var zoneId = zones.getJSONObject(i).getInt("Id")
                            zonesList.add(ZoneModelFromServer(zoneLabel, zoneId))
                        }
                    }

                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return zonesList
    }


    /**
     * Builds the zone picker for the row chosen in fireEditZone. This method changes the caller's
     * list in place.
     */
    private fun openZonesDialog(zoneModelFromServers: ArrayList<ZoneModelFromServer>) {
        triggerSelectionDialog = Dialog( this)
        triggerSelectionDialog!!.setTitle(TranslationManager.getString(R.string.settings_activity_choose_zone))
        triggerSelectionDialog!!.setContentView(R.layout.rot_zones_alert_layout)
        val zonesLV = triggerSelectionDialog!!.findViewById(R.id.rot_zones_lv) as ListView



        // The camera's own trigger zone can't be selected
        for (i in zoneModelFromServers.size - 1 downTo 0){
            // The loop walks backwards so that removeAt does not shift entries not yet visited.
            // For example, with zones [5, 3, 5] and the camera on 5, it removes index 2 and then
            // index 0, leaving [3].
            if (zoneModelFromServers[i].zoneNumber == chosenSite.cameraFromSwanModelArrayList[cameraNumber].zoneNumber){
                zoneModelFromServers.removeAt(i)
            }
        }
        // The click position maps into the same filtered list the adapter shows, so the positions
        // line up.
        zonesLV.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            setNewZone(zoneModelFromServers[position].zoneLabel, zoneModelFromServers[position].zoneNumber)
        }

        val zonesAdapter = ZonesLVAdapter(this@ROTSettings, R.layout.zones_item_layout, zoneModelFromServers)
        zonesLV.adapter = zonesAdapter
        triggerSelectionDialog!!.show()
        // fireEditZone disabled every row; rows B and C are enabled again here, while row A stays
        // disabled.
        findViewById<View>(R.id.zone_rel_lay_a).isEnabled = false
        findViewById<View>(R.id.zone_rel_lay_b).isEnabled = true
        findViewById<View>(R.id.zone_rel_lay_c).isEnabled = true
    }
    //*******************************************************************************************//
    // ************** After marking zone from zones dialog ************** //
    //*******************************************************************************************//
    private fun setNewZone(newZoneLabel: String, newZoneNumber: Int) {

        // Writes the picked zone into the row named by zoneChangeChosen. An empty label or zone 0
        // leaves that row's text and number as they were, but the duplicate check still runs and
        // the dialog still closes.
        when (zoneChangeChosen){
            2 ->{
                if (newZoneLabel != "" && newZoneNumber != 0){
                    rotZoneName2!!.text = "# $newZoneNumber " + (LabelTranslationManager.getInstance().addTranslatable(
                            newZoneLabel, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            rotZoneName2!!.text = "# $newZoneNumber " + translatable!!.translatedOrOriginal!!
                        }
                    }).translatedOrOriginal!!)
                    zoneNumber2 = newZoneNumber
                }
                // Row B was just set, so if row C now holds the same zone, row C is cleared. For
                // example, picking 7 for row B while row C has 7 empties row C. zoneChangeChosen
                // stays at 3 afterwards.
                if(zoneNumber3 == zoneNumber2){
                    zoneChangeChosen = 3
                    clearZoneSelection()
                }
            }
            3 ->{
                if (newZoneLabel != "" && newZoneNumber != 0){
                    rotZoneName3!!.text = "# $newZoneNumber " + (LabelTranslationManager.getInstance().addTranslatable(
                            newZoneLabel, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            rotZoneName3!!.text = "# $newZoneNumber " + translatable!!.translatedOrOriginal!!
                        }
                    }).translatedOrOriginal!!)
                    zoneNumber3 = newZoneNumber
                }
                // The mirror case: picking row C's zone equal to row B's clears row B, and
                // zoneChangeChosen stays at 2.
                if(zoneNumber3 == zoneNumber2){
                    zoneChangeChosen = 2
                    clearZoneSelection()
                }
            }
        }
        triggerSelectionDialog!!.dismiss()

    }

    /**
     * Resets the row named by zoneChangeChosen. For rows B and C this means placeholder text, zone
     * 0 and both boxes unchecked. For row A, the text is rebuilt from the camera model, arm is set
     * checked and disarm unchecked; nothing shown here sets the value 1.
     */
    private fun clearZoneSelection() {

        when (zoneChangeChosen){
            1 ->{
                if (chosenSite.siteLabel != ""){
                    val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                    rotZoneName1!!.text = "# " + (LabelTranslationManager.getInstance().addTranslatable(
                            camera.zoneName, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            rotZoneName1!!.text = "# " + translatable!!.translatedOrOriginal!!
                        }
                    }).translatedOrOriginal!!)
                }
                // As in setZones78, a nonzero zone replaces the text with "# <n> <label>".
                if (zoneNumber1 != 0){
                    val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
                    rotZoneName1!!.text = "# $zoneNumber1 " + (LabelTranslationManager.getInstance().addTranslatable(
                            camera.zoneName, sitePanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                        override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                            rotZoneName1!!.text = "# $zoneNumber1 " + translatable!!.translatedOrOriginal!!
                        }
                    }).translatedOrOriginal!!)
                }
                armCb1!!.isChecked = true
                disarmCb1!!.isChecked = false

            }
            2 ->{
                rotZoneName2!!.text = TranslationManager.getString(R.string.zone_b_selection)
                zoneNumber2 = 0
                armCb2!!.isChecked = false
                disarmCb2!!.isChecked = false
            }
            3 ->{
                rotZoneName3!!.text = TranslationManager.getString(R.string.zone_c_selection)
                zoneNumber3 = 0
                armCb3!!.isChecked = false
                disarmCb3!!.isChecked = false
            }
        }
    }
    //*******************************************************************************************//
    // ************** Edit zone functions ************** //
    //*******************************************************************************************//
    fun fireEditZone(view: View) {
        // The progress overlay and the disabled rows block another edit until the zone list
        // response arrives. A view id other than row B or C leaves zoneChangeChosen unchanged, but
        // the request is still sent.
        showProgress()
        when(view.id){
            R.id.zone_rel_lay_b -> {
                zoneChangeChosen = 2
                findViewById<View>(R.id.zone_rel_lay_a).isEnabled = false
                findViewById<View>(R.id.zone_rel_lay_b).isEnabled = false
                findViewById<View>(R.id.zone_rel_lay_c).isEnabled = false
            }
            R.id.zone_rel_lay_c -> {
                zoneChangeChosen = 3
                findViewById<View>(R.id.zone_rel_lay_a).isEnabled = false
                findViewById<View>(R.id.zone_rel_lay_b).isEnabled = false
                findViewById<View>(R.id.zone_rel_lay_c).isEnabled = false
            }
        }
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
        val cameraRequestGetConfig = CameraRequestGetZones(camera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!isFinishing) {
                    hideProgress()

                    // Only a Result-Code of 0 opens the dialog. On failure, rows B and C are
                    // enabled again and row A stays disabled.
                    val result = getInt(response.getHeader("Result-Code"), -1)
                    if (result == 0) {
                        openZonesDialog(parseZonesParams(response.data))
                    } else {
                        findViewById<View>(R.id.zone_rel_lay_b).isEnabled = true
                        findViewById<View>(R.id.zone_rel_lay_c).isEnabled = true
                        setInsiteToastMessage(R.string.settings_activity_connection_problem)
                    }
                }
            }
        })
        cameraRequestGetConfig.execute(this@ROTSettings)
    }
    //*******************************************************************************************//
    // ************** Save Settings fire ************** //
    //*******************************************************************************************//
    fun saveROTSettings(view: View) {
        // The model must be in RuntimeStatusManager before sendParametersToServer reads it from
        // there.
        saveParamsToManager()
        sendParametersToServer()
    }
    //*******************************************************************************************//
    // ************** After Setting Params Do GetRot and descide // Do setRom** //
    //*******************************************************************************************//

    private fun refreshGetZonesAfterChange() {
        // Runs after the settings are sent. It reads the config again, stores it on the camera,
        // sends the separate setRom request when camera.isRotEnabled is true, and closes the
        // screen. On failure the screen stays open with a toast.
        showProgress()
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
        val cameraRequestGetConfig = CameraRequestGetConfig(camera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!isFinishing) {
                    hideProgress()

                    val result = getInt(response.getHeader("Result-Code"), -1)
                    if (result == 0) {

                        try {
                            val arrayListOfRotPiecesToServer = JSONObject()
                            // Wraps the body under "params". For example, {"Rot":{..}} is stored
                            // as {"params":{"Rot":{..}}}. Any exception here is ignored, and the
                            // old camera.rotSettingsJsonObject is kept.
                            arrayListOfRotPiecesToServer.put("params", JSONObject(response.data))
                            camera.rotSettingsJsonObject = arrayListOfRotPiecesToServer.toString()
                        }catch (e:Exception) {}

                        if (camera.isRotEnabled) {
                            startRomSettings()
                        }
                        // The screen closes without waiting for the response to startRomSettings.
                        onBackPressed()
                    } else {
                        setInsiteToastMessage(R.string.settings_activity_connection_problem)
                    }
                }
            }
        })
        cameraRequestGetConfig.requestGetRot().execute(this@ROTSettings)
    }
    //*******************************************************************************************//
    // ************** Save settings to manager ************** //
    //*******************************************************************************************//

    private fun saveParamsToManager() {
        // Builds exactly three RotZoneModel entries, in row order A, B, C. This also changes the
        // camera model directly before anything is sent.
        val rotSetSettingModel = RotSetSettingModel()
        val rotZoneModelList = ArrayList<RotZoneModel>()
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]

        // Both camera flags follow the row A disarm box. ROT_Enabled is 1 or 0 from
        // camera.isRotEnabled, which this screen never changes.
        camera.isSelfROT  = disarmCb1!!.isChecked
        camera.isRomEnabled  = disarmCb1!!.isChecked
        if (camera.isRotEnabled){
            rotSetSettingModel.setROT_Enabled(1)
        } else {
            rotSetSettingModel.setROT_Enabled(0)
        }

        var z1LabelString = getZoneLabelFromZoneText(zoneNumber1, rotZoneName1)
        // Row A always enters with 1 and 0 in the first two positions, whatever its checkboxes
        // show, and uses camera.zoneNumber rather than zoneNumber1.
        rotZoneModelList.add(RotZoneModel(1, 0, z1LabelString, camera.zoneNumber))
        val z2Arm = if (armCb2!!.isChecked) 1 else 0
        val z2Disarm = if (disarmCb2!!.isChecked) 1 else 0
        // An empty row enters with label "" and number 0. Its first two values still come from the
        // checkbox states.
        var z2LabelString = ""
        if (zoneNumber2 != 0) {
            z2LabelString = getZoneLabelFromZoneText(zoneNumber2, rotZoneName2)
        }
        rotZoneModelList.add(RotZoneModel(z2Arm, z2Disarm, z2LabelString, zoneNumber2))
        val z3Arm = if (armCb3!!.isChecked) 1 else 0
        val z3Disarm = if (disarmCb3!!.isChecked) 1 else 0
        var z3LabelString = ""
        if (zoneNumber3 != 0) {
            z3LabelString = getZoneLabelFromZoneText(zoneNumber3, rotZoneName3)
        }
        rotZoneModelList.add(RotZoneModel(z3Arm, z3Disarm, z3LabelString, zoneNumber3))

        rotSetSettingModel.rotZoneModelArrayList = rotZoneModelList
        // Stored where sendParametersToServer reads it.
        RuntimeStatusManager.getInstance().rotSetSettingModel = rotSetSettingModel
    }

    /**
     * The label is recovered from the displayed text. Characters at or below ' ' are trimmed from
     * both ends, a leading "#" and the spaces after it are dropped, then everything up to and
     * including the next space (the zone number) is dropped. For example, "#4 Door" and "# 4 Door"
     * give "Door". Text with no space after the number gives "". A zone number of 0 returns ""
     * without reading the view.
     */
    private fun getZoneLabelFromZoneText(zoneShowingNumber: Int, rotZoneNameTextView: TextView?): String {
        var startIndex = 0
        var endIndex: Int
        return if (zoneShowingNumber != 0) {
            val zoneLTtext = rotZoneNameTextView!!.text.toString() + ""
            endIndex = zoneLTtext.length - 1
            // Trim leading and trailing whitespace/control characters
            var okLabel = false
            // Two phases: startIndex first moves past characters <= ' ', then endIndex moves back
            // from the end the same way. Text that is all blank ends with startIndex past
            // endIndex, which gives an empty substring.
            while (startIndex <= endIndex) {
                var spaceOrInvisible = false
                val c: Char
                if (!okLabel) {
                    c = zoneLTtext[startIndex]
                    if (c <= ' ') spaceOrInvisible = true
                    if (!spaceOrInvisible) {
                        okLabel = true
                    } else {
                        startIndex++
                    }
                } else {
                    c = zoneLTtext[endIndex]
                    if (c <= ' ') spaceOrInvisible = true

                    if (spaceOrInvisible) {
                        endIndex--
                    } else {
                        break
                    }
                }
            }
            // For example, "  # 12 Front Door " trims to "# 12 Front Door", loses the "#" and
            // leading spaces to give "12 Front Door", and then yields "Front Door". The number in
            // the text is never compared with zoneShowingNumber.
            val zoneLabel = zoneLTtext.subSequence(startIndex, endIndex + 1).toString().removePrefix("#").trimStart()
            val indexSpace = zoneLabel.indexOf(" ")
            // Text with no space after the number, such as "#12", gives "".
            if (indexSpace > 0) {
                val zoneLabelString = zoneLabel.substring(indexSpace + 1)
                zoneLabelString
            } else {
                ""
            }
        } else {
            ""
        }
    }

    //*******************************************************************************************//
    // ************** Send params to server ************** //
    //*******************************************************************************************//
    private fun sendParametersToServer() {
        // Any response moves on to refreshGetZonesAfterChange; the Result-Code of this call is not
        // checked. That method shows the progress overlay again straight away.
        showProgress()
        val camera = chosenSite.cameraFromSwanModelArrayList[cameraNumber]
        val cameraRequestSetConfig = CameraRequestSetConfig(camera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!isFinishing) {
                    hideProgress()
                    refreshGetZonesAfterChange()
                }
            }
        })
        // Sends the model stored by saveParamsToManager.
        cameraRequestSetConfig.requestSetRot(RuntimeStatusManager.getInstance().rotSetSettingModel).execute(this@ROTSettings)
    }

    override fun onResume() {
        super.onResume()
        // When the session is over, this opens SitesListActivity with FLAG_ACTIVITY_CLEAR_TOP.
        // That flag removes the activities above an existing instance in the task, this screen
        // included.
        if (RuntimeStatusManager.getInstance().isSessionOver) {
            val logoutIntent = Intent(this, SitesListActivity::class.java)
            logoutIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(logoutIntent)
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)
        }
    }

    /**
     * Leaves without saving. Nothing is written to RuntimeStatusManager or the camera model on
     * this path.
     */
    fun cancelROTSettings(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // The same back animation pair is used in onResume.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)

    }
}
