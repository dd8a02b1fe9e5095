package com.netease.snailread.request;

import com.netease.http.task.BaseTask;

/**
 * A task that runs local work (database look-ups, bitmap decoding) on the task executor and posts
 * its result like the HTTP tasks do. Each status it posts is also handed to onStatus.
 */
public abstract class AppTask extends BaseTask {

    protected AppTask(int type) {
        super(type);
    }

    /**
     * Called with each status the task posts, before its listener hears it.
     */
    public abstract void onStatus(int code, Object data);

    @Override
    public void postStatus(int status, Object extra) {
        onStatus(status, extra);
        super.postStatus(status, extra);
    }
}
