/*
 * Reads a panel upgrade reply whose "response" object carries a connected flag, an error and a
 * server result. isSuccess depends only on connected, and getMessage forwards to the nested
 * object; when response is missing they return false and null.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class PanelUpgradeResponse extends BasicConvertibleObject
{
    @SerializedName("response")
    @Nullable
    public Response response;

    public String getMessage()
    {
        return response != null ? response.getMessage() : null;
    }

    public boolean isSuccess()
    {
        return response != null && response.connected;
    }


    static class Response extends BasicConvertibleObject
    {
        @SerializedName("server_result")
        @Nullable
        public String serverResult;

        @SerializedName("connected")
        @Nullable
        public boolean connected;

        @SerializedName("error")
        @Nullable
        public String error;

        /**
         * Returns the error if there is one, otherwise the server result.
         * @return A message to be displayed to the user.
         */
        public String getMessage()
        {
            // TextUtils.isEmpty treats null and "" the same, so an empty error falls through to
            // serverResult.
            return !TextUtils.isEmpty(error) ? error : serverResult;
        }

    }
}
