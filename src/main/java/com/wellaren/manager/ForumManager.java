/*
 * Keeps one ForumModule per module id and sends every forum request through call, which attaches
 * the stored cookies and stores any new Set-Cookie values. session and cookies are single fields
 * shared by all forums, so a sign-in to one forum replaces another's session. getModule both
 * returns a module and makes it current, and signIn posts to that current module, so callers call
 * getModule for the intended id just before signIn.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.core.ErrorReporter;
import com.wellaren.data.DataManager;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum client: speaks HTTP with JSON to the forum's URL ({url}/config, /signin, /user,
 * /signout) and holds the one session, whose cookies go back with each call. Sign-in goes to the
 * forum module last got from getModule.
 */
public final class ForumManager {
    /**
     * Token from the last accepted sign-in; a refused sign-in sets it back to null.
     */
    public String session;
    /**
     * name=value pairs from the latest response that set cookies; null until such a response
     * arrives.
     */
    public List<String> cookies;

    private final DataManager dataManager;
    /**
     * Cache that gives each module id one ForumModule for the life of the process, so config and
     * user persist across screens.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
    private ForumModule currentModule;

    public ForumManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The forum module of the app module with that id, made once from its URL in the app data.
     */
    public synchronized ForumModule getModule(long id) {
        ForumModule module = modules.get(id);
        if (module == null) {
            // Only the first request for an id reads the url from the app data; later requests
            // reuse the cached object.
            module = new ForumModule(id, dataManager.getModuleById(id).getUrl());
            modules.put(id, module);
        }
        currentModule = module;
        return module;
    }

    public void loadConfig(long id) throws IOException, JSONException {
        ForumModule module = getModule(id);
        JSONObject json = call(module, "config", null);
        if (json == null)
            throw new IOException("The forum sent no config");
        ForumModule.Config config = new ForumModule.Config();
        // Each flag keeps the forum's string, or null when the key is absent; ForumModule treats
        // only "1" as on.
        config.guestMemberList = json.optString("guestMemberList", null);
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestAccess = json.optString("guestAccess", null);
        config.restricted = json.optString("restricted", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        module.config = config;
    }

    public boolean isSignedIn() {
        return session != null;
    }

    /**
     * Starts a session when the forum accepts the name and password; false when it refuses them
     * or either is missing.
     */
    public boolean signIn(String userName, String password) throws IOException, JSONException {
        if (userName == null || password == null)
            return false;
        // Both values are URL-encoded as UTF-8, so the name "a b" with the password "x&y" gives
        // the body userName=a+b&password=x%26y.
        JSONObject json = call(currentModule, "signin",
                "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        // A refused sign-in also clears any earlier session, so isSignedIn turns false.
        session = json == null ? null : json.getString("session");
        return session != null;
    }

    /**
     * Sets the module's user to the session's member, or to null when the forum knows none.
     */
    public void loadUser(long id) throws IOException, JSONException {
        ForumModule module = getModule(id);
        JSONObject json = call(module, "user", null);
        // A non-200 answer clears the user, so the module's isSignedIn reports false.
        if (json == null) {
            module.user = null;
            return;
        }
        ForumModule.User user = new ForumModule.User();
        user.userName = json.getString("userName");
        user.userId = json.getLong("userId");
        user.avatarUrl = json.optString("avatarUrl", null);
        module.user = user;
    }

    /**
     * Ends the session on the server; whether the server accepted.
     */
    public boolean signOut(long id) {
        try {
            // The empty form makes this a POST with an empty body, not a GET. session and cookies
            // are left as they were.
            return call(getModule(id), "signout", "") != null;
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            return false;
        }
    }

    /**
     * GET, or POST of the form when there is one. The JSON answer, or null when the forum refuses.
     */
    private JSONObject call(ForumModule module, String path, String form) throws IOException, JSONException {
        // The path is appended after a slash: a url ending in "/forum" with the path "user"
        // requests "/forum/user".
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
        try {
            if (cookies != null)
                connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
            if (form != null) {
                // The body has to be fully written before getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Cookies are read before the status check, so a refused call still updates them. The
            // status line's entry has a null key, which equalsIgnoreCase treats as no match.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Header names are case-insensitive.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    // A response that sets cookies replaces the whole list. Each cookie keeps only
                    // the part before its first semicolon, so "sid=abc; Path=/" becomes "sid=abc".
                    cookies = new ArrayList<String>();
                    for (String setCookie : header.getValue())
                        cookies.add(setCookie.split(";")[0]);
                }
            }
            // Any status other than 200, including other 2xx codes, counts as refused and returns
            // null without reading the body.
            if (code != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(FileUtils.readText(in));
            }
        } finally {
            // Runs on every path, including thrown exceptions, after the body has been read.
            connection.disconnect();
        }
    }
}
