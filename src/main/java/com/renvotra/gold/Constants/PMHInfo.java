/*
 * Holds server host names and API paths as statics and builds base URLs from them. The PMH host,
 * the TURN server host and port, and the upgrade-versions address can be replaced at runtime
 * through their setters, and all callers then see the new value. Most URL builders join a scheme
 * chosen by getHTTP with a host, so a host carrying a port other than 443 gets plain HTTP.
 */
package com.renvotra.gold.Constants;

public class PMHInfo {

    private static final String SERVER_URL = "https://www.securenet.example";
    public static final String SERVER_CLIENT_TOKEN = "/v1/billing/client_token";
    public static final String SERVER_BILLING_PLANS = "/v1/billing/plans?";
    public static final String SERVER_BILLING_PURCHASE = "/v1/billing/purchase";
    private static String JsonStringUrlIp150 = "https://upgrade.panelcloud.example/versions";
    private static final String SERVER_URL_SANDBOX = "api.sandbox.panelcloud.example";
    public static final String SERVER_URL_NOAM_SANDBOX = "api.noam.panelcloud.example";
    private static final String API_HA_TEST_INSIGHTGOLDATPMH_COM = "api.ha-test.panelcloud.example";
    private static final String API_INSIGHTGOLDATPMH_COM = "api.panelcloud.example";
    private static final String BILLING_SERVER_URL_TEST = "https://billing-test.example";
    /**
     * Current PMH host, which defaults to the production host; getPushServerURL, getNewServerURL
     * and getV5BaseUrl all read it.
     */
    private static String actualPmh = API_INSIGHTGOLDATPMH_COM;
    private static String TURN_SERVER_URL = "turn.securenet.example";
    public static final String STREAM_TURN_SERVER_URL = "turn_stream.panelcloud.example";
    private static int TURN_PORT = 3478;

    public static String getActualPmh() {
        return actualPmh;
    }
    public static String getPushServerURL() {
        return getHTTP(actualPmh) + actualPmh;
    }

    /**
     * Always uses the fixed production host and ignores setActualPmh.
     */
    public static String getBillingServerURL() {
        return getHTTP(API_INSIGHTGOLDATPMH_COM) + API_INSIGHTGOLDATPMH_COM;
    }

    public static String getNewServerURL() {
        return getHTTP(actualPmh) + actualPmh;
    }

    public static String getTurnServerURL() {
        return TURN_SERVER_URL;
    }

    public static void setActualTurn(String turnServerURL) {
        TURN_SERVER_URL = turnServerURL;
    }

    public static Integer getTurnServerPort() {
        return TURN_PORT;
    }

    public static void setTurnPort(Integer port) {
        TURN_PORT = port;
    }

    public static void setActualPmh(String actualPmh) {
        PMHInfo.actualPmh = actualPmh;
    }

    public static String getJsonStringUrlIp150() {
        return JsonStringUrlIp150;
    }

    public static void setJsonStringUrlIp150(String jsonStringUrlIp150) {
        JsonStringUrlIp150 = jsonStringUrlIp150;
    }

    /**
     * Unlike the other accessors, this is an instance method, so it needs a PMHInfo object.
     */
    public String getServerURL() {
        return SERVER_URL;
    }

    public static String getHTTP(String serverURL) {
        return ((serverURL.contains(":") && !serverURL.endsWith(":443")) ? "http://" : "https://");
    }

    public static String getV5BaseUrl() {
        return getHTTP(getActualPmh()) + getActualPmh() + "/v5/" ;
    }

    public static String getMigrationBaseUrl() {
        return "https://migration.panelcloud.example";
    }
}
