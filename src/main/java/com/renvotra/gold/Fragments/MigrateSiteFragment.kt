/*
 * Collects a country, user code, module password and site ID for migrating a site, validates them,
 * and asks the server whether that site can be migrated. onViewCreated wires the buttons and fills
 * the translated labels, while the country comes back from a selection screen through
 * onActivityResult into mCountry. The positive button runs checkForm and then sends a
 * SwanV1Migration request. Its listener either builds a SitesFromDbModel, stores it on the
 * RuntimeStatusManager singleton and opens the summary screen, or shows a dialog saying why
 * migration is unavailable. The form methods look up views through requireView(), so they must run
 * only while the fragment's view exists.
 */
package com.renvotra.gold.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvotra.gold.Activities.MigrateSiteSummaryActivity
import com.renvotra.gold.Activities.MigrationCountrySelectionActivity
import com.renvotra.gold.Activities.MigrationStatusActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.CustomViews.TextInputSpinner
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.Country
import com.renvotra.gold.Models.MigrationResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanV1Migration

import org.json.JSONArray
import org.json.JSONObject

class MigrateSiteFragment : Fragment() {

    /** The activity this fragment is attached to. */
    private val lifecycleActivity: androidx.fragment.app.FragmentActivity? get() = activity


    /**
     * Country picked on the selection screen. It is null until a result arrives, and checkForm
     * treats null as a missing field.
     */
    var mCountry: Country? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false because the fragment manager attaches it to
        // the container itself.
        return inflater.inflate(R.layout.fragment_migrate_site, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click listener sits on the spinner's inner edit text, so tapping the field opens the
        // selection screen instead of accepting typed input.
        requireView().findViewById<TextInputSpinner>(R.id.country).editText.editText
            .setOnClickListener { onCountryClick() }

        requireView().findViewById<Button>(R.id.positiveBtn).setOnClickListener { onPositiveBtnClick() }

        requireView().findViewById<Button>(R.id.negativeBtn).setOnClickListener { onNegativeBtnClick() }

        // Every visible label and hint is filled from TranslationManager at this point rather than
        // taken from the layout.
        requireView().findViewById<TextView>(R.id.note).text =
            TranslationManager.getString(R.string.migration_form_note)

        requireView().findViewById<TextInputSpinner>(R.id.country).setHint(
            TranslationManager.getString(
                R.string.country
            )
        )

        requireView().findViewById<TextInputEditText>(R.id.userCode)
            .setHint(TranslationManager.getString(R.string.layout_enter_user_code))

        requireView().findViewById<TextInputEditText>(R.id.modulePassword)
            .setHint(TranslationManager.getString(R.string.ip150_password))

        requireView().findViewById<TextInputEditText>(R.id.siteId)
            .setHint(TranslationManager.getString(R.string.site_id))

        requireView().findViewById<Button>(R.id.positiveBtn).text =
            TranslationManager.getString(R.string.migrate_pmh_site)

        requireView().findViewById<Button>(R.id.negativeBtn).text =
            TranslationManager.getString(R.string.cancel)
    }

    /**
     * Returns true only when every check passes. isFormValid is set to true whenever a check
     * fails, and the method returns its negation. All checks run even after one fails, so every
     * bad field gets marked in a single pass.
     */
    fun checkForm(): Boolean {
        var isFormValid = false

        val userCodeVal = requireView().findViewById<TextInputEditText>(R.id.userCode).text
        val modulePasswordVal =
            requireView().findViewById<TextInputEditText>(R.id.modulePassword).text
        // Only the site ID is trimmed, so a site ID made only of spaces counts as empty, while a
        // user code or password of spaces passes.
        val siteIDVal = requireView().findViewById<TextInputEditText>(R.id.siteId).text.trim()

        // Markers left by an earlier attempt are cleared first, so only fields that fail this time
        // remain marked.
        clearErrorMarkers()

        if (mCountry == null) {
            requireView().findViewById<TextInputSpinner>(R.id.country).markError()
            isFormValid = true
        } else {
            mCountry?.let {
                // A blocked country fails the form and also opens the restriction screen, so
                // pressing the button again repeats that screen.
                if (it.isMigrationBlocked()) {
                    showRegionalRestriction()
                    isFormValid = true
                }
            }
        }

        if (TextUtils.isEmpty(userCodeVal)) {
            requireView().findViewById<TextInputEditText>(R.id.userCode).markError()
            isFormValid = true
        }

        if (TextUtils.isEmpty(modulePasswordVal)) {
            requireView().findViewById<TextInputEditText>(R.id.modulePassword).markError()
            isFormValid = true
        }

        if (TextUtils.isEmpty(siteIDVal)) {
            requireView().findViewById<TextInputEditText>(R.id.siteId).markError()
            isFormValid = true
        }

        return !isFormValid
    }

