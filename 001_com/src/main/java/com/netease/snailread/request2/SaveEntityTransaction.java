/*
 * Performs no I/O: executing the task immediately posts the wrapped TypedPayload back to listeners
 * with result code 1.
 */
package com.netease.snailread.request2;

import com.netease.http.task.BaseTask;
import com.netease.snailread.entity.TypedPayload;

public class SaveEntityTransaction extends BaseTask {

    private TypedPayload entity;

    protected SaveEntityTransaction(int type) {
        super(type);
    }

    public static SaveEntityTransaction of(TypedPayload entity) {
        SaveEntityTransaction saveEntityTransaction = new SaveEntityTransaction(1);
        saveEntityTransaction.entity = entity;
        return saveEntityTransaction;
    }

    @Override
    public void execute() {
        // The entity is posted exactly as given to of(), including null.
        postResult(1, this.entity);
    }
}
