/*
 * Feed card whose attachment shows a recommended book: cover, title, reader count and a paper-book
 * flag, taken from a BookRecommendWrapper. createAttachView builds the attachment inside the base
 * constructor and stores the child views, and bindAttachment writes them when the base bind runs.
 * Clicking the attachment reports an item click through BookClickListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookRecommendWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

public class DynamicBookView extends DynamicBaseView {

    // 书籍
    private UrlImageView coverView;
    /**
     * Assigned in createAttachView during the base constructor; kept without initializers so those
     * assignments are not reset.
     */
    private TextView titleView;
    private TextView readerCountView;
    private View paperFlagView;
    /**
     * Pixel width for cover requests, read from resources on the first setBookCover call; 0 until
     * then.
     */
    private int coverWidth;

    public DynamicBookView(Context context) {
        super(context);
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {
        // Only BookRecommendWrapper is handled; other types return early and the previous book
        // stays shown.
        if (wrapper == null || !(wrapper instanceof BookRecommendWrapper)) {
            return;
        }

        BookRecommendWrapper recommendWrapper = (BookRecommendWrapper) wrapper;
        if (recommendWrapper == null) {
            return;
        }

        BookWrapper bookWrapper = recommendWrapper.getBookWrapper();
        // All four values, including the reader count taken from the outer wrapper, are written
        // only when book info is present; otherwise the previous book's values remain.
        if (bookWrapper != null && bookWrapper.getBookInfo() != null) {
            setBookCover(bookWrapper.getBookInfo().imageUrl);
            setBookName(bookWrapper.getBookInfo().title);
            setReaderCount(recommendWrapper.getReaderCount());
            setIsPaperBook(bookWrapper.getBookInfo().isPaperBook());
        }
    }

    @Override
    protected View createAttachView() {
        // Inflated with a null parent and given the rounded background, as the book-list
        // attachment is.
        View rootView = inflater.inflate(R.layout.dynamic_attach_book, null);
        rootView.setBackgroundResource(R.drawable.common_area_round_color_bg);

        titleView = (TextView) rootView.findViewById(R.id.tv_book_name);
        paperFlagView = rootView.findViewById(R.id.view_paper_flag);
        coverView = (UrlImageView) rootView.findViewById(R.id.iv_book_cover);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageNeedBackground(true);
        coverView.setProperty(2, -1, -1, 2, 0);
        readerCountView = (TextView) rootView.findViewById(R.id.tv_reader_count);

        rootView.setOnClickListener(new BookClickListener(this));
        return rootView;
    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {

    }


    protected void setBookName(String name) {
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    /**
     * Uses the same cover width dimension as the book-list card, read once and kept in coverWidth.
     */
    protected void setBookCover(String coverUrl) {
        if (coverView != null) {
            if (coverWidth <= 0) {
                coverWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
            }
            // 先清空旧图
            coverView.setImageBitmapSkipLayout(null, true);
            coverView.setIconUrl(ImageUrlHelper.toSizedUrl(coverUrl, coverWidth));
        }
    }

    protected void setReaderCount(int count) {
        if (readerCountView != null) {
            // The count is shortened by JsonUtils.formatCount and then placed into the
            // dynamics_reading_people_count format.
            readerCountView.setText(String.format(context.getString(R.string.dynamics_reading_people_count), JsonUtils.formatCount(count)));
            // 数量为0时也显示
        }
    }

    protected void setIsPaperBook(boolean isPaper) {
        if (paperFlagView != null) {
            paperFlagView.setVisibility(isPaper ? VISIBLE : GONE);
        }
    }
}
