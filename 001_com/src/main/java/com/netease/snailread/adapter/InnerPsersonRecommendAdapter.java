/*
 * Adapts a list of recommended users into person cards followed by one trailing "more" cell, for a
 * RecyclerView that sits inside one section of an outer list. updateItems copies the users and
 * records which outer section they belong to. getItemCount and getItemViewType reserve the last
 * position for the more cell (type 0) and every earlier position for a person card (type 1).
 * Person clicks report the section, an action code and the card's layout position to the shared
 * listener. A payload bind refreshes only the followed state without reloading the avatar.
 */
package com.netease.snailread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.recommend.UserGroupRecommend;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InnerPsersonRecommendAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned list of users; position i maps to items.get(i) for every i below items.size(),
     * and the extra last position has no entry here.
     */
    List<UserGroupRecommend.UserItem> items = new ArrayList<UserGroupRecommend.UserItem>();
    private ReadTrendAdapter.OnItemClickListener listener;
    /**
     * Index of the outer section these users came from, sent back with every person click so the
     * listener can locate the row.
     */
    private int sectionPosition;

    public InnerPsersonRecommendAdapter(ReadTrendAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<UserGroupRecommend.UserItem> items, int pos) {
        // A null or empty list is ignored and the previous users stay on screen, so this method
        // cannot clear the adapter.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Clearing and refilling keeps this adapter's list separate from the caller's list object,
        // so later changes to that list do not alter what is shown.
        this.items.clear();
        this.items.addAll(items);
        this.sectionPosition = pos;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 is a person card; every other type, which getItemViewType only ever returns as 0,
        // builds the more cell.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_single_person, null);
            // Inflating with a null parent leaves the view without layout params, so fixed-width
            // RecyclerView params are set here: width from the dimension resource, height wrapping
            // the content.
            int size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.read_trend_item_single_person_width);
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            // Applies the current skin to the new card before it is first bound.
            SkinManager.getInstance().refreshView(view);
            viewHolder = new PersonViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_single_person_more, null);
            viewHolder = new MoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates with an empty payload list so that a plain bind takes the full bind path.
        onBindViewHolder(holder, position, Collections.EMPTY_LIST);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof PersonViewHolder) {
            ((PersonViewHolder) holder).bindWithPayloads(position, payloads);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the user count for the trailing more cell; with 3 users the count is 4 and
        // position 3 is the more cell.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the more cell, even when there are no users at all.
        if (position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    private class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView cover;
        private TextView nameText;
        private TextView authorText;
        private TextView readButton;
        private ImageView followedIcon;

        public PersonViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_book_name);
            authorText = (TextView) itemView.findViewById(R.id.tv_book_author);
            readButton = (TextView) itemView.findViewById(R.id.btn_read);
            followedIcon = (ImageView) itemView.findViewById(R.id.iv_followed);

            // The card and its button share this holder as click handler; onClick tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            readButton.setOnClickListener(this);
        }

        /**
         * An empty payload list means a full rebind; otherwise only the first payload is read, and
         * only UPDATE_FOLLOWTYPE changes anything, re-evaluating the followed state from the
         * item's relation.
         */
        public void bindWithPayloads(int position, List payloads) {
            if (payloads.isEmpty()) {
                bind(position);
            } else {
                Object payload = payloads.get(0);
                UserGroupRecommend.UserItem item = items.get(position);

                if (payload instanceof ReadTrendAdapter.UpdatePayload) {
                    ReadTrendAdapter.UpdatePayload updatePayload = (ReadTrendAdapter.UpdatePayload) payload;

                    switch (updatePayload) {
                        case UPDATE_FOLLOWTYPE:
                            setFollowed(item.getRelation() > -1);
                            break;
                    }
                }
            }
        }

        public void bind(int position) {
            UserGroupRecommend.UserItem item = items.get(position);

            ViewGroup.LayoutParams params = cover.getLayoutParams();
            // Width and height stay 0 when the cover has no layout params; with params of 120 by
            // 120 the avatar url is bounded to 120 by 120.
            int width = 0;
            int height = 0;
            if (params != null) {
                width = params.width;
                height = params.height;
            }

            ImageOptions options = new ImageOptions();
            options.setUrl(ImageUrlHelper.toBoundedUrl(item.getAvatar(), width, height))
                    .setPlaceholderRes(R.drawable.account_avatar_small)
                    .setImageView(cover)
                    .setContext(cover.getContext())
                    .setBorderEnabled(true);
            ImageLoader.getInstance().load(options.validate());
            nameText.setText(item.getNickname());
            authorText.setText(item.getSignature());
            // Both clickable views carry this holder as tag so onClick can read its current layout
            // position.
            itemView.setTag(this);
            readButton.setTag(this);

            // A relation above -1 counts as followed: the followed icon shows and the button
            // hides; -1 or lower does the reverse.
            setFollowed(item.getRelation() > -1);
        }

        private void setFollowed(boolean followed) {
            followedIcon.setVisibility(followed ? View.VISIBLE : View.GONE);
            readButton.setVisibility(followed ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {

            // Stays -1 for any other view id, which suppresses the callback.
            int action = -1;

            switch (v.getId()) {
                case R.id.iv_followed:
                    action = 12;
                    break;
                case R.id.single_book_layout:
                    action = 14;
                    break;
                case R.id.btn_read:
                    action = 15;
                    break;
            }

            // The position is read from the tagged holder at click time rather than captured at
            // bind time.
            if (action > -1 && listener != null && v.getTag() instanceof RecyclerView.ViewHolder) {
                int position = ((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition();
                // Reports the outer section index, the action code and the card position.
                listener.onItemClick(sectionPosition, action, position);
            }
        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Tags the view with this holder so onClick can read its layout position.
            itemView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null
                    && v.getTag() instanceof RecyclerView.ViewHolder) {
                int position = ((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition();

                // Unlike person clicks, the more cell sends its own layout position as the first
                // argument, action code 5 and null as the third argument; no section index is
                // passed.
                listener.onItemClick(position, 5, null);
            }
        }
    }
}
