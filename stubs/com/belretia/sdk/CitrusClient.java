package com.belretia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Stand-in for the payment SDK's client (com.belretia.sdk.CitrusClient). No payment service is
 * reachable here, so every call answers "not paid" through the error callback, unless a test has
 * called setPaymentsSucceed(true). Answers arrive later on the main thread, because the callers
 * show them in a Snackbar.
 */
public class CitrusClient {
    private static final String TAG = CitrusClient.class.getSimpleName();
    private static CitrusClient instance;
    private static boolean paymentsSucceed;

    private boolean logEnabled;

    private CitrusClient() {
    }

    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient();
        }
        return instance;
    }

    /**
     * For tests only (the app never calls it): true makes the calls below succeed.
     */
    public static void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /**
     * The credentials are not checked; the vanity and environment are only logged.
     */
    public void init(String signupId, String signupSecret, String signinId, String signinSecret,
                     String vanity, Environment environment) {
        log("init " + vanity + " (" + environment + ")");
    }

    /**
     * Gives a bill for the amount, formatted with the given DecimalFormat pattern.
     */
    public void getBill(String billUrl, Amount amount, String format, Callback<PaymentBill> callback) {
        PaymentBill bill = null;
        if (paymentsSucceed) {
            String value = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))
                    .format(Double.parseDouble(amount.getValue()));
            bill = new PaymentBill(new Amount(value), billUrl);
        }
        answer(callback, bill, "Bill not made: the payment service is not available.");
    }

    public void simpliPay(PaymentType.CitrusCash citrusCash, Callback<TransactionResponse> callback) {
        TransactionResponse response = null;
        if (paymentsSucceed) {
            response = new TransactionResponse("Paid " + citrusCash.getAmount().getValue() + ".");
        }
        answer(callback, response, "Payment not done: the payment service is not available.");
    }

    public void prepaidPay(PaymentType.CitrusCash citrusCash, Callback<PaymentResponse> callback) {
        PaymentResponse response = null;
        if (paymentsSucceed) {
            response = new PaymentResponse("Paid " + citrusCash.getAmount().getValue() + " from the wallet.",
                    CitrusResponse.Status.SUCCESSFUL);
        }
        answer(callback, response, "Payment not done: the payment service is not available.");
    }

    public void saveCashoutInfo(CashoutInfo cashoutInfo, Callback<CitrusResponse> callback) {
        CitrusResponse response = null;
        if (paymentsSucceed) {
            response = new CitrusResponse("Cashout details saved.", CitrusResponse.Status.SUCCESSFUL);
        }
        answer(callback, response, "Cashout details not saved: the payment service is not available.");
    }

    public void cashout(CashoutInfo cashoutInfo, Callback<PaymentResponse> callback) {
        PaymentResponse response = null;
        if (paymentsSucceed) {
            response = new PaymentResponse("Cashout done.", CitrusResponse.Status.SUCCESSFUL);
        }
        answer(callback, response, "Cashout not done: the payment service is not available.");
    }

    /**
     * Posts the result to the main thread: success when there is one, otherwise the error message.
     */
    private <T> void answer(final Callback<T> callback, final T result, final String errorMessage) {
        log(result != null ? "success" : errorMessage);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.success(result);
                } else {
                    callback.error(new CitrusError(errorMessage));
                }
            }
        });
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
