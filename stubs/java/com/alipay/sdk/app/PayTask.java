package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (no registry serves it); a billing stand-in: every order
 * is answered as NOT paid (result status 6000), in the SDK's result format.
 */
public class PayTask {
    public static final String UNPAID_STATUS = "6000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the SDK does, then answers; an empty order is refused with an exception. */
    public String pay(String orderInfo, boolean showPayLoading) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            throw new IllegalArgumentException("empty order");
        }
        return "resultStatus={" + UNPAID_STATUS + "};memo={unpaid};result={}";
    }
}
