/*
 * Shows the customer's wallet history and point total. onCreateView binds the RecyclerView and
 * total label, attaches an empty WalletHistoryAdapter and posts LoadProgressEvent(true), then
 * requests the history for the stored user id. When the response status is true the adapter gets
 * the history array and the label gets the total; otherwise the adapter gets the response text as
 * an error message. The progress indicator is hidden after any response, even an unparseable one,
 * and after a network error.
 */
package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.WalletHistoryAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryFragment extends Fragment {

    private RecyclerView mWalletPointRecyclerView;
    private WalletHistoryAdapter walletAdapter;
    /**
     * Bus on which both the show and hide progress events are posted.
     */
    private EventBus bus = App.getEventBus().getDefault();
    private TextView mWalletPoint;
    private View v;

    public WalletHistoryFragment() {
    }

    public static WalletHistoryFragment newInstance() {
        return new WalletHistoryFragment();
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle onSavedInstanceState) {
        super.onCreateView(inflater, parent, onSavedInstanceState);
        v = inflater.inflate(R.layout.wallet_points_layout, parent, false);
        initializeComponents();
        // Order matters: views must be bound first, and the adapter must exist before
        // initializeWalletPoints, whose callback writes into it.
        initializeAdapters();
        initializeWalletPoints();
        return v;
    }

    private void initializeComponents() {
        mWalletPointRecyclerView = (RecyclerView) v.findViewById(R.id.wallet_point_recyclerview);
        mWalletPointRecyclerView.setHasFixedSize(true);
        mWalletPointRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mWalletPoint = (TextView) v.findViewById(R.id.wallet_point);
    }

    private void initializeAdapters() {
        walletAdapter = new WalletHistoryAdapter();
        mWalletPointRecyclerView.setAdapter(walletAdapter);
        // Progress is shown here and hidden in either request callback.
        bus.post(new LoadProgressEvent(true));
    }

    private void initializeWalletPoints() {
        // The timestamp parameter makes every URL unique so a stored response is not reused.
        String url = "https://api.foodshop.example/v1/cart/get-wallet-history?customer_id="
                + Helpers.getUserId() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();
        // With a null body this JsonObjectRequest constructor issues a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or false status is treated as failure, and then the response field
                    // is read as a string holding the message.
                    if (response.has(AppUtils.status) && response.getBoolean(AppUtils.status)) {
                        walletAdapter.setWalletHistory(response.getJSONObject(AppUtils.response).getJSONArray(AppUtils.history));
                        mWalletPoint.setText(response.getJSONObject(AppUtils.response).getString(AppUtils.total));
                    } else {
                        walletAdapter.setErrorMessage(response.getString(AppUtils.response));
                    }

                } catch (JSONException e) {
                    // A malformed payload is only printed; the progress indicator is still hidden
                    // below.
                    e.printStackTrace();
                }
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors leave the adapter in its initial state and only hide progress.
                bus.post(new LoadProgressEvent(false));
            }
        });
        // Uses the app-wide connection timeout with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(request);
    }

}
