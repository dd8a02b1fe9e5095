package com.netease.loginapi.expose;

/** A result that can tell whether it holds what it must. */
public interface Verifiable {
    boolean vertify();
}