    fun clearErrorMarkers() {
        requireView().findViewById<TextInputSpinner>(R.id.country).clearError()
        requireView().findViewById<TextInputEditText>(R.id.userCode).clearError()
        requireView().findViewById<TextInputEditText>(R.id.modulePassword).clearError()
        requireView().findViewById<TextInputEditText>(R.id.siteId).clearError()
    }

    fun onPositiveBtnClick() {
        // Nothing is sent unless checkForm passes.
        if (!checkForm()) {
            return
        }

        val userCode = requireView().findViewById<TextInputEditText>(R.id.userCode).text.toString()
        val modulePassword = requireView().findViewById<TextInputEditText>(R.id.modulePassword).text.toString()
        // The same trim as in checkForm is applied, so the request carries the value that was
        // validated.
        val siteIDVal = requireView().findViewById<TextInputEditText>(R.id.siteId).text.trim().toString()

        // The loading dialog stays up until the response listener dismisses it.
        var loadingScreenDialog = LoadingScreenDialog.show(lifecycleActivity as Context?, null)

        SwanV1Migration(userCode, modulePassword, siteIDVal, object : BasicRequest.ResponseListener{
            override fun onResponse(response: BasicRequest.Response?) {
                // Hide loading screen
                lifecycleActivity.let {
                    // If the activity is gone or finishing, the listener returns at once, skipping
                    // the dismiss, the parsing and any navigation or dialog.
                    if (it == null || it.isFinishing){
                        return
                    }

                    loadingScreenDialog.dismiss()
                }

                // Parse response
                var migrationData: MigrationResponse? =
                    BasicConvertibleObject.fromJSON(response?.data, MigrationResponse::class.java)

                var migrationAvailable = false

                migrationData?.let {
                    // Comparing with == true makes a null connection or a null flag count as
                    // false, so migration is available only when exists, connected, master and
                    // disarm are all true.
                    if (it.exists && it.connection?.connected == true && it.connection?.master == true && it.connection?.disarm == true){
                        migrationAvailable = true
                    }
                }

                if (migrationAvailable){
                    // Migration is available continue process...
                    val siteLoginOneSiteSwanData = SitesFromDbModel()
                    // The trimmed site ID serves as both the label and the user ID of the new site
                    // record.
                    siteLoginOneSiteSwanData.siteLabel = siteIDVal
                    siteLoginOneSiteSwanData.siteUserId = siteIDVal
                    siteLoginOneSiteSwanData.panelSerialNo = migrationData?.details?.panelSerial
                    siteLoginOneSiteSwanData.migrationDetails =  migrationData?.details
                    siteLoginOneSiteSwanData.siteServerPassword = modulePassword
                    // Builds {"name": siteId, "module": [{"type": "IP150", "mac", "serial", "ip",
                    // "port"}]}. A missing mac, serial or ip is written as an empty string
                    // instead.
                    try {
                        val names = JSONObject()
                        val modules = JSONArray()
                        val module = JSONObject()
                        module.put("type", "IP150")
                        module.put("mac", if (migrationData?.details?.mac != null) migrationData?.details?.mac else "")
                        module.put("serial", if (migrationData?.details?.serial != null) migrationData?.details?.serial else "")
                        module.put("ip", if (migrationData?.details?.ip != null) migrationData?.details?.ip else "")
                        // Unlike the fields above, port has no empty-string fallback. When swport
                        // is null, org.json's put removes the key rather than storing a value.
                        module.put("port", migrationData?.details?.swport)

                        modules.put(module)
                        names.put("name", siteLoginOneSiteSwanData.siteUserId)
                        names.put("module", modules)

                        siteLoginOneSiteSwanData.modulesToRegister = names.toString()
                    } catch (ex: Exception) { }

                    // The record is placed on the shared singleton before the summary activity is
                    // started.
                    RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = siteLoginOneSiteSwanData
                    startActivity(Intent(context, MigrateSiteSummaryActivity::class.java))
                } else{
                    // This default title remains when migrationData is null, because every check
                    // below then evaluates to false.
                    var dialogTitle = TranslationManager.getString(R.string.migration_unavailable)

                    // Only the first matching case sets the title. For example, exists true,
                    // details present and connected false gives the cannot-connect message, even
                    // if master or disarm are also false.
                    if (migrationData != null && !migrationData!!.exists) {
                        dialogTitle = TranslationManager.getString(R.string.site_not_exists)
                    } else if (migrationData?.details != null && migrationData?.connection?.connected == false) {
                        dialogTitle = TranslationManager.getString(R.string.thumbnail_activity_cannot_connect_to_site)
                    } else if (migrationData?.connection?.connected == true && migrationData?.connection?.master == false) {
                        dialogTitle = TranslationManager.getString(R.string.user_not_master)
                    } else if (migrationData?.connection?.disarm == false){
                        dialogTitle = TranslationManager.getString(R.string.disarm_system_message)
                    }

                    // context!! throws if the fragment has been detached by the time this branch
                    // runs.
                    SimpleDialog(context!!)
                        .setDialogTitle(dialogTitle)
                        .setOnActionListener(object : SimpleDialog.OnActionListener {
                            override fun onShow(dialog: SimpleDialog) {
                                dialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                                // Only the OK button is shown. onViewClick does nothing, so any
                                // dismissal is left to SimpleDialog itself.
                                dialog.negativeButton.visibility = View.GONE
                                dialog.neutralButton.visibility = View.GONE
                            }

                            override fun onViewClick(dialog: SimpleDialog, view: View) {

                            }
                        }).show()
                }
            }
        }).execute(lifecycleActivity as Context?)
    }

