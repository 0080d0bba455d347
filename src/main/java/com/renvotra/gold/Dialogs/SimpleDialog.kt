/*
 * A plain Dialog on the dialog_simple layout. Chained setters store its title, message and input
 * hint, and only show() applies them. show() first lets the base Dialog create the content view,
 * then wires all three buttons to dismiss and report the clicked view, fills in the texts, calls
 * onShow and hides an empty negative or neutral button.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.renvotra.gold.R

open class SimpleDialog(context: Context) : Dialog(context) {

    var mEditText: String? = null
    var mOnActionListener: OnActionListener? = null
    var mSetMessage: String? = null
    var mSetTitle: String? = null
    var mTag: Any? = null

    interface OnActionListener {
        fun onShow(dialog: SimpleDialog)
        fun onViewClick(dialog: SimpleDialog, view: View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_simple)
    }

    override fun show() {
        super.show()
        // super.show() must come first, because it creates the content view on the first call.
        // Before that, findViewById returns null and the !! throws.
        findViewById<Button>(R.id.positiveBtn)!!.setOnClickListener { v ->
            dismiss()
            // The dialog is dismissed before the listener is notified, so every button closes it
            // whatever the listener does. The listener tells the buttons apart by the view's id.
            mOnActionListener?.onViewClick(this, v)
        }
        findViewById<Button>(R.id.negativeBtn)!!.setOnClickListener { v ->
            dismiss()
            mOnActionListener?.onViewClick(this, v)
        }
        findViewById<Button>(R.id.neutralBtn)!!.setOnClickListener { v ->
            dismiss()
            mOnActionListener?.onViewClick(this, v)
        }
        findViewById<TextView>(R.id.title)!!.text = mSetTitle
        findViewById<TextView>(R.id.message)!!.text = mSetMessage
        findViewById<EditText>(R.id.textInput)!!.hint = mEditText
        // Called after the texts are set, so the listener can overwrite them or give buttons their
        // text before empty ones are hidden.
        mOnActionListener?.onShow(this)
        // A No or Cancel that the listener gave no text is not shown.
        listOf(negativeButton, neutralButton).forEach { if (it.text.isEmpty()) it.visibility = View.GONE }
    }

    fun setOnActionListener(onActionListener: OnActionListener): SimpleDialog {
        mOnActionListener = onActionListener
        return this
    }

    fun setDialogTitle(title: CharSequence?): SimpleDialog {
        mSetTitle = title?.toString()
        return this
    }

    fun setDialogMessage(message: CharSequence?): SimpleDialog {
        mSetMessage = message?.toString()
        return this
    }

    fun setEditTextHint(text: CharSequence?): SimpleDialog {
        mEditText = text?.toString()
        return this
    }

    /**
     * Like the other view getters, this throws until show() has created the content view.
     */
    val positiveButton: Button
        get() = findViewById<Button>(R.id.positiveBtn)!!

    val negativeButton: Button
        get() = findViewById<Button>(R.id.negativeBtn)!!

    val neutralButton: Button
        get() = findViewById<Button>(R.id.neutralBtn)!!

    val titleView: TextView
        get() = findViewById<TextView>(R.id.title)!!

    val messageView: TextView
        get() = findViewById<TextView>(R.id.message)!!

    fun setDialogCancelable(cancelable: Boolean): SimpleDialog {
        super.setCancelable(cancelable)
        return this
    }

    fun setTag(tag: Any?): SimpleDialog {
        mTag = tag
        return this
    }

    val tag: Any?
        get() = mTag
}
