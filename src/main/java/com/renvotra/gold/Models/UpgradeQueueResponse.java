/*
 * Parsed reply to an upgrade-queue request. isSuccess is true only when a response is present,
 * connected is true and server_result equals "upgrade_process_in_progress" ignoring case; the
 * error field plays no part in it.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class UpgradeQueueResponse extends BasicConvertibleObject {

    @SerializedName("error")
    @Nullable
    public String error;
    @SerializedName("response")
    @Nullable
    public Response response;

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }

    public static class Response extends BasicConvertibleObject {
        @SerializedName("server_result")
        @Nullable
        public String serverResult;
        /**
         * A primitive can't be null, so a missing connected value reads as false and isSuccess
         * fails.
         */
        @SerializedName("connected")
        @Nullable
        public boolean connected;

        public boolean isSuccess() {
            return serverResult != null && connected && serverResult.equalsIgnoreCase("upgrade_process_in_progress");
        }
    }
}
