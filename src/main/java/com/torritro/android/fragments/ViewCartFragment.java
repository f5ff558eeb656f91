/*
 * Shows the shopping cart and drives checkout. onCreateView inflates the layout, binds the views,
 * wires the click handlers, then chooses between the filled-cart list and the empty-cart panel by
 * the item count kept in Helpers. The checkout button posts the order body built by Helpers to the
 * basket endpoint, stores the returned billing figures back through Helpers, and asks the host
 * activity, through OnFragmentInteractionListener, to move to mobile verification or the delivery
 * address step. A LoadProgressEvent(true) is posted before the request, and a false one at the end
 * of the success path or on a network error, so the host can show and hide a progress indicator.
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.MasterMenu;
import com.torritro.android.R;
import com.torritro.android.adapter.CartItemsAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewCartFragment extends Fragment implements NotifyDataSetChangedListener {

    private static final String TAG = ViewCartFragment.class.getSimpleName();
    /**
     * Host activity, set in onAttach and cleared in onDetach; handlers check it for null so
     * navigation is skipped while detached.
     */
    private OnFragmentInteractionListener mListener;
    private CartItemsAdapter cartItemsAdapter;
    private RecyclerView cartItemsLayout;
    private TextView cartItemsValues;
    private ImageView editCartItems;
    private RelativeLayout filledCart;
    private ScrollView emptyCart;
    /**
     * Root view inflated in onCreateView; initializeViews looks up every child from it, so it must
     * be assigned first.
     */
    private View v;
    private Button fillButton,submitToCheckout;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ViewCartFragment.
     */
    public static ViewCartFragment newInstance() {

        return new ViewCartFragment();
    }

    public ViewCartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_cart, container, false);
        // Order matters: views must be bound before listeners are attached to them and before
        // initializeCartItems changes their visibility.
        initializeViews();
        initializeListeners();
        // A JSONException while filling the cart is only printed; the fragment still returns its
        // view.
        try {
            initializeCartItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    private void initializeListeners() {
        editCartItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCartItems.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(),
                                R.anim.click_animation));
                // Editing is handed to the host with EDIT_CART_FLAG; the click animation plays
                // even when no host is attached.
                if (null != mListener)
                    mListener.onFragmentInteraction(AppUtils.EDIT_CART_FLAG);
            }
        });

        fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MasterMenu is launched only while a host listener is attached, although the
                // listener itself is not called.
                if (null != mListener) {
                    Intent i = new Intent(getContext(), MasterMenu.class);
                    startActivity(i);
                }
            }
        });

        submitToCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the progress indicator; it is lowered at the end of onResponse or in
                // onErrorResponse.
                App.getEventBus().post(new LoadProgressEvent(true));
                // The current time in milliseconds makes each URL distinct, which together with
                // setShouldCache(false) keeps a stored response from being reused.
                String url = "https://api.foodshop.example/v1/basket?rand" + Helpers.getCurrentTimeInMilliseconds();
                // Clears the stored basket session before the order body is built; a new session
                // is stored from the response when it carries billing_basketSession.
                Helpers.removeBasketSession();
                JSONObject jsonBody = Helpers.makeOrderRequest();
                Log.v(TAG, jsonBody.toString());
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, response.toString());
                        // Every billing field is optional: a missing key leaves the previously
                        // stored value untouched.
                        try {
                            if (response.has(AppUtils.billing_basketSession))
                                Helpers.updateAndStoreBasketSession(response.getString(AppUtils.billing_basketSession));
                            if (response.has(AppUtils.billing_product_cost))
                                Helpers.updateAndStoreSubTotal(response.getInt(AppUtils.billing_product_cost));
                            if (response.has(AppUtils.billing_shipping_cost))
                                Helpers.updateAndStoreDeliveryCharge(response.getInt(AppUtils.billing_shipping_cost));
                            if (response.has(AppUtils.billing_packing_charge))
                                Helpers.updateAndStorePackingCharge(response.getInt(AppUtils.billing_packing_charge));
                            // The total is computed locally from the stored subtotal, delivery and
                            // packing values, so it picks up any values just updated above; e.g.
                            // subtotal 200, delivery 30 and packing 10 give 240. Discount, wallet
                            // and grand total are stored afterwards and do not feed into it.
                            Helpers.updateAndStoreTotal(Helpers.getCartSubTotal() + Helpers.getDeliveryCharge() + Helpers.getPackingCharge());
                            if (response.has(AppUtils.billing_discount))
                                Helpers.updateAndStoreDiscountCharge(response.getInt(AppUtils.billing_discount));
                            if (response.has(AppUtils.billing_ediscount))
                                Helpers.updateAndStoreWalletCharge(response.getInt(AppUtils.billing_ediscount));
                            if (response.has(AppUtils.billing_amount))
                                Helpers.updateAndStoreGrandTotal(response.getInt(AppUtils.billing_amount));
                            // Coupon status is reset to false on every response that parses this
                            // far.
                            Helpers.updateCouponStatus(false);
                            if (null != mListener) {
                                // Users with no stored id go to mobile verification first; known
                                // users go straight to the delivery address step.
                                if (Helpers.getUserId() == null) {
                                    mListener.onFragmentInteraction(AppUtils.VERIFY_MOBILE_NUMBER);
                                } else {
                                    mListener.onFragmentInteraction(AppUtils.DELIVERY_ADDRESS);
                                }
                            }
                            App.getEventBus().post(new LoadProgressEvent(false));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures only log and hide the progress indicator; no navigation
                        // happens.
                        Log.v(TAG, error + "");
                        App.getEventBus().post(new LoadProgressEvent(false));
                    }
                }) {
                    // Declares the POSTed body as UTF-8 JSON to the server.
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                request.setShouldCache(false);
                // Uses the app-wide connection timeout with Volley's default retry count and
                // backoff multiplier.
                RetryPolicy retryPolicy = new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(retryPolicy);
                App.getInstance().addToRequestQueue(request);
            }
        });

    }

    /**
     * Re-attaching the adapter makes the RecyclerView rebind all rows from it.
     */
    private void updateListView() {
        cartItemsLayout.setAdapter(cartItemsAdapter);
    }

    /**
     * With zero items the list is GONE, the empty panel is visible and the edit icon is hidden
     * while still taking space; otherwise the header shows the count, e.g. 3 items gives "My Cart
     * (3 items)".
     */
    private void initializeCartItems() throws JSONException {
        if (Helpers.getCartItemsCount() != 0) {
            filledCart.setVisibility(View.VISIBLE);
            emptyCart.setVisibility(View.INVISIBLE);
            editCartItems.setVisibility(View.VISIBLE);
            // The adapter receives this fragment as its NotifyDataSetChangedListener, so its
            // notifications come back through NotifyDataSetChanged.
            cartItemsAdapter = new CartItemsAdapter(this);
            updateListView();
            cartItemsValues.setText("My Cart (" + Integer.toString(Helpers.getCartItemsCount()) + " items)");
        } else {
            filledCart.setVisibility(View.GONE);
            emptyCart.setVisibility(View.VISIBLE);
            editCartItems.setVisibility(View.INVISIBLE);
            cartItemsValues.setText(getResources().getString(R.string.my_cart));
        }

    }

    private void initializeViews() {
        cartItemsLayout = (RecyclerView) v.findViewById(R.id.cart_items);
        // A fixed size lets RecyclerView skip re-measuring itself when item contents change.
        cartItemsLayout.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        cartItemsLayout.setLayoutManager(linearLayoutManager);
        editCartItems = (ImageView) v.findViewById(R.id.edit_cart_items);
        cartItemsValues = (TextView) v.findViewById(R.id.cart_items_count);
        filledCart = (RelativeLayout) v.findViewById(R.id.filled_cart);
        emptyCart = (ScrollView)v.findViewById(R.id.empty_cart);
        // Hidden until initializeCartItems decides which cart state to show.
        emptyCart.setVisibility(View.GONE);
        fillButton = (Button)v.findViewById(R.id.fill_button);
        submitToCheckout=(Button)v.findViewById(R.id.my_cart_items_checkout_button);
    }

    /**
     * Fails fast with a descriptive ClassCastException if the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
     * Forwards adapter notifications to the host; only ADD_BEVERAGES is handled and any other code
     * is ignored.
     */
    @Override
    public void NotifyDataSetChanged(int code) {
        switch (code) {
            case AppUtils.ADD_BEVERAGES:
                mListener.onFragmentInteraction(AppUtils.ADD_BEVERAGES);
                break;
        }
    }

}
