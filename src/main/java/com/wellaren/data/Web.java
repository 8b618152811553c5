/*
 * Immutable pair of a web module's content kind and its data, read from the optional "web" object
 * of a module in app.json.
 */
package com.wellaren.data;

/**
 * A web module's content: type "Link" with a URL as data, otherwise HTML as data.
 */
public final class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
