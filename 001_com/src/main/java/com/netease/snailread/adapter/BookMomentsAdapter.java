/*
 * Binds each BookMomentEntity into a recycler row that shows a reader's avatar, nickname, last
 * read time, words read in thousands, a progress bar and a percent label. The adapter holds the
 * list in its own moments field and in the inherited dataList, and setData refreshes both after
 * the base class has run. Each view holder finds its views once in initViews. bindData then fills
 * them for a position and tags the avatar, name and time views with that position for the holder's
 * one click listener.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.BookMomentEntity;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookMomentsAdapter extends WrapRecyclerViewBaseAdapter<BookMomentEntity> {

    /**
     * Refers to the same list as the inherited dataList; the constructor and setData assign the
     * two together.
     */
    List<BookMomentEntity> moments;

    int selectedPosition = -1;

    String bookId;

    Context mContext;

    public BookMomentsAdapter(Context context, int layoutId, List<BookMomentEntity> data, int selectedPosition,
                              String bookId) {
        super(context, layoutId);
        mContext = context;
        moments = data;
        dataList = data;
        this.selectedPosition = selectedPosition;
        this.bookId = bookId;
    }

    @Override
    protected WrapRecyclerViewBaseAdapter.RvViewHolder createViewHolder(View itemView, int index) {
        return new BookMomentsViewHolder(itemView, index);
    }

    @Override
    public void setData(List<BookMomentEntity> data) {
        super.setData(data);
        moments = data;
        dataList = data;
    }

    class BookMomentsViewHolder extends WrapRecyclerViewBaseAdapter.RvViewHolder<BookMomentEntity> {
        final BookMomentsAdapter adapter = BookMomentsAdapter.this;
        public UrlImageView userIcon;
        public View readLeaderIcon;
        public TextView userName;
        public TextView userTime;
        public ProgressBar progressBar;
        public TextView readWordCount;
        public TextView processText;
        /**
         * Created once per holder and attached again on every bind, so rebinding a row never
         * allocates a new listener.
         */
        View.OnClickListener clickListener = new MomentClickListener(this);

        protected BookMomentsViewHolder(View itemView, int index) {
            super(itemView, index);
        }

        @Override
        protected void initViews(View convertView) {
            userIcon = (UrlImageView) convertView.findViewById(R.id.urlimageview_user_icon);
            readLeaderIcon = convertView.findViewById(R.id.iv_user_read_leader_icon);
            userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            userTime = (TextView) convertView.findViewById(R.id.tv_user_time);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_user_process);
            readWordCount = (TextView) convertView.findViewById(R.id.tv_user_read_word_count);
            processText = (TextView) convertView.findViewById(R.id.tv_user_process);
        }

        @Override
        protected void bindData(BookMomentEntity moment, int position) {
            // Clears the previous image first, since a recycled holder could otherwise show the
            // last user's avatar until the new URL loads.
            userIcon.setImageBitmapSkipLayout(null, true);
            userIcon.setImageNeedBackground(true);
            userIcon.setProperty(2, -1, -1, 1, 0);
            userIcon.setIconUrl(ImageUrlHelper.toUserIconUrl(moment.getUserInfo().getAvatarUrl()));
            userName.setText(moment.getUserInfo().getNickName());
            userTime.setText(DateFormatUtil.formatTimestamp(AppContext.getContext(), Long.valueOf(moment.getLatestReadTime()).longValue()));
            // The word total is divided by 1000 and cast to int, so 12,345 words is formatted as
            // 12.
            readWordCount.setText(mContext.getString(R.string.activity_book_moments_read_count,
                    (int)(moment.getTotalReadWords() / 1000)));
            // The bar gets the fraction scaled to 0 to 100 and truncated, so 0.457 sets 45, while
            // the label below rounds the same value to 46.
            progressBar.setProgress((int) (moment.getTotalPercent() * 100));
            double process = moment.getTotalPercent() * 100;

            // Partial progress never shows as 0% or 100% after rounding
            if (process == 0 || process == 100) {
                processText.setText((int) process + "%");
            } else if (process > 0 && process < 1) {
                processText.setText("1%");
            } else if (process > 99 && process < 100) {
                processText.setText("99%");
            } else {
                // Other values round half up, so 45.5 shows as 46%; the branches above already
                // handled 99.6, which rounding would turn into 100%.
                processText.setText(Math.round(process) + "%");
            }

            readLeaderIcon.setVisibility(moment.getUserInfo().isReadLeader() ? View.VISIBLE : View.GONE);
            // The tags are rewritten on every bind, so a recycled row always carries its current
            // position rather than the one it was first bound to.
            userIcon.setTag(position);
            userName.setTag(position);
            userTime.setTag(position);
            userIcon.setOnClickListener(clickListener);
            userName.setOnClickListener(clickListener);
            userTime.setOnClickListener(clickListener);
        }

    }
}
