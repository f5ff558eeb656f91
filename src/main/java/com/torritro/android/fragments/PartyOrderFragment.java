/*
 * Collects a party order through a form and posts it to the bulk-order endpoint as JSON.
 * onCreateView inflates the layout, binds the fields, then wires the listeners. The date and time
 * fields open picker dialogs that call back into onDateSet and onTimeSet, which write the chosen
 * text straight into those fields. The submit button reads all seven fields at click time, joins
 * the two name fields, and queues one POST on the app's shared Volley queue. The answer's status
 * flag decides between clearing the form with a thank-you toast and showing an error toast.
 */
package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.DatePickerListener;
import com.torritro.android.listeners.TimePickerListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picker listener interfaces so the dialogs created in initializeListener can hand
 * the chosen date and time back to this fragment.
 */
public class PartyOrderFragment extends Fragment implements DatePickerListener,TimePickerListener{

    private static final String TAG = PartyOrderFragment.class.getSimpleName();

    //Declaring View
    private View v;
    private EditText firstName;
    private EditText lastName;
    private EditText phone;
    private EditText email;
    private EditText occassion;
    private EditText dateValue;
    private EditText timeValue;
    private Button submitButton;


    public static PartyOrderFragment newInstance() {
        return new PartyOrderFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept in a field because initializeComponents looks up each input through it;
        // attachToRoot is false because the fragment manager adds the view itself.
        v = inflater.inflate(R.layout.party_order, container, false);

        initializeValues();
        // Components must be bound before initializeListener runs, since it sets listeners on
        // these fields and would hit null references otherwise.
        initializeComponents();
        initializeListener();

        return v;
    }

    private void initializeValues() {

    }

    private void initializeComponents() {
        firstName=(EditText)v.findViewById(R.id.first_name);
        lastName=(EditText)v.findViewById(R.id.last_name);
        phone=(EditText)v.findViewById(R.id.phone);
        email=(EditText)v.findViewById(R.id.email);
        occassion=(EditText)v.findViewById(R.id.occassion);
        dateValue=(EditText)v.findViewById(R.id.date_val);
        timeValue=(EditText)v.findViewById(R.id.time_val);
        submitButton=(Button)v.findViewById(R.id.submit_party_order);

    }

    private void initializeListener() {
        dateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment as the listener is what routes the picked date into
                // onDateSet; getChildFragmentManager ties the dialog's lifetime to this fragment
                // rather than to the activity.
                DialogFragment datePickerFragment=DatePickerFragment.newInstance(PartyOrderFragment.this);
                datePickerFragment.show(getChildFragmentManager(),"DatePicker");
            }
        });
        timeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePickerFragment=TimePickerFragment.newInstance(PartyOrderFragment.this);
                timePickerFragment.show(getChildFragmentManager(),"TimePicker");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean letSubmit=true;
                if(letSubmit){
                try {
                    /*POST REQUEST TO PLACE ORDER*/
                    String url="https://api.foodshop.example/v1/order/bulk-order";

                    // Every field is sent as its current text, so an empty field goes out as an
                    // empty string.
                    JSONObject jsonBody = new JSONObject();

                    // The name is the first name, one space, then the last name; with the last
                    // name left empty the value ends in a trailing space.
                    jsonBody.put(AppUtils.customer_name, firstName.getText().toString() + " " + lastName.getText().toString());
                    jsonBody.put(AppUtils.email_id, email.getText().toString());
                    jsonBody.put(AppUtils.mobile_no, phone.getText().toString());
                    jsonBody.put(AppUtils.event_name, occassion.getText().toString());
                    jsonBody.put(AppUtils.delivery_date, dateValue.getText().toString());
                    jsonBody.put(AppUtils.delivery_time, timeValue.getText().toString());


                    // Volley delivers both callbacks on the main thread, so they can touch the
                    // views directly.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A fragment left before the answer has no context for a toast.
                                    if (getContext() == null) return;
                                    try {

                                        // getBoolean throws if the status key is missing or not a
                                        // boolean, which lands in the catch below and shows the
                                        // error message.
                                        if (response.getBoolean(AppUtils.status)) {
                                            // Every field is cleared, date and time included,
                                            // which leaves the form ready for a new order only
                                            // after the server confirms this one.
                                            firstName.setText("");
                                            lastName.setText("");
                                            email.setText("");
                                            phone.setText("");
                                            occassion.setText("");
                                            dateValue.setText("");
                                            timeValue.setText("");
                                            Toast.makeText(getContext(),"Thank you for your order,We will contact you soon.",Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(),"Error on Submitting. Please try after some time.",Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getContext(),"Error on Submitting. Please try after some time.",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.v(TAG, "" + error);
                            if (getContext() == null) return;
                            Toast.makeText(getContext(),"Error on Submitting. Please try after some time.",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The answer is never stored in Volley's cache, so a later identical request
                    // still goes to the server.
                    request.setShouldCache(false);
                    // No retries: a POST resent on timeout could reach the server twice and place
                    // the same order more than once.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            Helpers.CONNECTION_TIMEOUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    ));
                    // Adding to the queue returns at once; the click handler ends here and the
                    // outcome arrives later through the listeners above.
                    App.getInstance().getRequestQueue().add(request);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                }
            }
        });

    }

    @Override
    public void onDateSet(String selectedDate) {
            // Called by the date picker with its text already formatted; the field keeps whatever
            // string it is given, and that string is what the submit handler sends as the delivery
            // date.
            dateValue.setText(selectedDate);
    }

    @Override
    public void onTimeSet(String selectedTime) {
            // Follows the same path as onDateSet, but for the delivery time field.
            timeValue.setText(selectedTime);
    }
}
