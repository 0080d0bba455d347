/*
 * Response holder whose only content is the area list read from the "Areas" key.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class GetAreasResponse extends BasicConvertibleObject {

    @Nullable
    @SerializedName("Areas")
    public ArrayList<Area> areas;
}
