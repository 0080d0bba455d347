/*
 * Screen for adding or editing an installer site through a data-bound form backed by a
 * Koin-supplied view model. onCreate inflates the binding, attaches the view model, observes its
 * LiveData and then seeds the form state. The observers turn view-model events into a loading
 * dialog, a failure dialog, an inline panel-serial error, or closing the screen with RESULT_OK.
 */
package com.renvotra.gold.installerAccess.addSite

import android.app.Activity
import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.databinding.ActivityInstallerAccessAddSiteBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallerAccessAddSiteActivity : InstallerBaseActivity() {

    private val viewModel: InstallerAccessAddSiteViewModel by viewModel()
    /**
     * Lazy, so the dialog is created on first show or dismiss rather than in onCreate.
     */
    private val loadingScreenDialog: LoadingScreenDialog by lazy { LoadingScreenDialog
        .get(this, null) }
    private lateinit var binding: ActivityInstallerAccessAddSiteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_installer_access_add_site)
        bindViewModel()
        subscribeViewModel()
        setViewModelState()
    }

    private fun bindViewModel(){
        // Without a lifecycle owner, LiveData expressions in the layout would not refresh the
        // views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
    }

    private fun subscribeViewModel(){
        viewModel.showProgressLiveData.observe(this, Observer { showProgress() })
        viewModel.hideProgressLiveData.observe(this, Observer { hideProgress() })
        viewModel.onFailureLiveData.observe(this, Observer { message -> showFailedDialog(message) })
        viewModel.onSuccessLiveData.observe(this, Observer { showSuccessDialog() })
        viewModel.panelSerialErrorMsgLiveData.observe(this, Observer{ error
        ->
            binding.panelSerial.setError(error)
        })
    }

    private fun setViewModelState(){
        // The edit flag is set before the title and submit-button text are read from the view
        // model.
        viewModel.setIsInEditAccount(isEditAccount())
        title = viewModel.getActionBarTitle()
        setSubmitBtnText()
        // Back or any other exit reports cancelled; only showSuccessDialog switches the result to
        // OK.
        setResult(Activity.RESULT_CANCELED)
        // A null intent or missing extra both yield -1.
        val position = intent?.getIntExtra("position", -1) ?: -1
        // A retained view model already holds the form after a configuration change.
        if (lastNonConfigurationInstance == null) viewModel.setSite(position)
    }

    private fun showProgress(){
        // Dismisses the soft keyboard before the loading dialog covers the form.
        hideKeyboard()
        loadingScreenDialog.show()
    }

    private fun hideProgress(){
        loadingScreenDialog.dismiss()
    }

    /**
     * Only the dialog closes on OK; the activity stays open so the form can be corrected and
     * resubmitted.
     */
    private fun showFailedDialog(message: String){
        val title = viewModel.getFailedDialogTitle()
        val errorDialog = InfoDialog(this, title, message)
        val okButtonText = TranslationManager.getString(R.string.OK)
        errorDialog
            .setButton(okButtonText)
            .setOnClickListener { errorDialog.dismiss() }
        errorDialog.show()
    }

    private fun showSuccessDialog(){
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setSubmitBtnText(){
        binding.submitBtn.setText(viewModel.getSubmitBtnText())
    }

    /**
     * A missing extra or null intent means add mode.
     */
    private fun isEditAccount() = intent?.getBooleanExtra("isEditAccount",
        false) ?: false

}
