/*
 * Holds one site's label, serial and module list, read from the JSON keys label, sn and
 * site_modules. Both constructors start moduleList as an empty list.
 */
package com.renvotra.gold.Activities.installer_access

import com.google.gson.annotations.SerializedName
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5Site

class InstallerAccessSite: BasicConvertibleObject {

    @SerializedName("label")
    var label: String? = null

    @SerializedName("sn")
    var serial: String? = null

    @SerializedName("site_modules")
    var moduleList: ArrayList<V5Site.Module>?


    constructor() {
        moduleList = arrayListOf()
    }

    constructor(label: String?, serial: String?) : this() {
        this.label = label
        this.serial = serial
    }
}
