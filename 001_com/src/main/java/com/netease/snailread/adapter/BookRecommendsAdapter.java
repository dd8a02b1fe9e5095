/*
 * Shows a list of recommendation wrappers in a RecyclerView, one row per wrapper, with the
 * recommendation text, the recommending user's nickname and an avatar loaded from a URL.
 * onCreateViewHolder inflates the single row layout and builds a RecommendViewHolder, which looks
 * up its views and attaches its click listener once. onBindViewHolder then fills that holder from
 * the list entry at the given position. The list is kept by reference, so it must be changed
 * together with the matching notify call.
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
import com.netease.snailread.entity.Recommend;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookRecommendsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference from the constructor and may be null; getItemCount then reports zero rows.
     */
    private List<RecommendWrapper> recommends;

    /**
     * Package-visible and null until setOnActionListener is called.
     */
    OnRecommendActionListener listener;

    public BookRecommendsAdapter(Context context, List<RecommendWrapper> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRecommendViewHolder((RecommendViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name. It is passed on as viewType, and
        // the only holder built uses one layout whatever its value.
        return createRecommendViewHolder(parent, position);
    }

    public void setOnActionListener(OnRecommendActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return recommends != null ? recommends.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, so every row shares the same view type and one holder kind.
        return super.getItemViewType(position);
    }

    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params,
        // while the RecyclerView still adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_bookdetail_recommend, parent,
                false);
        return new RecommendViewHolder(view);
    }

    public void  bindRecommendViewHolder(RecommendViewHolder viewHolder, int position) {
        // A position at or past the list size leaves the holder as it was instead of throwing.
        if (recommends != null && recommends.size() > position) {
            RecommendWrapper wrapper = recommends.get(position);
            viewHolder.bind(wrapper);
        }
    }

    protected class RecommendViewHolder extends RecyclerView.ViewHolder {
        final BookRecommendsAdapter adapter = BookRecommendsAdapter.this;

        private TextView contentView;
        private TextView authorNameView;
        private UrlImageView avatarView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_recommend_content);
            this.authorNameView = (TextView) itemView.findViewById(R.id.tv_author_name);
            this.avatarView = (UrlImageView) itemView.findViewById(R.id.iv_author_avatar);
            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            avatarView.setImageNeedBackground(true);
            avatarView.setProperty(2, -1, -1, 2, 0);
            // One click listener per holder, built from the holder and this adapter. It is created
            // once here and not on every bind, because the current wrapper travels in the item
            // view's tag.
            itemView.setOnClickListener(new BookRecommendClickListener(this, BookRecommendsAdapter.this));
        }

        public void bind(RecommendWrapper wrapper) {
            // The tag is set even for a null wrapper, so a recycled row never keeps the previous
            // row's wrapper as its tag.
            itemView.setTag(wrapper);
            if (wrapper != null) {
                Recommend recommend = wrapper.getRecommend();
                contentView.setText(recommend.getRecommend());
                // A non-null wrapper must carry a non-null recommend and user, since both are
                // dereferenced without checks.
                authorNameView.setText(wrapper.getUser().getNickName());
                // A null bitmap is applied before the new icon URL is set, so the recycled view is
                // reset before the new avatar is requested.
                avatarView.setImageBitmapSkipLayout((Bitmap)null, true);
                avatarView.setIconUrl(ImageUrlHelper.toUserIconUrl(wrapper.getUser().getAvatarUrl()));
            }
        }

    }


    public  interface OnRecommendActionListener {
        void onRecommendSelected(RecommendWrapper recommend);
    }

}
