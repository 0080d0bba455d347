/*
 * Shows a read-only list of a site's account, panel and module details and lets the user share
 * them as text. onCreate sets up an adapter with two view types over mListData. It then gets the
 * panel version, serial and type from the stored site settings, or from the "pmh" intent extra,
 * and calls loadData. loadData refills mListData with labelled rows, a separator and module rows
 * parsed from the site's JSON data, then notifies the adapter. The share menu item turns the same
 * rows into one text body through shareData.
 */
package com.renvotra.gold.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.extractPanelSerial
import com.renvotra.gold.extractPanelVersion
import com.renvotra.gold.getPanelType
import com.renvotra.gold.stringFormat

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

class SiteInfoActivity : BlueActionbarBaseActivity() {

    /**
     * Current site, taken from RuntimeStatusManager in onCreate. It may stay null: the site rows
     * then show the text "null" and renewalDate returns "-".
     */
    var mSite: SitesFromDbModel? = null
    /**
     * Backing list of the adapter, which reads it by position in getView. It is changed in place
     * and then followed by notifyDataSetChanged, not replaced.
     */
    lateinit var mListData: ArrayList<KeyValueType>
    lateinit var mAdapter: ArrayAdapter<KeyValueType>
    /**
     * After the sort in loadData moves the separator first, indices 1 to 8 hold the eight fixed
     * rows, ending with the modules heading. Index 9 is the slot right below that heading and
     * index 10 the slot after it.
     */
    private val MODULE_LIST_FIRST_INDEX = 9
    private val MODULE_LIST_SECOND_INDEX = 10
    private lateinit var sitePmhData:String
    private var panelVersion:String? = null
    private var panelSerial:String? = null
    private var panelType:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_info)
        toggleBackButton(false)
        // The "pmh" extra is required; without it the !! throws here.
        val pmhDataString = intent.getStringExtra("pmh")!!
        sitePmhData = pmhDataString
        title = TranslationManager.getString(R.string.site_details)
        mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        mListData = ArrayList()
        mAdapter = object : ArrayAdapter<KeyValueType>(this, R.layout.view_site_info_list_item, mListData) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView = convertView
                val data = mListData[position]
                if (convertView == null) {
                    // A new view is built only when there is none to recycle. Because
                    // getItemViewType separates the two kinds, a recycled view matches the row's
                    // type.
                    convertView = getView(data!!.type)
                }
                if (data != null) {
                    if (data.type == KeyValueType.TYPE_KEY_VALUE && convertView is TextView) {
                        // Separator rows skip this and keep their plain coloured bar. Key-value
                        // rows render htmlDisplay through Html.fromHtml.
                        convertView.text = Html.fromHtml(data.htmlDisplay)
                    }
                }
                return convertView!!
            }

            override fun getItemViewType(position: Int): Int {
                val data = mListData[position]
                return data.type
            }

            // Must match the distinct values getItemViewType returns (TYPE_KEY_VALUE 0 and
            // TYPE_SEPARATOR 1), since ListView needs view types in the range 0 until this count.
            override fun getViewTypeCount(): Int {
                return 2
            }

            // Separator rows are a thin coloured bar, all other rows use the list item layout
            fun getView(type: Int): View {
                var view: View = LayoutInflater.from(this@SiteInfoActivity).inflate(R.layout.view_site_info_list_item, null)
                if (type == KeyValueType.TYPE_SEPARATOR) {
                    val separatorView = RelativeLayout(this@SiteInfoActivity)
                    separatorView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.media_files_line_separator_size).toInt()))
                    separatorView.setBackgroundColor(resources.getColor(R.color.media_files_group_action_btn_disabled))
                    view = separatorView
                }
                return view
            }
        }
        val list = findViewById(R.id.mainList) as ListView
        list.setAdapter(mAdapter)
        val mainList = findViewById(R.id.mainList) as ListView
        // Built-in dividers are hidden, so only separator rows draw a line.
        mainList.setDividerHeight(0)
        panelSerial = GeneralSettingsManager.getSiteSettings(this,mSite).panelSerial
        panelVersion = GeneralSettingsManager.getSiteSettings(this,mSite).panelVersion
        panelType = GeneralSettingsManager.getSiteSettings(this,mSite).panelType
        // Stored settings are used first. If either serial or version is missing, all three values
        // are taken again from the pmh data. The type is then computed from the extracted serial,
        // replacing any stored type.
        if(panelSerial==null||panelVersion==null)
        {
            panelVersion = extractPanelVersion(sitePmhData)
            val serial = extractPanelSerial(sitePmhData)
            panelSerial = serial
            panelType = getPanelType(serial)
        }
        (findViewById(R.id.closeBtn) as Button).setText(TranslationManager.getString(R.string.CLOSE))
        loadData()
    }

    /**
     * Clears and rebuilds every row, so calling it again gives the same list, not duplicates.
     */
    fun loadData() {
        mListData!!.clear()
        var tempKey: String
        var tempData: String
        var tempKeyValue: KeyValueType
        tempKey = TranslationManager.getString(R.string.site_id).trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, mSite?.siteUserId, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKey = TranslationManager.getString(R.string.email_no_space).trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, mSite?.siteEmailId, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempData = TranslationManager.getString(R.string.remaining_days_expire)
        tempKey = tempData.trimEnd(*charArrayOf()) + ":"
        // daysLeft is put into the translated days pattern; with no site the number shows as
        // "null".
        tempData = stringFormat(TranslationManager.getString(R.string.days), mSite?.daysLeft.toString())
        tempKeyValue = KeyValueType(tempKey, tempData, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKey = TranslationManager.getString(R.string.renewal_date).trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, renewalDate, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKeyValue = KeyValueType(null, null, KeyValueType.TYPE_SEPARATOR)
        mListData!!.add(tempKeyValue)
        tempKey = "Panel FW version".trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, panelVersion, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKey = "Panel serial".trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, panelSerial, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKey = "Panel type".trimEnd(*charArrayOf()) + ":"
        tempKeyValue = KeyValueType(tempKey, panelType, KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        tempKey = TranslationManager.getString(R.string.modules_list).trimEnd(*charArrayOf()) + ":"
        // Heading row with an empty value; the module rows are placed below it.
        tempKeyValue = KeyValueType(tempKey, "", KeyValueType.TYPE_KEY_VALUE)
        mListData!!.add(tempKeyValue)
        var firstModuleEntry: KeyValueType? = null
        var secondModuleEntry: KeyValueType? = null
        try {
            val jsonObj = JSONObject(mSite?.siteSwanData)
            val jarray = jsonObj.getJSONArray("module")
            val len = jarray.length()
            // Each module object must have "type" and "version". getString throws on a missing
            // key, which jumps to the catch and skips the sort and the two held entries.
            for (i in 0..len - 1) {
                val jobj = jarray.get(i) as JSONObject
                // Up to two modules are held back instead of appended, chosen by their type. If
                // several match the same branch, only the last one is kept.
                if (jobj.getString("type") == "") {
                    val keyTmp = jobj.getString("type")
                    val value = jobj.getString("version") + ""
                    val kvEntry = KeyValueType(keyTmp, value, KeyValueType.TYPE_KEY_VALUE)
                    firstModuleEntry = kvEntry
                } else if (jobj.getString("type").substring(0, 3) == "") {
                    val keyTmp = jobj.getString("type")
                    val value = jobj.getString("version") + ""
                    val kvEntry = KeyValueType(keyTmp, value, KeyValueType.TYPE_KEY_VALUE)
                    secondModuleEntry = kvEntry
                } else {
                    val tempKeyValueToSort = jobj.getString("type")
                    val value = jobj.getString("version") + ""
                    val kvEntry = KeyValueType(tempKeyValueToSort, value, KeyValueType.TYPE_KEY_VALUE)
                    mListData!!.add(kvEntry)
                }
            }
            // Sort by descending row type
            mListData!!.sortWith(Comparator<KeyValueType> { rhs, lhs ->
                lhs.type.compareTo(rhs.type)
            })
            // The stable descending sort moves the single separator to index 0 and keeps the other
            // rows in insertion order. For example, with three ordinary modules the list has 12
            // rows, and the first held entry goes to index 9, directly under the modules heading,
            // pushing the ordinary ones down. With no ordinary modules the size is exactly 9, and
            // appending puts it at that same index.
            if (firstModuleEntry != null)
                if (mListData!!.size > 9)
                    mListData!!.add(MODULE_LIST_FIRST_INDEX, firstModuleEntry)
                else
                    mListData!!.add(firstModuleEntry)
            // Checked after the first insert. When the first entry was added, index 10 is right
            // below it. When it was absent and ordinary modules exist, index 10 falls after the
            // first ordinary module.
            if (secondModuleEntry != null)
                if (mListData!!.size > 9)
                    mListData!!.add(MODULE_LIST_SECOND_INDEX, secondModuleEntry)
                else
                    mListData!!.add(secondModuleEntry)
        } catch (e: Exception)
        {
            // Malformed or missing module data only prints a trace. Rows added before the failure
            // stay, and the adapter is still notified below.
            e.printStackTrace()
        }

        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Adds daysLeft to today's date in the default locale, e.g. 10 days left gives the date ten
     * days from now as day/abbreviated month/year. Zero or negative days, or no site, give "-".
     */
    val renewalDate: String
        get() {
            var value: String = "-"
            if (mSite == null) return value
            if (mSite!!.daysLeft > 0) {
                val simpleDateFormat = SimpleDateFormat("dd/MMM/yyyy")
                val calendar = Calendar.getInstance()
                calendar.time = calendar.time
                calendar.add(Calendar.DAY_OF_YEAR, mSite!!.daysLeft)
                value = simpleDateFormat.format(calendar.time)
            }
            return value
        }

    fun onCloseBtnClick(view: View) {
        onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_site_info, menu)
        if (menu != null) {
            val shareItem = menu!!.findItem(R.id.share)
            if (shareItem != null) {
                shareItem!!.setTitle(TranslationManager.getString(R.string.share))
            }
        }
        return true
    }

    /**
     * Returns false even after handling share, which lets normal menu processing go on for the
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.share) {
            shareSiteDetails()
        }
        return false
    }

    fun shareSiteDetails() {
        // Reads the site from RuntimeStatusManager again rather than using mSite; the id shows as
        // "null" when there is no site.
        val title = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData?.siteUserId.toString() + " - " + TranslationManager.getString(R.string.site_details)
        val shareIntent = Intent()
        shareIntent.action = android.content.Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        // shareData is built from the same htmlDisplay strings the list shows and converted to
        // plain text, so the message follows the rows on screen.
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareData).toString())
        shareIntent.type = "text/html"
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getString(R.string.send_site_details_using)))
    }

    val shareData: String
        get() {
            val data = StringBuilder()
            for (keyVal in mListData!!) {
                data.append("" + keyVal.htmlDisplay + "")
            }
            val `val` = data.toString()
            return `val`
        }

    /**
     * One list row, either a key-value pair or a separator, told apart only by type. The
     * no-argument constructor gives a key-value row with a null key and value.
     */
    class KeyValueType {
        var key: String? = null
        var value: String? = null
        val htmlDisplay: String
            get() {
                // Key-value rows join key then value, and a null key or value becomes the text
                // "null".
                if (type == TYPE_SEPARATOR) return ""
                return "" + key + "" + value
            }
        var type = 0

        constructor(key: String?, value: String?, type: Int) {
            this.type = type
            this.key = key
            this.value = value
        }

        constructor() {}

        companion object {
            /**
             * Used both as row kinds and as adapter view types, so they must stay 0 and 1 to fit
             * getViewTypeCount.
             */
            val TYPE_KEY_VALUE = 0
            val TYPE_SEPARATOR = 1
        }
    }
}
