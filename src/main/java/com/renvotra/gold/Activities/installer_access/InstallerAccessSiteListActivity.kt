/*
 * Shows an installer two tabbed lists of sites in a ViewPager, with a toolbar menu to unlock
 * panels or log out, and can re-check the stored installer login on start. onCreate builds the
 * pager adapter, links the tabs to it, and rebuilds the menu on every page change. When the
 * launching intent sets "require_login", verifyInstaller sends the saved email and password. A
 * failed or unreadable reply posts an error dialog, and closing that dialog sends the user back to
 * the login screen and finishes this one. onActivityResult reloads the adapter's lists after a
 * successful edit-site result.
 */
package com.renvotra.gold.Activities.installer_access

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Activities.installer_access.unlockPanel.UnlockPanelsActivity
import com.renvotra.gold.Adapters.InstallerAccessSiteListPagerAdapter
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListFragment
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanVerifyInstaller
import kotlinx.android.synthetic.main.activity_installer_access_site_list.*

class InstallerAccessSiteListActivity : InstallerBaseActivity() {

    // Created in onCreate before anything else uses it, so the later safe calls reach it once
    // onCreate has run; it is also the target of reload in onActivityResult.
    private var mPagerAdapter: InstallerAccessSiteListPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_access_site_list)

        title = TranslationManager.getString(R.string.installer_access_site_list_activity_title)
        tapTwiceToExit = true
        mPagerAdapter = InstallerAccessSiteListPagerAdapter(supportFragmentManager)

        // The fragment built with type 1 is paired with the "SWAN Sites" title, and the next one,
        // built with type 0, is paired with "Panel Accounts".
        mPagerAdapter?.addFragment(
            InstallerAccessSiteListFragment.newInstance(type = 1),
            TranslationManager.getString("SWAN Sites")
        )

        mPagerAdapter?.addFragment(
            InstallerAccessSiteListFragment.newInstance(type = 0),
            TranslationManager.getString("Panel Accounts")
        )

        viewPager.adapter = mPagerAdapter
        // Runs after the adapter is assigned, so TabLayout can create one tab per adapter page
        // using the adapter's page titles.
        tabs.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Posting delays the menu rebuild until the current page-change callback has
                // returned; invalidateOptionsMenu then leads to onPrepareOptionsMenu being called
                // again.
                viewPager.post {
                    invalidateOptionsMenu()
                }
            }
        })

        // Re-check the stored installer credentials when asked to
        if(intent.getBooleanExtra("require_login", false)) {
            // Uses the email and password already saved in preferences; no new input is asked for
            // here.
            val prefsManager = InstallerPreferencesManager.getInstance(this)
            verifyInstaller(prefsManager.installerEmail, prefsManager.installerPassword)
        }
    }

    /**
     * Toolbar Menu
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // onPrepareOptionsMenu runs again after each invalidateOptionsMenu, so the menu is cleared
        // first; otherwise every page change would add a fresh pair of items.
        menu?.clear()

        // The same constant serves as both group id and item id, and onOptionsItemSelected matches
        // on that item id.
        menu?.add(
            MENU_ID_UNLOCK_PANEL,
            MENU_ID_UNLOCK_PANEL,
            0,
            TranslationManager.getString(R.string.unlock_panel)
        )
        menu?.add(
            MENU_ID_LOG_OUT,
            MENU_ID_LOG_OUT,
            0,
            TranslationManager.getString(R.string.installer_access_menu_log_out)
        )

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ID_UNLOCK_PANEL -> {
                unlockPanels()
            }
            MENU_ID_LOG_OUT -> {
               logOutInstaller()
            }
        }
        // The base class still gets every selection, including the two handled above, and its
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun logOutInstaller(){
        // In this confirmation dialog the negative button is hidden, so only Confirm (the positive
        // button) and Cancel (the neutral button) appear.
        val dialog = SimpleInstallerDialog(this)
        dialog
            .setDialogTitle(TranslationManager.getString(R.string.logout_confirmation_title))
            .setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.confirm)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.text = TranslationManager.getString(R.string.cancel)
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {
                    if (view == dialog.positiveButton) {
                        // Only the positive button logs out: it opens the login screen with
                        // "logout" set to true and finishes this activity.
                        startActivity(
                            Intent(
                                this@InstallerAccessSiteListActivity,
                                InstallerAccessLogInActivity::class.java
                            ).putExtra("logout", true)
                        )
                        finish()
                    }  // else Cancel, nothing happens
                }
            }).show()
    }

    private fun unlockPanels() {
        startActivity(Intent(this, UnlockPanelsActivity::class.java))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lists are reloaded only when both the request code and RESULT_OK match; any other
        // result is ignored.
        if (requestCode == REQUEST_CODE_EDIT_SITE && resultCode == Activity.RESULT_OK) {
            mPagerAdapter?.reload()
        }
    }

    private fun verifyInstaller(emailVal: String, passwordVal: String) {
        val requestVerifyInstaller = SwanVerifyInstaller(emailVal, 
            passwordVal, object : BasicRequest.ResponseListener {
            override fun onResponse(result: BasicRequest.Response?) {
                // A reply that arrives while the activity is finishing is dropped, so no dialog is
                // shown over a closing screen.
                if (isFinishing) return

                // A null result, null data or a failed parse gives a null response, which counts
                // as a failure with a null status. A successful response does nothing, and the
                // user stays on this screen.
                val response = BasicConvertibleObject.fromJSON(result?.data, VerifyInstallerResponse::class.java)
                if (response == null || !response.isSuccess()) {
                    showLoginError(response?.status)
                }
            }
        })
        requestVerifyInstaller.execute(this@InstallerAccessSiteListActivity)
    }

    private fun showLoginError(status: Int?) {
        // Posting to the main looper keeps the dialog work on the UI thread, whatever thread
        // delivers the network callback.
        Handler(Looper.getMainLooper()).post {

            var message: String
            // Status 2, 3 and 4 each have their own message. Any other value, for example null
            // after a parse failure or 1, falls through to the connection-failure text.
            if (status == 2) { //invalid credentials
                message = TranslationManager.getString(R.string.invalid_credentials)
            } else if (status == 3) { //credentials blocked
                message = TranslationManager.getString(R.string.credentials_blocked)
            } else if (status == 4) { //reset password is in progress
                message = TranslationManager.getString(R.string.reset_ongoing)
            } else { //unable to connect to swan
                message = TranslationManager.getString(R.string.installer_access_fail_to_connect_message)
            }

            // The title is the same connection-failure title for every status; only the message
            // changes.
            val infoDialog = InfoDialog(
                this@InstallerAccessSiteListActivity,
                TranslationManager.getString(R.string.installer_access_fail_to_connect_title),
                message
            )
            infoDialog.setButton(TranslationManager.getString(R.string.OK)).setOnClickListener {
                infoDialog.dismiss()
            }
            // Fires whenever the dialog is dismissed, including through the OK button, and reopens
            // the login screen with "require_login" set before finishing this activity.
            infoDialog.setOnDismissListener(DialogInterface.OnDismissListener {
                startActivity(
                    Intent(
                        this@InstallerAccessSiteListActivity,
                        InstallerAccessLogInActivity::class.java
                    ).putExtra("require_login", true)
                )

                finish();

            })
            infoDialog.show()
        }
    }

    // REQUEST_CODE_EDIT_SITE is what onActivityResult checks for, and MENU_ID_UNLOCK_PANEL and
    // MENU_ID_LOG_OUT are the ids given to the two menu items.
    companion object {
        const val REQUEST_CODE_EDIT_SITE = 10

        const val MENU_ID_ADD = 0
        const val MENU_ID_EDIT = 1
        const val MENU_ID_DELETE = 2
        const val MENU_ID_UNLOCK_PANEL = 3
        const val MENU_ID_LOG_OUT = 4
    }

}
