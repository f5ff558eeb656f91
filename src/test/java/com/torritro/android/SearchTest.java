package com.torritro.android;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torritro.android.fragments.DishesFragment;
import com.torritro.android.fragments.SearchFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.torritro.android.DishesTest.badge;
import static com.torritro.android.DishesTest.row;
import static com.torritro.android.DishesTest.settle;
import static com.torritro.android.DishesTest.shown;
import static com.torritro.android.DishesTest.tapMenu;
import static com.torritro.android.DishesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search from the action bar of the dishes screen: action_search puts search_view into the action bar,
 * the keyboard's search key shows SearchFragment with the back end's dishes matching by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SearchTest {

    @Before
    public void setUp() throws IOException {
        // Shared set-up from DishesTest; tearDown undoes it after each test.
        DishesTest.open();
    }

    @After
    public void tearDown() throws IOException {
        DishesTest.close();
    }

    /** The search input the action bar shows now (each refresh of the bar inflates a new one). */
    private static EditText input(DishesByCategoryActivity a) {
        // Null while the bar shows no custom view, for example before action_search is tapped.
        View custom = a.getSupportActionBar().getCustomView();
        return custom == null ? null : (EditText) custom.findViewById(R.id.search_input);
    }

    /** Opens the dishes screen, taps search, types the query and presses the keyboard's search key. */
    private static DishesByCategoryActivity search(String query) {
        DishesByCategoryActivity a = DishesTest.open("Starters");
        DishesTest.dishes(a, null);
        tapMenu(a, R.id.action_search);
        // Waits for both because a refresh of the bar replaces the input.
        Robo.waitUntil("the search input", () -> shown(a) instanceof SearchFragment && input(a) != null);
        // Searching shows a new SearchFragment rather than filling this one, so results waits for
        // one that differs from it.
        Fragment empty = shown(a);
        // input(a) is looked up again for each call because the EditText may have been replaced in
        // between.
        input(a).setText(query);
        input(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(a, empty);
        return a;
    }

    /** Waits for a SearchFragment other than the one given to show the back end's answer. */
    private static void results(DishesByCategoryActivity a, Fragment previous) {
        // The view is null until the fragment has created it; then either the results adapter is
        // set (matches) or no_dish_found is shown (no match).
        Robo.waitUntil("the search answer", () -> shown(a) instanceof SearchFragment && shown(a) != previous
                && shown(a).getView() != null
                && (((RecyclerView) shown(a).getView().findViewById(R.id.search_result)).getAdapter() != null
                || shown(a).getView().findViewById(R.id.no_dish_found).isShown()));
        settle();
    }

    private static RecyclerView list(DishesByCategoryActivity a) {
        return (RecyclerView) shown(a).getView().findViewById(R.id.search_result);
    }

    @Test
    public void keyboardSearchListsTheDishesMatchingByNameAndTheFilterNarrowsThem() throws Exception {
        DishesByCategoryActivity a = search("tikka");
        // The order is the order the back end answers in.
        assertEquals(Arrays.asList("Paneer Tikka", "Chicken Tikka"), texts(list(a), R.id.dish_name));
        assertEquals(View.GONE, shown(a).getView().findViewById(R.id.no_dish_found).getVisibility());
        Robo.screenshot(a, "search_tikka");

        // A dish added from the results goes into the cart; the bar keeps the query.
        row(list(a), R.id.dish_name, "Chicken Tikka").findViewById(R.id.increse_item).performClick();
        Robo.waitUntil("the cart badge", () -> badge(a).equals("1"));
        // The count is read from the app's cart store, not from the screen.
        assertEquals(1, Helpers.getCountByDishId("103"));
        assertEquals("tikka", input(a).getText().toString());

        // The filter runs the same search again.
        Fragment all = shown(a);
        tapMenu(a, R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.non_veg_filter).performClick();
        results(a, all);
        assertEquals(Arrays.asList("Chicken Tikka"), texts(list(a), R.id.dish_name));
        // The new fragment still shows the count added before the filter ran.
        assertEquals("1", ((TextView) row(list(a), R.id.dish_name, "Chicken Tikka").findViewById(R.id.dish_count))
                .getText().toString());
    }

    @Test
    public void noMatchShowsTheErrorRowAndCloseSearchGoesBackToTheDishes() throws Exception {
        DishesByCategoryActivity a = search("pizza");
        assertTrue(shown(a).getView().findViewById(R.id.no_dish_found).isShown());
        Robo.screenshot(a, "search_none");

        tapMenu(a, R.id.action_close_search);
        Robo.waitUntil("the dishes again", () -> shown(a) instanceof DishesFragment);
        settle();
        // Closing the search pops back to the dishes, leaving one entry on the back stack.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // The custom view flag is cleared, so the bar no longer shows the search input.
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /** Leaving the results right after a plus, before the store's answer comes, is no crash. */
    @Test
    public void leavingBeforeTheStoreAnswersIsNoCrash() throws Exception {
        DishesByCategoryActivity a = search("tikka");
        // Set on a Volley thread and read by the waiting loop, hence atomic.
        AtomicBoolean answered = new AtomicBoolean();
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("foodshop.example/v1/timing")) {
                answered.set(true);
            }
        });
        // With store status 0 the plus asks the back end for the timing, which is the request
        // waited for below.
        Helpers.updateStoreStatus(0);
        row(list(a), R.id.dish_name, "Chicken Tikka").findViewById(R.id.increse_item).performClick();
        // The results leave at once, before that answer has arrived.
        a.getSupportFragmentManager().popBackStackImmediate();
        // Passing means the answer reached the removed screen without an exception on the main
        // looper.
        Robo.waitUntil("the store's answer", answered::get);
    }
}
