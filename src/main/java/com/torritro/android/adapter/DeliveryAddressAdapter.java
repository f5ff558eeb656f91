/*
 * Drives a checkout list in which row 0 is a shipment form (delivery or pickup, now or later,
 * outlet, date and time slot), row 1 offers to save the user's current location, the middle rows
 * show saved addresses from the server response and the last row is an add button. Each choice
 * made in the form or the address rows is written to Helpers as soon as it changes. validate()
 * later reads those Helpers values together with the form widgets. Those widgets are adapter
 * fields assigned only when the shipment row's holder is created, so validate() and
 * generateTimingArrayList need that row to exist first. Choosing pickup sets isPickUpSelected,
 * which shrinks getItemCount to just the shipment row.
 */
package com.torritro.android.adapter;

import android.app.DatePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torritro.android.R;
import com.torritro.android.events.UpdateFragment;
import com.torritro.android.fragments.CheckoutFragment;
import com.torritro.android.fragments.DatePickerFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.Validation;
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.listeners.DatePickerListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Rows are placed by position, not by data. With three addresses the count is 6: position 0 is
 * shipment, 1 is current address, 2 to 4 are addresses 0 to 2, and 5 is the add button. With none
 * the count is 4 and position 2 holds the no-address message.
 */
public class DeliveryAddressAdapter extends RecyclerView.Adapter<DeliveryAddressAdapter.ViewHolder> {

    /**
     * The view type values only need to be distinct, because onCreateViewHolder, getItemViewType
     * and the ViewHolder constructor all compare against them.
     */
    private static final int TYPE_SHIPMENT = 5;
    private static final int TYPE_NO_ADDRESS = 3;
    private static final String TAG = DeliveryAddressAdapter.class.getSimpleName();
    /**
     * Invoked when the edit icon of an address or the plus button is tapped.
     */
    private final AdapterCallBack callBack;

    private EventBus bus;
    /**
     * Server list of saved addresses; the row at position p shows the entry at index p - 2.
     */
    private final JSONArray address;
    /**
     * Never below 1, so an empty list still reserves one row for the no-address message.
     */
    private final int address_length;
    private int TYPE_ADDRESS = 1;
    private int TYPE_ADD_ADDRESS = 2;
    private int TYPE_ADD_CURRENT_ADDRESS = 4;
    /**
     * Set by the shipment spinner listener; while true, getItemCount returns 1.
     */
    private boolean isPickUpSelected = false;
    /**
     * Assigned by the shipment row's ViewHolder and null until then; validate() reads both fields
     * in pickup mode.
     */
    public EditText customer_name = null;
    public EditText customer_mail = null;
    Iterator<String> outletKeys;
    private final JSONObject outlets;
    /**
     * One entry per weekday, Sunday first, each an array of objects holding start and end values.
     */
    private final JSONArray timings;
    private final int noOfPossiblePreOrderDays;
    private final FragmentManager fM;
    /**
     * Outlet display values in the order of outlets.keys(), backing the outlet spinner.
     */
    ArrayList outletArrayList;
    /**
     * Replaced by a new list on each generateTimingArrayList call.
     */
    List<String> defaultJsonTiming = new ArrayList<String>();
    private final boolean mPreOrderStatus;
    /**
     * deliveryLabel holds the text last picked on the delivery spinner and is null until that
     * first selection.
     */
    private String deliveryLabel, shipmentLabel;
    /**
     * Holds the chosen date as dd-MM-yyyy; validate() and generateTimingArrayList read it.
     */
    public TextView datepick;
    public Spinner timepick;
    private DateFormat dateFormatter;
    private DatePickerDialog startDatePickerDialog;
    String pickdate;
    public Spinner outlet,shipment,delivery;
    String outletarry[];
    public LinearLayout shipmentlayout,delivernow,deliverylater,pagetitle_layout,shipmentupdate;
    public RelativeLayout container_relativelayout;

