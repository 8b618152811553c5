/*
 * Checks WebViewFragment on the shipped link and HTML modules: what it loads, how each kind of URL
 * is routed to a screen, a download or an in-place load, and how downloads, load errors, the menu,
 * the JavaScript bridge, the file chooser and lifecycle state are handled. Robolectric runs no
 * page, so most checks call the WebViewClient or WebChromeClient of the shadow WebView directly.
 * follow plays a tap and returns the screen the application was asked to start, which the routing
 * tests compare by action, data and class.
 */
package com.wellaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.islamweb.franais.app1.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Settings;
import com.wellaren.web.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** What WebViewFragment does, and its rules, on the shipped web modules. */
public class WebViewFragmentTest extends AppTest {
    /**
     * The URL of the link module, first in the drawer, which start() shows.
     */
    private static final String LINK_URL = "https://www.example.com/";
    private static final Map<String, String> ACCEPT_LANGUAGE = Collections.singletonMap("Accept-Language", "en-US");

    private WebView web() {
        return activity.findViewById(R.id.web);
    }

    private WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    /** A tap on a link of a page that has finished loading; the screen it opened, if any. */
    private Intent follow(String url) {
        // Reporting the base page as finished makes the next URL count as a tap on a link; without
        // it the URL loads in place as a redirect, as routesWebLinksByMimeTypeAndLoadsRedirects
        // shows.
        client().onPageFinished(web(), "http://wellaren_base");
        client().onPageFinished(web(), "http://wellaren_base");
        assertTrue(client().shouldOverrideUrlLoading(web(), url));
        // Null when the route started no screen, as for a download.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertView(String action, String uri, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static Intent assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The last download (ids count from 0). */
    private DownloadManager.Request lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    @Test
    public void showsTheLinkOrTheHtmlOfTheModule() {
        start();
        // start() opens the link module, and its URL loads with the Accept-Language header.
        assertEquals(LINK_URL, shadowOf(web()).getLastLoadedUrl());
        assertEquals(ACCEPT_LANGUAGE, shadowOf(web()).getLastAdditionalHttpHeaders());
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        String guid = app.dataManager.getModules().get(WEB_LINK).getGuid();
        // Opening a module counts it in ModuleTracker's preferences under its guid, here once.
        assertEquals(1, app.getSharedPreferences(ModuleTracker.PREFERENCES, 0).getInt(guid, 0));

        pick(WEB_HTML);
        assertEquals("http://wellaren_base", shadowOf(web()).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(app.dataManager.getWebByModuleId(2).getData(), shadowOf(web()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void routesAppLinks() {
        start();
        assertNull(follow("http://h/simple-loading.html"));
        assertView(Intent.ACTION_VIEW, "http://h/latest.rss", follow("http://h/latest.rss"));
        assertView(Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x", follow("https://twitter.com/intent/tweet?url=x"));
        assertView(Intent.ACTION_VIEW, "market://details?id=a.b", follow("market://details?id=a.b"));
        // wellaren.youtube:abc becomes a VIEW of vnd.youtube:abc, with the id abc also in
        // VIDEO_ID.
        Intent youtube = follow("wellaren.youtube:abc");
        assertView(Intent.ACTION_VIEW, "vnd.youtube:abc", youtube);
        assertEquals("abc", youtube.getStringExtra("VIDEO_ID"));
        // wellaren.video: opens ExoMediaPlayerActivity with the rest of the URL in the URL extra;
        // wellaren.audio: opens MediaPlayerActivity and leaves the URL in mediaManager.
        assertEquals("http://h/v.mp4", assertOpens(ExoMediaPlayerActivity.class, follow("wellaren.video:http://h/v.mp4")).getStringExtra("URL"));
        assertOpens(MediaPlayerActivity.class, follow("wellaren.audio:http://h/a.mp3"));
        assertEquals("http://h/a.mp3", app.mediaManager.url);
        assertEquals("http://www.example.com/x",
                assertOpens(WebBrowserActivity.class, follow("http://wellaren_basewww.example.com/x")).getStringExtra("URL"));
        assertView(Intent.ACTION_VIEW, "tel:123", follow("wtai://wp/mc;123"));
        assertView(Intent.ACTION_DIAL, "tel:456", follow("tel:456"));
        assertView(Intent.ACTION_SENDTO, "mailto:a@b.c", follow("mailto:a@b.c"));
        // An app that isn't installed is searched for in the store.
        assertView(Intent.ACTION_VIEW, "market://search?q=pname:com.example.app",
                follow("intent://x#Intent;scheme=foo;package=com.example.app;end"));
    }

    @Test
    public void routesWebLinksByMimeTypeAndLoadsRedirects() {
        start();
        // Web links go by the MIME type of their extension: video/mp4 opens WebActionActivity and
        // text/html the browser screen.
        assertEquals("http://h/v.mp4", assertOpens(WebActionActivity.class, follow("http://h/v.mp4")).getStringExtra("URL"));
        assertEquals("http://h/a.html", assertOpens(WebBrowserActivity.class, follow("http://h/a.html")).getStringExtra("URL"));
        // A URL without a MIME type is a page.
        assertOpens(WebBrowserActivity.class, follow("http://h/page"));
        // The same URL again is ignored.
        assertTrue(client().shouldOverrideUrlLoading(web(), "http://h/page"));
        // The repeated URL is still taken (true) but starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A redirect, before the page has finished, loads in place.
        assertTrue(client().shouldOverrideUrlLoading(web(), "http://h/next"));
        // The redirect goes to loadUrl with the same Accept-Language header as a module load.
        assertEquals("http://h/next", shadowOf(web()).getLastLoadedUrl());
        assertEquals(ACCEPT_LANGUAGE, shadowOf(web()).getLastAdditionalHttpHeaders());
    }

    @Test
    public void downloadsIntoTheDownloadFolder() {
        // Granted first so the download goes ahead instead of asking, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // A link to a PDF starts no screen; it becomes a DownloadManager request named after the
        // last path segment.
        assertNull(follow("http://h/files/book.pdf"));
        DownloadManager.Request link = lastDownload();
        assertEquals(Uri.fromFile(new File(app.fileManager.getDownloadFolder(), "book.pdf")), shadowOf(link).getDestination());
        // Both mobile and Wi-Fi are allowed before the WIFI_ONLY_DOWNLOAD setting is turned on
        // below.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(link).getAllowedNetworkTypes());
        assertEquals("application/pdf", shadowOf(link).getMimeType());
        assertEquals(app.getString(R.string.downloading) + ": book.pdf", ShadowToast.getTextOfLatestToast());

        // commit() writes at once, so the setting is in place for the next download.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.WIFI_ONLY_DOWNLOAD, true).commit();
        // Downloads the WebView hands over go the same way: the title is the file name, and with
        // the setting on only Wi-Fi is allowed.
        shadowOf(web()).getDownloadListener().onDownloadStart("http://h/talk.mp3", "agent", null, "audio/mpeg", 10);
        DownloadManager.Request listened = lastDownload();
        assertEquals("talk.mp3", shadowOf(listened).getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(listened).getAllowedNetworkTypes());
    }

    @Test
    public void downloadAsksForTheStoragePermissionWhenMissing() {
        start();
        shadowOf(web()).getDownloadListener().onDownloadStart("http://h/talk.mp3", "agent", null, "audio/mpeg", 10);
        // Without the permission nothing is queued, and the activity asks for write access with
        // request code 123.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }

    @Test
    public void loadErrorShowsTheErrorPageAndRefreshLoadsTheModuleAgain() {
        start();
        // A host lookup failure on the module URL shows its description as a toast and loads the
        // error page as data.
        client().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "Hôte introuvable", LINK_URL);
        assertEquals("Hôte introuvable", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains(app.getString(R.string.page_not_found_desc)));

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Refresh loads the module URL anew rather than calling reload() on the error page.
        assertEquals(LINK_URL, shadowOf(web()).getLastLoadedUrl());
        assertEquals(0, shadowOf(web()).getReloadInvocations());
    }

    @Test
    public void menuFollowsTheHistoryTheLoadAndTheTheme() {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // No history yet, so back and forward are hidden; no load is running, so cancel is hidden
        // and refresh is shown.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());

        shadowOf(web()).pushEntryToHistory(LINK_URL);
        shadowOf(web()).pushEntryToHistory("https://www.example.com/2");
        // Two history entries make canGoBack true, and the page start marks a load as running,
        // which shows cancel.
        client().onPageStarted(web(), "https://www.example.com/2", null);
        app.themeManager.currentTheme.PrimaryBgColor = "DARK";
        // Runs the main-thread work so the menu is rebuilt for the new history, load and theme
        // before it is read again.
        idle();
        menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        // The dark theme swaps the back icon for its dark variant and the refresh icon for the
        // white one.
        assertEquals(R.drawable.holo_dark_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.menu_backward);
        // The items call goBack and goForward on the WebView.
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.menu_forward);
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
    }

    @Test
    public void javascriptBridgeShowsToastsAndTellsTheTheme() {
        start();
        // The bridge is registered on the WebView under the name WellaRen.
        WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(web()).getJavascriptInterface("WellaRen");
        bridge.showToast("Salam");
        assertEquals("Salam", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        start();
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;

        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result, and its answer goes to the callback the page
        // passed.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/a.txt")}, picked[0]);

        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        // A canceled pick still answers the callback, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void commentPagesReloadPauseResumeAndState() {
        start();
        web().loadUrl("https://www.example.com/comments");
        // A page finishing at the disqus logout URL loads the module URL again and clears the
        // history.
        client().onPageFinished(web(), "http://disqus.com/logout");
        assertEquals(LINK_URL, shadowOf(web()).getLastLoadedUrl());
        assertTrue(shadowOf(web()).wasClearHistoryCalled());
        web().loadUrl("https://www.example.com/comments");
        client().onPageStarted(web(), "http://comment/login", null);
        assertEquals(LINK_URL, shadowOf(web()).getLastLoadedUrl());

        controller.pause();
        // Activity pause and resume reach the WebView's onPause and onResume.
        assertTrue(shadowOf(web()).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web()).wasOnResumeCalled());

        // The page and its history come back with the saved state, without loading the module.
        shadowOf(web()).pushEntryToHistory(LINK_URL);
        shadowOf(web()).pushEntryToHistory("https://www.example.com/2");
        // recreate() saves and restores the activity's state, so activity must be read again from
        // the controller afterwards.
        controller.recreate();
        activity = controller.get();
        assertEquals("https://www.example.com/2", web().getOriginalUrl());
        assertTrue(web().canGoBack());
    }

    @Test
    public void openedScreensShowOrPlayTheirUrl() {
        start();
        WebActionActivity action = Robolectric.buildActivity(WebActionActivity.class, follow("http://h/v.mp4")).setup().get();
        // WebActionActivity hands the URL to a viewer with its MIME type, video/mp4 here, and
        // finishes itself.
        Intent viewer = shadowOf(action).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertTrue(action.isFinishing());

        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, follow("http://h/a.html")).setup().get();
        // The browser screen's content view is a WebView loading the URL.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://h/a.html", shadowOf(page).getLastLoadedUrl());

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, follow("wellaren.audio:http://h/a.mp3")).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://h/a.mp3", shadowOf(video).getVideoURIString());
        // The audio screen plays the URL in a VideoView that has already started.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
