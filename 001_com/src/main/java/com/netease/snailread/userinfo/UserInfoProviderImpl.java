package com.netease.snailread.userinfo;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.snailread.R;
import com.netease.snailread.im.UserInfoCache;

/**
 * 云信需要的用户资料取自应用的用户缓存：名字为昵称，头像为头像地址。
 */
public class UserInfoProviderImpl implements UserInfoProvider {

    @Override
    public UserInfo getUserInfo(String account) {
        final com.netease.snailread.entity.UserInfo info = UserInfoCache.getInstance().getUser(account);
        if (info == null) {
            return null;
        }
        final String uuid = account;
        return new UserInfo() {
            @Override
            public String getAccount() {
                return uuid;
            }

            @Override
            public String getName() {
                return info.getNickName();
            }

            @Override
            public String getAvatar() {
                return info.getImageUrl();
            }
        };
    }

    @Override
    public int getDefaultIconResId() {
        return R.drawable.notification_logo_ic;
    }

    @Override
    public Bitmap getTeamIcon(String teamId) {
        return null;
    }

    @Override
    public Bitmap getAvatarForMessageNotifier(String account) {
        return null;
    }

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        UserInfo info = getUserInfo(account);
        return info == null ? null : info.getName();
    }
}
