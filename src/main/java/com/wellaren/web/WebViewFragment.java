/*
 * Hosts one module's web content in a WebView, loading either a remote URL with an Accept-Language
 * header or an inline HTML body under a fixed base URL. Navigation is routed through
 * AppWebViewClient, which sends app-specific pseudo-schemes, phone, mail, store, intent and
 * download links to other activities or the system DownloadManager. The same client and
 * onPrepareOptionsMenu share the firstPage and redirected flags, which decide whether the menu
 * offers refresh or cancel. AppWebChromeClient drives the progress bar and title and starts a file
 * picker whose result comes back through onActivityResult under request code 1. Load errors show a
 * built-in page and set needsReload, so the next refresh reloads the module's own content.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.ErrorReporter;
import com.wellaren.core.ThemeInfo;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleUtils;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.islamweb.franais.app1.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle order matters: onCreate resolves web and module from the ModuleId argument, and
 * onViewCreated later configures webView and loads content from them.
 */
public final class WebViewFragment extends Fragment {

    /**
     * True while no navigation is in progress; cleared by onPageStarted and
     * shouldOverrideUrlLoading, and set again by onPageFinished when no redirect happened.
     */
    boolean firstPage = true;
    /**
     * Set when shouldOverrideUrlLoading runs while firstPage is already false, meaning a second
     * navigation began mid-load; onPageFinished clears it.
     */
    boolean redirected = false;
    /**
     * Pending single-file callback from the older openFileChooser overloads; completed and cleared
     * in onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-file callback from onShowFileChooser (API 21+); completed and cleared together
     * with fileCallback.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * Last URL seen by shouldOverrideUrlLoading; a repeat of the same URL is swallowed until
     * onResume resets it.
     */
    private String lastUrl;
    private WebView webView;
    private Long moduleId;
    /**
     * Module content: when getType() is "Link", getData() is a URL to load, otherwise it is an
     * HTML body loaded under baseUrl.
     */
    private Web web;
    private ProgressBar progressBar;
    private ApplicationContext appContext;
    private Module module;
    /**
     * Base URL for every inline HTML load; relative links in that HTML therefore resolve under it,
     * and shouldOverrideUrlLoading and onPageStarted recognise it by prefix.
     */
    private String baseUrl = "http://wellaren_base";
    /**
     * Set after a load error replaced the page with the built-in error page; tells the refresh
     * action to reload the module content rather than the current page.
     */
    private boolean needsReload;

    public final class JsBridge {
        Context context;

        JsBridge(final Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            // Shows the given text as a short toast using the context passed at construction.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Returns the current theme's PrimaryBgColor string, so a page can match its own
            // colours to the app theme.
            return appContext.themeManager.currentTheme.PrimaryBgColor;
        }
    }

    final class AppWebViewClient extends WebViewClient {
        /**
         * Reports the failure as a toast, marks needsReload, and swaps the page for a locally
         * built error page using the page_not_found strings.
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            needsReload = true;

            String errorPage = "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                    + getString(R.string.page_not_found)
                    + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
                    + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>";
            // The error page is loaded under baseUrl, which onPageStarted returns early for, so it
            // never triggers reloadContent.
            webView.loadDataWithBaseURL(baseUrl, errorPage, "text/html", "UTF-8", "");
        }

        /**
         * Decides where each navigation goes: checks run in a fixed order and the first match
         * either hands the URL to another activity and returns true, or returns false to let the
         * WebView load it. Anything not claimed falls through to a final ACTION_VIEW attempt.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            // A second navigation before the previous one finished is treated as a redirect; for
            // example a load that has already passed onPageStarted makes this call set redirected
            // to true.
            if (!firstPage)
                redirected = true;
            firstPage = false;

            // Page de chargement ignorée
            if (url.endsWith("simple-loading.html"))
                return true;

            // rss
            if (url.endsWith("/latest.rss")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Les liens de Disqus et de partage Twitter ou Facebook
            // s'ouvrent dans une application externe.
            if ((url.contains("//redirect.disqus.com")) ||
                    (url.startsWith("https://www.facebook.com/sharer.php")) ||
                    (url.startsWith("https://twitter.com/intent/tweet?url=")) ||
                    (url.equals("http://disqus.com/")) ||
                    (url.equals("http://disqus.com/account/")) ||
                    (url.startsWith("http://docs.disqus.com/kb"))
                    ) {
                final String externalUrl = url.startsWith("//") ? "http:" + url : url;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(intent);
                return true;
            }

            if (url == null) {
                return false;
            }

            // Returning true here cancels the repeat navigation outright; the same URL is accepted
            // again only after onResume clears lastUrl.
            if ((lastUrl != null) && lastUrl.equals(url)) {
                return true;
            }
            lastUrl = url;

            try {
                // Play Store
                if (url != null && url.startsWith("market://")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Support for YouTube
                try {
                    if (url.startsWith("wellaren.youtube:")) {
                        if (url.startsWith("wellaren.youtube:")) {
                            // A bare "wellaren.youtube:" with no id skips this branch and
                            // continues down the chain.
                            if (url.length() > "wellaren.youtube:".length()) {
                                // The id is everything after the prefix: "wellaren.youtube:abc"
                                // gives "abc", opened as "vnd.youtube:abc" with VIDEO_ID set to
                                // "abc".
                                final String id = url.substring("wellaren.youtube:".length());
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                                intent.putExtra("VIDEO_ID", id);
                                startActivity(intent);
                                return true;
                            }
                        }
                    }
                } catch (final Exception ex) {
                    ErrorReporter.report(ex);
                }

                /*
                 * Play Video format wellaren.video:[url] To allow webpage to
                 * play in Exoplayer
                 */
                try {
                    if (url.startsWith("wellaren.video:")) {
                        url = url.replace("wellaren.video:", "");
                        try {
                            final Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", url);
                            getActivity().startActivity(intent);
                        } catch (final Exception e) {
                            ErrorReporter.report(e);
                        }
                        return true;
                    }
                } catch (final Exception ex) {
                    ErrorReporter.report(ex);
                }

