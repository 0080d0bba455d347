/*
 * Holds the data for one row of an installer list: an item type, up to three texts, an optional
 * icon, an arrow flag and a free tag. The visibility getters turn each field into View.VISIBLE or
 * View.GONE, so a row shows only what was set. The main text, secondary text and icon can only be
 * set through a constructor, and each constructor fixes the type.
 */
package com.renvotra.gold

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View

import com.renvotra.ApplicationController

class InstallerListItem {

    /**
     * Set to one of the TYPE_ constants. The values 0 to 3 come from the convenience constructors,
     * and the 101 to 120 values only from the two constructors that take an explicit type.
     */
    private var type: Int = 0
    private var showArrow: Boolean = false

    var mainText: String? = null
    private set

    var secondaryText: String? = null
    private  set

    var icon: Drawable? = null
    private set

    var detailsText: String? = null

    var tag: Any? = null

    val itemType: Int
        get() = type

    fun showArrow(): Boolean {
        return showArrow
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one hides the main text.
     */
    val mainTextVisibility: Int
        get() = if (TextUtils.isEmpty(mainText)) View.GONE else View.VISIBLE


    val iconVisibility: Int
        get() = if (icon == null) View.GONE else View.VISIBLE

    val secondaryTextVisibility: Int
        get() = if (TextUtils.isEmpty(secondaryText)) View.GONE else View.VISIBLE

    val detailsTextVisibility: Int
        get() = if (TextUtils.isEmpty(detailsText)) View.GONE else View.VISIBLE

    val disclosureVisibility: Int
        get() = if (showArrow) View.VISIBLE else View.GONE

    constructor(type_: Int, text: String?, secondText: String?, icon_: Drawable?, show_arrow: Boolean) {
        type = type_
        mainText = text
        icon = icon_
        showArrow = show_arrow
        secondaryText = secondText
    }

    constructor(type_: Int, text: String?, secondText: String?, iconRes: Int, show_arrow: Boolean) {
        type = type_
        mainText = text
        // Resource id 0 means "no icon": icon stays null, so iconVisibility returns GONE.
        if (iconRes != 0) {
            icon = ApplicationController.getInstance().resources.getDrawable(iconRes)
        }
        showArrow = show_arrow
        secondaryText = secondText
    }

    /**
     * Header, text-only and icon rows all get showArrow true, so disclosureVisibility is VISIBLE
     * for them.
     */
    constructor(text: String, header: Int) {
        type = TYPE_HEADER
        mainText = text
        showArrow = true
    }

    constructor(text: String?) {
        type = TYPE_TEXT_ONLY
        mainText = text
        showArrow = true
    }

    constructor(text: String?, icon: Drawable?) {
        type = TYPE_WITH_ICON
        mainText = text
        showArrow = true
        this.icon = icon
    }

    /**
     * Unlike the header, text-only and icon constructors, this one leaves the arrow to the caller.
     */
    constructor(text: String?, secondText: String?, show_arrow: Boolean) {
        type = TYPE_WITH_SECOND_TEXT
        mainText = text
        showArrow = show_arrow
        secondaryText = secondText
    }



    companion object {

        const val TYPE_HEADER = 0
        const val TYPE_TEXT_ONLY = 2
        const val TYPE_WITH_ICON = 1
        const val TYPE_WITH_SECOND_TEXT = 3


        /**
         * Feature-row types, passed in through the explicit-type constructors rather than chosen
         * by one.
         */
        const val TYPE_PANEL_PROGRAMMING = 101
        const val TYPE_CAMERA_PROGRAMMING = 102
        const val TYPE_MODULES_PROGRAMMING = 103
        const val TYPE_PANEL_EVENT_LOG = 104
        const val TYPE_SITE_DETAILS = 105
        const val TYPE_INSTALLER_SETUP = 106
        const val TYPE_MODULE_RESET = 107
        const val TYPE_MODULE_UPDATE = 108
        const val TYPE_MODULE_LOGS = 109

        const val TYPE_AREA_LIST = 110
        const val TYPE_ZONE_LIST = 111
        const val TYPE_PGM_LIST = 112
        const val TYPE_ACCESS_LIST = 113
        const val TYPE_AREA_ITEM = 114
        const val TYPE_ZONE_ITEM = 115
        const val TYPE_CONFIG_PGM_ITEM = 116
        const val TYPE_PGM_ITEM = 117
        const val TYPE_ACCESS_ITEM = 118
        const val TYPE_MODULE_CONFIGURATION_LIST = 119
        const val TYPE_MODULE_CONFIGURATION = 120

    }

}
