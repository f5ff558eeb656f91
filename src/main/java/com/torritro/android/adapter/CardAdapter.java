/*
 * Fills the card payment screen with a tab strip at position 0 and a body at position 1 that only
 * shows a not-configured message. The card tab is highlighted, and taps on the netbanking and
 * cash-on-delivery tabs pass their payment code to the NotifyDataSetChangedListener so the screen
 * can switch.
 */
package com.torritro.android.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private static final int TYPE_PAYMENT_TABS = 1;
    private static final int TYPE_PAYMENT_BODY = 2;
    private final NotifyDataSetChangedListener mListener;

    public CardAdapter(NotifyDataSetChangedListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the fields of the holder's view type are set; the rest stay null.
         */
        public TextView netbankingTab, cardTab, codTab, notConfigured;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == TYPE_PAYMENT_TABS) {

                netbankingTab = (TextView) itemView.findViewById(R.id.netbaking_layout);
                cardTab = (TextView) itemView.findViewById(R.id.card_layout);
                codTab = (TextView) itemView.findViewById(R.id.cod_layout);

            } else if (viewType == TYPE_PAYMENT_BODY) {
                notConfigured = (TextView) itemView.findViewById(R.id.text1);
            }
        }
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        if (viewType == TYPE_PAYMENT_TABS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_type, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_PAYMENT_BODY) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_item, parent, false);
            vh = new ViewHolder(v, viewType);
        } else {
            throw new RuntimeException("No view holder is related to view" + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final CardAdapter.ViewHolder holder, int position) {

        if (isPositionPaymentTabs(position)) {

            // setBackground needs API 16; on older devices the card tab is not highlighted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.cardTab.setBackground(App.getContext().getResources().getDrawable(R.drawable.tab_active));

            // The active card tab gets no listener; only netbanking and cash on delivery report a
            // code.
            holder.netbankingTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_NETBANKING);
                }
            });

            holder.codTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_COD);
                }
            });

        } else if (isPositionPaymentBody(position)) {

            // The body text comes from AppUtils.notConfiguredPayment.
            holder.notConfigured.setText(AppUtils.notConfiguredPayment);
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
