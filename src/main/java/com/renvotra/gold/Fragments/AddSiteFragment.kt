/*
 * Shows a form for adding a new site or editing an existing one, checks it, and stores the result
 * through SitesRepository. newInstance sets the mode: a non-null site means edit mode, which hides
 * the ID and email fields and changes the confirm button's text. On confirm, onPositiveBtnClick
 * runs checkForm and copies the trimmed fields into the shared mSite model. It then either saves
 * at once (an existing record or a static-IP-only site) or first calls getSiteInfo, which asks the
 * remote site service and then calls saveSite on success or onError on failure. saveSite ends the
 * flow by dismissing the loading dialog and starting SitesListActivity in a fresh task.
 */
package com.renvotra.gold.Fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.renvotra.gold.Activities.SitesListActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.StaticIpData
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.R
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanV5Site
import com.renvotra.gold.getInt
import com.renvotra.gold.isValidIpAddress
import com.renvotra.gold.isValidIDomainName
import com.renvotra.gold.isValidPort
import com.renvotra.gold.extractPanelSerial

class AddSiteFragment : Fragment() {

    /**
     * Opened in onCreate and used by checkForm for the label and ID check; saveSite opens its own
     * repository instance instead.
     */
    internal lateinit var mDataSource: SitesRepository
    /**
     * Created lazily by getLoadingDialog, so the show in getSiteInfo and the dismiss in saveSite
     * or onError act on the same dialog.
     */
    internal var mLoadingDialog: LoadingScreenDialog? = null
    /**
     * Every confirm click writes the form values into this object, and both the remote request and
     * saveSite read from it.
     */
    internal var mSite: SitesFromDbModel? = null
    /**
     * Set only by newInstance, from whether the caller passed a site; it picks the button text and
     * hides the ID and email fields.
     */
    internal var mIsEditMode: Boolean = false

    companion object {
        /**
         * Edit mode is decided from the argument before an empty model is put in its place, so a
         * null site gives add mode with a blank model to fill.
         */
        fun newInstance(site: SitesFromDbModel?): AddSiteFragment {
            val fragment = AddSiteFragment()
            fragment.arguments = Bundle()
            fragment.mIsEditMode = site != null
            fragment.mSite = site ?: SitesFromDbModel()
            return fragment
        }
    }

