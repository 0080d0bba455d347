/*
 * Maps software update JSON: Version, Link and WhatsNew strings, each left null when missing.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class SoftwareUpdateInfo extends BasicConvertibleObject {

  @Nullable
  @SerializedName(value = "Version")
  public String version;

  @Nullable
  @SerializedName(value = "Link")
  public String url;

  @Nullable
  @SerializedName(value = "WhatsNew")
  public String whatsNew;
}
