package com.netease.http.core2;

/**
 * 请求控制，可以接收取消请求的指令，类似 AsyncTask，就是取消任务
 */
public interface CancelableRequest extends Cancelable {
}
