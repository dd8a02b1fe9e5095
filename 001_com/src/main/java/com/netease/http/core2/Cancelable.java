/*
 * Common cancel contract for single requests and for zipped request pairs.
 */
package com.netease.http.core2;

public interface Cancelable {
    /**
     * 如果可以，取消正在执行的任务
     */
    void cancel();
}
