/*
 * Collects task results and status reports from any thread and replays them on the main thread to
 * each registered ResponseCallback. onResult and onStatus pack the code and data into a
 * CallbackPayload and post a Message whose arg1 and arg2 carry taskType and taskId.
 * MainThreadHandler unpacks that message and calls dispatchSuccess or dispatchError. Both loop
 * over a snapshot of the weakly held listeners, and an exception from one listener is printed
 * without stopping the rest.
 */
package com.netease.snailread.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.http.task.TaskListener;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class CallbackDispatcher implements TaskListener {

    /**
     * Keys are held weakly, so a listener that nothing else references can drop out without
     * removeListener. The Void values are always null and only the key set is read. Adding the
     * same listener twice keeps one entry.
     */
    WeakHashMap<ResponseCallback, Void> listeners = new WeakHashMap<>();

    Handler handler;

    public CallbackDispatcher() {
        // Bound to the main looper, so every dispatch runs on the UI thread whatever thread calls
        // onResult or onStatus.
        handler = new MainThreadHandler(Looper.getMainLooper());
    }

    public void addListener(ResponseCallback listener) {
        if (listener != null) {
            listeners.put(listener, null);
        }
    }

    public void removeListener(ResponseCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Results go out as WHAT_RESULT, which handleMessage routes to dispatchSuccess. taskType
     * rides in arg1, taskId in arg2, and code plus data in the payload.
     */
    @Override
    public synchronized void onResult(int code, int taskType, int taskId, Object result) {
        // A payload object is needed because a Message has only two int args, and both already
        // hold taskType and taskId.
        CallbackPayload payload = new CallbackPayload(code, result);
        handler.obtainMessage(MainThreadHandler.WHAT_RESULT, taskType, taskId, payload).sendToTarget();
    }

    /**
     * Status reports go out as WHAT_STATUS and reach listeners through dispatchError.
     */
    @Override
    public synchronized void onStatus(int code, int taskType, int taskId, Object error) {
        CallbackPayload payload = new CallbackPayload(code, error);
        handler.obtainMessage(MainThreadHandler.WHAT_STATUS, taskType, taskId, payload).sendToTarget();
    }

    private void dispatchSuccess(int taskType, int taskId, int code, Object result) {
        // Copying the keys first lets a callback add or remove listeners during the loop without
        // the live map throwing ConcurrentModificationException.
        List<ResponseCallback> temp = new LinkedList<>();
        temp.addAll(this.listeners.keySet());
        if (temp.size() > 0) {
            for (ResponseCallback listener : temp) {
                try {
                    listener.callSuccess(taskType, taskId, code, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchError(int taskType, int taskId, int code, Object result) {
        List<ResponseCallback> temp = new LinkedList<>();
        temp.addAll(this.listeners.keySet());
        if (temp.size() > 0) {
            for (ResponseCallback listener : temp) {
                try {
                    listener.callError(taskType, taskId, code, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Delivers queued results to the registered listeners on the main thread.
    private class MainThreadHandler extends Handler {
        static final int WHAT_RESULT = 2;
        static final int WHAT_STATUS = 1;

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // Any other what value falls through silently; a bad cast of obj is caught and
                // printed below.
                switch (message.what) {
                    case WHAT_STATUS:
                        dispatchError(message.arg1, message.arg2, ((CallbackPayload)message.obj).code, ((CallbackPayload)message.obj).data);
                        break;
                    case WHAT_RESULT:
                        dispatchSuccess(message.arg1, message.arg2, ((CallbackPayload)message.obj).code, ((CallbackPayload)message.obj).data);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class CallbackPayload {
        public CallbackPayload(int code, Object data) {
            this.code = code;
            this.data = data;
        }
        /**
         * The -1 and null defaults are always overwritten by the only constructor.
         */
        public int code = -1;
        public Object data = null;
    }
}
