/*
 * Defines one holder class for app-wide static values: fragment tags, string keys, user-facing
 * messages, integer screen and step codes, an intent-extra namespace and a bill URL, plus a short
 * toast helper and two enums. The class keeps no per-instance state, so all access is through the
 * class name. Fields marked final are compile-time constants. Those without final are shared
 * static state that any code can reassign for the whole process. Several groups reuse the same
 * numbers or the same text, so a value alone does not always say which constant produced it.
 */
package com.torritro.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Nothing here needs an instance, since every field and the helper method are static; the
 * constants act only as shared names, and any code comparing values must use the same constant as
 * the code that wrote them.
 */
public class AppUtils {

    /**
     * Name strings for keys; a value stored under one of these can only be found again with the
     * identical text, so callers should pass the constant rather than a retyped literal.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public final static String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Category selection keys; SELECTED_SUB_CATEGORY has the same text as selectedSubCategory
     * further down, so both names refer to one entry wherever they are used as keys.
     */
    public static final String SELECTED_CATEGORY_ID = "selectedCategoryId";
    public static final String SELECTED_SUB_CATEGORY = "selectedSubCategory";

    /**
     * Tag strings, one per screen or step; a tag compares equal only to the exact same text, and
     * some values differ from their field names.
     */
    public static final String myAccountFragment = "myAccountFragment";
    /**
     * The value ends in a space, as does spreadAndEarnFragment below, so a literal typed without
     * the trailing space will not compare equal to it.
     */
    public static final String talkToUsFragment = "talkToUsFragment ";
    public static final String spreadAndEarnFragment = "spreadAndEarnFragment ";
    public static final String verifyMobileNumberFragment = "verifyMobileNumberFragments";
    public static final String dishesFragment = "dishesFragment";
    public static final String orderHistoryFragment = "orderHistoryFragment";
    public static final String orderDetailsWithCouponForm = "orderDetailsWithCouponForm";
    public static final String orderDetailsSelection = "orderDetailsSelection";
    public static final String termsFragment = "termsFragment";
    public static final String createAccountFragment = "createAccountFragment";
    public static final String viewCartFragment = "viewCartFragment";
    public static final String editCartFragment = "editCartFragment";
    public static final String deliveryAddress = "deliveryAddress";
    public static final String addAddress = "addAddress";
    public static final String paymentNetBanking = "paymentNetBanking";
    public static final String paymentNetCard = "paymentNetCard";
    public static final String paymentCOD = "paymentCOD";
    public static final String cardOnDelivery = "cardOnDelivery";
    public static final String showCoupons = "showCoupons";
    public static final String applyWNTCash = "applyWNTCash";
    public static final String listCoupons = "listCoupons";
    public static final String notificationFragment = "notificationFragment";
    public static final String callUs = "callUs";
    /**
     * Not final, so it can be changed at run time, and every reader sees the change because the
     * field is static.
     */
    public static String callUsFragment = "callUsFragment";
    public static final String successMessage = "successMessage";
    public static final String walletHistory = "walletHistory";

    /**
     * Integer codes telling screens and flows which view or step to show. Two names that share a
     * value cannot be told apart.
     */
    public static final int EDIT_CART_FLAG = 1;
    public static final int VIEW_CART_FLAG = 2;
    public static final int VIEW_DISHES = 3;
    public static final int VERIFY_MOBILE_NUMBER = 4;
    public static final int VIEW_ORDER_DETAILS_WITH_COUPON_FORM = 5;
    public static final int ORDER_INFORMATIONS = 6;
    /**
     * Shares the value 6 with ORDER_INFORMATIONS, so a switch on these codes cannot hold case
     * labels for both, since Java rejects duplicate case constants.
     */
    public static final int SHOW_COUPONS = 6;
    public static final int SHOW_WNT_CASH = 7;
    public static final int DELIVERY_ADDRESS = 8;
    public static final int ADD_NEW_ADDRESS = 9;
    public static final int PAYMENT_COD = 10;
    public static final int PAYMENT_CARD = 11;
    public static final int PAYMENT_NETBANKING = 12;
    public static final int SHOW_SUCCESS_ORDER = 13;
    public static final int VIEW_DISHES_BY_SUB_CATEGORY = 14;
    public static final int ADD_BEVERAGES = 15;
    public static final int HOME_LAYOUT = 16;
    public static final int ORDER_DETAILS = 17;
    public static final int ORDER_STATUS = 18;
    public static final int TALK_TO_US = 19;
    public static final int EDIT_ACCOUNT = 20;
    public static final int MY_ACCOUNT = 21;
    public static final int CALL_US = 22;
    /**
     * ORDER_PAYMENT_CARDONDELIVERY (23) and PAYMENT_CARD_ON_DELIVERY (24) are separate codes
     * despite their similar names, so a check against one never matches the other.
     */
    public static final int ORDER_PAYMENT_CARDONDELIVERY = 23;
    public static final int PAYMENT_CARD_ON_DELIVERY = 24;
    public static final int SHOW_AUTOCOMPLETE_LOCATION = 25;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 26;
    public static final int PAYMENT_OPTIONS = 27;

