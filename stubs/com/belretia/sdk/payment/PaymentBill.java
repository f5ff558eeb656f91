package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

/**
 * Stand-in for the payment SDK's bill (com.belretia.sdk.payment.PaymentBill): the amount to pay
 * and the bill URL it was made for.
 */
public class PaymentBill {
    final Amount amount;
    final String billUrl;

    public PaymentBill(Amount amount, String billUrl) {
        this.amount = amount;
        this.billUrl = billUrl;
    }
}
