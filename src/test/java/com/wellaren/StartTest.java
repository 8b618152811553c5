/*
 * Checks what MainActivity shows right after start: the first module's web screen, the three
 * modules in the drawer, the drawer opening from the home button, and the switch to the forum
 * screen when that row is picked.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.islamweb.franais.app1.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebViewFragment;

import org.junit.Test;

/** The app starts on its first module; also the README's way to start it under Robolectric. */
public class StartTest extends AppTest {

    @Test
    public void startsOnTheFirstModuleAndListsAllInTheDrawer() {
        start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebViewFragment);

        ListView drawerList = activity.findViewById(R.id.drawer_list);
        // Three modules in the shipped data, with the one at drawer position FORUM labelled Forum.
        assertEquals(3, drawerList.getAdapter().getCount());
        assertEquals("Forum", drawerList.getAdapter().getItem(FORUM));

        // The drawer slides open as the views are drawn, which Robolectric doesn't do: its
        // opening shows as the drawer starting to settle.
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Keeps only the latest state the drawer reported.
                drawerState[0] = newState;
            }
        });
        // The home item is what opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);

        // Picking a row swaps the fragment in content_frame.
        pick(FORUM);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForumAccountFragment);
    }
}
