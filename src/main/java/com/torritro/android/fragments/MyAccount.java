/*
 * Shows the signed-in customer's name, phone and email from the JSON stored by Helpers, or a
 * no-account message when that JSON is empty, and offers an edit icon. onCreateView inflates the
 * layout, looks up the views, then wires the icon and fills the fields, so the lookups have to
 * come first. The icon forwards EDIT_ACCOUNT to the host activity through
 * OnFragmentInteractionListener, which onAttach obtains and onDetach clears.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Fragment {

    private OnFragmentInteractionListener mListener;
    private static final String TAG = MyAccount.class.getSimpleName();
    private View v;
    private TextView name, email, phone, no_account;
    private LinearLayout acc_layout;
    private ImageView editAccount;

    // Required empty public constructor
    public MyAccount() {

    }

    public static MyAccount newInstance() {
        return new MyAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.my_account, container, false);
        initializeComponent();
        initializeListeners();
        return v;
    }

    private void initializeListeners() {
        editAccount.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // EDIT_ACCOUNT asks the hosting activity to show the account editor.
                        // mListener is null after onDetach, so a click after detaching would
                        // throw.
                        mListener.onFragmentInteraction(AppUtils.EDIT_ACCOUNT);
                    }
                }
        );
        try {
            // Helpers.getUserInformation must return a JSON object string, and an empty object
            // counts as no account. If any of the four fields is missing, getString throws, the
            // exception is only printed, and acc_layout is not made visible.
            JSONObject customerInfo = new JSONObject(Helpers.getUserInformation());
            if (customerInfo.length() == 0) {
                no_account.setVisibility(View.VISIBLE);
            }
            else {
                Log.v(TAG, customerInfo.toString());
                String firstName = customerInfo.getString(AppUtils.customers_firstname);
                String lastName = customerInfo.getString(AppUtils.customers_lastname);
                String phoneNumber = customerInfo.getString(AppUtils.customer_mobile);
                String emailAddress = customerInfo.getString(AppUtils.customers_email_address);

                // First and last name are joined by a single space.
                name.setText(firstName+" "+lastName);
                phone.setText(phoneNumber);
                email.setText(emailAddress);
                acc_layout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initializeComponent() {
        acc_layout = (LinearLayout) v.findViewById(R.id.acc_layout);
        no_account = (TextView) v.findViewById(R.id.no_account);
        name = (TextView) v.findViewById(R.id.name);
        email = (TextView) v.findViewById(R.id.email);
        phone = (TextView) v.findViewById(R.id.phone);
        // The edit icon uses the view id edit_cart_items in this layout.
        editAccount = (ImageView) v.findViewById(R.id.edit_cart_items);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming the activity.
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
