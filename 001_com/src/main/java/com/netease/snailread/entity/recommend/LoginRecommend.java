/*
 * Copies a login prompt's values from its wrapper when constructed. getHint returns the wrapper's
 * description and getActionUrl returns the wrapper's image URL, and both stay fixed after
 * construction.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.readtrend.LoginRecommendWrapper;

public class LoginRecommend extends BaseRecommend {
    private String title;
    private String subtitle;
    private String actionUrl;
    private boolean loginRequired;
    private String hint;

    public LoginRecommend(LoginRecommendWrapper wrapper) {
        super(wrapper);
        title = wrapper.getUserImageUrl();
        subtitle = wrapper.getUserNickName();
        loginRequired = wrapper.isUserAuth();
        actionUrl = wrapper.getImageUrl();
        hint = wrapper.getDescription();
    }

    public String getHint() {
        return hint;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
