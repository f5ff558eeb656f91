/*
 * Shows a wallet transaction history from a JSONArray, or a single text row holding a message in
 * its place. When mErrorMessage is set, the count is 1 and position 0 is the message row.
 * Otherwise each array element becomes one row showing its date, remarks, credit, debit and a
 * status coloured green for "Active" and red otherwise. setWalletHistory and setErrorMessage
 * replace the state and refresh the whole list, and an empty history becomes a no-transaction
 * message.
 */
package com.torritro.android.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.ViewHolder> {

    private static final int TYPE_ERROR = 1;
    private static final int TYPE_WALLET_POINT = 2;
    /**
     * When this is not null it takes priority over the history and the list shows just this text.
     */
    private String mErrorMessage;
    /**
     * Starts empty, so before any data arrives the count is 0 unless a message is set.
     */
    private JSONArray mWalletHistory = new JSONArray();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder vh;
        if (viewType == TYPE_ERROR) {

            // Uses the platform's one-line list item, whose text view has the id
            // android.R.id.text1.
            View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            vh = new ViewHolder(v, viewType);

        } else if (viewType == TYPE_WALLET_POINT) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_wallet_point, parent, false);

            vh = new ViewHolder(v, viewType);

        } else {
            // getItemViewType returns −1 when neither row type applies, and that code ends up
            // here.
            throw new RuntimeException("View type not found " + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The message row is checked first, matching the count, which is 1 whenever a message is
        // set.
        if (isErrorPosition(position)) {

            holder.errorText.setText(mErrorMessage);

        } else if (isWalletPointPosition(position)) {

            try {

                // Without a message, positions map one to one onto array elements.
                JSONObject mWalletInfo = mWalletHistory.getJSONObject(position);

                String mTransactionDate = mWalletInfo.getString(AppUtils.transaction_date);
                String mRemarks = mWalletInfo.getString(AppUtils.remarks);
                String mCredit = mWalletInfo.getString(AppUtils.credit);
                String mDebit = mWalletInfo.getString(AppUtils.debit);
                // The value is fetched only so that a missing expire date throws and the row is
                // left blank like for other missing keys.
                mWalletInfo.getString(AppUtils.expire_date);
                String mStatus = mWalletInfo.getString(AppUtils.status);

                holder.mTransactionDate.setText(mTransactionDate);
                holder.mWalletTransactionReason.setText(mRemarks);
                holder.mWalletCredit.setText(mCredit);
                holder.mWalletDebit.setText(mDebit);

                // A JSON null status reaches here as the text "null" from getString, and the
                // status is then left empty.
                if (!mStatus.equals("null")) {

                    holder.mWalletPointStatus.setText(mStatus);

                    if (mStatus.equals("Active")) {

                        // The getColor overload that takes a theme exists only from Marshmallow,
                        // so older devices use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.mWalletPointStatus.setTextColor(holder.mWalletPointStatus.getContext().getResources().getColor(R.color.Green, holder.mWalletPointStatus.getContext().getTheme()));
                        } else {
                            holder.mWalletPointStatus.setTextColor(holder.mWalletPointStatus.getContext().getResources().getColor(R.color.Green));
                        }

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            holder.mWalletPointStatus.setTextColor(holder.mWalletPointStatus.getContext().getResources().getColor(R.color.Red, holder.mWalletPointStatus.getContext().getTheme()));
                        } else {
                            holder.mWalletPointStatus.setTextColor(holder.mWalletPointStatus.getContext().getResources().getColor(R.color.Red));
                        }
                    }

                } else {

                    holder.mWalletPointStatus.setText(null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                holder.mTransactionDate.setText(null);
                holder.mWalletTransactionReason.setText(null);
                holder.mWalletCredit.setText(null);
                holder.mWalletDebit.setText(null);
                holder.mWalletPointStatus.setText(null);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {

        // Nested conditional: message row first, then wallet row, else −1. With a message set,
        // position 0 gives TYPE_ERROR.
        return isErrorPosition(position) ? TYPE_ERROR : isWalletPointPosition(position) ? TYPE_WALLET_POINT : -1;
    }

    private boolean isErrorPosition(int position) {

        return mErrorMessage != null && position == 0;
    }

    /**
     * The position is not checked; a non-empty history makes every position a wallet row.
     */
    private boolean isWalletPointPosition(int position) {
        return mWalletHistory.length() > 0;
    }

    @Override
    public int getItemCount() {
        // Example: a message set gives 1; no message and 4 entries gives 4.
        return mErrorMessage != null ? 1 : mWalletHistory.length();
    }

    /**
     * An empty array sets the no-transaction message; a non-empty one clears an earlier message,
     * so the history is shown.
     */
    public void setWalletHistory(JSONArray mWalletHistory) {
        // Stores the array reference itself, and the rows bind from it.
        this.mWalletHistory = mWalletHistory;

        // An empty array turns into a message row, and a non-empty one drops any earlier message.
        mErrorMessage = mWalletHistory.length() == 0 ? "No Transaction happened." : null;

        notifyDataSetChanged();
    }

    /**
     * Passing null removes the message row, and the list falls back to the stored history.
     */
    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView errorText;

        public TextView mTransactionDate;
        public TextView mWalletPointStatus;
        public TextView mWalletTransactionReason;
        public TextView mWalletCredit;
        public TextView mWalletDebit;

        /**
         * Only the views for the given type are looked up; the others stay null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == TYPE_ERROR) {
                errorText = (TextView) itemView.findViewById(android.R.id.text1);
            } else if (viewType == TYPE_WALLET_POINT) {

                mTransactionDate = (TextView) itemView.findViewById(R.id.transaction_date);
                mWalletPointStatus = (TextView) itemView.findViewById(R.id.wallet_point_status);
                mWalletTransactionReason = (TextView) itemView.findViewById(R.id.wallet_transaction_reason);
                mWalletCredit = (TextView) itemView.findViewById(R.id.wallet_credit_balance);
                mWalletDebit = (TextView) itemView.findViewById(R.id.wallet_debit_balance);
            }
        }
    }
}
