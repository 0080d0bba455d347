/*
 * Describes one camera network connection and builds it from JSON connection lists. The two finder
 * methods scan an array of media entries and pick a candidate of a given type for the requested
 * media kind, or return a placeholder object. fromV5SiteModuleConnection then turns the chosen
 * JSON object into a CameraConnection. The placeholder has an address key, so it also passes that
 * method's address check instead of yielding null.
 */
package com.renvotra.gold.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraConnection{

    private String address;
    private int port;
    private int priority;
    private String transport;
    private String type;
    private String media;

    /**
     * Each field starts as an empty string or 0, so getters return null only if a setter stored
     * null.
     */
    public CameraConnection() {
        this.address = "";
        this.port = 0;
        this.priority = 0;
        this.transport = "";
        this.type = "";
        this.media = "";
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }


    /**
     * Returns a candidate whose type is TURN or relay from an entry whose media equals
     * connection_kind. For example, for [{media:"video",
     * candidates:[{type:"host_LAN",priority:1},{type:"relay",priority:2}]}] and kind "video", it
     * returns the relay candidate. Both arguments must be non-null, since only JSONException is
     * caught.
     */
    public static JSONObject findConnectionObject(JSONArray arrayOfConnections, String connection_kind) {
        JSONObject connection = null;
        try {
            // Placeholder returned when nothing matches: a loopback address, port 0, priority 0,
            // and type and transport none.
            connection = new JSONObject();
            connection.put("address", "127.0.0.1");
            connection.put("port", "0");
            connection.put("priority", 0);
            connection.put("type", "none");
            connection.put("transport", "none");

            for (int i = 0; i < arrayOfConnections.length(); i++) {
                if (arrayOfConnections.getJSONObject(i).has("media") && connection_kind.equals(arrayOfConnections.getJSONObject(i).getString("media"))) {
                    // The inner break stops at the first match within this entry only. The outer
                    // loop keeps going, so a later entry with the same media and a match replaces
                    // the result.
                    for (int c = 0; c < arrayOfConnections.getJSONObject(i).getJSONArray("candidates").length(); c++) {
                        // Candidates lacking priority or type are skipped, although priority is
                        // not otherwise compared.
                        if (!arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).has("priority")) continue;
                        if (!arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).has("type")) continue;
                        if (arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).getString("type").equals("TURN") || arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).getString("type").equals("relay")) {
                            connection = arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, such as a matching entry without a candidates array, the trace is
            // printed and either the placeholder or the match found so far is returned.
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Same scan, placeholder and overwrite-by-later-entry behaviour as findConnectionObject, but
     * only candidates typed host_LAN are accepted.
     */
    public static JSONObject findLocalHostObject(JSONArray arrayOfConnections, String connection_kind) {
        JSONObject connection = null;
        try {
            connection = new JSONObject();
            connection.put("address", "127.0.0.1");
            connection.put("port", "0");
            connection.put("priority", 0);
            connection.put("type", "none");
            connection.put("transport", "none");

            for (int i = 0; i < arrayOfConnections.length(); i++) {
                if (arrayOfConnections.getJSONObject(i).has("media") && connection_kind.equals(arrayOfConnections.getJSONObject(i).getString("media"))) {
                    for (int c = 0; c < arrayOfConnections.getJSONObject(i).getJSONArray("candidates").length(); c++) {
                        if (!arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).has("priority")) continue;
                        if (!arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).has("type")) continue;
                        // Exact, case-sensitive comparison, so a type like "host_lan" is not
                        // matched.
                        if (arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c).getString("type").equals("host_LAN")) {
                            connection = arrayOfConnections.getJSONObject(i).getJSONArray("candidates").getJSONObject(c);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Returns null when json is null or has no address key. Fields are read in the order address,
     * port, priority, transport, type. If one is missing or cannot be converted, the exception is
     * swallowed and the connection comes back with the fields read so far and defaults for the
     * rest. Media is never set here and stays empty.
     */
    public static CameraConnection fromV5SiteModuleConnection(JSONObject json) {
        CameraConnection connection = null;
        if(json == null || !json.has("address")) {
            return connection;
        }

        try {
            connection = new CameraConnection();
            connection.setAddress(json.getString("address"));
            connection.setPort(json.getInt("port"));
            connection.setPriority(json.getInt("priority"));
            connection.setTransport(json.getString("transport"));
            connection.setType(json.getString("type"));
        } catch (Exception ex) {
        }

        return connection;
    }
}
