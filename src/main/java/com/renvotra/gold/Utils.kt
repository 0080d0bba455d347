@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.InputFilter
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.WindowManager
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.IllegalFormatException
import java.util.Locale

/**
 * Formats with the user's locale when [localized] is set, else with English digits and signs. A
 * format whose placeholders don't fit the arguments (a translation slip) comes back as it is.
 */
fun stringFormat(localized: Boolean, format: String?, vararg args: Any?): String =
    stringFormat(if (localized) Locale.getDefault() else Locale.ENGLISH, format, *args)

fun stringFormat(locale: Locale, format: String?, vararg args: Any?): String {
    if (format == null) return ""
    return try {
        String.format(locale, format, *args)
    } catch (e: IllegalFormatException) {
        format
    }
}

fun stringFormat(format: String?, vararg args: Any?): String = stringFormat(false, format, *args)

@JvmName("stringFormatOf")
fun String?.stringFormat(vararg args: Any?): String = com.renvotra.gold.stringFormat(false, this, *args)

/** The text, or "" for null (called as getNotNull(text); the String?.getNotNull() form stands beside). */
@JvmName("getNotNullOf")
fun getNotNull(text: String?): String = text ?: ""

/** Deletes a file, or a folder with everything in it; true when nothing is left. */
fun deleteFile(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

@JvmName("deleteFileOf")
fun File?.deleteFile(): Boolean = deleteFile(this)

@Throws(IOException::class)
fun copyFile(input: InputStream, output: OutputStream) {
    input.copyTo(output)
}

/** The whole text of an asset file, or null when it can't be read. */
fun getStringFromAssetFile(context: Context, fileName: String): String? = try {
    context.assets.open(fileName).bufferedReader().use { it.readText() }
} catch (e: IOException) {
    null
}

private val IP_ADDRESS = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")
private val DOMAIN_NAME = Regex("^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$")
private const val SITE_NAME_BLOCKED_CHARACTERS = "_{}[]#%^*+=\\|~<>?!@$&'/,()-;\"•¥€£:”.₪״"

/** A dotted IPv4 address, each part 0 to 255. */
fun isValidIpAddress(address: String?): Boolean = address != null && IP_ADDRESS.matches(address)

@JvmName("isValidIpAddressOf")
fun String?.isValidIpAddress(): Boolean = isValidIpAddress(this)

/** A host name such as "panel.example.com": dot-separated labels ending in a letters-only one. */
fun isValidIDomainName(name: String?): Boolean = name != null && DOMAIN_NAME.matches(name)

@JvmName("isValidIDomainNameOf")
fun String?.isValidIDomainName(): Boolean = isValidIDomainName(this)

fun isValidPort(port: Int): Boolean = port in 1..65535

@JvmName("isValidPortOf")
fun Int.isValidPort(): Boolean = isValidPort(this)

/** A panel serial number is eight hexadecimal digits. */
fun isValidPanelSerial(serial: String?): Boolean = serial != null && serial.length == 8 && isHex(serial)

@JvmName("isValidPanelSerialOf")
fun String?.isValidPanelSerial(): Boolean = isValidPanelSerial(this)

val String?.isValidPanelSerial: Boolean
    @JvmName("isValidPanelSerialValue") get() = com.renvotra.gold.isValidPanelSerial(this)

fun isHex(text: String?): Boolean = !text.isNullOrEmpty() && text.all { Character.digit(it, 16) >= 0 }

/** A site id the server takes: not blank and none of the characters the site id fields strip. */
fun CharSequence?.isValidSiteName(): Boolean =
    !isNullOrBlank() && none { SITE_NAME_BLOCKED_CHARACTERS.indexOf(it) >= 0 }

fun CharSequence?.isValidEmail(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** The given filters with [filter] added at the end. */
fun addInputFilter(filters: Array<InputFilter>?, filter: InputFilter): Array<InputFilter> =
    (filters ?: arrayOf()) + filter

@JvmName("addInputFilterOf")
fun Array<InputFilter>?.addInputFilter(filter: InputFilter): Array<InputFilter> = addInputFilter(this, filter)

/** True when every word of [search] occurs in the text. */
fun String.matchSearch(search: String, ignoreCase: Boolean): Boolean =
    search.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.all { contains(it, ignoreCase) }

/** Resources of this context as they read in [locale], whatever the app's language. */
fun Context.getLocalizedResources(locale: Locale): Resources {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return createConfigurationContext(configuration).resources
}

fun openAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun openPlayStore(context: Context, packageName: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (intent.resolveActivity(context.packageManager) == null) {
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
    }
    context.startActivity(intent)
}

fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase() } }

fun getScreenSize(context: Context): DisplayMetrics {
    val metrics = DisplayMetrics()
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
    return metrics
}

/** A time in milliseconds written with [pattern]; "" when there is no time. */
fun getFormattedDate(time: Long?, pattern: String): String =
    if (time == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(time)

@JvmName("getFormattedDateOf")
fun Long.getFormattedDate(pattern: String): String = getFormattedDate(this, pattern)

/** The time in milliseconds that [date] names in [pattern], or 0 when it can't be read. */
fun getTimestampFromDate(date: String?, pattern: String): Long = try {
    SimpleDateFormat(pattern, Locale.ENGLISH).parse(date ?: "")?.time ?: 0L
} catch (e: Exception) {
    0L
}

@Suppress("DEPRECATION")
fun isWifiConnected(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = manager.activeNetworkInfo
    return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
}

/** "#RGB" and "#ARGB" colour values written out in full, the form Color.parseColor reads. */
fun convertToParsableColor(color: String): String {
    if (color.startsWith("#") && (color.length == 4 || color.length == 5)) {
        return "#" + color.substring(1).map { "$it$it" }.joinToString("")
    }
    return color
}

@JvmName("convertToParsableColorOf")
fun String.convertToParsableColor(): String = convertToParsableColor(this)

/** A byte count as "512 B", "1.5 KB", "3.2 MB" and so on. */
fun getReadableFileSize(size: Long): String {
    if (size <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    val group = minOf((Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt(), units.size - 1)
    return String.format(Locale.ENGLISH, "%.1f %s", size / Math.pow(1024.0, group.toDouble()), units[group])
        .replace(".0 ", " ")
}

fun max(vararg values: Int): Int = values.maxOrNull() ?: 0
