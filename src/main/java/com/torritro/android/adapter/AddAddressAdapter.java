/*
 * Adapts a RecyclerView that always holds one item: a form for adding a customer address or
 * editing a stored one. Binding fills the fields from Helpers defaults and then from the edit
 * address Helpers holds as JSON, if any. That stored id decides on submit whether saveNewData
 * POSTs a new address or updateData POSTs to the update endpoint for that id. On success both
 * requests tell the host, through NotifyDataSetChangedListener, to show the address list, and they
 * clear the stored edit address. Each request ends the progress shown at submit with
 * LoadProgressEvent(false). Location text and coordinates live in adapter fields shared by the
 * view holder, the click handlers and setPlace, which the host calls with a picked place.
 */
package com.torritro.android.adapter;

import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.torritro.android.R;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.Validation;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.ViewHolder> {
    private static final long MIN_TIME_FOR_UPDATE = 10L;
    private static final float MIN_DISTANCE_FOR_UPDATE = 120000;
    private static final String TAG = AddAddressAdapter.class.getSimpleName();
    private final FragmentActivity activity;
    private final FragmentManager childFragmentManager;
    private final boolean isAddCurrentAddress;
    /**
     * Default EventBus; it gets LoadProgressEvent(true) when a submit starts and
     * LoadProgressEvent(false) when its request ends.
     */
    private EventBus bus;
    /**
     * Host callback, sent SHOW_AUTOCOMPLETE_LOCATION when the location field is tapped and
     * ORDER_SHOW_ADDRESS after a save.
     */
    private final NotifyDataSetChangedListener mListener;
    private SupportPlaceAutocompleteFragment autocompleteFragment;

    private ArrayAdapter<String> localitySuggestionAdapter;
    /**
     * Set each time a ViewHolder is built, so it refers to the latest holder's field and stays
     * null until the first one exists; onBindViewHolder and setPlace both use it.
     */
    private TextInputEditText locationInput;
    private Place place;
    private String ddd;
    /**
     * Both coordinates start from the stored values, or 0 when none are stored, and setPlace
     * replaces them.
     */
    private double latitude;
    private double longitude;

    public AddAddressAdapter(NotifyDataSetChangedListener mListener, FragmentActivity activity,
                             FragmentManager childFragmentManager, boolean isAddCurrentAddress) {
        App.getEventBus();
        bus = EventBus.getDefault();
        this.mListener = mListener;
        this.activity = activity;
        this.childFragmentManager = childFragmentManager;
        // Double.parseDouble turns the stored text "12.97" into 12.97, and throws
        // NumberFormatException for stored text that is not a number.
        latitude = Helpers.getLatitude() != null ? Double.parseDouble(Helpers.getLatitude()) : 0;
        longitude = Helpers.getLongitude() != null ? Double.parseDouble(Helpers.getLongitude()) : 0;
        // When true, the location field is read-only and filled from the stored user location, and
        // updateData sends the stored coordinates.
        this.isAddCurrentAddress = isAddCurrentAddress;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.add_address, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // City, pin code and phone get stored defaults first, so the edit address below overwrites
        // only the keys it has.
        holder.inputCity.setText(Helpers.getCity());
        // Only outside current-address mode does tapping the location field ask the host for a
        // picker; in that mode the field shows the stored location in DarkViolet and cannot be
        // edited.
        if (!isAddCurrentAddress) {
            locationInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets the host open its place picker.
                    mListener.NotifyDataSetChanged(AppUtils.SHOW_AUTOCOMPLETE_LOCATION);
                }
            });
        } else {
            locationInput.setText(Helpers.getUserLocation());
            locationInput.setTextColor(App.getContext().getResources().getColor(R.color.DarkViolet));
            locationInput.setEnabled(false);
        }
        holder.inputPinCode.setText(Helpers.getUserPinCode());
        holder.inputPhone.setText(Helpers.getPhoneNumber());

        // -1 marks a new address; any id read from the stored JSON sends the submit to updateData
        // instead.
        int editAddressId = -1;
        try {
            // Parsing throws when no edit address is stored or the text is not JSON; the catch
            // leaves editAddressId at -1 and the form unfilled beyond the defaults above.
            JSONObject jsonObject = new JSONObject(Helpers.getEditAddress());
            if (jsonObject != null) {
                // An id that is present but not numeric makes getInt throw, so editAddressId stays
                // -1 and none of the later fields are filled.
                if (jsonObject.has(AppUtils.id)) editAddressId = jsonObject.getInt(AppUtils.id);
                if (jsonObject.has(AppUtils.address_type))
                    holder.nameInput.setText(jsonObject.getString(AppUtils.address_type));
                if (jsonObject.has(AppUtils.customer_name))
                    holder.inputCustomerFirstName.setText(jsonObject.getString(AppUtils
                            .customer_name));
                if (jsonObject.has(AppUtils.customer_address))
                    holder.addressInput.setText(jsonObject.getString(AppUtils.customer_address));
                if (jsonObject.has(AppUtils.location) && jsonObject.getString(AppUtils.location) !=
                        null)
                    locationInput.setText(jsonObject.getString(AppUtils.location));
                if (jsonObject.has(AppUtils.customer_city))
                    holder.inputCity.setText(jsonObject.getString(AppUtils.customer_city));
                // The phone uses the key customer_mobille here, the same name the request bodies
                // send.
                if (jsonObject.has(AppUtils.customer_mobille))
                    holder.inputPhone.setText(jsonObject.getString(AppUtils.customer_mobille));
                if (jsonObject.has(AppUtils.customer_pincode))
                    holder.inputPinCode.setText(jsonObject.getString(AppUtils.customer_pincode));
                if (jsonObject.has(AppUtils.customer_landmark))
                    holder.inputLandmark.setText(jsonObject.getString(AppUtils.customer_landmark));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Captured as final so the click listener keeps the id read at bind time; a later change
        // to the stored edit address takes effect only after a rebind.
        final int finalEditAddressId = editAddressId;
        holder.addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = null;
                boolean valid;
                // valid starts true and turns false on the first failed check, so focusView
                // ends up on the first invalid field in form order while every invalid field still
                // gets its error.
                valid = true;

                // The order of the checks decides focus. With city and landmark both empty, both
                // fields get AppUtils.required and focus lands on city.
                if (locationInput.length() == 0) {
                    if (valid) {
                        focusView = locationInput;
                        valid = false;
                    }
                    locationInput.setError(AppUtils.required);
                }
                if (holder.nameInput.length() == 0) {
                    if (valid) {
                        focusView = holder.nameInput;
                        valid = false;
                    }
                    holder.nameInput.setError(AppUtils.required);
                }
                if (holder.inputCustomerFirstName.length() == 0) {
                    if (valid) {
                        focusView = holder.inputCustomerFirstName;
                        valid = false;
                    }
                    holder.inputCustomerFirstName.setError(AppUtils.required);
                }
                if (holder.addressInput.length() == 0) {
                    if (valid) {
                        focusView = holder.addressInput;
                        valid = false;
                    }
                    holder.addressInput.setError(AppUtils.required);
                }
                if (holder.inputCity.length() == 0) {
                    if (valid) {
                        focusView = holder.inputCity;
                        valid = false;
                    }
                    holder.inputCity.setError(AppUtils.required);
                }
                if (holder.inputPhone.length() == 0) {
                    if (valid) {
                        focusView = holder.inputPhone;
                        valid = false;
                    }
                    holder.inputPhone.setError(AppUtils.required);
                } else if (!Validation.isValidPhoneNumber(holder.inputPhone, true)) {
                    if (valid) {
                        focusView = holder.inputPhone;
                        valid = false;
                    }
                    holder.inputPhone.setError(AppUtils.notValidMobile);
                }
                if (holder.inputPinCode.length() == 0) {
                    if (valid) {
                        focusView = holder.inputPinCode;
                        valid = false;
                    }
                    holder.inputPinCode.setError(AppUtils.required);
                }
                if (holder.inputLandmark.length() == 0) {
                    if (valid) {
                        focusView = holder.inputLandmark;
                        valid = false;
                    }
                    holder.inputLandmark.setError(AppUtils.required);
                }
                if (valid) {
                    // Progress is shown before the request is queued; each reply and error path of
                    // both requests posts the false event that hides it.
                    bus.post(new LoadProgressEvent(true));
                    // Now you can update the data
                    if (finalEditAddressId == -1) saveNewData(holder);
                    else updateData(holder, finalEditAddressId);
                } else if (focusView != null) {
                    focusView.requestFocus();
                }
            }
        });
    }

    private void updateAutoSuggestion(List<String> list, AutoCompleteTextView textView) {
        localitySuggestionAdapter = new ArrayAdapter<String>(textView.getContext(),
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, list);
        textView.setAdapter(localitySuggestionAdapter);
    }

    /**
     * POSTs the form to the update endpoint with idToSave in the path. Success is a JSON array
     * reply, which shows the list and clears the stored edit address. A JSON object whose status
     * is false shows its response text as a toast. An object with a true status or with no status,
     * and any non-JSON value, only ends the progress.
     */
    private void updateData(final ViewHolder holder, final int idToSave) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/v2/customer-address" + "/update-address" + "/" + idToSave + "?rand=" + Helpers
                        .getCurrentTimeInMilliseconds(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // nextValue reads just the first JSON value, which tells an array from
                            // an object; text that cannot be parsed throws into the catch.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray) {
                                mListener.NotifyDataSetChanged(AppUtils.ORDER_SHOW_ADDRESS);
                                Helpers.removeEditAddress();
                            } else if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has(AppUtils.status)) {
                                    if (!jsonObject.getBoolean(AppUtils.status)) {
                                        Toast.makeText(App.getContext(), jsonObject.getString
                                                (AppUtils.response), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The catch does not return, so a parse failure still reaches the
                            // progress event below.
                            Toast.makeText(App.getContext(), "Error on saving data. Please try " +
                                    "after some time", Toast.LENGTH_LONG).show();
                        }
                        // Runs after every branch and after the catch, so the progress ends
                        // whatever the reply was.
                        bus.post(new LoadProgressEvent(false));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, and timeouts after the one retry, land here.
                Log.v(TAG, "" + error);
                if (error.networkResponse != null) {
                    Log.v(TAG, "Try Again!!! " + error.networkResponse);
                }
                bus.post(new LoadProgressEvent(false));
                Toast.makeText(App.getContext(), "Error on getting Response. Please Try Again.",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // A form content type makes Volley encode getParams as UTF-8 key=value pairs.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", Helpers.getUserId());
                params.put("address_type", holder.nameInput.getText().toString());
                params.put("customer_name", holder.inputCustomerFirstName.getText().toString());
                params.put("customer_address", holder.addressInput.getText().toString());
                params.put("customer_landmark", holder.inputLandmark.getText().toString());
                params.put("customer_pincode", holder.inputPinCode.getText().toString());
                params.put("customer_city", holder.inputCity.getText().toString());
                params.put("customer_mobille", holder.inputPhone.getText().toString());
                // For a current-address entry the stored coordinates and location are sent, each
                // only when stored, so the address keeps its own otherwise; else the adapter
                // fields, which setPlace may have changed, are sent.
                if (!isAddCurrentAddress) {
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("location", locationInput.getText().toString());
                } else {
                    if (Helpers.getLatitude() != null) params.put("latitude", Helpers.getLatitude());
                    if (Helpers.getLongitude() != null) params.put("longitude", Helpers.getLongitude());
                    if (Helpers.getUserLocation() != null) params.put("location", Helpers.getUserLocation());
                }
                return params;
            }
        };
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        // The reply is not kept in Volley's cache.
        stringRequest.setShouldCache(false);
        // One retry; with multiplier 1.0 the retry waits twice as long as the first try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs the form to the address collection endpoint, and the reply must be a JSON object.
     * {"status":false,"response":"X"} shows X as a toast, while {"status":true} or an object with
     * no status shows the list and clears the stored edit address. A reply that is not an object
     * throws and shows the error toast.
     */
    private void saveNewData(final ViewHolder holder) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/v2/customer-address"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has(AppUtils.status)) {
                        if (!jsonObject.getBoolean(AppUtils.status)) {
                            Toast.makeText(App.getContext(), jsonObject.getString(AppUtils.response)
                                    , Toast.LENGTH_LONG).show();
                        } else {
                            mListener.NotifyDataSetChanged(AppUtils.ORDER_SHOW_ADDRESS);
                            Helpers.removeEditAddress();
                        }
                    } else {
                        mListener.NotifyDataSetChanged(AppUtils.ORDER_SHOW_ADDRESS);
                        Helpers.removeEditAddress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(App.getContext(), "Error on saving data. Please try after some " +
                            "time", Toast.LENGTH_LONG).show();
                }
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                if (error.networkResponse != null) {
                    Log.v(TAG, "Try Again!!! " + error.networkResponse);
                }
                bus.post(new LoadProgressEvent(false));
                Toast.makeText(App.getContext(), "Error on getting Response. Please Try Again.",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", Helpers.getUserId());
                params.put("address_type", holder.nameInput.getText().toString());
                params.put("customer_name", holder.inputCustomerFirstName.getText().toString());
                params.put("customer_address", holder.addressInput.getText().toString());
                params.put("customer_landmark", holder.inputLandmark.getText().toString());
                params.put("customer_pincode", holder.inputPinCode.getText().toString());
                params.put("customer_city", holder.inputCity.getText().toString());
                params.put("customer_mobille", holder.inputPhone.getText().toString());
                // Unlike updateData, this always sends the adapter's location text and
                // coordinates, whatever isAddCurrentAddress is.
                params.put("location", locationInput.getText().toString());
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                return params;
            }
        };
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        stringRequest.setShouldCache(false);
        // Same single-retry policy as updateData.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        // The form is the only row.
        return 1;
    }

    /**
     * A picked place sets both coordinates and writes its name into the location field. null
     * resets the coordinates to 0 and leaves the location text as it was. A holder must already
     * exist, because locationInput is used.
     */
    public void setPlace(Place place) {
        this.place = place;
        if(place != null) {
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            locationInput.setText(place.getName());
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    /**
     * Holds the field references of one inflated add_address form; the submit handler and the
     * request bodies read the fields through it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextInputEditText nameInput;
        public EditText addressInput;
        public EditText inputCity;
        public EditText inputPhone;
        public EditText inputPinCode;
        public EditText inputLandmark;
        public EditText inputCustomerFirstName;
        public EditText inputCustomerLastName;
        public Button addAddress;
        public LinearLayout address_layout;

        public ViewHolder(final View itemView) {
            super(itemView);
            nameInput = (TextInputEditText) itemView.findViewById(R.id.input_name);
            addressInput = (EditText) itemView.findViewById(R.id.input_address);
            // The location field lives on the adapter, shared with the click and request code
            locationInput = (TextInputEditText) itemView.findViewById(R.id.input_location);
            inputCity = (EditText) itemView.findViewById(R.id.input_city);
            inputPhone = (EditText) itemView.findViewById(R.id.input_phone);
            inputPinCode = (EditText) itemView.findViewById(R.id.input_pincode);
            inputLandmark = (EditText) itemView.findViewById(R.id.input_landmark);
            addAddress = (Button) itemView.findViewById(R.id.add_address_button);
            inputCustomerFirstName = (EditText) itemView.findViewById(R.id
                    .input_customer_first_name);
            address_layout = (LinearLayout) itemView.findViewById(R.id.address_layout);
        }
    }
}
