/*
 * Offers instant arming modes (arm, stay, sleep) or cancel in a dialog whose handlers are wired in
 * onCreate and whose labels are set again on each show. A tap dismisses the dialog and then hands
 * the button to onViewClick. onShow runs last in show, so the caller can adjust the title or
 * buttons through the getters.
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

class AreaArmingOptionsDialog(context: Context) : Dialog(context) {

    /**
     * onViewClick gets the tapped button, so one listener can dispatch on its id. onShow fires
     * after the default texts are set, so changes made there are not overwritten.
     */
    interface OnActionListener {
        fun onViewClick(dialog: AreaArmingOptionsDialog, view: View)
        fun onShow(dialog: AreaArmingOptionsDialog)
    }

    var mOnActionListener: OnActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_area_arming_options)

        findViewById<Button>(R.id.armBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingOptionsDialog.dismiss()
            // The clicked view itself is passed on here. The cancel handler below looks its button
            // up by id instead, which yields the same view.
            this@AreaArmingOptionsDialog.mOnActionListener?.onViewClick(this@AreaArmingOptionsDialog, view!!)
        }})

        findViewById<Button>(R.id.stayBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingOptionsDialog.dismiss()
            this@AreaArmingOptionsDialog.mOnActionListener?.onViewClick(this@AreaArmingOptionsDialog, view!!)
        }})

        findViewById<Button>(R.id.sleepBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingOptionsDialog.dismiss()
            this@AreaArmingOptionsDialog.mOnActionListener?.onViewClick(this@AreaArmingOptionsDialog, view!!)
        }})

        findViewById<Button>(R.id.cancelBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingOptionsDialog.dismiss()
            this@AreaArmingOptionsDialog.mOnActionListener?.onViewClick(this@AreaArmingOptionsDialog, findViewById<Button>(R.id.cancelBtn))
        }})
    }

    override fun show() {
        super.show()

        // Texts are assigned after super.show(), so the views exist, and the texts are read from
        // TranslationManager again on every show.
        findViewById<TextView>(R.id.title).text = TranslationManager.getString(R.string.InstantArming)
        findViewById<Button>(R.id.armBtn).text = TranslationManager.getString(R.string.Arm)
        findViewById<Button>(R.id.stayBtn).text = TranslationManager.getString(R.string.Stay)
        findViewById<Button>(R.id.sleepBtn).text = TranslationManager.getString(R.string.Sleep)
        findViewById<Button>(R.id.cancelBtn).text = TranslationManager.getString(R.string.Cancel)

        mOnActionListener?.onShow(this)
    }

    /**
     * Returns the dialog so calls can be chained, e.g.
     * AreaArmingOptionsDialog(ctx).setOnOptionClickListener(l).show().
     */
    fun setOnOptionClickListener(listener: OnActionListener): AreaArmingOptionsDialog {
        mOnActionListener = listener
        return this
    }

    fun getArmBtn(): Button = findViewById<Button>(R.id.armBtn)

    fun getStayBtn(): Button = findViewById<Button>(R.id.stayBtn)

    fun getSleepBtn(): Button = findViewById<Button>(R.id.sleepBtn)

    fun getTitleView(): TextView = findViewById(R.id.title)
}
