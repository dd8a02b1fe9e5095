package com.netease.loginapi.library;

/**
 * A result that hands the callback (forReport false) or the usage report (forReport true) the
 * object each should see.
 */
public interface ApiResultHolder {
    Object getResult(boolean forReport);
}
