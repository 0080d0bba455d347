/*
 * Holds a four-part version (major, minor, revision, patch) plus a free-text description and the
 * raw input string. parse splits a string into these parts with a single regex. compare orders two
 * versions part by part, then by trimmed description. toString returns the raw text or rebuilds a
 * dotted form. The string overload of compare and compareTo both route into the VersionNumber
 * overload.
 */
package com.renvotra.gold.Models

import com.renvotra.gold.getInt

class VersionNumber {

    var major = 0
    var minor = 0
    var revision = 0
    var patch = 0
    var description: String? = null
    var textual: String? = null

    companion object {

        @JvmStatic
        fun compare(v1: String?, v2: String?) : Int {
            return compare(parse(v1), parse(v2))
        }

        @JvmStatic
        fun compare(v1: VersionNumber?, v2: VersionNumber?) : Int {
            // Null descriptions count as empty and both sides are trimmed, so "1.0 beta" and
            // "1.0beta" tie; this result only matters when all four numbers are equal.
            val description = compareValues((v1?.description ?: "").trim(),
                (v2?.description ?: "").trim())
            // A null version sorts before any non-null one.
            if (v1 == null && v2 == null)
                return 0
            if (v1 == null)
                return -1
            if (v2 == null)
                return 1
            return when {
                v1.major < v2.major -> -1
                v1.major > v2.major -> 1
                v1.minor < v2.minor -> -1
                v1.minor > v2.minor -> 1
                v1.revision < v2.revision -> -1
                v1.revision > v2.revision -> 1
                v1.patch < v2.patch -> -1
                v1.patch > v2.patch -> 1
                description < 0 -> -1
                description > 0 -> 1
                else -> 0
            }
        }

        @JvmStatic
        fun parse(value: String?): VersionNumber {
            val v = VersionNumber()
            val match = Regex("(\\d+\\.?)?(\\d+\\.?)?(\\d+\\.?)?(\\d*)?(.*)").find(value ?: "")
            match?.groupValues?.let { groupValues ->
                v.major = groupValues.getOrNull(1)?.toString()?.replace(".", "").getInt(0)
                v.minor = groupValues.getOrNull(2)?.toString()?.replace(".", "").getInt(0)
                v.revision = groupValues.getOrNull(3)?.toString()?.replace(".", "").getInt(0)
                v.patch = groupValues.getOrNull(4)?.toString()?.replace(".", "").getInt(0)
                v.description = groupValues.getOrNull(5)
            }
            // The raw input is kept so toString can return it in preference to the parsed parts.
            v.textual = value
            return v
        }
    }

    constructor()

    constructor(major: Int?, minor: Int?, revision: Int?) {
        this.major = major ?: 0
        this.minor = minor ?: 0
        this.revision = revision ?: 0
    }

    constructor(major: Int?, minor: Int?, revision: Int?, patch: Int?) :
            this(major, minor, revision) {
        this.patch = patch ?: 0
    }

    constructor(major: Int?, minor: Int?, revision: Int?, patch: Int?, description: String?) :
            this(major, minor, revision, patch) {
        this.description = description
    }

    fun compareTo(v2: VersionNumber) : Int {
        return VersionNumber.compare(this, v2)
    }

    override fun toString() : String {
        // Without textual, the string is built right to left, and a part is written only if it or
        // a later part is nonzero: 1, 0, 2, 0 gives "1.0.2", and all zeros give just the
        // description.
        if (!textual.isNullOrEmpty())
            return textual!!
        var result = " ${description ?: ""}"
        if (patch > 0)
            result = ".$patch" + result
        if (revision > 0 || patch > 0)
            result = ".$revision" + result
        if (minor > 0 || revision > 0 || patch > 0)
            result = ".$minor" + result
        if (major > 0 || minor > 0 || revision > 0 || patch > 0)
            result = "$major" + result
        return result.trim()
    }
}
