/*
 * Converts a raw response into a UserWrapper by taking the "userWrapper" object from its JSON;
 * optJSONObject gives null when that key is missing or not an object, and that null is passed on
 * unchanged.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.netparse.response.ResponseEntity;
import com.netease.snailread.entity.UserWrapper;

import org.json.JSONObject;

class UserWrapperParser extends SimpleCallback<ResponseEntity, UserWrapper> {
    final TestViewBaseActivity activity;

    UserWrapperParser(TestViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public UserWrapper convert(ResponseEntity responseEntity) {
        JSONObject json = responseEntity.getJson();
        return new UserWrapper(json.optJSONObject("userWrapper"));
    }
}
