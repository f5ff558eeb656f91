/*
 * Keeps the app's lasting state (signed-in user, cart, server totals, coupons, address and
 * shipping choice, location, basket session and screen selections) as keys in one private
 * SharedPreferences file, through small private read, store and remove helpers that reopen the
 * file on each call and apply every write. The cart and the coupon list are JSON object text:
 * updateCart and updateCoupons parse the stored text, change one entry and write the whole object
 * back, and the cart counters and makeOrderRequest read that same text. Location flows from
 * initializeGeoCode to FetchAddressIntentService, and getCityAndLocation stores city, area and pin
 * code from its Volley callback. Date helpers and a few view and package utilities sit alongside,
 * and everything that touches preferences needs the Application to have been created first.
 */
package com.torritro.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belretia.sdk.Environment;
import com.torritro.android.R;
import com.torritro.android.fragments.CouponListFragment;
import com.torritro.android.fragments.MyAccount;
import com.torritro.android.fragments.NotificationFragment;
import com.torritro.android.fragments.OrderHistory;
import com.torritro.android.fragments.SpreadAndEarn;
import com.torritro.android.fragments.TalkToUs;
import com.torritro.android.fragments.Terms;
import com.torritro.android.fragments.WalletHistoryFragment;
import com.torritro.android.objects.MenuLists;
import com.torritro.android.service.FetchAddressIntentService;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Stored state of the app: one private SharedPreferences file, opened through App.getContext() on
 * every call. Keys are the AppUtils fields, read at call time, never copied into fields here.
 */
public class Helpers {

    /**
     * Log tag for the location and geocode messages below.
     */
    private static final String TAG = "Helpers";
    /**
     * Name of the preferences file; every key of this class lives in it, so renaming it makes the
     * app start with no stored user, cart or choices.
     */
    private static final String PREFERENCES = "torritro";

    /**
     * Milliseconds, the first argument of every DefaultRetryPolicy.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    public enum CType {
        CREDIT,
        DEBIT
    }

    /**
     * Payment SDK credentials, filled by setCitrusCredentials() right before CitrusClient.init.
     */
    public static String SIGNUP_ID;
    public static String SIGNUP_SECRET;
    public static String SIGNIN_ID;
    public static String SIGNIN_SECRET;
    public static String VANITY;
    public static Environment environment;

    /**
     * Assigns all six statics on each call; until it has run they are null, so it has to come
     * before any code that reads them.
     */
    public static void setCitrusCredentials() {
        SIGNUP_ID = "torritro-signup";
        SIGNUP_SECRET = "torritro-signup-secret";
        SIGNIN_ID = "torritro-signin";
        SIGNIN_SECRET = "torritro-signin-secret";
        VANITY = "torritro";
        environment = Environment.SANDBOX;
    }

    /**
     * Bill URL of the current basket and customer, built now.
     */
    public static String getBillUrl() {
        // A missing basket session or user id is concatenated as the text "null".
        return AppUtils.BILL_URL + getBasketSession() + "&customer_id=" + getUserId();
    }

