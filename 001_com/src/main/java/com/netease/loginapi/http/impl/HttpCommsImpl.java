/*
 * Performs blocking HTTP requests through one HttpExecutor shared by every instance and turns
 * responses into result objects. read is the main entry point: it normalises the parameter into a
 * name-value list or an HttpEntity and sends it through get or post, both of which go through
 * execute. It then hands the response to a ResponseReader and checks the result. execute rejects
 * the request when the network is unavailable and fails on any status other than 200. Failures in
 * read are logged through LogRecord and LogDump and rethrown as URSException, and a received
 * response is closed before read returns.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.RuntimeCode;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.http.tool.UrlQueryBuilder;
import com.netease.loginapi.library.ResponseHeadersAware;
import com.netease.loginapi.util.LogDump;
import com.netease.loginapi.util.LogRecord;
import com.netease.loginapi.util.NetworkUtils;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

public class HttpCommsImpl implements HttpComms {

    /**
     * Static, so setHttpConfig changes the configuration, and the charset read uses for forms, for
     * all instances.
     */
    private static HttpExecutor executor = new HttpExecutor();

    /**
     * Supplies the extra headers, compression setting, response reader and the caller's API code.
     */
    private URSHttp.HttpCommsBuilder builder;

    @SuppressWarnings("unused")
    public HttpCommsImpl(){}

    public HttpCommsImpl(URSHttp.HttpCommsBuilder builder){
        this.builder = builder;
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return executor;
    }

    @Override
    public void setHttpConfig(HttpConfig conf) {
        executor.setConfig(conf);
    }

    private ResponseReader createReader(HttpResponse resp,URSHttp.HttpCommsBuilder builder){
        // A reader set on the builder wins; otherwise a fresh DefaultResponseReader is made for
        // each call.
        if(builder.getReader() != null)
            return builder.getReader();
        return new DefaultResponseReader();
    }

    @Override
    public HttpResponse execute(HttpRequest req) throws URSException {
        HttpResponse resp = null;
        try {
            Trace.p(getClass(), "Requesting");
            // Checked first, so no request is attempted without a network.
            if(!NetworkUtils.isNetworkAvailable(URSdk.getContext())){
                throw URSException.ofRuntime(RuntimeCode.NETWORK_INVALID,"网络不可用");
            }
            // The builder's headers are added to the shared executor before each request.
            resp = getHttpExecutor().addExtraHeaders(builder.getHeaders()).execute(req.enableHeaderPrint());
            StatusLine statusLine = resp.getStatusLine();
            // Any non-200 status becomes an IO error tagged with the code. For example, 404 gives
            // a message starting "[404]" followed by the reason phrase, and tag 404.
            if(statusLine.getStatusCode() != 200){
                throw URSException.ofIO(
                       RuntimeCode.STATUS_CODE_INVALID,
                       "["+statusLine.getStatusCode()+"]"+statusLine.getReasonPhrase()
                ).setTag(statusLine.getStatusCode());
            }
        } catch (Exception e) {
            // Closes a response that came back with a bad status so it is not left open, then
            // passes the error to URSException.throwError.
            if(resp != null) resp.close();
            URSException.throwError(e);
            resp = null;
        }
        return resp;
    }

    @Override
    public HttpResponse get(String url, List<NameValuePair> params) throws URSException {
        HttpResponse resp = null;
        try{
           // UrlQueryBuilder puts the name-value pairs into the URL's query.
           resp = execute(new HttpGet(UrlQueryBuilder.build(url, params)));
        }catch (Exception e) {
            URSException.throwError(e);
        }
        return resp;
    }

    @Override
    public HttpResponse post(String url, HttpEntity httpEntity) throws URSException {
        HttpResponse resp = null;
        try {
            HttpPost post = new HttpPost(url);
            // Compression applies only to StringEntity bodies, and only when the builder sets a
            // compress value.
            if(httpEntity instanceof StringEntity && builder.getCompress() != null){
                ((StringEntity)httpEntity).enableCompress(builder.getCompress());
            }
            post.setHttpEntity(httpEntity);
            resp = execute(post);
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return resp;
    }

    @Override
    public <T> T read(HttpMethod method, String url, Object parameter) throws URSException {
        HttpResponse resp = null;
        Object result = null;
        int from = builder.getFrom();
        URSAPI api = URSAPI.from(from);
        // The log label is the API name, or the raw code in brackets when URSAPI does not know it,
        // for example "[42]".
        LogRecord record = new LogRecord((api == URSAPI.UNKNOWN ? "["+from+"]" : api.toString())).start();
        record.append("URL:%s", url);
        try {
            Object payload;

            // A null parameter becomes an empty list, while an empty list becomes a null payload.
            // For POST, that null is not a List, so it is cast to a null HttpEntity.
            if(parameter == null){
                payload = new ArrayList<NameValuePair>(0);
            } else if(parameter instanceof Parameterizable){
                payload = ParameterSerializer.serialize((Parameterizable)parameter);
            } else if(parameter instanceof List){
                List valueList = (List)parameter;
                if(valueList.size() == 0)
                    payload = null;
                else if(valueList.get(0) instanceof NameValuePair) {
                    payload = parameter;
                }else{
                    throw URSException.ofIO(1003,"http query parameter must be instanceof List<NameValuePair>");
                }
            }else if(parameter instanceof HttpEntity){
               payload = parameter;
            }else{
                throw URSException.ofIO(1003,"Request parameter must be instanceof List<NameValuePair> or HttpEntity");
            }

            // A method other than GET or POST leaves resp null, so read returns null.
            switch(method){
                case GET:
                    resp = get(url, (List)payload);
                    break;
                case POST:
                    // A list payload is form-encoded with the shared executor's configured
                    // charset; anything else is already an HttpEntity.
                    resp = post(url, (payload instanceof List) ? new UrlEncodedFormEntity((List)payload,executor.getConfig().getCharset()) : (HttpEntity)payload);
                    break;
            }

            if(resp == null) return null;

            // The reader must take everything it needs from the response here, because the finally
            // block closes it before the result is returned.
            result = createReader(resp,builder).read(builder,resp);

            if(result instanceof Verifiable){
                // A result that fails its own check becomes an IO error with code 1023.
                if(!((Verifiable)result).vertify())
                    throw URSException.ofIO(1023,"解析返回数据失败");
            }

            // Header-aware results receive every response header before the response is closed.
            if(result instanceof ResponseHeadersAware){
                ((ResponseHeadersAware)result).setResponseHeaders(resp.getAllHeaders());
            }
            return (T)result;
        } catch (Exception e) {
            // URSException.from converts any caught exception so the logging below can read its
            // type and code.
            URSException se = URSException.from(e);
            // BUSINESS_EXCEPTION errors log only their code, and the other codes log code and
            // message. In every case the exception is rethrown after logging.
            if(se.getType() == URSException.BUSINESS_EXCEPTION){
                record.append("RPCE:[%s]",se.getCode());
            }else if(se.getCode() != RuntimeCode.NETWORK_INVALID){
                record.append("PROCESS Error[%s]:%s", se.getCode(), se.getMessage());
            }else{
                // network unavailable: nothing worth dumping
                record.discard();
            }
            if(!record.isDiscarded()){
                // The API's name is the log tag, even when it is UNKNOWN.
                LogDump.of(URSdk.getContext()).e(api.toString(), record.getContent());
            }
            throw se;
        } finally{
            if(resp != null) resp.close();
        }
    }
}
