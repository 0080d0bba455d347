/*
 * Keeps one shared queue of label translation requests, deduplicated by text and language code,
 * and resolves them on a background task. Each request turns its text into the panel language's
 * bytes, or takes the raw bytes it was given, and decodes them back with PNLanguageUtilNew.
 * addTranslatable either reuses a matching entry or appends a new one and calls execute. Listeners
 * waiting on an untranslated entry are kept in a map keyed by that Translatable and posted to the
 * main thread once translatedText is set. Entries stay in the list after translation, so a later
 * request for the same text and language is answered at once from the cached result.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.renvotra.ApplicationController
import com.renvotra.gold.Area
import com.renvotra.gold.DoorModel
import com.renvotra.gold.HexDump
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Models.EnabledCPUser
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.PNLanguageUtilNew
import com.renvotra.gold.Pgm
import com.renvotra.gold.Zone

class LabelTranslationManager {

    companion object {

        /**
         * Created eagerly with the companion, so every caller shares one list, one listener map
         * and one running flag.
         */
        private val _instance: LabelTranslationManager = LabelTranslationManager()

        @JvmStatic
        fun getInstance() = _instance

    }

    /**
     * A class that holds all the needed info for translation
     */
    class Translatable {

        /**
         * Acts as the lookup key: the label string, or for byte labels the text built by getKey.
         */
        var text: String? = null
        var panelLanguage: PanelLanguage? = null
        /**
         * Stays null until the background task writes it, and isTranslated checks only for null,
         * so an empty decoded string still counts as translated.
         */
        var translatedText: String? = null
        var byteArray: ByteArray? = null

        fun isTranslated(): Boolean {
            return translatedText != null
        }

        /**
         * Converts the other object with this instance's panelLanguage and compares only the
         * resulting text.
         */
        fun matches(`object`: Any?): Boolean {
            val translatable = Translatable.get(`object`, panelLanguage)

            return (translatable != null) && (translatable.text != null) && (translatable.text!! == text)

        }

        companion object {

            /**
             * Produces the hex dump text of the bytes as a key; arrays that fail validateByteArray
             * get an empty string instead.
             */
            fun getKey(byteArray: ByteArray?): String {

                return if (validateByteArray(byteArray)) {
                    HexDump.dumpHexString(byteArray ?: ByteArray(0))
                } else {
                    ""
                }

            }

            /**
             * Returns true at the first nonzero byte; a null or all-zero array returns false.
             */
            fun validateByteArray(byteArray: ByteArray?): Boolean {
                byteArray?.let {
                    for (i in byteArray) {
                        if (i != 0.toByte()) return true
                    }
                }
                return false
            }

            /**
             * Picks the raw label field of each known model type; a ByteArray goes to the byte
             * constructor so its key is hex, any other type uses toString, and a null object gives
             * null text.
             */
            fun get(`object`: Any?, panelLanguage: PanelLanguage?): Translatable {

                return when (`object`) {
                    is Area -> Translatable((`object` as Area).label, panelLanguage)
                    is Zone -> Translatable((`object` as Zone).labelRaw(), panelLanguage)
                    is Pgm -> Translatable((`object` as Pgm).labelRaw, panelLanguage)
                    is DoorModel -> Translatable(`object`.labelRaw, panelLanguage)
                    is AreaControlModel -> Translatable(`object`.areaName, panelLanguage)
                    is EnabledCPUser -> Translatable(`object`.userLabel, panelLanguage)
                    is ByteArray -> Translatable(`object`, panelLanguage)
                    else -> Translatable(`object`?.toString(), panelLanguage)
                }

            }

        }

        constructor()

        constructor(text: String?, panelLanguage: PanelLanguage?) {
            this.text = text
            this.panelLanguage = panelLanguage
        }

        /**
         * Keeps the raw bytes for decoding and derives text from their content, so two arrays with
         * equal bytes match the same entry.
         */
        constructor(byteArray: ByteArray?, panelLanguage: PanelLanguage?) {
            this.byteArray = byteArray
            text = getKey(byteArray)
            this.panelLanguage = panelLanguage
        }

        /**
         * Prefers a non-empty translation, then the raw bytes read as UTF-8 by Kotlin's
         * String(ByteArray), then the plain text.
         */
        val translatedOrOriginal: String? get() {
            return if (!TextUtils.isEmpty(translatedText)) {
                translatedText
            } else if (byteArray != null) {
                String(byteArray!!)
            } else {
                text
            }
        }

    }

    /**
     * Listener to get notification when a specific [Translatable] was translated
     */
    interface OnTranslateFinishListener {

        /**
         * newTranslation is true only when the background task has just decoded the entry, and
         * false for cached results or missing input.
         */
        fun onTranslationFinish(manager: LabelTranslationManager?, translatable: Translatable?, newTranslation: Boolean)

    }

    /**
     * The main list of all [Translatable]'s that need to be translated
     */
    private var mTranslatableList = ArrayList<Translatable>()

    /**
     * Holds all the [OnTranslateFinishListener]'s associated with the respective [Translatable]
     */
    private var mListenerMap = HashMap<Translatable, ArrayList<OnTranslateFinishListener>>()

    /**
     * Set in execute and cleared in onPostExecute so that at most one AsyncTask started here runs
     * at a time.
     */
    private var mIsRunning = false

    /**
     * A null object or language skips the queue and posts the listener with an empty-text
     * Translatable. Example: two Zones with the same raw label and language code share one entry,
     * and the second listener is queued on the first entry's object.
     */
    @Synchronized
    fun addTranslatable(`object`: Any?, panelLanguage: PanelLanguage?, listener: OnTranslateFinishListener?): Translatable {

        return if (`object` != null && panelLanguage != null) {

            // Setup object to translate
            var translatable = Translatable.get(`object`, panelLanguage)

            val existingTranslatableRef = getTranslatable(translatable.text, panelLanguage)
            val shouldExecute = existingTranslatableRef == null
            if (shouldExecute) {
                // If it's a new Translatable, add request for translating later
                mTranslatableList.add(translatable)
            } else {
                // If we found an existing Translatable, use it
                translatable = existingTranslatableRef!!
            }

            // Add listener
            listener?.let {
                // An already translated entry is reported right away with newTranslation false;
                // otherwise the listener waits in the map until the task fires it.
                if (translatable.isTranslated()) {
                    fireListener(it, translatable, false)
                } else {
                    addListener(translatable, it)
                }
            }

            // Only a new entry starts execute; an existing untranslated one is already in the list
            // for the next pass.
            if (shouldExecute) {
                execute()
            }

            translatable
        } else {
            // If we don't have the needed information, return default
            val translatable = Translatable("", panelLanguage)
            fireListener(listener, translatable, false)
            translatable
        }

    }

    /**
     * Resolves the language from the current site login data through GeneralSettingsManager, then
     * delegates to the overload above.
     */
    @Synchronized
    fun addTranslatable(`object`: Any?, listener: OnTranslateFinishListener?): Translatable {

        // Get the current panel language
        val applicationController = ApplicationController.getInstance() as Context
        val panelLanguage = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        val fixedConfigurationLanguage = GeneralSettingsManager.getActualPanelLanguage(applicationController, panelLanguage)

        return addTranslatable(`object`, fixedConfigurationLanguage, listener)

    }

    /**
     * Posts to the main looper so callbacks run on the UI thread whatever thread called; a null
     * listener is posted but does nothing.
     */
    fun fireListener(listener: OnTranslateFinishListener?, translatable: Translatable, newTranslation: Boolean) {

        // Fire listener on UI thread
        Handler(Looper.getMainLooper()).post(object : Runnable {

            override fun run() {
                listener?.onTranslationFinish(this@LabelTranslationManager, translatable, newTranslation)
            }

        })

    }

    /**
     * Translatable does not override equals or hashCode, so map keys match by identity; this is
     * why addTranslatable swaps in the existing entry before adding the listener.
     */
    @Synchronized
    fun addListener(translatable: Translatable?, listener: OnTranslateFinishListener?) {

        if (translatable == null || listener == null) {
            return
        }

        // Get the list of available listeners
        var listenerList: ArrayList<OnTranslateFinishListener>? = mListenerMap[translatable]

        if (listenerList == null) {
            listenerList = ArrayList()
        }

        // Add listener to the list
        listenerList.add(listener)

        // Update the list
        mListenerMap[translatable] = listenerList

    }

    /**
     * A linear scan; entries whose language code is null never match, so such requests always
     * append a new entry.
     */
    @Synchronized
    fun getTranslatable(text: String?, panelLanguage: PanelLanguage?): Translatable? {

        mTranslatableList?.let {
            for (i in it) {
                i?.let {
                    if ((i.text != null) && (i.text!! == text) && (i.panelLanguage?.languageCode != null) && (i.panelLanguage?.languageCode == panelLanguage?.languageCode)) {
                        return i
                    }
                }
            }
        }
        return null

    }

    /**
     * Builds a throwaway Translatable only to get the hex key, so it finds entries created from
     * byte labels.
     */
    @Synchronized
    fun getTranslatable(label: ByteArray?, panelLanguage: PanelLanguage?): Translatable? {
        return getTranslatable(Translatable(label, panelLanguage).text, panelLanguage)
    }

    /**
     * Returns at once while a task runs; entries added meanwhile are picked up through the size
     * check in onPostExecute.
     */
    fun execute() {

        if (mIsRunning) {
            return
        }

        mIsRunning = true

        object : AsyncTask<Unit, Unit, Unit>() {

            /**
             * Records the snapshot size so onPostExecute can tell whether entries were added
             * during the run.
             */
            private var listCount = 0

            override fun doInBackground(vararg params: Unit): Unit? {

                // Copies under the lock so later additions do not disturb iteration; the
                // conversion itself runs outside the lock.
                val list = ArrayList<Translatable>()
                synchronized(this@LabelTranslationManager) {
                    list.addAll(mTranslatableList)
                }
                listCount = list.size

                mTranslatableList?.let {

                    // Example: for [A(en), B(fr), C(en)], index 0 builds an en decoder and
                    // translates A and C, index 1 translates B, and index 2 is skipped as already
                    // done.
                    for ((index, translatable) in list.withIndex()) {

                        if (!translatable.isTranslated()) {

                            // Get the decoder based on the current translatable's panel language
                            val pnLanguageUtilNew = PNLanguageUtilNew(translatable.panelLanguage?.panelLanguageId
                                    ?: 0)

                            // Translate text and send notify listeners
                            for (index2 in index until list.size) {

                                if ((!list[index2].isTranslated()) && (list[index2].panelLanguage?.languageCode != null) && (list[index2].panelLanguage?.languageCode == translatable.panelLanguage?.languageCode)) {

                                    // First check if we have a byte array and use that as source
                                    val byteArray: ByteArray? = if (list.get(index2).byteArray != null) {
                                        list.get(index2).byteArray
                                    } else {
                                        // If we don't have a byte array and just a text, convert the text into the panel language's bytes
                                        pnLanguageUtilNew.GetBytes(list[index2].text)
                                    }

                                    synchronized(this@LabelTranslationManager) {
                                    list[index2].translatedText = pnLanguageUtilNew.GetString(byteArray)

                                    // Copies the result onto the first entry in the main list with
                                    // the same text and language.
                                    getTranslatable(list[index2].text, list.get(index2).panelLanguage)?.translatedText =
                                            list.get(index2).translatedText

                                    // Copies the listeners and resets the map entry, so each
                                    // waiting listener fires only once; firing inside the lock
                                    // only posts to the main thread.
                                    val listeners = mListenerMap[list.get(index2)] ?: ArrayList()

                                    val listenerList = ArrayList<OnTranslateFinishListener>()
                                    listenerList.addAll(listeners)

                                    mListenerMap[list.get(index2)] = ArrayList()

                                    // Notify listeners
                                    for (listener in listenerList) {
                                        fireListener(listener, list.get(index2), true)
                                    }
                                    }

                                }

                            }

                        }

                    }

                }

                return null

            }

            /**
             * Runs on the main thread after the pass. Example: a snapshot of 3 with 2 entries
             * added since gives 5 ≠ 3, so another pass runs and skips the 3 already translated.
             */
            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)

                mIsRunning = false

                if (listCount != mTranslatableList!!.size) {
                    this@LabelTranslationManager.execute()
                }

            }

        }.execute()

    }

}
