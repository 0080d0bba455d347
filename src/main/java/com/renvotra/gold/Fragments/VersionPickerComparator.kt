/*
 * Orders ModuleVersion entries by their version strings through VersionNumber.compare, passing a
 * null entry on as a null version.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.ModuleVersion
import com.renvotra.gold.Models.VersionNumber

object VersionPickerComparator : Comparator<ModuleVersion> {
    override fun compare(o1: ModuleVersion?, o2: ModuleVersion?): Int {
        return VersionNumber.compare(o1?.version, o2?.version)
    }
}
