/*
 * Renders a user's book recommendations. Each row shows the recommendation title, the book's cover
 * and title, a read count, a creation time, a like count and an optional delete button. All
 * clickable parts share one handler, onClick, which reads the row position stored in the clicked
 * view's tag. It reports the view, the position and the item to the OnItemClickListener, and the
 * receiver tells the parts apart by the view passed back. The showDelete flag decides both whether
 * the delete button is visible and whether it gets a click listener.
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
import com.netease.snailread.entity.PersonRecommendWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

import java.util.List;

public class PersonRecommendAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private OnItemClickListener<PersonRecommendWrapper> itemClickListener;
    private List<PersonRecommendWrapper> items;
    /**
     * When true, each bound row shows a delete button wired to onClick with its position as tag.
     */
    private boolean showDelete;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener<PersonRecommendWrapper> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the row's XML root layout attributes are not applied
        // and RecyclerView supplies default layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_user_pager_recommend, null);
        return new RecommendViewHolder(itemView);
    }

    public void bindViewHolder(RecommendViewHolder holder, int position) {
        PersonRecommendWrapper item = items.get(position);
        holder.bookCoverView.setImageBitmapSkipLayout(null, true);
        holder.bookCoverView.setImageNeedBackground(true);
        holder.bookCoverView.setProperty(2, -1, -1, 2, 0);
        // A null image URL is replaced by an empty string before it is passed to the image view.
        holder.bookCoverView.setIconUrl(null == item.getBookWrapper().getBookInfo().imageUrl ? "" : item.getBookWrapper().getBookInfo().imageUrl);
        holder.titleView.setText(item.getRecommend().getTitle());
        holder.bookTitleView.setText(item.getBookWrapper().getBookInfo().title);
        // The read count is shortened by JsonUtils.formatCount and inserted into the
        // user_recommend_read_count format string.
        holder.readingInfoView.setText(String.format(context.getResources().getString(R.string.user_recommend_read_count), JsonUtils.formatCount(item.getReadCount())));
        holder.timeView.setText(DateFormatUtil.formatTimestamp(context, item.getRecommend().getCreateTime()));
        holder.likeCountView.setText(String.valueOf(item.getRecommend().getLikeCount()));
        // The like icon follows the liked state. This binding attaches a click listener to the
        // like button only when the item is not yet liked.
        holder.likeView.setImageResource(item.isLiked() ? R.drawable.book_comment_ic_good_press : R.drawable.book_comment_ic_good_normal);
        holder.deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        if (!item.isLiked()) {
            holder.likeView.setOnClickListener(this);
            holder.likeView.setTag(position);
        }
        if (showDelete){
            holder.deleteView.setOnClickListener(this);
            holder.deleteView.setTag(position);
        }

        // The main area and the reading info are tagged and wired on every bind, so their clicks
        // reach onClick for every row.
        holder.readingInfoView.setTag(position);
        holder.mainView.setTag(position);
        holder.readingInfoView.setOnClickListener(this);
        holder.mainView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set. The position check drops tags whose position
        // is past the end of a list that has since shrunk.
        if (null != itemClickListener) {
            // Tags written by bindViewHolder are Integer positions, so this unboxing matches them.
            int position = (Integer) v.getTag();
            if (position < getItemCount()){
                itemClickListener.onItemClick(v, position, items.get(position));
            }
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView titleView;
        UrlImageView bookCoverView;
        TextView bookTitleView;
        TextView readingInfoView;
        TextView timeView;
        TextView likeCountView;
        ImageView likeView;
        TextView deleteView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.main);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            bookCoverView = (UrlImageView) itemView.findViewById(R.id.iv_book_cover);
            bookTitleView = (TextView) itemView.findViewById(R.id.tv_book_title);
            readingInfoView = (TextView) itemView.findViewById(R.id.tv_reading_info);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_number);
            likeView = (ImageView) itemView.findViewById(R.id.tv_like);
            deleteView = (TextView)itemView.findViewById(R.id.tv_delete);
        }
    }
}
