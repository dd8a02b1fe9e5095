package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  the answer to a pay request (whether the pay screen can open). */
public class PayResult extends Result {
    private final Status status;

    public PayResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