    fun onNegativeBtnClick() {
        // Cancel behaves like the system back action on the host activity, and does nothing if the
        // fragment is detached.
        lifecycleActivity?.onBackPressed()
    }

    fun onCountryClick() {
        val intent = Intent(lifecycleActivity as Context?, MigrationCountrySelectionActivity::class.java)
        mCountry?.let {
            // The current country is sent as JSON, or an empty string when none has been chosen,
            // presumably so the selection screen can preselect it.
            intent.putExtra("country", "${it.toJSON()}")
        } ?: run {
            intent.putExtra("country", "")
        }

        // The result is handled in onActivityResult, which does not check this request code.
        startActivityForResult(intent, 5000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any returned intent that carries a "country" extra replaces mCountry, whatever the
        // request code or result code.
        data?.let {
            if (it.hasExtra("country")) {
                mCountry = BasicConvertibleObject.fromJSON(it.getStringExtra("country"), Country::class.java)
                // The field shows the parsed country's name, and it is cleared when parsing yields
                // null.
                requireView().findViewById<TextInputSpinner>(R.id.country).text = mCountry?.name

                mCountry?.let{
                    // A blocked country opens the restriction screen as soon as it is picked, not
                    // only when the form is submitted.
                    if (it.isMigrationBlocked()){
                        showRegionalRestriction()
                    }
                }
            }
        }
    }

    fun showRegionalRestriction() {
        val intent = Intent(lifecycleActivity as Context?, MigrationStatusActivity::class.java)
        // Passes migration status 3 to MigrationStatusActivity.
        intent.putExtra("migration_status", 3)
        startActivity(intent)
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         */
        fun newInstance(): MigrateSiteFragment {
            // The arguments bundle is empty. No arguments are read anywhere in this fragment.
            return MigrateSiteFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
}
