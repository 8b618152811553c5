/*
 * Gives each test a fresh ForumServer and points the forum module at it before any screen exists.
 * MainActivity is built only when a test calls start(), so a test can change config or credentials
 * first. Robolectric's main looper runs only when driven: idle runs what is queued on it, pick
 * clicks a drawer row and then idles, and waitUntil polls while background loads finish.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.islamweb.franais.app1.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as it starts: MainActivity with the shipped app data, the forum stand-in running
 * on a free port and the forum module's URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Forum module id in the app data; getModule(FORUM_ID) returns the object the tests change.
     */
    protected static final long FORUM_ID = 3;
    /**
     * Drawer positions of the modules, as pick takes them.
     */
    protected static final int WEB_LINK = 0, WEB_HTML = 1, FORUM = 2;

    protected ForumServer server;
    protected ApplicationContext app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startForum() throws IOException {
        server = new ForumServer(0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // As on platforms that refuse to start an activity from outside one without a new task.
        app.getApplicationInfo().targetSdkVersion = 28;
        app.forumManager.getModule(FORUM_ID).url = server.url();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    protected void start() {
        // setup() runs create, start and resume and makes the activity visible; idle() then runs
        // the work those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Picks the module at that position in the drawer. */
    protected void pick(int position) {
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(position);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the background work makes the condition true. */
    protected static void waitUntil(BooleanSupplier condition) {
        try {
            // At most 1000 rounds of a 10 ms sleep and a looper run, so about ten seconds in all.
            for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
                Thread.sleep(10);
                idle();
            }
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
        // Checked again so that a condition still false after the last round fails the test
        // instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
