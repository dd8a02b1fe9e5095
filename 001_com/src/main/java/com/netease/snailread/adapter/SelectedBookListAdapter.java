/*
 * Lists SelectBookState entries in a RecyclerView, showing each book's cover, title, comma-joined
 * authors and a flag for books where isTypeOne() is true. Each row carries its state as the root
 * view's tag. Click handling goes to separate listener objects built around each holder in
 * initViews, one for the remove button and one for the whole row. BookActionListener, set through
 * setOnActionListener, declares the remove and select callbacks.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.viewmodel.SelectBookState;
import com.netease.view.UrlImageView;

public class SelectedBookListAdapter extends WrapRecyclerViewBaseAdapter<SelectBookState> {

    /**
     * Stays null until setOnActionListener is called.
     */
    BookActionListener onActionListener;
    private int coverWidth;

    public SelectedBookListAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        // Pixel width read from a dimension resource, used to request a cover URL sized for this
        // list.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
    }

    public void setOnActionListener(BookActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    @Override
    protected RvViewHolder createViewHolder(View view, int viewType) {
        return new BookViewHolder(view, viewType);
    }

    class BookViewHolder extends RvViewHolder<SelectBookState> {
        final SelectedBookListAdapter adapter = SelectedBookListAdapter.this;
        UrlImageView cover;
        ImageView removeButton;
        View paperFlag;
        TextView  title;
        TextView  author;
        TextView  reasonPrompt;
        TextView  reason;

        public BookViewHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        protected void initViews(View v) {
            cover = (UrlImageView) v.findViewById(R.id.iv_cover);
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            cover.setImageNeedBackground(true);
            cover.setProperty(2, -1, -1, 2, 0);
            removeButton = (ImageView) v.findViewById(R.id.iv_remove);
            // Each listener object receives the holder itself, so at click time it can reach the
            // holder's views and the state tagged on itemView.
            removeButton.setOnClickListener(new SelectedBookRemoveClickListener(this));
            paperFlag = v.findViewById(R.id.view_paper_flag);
            title = (TextView) v.findViewById(R.id.tv_book_title);
            author = (TextView) v.findViewById(R.id.tv_book_author);
            reasonPrompt = (TextView) v.findViewById(R.id.tv_recommend_reason_prompt);
            reason = (TextView) v.findViewById(R.id.tv_recommend_reason);
            itemView.setOnClickListener(new SelectedBookClickListener(this));
        }

        @Override
        protected void bindData(SelectBookState obj, int position) {
            // The tag is set before the null check, so a recycled row never keeps an older state
            // when bound with null.
            itemView.setTag(obj);
            if (null != obj) {
                // bookState is used without a null check, so every SelectBookState given to this
                // adapter must carry one.
                BookState bookState = obj.getBookState();
                // Clears the previous book's cover before the new sized URL is set, so a reused
                // row does not show it.
                cover.setImageBitmapSkipLayout(null, true);
                cover.setIconUrl(ImageUrlHelper.toSizedUrl(bookState.coverPath, coverWidth));
                cover.setVisibility(View.VISIBLE);
                title.setText(bookState.title);
                // The author text is written when there is at least one author and cleared otherwise.
                if (null != bookState.authors && bookState.authors.size() > 0) {
                    // For example, authors A and B become the text "A,B".
                    author.setText(JsonUtils.join(bookState.authors, ","));
                } else {
                    author.setText("");
                }
                // Setting GONE in the other case keeps a reused row from showing the flag left by
                // an earlier book.
                paperFlag.setVisibility(bookState.isTypeOne() ? View.VISIBLE : View.GONE);
            }
        }
    }

    public interface BookActionListener {
        public void onRemove(SelectBookState bookState);
        public void onSelect(SelectBookState bookState);
    }
}
