@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import android.content.Context
import com.dorraro.biometricmanager.BiometricManager

/** A fingerprint sensor is there and the app may use it. */
fun isFingerprintScannerReady(context: Context): Boolean =
    BiometricManager.isSdkVersionSupported() && BiometricManager.isPermissionGranted(context) && BiometricManager.isHardwareSupported(context)

/** The user has enrolled at least one fingerprint. */
fun isFingerprintConfigured(context: Context): Boolean = BiometricManager.isFingerprintAvailable(context)
