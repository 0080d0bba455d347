/*
 * Declares read access to a label, a status code, a bypass count, alarm flags and zone lists held
 * in copy-on-write lists, which callers can iterate while other threads change them.
 */
package com.renvotra.gold.Interfaces;

import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

public interface IInfo {

    String getLabel();

    int systemStatus();

    int zoneBypassCount();

    boolean inAlarm();

    boolean wasInAlarm();

    CopyOnWriteArrayList<Zone> zones();

    CopyOnWriteArrayList<Zone> openedZones();

    CopyOnWriteArrayList<Zone> closedZones();
}
