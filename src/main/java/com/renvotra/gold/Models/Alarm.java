/*
 * Gson-mapped flags for an alarm, used both for an area's current alarm and for its panic options.
 * A primitive cannot hold null, so a key missing from the JSON leaves its flag false.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class Alarm extends BasicConvertibleObject {
    @SerializedName("Steady")
    @Nullable
    public boolean steady;

    @SerializedName("Silent")
    @Nullable
    public boolean silent;

    @SerializedName("Medical")
    @Nullable
    public boolean medical;

    @SerializedName("Emergency")
    @Nullable
    public boolean emergency;

    @SerializedName("Fire")
    @Nullable
    public boolean fire;
}
