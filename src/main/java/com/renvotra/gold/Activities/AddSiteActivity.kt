/*
 * Hosts AddSiteFragment in R.id.frame, either empty for a new site or filled with a stored site
 * when the launching intent carries a site id, and sets the screen title to match.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle

import com.renvotra.gold.Fragments.AddSiteFragment
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R

class AddSiteActivity : BlueActionbarBaseActivity() {

    lateinit var mFragment: AddSiteFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_site)

        // getLongExtra gives -1 when the extra is absent, and the elvis only yields null when the
        // intent itself is null, so a missing id leads to a null model and the "add site" title.
        val siteId = intent?.getLongExtra(EXTRA_SITE_ID, -1) ?: null
        val model =
            if (siteId != null && siteId > -1) InsightBaseActivity.dataSource.getSiteBySiteId(siteId) else null
        mFragment = AddSiteFragment.newInstance(model)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame, mFragment)
        transaction.commit()
        title = TranslationManager.getString(if (model == null) R.string.layout_add_site else R.string.menu_edit_site)
    }

    companion object {
        const val EXTRA_SITE_ID = "site_id"
    }
}
