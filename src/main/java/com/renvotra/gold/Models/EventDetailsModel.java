/*
 * Plain holder for one event row's display text: a label, time strings, area and zone text and
 * details. Values come in either through the setters or through fromPushModel, which copies them
 * out of a PushModel. The numeric zone, area and Date fields are filled only by their own setters.
 */
package com.renvotra.gold.Models;

import java.util.Date;

public class EventDetailsModel {

    /**
     * All four text fields start null; the two-argument constructor fills only the label and the
     * time.
     */
    String eventLabel, eventDateAndTime , eventAreaNumber , eventDetails ;
    Date date;
    String dateStr;
    String eventZoneNumber;
    int zoneNumber , areaNumber;


    public EventDetailsModel() {

    }

    public EventDetailsModel(String eventLabel, String eventDateAndTime) {
        this.eventLabel = eventLabel;
        this.eventDateAndTime = eventDateAndTime;

    }

    public String getEventLabel() {
        return eventLabel;
    }
    public String getEventZoneNumber() {
        return eventZoneNumber;
    }

    public void setEventZoneNumber(String eventZoneNumber) {
        this.eventZoneNumber = eventZoneNumber;
    }
    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }
    public String getEventDateAndTime() {
        return eventDateAndTime;
    }
    public void setEventDateAndTime(String eventDateAndTime) {
        this.eventDateAndTime = eventDateAndTime;
    }
    public String getEventAreaNumber() {
        return eventAreaNumber;
    }
    public void setEventAreaNumber(String eventAreaNumber) {
        this.eventAreaNumber = eventAreaNumber;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }



    public int getZoneNumber() { return zoneNumber; }

    public void setZoneNumber(int zoneNumber) { this.zoneNumber = zoneNumber; }

    public int getAreaNumber() { return areaNumber; }

    public void setAreaNumber(int areaNumber) { this.areaNumber = areaNumber; }


    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }

    public String getEventDetails() {
        return eventDetails;
    }

    /**
     * A null pushModel yields an empty model rather than null, so callers always get an object, in
     * that case with every text field null.
     */
    public static EventDetailsModel fromPushModel(PushModel pushModel) {
        EventDetailsModel model = new EventDetailsModel();
        if (pushModel != null){
            model.setEventLabel(pushModel.getDisplayTitle());
            // The same area/zone text goes into both the zone and the area field, and the time
            // string goes into both eventDateAndTime and dateStr.
            model.setEventZoneNumber(pushModel.getAreaZoneData());
            model.setEventDateAndTime(pushModel.getTimeString());
            model.setDateStr(pushModel.getTimeString());
            model.setEventAreaNumber(pushModel.getAreaZoneData());
            model.setEventDetails(pushModel.getMessage());
        }
        return model;
    }
}
