/*
 * Supplies the pages of a desk pager: up to three book covers, followed by an add-book cover when
 * there are fewer than three books or no list, or by a shelf page showing the whole list when
 * there are more than three. instantiateItem picks the page kind from the list size and position.
 * It reuses a view stored in cachedViews under that page's key, and otherwise builds a new one;
 * destroyItem puts the view back under its tag. Tags double as cache keys: the book id for covers,
 * and the fixed strings "empty" and "shelf" for the other two kinds. updateProgress and
 * releaseImages walk both attachedViews and cachedViews.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.view.BookDeskCoverView;
import com.netease.snailread.view.BookShelfView;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeskCoverPagerAdapter extends PagerAdapter {

    private Context context;
    private List<BookState> bookStates = null;
    private BookShelfView shelfView;
    /**
     * Detached views keyed by their tag and kept for reuse; instantiateItem removes the entry when
     * it reattaches that view.
     */
    private Map<String, View> cachedViews = new LinkedHashMap<>();
    /**
     * Views currently added to the pager container, in the order they were instantiated.
     */
    private List<View> attachedViews = new ArrayList<>();
    BookDeskCoverView.OnCoverClickListener coverClickListener;
    private BookDeskCoverView.OnCoverLongClickListener coverLongClickListener;

    public void setCoverClickListener(BookDeskCoverView.OnCoverClickListener coverClickListener) {
        this.coverClickListener = coverClickListener;
    }

    public void setCoverLongClickListener(BookDeskCoverView.OnCoverLongClickListener coverLongClickListener) {
        this.coverLongClickListener = coverLongClickListener;
    }

    /**
     * The given list is kept as is, not copied; getCount, instantiateItem and the click listeners
     * all read it at the moment they run.
     */
    public DeskCoverPagerAdapter(Context context, List<BookState> bookStates) {
        this.context = context;
        this.bookStates = bookStates;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View cover = null;
        // No list at all: the only page is the add-book cover.
        if (bookStates == null) {
            cover = cachedViews.remove("empty");
            if (cover == null) {
                cover = createEmptyCover();
            }
            container.addView(cover);
            attachedViews.add(cover);
        } else if (bookStates.size() == 3) {
            BookState state = bookStates.get(position);
            cover = cachedViews.remove(state.bookId);
            if (cover == null) {
                cover = createCover(state);
            } else {
                // A reused cover may hold progress text from when it was detached, so the text is
                // refreshed from the current state.
                TextView textView = (TextView) cover.findViewById(R.id.tv_progress);
                JsonUtils.setProgressText(textView, state.readPercentage);
            }
            attachedViews.add(cover);
            container.addView(cover);
        } else if (bookStates.size() < 3) {
            if (position == bookStates.size()) {
                cover = cachedViews.remove("empty");
                if (cover == null) {
                    cover = createEmptyCover();
                }
                attachedViews.add(cover);
                container.addView(cover);
            } else {
                BookState state = bookStates.get(position);
                cover = cachedViews.remove(state.bookId);
                if (cover == null) {
                    cover = createCover(state);
                } else {
                    TextView textView = (TextView) cover.findViewById(R.id.tv_progress);
                    JsonUtils.setProgressText(textView, state.readPercentage);
                }
                attachedViews.add(cover);
                container.addView(cover);
            }
        } else {
            // More than three books: positions 0 to 2 are covers and position 3 is the shelf page,
            // so with five books the fourth and fifth appear only inside the shelf.
            if (position == 3) {
                // A reused shelf view keeps the books it was built with, because
                // setDataWithBookState runs only in createShelfCover.
                cover = cachedViews.remove("shelf");
                if (cover == null) {
                    cover = createShelfCover();
                }
                attachedViews.add(cover);
                container.addView(cover);
            } else {
                BookState state = bookStates.get(position);
                cover = cachedViews.remove(state.bookId);
                if (cover == null) {
                    cover = createCover(state);
                } else {
                    TextView textView = (TextView) cover.findViewById(R.id.tv_progress);
                    JsonUtils.setProgressText(textView, state.readPercentage);
                }
                attachedViews.add(cover);
                container.addView(cover);
            }
        }
        // The view itself serves as the page key, which isViewFromObject relies on.
        return cover;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only views with a tag are cached for reuse and dropped from attachedViews. The tag is
        // the cache key, so a second view under the same key replaces the first in cachedViews.
        View tempView = (View) object;
        container.removeView(tempView);
        if (tempView != null && tempView.getTag() != null) {
            String key = (String) tempView.getTag();
            attachedViews.remove(object);
            cachedViews.put(key, tempView);
        }
    }

    @Override
    public int getCount() {
        // Worked counts: a null list gives 1, two books give 3 (two covers plus add-book), three
        // books give 3, and five give 4 (three covers plus the shelf).
        int count = 0;
        if (bookStates == null) {
            count = 1;
        } else {
            if (bookStates.size() == 3) {
                count = 3;
            } else if (bookStates.size() < 3) {
                count = bookStates.size() + 1;
            } else if (bookStates.size() > 3) {
                count = 3 + 1;
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Writes the new progress text into the view for bookId, whether that view is detached in the
     * cache or currently attached; a null id is ignored.
     */
    public void updateProgress(String bookId, float progress) {
        if (bookId == null) {
            return;
        }
        if (cachedViews != null && cachedViews.containsKey(bookId)) {
            View tempView = cachedViews.get(bookId);
            if (tempView != null) {
                TextView textView = (TextView) tempView.findViewById(R.id.tv_progress);
                JsonUtils.setProgressText(textView, progress);
            }
        }

        if (attachedViews != null && attachedViews.size() > 0) {
            for (View attachedView : attachedViews) {
                if (attachedView != null && attachedView.getTag() != null) {
                    String bookIdTag = (String) attachedView.getTag();
                    // The add-book and shelf pages are never matched, even if bookId equals one of
                    // their fixed tags.
                    if (bookIdTag != null &&
                            !bookIdTag.equals("empty") &&
                            !bookIdTag.equals("shelf")) {
                        if (bookIdTag.equals(bookId)) {
                            TextView textView = (TextView) attachedView.findViewById(R.id.tv_progress);
                            JsonUtils.setProgressText(textView, progress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-applies the current skin through SkinManager to each attached view and then to each
     * cached one; no image is cleared here.
     */
    public void releaseImages() {
        if (attachedViews != null && attachedViews.size() > 0) {
            for (View view : attachedViews) {
                SkinManager.getInstance().refreshView(view);
            }
        }
        if (cachedViews != null && cachedViews.size() > 0) {
            for (View view : cachedViews.values()) {
                SkinManager.getInstance().refreshView(view);
            }
        }
    }

    //创建书籍封面
    private View createCover(BookState bookState) {
        // Inflated with no parent, so the pager container becomes its parent when instantiateItem
        // adds it.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.view_book_desk_cover, null);

        TextView topTagTV = (TextView) layout.findViewById(R.id.tv_recommended);
        TextView progressTV = (TextView) layout.findViewById(R.id.tv_progress);
        View tagView = layout.findViewById(R.id.view_tag);
        View shadowView = layout.findViewById(R.id.view_3d_cover);

        // The recommended tag is always hidden. bookType 1 shows the tag badge instead of progress
        // text, and any other type shows the progress text.
        topTagTV.setVisibility(View.GONE);
        if (bookState.bookType == 1) {
            progressTV.setVisibility(View.GONE);
            tagView.setVisibility(View.VISIBLE);
            tagView.setBackgroundResource(R.drawable.paper_book_tag_big);
        } else {
            tagView.setVisibility(View.GONE);
            progressTV.setVisibility(View.VISIBLE);
            float progress = bookState.readPercentage;
            JsonUtils.setProgressText(progressTV, progress);
        }

        UrlImageView coverView = (UrlImageView) layout
                .findViewById(R.id.iv_book_cover);
        // bookType 1 draws a flat, square-cornered, centre-cropped cover. Other types get the 3D
        // shadow, stretch to fit and round their corners by book_desk_cover_radius.
        if (bookState.bookType == 1) {
            shadowView.setVisibility(View.GONE);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverView.setRoundRadius(0);
        } else {
            shadowView.setVisibility(View.VISIBLE);
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            coverView.setRoundRadius(context.getResources().getDimensionPixelSize(R.dimen.book_desk_cover_radius));
        }
        coverView.setProperty(2, -1, -1, 2, 0);
        int realWidth = context.getResources().getDimensionPixelSize(R.dimen.book_desk_cover_real_width);
        // The cover URL is requested at the pixel width of book_desk_cover_real_width.
        String sizedUrl = ImageUrlHelper.toSizedUrl(bookState.coverPath, realWidth);
        coverView.setIconUrl(sizedUrl);
        // Listeners carry the book id, not the page index, and resolve it to an index in
        // bookStates when triggered.
        coverView.setOnClickListener(new CoverClickListener(bookState.bookId));
        coverView.setOnLongClickListener(new CoverLongClickListener(bookState.bookId));

        TextView textView = (TextView) layout.findViewById(R.id.tv_progress);
        float progress = bookState.readPercentage;
        JsonUtils.setProgressText(textView, progress);

        // The tag is both the cache key in destroyItem and the match key in updateProgress, so a
        // null bookId leaves the cover uncached.
        layout.setTag(bookState.bookId);

        SkinManager.getInstance().refreshView(layout);

        return layout;
    }

    private View createShelfCover() {
        // Shows the whole list, including books beyond the third, as a display-only thumbnail
        // shelf.
        BookShelfView view = new BookShelfView(context, R.layout.book_desk_cover_thumb_item);
        view.setClickable(true);
        view.setBackground(R.drawable.bookdesk_tile_bg);
        view.setDisplayOnly(true);
        view.setDataWithBookState(bookStates);

        // Fixed size of 235 by 320 dp, converted to pixels for this context's density.
        int itemWidth = JsonUtils.dpToPx(context, 235.0F);
        int itemHeight = JsonUtils.dpToPx(context, 320.0F);
        view.setDisplaySize(itemWidth, itemHeight);

        // Null id with position 2: a click reports index -1 and position 2 to coverClickListener,
        // which tells the shelf apart from a book cover, whose position is 0.
        view.setOnClickListener(new CoverClickListener(null, 2));
        // Keeps a reference to the most recently created shelf view.
        shelfView = view;
        view.setTag("shelf");
        return view;
    }

    //创建添加书籍封面
    private View createEmptyCover() {
        // Reuses the book cover layout and changes only the badge, progress text and image; no
        // click listener is set on the image.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.view_book_desk_cover, null);

        //隐藏添加书籍封面的书籍标识
        View tagView = layout.findViewById(R.id.view_tag);
        tagView.setVisibility(View.GONE);

        TextView progressTV = (TextView) layout
                .findViewById(R.id.tv_progress);
        progressTV.setVisibility(View.GONE);

        //设置添加书籍封面的封面图
        UrlImageView coverView = (UrlImageView) layout
                .findViewById(R.id.iv_book_cover);
        coverView.setImageResource(R.drawable.book_desk_more);
        coverView
                .setOnLongClickListener(new DeskCoverLongClickListener(this));
        //添加书籍封面的触摸事件
        coverView.setOnTouchListener(new DeskCoverTouchListener(this));
        // The fixed tag lets destroyItem cache this view under "empty" and instantiateItem reuse
        // it.
        layout.setTag("empty");
        return layout;
    }

    /**
     * position is 0 for book covers (one-argument constructor) and 2 for the shelf page, and is
     * passed unchanged as the third callback argument.
     */
    private class CoverClickListener implements View.OnClickListener {
        private int position;
        private String bookId;

        public CoverClickListener(String id) {
            this.bookId = id;
            this.position = 0;
        }

        public CoverClickListener(String id, int position) {
            this.bookId = id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The index is looked up at click time by a linear search over bookStates; -1 means an
            // empty id, no list, or no match.
            int pos = -1;
            if (!TextUtils.isEmpty(bookId)) {
                if (bookStates != null) {
                    for (int i = 0; i < bookStates.size(); i++) {
                        if (bookStates.get(i).bookId.equals(bookId)) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
            if (coverClickListener != null) {
                coverClickListener.onClick(v, pos, position);
            }
        }
    }

    /**
     * Uses the same id-to-index lookup as CoverClickListener, but the third callback argument is
     * always 0.
     */
    private class CoverLongClickListener implements View.OnLongClickListener {
        private String bookId;

        public CoverLongClickListener(String id) {
            this.bookId = id;
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = -1;
            if (!TextUtils.isEmpty(bookId)) {
                if (bookStates != null) {
                    for (int i = 0; i < bookStates.size(); i++) {
                        if (bookStates.get(i).bookId.equals(bookId)) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
            if (coverLongClickListener != null) {
                coverLongClickListener.onLongClick(v, pos, 0);
            }
            // Returning true consumes the long press, so Android does not follow it with a click
            // on the same view.
            return true;
        }
    }
}
