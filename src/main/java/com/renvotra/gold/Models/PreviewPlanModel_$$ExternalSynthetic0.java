/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvotra.gold.Models;

public class PreviewPlanModel_$$ExternalSynthetic0 {}
