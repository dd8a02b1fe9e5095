/*
 * Binds UserWrapper entries to invite rows with avatar, verified badge, name, a follower and
 * recommend count line and a description, on top of the shared wrapping RecyclerView base adapter.
 * The constructor reads the count suffixes and the highlight color from resources once. Each
 * holder finds its views in initViews, and bindData tags the row container and action layout with
 * the bound wrapper. Both views use one click listener instance shared by the whole adapter. The
 * action layout's layer index depends on whether AskQuestionDialog holds a tag for the user's
 * uuid.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.AskQuestionDialog;
import com.netease.view.CircleBorderImage;
import com.netease.view.LayerLayout;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends WrapRecyclerViewBaseAdapter<UserWrapper> {

    private String followerCountFormat;
    private String recommendCountFormat;
    private int textColor;
    /**
     * One listener instance, created with this adapter, is shared by every row's container and
     * action layout.
     */
    private View.OnClickListener clickListener = new InviteClickListener(this);
    OnActionListener actionListener;

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public InviteAdapter(Context context, int margin) {
        super(context, margin);
        // Suffixes appended after each formatted number in setCountText.
        followerCountFormat = context.getResources().getString(R.string.activity_invite_follower_count);
        recommendCountFormat = context.getResources().getString(R.string.activity_invite_recommend_count);
        // Color applied only to the numeric parts of the count line.
        textColor = context.getResources().getColor(R.color.text_color_444444);
    }

    @Override
    protected RvViewHolder createViewHolder(View itemView, int viewType) {
        return new InviteViewHolder(itemView, viewType);
    }

    private class InviteViewHolder extends RvViewHolder<UserWrapper> {
        private View itemContainer;
        private CircleBorderImage avatarView;
        private View verifyBadge;
        private TextView nameText;
        private TextView followerText;
        private TextView descriptionText;
        private LayerLayout actionLayout;

        public InviteViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        protected void initViews(View itemView) {
            itemContainer = itemView.findViewById(R.id.view_invite_item);
            avatarView = (CircleBorderImage) itemView.findViewById(R.id.iv_avatar);
            verifyBadge = itemView.findViewById(R.id.view_verify);
            nameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            followerText = (TextView) itemView.findViewById(R.id.tv_follower_and_recommend);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            actionLayout = (LayerLayout) itemView.findViewById(R.id.layout_invite_action);

            itemContainer.setOnClickListener(clickListener);
            actionLayout.setOnClickListener(clickListener);
        }

        @Override
        protected void bindData(UserWrapper inviteToRead, int i) {
            // A null wrapper leaves the holder showing whatever it last bound.
            if (inviteToRead == null) {
                return;
            }

            // Tags are set before the user null check, so a wrapper without a user still becomes
            // the views' tag.
            itemContainer.setTag(inviteToRead);
            actionLayout.setTag(inviteToRead);

            UserInfo userInfo = inviteToRead.getUser();
            if (userInfo == null) {
                return;
            }

            // The avatar is reloaded only when isCurrentUrl reports false for the raw image url or
            // the view has no drawable; the bitmap is cleared first so a recycled row does not
            // keep the previous avatar while the new one loads.
            if (!avatarView.isCurrentUrl(userInfo.getImageUrl()) || avatarView.getDrawable() == null) {
                avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
                avatarView.setImageBitmap(null);
                avatarView.setUrl(ImageUrlHelper.toUserIconUrl(userInfo.getImageUrl()));
            }

            if (userInfo.isAuthUser()) {
                verifyBadge.setVisibility(View.VISIBLE);
            } else {
                verifyBadge.setVisibility(View.GONE);
            }

            nameText.setText(userInfo.getNickName());

            // updateLayerIndex reads getUser() again, which is non-null here after the check
            // above.
            updateLayerIndex(inviteToRead);

            UserIdentity identify = inviteToRead.getUserIdentity();
            if (identify != null) {
                if (TextUtils.isEmpty(identify.getDescription())) {
                    descriptionText.setVisibility(View.GONE);
                } else {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(identify.getDescription());
                }

                setCountText(identify.getFollowerCount(), identify.getReviewCount());
            } else {
                // Without an identity the description is hidden and both counts are 0, which
                // yields an empty count line.
                descriptionText.setVisibility(View.GONE);
                setCountText(0, 0);
            }
        }

        private void updateLayerIndex(UserWrapper inviteToRead) {
            String userid = inviteToRead.getUser().getUuid();
            // Layer 1 when AskQuestionDialog holds a tag for this user id, layer 0 otherwise.
            if (AskQuestionDialog.containsTag(userid)) {
                actionLayout.setLayerIndex(1);
            } else {
                actionLayout.setLayerIndex(0);
            }
        }

        /**
         * Builds text such as "<followers><followerCountFormat>
         * <recommends><recommendCountFormat>", recording the start and end of each number; a part
         * is left out when its count is 0 or below, and with both at 0 the text is empty.
         */
        private void setCountText(int followerCount, int recommendCount) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            List<int[]> indexList = new ArrayList<>();
            if (followerCount > 0) {
                builder.append(JsonUtils.formatFollowerCount(followerCount));
                // The range from 0 to the current length covers exactly the formatted follower
                // number.
                indexList.add(new int[]{0, builder.length()});
                // Three spaces separate the follower part from a recommend part; they stay even
                // when no recommend part follows.
                builder.append(followerCountFormat).append("   ");
            }
            if (recommendCount > 0) {
                // When followers were skipped this start is 0, so the recommend number begins the
                // text.
                int start = builder.length();
                builder.append(JsonUtils.formatRecommendCount(recommendCount));
                indexList.add(new int[]{start, builder.length()});
                builder.append(recommendCountFormat);
            }
            // highlight the numbers only
            for (int i = 0; i < indexList.size(); i++) {
                int[] indexes = indexList.get(i);
                int start = indexes[0];
                int end = indexes[1];
                // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either
                // edge of a number.
                builder.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            followerText.setText(builder);
        }
    }

    /**
     * Callbacks for a follow action and a row tap, each given the row's UserInfo.
     */
    public interface OnActionListener {

        void onFollowClicked(UserInfo userInfo);

        void onItemClicked(UserInfo userInfo);
    }
}
