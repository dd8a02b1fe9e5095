/*
 * Keeps one SQLiteOpenHelper for the app's reading database, builds the schema on first open and
 * migrates older files step by step. It also funnels the DAO classes' inserts, replaces, updates,
 * deletes and queries through synchronized methods. The DAOs reach it through getInstance and
 * supply the createTable methods that onCreate and the upgrade steps call. The first
 * getWritableDatabase or getReadableDatabase call triggers onCreate, onUpgrade or onDowngrade, so
 * schema work happens on the first data call.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.netease.common.AppContext;

/**
 * 数据库帮助类，用于创建表<br>
 * 封装了操作数据库的方法
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "snailRead.db";

    /**
     * The upgrade chain ends here: upgradeV4 brings a version 4 file to this version 5 schema, so
     * raising it needs a new onUpgrade case and matching changes in createAllTables.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Lazily built singleton shared by every DAO call, so the synchronized data methods below all
     * serialize on this one object.
     */
    private static DatabaseHelper mInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers over the same file;
     * relies on AppContext already holding a context.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(AppContext.getContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the latest schema directly, so none of the upgradeV steps run for
        // it.
        createAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routes downgrades into onUpgrade, where oldVersion > newVersion drops and recreates
        // every table, losing stored data.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLITE", "onUpgrade: " + oldVersion + "->" + newVersion);
        if (oldVersion == newVersion) {// 版本号相同表示版本没有更新
            return;
        }
        if (oldVersion > newVersion) {// 如果已有数据库的版本比当前版本新，则删除所有表，再创建新的
            dropAllTables(db);
            createAllTables(db);
            return;
        }
        // Cases fall through with no break, so every step from the old version onward runs in
        // order: a version 2 file runs upgradeV2, upgradeV3 and upgradeV4 and ends at version 5.
        switch (oldVersion) {
            case 0:
            case 1:
                upgradeV1(db, oldVersion);
            case 2:
                upgradeV2(db, oldVersion);
            case 3:
                upgradeV3(db, oldVersion);
            case 4:
                upgradeV4(db, oldVersion);
            default:
                break;
        }
    }

    /**
     * The Book and ReadDurationRecord tables must already exist, or ALTER TABLE fails.
     */
    private void upgradeV1(SQLiteDatabase db, int oldVersion) {
        // 评书评榜
        BookReviewDBTable.createTable(db);
        // 添加列
        addColumn(db, "Book", "book_status", "INTEGER");
        addColumn(db, "ReadDurationRecord", "effect_time", "INTEGER");
    }

    private void upgradeV2(SQLiteDatabase db, int oldVersion) {
        // 提醒信息
        AlertMsgDao.createTable(db);
    }

    private void upgradeV3(SQLiteDatabase db, int oldVersion) {
        // 书籍的默认测试题id
        addColumn(db, "Book", "default_question_id", "INTEGER");
        // 字体
        FontDao.createTable(db);
        // 分页缓存数量记录
        PageCountDao.createTable(db);
    }

    /**
     * DEFAULT 0 gives existing Account rows 0 rather than null in the new columns.
     */
    private void upgradeV4(SQLiteDatabase db, int oldVersion) {
        // 增加兑换信息
        addColumn(db, "Book", "exchang_info", "TEXT");
        // 使用记录
        UsageRecordDao.createTable(db);

        // 赛奈币
        addColumn(db, "Account", "sanil_coin", "INTEGER DEFAULT 0");
        // 总阅读时长
        addColumn(db, "Account", "total_read_time", "INTEGER DEFAULT 0");
    }

    /**
     * Must yield the same schema as running every upgrade step, since fresh installs skip
     * onUpgrade; each table an upgrade step creates is also created here.
     */
    private void createAllTables(SQLiteDatabase db) {
        // 书籍
        BookDao.createTable(db);
        // 书签
        BookMarkDBTable.createTable(db);
        // 书籍目录
        BookCatalogDao.createTable(db);
        // 用户
        AccountDao.createTable(db);
        // 笔记
        BookNoteTable.createTable(db);
        // 阅读时长
        ReadDurationDao.createTable(db);
        // 阅读剩余时长
        ReadLeftTimeDao.createTable(db);
        // NIM账户
        NimAccountDao.createTable(db);
        // 应用界面状态信息表
        AppStateDao.createTable(db);
        // 缓存
        PageCacheDao.createTable(db);
        // 创建书单
        BookListTable.createTable(db);
        // 书单项
        BookListItemTable.createTable(db);
        // 评书评榜
        BookReviewDBTable.createTable(db);
        // 提醒信息
        AlertMsgDao.createTable(db);
        // 字体
        FontDao.createTable(db);
        // 分页缓存数量记录
        PageCountDao.createTable(db);
        // 使用记录
        UsageRecordDao.createTable(db);
    }

    /**
     * IF EXISTS lets the drop succeed for tables absent from the file, such as BookAuthor, which
     * createAllTables does not create.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "Book"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookMarks"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookCatalog"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookAuthor"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "Account"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookNote"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "ReadDurationRecord"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "ReadLeftTime"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "nim_account"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "AppState"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "PageCache"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookList"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookListItem"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "BookReview"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "AlertMsg"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "Font"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "PageCount"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "UsageRecord"));
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example on a NOT NULL or
     * UNIQUE violation; callers test for -1.
     */
    public synchronized long insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(table, null, values);
    }

    /**
     * INSERT OR REPLACE: a row clashing with a UNIQUE key removes the old row first, which is how
     * UsageRecordDao overwrites a key's value.
     */
    public synchronized long replace(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.replace(table, null, values);
    }

    public synchronized long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    public synchronized long delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                     String orderBy, String limit) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * 添加列
     *
     * @param db         需要操作的数据库对象
     * @param tableName  新增列的表名
     * @param columnName 新增列的列名
     * @param columnType 新增列的类型
     */
    private static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        // For ("Book", "book_status", "INTEGER") this builds "ALTER TABLE Book ADD COLUMN
        // book_status INTEGER"; SQLite errors if the column already exists, so each column is
        // added in one upgrade step only.
        StringBuffer buf = new StringBuffer();
        buf.append("ALTER TABLE").append(' ').append(tableName).append(' ').append("ADD COLUMN").
                append(' ').append(columnName).append(' ').append(columnType);
        db.execSQL(buf.toString());
    }
}
