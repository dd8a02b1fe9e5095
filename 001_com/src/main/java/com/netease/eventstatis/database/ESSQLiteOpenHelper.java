/*
 * Opens the single SQLite file for event statistics and creates the ActionLog table on first open.
 * getInstance keeps one shared helper in a static field, so every table call goes through the same
 * helper. The schema version is 1 and onUpgrade does nothing, so raising the version leaves
 * existing tables unchanged.
 */
package com.netease.eventstatis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ESSQLiteOpenHelper extends SQLiteOpenHelper {

    //定义数据库的版本
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "eventstatis.db";

    private static ESSQLiteOpenHelper mInstance;

    public ESSQLiteOpenHelper(Context context){
        this(context, null, DB_VERSION);
    }

    public ESSQLiteOpenHelper(Context context, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, DB_NAME, factory, version);
    }

    /**
     * Synchronized so two threads cannot each build a helper. The Context from the first call is
     * kept, and Contexts passed on later calls are ignored.
     */
    public static synchronized ESSQLiteOpenHelper getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new ESSQLiteOpenHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        ActionLogTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    public long insert(String table, ContentValues values)
    {
        final SQLiteDatabase db = getWritableDatabase();
        return db.insert(table, null, values);
    }

    public long delete(String table, String whereCalue, String[] valuse){
        final SQLiteDatabase db = getWritableDatabase();
        return  db.delete(table, whereCalue, valuse);
    }
}
