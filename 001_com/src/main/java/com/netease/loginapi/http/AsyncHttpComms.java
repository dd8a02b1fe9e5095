/*
 * Request interface that fires GET, POST or any-method requests without returning a result;
 * outcomes are delivered later through AsyncCommsCallback.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public interface AsyncHttpComms {

    /** 发起一个GET请求 */
    void get(String path, Parameterizable params);

    /** 发起一个GET请求 */
    void get(String url, List<NameValuePair> params);

    /** 发起一个POST请求 */
    void post(String path, HttpEntity entity);

    /** 发起以Parameterizable形式参数传递的POST请求 */
    void post(String path, Parameterizable params);

    void post(String path, List<NameValuePair> params);

    /** 以指定的方法发起请求 */
    void request(HttpMethod method, String path, Object paramsOrEntity);

    interface AsyncCommsCallback {

        /**
         * Both callbacks receive the builder that configured the request, its from id and its tag,
         * so a single callback can tell apart several requests.
         */
        void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag);

        void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag);
    }

}
