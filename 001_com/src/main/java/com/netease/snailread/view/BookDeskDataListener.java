/*
 * Receives request and broadcast responses for BookDeskTimePopup and writes them into its views,
 * reading and changing the popup's package-private fields directly. Welfare and like-gift
 * responses are used only when their request id matches the id the popup stored when it sent that
 * request, so replies to other requests are ignored. Broadcast payloads are dispatched by type
 * code, either to recompute the popup's display state or to end its loading indicator.
 */
package com.netease.snailread.view;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookDeskGivenIconAdapter;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.result.UserWrapperPage;
import com.netease.snailread.util.ToastUtil;

import java.util.List;

class BookDeskDataListener extends ResponseCallback {

    /**
     * Popup whose request ids every callback compares against and whose views it updates.
     */
    final BookDeskTimePopup owner;

    BookDeskDataListener(BookDeskTimePopup timePopup) {
        this.owner = timePopup;
    }

    @Override
    public void onQueryWelfareFromServer(int localRequestId, List<BannerEntity> welfares) {
        if (localRequestId == owner.welfareRequestId) {
            owner.showWelfare(welfares);
            // Resetting to -1 means a later callback carrying the old id no longer matches, so one
            // request fills the list at most once.
            owner.welfareRequestId = -1;
        }
    }

    @Override
    public void onBroadcastData(int localRequestId, TypedPayload payload) {
        // Types 1 and 5 recompute the whole display state, and types 3 and 4 also hide the loading
        // indicator that onClick showed. Any other type is ignored.
        switch (payload.getType()) {
            case 1:
            case 5:
                owner.updateState();
                break;
            case 3:
                owner.setLoading(false);
                owner.showTimeState();
                break;
            case 4:
                owner.setLoading(false);
                // The data is cast to String, so it must be a String or null. Null or empty text
                // falls back to the default prompt resource.
                if (payload.getData() != null) {
                    String reason = (String) payload.getData();
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtil.showMessage(reason);
                    } else {
                        ToastUtil.showResource(R.string.popup_menu_get_freetime_fail_def_prompt);
                    }
                } else {
                    ToastUtil.showResource(R.string.popup_menu_get_freetime_fail_def_prompt);
                }
                break;
        }
    }

    @Override
    public void onGetLikeUserGiftSuccess(int localRequestId, UserWrapperPage likeUserPage, boolean isMore) {

        if (localRequestId == owner.likeGiftRequestId) {
            // The list is shown only if the page has data and a nonzero count. Otherwise the
            // section shows the empty text with a count of 0, the same layout as on error.
            if (likeUserPage.hasData() && likeUserPage.getCount() != 0) {
                BookDeskGivenIconAdapter adapter = new BookDeskGivenIconAdapter(owner.context, likeUserPage.getUsers());
                // A horizontal layout manager puts the user icons in a single row.
                owner.givenIconList.setLayoutManager(new LinearLayoutManager(owner.context, LinearLayoutManager.HORIZONTAL, false));
                owner.givenIconList.setAdapter(adapter);
                owner.giveReadTimeText.setText(String.format(owner.context.getString(R.string.book_desk_give_read_time), likeUserPage.getCount()));

                owner.giveEmptyText.setVisibility(View.GONE);
                owner.givenIconList.setVisibility(View.VISIBLE);
            } else {
                owner.giveEmptyText.setVisibility(View.VISIBLE);
                owner.givenIconList.setVisibility(View.GONE);
                owner.giveReadTimeText.setText(String.format(owner.context.getString(R.string.book_desk_give_read_time), 0));
            }

        }

    }

    @Override
    public void onGetLikeUserGiftError(int localRequestId, int statusCode, String message) {
        if (localRequestId == owner.likeGiftRequestId) {
            // On error the section falls back to the same empty layout used for an empty page.
            owner.giveEmptyText.setVisibility(View.VISIBLE);
            owner.givenIconList.setVisibility(View.GONE);
            owner.giveReadTimeText.setText(String.format(owner.context.getString(R.string.book_desk_give_read_time), 0));
        }

    }
}
