package com.torritro.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.torritro.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static com.torritro.android.PaymentTest.closeAll;
import static com.torritro.android.PaymentTest.open;
import static com.torritro.android.PaymentTest.signIn;
import static com.torritro.android.PaymentTest.step;
import static com.torritro.android.PaymentTest.waitFor;

/**
 * The wallet payment and cashout handlers of DishesByCategoryActivity (its WalletFragmentListener
 * methods, called by the wallet screen): they go through the payment SDK, which pays nothing here,
 * and end in its answer in the activity's Snackbar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletPaymentTest {

    private DishesByCategoryActivity activity;

    @Before
    public void setUp() throws IOException {
        Robo.backend("/test/reset", "");
        // Signs in customer "1" and opens the wallet screen before each test.
        signIn("1");
        activity = open(AppUtils.walletHistory);
        step(activity, AppUtils.walletHistory);
    }

    @After
    public void tearDown() {
        // The switch is static, so it is turned back off for the next test, which expects refusals
        // by default.
        CitrusClient.setPaymentsSucceed(false);
        closeAll();
    }

    /** Unpaid: the bill, the wallet payment and the cashout show the refusal. */
    @Test
    public void paymentServiceRefuses() throws Exception {
        // NEW_CITRUS_CASH takes the bill path; CITRUS_CASH below pays from the wallet.
        activity.onPaymentTypeSelected(AppUtils.PaymentType.NEW_CITRUS_CASH, new Amount("250"));
        waitFor("the bill refusal", () -> snackbar("Bill not made: the payment service is not available."));

        activity.onPaymentTypeSelected(AppUtils.PaymentType.CITRUS_CASH, new Amount("250"));
        waitFor("the refusal", () -> snackbar("Payment not done: the payment service is not available."));
        Robo.screenshot(activity, "wallet_payment_refused");

        activity.onCashoutSelected(new CashoutInfo());
        waitFor("the cashout refusal", () -> snackbar("Cashout not done: the payment service is not available."));

        // A payment the SDK cannot even start (no amount) throws at once; its message is shown too.
        activity.onPaymentTypeSelected(AppUtils.PaymentType.CITRUS_CASH, null);
        waitFor("the SDK's exception", () -> snackbar("An amount and a bill URL are required."));
    }

    /** Only when the test makes the service pay: the bill is paid, the wallet pays, the cashout is done. */
    @Test
    public void paymentsSucceedWhenTheServicePays() {
        // Only this test lets the SDK pay.
        CitrusClient.setPaymentsSucceed(true);
        activity.onPaymentTypeSelected(AppUtils.PaymentType.NEW_CITRUS_CASH, new Amount("250"));
        waitFor("the bill payment", () -> snackbar("Paid 250.00."));
        activity.onPaymentTypeSelected(AppUtils.PaymentType.CITRUS_CASH, new Amount("250"));
        waitFor("the wallet payment", () -> snackbar("Paid 250 from the wallet."));
        activity.onCashoutSelected(new CashoutInfo());
        waitFor("the cashout", () -> snackbar("Cashout Was Successful"));
    }

    /** Whether a Snackbar with this text is on screen (with "": any Snackbar). */
    private boolean snackbar(String message) {
        // Searches the whole window, since the Snackbar is attached somewhere inside the decor
        // view.
        return find(activity.getWindow().getDecorView(), message);
    }

    private static boolean find(View view, String message) {
        // Only a shown snackbar text view counts; a hidden one, or one with other text, does not
        // match.
        if (view.getId() == android.support.design.R.id.snackbar_text && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            return message.isEmpty() || message.equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that stops at the first match.
                if (find(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
