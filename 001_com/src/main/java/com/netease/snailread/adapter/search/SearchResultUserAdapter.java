/*
 * Binds user search results. Each row shows the highlighted nickname and user ID, an avatar loaded
 * from a converted icon URL, and a read-leader mark. The row's root view is tagged with its
 * position in the users list. UserResultClickListener uses that position to look the user up
 * again, so the list must not change between bind and click without a rebind.
 */
package com.netease.snailread.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.CircleBorderImage;

import java.util.List;

public class SearchResultUserAdapter extends RecyclerView.Adapter<SearchResultUserAdapter.UserViewHolder> {

    Context context;
    /**
     * Package-visible because UserResultClickListener reads entries from it by the tagged
     * position.
     */
    List<UserWrapper> users;
    private String keywords[];
    private View.OnClickListener itemClickListener = new UserResultClickListener(this);

    public SearchResultUserAdapter(Context context, List<UserWrapper> users) {
        this.context = context;
        this.users = users;
    }

    public void setKeywords(String keywords[]) {
        this.keywords = keywords;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemV = LayoutInflater.from(context).inflate(R.layout.list_item_search_user, parent, false);
        return new UserViewHolder(itemV);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        // The holder receives the position rather than the item because it needs the index for its
        // click tag.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return (users != null) ? users.size() : 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        public CircleBorderImage avatarView;
        public ImageView readLeaderMarkView;
        public TextView nameView;
        public TextView idView;
        public TextView followCountView;

        /**
         * Holds the row root passed to the constructor; the click tag and listener are set on it.
         */
        public View itemView;

        public UserViewHolder(View v) {
            super(v);
            itemView = v;
            initViews(v);
        }

        void initViews(View view) {
            avatarView = (CircleBorderImage) view.findViewById(R.id.iv_user_icon);
            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            readLeaderMarkView = (ImageView) view.findViewById(R.id.iv_readleader_mark);
            nameView = (TextView) view.findViewById(R.id.tv_user_name);
            idView = (TextView) view.findViewById(R.id.tv_user_id);
            followCountView = (TextView) view.findViewById(R.id.tv_follow_count);
        }

        public void bind(int position) {
            // A null entry returns early and leaves the row as previously bound, with no new tag
            // or listener.
            UserWrapper wrapper = users.get(position);
            if (wrapper == null) {
                return;
            }

            try {
                nameView.setText(JsonUtils.highlightKeywords(wrapper.getUser().getNickName(), keywords));
                idView.setText(JsonUtils.highlightKeywords(wrapper.getUser().getUserId(), keywords));

                // The bitmap is cleared first so a recycled row shows no previous avatar; with an
                // empty URL it stays blank.
                avatarView.setImageBitmap(null);
                if (!TextUtils.isEmpty(wrapper.getUser().getAvatarUrl())) {
                    avatarView.setUrl(ImageUrlHelper.toUserIconUrl(wrapper.getUser().getAvatarUrl()));
                }

                readLeaderMarkView.setVisibility(wrapper.getUser().isReadLeader() ? View.VISIBLE : View.GONE);

                // The follow count is always hidden in these rows.
                followCountView.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            // Set after the try, so a row whose binding threw can still be tapped.
            itemView.setTag(position);
            itemView.setOnClickListener(itemClickListener);
        }
    }

}
