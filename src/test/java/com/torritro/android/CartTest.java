/*
 * Robolectric tests of the cart screens, each built the same way: seed the cart and user through
 * Helpers, open DishesByCategoryActivity, wait for the fragment, run the main looper so lists lay
 * out, then click rows and check texts, stored totals, dialogs and started intents. The helpers
 * are static, and every opened controller goes into the shared OPENED list so that tearDown
 * destroys it. Every test starts from a backend reset with the store open all day.
 */
package com.torritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calratra.progression.Progression;
import com.torritro.android.adapter.DeliveryAddressAdapter;
import com.torritro.android.fragments.EditCartFragment;
import com.torritro.android.fragments.VerifyMobileNumberFragment;
import com.torritro.android.fragments.ViewCartFragment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart as DishesByCategoryActivity shows it (instance viewCartFragment, as MasterMenu's cart entry sends):
 * the view-cart screen, its checkout POST /v1/basket, the edit-cart screen and the empty cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

    /** Customer 1 of the stand-in, as SplashScreen stores the GET /v1/customer/1 reply. */
    static final String ASHA = "{\"customers_id\":\"1\",\"customers_firstname\":\"Asha\",\"customers_lastname\":\"Rao\","
            + "\"customers_mobile\":\"9876543210\",\"customers_email_address\":\"asha@example.com\",\"referral_code\":\"REF1\"}";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so basket and profile data saved by one test do not reach the
        // next.
        Robo.backend("/test/reset", "");
        // Opens the store all day, so the outcome does not depend on the time the test runs.
        Robo.backend("/test/hours", "hours=00:00-24:00");
    }

    /** One more of a dish, as a dish row's plus calls the cart (price as Float.toString, code productCodeS). */
    static void add(String id, String name, String price, int cat, int subCat, String code) {
        // Reads the current count and adds one, so two calls with the same id store a quantity of
        // 2, not two lines.
        Helpers.updateCart(id, Helpers.getCountByDishId(id) + 1, name, price, cat, subCat, code);
    }

    /** 2 paneer tikka (180) and a butter naan (40): 400 at the stand-in, plus 30 delivery and 3 x 5 packing. */
    static void fillCart() {
        add("101", "Paneer Tikka", "180.0", 1, 11, "PT101-S");
        add("101", "Paneer Tikka", "180.0", 1, 11, "PT101-S");
        add("301", "Butter Naan", "40.0", 3, 31, "BN301-S");
    }

    /** Activities opened by the running test; destroyed after it, which takes them off the shared event bus. */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs after every test, failing ones included.
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            // Pause, stop, then destroy, following the lifecycle order.
            controller.pause().stop().destroy();
        }
        // The list is static and shared, so clearing it keeps the next test from destroying these
        // activities a second time.
        OPENED.clear();
    }

    /** Opens the activity as MasterMenu does, with the instance extra (none when null). */
    static DishesByCategoryActivity open(String instance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class);
        if (instance != null) {
            intent.putExtra(AppUtils.instance, instance);
        }
        ActivityController<DishesByCategoryActivity> controller = Robolectric.buildActivity(DishesByCategoryActivity.class, intent);
        // Added before setup, so even an activity that open never returns is destroyed by
        // closeAll.
        OPENED.add(controller);
        return controller.setup().get();
    }

    static Fragment shown(DishesByCategoryActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for the fragment, then lets the frames run so its lists are laid out. */
    static <T extends Fragment> T await(DishesByCategoryActivity activity, Class<T> type) {
        // Unlike the account tests' wait, this one does not require the view; settle gives it time
        // to be created and laid out.
        Robo.waitUntil(type.getSimpleName(), () -> type.isInstance(shown(activity)));
        settle();
        return type.cast(shown(activity));
    }

    static void settle() {
        // Advances the paused main looper's clock by 200 ms and runs every task due by then,
        // including posted layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The row at the position of a RecyclerView, scrolled into view and laid out. */
    static View row(View list, int position) {
        ((RecyclerView) list).scrollToPosition(position);
        // Without this settle the holder is not yet bound and findViewHolderForAdapterPosition
        // returns null.
        settle();
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the activity's loader (its Progression dialog) is on screen. */
    static boolean loaderShowing(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A Dialog wraps its context, so the base context is compared with the activity; a
            // loader opened by an earlier activity does not count.
            if (dialog instanceof Progression && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity
                    && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void viewCartPostsTheBasketAndTakesTheServersPrices() throws Exception {
        Helpers.updateAndStoreUser(ASHA);
        fillCart();
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        View cart = await(activity, ViewCartFragment.class).getView();
        // The count is the sum of quantities: 2 + 1 = 3.
        assertEquals("My Cart (3 items)", text(cart, R.id.cart_items_count));
        View first = row(cart.findViewById(R.id.cart_items), 0);
        assertEquals("Paneer Tikka", text(first, R.id.dish_name));
        assertEquals("2", text(first, R.id.dish_quantity));
        // Quantity times unit price: 2 * 180.0 = 360.0.
        assertEquals("\u20b9360.0", text(first, R.id.dish_price));
        // Position 2 is the subtotal row, after the two dish rows.
        View subTotal = row(cart.findViewById(R.id.cart_items), 2);
        assertEquals("\u20b9400.0", text(subTotal, R.id.subtotal_price));
        assertEquals("3", text(subTotal, R.id.subtotal_count));
        Robo.screenshot(activity, "cart_view");

        cart.findViewById(R.id.my_cart_items_checkout_button).performClick();
        // A signed-in customer goes on to the delivery step.
        CouponTest.steps(activity, DeliveryAddressAdapter.class);
        // A basket session exists only once the checkout's POST has succeeded.
        assertNotNull(Helpers.getBasketSession());
        assertEquals(400, Helpers.getCartSubTotal(), 0);
        assertEquals(30, Helpers.getDeliveryCharge(), 0);
        assertEquals(15, Helpers.getPackingCharge(), 0);
        // The server's totals: 400 + 30 + 15 = 445.
        assertEquals(445, Helpers.getCartGrandTotal(), 0);
    }

    @Test
    public void guestCheckoutAsksForTheMobileNumber() throws Exception {
        fillCart();
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        await(activity, ViewCartFragment.class).getView().findViewById(R.id.my_cart_items_checkout_button).performClick();
        await(activity, VerifyMobileNumberFragment.class);
        // The totals are already stored for a guest before sign-in.
        assertEquals(445, Helpers.getCartGrandTotal(), 0);
    }

    @Test
    public void editCartChangesQuantitiesAndRemovesItems() throws Exception {
        fillCart();
        // The cart now holds three lines: 101 twice, 301 once and 501 once.
        add("501", "Masala Chai", "30.0", 5, 51, "MC501-S");
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        await(activity, ViewCartFragment.class).getView().findViewById(R.id.edit_cart_items).performClick();
        View edit = await(activity, EditCartFragment.class).getView();
        Robo.screenshot(activity, "cart_edit");

        row(edit, 0).findViewById(R.id.increse_item).performClick();
        row(edit, 1).findViewById(R.id.decrese_item).performClick();
        assertEquals("3", text(row(edit, 0), R.id.dish_quantity));
        assertEquals("1", text(row(edit, 1), R.id.dish_quantity));
        row(edit, 2).findViewById(R.id.remove_item).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the removal in the dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Nothing is stored before the update row is pressed.
        assertEquals(2, Helpers.getCountByDishId("101"));
        // With a dish row removed, position 2 now holds the update row.
        row(edit, 2).findViewById(R.id.update_cart_button).performClick();

        View cart = await(activity, ViewCartFragment.class).getView();
        assertEquals("My Cart (4 items)", text(cart, R.id.cart_items_count));
        // 3 + 1 + 0 = 4 items, the count the header shows.
        assertEquals(3, Helpers.getCountByDishId("101"));
        assertEquals(1, Helpers.getCountByDishId("301"));
        assertEquals(0, Helpers.getCountByDishId("501"));
        // 3 * 180 + 1 * 40 = 580.
        assertEquals("\u20b9580.0", text(row(cart.findViewById(R.id.cart_items), 2), R.id.subtotal_price));
        // The action-bar badge shows the same count as the header.
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.actionbar_notifcation_textview));
    }

    @Test
    public void emptyCartShowsItsMessageAndLeadsToTheMenu() throws Exception {
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        View cart = await(activity, ViewCartFragment.class).getView();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.filled_cart).getVisibility());
        // Invisible, not gone, so the button still takes up its space.
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.edit_cart_items).getVisibility());
        Robo.screenshot(activity, "cart_empty");
        cart.findViewById(R.id.fill_button).performClick();
        // The fill button starts MasterMenu; the intent is captured, not run.
        assertEquals(MasterMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The basket request's error listener must close the loader it opened. */
    @Test
    public void refusedBasketClosesTheLoader() throws Exception {
        Helpers.updateAndStoreUser(ASHA);
        fillCart();
        // Asha's office, a pincode no outlet serves, as the address step stores a chosen address.
        Helpers.updateAndDeliveryAddress(new JSONObject().put("id", 2).put("customer_name", "Asha Rao")
                .put("customer_address", "Tower B, ITPL").put("customer_pincode", "560066").toString());
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        View cart = await(activity, ViewCartFragment.class).getView();
        cart.findViewById(R.id.my_cart_items_checkout_button).performClick();
        // The loader appears as soon as the click is handled, before any reply.
        assertTrue(loaderShowing(activity));
        Robo.waitUntil("the loader to close after the refusal", () -> !loaderShowing(activity));
        assertTrue(shown(activity) instanceof ViewCartFragment);
        // A refused basket leaves no session stored.
        assertNull(Helpers.getBasketSession());
    }

    /** The store's answer to the cart icon can arrive after the app went to the background. */
    @Test
    public void cartOpensWhenTheStoreAnswersInTheBackground() throws Exception {
        fillCart();
        // No instance extra, so the activity opens on its default screen.
        DishesByCategoryActivity activity = open(null);
        // The controller open has just added to the list.
        ActivityController<?> controller = OPENED.get(OPENED.size() - 1);
        settle();
        ((View) activity.findViewById(R.id.actionbar_notifcation_textview).getParent()).performClick();
        // State is saved before stop, as when the app goes to the background, so the store's
        // answer arrives after onSaveInstanceState, when a plain commit() would throw.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Robo.waitUntil("the store's answer", () -> shown(activity) instanceof ViewCartFragment);
        // Back in the foreground, the cart must still be the fragment shown.
        controller.start().resume();
        await(activity, ViewCartFragment.class);
    }
}
