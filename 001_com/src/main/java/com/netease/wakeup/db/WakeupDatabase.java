/*
 * Records, per package name, the time it was last woken up, in a single-table SQLite database, and
 * answers whether that happened within a given window. One instance is shared through getInstance,
 * and its constructor opens the database eagerly, retrying while DatabaseErrorChecker marks the
 * failure as retryable. addPackageWakedUp writes the current time with a checksum from
 * Utils.calcChecksum. isPackageWakedUp only trusts a row whose stored checksum matches one
 * recomputed from the same package name and time.
 */
package com.netease.wakeup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.netease.wakeup.WakeUpConfig;
import com.netease.wakeup.utils.Logger;
import com.netease.wakeup.utils.Utils;

public class WakeupDatabase extends SQLiteOpenHelper {

    private static WakeupDatabase instance;

    private WakeupDatabase(Context context) {
        super(context, WakeUpConfig.WU_FILE, null, 1);

        // The 10-second budget is measured from here, and the sleep comes before the check, so the
        // last attempt starts at most about 10.2 seconds after this. Errors are logged, never
        // thrown, so construction always completes and later getReadableDatabase calls try to open
        // the database again.
        long start = System.currentTimeMillis();
        while (true) {
            try {
                getWritableDatabase();
                break;
            } catch (SQLiteException e) {
                // 数据库暂时不可用时重试，最多等待10秒
                if (DatabaseErrorChecker.shouldRetry(e)) {
                    // 等待一下再创建数据库
                    Logger.debug("get database need to wait");
                    SystemClock.sleep(200);
                    if (System.currentTimeMillis() - start < 1000 * 10) {
                        continue;
                    }
                    Logger.warn("wait timeout to get database");
                } else {
                    e.printStackTrace();
                    Logger.error("get database fail:" + e);
                }
            }
            break;
        }
    }

    /**
     * Synchronized so two threads cannot each build an instance; only the first caller's context
     * is used, and later context arguments are ignored.
     */
    public static synchronized WakeupDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WakeupDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder db_prepare = new StringBuilder();
        // The UNIQUE constraint keeps at most one row per package, which is what lets REPLACE in
        // addPackageWakedUp overwrite the previous time.
        db_prepare.append("CREATE TABLE IF NOT EXISTS wakeup (_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("packagename VARCHAR NOT NULL UNIQUE, wakeup_date INTEGER, checksum VARCHAR NOT NULL)");
        sqLiteDatabase.execSQL(db_prepare.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * A period of 0 means woken up on the current day, as decided by Utils.isToday; any other
     * value is a window in milliseconds. Example: stored time 1000, now 4000 and period 5000 give
     * a distance of 3000, so the result is true, while a stored time later than now gives a
     * negative distance and false. A missing row, a checksum mismatch or any exception also yields
     * false.
     */
    public boolean isPackageWakedUp(String packagename, int period) {
        Cursor cursor = null;
        try {
            cursor = SqlHelper.rawQuery(getReadableDatabase(), "SELECT * FROM wakeup WHERE packagename = ?",
                    new String[]{packagename});
            if (cursor.moveToNext()) {
                long go_date_timeStamp = cursor.getLong(cursor.getColumnIndex("wakeup_date"));
                String calc_checksum = Utils.calcChecksum(packagename, go_date_timeStamp);
                String checksum = cursor.getString(cursor.getColumnIndex("checksum"));
                Logger.debug("isPackageWakedUp:" + packagename + "," + go_date_timeStamp + "," + calc_checksum + "," + checksum);
                if (calc_checksum.equals(checksum)) {
                    if (period == 0) {
                        return Utils.isToday(go_date_timeStamp);
                    } else {
                        long time = System.currentTimeMillis();
                        long distance = time - go_date_timeStamp;
                        if (distance >= 0 && distance < period) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * REPLACE swaps out the package's old row, so only the latest call's time is kept; failures
     * are printed and swallowed.
     */
    public void addPackageWakedUp(String packagename) {
        try {
            long now = System.currentTimeMillis();
            String checksum = Utils.calcChecksum(packagename, now);
            Logger.debug("addPackageWakedUp:" + packagename + "," + now + "," + checksum);
            SqlHelper.execSQL(this,
                    String.format("REPLACE INTO wakeup(%s, %s, %s)VALUES(?, ?, ?)",
                            "packagename", "wakeup_date", "checksum"),
                    new Object[]{
                            packagename,
                            now,
                            checksum
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
