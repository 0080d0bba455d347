/*
 * Declares an empty class with no fields or methods.
 */
package com.renvotra.gold.Models;

public class pgmModel {
}
