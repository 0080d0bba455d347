/*
 * Shows the terms from a bundled HTML asset in a dialog and has the user agree before confirming.
 * Scrolling the web view to its bottom enables the agree check box and its label. Checking the box
 * enables the confirm button and sets it to full opacity. Confirm calls onAcceptTerms and closes
 * the dialog. Views are looked up by id on the fragment's root view at each use, so these methods
 * work only while that view exists.
 */
package com.renvotra.gold.Fragments.termsAndConditions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.webkit.WebView
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.renvotra.gold.R

class TermsAndConditionsFragment : DialogFragment(),
    ViewTreeObserver.OnScrollChangedListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Called with Unit when confirm is tapped, just before the dialog closes. Nothing is called
     * while it is null.
     */
    var onAcceptTerms: ((Unit) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is not shown as a dialog, and then no background is
        // set.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_terms_dialog)
        return inflater.inflate(R.layout.fragment_terms_and_conditions_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        initWebView()
        initCancelBtn()
        initConfirmBtn()
        initCheckBoxBtn()
        initAgreeText()
    }

    private fun initAgreeText() {
        // Tapping the label toggles the box, which goes through onCheckedChanged just like a tap
        // on the box.
        requireView().terms_agree.setOnClickListener {
            requireView().terms_checkbox.isChecked = !requireView().terms_checkbox.isChecked
        }
    }

    private fun initCancelBtn() {
        requireView().cancel_btn.setOnClickListener { dialog?.dismiss() }
    }

    private fun initCheckBoxBtn() {
        requireView().terms_checkbox.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking disables confirm again and dims it to 0.4 alpha.
        requireView().confirm_btn.isEnabled = isChecked
        if(isChecked) requireView().confirm_btn.alpha = 1.0f
        else requireView().confirm_btn.alpha = 0.4f

    }

    private fun initConfirmBtn() {
        requireView().confirm_btn.setOnClickListener {
            onAcceptTerms?.invoke(Unit)
            dialog?.dismiss()
        }
    }

    private fun initWebView() {
        val webView = requireView().web_view
        val webSettings = webView.settings
        webSettings.builtInZoomControls = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        webView.loadUrl("file:///android_asset/terms_and_conditions.html")
        // The listener is on the web view's tree observer, so it may fire for other scrolls in
        // that tree. onScrollChanged checks the web view itself each time.
        webView.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        initDialogWindow()
    }

    private fun initDialogWindow() {
        // Uses 85% of the screen width, for example 1080 px gives 918 px, and lets the height
        // follow the content. This runs in onStart, when the dialog's window exists.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT) }

    // The agreement can only be checked once the terms were scrolled to the end
    override fun onScrollChanged() {
        // canScrollVertically(1) is false once no content lies below, which means the bottom is
        // reached. Enabling again on later scrolls changes nothing.
        if (!requireView().web_view.canScrollVertically(1))
            enableCheckBox()
    }

    private fun enableCheckBox() {
        requireView().terms_checkbox.isEnabled = true
        requireView().terms_agree.isEnabled = true
        requireView().terms_agree.alpha = 1.0f
    }

    // The views of fragment_terms_and_conditions_dialog, looked up by id
    private val View.web_view: WebView get() = findViewById<WebView>(R.id.web_view)!!
    /**
     * Each of these properties throws NullPointerException through !! if the id is missing from
     * the view it is read on.
     */
    private val View.terms_checkbox: CheckBox get() = findViewById<CheckBox>(R.id.terms_checkbox)!!
    private val View.terms_agree: TextView get() = findViewById<TextView>(R.id.terms_agree)!!
    private val View.cancel_btn: Button get() = findViewById<Button>(R.id.cancel_btn)!!
    private val View.confirm_btn: Button get() = findViewById<Button>(R.id.confirm_btn)!!
}
