/*
 * Wraps a serial-number text field in a `ConstraintLayout`, checks the trimmed text after each
 * edit and reports it through `onInputChange` as a model with one of three statuses. Empty input
 * clears the error styling, and input that fails `isValidPanelSerial` shows the translated error
 * text, a failure icon and a red outline. Valid input only reports VALID and changes no visuals;
 * the host then calls `showValidation` or `showDuplicateError` to style the field.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.PanelSNInputStatus
import com.renvotra.gold.Models.UnlockPanelSNModel
import com.renvotra.gold.R
import com.renvotra.gold.isValidPanelSerial


class PanelSerialNumberInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyle, defStyleRes), TextWatcher {

    /**
     * Called after every edit with the trimmed serial and its status; nothing is sent while this
     * is null.
     */
    var onInputChange: ((model: UnlockPanelSNModel) -> Unit) ?= null
    /**
     * These getters run `findViewById` on each access, so they only work after the layout is
     * inflated in `init`.
     */
    private val panel_serial_number_input get() = findViewById<android.widget.EditText>(R.id.panel_serial_number_input)
    private val panel_serial_number_ly get() = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.panel_serial_number_ly)
    private val wrong_sn get() = findViewById<android.widget.TextView>(R.id.wrong_sn)

    init {
        // Inflates the layout into this view itself; it must run before `initViews`, which uses
        // the child views.
        LayoutInflater.from(context).inflate(R.layout.view_custom_panel_serial_number_input, this)
        initViews()
    }

    private fun initViews() {

        panel_serial_number_input.addTextChangedListener(this)
        panel_serial_number_input.setOnClickListener {
            panel_serial_number_input.isCursorVisible = true
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Surrounding spaces are dropped before checking, e.g. " AB12 " is checked as "AB12", and
        // "   " counts as empty.
        val currentSN = s.toString().trim()
        if (currentSN.isEmpty()) {
            clearIcons()
            clearError()
            updateStatus(currentSN, PanelSNInputStatus.UNKNOWN)
            return
        }

        // The listener is told INVALID first, then the failure icon and red outline are shown.
        if (!isValidPanelSerial(currentSN)) {
            wrong_sn.text = TranslationManager.getString(R.string.wrong_sn)
            updateStatus(currentSN, PanelSNInputStatus.INVALID)
            showError()
            return
        }

        // Shows no icon here, and error styling from an earlier invalid input is not removed on
        // this path.
        updateStatus(currentSN, PanelSNInputStatus.VALID)
    }

    private fun updateStatus(serialNumber: String, inputStatus: PanelSNInputStatus) {
        onInputChange?.invoke(UnlockPanelSNModel(serialNumber, inputStatus))
    }

    private fun showError() {

        // Places the failure icon at the end of the field at its intrinsic size.
        panel_serial_number_input.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(context, R.drawable.ic_text_field_confirmation_failed),null)
        wrong_sn.visibility = View.VISIBLE
        panel_serial_number_ly.boxStrokeColor = resources.getColor(R.color.wrong_sn_color)

    }

    private fun clearError() {
        clearIcons()
        wrong_sn.visibility = View.GONE
        panel_serial_number_ly.boxStrokeColor = resources.getColor(R.color.outline_box_gray)
    }

    private fun showValidIcon() {
        clearError()
        panel_serial_number_input.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(context, R.drawable.ic_text_field_confirmation),null)
    }

    private fun clearIcons() {
        // Passing null for every side removes any drawable set by `showError` or `showValidIcon`.
        panel_serial_number_input.setCompoundDrawables(null, null,null, null)
    }

    fun focus() {
        panel_serial_number_input.requestFocus()
    }

    /**
     * Called by the host when the serial is already in use; it reuses the error styling with a
     * different message and does not call `onInputChange`.
     */
    fun showDuplicateError() {
        wrong_sn.text = TranslationManager.getString(R.string.duplicate_sn)
        showError()
    }

    /**
     * Removes any error styling and then shows the confirmation icon at the end of the field.
     */
    fun showValidation() {
        clearIcons()
        clearError()
        showValidIcon()
    }

}
