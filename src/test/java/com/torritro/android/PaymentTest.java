package com.torritro.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torritro.android.fragments.CardOnDelivery;
import com.torritro.android.fragments.CashOnDelivery;
import com.torritro.android.fragments.CreditDebitCardFragment;
import com.torritro.android.fragments.NetBanking;
import com.torritro.android.fragments.OthetPayments;
import com.torritro.android.fragments.PaymentOptionsFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment step of the checkout against the back-end stand-in: cash and card on delivery from the
 * checkout's own payment pages, the payment options pager (cash, net banking, cards, other payments),
 * a refused order, and the success page. The static helpers are shared with OrderTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * Activities started by open(), in order; shared with OrderTest through this static list and
     * emptied by closeAll after each test.
     */
    static final List<ActivityController<DishesByCategoryActivity>> OPEN = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        Robo.backend("/test/reset", "");
        Robo.backend("/test/hours", "hours=00:00-24:00");
        // Every payment test runs as customer 1.
        signIn("1");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Cash on delivery from the checkout's payment page: the grand total, then the order and its details. */
    @Test
    public void cashOnDeliveryPlacesTheOrder() throws Exception {
        DishesByCategoryActivity a = checkout();
        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        View pay = step(a, "paymentCOD");
        // Row 0 of the payment page holds the method tabs, row 1 the body.
        View body = row(pay, R.id.inflate_layouts, 1);
        assertEquals("Cash on Delivery", text(body, R.id.cod_title));
        // 2 × 180 + 40 = 400, plus 15 packing and 30 delivery, is 445.
        assertEquals("\u20b9 445.0", text(body, R.id.amount_due));
        Robo.screenshot(a, "payment_cash");
        pay.findViewById(R.id.footer_button).performClick();
        View details = orderDetails(a);
        assertEquals("Order No: 1002", text(details, R.id.order_details_no));
        // A placed order empties the cart and drops the basket session.
        assertEquals(0, Helpers.getCartItemsCount());
        assertNull(Helpers.getBasketSession());
        // The back end's invoice records the mode the order was paid by.
        assertEquals("CASH", invoice("1002").getString("payment_mode"));
        Robo.screenshot(a, "payment_cash_order");
    }

    /** Card on delivery (the cash page's tab): the bank charge is added and the order is paid by card. */
    @Test
    public void cardOnDeliveryAddsTheProcessingCharge() throws Exception {
        DishesByCategoryActivity a = checkout();
        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        row(step(a, "paymentCOD"), R.id.inflate_layouts, 0).findViewById(R.id.card_on_delivery_layout).performClick();
        View pay = step(a, "cardOnDelivery");
        View body = row(pay, R.id.inflate_layouts, 1);
        assertEquals("Card on Delivery", text(body, R.id.cod_title));
        // The bank charge comes from its own request, so the amount stays empty until that
        // answers.
        waitFor("the bank charge", () -> text(body, R.id.amount_due).length() > 0);
        // 445.0 + 8.9 = 453.9.
        assertEquals("\u20b9 445.0 + \u20b9 8.9(Bank charge) = \u20b9 453.9", text(body, R.id.amount_due));
        Robo.screenshot(a, "payment_card_on_delivery");
        pay.findViewById(R.id.footer_button).performClick();
        View totals = row(orderDetails(a), R.id.order_details_body, 2);
        assertEquals("\u20b9 8.9", text(totals, R.id.bank_charges));
        assertEquals("\u20b9 453.9", text(totals, R.id.grand_total_charges));
        assertEquals("CARD", invoice("1002").getString("payment_mode"));
    }

    /** Card on delivery asks for its bank charge, with the basket session, over https. */
    @Test
    public void cardOnDeliveryAsksTheChargeOverHttps() throws Exception {
        List<String> urls = new CopyOnWriteArrayList<>();
        App.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        DishesByCategoryActivity a = checkout();
        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        row(step(a, "paymentCOD"), R.id.inflate_layouts, 0).findViewById(R.id.card_on_delivery_layout).performClick();
        View body = row(step(a, "cardOnDelivery"), R.id.inflate_layouts, 1);
        waitFor("the bank charge", () -> text(body, R.id.amount_due).length() > 0);
        // The first processing-charge request that finished; get() fails the test if there was
        // none.
        String url = urls.stream().filter(u -> u.contains("get-processing-charge")).findFirst().get();
        assertTrue(url, url.startsWith("https://"));
    }

    /** A reply with a status (here: the store closed) is a refused order: a toast, the cart and basket stay. */
    @Test
    public void refusedOrderKeepsTheCart() throws Exception {
        DishesByCategoryActivity a = checkout();
        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        View pay = step(a, "paymentCOD");
        // The store closes only after the checkout, so only the order itself is refused.
        Robo.backend("/test/hours", "hours=closed");
        try {
            pay.findViewById(R.id.footer_button).performClick();
            waitFor("the refusal", () -> "Error on submiting Order. Please Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The hours are put back even when the wait fails.
            Robo.backend("/test/hours", "hours=00:00-24:00");
        }
        assertEquals(3, Helpers.getCartItemsCount());
        assertNotNull(Helpers.getBasketSession());
        // The refused order leaves the customer on the cash-on-delivery page.
        assertEquals("paymentCOD", top(a));
    }

    /**
     * The payment options pager: card on delivery adds the bank charge; net banking and cards are not
     * configured, and the checkout's own net banking and card pages only toast it, placing no order.
     */
    @Test
    public void paymentOptionsChargeCardsAndLackOnlinePayments() throws Exception {
        DishesByCategoryActivity a = checkout();
        PaymentOptionsFragment options = paymentOptions(a);
        ViewPager pager = (ViewPager) options.getView().findViewById(R.id.payment_pager);
        // Six tabs: cash, card on delivery, net banking, two card pages and other payments, at
        // positions 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Net Banking", pager.getAdapter().getPageTitle(2));
        View cardOnDelivery = page(options, 1, CardOnDelivery.class);
        waitFor("the bank charge", () -> text(cardOnDelivery, R.id.amount_due).length() > 0);
        assertEquals("\u20b9 445.0 + \u20b9 8.9(Bank charge) = \u20b9 453.9", text(cardOnDelivery, R.id.amount_due));
        assertEquals(AppUtils.notConfiguredPayment, text(page(options, 2, NetBanking.class), R.id.text1));
        Robo.screenshot(a, "payment_options_net_banking");
        assertEquals(AppUtils.notConfiguredPayment, text(page(options, 3, CreditDebitCardFragment.class), R.id.text1));
        assertEquals(AppUtils.notConfiguredPayment, text(page(options, 4, CreditDebitCardFragment.class), R.id.text1));

        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        row(step(a, "paymentCOD"), R.id.inflate_layouts, 0).findViewById(R.id.netbaking_layout).performClick();
        View netBanking = step(a, "paymentNetBanking");
        assertEquals(AppUtils.notConfiguredPayment, text(row(netBanking, R.id.inflate_layouts, 1), R.id.text1));
        row(netBanking, R.id.inflate_layouts, 0).findViewById(R.id.card_layout).performClick();
        View card = step(a, "paymentNetCard");
        card.findViewById(R.id.footer_button).performClick();
        assertEquals(AppUtils.notConfiguredPayment, ShadowToast.getTextOfLatestToast());
        Robo.screenshot(a, "payment_card");
        assertEquals(3, Helpers.getCartItemsCount());
        // No order was placed: invoice 1002 does not exist.
        assertTrue(get("/v1/invoice/search?inv_no=1002").contains("No such invoice"));
    }

    /** Other payments (the pager's last tab): the chosen mode goes with the order. */
    @Test
    public void otherPaymentsSendTheChosenMode() throws Exception {
        DishesByCategoryActivity a = checkout();
        View other = page(paymentOptions(a), 5, OthetPayments.class);
        other.findViewById(R.id.sdo).performClick();
        Robo.screenshot(a, "payment_other");
        other.findViewById(R.id.submit_button).performClick();
        assertEquals("Order No: 1002", text(orderDetails(a), R.id.order_details_no));
        assertEquals("SDO", invoice("1002").getString("payment_mode"));
    }

    /** The success page (interaction 13) after a cash order from the pager's first tab: the order id, and home. */
    @Test
    public void successPageShowsTheOrderAndGoesHome() throws Exception {
        DishesByCategoryActivity a = checkout();
        View cash = page(paymentOptions(a), 0, CashOnDelivery.class);
        // This page shows no space after the rupee sign.
        assertEquals("\u20b9445.0", text(cash, R.id.amount_due));
        Robo.screenshot(a, "payment_options_cash");
        cash.findViewById(R.id.submit_button).performClick();
        orderDetails(a);
        a.onFragmentInteraction(AppUtils.SHOW_SUCCESS_ORDER);
        View done = step(a, "successMessage");
        assertEquals(AppUtils.submittedSuccessfully, text(done, R.id.page_title));
        assertEquals(View.GONE, done.findViewById(R.id.footer_button).getVisibility());
        View message = row(done, R.id.inflate_layouts, 0);
        assertEquals("Your order has been placed successfully.\nOrder ID: 1002", text(message, R.id.success_message));
        Robo.screenshot(a, "payment_success");
        // Interaction 16 pops the whole back stack at once, the base dishes page too; the back-stack
        // listener then finishes the activity, back to the home menu. Popping restores that dishes
        // page for a moment, and its category request's reply later reaches the detached fragment
        // and throws (DishesFragment:170), so the looper is not run again: the reply is left queued
        // and dropped at the end of the test.
        message.findViewById(R.id.continue_shopping).performClick();
        // The whole back stack is gone in one go.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        Thread.sleep(1000);
    }

    /** The card page (interaction 11, which runs no store check) closes the loader it opened. */
    @Test
    public void cardPageLeavesNoLoader() throws Exception {
        DishesByCategoryActivity a = checkout();
        // Waits for the checkout's own requests to finish, so any loader seen afterwards belongs
        // to the card page.
        waitFor("the replies", PaymentTest::idle);
        a.onFragmentInteraction(AppUtils.PAYMENT_CARD);
        step(a, "paymentNetCard");
        assertFalse(CartTest.loaderShowing(a));
    }

    /** Back from each payment page before the order's refusal comes: no crash, the loader closes, the cart stays. */
    @Test
    public void refusalAfterLeavingThePaymentPage() throws Exception {
        DishesByCategoryActivity a = checkout();
        Robo.backend("/test/hours", "hours=closed");
        try {
            a.onFragmentInteraction(AppUtils.PAYMENT_COD);
            leave(a, step(a, "paymentCOD").findViewById(R.id.footer_button));
            // Pager positions and the page class found at each, index by index.
            int[] tabs = {0, 1, 5};
            Class<?>[] pages = {CashOnDelivery.class, CardOnDelivery.class, OthetPayments.class};
            for (int i = 0; i < tabs.length; i++) {
                a.onFragmentInteraction(AppUtils.PAYMENT_OPTIONS);
                step(a, AppUtils.paymentOptions);
                // A fresh options page each pass, since going back left the previous one.
                PaymentOptionsFragment options = (PaymentOptionsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                leave(a, page(options, tabs[i], pages[i].asSubclass(Fragment.class)).findViewById(R.id.submit_button));
            }
        } finally {
            Robo.backend("/test/hours", "hours=00:00-24:00");
        }
        assertEquals(3, Helpers.getCartItemsCount());
        assertNotNull(Helpers.getBasketSession());
    }

    /** Orders with the button, goes back at once, and waits for every reply. */
    static void leave(DishesByCategoryActivity a, View submit) {
        // Waits first so that only the order's request is in flight when the page is left.
        waitFor("the replies", PaymentTest::idle);
        submit.performClick();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        waitFor("the replies", PaymentTest::idle);
        // The loader opened for the order must close even though its page is gone.
        assertFalse(CartTest.loaderShowing(a));
    }

    /** Whether the app's request queue holds no request: each reply has been delivered. */
    static boolean idle() {
        boolean[] busy = {false};
        // cancelAll with a filter visits each queued request; answering false cancels none, so
        // this only checks whether any is left.
        App.getInstance().getRequestQueue().cancelAll(request -> {
            busy[0] = true;
            return false;
        });
        return !busy[0];
    }

    // ---- shared with OrderTest ----

    /** A GET on the back-end stand-in. */
    static String get(String path) throws IOException {
        try (InputStream in = new URL("http://api.example" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JSONObject invoice(String number) throws Exception {
        // The search answers a JSON array; the first match is taken.
        return new JSONArray(get("/v1/invoice/search?inv_no=" + number)).getJSONObject(0);
    }

    /** Signs the customer in as SplashScreen does: the back end's profile, stored by Helpers. */
    static void signIn(String id) throws IOException {
        Helpers.updateAndStoreUser(get("/v1/customer/" + id));
    }

    /** Starts the activity as MasterMenu does for an entry with this instance tag. */
    static DishesByCategoryActivity open(String instance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class);
        intent.putExtra(AppUtils.instance, instance);
        // setup() drives the activity to resumed and visible before it is answered.
        OPEN.add(Robolectric.buildActivity(DishesByCategoryActivity.class, intent).setup());
        return OPEN.get(OPEN.size() - 1).get();
    }

    static void closeAll() {
        for (ActivityController<DishesByCategoryActivity> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /**
     * Two paneer tikka (180) and a butter naan (40) in the cart as the dish rows store them; the cart
     * screen's checkout makes the basket (400 + 15 packing + 30 delivery = 445) and opens the delivery step.
     */
    static DishesByCategoryActivity checkout() throws IOException {
        // 2 × 180 + 1 × 40 gives the 400 of food in the totals.
        Helpers.updateCart("101", 2, "Paneer Tikka", "180.0", 1, 11, "PT101-S");
        Helpers.updateCart("301", 1, "Butter Naan", "40.0", 3, 31, "BN301-S");
        DishesByCategoryActivity a = open(AppUtils.viewCartFragment);
        View cart = step(a, AppUtils.viewCartFragment);
        Robo.screenshot(a, "payment_cart");
        cart.findViewById(R.id.my_cart_items_checkout_button).performClick();
        step(a, "deliveryAddress");
        // The checkout button made the basket; the payment steps need its session.
        assertNotNull(Helpers.getBasketSession());
        return a;
    }

    /** From the delivery step: continue with the first address, then "proceed to payment". */
    static PaymentOptionsFragment paymentOptions(DishesByCategoryActivity a) throws IOException {
        View delivery = step(a, "deliveryAddress");
        ((RecyclerView) delivery.findViewById(R.id.inflate_layouts)).scrollToPosition(2);
        row(delivery, R.id.inflate_layouts, 2);
        // Binding the row selects its address; -1 means none is chosen yet.
        waitFor("an address", () -> Helpers.getSelectAddress() != -1);
        Robo.screenshot(a, "payment_delivery");
        delivery.findViewById(R.id.footer_button).performClick();
        View summary = step(a, "orderDetailsWithCouponForm");
        Robo.screenshot(a, "payment_summary");
        summary.findViewById(R.id.footer_button).performClick();
        step(a, AppUtils.paymentOptions);
        return (PaymentOptionsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Turns the payment pager to the page and answers the page's view. */
    static View page(PaymentOptionsFragment options, int position, Class<? extends Fragment> type) {
        ((ViewPager) options.getView().findViewById(R.id.payment_pager)).setCurrentItem(position, false);
        FragmentManager fm = options.getChildFragmentManager();
        // The pager keeps neighbouring pages alive, so the wanted one is the page of this type
        // marked visible to the user and laid out; getFragments may answer null.
        waitFor("page " + position, () -> fm.getFragments() != null && fm.getFragments().stream().anyMatch(f -> f != null
                && type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null && f.getView().getWidth() > 0));
        return fm.getFragments().stream().filter(f -> f != null && type.isInstance(f) && f.getUserVisibleHint())
                .findFirst().get().getView();
    }

    /** Waits for the order details page (interaction 17) to show its order number. */
    static View orderDetails(DishesByCategoryActivity a) {
        View details = step(a, AppUtils.orderDetails);
        // The number is filled in only when the details request answers.
        waitFor("the order number", () -> text(details, R.id.order_details_no).length() > 0);
        return details;
    }

    static String top(DishesByCategoryActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        // Throws when the back stack is empty.
        return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
    }

    /** Waits until the back stack's top entry has this name and its page is drawn; answers the page. */
    static View step(DishesByCategoryActivity a, String name) {
        FragmentManager fm = a.getSupportFragmentManager();
        waitFor(name, () -> {
            Fragment f = fm.findFragmentById(R.id.fragment_container);
            // A width above 0 means the page has been laid out, not only created.
            return name.equals(top(a)) && f != null && f.getView() != null && f.getView().getWidth() > 0;
        });
        return fm.findFragmentById(R.id.fragment_container).getView();
    }

    /** The row at the position of the page's list, once bound. */
    static View row(View page, int listId, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        // Rows exist only once the adapter has data and the list has laid them out.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Robo.waitUntil, letting the clock run so that frames are drawn and posted work runs. */
    static void waitFor(String what, BooleanSupplier condition) {
        Robo.waitUntil(what, () -> {
            // Each try moves the main looper's clock 50 ms, running posted work and frame
            // callbacks; without it the condition would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
