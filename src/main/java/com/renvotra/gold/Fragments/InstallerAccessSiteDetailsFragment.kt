/*
 * Shows an installer-facing summary of one site in a RecyclerView and lets the user share the same
 * data as text. When the view is created, the fragment takes the current site, its V5 data and the
 * managed connection from RuntimeStatusManager, and every onResume rebuilds the list from them.
 * loadData finds the panel serial, version and type through a chain of fallbacks and collects and
 * sorts the module entries. It fills the display list and siteDataToShare side by side.
 * shareSiteDetails later sends siteDataToShare through a chooser, so the shared text matches the
 * most recent loadData run.
 */
package com.renvotra.gold.Fragments

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Adapters.GenericRecyclerViewAdapter
import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.ManagedConnection
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.getPanelType
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class InstallerAccessSiteDetailsFragment:Fragment() {
    /**
     * Set in onViewCreated and only read afterwards, so loadData and getRenewalDate see whatever
     * RuntimeStatusManager held when the view was created.
     */
    var mSite: SitesFromDbModel? = null
    var mV5Site: V5Site? = null
    /**
     * Plain-text lines that mirror the rows shown on screen. loadData clears and refills it, and
     * shareSiteDetails reads it, so sharing before any load sends an empty body.
     */
    var siteDataToShare = ArrayList<String>()
    var managedConnection: ManagedConnection? = null
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_installer_access_site_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        // Uses the in-memory V5 site when one exists; otherwise it parses the JSON stored on the
        // site record, which stays null if mSite is null.
        mV5Site = RuntimeStatusManager.getInstance().v5Site ?: BasicConvertibleObject.fromJSON(mSite?.siteSwanData, V5Site::class.java)
        managedConnection = RuntimeStatusManager.getInstance().managedConnection
       
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume lets the list pick up changes made while the fragment was
        // hidden.
        loadData()
    }

    fun loadData(){
        val listData = ArrayList<InstallerListItem>()
        val modulesCache = ArrayList<Array<String>>() // [displayType, "v" + version]

        // The settings saved for this site are the first source for panel serial, version and
        // type. The serial has its spaces removed so it compares the same way as the connection
        // serial below.
        val currentSettings = GeneralSettingsManager.getSiteSettings(context, mSite)

        // Default source: saved settings
        var panelSerial =  currentSettings.panelSerial?.replace(" ","")
        var panelVersion = currentSettings.panelVersion
        var panelType = currentSettings.panelType
        // Cleared first because loadData runs on every resume; without this, each return to the
        // screen would append another copy of every line.
        siteDataToShare.clear()
        /**
         * If the saved settings lack the serial or the version,
         * we take the info from the V5 site
         */
        if (panelSerial == null || panelVersion == null) {

            // If either saved value is null, all three values are replaced from the V5 site, even
            // one that was present, and any of them may end up null.
            panelVersion = mV5Site?.panelVersion
            panelSerial = mV5Site?.readPanelSerial()
            panelType = panelSerial.getPanelType()
        }
        // The live connection's panel is the last fallback. This check also catches empty strings,
        // while the check above only catches null.
        if(panelSerial.isNullOrEmpty()) panelSerial = managedConnection?.module?._panel?._serialNo?.replace(" ","")
        if(panelVersion.isNullOrEmpty()) panelVersion = managedConnection?.module?._panel?.panelVersion
        // The type is derived from whichever serial was finally chosen, so a serial taken from the
        // connection also determines the type.
        if(panelType.isNullOrEmpty()) panelType = panelSerial.getPanelType()



        /**
         * Modules resolution (V5 only)
         */
        mV5Site?.moduleList?.let { modulesList ->

            for (module in modulesList)
            {
                // IP-module entries take their type and version from the site's staticIpOrIpModule
                // rather than from the module itself, and the non-null assertion throws if that
                // object is missing.
                val moduleEntry = if(module.isIpModule) mV5Site?.staticIpOrIpModule!!.let { arrayOf(it.displayType,"v${it.version}") }
                             else arrayOf(module.displayType,"v${module.version}")

                modulesCache.add(moduleEntry)
            }

        }

        // If there is no module list, or it is empty, the static IP module becomes the only entry,
        // when it exists.
        if (modulesCache.isEmpty()) {
            mV5Site?.staticIpOrIpModule?.let {
                modulesCache.add(arrayOf(it.displayType,"v${it.version}"))
            }
        }

        // Sorts on displayType: IP entries come first, then PC entries, then the rest in
        // descending, case-sensitive order. For example, PC9, AB, IP1, ZZ becomes IP1, PC9, ZZ,
        // AB.
        modulesCache.sortWith { a, b ->
            when {
                // IP modules first
                a[0].startsWith("IP", ignoreCase = true) && !b[0].startsWith("IP", ignoreCase = true) -> -1
                b[0].startsWith("IP", ignoreCase = true) && !a[0].startsWith("IP", ignoreCase = true) -> 1
                // PC modules next
                a[0].startsWith("PC", ignoreCase = true) && !b[0].startsWith("PC", ignoreCase = true) -> -1
                b[0].startsWith("PC", ignoreCase = true) && !a[0].startsWith("PC", ignoreCase = true) -> 1
                // Otherwise descending order
                else -> b[0].compareTo(a[0])
            }
        }


        /**
         * Build UI list
         */

        // Site info
        listData.add(
            InstallerListItem(TranslationManager.getString(R.string.site_info),0)
        )
        val siteIdValue = TranslationManager.getString(R.string.site_id)
        // The site label is preferred, and the user id is used when the label is null; the share
        // text below shows a blank instead of null.
        val siteIdLabel = mSite?.siteLabel?:mSite?.siteUserId
        listData.add(
            InstallerListItem(
                siteIdValue, siteIdLabel, false
            )
        )
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.email_item),mSite?.siteEmailId,false
            )
        )
        siteDataToShare.add(TranslationManager.getString(R.string.site_info)+":")
        siteDataToShare.add("${TranslationManager.getString(R.string.site_id)}: ${siteIdLabel?:""}")
        siteDataToShare.add("${TranslationManager.getString(R.string.email_item)}: ${mSite?.siteEmailId}")




        // Subscription
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.user_app_subscription),
                1
            )
        )
        // The paid or trial status row appears only for Swan sites, and the share text applies the
        // same condition.
        if(mSite?.isSwanSite == true) {
            listData.add(
                InstallerListItem(
                    TranslationManager.getString(R.string.status),
                    TranslationManager.getString(
                        if (mSite?.isPaid == true) R.string.paid else R.string.trial
                    ),
                    false
                )
            )
        }

        // A null daysLeft gives a null value for this row.
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.remaining_days),
                mV5Site?.daysLeft?.toString(),
                false
            )
        )

        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.renewal_date_item),
                getRenewalDate(mV5Site),
                false
            )
        )
        siteDataToShare.add(TranslationManager.getString(R.string.user_app_subscription)+":")
        if(mSite?.isSwanSite == true) {
            siteDataToShare.add("${TranslationManager.getString(R.string.status)}: ${TranslationManager.getString(if(mSite?.isPaid == true) R.string.paid else R.string.trial)}")
        }
        siteDataToShare.add("${TranslationManager.getString(R.string.remaining_days)}: ${mV5Site?.daysLeft?.toString()}")
        siteDataToShare.add("${TranslationManager.getString(R.string.renewal_date_item)}: ${getRenewalDate(mV5Site)}")



        // Panel info
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.panel_info),
                2
            )
        )
        // The panel rows show the values resolved above, which can be null when every source
        // lacked them.
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.panel_fw_version),
                panelVersion,
                false
            )
        )

        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.panel_serial),
                panelSerial,
                false
            )
        )

        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.panel_type),
                panelType,
                false
            )
        )
        siteDataToShare.add(TranslationManager.getString(R.string.panel_info)+":")
        siteDataToShare.add(TranslationManager.getString("${TranslationManager.getString(R.string.panel_fw_version)}: ${panelVersion}"))
        siteDataToShare.add(TranslationManager.getString("${TranslationManager.getString(R.string.panel_serial)}: ${panelSerial}"))
        siteDataToShare.add(TranslationManager.getString("${TranslationManager.getString(R.string.panel_type)}: ${panelType}"))

        // Modules
        listData.add(
            InstallerListItem(
                TranslationManager.getString(R.string.modules_list_item),
                3
            )
        )
        siteDataToShare.add("${TranslationManager.getString(R.string.modules_list_item)}:")

        // The sorted cached modules come first. Only when there are none does the connection's
        // single module appear, and a placeholder row is shown as the last resort.
        if(modulesCache.size > 0){
            for(module in modulesCache)
            {
                listData.add(
                    InstallerListItem(
                        module[0],
                        module[1],
                        false
                    )
                )
                siteDataToShare.add("${module[0]}, ${module[1]}")
            }
        }
        else
        {
            if(managedConnection?.module != null){
                // The row text is built as "v" plus the module's display version, matching the
                // format of the cached entries.
                var moduleInfo = "v"+managedConnection?.module?.displayVersion

                listData.add(
                    InstallerListItem(
                        managedConnection?.module?.moduleType,
                        moduleInfo,
                        false
                    )
                )
                siteDataToShare.add("${managedConnection?.module?.moduleType}, $moduleInfo")
            }else {
                // The placeholder row carries an empty value, so the row displays only its label.
                listData.add(
                    InstallerListItem(
                        TranslationManager.getString(R.string.no_modules_to_present),
                        "",
                        false
                    )
                )
                siteDataToShare.add("${TranslationManager.getString(R.string.no_modules_to_present)}.")
            }
        }

        // RecyclerView setup
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mainList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // A new adapter replaces the list on each load. The divider that follows is added only
        // when no decoration exists yet, so repeated resumes do not stack dividers.
        recyclerView.adapter = GenericRecyclerViewAdapter(listData)
        // Divider between items
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Adds daysLeft to today's date through Calendar, which rolls over month and year boundaries.
     * With daysLeft 30, it returns the date 30 days from now in dd/MMM/yyyy format, with the month
     * abbreviated in the default locale. A null, zero or negative daysLeft gives "-".
     */
    fun getRenewalDate(site:V5Site?):String
    {
        val daysLeft = site?.daysLeft ?: 0
        if(daysLeft > 0){
            val dateFormat: DateFormat = SimpleDateFormat("dd/MMM/yyyy")
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.DAY_OF_YEAR, daysLeft)
            val renewalDate = calendar.time
            return dateFormat.format(renewalDate)
        }else{
            return "-"
        }
    }

    /**
     * Reads the site again from RuntimeStatusManager to build the subject, label or user id
     * followed by " - " and the translated title. The body is built from siteDataToShare, so it
     * reflects the last loadData run.
     */
    fun shareSiteDetails(){

        val site = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        val subject = (site?.siteLabel ?: site?.siteUserId) +" - "+TranslationManager.getString(R.string.site_details)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // The paragraph-wrapped lines are parsed as HTML and converted back to plain text, so
            // each entry arrives in the body as its own block.
            putExtra(Intent.EXTRA_TEXT, Html.fromHtml(siteDataToShare.getShareData()).toString())
            type = "text/html" // Ensure the MIME type is set to HTML
        }
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getString(R.string.send_site_details_using)))
    }

    /**
     * Wraps each line in a paragraph tag followed by a newline; for example, "A:" and "B: 1"
     * become "<p>A:</p>\n<p>B: 1</p>\n". An empty list gives an empty string.
     */
    private fun ArrayList<String>.getShareData(): String {

        val formattedDataForShare = StringBuilder()
        for (dataLine in this) {
            formattedDataForShare.append("<p>$dataLine</p>\n")
        }

        return formattedDataForShare.toString()
    }

}
