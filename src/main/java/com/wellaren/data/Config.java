/*
 * Reads assets/app.json once into a theme and an ordered module list; that order becomes the
 * drawer order in MainActivity. Any read or parse failure, or a missing required key, ends as one
 * IllegalStateException that keeps the cause.
 */
package com.wellaren.data;

import android.content.Context;

import com.wellaren.core.ThemeInfo;
import com.wellaren.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app data shipped in assets/app.json: the theme and the modules.
 */
public final class Config {
    public final ThemeInfo theme;
    public final List<Module> modules;

    private Config(ThemeInfo theme, List<Module> modules) {
        this.theme = theme;
        this.modules = modules;
    }

    public static Config load(Context context) {
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = context.getAssets().open("app.json")) {
            JSONObject json = new JSONObject(FileUtils.readText(in));

            JSONObject theme = json.getJSONObject("theme");
            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.PrimaryBgColor = theme.getString("PrimaryBgColor");
            themeInfo.ActionBarBgColor = theme.getString("ActionBarBgColor");

            List<Module> modules = new ArrayList<Module>();
            JSONArray array = json.getJSONArray("modules");
            for (int i = 0; i < array.length(); i++) {
                JSONObject module = array.getJSONObject(i);
                // "web" and "url" are optional. A module without a web object gets a null Web, and
                // optString with a null fallback leaves url null when the key is absent.
                JSONObject web = module.optJSONObject("web");
                // id, guid, title and type are required. getLong and getString throw JSONException
                // when one is missing, and the catch below turns that into IllegalStateException.
                modules.add(new Module(module.getLong("id"), module.getString("guid"), module.getString("title"),
                        module.getString("type"), web == null ? null : new Web(web.getString("type"), web.getString("data")),
                        module.optString("url", null)));
            }
            return new Config(themeInfo, modules);
        } catch (Exception ex) {
            throw new IllegalStateException("The app data in assets/app.json can't be read", ex);
        }
    }
}
