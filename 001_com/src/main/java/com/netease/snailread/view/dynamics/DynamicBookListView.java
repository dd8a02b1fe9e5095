/*
 * Feed card whose attachment shows a book list's cover, title, creator nickname and favorite
 * count, taken from a BookListRecommendWrapper. createAttachView builds the attachment during the
 * base constructor and keeps its child views in fields, and bindAttachment fills them when the
 * base bind runs. A click anywhere on the attachment becomes an item click through
 * BookListClickListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BookListRecommendWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.SimpleUser;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

public class DynamicBookListView extends DynamicBaseView {

    /**
     * Assigned in createAttachView during the base constructor; these fields have no initializers,
     * so those assignments are not reset afterwards.
     */
    private UrlImageView coverView;
    private TextView titleView;
    private TextView creatorView;
    private TextView favCountView;
    /**
     * Cover request width in pixels, read from a dimension resource on first use; 0 means not yet
     * read.
     */
    private int coverWidth;

    public DynamicBookListView(Context context) {
        super(context);
    }

    @Override
    protected View createAttachView() {
        // Inflated with a null parent; the base class adds it with its own layout params.
        View rootView = inflater.inflate(R.layout.dynamic_attach_book_list, null);
        rootView.setBackgroundResource(R.drawable.common_area_round_color_bg);

        titleView = (TextView) rootView.findViewById(R.id.tv_bl_name);
        creatorView = (TextView) rootView.findViewById(R.id.tv_creator);
        favCountView = (TextView) rootView.findViewById(R.id.tv_fav_count);

        coverView = (UrlImageView) rootView.findViewById(R.id.iv_bl_cover);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageNeedBackground(true);
        coverView.setProperty(2, -1, -1, 2, 0);
        rootView.setOnClickListener(new BookListClickListener(this));
        return rootView;
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {
        // Only BookListRecommendWrapper is handled; any other type leaves the attachment showing
        // what it showed before.
        if (wrapper == null || !(wrapper instanceof BookListRecommendWrapper)) {
            return;
        }

        BookListRecommendWrapper recommendWrapper = (BookListRecommendWrapper)wrapper;
        if (recommendWrapper == null) {
            return;
        }

        // The list's own fields and its creator are set separately, so if either part is null that
        // part keeps the previous wrapper's values.
        BLEntity bookList = recommendWrapper.getBookList().getEntity();
        if (bookList != null) {
            setBookListCoverUrl(bookList.getCoverUrl());
            setBookListTitle(bookList.getTitle());
            setFavoriteCount(bookList.getFavoriteCount());
        }

        SimpleUser simpleUser = recommendWrapper.getBookList().getCreator();
        if (simpleUser != null) {
            setBookCreator(simpleUser.getNickName());
        }
    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {

    }


    public void setBookListCoverUrl(String url) {
        if (coverView != null) {
            // The dimension is read only on the first call; the requested URL is built by
            // ImageUrlHelper.toSizedUrl from the raw URL and this width.
            if (coverWidth <= 0) {
                coverWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
            }
            // 先清空旧图
            coverView.setImageBitmapSkipLayout((Bitmap)null, true);
            coverView.setIconUrl(ImageUrlHelper.toSizedUrl(url, coverWidth));
        }
    }

    public void setBookListTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBookCreator(String creator) {
        if (creatorView != null) {
            creatorView.setText(creator);
        }
    }

    public void setFavoriteCount(int count) {
        if (favCountView != null) {
            // The count fills the dynamics_booklist_fav_text format; 0 or less hides the text
            // while keeping its space.
            favCountView.setText(String.format(context.getString(R.string.dynamics_booklist_fav_text), count));
            favCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
