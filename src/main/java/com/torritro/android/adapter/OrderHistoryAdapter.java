/*
 * Shows order history rows from a JSON array given at construction, or a single "No Orders
 * Found.." row when the array is empty. Each row shows the invoice number and its date rewritten
 * as day-month-year. Tapping details stores the invoice number through Helpers and then calls the
 * callback, so the callback runs after the number is stored.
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
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    private static final int TYPE_ERROR = 1, TYPE_ITEM = 2;
    private static final String TAG = OrderHistoryAdapter.class.getSimpleName();
    /**
     * Both the row count and the view type depend only on whether this array is empty.
     */
    private final JSONArray history;
    private final AdapterCallBack callback;

    public OrderHistoryAdapter(final AdapterCallBack callback, final JSONArray dataSet) {
        this.callback = callback;
        this.history = dataSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The layout is chosen by emptiness of the array rather than by viewType; the two agree
        // because getItemViewType uses the same test.
        if (history.length() == 0) {
            final View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.single_error, parent, false);

            return new ViewHolder(v, viewType);
        } else {
            final View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.order_history_item, parent, false);

            return new ViewHolder(v, viewType);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (history.length() == 0) {
            holder.errorValue.setText("No Orders Found..");
        } else {
            try {
                final JSONObject item = history.getJSONObject(position);
                final String inv_no = item.getString(AppUtils.inv_no);
	            // Splits the date on dashes and reverses the first three parts, so year-month-day
	            // becomes day-month-year; fewer than three parts raise an index error that this
	            // JSON catch does not handle.
	            String[] dateParts = item.getString(AppUtils.inv_date).split("-");
	            String year = dateParts[0];
	            String month = dateParts[1];
	            String day = dateParts[2];
	            String orderDate = day+"-"+month+"-"+year;
                holder.order_no.setText("Order No: " + inv_no);
                holder.order_date.setText(orderDate);
                holder.details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invoice number is stored before the callback runs.
                        Helpers.updateAndStoreOrderDetail(inv_no);
	                    callback.onMethodCallback();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return history.length() == 0 ? TYPE_ERROR : TYPE_ITEM;
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty array still reports one row so that the error row is shown.
        return history.length() == 0 ? 1 : history.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_no, order_date, errorValue;
        public Button details;

        public ViewHolder(final View itemView, final int viewType) {
            super(itemView);
            // Error rows keep only errorValue; item rows keep the date, number and details button.
            if (viewType == TYPE_ERROR) {
                errorValue = (TextView) itemView.findViewById(R.id.error_value);
            } else {
                order_date = (TextView) itemView.findViewById(R.id.order_date);
                order_no = (TextView) itemView.findViewById(R.id.order_no);
                details = (Button) itemView.findViewById(R.id.details);
            }

        }
    }
}