    public static String addBeverages = "addBeverages";
    /**
     * A pair of result codes, 0 for success and 1 for failure; any other integer matches neither
     * constant.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * Spelled out in full rather than built from PACKAGE_NAME, so changing PACKAGE_NAME leaves
     * this key unchanged while LOCATION_DATA_EXTRA and RECEIVER follow the new value.
     */
    public final static String RESULT_DATA_KEY = "com.appslabz.app.RESULT_DATA_KEY";
    public static final String PACKAGE_NAME = "com.appslabz.app";
    /**
     * Built by compile-time concatenation, for example "com.appslabz.app" plus
     * ".LOCATION_DATA_EXTRA" gives "com.appslabz.app.LOCATION_DATA_EXTRA", which keeps these extra
     * names in the package namespace.
     */
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    /**
     * A separate set of step codes numbered 1 to 5; these numbers also belong to EDIT_CART_FLAG
     * through VIEW_ORDER_DETAILS_WITH_COUPON_FORM, so a value can be read correctly only when the
     * code knows which set it came from.
     */
    public static final int ORDER_SHOW_ADDRESS = 1;
    public static final int ORDER_PAYMENT_NETBANKING = 2;
    public static final int ORDER_PAYMENT_CARD = 3;
    public static final int ORDER_PAYMENT_COD = 4;
    public static final int ORDER_SUCCESS = 5;

    /**
     * BEVERAGES_ITEMS and COUPONS hold the same text as other keys in this class ("coupons" again
     * appears in the non-final coupons field), so both names address one entry.
     */
    public static final String BEVERAGES_ITEMS = "beverages_items";
    public static final String COUPONS = "coupons";
    /**
     * The bill URL up to the basket session; Helpers.getBillUrl() adds the current session and
     * customer id when it is asked.
     */
    public static final String BILL_URL = "http://api.foodorder.example/v2/transaction/bill?billing_session=";

