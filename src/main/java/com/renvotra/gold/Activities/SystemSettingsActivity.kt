/*
 * Lists the stored sites, lets the user add one, and deletes a site after a yes/no dialog when a
 * local "deleteSiteEvent" broadcast arrives. onCreate runs generalInit before dataBaseInit because
 * the adapter is bound to the ListView that generalInit looks up. The "installation" extra
 * switches the screen to a history mode with another title, a hidden add button and a create
 * button that opens the new-site flow. Receivers are registered in onResume and unregistered in
 * onPause, so deletions and the "AllSessionsAreOver" close only act while the screen is in the
 * foreground.
 */
package com.renvotra.gold.Activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NeedToCreateNewSiteActivity
import com.renvotra.gold.Adapters.SystemSettingsLVAdapter
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Dialogs.YesNoDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanV1PushUnregister

class SystemSettingsActivity:InsightBaseActivity(),View.OnClickListener {

    internal var dialog:Dialog?=null
    internal lateinit var context:Context

    private var datasource: SitesRepository? = null
    private var pushDataSource: PushRepository? = null

    internal var regid:String?=null

    internal lateinit var abs_add_site_button:Button
    internal lateinit var system_settings_next_btn:Button
    internal lateinit var lin_lay_next_btn:LinearLayout
    internal lateinit var system_settings_lv:ListView

    internal lateinit var values: ArrayList<SitesFromDbModel>
    
    internal lateinit var adapter: SystemSettingsLVAdapter

    internal var tempPushState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_settings)

        // Holds the application context, not this activity.
        context = applicationContext

        actionBarInit()
        generalInit()
        dataBaseInit()
        
        // A_Z stays hidden yet still gets this listener; onClick has no branch for its id, so a
        // click on it does nothing.
        if(intent.hasExtra("installation")){
            //need to customize this page:
            val t = findViewById<TextView>(R.id.mytext)
            t.setTextSize(22F)
            t.text = TranslationManager.getString(R.string.system_settings_activity_history)
            findViewById<View>(R.id.abs_add_site_button).visibility = View.GONE

            val btn_create = findViewById<Button>(R.id.btn_create)
            val A_Z = findViewById<Button>(R.id.A_Z)
            btn_create.visibility = View.VISIBLE
            btn_create.text = TranslationManager.getString(R.string.create)
            btn_create.setOnClickListener(this)

            A_Z.visibility = View.GONE
            A_Z.setOnClickListener(this)
        }

    }

    private fun actionBarInit() {
        setActionBar(R.layout.abs_system_settings_layout)
    }

    private fun generalInit() {
        abs_add_site_button = findViewById<Button>(R.id.abs_add_site_button)
        system_settings_next_btn = findViewById<Button>(R.id.system_settings_next_btn)
        system_settings_lv = findViewById<ListView>(R.id.system_settings_lv)
        lin_lay_next_btn = findViewById<LinearLayout>(R.id.lin_lay_next_btn)

        abs_add_site_button.setOnClickListener(this)
        system_settings_next_btn.setOnClickListener(this)
    }

    /**
     * The response listener is empty, so the result of the unregister request is not acted on
     * here.
     */
    fun sendUnPushDetails(siteID:String, emailId:String) {
        val pushRegister = SwanV1PushUnregister(siteID, emailId, BasicRequest.ResponseListener {
        })
        pushRegister.execute(this)
    }

    private fun dataBaseInit() {
        datasource = SitesRepository(this)
        datasource!!.open()

        pushDataSource = PushRepository(this)

        // The repository was opened just above, before it is read here.
        values = datasource!!.allSites
        
        var isHistory = false
        if(intent.hasExtra("installation")){
            isHistory = true
        }

        // isHistory is true only when the "installation" extra is present, so the adapter can tell
        // the two modes apart.
        adapter = SystemSettingsLVAdapter(this, R.layout.system_settings_list_view_item, values, isHistory)
        system_settings_lv.adapter = adapter
        
    }
    
    /**
     * Only the create and add-site ids have branches; system_settings_next_btn also uses this
     * listener but falls through with no effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_create -> {
                goToNeedToCreateNewSiteActivity()
            }
            R.id.abs_add_site_button -> {
                startActivity(Intent(this, AddSiteActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reopens the sites repository on every resume, including the first one, which follows the
        // open in dataBaseInit.
        datasource!!.open()
        registerBroadcastReceivers()
    }

    private fun registerBroadcastReceivers() {
        // Local broadcasts reach these receivers only from senders in this app's process.
        LocalBroadcastManager.getInstance(this@SystemSettingsActivity).registerReceiver(deleteSiteReceiver, IntentFilter("deleteSiteEvent"))
        LocalBroadcastManager.getInstance(this@SystemSettingsActivity).registerReceiver(AllSessionsAreOver, IntentFilter("AllSessionsAreOver"))
    }

    /**
     * All sessions ended: this screen closes, back to the sites list.
     */
    private val AllSessionsAreOver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    private val deleteSiteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Requests from this receiver always remove the item from the adapter as well.
            deleteSite(intent,true)
        }
    }

