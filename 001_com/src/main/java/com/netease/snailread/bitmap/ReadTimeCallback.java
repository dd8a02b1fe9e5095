/*
 * Handles replies to reading-time requests made by a ReadTimeManager. It drops any reply whose
 * request id no longer matches the id stored on the manager, and resets that id to -1 once the
 * reply is handled. Accepted replies update the manager's current time range, free-time info and
 * welfare slots, and each change is announced through DataRepository.postMessage with a numeric
 * type. Accepted ranges for today are copied and passed to registerItem; a copy it refuses waits
 * in pendingRecords, whose head is registered again when an add-or-update completes. Token
 * successes and broadcasts trigger a resync, a state reset, a flush or a quota fetch.
 */
package com.netease.snailread.bitmap;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class ReadTimeCallback extends ResponseCallback {

    final ReadTimeManager manager;

    ReadTimeCallback(ReadTimeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGetReadTimeLeftLocal(int reqId, TimeRange result) {
        // A reply is stale once the id was reset to -1 or replaced by a newer request, and a stale
        // reply is ignored.
        if (reqId == manager.syncId) {
            manager.syncId = -1;
            if (result != null) {
                long today = DateFormatUtil.getTodayStartMillis();
                // The local range is applied only while lastSyncTime equals today's start, so a
                // value stored for an earlier day never replaces currentItem.
                if (manager.lastSyncTime == today) {
                    manager.currentItem = result;
                    DataRepository.getInstance().postMessage(1, null);
                }
            }
        }
    }

    @Override
    public void onSyncReadTimeWithServer(int reqId, TimeRange serverTime, TimeRange deviceTime) {
        if (reqId == manager.recordId) {
            manager.recordId = -1;
            Logger.debug("ReadLeftTime", "同步时长成功");
            manager.secondaryItem = serverTime;
            manager.pendingItem = deviceTime;
            if (serverTime != null) {
                long currentTime = DateFormatUtil.getTodayStartMillis();
                TimeRange remainItem = serverTime;
                // The device range wins only if it belongs to today, has a range and ends later
                // than the server's. For example, a device end of 1800 against a server end of
                // 1200 selects the device range.
                if (deviceTime != null && deviceTime.getStart() == currentTime && deviceTime.hasRange()) {
                    if (deviceTime.getEnd() > serverTime.getEnd()) {
                        Logger.debug("ReadLeftTime", "同步后使用设备可用时长");
                        remainItem = deviceTime;
                    }
                }
                Logger.debug("ReadLeftTime", "同步结果=>"
                        + " [剩余时长]:" + remainItem.getPosition()
                        + " [时长所在时间戳]:" + remainItem.getStart()
                        + " [设备本地时间戳]:" + currentTime
                        + " [设备本地时区]:" + DateFormatUtil.getTimeZoneInfo());
                if (manager.currentItem != null) {
                    // Same start as the current item: the pending queue is kept and the new copy
                    // joins it if registerItem refuses it. A different start empties the queue
                    // first, so records from another day are dropped.
                    if (manager.currentItem.getStart() == remainItem.getStart()) {
                        manager.currentItem = remainItem;
                        DataRepository.getInstance().postMessage(1, null);
                        TimeRange item = manager.currentItem.copy();
                        if (!manager.registerItem(item)) {
                            manager.pendingRecords.add(item);
                        }
                    } else {
                        manager.currentItem = remainItem;
                        DataRepository.getInstance().postMessage(1, null);
                        TimeRange item = manager.currentItem.copy();
                        manager.pendingRecords.clear();
                        if (!manager.registerItem(item)) {
                            manager.pendingRecords.add(item);
                        }
                    }
                } else {
                    // With no current item, a result is accepted only when it is stamped with
                    // today's start; otherwise only an error is logged.
                    if (currentTime == remainItem.getStart()) {
                        manager.currentItem = remainItem;
                        DataRepository.getInstance().postMessage(1, null);
                        TimeRange item = manager.currentItem.copy();
                        manager.pendingRecords.clear();
                        if (!manager.registerItem(item)) {
                            manager.pendingRecords.add(item);
                        }
                    } else {
                        Logger.error("ReadLeftTime", "同步时间戳不匹配");
                    }
                }
            }
            // Whether or not a range was applied, a set dirty flag is cleared and
            // flushReadRecord(null) runs once the sync reply is handled. The error handler below
            // does the same.
            if (manager.dirty) {
                manager.dirty = false;
                manager.flushReadRecord(null);
            }
        }
    }

    @Override
    public void onSyncReadTimeWithServerError(int reqId, int error, String detail) {
        if (reqId == manager.recordId) {
            manager.recordId = -1;
            Logger.debug("ReadLeftTime", "同步时长失败");
            if (manager.dirty) {
                manager.dirty = false;
                manager.flushReadRecord(null);
            }
        }
    }

    @Override
    public void onAddOrUpdateReadTimeLeft(int reqId) {
        if (reqId == manager.itemId) {
            manager.itemId = -1;
            // The head of pendingRecords is offered to registerItem again, but it is not removed
            // here.
            if (manager.pendingRecords.size() > 0) {
                TimeRange range = manager.pendingRecords.get(0);
                if (range != null) {
                    manager.registerItem(range);
                }
            }
        }
    }

    @Override
    public void onGetFreeTimeFromServer(int reqId, TimeRange timeItem, TimeRange remainItem) {
        if (reqId == manager.freeTimeId) {
            manager.freeTimeId = -1;
            Logger.debug("ReadLeftTime", "领取免费时长成功");
            if (timeItem != null) {
                long currentTime = DateFormatUtil.getTodayStartMillis();
                Logger.debug("ReadLeftTime", "领取结果 =>"
                        + " [获得时长]:" + timeItem.getPosition()
                        + " [该时长时间戳]:" + timeItem.getStart()
                        + " [设备本地时间戳]:" + currentTime);
                // A claimed range is used only when stamped with today's start. It replaces
                // currentItem and clears the pending queue before it is registered.
                if (currentTime == timeItem.getStart()) {
                    manager.currentItem = timeItem;
                    // The time left still being fetched (from the server or the device) may have
                    // been read before this claim, and its answer would undo it: it is ignored.
                    manager.recordId = -1;
                    manager.syncId = -1;
                    // Today's free-time info is marked disabled after a successful claim.
                    if (manager.freeTimeInfo != null && currentTime == manager.freeTimeInfo.getCreateTime()) {
                        manager.freeTimeInfo.setEnabled(false);
                    }
                    TimeRange item = manager.currentItem.copy();
                    manager.pendingRecords.clear();
                    if (!manager.registerItem(item)) {
                        manager.pendingRecords.add(item);
                    }
                    // The toast is shown only for a claim started automatically, and message 3
                    // carries the registered copy.
                    if (manager.autoGainDone) {
                        ToastUtils.showToast(R.string.activity_readbook_auto_get_free_hint);
                    }
                    DataRepository.getInstance().postMessage(3, item);
                } else {
                    Logger.error("ReadLeftTime", "同步时间戳不匹配");
                }
            }
            // autoGainDone is reset whatever the claim returned, including a null timeItem.
            manager.autoGainDone = false;
        }
    }

    @Override
    public void onGetFreeTimeFromServerError(int reqId, int error, String detail) {
        if (reqId == manager.freeTimeId) {
            manager.freeTimeId = -1;
            Logger.debug("ReadLeftTime", "获取免费时长失败");
            // Message 4 carries the server's detail text for every error; codes -500 and -501 are
            // additionally logged as exceeding the daily device limit.
            DataRepository.getInstance().postMessage(4, detail);
            if (error == -500
                    || error == -501) {
                Logger.error("ReadLeftTime", "领取免费时长错误: 超过当日设备可领限制");
                if (manager.freeTimeInfo != null && manager.freeTimeInfo.getCreateTime() == DateFormatUtil.getTodayStartMillis()) {
                }
            }
            manager.autoGainDone = false;
        }
    }

    @Override
    public void onQueryFreeTimeFromServer(int reqId, ExpirableFlag result) {
        if (manager.questId == reqId) {
            manager.questId = -1;
            manager.freeTimeInfo = result;
            Logger.debug("ReadLeftTime", "查询免费时长成功");
            // An automatic claim goes ahead only when canClaimFreeTime holds and autoGainDone is
            // set. If tryClaimFreeTime returns false, or the claim is not attempted, the flag is
            // cleared.
            if (manager.canClaimFreeTime() && manager.autoGainDone) {
                if (ReadTimeManager.getInstance().tryClaimFreeTime()) {
                    Logger.debug("ReadLeftTime", "刷新时长后自动获取免费时长");
                } else {
                    manager.autoGainDone = false;
                }
            } else {
                manager.autoGainDone = false;
            }
            // Message 5 receives a copy of the free-time info, or null when the server returned
            // none.
            DataRepository.getInstance().postMessage(5, result != null ? result.copy() : null);
        }
    }

    @Override
    public void onQueryFreeTimeFromServerError(int reqId, int error, String detail) {
        if (manager.questId == reqId) {
            Logger.debug("ReadLeftTime", "查询免费时长失败");
            manager.questId = -1;
            // On a failed query the cached free-time info is dropped, so message 5 carries null.
            manager.freeTimeInfo = null;
            DataRepository.getInstance().postMessage(5, null);
            manager.autoGainDone = false;
        }
    }

    @Override
    public void onQueryWelfareFromServer(int reqId, List<BannerEntity> result) {
        if (manager.gainFreeId == reqId) {
            manager.gainFreeId = -1;
            // Success and failure both set freeTimeGained and post message 8; slots become null on
            // failure.
            manager.freeTimeGained = true;
            manager.slots = result;
            DataRepository.getInstance().postMessage(8, null);
        }
    }

    @Override
    public void onQueryWelfareFromServerError(int reqId, int error, String detail) {
        if (manager.gainFreeId == reqId) {
            manager.gainFreeId = -1;
            manager.freeTimeGained = true;
            manager.slots = null;
            DataRepository.getInstance().postMessage(8, null);
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int reqId) {
        // No request id is checked here: any login or register token success triggers
        // resyncAndRefresh.
        manager.resyncAndRefresh();
    }


    @Override
    public void onAccountRegisterTokenSuccess(int reqId) {
        manager.resyncAndRefresh();
    }

    @Override
    public void onBroadcastData(int reqId, TypedPayload data) {
        if (data == null) {
            return;
        }
        // Type 0 resets the manager's state and type 6 flushes the read record. Type 101 refetches
        // the quota only when the stored free-time info is not from today and the device is
        // connected; unlisted types are ignored.
        switch (data.getType()) {
            case 0: {
                manager.clearState();
            } break;
            case 6: {
                manager.flushReadRecord(null);
            } break;
            case 101: {
                if (manager.freeTimeInfo != null && manager.freeTimeInfo.getCreateTime() == DateFormatUtil.getTodayStartMillis()) {
                } else {
                    manager.freeTimeInfo = null;
                    boolean connected = DeviceNetworkUtil.isConnected(AppContext.getContext());
                    if (connected) {
                        manager.tryFetchQuota();
                    }
                }
            } break;
        }
    }
    
}
