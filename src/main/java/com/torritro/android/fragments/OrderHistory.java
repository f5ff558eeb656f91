/*
 * Lists the current user's past orders. onCreateView binds the RecyclerView and then sends a GET
 * for the invoices of Helpers.getUserId(), which come back as a JSON array. On success the array
 * goes to a new OrderHistoryAdapter. On failure an empty array goes to the adapter, so the list
 * shows no rows. The adapter calls back through the AdapterCallBack interface, and
 * onMethodCallback forwards ORDER_DETAILS to the host activity, which onAttach requires to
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.OrderHistoryAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrderHistory#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderHistory extends Fragment implements AdapterCallBack {

    private static final String TAG = OrderHistory.class.getSimpleName();

    private OrderHistoryAdapter orderHistoryAdapter;

    /**
     * The field initializer for bus runs before this body, so bus ends up as
     * EventBus.getDefault().
     */
    public OrderHistory() {
        // Required empty public constructor
        bus = EventBus.getDefault();
    }

    public static OrderHistory newInstance() {
        return new OrderHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private OnFragmentInteractionListener mListener;

    private RecyclerView order_history_body;

    private TextView order_history;

    private RelativeLayout order_history_rl;

    private View v;

    private EventBus bus = App.getEventBus();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.order_history, container, false);

        // initializeViews must run first because both request callbacks set an adapter on
        // order_history_body.
        initializeViews();

        initializeOrderItems();

        return v;
    }

    private void initializeOrderItems() {
        // Stays shown until the response or error callback posts LoadProgressEvent(false).
        bus.post(new LoadProgressEvent(true));
        // The rand value changes the URL on each call, so a cached answer for an earlier URL is
        // not reused.
        String url = "https://api.orders.example/v1/invoice/search?user_id="+ Helpers.getUserId() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();
        // Initialize a new JsonArrayRequest instance
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each response gets a new adapter rather than an update to the existing
                        // one. OrderHistory.this is passed as the AdapterCallBack.
                        order_history_body.setAdapter(new OrderHistoryAdapter(OrderHistory.this, response));
                        bus.post(new LoadProgressEvent(false));
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Log.v(TAG, "" + error);
                        bus.post(new LoadProgressEvent(false));
                        // The empty array gives the list an adapter with no rows after a failed
                        // request.
                        order_history_body.setAdapter(new OrderHistoryAdapter(OrderHistory.this, new JSONArray()));
                    }
                }
        );

        // Adding JsonArrayRequest to Request Queue
        App.getInstance().getRequestQueue().add(jsonArrayRequest);
    }

    private void initializeViews() {
        order_history_body = (RecyclerView)v.findViewById(R.id.order_history_body);
        order_history_body.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        order_history_body.setLayoutManager(linearLayoutManager);
        order_history = (TextView)v.findViewById(R.id.order_history);
        order_history_rl = (RelativeLayout)v.findViewById(R.id.order_history_rl);
    }

    /**
     * Invoked by OrderHistoryAdapter. ORDER_DETAILS is passed on to the host activity.
     */
    @Override
    public void onMethodCallback() {
        // mListener is set in onAttach and set to null in onDetach.
        mListener.onFragmentInteraction(AppUtils.ORDER_DETAILS);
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
