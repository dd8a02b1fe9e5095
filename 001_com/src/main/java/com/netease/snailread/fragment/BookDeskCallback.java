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
    public void onBroadcastData(int message, TypedPayload data) {
        switch (data.getType()) {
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
                if (fragment.guideView != null && fragment.guideView.isShowing()) {
                    return;
                }
                if (fragment.freeTimePopup != null) {
                    fragment.freeTimePopup.showAutoGetState(true);
                    if (!fragment.freeTimePopup.isAutoGetMode()) {
                        fragment.handler.sendEmptyMessageDelayed(7, 2000L);
                    }
                }
                if (fragment.remindPopup != null) {
                    fragment.remindPopup.showAutoGetResult(true);
                }
                break;
            case 4:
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
                if (data.getValue() != null) {
                    String errMsg = (String) data.getValue();
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                        break;
                    }
                }
                ToastUtils.show(R.string.popup_menu_get_freetime_fail_def_prompt);
                break;
            case 5:
                if (data.getValue() != null) {
                    fragment.refreshCountDown();
                }
                break;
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
            case 2:
                String downloadId = (String) data.getValue();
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
            case 205:
                fragment.refreshCount = 0;
                fragment.deskBooksRequestId = DataRepository.getInstance().requestShelf(3);
                break;
            case 901:
                BookDeskViewModel viewModel = (BookDeskViewModel) data.getValue();
                if (fragment.coverView != null) {
                    fragment.coverView.putViewModel(viewModel);
                }
                if (fragment.bookStates == null || fragment.bookStates.size() <= 0) {
                    return;
                }
                BookState currentState = null;
                if (fragment.currentIndex < 0) {
                    currentState = fragment.bookStates.get(0);
                } else if (fragment.currentIndex < fragment.bookStates.size() && fragment.currentIndex < 3) {
                    currentState = fragment.bookStates.get(fragment.currentIndex);
                } else if (fragment.currentIndex >= 3) {
                }

                if (currentState != null && currentState.bookId.equals(((BookDeskViewModel) data.getValue()).getBookId())) {
                    BookDeskFragment.refreshCoverOf(fragment, currentState.bookId, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSynBookShelfBook(int request, ShelfSyncResult result) {
        if (fragment.syncRequestId == request) {
            fragment.syncRequestId = -1;
            if (result != null && result.getNextUrl() != null) {
                fragment.syncRequestId = DataRepository.getInstance().requestShelfUrl(result.getNextUrl());
            } else {
                fragment.deskBooksRequestId = DataRepository.getInstance().requestShelf(3);
            }
        }
    }

    @Override
    public void onUploadBookShelfBook(int request, boolean success) {
        if (!success && fragment.uploadRequestId == request) {
            fragment.syncRequestId = BookStateCache.getInstance().requestShelfSync();
        }
    }

    @Override
    public void onGetBookShelfBook(int request, int type, BookShelf bs, boolean delayed) {
        if (type != 3) {
            return;
        }
        BookDeskFragment.refreshBookShelfOf(fragment, bs);

        if (fragment.deskBooksRequestId == request) {
            fragment.deskBooksRequestId = -1;
            fragment.syncBookStates();
        }
    }

    @Override
    public void onAddBookShelfBook(int request, int type) {
        if (type != 3) {
            return;
        }
        DataRepository.getInstance().requestShelf(3);
        if (fragment.addBooksRequestId == request) {
            fragment.addBooksRequestId = -1;
            ToastUtils.show(R.string.ppw_recommend_add_book_success);
        }
    }

    @Override
    public void onDelBookShelfBook(int request, int type) {
        if (type != 3) {
            return;
        }

        DataRepository.getInstance().requestShelf(3);
        ToastUtils.show(R.string.book_desk_delete_book_from_desk);
    }

    @Override
    public void onGetBookRelatedActivitySuccess(int request, List<BookEventEntity> entities) {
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
    public void onGetBookRelatedActivityError(int request, int errcode, String errmsg) {

    }

    @Override
    public void onGetBookReaderCount(int request, String bookId, Map<Integer, Integer> readCount) {
        if (fragment.coverView != null && bookId != null) {
            fragment.coverView.setReaderCount(bookId, readCount.get(3));
            BookDeskFragment.refreshCoverOf(fragment, null, false);
        }
    }

    @Override
    public void onGetSingleAlertMessage(int request, AlertMessage res) {
        if (fragment.alertRequestId != request) {
            return;
        }
        fragment.alertRequestId = -1;
        TipPopupManager.getInstance().setEntity(res);
        if (fragment.visibleToUser) {
            fragment.showTipIfNeeded();
        } else {
            TipPopupManager.getInstance().show(fragment.getActivity(), fragment.rootView);
        }
    }

    @Override
    public void onGetSingleAlertMessageError(int request, int code, String message) {
        if (fragment.alertRequestId == request) {
            fragment.alertRequestId = -1;
        }
    }

    @Override
    public void onGetRecommendBooksSuccess(int session, BookSection bs) {
        if (fragment.recommendBooksRequestId != session) {
            return;
        }
        fragment.recommendBooksRequestId = -1;
        if (bs == null || bs.bookWrappers == null || bs.bookWrappers.length <= 0) {
            fragment.bookShelfData = null;
        } else {
            fragment.bookShelfData = bs;
        }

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
    public void onGetRecommendBooksError(int session, int code, String message) {
        if (fragment.recommendBooksRequestId != session) {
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
    public void onAccountRegisterTokenSuccess(int session) {
        fragment.popupShown = false;
        fragment.handler.postDelayed(new RegisterRefreshTask(this), 1000L);
    }

    @Override
    public void onAccountLoginTokenSuccess(int session) {
        fragment.popupShown = false;
        fragment.handler.postDelayed(new LoginRefreshTask(this), 1000L);
    }
}
