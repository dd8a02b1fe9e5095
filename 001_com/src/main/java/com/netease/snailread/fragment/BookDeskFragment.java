/*
 * Drives the book-desk screen: a cover pager of desk books plus a shelf slot, a reading-time
 * countdown, and popups for free reading time, recommended books and tips. onCreateView wires the
 * views, registers a DataRepository callback and a skin listener, and starts loading the user's
 * desk books through BookStateCache. Results come back through the callback, the message handler
 * and the static accessors, which update bookStates and redraw the covers. currentIndex picks the
 * selected page, with 3 meaning the shelf prompt, and popupShown and popupRequested gate which
 * popup may still appear. onDestroyView undoes the registrations and dismisses the popups.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookShelfActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.activity.ReadTimeBuyRecordActivity;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.BookSection;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.entity.SearchHint;
import com.netease.snailread.im.ImManager;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.TipPopupManager;
import com.netease.snailread.view.BookDeskCoverView;
import com.netease.snailread.view.BookDeskDialog;
import com.netease.snailread.view.BookDeskDynamicView;
import com.netease.snailread.view.BookDeskTimePopup;
import com.netease.snailread.view.FreeTimePopup;
import com.netease.snailread.view.NumberView;
import com.netease.snailread.view.PullUpView;
import com.netease.snailread.view.RecommendBookPopup;
import com.netease.snailread.view.evaluation.EvaluationDialog;

import java.util.ArrayList;
import java.util.List;

public class BookDeskFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = BookDeskFragment.class.getSimpleName();
    View rootView;
    private TextView shelfTitleView;
    private ImageView downArrowView;
    NumberView countDownView;
    TextView countDownUnitView;

    private View remindView;
    BookDeskDynamicView dynamicView;
    PullUpView pullUpView;
    BookDeskCoverView coverView;
    List<BookState> bookStates;
    com.netease.snailread.view.FreeTimePopup freeTimePopup;
    com.netease.snailread.view.RecommendBookPopup remindPopup;
    /**
     * Each request id starts at -1, meaning nothing was sent; showRemindPopup reads
     * recommendBooksRequestId this way.
     */
    int syncRequestId = -1;
    int uploadRequestId = -1;
    /**
     * Page to select on the next refreshBookShelf; a value of 0 or more forces a rebuild even when
     * the ids match, then it is reset to -1.
     */
    int pendingBookIndex = -1;

    int deskBooksRequestId = -1;
    int refreshCount;
    int alertRequestId = -1;
    int recommendBooksRequestId = -1;
    int addBooksRequestId = -1;
    /**
     * Selected cover page: 0 to 2 select a desk book, and 3 shows the shelf prompt instead of a
     * book.
     */
    int currentIndex;
    /**
     * Once true, showPopupIfNeeded does nothing, and showTipIfNeeded requires it before showing a
     * tip.
     */
    boolean popupShown = false;
    private String pendingBookId = null;
    boolean visibleToUser;
    /**
     * When set, the next time the fragment becomes visible the countdown is redrawn with
     * animation, then the flag is cleared.
     */
    boolean pendingRefresh = false;
    BookDeskTimePopup guideView;
    private CoverClickListener coverClickListener;
    private CoverLongClickListener coverLongClickListener;
    /**
     * Set by showRemindPopup and never cleared in this class, so at most one remind popup is built
     * per fragment instance.
     */
    private boolean popupRequested = false;
    com.netease.snailread.view.BookDeskDialog optionsPopup;
    /**
     * Recommended-books section used to fill the remind popup; when it is null the popup is shown
     * without data and a request is sent.
     */
    BookSection bookShelfData;

    private boolean firstOpen = false;
    private SkinApplyListener skinListener = new BookDeskSyncListener(this);

    // Accessors used by the fragment's listener classes.
    static void refreshBookShelfOf(BookDeskFragment fragment, BookShelf shelf) {
        fragment.refreshBookShelf(shelf);
    }

    static void saveBookToDeskOf(BookDeskFragment fragment, BookWrapper wrapper) {
        fragment.saveBookToDesk(wrapper);
    }

    static void refreshCoverOf(BookDeskFragment fragment, String bookId, boolean updateTitle) {
        fragment.refreshCover(bookId, updateTitle);
    }

    static void showPopupIfNeededOf(BookDeskFragment fragment, boolean fromRefresh) {
        fragment.showPopupIfNeeded(fromRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout_* attributes are ignored.
        rootView = inflater.inflate(R.layout.fragment_book_desk, null);
        shelfTitleView = (TextView) rootView.findViewById(R.id.tv_bookshelf);
        downArrowView = (ImageView) rootView.findViewById(R.id.iv_down_arrow);
        LinearLayout centerLayout = (LinearLayout) rootView.findViewById(R.id.ll_center);
        countDownView = (NumberView) rootView.findViewById(R.id.tv_count_down);
        countDownUnitView = (TextView) rootView.findViewById(R.id.tv_count_down_unit);
        showCountDown();
        pullUpView = (PullUpView) rootView.findViewById(R.id.pull_up_view);
        pullUpView.setEnablePullUp(false);
        coverView = (BookDeskCoverView) rootView.findViewById(R.id.view_book_desk_cover);
        dynamicView = (BookDeskDynamicView) rootView.findViewById(R.id.view_book_desk_dynamic);
        dynamicView.setPullUpView(pullUpView);
        remindView = rootView.findViewById(R.id.relativelayout_remind_view);
        Button buttonRemindDelete = (Button) rootView.findViewById(R.id.bt_remind_delete);
        remindView.setOnClickListener(this);
        buttonRemindDelete.setOnClickListener(this);
        downArrowView.setOnClickListener(this);
        shelfTitleView.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        // The list must exist before refreshBookShelf(null) below, which compares against it.
        bookStates = new ArrayList<>();
        coverClickListener = new CoverClickListener();
        coverLongClickListener = new CoverLongClickListener();
        coverView.setOnPageChangeListener(pageChangeListener);
        coverView.setCoverClickListener(coverClickListener);
        coverView.setCoverLongClickListener(coverLongClickListener);
        coverView.setOnBookRelatedInfoClickedListener(bookRelatedInfoClickListener);
        // With a null shelf the new data is empty; on first run bookStates is empty too, so the
        // size check passes but the loop never runs, sameIds stays false, and the cover view gets
        // an empty list at index 0.
        refreshBookShelf(null);
        // Registered after the empty refresh and removed in onDestroyView.
        DataRepository.getInstance().addListener(dataListener);
        loadUserBookState();

        Bundle args = getArguments();
        if (args != null) {
            // firstOpen decides whether onResume asks for recommended books or for an alert
            // message, and whether tryShowFreeTimePopup may choose the remind popup.
            if (args.getBoolean("key_is_first_open")) {
                firstOpen = true;
            }
        }

        // Both skin registrations are undone at the start of onDestroyView.
        SkinManager.getInstance().registerView(rootView);
        SkinManager.getInstance().addListener(skinListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!UserSession.getInstance().isLoggedIn() && remindView != null) {
            remindView.setVisibility(View.GONE);
        }
        // Every resume while firstOpen is set sends a new recommend request and overwrites the
        // stored id.
        if (firstOpen) {
            recommendBooksRequestId = DataRepository.getInstance().requestRecommendBooks();
        }

        if (!firstOpen && TipPopupManager.getInstance().canShow()) {
            alertRequestId = DataRepository.getInstance().requestAlertMessage();
        }

        // Only when books are loaded: the current page is shown again and its activity and reader
        // counts are requested again.
        if (bookStates != null && bookStates.size() > 0) {
            refreshCover(null, true);
            syncBookStates();
        }

        checkPushBadge();

        if (this.visibleToUser) {
            onShownToUser();
        }
    }

    @Override
    public void onDestroyView() {
        SkinManager.getInstance().removeListener(skinListener);
        SkinManager.getInstance().unregisterView(rootView);
        DataRepository.getInstance().removeListener(dataListener);
        if (dynamicView != null) {
            dynamicView.unregisterListener();
        }

        // Drops any queued messages so none runs after the view is gone; the field is nulled along
        // with it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The popup fields are nulled after dismissal, so the null checks in tryShowFreeTimePopup
        // and showRemindPopup allow a new popup later.
        if (freeTimePopup != null) {
            freeTimePopup.dismiss();
            freeTimePopup = null;
        }

        if (remindPopup != null) {
            remindPopup.dismiss();
            remindPopup = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each action runs only if no pull-up panel was open; otherwise the tap just collapses the
        // panel.
        switch (v.getId()) {
            case R.id.ll_center:
            case R.id.iv_down_arrow:
                if (!closePullUpIfOpen()) {
                    EventTracker.trackBookDesk1_2();
                    showGuideView(v);
                }
                break;
            case R.id.tv_bookshelf:
                // The event is tracked before the check, so it is logged even when the tap only
                // collapses the panel.
                EventTracker.trackBookDesk1_3();
                if (!closePullUpIfOpen()) {
                    openBookShelf();
                }
                break;
            case R.id.relativelayout_remind_view:
                if (!closePullUpIfOpen()) {
                    ReadTimeBuyRecordActivity.launch(getActivity());
                    remindView.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_remind_delete:
                if (!closePullUpIfOpen()) {
                    remindView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private ResponseCallback dataListener = new BookDeskCallback(this);
    Handler handler = new DeskMessageHandler(this);

    private void onShownToUser() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for tryShowFreeTimePopup and refreshBookShelf, which act only while the fragment
        // is visible.
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (bookStates != null && bookStates.size() > 0) {
                refreshCover(null, true);
                syncBookStates();
            }
            // Message 1 goes out after 200 ms; message 2 below is sent only when neither the
            // free-time popup nor the remind popup is showing.
            handler.sendEmptyMessageDelayed(1, 200L);
            showTipIfNeeded();
            checkPushBadge();
            onShownToUser();
            if (freeTimePopup == null || !freeTimePopup.isShowing()) {
                if (remindPopup == null || !remindPopup.isShowing()) {
                    handler.sendEmptyMessage(2);
                }
            }
            // Redraws the countdown with animation once after a refresh that was postponed while
            // the fragment was hidden.
            if (pendingRefresh) {
                updateCountDown(true);
                pendingRefresh = false;
            }
            ReadTimeManager.getInstance().refreshAll();
        }

    }

    /**
     * A logged-in user gets a new time popup only if none is showing; a logged-out user is sent to
     * login with request code 1001.
     */
    private void showGuideView(View v) {
        if (UserSession.getInstance().isLoggedIn()) {
            if (guideView == null || !guideView.isShowing()) {
                guideView = new BookDeskTimePopup(getActivity());
                guideView.showAtAnchor(v);
            }
        } else {
            LoginActivity.launchForResult(getActivity(), 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    refreshAfterLogin();
                }
                break;
            // When free-time info exists but cannot be claimed, the popup is dismissed, a toast
            // appears unless a period is already active, and popupShown is set before returning.
            // Otherwise a successful or already-requested claim switches the popup to automatic
            // progress, and a failed claim dismisses it. Without free-time info the popup just
            // switches to automatic progress, and a cancelled result dismisses it.
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    if (ReadTimeManager.getInstance().hasFreeTimeInfo()) {
                        if (!ReadTimeManager.getInstance().canClaimFreeTime()) {
                            if (freeTimePopup != null) {
                                freeTimePopup.dismiss();
                            }
                            if (!ReadTimeManager.getInstance().isCurrentActive()) {
                                ToastUtils.show(R.string.popup_menu_get_freetime_fail_has_gain);
                            }
                            popupShown = true;
                            return;
                        }

                        if (ReadTimeManager.getInstance().tryClaimFreeTime() || ReadTimeManager.getInstance().isFreeTimeRequested()) {
                            if (freeTimePopup != null) {
                                freeTimePopup.setAutoGetProgress(true);
                            }
                        } else if (freeTimePopup != null) {
                            freeTimePopup.dismiss();
                        }
                    } else if (freeTimePopup != null) {
                        freeTimePopup.setAutoGetProgress(true);
                    }
                    popupShown = true;
                } else if (freeTimePopup != null) {
                    freeTimePopup.dismiss();
                }
                break;
            case 1003:
                // Opens the book whose id the cover click stored before it sent the user to login
                // with code 1003.
                if (!TextUtils.isEmpty(pendingBookId)) {
                    ReadBookNewActivity.startReadingById(getActivity(), pendingBookId, null);
                    incrementOpenCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tip appears only after the popup flow has set popupShown, and only when neither popup
     * field is set and the guide popup is not showing.
     */
    final void showTipIfNeeded() {
        if (popupShown) {
            if (freeTimePopup == null && remindPopup == null && (guideView == null || !guideView.isShowing())) {
                TipPopupManager.getInstance().show(getActivity(), rootView);
            }
        }
    }

    /**
     * Counts books opened from the desk in preferences; showHintDialog reads this counter.
     */
    private void incrementOpenCount() {
        int cnt = AppPreferences.getOpenBookCount();
        AppPreferences.setOpenBookCount(cnt + 1);
    }


    /**
     * The dialog appears only when the count is exactly 3; bumping it to 4 stops it from matching
     * again. For example, after the third book opened from the desk the dialog shows once.
     */
    final void showHintDialog() {
        int cnt = AppPreferences.getOpenBookCount();
        if (cnt == 3) {
            EvaluationDialog evaluationDialog = new EvaluationDialog(getContext());
            evaluationDialog.show();
            AppPreferences.setOpenBookCount(AppPreferences.getOpenBookCount() + 1);
        }
    }

    /**
     * Returns early when there is no view, a popup was already handled, the user is logged out, or
     * a tip is showing.
     */
    private void showPopupIfNeeded(boolean fromRefresh) {
        if (rootView == null || popupShown) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        if (TipPopupManager.getInstance().isShowing()) {
            return;
        }

        // If free time was gained and a popup was shown, nothing else runs; otherwise a refresh
        // only checks expiry.
        if (ReadTimeManager.getInstance().isFreeTimeGained() && tryShowFreeTimePopup()) {
            return;
        }
        if (fromRefresh) {
            ReadTimeManager.getInstance().checkExpiry();
        } else {
            // Outside a refresh, nothing left to claim ends the popup flow, and a tip may be shown
            // instead.
            if (!ReadTimeManager.getInstance().canClaimFreeTime()) {
                popupShown = true;
            }
            showTipIfNeeded();
        }
    }

    final void refreshCountDown() {
        showCountDown();
    }

    private void showCountDown() {
        updateCountDown(false);
    }

    /**
     * Returns false, showing nothing, when a free-time or remind popup exists, the fragment is
     * hidden, or the guide popup is showing. After calling showRemindPopup it returns true,
     * whether or not that call builds a popup.
     */
    private boolean tryShowFreeTimePopup() {
        if (freeTimePopup != null) {
            return false;
        }

        if (!visibleToUser) {
            return false;
        }
        if (remindPopup != null) {
            return false;
        }
        if (guideView != null) {
            if (guideView.isShowing()) {
                return false;
            }
        }

        boolean hasCurrent = ReadTimeManager.getInstance().isCurrentActive();
        ExpirableFlag flag = ReadTimeManager.getInstance().getFreeTimeInfo();
        // Claimable means no period is active and the free-time flag exists and is available.
        boolean hasClaimable = !hasCurrent && flag != null && flag.isAvailable();
        // Captured now, so the dismiss listener gets the value that held when the popup was shown.
        boolean isFirstShow = firstOpen;
        SearchHint searchHint = AppPreferences.getSearchHint();
        List<BannerEntity> bannerEntitys = ReadTimeManager.getInstance().getSlots();
        // On first open, before any remind popup was requested, the remind popup wins if the popup
        // flow has already run, nothing is claimable, or FreeTimePopup.hasWelfare rejects the
        // slots and search hint.
        if (firstOpen && !popupRequested
                && (popupShown || !hasClaimable || !FreeTimePopup.hasWelfare(bannerEntitys, searchHint, firstOpen))) {
            showRemindPopup(hasClaimable);
        } else {
            if (hasClaimable) {
                freeTimePopup = new FreeTimePopup(getActivity(), Gravity.CENTER);
                freeTimePopup.setOnFreeTimeListener(new FreeTimePopupCallback(this));
                freeTimePopup.setOnDissmissListener(new PopupRefreshListener(this, isFirstShow));
                freeTimePopup.setData(ReadTimeManager.getInstance().getSlots(), firstOpen);
                freeTimePopup.show(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                popupShown = true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing if a free-time popup exists or a remind popup was already requested or built.
     */
    final void showRemindPopup(boolean askRefresh) {
        if (freeTimePopup != null) {
            return;
        }

        if (popupRequested) {
            return;
        }

        if (remindPopup != null) {
            return;
        }

        remindPopup = new RecommendBookPopup(getActivity(), Gravity.CENTER);
        remindPopup.setOnRecommendListener(new RecommendPopupCallback(this));
        remindPopup.setOnDissmissListener(new PopupDismissListener(this));

        // The section's books are copied into a new list before being handed to the popup.
        if (bookShelfData != null) {
            List<BookWrapper> books = new ArrayList<>();
            if (bookShelfData.bookWrappers != null) {
                for (BookWrapper wrapper : bookShelfData.bookWrappers) {
                    books.add(wrapper);
                }
            }
            remindPopup.setData(books, bookShelfData.title, bookShelfData.moreLink);
        } else {
            // A new request is sent only while no recommend request id is stored; the popup is
            // still shown, without data.
            if (recommendBooksRequestId == -1) {
                recommendBooksRequestId = DataRepository.getInstance().requestRecommendBooks();
            }
        }
        remindPopup.setShown(askRefresh);
        remindPopup.show(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        popupRequested = true;
    }

    /**
     * Skipped when the fragment is not added, since getString needs a context. For example, with
     * no active period, 299 remaining minutes shows minutes and 300 shows hours.
     */
    final void updateCountDown(boolean animate) {
        if (!isAdded()) {
            return;
        }

        // An active period that is not at the daily boundary is counted in days.
        if (ReadTimeManager.getInstance().isCurrentActive() && !ReadTimeManager.getInstance().isDailyBoundary()) {
            updateDayCountDown();
        } else {
            if (ReadTimeManager.getInstance().getRemainingMinutes() >= 300) {
                updateHourCountDown();
            } else {
                updateMinuteCountDown(animate);
            }
        }
    }

    private void updateMinuteCountDown(boolean animate) {
        countDownUnitView.setText(getString(R.string.book_desk_top_minute));
        int minutes = ReadTimeManager.getInstance().getRemainingMinutes();
        // Animates only when the caller asked for it and no period is active.
        boolean enableAnim = animate && !ReadTimeManager.getInstance().isCurrentActive();
        setCountDownValue(minutes, enableAnim);
    }

    private void updateHourCountDown() {
        countDownUnitView.setText(getString(R.string.book_desk_top_hour));
        // Minutes rounded to the nearest hour
        int hours = (ReadTimeManager.getInstance().getRemainingMinutes() + 30) / 60;
        // The division truncates after adding 30, so 329 minutes shows 5 and 330 shows 6.
        setCountDownValue(hours, false);
    }

    private void updateDayCountDown() {
        countDownUnitView.setText(getString(R.string.book_desk_top_day));
        long endTime = ReadTimeManager.getInstance().getCurrentEndMillis();
        long currentTime = DateFormatUtil.getTodayStartMillis();
        // Whole days from the start of today to the end time, truncated; an end time 1.5 days
        // after today's start gives 1.
        int days = (int) ((endTime - currentTime) / 86400000L);
        setCountDownValue(days, false);
    }

    /**
     * When animate is false the old value is forced to -1, so the number is set without animation;
     * when animate is true, it animates only if the current number is 0 or more.
     */
    private void setCountDownValue(int number, boolean animate) {
        int oValue = (int) countDownView.getNumber();
        oValue = animate ? (oValue) : -1;
        if (oValue > -1) {
            countDownView.showNumber(number, true);
        } else {
            countDownView.showNumber(number, false);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    private View.OnClickListener bookRelatedInfoClickListener = new FreeTimeClickListener(this);

    private void openBookShelf() {
        BookShelfActivity.start(getActivity());
    }


    private void refreshAfterLogin() {
    }

    final void checkPushBadge() {
        int pmCount = PushConfig.getInstance().getTotalCount();
        int pushCount = ImManager.getUnreadCount();
        if ((pmCount + pushCount) > 0) {
        }
    }

    private void refreshCover(String bookId, boolean updateTitle) {
        BookState bs = null;
        // With no id given, the book comes from currentIndex: a negative index picks the first
        // book, 0 to 2 within the list picks that book, and 3 or more picks none. An index from 0
        // to 2 that lies past the end of the list also leaves it null.
        if (TextUtils.isEmpty(bookId)) {
            if (currentIndex < 0) {
                bs = bookStates.get(0);
            } else if (currentIndex < bookStates.size() && currentIndex < 3) {
                bs = bookStates.get(currentIndex);
            } else if (currentIndex >= 3) {
                bs = null;
            }
            if (bs != null) {
                bookId = bs.bookId;
            } else {
                bookId = null;
            }
            // The shelf prompt is visible only on page 3, and the dynamic view is bound to the
            // chosen book, which may be null.
            if (updateTitle && coverView != null) {
                if (currentIndex == 3) {
                    coverView.setShelfPromptVisible(true);
                } else {
                    coverView.setShelfPromptVisible(false);
                }
            }
            if (updateTitle && dynamicView != null) {
                dynamicView.bindBook(bs);
            }
        }
        // When an id is passed in, the selection step is skipped and only that book is shown.
        if (bookId != null && coverView != null) {
            coverView.showBookById(bookId);
        }
    }

    /**
     * A null wrapper or book does nothing. Otherwise the book's progress is copied into a new
     * state with subscribeType 3, submitted as a one-item batch, and the request id is stored.
     */
    private void saveBookToDesk(BookWrapper bw) {
        if (bw == null || bw.getBook() == null) {
            return;
        }

        BookState bs = bw.getBook().copyProgressFrom(null);
        bs.subscribeType = 3;
        List<BookState> list = new ArrayList<>();
        list.add(bs);
        this.addBooksRequestId = BookStateCache.getInstance().submitBatch(3, list);
    }

    /**
     * Synchronized, so two shelf updates cannot interleave their changes to bookStates and
     * currentIndex.
     */
    private synchronized void refreshBookShelf(BookShelf bookShelf) {
        List<BookState> data = new ArrayList<>();
        List<BookState> books = null;
        if (bookShelf != null) {
            books = bookShelf.getBooks();
        }
        if (books != null && books.size() > 0) {
            data.addAll(bookShelf.getBooks());
        }
        // Two empty lists are not treated as the same shelf
        boolean sameIds = false;
        // Ids are compared position by position, so the same books in a different order count as a
        // change.
        if (bookStates.size() == data.size()) {
            for (int i = 0, N = bookStates.size(); i < N; i++) {
                if (!bookStates.get(i).bookId.equals(data.get(i).bookId)) {
                    sameIds = false;
                    break;
                }
                sameIds = true;
            }
        }
        // Rebuilds when the ids differ or a pending page was requested; otherwise the covers stay
        // as they are.
        if (!sameIds || pendingBookIndex >= 0) {
            bookStates.clear();
            if (data.size() > 0) {
                bookStates.addAll(data);
            }
            if (pendingBookIndex >= 0) {
                currentIndex = pendingBookIndex;
                pendingBookIndex = -1;
            }
            // Page 3 is kept as it is. Any other index stays only if it is below both 3 and the
            // list size, else it falls back to 0. For example, index 2 with a new two-book shelf
            // becomes 0.
            if (currentIndex != 3) {
                currentIndex = currentIndex < data.size() && currentIndex < 3 ? currentIndex : 0;
                if (data != null && data.size() > 0) {
                    BookState book = data.get(currentIndex);
                    if (visibleToUser) {
                        dynamicView.bindBook(book);
                    }
                }
            }
            // The cover view receives the full list even though only the first three are treated
            // as desk pages.
            coverView.setBooks(data, currentIndex);
        }
    }


    /**
     * Does nothing when logged out. It reloads the cached states, requests desk shelf 3, and then
     * either uploads cached normal states or asks for a shelf sync. Timed states are likewise
     * either enqueued or a batch is prepared.
     */
    final void loadUserBookState() {
        if (UserSession.getInstance().isLoggedIn()) {
            BookStateCache.getInstance().reload();
            deskBooksRequestId = DataRepository.getInstance().requestShelf(3);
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
     * Takes the ids of at most the first three books, sends one activities request for all of
     * them, then one reader-count request for each.
     */
    final void syncBookStates() {
        if (bookStates != null && bookStates.size() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0, N = bookStates.size(); i < N; i++) {
                if (i < 3) {
                    list.add(bookStates.get(i).bookId);
                }
            }
            DataRepository.getInstance().requestActivitiesByIds(list);
            for (String s : list) {
                // Long.parseLong throws NumberFormatException unless each book id is a decimal
                // number.
                DataRepository.getInstance().requestReaderCount(Long.parseLong(s), 3);
            }
        }
    }

    /**
     * Returns true only when it actually collapsed an open panel.
     */
    public boolean closePullUpIfOpen() {
        boolean ret = false;
        if (pullUpView != null && pullUpView.isPulledUp()) {
            pullUpView.collapse();
            ret = true;
        }
        return ret;
    }

    /**
     * Calling this collapses an open panel as a side effect.
     */
    @Override
    public boolean shouldPreload() {
        return closePullUpIfOpen();
    }

    private class CoverClickListener implements BookDeskCoverView.OnCoverClickListener {
        @Override
        public void onClick(View v, int idx, int action) {
            // Action 0 opens the tapped book, action 1 posts message 1000 to the repository, and
            // action 2 opens the shelf; any other action does nothing.
            switch (action) {
                case 0:
                    if (bookStates != null && idx >= 0 && idx < bookStates.size()) {
                        BookState state = bookStates.get(idx);
                        EventTracker.trackBookDesk1_6(state.bookId);
                        // Only books with bookType 0 open; both popups are dismissed first.
                        if (state.bookType == 0) {
                            if (freeTimePopup != null) {
                                freeTimePopup.dismiss();
                            }
                            if (remindPopup != null) {
                                remindPopup.dismiss();
                            }
                            if (UserSession.getInstance().isLoggedIn()) {
                                ReadBookNewActivity.startReadingById(getActivity(), state.bookId, null);
                                incrementOpenCount();
                            } else {
                                pendingBookId = state.bookId;
                                LoginActivity.launchForResult(getActivity(), 1003);
                            }
                            break;
                        }
                    }
                    break;

                case 1:
                    EventTracker.trackBookDesk1_18();
                    DataRepository.getInstance().postMessage(1000, null);
                    break;

                case 2:
                    EventTracker.logEvent("", new String[0]);
                    openBookShelf();

                    break;
            }
        }
    }


    class CoverLongClickListener implements BookDeskCoverView.OnCoverLongClickListener {
        final BookDeskFragment fragment = BookDeskFragment.this;
        private int idx;

        private CoverLongClickListener() {
        }

        @Override
        public void onLongClick(View touched, int idx, int action) {
            // Ignores indexes outside bookStates and keeps idx for the dialog listeners. A new
            // options dialog is built for each long press.
            if (bookStates != null && idx >= 0 && idx < bookStates.size()) {
                this.idx = idx;
                BookState state = bookStates.get(idx);
                EventTracker.trackBookDesk1_17(state.bookId);
                optionsPopup = new BookDeskDialog(getActivity());
                optionsPopup.setOnDismissListener(new DialogDismissListener(this));
                optionsPopup.setListener(new BookItemActionListener(this, state));
                // Action 1 selects mode 1. Action 0 selects mode 0 when logged in and mode 2 when
                // logged out. Any other action leaves the mode unset.
                if (action == 1) {
                    optionsPopup.setMode(1);
                } else if (action == 0) {
                    boolean isLogin = UserSession.getInstance().isLoggedIn();
                    optionsPopup.setMode(isLogin ? 0 : 2);
                }
            }
        }
    }
}
