package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.http.task.TaskListener;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonArrayTask;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends several sub-requests in one POST to /batch. Each entry of the JSON array reply goes back
 * to the sent sub-task at the same position.
 */
public class BatchTask extends ApiRequest {

    private List<ApiRequest> subTasks = null;
    private boolean propagate = false;
    private List<ApiRequest> sentTasks = null;

    protected BatchTask(int type) {
        super(type);
    }

    public static BatchTask createBatch(int type, boolean propagate, ApiRequest... inner) {
        BatchTask task = new BatchTask(type);
        task.propagate = propagate;
        task.subTasks = new ArrayList<ApiRequest>();
        if (inner != null && inner.length > 0) {
            for (ApiRequest r : inner) {
                task.subTasks.add(r);
            }
        }
        return task;
    }

    public void addTask(ApiRequest task) {
        if (subTasks == null) {
            subTasks = new ArrayList<ApiRequest>();
        }
        subTasks.add(task);
    }

    public boolean isEmpty() {
        return subTasks == null || subTasks.size() == 0;
    }

    @Override
    public void setListener(TaskListener listener) {
        super.setListener(listener);
        // Sub-tasks share the batch listener only when propagate is set. addTask does not pass the
        // listener on, so tasks added after this keep their own.
        if (propagate && subTasks != null && !subTasks.isEmpty()) {
            for (ApiRequest task : subTasks) {
                task.setListener(listener);
            }
        }
    }

    @Override
    public void execute() {
        if (subTasks == null || subTasks.isEmpty()) {
            // An empty batch succeeds at once without a request.
            postResult(0, null);
        } else {
            // Joins the sub-tasks' batch entries into one JSON array body
            boolean first = true;
            String body = "[ ";
            sentTasks = new ArrayList<ApiRequest>();
            for (ApiRequest task : subTasks) {
                String entry = task.getBatchEntry();
                // Sub-tasks whose text is null are left out. Two entries a and b give "[ a, b ]".
                // Reply positions match sentTasks, which holds only the sub-tasks that yield an entry.
                if (entry != null) {
                    if (first) {
                        first = false;
                    } else {
                        body = body + ", ";
                    }
                    body = body + entry;
                    sentTasks.add(task);
                }
            }
            body = body + " ]";
            Request request = com.netease.snailread.request.api.ApiRequest.postJson("/batch");
            request.setBody(body);
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        if (data == null || !(data instanceof JSONArray)) {
            onFailure(0, null);
            return;
        }
        JSONArray array = (JSONArray) data;
        boolean error = false;
        if (array != null && array.length() > 0) {
            // Responses come back in the order the sub-tasks were sent
            for (int i = 0; i < array.length(); i++) {
                // Each reply entry needs a sent sub-task at the same index. This lookup sits outside
                // the try.
                ApiRequest task = sentTasks.get(i);
                if (task != null) {
                    try {
                        JSONObject json = array.optJSONObject(i);
                        int status = json.optInt("status");
                        if (status == 200) {
                            // The body arrives as a string and is parsed again, and the sub-task
                            // sees status 0.
                            task.onSuccess(0, new JSONObject(JsonUtils.getString(json, "body")));
                        } else {
                            task.onFailure(status, JsonUtils.getString(json, "msg"));
                            error = true;
                        }
                    } catch (Exception e) {
                        // A parse error fails only that sub-task, with -1 and the exception. It
                        // does not set error.
                        task.onFailure(-1, e);
                    }
                }
            }
        }
        // Any non-200 entry turns the batch outcome into a status instead of a result.
        if (!error) {
            postResult(0, null);
        } else {
            postStatus(0, null);
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonArrayTask(this, result, mode, code);
    }
}
