/*
 * Runs one biometric check: authenticate walks a fixed chain of checks, then hands off to either
 * the system prompt or the fingerprint sensor behind an AlertDialog, and every outcome goes to the
 * one BiometricCallback passed in. Instances come only from BiometricBuilder, whose chained
 * setters fill the fields that build() hands to the constructor. One CancellationSignal is shared
 * by the running check and cancelAuthentication, and authenticate replaces it once it has been
 * cancelled. The companion checks need only a Context, so they can be called before anything is
 * built.
 */
package com.dorraro.biometricmanager

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/**
 * One biometric check with a title, subtitle, description and a negative button, reported to a
 * BiometricCallback: the system BiometricPrompt from Android 9, FingerprintManager under a plain
 * dialog on Android 6 to 8.
 */
class BiometricManager private constructor(builder: BiometricBuilder) {

    private val context = builder.context
    private val title = builder.title
    private val subtitle = builder.subtitle
    private val description = builder.description
    private val negativeButtonText = builder.negativeButtonText
    /**
     * A var because a cancelled signal cannot be reused; authenticate swaps in a new one.
     */
    private var cancellationSignal = CancellationSignal()
    /**
     * Set only on the fingerprint path; the prompt path leaves it null, so dismissing it there
     * does nothing.
     */
    private var dialog: AlertDialog? = null

    class BiometricBuilder(internal val context: Context) {
        internal var title: String? = null
        internal var subtitle: String? = null
        internal var description: String? = null
        internal var negativeButtonText: String? = null

        fun setTitle(title: String?) = apply { this.title = title }
        fun setSubtitle(subtitle: String?) = apply { this.subtitle = subtitle }
        fun setDescription(description: String?) = apply { this.description = description }
        fun setNegativeButtonText(text: String?) = apply { this.negativeButtonText = text }
        fun build() = BiometricManager(this)
    }

    /**
     * The when stops at the first failing case, so one callback method fires for every refused
     * call and no UI is shown. For example, on Android 8 with a sensor but no enrolled finger, it
     * reaches the isFingerprintAvailable case and calls onBiometricAuthenticationNotAvailable.
     */
    fun authenticate(callback: BiometricCallback) {
        // Without this, an authenticate after cancelAuthentication would start with an
        // already-cancelled signal.
        if (cancellationSignal.isCanceled) cancellationSignal = CancellationSignal()
        when {
            title == null -> callback.onBiometricAuthenticationInternalError("Biometric Dialog title cannot be null")
            negativeButtonText == null -> callback.onBiometricAuthenticationInternalError("Biometric Dialog negative button text cannot be null")
            !isSdkVersionSupported() -> callback.onSdkVersionNotSupported()
            !isPermissionGranted(context) -> callback.onBiometricAuthenticationPermissionNotGranted()
            !isHardwareSupported(context) -> callback.onBiometricAuthenticationNotSupported()
            !isFingerprintAvailable(context) -> callback.onBiometricAuthenticationNotAvailable()
            // The hardware and enrolment checks above go through FingerprintManager on every
            // version; only the display differs from Android 9 on.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> displayBiometricPrompt(callback)
            else -> displayFingerprintDialog(callback)
        }
    }

    /**
     * The isCanceled guard keeps a repeated call from cancelling twice.
     */
    fun cancelAuthentication() {
        if (!cancellationSignal.isCanceled) {
            cancellationSignal.cancel()
        }
        dialog?.dismiss()
    }

    /**
     * The non-null assertions rest on authenticate's checks of title and negative text; subtitle
     * and description are set only when present, and every callback runs on the main executor.
     */
    private fun displayBiometricPrompt(callback: BiometricCallback) {
        BiometricPrompt.Builder(context)
            .setTitle(title!!)
            .apply { subtitle?.let { setSubtitle(it) } }
            .apply { description?.let { setDescription(it) } }
            .setNegativeButton(negativeButtonText!!, context.mainExecutor) { _, _ -> callback.onAuthenticationCancelled() }
            .build()
            .authenticate(cancellationSignal, context.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) = callback.onAuthenticationError(errorCode, errString)
                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) = callback.onAuthenticationHelp(helpCode, helpString)
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) = callback.onAuthenticationSuccessful()
                override fun onAuthenticationFailed() = callback.onAuthenticationFailed()
            })
    }

    /**
     * FingerprintManager is deprecated from Android 9, and this path is taken only below it.
     */
    @Suppress("DEPRECATION")
    private fun displayFingerprintDialog(callback: BiometricCallback) {
        // The message joins the non-null subtitle and description with a newline: only a
        // description gives just that text, neither gives an empty message. The dialog is not
        // cancelable, so it closes only through the button, a success or cancelAuthentication.
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(listOfNotNull(subtitle, description).joinToString("\n"))
            .setNegativeButton(negativeButtonText) { _, _ ->
                cancelAuthentication()
                // The sensor is cancelled first, so no result arrives after the user has backed
                // out.
                callback.onAuthenticationCancelled()
            }
            .setCancelable(false)
            .show()
        // The non-null assertion rests on isHardwareSupported having passed, which needs a
        // manager. No crypto object is used, and a null handler sends the callbacks to the main
        // looper. On error or failure the dialog stays open; only success dismisses it here.
        fingerprintManager(context)!!.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) = callback.onAuthenticationError(errorCode, errString)
            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) = callback.onAuthenticationHelp(helpCode, helpString)
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                dialog?.dismiss()
                callback.onAuthenticationSuccessful()
            }
            override fun onAuthenticationFailed() = callback.onAuthenticationFailed()
        }, null)
    }

    companion object {
        /**
         * Android 6 is the lowest version with any path.
         */
        fun isSdkVersionSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

        fun isPermissionGranted(context: Context): Boolean {
            // The permission to check depends on the path that authenticate will take.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Manifest.permission.USE_BIOMETRIC else Manifest.permission.USE_FINGERPRINT
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Returns null below Android 6, so the hardware and enrolment checks answer false there.
         */
        @Suppress("DEPRECATION")
        private fun fingerprintManager(context: Context) =
            if (isSdkVersionSupported()) context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager? else null

        /** A fingerprint sensor is there. */
        @Suppress("DEPRECATION")
        fun isHardwareSupported(context: Context) = fingerprintManager(context)?.isHardwareDetected == true

        /** At least one fingerprint is enrolled. */
        @Suppress("DEPRECATION")
        fun isFingerprintAvailable(context: Context) = fingerprintManager(context)?.hasEnrolledFingerprints() == true
    }
}
