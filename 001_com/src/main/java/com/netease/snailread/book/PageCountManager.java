/*
 * Runs one background thread that takes keys from a priority queue, in natural String order. It
 * moves each key into a waiting queue that holds at most four, then tells the listener. Callers
 * enqueue keys and call removeWaiting to release a slot. While four keys are waiting, the worker
 * blocks on put until a slot frees. stop ends the thread, which then clears both queues.
 */
package com.netease.snailread.book;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class PageCountManager {

    private PriorityBlockingQueue<String> pendingQueue;
    private LinkedBlockingQueue<String> waitingQueue;
    private CountWorker worker;
    private boolean stopped = false;
    private ComputeTaskListener listener;
    private String name;

    public PageCountManager(String name) {
        this.name = name;
        pendingQueue = new PriorityBlockingQueue<>();
        // Capacity 4 caps how many keys the listener has been told about but not yet released.
        waitingQueue = new LinkedBlockingQueue<>(4);
        startWorker();
    }

    private void startWorker() {
        worker = new CountWorker();
        worker.start();
    }

    private boolean shutdown() {
        stopped = true;
        boolean result = true;
        try {
            Log.d("PageCountManager", "PendingCount = " + pendingQueue.size());
            Log.d("PageCountManager", "WaitingCount = " + waitingQueue.size());
            worker.interrupt();
            // an empty entry wakes the worker if it is blocked on take()
            pendingQueue.put("");
            waitingQueue.clear();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void stop() {
        shutdown();
    }

    public void setOnComputeTaskListener(ComputeTaskListener l) {
        listener = l;
    }
    /**
     * Skips a key that is still pending, but a key already moved to waiting can be queued again.
     */
    public void enqueue(String key) {
        if (!pendingQueue.contains(key)) {
            pendingQueue.put(key);
        }
    }

    public void removeWaiting(String key) {
        if (waitingQueue != null) {
            waitingQueue.remove(key);
        }
    }

    /**
     * Runs on the worker thread. A key taken while no listener is set still takes a waiting slot.
     */
    private void notifyListener(String key) {
        if (listener != null) {
            listener.onComputed(key);
        }
    }

    public interface ComputeTaskListener {
        void onComputed(String key);
    }

    private class CountWorker extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    String key = pendingQueue.take();
                    if (!stopped) {
                        waitingQueue.put(key);
                        if (!stopped) {
                            notifyListener(key);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // The loop ends at its next check, and the worker then clears both queues.
                    stopped = true;

                    Log.d("PageCountManager", "interrupted");
                } catch (Exception e) {
                }
            }
            // Whatever is left in either queue is dropped, and the dropped counts are logged.
            int waitingCount = 0;
            if (waitingQueue != null) {
                waitingCount = waitingQueue.size();
                waitingQueue.clear();
            }
            int pendingCount = 0;
            if (pendingQueue != null) {
                pendingCount = pendingQueue.size();
                pendingQueue.clear();
            }
            com.netease.common.Logger.d("PageCountManager", "页码管理单元正常销毁: [ " + waitingCount + " : " + pendingCount + " ]");
        }
    }
}
