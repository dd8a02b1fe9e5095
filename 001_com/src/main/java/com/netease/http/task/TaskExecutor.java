/*
 * Runs BaseTasks on a thread pool and tracks unfinished tasks in a table keyed by serial, so they
 * can be cancelled by number. submit attaches the executor and callback to a task, records it and
 * hands it to the pool; tasks remove themselves through removeTask when done. By default the queue
 * is a PriorityBlockingQueue, which orders waiting tasks with BaseTask.compareTo.
 */
package com.netease.http.task;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    ThreadPoolExecutor pool;
    Hashtable<Integer, BaseTask> pending;
    BlockingQueue<Runnable> queue;
    boolean shutdownRequested;
    int priority;
    TaskCallback callback;

    private static int instanceCount = 0;

    public TaskExecutor(int priority, BlockingQueue<Runnable> queue, int core, int max_core) {
        this.queue = queue;
        this.pending = new Hashtable<Integer, BaseTask>();

        // Keep-alive is 2000 microseconds, which is 2 ms, for threads beyond the core size. With
        // an unbounded queue such as the default, ThreadPoolExecutor never grows past the core
        // count.
        pool = new ThreadPoolExecutor(core, max_core, 2000L, TimeUnit.MICROSECONDS, queue);
        this.priority = priority;
        pool.setThreadFactory(new PriorityThreadFactory(this));
    }

    /**
     * Defaults: thread priority 4, 3 core threads, a maximum of 30 and an unbounded priority
     * queue.
     */
    public TaskExecutor() {
        this(4, 3);
    }

    public TaskExecutor(int priority, int core) {
        this(priority, new PriorityBlockingQueue<Runnable>(), core, 30);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops every pending record and every queued task, then lets running tasks finish; queued
     * tasks are discarded without any callback.
     */
    public void shutdown() {
        shutdownRequested = true;
        if (pool != null) {
            try {
                pending.clear();
                queue.clear();
                pool.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pending entry is written before pool.execute, so a task that finishes at once still
     * finds its own entry to remove. A rejected task gets onFailure(0, null) if it is an HttpTask,
     * or status 0 otherwise, and its entry is removed.
     */
    public void submit(BaseTask task) {
        if (task != null) {
            task.setExecutor(this);

            Integer key = new Integer(task.getSerial());
            if (task instanceof HttpTask) {
                ((HttpTask) task).setCallback(callback);
            }

            synchronized (pending) {
                pending.put(key, task);
            }
            try {
                pool.execute(task);
            } catch (RejectedExecutionException e) {
                if (task instanceof HttpTask) {
                    ((HttpTask) task).onFailure(0, null);
                } else {
                    task.postStatus(0, null);
                }
                pending.remove(key);
            }

        }
    }

    public void removeTask(BaseTask task) {
        // Entries are keyed by boxed serial, so two tasks sharing a serial after wraparound share
        // one entry.
        Integer key = task.getSerial();
        synchronized (pending) {
            pending.remove(key);
        }
    }

    /**
     * Removes the pending entry first; serials that are not pending are ignored. An HttpTask that
     * has not set running also gets onFailure with 10005 here, on top of the finish notice its
     * cancel already sends.
     */
    public void cancelTask(int serial) {
        Integer key = new Integer(serial);
        BaseTask task;
        synchronized (pending) {
            task = pending.remove(key);
        }
        if (task != null) {
            task.cancel();
            if (!task.isRunning() && task instanceof HttpTask) {
                ((HttpTask) task).onFailure(10005, null);
            }
        }
    }

}
