/*
 * Receives broadcast and network callbacks for the book desk and applies them to the shared state
 * of BookDeskFragment: the book list, the cover view, the countdown and the popups. Request ids
 * saved on the fragment link each response to the request that started it, and each id is reset to
 * -1 once used. Shelf loading runs as a chain. A non-history upload starts a sync, the sync pages
 * through next URLs, the last page requests shelf type 3, and the matching shelf response calls
 * syncBookStates. Some of the work is posted to the fragment's handler, either as delayed messages
 * or as refresh tasks.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.BookDao;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.entity.BookEventEntity;
import com.netease.snailread.entity.BookSection;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.TipPopupManager;
import com.netease.snailread.viewmodel.BookDeskViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BookDeskCallback extends ResponseCallback {
    final BookDeskFragment fragment;

    BookDeskCallback(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBroadcastData(int tag, TypedPayload payload) {
        // Branches on the payload type. Cases that need the fragment's widgets check them for null
        // first.
        switch (payload.getType()) {
            // When the fragment is visible, the countdown updates at once. Otherwise only
            // pendingRefresh is set, and nothing else happens in this case.
            case 1:
                if (fragment.countDownView != null) {
                    if (fragment.visibleToUser) {
                        fragment.updateCountDown(true);
                        fragment.pendingRefresh = false;
                    } else {
                        fragment.pendingRefresh = true;
                    }
                }
                break;
            case 3:
                if (fragment.countDownView != null) {
                    fragment.updateCountDown(true);
                }
                // While the guide view is showing, the popups are left alone.
                if (fragment.guideView != null && fragment.guideView.isShowing()) {
                    return;
                }
                if (fragment.freeTimePopup != null) {
                    fragment.freeTimePopup.showAutoGetState(true);
                    // When the free-time popup is not in auto-get mode, message 7 is posted. After
                    // 2000 ms DeskMessageHandler handles it by dismissing the popup.
                    if (!fragment.freeTimePopup.isAutoGetMode()) {
                        fragment.handler.sendEmptyMessageDelayed(7, 2000L);
                    }
                }
                if (fragment.remindPopup != null) {
                    fragment.remindPopup.showAutoGetResult(true);
                }
                break;
            case 4:
                // Failures are ignored while the guide is showing or the fragment is hidden, so no
                // toast appears then.
                if (fragment.guideView != null && fragment.guideView.isShowing())
                    break;
                if (!fragment.visibleToUser) {
                    break;
                }
                if (fragment.freeTimePopup != null) {
                    fragment.freeTimePopup.showAutoGetState(false);
                }
                if (fragment.remindPopup != null) {
                    fragment.remindPopup.showAutoGetResult(false);
                }
                // A non-empty message string in the payload is shown in place of the default
                // failure prompt. A null value or an empty string falls through to the default.
                if (payload.getValue() != null) {
                    String errMsg = (String) payload.getValue();
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                        break;
                    }
                }
                ToastUtils.show(R.string.popup_menu_get_freetime_fail_def_prompt);
                break;
            case 5:
                if (payload.getValue() != null) {
                    fragment.refreshCountDown();
                }
                break;
            // Clears the shelf with a null shelf and resets the countdown display to 0 with the
            // minute unit. It also clears popupShown so a popup may appear again.
            case 0:
                BookDeskFragment.refreshBookShelfOf(fragment, null);
                if (fragment.countDownView != null) {
                    fragment.countDownView.showNumber(0L, false);
                    fragment.countDownUnitView.setText(fragment.getString(R.string.book_desk_top_minute));
                }
                fragment.popupShown = false;
                fragment.refreshCountDown();
                break;
            case 8:
                BookDeskFragment.showPopupIfNeededOf(fragment, false);
                fragment.refreshCountDown();
                break;
            case 250:
                fragment.checkPushBadge();
                break;
            // Replaces only the first book whose id matches the payload id. The replacement is
            // re-read from BookDao under the current session token and written to the same index
            // in both bookStates and the cover view.
            case 2:
                String downloadId = (String) payload.getValue();
                if (!TextUtils.isEmpty(downloadId)) {
                    int size = fragment.bookStates.size();
                    for (int i = 0; i < size; i++) {
                        BookState targetState = fragment.bookStates.get(i);
                        if (targetState.bookId.equals(downloadId)) {
                            BookState updatedState = BookDao.getCachedBook(UserSession.getInstance().getToken(), downloadId);
                            fragment.bookStates.set(i, updatedState);
                            fragment.coverView.updateBook(i, updatedState);
                            break;
                        }
                    }
                }
                break;
            case 10:
                fragment.popupShown = false;
                break;
            // Resets refreshCount and requests shelf type 3. The id is stored in
            // deskBooksRequestId, so the response will call syncBookStates.
            case 205:
                fragment.refreshCount = 0;
                fragment.deskBooksRequestId = DataRepository.getInstance().requestShelf(3);
                break;
            // The view model goes to the cover view before any check on the list, so it is
            // delivered even when there are no books.
            case 901:
                BookDeskViewModel viewModel = (BookDeskViewModel) payload.getValue();
                if (fragment.coverView != null) {
                    fragment.coverView.putViewModel(viewModel);
                }
                if (fragment.bookStates == null || fragment.bookStates.size() <= 0) {
                    return;
                }
                // Chooses the current book. A negative index means book 0, and an index below both
                // the list size and 3 selects that book. For example, an index of 1 with 3 books
                // selects book 1, while an index of 2 with 2 books or an index of 3 selects none,
                // so no refresh follows.
                BookState currentState = null;
                if (fragment.currentIndex < 0) {
                    currentState = fragment.bookStates.get(0);
                } else if (fragment.currentIndex < fragment.bookStates.size() && fragment.currentIndex < 3) {
                    currentState = fragment.bookStates.get(fragment.currentIndex);
                } else if (fragment.currentIndex >= 3) {
                }

                // The cover is refreshed only when the view model belongs to the book shown now.
                if (currentState != null && currentState.bookId.equals(((BookDeskViewModel) payload.getValue()).getBookId())) {
                    BookDeskFragment.refreshCoverOf(fragment, currentState.bookId, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSynBookShelfBook(int requestId, ShelfSyncResult result) {
        if (fragment.syncRequestId == requestId) {
            fragment.syncRequestId = -1;
            if (result != null && result.getNextUrl() != null) {
                fragment.syncRequestId = DataRepository.getInstance().requestShelfUrl(result.getNextUrl());
            } else {
                fragment.deskBooksRequestId = DataRepository.getInstance().requestShelf(3);
            }
        }
    }

    @Override
    public void onUploadBookShelfBook(int requestId, boolean isHistory) {
        if (!isHistory && fragment.uploadRequestId == requestId) {
            fragment.syncRequestId = BookStateCache.getInstance().requestShelfSync();
        }
    }

    @Override
    public void onGetBookShelfBook(int requestId, int type, BookShelf shelf, boolean needCache) {
        if (type != 3) {
            return;
        }
        BookDeskFragment.refreshBookShelfOf(fragment, shelf);

        if (fragment.deskBooksRequestId == requestId) {
            fragment.deskBooksRequestId = -1;
            fragment.syncBookStates();
        }
    }

    @Override
    public void onAddBookShelfBook(int requestId, int type) {
        if (type != 3) {
            return;
        }
        // Reloads shelf type 3 after any type-3 add. The returned id is not kept in
        // deskBooksRequestId. The success toast appears only for the add whose id matches
        // addBooksRequestId.
        DataRepository.getInstance().requestShelf(3);
        if (fragment.addBooksRequestId == requestId) {
            fragment.addBooksRequestId = -1;
            ToastUtils.show(R.string.ppw_recommend_add_book_success);
        }
    }

    @Override
    public void onDelBookShelfBook(int requestId, int type) {
        if (type != 3) {
            return;
        }

        // Unlike an add, a delete shows its toast for every type-3 delete, whatever its request
        // id.
        DataRepository.getInstance().requestShelf(3);
        ToastUtils.show(R.string.book_desk_delete_book_from_desk);
    }

    @Override
    public void onGetBookRelatedActivitySuccess(int requestId, List<BookEventEntity> entities) {
        // A null or empty result keeps the events already on the cover. Any other result replaces
        // all of them.
        if (entities == null || entities.size() == 0) {
            return;
        }
        if (fragment.coverView != null) {
            fragment.coverView.clearBookEvents();
            for (BookEventEntity entity : entities) {
                fragment.coverView.addBookEvent(entity);
            }
            BookDeskFragment.refreshCoverOf(fragment, null, false);
        }
    }

    @Override
    public void onGetBookRelatedActivityError(int requestId, int errcode, String errmsg) {

    }

    @Override
    public void onGetBookReaderCount(int requestId, String bookId, Map<Integer, Integer> readCount) {
        // Takes the reader count stored under key 3 and sets it for the given book, then redraws
        // the cover.
        if (fragment.coverView != null && bookId != null) {
            fragment.coverView.setReaderCount(bookId, readCount.get(3));
            BookDeskFragment.refreshCoverOf(fragment, null, false);
        }
    }

    @Override
    public void onGetSingleAlertMessage(int requestId, AlertMessage alertMessage) {
        // Responses to any other alert request are ignored.
        if (fragment.alertRequestId != requestId) {
            return;
        }
        fragment.alertRequestId = -1;
        // The alert is stored in TipPopupManager first. Then either the fragment's own
        // showTipIfNeeded runs, when the fragment is visible, or the manager shows the tip
        // directly on the root view.
        TipPopupManager.getInstance().setEntity(alertMessage);
        if (fragment.visibleToUser) {
            fragment.showTipIfNeeded();
        } else {
            TipPopupManager.getInstance().show(fragment.getActivity(), fragment.rootView);
        }
    }

    @Override
    public void onGetSingleAlertMessageError(int requestId, int code, String message) {
        if (fragment.alertRequestId == requestId) {
            fragment.alertRequestId = -1;
        }
    }

    @Override
    public void onGetRecommendBooksSuccess(int requestId, BookSection bookSection) {
        if (fragment.recommendBooksRequestId != requestId) {
            return;
        }
        fragment.recommendBooksRequestId = -1;
        // A null section, a null array or an empty array all clear bookShelfData, so later checks
        // can test that field alone.
        if (bookSection == null || bookSection.bookWrappers == null || bookSection.bookWrappers.length <= 0) {
            fragment.bookShelfData = null;
        } else {
            fragment.bookShelfData = bookSection;
        }

        // The open remind popup gets the books copied from the array into a list, along with the
        // title and the more link. With no data the popup is left as it was.
        if (fragment.remindPopup != null && fragment.remindPopup.isShowing()) {
            if (fragment.bookShelfData != null) {
                List<BookWrapper> wrappers = new ArrayList<>();
                if (fragment.bookShelfData.bookWrappers != null) {
                    for (BookWrapper b : fragment.bookShelfData.bookWrappers) {
                        wrappers.add(b);
                    }
                }
                fragment.remindPopup.setData(wrappers, fragment.bookShelfData.title, fragment.bookShelfData.moreLink);
            }
        }
    }

    @Override
    public void onGetRecommendBooksError(int requestId, int code, String message) {
        // Only the failure of the current recommend request is handled.
        if (fragment.recommendBooksRequestId != requestId) {
            return;
        }
        fragment.recommendBooksRequestId = -1;

        // 如果框开，则提示关闭
        if (fragment.remindPopup != null && fragment.remindPopup.isShowing()) {
            fragment.remindPopup.dismiss();
            ToastUtils.show(R.string.ppw_recommend_get_book_error);
        }
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        fragment.popupShown = false;
        fragment.handler.postDelayed(new RegisterRefreshTask(this), 1000L);
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        // Does the same as after a register token success, but posts a LoginRefreshTask.
        fragment.popupShown = false;
        fragment.handler.postDelayed(new LoginRefreshTask(this), 1000L);
    }
}
