/*
 * Base for prioritized background jobs run by TaskExecutor. Each task gets a serial number at
 * construction, is ordered against other tasks by compareTo in the executor's queue, and reports
 * through a TaskListener with its type and serial. run checks the cancelled flag and calls the
 * subclass's execute; any exception becomes cancel plus onError. The task then unregisters itself
 * from the executor that TaskExecutor.submit attached before it ran.
 */
package com.netease.http.task;

public abstract class BaseTask implements Comparable, Runnable {

    int tag;
    /**
     * Creation time in milliseconds, which comparePriority uses as its second sort key.
     */
    long createTime = System.currentTimeMillis();
    int priority;
    int type;
    boolean enabled;
    private int order;
    private boolean cancelled;
    private boolean running;
    private int serial;
    TaskExecutor executor;
    TaskListener listener;

    /**
     * Casts the argument to BaseTask, so comparing against any other type throws
     * ClassCastException.
     */
    public int compareTo(Object another) {
        return comparePriority((BaseTask) another);
    }

    protected BaseTask(int type) {
        this.type = type;
        this.serial = nextSerial();
        this.priority = 1;
        this.enabled = true;
    }

    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    /**
     * Only removes the task from the executor's pending table; it does not stop an execute that is
     * already running.
     */
    public void finish() {

        if (executor != null)
            executor.removeTask(this);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public int getSerial() {
        return serial;
    }

    public int getType() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void execute();

    /**
     * A task cancelled before it runs never sets running; instead it reports status 10005 to its
     * listener and removes itself.
     */
    public void run() {
        try {
            if (!isCancelled()) {
                running = true;
                execute();
            } else {
                postStatus(10005, null);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failing execute leaves the task marked cancelled before onError receives code
            // 10007.
            cancel();
            onError(10007, e);
        }

        // A cancelled task reaches this after finish has already removed it; removing a key that
        // is no longer in the table has no effect.
        if (executor != null)
            executor.removeTask(this);
    }

    public void onError(int code, Exception error) {
    }

    /**
     * If the listener's onResult throws, the same payload is sent again through dispatch, which
     * passes it to onStatus.
     */
    public void postResult(int code, Object result) {
        if (listener != null) {
            try {
                listener.onResult(code, type, serial, result);
            } catch (Exception e) {
                e.printStackTrace();
                dispatch(code, type, serial, result);
            }
        }
    }

    public void postStatus(int status, Object extra) {
        if (listener != null) {
            listener.onStatus(status, type, serial, extra);
        }
    }

    protected void dispatch(int code, int type, int serial, Object result) {
        if (listener != null) {
            listener.onStatus(code, type, serial, result);
        }
    }

    static int serialCounter = 0;

    /**
     * Serials run from 1 to Short.MAX_VALUE (32767) and then wrap: once the counter reaches 32767
     * it resets to 0, so the next serial is 1 again. The method is static synchronized so
     * concurrent constructors get distinct values until the wrap.
     */
    private static synchronized int nextSerial() {

        if (serialCounter >= Short.MAX_VALUE)
            serialCounter = 0;

        return ++serialCounter;
    }

    /**
     * Only the low 8 bits of priority are compared, so 256 ranks like 0. Example: two priority-1
     * tasks created at 100 and 103 ms fall within the tolerance and go to order, while at 100 and
     * 105 the earlier one sorts first with -1.
     */
    public int comparePriority(BaseTask job) {
        int thisPriority = (priority & 0xFF);
        int jobPriority = (job.priority & 0xFF);

        // higher priority first, then creation time (4ms tolerance), then order
        return thisPriority > jobPriority ? -1 : thisPriority < jobPriority ? 1 : (createTime < job.createTime - 4)
                ? -1 : (createTime > job.createTime + 4)
                ? 1 : (order < job.order) ? -1 : (order > job.order) ? 1 : 0;
    }
}