                /*
                 * Play Audio format wellaren.audio:[url] To allow webpage to
                 * play in MediaPlayer
                 */
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        url = url.replace("wellaren.audio:", "");
                        try {
                            // The stripped URL is passed as both arguments and the video flag is
                            // cleared before MediaPlayerActivity is started, so the player reads
                            // the media from mediaManager rather than from the intent.
                            appContext.mediaManager.setMedia(url, url);
                            appContext.mediaManager.setVideo(false);
                            final Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (final Exception e) {
                            ErrorReporter.report(e);
                        }
                        return true;
                    }
                } catch (final Exception ex) {
                    ErrorReporter.report(ex);
                }
                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                }
                try {
                    // Direct Dial
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            // tel number the number next to
                            // wtai://wp/mc;number
                            final String number = url.substring(13);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                            getActivity().startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                    return false;
                }
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                    return false;
                }
                // about: pages are left to the WebView itself.
                if (url.startsWith("about:")) {
                    return false;
                }
                // ACTION_SENDTO with the mailto URI hands the message to a mail app.
                if (url.startsWith("mailto:")) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // During a redirect the target is loaded in this same view with the language
                // header instead of being sent to another activity; this runs only after all the
                // scheme checks above, so those still win.
                if (redirected) {
                    try {
                        // add Accept-Language header
                        final Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }
                }

                // Every http(s) URL reaching this point returns true at the end of the branch, so
                // the WebView never loads it itself; the guessed MIME type picks the handler.
                if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
                    String mimetype = MimeUtils.getMimeType(url);

                    // Media and image types go to WebActionActivity; MIME types are matched by
                    // substring, so "video/mp4" and "image/png" both qualify.
                    if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio") || mimetype.contains("image"))) {
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else if (mimetype == null || !mimetype.contains("application") || mimetype.contains("xhtml")
                            || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        // Pages, unknown types and xhtml open in WebBrowserActivity, as does
                        // everything below API 9, where DownloadManager is not available.
                        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
                        i.putExtra("URL", url);
                        getActivity().startActivity(i);
                        return true;
                    } else {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {
                            appContext.fileManager.prepareDownloadFolder();

                            // The file name is derived by fileManager from the URL and MIME type
                            // and used as both the destination and the notification title.
                            final DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            final DownloadManager.Request dlRequest = new DownloadManager.Request(Uri.parse(url));
                            final String fileName = appContext.fileManager.getFileName(null, url, mimetype);
                            // Both branches set the same destination; they differ only in the
                            // notification call available on that API level.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                dlRequest.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                                dlRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                dlRequest.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                                dlRequest.setShowRunningNotification(true);
                            }
                            // The Wi-Fi-only setting limits the download to NETWORK_WIFI;
                            // otherwise mobile data is allowed too, and roaming is always refused.
                            if (appContext.settings.isWifiOnlyDownload()) {
                                dlRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                dlRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            }
                            dlRequest.setAllowedOverRoaming(false);
                            dlRequest.setTitle(fileName);
                            dlRequest.setDescription(url);
                            dlRequest.setMimeType(mimetype);
                            manager.enqueue(dlRequest);

                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            pub.devrel.easypermissions.b_2.a(getActivity(), 123, perms);
                        }
                    }
                    return true;
                } else {
                    Intent intent;

                    try {
                        // Any other scheme is parsed as an intent URI, so "intent:" links can
                        // carry a package, extras and a selector.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }

                    try {
                        // Use the package Intent.parseUri returns.
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                // When nothing on the device can handle the intent but it names a
                                // package, the store search for that package name is opened
                                // instead.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                getActivity().startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    if (intent != null) {
                        // BROWSABLE is added and the explicit component removed, so a web link can
                        // reach only activities that accept browsable intents and cannot name a
                        // specific component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // The selector, available from API 15, gets the same treatment so it
                        // cannot target a component either.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            Intent selector = intent.getSelector();
                            if (selector != null) {
                                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                                selector.setComponent(null);
                            }
                        }
                    }
                    try {
                        // A false result falls through to the generic ACTION_VIEW attempt below.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorReporter.report(ex);
                    }
                }
            } catch (Exception ex) {
                // An exception anywhere in the chain is reported and control also falls to the
                // generic ACTION_VIEW attempt.
                ErrorReporter.report(ex);
            }

            // Last resort for unclaimed URLs; if no activity accepts it, false lets the WebView
            // try to load the URL itself.
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        /**
         * Reloads the module's own content the same way onViewCreated does first: "Link" content
         * by URL with the language header, anything else as inline HTML under baseUrl.
         */
        private void reloadContent(final WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    final Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (final Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        /**
         * Marks the page as loading and refreshes the menu so cancel replaces refresh, then
         * handles a few special URLs.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            firstPage = false;

            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();

            // The base URL itself is an inline HTML or error-page load and needs no further
            // handling.
            if (url.equals("http://wellaren_base")) {
                return;
            } else if (url.startsWith("http://comment")) {
                reloadContent(view);
                return;
            } else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                /* Google Connect and Facebook Connect */
                super.onPageStarted(view, url, favicon);
            }
        }

        /**
         * Settles the navigation flags after a load and reloads the module content after certain
         * account pages.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Only a load that was not redirected counts as finished; a redirected load keeps
            // firstPage false so cancel stays visible for the next load.
            if (!redirected) {
                firstPage = true;
            }
            // Example: a plain load ends with firstPage true and redirected false, so the menu is
            // rebuilt to show refresh; a redirected load only clears redirected here.
            if (firstPage && !redirected) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                redirected = false;
            }

            if ((url.startsWith("http://disqus.com/logout"))) {
                // Suite à un logout, on enlève tous les cookies et on
                // reloade la page
                CookieManager.getInstance().removeAllCookie();
                reloadContent(view);
                // History is cleared after reloading so back cannot return to the account pages
                // that were just left.
                webView.clearHistory();
            } else if ((url.startsWith("http://disqus.com/next/login-success/"))
                    || (url.startsWith("http://disqus.com/_ax/twitter/complete/"))) {
                // Suite à un login sur la page de login
                // Twitter ou Facebook, on reloade la page
                reloadContent(view);
                webView.clearHistory();
            }
        }

    }

    /**
     * Chrome-side callbacks: progress bar, page title, video loading view and the file picker
     * whose result returns via onActivityResult with request code 1.
     */
    final class AppWebChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        private AppCompatActivity activity;
        /**
         * Application context taken from the activity passed at construction; it shadows the
         * fragment's field of the same name inside this class.
         */
        private ApplicationContext appContext;
        /**
         * Created on first request and reused for every later call.
         */
        private ProgressBar loadingView;

        public AppWebChromeClient(final AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * Not an override; these three openFileChooser signatures let older WebViews that call any
         * of them reach the same picker. All of them ignore the accept type and capture hints and
         * allow any file type.
         */
        public void openFileChooser(final ValueCallback<Uri> valueCallback) {
            fileCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(final ValueCallback valueCallback, final String acceptType) {
            fileCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(final ValueCallback<Uri> valueCallback, final String acceptType, final String capture) {
            fileCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * API 21+ picker path; it stores the multi-file callback, and returning true commits to
         * completing it in onActivityResult.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallbackArray = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }


        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public View getVideoLoadingProgressView() {
            if (loadingView == null)
                loadingView = new ProgressBar(appContext);
            return loadingView;
        }

        /**
         * Example: p = 42 shows the bar at 42; p = 100 hides it and resets it to 0 so the next
         * load starts from an empty bar.
         */
        @Override
        public void onProgressChanged(final WebView view, final int p) {
            if (p < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(p);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            try {
                // Empty titles keep the previous one; a missing action bar or a host that is not
                // an AppCompatActivity is reported instead of crashing.
                if (!TextUtils.isEmpty(title))
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

    }

    /**
     * Needs a "ModuleId" argument; without one getLong returns 0 and the lookups use id 0.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dataManager.getWebByModuleId(moduleId);
        module = appContext.dataManager.getModuleById(moduleId);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        // Makes the fragment contribute the back, forward, cancel and refresh menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment container adds the view itself.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    /**
     * Configures the WebView, installs the clients, download listener, bridge and cookies, then
     * restores saved state or loads the module content; any failure along the way is reported and
     * the rest is skipped.
     */
    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        try {
            progressBar = v.findViewById(R.id.web_progress);
            progressBar.setMax(100);

            webView = v.findViewById(R.id.web);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // The app's own user agent string is sent with every request.
            webView.getSettings().setUserAgentString(appContext.userAgent);

            // No zoom
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setUseWideViewPort(false);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // The clients are installed before any load below, so even the first page goes through
            // the routing in AppWebViewClient.
            webView.setWebChromeClient(new AppWebChromeClient(
                    (AppCompatActivity) getActivity()));
            webView.setWebViewClient(new AppWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Taking focus on press and release lets page inputs receive keyboard focus; returning
            // false leaves the touch for the WebView to handle normally.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return;
                    }

                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {
                        appContext.fileManager.prepareDownloadFolder();

                        final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        final DownloadManager.Request dlRequest = new DownloadManager.Request(Uri.parse(url));
                        final String fileName = appContext.fileManager.getFileName(null, url, mimetype);
                        dlRequest.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            dlRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        } else {
                            dlRequest.setShowRunningNotification(true);
                        }
                        if (appContext.settings.isWifiOnlyDownload()) {
                            dlRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            dlRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        }
                        dlRequest.setAllowedOverRoaming(false);
                        dlRequest.setTitle(fileName);
                        dlRequest.setDescription(url);
                        dlRequest.setMimeType(mimetype);
                        manager.enqueue(dlRequest);

                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                    } else {
                        pub.devrel.easypermissions.b_2.a(getActivity(), 123, perms);
                    }
                }
            });

            // Before 4.2 a page's scripts could reach every public method of the bridge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");
            }

            // Cookies
            try {
                // The sync manager instance is created before it is fetched at the end;
                // third-party cookies are accepted from API 21.
                CookieSyncManager.createInstance(getActivity());
                final CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (final Exception ex) {
                ErrorReporter.report(ex);
            }

            // After recreation the saved history and page come back from the bundle written in
            // onSaveInstanceState; otherwise the module content is loaded fresh.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                if (web.getType().equals("Link")) {
                    final Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                // A fresh load starts without a pending error reload.
                needsReload = false;
            }

            // Records a view of this module by its GUID each time the view is built.
            appContext.moduleTracker.track(module.getGuid());
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Pauses the WebView with the fragment; below API 11 the same no-argument method is invoked by
     * reflection and a failure is only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reset so the same URL can be handled again
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView,
                            (Object[]) null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Assumes the host is MainActivity; the home button is enabled for up navigation on every
        // resume.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each action rebuilds the menu afterwards so back, forward, cancel and refresh reflect the
     * new state; the result always comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error the current page is the built-in error page, so the module
                // content is loaded again from web rather than reloading what is shown.
                if (needsReload) {
                    if (web.getType().equals("Link")) {
                        final Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    needsReload = false;
                } else {
                    // Without an error, URL content is reloaded in place and inline HTML is loaded
                    // again from web.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows back and forward only when history allows, swaps refresh and cancel by the navigation
     * flags, and picks icons by theme type.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Example: mid-load firstPage is false, so cancel shows and refresh hides; after a plain
        // load finishes the reverse applies.
        if (firstPage && !redirected) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
        MenuItem cancelMenu = menu.findItem(R.id.menu_cancel);
        MenuItem forwardMenu = menu.findItem(R.id.menu_forward);
        MenuItem backwardMenu = menu.findItem(R.id.menu_backward);

        if (appContext.themeManager.getThemeType() == ThemeInfo.ThemeType.DARK) {
            refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelMenu.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelMenu.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_light_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This runs after the flag check and overrides it: inline HTML never shows refresh, and
        // "Link" content always does.
        if (web.getType().equals("Link")) {
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The WebView state saved here is what onViewCreated restores when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches every picker started by AppWebChromeClient; whichever callback is
        // pending receives the result.
        if (requestCode == 1) {
            if (fileCallback != null) {
                // A cancelled pick or missing data gives null, which still completes the pending
                // request.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data
                        .getData();
                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    fileCallback.onReceiveValue(uri);
                } else {
                    fileCallback.onReceiveValue(null);
                }
            }

            if (fileCallbackArray != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data
                        .getData();
                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    // The multi-file callback always receives a one-element array, since the
                    // picker returns a single URI.
                    fileCallbackArray.onReceiveValue(new Uri[]{uri});
                } else {
                    fileCallbackArray.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared so a later result cannot reach a request that was already
            // completed.
            fileCallback = null;
            fileCallbackArray = null;
        }
    }

}
