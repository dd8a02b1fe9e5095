package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.util.ToastUtils;

/**
 * Hears the answer to creating the one-book list: the screen closes once it is saved, and says so
 * when saving failed.
 */
class CreateListEventListener extends ActivityEventListener {
    final CreateSimpleBookListActivity activity;

    CreateListEventListener(CreateSimpleBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddBookListSuccess(int tag, BLWrapper wrapper) {
        activity.finish();
    }

    @Override
    public void onAddBookListError(int tag, int statusCode, String msg) {
        ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
    }
}
