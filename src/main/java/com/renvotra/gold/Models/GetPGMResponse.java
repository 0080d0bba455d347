/*
 * Response holder for the PGM list read from the "Pgms" key.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPGMResponse extends BasicConvertibleObject {
    @SerializedName("Pgms")
    public ArrayList<PgmFromCameraModel> pgms;
}
