/*
 * Builds a two-button dialog whose title and message are fixed at construction and whose window
 * background is made transparent. setPositiveButton and setNegativeButton only set a button's
 * label and return the button, so the caller attaches any click handling to it.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView
import com.renvotra.gold.R

open class YesNoDialog(
    context: Context,
    title: String,
    message: String
) : Dialog(context) {

    init {
        setContentView(R.layout.yes_no_dialog_layout)

        findViewById<TextView>(R.id.yes_no_dialog_title_textView).text = title
        findViewById<TextView>(R.id.yes_no_dialog_message_textView).text = message

        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    fun setPositiveButton(buttonText: String): Button {
        val b = findViewById<Button>(R.id.yes_no_dialog_positive_button)
        b.text = buttonText
        return b
    }

    fun setNegativeButton(buttonText: String): Button {
        val b = findViewById<Button>(R.id.yes_no_dialog_negative_button)
        b.text = buttonText
        return b
    }
}
