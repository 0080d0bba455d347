/*
 * Shows an agree-or-disagree screen with three buttons. got_it records agreement under the
 * "iAgree" key in the "iAgree" preferences, then closes with RESULT_OK. continue_btn closes with
 * RESULT_OK without recording anything, and exit calls finishAffinity. initVar must run before
 * setListeners, because the listeners dereference the buttons with !!.
 */
package com.renvotra.gold.Activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.renvotra.gold.R

class AgreeOrDisagreeActivity : Activity() {

    private var got_it: Button? = null
    private var continue_btn: Button? = null
    private var exit: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agree_or_disagree)
        initVar()
        setListeners()
    }

    private fun initVar() {
        got_it = findViewById<View>(R.id.got_it) as Button?
        continue_btn = findViewById<View>(R.id.continue_btn) as Button?
        exit = findViewById<View>(R.id.exit) as Button?
    }

    private fun setListeners() {
        got_it!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveInSharedPrefs()
                startNextActivity()
            }
        })

        exit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ends this activity and the ones below it in the task that share its affinity; no
                // result is set on this path.
                finishAffinity()
            }
        })

        continue_btn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startNextActivity()
            }
        })
    }

    private fun saveInSharedPrefs() {
        val pref = applicationContext.getSharedPreferences("iAgree", 0) // 0 - for private mode
        val editor = pref.edit()
        editor.putBoolean("iAgree", true)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    private fun disableDim() {
        // Makes bac_dim_layout visible just before the activity finishes with its result.
        findViewById<View>(R.id.bac_dim_layout)!!.visibility = View.VISIBLE
    }

    private fun startNextActivity() {
        disableDim()
        setResult(Activity.RESULT_OK)
        finish()
    }
}
