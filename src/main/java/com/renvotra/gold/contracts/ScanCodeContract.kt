/*
 * Launches ScanCodeActivity with no input and returns its "scan_value" string extra, or null when
 * the result is not RESULT_OK or no intent comes back.
 */
package com.renvotra.gold.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.renvotra.gold.Activities.ScanCodeActivity

class ScanCodeContract : ActivityResultContract<Unit, String?>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(context, ScanCodeActivity::class.java)
    }

    override fun parseResult(resultCode: Int, result: Intent?): String? {
        // A RESULT_OK intent without the extra also yields null, since getStringExtra returns null
        // for a missing key.
        return if (resultCode == Activity.RESULT_OK && result != null) {
            result.getStringExtra("scan_value")
        } else null
    }
}
