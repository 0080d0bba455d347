/*
 * Shows a panic notification dialog over an activity that has no layout of its own. The
 * companion's showPanicNotificationDialog starts this activity with a push id extra. onCreate
 * reads that id back, loads the push from PushRepository and shows PanicNotificationDialog. The
 * activity finishes when the dialog is dismissed, or at once when no push is found for the id.
 */
package com.renvotra.gold.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Dialogs.BasicDialogFragment
import com.renvotra.gold.Dialogs.PanicNotificationDialog
import com.renvotra.gold.Models.PushModel

class TransparentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")


        intent?.let {
            if(it.hasExtra(EXTRA_PANIC_NOTIFICATION_DIALOG)){
                val pushId = it.getLongExtra(EXTRA_PANIC_NOTIFICATION_DIALOG, 0)
                showPanicNotificationDialog(pushId)
            }
        }

    }

    fun showPanicNotificationDialog(pushId: Long) {

        val push = PushRepository(this).getPushById(pushId)

        if (push != null) {
            val dialog = PanicNotificationDialog()
            dialog.setPush(push)
            dialog.setOnCompletionListener(object : BasicDialogFragment.OnCompletionListener {
                override fun onClick(dialog: BasicDialogFragment, v: View?) {
                    // Clicks go to the listener's default handling; only a dismissal closes the
                    // activity.
                    super.onClick(dialog, v)
                }

                override fun onDismiss(dialog: BasicDialogFragment) {
                    finish()
                }
            })

            dialog.show(this)
        } else {
            finish()
        }
    }


    companion object{

        const val EXTRA_PANIC_NOTIFICATION_DIALOG = "panic_notification_dialog"

        @JvmStatic
        fun showPanicNotificationDialog(context: Context, pushModel: PushModel?) {
            val intent = Intent(context, TransparentActivity::class.java)
            // A null model sends id 0, which still goes through the repository lookup.
            intent.putExtra(EXTRA_PANIC_NOTIFICATION_DIALOG, pushModel?.id ?: 0L)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
