package com.netease.snailread.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.snailread.book.model.BookState;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schema the helper builds: a new install gets every table; a version 4 database is brought
 * to version 5 by the helper's upgrade; a book saved twice for one account stays one row.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() throws Exception {
        DaoTestSupport.freshDatabase();
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        return names;
    }

    @Test
    public void versionFourIsUpgradedToFive() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        assertEquals(5, db.getVersion());
        // take the database back to what version 4 wrote
        db.execSQL("DROP TABLE UsageRecord");
        db.execSQL("DROP TABLE Account");
        db.execSQL("CREATE TABLE Account (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL,"
                + " user_info TEXT, last_sync_note INTEGER, UNIQUE (uuid))");
        db.execSQL("ALTER TABLE Book DROP COLUMN exchang_info");
        db.execSQL("INSERT INTO Account (uuid, user_info) VALUES (?, ?)", new Object[]{"u1", "{}"});
        db.setVersion(4);
        DaoTestSupport.freshDatabase();

        db = DatabaseHelper.getInstance().getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "Account").contains("sanil_coin"));
        assertTrue(columns(db, "Book").contains("exchang_info"));
        // the row kept from version 4 takes the new columns' defaults
        assertEquals(0, AccountDao.getSanilCoin("u1"));
        assertTrue(UsageRecordDao.recordUsage("after-upgrade"));
    }

    @Test
    public void aDatabaseFromANewerVersionIsRebuiltAndOpens() throws Exception {
        DatabaseHelper.getInstance().getWritableDatabase().setVersion(6);
        DaoTestSupport.freshDatabase();
        assertEquals(5, DatabaseHelper.getInstance().getWritableDatabase().getVersion());
        assertTrue(UsageRecordDao.recordUsage("after-downgrade"));
    }

    @Test
    public void aBookSavedTwiceStaysOneRow() {
        BookState first = new BookState();
        first.title = "first";
        BookState second = new BookState();
        second.title = "second";
        assertTrue(BookDao.saveBook("u1", "1001", first));
        assertTrue(BookDao.saveBook("u1", "1001", second));
        assertEquals(1, BookDao.getBookMap("u1").size());
        assertEquals("second", BookDao.getBook("u1", "1001").title);
    }
}
