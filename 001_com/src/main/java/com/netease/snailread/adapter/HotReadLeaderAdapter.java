/*
 * Lists users, each with an avatar, a nickname, an optional identity title, follower and recommend
 * counts, and a follow control whose label, colour and background follow the user's follow state.
 * The constructor reads colours, follow labels, count formats and an 85dp minimum button width
 * from resources once, so binding does no resource lookups. UserViewHolder finds its views and
 * attaches click listeners in initViews. bindData then fills the views and hands off to
 * bindFollowState and bindCounts. followTypes and followColors are both indexed by followType + 1,
 * so the values -1, 0 and 1 map to slots 0, 1 and 2.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HotReadLeaderAdapter extends WrapRecyclerViewBaseAdapter<UserWrapper> {

    /**
     * Package-visible and assigned through setOnActionListener.
     */
    OnActionListener actionListener;
    private String currentUserId;
    private int textColor;
    /**
     * Text colours in slot order: not followed, followed, followed each other.
     */
    private int[] followColors;
    private String[] followTypes;
    private String followerCountFormat;
    private String recommendCountFormat;
    private int followButtonMinWidth;
    private Pattern digitPattern = Pattern.compile("\\d+");

    public HotReadLeaderAdapter(Context context, int softId) {
        super(context, softId);
        Resources resources = context.getResources();
        followColors = new int[3];
        followColors[0] = resources.getColor(R.color.new_text_color_02);
        followColors[1] = resources.getColor(R.color.state_followed_text_color);
        followColors[2] = resources.getColor(R.color.state_follow_each_text_color);
        followTypes = resources.getStringArray(R.array.follow_types);
        // The session token is compared with each user's uuid in bindFollowState. An empty string
        // stands in when there is no token, so that equals call is never made on null.
        currentUserId = UserSession.getInstance().getToken();
        if (currentUserId == null) {
            currentUserId = "";
        }
        textColor = resources.getColor(R.color.text_color_444444);
        followerCountFormat = resources.getString(R.string.fragment_leadread_follower_count);
        recommendCountFormat = resources.getString(R.string.fragment_leadread_recommend_count);
        // 85dp converted to pixels and truncated, so at a density of 2.0 this is 170 px.
        followButtonMinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, resources.getDisplayMetrics());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int softId) {
        return new UserViewHolder(view, softId);
    }

    class UserViewHolder extends RvViewHolder<UserWrapper> {
        /**
         * Gives anything that holds this holder a direct reference to the outer adapter.
         */
        final HotReadLeaderAdapter adapter = HotReadLeaderAdapter.this;
        ImageView iconView;
        ImageView followedIcon;
        TextView nameView;
        TextView followerInfoView;
        TextView descView;
        TextView followButton;

        public UserViewHolder(View itemView, int softId) {
            super(itemView, softId);
        }

        @Override
        protected void initViews(View rootView) {
            iconView = (ImageView) rootView.findViewById(R.id.iv_user_icon);
            followedIcon = (ImageView) rootView.findViewById(R.id.iv_followed);
            nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
            followerInfoView = (TextView) rootView.findViewById(R.id.tv_follower_and_recommend);
            descView = (TextView) rootView.findViewById(R.id.tv_user_desc);
            descView = (TextView) rootView.findViewById(R.id.tv_user_desc);
            followButton = (TextView) rootView.findViewById(R.id.layout_follow_action);
            // Both listeners are built from this holder, not from a bound item, so they are
            // created once per holder and reused across binds.
            followButton.setOnClickListener(new HotReadLeaderClickListener(this));
            itemView.setOnClickListener(new HotReadLeaderActionListener(this));
        }

        @Override
        protected void bindData(UserWrapper data, int position) {
            // The tag is set before the null check, so a null item also resets the tag to null.
            itemView.setTag(data);
            if (data != null) {
                Context context = iconView.getContext();
                ImageLoader.getInstance().load(new ImageOptions().setContext(context)
                        .setImageView(iconView).setUrl(data.getUser().getAvatarUrl()).setBorderEnabled(true)
                        .setPlaceholderRes(R.drawable.desktop_account_avatar_default).validate());
                nameView.setText(data.getUser().getNickName());
                UserIdentity userIdentity = data.getUserIdentity();
                String desc = userIdentity != null ? userIdentity.getTitle() : null;
                descView.setText(desc != null ? desc : "");
                // A null or empty identity title hides the description line entirely.
                descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
                bindFollowState(data.getFollowType(), data.getUser().getUuid());
                if (userIdentity != null) {
                    bindCounts(userIdentity.getFollowerCount(), userIdentity.getReviewCount());
                } else {
                    // Without an identity, both counts are 0 and bindCounts sets empty text.
                    bindCounts(0, 0);
                }
            }
        }

        /**
         * Builds "<followers><followerCountFormat>   <recommends><recommendCountFormat>" and
         * leaves out each part whose count is not positive. For example, with followCount 0 and
         * readCount 5, only the recommend part appears, and its coloured span starts at index 0.
         */
        private void bindCounts(int followCount, int readCount) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            List<int[]> spans = new ArrayList<int[]>();
            if (followCount > 0) {
                builder.append(JsonUtils.formatFollowerCount(followCount));
                // Records only the formatted number's range, so the suffix text keeps the view's
                // default colour.
                spans.add(new int[]{0, builder.length()});
                // Three spaces separate the two parts. When readCount is 0 they remain as trailing
                // spaces.
                builder.append(followerCountFormat).append("   ");
            }
            if (readCount > 0) {
                int index = builder.length();
                builder.append(JsonUtils.formatRecommendCount(readCount));
                spans.add(new int[]{index, builder.length()});
                builder.append(recommendCountFormat);
            }
            for (int i = 0; i < spans.size(); i++) {
                int[] span = spans.get(i);
                int startIndex = span[0];
                int endIndex = span[1];
                builder.setSpan(new ForegroundColorSpan(textColor), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            followerInfoView.setText(builder);
        }

        void bindFollowState(int followType, String uid) {
            // On the viewer's own row, both the follow button and the followed icon are hidden.
            if (currentUserId.equals(uid)) {
                followButton.setVisibility(View.GONE);
                followedIcon.setVisibility(View.GONE);
            } else {
                // followType -1 uses slot 0 and followType 1 uses slot 2. The bounds check skips
                // the label and colour when the index falls past the label array.
                int index = followType + 1;
                if (index < followTypes.length) {
                    followButton.setText(followTypes[index]);
                    followButton.setTextColor(followColors[index]);
                }
                // The minimum width is reset on every bind so a recycled row does not keep the
                // wider minimum that showRecommendStyle applies. A followType outside -1..1
                // matches no case and leaves visibility as it was.
                followButton.setMinWidth(0);
                switch (followType) {
                    case -1:// none
                        showUnfollowedStyle();
                        break;
                    case 0:// followed
                        showFollowedIcon();
                        break;
                    case 1:// followed each other
                        showRecommendStyle();
                        break;
                }
            }
        }

        private void showUnfollowedStyle() {
            followButton.setVisibility(View.VISIBLE);
            followedIcon.setVisibility(View.GONE);
            followButton.setBackgroundResource(R.drawable.guide_btn_common_h56);
        }

        /**
         * The followed state swaps the button for the icon.
         */
        private void showFollowedIcon() {
            followedIcon.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        }

        /**
         * Mutual follow shows the button with the 85dp minimum width and a different background.
         */
        private void showRecommendStyle() {
            followButton.setMinWidth(followButtonMinWidth);
            followButton.setVisibility(View.VISIBLE);
            followedIcon.setVisibility(View.GONE);
            followButton.setBackgroundResource(R.drawable.common_bg_round_50_ececec);
        }
    }

    public interface OnActionListener {
        void onUserClick(UserWrapper user);

        void onFollowClick(UserWrapper user);
    }
}
