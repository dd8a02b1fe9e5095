package com.netease.loginapi.expose;

/**
 * The API calls bound to one callback (see URSdk.attach); results go to that callback.
 */
public interface URSAPIs {
    /**
     * Signs in with a URS account (mail or mobile number) and its password; returns the request
     * id.
     */
    int requestURSLogin(String account, String password);

    /** Asks for a web ticket that opens the given page signed in; the result is a WebTicket. */
    void aquireWebTicket(String url, String product, String extra);
}
