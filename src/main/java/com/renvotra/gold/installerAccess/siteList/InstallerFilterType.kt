/*
 * Sort choices for the site list, matched to the saved value by ordinal, so order matters.
 */
package com.renvotra.gold.installerAccess.siteList

enum class InstallerFilterType {
    FILTER_FIRST_ADD_ID,
    FILTER_LAST_ADD_ID,
    FILTER_ALPHABET_ID,
    FILTER_REVERSE_ALPHABET_ID,
}
