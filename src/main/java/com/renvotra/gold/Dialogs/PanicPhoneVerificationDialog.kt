/*
 * Collects an SMS verification code for a panic phone number and checks it with the server, with
 * an option to have the code delivered by voice call instead. The caller configures the dialog
 * through the chaining setters before showing it: key is sent with both requests, and the country
 * code, prefix and number set by setData are what get saved on success. startVerification and
 * onCallBtnClick share one pattern: lock the controls and show progress, send the request, then on
 * reply unlock the controls and branch on the parsed status.
 */
package com.renvotra.gold.Dialogs

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.PanicVerificationResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanPanicVerificationVerify
import com.renvotra.gold.volley.SwanPanicVerificationVoice

class PanicPhoneVerificationDialog : BasicDialogFragment() {

    /**
     * Server-side handle for this verification attempt, passed unchanged to both the verify and
     * the voice-call requests.
     */
    private var key : String? = null
    private var site : SitesFromDbModel? = null
    /**
     * setData is the only setter that fills the phone fields; they are only read when verification
     * succeeds.
     */
    private var countryCode : String? = null
    private var phonePrefix : String? = null
    private var phoneNumber : String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_panic_phone_verification,container)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot close the dialog, so only the Cancel button or a
        // successful verification ends it.
        this.isCancelable = false

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // INVISIBLE rather than GONE keeps the space for these views, so showing them later does
        // not shift the layout.
        requireView().findViewById<TextView>(R.id.ppvErrorMessage).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.ppvProgressBar).visibility = View.INVISIBLE

        requireView().findViewById<TextView>(R.id.ppvTitle).text = TranslationManager.getString(R.string.enter_sms_code)
        requireView().findViewById<TextView>(R.id.ppvErrorMessage).text = TranslationManager.getString(R.string.wrong_code)
        // Wrapping the text in <u> gives the call button an underlined, link-like look.
        requireView().findViewById<TextView>(R.id.ppvCallBtn).text = Html.fromHtml("<u>" + TranslationManager.getString(R.string.call_me_instead) + "</u>")
        requireView().findViewById<Button>(R.id.ppvPositiveBtn).text = TranslationManager.getString(R.string.bt_confirm)?.uppercase()
        requireView().findViewById<Button>(R.id.ppvNegativeBtn).text = TranslationManager.getString(R.string.Cancel)

        requireView().findViewById<TextView>(R.id.ppvCallBtn).setOnClickListener {
            this.onCallBtnClick()
        }
        requireView().findViewById<Button>(R.id.ppvNegativeBtn).setOnClickListener {
            this.dismiss()
        }
        requireView().findViewById<Button>(R.id.ppvPositiveBtn).setOnClickListener {
            // The code is read at click time and sent as typed, so an empty field is sent as an
            // empty string with no local check.
            val code = requireView().findViewById<EditText>(R.id.ppvInput).text.toString()
            this.startVerification(code)
        }

    }

    fun startVerification(code : String?){
        // Every control is disabled until the reply arrives, so a second request cannot be started
        // while one is outstanding.
        requireView().findViewById<ProgressBar>(R.id.ppvProgressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.ppvErrorMessage).visibility = View.INVISIBLE
        requireView().findViewById<EditText>(R.id.ppvInput).isEnabled = false
        requireView().findViewById<Button>(R.id.ppvNegativeBtn).isEnabled = false
        requireView().findViewById<Button>(R.id.ppvPositiveBtn).isEnabled = false
        requireView().findViewById<TextView>(R.id.ppvCallBtn).isEnabled = false
        this.hideKeyboard()

        SwanPanicVerificationVerify(key,code,object : BasicRequest.ResponseListener{
            override fun onResponse(response: BasicRequest.Response?) {
                // The reply can come after the dialog is gone; requireView would throw once the
                // view is destroyed, so all UI work sits behind this check.
                if(isAdded){
                    requireView().findViewById<ProgressBar>(R.id.ppvProgressBar).visibility = View.INVISIBLE
                    requireView().findViewById<EditText>(R.id.ppvInput).isEnabled = true
                    requireView().findViewById<Button>(R.id.ppvNegativeBtn).isEnabled = true
                    requireView().findViewById<Button>(R.id.ppvPositiveBtn).isEnabled = true
                    requireView().findViewById<TextView>(R.id.ppvCallBtn).isEnabled = true
                    // If no model comes back, model?.status is null, the comparison below is false
                    // and the wrong-code message is shown.
                    val model : PanicVerificationResponse? = BasicConvertibleObject.fromJSON(response?.data,PanicVerificationResponse::class.java)
                    // Only a status of exactly 1 counts as success; any other value, such as 0, is
                    // treated as a wrong code.
                    if(model?.status == 1){
                        // Read-modify-write: the stored panic info is loaded first so that only
                        // the three phone fields change and the rest is kept.
                        val info = GeneralSettingsManager.getGeneralPanicInfo(context)
                        info.userPhonePrefix = phonePrefix
                        info.userPhone = phoneNumber
                        info.userPhoneCountryCode = countryCode
                        GeneralSettingsManager.setGeneralPanicInfo(context,info)
                        this@PanicPhoneVerificationDialog.dismiss()
                    }else{
                        // The controls were already re-enabled above, so the user can correct the
                        // code and confirm again.
                        requireView().findViewById<TextView>(R.id.ppvErrorMessage).visibility = View.VISIBLE
                    }
                }
            }
        }).execute(context)
    }

    fun onCallBtnClick(){
        requireView().findViewById<ProgressBar>(R.id.ppvProgressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.ppvErrorMessage).visibility = View.INVISIBLE
        requireView().findViewById<EditText>(R.id.ppvInput).isEnabled = false
        requireView().findViewById<Button>(R.id.ppvNegativeBtn).isEnabled = false
        requireView().findViewById<Button>(R.id.ppvPositiveBtn).isEnabled = false
        requireView().findViewById<TextView>(R.id.ppvCallBtn).isEnabled = false
        this.hideKeyboard()

        // Asks the server to deliver the code for the same key by voice call; no code is sent with
        // this request.
        SwanPanicVerificationVoice(key,object : BasicRequest.ResponseListener{
            override fun onResponse(response: BasicRequest.Response?) {
                if(isAdded){
                    requireView().findViewById<ProgressBar>(R.id.ppvProgressBar).visibility = View.INVISIBLE
                    requireView().findViewById<EditText>(R.id.ppvInput).isEnabled = true
                    requireView().findViewById<Button>(R.id.ppvNegativeBtn).isEnabled = true
                    requireView().findViewById<Button>(R.id.ppvPositiveBtn).isEnabled = true
                    requireView().findViewById<TextView>(R.id.ppvCallBtn).isEnabled = true
                    val model : PanicVerificationResponse? = BasicConvertibleObject.fromJSON(response?.data,PanicVerificationResponse::class.java)
                    if(model?.status == 1){
                        // This runs after the re-enable above and overrides it, so once a call is
                        // under way the button stays off for the rest of this dialog's life.
                        requireView().findViewById<TextView>(R.id.ppvCallBtn).isEnabled = false
                        requireView().findViewById<TextView>(R.id.ppvCallBtn).text = Html.fromHtml("<u>" + TranslationManager.getString(R.string.call_in_progress) + "</u>")
                    }else{
                        // On failure the call button stays enabled from the unlock above, so the
                        // user can ask for a call again.
                        Toast.makeText(context,TranslationManager.getString(R.string.there_was_a_general_error_with_the_request),Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }).execute(context)
    }

    /**
     * Returns this so calls can be chained when building the dialog.
     */
    fun setKey(key : String?):PanicPhoneVerificationDialog{
        this.key = key
        return this
    }

    fun setSite(site : SitesFromDbModel?):PanicPhoneVerificationDialog{
        this.site = site
        return this
    }

    /**
     * Sets every field at once; the site is stored alongside the others.
     */
    fun setData(site : SitesFromDbModel?, key : String?, countryCode : String?, phonePrefix : String?, phoneNumber : String?):PanicPhoneVerificationDialog{
        this.site = site
        this.key = key
        this.countryCode = countryCode
        this.phonePrefix = phonePrefix
        this.phoneNumber = phoneNumber
        return this
    }

}
