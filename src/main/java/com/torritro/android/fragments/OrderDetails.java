/*
 * Shows one order. onCreateView inflates the layout, binds the views and an
 * OrderHistoryDetailsAdapter, and then sends a GET for the invoice whose number
 * Helpers.getOrderDetail() returns. The first element of the returned JSON array fills the
 * adapter's items, the order-number label and the date label. A JSON object or an unparsable body
 * shows AppUtils.invalid_request as a toast instead. LoadProgressEvent(true) is posted while the
 * views are bound, and LoadProgressEvent(false) is posted from the response and error callbacks.
 * Tapping the status image sends ORDER_STATUS to the host activity, which onAttach requires to
 * implement OnFragmentInteractionListener.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.OrderDetailsAdapter;
import com.torritro.android.adapter.OrderHistoryDetailsAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrderDetails#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderDetails extends Fragment {

    private static final String TAG = OrderDetails.class.getSimpleName();

    private OrderDetailsAdapter orderDetailsAdapter;

    private OrderHistoryDetailsAdapter mOrderDetailsAdapter;

    public static OrderDetails newInstance(String orderDetails) {
        return new OrderDetails();
    }

    private OnFragmentInteractionListener mListener;

    private View v;

    private RecyclerView order_details_body;

    private RelativeLayout order_details_content;

    private TextView order_details_date;

    private TextView order_details_id;

    private Button my_cart_items_checkout_button;

    private ImageView order_details_status;

    private TextView order_details_header;

    /**
     * Event bus for the progress events. The constructor body runs after this initializer and
     * replaces the value with EventBus.getDefault().
     */
    private EventBus bus = App.getEventBus();

    public OrderDetails() {
        bus = EventBus.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.order_details, container, false);
        // The order matters: initializeViews creates mOrderDetailsAdapter and the text views that
        // the response callback in initializeAdapter writes to, and initializeListeners needs
        // order_details_status to be bound already.
        initializeViews();
        initializeAdapter();
        initializeListeners();

        return v;
    }

    private void initializeViews() {
        order_details_body = (RecyclerView)v.findViewById(R.id.order_details_body);
        order_details_body.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        order_details_body.setLayoutManager(linearLayoutManager);
        order_details_date = (TextView)v.findViewById(R.id.order_details_date);
        order_details_id = (TextView)v.findViewById(R.id.order_details_no);
        order_details_content = (RelativeLayout)v.findViewById(R.id.order_details_content);
        order_details_status = (ImageView)v.findViewById(R.id.status);
        // mListener is already set here because onAttach runs before onCreateView.
        mOrderDetailsAdapter = new OrderHistoryDetailsAdapter(mListener);
        order_details_body.setAdapter(mOrderDetailsAdapter);
        // Starts the progress indicator. The response or error callback of the request sent in
        // initializeAdapter clears it.
        bus.post(new LoadProgressEvent(true));
    }

    private void initializeAdapter() {
        // The rand parameter is the current time in milliseconds, so the URL differs on each call.
        // setShouldCache(false) below also keeps Volley from storing the answer.
        String url = "https://api.orders.example/v1/invoice/search?inv_no=" + Helpers.getOrderDetail() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A fragment left before the answer has no context for a toast.
                if (getContext() == null) return;
                try {
                    // nextValue lets one handler accept either shape: a JSON array holds the
                    // matching invoices, and a JSON object is treated as an error reply.
                    Object responseFromServer = new JSONTokener(response).nextValue();
                    if (responseFromServer instanceof JSONArray) {
                        // Only the first invoice is used. An empty array throws JSONException
                        // here, which leads to the toast in the catch block.
                        JSONObject orderDetails = ((JSONArray) responseFromServer).getJSONObject(0);
                        Log.v(TAG, orderDetails.toString());
                        mOrderDetailsAdapter.setCartItems(orderDetails);
                        String inv_no = orderDetails.getString(AppUtils.inv_no);
                        String tempDate = orderDetails.getString(AppUtils.inv_date);
                        // The date is expected as at least three dash-separated parts, year first.
                        // They are joined again day first, so yyyy-MM-dd becomes dd-MM-yyyy.
                        String dateSplit[] = tempDate.split("-");
                        String year = dateSplit[0];
                        String month = dateSplit[1];
                        String day = dateSplit[2];
                        tempDate = day + "-" + month + "-" + year;
                        order_details_id.setText("Order No: " + inv_no);
                        order_details_date.setText(tempDate);

                    } else if (responseFromServer instanceof JSONObject) {
                        Toast.makeText(getContext(), AppUtils.invalid_request,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), AppUtils.invalid_request,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Runs after both the success branch and the failure branches, so the progress
                // indicator is hidden in every case that reaches this point.
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged. No toast is shown, and the labels keep
                // their layout values.
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));
            }
        });
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        App.getInstance().getRequestQueue().add(stringRequest);
    }

    private void initializeListeners() {
        order_details_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ORDER_STATUS is interpreted by the hosting activity.
                mListener.onFragmentInteraction(AppUtils.ORDER_STATUS);
            }
        });
    }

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
