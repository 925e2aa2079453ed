/*
 * Stand-in for the channel SDK's billing plugin, which can't be had here. There is no billing
 * service: every payment answers unpaid, with a failure code and message. Only a test may switch
 * it to paid, by reflection on the private field below; then a payment reports its product.
 */
package com.lf.sdk.plugin;

import com.lf.sdk.LFSDK;
import com.lf.sdk.PayParams;
import com.lf.sdk.PayResult;

public class LFPay {
    public static final int CODE_PAY_FAIL = 11;

    private static final LFPay instance = new LFPay();

    private static boolean paid = false;

    public static LFPay getInstance() {
        return instance;
    }

    public void pay(PayParams params) {
        if (paid) {
            LFSDK.getInstance().getListener().onPayResult(new PayResult(params.getProductId()));
        } else {
            LFSDK.getInstance().getListener().onResult(CODE_PAY_FAIL,
                    "pay failed: no billing service, order " + params.getOrderID());
        }
    }
}
