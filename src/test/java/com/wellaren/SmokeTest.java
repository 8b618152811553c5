package com.wellaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.islamweb.franais.app1.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.web);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl() + " " + shadowOf(web).getLastAdditionalHttpHeaders());
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("MENU " + menu + " " + (menu == null ? "" : menu.size()));
    }
}
