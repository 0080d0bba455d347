/*
 * Holds one row of a module-upgrade list: the itemType code, taken from the companion constants,
 * decides how the row is read, while module is an untyped payload and the remaining fields carry
 * display, image and version state.
 */
package com.renvotra.gold.Models

import android.graphics.Bitmap

class ModuleUpgradeListItem(var itemType: Int = 0,
                            var module: Any? = null,
                            var label: String? = null) {
    companion object {
        const val ITEM_TYPE_SECTION_HEADER = 1
        const val ITEM_TYPE_MODULE = 2
        const val ITEM_TYPE_MODULE_IN_UPGRADE = 3
        const val ITEM_TYPE_MODULE_UPGRADE_FINISHED = 8
        const val ITEM_TYPE_CATEGORY = 4
        const val ITEM_TYPE_UPDATE_ALL = 5
        const val ITEM_TYPE_IMAGE = 6
        const val ITEM_TYPE_MODULE_DETAILS = 7

        // item types for different categories
        const val ITEM_TYPE_CATEGORY_IP = 401
        const val ITEM_TYPE_CATEGORY_PCS = 402
        const val ITEM_TYPE_CATEGORY_PANEL = 403
        const val ITEM_TYPE_CATEGORY_CAMERA_LIST = 404
    }

    var visible = true
    var resourceId : Int = 0
    var bitmap : Bitmap? = null
    var updateStatus : Int = 0
    var updateProgress : Int = 0
    var isLatestVersion : Boolean? = null
    var version : String? = null
}