    private static SharedPreferences prefs() {
        // Opens the file through App.getContext(), which is null until the Application's onCreate
        // has run, so calling any accessor before then throws a NullPointerException.
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String read(String key, String defaultValue) {
        // The default comes back only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs().getString(key, defaultValue);
    }

    private static void store(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after sees the new value, but no success or failure is reported.
        prefs().edit().putString(key, value).apply();
    }

    private static void store(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void store(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    private static void store(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void remove(String... keys) {
        // All keys go through one editor, so they are dropped together in a single apply.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Parses stored JSON object text; anything unreadable counts as an empty object.
     */
    private static JSONObject json(String text) {
        // Empty text, as getEditAddress returns when nothing is stored, fails to parse and also
        // ends up as an empty object.
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A fresh object each time, so callers may change it and store it back.
            return new JSONObject();
        }
    }

    /**
     * A profile field as text, or null when the profile does not have it.
     */
    private static String profile(String key) {
        JSONObject user = json(getUserInformation());
        // isNull is true both for a missing key and for a JSON null, so either gives null; any
        // other value comes back as text, so {"customer_mobile": 5} gives "5".
        return user.isNull(key) ? null : user.optString(key);
    }

    //User

    /**
     * The signed-in customer id, or null for a guest.
     */
    public static String getUserId() {
        // The null default lets callers use this as the signed-in test.
        return read(AppUtils.userId, null);
    }

    public static String getUserInformation() {
        // The "{}" default gives profile() an empty object with no keys when nothing has been
        // stored.
        return read(AppUtils.userDetail, "{}");
    }

    /**
     * Stores the profile text unchanged. Its customers_id, when present, becomes the user id, which
     * is how a login signs the customer in.
     */
    public static void updateAndStoreUser(String profileJson) {
        store(AppUtils.userDetail, profileJson);
        JSONObject user = json(profileJson);
        // A profile without customers_id, or with it set to null, leaves the stored user id
        // unchanged, so the earlier sign-in stays.
        if (!user.isNull(AppUtils.customers_id)) {
            // optString turns a numeric id into its text, so 42 is stored as "42".
            store(AppUtils.userId, user.optString(AppUtils.customers_id));
        }
    }

    public static String getPhoneNumber() {
        return profile(AppUtils.customer_mobile);
    }

    public static String getRegisteredEmail() {
        return profile(AppUtils.customers_email_address);
    }

    public static void saveToken(String token) {
        store(AppUtils.token, token);
    }

    public static int getUserTokenId() {
        // -1 when no token id has been stored.
        return prefs().getInt(AppUtils.tokenId, -1);
    }

    public static void updateAndStoreTokenId(int id) {
        store(AppUtils.tokenId, id);
    }

    public static void updateAndStoreTokenFlag(boolean flag) {
        store(AppUtils.SENT_TOKEN_TO_SERVER, flag);
    }

    //Cart

    /**
     * The cart: a JSON object keyed by dish id, each entry as built by addOrUpdateCartItem.
     */
    public static String getCartItems() {
        // Falls back to AppUtils.DEFAULT_CART_ITEMS when nothing is stored.
        return read(AppUtils.CART_ITEMS, AppUtils.DEFAULT_CART_ITEMS);
    }

    public static void saveCartItems(String cartJson) {
        // Replaces the whole cart text; the readers here expect a JSON object keyed by dish id.
        store(AppUtils.CART_ITEMS, cartJson);
    }

    public static void removeCartItems() {
        // Afterwards getCartItems returns the default again.
        remove(AppUtils.CART_ITEMS);
    }

    /**
     * Sets the absolute quantity of a dish; 0 or less takes it out of the cart.
     */
    public static void updateCart(String dishId, int quantity, String dishName, String dishPrice, int categoryId, int subCategoryId, String dishModel) {
        // Read, change one key, write everything back: the whole cart is rewritten on every call.
        JSONObject cart = json(getCartItems());
        try {
            if (quantity <= 0) {
                // Removing an id that is not in the cart changes nothing, but the cart is still
                // saved.
                cart.remove(dishId);
            } else {
                // The entry is replaced, not added to, so calling with 3 and then 2 leaves 2; the
                // update time is refreshed. A price text that is not a number throws
                // NumberFormatException, caught below.
                cart.put(dishId, addOrUpdateCartItem(dishName, quantity, getCurrentTimeInMilliseconds(), Double.parseDouble(dishPrice), categoryId, subCategoryId, dishModel));
            }
            saveCartItems(cart.toString());
        } catch (JSONException | NumberFormatException e) {
            // On either failure nothing is stored, so the cart stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Only builds the entry; the caller puts it under the dish id. Its keys are the ones
     * getCountByDishId, getCartItemsCount, getCartSubTotalInCart and makeOrderRequest read.
     */
    public static JSONObject addOrUpdateCartItem(String dishName, int dishQuantity, long updatedTime, double dishPrice, int productCatId, int productSubcatId, String productsModel) throws JSONException {
        return new JSONObject()
                .put(AppUtils.dishName, dishName)
                .put(AppUtils.dishQuantity, dishQuantity)
                .put(AppUtils.dishPrice, dishPrice)
                .put(AppUtils.dishUpdatedTime, updatedTime)
                .put(AppUtils.product_cat_id, productCatId)
                .put(AppUtils.product_subcat_id, productSubcatId)
                .put(AppUtils.products_model, productsModel);
    }

    public static int getCountByDishId(String dishId) {
        JSONObject item = json(getCartItems()).optJSONObject(dishId);
        // 0 for a dish that is not in the cart.
        return item == null ? 0 : item.optInt(AppUtils.dishQuantity);
    }

    /**
     * Number of units in the cart (the sum of the quantities).
     */
    public static int getCartItemsCount() {
        JSONObject cart = json(getCartItems());
        int count = 0;
        for (String key : getKeysFromJSON(cart)) {
            // optInt gives 0 for an entry without a quantity, so such an entry adds nothing.
            count += cart.optJSONObject(key).optInt(AppUtils.dishQuantity);
        }
        return count;
    }

    /**
     * Price times quantity summed over the stored cart.
     */
    public static double getCartSubTotalInCart() {
        JSONObject cart = json(getCartItems());
        double subTotal = 0;
        for (String key : getKeysFromJSON(cart)) {
            // Example: {"7": price 120.5, quantity 2; "9": price 80, quantity 1} gives 241.0 +
            // 80.0 = 321.0. Computed from the local cart, unlike getCartSubTotal, which returns
            // the stored server figure.
            subTotal += cart.optJSONObject(key).optDouble(AppUtils.dishPrice) * cart.optJSONObject(key).optInt(AppUtils.dishQuantity);
        }
        return subTotal;
    }

    /**
     * The line amount of a dish: unit price times quantity.
     */
    public static String getPriceByDishId(String dishId) {
        JSONObject item = json(getCartItems()).optJSONObject(dishId);
        // The conditional's type is double, so a missing dish gives "0.0", not "0"; price 120.5
        // with quantity 2 gives "241.0".
        return String.valueOf(item == null ? 0 : item.optDouble(AppUtils.dishPrice) * item.optInt(AppUtils.dishQuantity));
    }

    public static String[] getKeysFromJSON(JSONObject jsonObject) {
        // Sized from length() and filled in the iterator's order, which becomes the order of the
        // product lines in makeOrderRequest.
        String[] keys = new String[jsonObject.length()];
        int i = 0;
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            keys[i++] = iterator.next();
        }
        return keys;
    }

    //Totals, as the server figures them

    public static void updateAndStoreSubTotal(float subTotal) {
        // The server totals below are floats, each under its own key, read back as 0 when absent;
        // each remove method drops its key so the next read gives 0 again.
        store(AppUtils.subTotal, subTotal);
    }

    public static float getCartSubTotal() {
        return prefs().getFloat(AppUtils.subTotal, 0);
    }

    public static void removeSubTotal() {
        remove(AppUtils.subTotal);
    }

    public static void updateAndStoreDeliveryCharge(float deliveryCharge) {
        store(AppUtils.deliveryCharge, deliveryCharge);
    }

    public static float getDeliveryCharge() {
        return prefs().getFloat(AppUtils.deliveryCharge, 0);
    }

    public static void removeDeliveryCharge() {
        remove(AppUtils.deliveryCharge);
    }

    public static void updateAndStorePackingCharge(float packingCharge) {
        store(AppUtils.packingCharge, packingCharge);
    }

    public static float getPackingCharge() {
        return prefs().getFloat(AppUtils.packingCharge, 0);
    }

    public static void updateAndStoreTotal(float total) {
        store(AppUtils.total, total);
    }

    public static void removeTotal() {
        remove(AppUtils.total);
    }

    public static void updateAndStoreDiscountCharge(float discountCharge) {
        store(AppUtils.discountCharge, discountCharge);
    }

    public static void removeDiscountCharge() {
        remove(AppUtils.discountCharge);
    }

    public static void updateAndStoreWalletCharge(float walletCharge) {
        store(AppUtils.walletCharge, walletCharge);
    }

    public static void removeWalletCharge() {
        remove(AppUtils.walletCharge);
    }

    public static void updateAndStoreGrandTotal(float grandTotal) {
        store(AppUtils.grandTotal, grandTotal);
    }

    public static float getCartGrandTotal() {
        return prefs().getFloat(AppUtils.grandTotal, 0);
    }

    public static void removeGrandTotal() {
        remove(AppUtils.grandTotal);
    }

    //Coupons

    /**
     * Coupons keyed by code: {"<code>": {"title": .., "valid_to": .., "couponEnabledFlag": ..}}.
     */
    public static String getCoupons() {
        // "{}" when no coupon has been stored.
        return read(AppUtils.COUPONS, "{}");
    }

    public static void updateCoupons(String code, String title, String validTo, boolean enabled) {
        JSONObject coupons = json(getCoupons());
        try {
            // put replaces any entry with the same code, so each code appears once, holding its
            // latest title, expiry and flag.
            coupons.put(code, new JSONObject()
                    .put(AppUtils.couponTitle, title)
                    .put(AppUtils.couponExpireDate, validTo)
                    .put(AppUtils.couponEnabledFlag, enabled));
            // Stored only when all three puts succeeded.
            store(AppUtils.COUPONS, coupons.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the coupon list and the code picked from it.
     */
    public static void removeCoupons() {
        // Both keys are dropped in one apply.
        remove(AppUtils.COUPONS, AppUtils.SELECTED_COUPON);
    }

    public static void saveSelectedCoupons(String code) {
        store(AppUtils.SELECTED_COUPON, code);
    }

    public static String getSelectedCoupons() {
        // "" rather than null when no coupon is selected.
        return read(AppUtils.SELECTED_COUPON, "");
    }

    public static void updateCouponStatus(boolean applied) {
        // Sent as coupon_status in makeOrderRequest, false when never set.
        store(AppUtils.couponStatus, applied);
    }

    public static void removeCouponStatusFlag() {
        remove(AppUtils.couponStatus);
    }

    //Address and shipping choice

    /**
     * Id of the chosen delivery address, -1 when none is chosen.
     */
    public static int getSelectAddress() {
        return prefs().getInt(AppUtils.aAddress, -1);
    }

    public static void updateAndStoreAddress(int addressId) {
        // Sent as location_id by makeOrderRequest while it is not -1.
        store(AppUtils.aAddress, addressId);
    }

    public static void updateAndDeliveryAddress(String addressJson) {
        // makeOrderRequest parses this text for delivery orders; text that does not parse counts
        // as an empty address.
        store(AppUtils.deliveryAddressVal, addressJson);
    }

    public static void removeAddress() {
        // The chosen id and its address text go in one apply, so one is never left without the
        // other.
        remove(AppUtils.aAddress, AppUtils.deliveryAddressVal);
    }

    public static void storeEditAddress(String addressJson) {
        store(AppUtils.edit_address, addressJson);
    }

    /**
     * The address being edited, or "" (which does not parse) for a new address.
     */
    public static String getEditAddress() {
        return read(AppUtils.edit_address, "");
    }

    public static void removeEditAddress() {
        remove(AppUtils.edit_address);
    }

    /**
     * "D" for delivery or "P" for pickup.
     */
    public static String getShipmentType() {
        return read(AppUtils.shipment_type, "D");
    }

    public static void updateAndStoreShipmentType(String shipmentType) {
        store(AppUtils.shipment_type, shipmentType);
    }

    /**
     * "Now" or "Later".
     */
    public static String getDeliveryType() {
        return read(AppUtils.delivery_type, "Now");
    }

    public static void updateDeliveryType(String deliveryType) {
        store(AppUtils.delivery_type, deliveryType);
    }

    /**
     * Sent in the order body only when the delivery type is "Later".
     */
    public static void udpdateLaterDeliveryDate(String date) {
        store(AppUtils.later_deliver_date, date);
    }

    public static void removeLateDeliveryDate() {
        remove(AppUtils.later_deliver_date);
    }

    public static void udpdateLaterDeliveryTime(String time) {
        store(AppUtils.later_deliver_time, time);
    }

    public static void removeLateDeliveryTime() {
        remove(AppUtils.later_deliver_time);
    }

    /**
     * Sent as outlet_id in every order body.
     */
    public static void updateOutletDetails(String outletId) {
        store(AppUtils.outlet_id, outletId);
    }

    /**
     * Used as ship and billing name only for pickup orders.
     */
    public static void updateUsername_Shipment(String name) {
        store(AppUtils.user_name_shipment, name);
    }

    /**
     * Used as ship email only for pickup orders.
     */
    public static void updateUsermail_Shipment(String email) {
        store(AppUtils.user_email_shipment, email);
    }

    //Location

    public static void updateAndStoreLatitude(double latitude) {
        // Kept as text, so the double's full String.valueOf form survives: 12.9715987 is stored as
        // "12.9715987".
        store(AppUtils.latitude, String.valueOf(latitude));
    }

    public static void updateAndStoreLongitude(double longitude) {
        store(AppUtils.longitude, String.valueOf(longitude));
    }

    public static String getLatitude() {
        // null until a latitude has been stored.
        return read(AppUtils.latitude, null);
    }

    public static String getLongitude() {
        return read(AppUtils.longitude, null);
    }

    public static void removeLatitude() {
        remove(AppUtils.latitude);
    }

    public static void removeLongitude() {
        remove(AppUtils.longitude);
    }

    public static String getCity() {
        // Written by getCityAndLocation; null when the last lookup found no locality.
        return read(AppUtils.city, null);
    }

    public static void removeCity() {
        remove(AppUtils.city);
    }

    /**
     * Name of the area the user is in, or null when unknown.
     */
    public static String getUserLocation() {
        return read(AppUtils.location, null);
    }

    public static void removeUserLocation() {
        remove(AppUtils.location);
    }

    public static String getUserPinCode() {
        return read(AppUtils.postal_code, null);
    }

    public static void removeUserPinCode() {
        remove(AppUtils.postal_code);
    }

    public static void updateInitializationGeoCode(boolean done) {
        store(AppUtils.initialgeocode, done);
    }

    /**
     * Hands the last known location to FetchAddressIntentService, which stores it and looks up
     * the address. Nothing happens while no location is known.
     */
    public static void initializeGeoCode(Activity activity) {
        // getProviders(true) lists only the enabled providers.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                // The first provider that returns a location wins; once one is found the remaining
                // providers are not asked.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            Log.v(TAG, "no location permission");
        }
        if (location != null) {
            Intent intent = new Intent(activity, FetchAddressIntentService.class);
            intent.putExtra(AppUtils.LOCATION_DATA_EXTRA, location);
            activity.startService(intent);
            // Set only when a location was handed to the service; it marks that a lookup was
            // started, not that it finished.
            updateInitializationGeoCode(true);
        }
    }

    /**
     * Reverse-geocodes the point and stores the city (locality), the user location (sub-locality,
     * else the locality) and the pin code of the first result.
     */
    public static void getCityAndLocation(double latitude, double longitude) {
        // The coordinates go in as the doubles' text, so 12.97 and 77.59 give
        // "latlng=12.97,77.59".
        String url = "http://api.example/maps/api/geocode/json?latlng=" + latitude + "," + longitude;
        // With no request body this Volley constructor sends a GET; the listeners run on the main
        // thread.
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the first result is read; no results or an empty array throw
                    // JSONException, caught below, and nothing is stored.
                    JSONArray components = response.getJSONArray(AppUtils.results).getJSONObject(0).getJSONArray(AppUtils.address_components);
                    String city = null, location = null, pinCode = null;
                    for (int i = 0; i < components.length(); i++) {
                        String name = components.getJSONObject(i).getString(AppUtils.short_name);
                        JSONArray types = components.getJSONObject(i).getJSONArray(AppUtils.types);
                        // A component counts for every type it lists; when several components
                        // share a type, the last one wins.
                        for (int j = 0; j < types.length(); j++) {
                            if (types.getString(j).equals(AppUtils.locality)) {
                                city = name;
                            } else if (types.getString(j).equals(AppUtils.sublocality_level_1)) {
                                location = name;
                            } else if (types.getString(j).equals(AppUtils.postal_code)) {
                                pinCode = name;
                            }
                        }
                    }
                    // putString with null removes the key, so a lookup without a locality clears
                    // the stored city and getCity then returns null.
                    store(AppUtils.city, city);
                    // With only a locality such as "Pune", the user location is also "Pune".
                    store(AppUtils.location, location != null ? location : city);
                    store(AppUtils.postal_code, pinCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the values from the last lookup in place.
                Log.v(TAG, "geocode failed " + error);
            }
        });
        // Added straight to the queue with no tag, so cancelling App.TAG requests does not cancel
        // it.
        App.getInstance().getRequestQueue().add(request);
    }

    //Order and basket

    /**
     * Body of POST /v1/basket: the basket session (absent for a new basket), customer, shipping
     * choice, wallet amount and the cart lines. Never null; a failing field is logged.
     */
    public static JSONObject makeOrderRequest() {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null basket session or user
            // id simply leaves that field out of the body.
            body.put(AppUtils.billing_basketSession, getBasketSession());
            body.put(AppUtils.customers_id, getUserId());
            body.put(AppUtils.shipment_type, getShipmentType());
            body.put(AppUtils.delivery_type, getDeliveryType());
            if (getDeliveryType().equals("Later")) {
                body.put(AppUtils.later_deliver_date, read(AppUtils.later_deliver_date, null));
                body.put(AppUtils.later_deliver_time, read(AppUtils.later_deliver_time, null));
            }
            body.put(AppUtils.outlet_id, read(AppUtils.outlet_id, null));
            // -1 means no address has been chosen, so location_id is left out.
            if (getSelectAddress() != -1) {
                body.put(AppUtils.location_id, getSelectAddress());
            }
            // Pickup orders carry only the name and email entered for the shipment, no address.
            if (getShipmentType().equals("P")) {
                body.put(AppUtils.ship_name, read(AppUtils.user_name_shipment, null));
                body.put(AppUtils.billing_name, read(AppUtils.user_name_shipment, null));
                body.put(AppUtils.ship_email, read(AppUtils.user_email_shipment, null));
            } else {
                // Address fields the stored object lacks come back null from opt, and put then
                // leaves those body fields out.
                JSONObject address = json(read(AppUtils.deliveryAddressVal, "{}"));
                // The phone comes from the address's customer_mobille key, spelled as it stands,
                // when present; otherwise from the profile's customer_mobile text.
                Object phone = address.has(AppUtils.customer_mobille) ? address.opt(AppUtils.customer_mobille) : profile(AppUtils.customer_mobile);
                body.put(AppUtils.billing_name, address.opt(AppUtils.customer_name));
                body.put(AppUtils.ship_name, address.opt(AppUtils.customer_name));
                body.put(AppUtils.billing_street_address, address.opt(AppUtils.customer_address));
                body.put(AppUtils.ship_address, address.opt(AppUtils.customer_address));
                body.put(AppUtils.billing_postcode, address.opt(AppUtils.customer_pincode));
                body.put(AppUtils.ship_postal_code, address.opt(AppUtils.customer_pincode));
                body.put(AppUtils.billing_phone, phone);
                body.put(AppUtils.ship_phone, phone);
                body.put(AppUtils.ship_landmark, address.opt(AppUtils.customer_landmark));
                body.put(AppUtils.ship_email, profile(AppUtils.customers_email_address));
            }
            // The wallet amount goes out as billing_ediscount, 0 when none is stored.
            body.put(AppUtils.billing_ediscount, prefs().getFloat(AppUtils.walletCharge, 0));
            body.put(AppUtils.coupon_status, prefs().getBoolean(AppUtils.couponStatus, false));

            JSONObject cart = json(getCartItems());
            JSONArray products = new JSONArray();
            for (String dishId : getKeysFromJSON(cart)) {
                // The getters throw when an entry lacks a field; the catch below then ends the
                // loop and products is never added, while the fields already put stay in the body.
                JSONObject item = cart.getJSONObject(dishId);
                // final_price is the line total: price 80 with quantity 3 gives 240.0.
                products.put(new JSONObject()
                        .put(AppUtils.products_id, dishId)
                        .put(AppUtils.products_name, item.getString(AppUtils.dishName))
                        .put(AppUtils.products_model, item.getString(AppUtils.products_model))
                        .put(AppUtils.product_cat_id, item.getInt(AppUtils.product_cat_id))
                        .put(AppUtils.product_subcat_id, item.getInt(AppUtils.product_subcat_id))
                        .put(AppUtils.products_quantity, item.getInt(AppUtils.dishQuantity))
                        .put(AppUtils.products_price, item.getDouble(AppUtils.dishPrice))
                        .put(AppUtils.final_price, item.getDouble(AppUtils.dishPrice) * item.getInt(AppUtils.dishQuantity)));
            }
            body.put(AppUtils.products, products);
        } catch (JSONException e) {
            // Logged only; the body returned holds whatever was put before the failure.
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The server basket id, or null when there is none.
     */
    public static String getBasketSession() {
        return read(AppUtils.basketSession, null);
    }

    public static void updateAndStoreBasketSession(String basketSession) {
        store(AppUtils.basketSession, basketSession);
    }

    public static void removeBasketSession() {
        remove(AppUtils.basketSession);
    }

    public static void saveOrderStatus(boolean saved) {
        store(AppUtils.orderStatusUpdate, saved);
    }

    public static boolean getOrderSavedStatus() {
        return prefs().getBoolean(AppUtils.orderStatusUpdate, false);
    }

    public static void removeOrderSavedStatus() {
        remove(AppUtils.orderStatusUpdate);
    }

    public static void updateAndStoreOrderDetail(String orderId) {
        store(AppUtils.orderDetails, orderId);
    }

    public static String getOrderDetail() {
        return read(AppUtils.orderDetails, null);
    }

    /**
     * Stored inverted, under the only key there is for it, isCartEnabled.
     */
    public static void disableCartPage(boolean disable) {
        store(AppUtils.isCartEnabled, !disable);
    }

    //Store, filter, category, drawer

    /**
     * 0 not checked yet, 1 open, 2 closed.
     */
    public static int getStoreStatus() {
        return prefs().getInt(AppUtils.storeStatus, 0);
    }

    public static void updateStoreStatus(int status) {
        store(AppUtils.storeStatus, status);
    }

    /**
     * "all", "veg" or "non-veg".
     */
    public static String getFilterSelection() {
        return read(AppUtils.filter, "all");
    }

    public static void filterSelection(String filter) {
        store(AppUtils.filter, filter);
    }

    public static void updateAndStoreCategory(int categoryId) {
        store(AppUtils.selectedCategory, categoryId);
    }

    /**
     * The remembered cat_id, -1 when none.
     */
    public static int getCategory() {
        return prefs().getInt(AppUtils.selectedCategory, -1);
    }

    public static void removeCategory() {
        remove(AppUtils.selectedCategory);
    }

    public static void updateAndStoreSubCategory(String subCategory) {
        store(AppUtils.selectedSubCategory, subCategory);
    }

    public static String getSelectedSubCategory() {
        return read(AppUtils.selectedSubCategory, null);
    }

    public static void removeSubCategory() {
        remove(AppUtils.selectedSubCategory);
    }

    /**
     * Drawer entries, new on every call. The home and callUs entries have no fragment: the
     * activity opens MasterMenu or the dialler for them.
     */
    public static ArrayList<MenuLists> getMenuLists() {
        // New list and new fragment instances on every call, so the caller owns them; list order
        // is drawer order, ten entries.
        ArrayList<MenuLists> menuLists = new ArrayList<>();
        menuLists.add(new MenuLists(R.string.drawer_home, R.drawable.menu_home, AppUtils.home, null));
        menuLists.add(new MenuLists(R.string.drawer_my_account, R.drawable.menu_my_account, AppUtils.myAccountFragment, MyAccount.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_my_orders, R.drawable.menu_my_orders, AppUtils.orderHistoryFragment, OrderHistory.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_wallet, R.drawable.menu_wallet, AppUtils.walletHistory, WalletHistoryFragment.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_offers, R.drawable.menu_offers, AppUtils.listCoupons, CouponListFragment.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_notifications, R.drawable.menu_notifications, AppUtils.notificationFragment, NotificationFragment.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_spread_and_earn, R.drawable.menu_spread_and_earn, AppUtils.spreadAndEarnFragment, SpreadAndEarn.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_terms, R.drawable.menu_terms, AppUtils.termsFragment, Terms.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_talk_to_us, R.drawable.menu_talk_to_us, AppUtils.talkToUsFragment, TalkToUs.newInstance()));
        menuLists.add(new MenuLists(R.string.drawer_call_us, R.drawable.menu_call_us, AppUtils.callUs, null));
        return menuLists;
    }

    public static boolean getShortCutStatus() {
        return prefs().getBoolean(AppUtils.shortCutStatus, false);
    }

    public static void updateShortCutStatus(boolean created) {
        store(AppUtils.shortCutStatus, created);
    }

    //Dates and times (local time zone)

    private static SimpleDateFormat format(String pattern) {
        // A new formatter per call shares none between threads, as SimpleDateFormat instances are
        // not thread-safe; Locale.US keeps digits and names independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static long getCurrentTimeInMilliseconds() {
        return System.currentTimeMillis();
    }

    /**
     * Today at 00:00:00.000.
     */
    public static long getCurrentDateMilliseconds() {
        Calendar now = Calendar.getInstance();
        // Rebuilds today's date with every time field zeroed; MONTH is already 0-based, as
        // getMillisecond expects.
        return getMillisecond(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR), 0, 0, 0, 0);
    }

    public static String getCurrentTimeInAFormat(String pattern) {
        return getInformationFromMilliseconds(getCurrentTimeInMilliseconds(), pattern);
    }

    /**
     * Parses the text with the pattern; -1 when it does not parse.
     */
    public static long getMillisecondFromDateFormat(String text, String pattern) {
        try {
            // parse(String) reads from the start of the text and may ignore text after a match.
            return format(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String getInformationFromMilliseconds(long milliseconds, String pattern) {
        // format accepts the boxed long as milliseconds since the epoch.
        return format(pattern).format(milliseconds);
    }

    /**
     * month is 0-based; out-of-range fields (hour 24, 25) roll over into the next day.
     */
    public static long getMillisecond(int dayOfMonth, int month, int year, int hourOfDay, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        // set() does not touch milliseconds, so without the next line the current instant's
        // milliseconds would remain in the result.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 Sunday to 7 Saturday.
     */
    public static int getDayOfWeek(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static long getMinutesDifference(long from, long to) {
        // Integer division truncates toward zero: 119999 ms gives 1, and -90000 ms (to before
        // from) gives -1.
        return (to - from) / 60000;
    }

    //Misc

    /**
     * Upper-cases the first letter of every word: "paneer tikka" becomes "Paneer Tikka".
     */
    public static String capitilizeAllFirst(String text) {
        // The output has as many characters as the input, so that capacity is exact.
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            // The first character counts as a word start; only that letter changes and the rest
            // stays as given, so "mIXed" becomes "MIXed".
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // Spaces, tabs and newlines start a new word but a hyphen does not: "veg-roll" becomes
            // "Veg-roll".
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Plays the animation on the view after offset ms; does nothing without a context.
     */
    public static void playAnim(View view, Context context, int animation, int offset) {
        // A null view also makes this do nothing.
        if (context != null && view != null) {
            Animation anim = AnimationUtils.loadAnimation(context, animation);
            anim.setStartOffset(offset);
            view.startAnimation(anim);
        }
    }

    public static boolean isPackageExisted(String packageName) {
        try {
            // Flags 0 only asks whether the package is known; NameNotFoundException means it is
            // not, which gives false.
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
