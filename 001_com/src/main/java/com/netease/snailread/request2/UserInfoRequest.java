package com.netease.snailread.request2;

import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.NimAccount;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's account on the instant-messaging service (1900) and the profiles of users known by
 * their ids, for chat sessions (1901).
 */
public class UserInfoRequest extends RequestBase {
    private List<String> uuids;

    protected UserInfoRequest(int type) {
        super(type);
    }

    public static UserInfoRequest ofYunxinAccount() {
        return new UserInfoRequest(1900);
    }

    public static UserInfoRequest ofUserInfos(List<String> uuids) {
        UserInfoRequest request = new UserInfoRequest(1901);
        request.uuids = uuids;
        return request;
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        switch (getType()) {
            case 1900:
                request = ApiRequest.get("/user/nim/account.json");
                break;
            case 1901:
                request = ApiRequest.get("/user/infos.json");
                StringBuilder ids = new StringBuilder();
                if (uuids != null) {
                    for (String id : uuids) {
                        if (ids.length() > 0) {
                            ids.append(',');
                        }
                        ids.append(id);
                    }
                }
                request.addQueryParam("uuids", ids.toString());
                break;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int code, Object result) {
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
        if (getType() == 1900) {
            JSONObject account = json == null ? null : json.optJSONObject("account");
            postResult(0, account == null ? null : new NimAccount(account));
        } else {
            List<Account> accounts = new ArrayList<Account>();
            JSONArray array = json == null ? null : json.optJSONArray("userInfos");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    accounts.add(new Account(item.optString("uuid"), new UserInfo(item)));
                }
            }
            postResult(0, accounts);
        }
    }
}
