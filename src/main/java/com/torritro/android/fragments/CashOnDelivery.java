/*
 * Shows the cart grand total and places a cash order for the stored basket session. The view binds
 * amount_due and the submit button and writes the total once; submit posts the order with payment
 * mode CASH. A reply without a status key counts as success: stored checkout state is cleared, the
 * host gets a cart count of 0, the order detail is stored and the order details screen is
 * requested. The bus gets LoadProgressEvent true before the POST and false after either outcome.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOnDelivery extends Fragment {

    private static final String TAG = CashOnDelivery.class.getSimpleName();
    private View v;
    private EventBus bus = App.getEventBus();
    private TextView amount;
    private Button submit;

    public CashOnDelivery() {
        // Runs after the field initializer, so bus ends up as EventBus.getDefault().
        bus = EventBus.getDefault();
    }

    public static CashOnDelivery newInstance() {
        return new CashOnDelivery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.cash_on_delivery, container, false);
        initializeComponents();
        initializeListeners();
        return v;
    }

    private void initializeComponents() {
        amount = (TextView) v.findViewById(R.id.amount_due);
        submit = (Button) v.findViewById(R.id.submit_button);
    }

    private void initializeListeners() {
        // Read once when the view is created and not refreshed later; this must follow
        // initializeComponents, which binds amount.
        amount.setText("₹" + Helpers.getCartGrandTotal());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCODPayment();
            }
        });
    }

    private void processCODPayment() {

        String url = "https://api.shop.example/v2/order";
        bus.post(new LoadProgressEvent(true));
        JSONObject postData = new JSONObject();


        try {
            postData.put("billing_basketSession", Helpers.getBasketSession());
            postData.put("payment_mode", "CASH");
            Log.v(TAG, postData.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, response.toString());
                            // Any reply carrying the status key counts as a failure whatever its
                            // value; success is known only by the key being absent.
                            if (response.has(AppUtils.status)) {
                                if (getContext() != null)
                                    Toast.makeText(getContext(), "Error on submiting Order. Please Try Again.",
                                            Toast.LENGTH_SHORT).show();
                            } else {
                                // Cleared before orders_id is read, so a success reply without
                                // that key still empties the cart but never navigates.
                                Helpers.removeAddress();
                                Helpers.removeCategory();
                                Helpers.removeSubCategory();
                                Helpers.removeBasketSession();
                                Helpers.removeCoupons();
                                Helpers.removeDeliveryCharge();
                                Helpers.removeGrandTotal();
                                Helpers.removeTotal();
                                Helpers.removeSubTotal();
                                Helpers.removeWalletCharge();
                                Helpers.removeDiscountCharge();
                                Helpers.removeCartItems();
                                Helpers.saveOrderStatus(true);

                                // Update Cart Item Count
                                cartUpdationListener.updatedItemCount(null, 0, null, null, 0, 0, null);

                                try {
                                    String orderId = response.getString(AppUtils.orders_id);
                                    // After ordering, disable the cart page
                                    Helpers.disableCartPage(true);
                                    Helpers.updateAndStoreOrderDetail(orderId);
                                    if (mListener != null)
                                        mListener.onFragmentInteraction(AppUtils.ORDER_DETAILS);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Hides the loader after both the failure and the success branch.
                            bus.post(new LoadProgressEvent(false));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                // Logs the raw error body, decoded with the platform default
                                // charset.
                                Log.v(TAG, "error response " + new String(response.data));
                            }
                            if (getContext() != null)
                                Toast.makeText(getContext(),
                                        "Error on Submitting request!", Toast.LENGTH_LONG)
                                        .show();
                            bus.post(new LoadProgressEvent(false));
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            jsonRequest.setShouldCache(false);
            // Zero retries, so the queue never resends the order POST after a timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getInstance().addToRequestQueue(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private OnFragmentInteractionListener mListener;
    private CartUpdationListener cartUpdationListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
            // Both casts share one try, so a host missing either interface fails with the same
            // message.
            cartUpdationListener = (CartUpdationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only mListener is cleared; cartUpdationListener keeps the activity reference.
        mListener = null;
    }
}
