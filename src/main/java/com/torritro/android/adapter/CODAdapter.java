/*
 * Fills the payment screen for cash or card on delivery with two rows: a tab strip at position 0
 * and a body at position 1. The payment_type string picks the mode: "cash" marks the cash tab
 * active, any other value marks card on delivery. Taps on the other tabs pass a payment code to
 * the NotifyDataSetChangedListener, which switches the screen. The body shows the cart grand
 * total, and in card mode first fetches a bank processing charge and shows the sum.
 */
package com.torritro.android.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CODAdapter extends RecyclerView.Adapter<CODAdapter.ViewHolder> {

    private static final String TAG = CODAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType; position 0 maps to the tabs and position 1 to
     * the body.
     */
    private static final int TYPE_PAYMENT_TABS = 1;
    private static final int TYPE_PAYMENT_BODY = 2;
    private final NotifyDataSetChangedListener mListener;
    /**
     * Must not be null: it is compared with equals in the holder constructor and on every bind.
     */
    private final String payment_type;

    public CODAdapter(NotifyDataSetChangedListener listener, String payment_type) {
        mListener = listener;
        this.payment_type = payment_type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView netbankingTab, cardTab, cardOnDeliveryTab, codTab, amountDue, codTitle, codDescription;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only the views of the given type are looked up; the other fields stay null, so a
            // holder must be bound at its matching position.
            if (viewType == TYPE_PAYMENT_TABS) {

                netbankingTab = (TextView) itemView.findViewById(R.id.netbaking_layout);
                cardTab = (TextView) itemView.findViewById(R.id.card_layout);
                cardOnDeliveryTab = (TextView) itemView.findViewById(R.id.card_on_delivery_layout);
                codTab = (TextView) itemView.findViewById(R.id.cod_layout);

            } else if (viewType == TYPE_PAYMENT_BODY) {

                amountDue = (TextView) itemView.findViewById(R.id.amount_due);

                codTitle = (TextView) itemView.findViewById(R.id.cod_title);
                codDescription = (TextView) itemView.findViewById(R.id.cod_description);

                // Title and description are set once per created holder; payment_type is final, so
                // a rebind shows the same mode.
                if (payment_type.equals("cash")) {
                    codTitle.setText("Cash on Delivery");
                    codDescription.setText(App.getContext().getString(R.string.pay_cash_on_delivery));
                } else {
                    codTitle.setText("Card on Delivery");
                    codDescription.setText(App.getContext().getString(R.string.pay_card_on_delivery));
                }
            }
        }
    }

    @Override
    public CODAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CODAdapter.ViewHolder vh;
        if (viewType == TYPE_PAYMENT_TABS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_type, parent, false);
            vh = new CODAdapter.ViewHolder(v, viewType);
        } else if (viewType == TYPE_PAYMENT_BODY) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cod_layout, parent, false);
            vh = new CODAdapter.ViewHolder(v, viewType);
        } else {
            // Only the two view types above are valid.
            throw new RuntimeException("No view holder is related to view" + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final CODAdapter.ViewHolder holder, int position) {


        if (isPositionPaymentTabs(position)) {

            // The card and netbanking tabs report their codes in both modes.
            holder.cardTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_CARD);
                }
            });

            holder.netbankingTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_NETBANKING);
                }
            });

            // The active tab gets the tab_active background and no click listener, while the other
            // delivery tab reports its code. setBackground needs API 16, so older devices show no
            // highlight.
            if (payment_type.equals("cash")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.codTab.setBackground(App.getContext().getResources().getDrawable(R.drawable.tab_active));
                holder.cardOnDeliveryTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_CARDONDELIVERY);
                    }
                });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.cardOnDeliveryTab.setBackground(App.getContext().getResources().getDrawable(R.drawable.tab_active));

                holder.codTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_COD);
                    }
                });
            }

        } else if (isPositionPaymentBody(position)) {

            if (payment_type.equals("cash")) {
                // Cash mode shows the stored grand total without a network call.
                holder.amountDue.setText("₹ " + Helpers.getCartGrandTotal());
            } else {

                // The charge is asked for payment mode CARD on the current basket session; rand
                // holds the current time so each URL differs.
                String url = "https://api.foodapp.example/v1/cart/get-processing-charge?payment_mode=" + "CARD" + "&billing_basketSession=" + Helpers.getBasketSession() + "&rand=" + Helpers.getCurrentTimeInMilliseconds();

                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getBoolean throws when status is missing, which lands in the catch
                            // and shows the same toast.
                            if (response.getBoolean(AppUtils.status)) {
                                // The charge is added to the grand total: a total of 500 with a
                                // charge of 12.5 shows 512.5 as the amount due.
                                holder.amountDue.setText("₹ " + Helpers.getCartGrandTotal() + " + ₹ " + response.getString(AppUtils.response) + "(Bank charge) = ₹ " + (Helpers.getCartGrandTotal() + response.getDouble(AppUtils.response)));
                            } else {
                                Toast.makeText(App.getContext(), "Error on fetching data.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(App.getContext(), "Error on fetching data.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), "Error on fetching data.", Toast.LENGTH_LONG).show();
                        Log.v(TAG, "" + error);
                    }
                });

                // One retry after Helpers.CONNECTION_TIMEOUT, with the timeout not grown.
                request.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));

                // adding the requests in the request queue
                App.getInstance().getRequestQueue().add(request);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Always two rows: the tabs and the body.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionPaymentTabs(position))
            return TYPE_PAYMENT_TABS;
        else if (isPositionPaymentBody(position))
            return TYPE_PAYMENT_BODY;
        // Positions other than 0 and 1 throw; the item count of 2 keeps binding to those two.
        throw new RuntimeException("Invalid position");
    }

    private boolean isPositionPaymentBody(int position) {
        return position == 1;
    }

    private boolean isPositionPaymentTabs(int position) {
        return position == 0;
    }
}
