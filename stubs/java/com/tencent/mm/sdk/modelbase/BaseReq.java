package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): a request sent to WeChat.
 * Written from the app's calls only.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("_wxapi_command_type", getType());
        b.putString("_wxapi_basereq_transaction", transaction);
    }

    public void fromBundle(Bundle b) {
        transaction = b.getString("_wxapi_basereq_transaction");
    }
}
