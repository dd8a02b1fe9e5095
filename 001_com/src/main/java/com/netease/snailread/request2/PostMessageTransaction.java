package com.netease.snailread.request2;

import com.netease.http.task.BaseTask;
import com.netease.snailread.entity.TypedPayload;

/**
 * Does no I/O. It only hands the given entity back as a result with code 1, so the entity is
 * delivered through the task machinery.
 */
public class PostMessageTransaction extends BaseTask {

    private TypedPayload entity;

    protected PostMessageTransaction(int type) {
        super(type);
    }

    public static PostMessageTransaction of(TypedPayload entity) {
        PostMessageTransaction transaction = new PostMessageTransaction(1);
        transaction.entity = entity;
        return transaction;
    }

    @Override
    public void execute() {
        postResult(1, this.entity);
    }
}
