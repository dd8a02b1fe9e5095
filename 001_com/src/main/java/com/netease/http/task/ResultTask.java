/*
 * Carries the outcome of one or more HttpTasks and, when run on an executor, delivers it to them.
 * Mode 0 calls onSuccess, any other mode calls onFailure, and cancelled targets get onFailure with
 * 10005. The payload is first decoded from bytes or a stream into a String. After delivery the
 * result, target list and parent are cleared, and the task itself is queued at priority 4 with
 * type -1.
 */
package com.netease.http.task;

import com.netease.snailread.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ResultTask extends BaseTask {

    protected HttpTask parent;
    Object data;
    int mode;
    int code;
    Vector<HttpTask> tasks;

    public ResultTask(Vector<HttpTask> tasks, Object data, int mode, int code) {
        super(-1);

        setPriority(4);
        this.tasks = tasks;
        this.data = data;
        this.mode = mode;
        this.code = code;
    }

    public ResultTask(HttpTask parent, Object data, int mode, int code) {
        super(-1);

        setPriority(4);
        this.parent = parent;
        this.data = data;
        this.mode = mode;
        this.code = code;
    }

    protected int getCode() {
        return code;
    }

    /**
     * Only mode 0 counts as success; every other value is routed to onFailure.
     */
    public boolean isSuccess() {
        return mode == 0;
    }

    protected void setStatus(int mode, int code) {
        this.mode = mode;
        this.code = code;
    }

    protected void setResult(Object result) {
        replaceResult(result, true);
    }

    /**
     * With close set, a stream held as the previous result is closed before being replaced, and
     * close errors are ignored. Passing false keeps the old stream open.
     */
    protected void replaceResult(Object result, boolean close) {
        if (close && data != null && data instanceof InputStream) {
            try {
                ((InputStream) data).close();
            } catch (IOException e) {

            }
        }
        data = null;
        data = result;
    }

    protected Object getResult() {
        return data;
    }

    /**
     * Byte arrays become a String in the platform default charset, and streams are read fully by
     * ScreenUtils.readStream and then closed by setResult. Any other type, including a String, is
     * left unchanged.
     */
    public void decodeResult() {
        if (data != null) {
            String r;
            if (data instanceof byte[]) {
                r = new String((byte[]) data);
            } else if (data instanceof InputStream) {
                r = ScreenUtils.readStream((InputStream) data);
            } else {
                return;
            }

            setResult(r);
        }
    }

    /**
     * Without an executor nothing is delivered, but the result and references are still cleared at
     * the end.
     */
    public void execute() {
        decodeResult();
        if (getExecutor() != null) {
            if (tasks == null) {
                if (parent != null) {
                    // The parent is removed from its executor's pending table before its callback
                    // runs.
                    parent.finish();
                    if (!parent.isCancelled()) {
                        try {
                            if(mode==0){
                                parent.onSuccess(code, data);
                            }else{
                                parent.onFailure(code,data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A cancelled parent gets onFailure with code 10005 and the decoded data
                        // instead of its own mode and code.
                        parent.onFailure(10005, this.data);
                    }
                }

            } else {
                for (int i = 0; i < tasks.size(); i++) {
                    HttpTask task = tasks.elementAt(i);
                    // Null entries in the list are skipped.
                    if (task == null)
                        continue;

                    task.finish();
                    if (!task.isCancelled()) {
                        // An exception from a target's onSuccess or onFailure is printed and does
                        // not stop delivery to the later tasks in the list.
                        try {
                            if(mode==0){
                                task.onSuccess(code, data);
                            }else{
                                task.onFailure(code,data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        task.onFailure(10005, data);
                    }
                }
            }
        }
        // Clearing the result, list and parent leaves this task holding no reference to the
        // targets or payload once delivery is done.
        setResult((Object) null);
        tasks = null;
        parent = null;
    }

    @Override
    public void onError(int code, Exception error) {

    }

}
