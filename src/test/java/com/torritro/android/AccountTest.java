/*
 * Robolectric tests that open DishesByCategoryActivity with an instance extra naming the screen to
 * show, wait for that fragment in R.id.fragment_container, then click its views and check field
 * errors, the stored user, backend replies, started intents and dialogs. Backend calls, polling
 * waits and screenshots go through Robo. Each test begins with a backend reset and ends by
 * destroying the activity it last opened and setting the store hours back to the whole day.
 */
package com.torritro.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calratra.progression.Progression;
import com.torritro.android.fragments.CheckoutFragment;
import com.torritro.android.fragments.EditAccount;
import com.torritro.android.fragments.MyAccount;
import com.torritro.android.fragments.TalkToUs;
import com.torritro.android.fragments.Terms;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in at checkout, the account screens, terms, talk to us and the network-lost dialog, through
 * DishesByCategoryActivity as MasterMenu and the drawer open it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Holds only the most recently opened activity, so a test that opens two must destroy the
     * first itself.
     */
    private ActivityController<DishesByCategoryActivity> controller;

    @Before
    public void reset() throws Exception {
        // Runs before every test, so profile changes saved by one test do not reach the next.
        Robo.backend("/test/reset", "");
    }

    @After
    public void close() throws Exception {
        // Still null when a test fails before calling open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs after every test, even a failing one, so no test leaves the hours in a different
        // state.
        Robo.backend("/test/hours", "hours=00:00-24:00");
    }

    private DishesByCategoryActivity open(String instance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // screen chosen by the extra can be added before the wait begins.
        controller = Robolectric.buildActivity(DishesByCategoryActivity.class, intent.putExtra(AppUtils.instance, instance)).setup();
        return controller.get();
    }

    static Fragment current(DishesByCategoryActivity activity) {
        // Null while the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends Fragment> T await(DishesByCategoryActivity activity, Class<T> type) {
        // Waits for the view as well as the type, because the fragment can be attached before its
        // view exists, and every caller uses getView() at once.
        Robo.waitUntil(type.getSimpleName(), () -> type.isInstance(current(activity)) && current(activity).getView() != null);
        return type.cast(current(activity));
    }

    /** A guest checking out is sent to sign in; a bad number is refused, +91 and ten digits sign in and checkout goes on. */
    @Test
    public void guestSignsInAtCheckout() throws Exception {
        Robo.backend("/test/hours", "hours=00:00-24:00");
        // A non-empty cart, so the cart screen shows its checkout button instead of the empty-cart
        // view.
        Helpers.updateCart("101", 2, "paneer tikka", "180", 1, 11, "PT101-S");
        DishesByCategoryActivity activity = open(AppUtils.viewCartFragment);
        ViewCartFragment cart = await(activity, ViewCartFragment.class);
        cart.getView().findViewById(R.id.my_cart_items_checkout_button).performClick();
        View verify = await(activity, VerifyMobileNumberFragment.class).getView();
        // The newest back-stack entry must be the sign-in screen, which shows it was pushed and
        // did not replace the cart.
        assertEquals(AppUtils.verifyMobileNumberFragment, activity.getSupportFragmentManager().getBackStackEntryAt(
                activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
        EditText mobile = (EditText) verify.findViewById(R.id.mobile_number);
        // Five digits is not a ten-digit number, so sign-in must set the error and store no user
        // id.
        mobile.setText("98765");
        verify.findViewById(R.id.sign_in_button).performClick();
        assertEquals(AppUtils.invalid_mobile_number, mobile.getError().toString());
        assertNull(Helpers.getUserId());
        Robo.screenshot(activity, "account_sign_in");

        // Ten digits after +91; the user id and first name checked next come from the backend's
        // reply for this number.
        mobile.setText("+919876543210");
        verify.findViewById(R.id.sign_in_button).performClick();
        CheckoutFragment checkout = await(activity, CheckoutFragment.class);
        assertEquals("1", Helpers.getUserId());
        assertEquals("Asha", new JSONObject(Helpers.getUserInformation()).getString(AppUtils.customers_firstname));
        RecyclerView addresses = (RecyclerView) checkout.getView().findViewById(R.id.inflate_layouts);
        // The address list fills in asynchronously, so this waits for both an adapter and at least
        // one laid-out row.
        Robo.waitUntil("Asha's addresses", () -> addresses.getAdapter() != null && addresses.getChildCount() > 0);
        Robo.screenshot(activity, "account_checkout_after_sign_in");
    }

    /** MyAccount shows the stored profile; EditAccount refuses bad input, saves good input, and MyAccount shows it. */
    @Test
    public void editAccountSavesProfile() throws Exception {
        // Stores the login reply for this number as the signed-in user, so MyAccount has a profile
        // to show without going through the sign-in screen.
        Helpers.updateAndStoreUser(Robo.backend("/v1/customer/login", "mobile=9876543210"));
        DishesByCategoryActivity activity = open(AppUtils.myAccountFragment);
        View account = await(activity, MyAccount.class).getView();
        assertEquals("Asha Rao", ((TextView) account.findViewById(R.id.name)).getText().toString());
        assertEquals("9876543210", ((TextView) account.findViewById(R.id.phone)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.acc_layout).getVisibility());
        Robo.screenshot(activity, "account_my_account");

        account.findViewById(R.id.edit_cart_items).performClick();
        View edit = await(activity, EditAccount.class).getView();
        EditText first = (EditText) edit.findViewById(R.id.first_name);
        EditText email = (EditText) edit.findViewById(R.id.email);
        EditText phone = (EditText) edit.findViewById(R.id.phone);
        assertEquals("asha@example.com", email.getText().toString());
        // No domain after the @, so the email pattern check fails.
        email.setText("asha@");
        edit.findViewById(R.id.save_profile).performClick();
        assertEquals(AppUtils.notValidEmail, email.getError().toString());
        // An empty email is refused too, so this screen treats the email as required.
        email.setText("");
        edit.findViewById(R.id.save_profile).performClick();
        assertEquals(AppUtils.notValidEmail, email.getError().toString());
        email.setText("asha.rao@example.org");
        // The space inside the number breaks the ten-digit form.
        phone.setText("98765 43210");
        edit.findViewById(R.id.save_profile).performClick();
        assertEquals(AppUtils.invalid_mobile_number, phone.getError().toString());
        // Ravi's number: the server refuses it and the screen stays.
        phone.setText("9123456780");
        edit.findViewById(R.id.save_profile).performClick();
        // The refusal arrives with the server's reply, after the click returns, so the test polls
        // for the toast.
        Robo.waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("This mobile number belongs to another account.", ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof EditAccount);

        first.setText("Ashwini");
        // The name and the number change together, so the save has to send both.
        phone.setText("9876500000");
        Robo.screenshot(activity, "account_edit");
        edit.findViewById(R.id.save_profile).performClick();
        // Requires a view other than the old one, so the check cannot pass on the MyAccount that
        // was shown before the edit.
        Robo.waitUntil("MyAccount again", () -> current(activity) instanceof MyAccount && current(activity).getView() != null
                && current(activity).getView() != account);
        View shown = current(activity).getView();
        assertEquals("Ashwini Rao", ((TextView) shown.findViewById(R.id.name)).getText().toString());
        assertEquals("asha.rao@example.org", ((TextView) shown.findViewById(R.id.email)).getText().toString());
        assertEquals("9876500000", ((TextView) shown.findViewById(R.id.phone)).getText().toString());
        // Logging in with the new number proves the backend stored the new first name, not only
        // the screen.
        assertEquals("Ashwini", new JSONObject(Robo.backend("/v1/customer/login", "mobile=9876500000")).getString(AppUtils.customers_firstname));
        Robo.screenshot(activity, "account_my_account_saved");
    }

    /** Terms and TalkToUs open from their drawer instances; call us dials. */
    @Test
    public void termsAndTalkToUs() throws Exception {
        DishesByCategoryActivity terms = open(AppUtils.termsFragment);
        await(terms, Terms.class);
        Robo.screenshot(terms, "account_terms");
        // The field is overwritten by the next open, so the first activity is destroyed here or it
        // would never be destroyed.
        controller.pause().stop().destroy();

        DishesByCategoryActivity talk = open(AppUtils.talkToUsFragment);
        View v = await(talk, TalkToUs.class).getView();
        Robo.screenshot(talk, "account_talk_to_us");
        v.findViewById(R.id.call_us).performClick();
        // The call button's intent is captured instead of being run; only the action and the tel
        // scheme are checked, not the number.
        Intent dial = shadowOf(talk).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    /** A connectivity change with no network shows the activity's dialog; a change back to a network closes it. */
    @Test
    public void networkLossShowsDialog() {
        DishesByCategoryActivity activity = open(AppUtils.termsFragment);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The activity's receiver re-checks connectivity only when this broadcast arrives.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robo.waitUntil("the network dialog", () -> networkDialog() != null && networkDialog().isShowing());
        assertEquals("Internet not available!", shadowOf((AlertDialog) networkDialog()).getTitle().toString());

        // A connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // networkDialog() is not checked for null here, so this relies on the closed dialog still
        // being listed among the shown dialogs.
        Robo.waitUntil("the dialog to close", () -> !networkDialog().isShowing());
        assertFalse(networkDialog().isShowing());
    }

    private static Dialog networkDialog() {
        // Skips the Progression loader and returns the first other dialog shown, or null if there
        // is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!(d instanceof Progression)) {
                return d;
            }
        }
        return null;
    }
}
