/*
 * Shows one step of a checkout flow, picked by a step key from the fragment arguments, in a single
 * RecyclerView with a step-tick header, a title and a footer button. onCreateView inflates the
 * layout, finds the views, registers on the event bus and posts a "loading" LoadProgressEvent.
 * initializeComponents then sets the step's adapter and footer action, and for some steps sends
 * Volley requests. Each of those steps posts a "done" LoadProgressEvent once it is ready or its
 * request ends. Basket charges, session and coupons are stored through static Helpers calls, and
 * the order request later reads the basket session back. Moving to another step always goes
 * through the host activity's OnFragmentInteractionListener, triggered by footer clicks, adapter
 * callbacks, FragmentUpdater bus events or successful responses.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.torritro.android.R;
import com.torritro.android.adapter.AddAddressAdapter;
import com.torritro.android.adapter.ApplyWNTCashAdapter;
import com.torritro.android.adapter.CODAdapter;
import com.torritro.android.adapter.CardAdapter;
import com.torritro.android.adapter.CouponsAdapter;
import com.torritro.android.adapter.DeliveryAddressAdapter;
import com.torritro.android.adapter.NetBankingAdapter;
import com.torritro.android.adapter.OrderDetailsAdapter;
import com.torritro.android.adapter.OrderSuccessAdapter;
import com.torritro.android.events.FragmentUpdater;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every adapter created here except OrderDetailsAdapter gets this fragment, so the adapters can
 * call onMethodCallback or NotifyDataSetChanged to ask for another step. This fragment turns those
 * calls into listener codes.
 */
public class CheckoutFragment extends Fragment implements AdapterCallBack, NotifyDataSetChangedListener {

    private static final String TAG = CheckoutFragment.class.getSimpleName();
    /**
     * Root view inflated in onCreateView. initializeViews looks up every child view through it, so
     * it must be set first.
     */
    private View v;
    private RecyclerView containerRecyclerView;
    private TextView pageTitle;
    private ImageView checkoutActive;
    private ImageView deliveryActve;
    private ImageView paymentActive;
    private ImageView doneActive;
    private RelativeLayout container;
    private Button footerButton;
    /**
     * Set only when the checkout-needs response arrives. The footer click listener that calls
     * validate() on it is attached in that same callback, so the click never sees it unset.
     */
    public DeliveryAddressAdapter deliveryAddressAdapter;
    /**
     * Taken from the host activity in onAttach. It is called once an order is placed, after the
     * stored cart items have been removed.
     */
    private CartUpdationListener cartUpdationListener;
    private LinearLayoutManager layoutManager;
    /**
     * Step key that selects a case in initializeComponents and decides whether initializeViews
     * shows the footer button.
     */
    private String instance;
    private String paymentType;

    /**
     * Host activity cast in onAttach and cleared in onDetach. Some response callbacks check it for
     * null because a reply can arrive after the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private JSONObject addresses;
    private OrderDetailsAdapter orderDetailsAdapter;

    /**
     * The field initializer runs before the constructor body, and the constructor then assigns
     * EventBus.getDefault(). That default bus is the one used for register, post and unregister.
     */
    private EventBus bus = App.getEventBus();
    /**
     * Kept in a field only on the "addAddress" step so onActivityResult can hand the picked place
     * to it.
     */
    private AddAddressAdapter addAddressAdapter;
    /**
     * Stays false unless the second newInstance variant put the flag into the arguments. It is
     * passed to AddAddressAdapter.
     */
    private boolean isAddCurrentAddress = false;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, with
     * state coming back through the arguments Bundle.
     */
    public CheckoutFragment() {
        bus = EventBus.getDefault();

    }

