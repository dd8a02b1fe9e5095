/*
 * Lists the books of a subject below one header row that shows the recommender's name, avatar and
 * recommendation text. Position 0 is the header and each position p above 0 shows books[p - 1], so
 * there is one more row than there are books. Each holder looks up only the views of its own type.
 * Binding tags the row root with the book index, or -1 for the header, and attaches the shared
 * SubjectBookClickListener. Exceptions thrown while binding are caught and logged, so a failing
 * row is left as it is and the list does not crash.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookSubjectRecommend;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class SubjectBookAdapter extends RecyclerView.Adapter {

    List<BookWrapper> books;
    Activity activity;
    BookSubjectRecommend recommend;
    String title;
    private final int headType = 0;
    private final int bookType = 1;

    /**
     * Pixel sizes are worked out once from dp, and every bind reuses them.
     */
    private final int coverWidth;
    private final int coverHeight;
    private final int avatarSize;

    public SubjectBookAdapter(Activity activity, List<BookWrapper> books, BookSubjectRecommend recommend, String title) {
        this.activity = activity;
        this.books = books;
        this.recommend = recommend;
        this.title = title;
        coverWidth = JsonUtils.dipToPx(activity, 102.0F);
        // The height keeps a 1.4 ratio to the width: if dipToPx returns 204 for 102 dp, the height
        // is (int) 285.6 = 285.
        coverHeight = (int) (coverWidth * 1.4f);
        avatarSize = JsonUtils.dipToPx(activity, 24.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubjectViewHolder(parent, viewType);
    }

    public SubjectViewHolder createSubjectViewHolder(ViewGroup parent, int viewType) {
        // Only headType gets the header layout; every other view type gets the book layout.
        View view = viewType == headType ?
                activity.getLayoutInflater().inflate(R.layout.list_item_subject_book2_head,
                parent, false)
                : activity.getLayoutInflater().inflate(R.layout.list_item_subject_book2,
                parent, false);
        return new SubjectViewHolder(view, viewType);
    }

    public void bindSubjectViewHolder(SubjectViewHolder holder, int position) {
        try {

            int type = getItemViewType(position);
            if (type == headType) {
                holder.bindRecommend(recommend);
            } else {
                // Steps past the header, so position 1 maps to books[0].
                int index = position - 1;
                BookInfoEntity bookEntry = books.get(index).getBookInfo();
                holder.bindBook(bookEntry, index);
            }
        } catch (Exception e) {
            // An index outside books or a null wrapper from books ends up here.
            e.printStackTrace();
            Logger.error("SubjectBookAdapter", "when onBindViewHolder throws," + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubjectViewHolder((SubjectViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows and no header; an empty list still gives the header alone.
        return books == null ? 0 : books.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headType : bookType;
    }

    /**
     * One listener instance, created with this adapter, is shared by all rows; each bind gives its
     * row a distinct tag.
     */
    private View.OnClickListener clickListener = new SubjectBookClickListener(this);

    class SubjectViewHolder extends RecyclerView.ViewHolder {

        private int viewType;
        private View rootView;
        private TextView recommendNameView;
        private TextView recommendContentView;
        private ImageView recommendAvatarView;
        private ImageView coverView;
        TextView titleView;

        SubjectViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            rootView = itemView;
            // Views of the other type are never looked up and stay null in this holder.
            if (viewType == headType) {
                recommendNameView = (TextView)itemView.findViewById(R.id.tv_recommand_user);
                recommendContentView = (TextView)itemView.findViewById(R.id.tv_book_subject_recommand);
                recommendAvatarView = (ImageView)itemView.findViewById(R.id.iv_user_icon);
            } else {
                coverView = (ImageView)itemView.findViewById(R.id.iv_book_cover);
                titleView = (TextView)itemView.findViewById(R.id.tv_book_title);
            }
        }

        public void bindBook(final BookInfoEntity bookEntry, int index) {
            // A null book leaves the row showing whatever the recycled holder last bound.
            if (bookEntry == null) {
                return;
            }

            titleView.setText(bookEntry.title);
            // The title is also stored as the title view's tag, and a SubjectBookImageRunnable
            // built with this holder is posted to run after 100 ms.
            titleView.setTag(bookEntry.title);
            SubjectBookImageRunnable runnable = new SubjectBookImageRunnable(this);
            titleView.postDelayed(runnable, 100L);

            //设置封面属性
            ViewGroup.LayoutParams coverViewLp = coverView.getLayoutParams();
            // Fixing the cover size before loading gives every row the same cover box, whatever
            // image arrives.
            coverViewLp.width = coverWidth;
            coverViewLp.height = coverHeight;
            coverView.setLayoutParams(coverViewLp);

            // The URL is sized to the cover width in pixels.
            String imageUrl = ImageUrlHelper.toSizedUrl(bookEntry.imageUrl, coverWidth);
            ImageLoader.getInstance().load(
                    new ImageOptions()
                            .setUrl(imageUrl)
                            .setImageView(coverView)
                            .setContext(activity)
                            .validate());

            rootView.setOnClickListener(clickListener);
            // The tag is the index into books, one less than the adapter position.
            rootView.setTag(index);
        }

        private void bindRecommend(BookSubjectRecommend recommend) {
            try {
                recommendNameView.setText(recommend.getUserName());
                recommendContentView.setText(recommend.getRecommendText());
                String icon = ImageUrlHelper.toSizedUrl(recommend.getUserAvatar(), avatarSize);
                ImageLoader.getInstance().load(
                        new ImageOptions()
                                .setUrl(icon)
                                .setImageView(recommendAvatarView)
                                .setBorderEnabled(true)
                                .setContext(activity)
                                .validate());

                rootView.setOnClickListener(clickListener);
                // -1 marks the header, since book rows carry indexes from 0 up.
                rootView.setTag(-1);
            } catch (Exception e) {
                // Failures while binding the header are printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    }
}
