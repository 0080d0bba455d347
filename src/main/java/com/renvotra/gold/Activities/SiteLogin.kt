/*
 * Shows the login screen for one stored site, picked by its list position, and turns a typed or
 * stored user code into a session on the panel screen. The site is loaded lazily from the
 * database, its server JSON is parsed into cameras, an IP module and a PCS, and the result is
 * published to RuntimeStatusManager. On each resume a site-info request (or, for static-IP-only
 * sites, the stored data) feeds checkSite, which either blocks login with a dialog or marks both
 * connection statuses as failed. Connecting starts a 10-second CountDownTimer that polls
 * checkLoginStatus until a status is final or time runs out. Success opens TabMainPanel for result
 * with REQUEST_CODE_LOGOUT, and that result or the AllSessionsAreOver broadcast resets the screen
 * for another login.
 */
package com.renvotra.gold.Activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.renvotra.ApplicationController
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.QrCodeGeneratorActivity
import com.renvotra.gold.CustomViews.InstallerInfoView
import com.renvotra.gold.Dialogs.RateUsDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RateUsPreferences
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.CameraConnection
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.SDP
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Preferences
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.TabMainPanel
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.GetSitesInfoProcess
import com.renvotra.gold.volley.SwanV1PushRegister

import java.nio.ByteBuffer
import java.text.ParseException
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifTextView

import timber.log.Timber

/**
 * Handles its own clicks; onClick reacts only to the connect button.
 */
class SiteLogin : InsightBaseActivity(), View.OnClickListener {

	/**
	 * Held by showResumeInstallation: while it is non-null, that method builds no new dialog and
	 * returns this one.
	 */
	private var alertDialog: AlertDialog? = null
	/**
	 * Set when startLoginProcess begins an attempt, which blocks a second start and lets
	 * checkLoginStatus act. onFailToConnect, showAlertForUser and the logout result clear it.
	 */
	internal var loginStarted = false
	/**
	 * Required by startLoginProcess. It is set by the connect button, or in generalInit when
	 * biometric login is on and the site has a stored code.
	 */
	internal var connectClicked = false
	internal lateinit var site_login_user_code_input_et: EditText
	internal lateinit var site_login_connect_to_site_btn: Button
	private lateinit var progress_bar_login: GifTextView
	internal lateinit var bac_dim_layout: View
	/**
	 * Snapshot of all sites taken by initOneSite. getSiteInfo only runs when it holds at least one
	 * site.
	 */
	internal var values: ArrayList<SitesFromDbModel>? = null
	/**
	 * Index into values, taken from the "positionInLV" extra or -1 when absent, in which case
	 * getOrNull yields no site. It is also handed to TabMainPanel as "site_index".
	 */
	private var sitePositionInList: Int = 0

	/**
	 * Cache behind the site getter; a non-null value is kept for the life of the activity.
	 */
	private var currentSite: SitesFromDbModel? = null
	/**
	 * Read from the site settings in initOneSite; when either field is null, initPanelInfo is
	 * launched in the background.
	 */
	internal var panelVersion: String? = null
	internal var panelSerial: String? = null


	/**
	 * Set when getSiteInfo starts a request; while it stays true, getSiteInfo starts no other
	 * request.
	 */
	internal var mGetSiteInfoRunning = false
	/**
	 * Holds one of the CONNECTION_STATUS_* values. In this code only checkSite changes these two
	 * statuses, setting both to FAILED.
	 */
	private var mCameraConnectionStatus = CONNECTION_STATUS_NONE
	private var mModuleConnectionStatus = CONNECTION_STATUS_NONE
	/**
	 * Non-null only while an attempt is being timed. Success and failure both cancel and null it,
	 * so the next attempt gets a fresh timer.
	 */
	private var loginFailedTimer: CountDownTimer? = null
	/**
	 * Non-null while a showAlertForUser dialog is up, which stops a second one from being built.
	 * The OK button and the dismiss listener set it back to null.
	 */
	internal var alertDialogBuilder: AlertDialog.Builder? = null
	/**
	 * Dialog built by showAlertForUser; onLoginSuccessful cancels it if it is still pending.
	 */
	private var userAlertDialog: AlertDialog? = null
	internal lateinit var scrollToConnect: ScrollView
	/**
	 * Limits checkSite to one installer lookup per resume; onResume sets it back to false.
	 */
	private var installerInfoChecked = false
	private lateinit var toolbar: Toolbar
	private lateinit var toolbarTitle: String
	/**
	 * Code written to the site and the database after a successful login. generalInit prefills it
	 * from the site only when biometric login is on.
	 */
	private var userCodeForSaving: String = ""
	private lateinit var mInstallerInfoView: InstallerInfoView

	/**
	 * Runs initOneSite on first access and caches the result. A null result is not cached, so
	 * every later access tries again.
	 */
	val site: SitesFromDbModel?
		get() {
			if (currentSite == null) {
				currentSite = initOneSite()
			}
			return currentSite
		}

	/**
	 * Set by the timer's onFinish so that checkLoginStatus reports failure instead of waiting
	 * further.
	 */
	var mLoginFailedTimerEnded = false

	/**
	 * Rebuilds the menu from scratch each time it is prepared. Each item has its own group id, so
	 * with group dividers enabled a divider sits between items. The site-info icon appears only
	 * when the site settings say the last login was the master.
	 */
	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		menu?.clear()
		MenuCompat.setGroupDividerEnabled(menu, true)
		val siteSettings = GeneralSettingsManager.getSiteSettings(this, site)

		// Only a MenuBuilder can show optional icons in the overflow; for any other Menu type this
		// step is skipped.
		val mBuilder = if (menu is MenuBuilder) menu else null
		mBuilder?.setOptionalIconsVisible(true)
		menu?.add(MENU_ID_QR, MENU_ID_QR, Menu.NONE, TranslationManager.getString(R.string.menu_qr_code))
		menu?.add(MENU_ID_PANEL_LANGUAGE, MENU_ID_PANEL_LANGUAGE, Menu.NONE, TranslationManager.getString(R.string.menu_panel_language))

