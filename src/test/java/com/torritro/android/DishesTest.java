/*
 * Robolectric tests that drive the dishes screen against a test back end reached through
 * Robo.backend, plus static helpers that DrawerTest and MasterMenuTest reuse. Each test begins
 * with open() and ends with close(), and every activity built through start() is recorded in
 * STARTED so close() can destroy it. Screens are reached as a user reaches them: tapMasterMenu
 * starts MasterMenu, waits for its list, clicks an entry and captures the intent, which
 * open(label) hands to DishesByCategoryActivity. The helpers then wait with Robo.waitUntil and
 * settle() for the fragment, the pager page and its list before views are read by id.
 */
package com.torritro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.calratra.progression.Progression;
import com.torritro.android.fragments.AddBeverages;
import com.torritro.android.fragments.DishesFragment;
import com.torritro.android.fragments.MenuSubCategoryFragment;
import com.torritro.android.fragments.ViewCartFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dishes screen as MasterMenu opens it: category tabs, sub-categories and dishes from the back end,
 * the +/- steppers and the cart badge, the filter, beverages from the cart and the closed store (the party
 * order tab is PartyOrderTest's). The static helpers are shared with the other menu tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class DishesTest {

    /** Activities a test started; destroyed after it, so they leave the default event bus. */
    static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Tab labels in their on-screen order; the pager index of a category is its index here (1 is
     * Main Course, 4 is Beverages), and MasterMenuTest compares this with the first six menu
     * entries.
     */
    static final List<String> CATEGORIES = Arrays.asList("Starters", "Main Course", "Breads", "Desserts",
            "Beverages", "Party Orders");

    /**
     * Runs before every test, so no test depends on the cart, hours or data another one left.
     */
    @Before
    public void setUp() throws IOException {
        open();
    }

    @After
    public void tearDown() throws IOException {
        close();
    }

    /** Fresh back-end data and a store open all day. */
    static void open() throws IOException {
        // Hours are posted after the reset, so the store is open for the test whether or not the
        // reset restores hours of its own.
        Robo.backend("/test/reset", "");
        Robo.backend("/test/hours", "hours=00:00-24:00");
    }

    /** Destroys the started activities and reopens the store. */
    static void close() throws IOException {
        // Steps each controller through pause, stop and destroy in lifecycle order, since a
        // resumed activity cannot go straight to destroyed.
        for (ActivityController<?> c : STARTED) {
            c.pause().stop().destroy();
        }
        // Clearing the shared static list keeps the next test, in this class or another, from
        // destroying these controllers a second time.
        STARTED.clear();
        // Undoes the closed hours that closedStoreIsReportedAndEmptiesTheCartOnPlus posts, even if
        // that test fails midway.
        Robo.backend("/test/hours", "hours=00:00-24:00");
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible; the intent
     * may be null, as tapMasterMenu passes.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(c);
        return c.get();
    }

    /** Taps the MasterMenu entry with this label and answers the intent it sends. */
    static Intent tapMasterMenu(String label) {
        MasterMenu menu = start(MasterMenu.class, null);
        ListView list = (ListView) menu.findViewById(R.id.master_menu_list);
        // MasterMenuTest shows 16 entries, 6 from the back end and 10 fixed ones, so a count above
        // 10 means the back-end categories have arrived.
        Robo.waitUntil("the categories", () -> list.getAdapter().getCount() > 10);
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(label);
        // getChildAt indexes the rows laid out on screen, so this matches the adapter position
        // only while the list is at its top and the row is visible; the position doubles as the
        // row id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Reading the next started activity also consumes it, so a later call sees only intents
        // sent after this one.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** DishesByCategoryActivity as MasterMenu opens it for this entry. */
    static DishesByCategoryActivity open(String label) {
        return start(DishesByCategoryActivity.class, tapMasterMenu(label));
    }

    /** Lets layout passes and the list animations run. */
    static void settle() {
        // The main looper is paused in Robolectric; this moves its clock 500 ms ahead and runs
        // every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static Fragment shown(FragmentActivity a) {
        // The fragment now in the activity's container, or null when none has been added yet.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The DishesFragment on screen other than the one given, once its category tabs are built. */
    static DishesFragment dishes(DishesByCategoryActivity a, Fragment previous) {
        // Comparing with previous waits for the replacement instance after a reopen; with null the
        // first DishesFragment is accepted, and a non-null viewPager is taken as the sign that the
        // tabs exist.
        Robo.waitUntil("the category tabs", () -> shown(a) instanceof DishesFragment && shown(a) != previous
                && ((DishesFragment) shown(a)).viewPager != null);
        settle();
        return (DishesFragment) shown(a);
    }

    /** The dishes page the pager shows, found by the page title it was given. */
    static Fragment page(DishesFragment d) {
        // The pager can keep neighbouring pages alive, so the current page is found by its title
        // rather than by position.
        String title = d.viewPager.getAdapter().getPageTitle(d.viewPager.getCurrentItem()).toString();
        for (Fragment f : d.getChildFragmentManager().getFragments()) {
            // Each page carries its category name as the SELECTED_CATEGORY argument, which is
            // compared with the current page title.
            if (f instanceof MenuSubCategoryFragment
                    && title.equals(f.getArguments().getString(AppUtils.SELECTED_CATEGORY))) {
                return f;
            }
        }
        // Thrown as an AssertionError so a missing page fails the test with the title in the
        // message.
        throw new AssertionError("no page for " + title);
    }

    /** The current page's list, once the back end's dishes are in it. */
    static RecyclerView dishList(DishesFragment d) {
        // page() needs the page's view to exist, so this is only called after dishes() has
        // returned.
        RecyclerView list = (RecyclerView) page(d).getView().findViewById(R.id.dishes);
        Robo.waitUntil("the dishes", () -> list.getAdapter() != null);
        settle();
        return list;
    }

    /** The text of the view with this id in each row that has one, top to bottom. */
    static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // An id of 0 reads each row itself, as for the tab strip whose children are text
            // views; rows without the id give null and are skipped by the instanceof test.
            View v = id == 0 ? rows.getChildAt(i) : rows.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The row whose dish_name (or beverage name) is this. */
    static View row(ViewGroup rows, int nameId, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows lacking the id, such as the sub-category header row, return null and are passed
            // over; the first match wins.
            TextView t = (TextView) rows.getChildAt(i).findViewById(nameId);
            if (t != null && t.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        // The message lists every name found, so a typo or a missing dish shows what the list held
        // instead.
        throw new AssertionError("no row " + name + " in " + texts(rows, nameId));
    }

    /** Taps the action bar item with this id, as a finger would. */
    static void tapMenu(Activity a, int id) {
        // Goes through the views rather than the menu API, so the item is clicked only if it is
        // actually laid out in the action bar.
        assertTrue("no action item " + id, tapMenu(a.getWindow().getDecorView(), id));
        settle();
    }

    /**
     * Depth-first search from the decor view; it returns what performClick returns, so an item
     * with no click listener counts as not found and the search goes on.
     */
    private static boolean tapMenu(View v, int id) {
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == id) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapMenu(((ViewGroup) v).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String badge(Activity a) {
        // The cart count drawn in the action bar, compared by the tests as text, for example "3".
        return ((TextView) a.getWindow().getDecorView().findViewById(R.id.actionbar_notifcation_textview))
                .getText().toString();
    }

    static Progression loader() {
        // Keeps the last Progression among the shown dialogs, so a later loader wins over an
        // earlier one; it stays null if none was ever shown, and callers then fail on isShowing.
        Progression last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Progression) {
                last = (Progression) d;
            }
        }
        return last;
    }

    @Test
    public void categoryOpensOnItsTabWithSubCategoriesAndDishes() throws Exception {
        // Main Course is index 1 of CATEGORIES, which is why the pager must open on item 1.
        DishesByCategoryActivity a = open("Main Course");
        DishesFragment d = dishes(a, null);
        // The first child of the categories view is the strip that holds one text view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.categories)).getChildAt(0);
        assertEquals(CATEGORIES, texts(strip, 0));
        assertEquals(1, d.viewPager.getCurrentItem());
        RecyclerView list = dishList(d);
        // The list's first child is the header row of sub-category tabs; dish rows follow it.
        assertEquals(Arrays.asList("Curries", "Biryani & Rice"), texts((ViewGroup) list.getChildAt(0), 0));
        assertEquals(Arrays.asList("Dal Makhani", "Butter Chicken", "Veg Biryani", "Mutton Biryani"),
                texts(list, R.id.dish_name));
        // 280.0 is shown with the rupee sign and one decimal, as the double price prints.
        assertEquals("\u20b9 280.0", ((TextView) row(list, R.id.dish_name, "Butter Chicken")
                .findViewById(R.id.dish_price)).getText().toString());
        Robo.screenshot(a, "dishes_main_course");

        // A sub-category tab reopens the category with only that sub-category's dishes.
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        DishesFragment narrowed = dishes(a, d);
        assertEquals(1, narrowed.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Veg Biryani", "Mutton Biryani"), texts(dishList(narrowed), R.id.dish_name));
        Robo.screenshot(a, "dishes_biryani");
    }

    @Test
    public void plusAndMinusChangeTheStoredCartAndTheBadgeWhileTheLoaderShows() throws Exception {
        DishesByCategoryActivity a = open("Starters");
        RecyclerView list = dishList(dishes(a, null));
        // A loader must already exist here: it was shown while the dishes loaded and hidden once
        // they came.
        assertFalse("loader hidden after the dishes came", loader().isShowing());
        View paneer = row(list, R.id.dish_name, "Paneer Tikka");

        // Minus at zero does nothing.
        paneer.findViewById(R.id.decrese_item).performClick();
        settle();
        assertEquals("0", ((TextView) paneer.findViewById(R.id.dish_count)).getText().toString());
        // An empty cart is stored as the empty JSON object text.
        assertEquals("{}", Helpers.getCartItems());

        // The first tap asks the back end whether the store is open; the loader shows meanwhile.
        paneer.findViewById(R.id.increse_item).performClick();
        // Checked straight after the click, before any settle, so the loader is seen while the
        // store-open request is still pending.
        assertTrue("loader shown while the store is asked", loader().isShowing());
        Robo.waitUntil("the cart badge", () -> badge(a).equals("1"));
        assertFalse(loader().isShowing());
        // The stored cart is a JSON object keyed by dish id; 101 is Paneer Tikka.
        JSONObject line = new JSONObject(Helpers.getCartItems()).getJSONObject("101");
        assertEquals("Paneer Tikka", line.getString(AppUtils.dishName));
        assertEquals(1, line.getInt(AppUtils.dishQuantity));
        assertEquals(180.0, line.getDouble(AppUtils.dishPrice), 0);
        assertEquals(11, line.getInt(AppUtils.product_subcat_id));

        row(list, R.id.dish_name, "Chicken Tikka").findViewById(R.id.increse_item).performClick();
        row(list, R.id.dish_name, "Paneer Tikka").findViewById(R.id.increse_item).performClick();
        settle();
        // The badge sums quantities: Paneer Tikka 2 plus Chicken Tikka 1 gives 3.
        assertEquals("3", badge(a));
        assertEquals(2, Helpers.getCountByDishId("101"));
        assertEquals("2", ((TextView) row(list, R.id.dish_name, "Paneer Tikka").findViewById(R.id.dish_count))
                .getText().toString());
        Robo.screenshot(a, "dishes_in_cart");

        row(list, R.id.dish_name, "Chicken Tikka").findViewById(R.id.decrese_item).performClick();
        settle();
        // Chicken Tikka goes from 1 to 0, so the badge drops from 3 to 2 and its key 103 is
        // removed.
        assertEquals("2", badge(a));
        assertFalse("a dish at zero leaves the cart", new JSONObject(Helpers.getCartItems()).has("103"));
    }

    @Test
    public void tabSwitchAndFilterKeepTheChosenKindOnTheChosenCategory() throws Exception {
        DishesByCategoryActivity a = open("Starters");
        DishesFragment d = dishes(a, null);
        tapMenu(a, R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.non_veg_filter).performClick();
        // Choosing a filter reopens the screen with a new DishesFragment, so the old one is passed
        // to wait for its replacement.
        d = dishes(a, d);
        assertEquals("non-veg", Helpers.getFilterSelection());
        RecyclerView list = dishList(d);
        // A sub-category whose dishes are all filtered out keeps its tab.
        assertEquals(Arrays.asList("Veg Starters", "Non-Veg Starters"), texts((ViewGroup) list.getChildAt(0), 0));
        assertEquals(Arrays.asList("Chicken Tikka", "Fish Fry"), texts(list, R.id.dish_name));

        // The tab switch posts its category, so the filter reopens the screen on Beverages.
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.categories)).getChildAt(0)).getChildAt(4).performClick();
        settle();
        tapMenu(a, R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_veg).performClick();
        d = dishes(a, d);
        // 4 is the Beverages index in CATEGORIES, the tab chosen before the filter.
        assertEquals(4, d.viewPager.getCurrentItem());
        assertEquals("veg keeps the O dishes", Arrays.asList("Masala Chai", "Filter Coffee", "Fresh Lime Soda",
                "Mango Lassi"), texts(dishList(d), R.id.dish_name));

        tapMenu(a, R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.non_veg_filter).performClick();
        d = dishes(a, d);
        list = dishList(d);
        // With every dish filtered out, the list shows one error row instead of dish rows.
        assertEquals(Arrays.asList("No Dishes found under this category."), texts(list, R.id.error_value));
        Robo.screenshot(a, "dishes_no_non_veg_beverages");
    }

    @Test
    public void beveragesFromTheCartGoIntoTheCart() throws Exception {
        // One Paneer Tikka with category 1, sub-category 11 and its model code, so the badge
        // starts at 1.
        Helpers.updateCart("101", 1, "Paneer Tikka", "180.0", 1, 11, "PT101-S");
        DishesByCategoryActivity a = open("View Cart");
        Robo.waitUntil("the cart", () -> shown(a) instanceof ViewCartFragment);
        settle();
        a.findViewById(R.id.add_beverages_button).performClick();
        Robo.waitUntil("the beverages", () -> shown(a) instanceof AddBeverages
                && ((RecyclerView) a.findViewById(R.id.add_beverages_rv)).getAdapter() != null);
        settle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.add_beverages_rv);
        // Beverage rows carry their name in the view with id pepsi, in lower case.
        assertEquals(Arrays.asList("masala chai", "filter coffee", "fresh lime soda", "mango lassi"),
                texts(list, R.id.pepsi));
        row(list, R.id.pepsi, "mango lassi").findViewById(R.id.increase_item).performClick();
        settle();
        assertEquals(1, Helpers.getCountByDishId("504"));
        // One Paneer Tikka plus the Mango Lassi (id 504) gives a badge of 2.
        assertEquals("2", badge(a));
        Robo.screenshot(a, "add_beverages");
    }

    @Test
    public void closedStoreIsReportedAndEmptiesTheCartOnPlus() throws Exception {
        // Closed before the activity starts, so the first status check already sees a closed
        // store.
        Robo.backend("/test/hours", "hours=closed");
        Helpers.updateCart("101", 2, "Paneer Tikka", "180.0", 1, 11, "PT101-S");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class)
                .putExtra(AppUtils.instance, AppUtils.dishesFragment);
        DishesByCategoryActivity a = start(DishesByCategoryActivity.class, intent);
        View banner = a.findViewById(R.id.store_closed);
        Robo.waitUntil("the closed banner", banner::isShown);
        assertEquals("Store is closed now.",
                ((TextView) a.findViewById(R.id.store_closed_description)).getText().toString());
        DishesFragment d = dishes(a, null);
        RecyclerView list = dishList(d);
        Robo.screenshot(a, "store_closed");

        // On a closed store the plus empties the whole cart: the two Paneer Tikka go, and Veg
        // Spring Roll is not added.
        row(list, R.id.dish_name, "Veg Spring Roll").findViewById(R.id.increse_item).performClick();
        Robo.waitUntil("the emptied cart", () -> badge(a).equals("0"));
        assertEquals("Store is closed. You can't place a order now!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Helpers.getCartItemsCount());
        assertEquals(2, Helpers.getStoreStatus());
    }

    /** Request queues running: each has one cache thread, and none is ever stopped. */
    private static long queues() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }

    /** The dishes screen and its pages send their requests on the app's queue. */
    @Test
    public void dishesScreenStartsNoRequestQueueOfItsOwn() throws Exception {
        // Creating the app queue first puts its cache thread into the count taken before the
        // screen opens.
        App.getInstance().getRequestQueue();
        long before = queues();
        dishList(dishes(open("Starters"), null));
        // An equal count means the screen and its pages created no RequestQueue of their own.
        assertEquals(before, queues());
    }

    /** Going back from a sub-category's dishes before the categories come is no crash. */
    @Test
    public void leavingBeforeTheCategoriesComeIsNoCrash() throws Exception {
        DishesByCategoryActivity a = open("Starters");
        dishes(a, null);
        // Set from the queue's finished-request callback and read by waitUntil, hence an atomic
        // flag.
        AtomicBoolean answered = new AtomicBoolean();
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            // Only the categories request matters; other requests finishing are ignored.
            if (r.getUrl().contains("/v1/category/main")) {
                answered.set(true);
            }
        });
        // Opens the sub-category dishes straight through the activity callback;
        // executePendingTransactions applies it at once so it can be popped.
        a.onFragmentInteraction(AppUtils.VIEW_DISHES_BY_SUB_CATEGORY);
        a.getSupportFragmentManager().executePendingTransactions();
        // Going back before the categories request answers; the test then waits for that answer,
        // and passes if its handling raises nothing.
        a.getSupportFragmentManager().popBackStackImmediate();
        Robo.waitUntil("the categories", answered::get);
    }
}
