/*
 * Feed card whose attachment shows a recommended user's avatar and nickname, taken from a
 * UserRecommendWrapper. createAttachView inflates the attachment layout inside the base
 * constructor and keeps its views, and bindAttachment fills them on bind. A click on the
 * attachment goes to UserInfoClickListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserRecommendWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

public class DynamicUserInfoView extends DynamicBaseView {

    // 被关注的用户的view
    private UrlImageView userAvatarView;
    private TextView userNameView;
    private TextView descriptionView;
    /**
     * Pixel width for avatar requests, read on first use from the same dimension the book covers
     * use; 0 until then.
     */
    private int avatarWidth;

    public DynamicUserInfoView(Context context) {
        super(context);
    }

    @Override
    protected View createAttachView() {
        // Inflated without a parent and, unlike the book attachments, given no rounded background
        // here.
        View rootView = inflater.inflate(R.layout.dynamic_attach_userinfo, null);

        userAvatarView = (UrlImageView) rootView.findViewById(R.id.iv_user_avatar);
        userAvatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        userAvatarView.setImageNeedBackground(true);
        userAvatarView.setProperty(2, -1, -1, 2, 0);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_user_description);
        rootView.setOnClickListener(new UserInfoClickListener(this));
        return rootView;
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {
        // Other wrapper types return early, and a null recommended user leaves the previous name
        // and avatar in place.
        if (wrapper == null || !(wrapper instanceof UserRecommendWrapper)) {
            return;
        }

        UserRecommendWrapper recommendWrapper = (UserRecommendWrapper)wrapper;
        if (recommendWrapper != null) {
            UserWrapper userWrapper = recommendWrapper.getRecommendUser();
            if (userWrapper != null) {
                setUserName(userWrapper.getUser().getNickName());
                setUserInfoAvatar(userWrapper.getUser().getImageUrl());
            }
        }
    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {

    }

    protected void setUserName(String name) {
        if (userNameView != null) {
            userNameView.setText(name);
        }
    }

    protected void setUserInfoAvatar(String avatarUrl) {
        if (userAvatarView != null) {
            // The width is read only once; later calls reuse it when building the sized URL.
            if (avatarWidth <= 0) {
                avatarWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
            }
            // 先清空旧图
            userAvatarView.setImageBitmapSkipLayout((Bitmap)null, true);
            userAvatarView.setIconUrl(ImageUrlHelper.toSizedUrl(avatarUrl, avatarWidth));
        }
    }
}