		if (siteSettings.lastLoginIsMaster) {
			val mSiteInfoMenuItem = menu?.add(MENU_ID_SITE_INFO, MENU_ID_SITE_INFO, Menu.NONE, "")
			mSiteInfoMenuItem?.setIcon(R.drawable.ic_site_info)
			mSiteInfoMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
		}
		return super.onPrepareOptionsMenu(menu)
	}

	/**
	 * Every branch still falls through to super, whose return value is passed on.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			MENU_ID_QR -> {
				val showQRIntent = Intent()
				showQRIntent.setClass(this, QrCodeGeneratorActivity::class.java)
				startActivity(showQRIntent)
				overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
			}
			MENU_ID_SITE_INFO -> {
				val i = Intent(this, SiteInfoActivity::class.java)
				val site = site
				// Passes the site's raw server JSON under "pmh"; the extra is null when there is
				// no site.
				i.putExtra("pmh", site?.siteSwanData)
				startActivity(i)
			}
			MENU_ID_PANEL_LANGUAGE -> startActivity(Intent(this, PanelLanguageActivity::class.java))
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Order matters: extractExtrasFromBundle must set sitePositionInList before anything reads
	 * site. The getter caches its first result, so an earlier read would fix the site at the
	 * default position 0.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_site_login)
		initializeDB()
		extractExtrasFromBundle()
		// Clears any IP-module or PCS connection left from an earlier session before a new login
		// can start.
		startActionCleanupForIPModule()

		generalInit()
		initToolbar()

		setKeyboardIfThereIsNoInstallerData()
		checkIfNeedToRate()

		val mainLayout = findViewById<LinearLayout>(R.id.contentContainer)
		// Posted so it runs after the first layout pass, moving focus onto the container rather
		// than the code field.
		mainLayout.post(object : Runnable {
			override fun run() {
				findViewById<LinearLayout>(R.id.contentContainer).requestFocus()
			}
		})
		// Empties the panel user list and its listeners so nothing from an earlier session is
		// carried into this one.
		RuntimeStatusManager.getInstance().panelUserList.clear()
		RuntimeStatusManager.getInstance().panelUserListUpdatedListenerList.clear()
	}

	override fun onResume() {
		super.onResume()
		// Drops the cached general settings so that they are read again.
		RuntimeStatusManager.getInstance().generalSettings = null
		initializeDB()

		// Lets checkSite load installer data once more on this resume.
		installerInfoChecked = false
		// A clickable overlay consumes touches, so while it is shown during login the controls
		// beneath it can't be pressed.
		bac_dim_layout.isClickable = true
		// getSiteInfo skips static-IP-only sites, which launchStaticSite then sends straight to
		// checkSite.
		getSiteInfo()
		registerRecievers()
		launchStaticSite()

		checkPrivacyStatus()
		checkPlayServices()

		// The static flag limits this check to one run per application process, not one per
		// resume.
		if (!ApplicationController.pendingInstallationSitesChecked) {
			ApplicationController.pendingInstallationSitesChecked = true
			checkPendingInstallationSites()
		}

		val site = this.site
		// With a null email, checkInstallerInfo falls back to the site's installerEmail anyway.
		checkInstallerInfo(site?.installerEmail, null)
		// Lets an attempt already in progress finish if a status became final while the activity
		// was paused.
		checkLoginStatus()
	}

	/**
	 * An empty code field does nothing. sitePanelStatus is read from the site JSON. If the JSON,
	 * the key or the Int cast fails, the exception is caught, ret stays 1 and login goes ahead.
	 * Any other value, such as 0, ends at onFailToConnect.
	 */
	override fun onClick(v: View) {

		if (v.id == R.id.site_login_connect_to_site_btn) {
			if (site_login_user_code_input_et.text.length > 0) {
				// Stays disabled until onFailToConnect, showAlertForUser or the logout result
				// enables it again.
				site_login_connect_to_site_btn.isEnabled = false
				userCodeForSaving = site_login_user_code_input_et.text.toString()
				var ret = 1
				try {
					val site = site
					val json = site?.siteSwanData ?: ""
					val obj = JSONObject(json)
					ret = obj["sitePanelStatus"] as Int
				} catch (e: Exception) {
					e.printStackTrace()
				}
				if (ret != 1) {
					onFailToConnect()
					return
				}
				connectClicked = true
				startLoginProcess()
			}
		}
	}

	/**
	 * Called on create, on destroy and when the panel screen returns, so that no module connection
	 * outlives a session.
	 */
	private fun startActionCleanupForIPModule() {
		Timber.d("ConnectOrDisconnect: clean up sent")
		ConnectOrDisconnectToIp150OrPcs.startActionCleanUp(this)
	}

	/**
	 * Binds the views and prefills state for biometric login. When biometric login is on and the
	 * site has a stored code, connectClicked is set and the login starts right away from onCreate,
	 * with no tap needed.
	 */
	private fun generalInit() {
		site_login_user_code_input_et = findViewById(R.id.site_login_user_code_input_et)
		site_login_connect_to_site_btn = findViewById(R.id.site_login_connect_to_site_btn)
		progress_bar_login = findViewById(R.id.progress_bar_login)
		bac_dim_layout = findViewById(R.id.bac_dim_layout)
		scrollToConnect = findViewById(R.id.scrollView1)
		userCodeForSaving = if (ApplicationController.getInstance().biometricLoginEnabled) site?.userCode ?: "" else ""
		connectClicked = ApplicationController.getInstance().biometricLoginEnabled && !TextUtils.isEmpty(site?.userCode)
		mInstallerInfoView = findViewById(R.id.installerInfoView)

		site_login_connect_to_site_btn.setOnClickListener(this)
		site_login_connect_to_site_btn.text = TranslationManager.getString(R.string.title_activity_site_login)
		site_login_user_code_input_et.hint = TranslationManager.getString(R.string.layout_enter_user_code)

		// Starts with the dim overlay and progress GIF hidden; startLoginProcess shows them.
		toggleProgressDialog(false)

		if (this.connectClicked) {
			this.startLoginProcess()
		}
	}

	/**
	 * Hides the toolbar's left container and uses the site label, preceded by a space, as the
	 * title.
	 */
	private fun initToolbar() {
		toolbar = findViewById(R.id.site_login_toolbar)
		val backBtn = toolbar.findViewById<ConstraintLayout>(R.id.leftContainer)
		backBtn.visibility = View.GONE

		toolbarTitle = " " + site?.siteLabel
		toolbar.title = toolbarTitle
		toolbar.setTitleTextColor(resources.getColor(R.color.white))
		toolbar.background = resources.getDrawable(R.drawable.background_pattern)
		setSupportActionBar(toolbar)
	}

	private fun extractExtrasFromBundle() {
		// A missing intent, missing extras or missing key all give -1.
		sitePositionInList = if (intent != null) intent.extras?.getInt("positionInLV", -1) ?: -1 else -1

		// With no site at that position, a toast is shown and onBackPressed finishes the activity.
		if (site == null) {
			Toast.makeText(this, TranslationManager.getString(R.string.site_not_exists), Toast.LENGTH_LONG).show()
			onBackPressed()
		}
	}

	/**
	 * Reads installerData.installeremail from the site JSON; a parse failure leaves it empty. The
	 * keyboard opens only when no valid local installer entry exists for that email, biometric
	 * login is off and no login is running.
	 */
	private fun setKeyboardIfThereIsNoInstallerData() {
		var installerEmail = ""
		try {
			val json = site?.siteSwanData ?: ""
			val obj = JSONObject(json)
			if (obj.has("installerData")) {
				installerEmail = obj.getJSONObject("installerData").getString("installeremail")
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}

		if (!hasLocalInstallerInfo(installerEmail)
			&& !isBiometricLoginEnabled && !loginStarted
		) {
			setKeyboardOn()
		}
	}

	private fun checkIfNeedToRate() {
		// Rating is considered only when exactly one site is stored.
		if (InsightBaseActivity.dataSource.allSites.size == 1) {
			if (RateUsPreferences.checkIfShouldRate(this)) {
				startRateUsDialog()
				RateUsPreferences.updateRatingCounter(this, true)
			}
		}
	}

	/**
	 * Registers the site's user and email ids for push. onLoginSuccessful calls it only when the
	 * settings show no earlier successful or master login.
	 */
	private fun sendPushData() {
		SwanV1PushRegister(site?.siteUserId, site?.siteEmailId, null).execute(this)
	}

	/**
	 * Looks the email up in the installer map from Preferences. A null email or a missing entry
	 * gives false, and a found entry must also report isValid.
	 */
	private fun hasLocalInstallerInfo(installerEmail: String?): Boolean {
		return if (installerEmail != null) {
			val installer = Preferences.getInstallerInfoList(this)[installerEmail]
			installer != null && installer.isValid
		} else {
			false
		}
	}


	/**
	 * Builds the dialog only while alertDialog is null. A null textNotBold leaves that view as the
	 * layout has it, a null textBold hides the bold view, and null button texts keep the layout's
	 * labels. OK runs func through ResumeInstallationClickListener, and Cancel cancels the dialog.
	 * Once built, later calls return the held dialog without changing its texts or showing it
	 * again.
	 */
	private fun showResumeInstallation(textBold: String?, textNotBold: String?, button: String?, buttonCancel: String?, func: View.OnClickListener): AlertDialog? {
		if (alertDialog == null) {
			val adBuilder = AlertDialog.Builder(this)
			val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			val dialogTitle = inflater.inflate(R.layout.alert_error_codes_multiple_buttons, null)

			if (textNotBold != null) {
				dialogTitle.findViewById<View>(R.id.textforalert_not_bold).visibility = View.VISIBLE
				(dialogTitle.findViewById<View>(R.id.textforalert_not_bold) as TextView).text = textNotBold
				(dialogTitle.findViewById<View>(R.id.textforalert_not_bold) as TextView).setTextColor(Color.BLACK)
			}
			if (textBold != null) {
				(dialogTitle.findViewById<View>(R.id.textforalert) as TextView).text = textBold
				(dialogTitle.findViewById<View>(R.id.textforalert) as TextView).setTextColor(Color.BLACK)
			} else {
				dialogTitle.findViewById<View>(R.id.textforalert).visibility = View.GONE
			}
			if (button != null) {
				(dialogTitle.findViewById<View>(R.id.ok_btn_alert) as TextView).text = button
			}
			if (buttonCancel != null) {
				(dialogTitle.findViewById<View>(R.id.cancel_btn_alert) as TextView).text = buttonCancel
			}

			adBuilder.setCustomTitle(dialogTitle)
			alertDialog = adBuilder.create()
			dialogTitle.findViewById<View>(R.id.ok_btn_alert).setOnClickListener(ResumeInstallationClickListener(func))
			dialogTitle.findViewById<View>(R.id.cancel_btn_alert).setOnClickListener { alertDialog!!.cancel() }
			alertDialog!!.show()
		}
		return alertDialog
	}

	/**
	 * Read from ApplicationController on every access, so a change takes effect at once.
	 */
	private val isBiometricLoginEnabled: Boolean
		get() = ApplicationController.getInstance().biometricLoginEnabled

	/**
	 * Skipped when the field already has focus or the login overlay is visible. Focus is requested
	 * again inside the 100 ms delayed runnable so that showSoftInput targets a focused view.
	 */
	private fun setKeyboardOn() {
		if (!site_login_user_code_input_et.hasFocus() && bac_dim_layout.visibility != View.VISIBLE) {
			site_login_user_code_input_et.requestFocus()
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			site_login_user_code_input_et.postDelayed(object : Runnable {
				override fun run() {
					site_login_user_code_input_et.requestFocus()
					imm.showSoftInput(site_login_user_code_input_et, 0)
				}
			}, 100)
		}
	}

	/**
	 * Called with false after a successful login. checkIfNeedToRate passes true after showing the
	 * dialog.
	 */
	private fun updateRateCounter(needToReset: Boolean) {
		RateUsPreferences.updateRatingCounter(this, needToReset)
	}

	/**
	 * Picks the site at sitePositionInList from a fresh list of all sites. It fills the site's
	 * cameras, IP module, PCS, days left and modules in upgrade from its JSON and database rows.
	 * It stores any non-empty panel version and serial back to the database and publishes the site
	 * to RuntimeStatusManager. All site writes are skipped when no site exists at that position.
	 */
	internal fun initOneSite(): SitesFromDbModel? {

		values = InsightBaseActivity.dataSource.allSites
		val s = values?.getOrNull(sitePositionInList)

		val json = s?.siteSwanData ?: ""

		val siteSettings = GeneralSettingsManager.getSiteSettings(this, s)
		if (s != null) s.cameraFromSwanModelArrayList = extractCameras(json)
		if (s != null) s.ipModule = extractIPModule(json)
		// The IP module uses the site's server password as its module password.
		if (s != null) s.ipModule?.modulePassword = s.siteServerPassword
		if (s != null) s.modulesInUpgradeJsonArray = InsightBaseActivity.dataSource.getModulesInUpgradeJsonArray(s.siteUserId)
		panelSerial = siteSettings.panelSerial
		panelVersion = siteSettings.panelVersion
		if (panelSerial == null || panelVersion == null) {
			// Launched on GlobalScope, so it isn't tied to this activity, and nothing waits for
			// it; the code below uses the settings' values as read. The coroutine's scope is
			// passed along with the site.
			GlobalScope.launch(Dispatchers.IO){
				this@SiteLogin.initPanelInfo(this, s)
			}
		}

		// A missing "daysLeft" key leaves the site's own value as it was.
		var daysLeft = 0
		try {
			val obj = JSONObject(json)
			if (obj.has("daysLeft")) {
				daysLeft = obj.getInt("daysLeft")
				if (s != null) s.daysLeft = daysLeft
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		// Null and empty values are not written; with no site the update targets id 0L.
		if (panelVersion != null && panelVersion != "") {
			InsightBaseActivity.dataSource.updateSitePanelVersion(s?.id ?: 0L, panelVersion)
		}
		if (panelSerial != null && panelSerial != "") {
			InsightBaseActivity.dataSource.updateSitePanelSerial(s?.id ?: 0L, panelSerial)
			if (s != null) s.panelSerialNo = panelSerial
		}
		if (s != null) s.pcs = SiteLogin.extractPcs(json)
		// As with the IP module, the PCS takes the site's server password.
		if (s?.pcs != null) s.pcs.modulePassword = s.siteServerPassword
		// Cameras are sorted with SiteLoginCameraComparator before the site is published to
		// RuntimeStatusManager.
		s?.cameraFromSwanModelArrayList?.let { Collections.sort<CameraFromSwanModel>(it, SiteLoginCameraComparator) }

		RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = s
		s?.isInstallerMode = false
		// Cleared so that the panel screen builds its area summary again for this site.
		RuntimeStatusManager.getInstance().areaControlSummary = null

		return s

	}


	/**
	 * Acts only once per attempt: it needs connectClicked and no login already running. It hides
	 * the keyboard, shows the overlay and starts the timer. A timer that is still held is not
	 * replaced.
	 */
	private fun startLoginProcess() {
		if (!loginStarted && connectClicked) {
			loginStarted = true
			hideKeyboard()
			toggleProgressDialog(true)
			if (loginFailedTimer == null) {
				mLoginFailedTimerEnded = false
				// checks the login status every second and gives up after 10 seconds
				loginFailedTimer = object : CountDownTimer(10000, 1000) {
					override fun onTick(millisUntilFinished: Long) {
						checkLoginStatus()
					}

					override fun onFinish() {
						mLoginFailedTimerEnded = true
						checkLoginStatus()
					}
				}
				loginFailedTimer!!.start()
			}
		}
	}


	/**
	 * Synchronized because the timer ticks, onResume and checkSite all call it. It does nothing
	 * before a login starts or while paused. If either status is SUCCESS or FAILED, the login is
	 * treated as ready; for example, camera NONE and module FAILED leads to onLoginSuccessful. If
	 * neither is final and the timer has ended, onFailToConnect runs. Otherwise the next tick
	 * tries again.
	 */
	@Synchronized
	fun checkLoginStatus() {
		if (!loginStarted || activityPaused()) return

		// In this code checkSite sets both statuses to FAILED once a site passes its checks, and
		// that is what lets a waiting login go on.
		val validConnectionStatuses = arrayOf(CONNECTION_STATUS_SUCCESS, CONNECTION_STATUS_FAILED)
		if (validConnectionStatuses.contains(mCameraConnectionStatus)
			|| validConnectionStatuses.contains(mModuleConnectionStatus)
		) {
			onLoginSuccessful()
		} else if (mLoginFailedTimerEnded) {
			onFailToConnect()
		}
	}

	/**
	 * A null email falls back to the site's installerEmail. If the result is null or empty, the
	 * view loads no installer.
	 */
	private fun checkInstallerInfo(email: String?, hash: String?) {
		val resolvedEmail = email ?: site?.installerEmail
		if (!resolvedEmail.isNullOrEmpty()) {
			mInstallerInfoView.loadData(resolvedEmail, hash)
		} else {
			mInstallerInfoView.loadInstaller(null)
		}
	}


	/**
	 * Consumes the flag, so the privacy alert appears once per time it is raised.
	 */
	private fun checkPrivacyStatus() {
		if (RuntimeStatusManager.getInstance().isPrivacyReceived) {
			showAlertForUser(TranslationManager.getString(R.string.error_cannot_login_because_the_master_has_activated_privacy_mode))
			RuntimeStatusManager.getInstance().isPrivacyReceived = false
		}
	}

	/**
	 * All sessions ended: the panel screen opened from here is closed, so the login shows again
	 * and onActivityResult resets it.
	 */
	private val AllSessionsAreOver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			finishActivity(REQUEST_CODE_LOGOUT)
		}
	}

	/**
	 * Unregistering first keeps repeated onResume calls from stacking registrations of the same
	 * receiver. It stays registered until onDestroy.
	 */
	private fun registerRecievers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AllSessionsAreOver)
		LocalBroadcastManager.getInstance(this).registerReceiver(
			AllSessionsAreOver,
			IntentFilter("AllSessionsAreOver")
		)
	}

	/**
	 * Static-IP-only sites never get a site-info request, so the stored site data goes straight to
	 * checkSite.
	 */
	private fun launchStaticSite() {
		if (site != null && site?.isStaticIpOnlySite == true) {
			checkSite(site)
		}
	}

	/**
	 * Starts at most one request, and only while not paused, with sites loaded and a site that is
	 * not static-IP-only. SiteLoginSiteInfoListener receives the result together with this
	 * activity.
	 */
	internal fun getSiteInfo() {
		if (!activityPaused() && !mGetSiteInfoRunning && (values?.size ?: 0) != 0 && site?.isStaticIpOnlySite != true) {
			mGetSiteInfoRunning = true
			GetSitesInfoProcess().loadSites(arrayListOf(site)).run(this, SiteLoginSiteInfoListener(this))
		}
	}

	/**
	 * Check after GetSiteInfo to see if the site can be logged into
	 */
	internal fun checkSite(site: SitesFromDbModel?) {

		if (site != null) {
			// Nothing happens when the site JSON does not convert to a V5Site.
			val swanInfo = BasicConvertibleObject.fromJSON(site.siteSwanData, V5Site::class.java)
			if (swanInfo != null) {

				// For sites that are not static-IP-only, daysLeft -1 means the alert below about a
				// changed site id. Static sites never take this branch or the next one.
				var siteChangedId = if (!site.isStaticIpOnlySite) swanInfo.daysLeft == -1 else false
				// A non-static site with no module list is also sent to the resume-installation
				// dialog.
				var needToWorkAsICloud = siteChangedId || (!site.isStaticIpOnlySite && (swanInfo.moduleList == null || swanInfo.moduleList!!.isEmpty()))
				if (siteChangedId) {
					// showAlertForUser returns null when another alert is already up or the
					// activity is finishing; the safe call then adds no dismiss listener.
					val errorAlert = showAlertForUser(TranslationManager.getString(R.string.site_id_was_changed_please_re_add_the_site_to_continue))
					errorAlert?.setOnDismissListener(object : DialogInterface.OnDismissListener {
						override fun onDismiss(di: DialogInterface) {
							onBackPressed()
						}
					})
				} else if (needToWorkAsICloud) {
					val log = TranslationManager.getString(R.string.the_site_installation_was_not_completed_please_press_OK_to_continue)
					val logDontShowAgain = TranslationManager.getString(R.string.later)
					// Closing this dialog in any way leaves the screen through onBackPressed.
					val errorAlert = showResumeInstallation(log, null, "OK", logDontShowAgain!!.uppercase(Locale.getDefault()), SiteLoginDialogClickListener)
					errorAlert!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
						override fun onDismiss(di: DialogInterface) {
							onBackPressed()
						}
					})
				} else {
					if (!isBiometricLoginEnabled && !loginStarted) {
						setKeyboardOn()
					}
					// Both statuses become FAILED, which checkLoginStatus counts as final. A login
					// already started goes straight to onLoginSuccessful; otherwise the screen
					// waits for the connect tap.
					mCameraConnectionStatus = CONNECTION_STATUS_FAILED
					mModuleConnectionStatus = CONNECTION_STATUS_FAILED
					checkLoginStatus()
				}

				// A valid local installer entry is loaded together with its hash; otherwise the
				// installer is fetched from the server by email.
				if (!installerInfoChecked) {
					installerInfoChecked = true
					if (swanInfo.installerData != null) {
						if (hasLocalInstallerInfo(swanInfo.installerData?.email)) {
							mInstallerInfoView.loadData(swanInfo.installerData?.email, swanInfo.installerData?.hash)
						} else {
							mInstallerInfoView.loadInstallerFromServer(swanInfo.installerData?.email)
						}
					}
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Unregistered here only, matching the registration made on each resume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AllSessionsAreOver)
		startActionCleanupForIPModule()
	}

	/**
	 * Always finishes and plays the back animation. When the screen was opened from a push, the
	 * site list is started with CLEAR_TOP so the user lands there.
	 */
	override fun onBackPressed() {
		this.finish()
		if (intent != null && intent.getBooleanExtra("loginFromPush", false)) {
			val backIntent = Intent(this, SitesListActivity::class.java)
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			this.startActivity(backIntent)
		}
		this.overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)
	}

	/**
	 * extract cameras from server json
	 */
	private fun extractCameras(swanDataForSite: String?): ArrayList<CameraFromSwanModel> {
		val jCamera: JSONArray
		var resultCode = 0
		val cameraList = ArrayList<CameraFromSwanModel>()
		val json = swanDataForSite ?: ""
		try {
			val jRoot = JSONObject(json)
			if (jRoot.has("Modules")) {
				resultCode = jRoot.getInt("ResultCode")
				jCamera = jRoot.getJSONArray("Modules")
			} else {
				jCamera = jRoot.getJSONArray("module")
			}

			// A non-zero ResultCode or an empty array gives an empty list.
			if (resultCode == 0 && jCamera.length() > 0) {

				val camerasFromPMH = ArrayList<SitesFromDbModel.TempCameraFromPMH>()
				for (cam in 0 until jCamera.length()) {
					val jCam = jCamera.getJSONObject(cam)

					//Only cameras
					if (!CameraFromSwanModel.isCameraModule(jCam)) {
						continue
					}

					val camFromPMH = SitesFromDbModel.TempCameraFromPMH()
					//create sdp object for each cam
					if (jCam.has("sdp")) {

						val sdp = SDP.fromJSON(jCam.getJSONObject("sdp").toString(), SDP::class.java)
						camFromPMH.sdp = sdp

						//create control connection
						val mSubCameraConnect = CameraConnection()
						val controlCameraConnection =
							CameraConnection.findConnectionObject(jCam.getJSONObject("sdp").getJSONArray("Connections"), "control")
						if (controlCameraConnection.has("address")) {
							mSubCameraConnect.address = controlCameraConnection.getString("address")
							mSubCameraConnect.port = controlCameraConnection.getInt("port")
							mSubCameraConnect.priority = controlCameraConnection.getInt("priority")
							mSubCameraConnect.transport = controlCameraConnection.getString("transport")
							mSubCameraConnect.type = controlCameraConnection.getString("type")

						}
						camFromPMH.camControlConnection = mSubCameraConnect

						//create local host video connection
						val localVideoConnection =
							CameraConnection.findLocalHostObject(jCam.getJSONObject("sdp").getJSONArray("Connections"), "video")
						val mLocalVideoConnection = CameraConnection()
						if (localVideoConnection.has("address")) {
							mLocalVideoConnection.address = localVideoConnection.getString("address")
							mLocalVideoConnection.port = localVideoConnection.getInt("port")
							mLocalVideoConnection.priority = localVideoConnection.getInt("priority")
							mLocalVideoConnection.transport = localVideoConnection.getString("transport")
							mLocalVideoConnection.type = localVideoConnection.getString("type")

						}
						camFromPMH.camHostLanConnection = mLocalVideoConnection

						//create video connection
						val videoCameraConnection =
							CameraConnection.findConnectionObject(jCam.getJSONObject("sdp").getJSONArray("Connections"), "video")
						val mLocalHostCameraConnection = CameraConnection()
						if (videoCameraConnection.has("address")) {
							mLocalHostCameraConnection.address = videoCameraConnection.getString("address")
							mLocalHostCameraConnection.port = videoCameraConnection.getInt("port")
							mLocalHostCameraConnection.priority = videoCameraConnection.getInt("priority")
							mLocalHostCameraConnection.transport = videoCameraConnection.getString("transport")
							mLocalHostCameraConnection.type = videoCameraConnection.getString("type")

						}
						camFromPMH.camVideoConnection = mLocalHostCameraConnection
					} else {
						// The trim drops all characters at or below the space character, including
						// control characters.
						camFromPMH.camIPAddress = jCam.getString("ipAddress").trim { it <= ' ' }
						camFromPMH.camPort = jCam.getString("port")
					}

					camFromPMH.zone = jCam.getString("name")
					var date: Date?

					if (jCam.getString("lastUpdate") == "null") {
						date = SitesListActivity.simpleDateFormatDate.parse("1970-01-01T12:11:00Z")
					} else {
						try {
							date = SitesListActivity.simpleDateFormatDate.parse(jCam.getString("lastUpdate"))
						} catch (e: ParseException) {
							//hard coded date for not a date format.
							date = SitesListActivity.simpleDateFormatDate.parse("1970-01-01T12:11:00Z")
						}
					}
					camFromPMH.camLastUpdate = date
					camFromPMH.camSerialNumber = jCam.getString("serial")
					camFromPMH.camType = jCam.getString("type")

					if (jCam.has("interface")) {
						camFromPMH.camInterface = jCam.getString("interface")
					} else {
						// Modules without an "interface" key default to "eth".
						camFromPMH.camInterface = "eth"
					}

					camFromPMH.camMacAddress = jCam.getString("mac")

					camerasFromPMH.add(camFromPMH)

				}
				if (camerasFromPMH.isEmpty()) {
					return cameraList
				}

				// The list is passed to SitesFromDbModel.joinWifiAndEthernetInterfaces before any
				// camera objects are made.
				SitesFromDbModel.joinWifiAndEthernetInterfaces(camerasFromPMH)

				for (p in camerasFromPMH) {
					val newCamera: CameraFromSwanModel
					// Any camera that had an sdp carries a control connection and uses the
					// connection-based factory; the rest use the address-and-port factory.
					if (p.camControlConnection != null) {
						newCamera = CameraFromSwanModel.getNewCameraByStringType(p.camControlConnection!!, p.zone, p.camMacAddress, p.camType, p.camInterface)

						newCamera.cameraConnection = p.camControlConnection
						newCamera.cameraVideoConnection = p.camVideoConnection
						newCamera.cameraHostLanConnection = p.camHostLanConnection
					} else {
						newCamera = CameraFromSwanModel.getNewCameraByStringType(p.camIPAddress, p.camPort, p.zone, p.camMacAddress, p.camType, p.camInterface)
					}
					newCamera.wifiMacAddress = p.camSerialNumberSecondary
					newCamera.serialCameraNumberFromPmh = p.camSerialNumber
					newCamera.sdp = p.sdp
					cameraList.add(newCamera)
				}
				return cameraList

			} else {
				return cameraList
			}
		} catch (e: JSONException) {
			e.printStackTrace()
			return cameraList
		} catch (e: ParseException) {
			e.printStackTrace()
			return cameraList
		}

	}


	/**
	 * Shows at most one alert at a time and returns null when one is already up or the activity is
	 * finishing. Even when no dialog is shown, the login flags are reset and the connect button is
	 * enabled again.
	 */
	private fun showAlertForUser(failString: String?): AlertDialog? {

		if (alertDialogBuilder == null) {
			alertDialogBuilder = AlertDialog.Builder(this)

			val inflater = layoutInflater
			val dialogTitle = inflater.inflate(R.layout.alert_error_codes, null)
			val alertTextId = dialogTitle.findViewById<TextView>(R.id.textforalert)
			alertTextId.text = failString
			alertDialogBuilder!!.setCustomTitle(dialogTitle)
			val alertForAll = alertDialogBuilder!!.create()
			userAlertDialog = alertForAll

			dialogTitle.findViewById<View>(R.id.ok_btn_alert).setOnClickListener {
				alertForAll.cancel()
				// Clearing the builder lets the next showAlertForUser call build a new dialog.
				alertDialogBuilder = null
			}
			connectClicked = false
			loginStarted = false
			site_login_connect_to_site_btn.isEnabled = true
			alertForAll.setOnDismissListener { alertDialogBuilder = null }
			if (!isFinishing) {
				alertForAll.show()
				return alertForAll
			}
		}
		return null
	}


	/**
	 * REQUEST_CODE_LOGOUT returns from the panel screen, whether it was closed by the user or by
	 * the AllSessionsAreOver receiver. The form is reset and module connections are cleaned up.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQUEST_CODE_LOGOUT) {
			loginStarted = false
			connectClicked = false
			toggleProgressDialog(false)
			site_login_user_code_input_et.setText("")
			site_login_connect_to_site_btn.isEnabled = true
			startActionCleanupForIPModule()
		}
	}

	/**
	 * Stops the timer, starts PanelInitThread, saves the code and publishes the session state. It
	 * then opens TabMainPanel for result. Extras: "Dual" when an IP module or PCS exists alongside
	 * at least one camera, and "camerasOnly" when neither exists. An IP module with no cameras
	 * gets neither extra.
	 */
	private fun onLoginSuccessful() {
		loginFailedTimer?.cancel()
		loginFailedTimer = null
		PanelInitThread().start()

		site?.setUserCode(userCodeForSaving)
		RuntimeStatusManager.getInstance().userCodeForLoginCall = userCodeForSaving
		RuntimeStatusManager.getInstance().isSyncIsFinnished = false
		RuntimeStatusManager.getInstance().areaControlSummary = null
		RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = site
		updateRateCounter(false)
		val context = this
		val siteSettings = GeneralSettingsManager.getSiteSettings(context, site)
		// Read before this login is recorded, so push registration happens only when the settings
		// show no earlier login.
		var loggedInAlready = siteSettings.successfulLoggedIn || siteSettings.lastLoginIsMaster
		// An empty code is not written to the database.
		if (!TextUtils.isEmpty(userCodeForSaving)) {
			InsightBaseActivity.dataSource.updateUserCode(userCodeForSaving, site?.getId() ?: 0L)
		}
		if (!loggedInAlready) {
			sendPushData()
		}
		RuntimeStatusManager.getInstance().isSessionOver = false

		val intent = Intent(context, TabMainPanel::class.java)
		intent.putExtra("fp_success", GeneralSettingsManager.getBiometricLoginEnabled(context) == true)
		val positionSiteBundle = Bundle()
		positionSiteBundle.putInt("site_index", sitePositionInList)
		intent.putExtras(positionSiteBundle)

		if (this.site?.ipModule != null || this.site?.pcs != null) {
			if (this.site?.cameraFromSwanModelArrayList?.size ?: 0 > 0) {
				intent.putExtra("Dual", "Dual")
			}
		} else if (this.site?.ipModule == null) {
			if (this.site?.pcs == null) {
				intent.putExtra("camerasOnly", "camerasOnly")
			}
		}

		// Push launch details are forwarded so that the panel screen can act on the notification.
		if (getIntent().hasExtra("loginFromPush")) {
			intent.putExtra("loginFromPush", getIntent().getBooleanExtra("loginFromPush", false))
			intent.putExtra("pushNotificationToPlay", getIntent().getLongArrayExtra("pushNotificationToPlay"))
		}
		// Cancels a pending user alert so it does not stay behind the panel screen.
		if (alertDialogBuilder != null) {
			userAlertDialog?.cancel()
			userAlertDialog = null
			alertDialogBuilder = null
		}
		startActivityForResult(intent, REQUEST_CODE_LOGOUT)
		overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
	}

	/**
	 * Wrapped in runOnUiThread so that timer and background callers can use it.
	 */
	private fun toggleProgressDialog(show: Boolean) {
		runOnUiThread(object : Runnable {
			override fun run() {
				bac_dim_layout.visibility = if (show) View.VISIBLE else View.GONE
				progress_bar_login.visibility = if (show) View.VISIBLE else View.GONE
			}
		})
	}


	private fun startRateUsDialog() {
		if (!isFinishing) {
			val alertForAll = RateUsDialog(this)
			alertForAll.show()
		}
	}

	/**
	 * Clears the code field before every activity started through this method. The catch covers
	 * calls made before generalInit has set the lateinit field.
	 */
	override fun startActivity(intent: Intent) {
		try {
			site_login_user_code_input_et.setText("")
		} catch (e: Exception) {
			e.printStackTrace()
		}

		super.startActivity(intent)
	}

	/**
	 * A resolvable Play Services problem shows Google's error dialog. Any other failure finishes
	 * the activity.
	 */
	private fun checkPlayServices(): Boolean {
		val apiAvailability = GoogleApiAvailability.getInstance()
		val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show()
			} else {
				Log.i("insight", "This device is not supported.")
				finish()
			}
			return false
		}
		return true
	}

	/**
	 * Returns the screen to its idle state: the timer is stopped and cleared, the flags are reset,
	 * the overlay is hidden and the button is enabled, so that a new attempt starts from a fresh
	 * timer.
	 */
	fun onFailToConnect() {
		loginFailedTimer?.cancel()
		loginFailedTimer = null
		loginStarted = false
		connectClicked = false
		mLoginFailedTimerEnded = false
		toggleProgressDialog(false)
		site_login_connect_to_site_btn.isEnabled = true
	}

	companion object {

		/**
		 * checkLoginStatus counts SUCCESS and FAILED as final, and NONE and PENDING as still
		 * waiting.
		 */
		const val CONNECTION_STATUS_NONE = 0
		const val CONNECTION_STATUS_PENDING = 1
		const val CONNECTION_STATUS_SUCCESS = 2
		const val CONNECTION_STATUS_FAILED = 3

		private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
		/**
		 * Used to launch TabMainPanel, to close it from the broadcast receiver and to recognize
		 * its result.
		 */
		const val REQUEST_CODE_LOGOUT = 2
		/**
		 * Each menu id also serves as the item's group id.
		 */
		const val MENU_ID_QR = 13
		const val MENU_ID_PANEL_LANGUAGE = 14
		const val MENU_ID_SITE_INFO = 16

		/**
		 * Static-IP-only sites return false. Bytes 12 to 15 of the active socket's p buffer are
		 * formatted as eight uppercase hex digits, and an all-zero result returns false. The first
		 * module whose type equals the active socket's module type decides the result: true when
		 * its panelSerial differs from the lowercased digits. For example, 0A 1B 2C 3D becomes
		 * "0A1B2C3D" and is compared against "0a1b2c3d". No matching module, or a JSON error,
		 * gives false.
		 */
		fun thereIsCrossFireOnIpModule(): Boolean {
			try {
				if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().isStaticIpOnlySite) return false
				val json = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteSwanData() ?: ""
				val pmh = JSONObject(json)
				val jMode = pmh.getJSONArray("module")
				val buffer = ByteBuffer.wrap(ConnectOrDisconnectToIp150OrPcs.activeSocket.p)
				val panelSerial = stringFormat(Locale.US, "%02X %02X %02X %02X", buffer.get(12), buffer.get(13), buffer.get(14), buffer.get(15)).replace(" ", "")
				if (panelSerial == "00000000") return false
				for (m in 0..(jMode.length() - 1)) {
					val jModule = jMode.getJSONObject(m)

					if (jModule.getString("type") == ConnectOrDisconnectToIp150OrPcs.activeSocket?.ipModuleModel?.moduleType) {
						val isCrossFire = jModule.getString("panelSerial") != panelSerial.lowercase(Locale.getDefault())
						if (isCrossFire) Log.d("DETECTED ON IP MODULE", "CROSS FIRE!!!")
						return isCrossFire
					}
				}

			} catch (e: JSONException) {
				e.printStackTrace()
			}
			return false
		}

		/**
		 * Counts as a match whenever either serial is empty; for example, ("", "X") gives true.
		 * Otherwise the strings must be equal.
		 */
		fun checkIfSerialMatch(cameraSerialNumberFromPMH: String, cameraSerialNumber: String): Boolean {
			if (cameraSerialNumberFromPMH != "" && cameraSerialNumber != "") {
				return cameraSerialNumberFromPMH == cameraSerialNumber
			}
			return true
		}


		/**
		 * extracts IPModule from the server json
		 */
		fun extractIPModule(swanDataForSite: String?): IPModuleModel? {
			var mIPModel: IPModuleModel? = null
			try {

				val json = swanDataForSite ?: ""
				val moduleJSON = JSONObject(json)
				if (moduleJSON.has("module")) {
					val jsonArray = moduleJSON.getJSONArray("module")
					if (jsonArray != null && jsonArray.length() > 0) {
						for (i in 0 until jsonArray.length()) {
							// An entry must have serial and type, a type starting with "IP" and a
							// mac. Since the loop never breaks, the last such entry wins.
							if (jsonArray.getJSONObject(i).has("serial") && jsonArray.getJSONObject(i).has("type")) {
								val mType = jsonArray.getJSONObject(i).getString("type")
								if (!mType.startsWith("IP")) continue
								if (jsonArray.getJSONObject(i).has("mac")) {
									val mAddress = jsonArray.getJSONObject(i).getString("ipAddress").trim { it <= ' ' }
									val port = jsonArray.getJSONObject(i).getString("port")
									val swport =
										if (jsonArray.getJSONObject(i).has("swport")) jsonArray.getJSONObject(i).getString("swport") else "0"
									val mac = jsonArray.getJSONObject(i).getString("mac")
									val moduleType = jsonArray.getJSONObject(i).getString("type")
									mIPModel = IPModuleModel("", mAddress, port, swport, mac, moduleType)
									mIPModel.isPcs = false

									// The string "null" counts as no xoraddr; any other value
									// marks the module as needing TURN and is stored as-is.
									if (jsonArray.getJSONObject(i).has("xoraddr") && jsonArray.getJSONObject(i).getString("xoraddr") != "null") {
										mIPModel.isNeedToWorkWithTurn = true
										val xorAddr = jsonArray.getJSONObject(i).getString("xoraddr")
										mIPModel.xoradrr = xorAddr
									}
									val serial = jsonArray.getJSONObject(i).getString("serial")
									mIPModel.serial = serial
									if (jsonArray.getJSONObject(i).has("version")) {
										val version = jsonArray.getJSONObject(i).getString("version")
										mIPModel.version = version
									}
								}
							}
						}
					}
				}
			} catch (e: JSONException) {
				// On a JSON error, mIPModel is returned as it stood when the exception was thrown.
				e.printStackTrace()
			}

			return mIPModel
		}

		/**
		 * Works like extractIPModule, but for types containing "PCS". The entry must have a mac
		 * and an xoraddr other than "null", so every PCS returned has isNeedToWorkWithTurn set. An
		 * entry without xoraddr makes getString throw, which ends the scan and returns any PCS
		 * found earlier. The last qualifying entry wins.
		 */
		fun extractPcs(pmhDataForSite: String?): IPModuleModel? {
			var mPCSModule: IPModuleModel? = null
			try {

				val json = pmhDataForSite ?: ""
				val moduleJSON = JSONObject(json)
				if (moduleJSON.has("module")) {
					val jsonArray = moduleJSON.getJSONArray("module")
					if (jsonArray != null && jsonArray.length() > 0) {
						for (i in 0 until jsonArray.length()) {
							if (jsonArray.getJSONObject(i).has("serial") && jsonArray.getJSONObject(i).has("type")) {
								val mType = jsonArray.getJSONObject(i).getString("type")
								if (mType.contains("PCS") && jsonArray.getJSONObject(i).has("mac") && jsonArray.getJSONObject(i)
												.getString("xoraddr") != "null") {
									val mAddress = jsonArray.getJSONObject(i).getString("ipAddress").trim { it <= ' ' }
									val port = jsonArray.getJSONObject(i).getString("port")
									val swport =
										if (jsonArray.getJSONObject(i).has("swport")) jsonArray.getJSONObject(i).getString("swport") else "0"
									val mac = jsonArray.getJSONObject(i).getString("mac")
									val moduleType = jsonArray.getJSONObject(i).getString("type")
									mPCSModule = IPModuleModel("", mAddress, port, swport, mac, moduleType)
									mPCSModule.isPcs = true

									if (jsonArray.getJSONObject(i).has("xoraddr") && jsonArray.getJSONObject(i).getString("xoraddr") != "null") {
										mPCSModule.isNeedToWorkWithTurn = true
										val xorAddr = jsonArray.getJSONObject(i).getString("xoraddr")
										mPCSModule.xoradrr = xorAddr
									}
									val serial = jsonArray.getJSONObject(i).getString("serial")
									mPCSModule.serial = serial
									if (jsonArray.getJSONObject(i).has("version")) {
										val version = jsonArray.getJSONObject(i).getString("version")
										mPCSModule.version = version
									}
								}
							}
						}
					}
				}
			} catch (e: JSONException) {
				e.printStackTrace()
			}

			return mPCSModule
		}

	}
}
