/*
 * Submits the current basket as an order with a chosen payment mode. Pressing submit calls
 * processPayment, which sends a POST to the order endpoint with the stored basket session and one
 * of TR, SDO or MOMOE as JSON. A reply containing the AppUtils.status key is shown as an error
 * toast. Any other reply clears the stored checkout state in Helpers, resets the cart count
 * through CartUpdationListener, stores the returned order id and sends ORDER_DETAILS to the host
 * activity. LoadProgressEvent(true) is posted before the request, and LoadProgressEvent(false) is
 * posted in both the response and the error callback. onAttach requires the host activity to
 * implement both listener interfaces.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class OthetPayments extends Fragment {

    private static final String TAG = OthetPayments.class.getSimpleName();

    private RadioGroup radioGroup;

    private RadioButton tr;

    private RadioButton sdo;

    private RadioButton momoe;

    private Button submit;

    private View v;

    private OnFragmentInteractionListener mListener;

    private CartUpdationListener cartUpdationListener;

    private EventBus bus = App.getEventBus();

    /**
     * Replaces the value set by the field initializer with EventBus.getDefault(), which receives
     * the progress events.
     */
    public OthetPayments() {
        bus = EventBus.getDefault();
    }

    public static OthetPayments newInstance() {
        return new OthetPayments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.other_payments, container, false);

        // initializeComponents binds submit and the radio buttons before initializeListeners
        // attaches the click handler that reads them.
        initializeComponents();

        initializeListeners();

        return v;
    }

    private void initializeComponents(){
        radioGroup = (RadioGroup)v.findViewById(R.id.radio_group);
        tr = (RadioButton)v.findViewById(R.id.ts);
        sdo = (RadioButton)v.findViewById(R.id.sdo);
        momoe = (RadioButton)v.findViewById(R.id.momoe);
        submit = (Button)v.findViewById(R.id.submit_button);
    }

    private void initializeListeners(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPayment();
            }
        });
    }

    private void processPayment() {
        String url = "https://api.orders.example/v2/order";
        bus.post(new LoadProgressEvent(true));

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("billing_basketSession", Helpers.getBasketSession());
            // TR is the default, so it is also sent when no radio button is checked. The checks
            // run in the order TR, SDO, MOMOE, and the first checked button decides.
            String paymentMode = "TR";
            if(tr.isChecked()){
                paymentMode = "TR";
            }
            else if(sdo.isChecked()){
                paymentMode = "SDO";
            }
            else if(momoe.isChecked()){
                paymentMode = "MOMOE";
            }
            jsonBody.put("payment_mode", paymentMode);
            Log.v(TAG, jsonBody.toString());

            // Initialize a new JsonObjectRequest instance
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, response.toString());
                            // The presence of a status key, whatever its value, marks the reply as
                            // a failure, and the stored checkout state is left unchanged.
                            if(response.has(AppUtils.status)) {
                                if(getContext() != null)
                                    Toast.makeText(getContext(), "Error on submiting Order. Please Try Again.", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // The stored checkout values are cleared before orders_id is read.
                                // A reply without orders_id therefore still empties the basket,
                                // but the JSONException handler below skips the order-detail step.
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
                                // Tells the host activity that the cart now holds zero items,
                                // passing null or zero for every other argument.
                                cartUpdationListener.updatedItemCount(null, 0, null, null, 0, 0, null);
                                try {
                                    String orderId = response.getString(AppUtils.orders_id);
                                    // disableCartPage(true) and the stored order id are set before
                                    // the host activity is told to move on.
                                    Helpers.disableCartPage(true);
                                    Helpers.updateAndStoreOrderDetail(orderId);
                                    if(mListener != null) {
                                        // ORDER_DETAILS asks the host activity to move on. The null
                                        // check skips this if the fragment was detached while the
                                        // request was running.
                                        mListener.onFragmentInteraction(AppUtils.ORDER_DETAILS);
                                    }
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            bus.post(new LoadProgressEvent(false));
                        }
                    },
                    new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError error){
                            // networkResponse is null when no HTTP reply arrived, for example on a
                            // timeout, so both it and its data are checked before the body is
                            // logged.
                            NetworkResponse networkResponse = error.networkResponse;
                            if(networkResponse != null && networkResponse.data != null) {
                                Log.v(TAG, "error response " + new String(networkResponse.data));
                            }
                            // getContext() returns null once the fragment is detached, and the
                            // toast is skipped in that case.
                            if(getContext() != null)
                                Toast.makeText(getContext(), "Error on Submitting request!", Toast.LENGTH_LONG).show();
                            bus.post(new LoadProgressEvent(false));
                        }
                    })
            {
                @Override
                public String getBodyContentType() {
                    // Declares the request body as JSON in UTF-8 for the POST.
                    return "application/json; charset=utf-8";
                }
            };
            // Adding request to request queue
            request.setShouldCache(false);
            // Zero retries means the order POST is sent once. A timeout goes straight to the error
            // callback instead of submitting the order again.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getInstance().addToRequestQueue(request);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            cartUpdationListener = (CartUpdationListener) activity;
        } catch (ClassCastException e) {
            // The message names only OnFragmentInteractionListener, but a host that lacks
            // CartUpdationListener also ends up here.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
