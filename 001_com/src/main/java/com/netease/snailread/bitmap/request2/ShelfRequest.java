package com.netease.snailread.bitmap.request2;

import com.netease.http.core.FilePart;
import com.netease.http.core.RequestParams;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

import java.util.List;

/**
 * Recommendations (the reading feed): a user's own (1200, next page 1201), those of the people
 * followed (1202, next page 1203), posting one about a resource (1204) or a text with pictures
 * (1207), deleting (1205), praising (1206), counting new ones in the feed (1208) and one in
 * detail (1209).
 */
public class ShelfRequest extends RequestBase {
    private String key;
    private String resourceType;
    private String content;
    private String extra;
    private List<String> ids;
    private long id;
    private boolean flag;
    private boolean withBooks;
    private int count;

    protected ShelfRequest(int type) {
        super(type);
    }

    public static ShelfRequest userRecommends(String userId) {
        ShelfRequest request = new ShelfRequest(1200);
        request.key = userId;
        return request;
    }

    public static ShelfRequest userRecommendsNextPage(String nextUrl) {
        ShelfRequest request = new ShelfRequest(1201);
        request.key = nextUrl;
        return request;
    }

    /** The followed feed since a time (0 for the newest); sync asks only for newer ones. */
    public static ShelfRequest followedRecommends(long time, boolean sync, int count, boolean withBooks, String type) {
        ShelfRequest request = new ShelfRequest(1202);
        request.id = time;
        request.flag = sync;
        request.count = count;
        request.withBooks = withBooks;
        request.key = type;
        return request;
    }

    public static ShelfRequest followedRecommendsNextPage(String nextUrl) {
        ShelfRequest request = new ShelfRequest(1203);
        request.key = nextUrl;
        return request;
    }

    public static ShelfRequest addRecommend(String resourceId, String resourceType, String content, String extra) {
        ShelfRequest request = new ShelfRequest(1204);
        request.key = resourceId;
        request.resourceType = resourceType;
        request.content = content;
        request.extra = extra;
        return request;
    }

    public static ShelfRequest deleteRecommends(List<String> recommendIds) {
        ShelfRequest request = new ShelfRequest(1205);
        request.ids = recommendIds;
        return request;
    }

    public static ShelfRequest praiseRecommend(long recommendId) {
        ShelfRequest request = new ShelfRequest(1206);
        request.id = recommendId;
        return request;
    }

    public static ShelfRequest addImageRecommend(String content, List<String> imageUrls) {
        ShelfRequest request = new ShelfRequest(1207);
        request.content = content;
        request.ids = imageUrls;
        return request;
    }

    public static ShelfRequest followedRecommendCount(long time, boolean all, String type) {
        ShelfRequest request = new ShelfRequest(1208);
        request.id = time;
        request.flag = all;
        request.key = type;
        return request;
    }

    public static ShelfRequest recommendDetail(long recommendId) {
        ShelfRequest request = new ShelfRequest(1209);
        request.id = recommendId;
        return request;
    }

    private String joinIds() {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String s : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        switch (getType()) {
            case 1200:
                request = ApiRequest.get("/recommend/user.json");
                request.addQueryParam("userId", key);
                break;
            case 1201:
            case 1203:
                request = ApiRequest.get(key);
                break;
            case 1202:
                request = ApiRequest.get("/recommend/followed.json");
                request.addQueryParam("time", String.valueOf(id));
                request.addQueryParam("sync", String.valueOf(flag));
                if (count > 0) {
                    request.addQueryParam("count", String.valueOf(count));
                }
                request.addQueryParam("withBooks", String.valueOf(withBooks));
                if (key != null) {
                    request.addQueryParam("type", key);
                }
                break;
            case 1204:
                request = ApiRequest.post("/recommend/add.json");
                request.addQueryParam("resourceId", key);
                request.addQueryParam("resourceType", resourceType);
                request.addQueryParam("content", content);
                if (extra != null && extra.length() > 0) {
                    request.addQueryParam("extra", extra);
                }
                break;
            case 1205:
                request = ApiRequest.post("/recommend/del.json");
                request.addQueryParam("recommendIds", joinIds());
                break;
            case 1206:
                request = ApiRequest.post("/recommend/praise.json");
                request.addQueryParam("recommendId", String.valueOf(id));
                break;
            case 1207: {
                // the pictures (prepared files on the device) go up with the text, one part each
                request = ApiRequest.postRaw("/recommend/add/image.json");
                RequestParams params = new RequestParams();
                params.addParam("content", content);
                if (ids != null) {
                    for (String path : ids) {
                        params.addExtra(new FilePart("image", path, "image/jpeg", "up.jpg"));
                    }
                }
                request.setParams(params);
                break;
            }
            case 1208:
                request = ApiRequest.get("/recommend/followed/count.json");
                request.addQueryParam("time", String.valueOf(id));
                request.addQueryParam("all", String.valueOf(flag));
                if (key != null) {
                    request.addQueryParam("type", key);
                }
                break;
            case 1209:
                request = ApiRequest.get("/recommend/detail.json");
                request.addQueryParam("recommendId", String.valueOf(id));
                break;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int code, Object result) {
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
        switch (getType()) {
            case 1200:
            case 1201:
            case 1202:
            case 1203:
                postResult(0, json == null ? null : new RecommendPage(json));
                break;
            case 1204:
            case 1207:
            case 1209: {
                JSONObject wrapper = json == null ? null : json.optJSONObject("recommendWrapper");
                postResult(0, wrapper == null ? null : RecommendWrapper.fromJson(wrapper));
                break;
            }
            case 1206:
                postResult(0, json == null ? 0L : json.optLong("praiseCount"));
                break;
            case 1208:
                postResult(0, json == null ? 0 : json.optInt("count"));
                break;
            default:
                postResult(0, null);
                break;
        }
    }
}
