/*
 * Shows a cart or order summary in a RecyclerView. It has one loader row until setCartItems is
 * called, then one row per active cart item followed by a cost-totals row, a coupon row and a
 * wallet row. setCartItems is the entry point for data: it filters the basket, rebuilds the item
 * list and quantity count, mirrors each item into the Helpers cart store and refreshes the list.
 * getItemViewType and onBindViewHolder share the position-to-row mapping, which the isPosition
 * checks derive from loadingFlag and getItemCount. The coupon row can post a coupon to the server
 * and then either feed the returned order back through setCartItems or reload it via
 * getOrderDetails.
 */
package com.torritro.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder> {
    private static final String TAG = OrderDetailsAdapter.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and the ViewHolder
     * constructor both branch on them and must agree on which layout and which views each code
     * means.
     */
    private static final int TYPE_CART_ITEM = 1, TYPE_TOTAL_LAYOUT = 2, TYPE_COUPON_LAYOUT = 3,
            TYPE_WALLET = 4, TYPE_LOADER = 5;
    /**
     * Receives SHOW_WNT_CASH and SHOW_COUPONS from the wallet and coupon rows' buttons; the
     * adapter itself does nothing more on those taps.
     */
    private final OnFragmentInteractionListener mListener;
    /**
     * Holds only basket entries whose status is 1; list positions 0 to length minus one map
     * directly onto this array.
     */
    private JSONArray cartItems;
    /**
     * The whole order object, read for coupon and billing fields when binding; it starts empty, so
     * those rows only get real values after setCartItems supplies it.
     */
    private JSONObject cartDetails;
    /**
     * True until the first setCartItems call; while true the list has exactly one row, the loader.
     */
    private boolean loadingFlag = true;
    /**
     * Sum of quantities of active items, not the number of rows; items with quantities 2 and 3
     * give 5.
     */
    private int totalItems = 0;

    /**
     * Starts in the loading state with empty data, so only the loader row shows until setCartItems
     * is called.
     */
    public OrderDetailsAdapter(final OnFragmentInteractionListener listener) throws JSONException {
        mListener = listener;
        cartItems = new JSONArray();
        cartDetails = new JSONObject();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Each type inflates its own layout, and the ViewHolder looks up only the views in that
        // layout, so holder fields for other types stay null.
        if (viewType == TYPE_LOADER) {
            //Inflate your layout and pass it to view holder
            final View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_WALLET) {
            //Inflate your layout and pass it to view holder
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_wallet_details, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_COUPON_LAYOUT) {
            //Inflate your layout and pass it to view holder
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_coupon_details, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_TOTAL_LAYOUT) {
            //Inflate your layout and pass it to view holder
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cost_details, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_CART_ITEM) {
            //Inflate your layout and pass it to view holder
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_cart_item, parent, false);
            return new ViewHolder(v, viewType);
        } else {
            // Reached only if a view type arrives that is none of the five codes above.
            throw new RuntimeException("There is no type that matches the type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.v(TAG, position + " " + getItemViewType(position));

        // The loader row has nothing to bind; it shows the platform's simple list item layout as
        // inflated.
        if (!isPositionLoader(position)) {
            if (isPositionWallet(position)) {
                // The rand parameter adds the current time so each URL differs; with
                // setShouldCache(false) below, the balance is fetched again on every bind of this
                // row.
                String walletUrl = "https://api.shop.example/v1/cart/get-wallet-amount?customer_id="
                        + Helpers.getUserId() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();
                JsonObjectRequest walletRequest = new JsonObjectRequest(walletUrl,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing or false status shows the error text; a JSON error
                                    // while reading leaves the previous text in place.
                                    if (response.has(AppUtils.status) && response.getBoolean(AppUtils.status)) {
                                        holder.wntCash.setText(" \u20B9 " + response.getString(AppUtils.response) + " in your Wallet.");
                                    } else {
                                        holder.wntCash.setText("Error on fetching on Wallet details.");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged, so the balance text keeps whatever the
                        // view showed before.
                        Log.v(TAG, error + "");
                    }
                });
                // Uses the timeout from Helpers with Volley's default retry count and backoff
                // multiplier.
                walletRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                walletRequest.setShouldCache(false);
                App.getInstance().getRequestQueue().add(walletRequest);
                // Tapping the wallet button hands control to the listener; the adapter does not
                // change the totals here.
                holder.applyWNTCash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFragmentInteraction(AppUtils.SHOW_WNT_CASH);
                    }
                });

            } else if (isPositionCoupons(position)) {
                try {
                    // A coupon counts as applied only when the field exists and is not JSON null;
                    // a null coupon reads back as the text null and so counts as absent.
                    final boolean couponAvailable = cartDetails.has(AppUtils.coupon) && !(new JSONTokener(cartDetails.getString(AppUtils.coupon))
                            .nextValue().toString().equals("null"));
                    if (cartDetails.has(AppUtils.coupon) && couponAvailable) {
                        try {
                            // The applied message is shown only when the coupon object carries a
                            // code.
                            if (cartDetails.getJSONObject(AppUtils.coupon).has(AppUtils.code)) {
                                final String couponCode = cartDetails.getJSONObject(AppUtils.coupon).getString(AppUtils.code);

                                holder.couponResponseText.setText("Coupon Code " + couponCode + " Applied Successfully");
                                holder.couponResponseLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Clearing the text and hiding the layout resets a recycled holder that
                        // earlier showed an applied coupon.
                        holder.couponResponseText.setText(null);
                        holder.couponResponseLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener is set again on every bind, replacing the old one, so it reads the
                // code field of the holder being bound.
                holder.applyCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v(TAG, holder.couponCode.getText().toString());
                        final String url = "https://api.shop.example/v1/coupon/apply";
                        try {
                            final JSONObject applyCouponBody = new JSONObject();
                            // The body sends the typed code together with the current basket
                            // session from Helpers.
                            applyCouponBody.put(AppUtils.coupon_code, holder.couponCode.getText().toString());
                            applyCouponBody.put(AppUtils.billing_basketSession, Helpers.getBasketSession());

                            StringRequest applyCouponRequest = new StringRequest(Request.Method.POST,
                                    url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The reply is told apart by its first JSON value: an
                                        // array carries the updated order, an object carries a
                                        // message.
                                        Object responseFromServer = new JSONTokener(response).nextValue();
                                        if (responseFromServer instanceof JSONArray) {
                                            // Only the first order in the array is used;
                                            // setCartItems then rebuilds the whole list, so the
                                            // totals and coupon rows rebind with the new figures.
                                            JSONObject order = ((JSONArray) responseFromServer).getJSONObject(0);
                                            Log.v(TAG, order.toString());
                                            setCartItems(order);
                                        } else if (responseFromServer instanceof JSONObject) {
                                            // Shows the server's message if it has one, then
                                            // reloads the order so the list matches the server's
                                            // current state.
                                            JSONObject errorResponse = new JSONObject(response);
                                            if (errorResponse.has(AppUtils.response)) {
                                                Toast.makeText(App.getContext(), errorResponse.getString(AppUtils.response), Toast.LENGTH_SHORT).show();
                                            }
                                            getOrderDetails();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // After a network failure the order is reloaded as well, so
                                    // the list still matches the server.
                                    Toast.makeText(App.getContext(), "Error on getting Response. Please Try Again.", Toast.LENGTH_SHORT).show();
                                    getOrderDetails();
                                }
                            }) {
                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    // getBytes() uses the platform default charset, which on
                                    // Android is UTF-8, matching the declared content type.
                                    return applyCouponBody.toString().getBytes();
                                }

                                @Override
                                public String getBodyContentType() {
                                    return "application/json; charset=utf-8";
                                }
                            };

                            applyCouponRequest.setShouldCache(false);
                            App.getInstance().getRequestQueue().add(applyCouponRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Showing the coupon list is left entirely to the listener.
                holder.showCoupons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFragmentInteraction(AppUtils.SHOW_COUPONS);
                    }
                });
            } else if (isPositionTotal(position)) {
                try {
                    // Totals are computed in float from the billing fields; each getDouble throws
                    // if its field is missing, and the catch then leaves the later views of this
                    // row unset.
                    float foodCost = (float) cartDetails.getDouble(AppUtils.billing_product_cost);
                    float grandTotal = 0;
                    float subtotal = foodCost;

                    holder.foodCount.setText(Integer.toString(totalItems));
                    holder.foodCostsCharges.setText("\u20B9 " + cartDetails.getString(AppUtils.billing_product_cost));
                    // With a nonzero discount, subtotal is product cost minus discount, e.g. 500 −
                    // 50 = 450, and the discount and subtotal rows are shown; otherwise subtotal
                    // equals product cost and both rows are hidden.
                    if (cartDetails.getDouble(AppUtils.billing_discount) != 0) {
                        holder.discountLayout.setVisibility(View.VISIBLE);
                        holder.subTotalLayout.setVisibility(View.VISIBLE);
                        holder.discountCharges.setText("\u20B9 " + cartDetails.getString(AppUtils.billing_discount));
                        float discountCharge = (float) cartDetails.getDouble(AppUtils.billing_discount);
                        subtotal = foodCost - discountCharge;
                        holder.subTotalPrices.setText("\u20B9 " + Float.toString(subtotal));
                        // The discount is also stored through Helpers each time this row binds.
                        Helpers.updateAndStoreDiscountCharge(discountCharge);
                    } else {
                        holder.discountLayout.setVisibility(View.GONE);
                        holder.subTotalLayout.setVisibility(View.GONE);
                    }
                    grandTotal = subtotal;
                    // The wallet discount is subtracted after the coupon discount, starting from
                    // the subtotal.
                    if (cartDetails.getDouble(AppUtils.billing_ediscount) != 0) {
                        float walletDiscount = (float) cartDetails.getDouble(AppUtils.billing_ediscount);
                        grandTotal = grandTotal - walletDiscount;
                        holder.ewalletLayout.setVisibility(View.VISIBLE);
                        holder.ewalletCharges.setText("\u20B9 " + cartDetails.getString(AppUtils.billing_ediscount));
                    } else {
                        holder.ewalletLayout.setVisibility(View.GONE);
                    }

                    // Worked example: subtotal 450, wallet 20, packing 10, shipping 30 gives 450 −
                    // 20 + 10 + 30 = 470.
                    grandTotal = grandTotal
                            + (float) cartDetails.getDouble(AppUtils.billing_packing_charge)
                            + (float) cartDetails.getDouble(AppUtils.billing_shipping_cost);
                    holder.packingCharges.setText("\u20B9 " + cartDetails.getString(AppUtils.billing_packing_charge));
                    holder.deliveryCharges.setText("\u20B9 " + cartDetails.getString(AppUtils.billing_shipping_cost));
                    // Float.toString prints the computed float, e.g. 470.0, while the other
                    // charges show the raw strings from the order.
                    holder.grandTotalCharges.setText("\u20B9 " + Float.toString(grandTotal));
                    // The computed total and the packing and delivery charges are stored through
                    // Helpers on every bind of this row.
                    Helpers.updateAndStoreGrandTotal(grandTotal);
                    Helpers.updateAndStorePackingCharge((float) cartDetails.getDouble(AppUtils.billing_packing_charge));
                    Helpers.updateAndStoreDeliveryCharge((float) cartDetails.getDouble(AppUtils.billing_shipping_cost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (isPositionCartItem(position)) {
                try {
                    // Cart-item rows start at position 0, so the position indexes cartItems
                    // directly.
                    final JSONObject cartItem = cartItems.getJSONObject(position);
                    holder.dishName.setText(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productName));
                    holder.dishQuantity.setText(Integer.toString(cartItem.getInt(AppUtils.quantity)));
                    // Line price is unit MRP times quantity, with an MRP of JSON null counted as
                    // 0; e.g. 120 × 3 gives 360.0 and null × 2 gives 0.0.
                    double price = (Double.valueOf("null".equals(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productSingleMRP)) ?
                            0.0 : cartItem.getJSONObject(AppUtils.dish).getDouble(AppUtils.productSingleMRP))
                            * cartItem.getInt(AppUtils.quantity));
                    holder.dishPrice.setText("\u20B9" + price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the order for the current basket session and passes the first result to
     * setCartItems; a failed request changes nothing.
     */
    private void getOrderDetails() {
        String requestUrl = "https://api.shop.example/v1/order/search?"
                + "billing_basketSession=" + Helpers.getBasketSession();

        JsonArrayRequest request = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array throws JSONException here, and the list stays as it
                            // was.
                            setCartItems(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getInstance().getRequestQueue().add(request);
    }

    /**
     * Leaves the loading state and rebuilds all adapter state from the given order; the Helpers
     * cart store is cleared first so it ends up holding only the active items.
     */
    public void setCartItems(final JSONObject cartDetails) {
        loadingFlag = false;
        cartItems = new JSONArray();
        Helpers.removeCartItems();
        totalItems = 0;
        // Stored before parsing, so the totals and coupon rows can still bind when the basket
        // array fails to parse.
        this.cartDetails = cartDetails;
        try {
            final JSONArray cartItemsDetails = cartDetails.getJSONArray(AppUtils.basket);
            for (int i = 0; i < cartItemsDetails.length(); i++) {
                final JSONObject cartItem = cartItemsDetails.getJSONObject(i);
                // Only items with status 1 become rows and count toward totalItems.
                if (cartItem.getInt(AppUtils.status) == 1) {
                    cartItems.put(cartItem);
                    totalItems = totalItems + cartItem.getInt(AppUtils.quantity);
                    // An MRP of JSON null is stored in the Helpers cart as "0.00".
                    String dishPrice = "null".equals(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productSingleMRP)) ? "0.00" :
                            cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productSingleMRP);
                    // Each active item is mirrored into Helpers with its id, quantity, capitalised
                    // name, price, category and subcategory ids, and code.
                    Helpers.updateCart(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productID),
                            cartItem.getInt(AppUtils.quantity),
                            Helpers.capitilizeAllFirst(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productName)),
                            dishPrice,
                            cartItem.getJSONObject(AppUtils.dish).getInt(AppUtils.cat_id),
                            cartItem.getJSONObject(AppUtils.dish).getInt(AppUtils.subcat_id),
                            cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productCodeS));
                }

            }
        } catch (JSONException e) {
            // A parse failure stops the loop; items added before it stay in the list and count.
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the loader row is always replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // The loader check comes first because every other check requires loadingFlag to be false.
        if (isPositionLoader(position)) {
            return TYPE_LOADER;
        } else if (isPositionWallet(position)) {
            return TYPE_WALLET;
        } else if (isPositionCoupons(position)) {
            return TYPE_COUPON_LAYOUT;
        } else if (isPositionTotal(position)) {
            return TYPE_TOTAL_LAYOUT;
        } else if (isPositionCartItem(position)) {
            return TYPE_CART_ITEM;
        }
        // Reached when the position is at or past the last row, or is not 0 while loading.
        throw new RuntimeException("There is no type that matches the type " + position);
    }

    @Override
    public int getItemCount() {
        // Three fixed rows follow the items; e.g. 4 items give 7 rows: items at 0–3, totals at 4,
        // coupons at 5, wallet at 6.
        return loadingFlag == true ? 1 : cartItems.length() + 3;
    }

    public boolean isPositionCartItem(final int position) {
        // Every position below the totals row counts as an item row; the three checks below each
        // match one fixed offset from the end.
        return !loadingFlag && position < getItemCount() - 3;
    }

    public boolean isPositionTotal(final int position) {
        return !loadingFlag && position == getItemCount() - 3;
    }

    public boolean isPositionCoupons(final int position) {
        return !loadingFlag && position == getItemCount() - 2;
    }

    public boolean isPositionWallet(final int position) {
        return !loadingFlag && position == getItemCount() - 1;
    }

    private boolean isPositionLoader(final int position) {
        return loadingFlag && position == 0;
    }

    /**
     * Holds only the views of its own view type; fields for the other types stay null, so binding
     * must branch on the row type first.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout foodCostsLayout, discountLayout, ewalletLayout, packingLayout, deliveryLayout,
                grandTotalLayout, subTotalLayout, couponResponseLayout;
        public TextView foodCostsCharges, foodCount, discountCharges, packingCharges, deliveryCharges,
                grandTotalCharges, subTotalPrices, ewalletCharges, couponResponseText, wntCash;
        public TextView dishName, dishQuantity, dishPrice;
        public WebView mLoader;
        public EditText couponCode;
        public Button showCoupons, applyCoupon, applyWNTCash;

        public ViewHolder(final View v, final int viewType) {
            super(v);
            // The loader row keeps no view references.
            if (viewType == TYPE_LOADER) {
            } else if (viewType == TYPE_WALLET) {
                applyWNTCash = (Button) v.findViewById(R.id.apply_wnt_cash);
                wntCash = (TextView) v.findViewById(R.id.wnt_cash_balance);
            } else if (viewType == TYPE_COUPON_LAYOUT) {
                couponCode = (EditText) v.findViewById(R.id.coupon_code);
                applyCoupon = (Button) v.findViewById(R.id.apply_coupon);
                showCoupons = (Button) v.findViewById(R.id.show_coupons);
                couponResponseLayout = (LinearLayout) v.findViewById(R.id.coupon_response);
                couponResponseText = (TextView) v.findViewById(R.id.response_text);
            } else if (viewType == TYPE_TOTAL_LAYOUT) {
                foodCostsLayout = (LinearLayout) v.findViewById(R.id.food_cost_layout);
                foodCostsCharges = (TextView) v.findViewById(R.id.food_costs);
                foodCount = (TextView) v.findViewById(R.id.food_count);

                discountLayout = (LinearLayout) v.findViewById(R.id.discount_layout);
                discountCharges = (TextView) v.findViewById(R.id.discount_charges);

                subTotalLayout = (LinearLayout) v.findViewById(R.id.subtotal_layout);
                subTotalPrices = (TextView) v.findViewById(R.id.subtotal_charges);

                ewalletLayout = (LinearLayout) v.findViewById(R.id.ewallet_layout);
                ewalletCharges = (TextView) v.findViewById(R.id.ewallet_charges);

                packingLayout = (LinearLayout) v.findViewById(R.id.packing_layout);
                packingCharges = (TextView) v.findViewById(R.id.packing_charges);

                deliveryLayout = (LinearLayout) v.findViewById(R.id.delivery_layout);
                deliveryCharges = (TextView) v.findViewById(R.id.delivery_charges);

                grandTotalLayout = (LinearLayout) v.findViewById(R.id.grand_total_layout);
                grandTotalCharges = (TextView) v.findViewById(R.id.grand_total_charges);
            } else if (viewType == TYPE_CART_ITEM) {
                // itemView is the view passed to super, so this matches the v lookups of the other
                // branches.
                dishName = (TextView) itemView.findViewById(R.id.dish_name);
                dishQuantity = (TextView) itemView.findViewById(R.id.dish_quantity);
                dishPrice = (TextView) itemView.findViewById(R.id.dish_price);
            }
        }
    }
}
