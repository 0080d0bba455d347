/*
 * Holds a zone's label and number, set through the constructor or the setters; the no-argument
 * constructor leaves the label null and the number 0.
 */
package com.renvotra.gold.Models;

public class ZoneModelFromServer {

    String ZoneLabel;
    int ZoneNumber;

    public ZoneModelFromServer() {
    }

    public ZoneModelFromServer(String ZoneLabel, int ZoneNumber) {
        this.ZoneLabel = ZoneLabel;
        this.ZoneNumber = ZoneNumber;
    }

    public String getZoneLabel() {
        return ZoneLabel;
    }

    public void setZoneLabel(String ZoneLabel) {
        this.ZoneLabel = ZoneLabel;
    }

    public int getZoneNumber() {
        return ZoneNumber;
    }

    public void setZoneNumber(int ZoneNumber) {
        this.ZoneNumber = ZoneNumber;
    }
}
