/*
 * Gson-mapped user record read from the keys Id, SubType, Type and Label; getUserID and
 * getUserLabel are plain aliases for the id and label fields.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class EnabledCPUser extends BasicConvertibleObject {
    @SerializedName("Id")
    @Nullable
    public int id;

    @SerializedName("SubType")
    @Nullable
    public int subtype;

    @SerializedName("Type")
    @Nullable
    public int type;

    @SerializedName("Label")
    @Nullable
    public String label;

    public int getUserID() {
        return id;
    }

    public void setUserID(int userID) {
        this.id = userID;
    }

    public String getUserLabel() {
        return label;
    }

    public void setUserLabel(String userLabel) {
        this.label = userLabel;
    }
}
