/*
 * Shows a single form row where the customer applies part of their wallet balance as a discount at
 * checkout. Binding fetches the wallet balance and the allowed maximum, then enables the submit
 * button; submit checks the typed amount against both values, stores it as the wallet charge and
 * posts the order to the basket endpoint, whose billing figures are saved through Helpers.
 * Progress is signalled by LoadProgressEvent posts on the default EventBus, and a FragmentUpdater
 * event asks for the order details view once billing is stored.
 */
package com.torritro.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.events.FragmentUpdater;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.fragments.CheckoutFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyWNTCashAdapter extends RecyclerView.Adapter<ApplyWNTCashAdapter.ViewHolder> {

    /**
     * Amount parsed from the text field on submit; it is -1 when the text is no number, which
     * fails every check below.
     */
    private double enteredDiscountAmount;
    /**
     * Upper limit for the entered amount: the cart subtotal when the row is created, then the
     * lesser of the server's max_amount and the subtotal once the wallet reply arrives.
     */
    private double maxDiscountAmount;
    private EventBus bus;
    private static final String TAG = ApplyWNTCashAdapter.class.getSimpleName();
    /**
     * Wallet balance from the server; it stays 0 until a successful reply, so any positive amount
     * entered before then is refused.
     */
    double discountAmount = 0;

    public ApplyWNTCashAdapter(CheckoutFragment checkoutFragment) {
        App.getEventBus();
        // Progress events go to the default EventBus instance.
        bus = EventBus.getDefault();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText walletAmount;
        public Button submitButton;
        public TextView walletBalance;

        public ViewHolder(View itemView) {
            super(itemView);
            walletAmount = (EditText) itemView.findViewById(R.id.wallet_amt);
            submitButton = (Button) itemView.findViewById(R.id.apply_wnt_button);
            walletBalance = (TextView) itemView.findViewById(R.id.wnt_cash_balance_rs);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wnt_cash, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Until the wallet reply arrives, amounts above the cart subtotal are rejected.
        maxDiscountAmount = Helpers.getCartSubTotal();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The button stays disabled until the wallet reply is parsed; a network error reply leaves
        // it disabled.
        holder.submitButton.setEnabled(false);
        enteredDiscountAmount = 0.0;
        // The rand parameter carries the current time, so each request URL differs and no earlier
        // reply is reused.
        String walletUrl = "https://api.foodapp.example/v1/cart/get-wallet-amount?customer_id=" + Helpers.getUserId() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();

        JsonObjectRequest walletRequest = new JsonObjectRequest(walletUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or false status shows an error text but still enables the button,
                    // leaving the cap and balance as they were.
                    if (response.has(AppUtils.status) && response.getBoolean(AppUtils.status)) {
                        holder.walletBalance.setText(" ₹ " + response.getString(AppUtils.response));
                        discountAmount = response.getDouble(AppUtils.response);
                        maxDiscountAmount = response.getDouble(AppUtils.max_amount);
                        // The cap takes the lesser value: a max_amount of 800 with a subtotal of
                        // 450 gives 450.
                        maxDiscountAmount = maxDiscountAmount < Helpers.getCartSubTotal() ? maxDiscountAmount : Helpers.getCartSubTotal();
                    } else {
                        holder.walletBalance.setText("Error on fetching on Wallet details.");
                    }
                    // A JSONException thrown above skips this line, so the button then stays
                    // disabled.
                    holder.submitButton.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the progress indicator whatever the outcome of parsing.
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));

            }
        });

        // One retry after a timeout of Helpers.CONNECTION_TIMEOUT, with backoff multiplier 1 so
        // the timeout does not grow.
        walletRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        walletRequest.setShouldCache(false);

        // adding the requests in the request queue
        App.getInstance().getRequestQueue().add(walletRequest);

        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    enteredDiscountAmount = Double.parseDouble(holder.walletAmount.getText().toString());
                } catch (NumberFormatException e) {
                    // An empty field or one that is no number, such as a lone ".", is no amount.
                    enteredDiscountAmount = -1;
                }
                // Checks run in order. With a cap of 500 and a balance of 300, 600 fails the cap
                // and shows the maximum, 400 passes the cap but exceeds the balance and is called
                // invalid, 200 is applied, and an empty field becomes -1 and is invalid. Each
                // refusal also removes any stored wallet charge.
                if (Double.compare(maxDiscountAmount, enteredDiscountAmount) < 0) {
                    holder.walletAmount.setError("Maximum Amount is " + maxDiscountAmount);
                    Helpers.removeWalletCharge();
                } else if (enteredDiscountAmount >= 0 && Double.compare(discountAmount, enteredDiscountAmount) >= 0) {
                    // The entered amount is stored as the wallet charge before the order body is
                    // built and sent.
                    Helpers.updateAndStoreWalletCharge((float) enteredDiscountAmount);
                    bus.post(new LoadProgressEvent(true));
                    String url = "https://api.foodapp.example/v1/basket?rand" + Helpers.getCurrentTimeInMilliseconds();
                    JSONObject jsonBody = Helpers.makeOrderRequest();
                    Log.v(TAG, jsonBody.toString());
                    final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, response.toString());

                            try {
                                // Each billing field is stored only if present, so absent ones
                                // keep their earlier stored values.
                                if (response.has(AppUtils.billing_basketSession))
                                    Helpers.updateAndStoreBasketSession(response.getString(AppUtils.billing_basketSession));
                                if (response.has(AppUtils.billing_product_cost))
                                    Helpers.updateAndStoreSubTotal((float) response.getDouble(AppUtils.billing_product_cost));
                                if (response.has(AppUtils.billing_shipping_cost))
                                    Helpers.updateAndStoreDeliveryCharge((float) response.getDouble(AppUtils.billing_shipping_cost));
                                if (response.has(AppUtils.billing_packing_charge))
                                    Helpers.updateAndStorePackingCharge((float) response.getDouble(AppUtils.billing_packing_charge));
                                // The total is recomputed from the stored subtotal, delivery and
                                // packing charges after their updates: 250, 30 and 10 give 290.
                                Helpers.updateAndStoreTotal(Helpers.getCartSubTotal() + Helpers.getDeliveryCharge() + Helpers.getPackingCharge());
                                if (response.has(AppUtils.billing_discount))
                                    Helpers.updateAndStoreDiscountCharge((float) response.getDouble(AppUtils.billing_discount));
                                // The server's ediscount replaces the wallet charge stored before
                                // the request.
                                if (response.has(AppUtils.billing_ediscount))
                                    Helpers.updateAndStoreWalletCharge((float) response.getDouble(AppUtils.billing_ediscount));
                                if (response.has(AppUtils.billing_amount))
                                    Helpers.updateAndStoreGrandTotal((float) response.getDouble(AppUtils.billing_amount));
                                // Asks for the order details view only after every field is
                                // stored; a JSONException skips this post and any updates not yet
                                // made.
                                App.getEventBus().post(new FragmentUpdater(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            bus.post(new LoadProgressEvent(false));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.v(TAG, "" + error);
                            bus.post(new LoadProgressEvent(false));

                        }
                    }) {
                        @Override
                        public String getBodyContentType() {
                            // Declares the request body as JSON encoded in UTF-8.
                            return "application/json; charset=utf-8";
                        }
                    };
                    request.setShouldCache(false);
                    // Same single-retry policy as the wallet request.
                    RetryPolicy retryPolicy = new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f);
                    request.setRetryPolicy(retryPolicy);
                    App.getInstance().addToRequestQueue(request);

                } else {
                    holder.walletAmount.setError("Please Enter a Valid Amount.");
                    Helpers.removeWalletCharge();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row: the wallet form.
        return 1;
    }
}
