@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import android.content.Context
import java.io.File

/** The text, or "" for null. */
fun String?.getNotNull(): String = this ?: ""

/** The text as a whole number (surrounding blanks ignored), or [default] when it is none. */
fun String?.getInt(default: Int): Int = this?.trim()?.toIntOrNull() ?: default

/** Writes [contents] to [file], making its folder first; false when that fails. */
fun writeToFile(context: Context, file: File, contents: String): Boolean {
    return try {
        file.parentFile?.mkdirs()
        file.writeText(contents)
        true
    } catch (e: Exception) {
        false
    }
}
