/*
 * Lets the user edit, add or delete one alarm-panel user. The user is looked up in the first
 * area's panel module by the id passed in the intent, and the form is filled from it. Site camera
 * accounts and push settings are then reloaded through GetUsersProcess, and the matching account
 * and push user are kept in fields that the save and delete paths share. Saving validates the form
 * and patches the reloaded accounts list. It then runs doSaveForm as a chain: label, then code,
 * then camera and push permissions, then finish with RESULT_CODE_USER_UPDATED. Deleting reloads
 * the data, strips the user's account and push flags, sends them, and only then deletes the user
 * from the panel.
 */
package com.renvotra.gold.Activities

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import com.renvotra.gold.Constants.ConstantsData
import com.renvotra.gold.CustomViews.CameraAccessSetupPermissionButton
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.YesNoDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Interfaces.IPanel
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.CameraGetConfigResponse
import com.renvotra.gold.Models.EnabledCPUser
import com.renvotra.gold.Models.PushUserConfigResponse
import com.renvotra.gold.Models.PushUsersResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.StatusObject
import com.renvotra.gold.PNLanguageUtil
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNPanel
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.R
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.getDisplayCode
import com.renvotra.gold.capitalizeWords
import com.renvotra.gold.addInputFilter
import com.renvotra.gold.stringFormat
import com.renvotra.gold.getInt
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestSetConfig
import com.renvotra.gold.volley.GetUsersProcess
import com.renvotra.gold.volley.SwanV1PushUserConfig
import org.json.JSONObject
import kotlin.jvm.internal.Ref

class EditPanelUserActivity : BlueActionbarBaseActivity() {

    /**
     * Panel user id to edit. It stays 0 when the intent carries no id, and loadData then selects
     * the panel user whose userId equals it, if there is one.
     */
    var mUserId: Int? = 0
    /**
     * Panel module from the first area of the runtime status. loadData sets it, and the
     * code-length rules, display codes and duplicate checks all read it.
     */
    var mModule: PNNeware? = null
    /**
     * Panel user being edited. It is null when no user with mUserId is found, which puts the form
     * in add mode.
     */
    var mPanelUser: PanelUsersModel? = null
    /**
     * Latest site users data. Each getData completion replaces it, and the save and delete paths
     * edit its accounts list in place before sending it.
     */
    var mUsersProcess: GetUsersProcess? = null
    /**
     * True only when the loaded user is enabled in the panel config and has a non-empty code. It
     * chooses the titles and button text, and whether the delete menu is inflated.
     */
    var mIsEditMode: Boolean = false
    /**
     * Camera account whose userId equals the panel user's adjustedUserId. It stays null until a
     * reload finds one, and saveForm builds one when none exists.
     */
    var mAccountUser: CameraGetConfigResponse.Account? = null
    /**
     * Push user whose userId equals the panel user's userId. saveForm writes the switch states
     * into its masterSettings before reloading, and getData never reassigns this field, so those
     * edits reach sendPermissions.
     */
    var mPushUser: PushUsersResponse.User? = null

    /**
     * Site whose cameras and push identifiers receive the permission requests. It is read once in
     * onCreate.
     */
    var chosenSite: SitesFromDbModel? = null

    companion object {
        const val KEY_EXTRA_USER_ID = "user_id"

        const val RESULT_CODE_USER_UPDATED = 100

        /**
         * Values stored in a camera account's type field, each mapped to one of the three
         * permission buttons. Any other non-null type leaves all buttons unchecked in
         * selectVodPermission.
         */
        const val VOD_PERMISSION_BLOCKED: Int = 0
        const val VOD_PERMISSION_AFTER_ALARM: Int = 2
        const val VOD_PERMISSION_ALWAYS: Int = 3

        /**
         * doSaveForm runs these steps in increasing order. Any value past
         * FORM_STEP_SAVE_PERMISSIONS ends the chain through onUserUpdated.
         */
        const val FORM_STEP_SAVE_LABEL = 1
        const val FORM_STEP_SAVE_CODE = 2
        const val FORM_STEP_SAVE_PERMISSIONS = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_panel_user)

        allowKickOut()

        chosenSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData

        val blueButton = findViewById<Button>(R.id.submitBtn)
        // Submit starts disabled and is enabled by the listeners below only on a change, so an
        // untouched form cannot be saved.
        blueButton.isEnabled = false

        if (intent.extras?.containsKey(KEY_EXTRA_USER_ID) == true) {
            mUserId = intent.extras?.getInt(KEY_EXTRA_USER_ID, 0)
        }

