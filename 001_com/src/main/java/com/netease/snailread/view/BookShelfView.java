package com.netease.snailread.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookShelfAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf: the books in a three-column grid. In select mode each book gets a check box. A
 * display-only shelf (the shelf tile of the desk) is a picture of the grid: it takes the touches
 * itself, so that it reacts as one tile.
 */
public class BookShelfView extends FrameLayout {

    static final int COLUMNS = 3;

    private final RecyclerView recyclerView;
    private final BookShelfAdapter adapter;
    private boolean displayOnly;
    private int displayWidth = -1;
    private int displayHeight = -1;

    public BookShelfView(Context context) {
        this(context, R.layout.view_book_shelf_item);
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        adapter = new BookShelfAdapter(context, R.layout.view_book_shelf_item);
        init();
    }

    /** itemLayout: the layout of one book (with iv_book_cover, tv_book_title and cb_check). */
    public BookShelfView(Context context, int itemLayout) {
        super(context);
        recyclerView = new RecyclerView(context);
        adapter = new BookShelfAdapter(context, itemLayout);
        init();
    }

    private void init() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter.setOnActionListener(new BookShelfSelectListener(this));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnActionListener(BookShelfAdapter.OnBookActionListener listener) {
        adapter.setOnActionListener(listener != null ? listener : new BookShelfSelectListener(this));
    }

    public void setData(List<SelectBookState> books) {
        adapter.setData(books != null ? books : new ArrayList<SelectBookState>());
        adapter.notifyDataSetChanged();
    }

    public void setDataWithBookState(List<BookState> books) {
        List<SelectBookState> states = new ArrayList<>();
        if (books != null) {
            for (BookState book : books) {
                states.add(new SelectBookState(book, false, false));
            }
        }
        setData(states);
    }

    public List<SelectBookState> getData() {
        return adapter.getData();
    }

    public void clearData() {
        setData(null);
    }

    public void removeBooks(List<SelectBookState> books) {
        adapter.removeBooks(books);
    }

    public void setSelectMode(boolean selectMode) {
        adapter.setEditMode(selectMode);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setDisplayOnly(boolean displayOnly) {
        this.displayOnly = displayOnly;
    }

    /** Fixes the shelf's size, in px. */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayWidth > 0 && displayHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return displayOnly || super.onInterceptTouchEvent(ev);
    }
}
