/*
 * Tracks the signed-in user's daily reading allowance and reading records on one shared instance.
 * currentItem carries the remaining time, and each request id field holds -1 or the id of an
 * outstanding DataRepository query, so a try method sends at most once until that id goes back to
 * -1. recordReadTime takes time off the allowance, joins back-to-back spans of the same book into
 * currentRecord, and flushes finished records along with the effective seconds collected by
 * addAccumulated. A wake-up alarm is set for just after the next midnight, and resetForNewDay
 * clears the per-day state, queries again and sets the next alarm. A one-second Timer reports
 * elapsed time to listeners while it runs.
 */
package com.netease.snailread.bitmap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.entity.ReadRecord;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.receiver.AlarmReceiver;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.DeviceNetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReadTimeManager {

    private static ReadTimeManager instance;

    /**
     * Today's free-time offer. checkExpiry keeps it only while its create time equals today's
     * start.
     */
    ExpirableFlag freeTimeInfo;

    /**
     * getPosition is read as the remaining milliseconds, getStart is compared with today's start
     * in isSessionToday, and getEnd is reported by getCurrentEndMillis.
     */
    TimeRange currentItem;
    TimeRange secondaryItem;
    TimeRange pendingItem;

    int questId;

    int gainFreeId;

    int freeTimeId;
    boolean freeTimeGained;

    /**
     * Set to today's start each time loadSessionState sends a sync query.
     */
    long lastSyncTime;
    int syncId;

    int recordId;
    int itemId;

    /**
     * Copies of currentItem held back when registerItem does not send because an item request is
     * still outstanding.
     */
    List<TimeRange> pendingRecords;
    /**
     * The span being built up by recordReadTime, or null when no span is open.
     */
    private ReadRecord currentRecord;

    /**
     * Set when saveRecord runs online while a record request is still outstanding; cleared only by
     * clearState.
     */
    boolean dirty;

    List<BannerEntity> slots;

    private Timer timer;
    private ReadTimeTask tickTask;

    private List<ReadTimeListener> listeners;

    private boolean paused = false;

    private AlarmManager alarmManager;
    // 累计的时长数（毫秒）
    private long accumulatedMillis;
    //最小阅读时间（秒）
    private int minMillis = 5;
    //最大阅读时间（秒）
    private int maxMillis = 90;
    // 是否等待自动获取免费时长
    private boolean autoGainPending;
    /**
     * Together with autoGainPending this decides shouldAutoGain. autoGainIfNeeded sets it to true,
     * and clears it again when the claim could not be sent.
     */
    boolean autoGainDone;

    /**
     * One callback per instance, registered in init and unregistered in release with the same
     * object.
     */
    private final ResponseCallback observer = new ReadTimeCallback(this);

    private ReadTimeManager() {
        init();
    }

    /**
     * Created lazily here and set to null by release, so the next call builds a new manager and
     * runs init again.
     */
    public static ReadTimeManager getInstance() {
        if (instance == null) {
            instance = new ReadTimeManager();
        }
        return instance;
    }

    /**
     * Every request id starts at -1 so the first try call sends its query. The callback is
     * registered before loadSessionState, so the answer to its sync query has somewhere to go.
     */
    private void init() {
        syncId = -1;
        recordId = -1;
        itemId = -1;
        freeTimeId = -1;
        questId = -1;
        gainFreeId = -1;
        freeTimeGained = false;
        pendingRecords = new ArrayList<>();
        DataRepository.getInstance().addListener(observer);
        alarmManager = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);

        // 设置每日零点定时器
        scheduleDailyAlarm();

        loadSessionState();
        paused = false;

        listeners = new ArrayList<>();

        Logger.info("ReadLeftTime", "时长管理初始化");

        loadLimitsFromPrefs();
    }

    private void scheduleDailyAlarm() {
        PendingIntent pendingIntent = AlarmReceiver.getAlarmPendingIntent(AppContext.getInstance());

        // 设置零点时间（今天的零点加上24小时，即明天的零点，再延后10秒）
        long triggerTime = DateFormatUtil.getTodayStartMillis() + DateUtils.DAY_IN_MILLIS + DateUtils.SECOND_IN_MILLIS * 10;
        // RTC_WAKEUP uses wall-clock time and wakes the device; for a day starting at T the alarm
        // fires at T + 86,410,000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * Does nothing when logged out. Unlike the try methods it does not check syncId, so a new sync
     * query replaces any outstanding id.
     */
    private void loadSessionState() {
        if (UserSession.getInstance().isLoggedIn()) {
            lastSyncTime = DateFormatUtil.getTodayStartMillis();
            this.syncId = DataRepository.getInstance().queryByNameLong(UserSession.getInstance().getToken(), lastSyncTime);
        }
    }

    /**
     * Returns true only when a claim was sent. That needs no outstanding claim, a usable offer and
     * a signed-in user.
     */
    public boolean tryClaimFreeTime() {
        if (freeTimeId == -1) {
            if (canClaimFreeTime() && UserSession.getInstance().isLoggedIn()) {
                freeTimeId = DataRepository.getInstance().queryByTagB(UserSession.getInstance().getToken());
                return true;
            }
        }
        return false;
    }

    public boolean tryFetchQuota() {
        if (questId == -1) {
            if (UserSession.getInstance().isLoggedIn()) {
                questId = DataRepository.getInstance().queryCountRecords();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other queries this one does not need a signed-in user.
     */
    public boolean tryFetchGainFreeTime() {
        if (gainFreeId == -1) {
            gainFreeId = DataRepository.getInstance().queryByTagA("GainFreeTime");
            return true;
        }
        return false;
    }

    /**
     * syncId and itemId are cleared, but questId and gainFreeId are not. So the two fetches below
     * only send if their earlier requests are no longer outstanding.
     */
    public void resetForNewDay() {
        this.syncId = -1;
        this.itemId = -1;
        pendingRecords.clear();

        currentItem = null;
        secondaryItem = null;
        pendingItem = null;

        freeTimeInfo = null;
        paused = false;

        hookStart();
        saveRecord(null);
        tryFetchQuota();
        tryFetchGainFreeTime();
        DataRepository.getInstance().postMessage(10, null);

        // 重新设置下一个零点定时器
        scheduleDailyAlarm();

        Logger.info("ReadLeftTime", "零点时刻时长处理: " + System.currentTimeMillis());
    }

    public void refresh() {
        refreshAll();
    }

    public void resyncAndRefresh() {
        loadSessionState();
        refreshAll();
    }

    /**
     * Each of the three requests is skipped on its own when its id is still outstanding.
     */
    public void refreshAll() {
        saveRecord(null);
        tryFetchQuota();
        tryFetchGainFreeTime();
    }

    /**
     * Unlike clearCurrentItems this also resets the sync, quota, record and item ids, the
     * held-back copies and the dirty flag. gainFreeId and freeTimeId are left as they are.
     */
    final void clearState() {
        syncId = -1;
        questId = -1;
        recordId = -1;
        itemId = -1;
        pendingRecords.clear();
        currentItem = null;
        secondaryItem = null;
        pendingItem = null;
        freeTimeInfo = null;
        dirty = false;

    }

    public void clearCurrentItems() {
        currentItem = null;
        freeTimeInfo = null;
        secondaryItem = null;
        pendingItem = null;
    }

    /**
     * With no currentItem, the span is only used to trigger a sync and is not recorded. Otherwise,
     * unless skipDeduct is set, an empty allowance cancels the whole call. Reading time is taken
     * off and floored at 0, so 30,000 ms left minus 45,000 ms read gives 0.
     */
    public void recordReadTime(long startTime, long endTime, long readTime, int readCount, String articleId, float percent, String bookId, boolean skipDeduct, boolean flushNow) {
        if (currentItem == null) {
            loadSessionState();
        } else {
            if (!skipDeduct) {
                long left = currentItem.getPosition();
                if (left <= 0) {
                    Logger.error("ReadLeftTime", "时长用完时记录上报时长被取消");
                    return;
                }
                // 剩余时长减去阅读时间
                left = left - readTime;
                if (left < 0) {
                    left = 0;
                }
                currentItem.setPosition(left);
                // The copy is sent or queued so that later takes on currentItem do not change an
                // item already waiting.
                TimeRange tmpItem = currentItem.copy();
                if (!registerItem(tmpItem)) {
                    pendingRecords.add(tmpItem);
                }
            }

            ReadRecord tmp = null;
            if (currentRecord == null) {
                // The first span opens a record. percent 0.425 becomes 42, and 2,500 ms of reading
                // becomes 2 seconds.
                currentRecord = new ReadRecord(bookId, articleId, (int) (100.0f * percent), startTime, endTime, (int) (readTime / 1000), readCount);
                if (flushNow) {
                    tmp = currentRecord;
                    currentRecord = null;
                    flushReadRecord(tmp);
                }
                return;
            }

            // A span joins the open record when it is the same book and starts where the record
            // ended. Record 100–200 with 60 s plus span 200–260 with 60,000 ms gives 100–260 with
            // 120 s, and the article and percent come from the new span.
            if (TextUtils.equals(currentRecord.getBookId(), bookId) && currentRecord.getEndTime() == startTime) {
                long lastStart = currentRecord.getStartTime();
                long lastRead = currentRecord.getReadTimes();
                int lastCount = currentRecord.getReadWords();
                currentRecord = new ReadRecord(bookId, articleId, (int) (100.0f * percent), lastStart, endTime, (int) (lastRead + readTime / 1000), lastCount + readCount);
            } else {
                tmp = currentRecord;
                currentRecord = new ReadRecord(bookId, articleId, (int) (100.0f * percent), startTime, endTime, (int) (readTime / 1000), readCount);
            }
            // When an older record was just flushed, flushNow is ignored and the new record stays
            // open.
            if (tmp != null) {
                flushReadRecord(tmp);
            } else {
                if (flushNow) {
                    tmp = currentRecord;
                    currentRecord = null;
                    flushReadRecord(tmp);
                }
            }
        }
    }

    // ==================== 累计时长管理 ====================

    public void addAccumulated(long millis) {
        // Values outside the range are dropped, not clamped. With the defaults 5 and 90, 4,000 is
        // dropped, 30,000 is added and 120,000 is dropped.
        if (isWithinRange(millis)) {
            accumulatedMillis += millis;
        }
    }

    public boolean isWithinRange(long startTime) {
        // Both limits are multiplied by 1000 before the inclusive comparison with the argument.
        return startTime >= minMillis * 1000 && startTime <= maxMillis * 1000;
    }

    /**
     * 冲刷累计的记录数据
     */
    public void flushRecord() {
        // Sends the open record straight through queryByInfoName without trying saveRecord. The
        // accumulator is cut to whole seconds, so 12,700 ms gives 12, and zero leaves the record's
        // effective time unset.
        if (currentRecord != null) {
            ReadRecord record = currentRecord;
            currentRecord = null;

            int effective = (int) (accumulatedMillis / 1000);
            accumulatedMillis = 0;

            if (effective > 0) {
                record.setEffectiveReadTimes(effective);
            }
            DataRepository.getInstance().queryByInfoName(record, UserSession.getInstance().getToken());
        }
    }

    /**
     * The accumulator is used and reset only for a non-null record. The record goes by the direct
     * query whenever saveRecord did not send a request, whether because the device is offline or a
     * record request is outstanding.
     */
    void flushReadRecord(@Nullable ReadRecord r) {
        if (r != null) {
            int effective = (int) (accumulatedMillis / 1000);
            accumulatedMillis = 0;
            if (effective > 0) {
                r.setEffectiveReadTimes(effective);
            }
        }

        if (!saveRecord(r)) {
            DataRepository.getInstance().queryByInfoName(r, UserSession.getInstance().getToken());
        }
    }

    /**
     * Allows one outstanding item request. Returns false without sending when one is already out,
     * which tells the caller to queue the item.
     */
    boolean registerItem(TimeRange item) {
        if (itemId == -1) {
            itemId = DataRepository.getInstance().queryByOrder(item, UserSession.getInstance().getToken());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Offline returns false with no effect. Online with no outstanding record request sends one
     * and returns true. Online with one outstanding sets dirty and returns false.
     */
    private boolean saveRecord(ReadRecord rec) {
        if (DeviceNetworkUtil.isConnected(AppContext.getInstance())) {
            if (recordId == -1) {
                recordId = DataRepository.getInstance().queryByNameInfo(UserSession.getInstance().getToken(), rec);
                return true;
            } else {
                dirty = true;
            }
        }
        return false;
    }

    private void hookStart() {
    }

    /**
     * After this, pendingRecords is null and the instance is gone. stopTimer also clears the
     * listeners and the accumulator.
     */
    public void release() {
        if (pendingRecords != null) {
            pendingRecords.clear();
            pendingRecords = null;
        }

        // 取消定时器
        if (alarmManager != null) {
            alarmManager.cancel(AlarmReceiver.getAlarmPendingIntent(AppContext.getInstance()));
        }

        stopTimer();

        DataRepository.getInstance().removeListener(observer);
        instance = null;
    }

    // ==================== 时长查询 ====================

    public int getRemainingMinutes() {
        if (currentItem != null) {
            long position = currentItem.getPosition();
            // Rounds up to whole minutes: 90,000 ms gives 2, 120,000 gives 2, and 0 gives 0.
            return (int) (position / 60000) + ((position % 60000 > 0) ? 1 : 0);
        } else {
            return 0;
        }
    }

    public String getRemainingTimeText() {
        if (currentItem == null) {
            return "00:00";
        } else {
            long pos = currentItem.getPosition();
            int mins = (int) (pos / 60000);
            // Truncates to whole seconds: 90,500 ms gives "01:30".
            int secs = (int) ((pos - mins * 60 * 1000) / 1000);
            return String.format("%1$02d:%2$02d", mins, secs);
        }
    }

    public boolean hasRemainingTime() {
        return currentItem != null && currentItem.getPosition() > 0;
    }

    public long getRemainingMillis() {
        return currentItem == null ? 0 : currentItem.getStart();
    }

    public boolean isSessionToday() {
        // True only when currentItem's start equals today's start. With no currentItem, 0 is
        // compared instead.
        return getRemainingMillis() == DateFormatUtil.getTodayStartMillis();
    }

    // ==================== 免费时长 ====================

    public boolean canClaimFreeTime() {
        boolean available = false;
        if (freeTimeInfo != null) {
            available = freeTimeInfo.isAvailable();
        }

        if (available) {
            Logger.debug("ReadLeftTime", "可以领取当前免费时长");
        }
        return available;
    }

    public boolean isFreeTimeGained() {
        return freeTimeGained;
    }

    public boolean hasFreeTimeInfo() {
        return freeTimeInfo != null;
    }

    public boolean isFreeTimeRequested() {
        return freeTimeId != -1;
    }

    public ExpirableFlag getFreeTimeInfo() {
        return freeTimeInfo;
    }

    // ==================== Banner ====================

    public List<BannerEntity> getSlots() {
        return slots;
    }

    // ==================== 次级/挂起状态 ====================

    public long getSecondaryMillis() {
        return secondaryItem != null ? secondaryItem.getEnd() : 0;
    }

    public long getPendingMillis() {
        return pendingItem != null ? pendingItem.getEnd() : 0;
    }

    public boolean isPendingFinished() {
        return pendingItem != null && pendingItem.hasRange();
    }

    public boolean isSecondaryFinished() {
        return secondaryItem != null && secondaryItem.hasRange();
    }

    // ==================== 过期检查 ====================

    /**
     * 检查过期状态，返回 false 表示时长无效
     */
    public boolean checkExpiry() {
        // The result only reports whether currentItem exists. A free-time offer from today is kept
        // and, if not yet gained, its gain query is sent. Any other offer is dropped and the quota
        // is queried again.
        boolean valid = true;

        if (currentItem == null) {
            saveRecord(null);
            valid = false;
        }

        if (freeTimeInfo != null && freeTimeInfo.getCreateTime() == DateFormatUtil.getTodayStartMillis()) {
            if (!freeTimeGained) {
                tryFetchGainFreeTime();
            }
        } else {
            freeTimeInfo = null;
            tryFetchQuota();
        }
        return valid;
    }

    public boolean isCurrentActive() {
        return currentItem != null && currentItem.hasRange() && currentItem.getPosition() > 0;
    }

    public long getCurrentEndMillis() {
        return currentItem != null ? currentItem.getEnd() : 0;
    }

    // ==================== 暂停控制 ====================

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    // ==================== 限制设置 ====================

    public void setLimits(int minMillis, int maxMillis) {
        // Zero or negative values fall back to 5 and 90. Nothing checks that the minimum is below
        // the maximum.
        this.minMillis = minMillis > 0 ? minMillis : 5;
        this.maxMillis = maxMillis > 0 ? maxMillis : 90;
    }

    public void loadLimitsFromPrefs() {
        setLimits(AppPreferences.getValidReadingThresholdMin(), AppPreferences.getValidReadingThresholdMax());
    }

    public boolean isDailyBoundary() {
        // True when the active period ends within 3 seconds of the next midnight. For example, an
        // end at midnight plus 2 s counts, and one at midnight plus 4 s does not.
        return isCurrentActive() && Math.abs(getCurrentEndMillis() - DateFormatUtil.getTodayStartMillis() - DateUtils.DAY_IN_MILLIS) < DateUtils.SECOND_IN_MILLIS * 3;
    }

    // ==================== 自动获取 ====================

    public void setAutoGainPending(boolean autoGainPending) {
        this.autoGainPending = autoGainPending;
    }

    public boolean shouldAutoGain() {
        return autoGainPending && !autoGainDone;
    }

    /**
     * Both flags change before the attempt. If no offer can be claimed, a refresh is sent to fetch
     * one. If an offer exists but the claim was not sent, autoGainDone goes back to false so a
     * later pending request can try again.
     */
    public void autoGainIfNeeded() {
        if (shouldAutoGain()) {
            autoGainPending = false;
            autoGainDone = true;
            if (!getInstance().canClaimFreeTime()) {
                Logger.debug("ReadLeftTime", "Auto get free time: A");
                getInstance().refreshAll();
            } else {
                Logger.debug("ReadLeftTime", "Auto get free time: B");
                if (getInstance().tryClaimFreeTime()) {
                    Logger.debug("ReadLeftTime", "自动获取免费时长");
                } else {
                    autoGainDone = false;
                }
            }
        }
    }

    // ==================== 定时器 ====================

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            tickTask = new ReadTimeTask();
            // The first tick comes after one second, then one every second. Calling this again
            // while the timer runs does nothing.
            timer.scheduleAtFixedRate(tickTask, 1000, 1000);
        }
    }

    /**
     * Listeners and the accumulated time are cleared even when no timer was running, so listeners
     * must attach again after each stop.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            tickTask.cancel();
            tickTask = null;
        }
        synchronized (this) {
            if (listeners != null) {
                listeners.clear();
            }
        }
        accumulatedMillis = 0;
    }

    public boolean isTimerRunning() {
        return timer != null && tickTask != null;
    }

    /**
     * Runs on the Timer thread. It copies the listener list under the manager's lock so that
     * attaching or removing a listener during a tick does not disturb the loop. Exceptions are
     * caught because an uncaught one would end the Timer thread and stop all later ticks.
     */
    private class ReadTimeTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (listeners != null && listeners.size() > 0) {
                    List<ReadTimeListener> newListeners;
                    synchronized (ReadTimeManager.this) {
                        newListeners = new ArrayList<>(listeners);
                    }
                    for (ReadTimeListener l : newListeners) {
                        if (l != null) {
                            l.onTimeElapsed(1000);
                        }
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    public interface ReadTimeListener {
        void onTimeElapsed(long startTime);
    }

    /**
     * A listener that is already attached is not added a second time.
     */
    public synchronized void attachOnReadTimeElapsedListener(ReadTimeListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeOnReadTimeElapsedListener(ReadTimeListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    // ==================== the names the screens call ====================

    /** Minutes of reading time left today, rounded up. */
    public int getRemainingTime() {
        return getRemainingMinutes();
    }

    /** Whether a bought reading period is running. */
    public boolean isVip() {
        return isCurrentActive();
    }

    /** Reading is limited to the free time left, no bought period running. */
    public boolean isVipLimited() {
        return !isCurrentActive();
    }

    /**
     * End of currentItem's period, or 0 when there is none.
     */
    public long getVipEndTime() {
        return getCurrentEndMillis();
    }

    public boolean canGetFreeTime() {
        return canClaimFreeTime();
    }

    public boolean requestFreeTime() {
        return tryClaimFreeTime();
    }
}
