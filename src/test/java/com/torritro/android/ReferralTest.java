/*
 * Tests the referral screen of DishesByCategoryActivity, opened directly on SpreadAndEarn through
 * the intent extra. Each test resets the back end, signs a customer in and then opens the screen.
 * The outcome of each invitation is known only through a Volley request-finished listener, which
 * counts the refer-friend requests. The tests wait on that count, because answers arrive on the
 * main looper. The controller field is shared by open, the tests and close: close tears down
 * whatever activity is still open.
 */
package com.torritro.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torritro.android.fragments.SpreadAndEarn;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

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

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * Spread and earn (drawer instance "spreadAndEarnFragment "): the signed-in customer's referral link
 * and the invitations sent to friends' numbers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralTest {

    /**
     * Set by open. It is null when no activity was built, or when a test has already destroyed its
     * activity itself.
     */
    private ActivityController<DishesByCategoryActivity> controller;

    @Before
    public void reset() throws Exception {
        // Runs before each test so that invitations or sign-ins from an earlier test do not change
        // what this one sees.
        Robo.backend("/test/reset", "");
    }

    @After
    public void close() {
        // Skipped when a test has already destroyed the activity and cleared the field, so the
        // teardown is never run twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs Asha in, counts the invitations sent, and opens the screen; answers its view. */
    private View open(AtomicInteger referrals) throws Exception {
        // The login answer body goes straight into the stored user, so the screen opens as signed
        // in. This customer's link is the one the test expects, ending in REF1.
        Helpers.updateAndStoreUser(Robo.backend("/v1/customer/login", "mobile=9876543210"));
        // Fires for every finished request, whether it failed or succeeded. A refused number shows
        // no toast, so this count is the only sign that its request ended.
        App.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/v1/refer-friend")) {
                referrals.incrementAndGet();
            }
        });
        // The AppUtils.instance extra selects which drawer screen the activity shows first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class)
                .putExtra(AppUtils.instance, AppUtils.spreadAndEarnFragment);
        controller = Robolectric.buildActivity(DishesByCategoryActivity.class, intent).setup();
        // The fragment is added after setup, so open waits until the container holds a
        // SpreadAndEarn whose view exists. Only then does it return that view.
        Robo.waitUntil("the referral screen", () -> {
            Fragment f = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return f instanceof SpreadAndEarn && f.getView() != null;
        });
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** The link carries the referral code; a bad number is refused without a message, a good one is thanked. */
    @Test
    public void referFriend() throws Exception {
        AtomicInteger referrals = new AtomicInteger();
        View v = open(referrals);
        assertEquals(View.VISIBLE, v.findViewById(R.id.registered).getVisibility());
        assertEquals("http://www.android.com/?referral_id=REF1", ((TextView) v.findViewById(R.id.link)).getText().toString());

        EditText mobile = (EditText) v.findViewById(R.id.enter_mobile);
        mobile.setText("12345");
        v.findViewById(R.id.send).performClick();
        // "12345" still produces one finished refer-friend request. The assertion below checks
        // that no toast follows it.
        Robo.waitUntil("the refused invitation", () -> referrals.get() == 1);
        assertEquals(0, ShadowToast.shownToastCount());

        mobile.setText("9123456780");
        Robo.screenshot(controller.get(), "referral");
        v.findViewById(R.id.send).performClick();
        // The count is 2 because the refused request above is counted too.
        Robo.waitUntil("the invitation", () -> referrals.get() == 2);
        assertEquals("Successfully send invitation to your friends", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the screen before the invitation's answer comes is no crash. */
    @Test
    public void leavingBeforeTheAnswerIsNoCrash() throws Exception {
        AtomicInteger referrals = new AtomicInteger();
        View v = open(referrals);
        ((EditText) v.findViewById(R.id.enter_mobile)).setText("9123456780");
        v.findViewById(R.id.send).performClick();
        // The activity is destroyed while the request is still pending. The field is cleared so
        // close does not destroy it again, and the wait then lets the late answer be delivered.
        controller.pause().stop().destroy();
        controller = null;
        Robo.waitUntil("the invitation", () -> referrals.get() == 1);
    }
}
