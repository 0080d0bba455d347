/*
 * Declares an empty model type with no fields or methods.
 */
package com.renvotra.gold.Models;

public class GlobalNetworkSettingsModel {
}
