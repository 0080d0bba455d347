package com.renvotra.gold.HttpCustomClient;

/**
 * One HTTP header, as sent with a request or read from a response.
 */
public class HeaderObject {
    private final String name;
    private final String value;

    public HeaderObject(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
