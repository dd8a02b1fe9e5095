package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;

/** Stand-in for the WeChat open SDK: WeChat's answer to a pay order. */
public class PayResp extends BaseResp {
    public String prepayId;

    public PayResp() {
    }

    public PayResp(Bundle b) {
        fromBundle(b);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