    /**
     * Creates a step with no current-address flag, so onCreate leaves isAddCurrentAddress false.
     */
    public static CheckoutFragment newInstance(String instance) {
        CheckoutFragment fragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putString(AppUtils.checkoutInstance, instance);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the one-argument factory, but also stores the flag that onCreate copies into
     * isAddCurrentAddress.
     */
    public static CheckoutFragment newInstance(String instance,boolean isAddCurrentAddress) {
        CheckoutFragment fragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putString(AppUtils.checkoutInstance, instance);
        args.putBoolean(AppUtils.isAddCurrentAddress,isAddCurrentAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the false default for fragments made by the one-argument
        // factory. A fragment with no arguments at all falls back to the "deliveryAddress" step.
        if (getArguments() != null) {
            if (getArguments().containsKey(AppUtils.isAddCurrentAddress)){
                isAddCurrentAddress = getArguments().getBoolean(AppUtils.isAddCurrentAddress);
            }
            instance = getArguments().getString(AppUtils.checkoutInstance);
        }else{
            instance = "deliveryAddress";
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here: the views must be found before initializeComponents uses them. The
        // loading event is posted before any step sends a request, and each case later posts the
        // matching "done" event.
        v = inflater.inflate(R.layout.payment_menu, container, false);
        initializeValues();
        initializeViews();
        bus.post(new LoadProgressEvent(true));
        initializeComponents();
        initializeAdapters();
        return v;
    }


    private void initializeGeoCode() {
        Helpers.initializeGeoCode(getActivity());
    }

    private void initializeValues() {
        paymentType = "COD";
    }

    /**
     * Registers here so onEvent(FragmentUpdater) receives posts while the view exists. The
     * isRegistered check matters because greenrobot EventBus throws if the same subscriber
     * registers twice, which would happen when the view is re-created.
     */
    private void initializeViews() {
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        pageTitle = (TextView) v.findViewById(R.id.page_title);
        checkoutActive = (ImageView) v.findViewById(R.id.checkout_button);
        deliveryActve = (ImageView) v.findViewById(R.id.delivery_ins_button) ;
        paymentActive = (ImageView) v.findViewById(R.id.payment_button);
        doneActive = (ImageView) v.findViewById(R.id.done_button);
        footerButton = (Button) v.findViewById(R.id.footer_button);
        containerRecyclerView = (RecyclerView) v.findViewById(R.id.inflate_layouts);
        // The "applyWNTCash" step hides the footer here. Its case in initializeComponents still
        // sets text and a listener on the hidden button.
        if(instance.equals("applyWNTCash")){
            footerButton.setVisibility(View.GONE);
        }else {
            footerButton.setVisibility(View.VISIBLE);
        }
    }

    private void initializeComponents() {

        // A key that matches no case leaves the inflated views unchanged, and no
        // LoadProgressEvent(false) is posted for it.
        switch (instance) {
            case "deliveryAddress":
                // Clears any stored address being edited before the address list loads.
                Helpers.removeEditAddress();
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                pageTitle.setText(getResources().getString(R.string.shipment_details));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                Log.v(TAG,"user id"+Helpers.getUserId());
                // With no stored user id no request is sent, so this step posts no "done" progress
                // event and the footer gets no click listener.
                if(Helpers.getUserId()!=null){
                    Helpers.removeAddress();
                    // The user id goes into the query, and the current time in milliseconds is
                    // appended so every URL differs. Combined with setShouldCache(false), this
                    // means each visit fetches a fresh response.
                    String shipmenturl = "https://api.shop.example/v2/basket/checkout-needs?id="
                            + Helpers.getUserId()
                            + "&rand=" + Helpers.getCurrentDateMilliseconds();

                    JsonObjectRequest shipmentrequest = new JsonObjectRequest(shipmenturl,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject responseObj) {
                                    try {
                                        // The adapter is built from the whole response. The footer
                                        // only moves on when the adapter's validate() passes, and
                                        // then it calls processOrderDetails.
                                        deliveryAddressAdapter = new DeliveryAddressAdapter(CheckoutFragment.this,responseObj,getChildFragmentManager());
                                        containerRecyclerView.setAdapter(deliveryAddressAdapter);
                                        // The response can arrive after the fragment has lost its
                                        // context, so the string lookup is guarded.
                                        if (getContext()!=null){
                                            footerButton.setText(getContext().getString(R.string.continue_checkout));
                                        }
                                        footerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (deliveryAddressAdapter.validate()){
                                                    processOrderDetails();
                                                }
                                            }
                                        });
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Posted after the try block, so the progress indicator clears
                                    // even when building the adapter threw.
                                    bus.post(new LoadProgressEvent(false));
                                }
                            }
                            ,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.v(TAG,"error "+error);
                                    bus.post(new LoadProgressEvent(false));
                                }
                            });
                    shipmentrequest.setShouldCache(false);
                    // One retry with a backoff multiplier of 1.0. In Volley the retry's timeout
                    // grows by timeout times multiplier, so a first timeout of T ms gives the
                    // second attempt 2T ms.
                    RetryPolicy retryPolicy = new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,1,1.0f);
                    shipmentrequest.setRetryPolicy(retryPolicy);
                    App.getInstance().addToRequestQueue(shipmentrequest,"address_queue");
                }

                break;
            case "addAddress":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                footerButton.setVisibility(View.GONE);
                pageTitle.setText(getResources().getString(R.string.add_new_address));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // The AddAddressAdapter gets the fragment as callback, the activity, the child
                // fragment manager and the current-address flag. It is kept in addAddressAdapter
                // so the place picker result can reach it.
                addAddressAdapter = new AddAddressAdapter(this,getActivity(),getChildFragmentManager(),isAddCurrentAddress);
                containerRecyclerView.setAdapter(addAddressAdapter);
                bus.post(new LoadProgressEvent(false));
                break;
            case "orderDetailsWithCouponForm":
                // Posts the loading event again even though onCreateView already posted one, and
                // the response or error handler clears it.
                bus.post(new LoadProgressEvent(true));
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);

                pageTitle.setText(getResources().getString(R.string.order_details));
                containerRecyclerView.setHasFixedSize(true);
                // Reset to null first. If the constructor throws JSONException the field stays
                // null, and the response handler then skips setCartItems.
                orderDetailsAdapter=null;
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                try {
                    // This adapter gets the activity listener instead of this fragment. It is
                    // attached before the request, so the list exists before the basket data
                    // arrives.
                    orderDetailsAdapter = new OrderDetailsAdapter(mListener);
                    containerRecyclerView.setAdapter(orderDetailsAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String basketDetailsUrl= "https://api.shop.example/v1/basket?rand"
                        + Helpers.getCurrentTimeInMilliseconds();

                // The request body comes from the stored basket through Helpers.makeOrderRequest,
                // and the same helper builds the body in processOrderDetails.
                JSONObject jsonBody = Helpers.makeOrderRequest();
                Log.v(TAG,jsonBody.toString());
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, basketDetailsUrl, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.v(TAG,response.toString());
                        try {

                            // Each billing field is optional. A field missing from the response
                            // leaves the value already stored for it unchanged.
                            if(response.has(AppUtils.billing_basketSession)){
                                Helpers.updateAndStoreBasketSession(response.getString(AppUtils.billing_basketSession));
                            }
                            if(response.has(AppUtils.billing_product_cost)){
                                Helpers.updateAndStoreSubTotal(response.getInt(AppUtils.billing_product_cost));
                            }
                            if(response.has(AppUtils.billing_shipping_cost)){
                                Helpers.updateAndStoreDeliveryCharge(response.getInt(AppUtils.billing_shipping_cost));
                            }
                            if(response.has(AppUtils.billing_packing_charge)){
                                Helpers.updateAndStorePackingCharge(response.getInt(AppUtils.billing_packing_charge));
                            }
                            // The total is computed from the stored values after the three updates
                            // above, not taken from the response. For example, subtotal 500,
                            // delivery 40 and packing 10 store a total of 550. Discount and wallet
                            // amounts are not part of it, and the grand total is the server's
                            // billing amount.
                            Helpers.updateAndStoreTotal(Helpers.getCartSubTotal()+Helpers.getDeliveryCharge()+Helpers.getPackingCharge());
                            if(response.has(AppUtils.billing_discount)){
                                Helpers.updateAndStoreDiscountCharge(response.getInt(AppUtils.billing_discount));
                            }
                            if(response.has(AppUtils.billing_ediscount)){
                                Helpers.updateAndStoreWalletCharge(response.getInt(AppUtils.billing_ediscount));
                            }
                            if(response.has(AppUtils.billing_amount)){
                                Helpers.updateAndStoreGrandTotal(response.getInt(AppUtils.billing_amount));
                            }

                            // Null when the adapter constructor threw above, in which case the
                            // stored charges are still updated.
                            if (orderDetailsAdapter!=null){
                                orderDetailsAdapter.setCartItems(response);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bus.post(new LoadProgressEvent(false));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG,""+error);
                        bus.post(new LoadProgressEvent(false));
                    }
                }) {


                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

                request.setShouldCache(false);
                RetryPolicy retryPolicy = new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,1,1.0f);
                request.setRetryPolicy(retryPolicy);
                App.getInstance().addToRequestQueue(request);

                // Runs inside onCreateView, while the fragment is attached, so getContext() is not
                // null here. The click goes to the payment options step whether or not the basket
                // response has arrived.
                footerButton.setText(getContext().getString(R.string.proceed_to_payment));
                footerButton.setVisibility(View.VISIBLE);
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFragmentInteraction(AppUtils.PAYMENT_OPTIONS);
                    }
                });
                break;
            // Lists the available coupons. The footer is hidden, but it still gets text and a
            // listener that would lead back to order details.
            case "showCoupons":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);

                pageTitle.setText(getResources().getString(R.string.wnt_coupons));
                footerButton.setVisibility(View.GONE);
                footerButton.setText(getContext().getString(R.string.continue_checkout));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
                    }
                });

                String url = "https://api.shop.example/v1/coupon?rand="
                        + Helpers.getCurrentTimeInMilliseconds();
                // Stored coupons are cleared before the request, so the list holds only what this
                // response returns.
                Helpers.removeCoupons();
                StringRequest stringRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed as a JSON array. A parse error, or a coupon
                            // missing a field, is logged, and the "done" progress event is still
                            // posted.
                            processListingCoupons(new JSONArray(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bus.post(new LoadProgressEvent(false));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG,""+error);
                        bus.post(new LoadProgressEvent(false));
                    }

                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,1,1.0f));
                // Sent on the shared App queue with no cache setting and no tag.
                RequestQueue queue = App.getInstance().getRequestQueue();
                queue.add(stringRequest);


            break;

            case "applyWNTCash":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);

                pageTitle.setText(getResources().getString(R.string.wnt_cash));
                footerButton.setText(getContext().getString(R.string.continue_checkout));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                // No network call: the adapter is built at once and the "done" event is posted
                // right away.
                containerRecyclerView.setAdapter(new ApplyWNTCashAdapter(this));
                bus.post(new LoadProgressEvent(false));
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
                    }
                });

            break;

            case "paymentNetBanking":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);
                paymentActive.setImageResource(R.drawable.payment_step_tick);

                footerButton.setText("Proceed to Payment");

                pageTitle.setText(getResources().getString(R.string.payment));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // The footer here only shows a toast, and no payment request is sent.
                containerRecyclerView.setAdapter(new NetBankingAdapter(this));
                bus.post(new LoadProgressEvent(false));

                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), AppUtils.notConfiguredPayment,Toast.LENGTH_SHORT).show();
                    }
                });

            break;
            case "paymentNetCard":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);
                paymentActive.setImageResource(R.drawable.payment_step_tick);

                footerButton.setText("Proceed to Payment");

                pageTitle.setText(getResources().getString(R.string.payment));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // As with net banking, the footer only shows the toast and sends no request.
                containerRecyclerView.setAdapter(new CardAdapter(this));
                bus.post(new LoadProgressEvent(false));
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), AppUtils.notConfiguredPayment,Toast.LENGTH_SHORT).show();
                    }
                });
            break;
            case "paymentCOD":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);
                paymentActive.setImageResource(R.drawable.payment_step_tick);

                footerButton.setText("Proceed to Payment");

                pageTitle.setText(getResources().getString(R.string.payment));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // "cash" is passed both to the adapter and to processCODPayment, which maps it to
                // payment_mode CASH.
                containerRecyclerView.setAdapter(new CODAdapter(this,"cash"));
                bus.post(new LoadProgressEvent(false));
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processCODPayment("cash");

                    }
                });

            break;
            case "cardOnDelivery":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);
                paymentActive.setImageResource(R.drawable.payment_step_tick);

                footerButton.setText("Proceed to Payment");

                pageTitle.setText(getResources().getString(R.string.payment));
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // "card" here maps to payment_mode CARD in processCODPayment.
                containerRecyclerView.setAdapter(new CODAdapter(this,"card"));
                bus.post(new LoadProgressEvent(false));
                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processCODPayment("card");
                    }
                });
            break;
            case "successMessage":
                deliveryActve.setImageResource(R.drawable.payment_step_tick);
                checkoutActive.setImageResource(R.drawable.payment_step_tick);
                paymentActive.setImageResource(R.drawable.payment_step_tick);
                // All four step images show ticks on this final step, and the footer is hidden
                // because the success adapter provides the way out.
                doneActive.setImageResource(R.drawable.payment_step_tick);

                pageTitle.setText(AppUtils.submittedSuccessfully);
                containerRecyclerView.setHasFixedSize(true);
                containerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                containerRecyclerView.setAdapter(new OrderSuccessAdapter(this));
                bus.post(new LoadProgressEvent(false));
                footerButton.setVisibility(View.GONE);
            break;


        }
    }

    /**
     * Posts the current basket to refresh the stored charges, then moves to the next step
     * (VIEW_ORDER_DETAILS_WITH_COUPON_FORM) on success. No progress event is posted here and a
     * failure is only logged.
     */
    private void processOrderDetails() {
        // Same basket POST as the order-details step, but with no timestamp in the URL.
        String url = "https://api.shop.example/v1/basket";

        JSONObject jsonBody = Helpers.makeOrderRequest();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.v(TAG,response.toString());
                try {
                    // Same optional-field handling and locally computed total as the order-details
                    // step, so a missing field keeps its old stored value.
                    if(response.has(AppUtils.billing_product_cost)){
                        Helpers.updateAndStoreSubTotal(response.getInt(AppUtils.billing_product_cost));
                    }
                    if(response.has(AppUtils.billing_shipping_cost)){
                        Helpers.updateAndStoreDeliveryCharge(response.getInt(AppUtils.billing_shipping_cost));
                    }
                    if(response.has(AppUtils.billing_packing_charge)){
                        Helpers.updateAndStorePackingCharge(response.getInt(AppUtils.billing_packing_charge));
                    }
                    Helpers.updateAndStoreTotal(Helpers.getCartSubTotal()+Helpers.getDeliveryCharge()+Helpers.getPackingCharge());

                    if(response.has(AppUtils.billing_discount)){
                        Helpers.updateAndStoreDiscountCharge(response.getInt(AppUtils.billing_discount));
                    }
                    if(response.has(AppUtils.billing_ediscount)){
                        Helpers.updateAndStoreWalletCharge(response.getInt(AppUtils.billing_ediscount));
                    }
                    if(response.has(AppUtils.billing_amount)){
                        Helpers.updateAndStoreGrandTotal(response.getInt(AppUtils.billing_amount));
                    }
                    // Navigation happens only on success. A JSONException from a malformed field
                    // skips it, and the user stays on the address step.
                    if (mListener!=null){
                        mListener.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG,""+error);
                // When a status code and body are present, the body is logged, and a 500 status
                // logs it through the switch as well.
                NetworkResponse response = error.networkResponse;
                if (response!= null && response.data!=null){
                    switch(response.statusCode){
                        case 500:
                            Log.v(TAG,"error response "+new String(response.data));
                            break;
                    }
                    Log.v(TAG,"error response "+new String(response.data));
                }
            }
        }) {


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            // Volley calls this before the error listener. When the reply has a body, the error is
            // replaced by one whose message is that body, decoded with the platform default
            // charset, and the new error carries no networkResponse.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError){
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null){
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }

                return volleyError;
            }
        };


        request.setShouldCache(false);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT,1,1.0f);
        request.setRetryPolicy(retryPolicy);
        App.getInstance().addToRequestQueue(request);
    }

    private void processCODPayment(String payment_type) {
        // Places the order for the stored basket session and clears the local checkout state only
        // on an accepted response.
        String url = "https://api.shop.example/v2/order";

        // Every path through the callbacks below posts the matching "done" event.
        bus.post(new LoadProgressEvent(true));
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("billing_basketSession",Helpers.getBasketSession());

            // Only "card" and "cash" set payment_mode. Any other value sends the body with the
            // basket session alone.
            if(payment_type.equals("card")){
                jsonBody.put("payment_mode","CARD");
            }
            else if(payment_type.equals("cash")){
                jsonBody.put("payment_mode","CASH");
            }
            Log.v(TAG,jsonBody.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    Log.v(TAG,response.toString());
                    // A response that contains the status key is treated as a failure. It only
                    // shows a toast and leaves all stored checkout data in place.
                    if(response.has(AppUtils.status)){
                        if (getContext()!=null)
                            Toast.makeText(getContext(),"Error on submiting Order. Please Try Again.",Toast.LENGTH_SHORT).show();
                    }else {
                        // A response without that key counts as a placed order. Stored address,
                        // category, sub-category, basket session, coupons, charges, totals, cart
                        // items and late-delivery date and time are all removed before the order
                        // id is read.
                        Helpers.removeAddress();
                        Helpers.removeCategory();
                        Helpers.removeSubCategory();
                        Helpers.removeBasketSession();
                        Helpers.removeCoupons();
                        Helpers.removeDeliveryCharge();
                        Helpers.removeGrandTotal();
                        Helpers.removeTotal();
                        Helpers.removeSubTotal();
                        Helpers.removeWalletCharge();
                        Helpers.removeDiscountCharge();
                        Helpers.removeCartItems();
                        // Order status is saved as true together with the clearing, before the
                        // order id is checked.
                        Helpers.saveOrderStatus(true);
                        Helpers.removeLateDeliveryTime();
                        Helpers.removeLateDeliveryDate();
                        // The host activity is notified with null and zero values once the stored
                        // cart items are gone.
                        cartUpdationListener.updatedItemCount(null, 0, null, null, 0, 0, null);

                            try {
                                // If orders_id is missing, the JSONException is logged and no
                                // navigation happens, although the checkout state above is already
                                // cleared.
                                String orderId = response.getString(AppUtils.orders_id);
                                // The cart page is disabled and the order id stored before moving
                                // to the success step (ORDER_DETAILS).
                                Helpers.disableCartPage(true);
                                Helpers.updateAndStoreOrderDetail(orderId);
                                if (mListener!=null){
                                    mListener.onFragmentInteraction(AppUtils.ORDER_DETAILS);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                        bus.post(new LoadProgressEvent(false));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the toast and clears progress for any Volley error, logging the server
                    // body when one came back.
                    NetworkResponse response = error.networkResponse;
                    if (response!= null && response.data!=null){
                        Log.v(TAG,"error response "+new String(response.data));
                    }
                    if (getContext()!=null)
                        Toast.makeText(getContext(),"Error on Submitting request!",Toast.LENGTH_LONG).show();
                    bus.post(new LoadProgressEvent(false));
                }
            }) {


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };


            // Volley's default timeout but no retry, so a slow reply never sends the order twice.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            // Only a failing put on the request body lands here. In that case the request is never
            // queued.
            e.printStackTrace();
        }
    }

    /**
     * Each array element must have code, title and expire-date strings. getString throws on a
     * missing key, so earlier coupons stay stored, the adapter is not replaced, and the exception
     * reaches the caller's catch.
     */
    private void processListingCoupons(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject coupon = jsonArray.getJSONObject(i);
            // Every coupon is stored with the flag false.
            Helpers.updateCoupons(coupon.getString(AppUtils.couponCode),coupon.getString(AppUtils.couponTitle),coupon.getString(AppUtils.couponExpireDate),false);
        }
        // The adapter is created only after the loop, so it is built from the full stored coupon
        // list.
        containerRecyclerView.setAdapter(new CouponsAdapter(this,true));
    }


    private void initializeAdapters() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both interfaces. If either cast fails, it is rethrown
        // as a ClassCastException.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            cartUpdationListener = (CartUpdationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the navigation listener is cleared. Callbacks that check mListener for null then
        // skip navigation after detach.
        mListener = null;
    }

    @Override
    public void onMethodCallback() {
        // Adapters call this to open the add-address step, and it assumes the fragment is still
        // attached.
        mListener.onFragmentInteraction(AppUtils.ADD_NEW_ADDRESS);
    }


    @Override
    public void NotifyDataSetChanged(int code) {
        // Maps adapter codes to navigation codes for the host activity. Codes not listed here are
        // ignored.
        switch (code){
            case AppUtils.ORDER_SHOW_ADDRESS:
                mListener.onFragmentInteraction(AppUtils.DELIVERY_ADDRESS);
                break;
            case AppUtils.ORDER_PAYMENT_NETBANKING:
                mListener.onFragmentInteraction(AppUtils.PAYMENT_NETBANKING);
                break;
            case AppUtils.ORDER_PAYMENT_CARD:
                mListener.onFragmentInteraction(AppUtils.PAYMENT_CARD);

                break;
            case AppUtils.ORDER_PAYMENT_COD:
                mListener.onFragmentInteraction(AppUtils.PAYMENT_COD);
                break;
            case AppUtils.ORDER_SUCCESS:
                mListener.onFragmentInteraction(AppUtils.HOME_LAYOUT);

                break;
            case AppUtils.ORDER_INFORMATIONS:
                mListener.onFragmentInteraction(AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM);
                break;
            case AppUtils.ORDER_PAYMENT_CARDONDELIVERY:
                mListener.onFragmentInteraction(AppUtils.PAYMENT_CARD_ON_DELIVERY);
                break;
            case AppUtils.SHOW_AUTOCOMPLETE_LOCATION:
                try {
                    // Opens the full-screen place picker from the fragment, so the result comes
                    // back to this fragment's onActivityResult. If Play services is missing or
                    // needs repair, the exception is logged and no picker opens.
                    Intent intent = new PlaceAutocomplete.IntentBuilder
                            (PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity());
                    startActivityForResult(intent, AppUtils.PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // addAddressAdapter exists only on the "addAddress" step, which is the step that starts
        // this picker through SHOW_AUTOCOMPLETE_LOCATION.
        if (requestCode == AppUtils.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // On success, the picked place goes to the add-address adapter.
            if (resultCode == getActivity().RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.i(TAG, "Place: " + place.getName());
                addAddressAdapter.setPlace(place);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                // An error or a cancel passes null, so the adapter gets a no-place result either
                // way.
                addAddressAdapter.setPlace(null);
                Log.i(TAG, status.getStatusMessage());

            } else if (resultCode == getActivity().RESULT_CANCELED) {
                addAddressAdapter.setPlace(null);

                // The user canceled the operation.
            }
        }
    }

    /**
     * greenrobot EventBus delivers posted FragmentUpdater events to this onEvent method by naming
     * convention, and the event's interaction code is forwarded to the host activity.
     */
    public void onEvent(FragmentUpdater event){
        mListener.onFragmentInteraction(event.getInteraction());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onCreateView and unregistration here. Events are therefore still
        // delivered between the view being destroyed and the fragment being destroyed.
        if (bus.isRegistered(this)){
            bus.unregister(this);
        }
    }
}
