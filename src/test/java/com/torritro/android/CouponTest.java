/*
 * Robolectric tests cover what lowers the checkout price: typed or picked coupons, wallet cash,
 * the drawer's coupon list and the schemes of the requests involved. They also provide the shared
 * helpers that move to a checkout step and wait for it. CheckoutAddressTest uses those helpers as
 * well. Each test starts from the same reset back end and filled cart as the address tests. It
 * opens order details with onFragmentInteraction and waits until its list has five rows. The rows
 * used are 2 for the totals, 3 for the coupon form and 4 for the wallet. Asynchronous results are
 * awaited by polling conditions with Robo.waitUntil, not with fixed delays.
 */
package com.torritro.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torritro.android.adapter.ApplyWNTCashAdapter;
import com.torritro.android.adapter.CouponsAdapter;
import com.torritro.android.adapter.OrderDetailsAdapter;
import com.torritro.android.fragments.CheckoutFragment;
import com.torritro.android.fragments.CouponListFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.torritro.android.CartTest.await;
import static com.torritro.android.CartTest.open;
import static com.torritro.android.CartTest.row;
import static com.torritro.android.CartTest.settle;
import static com.torritro.android.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The order-details step of checkout (CheckoutFragment "orderDetailsWithCouponForm", VIEW_ORDER_DETAILS_WITH_COUPON_FORM) with what
 * takes money off: a coupon typed in or picked from the coupons step, and wallet cash; and the coupons list of
 * the drawer (AppUtils.listCoupons). Asha (customer 1) has 2 paneer tikka and a butter naan in her cart: 400,
 * with 15 packing and 30 delivery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {

    @Before
    public void setUp() throws Exception {
        Robo.backend("/test/reset", "");
        Robo.backend("/test/hours", "hours=00:00-24:00");
        Helpers.updateAndStoreUser(CartTest.ASHA);
        CartTest.fillCart();
    }

    @After
    public void tearDown() {
        CartTest.closeAll();
    }

    /** The list of the checkout step on screen, once that step is one that shows the given adapter. */
    static RecyclerView steps(DishesByCategoryActivity activity, Class<?> adapter) {
        // Waits first for a CheckoutFragment to be shown, then for its list to carry the wanted
        // adapter, since one step's list switches adapters as the step changes.
        await(activity, CheckoutFragment.class);
        // list is looked up again on each poll, so a replaced fragment or list is picked up.
        Robo.waitUntil(adapter.getSimpleName(), () -> adapter.isInstance(list(activity).getAdapter()));
        settle();
        // Returns a fresh lookup after the settle, not a list held from before it.
        return list(activity);
    }

    static RecyclerView list(DishesByCategoryActivity activity) {
        // Throws if the shown fragment has no view yet, which is why callers wait for the fragment
        // first.
        return (RecyclerView) CartTest.shown(activity).getView().findViewById(R.id.inflate_layouts);
    }

    /** Opens the order-details step and waits for the priced basket (items, totals, coupon, wallet rows). */
    static RecyclerView orderDetails(DishesByCategoryActivity activity) {
        activity.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
        return pricedList(activity);
    }

    static RecyclerView pricedList(DishesByCategoryActivity activity) {
        RecyclerView list = steps(activity, OrderDetailsAdapter.class);
        // Five rows is the priced basket: items, totals at 2, coupon at 3 and wallet at 4.
        Robo.waitUntil("the priced basket", () -> list.getAdapter().getItemCount() == 5);
        settle();
        return list;
    }

    static void applyTyped(RecyclerView list, String code) {
        // Row 3 holds the coupon field and its apply button.
        View coupon = row(list, 3);
        ((EditText) coupon.findViewById(R.id.coupon_code)).setText(code);
        coupon.findViewById(R.id.apply_coupon).performClick();
    }

    @Test
    public void typedValidCodeIsAppliedAndTheServerReprices() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = orderDetails(activity);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.discount_layout).getVisibility());
        // 445 is 400 food plus 15 packing plus 30 delivery, with no discount row.
        assertEquals("\u20B9 445.0", text(row(list, 2), R.id.grand_total_charges));

        applyTyped(list, "SAVE10");
        // The response line only becomes visible once the server has accepted the code.
        Robo.waitUntil("the coupon", () -> row(list, 3).findViewById(R.id.coupon_response).getVisibility() == View.VISIBLE);
        settle();
        assertEquals("Coupon Code SAVE10 Applied Successfully", text(row(list, 3), R.id.response_text));
        View totals = row(list, 2);
        assertEquals("\u20B9 400.0", text(totals, R.id.food_costs));
        // SAVE10 takes 10% of 400 = 40, giving a subtotal of 360 and 360 + 15 + 30 = 405.
        assertEquals("\u20B9 40.0", text(totals, R.id.discount_charges));
        assertEquals("\u20B9 360.0", text(totals, R.id.subtotal_charges));
        assertEquals("\u20B9 15.0", text(totals, R.id.packing_charges));
        assertEquals("\u20B9 30.0", text(totals, R.id.delivery_charges));
        assertEquals("\u20B9 405.0", text(totals, R.id.grand_total_charges));
        Robo.screenshot(activity, "checkout_order_details_coupon");
    }

    @Test
    public void wrongAndExpiredCodesAreRefusedWithTheServersMessage() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = orderDetails(activity);
        applyTyped(list, "NOSUCH");
        // The toast carries the server's own message, so the exact text is awaited.
        Robo.waitUntil("the refusal", () -> "Invalid coupon code.".equals(ShadowToast.getTextOfLatestToast()));
        applyTyped(list, "MONSOON25");
        Robo.waitUntil("the refusal", () -> "Coupon MONSOON25 expired on 31-08-2016.".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After two refusals no response line or discount is shown, and the total stays 445.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.coupon_response).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.discount_layout).getVisibility());
        assertEquals("\u20B9 445.0", text(row(list, 2), R.id.grand_total_charges));
    }

    /** Picking a coupon marks it and rebinds the rows (its date still shown as dd-mm-yyyy); apply reprices. */
    @Test
    public void couponsStepPicksAndAppliesACoupon() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView details = orderDetails(activity);
        // show_coupons opens the coupons step over the same checkout fragment.
        row(details, 3).findViewById(R.id.show_coupons).performClick();
        RecyclerView coupons = steps(activity, CouponsAdapter.class);
        // The step lists three coupons, while the drawer list below shows two.
        assertEquals(3, coupons.getAdapter().getItemCount());
        assertEquals("FLAT50", text(row(coupons, 1), R.id.coupon_code));
        // Picking row 0 stores SAVE10 as the selection and rebinds the rows.
        row(coupons, 0).findViewById(R.id.coupon_item).performClick();
        settle();
        assertEquals("SAVE10", Helpers.getSelectedCoupons());
        assertEquals("Valid till 31-12-2030", text(row(coupons, 0), R.id.coupon_validity));
        Robo.screenshot(activity, "checkout_coupons");

        // The apply control in row 2 applies the picked coupon and returns to the priced order
        // details.
        row(coupons, 2).findViewById(R.id.apply_coupon).performClick();
        RecyclerView list = pricedList(activity);
        Robo.waitUntil("the applied coupon", () -> row(list, 3).findViewById(R.id.coupon_response).getVisibility() == View.VISIBLE);
        // 40 is SAVE10's 10% of 400.
        assertEquals("\u20B9 40.0", text(row(list, 2), R.id.discount_charges));
    }

    @Test
    public void couponsListShowsTheServersValidCoupons() throws Exception {
        // Opens the activity straight on the drawer's coupons page instead of the cart.
        DishesByCategoryActivity activity = open(AppUtils.listCoupons);
        View screen = await(activity, CouponListFragment.class).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.coupon_list);
        // The adapter is only set once the coupons reply is in.
        Robo.waitUntil("the coupons", () -> list.getAdapter() != null);
        settle();
        // MONSOON25 ended in 2016, so the server leaves it out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.no_coupon_found).getVisibility());
        View first = row(list, 0);
        assertEquals("SAVE10", text(first, R.id.coupon_code));
        assertEquals("10% off on orders above \u20B9300", text(first, R.id.coupon_offer));
        assertEquals("Valid till 31-12-2030", text(first, R.id.coupon_validity));
        // The drawer list only shows coupons, so the selection mark stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.coupon_selection).getVisibility());
        assertEquals("FLAT50", text(row(list, 1), R.id.coupon_code));
        Robo.screenshot(activity, "coupons_list");
    }

    @Test
    public void walletCashIsAppliedUpToItsMaximumAndTheBasketReprices() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView details = orderDetails(activity);
        // 150 + 50 credited, the 50 expired in 2016, 30 used: 120 left.
        Robo.waitUntil("the wallet", () -> text(row(details, 4), R.id.wnt_cash_balance).contains("120"));
        row(details, 4).findViewById(R.id.apply_wnt_cash).performClick();
        View wallet = row(steps(activity, ApplyWNTCashAdapter.class), 0);
        Robo.waitUntil("the balance", () -> wallet.findViewById(R.id.apply_wnt_button).isEnabled());
        // The balance text keeps its leading space.
        assertEquals(" \u20B9 120.0", text(wallet, R.id.wnt_cash_balance_rs));
        Robo.screenshot(activity, "checkout_wallet");

        EditText amount = (EditText) wallet.findViewById(R.id.wallet_amt);
        // 110 is under the 120 balance but above the 100 cap named in the error, so it is refused.
        amount.setText("110");
        wallet.findViewById(R.id.apply_wnt_button).performClick();
        assertEquals("Maximum Amount is 100.0", String.valueOf(amount.getError()));
        amount.setText("50");
        wallet.findViewById(R.id.apply_wnt_button).performClick();
        // 445 - 50 = 395 once the server has applied the wallet cash.
        Robo.waitUntil("the repriced basket", () -> Helpers.getCartGrandTotal() == 395);
        RecyclerView list = pricedList(activity);
        assertEquals("\u20B9 50.0", text(row(list, 2), R.id.ewallet_charges));
        assertEquals("\u20B9 395.0", text(row(list, 2), R.id.grand_total_charges));
    }

    /** The wallet step, from the order-details step's wallet row, once its balance is in. */
    static View walletStep(DishesByCategoryActivity activity, RecyclerView details) {
        // Waits for the wallet row to show the 120 balance before opening the step, and then for
        // the apply button to be enabled.
        Robo.waitUntil("the wallet", () -> text(row(details, 4), R.id.wnt_cash_balance).contains("120"));
        row(details, 4).findViewById(R.id.apply_wnt_cash).performClick();
        View wallet = row(steps(activity, ApplyWNTCashAdapter.class), 0);
        Robo.waitUntil("the balance", () -> wallet.findViewById(R.id.apply_wnt_button).isEnabled());
        return wallet;
    }

    /** A lone decimal point is no amount: the field says so. */
    @Test
    public void walletAmountThatIsNoNumberIsRefused() throws Exception {
        DishesByCategoryActivity activity = open(null);
        View wallet = walletStep(activity, orderDetails(activity));
        EditText amount = (EditText) wallet.findViewById(R.id.wallet_amt);
        // A lone "." is not parsed as an amount and is refused with a message.
        amount.setText(".");
        wallet.findViewById(R.id.apply_wnt_button).performClick();
        assertEquals("Please Enter a Valid Amount.", String.valueOf(amount.getError()));
    }

    /** The customer id, basket session and order data of these steps go over https only. */
    @Test
    public void walletCouponAndBasketRequestsUseHttps() throws Exception {
        // A copy-on-write list holds URLs that the finished-request listener may add from another
        // thread while the test later iterates.
        List<String> urls = new CopyOnWriteArrayList<>();
        App.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        DishesByCategoryActivity activity = open(null);
        RecyclerView details = orderDetails(activity);
        // The refused code makes the step reload the order, which shows up as a /v1/order/search
        // request.
        applyTyped(details, "NOSUCH");
        Robo.waitUntil("the reload", () -> urls.stream().anyMatch(url -> url.contains("/v1/order/search")));
        View wallet = walletStep(activity, details);
        ((EditText) wallet.findViewById(R.id.wallet_amt)).setText("50");
        wallet.findViewById(R.id.apply_wnt_button).performClick();
        Robo.waitUntil("the repriced basket", () -> Helpers.getCartGrandTotal() == 395);
        for (String url : urls) {
            // Only these four endpoints are checked. The \b stops longer names from matching; for
            // example, "/v1/basketball" does not match.
            if (url.matches(".*/v1/(cart/get-wallet-amount|coupon/apply|order/search|basket)\\b.*")) {
                // The URL is the failure message.
                assertTrue(url, url.startsWith("https://"));
            }
        }
    }
}
