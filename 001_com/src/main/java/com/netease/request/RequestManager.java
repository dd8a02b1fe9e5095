/*
 * Process-wide entry point that queues cache touch tasks on a worker pool. Each instance builds
 * its pools once and wires a RequestDispatcher holding the serial queue as the worker pool's
 * callback. destroy shuts both pools down and drops the instance.
 */
package com.netease.request;

import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.task.CacheTouchTask;
import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.BaseTask;
import com.netease.http.task.TaskExecutor;

public class RequestManager {
    private static RequestManager instance;
    TaskExecutor workerPool;
    RequestQueue serialPool;

    private RequestManager() {
        workerPool = new TaskExecutor(1, 2);
        serialPool = new RequestQueue(1, 1);
        workerPool.setCallback(new RequestDispatcher(workerPool, serialPool));
    }

    public static RequestManager getInstance() {
        // Created lazily on first use; after destroy, the next call builds new pools.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.releasePools();
            instance = null;
        }
    }

    private void releasePools() {
        if (serialPool != null) {
            serialPool.shutdown();
            serialPool = null;
        }
        if (workerPool != null) {
            workerPool.shutdown();
            workerPool = null;
        }
    }

    protected void submit(BaseTask task) {
        // Tasks submitted after the pools are released are dropped without error.
        if (workerPool != null) {
            workerPool.submit(task);
        }
    }

    public void submitCacheEntry(String url, CacheEntry entry) {
        BaseTask task = CacheTouchTask.createForEntry(url, entry);
        submit(task);
    }

    public void submitNetResponse(String url, com.netease.cache.CacheEntry obj) {
        BaseTask task = CacheTouchTask.createForFile(url, obj);
        submit(task);
    }
}
