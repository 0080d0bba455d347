/*
 * Checks that labels convert between the panel's byte form and text, and that event descriptors
 * name hex group codes; it runs under plain JUnit with no Android sandbox.
 */
package com.renvotra.gold;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renvotra.gold.Constants.EventsDescriptor;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Labels as the panel stores them (16 padded bytes in the panel's language) and event names. */
public class PanelLabelsTest {

    @Test
    public void labelsLoseTheirPaddingAndKeepTheirLanguage() {
        PNLanguageUtilNew english = new PNLanguageUtilNew(0);
        // Trailing spaces and zero bytes that pad a label are dropped, and a null array gives the
        // empty string.
        assertEquals("Back door", english.GetString("Back door       ".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("Hall", english.GetString(new byte[]{'H', 'a', 'l', 'l', 0, 0}));
        assertEquals("", english.GetString(null));
        assertArrayEquals("Garage".getBytes(StandardCharsets.US_ASCII), english.GetBytes("Garage"));
        PNLanguageUtilNew german = new PNLanguageUtilNew(7);
        // With language 7, a label holding a non-ASCII letter comes back unchanged from GetBytes
        // then GetString.
        assertEquals("Küche", german.GetString(german.GetBytes("Küche")));
    }

    @Test
    public void eventGroupsAreNamedByTheirHexCode() {
        assertEquals("Arming with user code", EventsDescriptor.returnDisplayResult("0A", 0x29, null));
        assertEquals("Zone bypassed", EventsDescriptor.returnDisplayResult("17", 0x05, null));
        // A code with no name of its own falls back to "Event" followed by the code as given.
        assertEquals("Event 7F", EventsDescriptor.returnDisplayResult("7F", 0x29, null));
    }
}
