package com.huawei.hms.api;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  one HMS service a client can connect to. */
public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
