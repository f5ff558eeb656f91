/*
 * Inflates the payment layout and gives the pager a PaymentOptionsAdapter with the title array and
 * its length as the page count. It then links the sliding tab strip to that pager so tabs and
 * pages move together.
 */
package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritro.android.R;
import com.torritro.android.adapter.PaymentOptionsAdapter;
import com.torritro.android.helpers.tabs.SlidingTabLayout;

/**
 * The payment step: one tab per PaymentOptionsAdapter page, titled from R.array.payment_option_titles.
 */
public class PaymentOptionsFragment extends Fragment {

    public static PaymentOptionsFragment newInstance() {
        return new PaymentOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_options, container, false);
        CharSequence[] titles = getResources().getTextArray(R.array.payment_option_titles);
        ViewPager pager = (ViewPager) v.findViewById(R.id.payment_pager);
        // The child fragment manager makes the page fragments belong to this fragment. Because the
        // page count is the title count, adding a page means adding a title to
        // R.array.payment_option_titles.
        pager.setAdapter(new PaymentOptionsAdapter(getChildFragmentManager(), titles, titles.length));
        ((SlidingTabLayout) v.findViewById(R.id.payment_tabs)).setViewPager(pager);
        return v;
    }
}
