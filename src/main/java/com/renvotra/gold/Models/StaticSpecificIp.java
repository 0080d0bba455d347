package com.renvotra.gold.Models;

/**
 * The address and HTTP port of one module of a static-IP site.
 */
public class StaticSpecificIp {
    private String IP;
    private String port;

    public String getIP() {
        return IP;
    }

    public String getPort() {
        return port;
    }
}
