/*
 * Declares a public class that has no fields or methods.
 */
package com.renvotra.gold;

public class Crypto {
}