override fun onPause() {
    LocalBroadcastManager.getInstance(this@SystemSettingsActivity).unregisterReceiver(deleteSiteReceiver)
    LocalBroadcastManager.getInstance(this@SystemSettingsActivity).unregisterReceiver(AllSessionsAreOver)
    super.onPause()
}

    private fun deleteSite(intent: Intent, needToRemoveFromAdapter: Boolean) {

        // Missing extras fall back to 0, so site id 0 is used for the delete and the dialog names
        // the item at position 0.
        val siteId = intent.getLongExtra("siteId", 0)
        val siteItemPosition = intent.getIntExtra("siteItemPosition",0)
        val currentSite: SitesFromDbModel = adapter.getItem(siteItemPosition)
        // The message is the translated question, a space, then the label in quotes, e.g. a site
        // labelled Home ends with "Home"?.
        var deleteDialog = YesNoDialog(this@SystemSettingsActivity,TranslationManager.getString(R.string.delete_site_title),
            TranslationManager.getString(R.string.system_settings_activity_are_you_sure_you_want_to_delete)  + " \"" + currentSite.siteLabel + "\"?")

        deleteDialog.setPositiveButton(TranslationManager.getString(R.string.YES)).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (adapter.count > 0) {
                    // The site row is deleted by the id from the intent, while the push rows are
                    // deleted by the user id of the adapter item.
                    datasource!!.deleteSiteById(siteId)
                    pushDataSource!!.deletePushBySiteId(currentSite.siteUserId)
                    if (needToRemoveFromAdapter) {
                        adapter.remove(currentSite) // removing item from the adapter
                    }
                    val deletedSiteSwanData = currentSite.siteSwanData
                    // An unregister is sent only when the site has Swan data, push is enabled
                    // (pushEnabled not 0) and it is not a static-IP-only site.
                    if (!deletedSiteSwanData.isEmpty() && getBoolean(currentSite) && !currentSite.isStaticIpOnlySite) {
                        sendUnPushDetails(currentSite.siteUserId, currentSite.siteEmailId) // calling the unpush command;
                    }
                }

                // Runs even when the count check skipped the deletion.
                adapter.notifyDataSetChanged()

                deleteDialog.dismiss()
            }
        })

        deleteDialog.setNegativeButton(TranslationManager.getString(R.string.No)).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                deleteDialog.dismiss()
            }
        })

        deleteDialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)
    }

    /**
     * Returns true for any pushEnabled other than 0 and stores the same value in tempPushState; a
     * null site throws through the !! operator.
     */
    fun getBoolean(site: SitesFromDbModel?): Boolean {
        if (site!!.pushEnabled == 0) {
            tempPushState = false
            return false
        }
        else {
            tempPushState = true
            return true
        }
    }
    private fun goToNeedToCreateNewSiteActivity(){

        val intent = Intent(this, NeedToCreateNewSiteActivity::class.java)
        // The newInstallationFlow extra is set to true for the started activity.
        intent.putExtra("newInstallationFlow", true)
        startActivity(intent)
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
    }

}
