/*
 * Requests the event log from the camera and turns the reply into a list of EventDetailsModel for
 * display. parseTheCameraData reads an Events or Alarms array and base64-decodes each entry with
 * decodeEventsBytes. parseTheBinaryEvents then reads the bytes, using the site's panel serial to
 * find zone numbers and choose event labels. For Events only, any failure on the binary route
 * falls back to parseTheEvents, which reads each entry as a JSON object instead.
 */
package com.renvotra.gold.volley;

import android.util.Base64;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.EventsDescriptor;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.EventDetailsModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestGetEvents extends BasicCameraRequest {

    public CameraRequestGetEvents(String address, String port, String uId, String sessionKey, ResponseListener responseListener) {
        super(address, port, "/app/events/get", uId, sessionKey, responseListener);
    }

    public CameraRequestGetEvents(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        super(cameraFromSwanModel, "/app/events/get", responseListener);
    }

    /**
     * Always returns a list. It is empty when the text is not JSON, has neither key, or an Alarms
     * entry fails to decode. Events is checked before Alarms, so a reply with both yields only the
     * Events.
     */
    public static ArrayList<EventDetailsModel> parseTheCameraData(String cmsSettingsRecieved, SitesFromDbModel siteFromDbModel) {
        JSONObject jsonArrayEvents;
        ArrayList<EventDetailsModel> arrayListEvents = new ArrayList<>();
        try {
            jsonArrayEvents = new JSONObject(cmsSettingsRecieved);
            if (jsonArrayEvents.has("Events")) {
                try {
                    arrayListEvents = parseTheBinaryEvents(decodeEventsBytes(jsonArrayEvents.getJSONArray("Events")), siteFromDbModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback treats each entry as a JSON object. If the entries are plain
                    // strings, each one fails and is skipped, giving an empty list.
                    arrayListEvents = parseTheEvents(jsonArrayEvents.getJSONArray("Events"));
                }
            } else if (jsonArrayEvents.has("Alarms")) {
                try {
                    // A JSON null Alarms value is treated as an empty array, which gives an empty
                    // list. Unlike Events, Alarms has no text fallback.
                    arrayListEvents = parseTheBinaryEvents(decodeEventsBytes(jsonArrayEvents.get("Alarms").toString().equals("null") ? new JSONArray() : jsonArrayEvents.getJSONArray("Alarms")), siteFromDbModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayListEvents;
    }

    /*
    This method is responsible for parsing the events and returns an array of models, each model holds a single
    event information such as Events description, Areas , timestamp, date...
    */
    public static ArrayList<EventDetailsModel> parseTheEvents(JSONArray jsonArrayEvents) {
        EventDetailsModel singleEventModel;
        ArrayList<EventDetailsModel> arrayListEvents;
        arrayListEvents = new ArrayList<>();
        for (int i = 0; i < jsonArrayEvents.length(); i++) {
            singleEventModel = new EventDetailsModel();
            try {
                // Entries with no EventName, or whose name contains "Zone is", are dropped.
                if (jsonArrayEvents.getJSONObject(i).has("EventName") && !jsonArrayEvents.getJSONObject(i).getString("EventName").contains("Zone is")) {

                    if (jsonArrayEvents.getJSONObject(i).has("EventDateTime")) {
                        // EventDateTime is in seconds and is formatted in GMT; for example, 0
                        // becomes 01.01.1970 | 00:00.
                        long timestamp = jsonArrayEvents.getJSONObject(i).getLong("EventDateTime");
                        Date date = new Date(timestamp * 1000);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String formattedDate = sdf.format(date);
                        singleEventModel.setEventDateAndTime(formattedDate);
                    }
                    if (jsonArrayEvents.getJSONObject(i).has("EventName")) {
                        singleEventModel.setEventLabel(jsonArrayEvents.getJSONObject(i).getString("EventName"));
                    }
                    // Only the first parameter's ParamValue is used; an empty EventParams array
                    // throws and drops the whole event.
                    if (jsonArrayEvents.getJSONObject(i).has("EventParams")) {
                        /*
                        The event params are taken only to display the zone number information.
                         */
                        singleEventModel.setEventZoneNumber(jsonArrayEvents.getJSONObject(i).getJSONArray("EventParams").getJSONObject(0).getString("ParamValue"));
                    }

                    // Add the event model to the events lsit.
                    arrayListEvents.add(singleEventModel);
                }
            } catch (JSONException e) {
                // if an exception indeed occured we log it and the event will not be added.
                e.printStackTrace();
            }
        }
        return arrayListEvents;
    }

    /*
    This methos is responsible for decoding and parsing the events and returns an array of EventDetailsModels, each model holds a single
    event information such as Events description, Areas , timestamp, date...
    @param arrayEvents  - a ArrayList containing all the byte arrays for the base64 Encoded Events.
    */
    public static ArrayList<EventDetailsModel> parseTheBinaryEvents(ArrayList<byte[]> arrayEvents, SitesFromDbModel siteFromDbModel) {
        // Byte layout of each event: index 1 is the year after 2000, 2 the month, 3 the day, 4 the
        // hour, 5 the minute, 6 the area, 7 the event code, and 8 (plus 9 for some panels) the
        // zone.
        EventDetailsModel singleEventModel;
        int month = 0, day = 0, hour = 0, minute = 0, zoneNumber = 0;
        String year, event_area_number_display;
        ArrayList<EventDetailsModel> arrayListEvents = new ArrayList<>();
        ApplicationController _context = ApplicationController.getInstance();
        for (int i = 0; i < arrayEvents.size(); i++) {
            singleEventModel = new EventDetailsModel();
            year = 2000 + arrayEvents.get(i)[1] + "";
            month = arrayEvents.get(i)[2];

            day = arrayEvents.get(i)[3];

            hour = arrayEvents.get(i)[4];
            minute = arrayEvents.get(i)[5];
            // The Date constructor takes the year minus 1900 and a zero-based month, and it uses
            // the device's time zone.
            Date d1 = new Date(Integer.parseInt(year) - 1900, month - 1, day, hour, minute);
            String d2 = new SimpleDateFormat("EEE MMM dd yyyy,HH:mm:ss").format(d1);
            // The area and the event code are read as unsigned hex; for example, byte 0x0A gives
            // "A". The code is padded to "0A" before lookup.
            String hex1 = Integer.toHexString(arrayEvents.get(i)[6] & 0xFF);
            hex1 = hex1.toUpperCase();
            String hex2 = Integer.toHexString(arrayEvents.get(i)[7] & 0xFF);
            hex2 = hex2.toUpperCase();
            zoneNumber = 0;
            // Events of 8 bytes or fewer keep zone 0.
            if (arrayEvents.get(i).length > 8) {
                // Panel serials starting with 07 or 05 carry a two-byte zone; for example, bytes
                // 0x01 and 0x2C give 300. Other panels use byte 8 alone. A serial shorter than two
                // characters throws here, and the caller catches it.
                if (siteFromDbModel.getPanelSerialNo().substring(0, 2).toLowerCase().equals("07") || siteFromDbModel.getPanelSerialNo().substring(0, 2).toLowerCase().equals("05")) {
                    // two-byte zone number, high byte first
                    zoneNumber = ((arrayEvents.get(i)[8] & 0xFF) << 8) | (arrayEvents.get(i)[9] & 0xFF);
                } else {
                    zoneNumber = arrayEvents.get(i)[8] & 0xFF;
                }
            }
            int panelType = 0;
            try {
                // The first two serial characters, read as hex, give the panel type passed to the
                // label lookup. If they are not valid hex, type 0 is used.
                panelType = Integer.parseInt(siteFromDbModel.getPanelSerialNo().substring(0, 2), 16);
            } catch (Exception e) {

            }
            if (hex2.length() < 2) {
                singleEventModel.setEventLabel(EventsDescriptor.returnDisplayResult("0" + hex2, panelType, _context));
            } else {
                singleEventModel.setEventLabel(EventsDescriptor.returnDisplayResult(hex2, panelType, _context));
            }
            singleEventModel.setEventZoneNumber("number " + zoneNumber);
            // Example: day 7, month 3, year byte 24, hour 9, minute 5 and area byte 0x01 give
            // "07.03.2024 | 09:05     Area: 1". An area of 0 leaves out the Area part.
            event_area_number_display = (day < 10 ? ("0" + day) : (day)) + "." + (month < 10 ? ("0" + month) : (month)) + "." + year + " | " + (hour < 10 ? ("0" + hour) : (hour)) + ":" + (minute < 10 ? ("0" + minute) : (minute)) + "     " + (hex1.equals("0") ? "" : "Area: " + hex1);

            singleEventModel.setEventDateAndTime(event_area_number_display);
            singleEventModel.setEventAreaNumber(hex1);
            singleEventModel.setDate(d1);
            singleEventModel.setDateStr(d2);
            // Stores the raw signed byte, while setEventAreaNumber above receives its hex text.
            singleEventModel.setAreaNumber(arrayEvents.get(i)[6]);
            singleEventModel.setZoneNumber(zoneNumber);
            arrayListEvents.add(singleEventModel);
        }
        return arrayListEvents;
    }

    /*
    This method is responsible for converting the recieved encoded events into non encoded events.
     */
    public static ArrayList<byte[]> decodeEventsBytes(JSONArray ArrayEvents) throws JSONException {
        // Each entry is decoded with Base64.DEFAULT. An entry that getString rejects is logged and
        // skipped, while malformed base64 throws IllegalArgumentException out to the caller.
        ArrayList<byte[]> binarEvents = new ArrayList<>();
        for (int i = 0; i < ArrayEvents.length(); i++) {
            try {
                binarEvents.add(android.util.Base64.decode(ArrayEvents.getString(i).getBytes(), Base64.DEFAULT));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return binarEvents;
    }
}
