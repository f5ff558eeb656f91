/*
 * Fills four fields from the stored user JSON when the view is built, and checks them on Save in a
 * fixed order. When all checks pass, it posts a JSON body of the trimmed values through
 * VerifyMobileNumberFragment.postProfile to the update URL for the current user id. The listener
 * is taken from the host activity in onAttach and cleared in onDetach. It is passed to postProfile
 * with AppUtils.MY_ACCOUNT, so a successful reply both stores the profile and tells the host to
 * show that screen.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.Validation;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the profile MyAccount shows. The server answers the save with the updated profile, which
 * is stored, and MyAccount is shown again.
 */
public class EditAccount extends Fragment {

    private OnFragmentInteractionListener mListener;
    private EditText firstName, lastName, email, phone;

    public static EditAccount newInstance() {
        return new EditAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_account, container, false);
        firstName = (EditText) v.findViewById(R.id.first_name);
        lastName = (EditText) v.findViewById(R.id.last_name);
        email = (EditText) v.findViewById(R.id.email);
        phone = (EditText) v.findViewById(R.id.phone);
        try {
            // If the stored information is not valid JSON, the fields stay empty and the error is
            // only printed. optString returns an empty string for a missing key, so an absent
            // field shows blank.
            JSONObject profile = new JSONObject(Helpers.getUserInformation());
            firstName.setText(profile.optString(AppUtils.customers_firstname));
            lastName.setText(profile.optString(AppUtils.customers_lastname));
            email.setText(profile.optString(AppUtils.customers_email_address));
            phone.setText(profile.optString(AppUtils.customer_mobile));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        v.findViewById(R.id.save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, so each tap marks at most one problem. The
                // order is: a first name that is empty after trimming, then the email, then the
                // phone, and last whether a user id is stored. Last name is never checked and may
                // be sent empty.
                if (firstName.getText().toString().trim().length() == 0) {
                    firstName.setError(AppUtils.required);
                } else if (!Validation.isValidEmail(email, true)) {
                    email.setError(AppUtils.notValidEmail);
                } else if (!Validation.isValidPhoneNumber(phone, true)) {
                    phone.setError(AppUtils.invalid_mobile_number);
                } else if (Helpers.getUserId() == null) {
                    Toast.makeText(App.getContext(), "Please sign in first.", Toast.LENGTH_SHORT).show();
                } else {
                    save();
                }
            }
        });
        return v;
    }

    private void save() {
        JSONObject body = new JSONObject();
        try {
            body.put(AppUtils.customers_firstname, firstName.getText().toString().trim());
            body.put(AppUtils.customers_lastname, lastName.getText().toString().trim());
            body.put(AppUtils.customers_email_address, email.getText().toString().trim());
            body.put(AppUtils.customer_mobile, phone.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mListener is passed by value here. The reply therefore reaches the host captured at this
        // call even if onDetach has cleared the field since.
        VerifyMobileNumberFragment.postProfile("https://api.shop.example/v1/customer/update/" + Helpers.getUserId(),
                body, mListener, AppUtils.MY_ACCOUNT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time rather than on the
            // first save.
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
