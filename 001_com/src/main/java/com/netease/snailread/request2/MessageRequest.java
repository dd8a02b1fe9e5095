package com.netease.snailread.request2;

import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.entity.base.ActionRecentContact;
import com.netease.snailread.entity.base.Notice;
import com.netease.snailread.entity.base.NoticeRecentContact;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages: the push binding sign (2301), notices (2302, next page 2303), action messages such as
 * likes and replies (2305, next page 2306), checks for new ones (2307, 2308) and the latest
 * message of each kind (2310). A page posts (next page address, items, unread count).
 */
public class MessageRequest extends RequestBase {
    private long time;
    private String key;

    protected MessageRequest(int type) {
        super(type);
    }

    public static MessageRequest ofBindSign() {
        return new MessageRequest(2301);
    }

    public static MessageRequest ofMessageList(long time) {
        MessageRequest request = new MessageRequest(2302);
        request.time = time;
        return request;
    }

    public static MessageRequest ofPath(String nextUrl) {
        MessageRequest request = new MessageRequest(2303);
        request.key = nextUrl;
        return request;
    }

    public static MessageRequest ofActionMessageList(long time, String type) {
        MessageRequest request = new MessageRequest(2305);
        request.time = time;
        request.key = type;
        return request;
    }

    public static MessageRequest ofUrl(String nextUrl) {
        MessageRequest request = new MessageRequest(2306);
        request.key = nextUrl;
        return request;
    }

    public static MessageRequest ofMessageCount() {
        return new MessageRequest(2307);
    }

    public static MessageRequest ofActionMessageCount() {
        return new MessageRequest(2308);
    }

    public static MessageRequest ofRecentMessage() {
        return new MessageRequest(2310);
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        switch (getType()) {
            case 2301:
                request = ApiRequest.get("/message/push/sign.json");
                break;
            case 2302:
                request = ApiRequest.get("/message/notice.json");
                request.addQueryParam("time", String.valueOf(time));
                break;
            case 2305:
                request = ApiRequest.get("/message/action.json");
                request.addQueryParam("time", String.valueOf(time));
                request.addQueryParam("type", key);
                break;
            case 2303:
            case 2306:
                request = ApiRequest.get(key);
                break;
            case 2307:
                request = ApiRequest.get("/message/notice/new.json");
                break;
            case 2308:
                request = ApiRequest.get("/message/action/new.json");
                break;
            case 2310:
                request = ApiRequest.get("/message/recent.json");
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
            case 2301:
                postResult(0, json == null ? null : new AuthToken(json.optJSONObject("sign") != null ? json.optJSONObject("sign") : json));
                break;
            case 2302:
            case 2303:
            case 2305:
            case 2306: {
                if (json == null) {
                    postResult(0, null);
                    break;
                }
                boolean notices = getType() == 2302 || getType() == 2303;
                JSONArray array = json.optJSONArray(notices ? "notices" : "actions");
                List<Object> items = new ArrayList<Object>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        items.add(notices ? new Notice(array.optJSONObject(i)) : ActionItem.parseAction(array.optJSONObject(i)));
                    }
                }
                ParamBundle page = new ParamBundle(json.optString("nextUrl", null), items, json.optInt("unreadCount"));
                if (notices && page.get(1) == null) {
                    // the last page of notices: the list asks for no more
                    page.setFlagEnabled();
                }
                postResult(0, page);
                break;
            }
            case 2310: {
                if (json == null) {
                    postResult(0, new ParamBundle());
                    break;
                }
                JSONObject notice = json.optJSONObject("notice");
                JSONObject like = json.optJSONObject("like");
                JSONObject comment = json.optJSONObject("comment");
                JSONObject follow = json.optJSONObject("follow");
                postResult(0, new ParamBundle(notice == null ? null : new NoticeRecentContact(notice),
                        like == null ? null : new ActionRecentContact(like),
                        comment == null ? null : new ActionRecentContact(comment),
                        follow == null ? null : new ActionRecentContact(follow)));
                break;
            }
            default:
                postResult(0, null);
                break;
        }
    }
}
