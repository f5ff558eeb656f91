/*
 * Fills a list of coupon rows, each a radio button with code, title and validity text, from a list
 * of Coupons. The radio state comes from selectedIndex rather than from the views, so the caller
 * sets the index and then has the list redraw.
 */
package com.torritro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.objects.Coupons;

import java.util.List;

public class CouponSelectionAdapter extends ArrayAdapter<Coupons> {
    /**
     * -1 means no row is checked.
     */
    private int selectedIndex = -1;
    public CouponSelectionAdapter(Context context, int resource, List<Coupons> objects) {
        super(context, resource, objects);
    }

    /**
     * Only stores the index; the radio buttons change when the list next draws its rows.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.single_coupon, null);
        }
        RadioButton rbSelect = (RadioButton) v.findViewById(R.id.radioButton);
        // Checked state is set on every call because a recycled row keeps the state of the item it
        // last showed.
        if(selectedIndex == position){
            rbSelect.setChecked(true);
        } else{
            rbSelect.setChecked(false);
        }
        final Coupons coupon = getItem(position);
        // Text is filled only for a non-null item.
        if (coupon != null) {

            TextView couponCode = (TextView) v.findViewById(R.id.coupon_code);
            TextView couponOffer = (TextView) v.findViewById(R.id.coupon_offer);
            TextView couponValidity = (TextView) v.findViewById(R.id.coupon_valid_date);

            couponCode.setText(coupon.getCouponCode());
            couponOffer.setText(coupon.getCouponTitle());
            couponValidity.setText(coupon.getCouponValidity());
        }
        return v;
    }
}
