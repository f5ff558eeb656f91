/*
 * Shows a fixed two-row payment screen for net banking: a row of payment-type tabs on top and a
 * body that shows a not-configured message. The tab row marks net banking as active and hands card
 * and cash-on-delivery taps to the NotifyDataSetChangedListener with a payment code. getItemCount,
 * getItemViewType and onCreateViewHolder all assume exactly positions 0 and 1.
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

public class NetBankingAdapter extends RecyclerView.Adapter<NetBankingAdapter.ViewHolder> {

    private static final int TYPE_PAYMENT_TABS = 1;
    private static final int TYPE_PAYMENT_BODY = 2;
    /**
     * Called with a payment code when another payment tab is tapped.
     */
    private final NotifyDataSetChangedListener mListener;

    public NetBankingAdapter(NotifyDataSetChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        View v;
        if (viewType == TYPE_PAYMENT_TABS) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_type, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_PAYMENT_BODY) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_item, parent, false);
            vh = new ViewHolder(v, viewType);
        } else {
            // Reached only if getItemViewType returns something other than the two types.
            throw new RuntimeException("No view holder is related to view" + viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (isPositionPaymentTabs(position)) {
            // Below API 16 setBackground is not available, so the net banking tab keeps its layout
            // background and is not marked active.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.netbankingTab.setBackground(App.getContext().getResources().getDrawable(R.drawable.tab_active));
            }

            holder.cardTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Codes passed to the listener choose the payment view to switch to. The net
                    // banking tab gets no listener, since it is already shown.
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_CARD);
                }
            });

            holder.codTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.NotifyDataSetChanged(AppUtils.ORDER_PAYMENT_COD);
                }
            });

        } else if (isPositionPaymentBody(position)) {
            holder.notConfigured.setText(AppUtils.notConfiguredPayment);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two rows, matching the two positions getItemViewType accepts; raising it
        // without adding a type would throw at position 2.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionPaymentTabs(position))
            return TYPE_PAYMENT_TABS;
        else if (isPositionPaymentBody(position))
            return TYPE_PAYMENT_BODY;
        throw new RuntimeException("Invalid position");
    }

    private boolean isPositionPaymentBody(int position) {
        return position == 1;
    }

    private boolean isPositionPaymentTabs(int position) {
        return position == 0;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. Fields are set
     * only for the holder's view type: tab holders get the three tabs, body holders get the
     * message view, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView netbankingTab;
        public TextView cardTab;
        public TextView codTab;
        public TextView notConfigured;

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
}
