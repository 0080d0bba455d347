/*
 * Holds one module version entry read from JSON through Gson, with each nullable string field
 * bound to the key in its SerializedName annotation. ModuleVersionResponse filters and picks these
 * entries by type, version and file name.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class ModuleVersion extends BasicConvertibleObject
{
    @SerializedName("Version")
    @Nullable
    public String version;

    @SerializedName("FamilyID")
    @Nullable
    public String familyId;

    @SerializedName("ProcessorID")
    @Nullable
    public String processorId;

    @SerializedName("Url")
    @Nullable
    public String url;

    /**
     * ModuleVersionResponse matches this against a module type, ignoring case, when it selects
     * entries.
     */
    @SerializedName("Type")
    @Nullable
    public String type;

    @SerializedName("Location")
    @Nullable
    public String location;

    @SerializedName("WhatsNew")
    @Nullable
    public String whatsNew;

    @SerializedName("ProductID")
    @Nullable
    public String productId;

    @SerializedName("Directory")
    @Nullable
    public String directory;

    @SerializedName("FileName")
    @Nullable
    public String filename;
}
