/*
 * Shows an error alert whose title, message and button text are stored by the constructor and
 * applied when onCreate inflates the layout; the single button only dismisses the alert.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class ErrorCodesAlert : Dialog {
    private var mTitleText: String? = null
    private var mMessageText: String? = null
    private var mButtonText: String? = null

    constructor(context: Context, title: String?, message: String?, button: String?) : this(context) {
        mTitleText = title
        mMessageText = message
        mButtonText = button
    }

    /**
     * With this constructor all three texts stay null, so only the button gets a text, the
     * translated OK.
     */
    constructor(context: Context) : super(context) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_error_codes)
        findViewById<TextView>(R.id.textforalert_not_bold)?.text = mTitleText
        findViewById<TextView>(R.id.textforalert)?.text = mMessageText
        // The elvis applies to the assigned value: a null button text falls back to the translated
        // OK, while the title and message are assigned as given.
        findViewById<Button>(R.id.ok_btn_alert)?.text = mButtonText
                ?: TranslationManager.getString(R.string.OK)

        findViewById<Button>(R.id.ok_btn_alert)?.setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            dismiss()
        }})
    }
}
