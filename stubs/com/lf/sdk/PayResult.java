/*
 * Stand-in for the channel SDK (sign-in and billing): a finished payment.
 */
package com.lf.sdk;

public class PayResult {
    private final String productID;

    public PayResult(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }
}
