/*
 * Records when an update happened and for which app version. get() stamps the current time in
 * epoch milliseconds with the fixed version "2.7.7", which TranslationList stores after saving its
 * index.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class UpdateReference extends BasicConvertibleObject {
    @SerializedName("date")
    public long date;
    @SerializedName("version")
    public String version;

    public UpdateReference() {
    }

    public UpdateReference(long date, String version) {
        this.date = date;
        this.version = version;
    }

    public static UpdateReference get() {
        return new UpdateReference(Calendar.getInstance().getTimeInMillis(), "2.7.7");
    }
}
