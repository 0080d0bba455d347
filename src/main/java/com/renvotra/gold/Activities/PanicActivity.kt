/*
 * Shows the panic tutorial fragment in the frame and opens the contact chooser on top of it.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle

import com.renvotra.gold.Fragments.PanicTutorialFragment
import com.renvotra.gold.R

class PanicActivity : BlueActionbarBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panic)
        // Runs only on first creation, so after recreation the contact chooser is not started
        // again.
        if (savedInstanceState == null) {
        val fragment = PanicTutorialFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame, fragment)
        transaction.commit()
        startActivity(Intent(this, ChooseContactsActivity::class.java))
        }
    }

}
