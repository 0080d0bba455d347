/*
 * Gson reads a camera login reply into two parts: the account's numeric type and subtype, and a
 * module assignment. The assignment pairs one zone with a list of areas, and both use the same
 * Zone id-and-label record.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CameraLoginResponse extends BasicConvertibleObject{

    public static class Module extends BasicConvertibleObject {

        public static class Zone extends BasicConvertibleObject {

            @SerializedName("Id")
            public int id;

            @SerializedName("Label")
            public String label;

        }

        public static class Assignment extends BasicConvertibleObject {

            @SerializedName("Zone")
            public Zone zone;

            @SerializedName("Areas")
            public ArrayList<Zone> areas;

        }

        @SerializedName("Assignment")
        public Assignment assignment;
    }

    /**
     * This is separate from CameraGetConfigResponse.Account; here only the two profile numbers are
     * read.
     */
    public static class Account extends BasicConvertibleObject {

        @SerializedName("Type")
        public int type;

        @SerializedName("SubType")
        public int subtype;
    }

    @SerializedName("Account")
    public Account account;

    @SerializedName("Module")
    public Module module;

}
