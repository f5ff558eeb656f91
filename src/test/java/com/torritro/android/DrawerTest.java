/*
 * Robolectric tests of the dishes screen's navigation drawer, which reuse DishesTest for back-end
 * setup, activity start and teardown and for reading rows. Each test opens Starters through
 * MasterMenu, waits for the dishes fragment, clicks the action bar home item and draws the window
 * for a second so the drawer finishes sliding. Drawer rows are then read and clicked by position,
 * and the result is checked through the fragment back stack or through the intent the activity
 * sends.
 */
package com.torritro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.torritro.android.fragments.Terms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static com.torritro.android.DishesTest.shown;
import static com.torritro.android.DishesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation drawer of the dishes screen: it lists Helpers.getMenuLists() and the activity opens
 * the chosen entry's screen, MasterMenu for Home, the dialler for Call Us.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class DrawerTest {

    @Before
    public void setUp() throws IOException {
        // Same reset and open hours as DishesTest, and the same teardown of started activities.
        DishesTest.open();
    }

    @After
    public void tearDown() throws IOException {
        DishesTest.close();
    }

    /** Draws the window a second long: the drawer slides as it is drawn. */
    private static void frames(DishesByCategoryActivity a) {
        // The bitmap matches the 360 by 800 window size set in the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888);
        // Twenty steps of 50 ms make one second, each advancing the looper clock and then drawing
        // a frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** Opens the dishes screen's drawer with the action bar's home button. */
    private static ListView drawer(DishesByCategoryActivity a) {
        // Waits for the dishes fragment so the action bar and its home button are in place before
        // the click.
        DishesTest.dishes(a, null);
        shadowOf(a).clickMenuItem(android.R.id.home);
        frames(a);
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The navigation drawer fragment's root view is the ListView of entries.
        return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    @Test
    public void drawerListsTheMenuEntriesAndOpensTheChosenScreen() throws Exception {
        DishesByCategoryActivity a = DishesTest.open("Starters");
        ListView list = drawer(a);
        assertEquals(Arrays.asList("Home", "My Account", "My Orders", "Wallet", "Offers", "Notifications",
                "Spread & Earn", "Terms & Conditions", "Talk to Us", "Call Us"), texts(list, 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Index 0 of the compound drawables is the left one, so each row must carry a left
            // icon.
            assertNotNull("icon of row " + i, ((TextView) list.getChildAt(i)).getCompoundDrawables()[0]);
        }
        Robo.screenshot(a, "drawer");

        // Row 7 is Terms & Conditions.
        list.performItemClick(list.getChildAt(7), 7, 7);
        Robo.waitUntil("the terms", () -> shown(a) instanceof Terms);
        frames(a);
        // Choosing an entry must also close the drawer, checked after the slide has been drawn.
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The newest back stack entry is at count minus one; it must be the one named
        // termsFragment.
        int top = a.getSupportFragmentManager().getBackStackEntryCount() - 1;
        assertEquals("termsFragment", a.getSupportFragmentManager().getBackStackEntryAt(top).getName());
        Robo.screenshot(a, "drawer_terms");
    }

    @Test
    public void homeOpensMasterMenuAndCallUsTheDialler() throws Exception {
        DishesByCategoryActivity a = DishesTest.open("Starters");
        ListView list = drawer(a);
        // Row 0 is Home, which starts MasterMenu rather than swapping a fragment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(MasterMenu.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Row 9 is Call Us, which sends a dial intent with the store's number.
        list.performItemClick(list.getChildAt(9), 9, 9);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:080 0000 0000"), dial.getData());
    }
}
