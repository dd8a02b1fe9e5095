/*
 * Binds a list of followed users into a RecyclerView whose last position is a load-more footer.
 * The constructor keeps the caller's list by reference, and getDataCount reports its size to the
 * base adapter. onCreateViewHolder picks the footer or a follower row, and onBindViewHolder fills
 * a row with avatar, nickname, leader badge and follow state. The avatar and the follow button
 * both carry the row position as their tag, and the adapter handles both clicks itself, reading
 * that tag back to hand the matching UserWrapper to the registered ItemClickListener.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.adapter.base.AutoLoadRecycleViewBaseAdapter;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.image.CoverUrlBuilder;
import com.netease.snailread.listener.ItemClickListener;
import com.netease.view.LayerLayout;
import com.netease.view.UrlImageView;

import java.util.List;

public class MyFollowedPageAdapter extends AutoLoadRecycleViewBaseAdapter<UserWrapper> implements View.OnClickListener {

    public MyFollowedPageAdapter(Context c, List<UserWrapper> users) {
        this.context = c;
        this.users = users;
    }

    /**
     * May be null, in which case getDataCount reports zero rows.
     */
    private List<UserWrapper> users;

    @Override
    protected int getDataCount() {
        return users == null ? 0 : users.size();
    }

    private Context context;

    private class UserViewHolder extends RecyclerView.ViewHolder{

        LayerLayout followAction;

        TextView nickName;

        UrlImageView icon;

        ImageView leaderIcon;

        public UserViewHolder(View v) {
            super(v);
            nickName = (TextView) v.findViewById(R.id.tv_nick_name);
            icon = (UrlImageView) v.findViewById(R.id.iv_user_icon);
            leaderIcon = (ImageView) v.findViewById(R.id.iv_user_read_leader_icon);
            followAction = (LayerLayout) v.findViewById(R.id.layout_follow_action);
        }
    }

    /**
     * Optional; while it is null, clicks on avatars and follow buttons do nothing.
     */
    private ItemClickListener<UserWrapper> itemClickListener;

    public void setOnItemClickListener(ItemClickListener<UserWrapper> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder;
        // TYPE_LOAD_MORE is the load-more footer; every other view type inflates a follower row.
        if (viewType == TYPE_LOAD_MORE) {
            viewholder = getLoadMoreViewHolder(parent);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_follower, null);
            viewholder =  new UserViewHolder(view);
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last adapter position is the load-more footer, which has no UserWrapper behind it,
        // so binding stops here.
        if (position + 1 == getItemCount()) {
            return;//底部view
        }

        UserWrapper wrapper = users.get(position);
        UserViewHolder userHolder = (UserViewHolder) holder;

        // The holder may be recycled from another row, so its old avatar is cleared with a null
        // bitmap before the new URL is set.
        userHolder.icon.setImageBitmapSkipLayout(null, true);
        userHolder.icon.setImageNeedBackground(true);
        userHolder.icon.setProperty(2, -1, -1, 2, 0);
        String iconUrl = CoverUrlBuilder.buildUrl(wrapper.getUserInfo().getAvatarUrl());
        userHolder.icon.setIconUrl(iconUrl);

        userHolder.nickName.setText(wrapper.getUserInfo().getNickName());

        if (wrapper.getUserInfo().isReadLeader()) {
            userHolder.leaderIcon.setVisibility(View.VISIBLE);
        } else {
            userHolder.leaderIcon.setVisibility(View.GONE);
        }

        // The follow status selects a layer of the LayerLayout offset by one; for example, status
        // 0 shows layer 1.
        refreshFollowStatus(wrapper.getFollowStatus(), userHolder.followAction);
        // This is the position that onClick reads back, and it is rewritten on every bind so that
        // a recycled view points at its current row.
        userHolder.followAction.setTag(position);
        userHolder.followAction.setOnClickListener(this);

        userHolder.icon.setTag(position);
        userHolder.icon.setOnClickListener(this);

        // the current user gets no follow button on their own entry
        UserInfo user = UserSession.getInstance().getUserInfo();
        // Visibility is restored first because a recycled holder may still be hidden from the
        // current user's own row.
        userHolder.followAction.setVisibility(View.VISIBLE);
        if (user != null) {
            if (wrapper.getUserInfo().getUserId() == user.getUserId()) {
                userHolder.followAction.setVisibility(View.GONE);
            }
        }
    }

    private void refreshFollowStatus(int status, LayerLayout action) {
        LayerLayout followAction = action;
        followAction.setLayerIndex(status + 1);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Both clickable views get an Integer position tag in onBindViewHolder, so the cast
            // holds for them.
            int pos = (Integer) view.getTag();
            try {
                itemClickListener.onItemClick(view, pos, users.get(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
