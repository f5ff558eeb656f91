/*
 * Tests the party order form that DishesByCategoryActivity shows inside its dishes page when
 * opened on category 6. open() builds one activity and keeps its controller in the field, so
 * close() can destroy it after the test. It then waits until the dishes fragment has a child
 * PartyOrderFragment with a view. The tests fill the form's EditTexts and drive its date and time
 * picker dialogs and its submit button. They read the results from Robolectric's toast record, the
 * form fields, the request queue's finished requests and a direct call to the back end.
 */
package com.torritro.android;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.torritro.android.fragments.PartyOrderFragment;
import com.torritro.android.helpers.App;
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
import org.robolectric.shadows.ShadowToast;

import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;

/**
 * The "Party Orders" category page: the form, its date and time pickers, and the bulk order it sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartyOrderTest {

    /**
     * This is null until open() runs, and a test that destroys the activity itself sets it back to
     * null so close() does not destroy it twice.
     */
    private ActivityController<DishesByCategoryActivity> controller;

    @Before
    public void reset() throws Exception {
        // Resetting empties the bulk-order store, which the id check in partyOrderIsSent relies
        // on.
        Robo.backend("/test/reset", "");
    }

    @After
    public void close() {
        // A test that fails before open() leaves no activity to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns null until the party fragment exists and has created its view, so it serves both as
     * the wait condition in open() and as the lookup. Only the dishes fragment's children are
     * searched.
     */
    private static PartyOrderFragment party(Fragment dishes) {
        for (Fragment f : dishes.getChildFragmentManager().getFragments()) {
            if (f instanceof PartyOrderFragment && f.getView() != null) {
                return (PartyOrderFragment) f;
            }
        }
        return null;
    }

    /**
     * Reads a form field as a String; an empty result means nothing was entered or the form was
     * cleared.
     */
    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** The party order page, as MasterMenu opens its category. */
    private PartyOrderFragment open() {
        // As MasterMenu opens a category: the Party Orders category id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesByCategoryActivity.class).putExtra(AppUtils.SELECTED_CATEGORY, 6);
        // setup() takes the activity through create, start and resume, so its fragments are added.
        controller = Robolectric.buildActivity(DishesByCategoryActivity.class, intent).setup();
        Fragment dishes = controller.get().getSupportFragmentManager().findFragmentByTag(AppUtils.dishesFragment);
        // The party fragment is not necessarily present when setup returns, so the test polls for
        // it.
        Robo.waitUntil("the party order page", () -> party(dishes) != null);
        return party(dishes);
    }

    /** Without a mobile number or e-mail the order is refused and the form kept; with one it is sent and kept. */
    @Test
    public void partyOrderIsSent() throws Exception {
        PartyOrderFragment party = open();
        View form = party.getView();
        ((EditText) form.findViewById(R.id.first_name)).setText("Asha");
        ((EditText) form.findViewById(R.id.last_name)).setText("Rao");
        ((EditText) form.findViewById(R.id.occassion)).setText("Birthday, 40 guests");

        form.findViewById(R.id.date_val).performClick();
        // Clicking the date field shows a DialogFragment tagged "DatePicker" in the party
        // fragment's child manager; its dialog is the DatePickerDialog used below.
        Robo.waitUntil("the date picker", () -> party.getChildFragmentManager().findFragmentByTag("DatePicker") != null);
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) party.getChildFragmentManager().findFragmentByTag("DatePicker")).getDialog();
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps the date in the future whatever day the test runs. Month and day
        // come from the same Calendar, so the month is zero-based, as updateDate expects.
        day.add(Calendar.DATE, 2);
        datePicker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.waitUntil("the date", () -> !text(form, R.id.date_val).isEmpty());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()), text(form, R.id.date_val));

        form.findViewById(R.id.time_val).performClick();
        Robo.waitUntil("the time picker", () -> party.getChildFragmentManager().findFragmentByTag("TimePicker") != null);
        TimePickerDialog timePicker = (TimePickerDialog) ((DialogFragment) party.getChildFragmentManager().findFragmentByTag("TimePicker")).getDialog();
        // 19:30 on the 24-hour clock must read 07:30 PM, so the field uses a 12-hour form with a
        // zero-padded hour.
        timePicker.updateTime(19, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.waitUntil("the time", () -> !text(form, R.id.time_val).isEmpty());
        assertEquals("07:30 PM", text(form, R.id.time_val));

        form.findViewById(R.id.submit_party_order).performClick();
        // The toast count covers the whole test, so 1 means the first submit, with no mobile
        // number or e-mail, raised exactly one toast.
        Robo.waitUntil("the refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Error on Submitting. Please try after some time.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", text(form, R.id.first_name));

        ((EditText) form.findViewById(R.id.phone)).setText("9876543210");
        Robo.screenshot(controller.get(), "party_order");
        form.findViewById(R.id.submit_party_order).performClick();
        // The second toast comes from the submit that carries a mobile number.
        Robo.waitUntil("the thanks", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Thank you for your order,We will contact you soon.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.first_name));
        // The stand-in kept the order: the next one it takes is the second.
        JSONObject next = new JSONObject(Robo.backend("/v1/order/bulk-order", "mobile_no=9123456780")).getJSONObject(AppUtils.response);
        assertEquals(2, next.getInt(AppUtils.id));
    }

    /** An order that cannot reach the server is reported; leaving the page before the answer comes is no crash. */
    @Test
    public void failedOrLeftOrder() throws Exception {
        // Counts the finished requests to the bulk-order endpoint, failed ones included; the count
        // is how the test knows each submit's answer has come.
        AtomicInteger sent = new AtomicInteger();
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("/v1/order/bulk-order")) {
                sent.incrementAndGet();
            }
        });
        View form = open().getView();
        ((EditText) form.findViewById(R.id.phone)).setText("9876543210");
        // A connection that fails, as on a broken network: no certificate is trusted.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext failing = SSLContext.getInstance("TLS");
        failing.init(null, trust.getTrustManagers(), null);
        SSLSocketFactory usual = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Only connections that take HttpsURLConnection's default socket factory are affected; the
        // usual factory was saved above so it can be put back.
        HttpsURLConnection.setDefaultSSLSocketFactory(failing.getSocketFactory());
        try {
            form.findViewById(R.id.submit_party_order).performClick();
            Robo.waitUntil("the failed order", () -> sent.get() == 1);
        } finally {
            // Restoring in finally means the second submit and later tests connect normally, even
            // if the wait fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(usual);
        }
        assertEquals("Error on Submitting. Please try after some time.", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.submit_party_order).performClick();
        // The activity is destroyed right after the second submit, before its answer arrives.
        controller.pause().stop().destroy();
        controller = null;
        // This lets the reply reach the destroyed page; the test passes if nothing throws on the
        // way.
        Robo.waitUntil("the order's answer", () -> sent.get() == 2);
    }
}
