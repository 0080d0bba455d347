/*
 * Hosts a single MigrateSiteFragment in the frame container and sets a translated screen title.
 */
package com.renvotra.gold.Activities

import android.os.Bundle

import com.renvotra.gold.Fragments.MigrateSiteFragment
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class MigrateSiteActivity : BlueActionbarBaseActivity() {

    lateinit var mFragment: MigrateSiteFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_migrate_site)

        // After a configuration change the fragment manager already holds the fragment, so it is
        // reused and only added on first creation, which avoids stacking a duplicate.
        val restored = supportFragmentManager.findFragmentById(R.id.frame) as? MigrateSiteFragment
        mFragment = restored ?: MigrateSiteFragment.newInstance()
        if (restored == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.frame,
                mFragment
            )
            transaction.commit()
        }

        title = TranslationManager.getString(R.string.migrate_pmh_site)
    }
}
