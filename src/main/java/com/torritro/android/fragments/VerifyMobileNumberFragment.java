/*
 * Checks the typed mobile number and posts it as a JSON body under the key "mobile" to the login
 * URL. postProfile is the shared POST path, also used by EditAccount. It raises the loading
 * indicator over the event bus and lowers it on every reply or error. A reply carrying a
 * customers_id is stored, and the listener is then told to go on to the given interaction. The
 * fragment's own listener comes from the host in onAttach and is cleared in onDetach.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.Validation;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the customer in by mobile number before checkout. The server answers with the customer
 * profile; storing it sets the user id, and checkout goes on to the delivery address.
 */
public class VerifyMobileNumberFragment extends Fragment {

    private static final String TAG = VerifyMobileNumberFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private EditText mobileNumber;

    public static VerifyMobileNumberFragment newInstance() {
        return new VerifyMobileNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.verify_mobile_number, container, false);
        mobileNumber = (EditText) v.findViewById(R.id.mobile_number);
        v.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid number only marks the field; nothing is sent until the number passes.
                if (!Validation.isValidPhoneNumber(mobileNumber, true)) {
                    mobileNumber.setError(AppUtils.invalid_mobile_number);
                } else {
                    // Trimmed so that spaces typed around the number are not sent.
                    signIn(mobileNumber.getText().toString().trim());
                }
            }
        });
        return v;
    }

    private void signIn(String mobile) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postProfile("https://api.shop.example/v1/customer/login", body, mListener, AppUtils.DELIVERY_ADDRESS);
    }

    /**
     * Posts a profile request. A reply with a customers_id is the customer's profile: it is stored,
     * which signs the customer in, and the screen goes on with the interaction. Anything else is a
     * refusal whose response text is shown. EditAccount saves the profile through it too.
     */
    static void postProfile(String url, JSONObject body, final OnFragmentInteractionListener listener,
                            final int interaction) {
        // Raised before the request is queued. Each branch below posts false, so the indicator
        // goes away on a profile, a refusal or a network error alike.
        App.getEventBus().post(new LoadProgressEvent(true));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        App.getEventBus().post(new LoadProgressEvent(false));
                        // isNull is true when customers_id is absent or JSON null, and both count
                        // as a refusal. A reply of {"response":"Blocked"} shows "Blocked"; a reply
                        // of {} shows AppUtils.invalid_request.
                        if (response.isNull(AppUtils.customers_id)) {
                            Toast.makeText(App.getContext(), response.optString(AppUtils.response, AppUtils.invalid_request), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stored before the listener runs, so the next screen already sees the
                        // user id set.
                        Helpers.updateAndStoreUser(response.toString());
                        // listener was captured when postProfile was called and is null if the
                        // caller was not attached then. The profile is still stored, but the
                        // screen does not move on.
                        if (listener != null) {
                            listener.onFragmentInteraction(interaction);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                App.getEventBus().post(new LoadProgressEvent(false));
                Toast.makeText(App.getContext(), AppUtils.invalid_request, Toast.LENGTH_SHORT).show();
            }
        });
        // Not cached, so every sign-in or save reaches the server.
        request.setShouldCache(false);
        // One retry after the first attempt. Volley adds timeout times multiplier before each
        // retry, so with 1.0 the retry waits twice Helpers.CONNECTION_TIMEOUT. For example, 10000
        // ms becomes 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        App.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time rather than after a
            // sign-in reply.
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
}
