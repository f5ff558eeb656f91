/*
 * Builds a RecyclerView with exactly one row for the end of checkout. On each bind the row reads
 * the stored order id and shows it under the success sentence when there is one. Its button hands
 * AppUtils.ORDER_SUCCESS to the listener given to the constructor.
 */
package com.torritro.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

/**
 * Single-row success step of the checkout: says the order was placed, with the stored order id,
 * and its button asks the listener for ORDER_SUCCESS, which goes back to the home screen.
 */
public class OrderSuccessAdapter extends RecyclerView.Adapter<OrderSuccessAdapter.ViewHolder> {

    /**
     * Must be non-null. The click handler calls it without a check, so a null listener only fails
     * when the button is tapped.
     */
    private final NotifyDataSetChangedListener mListener;

    public OrderSuccessAdapter(NotifyDataSetChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_success, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read on every bind, so a rebind shows whatever order id is stored at that moment. With
        // an id of 42 the text gains the line "Order ID: 42"; with null or an empty string only
        // the first sentence shows.
        String orderId = Helpers.getOrderDetail();
        String message = "Your order has been placed successfully.";
        if (orderId != null && orderId.length() > 0) {
            message += "\nOrder ID: " + orderId;
        }
        holder.successMessage.setText(message);
        holder.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.NotifyDataSetChanged(AppUtils.ORDER_SUCCESS);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, which is why onBindViewHolder never reads position.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView successMessage;
        public Button continueButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in R.layout.order_success, or the fields are null and binding
            // throws.
            successMessage = (TextView) itemView.findViewById(R.id.success_message);
            continueButton = (Button) itemView.findViewById(R.id.continue_shopping);
        }
    }
}
