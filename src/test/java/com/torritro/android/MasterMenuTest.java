/*
 * Robolectric tests of MasterMenu's entry list and of the splash screen that opens it. setUp
 * resets the back end through DishesTest.open, starts MasterMenu through DishesTest.start so
 * tearDown destroys it, and waits until the back-end categories have joined the fixed entries.
 * tap() clicks a row and returns the intent MasterMenu sent, which the tests inspect or feed to
 * DishesByCategoryActivity. The splash test builds its own activity and advances the clock by the
 * splash timeout.
 */
package com.torritro.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torritro.android.fragments.CouponListFragment;
import com.torritro.android.fragments.MyAccount;
import com.torritro.android.fragments.NotificationFragment;
import com.torritro.android.fragments.OrderHistory;
import com.torritro.android.fragments.SpreadAndEarn;
import com.torritro.android.fragments.TalkToUs;
import com.torritro.android.fragments.Terms;
import com.torritro.android.fragments.ViewCartFragment;
import com.torritro.android.fragments.WalletHistoryFragment;
import com.torritro.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torritro.android.DishesTest.shown;
import static com.torritro.android.DishesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu: the back end's categories, then the fixed entries; each opens DishesByCategoryActivity
 * with the extra it matches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MasterMenuTest {

    /**
     * Set fresh in setUp for each test and destroyed through DishesTest.close.
     */
    private MasterMenu menu;
    private ListView list;

    @Before
    public void setUp() throws IOException {
        DishesTest.open();
        menu = start(MasterMenu.class, null);
        list = (ListView) menu.findViewById(R.id.master_menu_list);
        // More than 10 entries means the back-end categories have come, since the fixed entries
        // alone number 10.
        Robo.waitUntil("the categories", () -> list.getAdapter().getCount() > 10);
    }

    @After
    public void tearDown() throws IOException {
        DishesTest.close();
    }

    private Intent tap(int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        // Reading the next started activity consumes it, so each tap returns only its own intent.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void categoriesFromTheBackEndComeFirstAndOpenTheirDishes() throws Exception {
        ListAdapter adapter = list.getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i));
        }
        assertEquals(DishesTest.CATEGORIES, labels.subList(0, 6));
        assertEquals("Notifications", labels.get(6));
        // 16 entries: the 6 back-end categories followed by the 10 fixed ones, starting at index
        // 6.
        assertEquals(16, labels.size());
        DishesTest.settle();
        Robo.screenshot(menu, "master_menu");

        Intent desserts = tap(3);
        assertEquals(DishesByCategoryActivity.class.getName(), desserts.getComponent().getClassName());
        // The extra is 4 while the list position is 3, so the category extra is not the row index;
        // -1 as default makes a missing extra fail.
        assertEquals(4, desserts.getIntExtra(AppUtils.SELECTED_CATEGORY, -1));
        // Category entries carry no instance extra, unlike every fixed entry tested below.
        assertFalse(desserts.hasExtra(AppUtils.instance));
    }

    @Test
    public void fixedEntriesOpenTheScreensTheirLabelsName() throws Exception {
        // A LinkedHashMap keeps insertion order, which must match the list order from position 6
        // on.
        Map<String, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put("Notifications", NotificationFragment.class);
        screens.put("Order History", OrderHistory.class);
        screens.put("My Account", MyAccount.class);
        screens.put("Spread and Earn", SpreadAndEarn.class);
        screens.put("Terms and Conditions", Terms.class);
        screens.put("Talk to Us", TalkToUs.class);
        // null marks the entry that sends a dial intent instead of showing a fragment.
        screens.put("Call Us", null);
        screens.put("Coupons", CouponListFragment.class);
        screens.put("View Cart", ViewCartFragment.class);
        screens.put("Wallet History", WalletHistoryFragment.class);
        int position = 6;
        for (Map.Entry<String, Class<? extends Fragment>> screen : screens.entrySet()) {
            assertEquals(screen.getKey(), list.getAdapter().getItem(position));
            Intent intent = tap(position++);
            assertTrue(screen.getKey(), intent.hasExtra(AppUtils.instance));
            // Each intent starts its own activity, recorded in STARTED and destroyed after the
            // test.
            DishesByCategoryActivity a = start(DishesByCategoryActivity.class, intent);
            if (screen.getValue() == null) {
                assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
            } else {
                Robo.waitUntil(screen.getKey(), () -> screen.getValue().isInstance(shown(a)));
            }
        }
    }

    /** The splash's timer, posted again on each resume, opens the menu once. */
    @Test
    public void splashOpensTheMenuOnce() {
        // Built directly rather than through start(), so it is not in STARTED and is torn down at
        // the end of this test.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppUtils.SPLASH_TIME_OUT));
        assertEquals(MasterMenu.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A second read finds nothing, so the timer started exactly one activity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.pause().stop().destroy();
    }
}
