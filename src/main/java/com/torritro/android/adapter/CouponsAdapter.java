/*
 * Lists the stored coupons in a RecyclerView and, when enableApply is true, lets the user pick one
 * and submit it. The constructor parses the coupon JSON from Helpers once, keyed by coupon code.
 * With no coupons the list is a single message row; otherwise it has one row per coupon, followed
 * by an apply button when applying is enabled. Tapping a coupon saves it as the selection through
 * Helpers and redraws every row, so only that row's radio image is active. The apply button posts
 * the selected code and basket session with Volley and notifies callBack with ORDER_INFORMATIONS
 * whether the request succeeds or fails.
 */
package com.torritro.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CouponsAdapter extends
        RecyclerView.Adapter<CouponsAdapter.ViewHolder> {

    /**
     * Coupon entries keyed by coupon code; row i shows the entry under the i-th key from
     * Helpers.getKeysFromJSON. This class assigns it only in the constructor, so it is not
     * reloaded after a selection.
     */
    private JSONObject coupons;
    private String selectedCouponCode;

    private final NotifyDataSetChangedListener callBack;
    /**
     * When false, coupon rows get no selection control and no click handler, and no apply-button
     * row is added.
     */
    private final boolean enableApply;

    private static final String TAG = CouponsAdapter.class.getSimpleName();

    /**
     * TYPE_COUPON_ITEM is also getItemViewType's fallback.
     */
    private static final int TYPE_NO_COUPON = 3, TYPE_COUPON_ITEM = 1, TYPE_APPLY_COUPON_BUTTON = 2;

    /**
     * Throws JSONException if the stored coupons string is not a JSON object.
     */
    public CouponsAdapter(NotifyDataSetChangedListener notifyDataSetChangedListener, boolean enable) throws JSONException {
        coupons = new JSONObject(Helpers.getCoupons());
        this.callBack = notifyDataSetChangedListener;
        this.enableApply = enable;
        Log.v(TAG, Helpers.getCoupons());
    }

    /**
     * Inflates the layout for the view type without attaching it; an unknown type throws.
     */
    @Override
    public CouponsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        if (viewType == TYPE_NO_COUPON) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_error, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_COUPON_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.coupon_radio_button, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_APPLY_COUPON_BUTTON) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.apply_coupon, parent, false);
            vh = new ViewHolder(v, viewType);
        } else {
            throw new RuntimeException("There is no view related to the ViewType" + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final CouponsAdapter.ViewHolder holder, final int position) {
        // This check stands apart from the chain below; with an empty list both later checks are
        // false, so only the message is set.
        if (isPositionNoCoupon(position)) {
            holder.noCouponText.setText(App.getContext().getString(R.string.no_coupon_found));
        }
        if(isPositionApplyCoupon(position)){
            holder.applyCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //post the selected coupon to the server
                    String url = "https://api.shop.example/v1/coupon/apply";
                    try {
                        // The body carries the selection saved in Helpers at tap time, not a code
                        // captured when the row was bound, plus the basket session.
                        final JSONObject applyCouponBody = new JSONObject();
                        applyCouponBody.put(AppUtils.coupon_code, Helpers.getSelectedCoupons());
                        applyCouponBody.put(AppUtils.billing_basketSession, Helpers.getBasketSession());
                        StringRequest applyCouponRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The response may be an array or something else, or no JSON
                                    // at all. Either way the callback is notified once.
                                    Object json = new JSONTokener(response).nextValue();
                                    // An array response logs its first element; an empty array
                                    // makes getJSONObject throw, and the catch below still
                                    // notifies the callback.
                                    if (json instanceof JSONArray) {
                                        JSONObject order = ((JSONArray) json).getJSONObject(0);
                                        Log.v(TAG, order.toString());
                                    }
                                    callBack.NotifyDataSetChanged(AppUtils.ORDER_INFORMATIONS);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callBack.NotifyDataSetChanged(AppUtils.ORDER_INFORMATIONS);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP errors send the same signal, so the host gets
                                // one ORDER_INFORMATIONS notice per request whatever the outcome.
                                callBack.NotifyDataSetChanged(AppUtils.ORDER_INFORMATIONS);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                // Supplies the JSON text as the raw body in place of form
                                // parameters.
                                return applyCouponBody.toString().getBytes();
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };
                        // Volley will not cache this POST's response.
                        applyCouponRequest.setShouldCache(false);
                        App.getInstance().getRequestQueue().add(applyCouponRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        if (isPositionCouponItems(position)) {
            final String[] couponCodes = Helpers.getKeysFromJSON(coupons);

            try {
                JSONObject coupon = coupons.getJSONObject(couponCodes[position]);
                final String couponCode = couponCodes[position];
                final String couponTitle = coupon.getString(AppUtils.couponTitle);
                // The expiry is split on '-' into year, month and day and rejoined as
                // day-month-year, so Y-M-D shows as D-M-Y. It needs at least three parts; fewer
                // would throw ArrayIndexOutOfBoundsException, which the JSONException handler does
                // not catch.
                final String []dateParts= coupon.getString(AppUtils.couponExpireDate).split("-");
                final String year=dateParts[0];
                final String month=dateParts[1];
                final String day=dateParts[2];
                final String expiryDate=day+"-"+month+"-"+year;
                holder.couponCode.setText(couponCode);
                holder.couponOffer.setText(couponTitle);
                holder.couponValidity.setText("Valid till " + expiryDate);
                if(enableApply){
                    // The inactive image is set first because a recycled row may still show the
                    // active one; it is replaced only when this code equals the saved selection.
                    holder.couponSelection.setImageResource(R.drawable.radio_button_bg);
                    if(Helpers.getSelectedCoupons().length() != 0 && Helpers.getSelectedCoupons().equals(couponCodes[position])){
                        holder.couponSelection.setImageResource(R.drawable.radio_button_active);
                        Log.v(TAG,couponCodes[position]);
                    }
                    holder.couponItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the coupon through Helpers and saves its code as the
                            // selection, then redraws all rows so the previous choice loses its
                            // active image.
                            Helpers.updateCoupons(couponCode, couponTitle, expiryDate, true);
                            Log.v(TAG, Helpers.getCoupons());
                            Helpers.saveSelectedCoupons(couponCode);
                            CouponsAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
                else{
                    holder.couponSelection.setVisibility(View.GONE);
                    holder.couponSelectonLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up only the child views of its type's layout; fields of other types stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView noCouponText;

        public TextView couponCode, couponOffer, couponValidity;
        public LinearLayout couponItem;
        public ImageView couponSelection;
        public RelativeLayout couponSelectonLayout;
        public Button applyCoupon;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_NO_COUPON)
                noCouponText = (TextView) itemView.findViewById(R.id.error_value);
            else if (viewType == TYPE_COUPON_ITEM) {
                couponItem = (LinearLayout) itemView.findViewById(R.id.coupon_item);
                couponSelection = (ImageView) itemView.findViewById(R.id.coupon_selection);
                couponCode = (TextView) itemView.findViewById(R.id.coupon_code);
                couponOffer = (TextView) itemView.findViewById(R.id.coupon_offer);
                couponValidity = (TextView) itemView.findViewById(R.id.coupon_validity);
                couponSelectonLayout = (RelativeLayout) itemView.findViewById(R.id.selected_coupons_layout);
            }
            else if(viewType == TYPE_APPLY_COUPON_BUTTON){
                applyCoupon = (Button) itemView.findViewById(R.id.apply_coupon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One message row when there are no coupons; otherwise one row per coupon, plus one for
        // the apply button when enabled. For example, 4 coupons give 5 rows with applying enabled
        // (0 to 3 coupons, 4 the button) and 4 rows without.
        return coupons.length() != 0 ? enableApply ? coupons.length() + 1 : coupons.length() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionNoCoupon(position) ? TYPE_NO_COUPON : (isPositionCouponItems(position) ? TYPE_COUPON_ITEM : (isPositionApplyCoupon(position)?TYPE_APPLY_COUPON_BUTTON:TYPE_COUPON_ITEM));
    }

    /**
     * True at every position when the list is empty, which getItemCount limits to the single row
     * 0.
     */
    private boolean isPositionNoCoupon(int position) {
        return coupons.length() == 0;
    }
    private boolean isPositionApplyCoupon(int position) {return coupons.length() != 0 && enableApply && position == getItemCount()-1;}
    /**
     * With applying disabled, position != getItemCount() holds at every valid position, so every
     * row is a coupon; with it enabled, every row but the last is.
     */
    private boolean isPositionCouponItems(int position) {
        return coupons.length() != 0 && enableApply && position != getItemCount() - 1 || coupons.length() != 0 && !enableApply && position != getItemCount();
    }
}