    /**
     * The repository is opened here because checkForm needs it on each confirm click; open is
     * skipped if it is already open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Database initialization
        mDataSource = SitesRepository(context)
        if (!mDataSource.isOpen) {
            mDataSource.open()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_site, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextInputEditText>(R.id.siteLabel).hint = TranslationManager.getString(R.string.layout_site_name)
        requireView().findViewById<TextInputEditText>(R.id.siteId).hint = TranslationManager.getString(R.string.layout_hint_site_id)
        requireView().findViewById<TextInputEditText>(R.id.siteEmail).hint = TranslationManager.getString(R.string.pmh_email)

        requireView().findViewById<Button>(R.id.positiveBtn).text = if (mIsEditMode) {
            TranslationManager.getString(R.string.layout_save)
        } else {
            TranslationManager.getString(R.string.layout_add_site)
        }
        requireView().findViewById<Button>(R.id.negativeBtn).text = TranslationManager.getString(R.string.Cancel)
        // The checkbox starts checked only when the site has static IP data that reports itself
        // valid; null data leaves it unchecked, and the next line makes the container's visibility
        // match.
        requireView().findViewById<CheckBox>(R.id.staticIpSwitch).isChecked = getSite().staticIpData?.isValid() ?: false
        requireView().findViewById<LinearLayout>(R.id.staticIpContainer).visibility = if (requireView().findViewById<CheckBox>(R.id.staticIpSwitch).isChecked) View.VISIBLE else View.GONE

        requireView().findViewById<TextInputEditText>(R.id.siteLabel).setText(getSite().siteLabel)
        requireView().findViewById<TextInputEditText>(R.id.siteId).setText(getSite().siteUserId)
        requireView().findViewById<TextInputEditText>(R.id.siteEmail).setText(getSite().siteEmailId)

        // In edit mode the ID and email fields are hidden but still hold the stored values, which
        // onPositiveBtnClick reads back on save.
        requireView().findViewById<TextInputEditText>(R.id.siteId).visibility = if (mIsEditMode) View.GONE else View.VISIBLE
        requireView().findViewById<TextInputEditText>(R.id.siteEmail).visibility = if (mIsEditMode) View.GONE else View.VISIBLE

        // Controller IP and Port
        requireView().findViewById<TextView>(R.id.ip150_local_ip_title).text = TranslationManager.getString(R.string.local_ip)
        requireView().findViewById<TextView>(R.id.ip150_public_ip_title).text = TranslationManager.getString(R.string.public_ip)

        requireView().findViewById<TextInputEditText>(R.id.localIp).hint = "${TranslationManager.getString(R.string.ip_address)}/${TranslationManager.getString(R.string.host_address)}"
        requireView().findViewById<TextInputEditText>(R.id.publicIp).hint = "${TranslationManager.getString(R.string.ip_address)}/${TranslationManager.getString(R.string.host_address)}"
        requireView().findViewById<TextInputEditText>(R.id.localPort).hint = TranslationManager.getString(R.string.layout_static_port)
        requireView().findViewById<TextInputEditText>(R.id.publicPort).hint = TranslationManager.getString(R.string.layout_static_port)

        // Static fields are filled only from valid data, and each port is left blank when its
        // address is empty, so a port is never shown without its address.
        getSite().staticIpData?.let {
            if (it.isValid()) {
                requireView().findViewById<TextInputEditText>(R.id.localIp).setText(it.localIp)
                requireView().findViewById<TextInputEditText>(R.id.localPort).setText(if (TextUtils.isEmpty(it.localIp)) "" else it.localPort.toString())
                requireView().findViewById<TextInputEditText>(R.id.publicIp).setText(it.publicIp)
                requireView().findViewById<TextInputEditText>(R.id.publicPort).setText(if (TextUtils.isEmpty(it.publicIp)) "" else it.publicPort.toString())
            }
        }

        // Only user taps (isPressed) toggle the container and clear old address errors; the hint
        // update runs for every change.
        requireView().findViewById<CheckBox>(R.id.staticIpSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                requireView().findViewById<LinearLayout>(R.id.staticIpContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<TextInputEditText>(R.id.localIp).clearError()
                requireView().findViewById<TextInputEditText>(R.id.localPort).clearError()
                requireView().findViewById<TextInputEditText>(R.id.publicIp).clearError()
                requireView().findViewById<TextInputEditText>(R.id.publicPort).clearError()
            }
            updateSiteLabelHint()
        }

        // Typing in the ID or email field can change the label hint, because updateSiteLabelHint
        // checks whether both are empty.
        requireView().findViewById<TextInputEditText>(R.id.siteId).editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSiteLabelHint()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<TextInputEditText>(R.id.siteEmail).editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSiteLabelHint()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            onPositiveBtnClick()
        }

        requireView().findViewById<Button>(R.id.negativeBtn).setOnClickListener {
            onNegativeBtnClick()
        }

        // The initial call sets the hint for the values filled above, since setText ran before the
        // watchers were attached.
        updateSiteLabelHint()
    }

    /**
     * Replaces a null mSite with an empty model, so the !! below always finds a value and callers
     * never deal with null.
     */
    private fun getSite(): SitesFromDbModel {
        if (mSite == null) {
            mSite = SitesFromDbModel()
        }
        return mSite!!
    }

