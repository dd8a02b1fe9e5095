/*
 * Image options preset for user avatars. A default avatar placeholder and the border circle are on
 * from construction. Any URL is rewritten by ImageUrlHelper.toUserIconUrl before it is stored.
 */
package com.netease.snailread.image.options;

import android.support.annotation.DrawableRes;

import com.netease.snailread.R;
import com.netease.snailread.url.ImageUrlHelper;

public class AvatarImageOptions extends ImageOptions {
    @Override
    public ImageOptions setUrl(String url) {
        return setAvatarUrl(url);
    }

    @Override
    public ImageOptions setBorderEnabled(boolean borderEnabled) {
        return setDefaultBorder(borderEnabled);
    }

    @Override
    public ImageOptions setPlaceholderRes(@DrawableRes int resourceId) {
        return setDefaultPlaceholder(resourceId);
    }

    public AvatarImageOptions() {
        setDefaultPlaceholder(R.drawable.desktop_account_avatar_default);
        setDefaultBorder(true);
    }

    /**
     * These helpers must call the super setters. The overrides above delegate to them, so calling
     * the overridden setters here would recurse without end.
     */
    public AvatarImageOptions setDefaultPlaceholder(@DrawableRes int resouceId){
        super.setPlaceholderRes(resouceId);
        return this;
    }

    public AvatarImageOptions setDefaultBorder(boolean flag){
        super.setBorderEnabled(flag);
        return this;
    }

    public AvatarImageOptions setAvatarUrl(String url){
        super.setUrl(ImageUrlHelper.toUserIconUrl(url));
        return this;
    }
}
