/*
 * Shows or hides the fragment's bottom update bar from an update count held in a shared
 * Ref.IntRef, so the count must be set before run is called.
 */
package com.renvotra.gold.Fragments

import android.view.View
import android.widget.RelativeLayout
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.customs.UpdateSubmitButton
import kotlin.jvm.internal.Ref

class CamerasDataListRunnable(private val updatesFound: Ref.IntRef, private val fragment: ModuleUpgradeFragment, private val tmpList: Ref.ObjectRef<*>) : Runnable {

    override fun run() {
        // Skipped once the fragment is detached, because the view!! lookups below need an attached
        // fragment with a view.
        if (fragment.isAdded) {
            // Any count above zero, for example 2, shows the bar with the update-all label, while
            // zero or a negative count hides it.
            if (updatesFound.element > 0) {
                fragment.view!!.findViewById<RelativeLayout>(R.id.bottomContainer).visibility=View.VISIBLE
                fragment.view!!.findViewById<UpdateSubmitButton>(R.id.updateBtn).setText(
                    TranslationManager.getString(R.string.update_all))
            } else {
                fragment.view!!.findViewById<RelativeLayout>(R.id.bottomContainer).visibility=View.GONE
            }
        }
    }
}
