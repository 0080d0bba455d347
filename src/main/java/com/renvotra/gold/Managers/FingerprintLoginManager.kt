/*
 * Wraps the platform fingerprint API on Android M and later, using a keystore-backed cipher to run
 * the scan. On construction, if the scanner is ready, it creates an AES/CBC/PKCS7 key in the
 * Android keystore that requires user authentication, then initialises an encrypting cipher with
 * that key. startAuth wraps the cipher in a CryptoObject and starts a scan with a new
 * FingerprintHandler, tagging the handler with a session string built from the current time in
 * milliseconds. The handler's callbacks pass through onAuthResult and onAuthHelp, which forward to
 * the registered listener only when the handler's session matches mAuthenticationSession.
 * mAuthenticationInProgress blocks a second start until an error, a success or a cancel ends the
 * session; a failed match leaves the session open.
 */
package com.renvotra.gold.Managers

import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.renvotra.ApplicationController
import com.renvotra.gold.isFingerprintScannerReady
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import timber.log.Timber

/**
 * A listener set through setFingerprintLoginCallbackListener before startAuth receives
 * onFingerprintLoginReady from inside startAuth; with no listener set, results are discarded.
 */
class FingerprintLoginManager() {
    private var keyStore: KeyStore? = null
    private val KEY_NAME = "paradox"
    private val PROVIDER_NAME = "AndroidKeyStore"
    private var cipher: Cipher? = null
    private var fingerprintManager: FingerprintManager? = null
    private var cancellationSignal: CancellationSignal? = null
    private var mAuthHandler: FingerprintHandler? = null
    /**
     * True from a successful startAuth until a non-FAILED result or cancelAuth; it also gates
     * whether onAuthResult forwards anything.
     */
    private var mAuthenticationInProgress = false
    private var mAuthenticationSession: String? = null
    private var mCallbackListener: FingerprintLoginCallbackListener? = null

    private var keyguardManager:KeyguardManager? = null

