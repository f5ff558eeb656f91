package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;

/**
 * Stand-in for the payment SDK's payment kinds (com.belretia.sdk.payment.PaymentType). Only the
 * wallet payment, CitrusCash, is used.
 */
public abstract class PaymentType {
    private final Amount amount;
    private final String billUrl;

    PaymentType(Amount amount, String billUrl) {
        this.amount = amount;
        this.billUrl = billUrl;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getBillUrl() {
        return billUrl;
    }

    /**
     * A payment from the customer's wallet, made from a fetched bill or from an amount and the
     * bill URL.
     */
    public static class CitrusCash extends PaymentType {
        public CitrusCash(PaymentBill bill) {
            super(bill.amount, bill.billUrl);
        }

        /**
         * Throws when the amount or the bill URL is missing.
         */
        public CitrusCash(Amount amount, String billUrl) throws CitrusException {
            super(amount, billUrl);
            if (amount == null || amount.getValue() == null || billUrl == null || billUrl.isEmpty()) {
                throw new CitrusException("An amount and a bill URL are required.");
            }
        }
    }
}
