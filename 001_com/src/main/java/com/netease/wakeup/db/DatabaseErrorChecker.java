package com.netease.wakeup.db;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;

/**
 * Tells the errors worth waiting for (the database file is busy or locked by another process)
 * from the rest.
 */
final class DatabaseErrorChecker {
    private DatabaseErrorChecker() {
    }

    static boolean shouldRetry(SQLiteException e) {
        if (e instanceof SQLiteDatabaseLockedException) {
            return true;
        }
        String msg = e.getMessage();
        return msg != null && (msg.contains("locked") || msg.contains("busy"));
    }
}
