/*
 * Shows how far an order has got. onCreateView binds the step images, the not_delivered view and
 * the feedback button. initializeListeners then sends a GET for the invoice number from
 * Helpers.getOrderDetail() and wires the button. In the first invoice of the reply, the delivered,
 * accept, kitchen and out flags of the tracking object decide which progress and completed images
 * are visible. A JSON object or an unparsable reply shows AppUtils.invalid_request as a toast, and
 * network errors are only logged. The feedback button sends TALK_TO_US to the host activity, which
 * onAttach requires to implement OnFragmentInteractionListener.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrderStatus#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderStatus extends Fragment {

    private static final String TAG = OrderStatus.class.getSimpleName();

    private ImageView orderReceiveProgress;

    private ImageView orderReceiveCompleted;

    private ImageView chefProgress;

    private ImageView chefCompleted;

    private ImageView outForDeliveryProgress;

    private ImageView outForDeliveryCompleted;

    private ScrollView notDelivered;

    private Button sendFeedback;

    public static OrderStatus newInstance() {
        return new OrderStatus();
    }

    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
        // The inflater is taken from container's context rather than from the inflater argument,
        // so container must be non-null here.
        v = LayoutInflater.from(container.getContext()).inflate(R.layout.order_status, container, false);

        // initializeComponents must run first because the response callback and the click listener
        // both use the views it binds.
        initializeComponents();

        initializeListeners();

        return v;
    }

    private void initializeComponents() {
        orderReceiveProgress = (ImageView)v.findViewById(R.id.order_received_processing);
        orderReceiveCompleted = (ImageView)v.findViewById(R.id.order_received_completed);
        chefProgress = (ImageView)v.findViewById(R.id.chef_progressing);
        chefCompleted = (ImageView)v.findViewById(R.id.chef_completed);
        outForDeliveryProgress = (ImageView)v.findViewById(R.id.out_delivery_progressing);
        outForDeliveryCompleted = (ImageView)v.findViewById(R.id.out_delivery_completed);
        notDelivered = (ScrollView)v.findViewById(R.id.not_delivered);
        sendFeedback = (Button)v.findViewById(R.id.send_feedback_button);
    }

    private void initializeListeners(){
        // setShouldCache(false) below keeps Volley from storing the reply, so each creation of the
        // view fetches the status again.
        String url = "https://api.orders.example/v1/invoice/search?inv_no=" + Helpers.getOrderDetail();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A fragment left before the answer has no context for a toast.
                if (getContext() == null) return;
                try {
                    Object responseFromServer = new JSONTokener(response).nextValue();
                    if (responseFromServer instanceof JSONArray) {
                        // Only the first invoice counts. An empty array, or a missing tracking
                        // object or flag, throws JSONException and shows the toast.
                        JSONObject orderDetails = ((JSONArray) responseFromServer).getJSONObject(0);
                        JSONObject trackingDetails = orderDetails.getJSONObject(AppUtils.tracking);
                        // The flags are checked independently and in order, and each later step
                        // overrides the images set by the one before. For example, accept and
                        // kitchen true with out false leaves the received-completed image, the
                        // chef-completed image and the delivery progress image visible.
                        if(!trackingDetails.getBoolean(AppUtils.delivered)) {
                            orderReceiveProgress.setVisibility(View.VISIBLE);
                            if(trackingDetails.getBoolean(AppUtils.accept)){
                                orderReceiveCompleted.setVisibility(View.VISIBLE);
                                orderReceiveProgress.setVisibility(View.GONE);
                                chefProgress.setVisibility(View.VISIBLE);
                            }
                            if(trackingDetails.getBoolean(AppUtils.kitchen)){
                                chefCompleted.setVisibility(View.VISIBLE);
                                chefProgress.setVisibility(View.GONE);
                                outForDeliveryProgress.setVisibility(View.VISIBLE);
                            }
                            if(trackingDetails.getBoolean(AppUtils.out)){
                                outForDeliveryProgress.setVisibility(View.GONE);
                                outForDeliveryCompleted.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // When delivered is true, none of the step images change and only the
                            // not_delivered view is hidden.
                            notDelivered.setVisibility(View.GONE);
                        }
                    } else if (responseFromServer instanceof JSONObject) {
                        Toast.makeText(getContext(), AppUtils.invalid_request,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), AppUtils.invalid_request,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so every image keeps the visibility set by the layout.
                Log.v(TAG, "" + error);
            }
        });
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        App.getInstance().getRequestQueue().add(stringRequest);

        // The button is wired at once and works before the status request has answered.
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TALK_TO_US is handled by the host activity.
                mListener.onFragmentInteraction(AppUtils.TALK_TO_US);
            }
        });
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
