/*
 * Per-tick reading-time accounting for the reader. Each counted tick advances the step counter and
 * several millisecond totals by 1000. The read-time budget is checked every 30 steps, a reading
 * interval is recorded every 60 steps, and the step counter resets at 180. The progress level
 * updates every 36000 pending milliseconds, or when total reading crosses one hour. The counters
 * live on the activity and are passed to recordReadTime; UI work goes to the activity's handler as
 * messages 11, 12 and 13.
 */
package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.snailread.bitmap.ReadTimeManager;

class ReadTimeTickListener
    implements ReadTimeManager.ReadTimeListener
{
    final ReadBookNewActivity activity;

    @Override
    public void onTimeElapsed(long time)
    {
        // Ticks are not counted while the reader is exiting or finishing, has no handler, shows
        // the table of contents or shows the read-time bubble.
        if(activity.isExiting || activity.uiHandler == null || activity.isFinishing() || activity.tocView != null && activity.tocView.isTocVisible() || activity.readTimeBubble != null && activity.readTimeBubble.isShowing())
            return;
        activity.pageTurnStep = activity.pageTurnStep + 1;
        activity.pageTurnTime = activity.pageTurnTime + 1000L;
        activity.openTimestamp = activity.openTimestamp + 1000L;
        // If the budget check is not ready, the interval counters restart from zero and the tick
        // goes no further.
        if(!ReadTimeManager.getInstance().checkExpiry())
        {
            activity.pageTurnStep = 0;
            activity.pageTurnTime = 0L;
            Logger.warn("ReadBookNewActivity", "\u6821\u9a8c\u5269\u4f59\u65f6\u957f\u672a\u5c31\u7eea: " + System.currentTimeMillis());
            return;
        }
        // Without free access, time may be auto-gained now; with free access on an unpaid book,
        // the gain is only marked pending.
        if(!activity.hasFreeAccess())
            ReadTimeManager.getInstance().autoGainIfNeeded();
        else
        if(!activity.isBookPaid())
            ReadTimeManager.getInstance().setAutoGainPending(true);
        // Every 30 steps, for a session from today: with the timer shown, isCurrentActive false,
        // 10 or fewer minutes left and the manager not paused, it pauses once and posts message 12
        // with the minutes. A session not from today clears items, posts 11 and resets all
        // counters.
        if(activity.pageTurnStep % 30 == 0)
            if(ReadTimeManager.getInstance().isSessionToday())
            {
                int remainingMinutes = ReadTimeManager.getInstance().getRemainingMinutes();
                if(activity.showTimer && !ReadTimeManager.getInstance().isCurrentActive() && remainingMinutes <= 10 && !ReadTimeManager.getInstance().isPaused())
                {
                    ReadTimeManager.getInstance().setPaused(true);
                    if(activity.uiHandler != null)
                        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(12, remainingMinutes, 0));
                }
            } else
            {
                ReadTimeManager.getInstance().clearCurrentItems();
                if(activity.uiHandler != null)
                    activity.uiHandler.sendEmptyMessage(11);
                activity.pageTurnStep = 0;
                activity.readStartTime = 0L;
                activity.pageTurnTime = 0L;
                activity.pageTurnCount = 0;
                Logger.error("ReadBookNewActivity", "\u65f6\u957f\u6821\u9a8c\u9519\u8bef: " + System.currentTimeMillis());
                return;
            }
        // Every 60 steps, the interval from readStartTime to now is recorded with the accumulated
        // page time and turn count, then a new interval starts. The last argument is true on step
        // 180, which is divisible by 30 and 60, so every block runs on that tick.
        if(activity.pageTurnStep % 60 == 0)
        {
            long currentTime = System.currentTimeMillis();
            float progress = activity.bookView.getBookProgress() != null ? activity.bookView.getBookProgress().getY() : 0.0F;
            activity.recordReadTime(activity.readStartTime, currentTime, activity.pageTurnTime, activity.pageTurnCount, activity.getCurrentChapterId(), progress, activity.bookEntry.getBookId(), activity.pageTurnStep >= 180);
            activity.readStartTime = currentTime;
            activity.pageTurnTime = 0L;
            activity.pageTurnCount = 0;
            if(activity.bookView != null)
                activity.bookView.refresh();
        }
        // Step 180 restarts the cycle after the 30 and 60 checks above have already run for it.
        if(activity.pageTurnStep >= 180)
        {
            activity.pageTurnStep = 0;
            if(activity.uiHandler != null)
                activity.uiHandler.sendEmptyMessage(13);
        }
        activity.pendingReadMillis = activity.pendingReadMillis + 1000L;
        // Example: readSeconds 3590 with 10000 pending ms gives 10 pending seconds and a total of
        // 3600, so reachedHour is true. With 3600 already read, it stays false, so the crossing
        // happens only once.
        int pendingSeconds = (int)(activity.pendingReadMillis / 1000L);
        long readSeconds = activity.readSeconds;
        long totalSeconds = readSeconds + pendingSeconds;
        // true when this tick pushes the total reading time past one hour
        boolean reachedHour;
        if(readSeconds < 3600L && totalSeconds >= 3600L)
            reachedHour = true;
        else
            reachedHour = false;
        // pendingReadMillis grows by 1000 per tick and is reset here, so it hits exactly 36000
        // every 36 ticks. loadAdEntry runs only on the hour crossing.
        if(activity.pendingReadMillis == 36000L || reachedHour)
        {
            ReadBookNewActivity.updateProgressLevel(activity, totalSeconds);
            activity.pendingReadMillis = 0L;
            if(reachedHour)
                activity.loadAdEntry();
        }
    }

    ReadTimeTickListener(ReadBookNewActivity readBookNewActivity)
    {
        activity = readBookNewActivity;
    }
}
