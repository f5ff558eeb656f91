package com.torritro.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.torritro.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the launcher SplashScreen, its timer, then MasterMenu with the categories of the
 * back-end stand-in; the screen is saved as target/screens/start.png. Run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the looper clock by the splash timeout, so the delayed start runs without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppUtils.SPLASH_TIME_OUT));
        // Robolectric records the started activity instead of launching it, so the test builds it
        // from the saved intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterMenu.class.getName(), next.getComponent().getClassName());
        MasterMenu menu = Robolectric.buildActivity(MasterMenu.class, next).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.master_menu_list);
        // The ten fixed entries are there from the start; the categories come from the back end.
        Robo.waitUntil("the categories", () -> list.getAdapter().getCount() > 10);
        // Prints the path for a person running this from the command line.
        System.out.println("Saved " + Robo.screenshot(menu, "start").getAbsolutePath());
    }
}
