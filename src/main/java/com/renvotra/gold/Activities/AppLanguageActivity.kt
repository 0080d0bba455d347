/*
 * Lists the app languages in the downloaded translation list and lets the user pick one; the
 * choice is applied only when Save is pressed. On create, the translation list is downloaded again
 * if TranslationManager asks for it, then loadData maps its keys to Locale objects in the
 * background and fills the adapter's list on the main thread. Saving sets the application locale,
 * reloads translations, then closes this screen and goes home.
 */
package com.renvotra.gold.Activities

import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.renvotra.ApplicationController
import com.renvotra.gold.Constants.LocaleUtils
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.TranslationSet
import com.renvotra.gold.R
import com.renvotra.gold.getLocalizedResources
import com.renvotra.gold.volley.BasicRequest

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale

class AppLanguageActivity : BlueActionbarBaseActivity() {

    internal var mAdapter: ArrayAdapter<Locale>? = null
    internal var mData = ArrayList<Locale>()
    /**
     * The locale string of the checked row, first taken from LocaleUtils.getCurrentLanguage; it is
     * compared with Locale.toString(), so "fr_FR" and "fr" count as different choices.
     */
    internal var mCurrentLanguage: String? = null

    override fun onCreate(savedInstanceState: Bundle?  ) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_language)
        mCurrentLanguage = LocaleUtils.getCurrentLanguage(this)

        mAdapter = object : ArrayAdapter<Locale>(this@AppLanguageActivity, R.layout.view_language_list_item, mData) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view1 = convertView
                if (view1 == null) {
                    view1 = LayoutInflater.from(context).inflate(R.layout.view_language_list_item, null)
                }

                val locale = mData[position]

                val checkmark = view1!!.findViewById<ImageView>(R.id.checkmark)
                val title = view1.findViewById<TextView>(R.id.title)

                var secondTitle = ""
                // Non-English rows add the language's own name, so a French locale reads "French -
                // français", while English reads just "English".
                if (Locale.ENGLISH.language.lowercase() != locale.language.lowercase()) {
                    secondTitle = " - " + locale.getDisplayLanguage(locale)
                }
                title.text = locale.getDisplayName(Locale.ENGLISH) + secondTitle

                // Apply "selected" style to the selected locale
                if (locale.toString() == mCurrentLanguage) {
                    checkmark.visibility = View.VISIBLE
                    title.setTextColor(resources.getColor(R.color.accentColor))
                    title.setTypeface(null, Typeface.BOLD)
                } else {
                    checkmark.visibility = View.INVISIBLE
                    title.setTextColor(resources.getColor(R.color.media_files_list_item_label_color))
                    title.setTypeface(null, Typeface.NORMAL)
                }
                return view1
            }
        }

        val list = findViewById<View>(R.id.mainList) as ListView?
        list?.adapter = mAdapter
        findViewById<ListView>(R.id.mainList).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // A tap only moves the checkmark; nothing is stored until Save.
                mCurrentLanguage = mData[position].toString()
                mAdapter?.notifyDataSetChanged()
            }
        }

        findViewById<Button>(R.id.saveBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onSaveBtnClick()
            }
        })

        // The list is reloaded and loadData runs whether or not the download succeeded. loadData
        // is posted to the main looper so it runs on the main thread whichever thread the callback
        // arrives on, since it shows a dialog and starts an AsyncTask.
        if (TranslationManager.shouldUpdateTranslationList(this) && TranslationManager.getTranslationList(this) != null) {
            // Update translation list if needed
            TranslationManager.getTranslationList(this)!!.downloadFile(this, object : TranslationSet.OnFileDownloadListener {
                override fun onDownload(success: Boolean, response: BasicRequest.Response?) {
                    TranslationManager.loadTranslationList(this@AppLanguageActivity)
                    Handler(Looper.getMainLooper()).post { loadData() }
                }
            })
        } else {
            loadData()
        }
        title = TranslationManager.getString(R.string.app_language)

    }

    override fun onResume() {
        super.onResume()
        findViewById<Button>(R.id.saveBtn).text = TranslationManager.getString(R.string.layout_save)
        // This runs only in onResume with the language held at that moment, not after each tap. An
        // entry such as "en_US" does not equal "en", so it also gets the English suffix, giving
        // "<translated save>-<English save>".
        if (Locale.ENGLISH.language.lowercase() != mCurrentLanguage?.lowercase()) {
            findViewById<Button>(R.id.saveBtn).text = findViewById<Button>(R.id.saveBtn).text.toString() + "-" + this.getLocalizedResources(
                Locale.ENGLISH
            ).getString(R.string.layout_save)
        }
    }

    internal fun loadData() {

        // The dialog stays up until onPostExecute swaps in the new rows.
        val dialog = LoadingScreenDialog.show(this, null)

        object : AsyncTask<Void, Void, Void>() {
            // Filled only in doInBackground and read only in onPostExecute, so mData, the
            // adapter's backing list, is never changed off the main thread.
            private val loaded = ArrayList<Locale>()

            override fun doInBackground(vararg voids: Void): Void? {
                val map = TranslationManager.getTranslationList(this@AppLanguageActivity)?.data
                val locales = ArrayList<Locale>()

                if (map != null) {
                    for ((key) in map) {
                        // Keys that LocaleUtils cannot turn into a Locale are dropped without a
                        // row.
                        val locale = LocaleUtils.getLocaleForLocaleCode(key) ?: continue
                        locales.add(locale)
                    }
                }

                // Ordered by language code alone, so "de" comes before "en" whatever the English
                // display names are.
                Collections.sort(locales, object : Comparator<Locale> {
                    override fun compare( locale: Locale,  t1: Locale): Int {
                        return locale.language.compareTo(t1.language)
                    }
                })

                loaded.addAll(locales)

                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // mData is refilled here on the main thread, and the adapter is told about the new
                // rows right after.
                mData.clear()
                mData.addAll(loaded)
                mAdapter?.notifyDataSetChanged()
                dialog?.dismiss()
            }
        }.execute()
    }

    fun onSaveBtnClick() {



        // With no selection, the locale is left as it was, but translations are still reloaded and
        // the screen still closes.
        if (!TextUtils.isEmpty(mCurrentLanguage)) {
            // Apply language change
            ApplicationController.getInstance().setLocale(mCurrentLanguage)
        }

        // Disabled so that a second tap cannot start another reload while this one is running.
        findViewById<Button>(R.id.saveBtn).isEnabled = false

        val loadScreen = LoadingScreenDialog.show(this, null)
        // Finishing and going home happen only after the reload calls back.
        TranslationManager.reload(this, object : Runnable {
            override fun run() {
                loadScreen.dismiss()
                this@AppLanguageActivity.finish()
                goToHome()
            }
        })
    }


}
