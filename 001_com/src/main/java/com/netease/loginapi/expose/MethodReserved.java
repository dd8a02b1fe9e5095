package com.netease.loginapi.expose;

/**
 * Marks the SDK classes whose public methods are its API and must keep their names.
 */
public interface MethodReserved {
}