    /**
     * Reads the address, preOrderStatus, noOfDays, timings and outlets keys from the response;
     * org.json getters throw JSONException when a key is absent, so construction fails as a whole.
     */
    public DeliveryAddressAdapter(AdapterCallBack callBack, JSONObject responseFromServer, FragmentManager childFragmentManager) throws JSONException {
        App.getEventBus();
        bus = EventBus.getDefault();
        fM = childFragmentManager;
        address = responseFromServer.getJSONArray(AppUtils.address);
        mPreOrderStatus = responseFromServer.getBoolean("preOrderStatus");
        // noOfDays arrives as text and is parsed as a double and then truncated, so "3.0" gives 3
        // and "2.9" gives 2.
        noOfPossiblePreOrderDays = (int) Double.parseDouble(responseFromServer.getString("noOfDays"));
        timings = responseFromServer.getJSONArray("timings");

        outlets = responseFromServer.getJSONObject("outlets");
        outletKeys = outlets.keys();
        outletArrayList = new ArrayList();
        // The first outlet key is stored as the default outlet, matching the spinner's initial
        // item at position 0.
        int i = 0;
        while (outletKeys.hasNext()) {
            String key = outletKeys.next();
            if (i == 0)
                Helpers.updateOutletDetails(key);
            outletArrayList.add(outlets.getString(key));
            i++;
        }
        this.callBack = callBack;
        // An empty list still counts as 1 so the no-address row fits between the fixed rows.
        if (address.length() == 0)
            address_length = 1;
        else
            address_length = address.length();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SHIPMENT) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shipment_details, parent, false), viewType);
        } else if (viewType == TYPE_NO_ADDRESS) {
            // The no-address row uses the platform single-text layout; its holder reads
            // android.R.id.text1.
            View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_ADDRESS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_address, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_ADD_ADDRESS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_button, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == TYPE_ADD_CURRENT_ADDRESS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_current_address, parent, false);
            return new ViewHolder(v, viewType);
        }
        // Any view type not listed above is rejected instead of returning a holder with no views.
        throw new RuntimeException("There is no view related to the ViewType" + viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // The shipment row is fully wired in its ViewHolder constructor, so rebinding it leaves
        // its widgets and listeners untouched.
        if (isPositionShipmentDetails(position)) {
            //Do nothing

        } else if (isPositionNoAddress(position)) {
            holder.noAddress.setText("No Address is Added. Please add a address by clicking the plus button below.");
        } else if (isPositionAddress(position)) {

            try {
                // Address rows start at position 2, hence the offset.
                final JSONObject aAddress = address.getJSONObject(position - 2);
                Log.v(TAG, aAddress.toString());
                // A missing serviceable or id key throws here, and the catch below skips the rest
                // of the binding for this row.
                final boolean serviceable = aAddress.getBoolean("serviceable");
                if (!serviceable) {
                    holder.notServiceable.setVisibility(View.VISIBLE);
                } else {
                    holder.notServiceable.setVisibility(View.GONE);
                }
                // The callback runs first, then the tapped address is stored as JSON for editing.
                holder.edit_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.onMethodCallback();
                        Helpers.storeEditAddress(aAddress.toString());
                    }
                });

                final int addressId = aAddress.getInt("id");
                // Reset to inactive first because holders are recycled; without it a reused row
                // could keep the active radio of another address.
                holder.addressSelection.setImageResource(R.drawable.radio_button_bg);
                // -1 means no address has been chosen yet.
                if (Helpers.getSelectAddress() != -1) {
                    if (aAddress.getInt("id") == Helpers.getSelectAddress()) {
                        holder.addressSelection.setImageResource(R.drawable.radio_button_active);
                    }
                } else {
                    // nothing selected yet: pick the first address if it is serviceable
                    if (position == 2 && serviceable) {
                        // Only position 2 is ever auto-selected, so if the first address is not
                        // serviceable nothing is chosen until the user taps one. Once an id is
                        // stored, later binds take the branch above.
                        Helpers.updateAndStoreAddress(addressId);
                        Helpers.updateAndDeliveryAddress(aAddress.toString());
                        holder.addressSelection.setImageResource(R.drawable.radio_button_active);
                    }
                }
                holder.addressName.setText((aAddress.getString("address_type")));
                // Landmark, address, city and pincode are shown on four lines.
                holder.addressContent.setText(aAddress.getString("customer_landmark") + "\n" + aAddress.getString("customer_address")
                        + "\n" + aAddress.getString("customer_city") + "\n" + aAddress.getString("customer_pincode"));
                holder.addressContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a serviceable address stores it and rebinds every row, so the
                        // radio on the previous choice resets through the step above.
                        if (serviceable) {
                            Helpers.updateAndDeliveryAddress(aAddress.toString());
                            Helpers.updateAndStoreAddress(addressId);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(App.getContext(), "Not a serviceable location!!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isPositionAddAddress(position)) {
            // add address button
            holder.addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onMethodCallback();
                }
            });
        } else if (isPosititionAddCurrentAddress(position)) {
            // When no location is known the card's visibility is left as the layout sets it.
            if (Helpers.getUserLocation() != null) {
                holder.currentAddressLayout.setVisibility(View.VISIBLE);
                String addCurrentAddress = "Add " + Helpers.getUserLocation() + " as Address";
                holder.currentAddressInput.setText(addCurrentAddress);
                holder.currentAddressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts a fragment switch event to open CheckoutFragment for adding an
                        // address.
                        bus.post(new UpdateFragment(CheckoutFragment.newInstance("addAddress", true),
                                CheckoutFragment.class.getSimpleName(), true));
                    }
                });
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The no-address check comes before the address check, and isPositionAddress excludes the
        // last position, so each position maps to one type.
        if (isPositionShipmentDetails(position)) {
            return TYPE_SHIPMENT;
        } else if (isPositionNoAddress(position)) {
            return TYPE_NO_ADDRESS;
        } else if (isPositionAddress(position)) {

            return TYPE_ADDRESS;
        } else if (isPosititionAddCurrentAddress(position)) {
            return TYPE_ADD_CURRENT_ADDRESS;
        } else if (isPositionAddAddress(position)) {
            return TYPE_ADD_ADDRESS;
        }
        throw new RuntimeException("There is no view related to the ViewType" + position);


    }

    private boolean isPositionShipmentDetails(int position) {
        return position == 0;
    }

    private boolean isPositionNoAddress(int position) {
        // True only for position 2 of an empty list, where count 4 places the add button at
        // position 3.
        return address.length() == 0 && position == 2;
    }

    private boolean isPosititionAddCurrentAddress(int position) {
        return position == 1;
    }

    private boolean isPositionAddAddress(int position) {
        // Depends on getItemCount, so the last position moves when the address count or pickup
        // mode changes.
        return position == getItemCount() - 1;
    }

    private boolean isPositionAddress(int position) {
        // Covers positions 2 up to count - 2 when at least one address exists.
        return address.length() > 0 && position > 1 && position != getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Pickup mode shows only the shipment form; otherwise it adds the shipment,
        // current-address and add-button rows to the address rows.
        return isPickUpSelected ? 1 : address_length + 3;

    }

    /**
     * Each check runs even after an earlier one fails, so every invalid field gets its error
     * marker at once.
     */
    public boolean validate() {
        boolean validate = true;
        switch (Helpers.getShipmentType()) {
            case "P":
                // Name and mail are stored before they are checked, so even empty or invalid text
                // is saved.
                Helpers.updateUsername_Shipment(customer_name.getText().toString());
                Helpers.updateUsermail_Shipment(customer_mail.getText().toString());
                if (customer_name.getText().toString().length() == 0) {
                    customer_name.setError(AppUtils.required);
                    validate = false;
                }
                if (customer_mail.getText().toString().length() == 0) {
                    customer_mail.setError(AppUtils.required);
                    validate = false;
                } else if (!Validation.isValidEmail(customer_mail, true)) {
                    customer_mail.setError(AppUtils.invalid_email);
                    validate = false;
                }
                break;
            case "D":
                // Matches the text stored by the delivery spinner, which offers only Now and
                // Later.
                switch (Helpers.getDeliveryType()) {
                    case "Now":
                        if (Helpers.getSelectAddress() == -1) {
                            Toast.makeText(App.getContext(), "Please select a valid address", Toast.LENGTH_LONG).show();
                            validate = false;
                        }
                        break;
                    case "Later":
                        String delivertDate= datepick.getText().toString();
                        if (delivertDate.length() == 0) {
                            datepick.setError(AppUtils.required);
                            validate = false;
                        }
                        if (Helpers.getSelectAddress() == -1) {
                            Toast.makeText(App.getContext(), "Please select a valid address", Toast.LENGTH_LONG).show();
                            validate = false;
                        }

                        break;
                    // A delivery type other than Now or Later, including one never stored, fails
                    // validation.
                    default:
                        validate = false;
                }
                break;
            default:
                // A shipment type other than P or D fails validation.
                validate = false;
        }
        return validate;
    }

    /**
     * Inner, not static, so its constructor can assign the adapter's form fields and call
     * notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView addressName;

        public TextView addressContent, currentAddressInput;
        public ImageView edit_address;
        public ImageView addressSelection;
        public ImageView addAddress;
        public LinearLayout addressContainer;
        public TextView noAddress;
        public RelativeLayout notServiceable;
        public CardView currentAddressLayout;
        private TextView chooseDeliveryAddressHint;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_NO_ADDRESS) {
                noAddress = (TextView) itemView.findViewById(android.R.id.text1);
            } else if (viewType == TYPE_ADDRESS) {
                addressName = (TextView) itemView.findViewById(R.id.address_name);
                addressContent = (TextView) itemView.findViewById(R.id.address);
                addressSelection = (ImageView) itemView.findViewById(R.id.address_selection);
                edit_address = (ImageView) itemView.findViewById(R.id.edit_address);
                addressContainer = (LinearLayout) itemView.findViewById(R.id.address_container);
                notServiceable = (RelativeLayout) itemView.findViewById(R.id.not_serviceable);
            } else if (viewType == TYPE_ADD_ADDRESS) {
                addAddress = (ImageView) itemView.findViewById(R.id.plus_button);
            } else if (viewType == TYPE_ADD_CURRENT_ADDRESS) {
                currentAddressLayout = (CardView) itemView.findViewById(R.id.add_current_address_layout);
                currentAddressInput = (TextView) itemView.findViewById(R.id.add_current_address_input);

            } else if (viewType == TYPE_SHIPMENT) {
                // The listeners below rely on these positions: index 1 of the shipment spinner
                // means pickup, and the delivery texts are the values validate() switches on.
                String shipmentarray[] = new String[]{"Delivery", "Pickup"}, deliveryarray[] = new String[]{"Now", "Later"};
                customer_name = (EditText) itemView.findViewById(R.id.customer_name);
                customer_mail = (EditText) itemView.findViewById(R.id.email);
                timepick = (Spinner) itemView.findViewById(R.id.time_pick);
                datepick = (TextView) itemView.findViewById(R.id.date_pick);
                shipmentupdate = (LinearLayout) itemView.findViewById(R.id.shipment_layout_update);
                shipmentlayout = (LinearLayout) itemView.findViewById(R.id.pickup_shipment_layout);
                delivernow = (LinearLayout) itemView.findViewById(R.id.delivery_type_now);
                deliverylater = (LinearLayout) itemView.findViewById(R.id.delivery_today_layout);
                pagetitle_layout = (LinearLayout) itemView.findViewById(R.id.page_title_layout);
                chooseDeliveryAddressHint = (TextView) itemView.findViewById(R.id.choose_delivery_address);
                shipment = (Spinner) itemView.findViewById(R.id.shipment_spinner);
                delivery = (Spinner) itemView.findViewById(R.id.delivery_spinner);
                outlet = (Spinner) itemView.findViewById(R.id.outlet_spinner);
                ArrayAdapter shipmnentadapter = new ArrayAdapter(
                        itemView.getContext(), R.layout.spinner_item, shipmentarray);
                ArrayAdapter deliveryadapter = new ArrayAdapter(
                        itemView.getContext(), R.layout.spinner_item, deliveryarray);
                ArrayAdapter outletadapter = new ArrayAdapter(
                        itemView.getContext(), R.layout.spinner_item, outletArrayList);
                container_relativelayout=(RelativeLayout)itemView.findViewById(R.id.container);

                shipment.setAdapter(shipmnentadapter);
                delivery.setAdapter(deliveryadapter);
                outlet.setAdapter(outletadapter);
                // Defaults are today's date, that date stored as the later delivery date, and
                // shipment type D. The date must be set before the timing call below, which reads
                // datepick.
                datepick.setText(Helpers.getCurrentTimeInAFormat("dd-MM-yyyy"));
                Helpers.udpdateLaterDeliveryDate(datepick.getText().toString());
                Helpers.updateAndStoreShipmentType("D");
                datepick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps the text shown before the picker opens.
                        pickdate = datepick.getText().toString();
                        DialogFragment datepickerFragment = DatePickerFragment.newInstance(new DatePickerListener() {
                            @Override
                            public void onDateSet(String selectedDate) {
                                datepick.setText(selectedDate);
                                Helpers.udpdateLaterDeliveryDate(selectedDate);
                                // Turns the chosen date into a weekday, where Calendar uses 1 for
                                // Sunday to 7 for Saturday. A Monday gives 2 and loads timings
                                // index 1.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(Helpers.getMillisecondFromDateFormat(selectedDate,
                                        "dd-MM-yyyy"));
                                generateTimingArrayList(timepick, calendar.get(Calendar.DAY_OF_WEEK));
                            }
                        });
                        datepickerFragment.show(fM, "DatePicker");
                    }
                });
                // Fills the time spinner for today's weekday before the user picks anything.
                generateTimingArrayList(timepick, Helpers.getDayOfWeek(Helpers.getCurrentTimeInMilliseconds()));
                // default set
                shipmentlayout.setVisibility(View.GONE);
                delivernow.setVisibility(View.VISIBLE);
                shipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String shipmentType;
                        // Position 1 is Pickup; any other position counts as delivery.
                        if (position == 1)
                            shipmentType = "P";
                        else shipmentType = "D";
                        Helpers.updateAndStoreShipmentType(shipmentType);
                        Log.d(TAG,shipment.getSelectedItem().toString());
                        shipmentLabel = parent.getItemAtPosition(position).toString();
                        if(position==0) {
                            chooseDeliveryAddressHint.setVisibility(View.VISIBLE);
                            isPickUpSelected = false;
                            shipmentlayout.setVisibility(View.GONE);
                            delivernow.setVisibility(View.VISIBLE);
                            // deliveryLabel is set by the delivery spinner. While it is still null,
                            // the later-delivery layout is left as it is.
                            if (deliveryLabel != null && deliveryLabel.equals("Now"))
                                deliverylater.setVisibility(View.GONE);
                            else if (deliveryLabel != null && deliveryLabel.equals("Later"))
                                deliverylater.setVisibility(View.VISIBLE);
                        }
                        else if(position==1)
                        {
                            chooseDeliveryAddressHint.setVisibility(View.GONE);
                            // Pickup hides every delivery layout; with isPickUpSelected true, the
                            // rebind below cuts the list to the shipment row.
                            isPickUpSelected = true;
                            deliverylater.setVisibility(View.GONE);
                            shipmentlayout.setVisibility(View.VISIBLE);
                            delivernow.setVisibility(View.GONE);
                        }
                        // Needed because the item count and row types change with the shipment
                        // choice.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores Now or Later, which validate() later switches on.
                        Helpers.updateDeliveryType(delivery.getSelectedItem().toString());
                        Log.d(TAG,delivery.getSelectedItem().toString());
                        deliveryLabel = parent.getItemAtPosition(position).toString();
                        // Position 0 hides the later layout and shows the now layout; position 1
                        // only shows the later layout and leaves the now layout visible.
                        if (position == 0) {
                            deliverylater.setVisibility(View.GONE);
                            delivernow.setVisibility(View.VISIBLE);

                        } else if (position == 1) {
                            deliverylater.setVisibility(View.VISIBLE);

                        }
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                outlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Finds the outlet key by its display text. Each key whose value matches
                        // is passed to Helpers in iteration order, so among duplicate names the
                        // last matching key is passed last.
                        String selectedOutlet=outlet.getSelectedItem().toString();
                        Iterator<String> outletKeys = outlets.keys();
                        Log.d(TAG,outlet.getSelectedItem().toString());
                        while(outletKeys.hasNext()) {
                            String key = outletKeys.next();
                            try {
                                if(selectedOutlet.equals(outlets.getString(key)))
                                    Helpers.updateOutletDetails(key);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            }
                            Log.d(TAG,outlet.getSelectedItem().toString());
                        }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                timepick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the displayed hh:mm a text of the chosen slot.
                        Helpers.udpdateLaterDeliveryTime(timepick.getSelectedItem().toString());
                        Log.d(TAG,timepick.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }

    }

    /**
     * Builds the time-slot list for one weekday and installs it on the given spinner. Each start
     * and end pair yields slots in 30-minute steps with the end included, so a pair 60 minutes
     * apart gives three entries. When the date in datepick is the current date, only slots above
     * now plus two hours are kept.
     */
    public void generateTimingArrayList(Spinner selectedSpinner, int dayOfTheWeek) {
        defaultJsonTiming = new ArrayList<String>();
            try {
                // you always get the (dayOfTheWeek-1) as the 0 position is Sunday
                JSONArray selectedTiming = timings.getJSONArray(dayOfTheWeek - 1);
                for (int i = 0; i < selectedTiming.length(); i++) {
                    long startTime = selectedTiming.getJSONObject(i).getLong("start");
                    long endTime = selectedTiming.getJSONObject(i).getLong("end");
                    long startTimeValue = startTime;
                    // The loop condition includes endTime itself, and startTimeValue advances by
                    // 1,800,000 ms per step.
                    while (startTimeValue <= endTime) {
                        String selectedDate = datepick.getText().toString() + " 00:00:00";
                        Calendar calendar = Calendar.getInstance();
                        // Recomputed on every step: the current moment with two hours added to the
                        // hour field.
                        long timeToCompare = Helpers.getMillisecond(calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.HOUR_OF_DAY) + 2, // + 2 for the 2 hours before
                                calendar.get(Calendar.MINUTE),
                                calendar.get(Calendar.SECOND),
                                calendar.get(Calendar.MILLISECOND));
                        // When the date in datepick at midnight equals
                        // Helpers.getCurrentDateMilliseconds(), only slots that start after
                        // timeToCompare are added; any other date keeps every slot.
                        if (Helpers.getMillisecondFromDateFormat(selectedDate, "dd-MM-yyyy hh:mm:ss") == Helpers.getCurrentDateMilliseconds()) {
                            if (timeToCompare < startTimeValue)
                                defaultJsonTiming.add(Helpers.getInformationFromMilliseconds(startTimeValue, "hh:mm a"));
                        } else {
                            defaultJsonTiming.add(Helpers.getInformationFromMilliseconds(startTimeValue, "hh:mm a"));
                        }
                        startTimeValue += 30 * 60 * 1000;
                    }
                }

                if (defaultJsonTiming.size() > 0) {
                    // The spinner shows index 0 after the new adapter is set, so that slot is
                    // stored as the later time. With an empty list the stored time is left
                    // unchanged.
                    Helpers.udpdateLaterDeliveryTime(defaultJsonTiming.get(0));

                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(App.getContext(),
                        R.layout.spinner_item, defaultJsonTiming);
                selectedSpinner.setAdapter(spinnerAdapter);
            } catch (JSONException e) {
                // For a weekday index outside timings or a slot missing start or end, the spinner
                // keeps its previous adapter.
                e.printStackTrace();
        }
    }
}
