/*
 * Click wrapper that forwards each click to func, passing null instead of the clicked view.
 */
package com.renvotra.gold.Activities

import android.view.View

class ResumeInstallationClickListener(val func:View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        func.onClick(null)
    }
}
