/*
 * Checked exception for proxy handling, carrying no extra state.
 */
package com.netease.http.proxy;

public class ProxyException extends Exception{

    private static final long serialVersionUID = 1L;
}
