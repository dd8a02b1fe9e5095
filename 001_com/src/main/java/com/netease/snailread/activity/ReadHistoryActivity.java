/*
 * Shows the user's reading history as a book shelf and lets the user clear all of it. The shelf is
 * requested again on every resume and through loadData, and the results come back through the
 * callback returned by getResponseCallback. That callback calls showBooks to fill the shelf and
 * the title count. The clear action goes through a confirm popup whose listener calls
 * clearHistory, and markHistoryCleared sets the result the caller receives.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.BookShelfView;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryActivity extends BaseActivity2 {

    private BookShelfView bookShelfView;
    private List<SelectBookState> selectStates;

    /**
     * Handle of the pending delete request sent by clearHistory, -1 until one is made.
     */
    int requestId = -1;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ReadHistoryActivity.class), requestCode);
        // The history slides in from the right while the calling screen stays in place.
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_history;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the shelf reflects reading done while this screen was
        // hidden.
        loadHistory();
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.activity_book_shelf_read_history);
        setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));
        setTitleBarColor(SkinManager.getSkinResources().getSkinFilePath("new_neutralcolor"));
        bookShelfView = (BookShelfView) findViewById(R.id.view_bookshelf);
        bookShelfView.setOnActionListener(new ReadHistoryBookSelectListener(this));
        // The clear-all action text is shown from the start.
        updateTitleAction(true);
    }

    @Override
    protected void loadData() {
        loadHistory();
    }

    private void loadHistory() {
        DataRepository.getInstance().requestShelf(1);
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return dataListener;
    }

    private ResponseCallback dataListener = new ReadHistoryShelfCallback(this);

    /**
     * True shows the clear-all text on the right of the title bar, and false blanks it.
     */
    void updateTitleAction(boolean isEdit) {
        if (isEdit) {
            setRightTextRes(R.string.book_shelf_clear_all_book_history);
        } else {
            setRightText("");
        }
    }

    /**
     * Wraps each BookState in a SelectBookState with both flags false, then updates the title
     * count and the shelf. A null shelf changes nothing. A shelf with no books gives a count of 0,
     * which brings up the empty view.
     */
    void showBooks(BookShelf wrapper) {
        if (wrapper != null) {
            List<BookState> list = wrapper.getBooks();
            List<SelectBookState> select = new ArrayList<>();
            if (list != null && list.size() > 0) {
                for (BookState data : list) {
                    boolean selected = false;
                    if (data.bookId != null) {
                    }
                    select.add(new SelectBookState(data, false, selected));
                }
            }
            this.selectStates = select;
            setTitleCount(select.size());
            bookShelfView.setData(selectStates);
        }
    }

    /**
     * Formats the title with a bracketed count and restyles that suffix in its own colour at 15
     * sp. The spans assume the suffix begins at character 4 of the formatted title: for a count of
     * 12 the suffix "(12)" spans characters 4 to 8.
     */
    final void setTitleCount(int count) {
        String suffix = "(" + count + ")";
        String text = String.format(getResources().getString(R.string.activity_read_history_title), suffix);
        SpannableString span = new SpannableString(text);
        int color = -5000269;
        span.setSpan(new ForegroundColorSpan(color), 4, 4 + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(JsonUtils.sp2px(getApplicationContext(), 15.0f), false), 4, 4 + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitleBarText(span);
        if (count == 0) {
            showEmptyView(R.drawable.empty_read, getString(R.string.activity_read_history_empty));
        }
    }

    @Override
    protected void onLeftClick() {
        // Leaving through the back button in the title bar returns RESULT_OK to the caller.
        EventTracker.trackA3_10();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onRightClick() {
        EventTracker.trackA3_11();
        // Shows a confirm and cancel popup anchored to the shelf; its listener decides whether
        // clearHistory runs.
        ThreeItemPopup.create(this)
                .setTitle(R.string.book_shelf_clear_all_book_history_title)
                .setConfirmStyle(R.string.book_shelf_clear_all_book_history_yes, R.color.new_emphasis_color, -1)
                .setCancelText(R.string.book_shelf_clear_all_book_history_no)
                .setOnItemClickListener(new ReadHistoryActionListener(this))
                .show()
                .showAt(bookShelfView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Asks the repository to delete the history books and keeps the handle, so the response can be
     * matched to this request.
     */
    final void clearHistory() {
        requestId = DataRepository.getInstance().requestDeleteBooks(1, null);
    }

    /**
     * Result code 11 is how the caller learns the history was cleared; a later setResult before
     * finishing would replace it.
     */
    final void markHistoryCleared() {
        setResult(11);
    }

}
