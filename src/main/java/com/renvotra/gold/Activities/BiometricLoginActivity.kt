/*
 * Gates entry to another screen behind a biometric prompt and, on success, opens the activity
 * whose class name came in the launching intent. onCreate fills three texts with translated
 * templates that include the app name. onResume starts a prompt and onPause cancels it, so a
 * prompt runs only while the screen is in the foreground. Tapping the third text starts a new
 * prompt. A successful result goes through onAuthenticationResultSuccess, which starts the target
 * screen and closes this one.
 */
package com.renvotra.gold.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.stringFormat
import com.dorraro.biometricmanager.BiometricCallback
import com.dorraro.biometricmanager.BiometricManager

class BiometricLoginActivity : BlueActionbarBaseActivity() {
    /**
     * Holds the prompt built by the latest startFingerprintAuthentication call. Each call replaces
     * it, so cancelFingerprintAuthentication reaches only the most recent prompt. It stays null
     * until the first onResume.
     */
    var mBiometricManager: BiometricManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biometric_login)
        val appName = TranslationManager.getString(R.string.app_name)
        var t1 = findViewById<TextView>(R.id.text1)
        t1.text = stringFormat(true, TranslationManager.getString(R.string.biometric_login_text1), appName)
        t1 = findViewById<TextView>(R.id.text2)
        t1.text = stringFormat(true, TranslationManager.getString(R.string.biometric_login_text2), appName)
        t1 = findViewById<TextView>(R.id.text3)
        t1.text = stringFormat(true, TranslationManager.getString(R.string.biometric_login_text3), appName)
        // Lets the user start a new prompt without leaving the screen, for example after
        // cancelling one.
        findViewById<TextView>(R.id.text3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startFingerprintAuthentication()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Starting here rather than in onCreate brings the prompt back each time the screen
        // returns to the foreground. The cancel in onPause balances it.
        startFingerprintAuthentication()
    }

    override fun onPause() {
        super.onPause()
        cancelFingerprintAuthentication()
    }

    fun cancelFingerprintAuthentication() {
        mBiometricManager?.cancelAuthentication()
    }

    fun startFingerprintAuthentication() {
        // A new manager is built on every call instead of reusing the previous one, so the field
        // always points at the prompt now showing.
        mBiometricManager = BiometricManager.BiometricBuilder(this)
            .setTitle(TranslationManager.getString(R.string.fingerprint_popup_title))
            .setSubtitle(TranslationManager.getString(R.string.biometric_subtitle))
            .setDescription(TranslationManager.getString(R.string.biometric_description))
            .setNegativeButtonText(TranslationManager.getString(R.string.biometric_negative_button_text))
            .build()

        mBiometricManager?.authenticate(object : BiometricCallback {
            override fun onSdkVersionNotSupported() {
                Toast.makeText(
                    applicationContext,
                    TranslationManager.getString(R.string.biometric_error_sdk_not_supported),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onBiometricAuthenticationNotSupported() {
                Toast.makeText(
                    applicationContext,
                    TranslationManager.getString(R.string.biometric_error_hardware_not_supported),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onBiometricAuthenticationNotAvailable() {
                Toast.makeText(
                    applicationContext,
                    TranslationManager.getString(R.string.biometric_error_fingerprint_not_available),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onBiometricAuthenticationPermissionNotGranted() {
                Toast.makeText(
                    applicationContext,
                    TranslationManager.getString(R.string.biometric_error_permission_not_granted),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onBiometricAuthenticationInternalError(error: String?) {
                // The library's error text is shown as given, without going through
                // TranslationManager.
                Toast.makeText(applicationContext, error, Toast.LENGTH_LONG).show()
            }

            // Failed attempts, help and error callbacks do nothing, so the user stays on this
            // screen and may retry.
            override fun onAuthenticationFailed() {
            }

            override fun onAuthenticationCancelled() {
                Toast.makeText(
                    applicationContext,
                    TranslationManager.getString(R.string.biometric_cancelled),
                    Toast.LENGTH_LONG
                ).show()
                mBiometricManager?.cancelAuthentication()
            }

            override fun onAuthenticationSuccessful() {
                // Skipping this when the activity is already closing avoids starting the target
                // screen and calling finish a second time.
                if (!isFinishing) {
                    onAuthenticationResultSuccess()
                }
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            }
        })
    }

    // Opens the activity named in the EXTRA_CLASS extra, passing all extras on, then closes this screen
    fun onAuthenticationResultSuccess() {
        val intent = intent
        if (intent != null) {
            // The caller must put a fully qualified class name under EXTRA_CLASS. Without one,
            // nothing is started and the screen simply closes.
            val className = intent.getStringExtra(EXTRA_CLASS)
            if (className != null) {
                try {
                    val activityClass: Class<*> = Activity::class.java
                    // An unknown name makes Class.forName throw. The catch below swallows this,
                    // and the flow falls through to finish.
                    val clazz = Class.forName(className)
                    if (activityClass.isAssignableFrom(clazz) || AppCompatActivity::class.java.isAssignableFrom(clazz)) {
                        // The extras cannot be null here, because EXTRA_CLASS was just read from
                        // them. They are forwarded whole, including EXTRA_CLASS itself.
                        startActivity(Intent(this, clazz).putExtras(intent.extras!!))
                    }
                } catch (ex: Exception) {
                }
            }
        }
        // This runs on every path, including a missing name or a failed lookup, so the user always
        // leaves this screen after success.
        finish()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }

    companion object {
        /**
         * The intent extra key whose value names the activity to open after authentication.
         */
        const val EXTRA_CLASS = "class"
    }
}
