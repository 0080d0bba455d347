/*
 * Runs the installer-access login screen, whose layout binds to a fragment-scoped view model that
 * raises events to open links, submit the form and move on after a successful login. Submitting
 * hides the keyboard, shows a loading dialog and asks the activity-scoped view model to verify the
 * entered email and password. Results come back through that shared view model's loginFlow,
 * collected from onCreate until onDestroy, and are handed to the local view model.
 */
package com.renvotra.gold.installerAccess.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.databinding.FragmentInstallerAccessLoginBinding
import com.renvotra.gold.installerAccess.main.InstallerAccessMainViewModel
import com.renvotra.gold.utils.extensions.setKeyboardOff

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallerAccessLoginFragment : Fragment() {

    private lateinit var binding: FragmentInstallerAccessLoginBinding

    private val viewModel: InstallerAccessLoginViewModel by viewModel()
    /**
     * Scoped to the host activity, so the verification request and its loginFlow are shared with
     * that activity and its other fragments.
     */
    private val activityViewModel: InstallerAccessMainViewModel by sharedViewModel()

    /**
     * Lazy because requireContext() only works once the fragment is attached; the first use comes
     * from a submit event or a login result.
     */
    private val loadingDialog by lazy { LoadingScreenDialog.get(requireContext(), null) }

    /**
     * Kept so onDestroy can cancel the collection started in onCreate.
     */
    private var loginResultJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment itself is the lifecycle owner here, so these observers are registered once
        // and outlive any recreation of the view.
        viewModel.openUrlLiveData.observe(this, Observer { url ->
            openUrl(url)
        })

        viewModel.submitFormLiveData.observe(this, Observer {
            setKeyboardOff()

            loadingDialog.show()
            // Credentials are read from the local view model at the moment of submit.
            activityViewModel.verifyInstaller(viewModel.email, viewModel.password)
        })

        viewModel.loginSuccessLiveData.observe(this, Observer {
            val action = InstallerAccessLoginFragmentDirections
                .actionInstallerAccessLoginFragmentToInstallerAccessSiteListHolderFragment()
            findNavController().navigate(action)
        })

        // Every login result closes the loading dialog and is passed on while the fragment is attached
        loginResultJob = GlobalScope.launch(Dispatchers.IO) {
            // collectLatest cancels handling of an earlier result if a newer one arrives before it
            // finishes.
            activityViewModel.loginFlow.collectLatest { result ->
                withContext(Dispatchers.Main) {
                    loadingDialog.dismiss()
                }
                if (isAdded) {
                    viewModel.onLoginResult(result)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToParent is false because the fragment manager adds the returned view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_installer_access_login, container, false)

        binding.viewModel = viewModel
        // Lets LiveData used in the layout's binding expressions update the views.
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is rebuilt, for example on returning from the back stack, so the
        // form is filled again.
        viewModel.reloadCredentials()
    }

    override fun onResume() {
        super.onResume()
        activity?.title = TranslationManager.getString(R.string.installer_access_title)
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        // Stops collecting before the fragment is torn down.
        loginResultJob?.cancel()
        loginResultJob = null
        super.onDestroy()
    }

    private fun openUrl(url: String) {
        val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(openUrlIntent)
    }
}
