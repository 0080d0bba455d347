/*
 * Carries a single integer ringtones version, inheriting the rest from BasicConvertibleObject.
 */
package com.renvotra.gold.Models;

public class RingtonesVersion extends BasicConvertibleObject {

  public int version;
}
