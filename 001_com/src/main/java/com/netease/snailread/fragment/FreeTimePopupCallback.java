/*
 * Handles the actions of the free-time popup for the book desk.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.BrowserActivity;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.FreeTimePopup;

class FreeTimePopupCallback implements FreeTimePopup.FreeTimeListener {
    final BookDeskFragment fragment;

    FreeTimePopupCallback(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoGetFinished() {
        Logger.d(BookDeskFragment.TAG, "自动获取免费时长");
        if (!DeviceNetworkUtil.isConnected(AppContext.getContext())) {
            ToastUtils.show(R.string.no_network_connected_prompt);
            fragment.freeTimePopup.showAutoGetState(false);
            return;
        }
        if (ReadTimeManager.getInstance().tryClaimFreeTime()) {
        }
    }

    @Override
    public void onGetFreeClick() {
        // Works the same way as the automatic claim above, but the log message is different.
        Logger.d(BookDeskFragment.TAG, "点击获取免费时长");
        if (!DeviceNetworkUtil.isConnected(AppContext.getContext())) {
            ToastUtils.show(R.string.no_network_connected_prompt);
            fragment.freeTimePopup.showAutoGetState(false);
            return;
        }
        if (ReadTimeManager.getInstance().tryClaimFreeTime()) {
        }
    }

    @Override
    public void onWelfareSelected(BannerEntity data) {
        if (data != null) {
            String link = data.getUrl();
            if (SchemeHelper.open(fragment.getActivity(), link)) {
                return;
            }
            if (!TextUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"))) {
                BrowserActivity.launch(fragment.getContext(), link);
            }
        }
    }
}
