@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5Site

/** The panel serial a site's cloud data (a V5Site as JSON) names, or null when the data doesn't parse. */
fun extractPanelSerial(swanData: String?): String? =
    BasicConvertibleObject.fromJSON(swanData, V5Site::class.java)?.readPanelSerial()

@JvmName("extractPanelSerialOf")
fun String?.extractPanelSerial(): String? = extractPanelSerial(this)

/** The panel firmware version a site's cloud data names, or null when the data doesn't parse. */
fun extractPanelVersion(swanData: String?): String? =
    BasicConvertibleObject.fromJSON(swanData, V5Site::class.java)?.panelVersion

/** The panel model its serial number's first two digits tell (as PNNeware reads them), "" when unknown. */
fun getPanelType(panelSerial: String?): String =
    PANEL_TYPE_BY_SERIAL_PREFIX[panelSerial?.take(2)?.lowercase()] ?: ""

@JvmName("getPanelTypeOf")
fun String?.getPanelType(): String = getPanelType(this)

private val PANEL_TYPE_BY_SERIAL_PREFIX = mapOf(
    "03" to "EVO48", "04" to "EVO96", "05" to "EVO192", "07" to "EVOHD",
    "31" to "SP4000", "20" to "MG5000", "21" to "MG5050", "28" to "SP5500",
    "29" to "SP6000", "45" to "SP65", "2a" to "SP7000")

/** The picture a Base64 text holds (an installer's logo), or null when it is no image. */
fun stringToBitMap(encoded: String): android.graphics.Bitmap? {
    val bytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT)
    return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
