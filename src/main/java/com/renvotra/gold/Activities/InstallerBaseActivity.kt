/*
 * Base activity that sets up screens, asks for runtime permissions and handles back navigation for
 * its subclasses. Each setContentView overload binds ButterKnife views and then restyles the
 * action bar title, which also turns on the up arrow. checkPermission either reports a grant at
 * once or starts an asynchronous flow. The answer to that flow reaches the
 * onRequestPermissionResult hook. Back presses pop the fragment back stack while more than one
 * entry remains, and otherwise go through tapTwiceToExit, which uses mExitSnackbar to mark a
 * pending first tap.
 */
package com.renvotra.gold.Activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

open class InstallerBaseActivity : AppCompatActivity() {
    /**
     * Off by default, so tapTwiceToExit lets back through at once until a subclass calls
     * setTapTwiceToExit(true).
     */
    private var mTapTwiceToExitEnabled: Boolean = false
    /**
     * The last confirmation snackbar; while it is shown or queued, the next back press counts as
     * the second tap.
     */
    private var mExitSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        ButterKnife.bind(this)
        centerTitle()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        ButterKnife.bind(this)
        centerTitle()
    }

    /**
     * Looks for the title view first as the first child of the action_bar container, then by the
     * framework's action_bar_title id. If neither is found, only the elevation and the up arrow
     * are changed.
     */
    internal fun centerTitle() {
        val actionBar = supportActionBar
        actionBar?.elevation = 0f

        var textView: TextView? = null
        val actionBarContainer = findViewById<ViewGroup>(R.id.action_bar)
        if (actionBarContainer != null && actionBarContainer.childCount > 0) {
            val firstChildView = actionBarContainer.getChildAt(0)
            if (firstChildView is TextView) {
                textView = firstChildView
            }
        }
        if (textView == null) {
            val titleTextViewId = this.resources.getIdentifier("action_bar_title", "id", "android")
            if (titleTextViewId > 0) {
                textView = findViewById(titleTextViewId)
            }
        }

        if (textView != null) {
            textView.gravity = Gravity.CENTER
            textView.setPadding(0, 0, 120, 0)
            val params = textView.layoutParams
            // Stretching the view to full width lets Gravity.CENTER center the text across the bar
            // instead of inside a wrap-content box.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            textView.layoutParams = params
            val titleTextSize = resources.getDimension(R.dimen.media_files_screen_title_size)
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }

        toggleBackButton(true)
    }

    /**
     * Returns true when the permission is usable now: always below API 23, and on newer versions
     * only if already granted. False means a request or rationale dialog was started, and the
     * caller must wait for onRequestPermissionResult.
     */
    fun checkPermission(permission: String, requestCode: Int, rationaleMessage: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true
            }

            fun shouldShowRequest() {
                // When a rationale is due, the dialog's OK opens this app's settings page instead
                // of asking again. Return from that screen arrives through onActivityResult with
                // the same requestCode. Cancel closes the dialog, and no callback follows.
                if (shouldShowRequestPermissionRationale(permission)) {
                    val alertBuilder = AlertDialog.Builder(this)
                    alertBuilder.setTitle(TranslationManager.getString(R.string.permission_required))
                    alertBuilder.setMessage(rationaleMessage)
                    alertBuilder.setPositiveButton("OK", object :
                        DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.parse("package:" + packageName)
                            intent.data = uri
                            startActivityForResult(intent, requestCode)
                        }
                    })

                    alertBuilder.setNegativeButton(TranslationManager.getString(R.string.cancel), null)
                    alertBuilder.show()
                } else requestPermissions(
                    arrayOf(permission),
                    requestCode
                )
            }
            shouldShowRequest()
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.onRequestPermissionResult(requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        this.onRequestPermissionResult(requestCode)
    }

    /**
     * Hook for subclasses, called from both onActivityResult and onRequestPermissionsResult with
     * only the requestCode. An override must query the permission again to learn whether it was
     * granted. Every onActivityResult call reaches it, not just permission flows.
     */
    internal open fun onRequestPermissionResult(requestCode: Int) {}

    fun toggleBackButton(visible: Boolean) {
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun showKeyboard(view: View?) {
        if (view != null) {
            view.requestFocus()
            val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard() {
        val focusedView = this.currentFocus
        val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focusedView != null) {
            focusedView.clearFocus()
            keyboard.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    /**
     * Returns true when the back press may proceed and false when the press was used to show the
     * confirmation. Example: with the flag on, a first press shows the snackbar and returns false.
     * A second press within two seconds finds it shown and returns true.
     */
    fun tapTwiceToExit(): Boolean {
        val container = getTapTwiceToExitConfirmationContainer()

        if (mExitSnackbar != null && mExitSnackbar?.isShownOrQueued == true) {
            return true
        }

        if (container != null && mTapTwiceToExitEnabled) {
            val text = TranslationManager.getString(R.string.sites_list_activity_back_to_exit)!!

            mExitSnackbar = Snackbar.make(container, text, Snackbar.LENGTH_LONG)
            mExitSnackbar?.show()
            mExitSnackbar?.view?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            val snackTextView =
                mExitSnackbar?.view?.findViewById(R.id.snackbar_text) as TextView?
            snackTextView?.gravity = Gravity.CENTER_HORIZONTAL
            var countClicksHandler = Handler()
            // The snackbar is dismissed after 2000 ms, which is shorter than LENGTH_LONG, so this
            // bounds the window for the second tap.
            val clickDelta = 2000 //Takes place less then 2 sec
            countClicksHandler.postDelayed(Runnable {
                if (!isFinishing) {
                    mExitSnackbar?.dismiss()
                }
            }, clickDelta.toLong())

            return false
        }

        return true
    }

    open fun getTapTwiceToExitConfirmationContainer(): View? {
        return findViewById(android.R.id.content)
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val fragmentCount = fm.backStackEntryCount

        // Example: with three back-stack entries the press pops one. With one entry and a
        // confirmed second tap, the activity finishes instead of popping the last fragment. With
        // zero entries, a confirmed press falls through to default back handling.
        if (fragmentCount > 1 || tapTwiceToExit()) {
            if (fragmentCount == 1) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    fun setTapTwiceToExit(enabled: Boolean) {
        mTapTwiceToExitEnabled = enabled
    }
}
