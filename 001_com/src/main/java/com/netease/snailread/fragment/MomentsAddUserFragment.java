/*
 * Shows a read-only card for one user attached to a moment: avatar, nickname and introduction.
 * bindUser runs only from onCreateView and does nothing while userInfo is null, so setUserInfo has
 * to come before the view is created to be shown. loadItems returns getExtraText, which always
 * yields null, and setLoading ignores its flag.
 */
package com.netease.snailread.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

/**
 * User fragment for moment publishing
 */
public class MomentsAddUserFragment extends BaseMomentsFragment {

    private View rootView;

    private UrlImageView avatarView;
    private TextView nameText;
    private TextView descText;

    private UserInfo userInfo;

    @Override
    public Object loadItems() {
        return getExtraText();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments_add_user, container, false);
        avatarView = (UrlImageView) rootView.findViewById(R.id.url_image_view_user_icon);
        nameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        descText = (TextView) rootView.findViewById(R.id.tv_user_des);

        //update text if need
        bindUser();
        return rootView;
    }

    private void bindUser() {
        if (userInfo != null) {
            // Clears the previous bitmap before the new avatar URL is set.
            avatarView.setImageBitmapSkipLayout(null, true);
            avatarView.setImageNeedBackground(false);
            // Applies fixed display properties to the avatar view before the icon URL is set.
            avatarView.setProperty(2, -1, -1, 1, 0);
            // The avatar URL is sized to the icon width dimension in pixels, so the image loaded
            // matches the view size.
            avatarView.setIconUrl(ImageUrlHelper.toSizedUrl(userInfo.getImageUrl(), getResources().getDimensionPixelSize(R.dimen.activity_send_moments_user_icon_width)));
            nameText.setText(userInfo.getNickName());
            descText.setText(userInfo.getIntroduction());
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getExtraText() {
        // Always null, so loadItems gives callers nothing from this fragment.
        return null;
    }

    @Override
    public void setLoading(boolean submitting) {

    }
}
