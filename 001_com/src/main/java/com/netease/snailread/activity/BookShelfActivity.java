/*
 * Shows the user's bookshelf in a BookShelfView with an entry to reading history, and adds an
 * arrange mode in which selected books can be set to top or deleted. loadData sends two
 * DataRepository shelf requests and keeps their ids. actionListener is handed to the base class as
 * the response callback, and the id fields let its results be told apart. Books are held as
 * SelectBookState wrappers in bookStates. selectedStates holds the current picks and is emptied on
 * every mode switch. needsReload makes onResume reload everything, and onDestroy releases the
 * handler and any guide popup.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.guide.GuidePopup;
import com.netease.snailread.guide.TextBoxGuide;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.BookShelfView;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BookShelfActivity extends BaseActivity2 {

    private BookShelfView bookShelfView;

    private View historyEntry;

    private TextView historyCountView;

    private FrameLayout bookShelfContainer;

    private View actionBarLayout;

    private View setTopButton;

    private View deleteButton;

    GuidePopup guideDialog;

    /**
     * Changed only by toggleArrangeMode, which keeps the title, right text, left button, history
     * entry and action bar in step with it.
     */
    boolean arrangeMode = false;

    /**
     * When true, onResume clears the view and calls loadData, which sets it back to false.
     */
    boolean needsReload = false;

    private List<SelectBookState> bookStates;

    /**
     * Replaced with a new empty list by loadData and emptied on each arrange-mode toggle.
     */
    List<SelectBookState> selectedStates;

    /**
     * Each id field starts at -1 and holds the id returned by the latest call of its kind.
     */
    int shelfRequestId = -1;

    int historyRequestId = -1;

    int setTopRequestId = -1;

    int deleteRequestId = -1;

    int reloadRequestId = -1;

    int uploadRequestId = -1;

    int syncRequestId = -1;

    boolean synced = false;

    private View emptyView;

    Handler handler = new BookShelfHandler(this);

    private View.OnClickListener clickListener = new BookShelfClickListener(this);

    private ResponseCallback actionListener = new BookShelfNetworkReceiver(this);

    public static void start(Activity context) {
        Intent intent = new Intent(context, BookShelfActivity.class);
        context.startActivity(intent);
        // Called right after startActivity so the opening animation applies; getExitAnim supplies
        // the matching close animation.
        context.overridePendingTransition(R.anim.base_expand_center_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            if (bookShelfView != null) {
                // The view is emptied before loadData so it starts again from no data.
                bookShelfView.clearData();
            }
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null drops every pending message and runnable, so none run after destroy;
            // the field is then nulled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_shelf;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getExitAnim() {
        return R.anim.base_expand_center_out;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.activity_book_shelf_title);
        setRightTextRes(R.string.activity_book_shelf_arrange_list);
        setRightTextColor(SkinManager.getCurrentSkin().getColor("new_neutralcolor"));
        setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));

        bookShelfView = (BookShelfView) findViewSafely(R.id.view_bookshelf);
        bookShelfView.setOnActionListener(new BookShelfAdapterListener(this));

        historyEntry = findViewSafely(R.id.rl_read_history);
        historyEntry.setOnClickListener(clickListener);

        bookShelfContainer = (FrameLayout) findViewSafely(R.id.fl_bookshelf);
        historyCountView = (TextView) findViewSafely(R.id.tv_history_count);

        actionBarLayout = findViewSafely(R.id.ll_action_bar);
        actionBarLayout.setVisibility(View.GONE);

        setTopButton = findViewSafely(R.id.tv_set_top);
        setTopButton.setOnClickListener(clickListener);

        deleteButton = findViewSafely(R.id.tv_delete);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    protected void loadData() {
        selectedStates = new LinkedList<>();
        // The two requests go out back to back; their responses are matched by these stored ids.
        shelfRequestId = DataRepository.getInstance().requestShelf(3);
        historyRequestId = DataRepository.getInstance().requestShelf(1);
        needsReload = false;
    }

    @Override
    protected void onLeftClick() {
        EventTracker.logEvent("", new String[0]);
        super.onLeftClick();
    }

    @Override
    protected void onRightClick() {
        // Right-button taps are ignored while isSwipeEnabled returns true.
        if (!isSwipeEnabled()) {
            if (arrangeMode) {
                EventTracker.logEvent("", new String[0]);
            } else {
                EventTracker.logEvent("", new String[0]);
            }
            toggleArrangeMode();
        }
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return actionListener;
    }

    @Override
    public void onBackPressed() {
        // In arrange mode Back only leaves the mode instead of closing the screen.
        if (arrangeMode) {
            toggleArrangeMode();
        } else {
            super.onBackPressed();
        }
    }

    // Toggles between the normal shelf and the arrange (multi-select) mode
    final void toggleArrangeMode() {
        arrangeMode = !arrangeMode;
        setTitleRes(arrangeMode ? R.string.activity_book_shelf_arrange_list_title : R.string.activity_book_shelf_title);
        setRightTextRes(
                arrangeMode ? R.string.activity_book_shelf_cancel : R.string.activity_book_shelf_arrange_list);
        setRightTextColor(arrangeMode ? getResources().getColor(R.color.color_b3b3b3)
                : SkinManager.getCurrentSkin().getColor("new_neutralcolor"));
        setLeftVisible(!arrangeMode);
        bookShelfView.setSelectMode(arrangeMode);
        historyEntry.setVisibility(arrangeMode ? View.GONE : View.VISIBLE);
        actionBarLayout.setVisibility(arrangeMode ? View.VISIBLE : View.GONE);

        // The selection is reset on every toggle, whether entering or leaving arrange mode.
        if (selectedStates == null) {
            selectedStates = new LinkedList<>();
        } else {
            selectedStates.clear();
        }

        if (arrangeMode) {
            // Entering with an empty selection disables both action buttons. Leaving clears each
            // book's selected flag so the normal shelf shows no checks.
            updateDeleteButtons();
        } else {
            if (bookStates != null) {
                for (SelectBookState state : bookStates) {
                    state.setSelected(false);
                }
            }
        }
    }

    final void syncShelf() {
        // Does nothing without network or a logged-in user. The first branch either enqueues books
        // (kind 3) or asks for a shelf sync, depending on hasNormalStates. The second branch, for
        // kind 1, is chosen separately.
        if (NetworkUtil2.isNetworkAvailable() && UserSession.getInstance().isLoggedIn()) {
            DataRepository.getInstance().requestClearWebCookies();
            BookStateCache.getInstance().reload();
            if (BookStateCache.getInstance().hasNormalStates()) {
                uploadRequestId = BookStateCache.getInstance().enqueueBooks(3);
            } else {
                syncRequestId = BookStateCache.getInstance().requestShelfSync();
            }
            if (BookStateCache.getInstance().hasTimedStates()) {
                BookStateCache.getInstance().enqueueBooks(1);
            } else {
                BookStateCache.getInstance().prepareBatch(1);
            }
        }
    }

    /**
     * A null shelf leaves bookStates unchanged and only refreshes the empty view. A shelf with no
     * books replaces bookStates with an empty list. The right button stays hidden unless books
     * exist.
     */
    void loadBooks(BookShelf bookShelf) {
        setRightVisible(false);
        if (bookShelf == null) {
            updateEmptyView();
        } else {
            List<BookState> books = bookShelf.getBooks();
            List<SelectBookState> selectBooks = new ArrayList<>();
            if (books != null && books.size() > 0) {
                for (BookState book : books) {
                    selectBooks.add(new SelectBookState(book, false, false));
                }
                setRightVisible(true);
            }
            bookStates = selectBooks;
            bookShelfView.setData(bookStates);
            updateEmptyView();
        }
    }

    // Shows the empty view when there are no books; returns true if the shelf is empty
    final boolean updateEmptyView() {
        boolean empty = false;
        if (emptyView == null) {
            emptyView = createEmptyView(R.drawable.empty_bookdesk, R.string.activity_book_shelf_empty,
                    JsonUtils.dpToPx(this, 16f));
            FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            emptyParams.topMargin = JsonUtils.dpToPx(this, 32f);
            bookShelfContainer.addView(emptyView, emptyParams);
        }
        if (bookStates == null || bookStates.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            setRightVisible(false);
            empty = true;
        } else {
            emptyView.setVisibility(View.GONE);
            setRightVisible(true);
        }
        return empty;
    }

    final void updateHistoryCount(int count) {
        if (historyCountView != null) {
            // Skipped when the count view is null. count + "" turns the number into text, so 5
            // becomes "5".
            BookStateCache.getInstance().prepareBatch(1);
            historyCountView.setText(count + "");
        }
    }

    final void updateDeleteButtons() {
        // Both action buttons are enabled only when at least one book is selected.
        if (selectedStates == null || selectedStates.size() == 0) {
            setTopButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            setTopButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    final void setTopSelected() {
        // An empty selection shows a toast and sends nothing.
        if (selectedStates == null || selectedStates.size() <= 0) {
            ToastUtils.show(R.string.activity_book_shelf_selection_empty);
            return;
        }
        List<BookState> books = new LinkedList<>();
        // Entries with a null BookState are skipped; for example, three picks with one null send a
        // batch of two.
        for (SelectBookState state : selectedStates) {
            if (state.getBookState() != null) {
                books.add(state.getBookState());
            }
        }
        // The stored id lets the set-top result be recognised in the response callback.
        setTopRequestId = BookStateCache.getInstance().submitBatch(3, books);
    }

    final void deleteSelected() {
        if (selectedStates == null || selectedStates.size() <= 0) {
            ToastUtils.show(R.string.activity_book_shelf_selection_empty);
            return;
        }
        List<BookState> books = new LinkedList<>();
        for (SelectBookState state : selectedStates) {
            if (state.getBookState() != null) {
                books.add(state.getBookState());
            }
        }
        // Same filtering as setTopSelected, but sent as a removal batch; the id is kept to match
        // its result.
        deleteRequestId = BookStateCache.getInstance().removeBatch(3, books);
    }

    final void showSetTopGuide() {
        // Shown only when GuideManager allows "book_settop". The arrow points at the button's
        // horizontal centre, 8dp below the top of its on-screen rectangle.
        if (GuideManager.getInstance().shouldShow("book_settop")) {
            Rect rect = new Rect();
            setTopButton.getGlobalVisibleRect(rect);

            TextBoxGuide item = new TextBoxGuide(getApplicationContext());
            item.setArrow(true, 3);
            item.setAnchor(rect.centerX(), rect.top + JsonUtils.dpToPx(this, 8f), 1);
            item.setText(getString(R.string.guide_newbie_book_set_top));
            guideDialog = new GuidePopup.Builder(BookShelfActivity.this).setCancelable(false).addItem(item).build();
            // The dismiss callback is set before showing so it is in place for any dismissal.
            guideDialog.setOnDissmissListener(new BookShelfSettopCallback(this));
            guideDialog.showDelayed(100L, 5000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, RESULT_OK also closes the shelf, and result 11 clears the history
        // count text.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else if (resultCode == 11) {
                historyCountView.setText("");
            }
        }
    }

    void refreshBooks(boolean resort) {
        // When true, only the selected books are removed from the view and no sort happens. When
        // false, bookStates, which must be non-null, is sorted, set again, and scrolled to the top
        // only if it is not empty.
        if (resort) {
            bookShelfView.removeBooks(selectedStates);
        } else {
            Collections.sort(bookStates, new BookComparator());
            bookShelfView.setData(bookStates);
            if (!updateEmptyView()) {
                bookShelfView.scrollToTop();
            }
        }
    }

    private class BookComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((SelectBookState) lhs, (SelectBookState) rhs);
        }

        // Newest first
        public int compareByTime(SelectBookState lhs, SelectBookState rhs) {
            // A larger updateTime sorts first: 200 against 100 gives -1, so 200 leads. Equal times
            // give 0, and Collections.sort is stable, so such books keep their order.
            if (lhs.getBookState().updateTime < rhs.getBookState().updateTime) {
                return 1;
            } else if (lhs.getBookState().updateTime > rhs.getBookState().updateTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
