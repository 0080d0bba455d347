/*
 * Shows a form for configuring an installer access module and reacts to events from its view
 * model. onCreateView builds the data-bound layout, gets a view model tied to this fragment and
 * subscribes to its LiveData events, so the view model must be assigned before observeViewModel
 * runs. The save menu item and the retry buttons all route back into the view model's onSaveClick
 * or initData. Load and save results, plus SMTP warnings, come back through those events and open
 * a dialog, toggle a shared loading dialog, or leave the screen.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.Fragments.BasicFragment
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel
import com.renvotra.gold.databinding.FragmentInstallerAccessModuleConfigurationBinding

class InstallerAccessModuleConfigurationFragment : BasicFragment() {

    /**
     * Backing field for the binding; it stays null until onCreateView inflates the layout.
     */
    private var _binding: FragmentInstallerAccessModuleConfigurationBinding? = null
    /**
     * Throws if read before onCreateView has set _binding, so only use it from onCreateView
     * onward.
     */
    private val binding: FragmentInstallerAccessModuleConfigurationBinding
        get() = _binding!!

    private lateinit var viewModel: InstallerAccessModuleConfigurationViewModel

    /**
     * Built on first use and then reused, so every start and end event shows and dismisses the
     * same dialog; the first use needs the fragment attached, because requireContext throws
     * otherwise.
     */
    private val loadingDialog: LoadingScreenDialog by lazy {
        LoadingScreenDialog.get(requireContext(), null)
    }

    //region========================================= Lifecycle Methods ========================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onCreateOptionsMenu is never called and the save action
        // does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_installer_access_module_configuration, container, false)
        // Lets LiveData expressions in the layout update the views as values change.
        binding.lifecycleOwner = this
        // Scoped to this fragment, so the same view model instance is returned each time the view
        // is recreated while the fragment lives.
        viewModel = ViewModelProvider(this).get(InstallerAccessModuleConfigurationViewModel::class.java)
        binding.viewModel = viewModel

        observeViewModel()
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item starts a save; every item, save included, still goes to the base
        // class for the return value.
        if (item.itemId == R.id.save) {
            viewModel.onSaveClick()
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    // region =============================== View Model Observers ===============================

    private fun observeViewModel() {
        // Observers are tied to the view's lifecycle, so they stop receiving events once the view
        // is destroyed.
        viewModel.accountAddedLiveData.observe(viewLifecycleOwner) {
            // Scrolls the list container to its bottom so that its end is in view.
            binding.mainList.fullScroll(View.FOCUS_DOWN)
        }
        viewModel.dataLoadingStartLiveData.observe(viewLifecycleOwner) {
            loadingDialog.show()
        }
        viewModel.dataLoadingEndLiveData.observe(viewLifecycleOwner) {
            loadingDialog.dismiss()
        }
        viewModel.loadingDataFailedLiveData.observe(viewLifecycleOwner) {
            onLoadingDataFailed()
        }
        viewModel.formSavedSuccessLiveData.observe(viewLifecycleOwner) {
            dismissFragment()
        }
        viewModel.formSavedFailedLiveData.observe(viewLifecycleOwner) {
            onSavingDataFailed()
        }
        viewModel.alertSMTPConfigurationLiveData.observe(viewLifecycleOwner) {
            alertSMTPConfiguration()
        }
        viewModel.alertSMTPPasswordLiveData.observe(viewLifecycleOwner) {
            alertSMTPPassword()
        }
    }

    //endregion

    //region========================================= Handle Load Data ===========================================

    private fun onLoadingDataFailed() {
        // The dialog cannot be cancelled, so the user must choose between retrying the load and
        // leaving.
        SimpleInstallerDialog(requireContext()).apply {

            setDialogTitle(TranslationManager.getString(R.string.fail))
            setDialogMessage(TranslationManager.getString(R.string.failed_to_load_data))
            setCancelable(false)
            setOnActionListener(object : SimpleDialog.OnActionListener {

                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_retry)
                    // Hides the negative button, leaving only Retry and Cancel.
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.text = TranslationManager.getString(R.string.Cancel)
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {
                    // Retry reloads through initData; any other click on the dialog closes this
                    // screen, because the form cannot be used without its data.
                    if (view == dialog.positiveButton)
                        viewModel.initData()
                    else
                        dismissFragment()
                }

            })

            show()
        }
    }

    //endregion


    //region======================================= Handle Save Data =======================================

    private fun onSavingDataFailed() {
        // Unlike the load failure, cancelling here keeps the fragment open, so the user can still
        // edit the form and try again.
        SimpleInstallerDialog(requireContext()).apply {

            setDialogTitle(TranslationManager.getString(R.string.fail))
            setDialogMessage(TranslationManager.getString(R.string.failed_to_save_data))
            setCancelable(false)
            setOnActionListener(object : SimpleDialog.OnActionListener {

                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_retry)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.text = TranslationManager.getString(R.string.Cancel)
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {
                    if (view == dialog.positiveButton)
                        // Only Retry acts; it repeats the same save call as the menu item.
                        viewModel.onSaveClick()
                }

            })

            show()
        }
    }


    //endregion

    //region==================================== Handle Alerts ============================================

    private fun alertSMTPConfiguration() {
        SimpleInstallerDialog(requireContext()).apply {

            // Informational only: the title shows the failure text and OK is the sole visible
            // button.
            setDialogTitle(TranslationManager.getString(R.string.fail))
            setDialogMessage(TranslationManager.getString(R.string.alert_smtp_config))
            setCancelable(false)
            setOnActionListener(object : SimpleDialog.OnActionListener {

                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.visibility = View.GONE
                }

                // Nothing is done on click, so the view model receives no event from this dialog.
                override fun onViewClick(dialog: SimpleDialog, view: View) {
                }
            })

            show()
        }
    }

    private fun alertSMTPPassword() {
        // Unlike the other dialogs, this one never calls setCancelable(false), so it keeps the
        // dialog's default cancel behaviour.
        SimpleInstallerDialog(requireContext()).apply {
            setDialogTitle(TranslationManager.getString(R.string.fail))
            setDialogMessage(TranslationManager.getString(R.string.alert_smtp_password))

            setOnActionListener(object : SimpleDialog.OnActionListener {

                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.visibility = View.GONE
                }

                // Nothing is done on click, so dismissing this warning does not trigger any view
                // model action.
                override fun onViewClick(dialog: SimpleDialog, view: View) {

                }

            })

            show()
        }
    }

    //endregion

    private fun dismissFragment() {
        // Leaves the screen through the activity's back handling rather than removing the fragment
        // directly; both a successful save and a cancelled load use this path.
        requireActivity().onBackPressed()
    }

}
