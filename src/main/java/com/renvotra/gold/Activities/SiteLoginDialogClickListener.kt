/*
 * Single shared listener instance, for views that need a click handler set.
 */
package com.renvotra.gold.Activities

import android.view.View

object SiteLoginDialogClickListener : View.OnClickListener {
    // Intentionally does nothing
    override fun onClick(v: View?) {
    }
}