        // All three permission buttons share onPermissionBtnClick, which clears the others before
        // toggling the clicked one.
        findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).setOnClickListener { v ->
            onPermissionBtnClick(v)
        }
        findViewById<CameraAccessSetupPermissionButton>(R.id.armOnlyBtn).setOnClickListener { v ->
            onPermissionBtnClick(v)
        }
        findViewById<CameraAccessSetupPermissionButton>(R.id.alwaysBtn).setOnClickListener { v ->
            onPermissionBtnClick(v)
        }

        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            saveForm()
        }

        // The isPressed check means only a touch enables submit; checked states set from code in
        // loadData's callback leave it disabled. onPushSwitchChanged still runs in both cases, so
        // arm and troubles follow the push switch either way.
        findViewById<CheckBox>(R.id.pushSwitch).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                val blueButton = findViewById<Button>(R.id.submitBtn)
                blueButton.isEnabled = true
            }
            onPushSwitchChanged()
        }
        // These two follow the same touch-only rule as the push switch but have no further
        // handler.
        findViewById<CheckBox>(R.id.armBtn).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                val blueButton = findViewById<Button>(R.id.submitBtn)
                blueButton.isEnabled = true
            }
        }
        findViewById<CheckBox>(R.id.troublesBtn).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                val blueButton = findViewById<Button>(R.id.submitBtn)
                blueButton.isEnabled = true
            }
        }

        // Changed username
        findViewById<TextInputEditText>(R.id.userName).editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The field is compared against the loaded label on each change. loadData sets
            // mPanelUser before calling setText, so filling the field from the model leaves submit
            // disabled. Typing back to the original text does not disable it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val userNameEditText = findViewById<TextInputEditText>(R.id.userName)
                if (userNameEditText.text?.toString() != mPanelUser?.userLabel) {
                    val blueButton = findViewById<Button>(R.id.submitBtn)
                    blueButton.isEnabled = true
                }
            }
        })
        // Changed code
        findViewById<TextInputEditText>(R.id.userCode).editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Same rule for the code field, compared with the panel's display form of the loaded
            // code rather than the raw stored code.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val userNameEditText = findViewById<TextInputEditText>(R.id.userCode)
                if (userNameEditText.text?.toString() != getDisplayCode(mModule, mPanelUser)) {
                    val blueButton = findViewById<Button>(R.id.submitBtn)
                    blueButton.isEnabled = true
                }
            }
        })

        // Labels come from translated strings with each word capitalized.
        findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).setLabel(TranslationManager.getString(R.string.access_block)?.capitalizeWords())
        findViewById<CameraAccessSetupPermissionButton>(R.id.armOnlyBtn).setLabel(TranslationManager.getString(R.string.after_alarm)?.capitalizeWords())
        findViewById<CameraAccessSetupPermissionButton>(R.id.alwaysBtn).setLabel(TranslationManager.getString(R.string.access_always)?.capitalizeWords())

        val vodContainer = findViewById<LinearLayout>(R.id.vodConfigContainer)

        // Number of site cameras. It is 0 when no site is chosen or its camera list is empty or
        // null, which hides the whole camera-permission section. loadData may hide the section
        // again for a master user.
        val numberOfVodDevices = if(chosenSite != null && (chosenSite?.cameraFromSwanModelArrayList?.isNotEmpty() == true)) {
            chosenSite?.cameraFromSwanModelArrayList?.size ?: 0
        } else 0

        vodContainer.visibility = if(numberOfVodDevices > 0) View.VISIBLE else View.GONE

        // loadData runs after the listeners above are attached. Its callback sets the push switch
        // from code, and the listener then enables or disables arm and troubles.
        loadData()
        // The alarm switch is never user-editable; it only mirrors the push switch.
        val alarmSwitch = findViewById<CheckBox>(R.id.alarmBtn)
        alarmSwitch.isEnabled = false

        // Posting to a view defers hideKeyboard until after the first layout pass.
        findViewById<LinearLayout>(R.id.section1).post {
            hideKeyboard()
        }
    }

    /**
     * Load user info from the panel model, then the site's camera and push settings
     */
    fun loadData() {
        // The push section starts hidden. The reload callback shows it only for a non-master user
        // whose push entry has masterSettings.
        findViewById<LinearLayout>(R.id.pushConfigContainer).visibility = View.GONE
        // Only the first area's panel module is used. With no area or no module the block is
        // skipped, which leaves mModule and mPanelUser null and the form in add mode.
        RuntimeStatusManager.getInstance()
                ?.areaControlSummary?.areasTheOriginal?.getOrNull(0)?.panel?._module?.let { module ->
            mModule = module

            val editText = findViewById<TextInputEditText>(R.id.userCode).editText
            val filters = editText.filters
            // Adds a length cap to the code field: 4 for four-digit panels and 6 for all others,
            // including flexible panels, where isValidCode later accepts 1 to 6.
            editText.filters = addInputFilter(filters, InputFilter.LengthFilter(if (mModule?._panel?._userCodeLength == PNPanel.EnumUCL.uclFourDigits) 4 else 6))

            // All users are scanned, so if several share mUserId the last one wins.
            mModule?._panel?.get_users()?.forEach {
                if (it != null && it.userId == mUserId) {
                    mPanelUser = it
                }
            }
        }

        if (mPanelUser != null) {
            findViewById<TextInputEditText>(R.id.userName).setText(mPanelUser?.userLabel)
            findViewById<TextInputEditText>(R.id.userCode).setText(getDisplayCode(mModule, mPanelUser))
            // Edit mode needs both conditions. For example, an enabled user whose code is empty is
            // still shown as an add.
            mIsEditMode = mPanelUser?.get_cfgUser()?.isEnabled == true && (mPanelUser?.userCode?.length ?: 0) > 0
            // Master users get no camera-permission section, which matches doSaveForm skipping the
            // permission step for them.
            if (mPanelUser?.isMasterUser() == true) {
                findViewById<LinearLayout>(R.id.vodConfigContainer)?.visibility = View.GONE
            }
        }

        if (mIsEditMode) {
            title = TranslationManager.getString(R.string.user_account)
            findViewById<TextInputEditText>(R.id.userName).setHint(TranslationManager.getString(R.string.layout_hint_user_name))
            findViewById<Button>(R.id.submitBtn).text = TranslationManager.getString(R.string.save_upper)
        } else {
            title = TranslationManager.getString(R.string.add_user)
            findViewById<TextInputEditText>(R.id.userName).setHint(TranslationManager.getString(R.string.choose_user_name))
            findViewById<Button>(R.id.submitBtn).text = TranslationManager.getString(R.string.add)
        }

        // The rest of the setup needs fresh site data, so it runs in getData's callback after
        // mUsersProcess has been replaced.
        getData(Runnable {
            // Camera accounts are matched on adjustedUserId, while push users below are matched on
            // userId.
            val id = mPanelUser?.adjustedUserId

            mUsersProcess?.getConfigResponse?.accounts?.accounts?.forEach { CAuser ->
                if (CAuser?.userId == id) {
                    mAccountUser = CAuser
                }
            }

            mUsersProcess?.getPushUsersResponse?.users?.forEach { PNuser ->
                if (PNuser.userId == mPanelUser?.userId) {
                    mPushUser = PNuser
                    if (mPanelUser?.isMasterUser() == false && mPushUser?.masterSettings != null) {
                        // Only non master users can have push configurations
                        findViewById<LinearLayout>(R.id.pushConfigContainer).visibility = View.VISIBLE
                    }
                }
            }

            // With no matching account the type is null, which selectVodPermission shows as
            // blocked.
            selectVodPermission(mAccountUser?.type)

            val pushButton = findViewById<CheckBox>(R.id.pushSwitch)
            // Push counts as on when any of the three masterSettings flags is true. With no push
            // user or no masterSettings, every switch ends up unchecked.
            pushButton.isChecked = mPushUser?.masterSettings != null && mPushUser?.masterSettings?.alarmPanic == true ||
                    (mPushUser != null && mPushUser?.masterSettings != null && mPushUser?.masterSettings?.armDisarm == true) ||
                    (mPushUser != null && mPushUser?.masterSettings != null && mPushUser?.masterSettings?.troubles == true)

            val alarmSwitch = findViewById<CheckBox>(R.id.alarmBtn)
            val pushSwitch = findViewById<CheckBox>(R.id.pushSwitch)
            alarmSwitch.isChecked = pushSwitch.isChecked

            val armSwitch = findViewById<CheckBox>(R.id.armBtn)
            armSwitch.isChecked = mPushUser != null && mPushUser?.masterSettings != null && mPushUser?.masterSettings?.armDisarm == true

            val troublesSwitch = findViewById<CheckBox>(R.id.troublesBtn)
            troublesSwitch.isChecked = mPushUser != null && mPushUser?.masterSettings != null && mPushUser?.masterSettings?.troubles == true

            val pushBtn = findViewById<CheckBox>(R.id.pushSwitch)
            // Arm and troubles can only be changed while push is on; onPushSwitchChanged enables
            // them when push turns on.
            if (!pushBtn.isChecked) {
                findViewById<CheckBox>(R.id.armBtn).isEnabled = false
                findViewById<CheckBox>(R.id.troublesBtn).isEnabled = false
            }
        })
    }

    /**
     * Unchecks all three permission buttons so callers can then check at most one.
     */
    fun clearPermissionSelection() {
        findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).setChecked(false)
        findViewById<CameraAccessSetupPermissionButton>(R.id.armOnlyBtn).setChecked(false)
        findViewById<CameraAccessSetupPermissionButton>(R.id.alwaysBtn).setChecked(false)
    }

    fun onPermissionBtnClick(v: View?) {
        val blueButton = findViewById<Button>(R.id.submitBtn)
        blueButton.isEnabled = true

        // The clear runs before the toggle, so the clicked button is the only one whose state is
        // read and inverted afterwards.
        clearPermissionSelection()
        if (v is CameraAccessSetupPermissionButton) {
            v.setChecked(!v.isChecked())
        }
    }

    fun onDeleteBtnClick(v: View?) {
        // The message shows the name currently typed in the field, in quotes, not the label saved
        // on the panel.
        val messageDialog = YesNoDialog(this,
                TranslationManager.getString(R.string.delete_user),
                TranslationManager.getString(R.string.user) + " \"" + findViewById<TextInputEditText>(R.id.userName).text.toString() + "\" " + TranslationManager.getString(R.string.delete_user_message) + " " + TranslationManager.getString(R.string.AreYouSure))
        // Yes starts the delete chain: reload, send permissions, then delete from the panel.
        messageDialog.setPositiveButton(TranslationManager.getString(R.string.yes)).setOnClickListener {
            doDeleteUser()
            messageDialog.dismiss()
        }
        messageDialog.setNegativeButton(TranslationManager.getString(R.string.No)).setOnClickListener {
            messageDialog.dismiss()
        }
        messageDialog.show()
    }

    fun doDeleteUser() {
        // Reloading first means the account removal applies to the site's current list, not the
        // one read when the screen opened.
        getData(Runnable {
            if (isFinishing) return@Runnable

            // Only the last matching account is removed. The index is -1 when there is no account
            // list or no match, which skips the removal.
            val indexInConfigList = mUsersProcess?.getConfigResponse?.accounts?.accounts?.indexOfLast { account ->
                account?.userId == mPanelUser?.adjustedUserId
            } ?: -1
            if (indexInConfigList >= 0) {
                mUsersProcess?.getConfigResponse?.accounts?.accounts?.removeAt(indexInConfigList)
            }

            // Clearing all three flags turns notifications off in the push request sent below.
            // Without masterSettings, no push request is sent at all.
            mPushUser?.masterSettings?.also {
                it.alarmPanic = false
                it.armDisarm = false
                it.troubles = false
            }

            // false makes sendPermissions delete the user from the panel after success instead of
            // continuing the save chain.
            sendPermissions(false)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu, and with it the delete item, exists only in edit mode; in add mode findItem
        // below finds nothing.
        if (mIsEditMode) {
            val inflater = menuInflater
            inflater.inflate(R.menu.menu_edit_user, menu)
        }
        // Master users cannot be deleted from this screen.
        if (mPanelUser?.isMasterUser() == true) {
            menu.findItem(R.id.delete)?.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.delete) {
            onDeleteBtnClick(null)
        }
        // false is returned even after delete has been handled.
        return false
    }

    fun isValidCode(text: CharSequence?): Boolean {
        // Allowed code lengths: six-digit panels need exactly 6 characters, flexible panels 1 to
        // 6, and every other setting, including a null module, exactly 4. For example, "123"
        // passes only on a flexible panel. Only the length is checked, not the characters.
        when (mModule?._panel?._userCodeLength) {
            PNPanel.EnumUCL.uclSixDigits -> {
                return text?.length == 6
            }
            PNPanel.EnumUCL.uclFlexible -> {
                val len = text?.length ?: 0
                return 1 <= len && len <= 6
            }
            else -> {}
        }
        return text?.length == 4
    }

    /**
     * Validate parameters
     */
    fun checkForm(): Boolean {
        // Errors from a previous attempt are cleared first. All three checks run even after one
        // fails, so every bad field gets marked.
        clearErrorMarkers()

        var valid = true
        // An empty or missing name fails; any non-empty name passes.
        if (findViewById<TextInputEditText>(R.id.userName)?.text?.length ?: 0 <= 0) {
            findViewById<TextInputEditText>(R.id.userName).markError()
            valid = false
        }

        if (!isValidCode(findViewById<TextInputEditText>(R.id.userCode)?.text)) {
            findViewById<TextInputEditText>(R.id.userCode)?.setError(
                    TranslationManager.getString(R.string.user_code_condition).stringFormat(when (mModule?._panel?._userCodeLength) {
                            PNPanel.EnumUCL.uclSixDigits -> "6"
                            PNPanel.EnumUCL.uclFlexible -> "1-6"
                            else -> "4"
                    }))
            valid = false
        }

        // The duplicate check runs on the raw text even when the length check has already failed.
        if (checkCodeExists(findViewById<TextInputEditText>(R.id.userCode)?.text.toString())) {
            findViewById<TextInputEditText>(R.id.userCode)?.setError(TranslationManager.getString(R.string.user_code_exists))
            valid = false
        }

        return valid
    }

    fun checkCodeExists(code: String): Boolean {
        // Only other users that are enabled and have a code are compared, so the edited user's own
        // code never counts as a duplicate. For example, when user 5 keeps code 1234, user 5 is
        // skipped and only the display codes of the other users are checked.
        mModule?._panel?.get_users()?.forEach { pnUser ->
            if (pnUser?.get_cfgUser()?.isEnabled == true && pnUser.userCode?.length ?: 0 > 0
                    && pnUser.userId != mPanelUser?.userId) {
                if (getDisplayCode(mModule, pnUser) == code) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * When more than one button is checked, the order decides: always, then after-alarm, then
     * blocked. With none checked, the loaded account's type is returned, which may be null.
     */
    fun getSelectedVodPermission(): Int? {
        return when {
            findViewById<CameraAccessSetupPermissionButton>(R.id.alwaysBtn).isChecked() -> VOD_PERMISSION_ALWAYS
            findViewById<CameraAccessSetupPermissionButton>(R.id.armOnlyBtn).isChecked() -> VOD_PERMISSION_AFTER_ALARM
            findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).isChecked() -> VOD_PERMISSION_BLOCKED
            else -> mAccountUser?.type
        }
    }

    fun selectVodPermission(permissionType: Int?) {
        // Unknown non-null types leave all buttons unchecked, while null is shown as blocked, the
        // same as VOD_PERMISSION_BLOCKED.
        clearPermissionSelection()
        when (permissionType) {
            VOD_PERMISSION_ALWAYS -> {
                findViewById<CameraAccessSetupPermissionButton>(R.id.alwaysBtn).setChecked(true)
            }
            VOD_PERMISSION_AFTER_ALARM -> {
                findViewById<CameraAccessSetupPermissionButton>(R.id.armOnlyBtn).setChecked(true)
            }
            VOD_PERMISSION_BLOCKED -> {
                findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).setChecked(true)
            }
            null -> {
                findViewById<CameraAccessSetupPermissionButton>(R.id.blockBtn).setChecked(true)
            }
        }
    }

    /**
     * Builds the account used when the user has none. Its user id is the panel user's
     * adjustedUserId, or 0 without a panel user. Email and master notifications are on, and the
     * name is the saved label, not the typed one. The caller sets the type.
     */
    fun getNewAccountUser(): CameraGetConfigResponse.Account {
        val newAccount = CameraGetConfigResponse.Account()
        newAccount.user = EnabledCPUser()
        newAccount.user?.id = mPanelUser?.adjustedUserId ?: 0
        newAccount.emailNotification = StatusObject(true)
        newAccount.notifyMasterOnVod = StatusObject(true)
        newAccount.name = mPanelUser?.userLabel
        return newAccount
    }

    /**
     * Validates the form, then saves it step by step
     */
    fun saveForm() {
        // A failed validation stops the save before any data is reloaded or sent.
        this.hideKeyboard()
        if (!checkForm()) { return }

        // Switch states are written into the push user now. The reload below does not replace
        // mPushUser, so sendPermissions sends these values.
        mPushUser?.masterSettings?.also {
            it.alarmPanic = findViewById<CheckBox>(R.id.alarmBtn).isChecked
            it.armDisarm = findViewById<CheckBox>(R.id.armBtn).isChecked
            it.troubles = findViewById<CheckBox>(R.id.troublesBtn).isChecked
        }

        getData(Runnable {
            if (isFinishing) return@Runnable

            // Apply the selected permission to the accounts list
            getSelectedVodPermission()?.let { permission ->

                val id = mPanelUser?.adjustedUserId

                // To support case we are changing permissions to blocked
                if (permission == VOD_PERMISSION_BLOCKED) {
                    // Blocked users get no account entry at all. Every entry with the id is
                    // removed, so an absent entry means blocked.
                    mUsersProcess?.getConfigResponse?.accounts?.accounts?.removeAll { it?.userId == id }
                } else {
                    var existing = false
                    // The type of every entry with the id is updated, and existing records whether
                    // any entry matched.
                    mUsersProcess?.getConfigResponse?.accounts?.accounts?.forEachIndexed { index, account ->
                        if (account?.userId == id) {
                            mUsersProcess?.getConfigResponse?.accounts?.accounts?.getOrNull(index)?.type = permission
                            existing = true
                        }
                    }
                    if (!existing) {
                        // The account loaded earlier is reused when there is one; otherwise a new
                        // one is built.
                        mAccountUser = mAccountUser ?: getNewAccountUser()
                        mAccountUser?.type = permission

                        // A missing wrapper or list is created so the new account always has a
                        // place to go.
                        if (mUsersProcess?.getConfigResponse?.accounts == null) {
                            mUsersProcess?.getConfigResponse?.accounts = CameraGetConfigResponse.AccountsResponse()
                        }

                        if (mUsersProcess?.getConfigResponse?.accounts?.accounts == null) {
                            mUsersProcess?.getConfigResponse?.accounts?.accounts = ArrayList()
                        }

                        mUsersProcess?.getConfigResponse?.accounts?.accounts?.add(mAccountUser)
                    }
                }
            }
            // The label step starts the chain even when getSelectedVodPermission returned null and
            // no account was changed.
            doSaveForm(FORM_STEP_SAVE_LABEL)
        })
    }

    fun doSaveForm(step: Int) {
        // Each step either calls the next step itself when nothing needs sending, or sends a panel
        // or network request whose callback continues the chain. For example, if only the name
        // changed: step 1 sends the label, step 2 finds the code unchanged, step 3 sends
        // permissions for a non-master user, and step 4 finishes.
        when (step) {
            FORM_STEP_SAVE_PERMISSIONS -> {
                // Master users, and add mode without a panel user, skip the permission step and go
                // straight to step 4.
                if (mPanelUser != null && mPanelUser?.isMasterUser() == false) {
                    sendPermissions(true)
                } else { // If not eligible for permissions
                    doSaveForm(step + 1)
                }
            }
            FORM_STEP_SAVE_CODE -> {
                doSaveUserCodeInPanel(findViewById<TextInputEditText>(R.id.userCode).text.toString())
            }
            FORM_STEP_SAVE_LABEL -> {
                doChangeUserLabel(findViewById<TextInputEditText>(R.id.userName).text.toString())
            }
            else -> {
                onUserUpdated()
            }
        }
    }

    /**
     * Sets the result code the caller checks and closes the screen. Both the save chain and the
     * delete chain end here.
     */
    fun onUserUpdated() {
        setResult(RESULT_CODE_USER_UPDATED)
        finish()
    }

    /**
     * Removes the error markers from both fields before checkForm runs its checks again.
     */
    fun clearErrorMarkers() {
        findViewById<TextInputEditText>(R.id.userName).clearError()
        findViewById<TextInputEditText>(R.id.userCode).clearError()
    }

    /**
     * Reloads the users data of the site, then runs the next action
     * @param actionNext: next action to be executed
     */
    fun getData(actionNext: Runnable?) {
        // The dialog is dismissed even if the activity is already finishing when the reload
        // completes.
        val loadingDialog = LoadingScreenDialog.show(this, null)
        // Each call starts a new GetUsersProcess for the chosen site. The listener stores the
        // process only if the screen is still open, so actionNext always sees data from this
        // reload.
        GetUsersProcess()
            .fromSite(chosenSite)
            .run(this, object : GetUsersProcess.OnCompletionListener{
                override fun onRequestCompleted(process: GetUsersProcess) {
                    loadingDialog.dismiss()
                    if (isFinishing) return
                    mUsersProcess = process
                    // actionNext may be null, in which case the reload only refreshes
                    // mUsersProcess.
                    actionNext?.run()
                }
            })
    }

    /**
     * Sends the patched camera accounts to each site camera and the push settings to the push
     * service as one request set. On success it continues the save chain when save is true, or
     * deletes the user from the panel when it is false.
     */
    fun sendPermissions(save: Boolean) {
        // Update timestamp
        mUsersProcess?.getConfigResponse?.accounts?.timestamp = ConstantsData.getInstance().getCurrentTimestamp()

        // Get jsonfy users object
        val usersJson = mUsersProcess?.getConfigResponse?.toJSON()?.toString()

        // The request set
        val basicRequestSet = BasicRequestSet()

        val loadingDialog = LoadingScreenDialog.show(this, null)

        var hasSetConfigRequests = false
        var hasPushConfigRequest = false

        // Build setConfig's
        if (!TextUtils.isEmpty(usersJson)) {
            try {
                // Filter user params
                val usersJsonObj = JSONObject(usersJson)

                val resultFilteredJson = JSONObject()
                // Only the Accounts key of the config is sent; every other config field is left
                // out of the payload.
                resultFilteredJson.put("Accounts", usersJsonObj.get("Accounts"))

                chosenSite?.cameraFromSwanModelArrayList?.also {
                    // Add setUser78 for each camera
                    for ((index, item) in it.withIndex()) {
                        // Cameras without a valid session key and id get no request. The camera's
                        // list index becomes the request id.
                        if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(item)) {
                            val swanSetUserConfigReq = CameraRequestSetConfig(item, null)
                                    .requestSetUser78(resultFilteredJson)
                            swanSetUserConfigReq.tag = "setConfig"
                            basicRequestSet.addRequest(index, swanSetUserConfigReq)

                            hasSetConfigRequests = true
                        }
                    }
                }
            } catch (ex: Exception) {}
        }

        // Push settings are sent only when the push user has masterSettings, and the user id falls
        // back to 0.
        if (mPushUser?.masterSettings != null) {
            // Add pushconfig
            val swanPushConfigReq = SwanV1PushUserConfig(chosenSite?.siteUserId, chosenSite?.siteEmailId,
                    mPushUser?.userId ?: 0, mPushUser?.masterSettings, null)
            swanPushConfigReq.tag = "pushConfig"
            basicRequestSet.addRequest(swanPushConfigReq)

            hasPushConfigRequest = true
        }

        basicRequestSet.run(this, object : BasicRequestSet.OnCompletionListener {
            // A request kind with nothing sent starts as succeeded, so isSuccess depends only on
            // the kinds that were sent. For example, with one camera and no push settings,
            // pushConfigSuccess starts true and the first setConfig response with Result-Code 0
            // sets isSuccess.
            var setConfigSuccess: Boolean = !hasSetConfigRequests
            var pushConfigSuccess: Boolean = !hasPushConfigRequest
            var isSuccess: Boolean = false

            override fun onRequestCompleted(requestSet: BasicRequestSet, id: Int, response: BasicRequest.Response) {
                if (isFinishing) return

                // Once both kinds have succeeded, later responses are ignored so the next step
                // runs only once.
                if (isSuccess) return

                // The result code comes from the Result-Code header, with -1 passed as the
                // default.
                var resultCode = response.getHeader("Result-Code").getInt(-1)

                // The request this response belongs to is looked up by id, and the tag set when it
                // was built tells the two kinds apart.
                val request = requestSet.requestList[id] as BasicRequest
                val tag = request.tag as String

                if (tag == "pushConfig") {
                    // For the push request the body decides: success true in the JSON counts as
                    // code 0, whatever the header said.
                    val baseResult = PushUserConfigResponse.fromJSON(response.data, PushUserConfigResponse::class.java)
                    if (baseResult?.success == true) {
                        resultCode = 0
                    }
                }

                if (resultCode == 0) {
                    if ("pushConfig".equals(tag, true)) {
                        pushConfigSuccess = true
                    } else if ("setConfig".equals(tag, true)) {
                        // Any one setConfig response with code 0 marks the camera side as
                        // succeeded. For example, with three cameras the first success is enough.
                        setConfigSuccess = true
                    }
                    isSuccess = pushConfigSuccess && setConfigSuccess
                    if (isSuccess) {
                        loadingDialog.dismiss()

                        if (!save) {
                            doDeleteUserFromPanel()
                        } else {
                            doSaveForm(FORM_STEP_SAVE_PERMISSIONS + 1)
                        }
                    }
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                if (isFinishing) return

                // An empty set means nothing was sent, such as when no camera has a valid session
                // and there are no push settings. The chain then continues as if both kinds had
                // succeeded.
                if (requestSet.requestList.size() == 0) {
                    loadingDialog.dismiss()

                    if (!save) {
                        doDeleteUserFromPanel()
                    } else {
                        doSaveForm(FORM_STEP_SAVE_PERMISSIONS + 1)
                    }
                } else if (!isSuccess) {
                    loadingDialog.dismiss()
                    setInsiteToastMessage(R.string.there_was_an_error_performing_this_action)
                }
            }
        })
    }

    fun doChangeUserLabel(newLabel: String) {
        // Step 1: an unchanged label goes straight to step 2 without any panel traffic.
        if (mPanelUser?.userLabel == newLabel) {
            doSaveForm(FORM_STEP_SAVE_CODE)
            return
        }
        // The panel is fetched again from the runtime status. Without an IPanel or a user index,
        // as in add mode, only a toast is shown and the chain stops.
        val swan = RuntimeStatusManager.getInstance()
                ?.areaControlSummary?.areasTheOriginal?.getOrNull(0)?.panel?._module?._panel
        val index = mPanelUser?.index
        if (swan is IPanel && index != null) {
            // The loading dialog is shown before the panel command, and its holder goes to both
            // the success and the failure callback objects.
            val loadingDialog = Ref.ObjectRef<LoadingScreenDialog>()
            loadingDialog.element = LoadingScreenDialog.show(this, null)
            // PNLanguageUtil converts the label to bytes, which are then sent for the user's
            // index. The chain continues only through the callbacks passed here.
            val bUserLabel16 = PNLanguageUtil.GetBytes(newLabel)
            swan.setUserLabel(index, bUserLabel16, arrayOf(ChangeUserLabelSuccessAction<String>(
                    loadingDialog, bUserLabel16, index, swan, this@EditPanelUserActivity, newLabel)), arrayOf(ChangeUserLabelFailureAction<String>(
                    loadingDialog, index, swan, this@EditPanelUserActivity, newLabel)))
        } else {
            Toast.makeText(this, TranslationManager.getString(R.string.panel_command_failed), Toast.LENGTH_SHORT).show()
        }
    }

    fun doSaveUserCodeInPanel(code: String) {
        // Step 2: the typed code is compared with the display code, so an untouched field skips
        // the panel write and goes to step 3.
        if (getDisplayCode(mModule, mPanelUser) == code) {
            doSaveForm(FORM_STEP_SAVE_PERMISSIONS)
            return
        }
        val swan = RuntimeStatusManager.getInstance()
                ?.areaControlSummary?.areasTheOriginal?.getOrNull(0)?.panel?._module?._panel
        val index = mPanelUser?.index
        if (swan is IPanel && index != null) {
            val loadingDialog = Ref.ObjectRef<LoadingScreenDialog>()
            loadingDialog.element = LoadingScreenDialog.show(this, null)
            // The code is sent exactly as typed, and as in the label step the chain resumes only
            // in the callbacks.
            swan.sendUserDataToPanel(index, code, arrayOf(SaveUserCodeSuccessAction<String>(
                    loadingDialog, index, swan, this@EditPanelUserActivity, code)), arrayOf(SaveUserCodeFailureAction<String>(
                    loadingDialog, index, swan, this@EditPanelUserActivity, code)))
        } else {
            Toast.makeText(this, TranslationManager.getString(R.string.panel_command_failed), Toast.LENGTH_SHORT).show()
        }
    }

    fun doDeleteUserFromPanel() {
        // Last step of delete, reached after the permissions were sent. Without a panel or an
        // index, a toast is shown and the screen stays open.
        val swan = RuntimeStatusManager.getInstance()
                ?.areaControlSummary?.areasTheOriginal?.getOrNull(0)?.panel?._module?._panel
        val index = mPanelUser?.index
        if (index != null && swan is IPanel) {
            val loadingDialog = Ref.ObjectRef<LoadingScreenDialog>()
            loadingDialog.element = LoadingScreenDialog.show(this, null)
            swan.deleteUserFromPanel(index, arrayOf(DeleteUserSuccessAction<String>(
                    loadingDialog, index, swan, this@EditPanelUserActivity)), arrayOf(DeleteUserFailureAction<String>(
                    loadingDialog, index, swan, this@EditPanelUserActivity)))
            return
        } else {
            Toast.makeText(this, TranslationManager.getString(R.string.panel_command_failed), Toast.LENGTH_SHORT).show()
        }
    }

    fun onPushSwitchChanged() {
        // Turning push on checks the alarm switch and unlocks arm and troubles without asking.
        if (findViewById<CheckBox>(R.id.pushSwitch).isChecked) {
            findViewById<CheckBox>(R.id.alarmBtn).isChecked = findViewById<CheckBox>(R.id.pushSwitch).isChecked
            findViewById<CheckBox>(R.id.armBtn).isEnabled = true
            findViewById<CheckBox>(R.id.troublesBtn).isEnabled = true
        } else {
            // Turning push off asks for confirmation first. Until a button is chosen, the push
            // switch stays unchecked while the other switches keep their states.
            val messageDialog = YesNoDialog(this,
                    TranslationManager.getString(R.string.disable_push_alert_title2),
                    TranslationManager.getString(R.string.disable_push_alert2))
            messageDialog.setPositiveButton(TranslationManager.getString(R.string.got_it)).setOnClickListener {
                // Confirming copies the unchecked push state to alarm, then clears and locks arm
                // and troubles; submit is enabled here as well.
                findViewById<CheckBox>(R.id.alarmBtn).isChecked = findViewById<CheckBox>(R.id.pushSwitch).isChecked
                findViewById<CheckBox>(R.id.armBtn).isEnabled = false
                findViewById<CheckBox>(R.id.troublesBtn).isEnabled = false
                findViewById<CheckBox>(R.id.armBtn).isChecked = false
                findViewById<CheckBox>(R.id.troublesBtn).isChecked = false

                val blueButton = findViewById<Button>(R.id.submitBtn)
                blueButton.isEnabled = true

                messageDialog.dismiss()
            }
            messageDialog.setNegativeButton(TranslationManager.getString(R.string.Cancel)).setOnClickListener {
                // Keep push notifications enabled
                findViewById<CheckBox>(R.id.pushSwitch).isChecked = true
                messageDialog.dismiss()
            }
            messageDialog.show()
        }
    }

    /**
     * IPanel action: success
     */
    private class SetUserLabelSuccessAction(private val mLoadingDialog: LoadingScreenDialog,
                                            private val mBUserLabel16: ByteArray,
                                            private val mIndexUserLabel: Int,
                                            private val mSwan: IPanel,
                                            private val activity: EditPanelUserActivity?,
                                            private val label: String): TAction<String> {
        /**
         * Moves to the UI thread and does nothing if the screen is closing. Otherwise it closes
         * the dialog and resumes the save chain at the code step.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                activity.doSaveForm(FORM_STEP_SAVE_CODE)
            })
        }
    }

    /**
     * IPanel action: success
     */
    private class SendUserDataToPanelSuccessAction(private val mLoadingDialog: LoadingScreenDialog,
                                                   private val mIndexUserCode: Int,
                                                   private val mSwan: IPanel,
                                                   private val activity: EditPanelUserActivity?,
                                                   private val code: String): TAction<String> {
        /**
         * Same pattern as the label success action, but it resumes the chain at the permissions
         * step.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                activity.doSaveForm(FORM_STEP_SAVE_PERMISSIONS)
            })
        }
    }

    /**
     * IPanel action: success
     */
    private class DeleteUserFromPanelSuccessAction(private val mLoadingDialog: LoadingScreenDialog,
                                                   private val mIndexUserCode: Int,
                                                   private val mSwan: IPanel,
                                                   private val activity: EditPanelUserActivity?): TAction<String> {
        /**
         * Ends the delete flow by setting the updated result and closing the screen.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                activity.onUserUpdated()
            })
        }
    }

    /**
     * IPanel action: failure
     */
    private class SetUserLabelFailureAction(private val mLoadingDialog: LoadingScreenDialog,
                                            private val mIndexUserLabel: Int,
                                            private val mSwan: IPanel,
                                            private val activity: EditPanelUserActivity?,
                                            private val label: String): TAction<String> {
        /**
         * Shows a fixed English message rather than a translated one and does not continue the
         * chain, so the user stays on the form with the dialog closed.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                Toast.makeText(activity, "Error while communicating with panel", Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * IPanel action: failure
     */
    private class SendUserDataToPanelFailureAction(private val mLoadingDialog: LoadingScreenDialog,
                                                   private val mIndexUserCode: Int,
                                                   private val mSwan: IPanel,
                                                   private val activity: EditPanelUserActivity?,
                                                   private val code: String): TAction<String> {
        /**
         * Same handling as the label failure: the dialog closes, a toast is shown, and the save
         * chain stops at the code step.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                Toast.makeText(activity, "Error while communicating with panel", Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * IPanel action: failure
     */
    private class DeleteUserFromPanelFailureAction(private val mLoadingDialog: LoadingScreenDialog,
                                                   private val mIndexUserCode: Int,
                                                   private val mSwan: IPanel,
                                                   private val activity: EditPanelUserActivity?): TAction<String> {
        /**
         * The dialog closes and a toast is shown, while the screen stays open even though
         * permissions were already sent.
         */
        override fun execute(param: String) {
            activity?.runOnUiThread(Runnable {
                if (activity.isFinishing) return@Runnable

                mLoadingDialog.dismiss()
                Toast.makeText(activity, "Error while communicating with panel", Toast.LENGTH_SHORT).show()
            })
        }
    }
}
