/*
 * Builds every shared manager once, in onCreate, before any activity starts. Screens reach them as
 * public fields by casting getApplicationContext(). The order matters: Config supplies the theme
 * and modules, DataManager wraps those modules, and ForumManager needs DataManager to find forum
 * URLs.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.core.ThemeManager;
import com.wellaren.data.Config;
import com.wellaren.data.DataManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Settings;

/**
 * The application object: loads the app data once and holds the managers that the screens share.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ThemeManager themeManager;
    public DataManager dataManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public MediaManager mediaManager;
    public FileManager fileManager;
    public Settings settings;
    public ModuleTracker moduleTracker;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Config.load throws IllegalStateException when app.json can't be read, so the app stops
        // at start instead of running without modules.
        this.config = Config.load(this);
        this.themeManager = new ThemeManager(this.config.theme);
        this.dataManager = new DataManager(this.config.modules);
        this.forumManager = new ForumManager(this.dataManager);
        this.credentialStore = new CredentialStore(this);
        this.mediaManager = new MediaManager();
        this.fileManager = new FileManager(this);
        this.settings = new Settings(this);
        this.moduleTracker = new ModuleTracker(this);
        this.userAgent = WebSettings.getDefaultUserAgent(this);
    }
}
