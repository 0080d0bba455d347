/*
 * Builds an informational dialog in its constructor, so its title, message and button can be used
 * before show is called. A second constructor also colors the title and reveals a title icon.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renvotra.gold.R

class InfoDialog : Dialog {

    var mContext: Context
    /**
     * Changing title or message after construction does not update the views, which are filled
     * once in the constructor.
     */
    var title: String
    var message: String

    constructor(mContext: Context, title: String, message: String) : super(mContext) {
        this.mContext = mContext
        this.title = title
        this.message = message

        setContentView(R.layout.info_dialog_layout)

        findViewById<TextView>(R.id.info_dialog_title).text = title
        findViewById<TextView>(R.id.info_dialog_message).text = message

        // Clears the window's default background, leaving only what the layout itself draws.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    constructor(context: Context, title: String, message: String, titleColor: Int, titleIcon: Int)
            : this(context, title, message) {
        // titleColor is a color resource id resolved through resources.getColor, and titleIcon is
        // a drawable resource id.
        setTitleColor(titleColor)
        setTitleIcon(titleIcon)
    }

    /**
     * Only sets the text; this class adds no click listener to the returned button, so the caller
     * must attach one.
     */
    fun setButton(buttonText: String) : Button {
        val button: Button = findViewById<Button>(R.id.info_dialog_button).also {
            it.text = buttonText
        }
        return button
    }

    private fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.info_dialog_title)
            .setTextColor(context.resources.getColor(color))
    }

    private fun setTitleIcon(icon: Int) {
        findViewById<ImageView>(R.id.info_dialog_title_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.info_dialog_title_icon).setImageResource(icon)
    }
}
