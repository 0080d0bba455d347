/*
 * Shows the installer site-login fragment, with the screen title set from the resolved site's
 * label. A successful login opens the site option list. Returning from that list triggers logout.
 * getSite resolves the site once from RuntimeStatusManager, prefers the V5 site lookup, and writes
 * the result back there. Logout clears the shared runtime state on a background coroutine and
 * closes the screen.
 */
package com.renvotra.gold.Activities.installer_access

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Activities.PanelLanguageActivity
import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.Fragments.BasicFragmentCallback
import com.renvotra.gold.Fragments.InstallerAccessSiteLoginFragment
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class InstallerAccessSiteLoginActivity : InstallerBaseActivity(), BasicFragmentCallback {

    /**
     * Cached by getSite; once it is non-null, later calls return it without reading
     * RuntimeStatusManager again.
     */
    var mSite: SitesFromDbModel? = null
    var mFragment: InstallerAccessSiteLoginFragment? = null

    companion object {
        const val REQUEST_CODE_LOGOUT = 201
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_access_site_login)

        // getSite runs here before the fragment is attached. If no site resolves, the string
        // template prints "null" after the title.
        title = "${TranslationManager.getString(R.string.site_login_toolbar_title)} ${getSite()?.siteLabel}"

        mFragment = InstallerAccessSiteLoginFragment()
        mFragment!!.setFragmentCallbackListener(this)
        // The timestamp suffix gives each fragment instance its own tag.
        supportFragmentManager.beginTransaction().replace(R.id.frame, mFragment!!, "${mFragment?.javaClass.toString()}-${Calendar.getInstance().timeInMillis}").commit()
    }

    // Resolves the current site, loading it by panel serial when a V5 site is active
    fun getSite(): SitesFromDbModel?{
        if (mSite == null) {
            // This cached value survives only when no V5 site is set, because the block below
            // overwrites mSite.
            if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null) {
                mSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()
            }
            if (RuntimeStatusManager.getInstance().getV5Site() != null) {
                // If the serial lookup returns null, the null checks below skip every assignment,
                // and null is stored back at the end.
                mSite = InsightBaseActivity.dataSource.getSiteByPanelSerial(RuntimeStatusManager.getInstance().getV5Site()?.panelSerial)
                mSite?.ipModule = SiteLogin.extractIPModule(mSite?.siteSwanData)
                if(mSite != null){
                    // The password is set only after the module is extracted, since extraction
                    // produces a new ipModule.
                    mSite?.ipModule?.modulePassword = mSite?.siteServerPassword
                }
                if(mSite != null){
                    mSite?.pcs = SiteLogin.extractPcs(mSite?.siteSwanData)
                }
                if(mSite != null){
                    mSite?.pcs?.modulePassword = mSite?.siteServerPassword
                }
                if(mSite != null){
                    mSite?.isInstallerMode = true
                }
                // Caches the resolved site so that later getSite calls reuse this same object.
                RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(mSite)
            }
        }
        return mSite
    }

    fun onLoginSuccess() {
        var intent = Intent(this, InstallerAccessSiteOptionListActivity::class.java)
        // The request code is used only to recognise the return from the option list.
        startActivityForResult(intent, REQUEST_CODE_LOGOUT)
    }

    fun logout() {
        // finish() runs without waiting for this coroutine, so the state may be cleared after the
        // activity has closed.
        GlobalScope.launch {
            async(Dispatchers.IO) {
                RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null)
                RuntimeStatusManager.getInstance().setV5Site(null)
                RuntimeStatusManager.getInstance().setManagedConnection(null)
            }
        }

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a back-press cancel, leads to logout.
        if(requestCode == REQUEST_CODE_LOGOUT){
            logout()
        }
    }

    override fun onCompletion(fragment: Fragment, requestCode: Int, resultCode: Int, data: Any?) {
        if (fragment is InstallerAccessSiteLoginFragment) {
            when {
                // Other result codes are ignored, so the user stays on the login screen.
                resultCode == Activity.RESULT_OK -> onLoginSuccess()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.installer_access_site_login_menu, menu)
        menu?.findItem(R.id.panelLanguage)?.title = TranslationManager.getString(R.string.menu_panel_language)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.panelLanguage -> {
                startActivity(Intent(this, PanelLanguageActivity::class.java))
            }
        }
        // Returns the superclass result even when the language item was handled.
        return super.onOptionsItemSelected(item)
    }
}
