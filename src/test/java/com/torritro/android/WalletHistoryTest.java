/*
 * Tests the wallet history screen of DishesByCategoryActivity, opened directly on
 * WalletHistoryFragment through an intent extra. Each test stores a user, either from a login
 * answer or from hand-written JSON, and then opens the screen. It waits on RecyclerView child
 * counts, because rows appear only after the Volley answer is handled on the main looper. The
 * adapter shows either entry rows or one message row, and one test drives it directly to switch
 * between the two. The failure test reads the loader dialog's state from a request-finished
 * listener.
 */
package com.torritro.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calratra.progression.Progression;
import com.torritro.android.adapter.WalletHistoryAdapter;
import com.torritro.android.fragments.WalletHistoryFragment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The wallet history screen (drawer instance walletHistory) for the signed-in customer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletHistoryTest {

    /**
     * Set by open and torn down by close after each test.
     */
    private ActivityController<DishesByCategoryActivity> controller;

    @Before
    public void reset() throws Exception {
        // Resets the back end so each test starts from the same wallet data.
        Robo.backend("/test/reset", "");
    }

    @After
    public void close() {
        // Null when the test failed before open built an activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Must be called after a user is stored, since the screen requests that user's history as it
     * opens. Returns the list even while it is still empty.
     */
    private RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class)
                .putExtra(AppUtils.instance, AppUtils.walletHistory);
        controller = Robolectric.buildActivity(DishesByCategoryActivity.class, intent).setup();
        // wallet() answers null until the container holds a WalletHistoryFragment, so this waits
        // for both the fragment and its view.
        Robo.waitUntil("the wallet screen", () -> wallet() != null && wallet().getView() != null);
        return (RecyclerView) wallet().getView().findViewById(R.id.wallet_point_recyclerview);
    }

    private Fragment wallet() {
        Fragment f = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null for any other fragment, so callers can tell "not there yet" from the wrong
        // screen.
        return f instanceof WalletHistoryFragment ? f : null;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads the row at this child position, not this adapter position. That is fine here
        // because every expected row fits on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Asha's three entries, newest status coloured, and her balance. */
    @Test
    public void listsWalletEntries() throws Exception {
        Helpers.updateAndStoreUser(Robo.backend("/v1/customer/login", "mobile=9876543210"));
        RecyclerView list = open();
        Robo.waitUntil("the entries", () -> list.getChildCount() == 3);
        // 120 is the balance the back end reports for this customer, shown outside the list.
        assertEquals("120", ((TextView) wallet().getView().findViewById(R.id.wallet_point)).getText().toString());
        assertEquals("Welcome bonus", text(list, 0, R.id.wallet_transaction_reason));
        assertEquals("Active", text(list, 0, R.id.wallet_point_status));
        assertEquals("30", text(list, 1, R.id.wallet_debit_balance));
        // The second entry, a debit of 30, has an empty status text, unlike the first ("Active")
        // and the third ("Expired").
        assertEquals("", text(list, 1, R.id.wallet_point_status));
        assertEquals("Expired", text(list, 2, R.id.wallet_point_status));
        Robo.screenshot(controller.get(), "wallet_history");
    }

    /** Ravi has no entries: one row says so. */
    @Test
    public void noEntriesShowsMessage() throws Exception {
        Helpers.updateAndStoreUser(Robo.backend("/v1/customer/login", "mobile=9123456780"));
        RecyclerView list = open();
        // This customer has no entries, so the adapter shows a single android.R.id.text1 row
        // instead of an empty list.
        Robo.waitUntil("the message row", () -> list.getChildCount() == 1);
        assertEquals("No Transaction happened.", text(list, 0, android.R.id.text1));
        Robo.screenshot(controller.get(), "wallet_history_empty");
    }

    /** Entries that come after a message replace it; a message that comes after entries replaces them. */
    @Test
    public void entriesAndMessageReplaceEachOther() throws Exception {
        Helpers.updateAndStoreUser(Robo.backend("/v1/customer/login", "mobile=9123456780"));
        RecyclerView list = open();
        Robo.waitUntil("the message row", () -> list.getChildCount() == 1);
        // Starts from the message state, then feeds the adapter directly, with no further request.
        WalletHistoryAdapter adapter = (WalletHistoryAdapter) list.getAdapter();
        // Takes the first customer's history from the back end, which has the three entries
        // checked in listsWalletEntries.
        JSONObject asha = new JSONObject(PaymentTest.get("/v1/cart/get-wallet-history?customer_id=1"));
        adapter.setWalletHistory(asha.getJSONObject(AppUtils.response).getJSONArray(AppUtils.history));
        Robo.waitUntil("the entries", () -> list.getChildCount() == 3);
        assertEquals("Welcome bonus", text(list, 0, R.id.wallet_transaction_reason));
        // Setting a message after entries must collapse the list back to one row.
        adapter.setErrorMessage("Could not load the wallet.");
        Robo.waitUntil("the message row", () -> list.getChildCount() == 1);
        assertEquals("Could not load the wallet.", text(list, 0, android.R.id.text1));
    }

    /** A request the server rejects (a user id it cannot read) closes the loader. */
    @Test
    public void failedRequestClosesLoader() throws Exception {
        // This user has only a customers_id that the server rejects, so the history request ends
        // in the error path.
        Helpers.updateAndStoreUser("{\"customers_id\":\"%\"}");
        RequestQueue queue = App.getInstance().getRequestQueue();
        // Stays null until the history request finishes, so the wait can tell "not finished" apart
        // from a loader that is not showing (false).
        AtomicReference<Boolean> loaderShowing = new AtomicReference<>();
        // Read right after the error listener ran, before another screen's answer can touch the loader.
        queue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains("get-wallet-history")) {
                // loader() throws if no Progression dialog was ever shown.
                loaderShowing.set(loader().isShowing());
            }
        });
        open();
        Robo.waitUntil("the failed request", () -> loaderShowing.get() != null);
        // False means the error handling dismissed the loader that the screen opened for the
        // request.
        assertFalse(loaderShowing.get());
    }

    private static Dialog loader() {
        // Returns the first Progression among all dialogs shown so far, even if it has since been
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Progression) {
                return d;
            }
        }
        throw new AssertionError("the loader was never shown");
    }
}
