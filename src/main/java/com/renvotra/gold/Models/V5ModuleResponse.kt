/*
 * Gson fills moduleList from the module key and inSite from the inSite key. moduleList stays null
 * when the key is absent.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class V5ModuleResponse : BasicConvertibleObject(){

    @SerializedName("module")
    var moduleList:ArrayList<V5Site.Module>? = null

    @SerializedName("inSite")
    var inSite:Boolean? = false

}
