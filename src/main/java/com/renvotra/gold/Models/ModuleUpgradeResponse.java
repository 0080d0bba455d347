/*
 * Gson result of a module upgrade request; the JSON key error fills message.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class ModuleUpgradeResponse extends BasicConvertibleObject {
    @SerializedName("success")
    public boolean success;

    @SerializedName("error")
    public String message;
}
