/*
 * Plain Robolectric tests of Helpers, with no activity started: they use CartTest's fillCart and
 * ASHA fixtures to set the stored cart and user, then read the cart back as JSON and build the
 * order request with makeOrderRequest. One test checks that a quantity of zero removes a dish and
 * how the remaining line maps into the products array; the other checks the shipping fields for
 * pick-up and for delivery.
 */
package com.torritro.android;

import com.torritro.android.helpers.Helpers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Rules of the stored cart and of the /v1/basket body that the cart and checkout screens rest on and that no
 * screen shows: a dish row's minus at zero, and the shipping fields of Helpers.makeOrderRequest().
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void minusToZeroTakesTheDishOutOfTheCart() throws Exception {
        CartTest.fillCart();
        // One minus is enough to take 301 out, so the filled cart holds a single Butter Naan and
        // this call passes a quantity of 0.
        Helpers.updateCart("301", Helpers.getCountByDishId("301") - 1, "Butter Naan", "40.0", 3, 31, "BN301-S");
        JSONObject cart = new JSONObject(Helpers.getCartItems());
        assertFalse(cart.has("301"));
        assertEquals("{\"dishName\":\"Paneer Tikka\",\"dishQuantity\":2,\"dishPrice\":180,\"product_cat_id\":1,"
                        + "\"product_subcat_id\":11,\"products_model\":\"PT101-S\"}",
                new JSONObject(cart.getJSONObject("101").toString()).put("dishUpdatedTime", null).toString());
        JSONObject line = Helpers.makeOrderRequest().getJSONArray("products").getJSONObject(0);
        // final_price is quantity times price: 2 times 180 gives 360.
        assertEquals("{\"products_id\":\"101\",\"products_name\":\"Paneer Tikka\",\"products_model\":\"PT101-S\",\"product_cat_id\":1,"
                + "\"product_subcat_id\":11,\"products_quantity\":2,\"products_price\":180,\"final_price\":360}", line.toString());
    }

    @Test
    public void orderRequestCarriesThePickUpOrTheDeliveryAddress() throws Exception {
        Helpers.updateAndStoreUser(CartTest.ASHA);
        // "P" marks pick-up: ship and billing names come from the name entered for the shipment,
        // and no postal code is sent.
        Helpers.updateAndStoreShipmentType("P");
        Helpers.updateUsername_Shipment("Ravi Kumar");
        Helpers.updateUsermail_Shipment("ravi@example.com");
        JSONObject pickUp = Helpers.makeOrderRequest();
        assertEquals("Ravi Kumar", pickUp.getString("ship_name"));
        assertEquals("Ravi Kumar", pickUp.getString("billing_name"));
        assertEquals("ravi@example.com", pickUp.getString("ship_email"));
        assertFalse(pickUp.has("ship_postal_code"));

        // Delivery to the chosen address; with no number of its own the profile's mobile is used.
        Helpers.updateAndStoreShipmentType("D");
        // The stored address id 5 comes back as location_id.
        Helpers.updateAndStoreAddress(5);
        Helpers.updateAndDeliveryAddress("{\"id\":5,\"customer_name\":\"Asha Rao\",\"customer_address\":\"12 MG Road\","
                + "\"customer_landmark\":\"Near the metro station\",\"customer_pincode\":\"560001\"}");
        JSONObject delivery = Helpers.makeOrderRequest();
        assertEquals(5, delivery.getInt("location_id"));
        assertEquals("Asha Rao", delivery.getString("ship_name"));
        assertEquals("12 MG Road", delivery.getString("ship_address"));
        assertEquals("560001", delivery.getString("ship_postal_code"));
        assertEquals("Near the metro station", delivery.getString("ship_landmark"));
        // The delivery address JSON has no phone, so 9876543210 comes from the ASHA profile, as
        // does the e-mail.
        assertEquals("9876543210", delivery.getString("ship_phone"));
        assertEquals("asha@example.com", delivery.getString("ship_email"));
        // The customer id is sent as the string "1", not as a number.
        assertEquals("1", delivery.getString("customers_id"));
        // No later delivery time was set, so the key is left out.
        assertFalse(delivery.has("later_deliver_time"));
    }
}
