/*
 * Shows an area-arming confirmation with force, bypass and cancel buttons and a collapsible
 * details section. Dialog runs onCreate on the first show, which inflates the layout and wires the
 * click handlers. show then sets the translated button labels, hides both details lists and the
 * show-more row, and calls onShow so the caller can fill and reveal them through the getters. Each
 * button tap dismisses the dialog and then passes the tapped button to onViewClick, so the caller
 * tells the choices apart by view id.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class AreaArmingConfirmationDialog
(context: Context) : Dialog(context) {

    // Callbacks for the owner: onViewClick receives the button that closed the dialog, and onShow
    // runs at the end of every show, after the defaults have been applied.
    interface OnActionListener {
        fun onViewClick(dialog: AreaArmingConfirmationDialog, view: View)
        fun onShow(dialog: AreaArmingConfirmationDialog)
    }

    // When this is null, taps still dismiss the dialog and show still resets the views, but
    // nothing else is notified.
    var mOnActionListener: OnActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_area_arming_confirmation)

        findViewById<Button>(R.id.forceBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            // Dismissing before notifying means the listener runs against a dialog that is already
            // closing; all three buttons use this order.
            this@AreaArmingConfirmationDialog.dismiss()
            mOnActionListener?.onViewClick(this@AreaArmingConfirmationDialog, findViewById<Button>(R.id.forceBtn))
        }})

        findViewById<Button>(R.id.bypassBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingConfirmationDialog.dismiss()
            this@AreaArmingConfirmationDialog.mOnActionListener?.onViewClick(this@AreaArmingConfirmationDialog, findViewById<Button>(R.id.bypassBtn))
        }})

        findViewById<Button>(R.id.cancelBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
            this@AreaArmingConfirmationDialog.dismiss()
            this@AreaArmingConfirmationDialog.mOnActionListener?.onViewClick(this@AreaArmingConfirmationDialog, findViewById<Button>(R.id.cancelBtn))
        }})

        // Toggles between the short and the long details list
        findViewById<RelativeLayout>(R.id.showMoreBtn)
                .setOnClickListener(object:View.OnClickListener{override fun onClick(view: View?) {
                    // The short list's visibility is the toggle state. After show it is GONE, so
                    // if the caller reveals only the show-more row, the first tap takes the else
                    // branch: the short list appears and the arrow stays at 0 degrees.
                    if(findViewById<TextView>(R.id.shortDetailsList).visibility == View.VISIBLE) {
                        findViewById<TextView>(R.id.shortDetailsList).visibility = View.GONE
                        findViewById<EditText>(R.id.longDetailsList).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.showMoreArrow).rotation = 180f
                        findViewById<TextView>(R.id.showMoreLabel).text =
                                TranslationManager.getString(R.string.show_less)
                    } else {
                        findViewById<TextView>(R.id.shortDetailsList).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.longDetailsList).visibility = View.GONE
                        findViewById<ImageView>(R.id.showMoreArrow).rotation = 0f
                        findViewById<TextView>(R.id.showMoreLabel).text =
                                TranslationManager.getString(R.string.show_more)
                    }
                }})
    }

    override fun show() {
        super.show()

        findViewById<Button>(R.id.forceBtn).text = TranslationManager.getString(R.string.force_arm)
        findViewById<Button>(R.id.bypassBtn).text = TranslationManager.getString(R.string.bypass_and_arm)
        findViewById<Button>(R.id.cancelBtn).text = TranslationManager.getString(R.string.Cancel)

        // These are reset on every show, so reopening never keeps the previous expanded state; the
        // caller must make the wanted list and the show-more row visible in onShow.
        findViewById<TextView>(R.id.shortDetailsList).visibility = View.GONE
        findViewById<EditText>(R.id.longDetailsList).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.showMoreBtn).visibility = View.GONE

        mOnActionListener?.onShow(this)
    }

    fun setOnOptionClickListener(listener: OnActionListener) {
        mOnActionListener = listener
    }

    // The getters look up views in the inflated layout, so they are meant for use once show has
    // run onCreate, for example inside onShow.
    fun getForceBtn(): Button = findViewById<Button>(R.id.forceBtn)

    fun getBypassBtn(): Button = findViewById<Button>(R.id.bypassBtn)

    fun getTitleView(): TextView = findViewById(R.id.title)

    fun getLongDetailsList(): EditText = findViewById<EditText>(R.id.longDetailsList)

    fun getShortDetailsList(): TextView = findViewById<TextView>(R.id.shortDetailsList)

    fun getShowMoreBtn(): ViewGroup = findViewById<RelativeLayout>(R.id.showMoreBtn)
}
