/*
 * Shows the server's coupon list in a RecyclerView, and switches between the list container and a
 * "no coupons" message. When the view is created it inflates the layout, finds its views and sends
 * a GET request through the shared Volley queue. A LoadProgressEvent(true) goes out on the
 * EventBus before the request, and LoadProgressEvent(false) goes out from both the success and the
 * error callback. Each coupon in the JSON response is passed to Helpers.updateCoupons, and then a
 * new CouponsAdapter is attached with this fragment as its NotifyDataSetChangedListener. The
 * adapter's callbacks are forwarded to the host activity, which must implement
 * OnFragmentInteractionListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.CouponsAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends Fragment implements NotifyDataSetChangedListener {

    /**
     * Log tag for the error callback.
     */
    private static final String TAG = CouponListFragment.class.getSimpleName();
    private ViewGroup container;
    private RecyclerView couponList;
    private LinearLayout availableCoupons;
    private TextView noCoupons;
    /**
     * This is the EventBus default instance, so LoadProgressEvents posted here reach any
     * subscriber registered on that default bus.
     */
    private EventBus bus;
    /**
     * Set in onAttach and cleared in onDetach, so it holds the host activity only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * A new adapter replaces this one after each successful response.
     */
    private CouponsAdapter couponAdapter;

    public CouponListFragment() {
        App.getEventBus();
        bus = EventBus.getDefault();
    }

    public static CouponListFragment newInstance() {
        return new CouponListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.wnt_coupons, container, false);
        this.container = container;
        initializeValues();
        initializeComponents();
        initializeListeners();
        // The views must be looked up before the request goes out, because its callback writes to
        // couponList, noCoupons and availableCoupons.
        initializeAdapter();
        return rootView;
    }

    private void initializeValues() {
    }

    private void initializeComponents() {
        availableCoupons = (LinearLayout) rootView.findViewById(R.id.available_coupons);
        noCoupons = (TextView) rootView.findViewById(R.id.no_coupon_found);

        couponList = (RecyclerView) rootView.findViewById(R.id.coupon_list);
        // Fixed size tells the RecyclerView that changes to its items never change its own size,
        // so it can skip a full relayout.
        couponList.setHasFixedSize(true);
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));


    }

    private void initializeListeners() {

    }

    private void initializeAdapter() {
        // Turns the loading indicator on. Both callbacks turn it off again, so every finished
        // request, good or bad, ends the loading state.
        bus.post(new LoadProgressEvent(true));
        // The rand value is the current time in milliseconds, so each request URL is different
        // from the one before.
        String url = "https://api.foodshop.example/v1/coupon?rand=" + Helpers.getCurrentTimeInMilliseconds();
        // Stored coupons are cleared before the request goes out. If the request fails, nothing
        // from the previous load is put back.
        Helpers.removeCoupons();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed body, or a missing key in any entry, throws here. Entries stored
                    // before the failure stay stored, and no adapter is attached.
                    processListingCoupons(new JSONArray(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getContext() is null once the fragment has been detached, for example when
                    // the user leaves before the answer arrives; the toast is skipped then.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Error on fetching data!", Toast.LENGTH_LONG).show();
                }

                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));
                if (getContext() != null)
                    Toast.makeText(getContext(), "Error on fetching data!", Toast.LENGTH_LONG).show();
            }
        });
        // One retry; with a backoff multiplier of 1.0 the second attempt waits twice as long as
        // the first.
        request.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        // The shared App queue, on the application context so it does not hold a reference to
        // this fragment's activity.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Each element must be an object with the code, title and expiry keys, because getString
     * throws JSONException when one is missing. False is passed as the fourth argument for every
     * coupon.
     */
    private void processListingCoupons(JSONArray jsonArray) throws JSONException {
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject coupon = jsonArray.getJSONObject(i);
            Helpers.updateCoupons(coupon.getString(AppUtils.couponCode),
                    coupon.getString(AppUtils.couponTitle),
                    coupon.getString(AppUtils.couponExpireDate), false);

        }
        // The adapter is created only after every coupon has been stored. Passing this makes the
        // adapter's NotifyDataSetChanged calls come back to this fragment.
        couponAdapter = new CouponsAdapter(this, false);
        couponList.setAdapter(couponAdapter);

        // An empty array such as [] hides the list container and shows the no-coupons text. Any
        // non-empty array does the reverse.
        if(jsonArray.length() == 0) {
            noCoupons.setVisibility(View.VISIBLE);
            availableCoupons.setVisibility(View.GONE);
        } else {
            noCoupons.setVisibility(View.GONE);
            availableCoupons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity does not implement the interface. The exception
            // message names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only VIEW_ORDER_DETAILS_WITH_COUPON_FORM is forwarded to the host activity; every other
     * value is ignored.
     */
    @Override
    public void NotifyDataSetChanged(int value) {
        switch (value) {
            case AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM:
                mListener.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
                break;
            default:
                break;
        }
    }
}
