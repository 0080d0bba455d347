/*
 * Lets the user pick the panel language for the site held by RuntimeStatusManager, starting from
 * that site's stored language. The list is filled by loadData, which loads PanelLanguage entries
 * off the main thread. If the translation list is stale, loadData waits until that list has been
 * downloaded and reloaded. mCurrentLanguage is the single shared selection: list taps and the "use
 * app language" switch both write to it, and the adapter reads it to mark the selected row. Saving
 * happens through the menu item, since onResume hides the save button. Saving can also copy the
 * choice to every site in the database.
 */
package com.renvotra.gold.Activities

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.renvotra.gold.Constants.LocaleUtils
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.TranslationSet
import com.renvotra.gold.PNLanguageUtil
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import java.util.Locale

class PanelLanguageActivity : BlueActionbarBaseActivity() {
    lateinit var mAppLanguage: String
    internal var mCurrentLanguage: PanelLanguage? = null
    public var mSite: SitesFromDbModel? = null
    /**
     * Backed by the adapter directly, so it is only changed on the main thread and each change is
     * followed by notifyDataSetChanged.
     */
    internal var mData: ArrayList<PanelLanguage> = ArrayList()
    internal var mAdapter: ArrayAdapter<PanelLanguage>? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_panel_language)

        val mRuntimeStatusManager = RuntimeStatusManager.getInstance()
        mSite = mRuntimeStatusManager.siteLoginOneSiteSwanData

        mAppLanguage = LocaleUtils.getCurrentLanguage(this)!!
        mCurrentLanguage = GeneralSettingsManager.getActualPanelLanguage(this, mSite)

        mAdapter = object : ArrayAdapter<PanelLanguage>(this, R.layout.view_language_list_item, mData) {

            // Reuses convertView when it is given, so every branch below must reset visibility,
            // color and typeface. Otherwise a recycled row could keep the look of the selected
            // row.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_language_list_item, null)
                }

                val lang = mData[position]
                val loc = lang.locale

                val checkImg = view!!.findViewById<View>(R.id.checkmark) as ImageView
                val nameTxtV = view.findViewById<View>(R.id.title) as TextView
                // For a German locale this gives "German - Deutsch". For an English locale the
                // suffix is dropped, so "en_US" shows only "English (United States)".
                val displayname = loc.getDisplayName(Locale.ENGLISH) + if (Locale.ENGLISH.language!!.lowercase() == loc.language!!.lowercase()) "" else " - " + loc.getDisplayLanguage(loc)
                nameTxtV.text = displayname

                val langId = lang.panelLanguageId
                val actualLangId = mCurrentLanguage?.panelLanguageId

                // Rows are matched by panelLanguageId, not by object identity. The null check
                // leaves every row unmarked when nothing is selected.
                if (mCurrentLanguage != null && langId == actualLangId) {
                    checkImg.visibility = View.VISIBLE
                    nameTxtV.setTextColor(resources.getColor(R.color.accentColor))
                    nameTxtV.setTypeface(null, Typeface.BOLD)
                } else {
                    checkImg.visibility = View.INVISIBLE
                    nameTxtV.setTextColor(resources.getColor(R.color.media_files_list_item_label_color))
                    nameTxtV.setTypeface(null, Typeface.NORMAL)
                }
                return view
            }
        }

        if (findViewById<View>(R.id.mainList) != null) {
            (findViewById<View>(R.id.mainList) as ListView).adapter = mAdapter
        }

        (findViewById<View>(R.id.mainList) as ListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mCurrentLanguage = mData[position]
                mAdapter?.notifyDataSetChanged()

                // Keeps the "use app language" switch in step with the new selection. Setting
                // isChecked here also fires its listener, but the isPressed test there ignores it.
                val switchBtn = (findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<View>(R.id.switchBtn) as CheckBox
                switchBtn.isChecked = mCurrentLanguage?.languageCode.equals(LocaleUtils.getCurrentLanguage(this@PanelLanguageActivity))
            }
        }

        (findViewById<View>(R.id.saveBtn) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSaveBtnClick()
            }
        })

        val switchBtnUseAppLang = (findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<View>(R.id.switchBtn) as CheckBox
        switchBtnUseAppLang.isChecked = mCurrentLanguage?.languageCode.equals(LocaleUtils.getCurrentLanguage(this))
        (findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<CheckBox>(R.id.switchBtn).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView != null && buttonView.isPressed && isChecked) {
                // Looks up the panel language whose code equals the app language. If no panel
                // language matches, the switch is turned back off and a toast explains that the
                // language is unavailable.
                val currentAppLang = PNLanguageUtil.getPanelLanguageByCode(LocaleUtils.getCurrentLanguage(this@PanelLanguageActivity))
                if (currentAppLang != null) {
                    mCurrentLanguage = currentAppLang
                    mAdapter?.notifyDataSetChanged()
                } else {
                    buttonView.isChecked = false
                    Toast.makeText(this@PanelLanguageActivity, TranslationManager.getString(R.string.selected_language_unavailable), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // When the translation list needs refreshing, it is downloaded first. It is reloaded
        // whether or not the download succeeded, and only then does loadData run.
        if (TranslationManager.shouldUpdateTranslationList(this)) {
            TranslationManager.getTranslationList(this)!!
                .downloadFile(this, object : TranslationSet.OnFileDownloadListener {
                    override fun onDownload(success: Boolean, response: BasicRequest.Response?) {
                        TranslationManager.loadTranslationList(this@PanelLanguageActivity)
                        // loadData shows a dialog and starts an AsyncTask, so it is posted to the
                        // main looper instead of being run from the download callback.
                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            override fun run() {
                                loadData()
                            }
                        })
                    }
                })
        } else {
            loadData()
        }

        // The title is set once here, while the button and switch labels are set again on every
        // onResume.
        title = TranslationManager.getString(R.string.menu_panel_language)
    }

    override fun onResume() {
        super.onResume()
        (findViewById<View>(R.id.saveBtn) as Button).text = TranslationManager.getString(R.string.layout_save)

        (findViewById<View>(R.id.saveBtn) as Button).visibility = View.GONE

        ((findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<View>(R.id.message1) as TextView).text = TranslationManager.getString(R.string.use_app_language)
        ((findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<View>(R.id.message2) as TextView).text = TranslationManager.getString(R.string.use_app_language)
        ((findViewById<View>(R.id.useAppLanguageContainer) as LinearLayout).findViewById<View>(R.id.message2) as TextView).visibility = View.GONE

        ((findViewById<View>(R.id.applyToAllContainer) as LinearLayout).findViewById<View>(R.id.message1) as TextView).text = TranslationManager.getString(R.string.apply_language_for_all_sites)

        ((findViewById<View>(R.id.applyToAllContainer) as LinearLayout).findViewById<View>(R.id.message2) as TextView).text = TranslationManager.getString(R.string.use_app_language)
        ((findViewById<View>(R.id.applyToAllContainer) as LinearLayout).findViewById<View>(R.id.message2) as TextView).visibility = View.GONE
    }

    internal fun loadData() {
        val mLoadingScreenDialog = LoadingScreenDialog.show(this, null)
        @SuppressLint("StaticFieldLeak")
        val loadData = object : AsyncTask<Void, Void, Void>() {
            // Filled only in doInBackground and read only in onPostExecute, so mData itself is
            // never touched off the main thread.
            private val loaded = ArrayList<PanelLanguage>()

            override fun doInBackground(vararg params: Void): Void? {
                val list = PNLanguageUtil.getPanelLanguageList()
                loaded.addAll(list)
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Replaces the whole list rather than appending, so running loadData again does
                // not create duplicate rows.
                mData.clear()
                mData.addAll(loaded)
                mAdapter?.notifyDataSetChanged()
                // The safe call covers LoadingScreenDialog.show returning null.
                mLoadingScreenDialog?.dismiss()
            }
        }
        loadData.execute()
    }

    /**
     * With no selection nothing is stored, but finish still runs, so the save action also works as
     * a close.
     */
    fun onSaveBtnClick() {
        if (mCurrentLanguage != null) {
            GeneralSettingsManager.setPanelLanguage(this@PanelLanguageActivity, mSite, mCurrentLanguage)
            val switchBtn = (findViewById<View>(R.id.applyToAllContainer) as LinearLayout).findViewById<View>(R.id.switchBtn) as CheckBox
            if (switchBtn.isChecked) {
                // Sets up dataSource before allSites is read from it. The current site is then
                // written again inside the loop, with the same value.
                initializeDB()
                for (site in dataSource!!.allSites) {
                    GeneralSettingsManager.setPanelLanguage(this@PanelLanguageActivity, site, mCurrentLanguage)
                }
                // After the per-site writes, also stores the language through the overload that
                // takes no site.
                GeneralSettingsManager.setPanelLanguage(this@PanelLanguageActivity, mCurrentLanguage)
            }
        }
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Reuses the close item from web_view_menu and relabels it as the save action.
        inflater.inflate(R.menu.web_view_menu, menu)
        val closeItem = menu.findItem(R.id.close)
        closeItem.title = TranslationManager.getString(R.string.layout_save)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.close -> onSaveBtnClick()
        }
        // Returns false even when the close item has been handled.
        return false
    }
}
