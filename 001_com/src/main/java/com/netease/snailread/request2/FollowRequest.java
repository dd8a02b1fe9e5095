/*
 * Builds and sends the follow-related API calls and turns their JSON replies into results for
 * listeners. Each static factory picks a numeric type and fills only the fields that type reads.
 * execute switches on that type to build a GET or POST and hands it to notifyResult, and onSuccess
 * switches on the same type to parse the reply. The hot leader list also goes through an encrypted
 * cache: execute posts the cached copy, flagged as cached, before the network call, and a
 * successful reply overwrites that cache.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.storage.EncryptedCacheStore;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FollowRequest extends RequestBase {
    /**
     * Users to follow or unfollow. execute reads index 0 with no size check, so the list must hold
     * at least one id, and onSuccess posts this same list back to the caller.
     */
    private List<String> uuids;
    private String uuid;
    /**
     * Full page url. When set, it replaces the fixed list path for the following and follower
     * types, and the fromUrl type needs it to send anything.
     */
    private String url;
    /**
     * Sent only for the follower count type, and only when above zero.
     */
    private long time;
    /**
     * Non-null only on hot leader requests, and it gates both the cache read in execute and the
     * cache write in onSuccess.
     */
    private String hotLeadersCacheKey = null;

    protected FollowRequest(int type) {
        super(type);
    }

    public static FollowRequest follow(List<String> users) {
        FollowRequest followRequest = new FollowRequest(2000);
        followRequest.uuids = users;
        return followRequest;
    }

    public static FollowRequest unfollow(List<String> users) {
        FollowRequest followRequest = new FollowRequest(2001);
        followRequest.uuids = users;
        return followRequest;
    }

    /**
     * A null or empty url asks for the base list path; a non-empty url is fetched as given and
     * uuid is then ignored.
     */
    public static FollowRequest following(String uuid, String url) {
        FollowRequest followRequest = new FollowRequest(2004);
        followRequest.uuid = uuid;
        followRequest.url = url;
        return followRequest;
    }

    public static FollowRequest followers(String uuid, String url) {
        FollowRequest followRequest = new FollowRequest(2005);
        followRequest.uuid = uuid;
        followRequest.url = url;
        return followRequest;
    }

    public static FollowRequest hotLeaders() {
        FollowRequest followRequest = new FollowRequest(2002);
        followRequest.hotLeadersCacheKey = "getHotReadLeaders";
        return followRequest;
    }

    /**
     * With an empty url the request never reaches the network, because execute posts status 0
     * instead.
     */
    public static FollowRequest fromUrl(String url) {
        FollowRequest followRequest = new FollowRequest(2003);
        followRequest.url = url;
        return followRequest;
    }

    public static FollowRequest followerCount(long time) {
        FollowRequest followRequest = new FollowRequest(2006);
        followRequest.time = time;
        return followRequest;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 2000:
                request = ApiRequest.post("/follow/build.json");
                // Joins the ids with commas, the first one without a prefix: ["a","b","c"] becomes
                // "a,b,c". An empty list throws at get(0).
                StringBuilder builder = new StringBuilder();
                builder.append(uuids.get(0));
                for (int i = 1; i < uuids.size(); i++) {
                    builder.append(",").append(uuids.get(i));
                }

                request.addQueryParam("uuids", builder.toString());
                break;
            case 2001:
                request = ApiRequest.post("/follow/cancel.json");
                StringBuilder builder2 = new StringBuilder();
                builder2.append(uuids.get(0));
                for (int i = 1; i < uuids.size(); i++) {
                    builder2.append(",").append(uuids.get(i));
                }

                request.addQueryParam("uuids", builder2.toString());
                break;
            case 2002:
                // Posts any cached list before the network request is sent, so old data can be
                // shown while the fresh list loads.
                loadCachedHotLeaders();

                request = ApiRequest.get("/readleader/hotlist.json");
                break;
            case 2003:
                // An empty url ends here with status 0 and no request built.
                if (TextUtils.isEmpty(url)) {
                    postStatus(0, null);
                    return;
                } else {
                    request = ApiRequest.get(url);
                }
                break;
            case 2004:
                // A non-empty url is used as is, with no uuid added; on the base path uuid is
                // added only when it is non-null.
                if (!TextUtils.isEmpty(url)) {
                    request = ApiRequest.get(url);
                } else {
                    request = ApiRequest.get("/follow/list.json");
                    if (uuid != null) {
                        request.addQueryParam("uuid", uuid);
                    }
                }
                break;
            case 2005:
                if (!TextUtils.isEmpty(url)) {
                    request = ApiRequest.get(url);
                } else {
                    request = ApiRequest.get("/follow/follower.json");
                    if (uuid != null) {
                        request.addQueryParam("uuid", uuid);
                    }
                }
                break;
            case 2006:
                request = ApiRequest.get("/follow/follower/count.json");
                // A zero or negative time leaves the time param out entirely.
                if (time > 0) {
                    request.addQueryParam("time", time + "");
                }
                break;
        }
        notifyResult(request);
    }

    @Override
    protected void onSuccess(int code, Object result) {
        // A null or non-JSON result posts the response code as a status with no message.
        if (result == null || !(result instanceof JSONObject)) {
            postStatus(code, null);
            return;
        }
        JSONObject json = (JSONObject) result;
        // A missing code reads as 0 and is treated as success.
        int resultCode = json.optInt("code");
        if (resultCode != 0) {
            String msg = json.optString("msg");
            postStatus(resultCode, msg);
        } else {
            String nextUrl = null;
            List<UserWrapper> userWrappers = new ArrayList<>();
            JSONArray jsonArray;
            int index;
            switch (getType()) {
                case 2000:
                    String followed = json.optString("mutualFollowUuids");
                    // Posts the server's mutual-follow string together with the requested ids, so
                    // the caller can match the two.
                    postResult(0, new ParamBundle(followed, uuids));
                    break;
                case 2001:
                    postResult(0, uuids);
                    break;
                case 2002:
                    // Saves the raw reply, then falls through with no break to parse it the same
                    // way as a fromUrl page.
                    if (hotLeadersCacheKey != null) {
                        EncryptedCacheStore.saveString(hotLeadersCacheKey, result.toString(), true);
                    }
                case 2003:
                    parseUsers(json, false);
                    break;
                case 2004:
                case 2005:
                    // following and follower lists carry the next page url first and a total count
                    jsonArray = json.optJSONArray("userWrappers");
                    if (jsonArray != null) {
                        for (index = 0; index < jsonArray.length(); index++) {
                            userWrappers.add(new UserWrapper(jsonArray.optJSONObject(index)));
                        }
                    }
                    // optString yields an empty string, not null, when nextUrl is absent.
                    nextUrl = json.optString("nextUrl");
                    ParamBundle bundle = new ParamBundle();
                    bundle.put(1, nextUrl);
                    bundle.put(2, userWrappers);
                    bundle.put(3, json.optInt("totalCount"));
                    postResult(0, bundle);
                    break;
                case 2006:
                    postResult(0, json.optInt("count"));
                    break;
            }
        }
    }

    void loadCachedHotLeaders() {
        if (hotLeadersCacheKey != null) {
            // Read and parse failures are swallowed: an empty entry or bad JSON just means no
            // cached result is posted.
            String data = EncryptedCacheStore.loadString(hotLeadersCacheKey, true);
            if (!TextUtils.isEmpty(data)) {
                try {
                    parseUsers(new JSONObject(data), true);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Used by the hot list and fromUrl replies and by the cache load. Unlike the following and
     * follower branch, it puts the users under key 1 and the url under key 2.
     */
    void parseUsers(JSONObject json, boolean fromCache) {
        String nextUrl = JsonUtils.getString(json, "nextUrl");
        List<UserWrapper> userWrappers = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("userWrappers");
        if (jsonArray != null) {
            int lenght = jsonArray.length();
            for (int i = 0; i < lenght; i++) {
                userWrappers.add(new UserWrapper(jsonArray.optJSONObject(i)));
            }
        }
        ParamBundle bundle = new ParamBundle();
        bundle.put(1, userWrappers);
        bundle.put(2, nextUrl);
        // Marks cache-sourced results so listeners can tell them apart from the network reply that
        // follows.
        if (fromCache) {
            bundle.setFlagEnabled();
        }
        postResult(0, bundle);
    }

}
