/*
 * Conversions between booleans, ints, shorts and bytes. The ByteBuffer ones use big-endian order.
 */
package com.renvotra.gold.utils

import java.nio.ByteBuffer

fun Boolean.toByte(): Byte = this.toInt().toByte()

fun Int.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(4)
    buffer.putInt(this)
    return buffer.array()
}

/**
 * Reads only the first two bytes, so [1, 2] gives 258. Fewer than two bytes throws
 * BufferUnderflowException.
 */
fun ByteArray.toShort(): Short {
    val buffer = ByteBuffer.wrap(this)
    return buffer.short
}

fun Boolean.toInt() = if (this) 1 else 0
