/*
 * Shows one past order: a single loading row first, then, once setCartItems receives the order
 * JSON, one row per active basket entry followed by one row of charges and totals. The loadingFlag
 * field, the cartItems array and the cartDetails object are the shared state. getItemCount,
 * getItemViewType and the isPosition* checks all read that state to decide which row sits where.
 * onCreateViewHolder inflates a layout for each row type, and the inner ViewHolder looks up only
 * the views of its own type. onBindViewHolder then fills those views from cartItems or
 * cartDetails.
 */
package com.torritro.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailsAdapter extends RecyclerView.Adapter<OrderHistoryDetailsAdapter.ViewHolder> {

    private final OnFragmentInteractionListener mListener;
    private static final String TAG = OrderDetailsAdapter.class.getSimpleName();
    /**
     * Row type codes returned by getItemViewType and passed on to onCreateViewHolder and the
     * ViewHolder constructor.
     */
    private static final int TYPE_LOADER = 1;
    private static final int TYPE_TOTAL_LAYOUT = 2;
    private static final int TYPE_CART_ITEM = 3;
    private final JSONArray cartItems;

    /**
     * Stays true until setCartItems runs. While it is true the list holds only the loader row at
     * position 0.
     */
    private boolean loadingFlag = true;
    /**
     * Sum of the quantities of the basket entries kept by setCartItems. For entries with
     * quantities 2 and 3 it is 5, and it is shown in the total row.
     */
    private int totalItems = 0;

    /**
     * Holds the order object taken from the data given to setCartItems. Every charge in the total
     * row is read from it.
     */
    private JSONObject cartDetails;

    public OrderHistoryDetailsAdapter(OnFragmentInteractionListener listener) {

        mListener = listener;

        cartItems = new JSONArray();

        cartDetails = new JSONObject();

    }

    @Override
    public OrderHistoryDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Each type gets its own layout, and the ViewHolder constructor looks up only the views
        // that layout contains.
        if (viewType == TYPE_LOADER) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);

            viewHolder = new ViewHolder(v, viewType);

        } else if (viewType == TYPE_TOTAL_LAYOUT) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cost_details, parent, false);

            viewHolder = new ViewHolder(v, viewType);

        } else if (viewType == TYPE_CART_ITEM) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_cart_item, parent, false);

            viewHolder = new ViewHolder(v, viewType);

        } else {
            // Only reached if getItemViewType returns a code not handled above.
            throw new RuntimeException("There is no type that matches the type " + viewType);
        }

        return (OrderHistoryDetailsAdapter.ViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(OrderHistoryDetailsAdapter.ViewHolder holder, final int position) {

        Log.v(TAG, position + " " + getItemViewType(position));

        // The loader row has nothing to bind, so only the total row and the item rows are filled.
        if (!isPositionLoader(position)) {

            if (isPositionTotal(position)) {

                try {

                    float foodCost, discountCharge, ewalletDiscount;
                    float grandTotal, subtotal;
                    // grandTotal and subtotal both start at the food cost, so with no discount the
                    // subtotal is just the food cost.
                    foodCost = (float) cartDetails.getDouble(AppUtils.billing_product_cost);
                    grandTotal = subtotal = foodCost;

                    holder.foodCount.setText(Integer.toString(totalItems));
                    holder.foodCostsCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_product_cost));

                    // A zero discount hides both the discount and subtotal lines, because the
                    // subtotal would then equal the food cost.
                    if (cartDetails.getDouble(AppUtils.billing_discount) != 0) {

                        holder.discountLayout.setVisibility(View.VISIBLE);
                        holder.subTotalLayout.setVisibility(View.VISIBLE);

                        holder.discountCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_discount));
                        discountCharge = (float) cartDetails.getDouble(AppUtils.billing_discount);
                        subtotal = (foodCost - discountCharge);

                        holder.subTotalPrices.setText("\u20b9 " + Float.toString(subtotal));

                        Helpers.updateAndStoreDiscountCharge(discountCharge);

                    } else {

                        holder.discountLayout.setVisibility(View.GONE);
                        holder.subTotalLayout.setVisibility(View.GONE);

                    }

                    // The e-wallet discount is taken from the subtotal, so it applies after the
                    // ordinary discount.
                    grandTotal = subtotal;

                    if (cartDetails.getDouble(AppUtils.billing_ediscount) != 0) {

                        ewalletDiscount = (float) cartDetails.getDouble(AppUtils.billing_ediscount);
                        grandTotal = grandTotal - ewalletDiscount;

                        holder.ewalletLayout.setVisibility(View.VISIBLE);
                        holder.ewalletCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_ediscount));
                    } else {
                        holder.ewalletLayout.setVisibility(View.GONE);
                    }

                    // Packing and shipping are always added and always shown, even when they are
                    // zero.
                    grandTotal += (float) cartDetails.getDouble(AppUtils.billing_packing_charge);

                    grandTotal += (float) cartDetails.getDouble(AppUtils.billing_shipping_cost);

                    // The bank charge is added and its line shown only when it is not zero.
                    if (cartDetails.getDouble(AppUtils.billing_bank_charge) != 0) {

                        grandTotal += (float) cartDetails.getDouble(AppUtils.billing_bank_charge);
                        holder.bankChargesLayout.setVisibility(View.VISIBLE);
                        holder.bankCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_bank_charge));
                    }

                    holder.packingCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_packing_charge));

                    holder.deliveryCharges.setText("\u20b9 " + cartDetails.getString(AppUtils.billing_shipping_cost));

                    // Worked example: food 500, discount 50, e-wallet 20, packing 10, shipping 30,
                    // bank 0 gives subtotal 450 and grand total 450 − 20 + 10 + 30 = 470.
                    holder.grandTotalCharges.setText("\u20b9 " + Float.toString(grandTotal));


                } catch (JSONException e) {
                    // A missing key stops binding at that point, so views not yet set keep
                    // whatever they last showed.
                    e.printStackTrace();
                }


            } else if (isPositionCartItem(position)) {

                try {
                    // Item rows take positions 0 to n−1, so the position is used directly as the
                    // index into cartItems.
                    JSONObject cartItem = cartItems.getJSONObject(position);
                    holder.dishName.setText(Helpers.capitilizeAllFirst(cartItem.getJSONObject(AppUtils.dish).getString(AppUtils.productName)));
                    holder.dishQuantity.setText(Integer.toString(cartItem.getInt(AppUtils.quantity)));
                    // Line price is unit price times quantity. A unit price of 120 with quantity 2
                    // shows as ₹240.0.
                    double price = cartItem.getJSONObject(AppUtils.dish).getDouble(AppUtils.productSingleMRP)
                            * cartItem.getInt(AppUtils.quantity);
                    holder.dishPrice.setText("\u20b9" + price);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects an object holding the order under AppUtils.order, with the basket array inside that
     * order. Clearing loadingFlag first means the loader row goes away even if parsing fails part
     * way.
     */
    public void setCartItems(JSONObject cartDetails) {

        loadingFlag = false;

        try {
            this.cartDetails = cartDetails.getJSONObject(AppUtils.order);

            JSONArray cartItemsDetails = cartDetails.getJSONObject(AppUtils.order).getJSONArray(AppUtils.basket);


            for (int i = 0; i < cartItemsDetails.length(); i++) {

                JSONObject cartItem = cartItemsDetails.getJSONObject(i);
                // Only entries with status 1 become rows and count toward totalItems. Other
                // entries are skipped.
                if ((cartItem.getInt(AppUtils.status) == 1)) {
                    cartItems.put(cartItem);
                    totalItems += cartItem.getInt(AppUtils.quantity);
                }
            }
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }

        // After this call the count becomes the number of kept items plus one. If parsing failed
        // before any item was kept, only the total row remains, and its binding then stops at the
        // first missing key.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // The loader check comes first because the other two checks are false while loadingFlag is
        // set.
        if (isPositionLoader(position))
            return TYPE_LOADER;

        if (isPositionTotal(position)) {
            return TYPE_TOTAL_LAYOUT;
        }

        if (isPositionCartItem(position)) {
            return TYPE_CART_ITEM;
        }

        throw new RuntimeException("There is no type that matches the type " + position);
    }

    public boolean isPositionCartItem(int position) {
        // Every position before the last one is an item row once loading is done. With 3 items,
        // positions 0 to 2 are items.
        return !loadingFlag && position < getItemCount() - 1;
    }

    public boolean isPositionTotal(int position) {

        // The last position is the total row. With 3 items that is position 3.
        return !loadingFlag && position == getItemCount() - 1;
    }

    private boolean isPositionLoader(int position) {
        return loadingFlag && position == 0;
    }

    @Override
    public int getItemCount() {
        // While loading there is one loader row; after that there is one row per kept item plus
        // the total row.
        return loadingFlag ? 1 : cartItems.length() + 1;
    }

    /**
     * Only the fields for the type given to the constructor are assigned; the rest stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public WebView mLoader;

        public LinearLayout foodCostsLayout, discountLayout, subTotalLayout, ewalletLayout
                , packingLayout, deliveryLayout, bankChargesLayout, grandTotalLayout;
        public TextView foodCostsCharges, foodCount, discountCharges, subTotalPrices, ewalletCharges
                , packingCharges, deliveryCharges, bankCharges, grandTotalCharges;

        public TextView dishName, dishQuantity, dishPrice;

        public ViewHolder(View v, int viewType) {
            super(v);

            if (viewType == TYPE_LOADER) {
                mLoader = (WebView) itemView.findViewById(R.id.loading_view);
            } else if (viewType == TYPE_TOTAL_LAYOUT) {
                foodCostsLayout = (LinearLayout) v.findViewById(R.id.food_cost_layout);
                foodCostsCharges = (TextView) v.findViewById(R.id.food_costs);
                foodCount = (TextView) v.findViewById(R.id.food_count);
                discountLayout = (LinearLayout) v.findViewById(R.id.discount_layout);
                discountCharges = (TextView) v.findViewById(R.id.discount_charges);
                subTotalLayout = (LinearLayout) v.findViewById(R.id.subtotal_layout);
                subTotalPrices = (TextView) v.findViewById(R.id.subtotal_charges);
                ewalletLayout = (LinearLayout) v.findViewById(R.id.ewallet_layout);
                ewalletCharges = (TextView) v.findViewById(R.id.ewallet_charges);
                packingLayout = (LinearLayout) v.findViewById(R.id.packing_layout);
                packingCharges = (TextView) v.findViewById(R.id.packing_charges);
                deliveryLayout = (LinearLayout) v.findViewById(R.id.delivery_layout);
                deliveryCharges = (TextView) v.findViewById(R.id.delivery_charges);
                bankChargesLayout = (LinearLayout) v.findViewById(R.id.bank_charge_layout);
                bankCharges = (TextView) v.findViewById(R.id.bank_charges);
                grandTotalLayout = (LinearLayout) v.findViewById(R.id.grand_total_layout);
                grandTotalCharges = (TextView) v.findViewById(R.id.grand_total_charges);
            } else if (viewType == TYPE_CART_ITEM) {

                dishName = (TextView) itemView.findViewById(R.id.dish_name);
                dishQuantity = (TextView) itemView.findViewById(R.id.dish_quantity);
                dishPrice = (TextView) itemView.findViewById(R.id.dish_price);
            }
        }
    }
}
