/*
 * Sends like-related API calls: adding a like to a resource, listing who liked a resource, and
 * listing the user's gift page. Each factory sets the type and only the fields that call needs.
 * execute builds a POST for that type and sends it only when one was built, and onSuccess turns a
 * JSON reply into a read-times result or a user page. A like that consumed read times also asks
 * ReadTimeManager to refresh.
 */
package com.netease.snailread.request2;

import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.entity.result.UserWrapperPage;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

public class LikeRequest extends RequestBase {
    private String resourceId = "";
    private String resourceType = "";
    /**
     * -1 means unset, so execute leaves page or pageSize out of the query.
     */
    private int page = -1;
    private int pageSize = -1;
    private String path = "";

    protected LikeRequest(int type) {
        super(type);
    }

    public static LikeRequest like(String resourceId, String resourceType) {
        LikeRequest likeRequest = new LikeRequest(3100);
        likeRequest.resourceType = resourceType;
        likeRequest.resourceId = resourceId;
        return likeRequest;
    }

    public static LikeRequest listLikes(String resourceId, String resourceType, int page,
            int pageSize) {
        LikeRequest likeRequest = new LikeRequest(3101);
        likeRequest.resourceType = resourceType;
        likeRequest.resourceId = resourceId;
        likeRequest.page = page;
        likeRequest.pageSize = pageSize;
        return likeRequest;
    }

    public static LikeRequest giftList(int page, int pageSize) {
        LikeRequest likeRequest = new LikeRequest(3103);
        likeRequest.pageSize = pageSize;
        likeRequest.page = page;
        return likeRequest;
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        switch (getType()) {
            case 3100:
                request = ApiRequest.post("/like/add.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
                break;
            case 3101:
                request = ApiRequest.post("/like/user.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
                // page and pageSize are checked separately, so either one can be sent alone.
                if (page != -1) {
                    request.addQueryParam("page", String.valueOf(page));
                }
                if (pageSize != -1) {
                    request.addQueryParam("pageSize", String.valueOf(pageSize));
                }
                break;
            case 3102:
            case 3104:
                request = ApiRequest.post(path);
                break;
            case 3103:
                request = ApiRequest.post("/like/user/gift.json");
                if (page != -1) {
                    request.addQueryParam("page", String.valueOf(page));
                }
                if (pageSize != -1) {
                    request.addQueryParam("pageSize", String.valueOf(pageSize));
                }
                break;
        }
        // No request is sent for a type without a matching case.
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int code, Object result) {
        // A null or non-JSON reply posts nothing from this method.
        if (result != null && result instanceof JSONObject) {
            switch (getType()) {
                case 3100:
                    ConsumeReadTimesResult timesResult = new ConsumeReadTimesResult(
                            (JSONObject) result);
                    // The result is posted before the refresh, so listeners get it whether or not
                    // any read times were used.
                    postResult(0, timesResult);
                    int readTimes = timesResult.getConsumeReadTimes();
                    if (readTimes != 0) {
                        ReadTimeManager.getInstance().refreshAll();
                    }
                    break;
                case 3101:
                case 3102:
                    // Both paging types build a UserWrapperPage from the whole reply.
                    postResult(0, new UserWrapperPage((JSONObject) result));
                    break;
                case 3103:
                case 3104:
                    postResult(0, new UserWrapperPage((JSONObject) result));
                    break;
            }
        }
    }
}