    //Splash
    public static final long SPLASH_TIME_OUT = 3000; // 3 Sec
    /**
     * From here on most fields are static but not final, so each holds shared mutable text rather
     * than an inlined compile-time constant.
     */
    public static String isAddCurrentAddress = "isAddCurrentAddress";
    public static String SELECTED_CATEGORY = "selected_category";
    public static String CART_ITEMS = "cart_items";
    /**
     * The text of an empty JSON object; parsing it gives an object with zero entries, so a
     * starting value needs no special case for an empty string.
     */
    public static String DEFAULT_CART_ITEMS = "{}";
    public static String DEFAULT_BEVERAGES_ITEMS = "{}";
    public static String dishName = "dishName";
    public static String dishQuantity = "dishQuantity";
    public static String dishUpdatedTime = "dishUpdatedTime";
    public static String dishPrice = "dishPrice";
    public static String SELECTED_CATEGORY_IN_MENU = "selected_category_in_menu";
    public static final String SELECTED_COUPON = "selectedCoupon";
    /**
     * Holds "code", the same text as the code field further down, so the two names are
     * interchangeable as keys.
     */
    public static String couponCode = "code";
    public static String couponTitle = "title";
    public static String couponExpireDate = "valid_to";
    public static String coupons = "coupons";
    public static String couponEnabledFlag = "couponEnabledFlag";
    public static String userDetail = "userDetail";
    public static String terms = "terms";
    public static String instance = "instance";
    public static String checkoutInstance = "checkoutInstance";
    public static String userId = "userId";
    /**
     * Messages meant for display sit among the keys; a change here alters what the user reads, not
     * which entry a key selects.
     */
    public static String required = "Required!!";
    public static String notConfiguredPayment = "Payment Type is not configured!";
    public static String master_name = "master_name";
    public static String master_id = "master_id";
    public static String subCategories = "subCategories";
    public static String cat_id = "cat_id";
    public static String cat_name = "cat_name";
    public static String dishes = "dishes";
    public static String productID = "productID";
    public static String productName = "productName";
    public static String productImage = "productImage";
    /**
     * The stored text differs from the field name, so data written under this key can be read back
     * only through this constant or the exact same text.
     */
    public static String productDescription = "productDiscription";
    public static String productPriceS = "productPriceS";
    public static String productPriceF = "productPriceF";
    public static String cat_type = "cat_type";
    public static String dishCodeSingle = "dishCodeSingle";
    public static String productCodeS = "productCodeS";
    public static String productCodeF = "productCodeF";
    public static String customers_id = "customers_id";
    public static String shipment_type = "shipment_type";
    public static String deliveryAddressVal = "deliveryAddressVal";
    public static String location_id = "location_id";
    public static String billing_name = "billing_name";
    public static String customer_name = "customer_name";
    public static String billing_street_address = "billing_street_address";
    public static String customer_address = "customer_address";
    public static String billing_postcode = "billing_postcode";
    public static String customer_pincode = "customer_pincode";
    public static String billing_phone = "billing_phone";
    /**
     * Maps to "customers_mobile", which differs from customer_mobille further down; the two
     * constants name different keys.
     */
    public static String customer_mobile = "customers_mobile";
    public static String billing_product_cost = "billing_product_cost";
    public static String billing_shipping_cost = "billing_shipping_cost";
    public static String billing_bank_charge = "billing_bank_charge";
    public static String billing_ediscount = "billing_ediscount";
    public static String billing_discount = "billing_discount";
    public static String billing_amount = "billing_amount";
    public static String billing_discount_rate = "billing_discount_rate";
    public static String billing_basketSession = "billing_basketSession";
    public static String ship_name = "ship_name";
    public static String customers_firstname = "customers_firstname";
    public static String ship_address = "ship_address";
    public static String ship_postal_code = "ship_postal_code";
    public static String ship_phone = "ship_phone";
    public static String customers_email_address = "customers_email_address";
    public static String ship_email = "ship_email";
    public static String payment_method = "payment_method";
    public static String product_city_code = "product_city_code";
    public static String product_cat_id = "product_cat_id";
    public static String product_subcat_id = "product_subcat_id";
    public static String products_id = "products_id";
    public static String products_model = "products_model";
    public static String products_name = "products_name";
    public static String products_price_id = "products_price_id";
    public static String products_size = "products_size";
    public static String product_dis_per = "product_dis_per";
    public static String products_price = "products_price";
    public static String products_discount_price = "products_discount_price";
    public static String final_price = "final_price";
    public static String products_tax = "products_tax";
    public static String products_quantity = "products_quantity";
    public static String order = "order";
    /**
     * Holds "Success"; a status check that compares text against this constant is case-sensitive
     * under String.equals, so "success" would not match.
     */
    public static String submittedSuccessfully = "Success";
    public static String status = "status";
    public static String name = "name";
    public static String image = "image";
    public static String subcat_id = "subcat_id";
    public static String selectedSubCategory = "selectedSubCategory";
    public static String selectedCategory = "selectedCategory";
    public static String basket = "basket";
    public static String basketSession = "basketSession";
    public static String deliveryCharge = "deliveryCharge";
    public static String packingCharge = "packingCharge";
    public static String billing_packing_charge = "billing_packing_charge";
    public static String subTotal = "subTotal";
    public static String total = "total";
    public static String grandTotal = "grandTotal";
    public static String coupon_code = "coupon_code";
    public static String response = "response";
    public static String discountCharge = "discountCharge";
    public static String walletCharge = "walletCharge";
    public static String tokenId = "tokenId";
    public static String availability = "availability";
    public static String device_token = "device_token";
    public static String id = "id";
    public static String customer_id = "customer_id";
    public static String notificationTitle = "notificationTitle";
    /**
     * The value is spelled differently from the field name, so readers and writers of this entry
     * must both use this constant.
     */
    public static String notificationContent = "notiicationContent";
    public static String notificationTime = "notificationTime";
    public static String email_id = "email_id";
    public static String mobile_no = "mobile_no";
    public static String event_name = "event_name";
    public static String delivery_date = "delivery_date";
    public static String delivery_time = "delivery_time";
    public static String inv_no = "inv_no";
    public static String inv_date = "inv_date";
    public static String orderDetails = "orderDetails";
    public static String referral_code = "referral_code";
    public static String location = "location";
    public static String coordinates = "coordinates";
    public static String latitude = "latitude";
    public static String longitude = "longitude";
    public static String city = "city";
    public static String invalid_request = "Invalid Request Sent..";
    public static String products = "products";
    public static String product_name = "product_name";
    public static String Amount = "Amount";
    public static String orderStatus = "orderStatus";
    public static String tracking = "tracking";
    public static String accept = "accept";
    public static String kitchen = "kitchen";
    public static String out = "out";
    public static String delivered = "delivered";
    public static String search = "search";
    public static String searchFragment = "searchFragment";
    public static String mQ = "mQ";
    public static String results = "results";
    public static String address_components = "address_components";
    public static String types = "types";
    public static String sublocality_level_1 = "sublocality_level_1";
    public static String short_name = "short_name";
    public static String locality = "locality";
    public static String service_not_available = "Service not available in this location.";
    public static String home = "home";
    public static String postal_code = "postal_code";
    public static String orders_id = "orders_id";
    public static String isCartEnabled = "isCartEnabled";
    public static String editAccount = "editAccount";
    public static String customers_lastname = "customers_lastname";
    public static String invalid_email = "Invalid Email Address.";
    public static String invalid_mobile = "Invalid Mobile";
    public static String min_pwd_length = "Minimum Password length is 8";
    /**
     * The text states the rule shown to the user (10 digits, apart from a +91 prefix); the check
     * itself is not in this class, so changing the wording does not change what is accepted.
     */
    public static String invalid_mobile_number = "The mobile number should be 10 digits long except +91.";
    public static String notValidEmail = "Not a valid Email";
    public static String notValidMobile = "Not a valid Mobile";
    public static String productImage1 = "productImage1";
    public static String history = "history";
    public static String transaction_date = "transaction_date";
    public static String remarks = "remarks";
    public static String credit = "credit";
    public static String debit = "debit";
    public static String expire_date = "expire_date";
    public static String dish = "dish";
    public static String quantity = "quantity";
    public static String productPrice = "productprice";
    public static String productSingleMRP = "productSingleMRP";
    /**
     * The text differs from the field name, as with productDescription, so lookups must use this
     * constant.
     */
    public static String edit_address = "edit_addess";
    public static String aAddress = "aAddress";
    public static String address_type = "address_type";
    public static String customer_location = "customer_location";
    public static String customer_city = "customer_city";
    public static String customer_landmark = "customer_landmark";
    public static String customer_mobille = "customer_mobille";
    /**
     * Holds "order_saved_status", not the field name, so searching for the name finds nothing.
     */
    public static String orderStatusUpdate = "order_saved_status";
    public static String coupon_status = "coupon_status";
    public static String couponStatus = "couponStatus";
    public static String coupon = "coupon";
    public static String code = "code";
    public static String ship_landmark = "ship_landmark";
    public static String outlet_id = "outlet_id";
    public static String max_amount = "max_amount";
    public static String filter = "filter";
    public static String storeStatus = "storeStatus";
    public static String shortCutStatus = "shortCutStatus";
    public static String registered_email = "registered_email";
    public static String initial = "initial";
    public static String notificationImage = "notificationImage";
    public static String initialgeocode = "initialgeocode";
    public static String predictions = "predictions";
    public static String value = "value";
    public static String token = "token";
    public static String mobile_number = "mobile_number";
    public static String otp = "otp";
    public static String paymentOptions = "paymentOptions";
    public static String address = "address";
    public static String preorder = "preorder";
    public static String deliver_time = "deliver_time";
    public static String outlets_name = "outlet_name";
    public static String later_deliver_time = "later_deliver_time";
    public static String later_deliver_date = "later_deliver_date";
    public static String delivery_type = "delivery_type";
    /**
     * One literal that contains both key names joined by " & ", not two separate keys; used as a
     * key it matches only an entry stored under that exact combined text.
     */
    public static String user_name_shipment = "ship_name & billing_name";
    public static String user_email_shipment = "ship_email";
    public static String app_version = "app_version";
    public static String send_date_time = "send_date_time";

    /**
     * Looks up the application context before creating the toast, so the toast does not hold on to
     * the passed context (such as an activity) after it is gone. LENGTH_SHORT fixes the duration.
     * A null ctx throws NullPointerException at getApplicationContext(). Android requires the
     * calling thread to have a Looper, so this is normally called from the main thread.
     */
    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Three constants whose ordinal() values 0, 1 and 2 follow declaration order, so adding or
     * reordering constants changes any ordinal-based comparison or stored ordinal.
     */
    public enum DPRequestType{
        SEARCH_AND_APPLY,
        CALCULATE_PRICING,
        VALIDATE_RULE
    }

    /**
     * Six payment constants; as with DPRequestType, ordinal() follows declaration order and name()
     * returns the exact identifier, so renaming a constant changes the text that name() and
     * valueOf() use.
     */
    public enum PaymentType{
        LOAD_MONEY,
        NEW_CITRUS_CASH,
        CITRUS_CASH,
        NEW_PG_PAYMENT,
        PG_PAYMENT,
        DYNAMIC_PRICING
    }

}
