/*
 * Checks which BiometricCallback method BiometricManager calls as the fingerprint state changes,
 * recording each callback as a short word in events. The same steps check that
 * isFingerprintScannerReady and isFingerprintConfigured agree with that state. The single test
 * runs in order on one activity: no permission, then no hardware, then no enrolled fingerprint,
 * then a successful prompt, then a builder without a title. Hardware and enrollment are set on
 * Robolectric's ShadowFingerprintManager and permissions on the application's shadow, so each step
 * builds on the state the steps before it left.
 */
package com.renvotra.gold.extras

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.dorraro.biometricmanager.BiometricCallback
import com.dorraro.biometricmanager.BiometricManager
import com.renvotra.gold.isFingerprintConfigured
import com.renvotra.gold.isFingerprintScannerReady
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BiometricManagerTest {

    /**
     * Keeps every callback in order; later steps compare only the last entry, while the first
     * checks the whole list.
     */
    private val events = mutableListOf<String>()
    private val callback = object : BiometricCallback {
        override fun onSdkVersionNotSupported() { events += "sdk" }
        override fun onBiometricAuthenticationNotSupported() { events += "no hardware" }
        override fun onBiometricAuthenticationInternalError(error: String?) { events += "internal" }
        override fun onAuthenticationCancelled() { events += "cancelled" }
        override fun onAuthenticationError(errorCode: Int, errorString: CharSequence?) { events += "error" }
        override fun onAuthenticationFailed() { events += "failed" }
        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) { events += "help" }
        override fun onAuthenticationSuccessful() { events += "success" }
        override fun onBiometricAuthenticationPermissionNotGranted() { events += "permission" }
        override fun onBiometricAuthenticationNotAvailable() { events += "not enrolled" }
    }

    /**
     * Builds a manager with a title and a negative button and starts authentication at once,
     * returning the manager so the test can cancel it afterwards.
     */
    private fun authenticate(activity: Activity) =
        BiometricManager.BiometricBuilder(activity).setTitle("t").setNegativeButtonText("n").build().apply { authenticate(callback) }

    @Test
    fun readinessChecksDecideWhatTheCallbackHears() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fingerprints: ShadowFingerprintManager = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE))
        fingerprints.setIsHardwareDetected(true)
        // Hardware present and one fingerprint, so the first call's outcome comes from the missing
        // permission alone.
        fingerprints.setDefaultFingerprints(1)

        authenticate(activity)
        assertEquals(listOf("permission"), events)
        // Without the permission the scanner counts as not ready even though hardware is detected.
        assertFalse(isFingerprintScannerReady(activity))

        shadowOf(activity.application).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT)
        fingerprints.setIsHardwareDetected(false)
        authenticate(activity)
        assertEquals("no hardware", events.last())
        assertFalse(isFingerprintScannerReady(activity))

        fingerprints.setIsHardwareDetected(true)
        fingerprints.setHasEnrolledFingerprints(false)
        authenticate(activity)
        assertEquals("not enrolled", events.last())
        // Ready needs hardware and permission only; enrollment is checked separately by
        // isFingerprintConfigured.
        assertTrue(isFingerprintScannerReady(activity))
        assertFalse(isFingerprintConfigured(activity))

        fingerprints.setHasEnrolledFingerprints(true)
        assertTrue(isFingerprintConfigured(activity))
        val manager = authenticate(activity)
        // Robolectric's prompt shadow completes the current session; the success callback arrives
        // only after the main looper idles.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("success", events.last())

        // A builder given no title makes authenticate report an internal error instead of
        // prompting.
        BiometricManager.BiometricBuilder(activity).setNegativeButtonText("n").build().authenticate(callback)
        assertEquals("internal", events.last())
        // Cancels the prompt started for the successful case, so no session is left open.
        manager.cancelAuthentication()
    }
}
