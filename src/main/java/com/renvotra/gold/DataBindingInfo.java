/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvotra.gold;

public class DataBindingInfo {

}
