/*
 * Shows a choice screen between adding a new site and migrating an existing one, with an
 * HTML-formatted message and button labels taken from TranslationManager. Each choice starts its
 * activity and finishes this one, while Cancel goes through the normal back handling.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.TextView

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class AddSiteOptionsActivity : BlueActionbarBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_site_options)
        title = ""
        val messageTextView = findViewById<TextView>(R.id.message)
        // The translated string may contain HTML markup, which fromHtml turns into styled text for
        // the message view.
        messageTextView.text = Html.fromHtml(TranslationManager.getString(R.string.add_site_options_message))
        findViewById<Button>(R.id.addSiteBtn).setOnClickListener {
            onAddSiteBtnClick()
        }
        findViewById<Button>(R.id.migrateSiteBtn).setOnClickListener {
            onMigrateSiteBtnClick()
        }
        findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.addSiteBtn).text = TranslationManager.getString(R.string.layout_add_site)
        findViewById<Button>(R.id.migrateSiteBtn).text = TranslationManager.getString(R.string.migrate_existing_site)
        findViewById<Button>(R.id.cancelBtn).text = TranslationManager.getString(R.string.Cancel)


    }

    fun onAddSiteBtnClick() {
        startActivity(Intent(this, AddSiteActivity::class.java))
        // Finishing here takes this screen off the back stack, so leaving AddSiteActivity does not
        // return to the choice.
        finish()
    }

    fun onMigrateSiteBtnClick() {
        startActivity(Intent(this, MigrateSiteActivity::class.java))
        finish()
    }
}
