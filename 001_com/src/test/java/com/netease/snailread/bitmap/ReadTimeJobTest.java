package com.netease.snailread.bitmap;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.database.ReadLeftTimeDao;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.util.DateFormatUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Job: the time left today is read from the device, time read is counted into a reading record,
 * and the record is synced to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeJobTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.start();
        // the manager an earlier test left (its user's time left, a reading screen's timer ticking
        // into it) is dropped, and a fresh one is made before the sign-in, as at the app's start
        ReadTimeManager.getInstance().stopTimer();
        ReadTimeManager.getInstance().release();
        ReadTimeManager.getInstance();
        UserSession.getInstance().setLoginInfo(new Account("reader-time-1", new UserInfo()));
    }

    @After
    public void tearDown() {
        ReadTimeManager.getInstance().release();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void timeLeftIsLoadedAndAReadingRecordIsSynced() throws Exception {
        long today = DateFormatUtil.getTodayStartMillis();
        assertTrue(ReadLeftTimeDao.insertLeftTime(new TimeRange(today, 30 * 60 * 1000L, 0L), "reader-time-1"));

        // the manager was made at the app's start, before the sign-in: the first reading it is
        // told of only loads the session (the day's time left on the device) and is not recorded
        final ReadTimeManager manager = ReadTimeManager.getInstance();
        long end = System.currentTimeMillis();
        manager.recordReadTime(end - 120_000L, end - 60_000L, 60_000L, 1, "c1", 0.2f, "1001", false, true);
        waitFor(manager::isSessionToday);
        assertTrue(stub.store().uploaded("readtime").isEmpty());

        manager.recordReadTime(end - 60_000L, end, 60_000L, 1, "c1", 0.25f, "1001", false, true);
        // the app's sync callback stores the server's answer
        waitFor(() -> manager.secondaryItem != null);

        List<byte[]> synced = stub.store().uploaded("readtime");
        assertFalse(synced.isEmpty());
        JSONArray records = new JSONArray(new String(synced.get(synced.size() - 1), StandardCharsets.UTF_8));
        assertEquals(1, records.length());
        assertEquals("1001", records.getJSONObject(0).optString("bookId"));
    }

    /**
     * Free time is claimed while the time left is still being fetched from the server and read
     * from the device: those answers, read before the claim, come after the claim's answer and
     * leave the claimed time.
     */
    @Test
    public void timeLeftReadBeforeAClaimAndAnsweredAfterItLeavesTheClaimedTime() {
        // a reader of its own: the claimed time it writes on the device is no other test's
        UserSession.getInstance().setLoginInfo(new Account("reader-time-2", new UserInfo()));
        long today = DateFormatUtil.getTodayStartMillis();
        ReadTimeManager manager = ReadTimeManager.getInstance();
        manager.currentItem = new TimeRange(today, 0L, 0L);
        manager.lastSyncTime = today;
        // under way: the sync with the server, the read from the device, then the claim
        manager.recordId = 101;
        manager.syncId = 102;
        manager.freeTimeId = 103;
        ReadTimeCallback answers = new ReadTimeCallback(manager);
        answers.onGetFreeTimeFromServer(103, new TimeRange(today, 30 * 60 * 1000L, 0L), new TimeRange(today, 0L, 0L));
        answers.onSyncReadTimeWithServer(101, new TimeRange(today, 0L, 0L), new TimeRange(today, 0L, 0L));
        answers.onGetReadTimeLeftLocal(102, new TimeRange(today, 0L, 0L));
        assertEquals(30 * 60 * 1000L, manager.currentItem.getPosition());
        assertTrue(manager.hasRemainingTime());
    }
}
