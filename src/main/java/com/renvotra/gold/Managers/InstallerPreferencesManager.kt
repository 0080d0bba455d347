/*
 * Holds installer credentials, saved sites and the site-list sort type, serialised under Gson
 * @SerializedName keys and stored in installer_preferences.json in the app's files directory.
 * getInstance reads and parses that file into a single process-wide instance, falling back to a
 * fresh object if parsing yields null, and converts entries from the legacy site_list key into
 * V5Site entries. addSite replaces or appends a site keyed by panel serial and then calls save.
 * save captures the JSON on the caller's thread and writes it on the IO dispatcher under a shared
 * mutex, first cancelling any earlier write job.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.renvotra.gold.Activities.installer_access.InstallerAccessSite
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.writeToFile
import java.io.File
import kotlin.jvm.Transient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InstallerPreferencesManager : BasicConvertibleObject() {
    @SerializedName("installer_email")
    var installerEmail: String? = null
    @SerializedName("installer_password")
    var installerPassword: String? = null

    @SerializedName("site_list")
    var oldSiteList: ArrayList<InstallerAccessSite>? = arrayListOf()
    @SerializedName("site_list2")
    var siteList: ArrayList<V5Site> = arrayListOf()

    @SerializedName("installer_site_list_sort_type")
    var installerSiteListSortType: Int = 0

    /**
     * Marked transient so Gson leaves the job out of the saved JSON.
     */
    @Transient
    private var savingJob: Job? = null

    fun save(context: Context) {
        // Falls back to an empty string when toJSON yields null.
        val json = toJSON()?.toString() ?: ""
        // UNDISPATCHED runs the coroutine on the caller's thread until its first suspension.
        GlobalScope.launch (Dispatchers.IO, start = CoroutineStart.UNDISPATCHED){
            saveMutex.withLock {
                // Only the latest save is allowed to write the file
                if (savingJob != null) {
                    // Waits until the earlier write has finished or been cancelled before a new
                    // one is started.
                    savingJob?.cancelAndJoin()
                }
                // The child inherits Dispatchers.IO. toJSON runs on the calling thread, so it
                // serialises the state at call time.
                savingJob = launch {
                    writeToFile(context, getDataFile(context), json)
                }
            }
        }
    }
    /**
     * Serials are compared ignoring case, so a stored "AB12" is replaced in place by a new "ab12"
     * and the method returns early; otherwise the site is appended, and a null site changes and
     * saves nothing.
     */
    fun addSite(context:Context, site: V5Site?): InstallerPreferencesManager {
        site?.let {newSite ->
            siteList.forEachIndexed { index, oldSite ->
                if (oldSite.panelSerial != null && oldSite.panelSerial.equals(newSite.panelSerial, true)) {
                    siteList[index] = newSite
                    save(context)
                    return this
                }
            }
            siteList.add(newSite)
            save(context)
        }
        return  this
    }
    /**
     * Legacy entries are matched by index: an entry at i is converted only when siteList has
     * nothing at i, so 3 legacy entries over 1 existing site append legacy entries 1 and 2 and
     * drop entry 0. The result is not saved here.
     */
    fun updateOldInfo() {
        oldSiteList?.forEachIndexed { index, installerAccessSite ->
            var site:V5Site? = siteList.getOrNull(index)
            if (site == null) {
                site = V5Site()
                site.name = installerAccessSite.label
                site.panelSerial = installerAccessSite.serial
                site.moduleList = installerAccessSite.moduleList
                siteList.add(site)
            }
        }
        oldSiteList?.clear()
        oldSiteList = null
    }
    fun isInstallerLoggedIn(): Boolean {
        return !TextUtils.isEmpty(installerEmail) && !TextUtils.isEmpty(installerPassword)
    }
    companion object {
        const val FILE_NAME = "installer_preferences.json"
        /**
         * Shared by every instance so that writes to the file never overlap.
         */
        private val saveMutex = Mutex()
        private var _instance:InstallerPreferencesManager? = null
        /**
         * The file is read only on the first call; getDataFile creates it empty if it is missing.
         */
        fun getInstance(context:Context): InstallerPreferencesManager {
            if (_instance == null) {
                val json = getDataFile(context).readText(Charsets.UTF_8)
                _instance = fromJSON(json, InstallerPreferencesManager::class.java)
                if (_instance == null) {
                    _instance = InstallerPreferencesManager()
                }
                _instance?.updateOldInfo()
            }
            return _instance!!
        }
        /**
         * Creating the file when it is absent lets getInstance read it without a missing-file
         * check.
         */
        fun getDataFile(context: Context): File {
            val file = File(context.filesDir, FILE_NAME)
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        }
        /**
         * Routes the call through the singleton, which also saves the change.
         */
        fun addSite(context: Context, site: V5Site?) {
            getInstance(context).addSite(context, site)
        }
    }
}
