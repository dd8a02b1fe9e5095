/*
 * Process-wide holder of one TaskExecutor and one TaskDispatcher. Callers submit tasks through it
 * and get back the task's serial, which is passed with each later result. getInstance creates the
 * single instance lazily under the class lock.
 */
package com.netease.snailread.bitmap.loader;

import com.netease.http.task.BaseTask;
import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;

public class TaskManager {
    private static TaskManager instance;
    private TaskExecutor executor;
    private TaskDispatcher dispatcher = new TaskDispatcher();

    TaskManager() {
        // THREADS and MAX_SAME_THREAD are compile-time constants, so reading them here works even
        // though they are declared below the constructor.
        executor = new TaskExecutor(THREADS, MAX_SAME_THREAD);
    }

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public static final int THREADS = 1;
    public static final int MAX_SAME_THREAD = 2;

    protected int executeWithCallback(BaseTask task, TaskListener listener) {
        // The listener is attached before submission, so the task already has somewhere to report
        // when it runs.
        task.setListener(listener);
        return executeTask(task);
    }

    public int executeTask(BaseTask task) {
        // The task is given its executor before submit hands it over.
        task.setExecutor(executor);
        executor.submit(task);
        return task.getSerial();
    }

    public int executeBitmap(long cookie, int index, int width, int height,
                             TaskListener listener) {
        return executeWithCallback(BitmapTask.createPageBitmap(cookie, index, width, height), listener);
    }

}
