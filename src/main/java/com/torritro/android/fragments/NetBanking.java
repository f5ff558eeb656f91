package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretia.sdk.classes.Amount;
import com.torritro.android.R;
import com.torritro.android.utils.AppUtils;

/**
 * Net banking tab. The host handles no NEW_PG_PAYMENT, so like NetBankingAdapter it shows that the
 * payment type is not configured; the type and amount stay in its arguments.
 */
public class NetBanking extends Fragment {

    public static NetBanking newInstance(AppUtils.PaymentType paymentType, Amount amount) {
        NetBanking fragment = new NetBanking();
        Bundle args = new Bundle();
        // The keys are the class's simple name and AppUtils.Amount; a reader of these arguments
        // must use the same keys.
        args.putSerializable(AppUtils.PaymentType.class.getSimpleName(), paymentType);
        args.putParcelable(AppUtils.Amount, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // spinner_item is reused only for its text1 view, which holds the notice.
        View v = inflater.inflate(R.layout.spinner_item, container, false);
        ((TextView) v.findViewById(R.id.text1)).setText(AppUtils.notConfiguredPayment);
        return v;
    }
}
