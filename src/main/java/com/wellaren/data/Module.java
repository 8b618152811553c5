/*
 * Immutable entry of app.json's module list, built by Config. id is the key that DataManager and
 * ForumManager look modules up by; title labels the drawer and action bar; type picks the screen
 * in MainActivity. web and url are null when app.json leaves them out.
 */
package com.wellaren.data;

/**
 * A module of the app: a web page ("Web", with its Web) or a forum ("Forum", with its URL).
 */
public final class Module {
    private final long id;
    private final String guid;
    private final String title;
    private final String type;
    private final Web web;
    private final String url;

    public Module(long id, String guid, String title, String type, Web web, String url) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.type = type;
        this.web = web;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Web getWeb() {
        return web;
    }

    public String getUrl() {
        return url;
    }
}
