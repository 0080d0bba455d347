/*
 * Offers a text-logging method whose body does nothing with its input.
 */
package com.renvotra.gold;

public class DebugFileLogger {

    public void append2Log(String text) {
    }

}
