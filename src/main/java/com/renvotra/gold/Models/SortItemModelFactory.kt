/*
 * Builds sort option models for each InstallerFilterType. Each model uses the enum ordinal as its
 * id, a translated label as its text, and starts unselected. Callers can pass either the enum
 * constant or its index.
 */
package com.renvotra.gold.Models

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.installerAccess.siteList.InstallerFilterType

class SortItemModelFactory {
    companion object {

        @JvmStatic
        fun get(typeIndex: Int): SortItemModel {
            // Negative or too-large indexes fall back to the first constant. For example, index 7
            // against the four constants yields values()[0], the same model as index 0.
            return get(InstallerFilterType.values().getOrNull(typeIndex) ?: InstallerFilterType.values()[0])
        }

        @JvmStatic
        fun get(type: InstallerFilterType): SortItemModel {
            // The when is exhaustive over the enum, so adding a constant needs a new branch here.
            // Because each id is the ordinal, reordering the constants changes the ids.
            return when(type) {
                InstallerFilterType.FILTER_FIRST_ADD_ID -> SortItemModel(
                    type.ordinal,
                    TranslationManager.getString(R.string.first_add),
                    false
                )

                InstallerFilterType.FILTER_LAST_ADD_ID -> SortItemModel(
                    type.ordinal,
                    TranslationManager.getString(R.string.last_added),
                    false
                )

                InstallerFilterType.FILTER_ALPHABET_ID -> SortItemModel(
                    type.ordinal,
                    TranslationManager.getString(R.string.a_to_z),
                    false
                )

                InstallerFilterType.FILTER_REVERSE_ALPHABET_ID -> SortItemModel(
                    type.ordinal,
                    TranslationManager.getString(R.string.z_to_a),
                    false
                )
            }
        }
    }
}
