/*
 * Declares the callbacks for each outcome of a biometric authentication attempt: unsupported SDK
 * or hardware, internal error, cancellation, error, failure, help prompt, success, missing
 * permission and unavailability.
 */
package com.dorraro.biometricmanager

interface BiometricCallback {
    fun onSdkVersionNotSupported()
    fun onBiometricAuthenticationNotSupported()
    fun onBiometricAuthenticationInternalError(error: String?)
    fun onAuthenticationCancelled()

    fun onAuthenticationError(errorCode: Int, errorString: CharSequence?)
    fun onAuthenticationFailed()
    fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?)
    fun onAuthenticationSuccessful()
    fun onBiometricAuthenticationPermissionNotGranted()
    fun onBiometricAuthenticationNotAvailable()
}
