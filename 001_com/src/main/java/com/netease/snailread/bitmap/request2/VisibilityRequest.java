package com.netease.snailread.bitmap.request2;

import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Book lists of a scope (the user's own, or those they subscribed to) of the user the callers name by
 * uuid, from the server (2521) or as last fetched (2522, without asking the server), and all of a
 * user's lists by user id (2521, for a sync). All post (lists, scope).
 */
public class VisibilityRequest extends RequestBase {
    private static final Map<String, List<BLWrapper>> CACHE = new HashMap<String, List<BLWrapper>>();

    private VisibilityScope scope;
    private String uuid;
    private String userId;

    protected VisibilityRequest(int type) {
        super(type);
    }

    /** The lists of the scope of the user with the uuid. */
    public static VisibilityRequest listsOfScope(VisibilityScope scope, String uuid) {
        VisibilityRequest request = new VisibilityRequest(2521);
        request.scope = scope;
        request.uuid = uuid;
        return request;
    }

    /** The same lists as last fetched. */
    public static VisibilityRequest cachedListsOfScope(VisibilityScope scope, String uuid) {
        VisibilityRequest request = new VisibilityRequest(2522);
        request.scope = scope;
        request.uuid = uuid;
        return request;
    }

    /** All the lists of a user. */
    public static VisibilityRequest ofUser(VisibilityScope scope, String userId) {
        VisibilityRequest request = new VisibilityRequest(2521);
        request.scope = scope;
        request.userId = userId;
        return request;
    }

    private String cacheKey() {
        return scope + ":" + uuid;
    }

    @Override
    public void execute() {
        if (getType() == 2522) {
            List<BLWrapper> cached;
            synchronized (CACHE) {
                cached = CACHE.get(cacheKey());
            }
            postResult(0, new ParamBundle(cached != null ? new ArrayList<BLWrapper>(cached) : new ArrayList<BLWrapper>(), scope));
            finish();
            return;
        }
        ApiRequest request;
        if (userId != null) {
            request = ApiRequest.get("/booklist/user.json");
            request.addQueryParam("userId", userId);
        } else {
            request = ApiRequest.get("/booklist/scope.json");
            request.addQueryParam("uuid", uuid);
            request.addQueryParam("scope", scope == null ? "" : scope.name());
        }
        notifyResult(request);
    }

    @Override
    protected void onSuccess(int code, Object result) {
        List<BLWrapper> lists = new ArrayList<BLWrapper>();
        JSONArray array = result instanceof JSONObject
                ? ((JSONObject) result).optJSONArray(userId != null ? "bookListWrappers" : "bookLists") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                lists.add(new BLWrapper(array.optJSONObject(i)));
            }
        }
        if (userId == null) {
            synchronized (CACHE) {
                CACHE.put(cacheKey(), new ArrayList<BLWrapper>(lists));
            }
        }
        postResult(0, new ParamBundle(lists, scope));
    }
}
