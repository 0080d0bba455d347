/*
 * Wraps one JSON Enabled flag; the empty constructor leaves it false, and the other sets it.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class StatusObject extends BasicConvertibleObject {

  @SerializedName("Enabled")
  @Nullable
  public boolean enabled;

  public StatusObject() {
  }

  public StatusObject(boolean enabled) {
    this.enabled = enabled;
  }
}
