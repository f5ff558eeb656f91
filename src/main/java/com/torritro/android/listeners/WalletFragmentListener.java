/*
 * Callbacks a wallet screen raises to its host: a chosen payment type (the second overload also
 * carries a DP request type, a coupon code, and the original and altered amounts), a cashout, a
 * profile update, a completed payment and a snackbar message.
 */
package com.torritro.android.listeners;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.torritro.android.utils.AppUtils;

public interface WalletFragmentListener {
    void onPaymentTypeSelected(AppUtils.PaymentType paymentCardType, Amount amount);
    void onCashoutSelected(CashoutInfo cashoutInfo);
    void onUpdateProfileSelected();
    void onPaymentComplete(TransactionResponse response);
    void showSnackBar(String message);
    void onPaymentTypeSelected(AppUtils.DPRequestType dpRequestType, Amount originalAmount, String couponCode, Amount alteredAmount);

}
