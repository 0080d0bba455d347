package com.renvotra.gold.Activities

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.R

/**
 * Listener that handles save settings for the swan server
 *
 */
internal class SaveSwanSettingsListener constructor(private val counter : SwanCounterCallback, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {

        // get values from the edit texts
        val env = (dialog.findViewById(R.id.env_text) as EditText).text.toString()
        val upd = (dialog.findViewById(R.id.upd_text) as EditText).text.toString()

        // if any field is left empty - display error
        if (env == "" || upd == "") {
            counter.activity.setInsiteToastMessage(R.string.settings_activity_fill_all_the_filleds)
            // Nothing is saved and the dialog stays open while either field is empty;
            // whitespace-only text counts as filled.
            return
        }
        // set values
        SwanInfo.setActualSwan(env)
        SwanInfo.setJsonStringUrlIp150(upd)

        // refresh sites list screen
        counter.activity.onResume()

        // dismiss the dialog
        dialog.dismiss()
    } // onClick
} // SaveSwanSettingsListener
