/*
 * Orders pushes by internalId descending, then by time descending, with null entries first.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.PushModel

import java.util.Comparator

internal object InternalIdDateComparator : Comparator<PushModel> {
    override fun compare(lhs: PushModel?, rhs: PushModel?): Int {
        if (lhs == null && rhs == null) return 0
        if (lhs != null && rhs == null) return 1
        if (lhs == null && rhs != null) return -1
        // internalId 7 against 3 gives -1, so 7 sorts first.
        return if (lhs?.internalId!! > rhs?.internalId!!) -1 else if (lhs?.internalId!! < rhs?.internalId!!) 1
            else rhs?.time?.compareTo(lhs?.time) ?: 0
    }

}
