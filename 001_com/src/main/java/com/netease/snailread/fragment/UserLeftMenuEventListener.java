/*
 * Keeps the user side menu in step with account, message and welfare events. Login and
 * registration run the same five steps: invite info, logged-in layout, user info, shelf count and
 * book count. Logout reloads invite info, clears the home badge and hides the verified mark.
 * Broadcasts are told apart by payload type. Welfare and follower-count replies match their
 * pending request ids, which are reset to -1 once handled.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.AuthorTransferRecord;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.callback.ResponseCallback;

import java.util.List;

class UserLeftMenuEventListener extends ResponseCallback {

    final UserLeftMenuFragment userLeftMenuFragment;
    UserLeftMenuEventListener(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void onUpdateAccountUserInfoSuccess(int requestId) {
        // userInfo is reread from the session, so the fields below use the updated profile.
        userLeftMenuFragment.userInfo = UserSession.getInstance().getUserInfo();
        userLeftMenuFragment.setFollowCount(userLeftMenuFragment.userInfo.getFollowCount());
        // Only a missing description is replaced with the default; an existing one is left as
        // shown.
        if (!userLeftMenuFragment.userInfo.hasDescription()) {
            userLeftMenuFragment.descriptionText.setText(userLeftMenuFragment.getDefaultDescription());
        }

        // Sex 0 shows the girl icon, and any other value shows the boy icon.
        if (userLeftMenuFragment.userInfo.getSex() == 0) {
            userLeftMenuFragment.sexImage.setImageResource(R.drawable.user_sex_girl);
        } else {
            userLeftMenuFragment.sexImage.setImageResource(R.drawable.user_sex_boy);
        }

        userLeftMenuFragment.loadUserIcon(userLeftMenuFragment.userInfo);
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        userLeftMenuFragment.loadInviteInfo();
        userLeftMenuFragment.showLoggedInState();
        userLeftMenuFragment.refreshUserInfo();
        userLeftMenuFragment.loadShelfCount();
        userLeftMenuFragment.loadUserBookCount();
    }

    @Override
    public void onAccountLogoutSuccess(int requestId) {
        userLeftMenuFragment.loadInviteInfo();
        userLeftMenuFragment.updateHomeBadge(0);
        if (userLeftMenuFragment.leadReadVerifiedView != null) {
            userLeftMenuFragment.leadReadVerifiedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        userLeftMenuFragment.loadInviteInfo();
        userLeftMenuFragment.showLoggedInState();
        userLeftMenuFragment.refreshUserInfo();
        userLeftMenuFragment.loadShelfCount();
        userLeftMenuFragment.loadUserBookCount();
    }

    @Override
    public void onUserSnsInfo(int requestId, UserWrapper userWrapper, AuthorTransferRecord authorTransferRecord) {
        // SNS info is applied only for the request stored as userBookCountTaskId.
        if (userLeftMenuFragment.userBookCountTaskId == requestId) {
            userLeftMenuFragment.refreshVipInfo(userWrapper);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        // Type 0 refreshes login state and shows the logged-out layout, 250 recounts messages, 6
        // shows the trade deadline and 301 only refreshes login state; other types are ignored.
        if (payload.getType() == 0) {
            userLeftMenuFragment.refreshLoginState();
            userLeftMenuFragment.showLoggedOutState();
        } else if (payload.getType() == 250) {
            userLeftMenuFragment.updateMessageCount();
        } else if (payload.getType() == 6) {
            userLeftMenuFragment.showTradeDeadline();
        } else if (payload.getType() == 301) {
            userLeftMenuFragment.refreshLoginState();
        }
    }

    @Override
    public void onQueryWelfareFromServer(int requestId, List<BannerEntity> welfares) {
        if (requestId == userLeftMenuFragment.welfareRequestId) {
            // The first welfare banner replaces the trade-deadline text: tradeTimeHidden is set,
            // the title is shown (empty when null) and a click opens the banner's URL. An empty or
            // null list falls back to the trade deadline, while a null first entry leaves the view
            // unchanged.
            if (welfares != null && welfares.size() != 0) {
                BannerEntity welfare = welfares.get(0);
                if (welfare != null) {
                    userLeftMenuFragment.tradeTimeHidden = true;
                    userLeftMenuFragment.welfareText.setText(welfare.getTitle() == null ? "" : welfare.getTitle());
                    userLeftMenuFragment.welfareText.setOnClickListener(new WelfareClickListener(this, welfare));
                }
            } else {
                userLeftMenuFragment.showTradeDeadline();
            }
            // The id is cleared after either path, so a repeated reply to the same request is
            // ignored.
            userLeftMenuFragment.welfareRequestId = -1;
        }
    }

    @Override
    public void onQueryWelfareFromServerError(int requestId, int errorCode, String errorMessage) {
        if (requestId == userLeftMenuFragment.welfareRequestId) {
            userLeftMenuFragment.showTradeDeadline();
            userLeftMenuFragment.welfareRequestId = -1;
        }
    }

    @Override
    public void onGetFollowerCountSuccess(int requestId, int count) {
        if (requestId != userLeftMenuFragment.followerCountRequestId) {
            userLeftMenuFragment.updateHomeBadge(0);
        } else {
            userLeftMenuFragment.followerCountRequestId = -1;
            userLeftMenuFragment.updateHomeBadge(count);
        }
    }

}
