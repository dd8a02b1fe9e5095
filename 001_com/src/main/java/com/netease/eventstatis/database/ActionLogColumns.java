/*
 * Names the SQLite table and columns for event records, with _ID taken from BaseColumns.
 * ActionLogTable builds its schema, inserts and queries from these names, so renaming one changes
 * the stored schema.
 */
package com.netease.eventstatis.database;

import android.provider.BaseColumns;

public final class ActionLogColumns implements BaseColumns {

    public static final String TABLE_NAME = "ActionLog";

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_ATTRIBUTES = "attributes";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_CLIENT_VERSION = "client_version";
    public static final String COLUMN_OS_VERSION = "os_version";
}
