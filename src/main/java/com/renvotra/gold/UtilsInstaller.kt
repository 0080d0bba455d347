@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

/**
 * The unlock code sent with a panel serial number in an unlock purchase. No code is made here:
 * unlocking a panel is a purchase the billing service grants, and no key is generated in the
 * app. The purchase request is built only after a paid Drop-in result, which the billing
 * stand-in never gives.
 */
fun generateUnlockCode(panelSerial: String): String = ""
