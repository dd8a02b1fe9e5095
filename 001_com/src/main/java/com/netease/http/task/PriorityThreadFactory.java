/*
 * Creates pool threads at the owning TaskExecutor's priority; the field is read each time a thread
 * is made, so a change affects only threads created afterwards.
 */
package com.netease.http.task;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {

        final TaskExecutor executor;

        PriorityThreadFactory(TaskExecutor e) {
            executor = e;
        }

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(executor.priority);
            return thread;
        }
    }