    /**
     * Runs on the confirm button; nothing is written to the model unless checkForm passes.
     */
    internal fun onPositiveBtnClick() {
        if (checkForm()) {
            val isStaticIp = requireView().findViewById<CheckBox>(R.id.staticIpSwitch).isChecked
            val siteLabel = requireView().findViewById<TextInputEditText>(R.id.siteLabel).text.toString().trim { it <= ' '  }
            val siteId = requireView().findViewById<TextInputEditText>(R.id.siteId).text.toString().trim { it <= ' '  }
            val siteEmail = requireView().findViewById<TextInputEditText>(R.id.siteEmail).text.toString().trim { it <= ' '  }
            val ipData = if (isStaticIp) requireView().findViewById<TextInputEditText>(R.id.localIp).text.toString().trim { it <= ' '  } else ""
            val portData = if (isStaticIp) requireView().findViewById<TextInputEditText>(R.id.localPort).text.toString().trim { it <= ' '  } else ""
            val externalIpData = if (isStaticIp) requireView().findViewById<TextInputEditText>(R.id.publicIp).text.toString().trim { it <= ' '  } else ""
            val externalPortData = if (isStaticIp) requireView().findViewById<TextInputEditText>(R.id.publicPort).text.toString().trim { it <= ' '  } else ""

            // The label falls back to the ID: label "" and ID "abc" give "abc", label "Home" keeps
            // "Home", and both empty give "".
            val siteLabelFinal = if (TextUtils.isEmpty(siteLabel) && !TextUtils.isEmpty(siteId)) siteId else siteLabel
            getSite().siteLabel = siteLabelFinal
            getSite().siteUserId = siteId
            getSite().siteEmailId = siteEmail
            getSite().siteServerPassword = "paradox"
            // With static IP off, the stored static data is cleared, so turning the switch off and
            // saving drops any old addresses.
            if (isStaticIp) {
                getSite().staticIpData = StaticIpData(ipData, portData.getInt(0), externalIpData, externalPortData.getInt(0))
            } else {
                getSite().setStaticIp(null)
            }

            // A static-IP-only site gets placeholder service data built locally from one IP
            // module, in place of a remote lookup.
            if (getSite().isStaticIpOnlySite) {
                val site = V5Site()
                val module = V5Site.Module()
                site.moduleList = ArrayList()
                module.ipAddress = ""
                module.swport = 0
                module.port = 80
                module.type = "IP"
                module.serial = "ffffffff"
                module.mac = "ffffffffffff"
                site.moduleList?.add(module)
                site.sitePanelStatus = 1
                getSite().siteSwanData = site.toJSON()?.toString()
            }

            // Existing records (id above 0) and static-IP-only sites are saved directly; a new
            // site is first looked up by getSiteInfo, which saves only after a valid reply.
            if (getSite().id > 0 || getSite().isStaticIpOnlySite) {
                saveSite()
            } else {
                getSiteInfo(null)
            }
        }
    }

    /**
     * Cancel only goes back; the model and database are left unchanged.
     */
    internal fun onNegativeBtnClick() {
        activity?.onBackPressed()
    }

    // Do Site form validation
    internal fun checkForm(): Boolean {
        val staticIpEnabled = requireView().findViewById<CheckBox>(R.id.staticIpSwitch).isChecked
        val siteLabel = requireView().findViewById<TextInputEditText>(R.id.siteLabel).text.toString().trim { it <= ' '  }
        val siteId = requireView().findViewById<TextInputEditText>(R.id.siteId).text.toString().trim { it <= ' '  }
        val siteEmail = requireView().findViewById<TextInputEditText>(R.id.siteEmail).text.toString().trim { it <= ' '  }

        val staticLocalIp = requireView().findViewById<TextInputEditText>(R.id.localIp).text.toString().trim { it <= ' '  }
        val staticLocalPort = requireView().findViewById<TextInputEditText>(R.id.localPort).text.toString().trim { it <= ' '  }
        val staticExternalIp = requireView().findViewById<TextInputEditText>(R.id.publicIp).text.toString().trim { it <= ' '  }
        val staticExternalPort = requireView().findViewById<TextInputEditText>(R.id.publicPort).text.toString().trim { it <= ' ' }
        val siteLabelFinal = if (TextUtils.isEmpty(siteLabel) && !TextUtils.isEmpty(siteId)) siteId else siteLabel

        // Old markers are cleared first so fields fixed since the last attempt lose their error
        // mark.
        clearErrorMarkers()

        var formValid = true

        // Check if the site id is empty.
        if (TextUtils.isEmpty(siteId)) {
            // The site ID is required only with static IP off; with static IP on, an empty ID
            // passes this check.
            if (!staticIpEnabled) {
                formValid = false
                requireView().findViewById<TextInputEditText>(R.id.siteId).markError()
            }
        }

        // Check if email Id is invalid
        if (!staticIpEnabled || !TextUtils.isEmpty(siteId)) {
            if (TextUtils.isEmpty(siteEmail) || !Patterns.EMAIL_ADDRESS.matcher(siteEmail).matches()) {
                formValid = false
                requireView().findViewById<TextInputEditText>(R.id.siteEmail).markError()
            }
        }

        if (staticIpEnabled) {
            // An address passes if it is a non-empty valid IP address or passes the domain name
            // check; a port must be non-empty and its getInt(-1) value must pass isValidPort.
            val localIpValid = (staticLocalIp.isNotEmpty() && staticLocalIp.isValidIpAddress()) || staticLocalIp.isValidIDomainName()
            val localPortValid = staticLocalPort.isNotEmpty() && staticLocalPort.getInt(-1).isValidPort()

            val externalIpValid = (staticExternalIp.isNotEmpty() && staticExternalIp.isValidIpAddress()) || staticExternalIp.isValidIDomainName()
            val externalPortValid = staticExternalPort.isNotEmpty() && staticExternalPort.getInt(-1).isValidPort()

            // With static IP on, the form needs a label (or the ID it falls back to) and at least
            // one fully valid IP and port pair, local or public. This result is combined with the
            // site ID and email results above.
            val localValid = siteLabelFinal.isNotEmpty() && ((localIpValid && localPortValid) || (externalIpValid && externalPortValid))
            formValid = formValid && localValid

            // If invalid for local
            if (!localValid) {
                // Each field that fails on its own is marked, even if the other pair was valid:
                // with a valid local pair, empty public fields and no label, the label and both
                // public fields are marked.
                if (!localIpValid) {
                    requireView().findViewById<TextInputEditText>(R.id.localIp).markError()
                }
                if (!localPortValid) {
                    requireView().findViewById<TextInputEditText>(R.id.localPort).markError()
                }

                if (!externalIpValid) {
                    requireView().findViewById<TextInputEditText>(R.id.publicIp).markError()
                }
                if (!externalPortValid) {
                    requireView().findViewById<TextInputEditText>(R.id.publicPort).markError()
                }
                if (siteLabelFinal.isEmpty())
                    requireView().findViewById<TextInputEditText>(R.id.siteLabel).markError()

            }
        }

        var error = ""

        if (formValid) {
            // The duplicate check runs only after every other check passed, and is given the final
            // label, the ID and the current site's id.
            if (!mDataSource.validateSiteIdentifiers(siteLabelFinal, siteId, getSite().id)) {
                formValid = false
                error = TranslationManager.getString(R.string.system_settings_activity_label_or_id_exists)
            }
        }

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }


