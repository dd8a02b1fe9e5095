/*
 * Base for HTTP jobs whose outcome arrives through onSuccess or onFailure, which
 * ResultTask.execute calls. Progress notices go to a TaskCallback that TaskExecutor.submit
 * assigns.
 */
package com.netease.http.task;

import java.util.Vector;

public abstract class HttpTask extends BaseTask {

    TaskCallback callback;

    protected HttpTask(int type) {
        super(type);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected void notifyResult(Object result) {
        if (callback != null)
            callback.onTaskResult(result, this);
    }

    protected void notifyFinished() {
        if (callback != null)
            callback.onTaskFinished(this);
    }

    /**
     * Cancelling also reports the task as finished to the callback at once, even while execute is
     * still running.
     */
    @Override
    public void cancel() {
        super.cancel();
        notifyFinished();
    }

    protected abstract void onSuccess(int statusCode, Object entity);

    protected abstract void onFailure(int statusCode, Object content);

    public ResultTask newTask(Object data, int mode, int code) {
        return new ResultTask(this, data, mode, code);
    }

    /**
     * This builds a result for the given list only; this task is included only if it appears in
     * parents.
     */
    public ResultTask newTask(Vector<HttpTask> parents, Object data, int mode, int code) {
        return new ResultTask(parents, data, mode, code);
    }

    @Override
    public void onError(int code, Exception error) {
    }

    /**
     * Replaces BaseTask.run: it does not set running and calls finish itself. A task cancelled
     * before it starts reports failure 10005 through onFailure rather than a listener status.
     */
    public void run() {
        try {
            if (!isCancelled()) {
                execute();
            } else {
                // cancelled before it ran
                onFailure(10005, null);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            onError(10007, e);
            finish();
        }
    }

}
