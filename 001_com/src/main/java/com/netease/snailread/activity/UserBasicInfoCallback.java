/*
 * Applies server results to the basic-information screen: whether the user id may be edited, the
 * outcome of saving the profile, and the profile and verification data used to fill the form.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorTransferRecord;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.misc.CommentErrorHandler;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

class UserBasicInfoCallback extends ResponseCallback {
    final UserBasicInformationActivity activity;

    UserBasicInfoCallback(UserBasicInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCanUpdateUserNameSuccess(int responseId, boolean canUpdate) {
        //客户端设置ID输入框是否可编辑状态
        activity.updateIdState(canUpdate);
        activity.canChangeId = canUpdate;
    }

    @Override
    public void onCanUpdateUserNameError(int responseId, int errorCode, String errorMsg) {
        // On error the id field is locked, and canChangeId keeps its previous value.
        activity.updateIdState(false);
    }

    @Override
    public void onUpdateAccountUserInfoSuccess(int responseId) {
        // Results for any other task id are ignored, and resetting saveTaskId to -1 makes a
        // repeated callback for the same id ignored too.
        if (activity.saveTaskId != responseId) return;
        activity.saveTaskId = -1;
        ToastUtils.show(activity, activity.getString(R.string.user_basic_save_success));
        // Message 402 is posted with null data through DataRepository before the screen finishes.
        DataRepository.getInstance().postMessage(402, null);
        activity.finish();
    }

    @Override
    public void onUpdateAccountUserInfoError(int responseId, int errorCode, String errorMsg) {
        if (activity.saveTaskId != responseId) return;
        activity.saveTaskId = -1;
        // Unlike a success, an error does not finish the screen, which stays open after the error
        // is shown.
        CommentErrorHandler.showUserInfoError(activity, errorCode, errorMsg, "UserBasicInformation");
    }

    @Override
    public void onUpdateServiceBaseError(int responseId, int errorCode, String errorMsg) {

    }

    @Override
    public void onUserSnsInfo(int responseId, UserWrapper preview, AuthorTransferRecord authResult) {
        // Any transfer record locks both verified fields and shows the unavailable hint; with no
        // record both fields are unlocked and the available hint is shown.
        if (authResult != null) {
            activity.verifiedNameEdit.setEnabled(false);
            activity.verifiedDescriptionEdit.setEnabled(false);
            activity.authChangeHintText.setText(activity.getString(R.string.user_basic_verify_inavail_hint));
        } else {
            activity.verifiedNameEdit.setEnabled(true);
            activity.verifiedDescriptionEdit.setEnabled(true);
            activity.authChangeHintText.setText(activity.getString(R.string.user_basic_verify_avail_hint));
        }
        // Without a preview that carries an identity, userIdentity and the avatar are left
        // unchanged.
        if (preview != null && preview.getUserIdentity()!=null) {
            activity.userIdentity = preview.getUserIdentity();
            if (preview.getUserIdentity().isVerified()) {
                // verifiedLayout is only ever made visible here, never hidden, so an unverified
                // identity leaves it as it was.
                activity.verifiedLayout.setVisibility(View.VISIBLE);
                // The fields show the current identity's title and description when there is no
                // record or the record is accepted; otherwise they show the requested values from
                // the record.
                if (authResult == null || authResult.isAccepted()) {
                    activity.setTextSilently(activity.verifiedNameEdit, activity.userIdentity.getAuthTitle());
                    activity.setTextSilently(activity.verifiedDescriptionEdit, activity.userIdentity.getAuthDescription());
                } else {
                    activity.setTextSilently(activity.verifiedNameEdit, authResult.getToAuthTitle());
                    activity.setTextSilently(activity.verifiedDescriptionEdit, authResult.getToAuthDescription());
                }
            }
            if(!TextUtils.isEmpty(activity.userIdentity.getAvatarUrl())){
                // headSize, from dpToPx with 80, is passed to toSizedUrl together with the avatar
                // URL; an empty URL uses the bundled default picture instead.
                int headSize = JsonUtils.dpToPx(activity, 80.0F);
                String headUrl = ImageUrlHelper.toSizedUrl(activity.userIdentity.getAvatarUrl(), headSize);
                ImageLoader.getInstance().load(new ImageOptions()
                        .setContext(activity)
                        .setImageView(activity.avatarImage)
                        .setUrl(headUrl).validate());
            }else{
                activity.avatarImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_profile_background_pic));
            }
        }
    }
}