        return formValid
    }

    /**
     * Clears the markers of all seven text fields; checkForm calls it before it marks anything.
     */
    fun clearErrorMarkers() {
        requireView().findViewById<TextInputEditText>(R.id.siteLabel).clearError()
        requireView().findViewById<TextInputEditText>(R.id.siteId).clearError()
        requireView().findViewById<TextInputEditText>(R.id.siteEmail).clearError()
        requireView().findViewById<TextInputEditText>(R.id.publicIp).clearError()
        requireView().findViewById<TextInputEditText>(R.id.publicPort).clearError()
        requireView().findViewById<TextInputEditText>(R.id.localIp).clearError()
        requireView().findViewById<TextInputEditText>(R.id.localPort).clearError()
    }

    // Update change site label hint based on Local mode
    internal fun updateSiteLabelHint() {
        // The label hint changes to the site_name text only when ID and email are both empty and
        // static IP is on, the case where checkForm makes the label or ID required.
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.siteId).text) && TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.siteEmail).text)
            && requireView().findViewById<CheckBox>(R.id.staticIpSwitch).isChecked) {
            requireView().findViewById<TextInputEditText>(R.id.siteLabel).hint = TranslationManager.getString(R.string.site_name)
        } else {
            requireView().findViewById<TextInputEditText>(R.id.siteLabel).hint = TranslationManager.getString(R.string.layout_site_name)
        }
    }

    /**
     * Built on first use and kept, so every later call returns the same dialog.
     */
    internal fun getLoadingDialog(): LoadingScreenDialog {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingScreenDialog.get(context, null)
        }
        return mLoadingDialog!!
    }

    //SWAN V5 Site API implementation
    internal fun getSiteInfo(relativeUrl: String?) {
        val swanV5Site = SwanV5Site(null)
        if (!TextUtils.isEmpty(relativeUrl)) {
            swanV5Site.setBaseUrl(relativeUrl)
        }
        getLoadingDialog().show()
        swanV5Site.setResponseListener(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // The reply may come after the fragment has left its activity; then it is ignored
                // and nothing is saved.
                if (isAdded) {
                    var valid = false
                    var errorMsg: String? = null
                    val siteResponseInfo = BasicConvertibleObject.fromJSON(response.data, V5SiteResponse::class.java)
                    if (siteResponseInfo == null) {
                        errorMsg = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request)
                    } else {
                        // Only the first entry of siteList is used; an empty or missing list
                        // leaves valid false and leads to the error below.
                        if ((siteResponseInfo.siteList?.size ?: 0) > 0) {
                            val siteInfo = siteResponseInfo.siteList?.get(0)
                            // The redirect is followed only on the first call: the second call has
                            // a non-empty relativeUrl, so a reply that again carries pmhUri is
                            // processed here instead of looping.
                            if (TextUtils.isEmpty(relativeUrl) && !TextUtils.isEmpty(siteInfo?.pmhUri)) {
                                getSiteInfo(siteInfo?.pmhUri +"/v5/site?")
                                // Returns without an error; the same loading dialog stays shown
                                // for the next request.
                                return
                            } else {
                                val siteJson = siteInfo?.toJSON()?.toString()
                                val cameras = SitesFromDbModel.extractCameras(siteJson)
                                // A site counts as valid only when daysLeft is present; then days,
                                // cameras, service JSON and panel serial are copied into the model
                                // before saving.
                                valid = siteInfo?.daysLeft != null
                                if (valid) {
                                    getSite().daysLeft = siteInfo?.daysLeft ?: 0
                                    getSite().setCameraFromSwanModelArrayList(cameras)
                                    getSite().setSiteSwanData(siteInfo?.toJSON()?.toString() ?: "")
                                    // The panel serial is read from the JSON just stored, so it
                                    // comes from the same reply.
                                    getSite().panelSerialNo = getSite().getSiteSwanData().extractPanelSerial()
                                    saveSite()
                                }
                            }
                        }
                    }
                    if (!valid) {
                        // A reply that cannot be parsed gives the general error; a parsed reply
                        // with no usable site gives the user ID message.
                        onError(errorMsg ?: TranslationManager.getString(R.string.system_settings_activity_the_user_id_not_correct))
                    }
                }
            }
        })

        // Site Request
        val siteRequest = swanV5Site.requestForSites(listOf(mSite))
        siteRequest.execute(context)
    }

    /**
     * Opens a new repository instance here rather than using mDataSource.
     */
    internal fun saveSite() {
        val dataSource = SitesRepository(context)
        if (!dataSource.isOpen) {
            dataSource.open()
        }


        // An id of 0 marks a new record; after createSite the new id is stored back in the model,
        // so a later save would update instead of create.
        if (getSite().id == 0L) {
            // Only sites that are not static-IP-only get pushEnabled set to 1 before they are
            // created.
            if (!getSite().isStaticIpOnlySite()) {
                getSite().pushEnabled = 1
            }
            val createdSite = dataSource.createSite(
                getSite().siteLabel,
                getSite().siteUserId,
                getSite().siteEmailId,
                getSite().siteServerPassword,
                getSite().getSiteSwanData(),
                getSite().staticIp, getSite().pushEnabled, "", getSite().installerEmail
            )
            // The panel serial is written in a separate update, and only when one was found.
            if (!TextUtils.isEmpty(getSite().panelSerialNo)) {
                //Update Panel Serial
                dataSource.updateSitePanelSerial(createdSite.id, getSite().panelSerialNo)
            }

            getSite().id = createdSite.id

            // When the lookup found cameras, tab index 1 is stored as this site's last selected
            // tab.
            if ((mSite?.getCameraFromSwanModelArrayList()?.size ?: 0) > 0) {
                // If cameras are available select Camera Tab as default Tab
                GeneralSettingsManager.setLastSelectedTab(context, mSite, 1)
            }
        } else {
            // Existing records are updated by id with the label, ID, email, password, service data
            // and static IP.
            dataSource.updateSite(
                getSite().siteLabel,
                getSite().siteUserId,
                getSite().siteEmailId,
                getSite().siteServerPassword,
                getSite().getSiteSwanData(),
                getSite().id,
                getSite().getStaticIp()
            )
        }
        getLoadingDialog().dismiss()
        dataSource.allSites.size
        val siteListIntent = Intent(activity, SitesListActivity::class.java)
        // Clearing the task leaves SitesListActivity as the only activity, so back cannot return
        // to this form.
        siteListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(siteListIntent)
        activity?.finish()
    }

    /**
     * Dismisses the shared dialog before showing the message, so a failed lookup does not leave
     * the loading screen up.
     */
    internal fun onError(message: String) {
        getLoadingDialog().dismiss()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
