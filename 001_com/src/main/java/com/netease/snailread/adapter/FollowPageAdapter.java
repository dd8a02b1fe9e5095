/*
 * Binds each UserWrapper in the followed-users list to a row showing the avatar, nickname, an
 * authenticated-user badge and a follow button whose layer is chosen from the follow type. The
 * holder finds its views once in initViews, which also attaches the row and follow-button click
 * handlers. bindData then refills the views per row and stores the entry as the row's tag. The
 * follow button is hidden on the signed-in user's own row, and the list passed to the constructor
 * is used directly as the data list.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.CircleBorderImage;
import com.netease.view.LayerLayout;

import java.util.List;

/**
 * 用户关注页面Adapter
 */
public class FollowPageAdapter extends WrapRecyclerViewBaseAdapter<UserWrapper> {

    /**
     * Set through setOnActionListener; it is null until then.
     */
    OnActionListener listener;

    class FollowHolder extends WrapRecyclerViewBaseAdapter.RvViewHolder<UserWrapper> {
        /**
         * Reference to the enclosing adapter, reachable from anything that is handed this holder.
         */
        final FollowPageAdapter adapter = FollowPageAdapter.this;

        CircleBorderImage userIconView;
        TextView nickNameView;
        ImageView leaderIconView;
        LayerLayout followAction;

        public FollowHolder(View itemView, int type) {
            super(itemView, type);
        }

        @Override
        protected void initViews(View itemView) {
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            userIconView = (CircleBorderImage) itemView.findViewById(R.id.iv_user_icon);
            leaderIconView = (ImageView) itemView.findViewById(R.id.iv_user_read_leader_icon);
            followAction = (LayerLayout) itemView.findViewById(R.id.layout_follow_action);
            itemView.setOnClickListener(new FollowPageClickListener(this));
            followAction.setOnClickListener(new FollowPageActionListener(this));
        }

        @Override
        protected void bindData(UserWrapper entry, int position) {
            itemView.setTag(entry);
            // Clears the image left by an earlier binding before the new avatar URL is set.
            userIconView.setImageBitmap(null);
            userIconView.setUrl(ImageUrlHelper.toUserIconUrl(entry.getUser().getImageUrl()));

            nickNameView.setText(entry.getUser().getNickName());

            leaderIconView.setVisibility(entry.getUser().isAuthUser() ? View.VISIBLE : View.GONE);
            updateFollowLayer(entry.getFollowType(), followAction);

            // With no signed-in user, info is null and the follow button stays visible.
            UserInfo info = UserSession.getInstance().getUserInfo();
            if (info != null && entry.getUser().getUuid().equals(info.getUuid())) {
                followAction.setVisibility(View.GONE);
            } else {
                followAction.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnActionListener {
        void onFollowClick(UserWrapper entry);

        void onItemClick(UserWrapper entry);
    }

    public FollowPageAdapter(Context context, int layoutId, List<UserWrapper> list) {
        super(context, layoutId);
        dataList = list;
    }

    public void setOnActionListener(OnActionListener l) {
        listener = l;
    }

    @Override
    protected RvViewHolder createViewHolder(View itemView, int type) {
        return new FollowHolder(itemView, type);
    }

    private void updateFollowLayer(int followType, LayerLayout layerLayout) {
        // The layer index is followType plus one, so followType 0 selects layer 1.
        layerLayout.setLayerIndex(followType + 1);
    }
}
