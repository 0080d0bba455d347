/*
 * Holds the server host names and TURN settings the app connects to, and builds base URLs from
 * them. Most hosts are fixed constants. The active API host, the TURN host and port, and the
 * versions URL are mutable statics with setters, shared process-wide, so the getters built on them
 * return whatever value was set last. getHTTP picks the scheme for a host string, and the URL
 * getters prepend it to the host.
 */
package com.renvotra.gold.Constants;

public class SwanInfo {


    private static final String SERVER_URL = "http://www.homeportal.example";
    public static final String SERVER_URL_NOAM_SANDBOX = "api.dev.alarmcloud.example";
    private static final String SERVER_URL_SANDBOX = "api.sandbox.alarmcloud.example";
    private static final String API_HOST = "api.alarmcloud.example";
    private static final String API_HA_TEST_HOST = "api.ha-test.alarmcloud.example";
    private static final String BILLING_SERVER_URL_TEST = "http://billing-tunnel.example";
    public static final String STREAM_TURN_SERVER_URL = "turn_stream.alarmcloud.example";

    /**
     * Mutable, unlike the constants above; setActualTurn and setTurnPort replace the host and port
     * that the getters hand out.
     */
    private static String TURN_SERVER_URL = "turn.homeportal.example";
    private static int TURN_PORT = 3478;

    public static final String SERVER_BILLING_PLANS = "/v1/billing/plans?";
    public static final String SERVER_BILLING_PURCHASE = "/v1/billing/purchase";
    public static final String SERVER_CLIENT_TOKEN = "/v1/billing/client_token";

    public static String getActualSwan() {
        return actualSwan;
    }

    public static String getPushServerURL() {
        return getHTTP(actualSwan) + actualSwan;
    }

    public static String getBillingServerURL() {

        // Built from the fixed API_HOST, so setActualSwan does not change the billing URL.
        return getHTTP(API_HOST) + API_HOST;

    }

    public static String getNewServerURL() {
        return getHTTP(actualSwan) + actualSwan;
    }

    public static String getTurnServerURL() {
        return TURN_SERVER_URL;
    }

    public static void setActualTurn(String actualTurn) {
        TURN_SERVER_URL = actualTurn;
    }

    public static Integer getTurnServerPort() {
        return TURN_PORT;
    }

    public static void setTurnPort(Integer actualPort) {
        TURN_PORT = actualPort;
    }

    /**
     * Starts equal to API_HOST. setActualSwan replaces it, which changes getPushServerURL,
     * getNewServerURL and getV5BaseUrl together.
     */
    private static String actualSwan = "api.alarmcloud.example";

    public static void setActualSwan(String actualSwan) {
        SwanInfo.actualSwan = actualSwan;
    }

    public String getServerURL() {
        return SERVER_URL;
    }

    private static String JsonStringUrlIp150 = "https://upgrade.alarmcloud.example/versions";

    public static String getJsonStringUrlIp150() {
        return JsonStringUrlIp150;
    }

    public static void setJsonStringUrlIp150(String jsonStringUrlIp150) {
        JsonStringUrlIp150 = jsonStringUrlIp150;
    }

    public static String getHTTP(String serverAddress) {
        return serverAddress.contains(":") && !serverAddress.endsWith(":443") ? "http://" : "https://";
    }

    /**
     * The default host has no colon, so this yields the https scheme, then the host, then /v5/.
     */
    public static String getV5BaseUrl() {
        return SwanInfo.getHTTP(SwanInfo.getActualSwan()) + SwanInfo.getActualSwan() + "/v5/";
    }

    public static String getMigrationBaseUrl() {
        return "http://migration.alarmcloud.example";
    }
}
