/*
 * Static helper that passes byte-array range copies straight to Arrays.copyOfRange.
 */
package com.renvotra.gold;

public class ArraysEx {
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return java.util.Arrays.copyOfRange(original, from, to);
    }
}
