/*
 * Receives results and finish notices from HttpTasks. Whatever callback is set on a TaskExecutor
 * is handed to each HttpTask it accepts.
 */
package com.netease.http.task;

public abstract class TaskCallback {

    protected TaskExecutor executor;

    public TaskCallback(TaskExecutor executor) {
        this.executor = executor;
    }

    public abstract void onTaskResult(Object result, HttpTask task);

    public abstract void onTaskFinished(HttpTask task);

}
