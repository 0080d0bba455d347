/*
 * Gson model of a migration query result: a flag saying whether something exists, plus optional
 * connection and details objects. SerializedName maps JSON keys such as panel_serial and
 * date_created onto the Java fields, while exists, connection and details are matched by their
 * field names.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class MigrationResponse extends BasicConvertibleObject{

    /**
     * A primitive boolean, so a missing key reads as false rather than null.
     */
    @Nullable
    public boolean exists;

    @Nullable
    public Connection connection;

    @Nullable
    public Details details;

    public static class Details extends BasicConvertibleObject {

        @Nullable
        @SerializedName("serial")
        public String serial;

        @Nullable
        @SerializedName("panel_serial")
        public String panelSerial;

        @Nullable
        @SerializedName("date_created")
        public String createdDate;

        @Nullable
        @SerializedName("ip")
        public String ip;

        @Nullable
        @SerializedName("mac")
        public String mac;

        /**
         * An int, so it reads as 0 when the key is absent.
         */
        @Nullable
        @SerializedName("swport")
        public int swport;
    }

    public static class Connection extends BasicConvertibleObject {
        @Nullable
        @SerializedName("error")
        public String error;

        @Nullable
        @SerializedName("serial")
        public String serial;

        @Nullable
        @SerializedName("panel_serial")
        public String panelSerial;

        /**
         * Like the other boolean flags in Connection, a missing key reads as false.
         */
        @Nullable
        @SerializedName("connected")
        public boolean connected;

        @Nullable
        @SerializedName("master")
        public boolean master;

        @Nullable
        @SerializedName("login")
        public boolean login;

        @Nullable
        @SerializedName("panel_type")
        public String panelType;

        @Nullable
        @SerializedName("disarm")
        public boolean disarm;
    }
}
