/*
 * Robolectric tests drive the delivery step of checkout and its address form through
 * DishesByCategoryActivity against a test back end. setUp first resets that back end, opens the
 * store round the clock, stores Asha and fills her cart, so each test starts from the same
 * addresses and basket. A test opens the activity, moves it to a step with onFragmentInteraction
 * or an UpdateFragment event, and waits for the step's list adapter through CouponTest.steps. It
 * then clicks views in rows fetched with CartTest.row and checks Helpers' stored choices, the back
 * end's saved addresses or the priced order-details list. The small static helpers build hours
 * specs, read spinner entries, fill fields, compute expected time slots and answer the place
 * search screen.
 */
package com.torritro.android;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.location.places.ui.PlaceSearchActivity;
import com.torritro.android.adapter.AddAddressAdapter;
import com.torritro.android.adapter.DeliveryAddressAdapter;
import com.torritro.android.events.UpdateFragment;
import com.torritro.android.fragments.CheckoutFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.torritro.android.CartTest.open;
import static com.torritro.android.CartTest.row;
import static com.torritro.android.CartTest.settle;
import static com.torritro.android.CartTest.text;
import static com.torritro.android.CouponTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The delivery step of checkout (CheckoutFragment "deliveryAddress", interaction 8, as the cart's checkout opens
 * it for a signed-in customer) and its address form (AddAddressAdapter, step "addAddress"). Asha (customer 1)
 * has Home (560001, served) and Office (560066, not served).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutAddressTest {

    @Before
    public void setUp() throws Exception {
        // The reset must run before anything else, so addresses added or edited and coupons or
        // wallet cash applied by an earlier test do not leak into this one.
        Robo.backend("/test/reset", "");
        // Open hours on every day keep "now" delivery available; tests that need other hours post
        // their own spec after setUp, before opening the activity.
        Robo.backend("/test/hours", "hours=00:00-24:00");
        Helpers.updateAndStoreUser(CartTest.ASHA);
        CartTest.fillCart();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        CartTest.closeAll();
    }

    /**
     * Returns the list of the delivery step once it shows DeliveryAddressAdapter. Its rows as
     * these tests use them are: 0 the shipment and delivery-time form, 2 Home, 3 Office and 4 the
     * add-address row.
     */
    static RecyclerView deliveryStep(DishesByCategoryActivity activity) {
        activity.onFragmentInteraction(AppUtils.DELIVERY_ADDRESS);
        return steps(activity, DeliveryAddressAdapter.class);
    }

    /** Opening hours with one day (0 Sunday) set apart from the others. */
    static String week(int day, String hours, String others) {
        // Days are joined by ';' with none before day 0. For example, week(2, "11:00-15:00",
        // "00:00-24:00") gives "hours=00:00-24:00;00:00-24:00;11:00-15:00;" followed by four more
        // all-day entries, seven in all.
        StringBuilder spec = new StringBuilder("hours=");
        for (int d = 0; d < 7; d++) {
            spec.append(d == 0 ? "" : ";").append(d == day ? hours : others);
        }
        return spec.toString();
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The adapter check sits in the loop condition, so a spinner with no adapter yields an
        // empty list instead of throwing.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    /**
     * Sets the text directly without key events; it throws ClassCastException if the id is not an
     * EditText.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The customer's addresses as the back end now holds them. */
    static JSONArray savedAddresses() throws Exception {
        // Reads customer 1's checkout needs straight from the back end, outside the app's request
        // queue, so the test sees what was actually saved. Index 0 of the "address" array is Home.
        try (InputStream in = new URL("http://api.example/v2/basket/checkout-needs?id=1").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("address");
        }
    }

    @Test
    public void deliveryStepListsTheAddressesAndContinuesWithTheServedOne() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = deliveryStep(activity);
        // Five rows: the form, Home, Office, the add-address row and one more row at index 1.
        assertEquals(5, list.getAdapter().getItemCount());
        View home = row(list, 2);
        assertEquals("Home", text(home, R.id.address_name));
        // The address line joins landmark, street, city and pincode with newlines.
        assertEquals("Near the metro station\n12 MG Road\nBengaluru\n560001", text(home, R.id.address));
        assertEquals(View.GONE, home.findViewById(R.id.not_serviceable).getVisibility());
        // Nothing chosen yet: the first address, being served, is chosen.
        assertEquals(1, Helpers.getSelectAddress());
        View office = row(list, 3);
        assertEquals(View.VISIBLE, office.findViewById(R.id.not_serviceable).getVisibility());
        Robo.screenshot(activity, "checkout_delivery_address");
        // Office (560066) is not served, so the click only shows a toast, and the selection stays
        // on Home (1).
        office.findViewById(R.id.address_container).performClick();
        assertEquals("Not a serviceable location!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Helpers.getSelectAddress());

        // The footer continues to order details. The delivery charge of 30 comes from the served
        // Home address.
        activity.findViewById(R.id.footer_button).performClick();
        RecyclerView details = CouponTest.pricedList(activity);
        assertEquals("\u20B9 30.0", text(row(details, 2), R.id.delivery_charges));
    }

    /** Back before the basket answers "continue": the prices are kept, and no step opens over the page left. */
    @Test
    public void backBeforeTheBasketRepliesOpensNoStep() throws Exception {
        DishesByCategoryActivity activity = open(null);
        // Binding Home's row lets it become the chosen served address before Continue is pressed.
        row(deliveryStep(activity), 2);
        activity.findViewById(R.id.footer_button).performClick();
        // Back is pressed right after Continue, before the basket reply has arrived.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // 445 is 400 of food plus 15 packing plus 30 delivery, so this waits for the late basket
        // reply to land.
        Robo.waitUntil("the basket", () -> Helpers.getCartGrandTotal() == 445);
        settle();
        // The late reply must not push the checkout step over the page the customer went back to.
        assertFalse(CartTest.shown(activity) instanceof CheckoutFragment);
    }

    @Test
    public void addressFormChecksItsFieldsAndAddsTheAddress() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = deliveryStep(activity);
        // The plus button on the add-address row opens the "addAddress" form.
        row(list, 4).findViewById(R.id.plus_button).performClick();
        View form = row(steps(activity, AddAddressAdapter.class), 0);
        // The phone field comes prefilled from the stored customer.
        assertEquals("9876543210", text(form, R.id.input_phone));
        // Submitting the empty form sets errors, and these two fields are checked for them; no
        // address is added.
        form.findViewById(R.id.add_address_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.input_location)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.input_landmark)).getError());

        type(form, R.id.input_name, "Parents");
        type(form, R.id.input_customer_first_name, "Asha Rao");
        type(form, R.id.input_address, "8 Lake View Road");
        type(form, R.id.input_location, "Jayanagar");
        type(form, R.id.input_city, "Bengaluru");
        type(form, R.id.input_pincode, "560041");
        type(form, R.id.input_landmark, "Behind the temple");
        // Lets the views lay out the typed text before the screenshot is taken.
        settle();
        Robo.screenshot(activity, "checkout_add_address");
        form.findViewById(R.id.add_address_button).performClick();

        RecyclerView updated = steps(activity, DeliveryAddressAdapter.class);
        // Six rows means the new address was saved and listed. It takes row 4 and pushes the
        // add-address row down by one.
        Robo.waitUntil("the new address", () -> updated.getAdapter().getItemCount() == 6);
        View added = row(updated, 4);
        assertEquals("Parents", text(added, R.id.address_name));
        assertEquals("Behind the temple\n8 Lake View Road\nBengaluru\n560041", text(added, R.id.address));
        // 560041 is served, so no warning is shown.
        assertEquals(View.GONE, added.findViewById(R.id.not_serviceable).getVisibility());
    }

    @Test
    public void editingAnAddressUpdatesIt() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = deliveryStep(activity);
        // Edit on Home opens the same form, prefilled from that address.
        row(list, 2).findViewById(R.id.edit_address).performClick();
        View form = row(steps(activity, AddAddressAdapter.class), 0);
        assertEquals("Home", text(form, R.id.input_name));
        assertEquals("12 MG Road", text(form, R.id.input_address));
        assertEquals("MG Road", text(form, R.id.input_location));
        assertEquals("560001", text(form, R.id.input_pincode));
        type(form, R.id.input_landmark, "Opposite the bank");
        form.findViewById(R.id.add_address_button).performClick();

        RecyclerView updated = steps(activity, DeliveryAddressAdapter.class);
        // Still five rows: the edit replaced Home in place and added no address.
        assertEquals(5, updated.getAdapter().getItemCount());
        assertEquals("Opposite the bank\n12 MG Road\nBengaluru\n560001", text(row(updated, 2), R.id.address));
    }

    /** The current-area form (as its card opens it) over an address being edited, with no place stored yet. */
    @Test
    public void currentAreaFormUpdatesAnAddressWithNoStoredPlace() throws Exception {
        DishesByCategoryActivity activity = open(null);
        deliveryStep(activity);
        // Stores Home, as the back end holds it, as the address being edited. The event then opens
        // a fresh "addAddress" step, as its card would.
        Helpers.storeEditAddress(savedAddresses().getJSONObject(0).toString());
        App.getEventBus().post(new UpdateFragment(CheckoutFragment.newInstance("addAddress", true),
                CheckoutFragment.class.getSimpleName(), true));
        View form = row(steps(activity, AddAddressAdapter.class), 0);
        type(form, R.id.input_landmark, "Opposite the bank");
        form.findViewById(R.id.add_address_button).performClick();

        RecyclerView updated = steps(activity, DeliveryAddressAdapter.class);
        assertEquals("Opposite the bank\n12 MG Road\nBengaluru\n560001", text(row(updated, 2), R.id.address));
    }

    @Test
    public void pickUpAsksForNameAndMailAndCostsNoDelivery() throws Exception {
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = deliveryStep(activity);
        View form = row(list, 0);
        ((Spinner) form.findViewById(R.id.shipment_spinner)).setSelection(1);
        settle();
        form = row(list, 0);
        assertEquals("P", Helpers.getShipmentType());
        // In pickup mode the list collapses to the form alone, with no addresses.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.pickup_shipment_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.delivery_type_now).getVisibility());

        // Continue without a name is refused, with an error on customer_name.
        activity.findViewById(R.id.footer_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.customer_name)).getError());
        type(form, R.id.customer_name, "Asha Rao");
        type(form, R.id.email, "asha@example.com");
        Robo.screenshot(activity, "checkout_pickup");
        activity.findViewById(R.id.footer_button).performClick();
        RecyclerView details = CouponTest.pricedList(activity);
        // Pickup carries no delivery charge.
        assertEquals("\u20B9 0.0", text(row(details, 2), R.id.delivery_charges));
    }

    @Test
    public void laterDeliveryOffersTheChosenDaysSlots() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only tomorrow runs 11:00-15:00; DAY_OF_WEEK minus 1 gives the Sunday-0 index that week
        // expects.
        Robo.backend("/test/hours", week(tomorrow.get(Calendar.DAY_OF_WEEK) - 1, "11:00-15:00", "00:00-24:00"));
        DishesByCategoryActivity activity = open(null);
        RecyclerView list = deliveryStep(activity);
        View form = row(list, 0);
        ((Spinner) form.findViewById(R.id.delivery_spinner)).setSelection(1);
        settle();
        form = row(list, 0);
        assertEquals("Later", Helpers.getDeliveryType());
        assertEquals(View.VISIBLE, form.findViewById(R.id.delivery_today_layout).getVisibility());

        form.findViewById(R.id.date_pick).performClick();
        settle();
        // The date picker is a DialogFragment tagged "DatePicker" in the shown fragment's child
        // fragment manager.
        DialogFragment picker = (DialogFragment) CartTest.shown(activity).getChildFragmentManager().findFragmentByTag("DatePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Formatted with Locale.US in the dd-MM-yyyy form the date field shows and the order
        // request sends.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(tomorrow.getTime());
        assertEquals(date, text(form, R.id.date_pick));
        // 11:00 till half an hour before closing, every half hour.
        assertEquals("[11:00 AM, 11:30 AM, 12:00 PM, 12:30 PM, 01:00 PM, 01:30 PM, 02:00 PM, 02:30 PM]",
                items((Spinner) form.findViewById(R.id.time_pick)).toString());
        Robo.screenshot(activity, "checkout_later");

        // Scrolled down to the addresses, the served Home is chosen.
        row(list, 2);
        activity.findViewById(R.id.footer_button).performClick();
        CouponTest.pricedList(activity);
        // Builds the order body from the stored choices: tomorrow's date and the first slot.
        JSONObject body = Helpers.makeOrderRequest();
        assertEquals(date, body.getString("later_deliver_date"));
        assertEquals("11:00 AM", body.getString("later_deliver_time"));
    }

    /** Today's half-hour slots (the store opens 00:00-24:00) that start more than two hours after the time. */
    static List<String> slotsAfter(long time) {
        // Starts at today's midnight and steps 48 half hours, covering the whole day from 12:00 AM
        // to 11:30 PM.
        Calendar slot = Calendar.getInstance();
        slot.set(Calendar.HOUR_OF_DAY, 0);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        List<String> slots = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        for (int i = 0; i < 48; i++, slot.add(Calendar.MINUTE, 30)) {
            // The check is strictly greater than the time plus 7,200,000 ms. For example, a time
            // of 10:15 gives a first slot of 12:30, and from 21:30 on the 23:30 slot is not
            // greater, so the list is empty.
            if (slot.getTimeInMillis() > time + 2 * 3600000L) {
                slots.add(format.format(slot.getTime()));
            }
        }
        return slots;
    }

    /**
     * The first slot list must be today's. Only today is open here, so yesterday's list would be
     * empty. (From 21:30 on no slot of today is two hours ahead, so then the list is empty either way.)
     */
    @Test
    public void firstSlotsAreTodays() throws Exception {
        // Today's index, counted from Sunday as 0, to match week.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Robo.backend("/test/hours", week(today, "00:00-24:00", "closed"));
        // The step builds its slots at some moment between before and after. If a half-hour
        // boundary is crossed in that window, the list can match either bound, so both are
        // accepted.
        long before = System.currentTimeMillis();
        DishesByCategoryActivity activity = open(null);
        View form = row(deliveryStep(activity), 0);
        List<String> slots = items((Spinner) form.findViewById(R.id.time_pick));
        long after = System.currentTimeMillis();
        // The message shows the actual slots on failure.
        assertTrue(slots.toString(), slots.equals(slotsAfter(before)) || slots.equals(slotsAfter(after)));
    }

    /** Opens the place search from the location field and answers it: a query, or null for Back. */
    static void pickPlace(DishesByCategoryActivity activity, View form, String query) throws Exception {
        // Clicking the location field starts PlaceSearchActivity for a result. The started intent
        // is taken from the shadow and checked to be for that screen.
        form.findViewById(R.id.input_location).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent search = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PlaceSearchActivity.class.getName(), search.getComponent().getClassName());
        // Builds the search screen from that same intent and brings it to resumed, so its result
        // can be read afterwards.
        ActivityController<PlaceSearchActivity> controller = Robolectric.buildActivity(PlaceSearchActivity.class, search).setup();
        PlaceSearchActivity place = controller.get();
        if (query == null) {
            // Stands for the customer leaving the search without a pick.
            place.onBackPressed();
        } else {
            // The search screen is a query field above a Search button.
            ViewGroup screen = (ViewGroup) ((ViewGroup) place.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) screen.getChildAt(0)).setText(query);
            Robo.screenshot(place, "place_search");
            screen.getChildAt(1).performClick();
        }
        // Hands the search screen's result code and intent back to the checkout activity as the
        // answer to the request it started.
        shadow.receiveResult(search, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        controller.destroy();
        // Lets the form rebind with the returned place before the caller checks it.
        settle();
    }

    /** The place picked for the location field: OK sets name and position; an error or Back clears the position. */
    @Test
    public void placeSearchResultsSetOrClearThePlace() throws Exception {
        DishesByCategoryActivity activity = open(null);
        row(deliveryStep(activity), 2).findViewById(R.id.edit_address).performClick();
        View form = row(steps(activity, AddAddressAdapter.class), 0);
        // "marine" resolves to Marine Drive, Mumbai. Saving then stores its name and a latitude of
        // 18.9432.
        pickPlace(activity, form, "marine");
        assertEquals("Marine Drive, Mumbai", text(form, R.id.input_location));
        form.findViewById(R.id.add_address_button).performClick();
        steps(activity, DeliveryAddressAdapter.class);
        JSONObject home = savedAddresses().getJSONObject(0);
        assertEquals("Marine Drive, Mumbai", home.getString("location"));
        assertEquals("18.9432", home.getString("latitude"));

        // Each round picks Park Street first, then answers a second search with an error
        // ("atlantis") or with Back (null).
        for (String query : new String[]{"atlantis", null}) {
            // After the previous save the shown list is the delivery step again, so Home's edit
            // button is found through its current list.
            row(CouponTest.list(activity), 2).findViewById(R.id.edit_address).performClick();
            form = row(steps(activity, AddAddressAdapter.class), 0);
            pickPlace(activity, form, "park street");
            pickPlace(activity, form, query);
            // The failed second pick keeps the name from the first.
            assertEquals("Park Street, Kolkata", text(form, R.id.input_location));
            form.findViewById(R.id.add_address_button).performClick();
            steps(activity, DeliveryAddressAdapter.class);
            // The failed second pick clears the position, so the saved latitude is "0.0". The
            // query, or "null" for Back, is the failure message.
            assertEquals(query, "0.0", savedAddresses().getJSONObject(0).getString("latitude"));
        }
    }
}
