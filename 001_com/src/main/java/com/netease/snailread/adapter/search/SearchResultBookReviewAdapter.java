/*
 * Binds book review search results into rows that show the highlighted title and summary, the view
 * count formatted as heat, and the book count. Each row's root view carries the review ID as its
 * tag. The shared BookReviewClickListener reads that tag to open the review. Keywords given
 * through setKeywords drive the highlighting on the next bind.
 */
package com.netease.snailread.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class SearchResultBookReviewAdapter extends RecyclerView.Adapter<SearchResultBookReviewAdapter.BookReviewViewHolder> {

    /**
     * Package-visible so BookReviewClickListener can use it as its launch context; it is also used
     * for inflating and for string lookups.
     */
    Context context;
    private List<BookReview> reviews;
    private String keywords[];
    /**
     * One listener instance serves every row, and it tells rows apart only by the tag on the
     * clicked view.
     */
    private View.OnClickListener itemClickListener = new BookReviewClickListener(this);

    public SearchResultBookReviewAdapter(Context context, List<BookReview> bookReviews) {
        this.context = context;
        this.reviews = bookReviews;
    }

    /**
     * This affects only rows bound afterwards, because nothing is notified here, so rows already
     * on screen keep their old highlighting until they are rebound.
     */
    public void setKeywords(String keywords[]) {
        this.keywords = keywords;
    }

    @Override
    public BookReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_search_result_book_review, parent, false);
        return new BookReviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BookReviewViewHolder holder, final int position) {
        holder.bind(reviews.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one rather than failing.
        return (reviews != null) ? reviews.size() : 0;
    }

    class BookReviewViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private TextView descView;
        private TextView heatView;
        private TextView bookNumberView;

        public BookReviewViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rl_root);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.descView = (TextView) itemView.findViewById(R.id.tv_des);
            this.heatView = (TextView) itemView.findViewById(R.id.tv_heat);
            this.bookNumberView = (TextView) itemView.findViewById(R.id.tv_book_number);
        }

        public void bind(BookReview wrapper) {
            try {
                titleView.setText(JsonUtils.highlightKeywords(wrapper.getTitle(), keywords));
                // An empty or null summary hides the line, so a recycled row does not keep the
                // previous review's text visible.
                if (TextUtils.isEmpty(wrapper.getSummary())) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(JsonUtils.highlightKeywords(wrapper.getSummary(), keywords));
                }

                heatView.setText(String.format(context.getString(R.string.search_result_book_review_heat), JsonUtils.formatCount(wrapper.getViewCount())));
                bookNumberView.setText(String.format(context.getString(R.string.search_result_book_review_book_number), wrapper.getBookCount()));

                // BookReviewClickListener casts this tag to Long, so it must stay a long ID. If an
                // earlier step throws, the tag and the listener are both skipped for this row.
                rootView.setTag(wrapper.getBookReviewId());
                rootView.setOnClickListener(itemClickListener);
            } catch (Exception e) {
            }
        }
    }

}
