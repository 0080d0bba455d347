/*
 * Asks the server for the alarms of one area through the shared EventsRetrievalService flow. This
 * subclass supplies the request path, a body of the form {"Area": n}, the broadcast action name,
 * and a saveEvents that stores results in RuntimeStatusManager.
 */
package com.renvotra.gold.Services;

import android.content.Intent;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.EventDetailsModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmsInMemoryService extends EventsRetrievalService {
    /**
     * Set from each incoming intent before the base handling runs; getSendData reads it.
     */
    int area;
    public AlarmsInMemoryService() {
        super("ServiceAlarmsInMemory");
    }

    @Override
    protected JSONObject getSendData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Area", area);
        } catch (JSONException e) {
            // A failed put only logs, and the object is sent without "Area".
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected String getUrl() {
        return "/app/alarms/get";
    }

    @Override
    void saveEvents(ArrayList<EventDetailsModel> eventDetailsModelArrayList) {
        RuntimeStatusManager.getInstance().setAlarmInMemoryDetailsModelArrayList(eventDetailsModelArrayList);
    }

    @Override
    protected String getBroadcast() {
        return "alarmsInMemoryRecievedBroadCast";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read before delegating, so the body built for this request carries this intent's area;
        // defaults to 1 when the extra is missing.
        area = intent.getIntExtra("Area",1);
        super.onHandleIntent(intent);
    }
}