    interface FingerprintLoginCallbackListener {
        fun onFingerprintLoginResult(loginManager: FingerprintLoginManager, result: Int, fingerprintAuthenticationResult: FingerprintManager.AuthenticationResult?, errMsgId: Int?, errString: CharSequence?)
        fun onFingerprintLoginAuthenticationHelp(loginManager: FingerprintLoginManager, helpMsgId: Int, helpString: CharSequence)
        fun onFingerprintLoginReady(loginManager: FingerprintLoginManager)
    }
    /**
     * FP_RESULT_ERROR comes from onAuthenticationError, FP_RESULT_FAILED from an unrecognised
     * finger and FP_RESULT_CANCELED from cancelAuth.
     */
    companion object {
        const val FP_RESULT_ERROR = 0
        const val FP_RESULT_SUCCESS = 1
        const val FP_RESULT_FAILED = 2
        const val FP_RESULT_CANCELED = 3
    }
    /**
     * Below API 23, or when the scanner check fails, fingerprintManager stays null, so startAuth
     * always returns false.
     */
    init {
        val appController = ApplicationController.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFingerprintScannerReady(appController)) {
                keyguardManager = appController.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                fingerprintManager = appController.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                setup()
            }
        }
    }
    // region *** HELPER FUNCTIONS ***
    private fun setup() {
        // Order matters here because initCipher looks up the key by KEY_NAME, so the key has to be
        // generated first.
        generateKey()
        initCipher()
    }
    // endregion
    fun setFingerprintLoginCallbackListener(callbackListener:FingerprintLoginCallbackListener?): FingerprintLoginManager {
        mCallbackListener = callbackListener
        return this
    }
    fun startAuth(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager != null) {
            if (!mAuthenticationInProgress) {
                val appController = ApplicationController.getInstance()
                try {
                    // The flag is set before the calls that can throw, and the catch clears it
                    // again so a later startAuth can retry.
                    mAuthenticationInProgress = true
                    val calendar = Calendar.getInstance()
                    // Each authentication attempt gets its own session id so stale callbacks are ignored
                    mAuthenticationSession = calendar.timeInMillis.toString()
                    cancellationSignal = CancellationSignal()
                    // If initCipher failed, cipher is null and the !! throws; the catch below
                    // turns that into a false return.
                    val cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                    mAuthHandler = this.FingerprintHandler(appController).apply {
                        session = mAuthenticationSession
                    }
                    fingerprintManager?.authenticate(cryptoObject, cancellationSignal, 0, mAuthHandler!!, null)
                    // Fires as soon as the request is handed to the system, before any finger has
                    // been read.
                    onAuthReady()
                    return true
                } catch (e: Exception) {
                    mAuthenticationInProgress = false
                    Timber.e("FP AUTH ERROR * ${e.message}")
                }
            }
        }
        return false
    }
    fun cancelAuth() {
        if (cancellationSignal != null && mAuthenticationInProgress) {
            cancellationSignal!!.cancel()
            // The report goes through mAuthHandler, which carries the current session, so it
            // passes the session check and ends the session; any later error callback from the
            // cancelled scan finds mAuthenticationInProgress false and is not forwarded.
            onAuthResult(mAuthHandler, FP_RESULT_CANCELED, null, 0, null)
        }
    }
    /**
     * Loads the keystore lazily; on failure keyStore stays null and the next call tries again.
     */
    fun initKeystore() {
        if (keyStore == null) {
            try {
                keyStore = KeyStore.getInstance(PROVIDER_NAME)
                keyStore?.load(null)
            } catch (e: Exception) {
                Timber.e(e.message)
            }
        }
    }
    fun generateKey(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                initKeystore()
                val generator: KeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER_NAME)
                // The key serves both encryption and decryption with CBC and PKCS7, and can be
                // used only after the user authenticates.
                val builder: KeyGenParameterSpec.Builder = KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                generator.init(builder.build())
                generator.generateKey()
                return true
            } catch (e: Exception) {
                Timber.e("GENERATE KEY ERROR * ${e.message}")
            }
        }
        return false
    }
    fun initCipher(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                initKeystore()
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7)
                // A missing key entry makes the !! throw, which the catch logs before returning
                // false.
                val key = keyStore?.getKey(KEY_NAME, null)!! as SecretKey
                cipher?.init(Cipher.ENCRYPT_MODE, key)
                return true
            } catch (e: Exception) {
                Timber.e("CIPHER INIT ERROR * ${e.message}")
            }
        }
        return false
    }

    /**
     * A result reaches the listener only while a session is in progress and the handler's session
     * matches the current one.
     */
    private fun onAuthResult(authHandler:FingerprintHandler?, resultCode:Int, authenticationResult: FingerprintManager.AuthenticationResult?, errMsgId:Int?, errString:CharSequence?) {
        if (authHandler != null && authHandler.session != null && authHandler.session.equals(mAuthenticationSession, ignoreCase = true)) {
            if (mAuthenticationInProgress) {
                // A failed attempt keeps the sensor listening, so the session stays active
                if (resultCode != FP_RESULT_FAILED) {
                    mAuthenticationInProgress = false
                }
                mCallbackListener?.onFingerprintLoginResult(this, resultCode, authenticationResult, errMsgId, errString)
            }
        }
    }
    /**
     * Help messages need only a matching session, not mAuthenticationInProgress.
     */
    private fun onAuthHelp(authHandler:FingerprintHandler?, helpMsgId:Int, helpString: CharSequence) {
        if (authHandler != null && authHandler.session != null && authHandler.session.equals(mAuthenticationSession, ignoreCase = true)) {
            mCallbackListener?.onFingerprintLoginAuthenticationHelp(this, helpMsgId, helpString)
        }
    }
    private fun onAuthReady() {
        mCallbackListener?.onFingerprintLoginReady(this)
    }
    /**
     * As an inner class, each callback reports through the enclosing manager and passes itself so
     * the manager can check its session.
     */
    inner class FingerprintHandler(private val context: Context) : FingerprintManager.AuthenticationCallback() {
        var session:String? = null
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
            onAuthResult(this, FP_RESULT_ERROR, null, errMsgId, errString)
        }
        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
            onAuthHelp(this, helpMsgId, helpString)
        }
        override fun onAuthenticationFailed() {
            onAuthResult(this, FP_RESULT_FAILED, null, null, null)
        }
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            onAuthResult(this, FP_RESULT_SUCCESS, result, null, null)
        }
    }
}
