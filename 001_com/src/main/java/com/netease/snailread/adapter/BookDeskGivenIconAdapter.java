/*
 * Shows up to six user avatars in a row, each with a verified badge when the user is an auth user.
 * The list is held as given, and the count is capped at six. Each avatar is loaded at a pixel size
 * worked out once from 32 dp.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

/**
 * 书桌送出书读卡头像列表
 */
public class BookDeskGivenIconAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserWrapper> users;

    /**
     * Computed once in the constructor with JsonUtils.dpToPx and used to request avatars at that
     * size.
     */
    private final int avatarSize;

    public BookDeskGivenIconAdapter(Context context, List<UserWrapper> users) {
        this.context = context;
        // The list is kept by reference and there is no setter, so changes to it need a notify
        // call from outside.
        this.users = users;
        this.avatarSize = JsonUtils.dpToPx(this.context, 32.0F);
    }

    public GivenIconViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the view its layout params without attaching
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_give_icon, parent, false);
        return new GivenIconViewHolder(view);
    }

    public void bindItemHolder(GivenIconViewHolder viewHolder, int position) {
        // Positions run only up to getItemCount, so users beyond the sixth are never bound.
        viewHolder.bind(users.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list shows nothing; 4 users show 4, and 10 users show only the first 6.
        int count = 0;
        if (users == null) {
            count = 0;
        } else if (users.size() <= 6) {
            count = users.size();
        } else {
            count = 6;
        }
        return count;
    }


    class GivenIconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView leadVerifiedView;

        public GivenIconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            leadVerifiedView = (ImageView) itemView.findViewById(R.id.iv_lead_read_verified);
        }

        public void bind(UserWrapper wrapper) {
            // The placeholder shows until the sized avatar loads.
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toSizedUrl(wrapper.getUser().getImageUrl(), avatarSize))
                    .setImageView(iconView)
                    .setContext(context)
                    .setBorderEnabled(true)
                    .setPlaceholderRes(R.drawable.account_avatar_small));
            if (wrapper.getUser().isAuthUser()) {
                leadVerifiedView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
                // badge keep the same layout.
                leadVerifiedView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((GivenIconViewHolder) holder, position);
    }


}
