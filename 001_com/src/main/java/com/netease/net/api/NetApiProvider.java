/*
 * Holds one NetApi for the whole process. The holder class creates the provider on the first
 * getInstance call, and getApi builds the Retrofit proxy on first use and then reuses it.
 */
package com.netease.net.api;

import com.netease.net.client.NetClient;

public class NetApiProvider {

    public static NetApiProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final NetApiProvider INSTANCE = new NetApiProvider();
    }

    private NetApi api;

    public NetApi getApi() {
        if (api == null) {
            api = NetClient.getRetrofit().create(NetApi.class);
        }
        return api;
    }

}
