/*
 * Gson-mapped installer record made of a hash, dealer contact info and an optional encoded image.
 * The dealer email serves both as the validity test and as the preferences key.
 */
package com.renvotra.gold.Models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.UtilsKt;

public class Installer extends BasicConvertibleObject {

    @SerializedName("hash")
    public String hash;

    @SerializedName("dealerinfo")
    public DealerInfo info;

    @SerializedName("image")
    public DealerImage image;

    /**
     * Falls back to "" when info or its email is null; an empty email passes through as is.
     */
    public String getPreferencesKey() {
        return info != null && info.email != null ? info.email : "";
    }

    public boolean isValid() {
        return info != null && !TextUtils.isEmpty(info.email);
    }

    public Bitmap getImage() {
        return image != null ? image.getBitmap() : null;
    }

    public class DealerInfo {
        @SerializedName("name")
        public String name;

        @SerializedName("email")
        public String email;

        @SerializedName("phone")
        public String phone;

        @SerializedName("monitorPhone")
        public String monitorPhone;
    }

    public class DealerImage {

        @SerializedName("type")
        public String type;

        @SerializedName("filename")
        public String filename;

        @SerializedName("data")
        public String data;

        /**
         * Null when there is no data; otherwise the string is decoded by UtilsKt.stringToBitMap.
         */
        public Bitmap getBitmap() {
            return data != null ? UtilsKt.stringToBitMap(data) : null;
        }
    }

}
