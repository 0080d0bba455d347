@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import com.renvotra.gold.Interfaces.IPanel
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads bytes [from, to) (at most four) as an unsigned number in the given byte order. */
fun byteArrayToInt(data: ByteArray, from: Int, to: Int, order: ByteOrder): Int {
    var value = 0
    for (i in 0 until to - from) {
        val b = data[if (order == ByteOrder.BIG_ENDIAN) from + i else to - 1 - i].toInt() and 0xFF
        value = (value shl 8) or b
    }
    return value
}

fun bytes(value: Int, order: ByteOrder): ByteArray = ByteBuffer.allocate(4).order(order).putInt(value).array()

fun bytes(value: Short, order: ByteOrder): ByteArray = ByteBuffer.allocate(2).order(order).putShort(value).array()

@JvmName("bytesOfInt")
fun Int.bytes(order: ByteOrder): ByteArray = bytes(this, order)

@JvmName("bytesOfShort")
fun Short.bytes(order: ByteOrder): ByteArray = bytes(this, order)

/** A panel serial as hex digits ("0512ab34") gives one byte per two digits. */
fun serialToByteArray(serial: String?): ByteArray {
    val s = serial?.trim()?.replace(" ", "") ?: return ByteArray(0)
    return ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

@JvmName("serialToByteArrayOf")
fun String?.serialToByteArray(): ByteArray = serialToByteArray(this)

/** User code digits packed two to a byte (BCD), an odd last digit in the high nibble. */
fun userCodeToByteArrayForActionCommand(userCode: String?): ByteArray {
    val digits = userCode?.filter { it.isDigit() } ?: ""
    return ByteArray((digits.length + 1) / 2) {
        val high = digits[it * 2] - '0'
        val low = if (it * 2 + 1 < digits.length) digits[it * 2 + 1] - '0' else 0
        ((high shl 4) or low).toByte()
    }
}

fun panelSupportsPanic(panel: PNPanel?): Boolean = panel is IPanel && (panel as IPanel).supportsPanic()

/** The user's code as the keypad shows it: its digits only. */
fun getDisplayCode(module: PNNeware?, user: PanelUsersModel?): String =
    user?.userCode?.filter { it.isDigit() } ?: ""

/** A user the panel has enabled (its users read says so): enabled and labelled. */
fun isValidPanelUser(module: PNNeware?, user: PanelUsersModel?): Boolean =
    user != null && user.get_cfgUser()?.isEnabled() == true && !user.getUserLabel().isNullOrBlank()
