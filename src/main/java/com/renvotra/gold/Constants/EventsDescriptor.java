/*
 * Turns a panel event group, given as two hex digits, into a display name. It looks the group up
 * in a fixed table and falls back to a hex label or to the raw input.
 */
package com.renvotra.gold.Constants;

import android.content.Context;

import java.util.Locale;

/**
 * Names the panel event groups (two hex digits) reported in event records.
 */
public class EventsDescriptor {

    /**
     * Indexed by group number: "00" is "Zone OK", "0A" (10) is "Arming with user code", and the
     * last of the 65 entries, "40" (64), is "PGM deactivation".
     */
    private static final String[] GROUPS = {
            "Zone OK", "Zone open", "Zone tampered", "Zone in fire loop trouble", "Non-reportable event",
            "User code entered on keypad", "User/card access on door", "Bypass programming access",
            "TX delay zone alarm", "Arming with master", "Arming with user code", "Arming with keyswitch",
            "Special arming", "Disarm with master", "Disarm with user code", "Disarm with keyswitch",
            "Disarm after alarm with master", "Disarm after alarm with user code",
            "Disarm after alarm with keyswitch", "Alarm cancelled with master", "Alarm cancelled with user code",
            "Alarm cancelled with keyswitch", "Special disarm", "Zone bypassed", "Zone in alarm", "Fire alarm",
            "Zone alarm restore", "Fire alarm restore", "Early to disarm", "Late to disarm", "Special alarm",
            "Duress alarm", "Zone shutdown", "Zone tamper", "Zone tamper restore", "Special tamper",
            "Trouble", "Trouble restore", "Module trouble", "Module trouble restore", "Fail to communicate",
            "Low battery on zone", "Zone supervision trouble", "Low battery on zone restored",
            "Zone supervision trouble restored", "Special event", "Early to arm", "Late to arm",
            "Utility key", "Request for exit", "Access denied", "Door left open alarm", "Door forced alarm",
            "Door left open restore", "Door forced open restore", "Intellizone triggered", "Zone excluded",
            "Zone went back to arm status", "Zone excluded restore", "Module tamper", "Module tamper restore",
            "Remote control access", "Special remote control", "PGM activation", "PGM deactivation"};

    /**
     * @param groupHex  the event group as two hex digits ("0A")
     * @param panelType the first byte of the panel serial (0x03-0x07 EVO, 0x20-0x45 MG/SP)
     */
    public static String returnDisplayResult(String groupHex, int panelType, Context context) {
        int group;
        try {
            // A null or non-hex input such as "ZZ" throws here, and the catch returns that input
            // unchanged instead of a name.
            group = Integer.parseInt(groupHex, 16);
        } catch (Exception e) {
            return groupHex;
        }
        // The lower bound rejects negative values, which parseInt accepts when the text has a
        // leading minus sign.
        if (group >= 0 && group < GROUPS.length) {
            return GROUPS[group];
        }
        // Groups past the table get a label instead: "41" (65) becomes "Event 41".
        return String.format(Locale.US, "Event %02X", group);
    }
}
