package com.netease.snailread.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.ReadRecord;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account side of the database: accounts, the reading time recorded and left, alert
 * messages and usage records.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Before
    public void setUp() throws Exception {
        DaoTestSupport.freshDatabase();
    }

    @Test
    public void accountsAreStoredUpdatedAndFound() throws Exception {
        UserInfo info = new UserInfo(new JSONObject().put("uuid", "u1").put("nickName", "Ilse"));
        assertTrue(AccountDao.insert(new Account("u1", info)));
        // the uuid is unique: a second row for it is refused
        assertFalse(AccountDao.insert(new Account("u1", info)));

        AccountDao.setSanilCoin("u1", 12);
        AccountDao.setTotalReadTime("u1", 3600);
        UserInfo renamed = new UserInfo(new JSONObject().put("uuid", "u1").put("nickName", "Ilse B."));
        assertTrue(AccountDao.update(new Account("u1", renamed)));

        Account found = AccountDao.findByUuid("u1");
        assertEquals("Ilse B.", found.getUserInfo().getNickName());
        // an update of the user info keeps the coins and the reading time
        assertEquals(12, AccountDao.getSanilCoin("u1"));
        assertEquals(3600, AccountDao.getTotalReadTime("u1"));
        assertNull(AccountDao.findByUuid("nobody"));

        // the IM accounts: one row per uuid, the later one wins; none without user info
        assertTrue(NimAccountDao.insertAccount(new Account("u1", info)));
        assertTrue(NimAccountDao.insertAccount(new Account("u1", renamed)));
        assertFalse(NimAccountDao.insertAccount(new Account("u2", null)));
        List<Account> nim = NimAccountDao.queryAll();
        assertEquals(1, nim.size());
        assertEquals("Ilse B.", nim.get(0).getUserInfo().getNickName());

        // screen state kept per account and type
        assertTrue(AppStateDao.insertValues(3, 1, 2, 3, "a", null, null, "u1"));
        assertEquals(2, AppStateDao.findByType(3, "u1").stateInt2);
        assertNull(AppStateDao.findByType(3, "u2"));
        // signed out (no account): the last state written is read back
        assertTrue(AppStateDao.insertValues(3, 4, 5, 6, null, null, null, null));
        assertTrue(AppStateDao.insertValues(3, 7, 8, 9, null, null, null, null));
        assertEquals(8, AppStateDao.findByType(3, null).stateInt2);
    }

    @Test
    public void readDurationIsKeptUntilUploadedThenDeleted() {
        assertTrue(ReadDurationDao.saveRecord(new ReadRecord("1001", "100101", 40, 1000, 5000, 4, 300), "u1"));
        assertTrue(ReadDurationDao.saveRecord(new ReadRecord("1001", "100102", 80, 6000, 9000, 3, 200), "u1"));
        assertFalse(ReadDurationDao.saveRecord(new ReadRecord(null, "100102", 80, 6000, 9000, 3, 200), "u1"));

        List<ReadRecord> pending = ReadDurationDao.loadPendingRecords("u1");
        assertEquals(2, pending.size());
        assertEquals("100101", pending.get(0).getArticleId());
        assertEquals(0, ReadDurationDao.loadPendingRecords("u2").size());

        assertTrue(ReadDurationDao.markUploaded(new long[]{pending.get(0).getId()}));
        assertEquals(1, ReadDurationDao.loadPendingRecords("u1").size());
        // only uploaded rows are deleted
        assertTrue(ReadDurationDao.deleteBefore(Long.MAX_VALUE));
        assertEquals(1, ReadDurationDao.loadPendingRecords("u1").size());
    }

    @Test
    public void readTimeLeftIsStoredUpdatedAndPruned() {
        assertTrue(ReadLeftTimeDao.insertLeftTime(new TimeRange(100, 50, 900), "u1"));
        assertTrue(ReadLeftTimeDao.insertLeftTime(new TimeRange(200, 70, 900), "u1"));
        assertTrue(ReadLeftTimeDao.updateLeftTime(new TimeRange(100, 20, 950), "u1"));

        TimeRange left = ReadLeftTimeDao.findLeftTime(100, "u1");
        assertEquals(20, left.getPosition());
        assertEquals(950, left.getEnd());
        assertTrue(ReadLeftTimeDao.deleteOtherTimestamps(100, "u1"));
        assertFalse(ReadLeftTimeDao.hasLeftTime(200, "u1"));
        assertTrue(ReadLeftTimeDao.hasLeftTime(100, "u1"));
    }

    @Test
    public void alertCountsAddUpAndUsageKeepsTheLastValue() {
        assertEquals(0, AlertMsgDao.getAlertCount(7));
        assertTrue(AlertMsgDao.addAlertCount(7, 2));
        assertTrue(AlertMsgDao.addAlertCount(7, 1));
        assertEquals(3, AlertMsgDao.getAlertCount(7));

        assertFalse(UsageRecordDao.hasUsage("guide"));
        assertTrue(UsageRecordDao.recordUsage("guide"));
        assertTrue(UsageRecordDao.saveUsage("guide", 5));
        assertEquals(5, UsageRecordDao.getRecordTime("guide"));
        assertTrue(UsageRecordDao.hasUsage("guide"));
    }
}
