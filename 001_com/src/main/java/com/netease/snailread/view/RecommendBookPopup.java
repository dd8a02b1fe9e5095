/*
 * A popup with an auto-get status line, a three-column grid of recommended books, and a more link.
 * The host calls setData to fill the grid and setShown to show the status line and start an
 * auto-get request. It then reports the outcome with showAutoGetResult, and tapping the result
 * line requests again. Book taps come back through RecommendBookItemListener, which forwards them
 * to RecommendBookListener and logs them by position.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class RecommendBookPopup extends PopupMenu {

    public static interface RecommendBookListener {
        public void onAutoGetRequested();

        public void onBookSelected(BookWrapper book);
    }

    private View autoGetLayout;
    private TextView autoGetResultView;
    private View autoProgressBar;

    private View bookRecommendLayout;
    private TextView titleView;
    private RecyclerView bookList;
    private BookEndGuessLikeGridAdapter adapter;
    private View loadingView;

    private List<BookWrapper> books;
    private String title;
    private String moreLink;
    private boolean showRecommend;

    /**
     * Package-private so RecommendBookItemListener can forward selected books; may be null.
     */
    RecommendBookListener listener;

    public RecommendBookPopup(Context context, int animationRealm) {
        super(context, R.layout.ppw_recommend_book, animationRealm);
    }

    /**
     * Starts an auto-get request whatever the value of shown. Only the layout visibility is
     * null-checked; startAutoGet uses its views directly.
     */
    public void setShown(boolean shown) {
        this.showRecommend = shown;
        if (autoGetLayout != null) {
            autoGetLayout.setVisibility(showRecommend ? View.VISIBLE : View.GONE);
        }
        startAutoGet();
    }

    public void setData(List<BookWrapper> books, String title, String moreLink) {
        this.title = title;
        this.moreLink = moreLink;
        this.books = books;
        refreshBooks();
    }

    /**
     * Hides the spinner and shows the result text. Success adds a 13 dp icon and stops the text
     * responding to taps; failure clears the icon and routes taps back to onClick.
     */
    public void showAutoGetResult(boolean success) {
        autoProgressBar.setVisibility(View.GONE);
        autoGetResultView.setVisibility(View.VISIBLE);
        autoGetResultView.setText(context.getResources().getString(success ? R.string.popup_new_free_time_auto_get_success : R.string.popup_new_free_time_auto_get_fail));
        if (success) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.auto_get_time_ic_radio);
            int size = JsonUtils.dpToPx(context, 13.0f);
            drawable.setBounds(0, 0, size, size);
            autoGetResultView.setCompoundDrawables(drawable, null, null, null);
            autoGetResultView.setOnClickListener(null);
        } else {
            // a failed result can be tapped to retry
            autoGetResultView.setCompoundDrawables(null, null, null, null);
            autoGetResultView.setOnClickListener(this);
        }
    }

    public void setOnRecommendListener(RecommendBookListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onContentInflated(View popupContentView) {
        popupContentView.setClickable(true);

        autoGetLayout = popupContentView.findViewById(R.id.ll_auto_get);
        autoGetResultView = (TextView) popupContentView.findViewById(R.id.tv_auto_get_result);
        // Tappable from the start, so a tap before any result also calls startAutoGet.
        autoGetResultView.setOnClickListener(this);
        autoProgressBar = popupContentView.findViewById(R.id.progress_bar_auto);

        bookRecommendLayout = popupContentView.findViewById(R.id.ll_book_recommend);
        titleView = (TextView) popupContentView.findViewById(R.id.tv_recommend_book_title);
        popupContentView.findViewById(R.id.fl_recommend_more).setOnClickListener(this);
        bookList = (RecyclerView) popupContentView.findViewById(R.id.rv_recommend_books);
        bookList.setLayoutManager(new GridLayoutManager(context, 3));
        loadingView = popupContentView.findViewById(R.id.pb_loading);

        SkinManager.getInstance().refreshView(popupContentView);
    }

    /**
     * Builds a new adapter on every call. With a null or empty list, the book section turns
     * INVISIBLE, keeping its space, and the loading spinner shows; with at least one book, the
     * section shows and the spinner hides. The title keeps its previous text when the new one is
     * empty.
     */
    private void refreshBooks() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        adapter = new BookEndGuessLikeGridAdapter(context);
        adapter.setOnItemClickListener(new RecommendBookItemListener(this));
        adapter.setBooks(books);
        bookList.setAdapter(adapter);
        if (bookRecommendLayout != null) {
            bookRecommendLayout.setVisibility(books != null && books.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(books != null && books.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void startAutoGet() {
        autoProgressBar.setVisibility(View.VISIBLE);
        autoGetResultView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onAutoGetRequested();
        }
    }

    /**
     * Finds the tapped book's index in the current list and logs one analytics event for positions
     * 0 to 5; an index of 6 or more, or -1 when the book is not found, logs nothing.
     */
    void reportBookClick(BookWrapper book) {
        if (books != null && book != null && book.getBook() != null) {
            int pos = books.indexOf(book);
            String bookName = book.getBook().title;
            switch (pos) {
                case 0:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 1:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 2:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 3:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 4:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 5:
                    EventTracker.logEvent("", new String[0]);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auto_get_result:
                startAutoGet();
                break;
            case R.id.fl_recommend_more:
                EventTracker.logEvent("", new String[0]);
                // The popup closes only when there is a link and SchemeHelper.open returns true
                // for it; otherwise it stays open.
                if (!TextUtils.isEmpty(moreLink) && SchemeHelper.open(context, moreLink)) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.BookDeskTimeViewAnimation;
    }

}
