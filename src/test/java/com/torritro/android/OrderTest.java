/*
 * Drives the order screens of DishesByCategoryActivity under Robolectric. Each test signs a
 * customer in and, in one test, first places an order through PaymentTest's checkout helpers. It
 * then opens My Orders in a fresh activity and follows a row to its details and tracking pages,
 * asserting the texts and visibilities drawn there. Every activity is opened through
 * PaymentTest.open, which records it in the static OPEN list: top() reads the newest entry, and
 * closeAll() in tearDown destroys them all and empties the list. The back end is reset before each
 * test, so every test starts from the same orders.
 */
package com.torritro.android;

import android.view.View;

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

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import static com.torritro.android.PaymentTest.checkout;
import static com.torritro.android.PaymentTest.closeAll;
import static com.torritro.android.PaymentTest.open;
import static com.torritro.android.PaymentTest.orderDetails;
import static com.torritro.android.PaymentTest.row;
import static com.torritro.android.PaymentTest.signIn;
import static com.torritro.android.PaymentTest.step;
import static com.torritro.android.PaymentTest.text;
import static com.torritro.android.PaymentTest.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Orders after the checkout: the history of the signed-in customer (My Orders), one order's details
 * and totals, and its tracking stages, all as the back-end stand-in has them. Customer 1 has one
 * past, delivered order, 1001 of 7 May 2016.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {

    @Before
    public void setUp() throws IOException {
        // Resetting first means each test sees only customer 1's one past order, and the next
        // order placed is numbered 1002.
        Robo.backend("/test/reset", "");
        // The opening hours cover the whole day, so placing an order is not refused as the store
        // being closed, whatever the clock says when the test runs.
        Robo.backend("/test/hours", "hours=00:00-24:00");
    }

    @After
    public void tearDown() {
        // OPEN is static and shared with PaymentTest, so every activity this test opened is
        // destroyed and the list emptied here, before the next test adds its own.
        closeAll();
    }

    /** A new order heads the history; its details list the dishes and totals; its status is in the kitchen's hands. */
    @Test
    public void newOrderInHistoryDetailsAndStatus() throws Exception {
        signIn("1");
        DishesByCategoryActivity a = checkout();
        // Choosing cash on delivery pushes the "paymentCOD" page, whose footer button places the
        // order.
        a.onFragmentInteraction(AppUtils.PAYMENT_COD);
        step(a, "paymentCOD").findViewById(R.id.footer_button).performClick();
        // Waits until the placed order's number is shown, so the order exists on the back end
        // before My Orders is fetched.
        orderDetails(a);

        // history() starts a second activity, so from here top() answers that one rather than a.
        View history = history();
        // The rows are newest first: position 0 is the order just placed and position 1 the older
        // 1001.
        View newest = row(history, R.id.order_history_body, 0);
        assertEquals("Order No: 1002", text(newest, R.id.order_no));
        // The new order is dated today, in day-month-year form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(newest, R.id.order_date));
        assertEquals("Order No: 1001", text(row(history, R.id.order_history_body, 1), R.id.order_no));
        Robo.screenshot(top(), "order_history");

        newest.findViewById(R.id.details).performClick();
        // The details page opens in the history activity, which is reached through top().
        View details = orderDetails(top());
        assertEquals("Order No: 1002", text(details, R.id.order_details_no));
        // Row 1 of the details list is the naan line and row 2 holds the totals. Two tikka at 180
        // plus one naan at 40 gives 400 for 3 items; adding 15 packing and 30 delivery gives 445.
        // No coupon was used, so the discount block stays hidden.
        View naan = row(details, R.id.order_details_body, 1);
        assertEquals("Butter Naan", text(naan, R.id.dish_name));
        assertEquals("1", text(naan, R.id.dish_quantity));
        assertEquals("\u20b940.0", text(naan, R.id.dish_price));
        View totals = row(details, R.id.order_details_body, 2);
        assertEquals("3", text(totals, R.id.food_count));
        assertEquals("\u20b9 400.0", text(totals, R.id.food_costs));
        assertEquals(View.GONE, totals.findViewById(R.id.discount_layout).getVisibility());
        assertEquals("\u20b9 15.0", text(totals, R.id.packing_charges));
        assertEquals("\u20b9 30.0", text(totals, R.id.delivery_charges));
        assertEquals("\u20b9 445.0", text(totals, R.id.grand_total_charges));
        Robo.screenshot(top(), "order_details");

        details.findViewById(R.id.status).performClick();
        View status = step(top(), AppUtils.orderStatus);
        // The stages are checked only after the received stage shows as complete, which means the
        // tracking request has answered.
        waitFor("the tracking", () -> status.findViewById(R.id.order_received_completed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, status.findViewById(R.id.order_received_processing).getVisibility());
        assertEquals(View.VISIBLE, status.findViewById(R.id.chef_progressing).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.chef_completed).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.out_delivery_progressing).getVisibility());
        assertEquals(View.VISIBLE, status.findViewById(R.id.not_delivered).getVisibility());
        Robo.screenshot(top(), "order_status");
        status.findViewById(R.id.send_feedback_button).performClick();
        // step compares the back-stack name with equals, so the trailing space is part of the
        // name.
        step(top(), "talkToUsFragment ");
        Robo.screenshot(top(), "order_feedback");
    }

    /** The past order: its wallet discount is taken off the total, and a delivered order shows no stages. */
    @Test
    public void deliveredOrderWithWalletDiscount() throws Exception {
        signIn("1");
        // Customer 1 has only the past order here, so it is row 0.
        View past = row(history(), R.id.order_history_body, 0);
        assertEquals("07-05-2016", text(past, R.id.order_date));
        past.findViewById(R.id.details).performClick();
        View details = orderDetails(top());
        assertEquals("07-05-2016", text(details, R.id.order_details_date));
        View totals = row(details, R.id.order_details_body, 2);
        assertEquals("6", text(totals, R.id.food_count));
        assertEquals(View.VISIBLE, totals.findViewById(R.id.ewallet_layout).getVisibility());
        assertEquals("\u20b9 30.0", text(totals, R.id.ewallet_charges));
        assertEquals("\u20b9 520.0", text(totals, R.id.grand_total_charges));
        Robo.screenshot(top(), "order_details_delivered");
        details.findViewById(R.id.status).performClick();
        View status = step(top(), AppUtils.orderStatus);
        // The not-delivered marker turning GONE is the sign that the tracking answer for the
        // delivered order has arrived.
        waitFor("the delivered order", () -> status.findViewById(R.id.not_delivered).getVisibility() == View.GONE);
        Robo.screenshot(top(), "order_status_delivered");
    }

    /** A customer without orders is told so. */
    @Test
    public void noOrdersFound() throws Exception {
        signIn("2");
        View history = history();
        // With no orders, row 0 holds an error text instead of an order.
        assertEquals("No Orders Found..", text(row(history, R.id.order_history_body, 0), R.id.error_value));
        Robo.screenshot(top(), "order_history_empty");
    }

    /** Leaving an unknown order's details, then its status, before the answer comes is no crash. */
    @Test
    public void leavingBeforeTheAnswerOfAnUnknownOrder() throws Exception {
        signIn("1");
        // Stores 9999 as the current order number; the listener below recognises the requests for
        // it by inv_no=9999 in their URL.
        Helpers.updateAndStoreOrderDetail("9999");
        DishesByCategoryActivity a = open(AppUtils.orderHistoryFragment);
        // The count sits in an AtomicInteger because the lambdas need an effectively final
        // reference and waitFor reads it repeatedly.
        AtomicInteger answers = new AtomicInteger();
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("inv_no=9999")) {
                answers.incrementAndGet();
            }
        });
        for (int code : new int[]{AppUtils.ORDER_DETAILS, AppUtils.ORDER_STATUS}) {
            // The target is taken before the interaction, so each pass waits for exactly one more
            // answer: 1 after details, 2 after status.
            int answered = answers.get() + 1;
            a.onFragmentInteraction(code);
            // Commits the fragment now, so its request is sent before the page is popped.
            a.getSupportFragmentManager().executePendingTransactions();
            // Leaves the page at once, before the looper has delivered the reply.
            a.getSupportFragmentManager().popBackStackImmediate();
            // Runs the looper until the reply arrives, which then meets a fragment that is no
            // longer shown.
            waitFor("the answer", () -> answers.get() == answered);
        }
        // The late replies must raise no error toast either.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** My Orders, as MasterMenu opens it. */
    private static View history() {
        // Opens a new activity on the history tag, then waits until that fragment tops its back
        // stack and is drawn.
        return step(open(AppUtils.orderHistoryFragment), AppUtils.orderHistoryFragment);
    }

    /**
     * The most recently opened activity; at least one must be open, or get(-1) throws.
     */
    private static DishesByCategoryActivity top() {
        return PaymentTest.OPEN.get(PaymentTest.OPEN.size() - 1).get();
    }
}
