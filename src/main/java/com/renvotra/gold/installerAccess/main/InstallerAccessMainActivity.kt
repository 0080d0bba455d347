/*
 * Runs the installer-access screens by linking a nav host to a graph loaded from an xml resource,
 * with an action bar whose only top-level destination is the login screen. The view model drives
 * navigation through four LiveData streams. A login error opens a dialog that returns to login
 * when it closes. Skip-login moves from login to the site list, show-login pops back to login, and
 * a logout request opens a confirmation dialog. Back and Up both go through onBackPressed, where
 * the site list needs a second press while the exit snackbar is up before the activity finishes.
 */
package com.renvotra.gold.installerAccess.main

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.material.snackbar.Snackbar
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.databinding.ActivityInstallerAccessMainBinding
import com.renvotra.gold.installerAccess.login.InstallerAccessLoginFragmentDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallerAccessMainActivity : AppCompatActivity() {

	private val viewModel: InstallerAccessMainViewModel by viewModel()

	private lateinit var binding: ActivityInstallerAccessMainBinding
	private lateinit var navHostFragment: NavHostFragment
	private lateinit var navController: NavController

	/**
	 * Lazy, so binding.root is read only on first use, which comes after onCreate has set the
	 * content view.
	 */
	private val exitSnackBar by lazy {
		Snackbar.make(
			binding.root,
			TranslationManager.getString(R.string.sites_list_activity_back_to_exit),
			Snackbar.LENGTH_LONG
		).apply {
			view.textAlignment = View.TEXT_ALIGNMENT_CENTER
			(view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView).gravity = Gravity.CENTER_HORIZONTAL
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = DataBindingUtil.setContentView(this, R.layout.activity_installer_access_main)
		binding.lifecycleOwner = this
		navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
		navController = navHostFragment.navController
		// The graph is an xml resource: the build's aapt (v1) has no navigation resource type.
		navController.setGraph(R.xml.installer_nav_graph)

		// With login as the only top-level destination, every other destination shows the Up
		// arrow.
		val appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.installerAccessLoginFragment)).setDrawerLayout(null)
			.setFallbackOnNavigateUpListener { false }.build()

		NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)

		viewModel.loginErrorLiveData.observe(this) {
			showLoginError(it)
		}

		viewModel.skipLoginLiveData.observe(this) {
			// The action starts at login, so it is taken only from that destination.
			if (navController.currentDestination?.id == R.id.installerAccessLoginFragment) {
				navController.navigate(
					InstallerAccessLoginFragmentDirections.actionInstallerAccessLoginFragmentToInstallerAccessSiteListHolderFragment()
				)
			}
		}

		viewModel.showLoginLiveData.observe(this) {
			// Non-inclusive pop removes everything above login and keeps login itself; if login is
			// not on the stack, nothing changes.
			navController.popBackStack(R.id.installerAccessLoginFragment, false)
		}

		viewModel.confirmLogoutLiveData.observe(this) {
			showLogoutDialog()
		}

		centerTitle()
	}

	/**
	 * Up is routed through onBackPressed so the site list's double-press exit rule also applies to
	 * the Up arrow.
	 */
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	override fun onBackPressed() {
		when (navController.currentDestination?.id) {
			R.id.installerAccessSiteListHolderFragment -> {
				tapTwiceToExit()
			}
			else -> {
				super.onBackPressed()
			}
		}
	}

	private fun tapTwiceToExit() {
		// isShownOrQueued stays true from show() until dismissal, so a second press inside that
		// window finishes the activity.
		if (exitSnackBar.isShownOrQueued) {
			finish()
		} else {
			exitSnackBar.show()
			// Dismissing after 2000 ms caps the exit window at two seconds instead of the
			// snackbar's long duration; the next press after that shows it again.
			GlobalScope.launch(Dispatchers.Main) {
				delay(2000)
				exitSnackBar.dismiss()
			}
		}
	}

	private fun showLoginError(message: String) {
		val loginErrorDailog = InfoDialog(
			this,
			TranslationManager.getString(R.string.installer_access_fail_to_connect_title),
			message
		)
		loginErrorDailog
			.setButton(
				TranslationManager.getString(R.string.OK)
			)
			.setOnClickListener { loginErrorDailog.dismiss() }
		// Set on dismissal rather than on the button, so closing the dialog in any way returns the
		// stack to login.
		loginErrorDailog.setOnDismissListener {
			navController.popBackStack(R.id.installerAccessLoginFragment, false)
		}
		loginErrorDailog.show()
	}

	private fun showLogoutDialog() {
		SimpleInstallerDialog(this)
			.setDialogTitle(TranslationManager.getString(R.string.logout_confirmation_title))
			.setOnActionListener(object : SimpleDialog.OnActionListener {
				override fun onShow(dialog: SimpleDialog) {
					dialog.positiveButton.text = TranslationManager.getString(R.string.confirm)
					dialog.negativeButton.visibility = View.GONE
					dialog.neutralButton.text = TranslationManager.getString(R.string.cancel)
				}

				override fun onViewClick(dialog: SimpleDialog, view: View) {
					// Only the confirm button reaches the view model; other clicks are left to
					// SimpleDialog's own handling.
					when (view) {
						dialog.positiveButton -> {
							viewModel.confirmLogout()
						}
					}
				}
			}).show()
	}

	/**
	 * Centers the title of toolbar/action bar in the screen
	 */
	private fun centerTitle() {
		// make action bar flat
		supportActionBar?.elevation = 0f

		// find the TextView of title
		var titleText: TextView? = null
		// The first child of the action bar view is taken as the title when it is a TextView.
		val action_bar = findViewById<ViewGroup>(R.id.action_bar)
		if (null != action_bar) {
			if (action_bar.childCount > 0 &&
				action_bar.getChildAt(0) is TextView
			) {
				titleText = action_bar.getChildAt(0) as TextView
			}
		}
		if (null == titleText) {
			// Replace "action_bar_title" if not work
			val titleId = resources.getIdentifier("action_bar_title", "id", "android")
			// getIdentifier returns 0 when no such id exists, so the lookup is skipped in that
			// case.
			if (titleId > 0) {
				titleText = findViewById(titleId)
			}
		}

		titleText?.let {
			// Full width lets the centered gravity span the whole bar rather than only the text's
			// own width.
			it.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
			it.gravity = Gravity.CENTER
		}

		// Enable backbutton
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
	}
}
