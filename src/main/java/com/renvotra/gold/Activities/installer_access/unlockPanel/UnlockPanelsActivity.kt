/*
 * Screen where an installer enters panel serial numbers, sees the unlock price and starts the
 * unlock flow. The adapter reports back through this activity as its listener: validity changes
 * enable or dim the unlock button, and added entries scroll the list to the end. Pressing unlock
 * shows the terms; accepting them opens billing for a result, and a successful result opens the
 * preview with the VALID serials.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Activities.installer_access.unlockPanel.preview.UnlockPanelPreviewActivity
import com.renvotra.gold.Fragments.termsAndConditions.TermsAndConditionsFragment
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.stringFormat

class UnlockPanelsActivity : InstallerBaseActivity(), UnlockPanelListener {

    companion object {
        const val PANEL_SN = "panelSN"
        const val REQUEST_CODE_INSTALLER_BILLING_DETAILS = 1009
    }

    private lateinit var viewModel: UnlockPanelViewModel
    /**
     * Created when the activity is constructed, with this activity as its listener. It reaches the
     * screen only in initRecyclerView.
     */
    private val adapter = UnlockPanelAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(UnlockPanelViewModel::class.java)
        setContentView(R.layout.activity_unlock_panel)
        initViews()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.priceLiveData.observe(this, Observer {
            updateSubTitle(it)
        })

        viewModel.getPanelPrice(applicationContext)
    }

    private fun updateSubTitle(price: Double?) {
        // A null price, as posted when no plan matches, leaves the subtitle text unchanged.
        price?.let {
            findViewById<AppCompatTextView>(R.id.unlock_panel_sub_title).text = stringFormat(
                TranslationManager.getString(R.string.unlock_panel_sub_title)
             ,it)
        }
    }

    private fun initViews() {
        initToolBar()
        initRecyclerView()
        initUnlockBtn()
    }

    private fun initUnlockBtn() {
        findViewById<AppCompatButton>(R.id.unlock_btn).setOnClickListener {
            val fragment = TermsAndConditionsFragment()
            // Billing opens only from this terms-acceptance callback.
            fragment.onAcceptTerms = {
                showBilling()
            }
            fragment.show(supportFragmentManager, TermsAndConditionsFragment::class.simpleName)

        }
    }

    fun showBilling() {
        val intent = Intent(this, UnlockPanelBillingDetailsActivity::class.java)
         // The result comes back to onActivityResult under REQUEST_CODE_INSTALLER_BILLING_DETAILS.
         startActivityForResult(intent, REQUEST_CODE_INSTALLER_BILLING_DETAILS)
    }

    private fun initRecyclerView() {
        val recycler = findViewById<RecyclerView>(R.id.up_recycler)
        recycler.adapter = adapter
    }

    private fun scrollToEnd() {
        val recycler = findViewById<RecyclerView>(R.id.up_recycler)
        // This is the footer while fewer than five entries exist; with five entries it is the
        // fifth serial row.
        recycler.scrollToPosition(adapter.itemCount - 1)
    }

    private fun initToolBar() {
        title = TranslationManager.getString(R.string.unlock_panel)
        setTapTwiceToExit(false)
    }

    private fun toggleUnlockBtn(isEnable: Boolean) {
        val btn = findViewById<AppCompatButton>(R.id.unlock_btn)

        // The button is dimmed to 40% opacity and disabled together, so its look matches whether
        // it takes clicks.
        if (isEnable) {
            btn.alpha = 1f
        } else {
            btn.alpha = 0.4f
        }
        btn.isEnabled = isEnable

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a billing result other than RESULT_OK, is ignored.
        if (requestCode == REQUEST_CODE_INSTALLER_BILLING_DETAILS && resultCode == Activity.RESULT_OK){
            val intent = Intent(this, UnlockPanelPreviewActivity::class.java)
            // Only VALID serials are passed, read from the adapter at this moment under the
            // PANEL_SN key.
            intent.putStringArrayListExtra(PANEL_SN, ArrayList(adapter.getPanelSN()))

            startActivity(intent)
        }
    }

    override fun onSerialNumbersValidationChange(isValid: Boolean) {
        toggleUnlockBtn(isValid)
    }

    override fun onAddedPanelSN() {
        scrollToEnd()
    }
}
