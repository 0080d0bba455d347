/*
 * Shows an agreement page from the app's assets in a scroll-aware web view and records acceptance
 * as a boolean in private shared preferences. Scrolling to the bottom of the page enables the
 * checkbox. Checking the box enables and recolors the continue button, and pressing the button
 * stores the agreement, returns RESULT_OK and closes the screen. The scroll, check and click
 * listeners are attached only after the page finishes loading, so none of them react before then.
 * When agreement is already stored, the button and checkbox are hidden and the page is only for
 * reading.
 */
package com.renvotra.gold.Activities

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.core.content.ContextCompat

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

import timber.log.Timber

class GDPR : BlueActionbarBaseActivity() {

    lateinit var webView: ObservableWebView

    lateinit var checkBox: CheckBox

    lateinit var button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        button = findViewById<View>(R.id.gdpr_continue_button) as Button
        checkBox = findViewById<View>(R.id.gdpr_agree_checkBox) as CheckBox
        webView = findViewById<View>(R.id.gdpr_webView) as ObservableWebView

        checkBox.text = TranslationManager.getString(R.string.checkbox_i_agree)
        button.text = TranslationManager.getString(R.string.button_continue)

        //disabling back button
        toggleBackButton(false)

        val currentApiVersion = Build.VERSION.SDK_INT
        // On API 23 and up the color is read through ContextCompat; older versions use
        // Resources.getColor without a theme.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            button.setTextColor(ContextCompat.getColor(applicationContext, R.color.action_button_text_disabled))
        } else {
            button.setTextColor(resources.getColor(R.color.action_button_text_disabled))
        }

        title = TranslationManager.getString(R.string.gdpr_bar_title)

        // INVISIBLE keeps the views' layout space while hiding them, so a user who already agreed
        // cannot submit again.
        if (getUserAgree()) {
            button.visibility = View.INVISIBLE
            checkBox.visibility = View.INVISIBLE
        }
        presentAgreement()
    }

    private fun presentAgreement() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Timber.i("webView finished loading")
                super.onPageFinished(view, url)
                // The web view's onPageFinished can fire more than once, and each call just
                // replaces the same three listeners.
                setListeners()
            }
        }

        val webSettings = webView.settings
        //zoom buttons
        webSettings.builtInZoomControls = true
        webView.loadUrl("file:///android_asset/gdpr.html")
    }

    private fun getUserAgree(): Boolean {
        // This returns false when the key was never written, as on a first launch.
        return applicationContext.getSharedPreferences("gdpr_agree", Context.MODE_PRIVATE).getBoolean("gdpr_agree", false)
    }

    private fun setListeners() {
        webView.onScrollChangedCallback = object : OnScrollChangedCallback {
            override fun onScroll(l: Int, t: Int, oldL: Int, oldT: Int) {
                // canScrollVertically(1) is false when no content remains below the view. The
                // checkbox is only ever enabled here, never disabled again.
                if (!webView.canScrollVertically(1)) {
                    Timber.i("scrollView is at bottom")
                    checkBox.isEnabled = true
                }
            }
        }

        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                // Unchecking disables the button again, so the button works only while the box is
                // checked.
                button.isEnabled = isChecked
                val currentApiVersion = Build.VERSION.SDK_INT
                if (currentApiVersion >= Build.VERSION_CODES.M) {
                    if (isChecked) {
                        button.setTextColor(ContextCompat.getColor(applicationContext, R.color.action_button_text_enabled))
                    } else {
                        button.setTextColor(ContextCompat.getColor(applicationContext, R.color.action_button_text_disabled))
                    }
                } else {
                    if (isChecked) {
                        button.setTextColor(resources.getColor(R.color.action_button_text_enabled))
                    } else {
                        button.setTextColor(resources.getColor(R.color.action_button_text_disabled))
                    }
                }
            }
        })

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setUserAgree(true)
            }
        })
    }

    private fun setUserAgree(agree: Boolean) {
        // The finally block sets the result and finishes the activity even if the preference write
        // throws.
        try {
            val context = applicationContext.getSharedPreferences("gdpr_agree", Context.MODE_PRIVATE)
            // apply() writes to disk asynchronously, so finish() does not wait for the write.
            context.edit().putBoolean("gdpr_agree", agree).apply()
        } finally {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    class ObservableWebView @JvmOverloads
    /**
     * WebView is given a context made by createConfigurationContext with a new Configuration, not
     * the context passed in.
     */
    constructor(context:Context, attrs: AttributeSet? = null, defStyle: Int = 0,
                defStyleRes:Int = 0) : WebView(context.createConfigurationContext(Configuration()), attrs, defStyle, defStyleRes) {
        var onScrollChangedCallback:OnScrollChangedCallback? = null

        override protected fun onScrollChanged(l:Int, t:Int, oldl:Int, oldt:Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            // The callback is optional; when none is set, a scroll gets only the base WebView
            // handling.
            if(onScrollChangedCallback != null) onScrollChangedCallback!!.onScroll(l, t, oldl, oldt)
        }
    }

    interface OnScrollChangedCallback {
        fun onScroll(l:Int, t:Int, oldl:Int, oldt:Int)
    }

}
