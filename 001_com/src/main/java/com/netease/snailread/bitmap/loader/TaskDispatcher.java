/*
 * Implements TaskListener to carry task results from worker threads to the main thread and fan
 * them out to every registered TaskCallback. onResult and onStatus wrap the code and payload in a
 * DispatchMessage and post it to a Handler on the main looper, using the message kind to record
 * which callback to call. The handler then copies the listener set and calls handleLoadedResult or
 * handleResult on each listener. Listeners are held weakly, so a callback that nothing else
 * references can drop out without a call to removeListener.
 */
package com.netease.snailread.bitmap.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.http.task.TaskListener;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class TaskDispatcher implements TaskListener {

    /**
     * Keys are weak and the values are unused, so the map acts as a weak set; adding the same
     * listener twice keeps one entry. WeakHashMap is not synchronized, and the notify methods read
     * it on the main thread.
     */
    WeakHashMap<TaskCallback, Void> listeners = new WeakHashMap<TaskCallback, Void>();
    Handler handler = null;

    public TaskDispatcher() {
        // Binding the handler to the main looper makes every notification run on the UI thread,
        // whichever thread reported the result.
        handler = new DispatchHandler(Looper.getMainLooper());
    }

    public void addListener(TaskCallback listener) {

        // Null listeners are ignored, both here and in removeListener.
        if (listener != null) {
            listeners.put(listener, null);
        }
    }

    public void removeListener(TaskCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * The code travels in DispatchMessage.what, and type and serial in arg1 and arg2. The
     * handler unpacks them in the same order.
     */
    @Override
    public synchronized void onResult(int code, int type, int serial,
                                      Object result) {

        DispatchMessage message = new DispatchMessage(code, result);
        // sendToTarget only queues the message, so listeners run later on the main thread, not
        // inside this call.
        handler.obtainMessage(DispatchHandler.MSG_LOAD_RESULT, type, serial,
                message).sendToTarget();

    }

    @Override
    public synchronized void onStatus(int code, int type, int serial,
                                      Object result) {
        DispatchMessage message = new DispatchMessage(code, result);
        // Status reports travel as MSG_TASK_RESULT and end in handleResult, while results travel
        // as MSG_LOAD_RESULT and end in handleLoadedResult.
        handler.obtainMessage(DispatchHandler.MSG_TASK_RESULT, type, serial,
                message).sendToTarget();

    }

    private void notifyListeners(int type, int serial, int code,
                                 Object result) {
        // Copying the keys first lets a listener add or remove listeners during its callback
        // without disturbing this loop.
        List<TaskCallback> handlers = new LinkedList<TaskCallback>();
        handlers.addAll(listeners.keySet());
        if (handlers.size() > 0) {
            for (TaskCallback listener : handlers) {
                // Each listener is called inside its own try, so one that throws does not stop the
                // rest from being notified.
                try {
                    listener.handleLoadedResult(type, serial, code, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void notifyResultListeners(int type, int serial, int code,
                                       Object result) {
        List<TaskCallback> handlers = new LinkedList<TaskCallback>();
        handlers.addAll(listeners.keySet());
        if (handlers.size() > 0) {
            for (TaskCallback listener : handlers) {
                try {

                    listener.handleResult(type, serial, code, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Here what holds the task code, not a message kind.
     */
    static class DispatchMessage {
        public int what = -1;
        public Object payload = null;

        public DispatchMessage(int what, Object payload) {
            this.what = what;
            this.payload = payload;
        }
    }

    // delivers task callbacks on the main thread
    private class DispatchHandler extends Handler {
        /**
         * These are the message kinds placed in msg.what, and they only need to differ from each
         * other.
         */
        public static final int MSG_LOAD_RESULT = 2;
        public static final int MSG_TASK_RESULT = 1;

        public DispatchHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // The outer catch also covers a msg.obj that is not a DispatchMessage, which would
            // fail the cast.
            try {
                switch (msg.what) {
                    case MSG_LOAD_RESULT:
                        notifyListeners(msg.arg1, msg.arg2,
                                ((DispatchMessage) msg.obj).what,
                                ((DispatchMessage) msg.obj).payload);
                        break;
                    case MSG_TASK_RESULT:
                        notifyResultListeners(msg.arg1, msg.arg2,
                                ((DispatchMessage) msg.obj).what,
                                ((DispatchMessage) msg.obj).payload);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }



    }
}
