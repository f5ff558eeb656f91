/*
 * Supplies the fragments and titles for a tabbed payment screen. getItem builds a new fragment for
 * a tab position: positions 0 to 4 map to fixed payment fragments and any higher position falls
 * back to a generic one. The net banking and card tabs get an amount built from
 * Helpers.getCartGrandTotal() at the moment the fragment is created. The tab count and titles come
 * from the constructor, so the titles array must have at least as many entries as that count.
 */
package com.torritro.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.belretia.sdk.classes.Amount;
import com.torritro.android.fragments.CardOnDelivery;
import com.torritro.android.fragments.CashOnDelivery;
import com.torritro.android.fragments.CreditDebitCardFragment;
import com.torritro.android.fragments.NetBanking;
import com.torritro.android.fragments.OthetPayments;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

/**
 * Pager adapter for the payment option tabs.
 *
 */
public class PaymentOptionsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = PaymentOptionsAdapter.class.getSimpleName();
    CharSequence Titles[]; // Titles of the tabs, passed in when the adapter is created
    int NumbOfTabs; // Number of tabs, passed in when the adapter is created


    public PaymentOptionsAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        Log.v(TAG, "entered constructor");

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {
        Log.v(TAG, "entered getitem");
        // The pager calls getItem only when it needs a fragment for a position, so each call
        // builds a fresh instance.
        if (position == 0) {
            CashOnDelivery tab1 = new CashOnDelivery();
            return tab1;
        } else if (position == 1) {
            CardOnDelivery tab2 = new CardOnDelivery();
            return tab2;
        } else if (position == 2) {
            // The grand total is turned into a string for the Amount, so it reflects the cart at
            // the time this tab is created.
            NetBanking tab3 = NetBanking.newInstance(AppUtils.PaymentType.NEW_PG_PAYMENT, new Amount("" + Helpers.getCartGrandTotal()));
            return tab3;
        } else if (position == 3) {
            // Tabs 3 and 4 use the same fragment class and differ only in the card type passed,
            // credit or debit.
            CreditDebitCardFragment tab4 = CreditDebitCardFragment.newInstance(AppUtils.PaymentType.NEW_PG_PAYMENT, Helpers.CType.CREDIT, new Amount("" + Helpers.getCartGrandTotal()));
            return tab4;
        } else if (position == 4) {
            CreditDebitCardFragment tab5 = CreditDebitCardFragment.newInstance(AppUtils.PaymentType.NEW_PG_PAYMENT, Helpers.CType.DEBIT, new Amount("" + Helpers.getCartGrandTotal()));
            return tab5;
        } else {
            // Any position from 5 up gets this fragment.
            OthetPayments tab6 = new OthetPayments();
            return tab6;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the titles array directly, so a position past its end throws.
        return Titles[position];
    }


    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
