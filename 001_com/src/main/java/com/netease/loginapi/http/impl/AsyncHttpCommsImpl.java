/*
 * Runs one HTTP call as a BaseAsyncTask and reports the outcome to the builder's progress and
 * callback hooks. A get, post or request call resolves the full URL, stores the HTTP method in a
 * field and starts the task with the URL and the parameter. doInBackground runs the builder's
 * pretasks, then delegates to the wrapped HttpComms. It returns either the result or a
 * URSException as a plain value. onPostExecute tells the two apart by type, and onCancelled feeds
 * a cancellation error into the same path.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.RuntimeCode;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpPretask;
import com.netease.loginapi.http.TaskResultReceiver;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.BaseAsyncTask;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public class AsyncHttpCommsImpl extends BaseAsyncTask<Object,Integer,Object> implements AsyncHttpComms{

    /**
     * Supplies the URL builder, protocol, pretasks, minimum interval, parallel flag, progress hook
     * and callback used by this task.
     */
    private URSHttp.AsyncCommsBuilder builder;
    private HttpComms comms;
    /**
     * Set by request just before the task starts and read later by doInBackground, so it must be
     * assigned before execution begins.
     */
    private HttpMethod method;
    /**
     * Shared fallback for every instance, used whenever the builder has no URLBuilder of its own.
     */
    private static URLBuilder defaultUrlBuilder = new DefaultURLBuilder();

    public AsyncHttpCommsImpl(HttpComms comms, URSHttp.AsyncCommsBuilder builder) {
        this.comms = comms;
        this.builder = builder;
    }

    private String buildUrl(String url){
        URLBuilder urlBuilder = builder.getURLBuilder() == null ? defaultUrlBuilder : builder.getURLBuilder();
        // Only the exact string "http" selects the plain URL; any other protocol value, null
        // included, gets the HTTPS form.
        return "http".equals(builder.getHttpProtocal()) ? urlBuilder.getURL(url) : urlBuilder.getHttpsURL(url);
    }

    @Override
    protected Object doInBackground(Object... params) {
        long t = System.currentTimeMillis();
        try {
            Object reqParam = null;
            // request passes params as (url, parameter); with a single argument the parameter
            // stays null.
            if(params.length>1)
                reqParam = params[1];
            // 先执行请求前的预加载
            java.util.Collection<HttpPretask> pretasks = builder.getPretasks();
            for(HttpPretask task:pretasks){
                // Pretasks run in the collection's order. Each result goes to the parameter under
                // the task's key only when the parameter is a TaskResultReceiver, so it can be
                // filled in before the request is sent.
                Object result = task.execute();
                if(reqParam instanceof TaskResultReceiver){
                    ((TaskResultReceiver)reqParam).applyTaskResult(task.getKey(), result);
                }
            }
            String url = (String)params[0];
            return comms.read(method,url,reqParam);
        } catch (URSException e) {
            // Errors are returned rather than thrown so they reach onPostExecute, which routes any
            // URSException to onError.
            return e;
        }catch (Exception ex){
            // Any other failure is wrapped as INNER_ERROR, keeping the original message.
            return URSException.ofRuntime(RuntimeCode.INNER_ERROR,ex.getMessage());
        }finally {
            long cost = System.currentTimeMillis() - t;
            // Pads short requests up to the builder's minimum interval: with minInterval 500 ms
            // and a cost of 120 ms, it sleeps 380 ms. An interrupt just ends the wait early.
            if(cost<builder.getMinInterval()){
                try {
                    Thread.sleep(builder.getMinInterval()-cost);
                } catch (InterruptedException ignored) { }
            }
        }
    }

    @Override
    public void get(String url, Parameterizable parameter) {
        request(HttpMethod.GET, buildUrl(url), parameter);
    }

    @Override
    public void get(String url, List<NameValuePair> parameter) {
        request(HttpMethod.GET, buildUrl(url), parameter);
    }

    @Override
    protected void onCancelled() {
        // Reuses the result path, so a cancelled task still reports onDone(false) and onError with
        // HTTP_TASK_CANCELLED.
        onPostExecute(new URSException(URSException.RUNTIME_EXCEPTION,RuntimeCode.HTTP_TASK_CANCELLED,"The request task is cancelled"));
    }

    @Override
    protected void onPostExecute(Object o) {
        if(o instanceof URSException){
            if(builder != null){
                // Progress is closed before the callback runs, with false for errors and true for
                // results.
                if(builder.getProgress() != null) builder.getProgress().onDone(false);
                if(builder.getCallback() != null) builder.getCallback().onError((URSException)o,builder,builder.getFrom(),builder.getTag());
            }
        }else{
            if(builder != null){
                if(builder.getProgress() != null) builder.getProgress().onDone(true);
                if(builder.getCallback() != null) builder.getCallback().onSuccess(o,builder,builder.getFrom(),builder.getTag());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(builder != null && builder.getProgress() != null){
            builder.getProgress().onProgress();
        }
    }

    @Override
    public void post(String url, HttpEntity entity) {
        request(HttpMethod.POST, buildUrl(url), entity);
    }

    @Override
    public void post(String url, Parameterizable parameter) {
        request(HttpMethod.POST, buildUrl(url), parameter);
    }

    @Override
    public void post(String url, List<NameValuePair> parameter) {
        request(HttpMethod.POST, buildUrl(url), parameter);
    }

    @Override
    public void request(HttpMethod httpMethod, String url, Object parameter) {
        // Checked before anything is queued, so a missing method fails in the caller rather than
        // reaching the callback.
        if(httpMethod == null)
            throw new UnsupportedOperationException("HttpMethod not declared");
        this.method = httpMethod;
        // Parallel tasks go to THREAD_POOL_EXECUTOR; otherwise the plain execute call is used.
        if(builder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR,url,parameter);
        }else{
            execute(url,parameter);
        }
    }
}
