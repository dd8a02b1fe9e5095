/*
 * Caches book lists per account in the BookList table, one row per list_id. Each row flattens a
 * BLWrapper: the BLEntity fields, the creator's SimpleUser fields, the wrapper's order, and an
 * owner code derived from a VisibilityScope by toOwnerCode. Reads filter by account and optionally
 * by owner code, then rebuild wrappers with readBookList. Writes go either in bulk through
 * addBookLists, or one list at a time through saveBookList. addBookLists runs INSERT OR IGNORE
 * inside one transaction. saveBookList tries updateBookList first and inserts only when that
 * returns false.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.SimpleUser;
import com.netease.snailread.enumeration.VisibilityScope;

import java.util.ArrayList;
import java.util.List;

public class BookListTable {
    /**
     * Projection shared by the read methods; readBookList maps all of these except account_name
     * and owner, and updateBookList uses the query only to test whether a row exists.
     */
    static String[] BookListColumns = new String[]{
            "account_name",
            "list_id",
            "name",
            "cover",
            "desc",
            "privacy",
            "item_count",
            "sub_count",
            "create_time",
            "update_time",
            "creator_id",
            "creator_name",
            "creator_auth",
            "owner",
            "list_order",
            "list_type",
            "modifiable"
    };

    /**
     * The UNIQUE constraint is on list_id alone, not on (account_name, list_id), so a list_id
     * already stored for one account cannot be inserted again under another.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookList").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("list_id").append(" INTEGER NOT NULL,")
                .append("name").append(" TEXT,")
                .append("cover").append(" TEXT,")
                .append("desc").append(" TEXT,")
                .append("privacy").append(" INTEGER,")
                .append("item_count").append(" INTEGER,")
                .append("sub_count").append(" INTEGER,")
                .append("create_time").append(" INTEGER,")
                .append("update_time").append(" INTEGER,")
                .append("creator_id").append(" TEXT,")
                .append("creator_name").append(" TEXT,")
                .append("creator_auth").append(" INTEGER,")
                .append("owner").append(" INTEGER,")
                .append("list_order").append(" INTEGER,")
                .append("list_type").append(" INTEGER,")
                .append("modifiable").append(" INTEGER,")
                .append(" UNIQUE (").append("list_id").append(" )")
                .append(" ) ");

        db.execSQL(sql.toString());
    }

    /**
     * Returns lists newest first by create_time, or null for an empty account or when nothing
     * matches.
     */
    public static List<BLWrapper> getBookLists(String accountName, VisibilityScope ownerScope) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? ");

        String[] selectionArg = new String[]{accountName};
        // ALL applies no owner filter; for example OWNER gives "account_name = ? and owner = ? "
        // with arguments {accountName, "1"}.
        if (ownerScope != VisibilityScope.ALL) {
            selection.append("and ").append("owner").append(" = ? ");
            selectionArg = new String[]{accountName, String.valueOf(toOwnerCode(ownerScope))};
        }

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookList", BookListColumns,
                    selection.toString(), selectionArg,
                    "create_time DESC");
            if (cursor != null && cursor.getCount() > 0) {
                List<BLWrapper> bookLists = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BLWrapper bookList = readBookList(cursor);
                    bookLists.add(bookList);
                }
                return bookLists;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns only lists stored with owner code 1 and a positive list_type, in whatever order the
     * database yields since no sort is given.
     */
    public static List<BLWrapper> getOwnedBookLists(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? and ")
                .append("list_type").append(" > 0 and ")
                .append("owner").append(" = ? ");

        String[] selectionArg = new String[]{accountName, String.valueOf(toOwnerCode(VisibilityScope.OWNER))};


        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookList", BookListColumns, selection.toString(), selectionArg, null);
            if (cursor != null && cursor.getCount() > 0) {
                List<BLWrapper> bookLists = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BLWrapper bookList = readBookList(cursor);
                    bookLists.add(bookList);
                }
                return bookLists;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Because list_id is unique, a list already present is left untouched rather than refreshed;
     * saveBookList is the path that overwrites an existing row.
     */
    public static boolean addBookLists(List<BLWrapper> bookLists, String accountName, VisibilityScope ownerScope) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT OR IGNORE INTO ").append("BookList").append(" (")
                .append("list_id").append(",")
                .append("name").append(",")
                .append("cover").append(",")
                .append("desc").append(",")
                .append("privacy").append(",")
                .append("item_count").append(",")
                .append("sub_count").append(",")
                .append("create_time").append(",")
                .append("update_time").append(",")
                .append("creator_id").append(",")
                .append("creator_name").append(",")
                .append("creator_auth").append(",")
                .append("owner").append(",")
                .append("list_order").append(",")
                .append("list_type").append(",")
                .append("modifiable").append(",")
                .append("account_name").append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?")
                .append(");");

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            db.beginTransaction();

            // Inserted from the last entry to the first
            for (int i = (bookLists != null ? bookLists.size() : 0) - 1; i >= 0; i--) {
                // A null wrapper element throws here; the catch turns that into false and the
                // batch is rolled back.
                BLWrapper bookListWrapper = bookLists.get(i);
                BLEntity bookList = bookListWrapper.getBookList();
                if (bookList == null) {
                    continue;
                }

                statement.bindLong(1, bookList.getBookListId());

                bindNullableString(statement, 2, bookList.getName());
                bindNullableString(statement, 3, bookList.getCoverUrl());
                bindNullableString(statement, 4, bookList.getDescription());

                statement.bindLong(5, bookList.isPrivacy() ? 1 : 0);
                statement.bindLong(6, bookList.getItemCount());
                statement.bindLong(7, bookList.getSubscribeCount());
                statement.bindLong(8, bookList.getCreateTime());
                statement.bindLong(9, bookList.getUpdateTime());

                SimpleUser userWrapper = bookListWrapper.getCreator();
                // A missing creator is stored as id 0, NULL name and auth 0, so readBookList later
                // rebuilds a non-null SimpleUser with those values.
                statement.bindLong(10, userWrapper != null ? userWrapper.getUserId() : 0L);
                bindNullableString(statement, 11, userWrapper != null ? userWrapper.getNickName() : null);
                statement.bindLong(12, userWrapper != null && userWrapper.isAuthUser() ? 1 : 0);
                // Every row of the batch gets the same owner code, taken from the ownerScope
                // argument.
                statement.bindLong(13, toOwnerCode(ownerScope));
                statement.bindLong(14, bookListWrapper.getOrder());
                statement.bindLong(15, bookList.getType());
                statement.bindLong(16, bookList.isModifiable() ? 1 : 0);

                bindNullableString(statement, 17, accountName);
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("BookListDBTable", "addBookReviewList exception");
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
        return true;
    }

    /**
     * Upsert: true if an existing row was updated, otherwise the result of the insert.
     * updateBookList also returns false when it throws, and in that case an insert is attempted
     * too. A null wrapper or BLEntity returns false.
     */
    public static boolean saveBookList(BLWrapper bookListWrapper, String accountName, VisibilityScope ownerScope) {
        if (bookListWrapper != null && bookListWrapper.getBookList() != null) {
            if (!updateBookList(bookListWrapper, accountName, ownerScope)) {
                ContentValues values = buildContentValues(bookListWrapper, ownerScope);
                try {
                    if (values != null) {
                        // buildContentValues never sets account_name, so the insert adds it here;
                        // an update leaves the stored account unchanged.
                        values.put("account_name", accountName);
                        return DatabaseHelper.getInstance().insert("BookList", values) != -1L;
                    }
                } catch (Exception e) {
                    Logger.error("BookListDBTable", "addBookReview exception");
                    return false;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    public static boolean updateBookList(BLWrapper bookListWrapper, String accountName, VisibilityScope ownerScope) {
        if (bookListWrapper != null && bookListWrapper.getBookList() != null) {
            StringBuffer where = new StringBuffer(20);
            where.append("account_name").append(" = ? and ");
            where.append("list_id").append(" = ? ");

            String[] whereArg = new String[]{accountName, String.valueOf(bookListWrapper.getBookList().getBookListId())};
            try {
                // The query serves only as an existence check for this account and list id; its
                // rows are not read.
                Cursor cursor = DatabaseHelper.getInstance().query("BookList", BookListColumns, where.toString(), whereArg, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        ContentValues values = buildContentValues(bookListWrapper, ownerScope);
                        // All columns from buildContentValues are rewritten, including owner, so
                        // saving with a different scope changes which scope filter finds the list.
                        return DatabaseHelper.getInstance().update("BookList", values, where.toString(), whereArg) != -1L;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Logger.error("BookListDBTable", "updateBookReview exception");
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true even when no row matched, since the delete count is ignored.
     */
    public static boolean removeBookListById(long bookListId, String accountName) {
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ");
        where.append("list_id").append(" = ? ");

        String[] whereArg = new String[]{accountName, String.valueOf(bookListId)};
        try {
            DatabaseHelper.getInstance().delete("BookList", where.toString(), whereArg);
            return true;
        } catch (Exception e) {
            Logger.error("BookListDBTable", "removeBookReviewById exception");
            return false;
        }
    }

    /**
     * With ALL every list of the account is deleted, whatever its owner code; otherwise only rows
     * with the matching code.
     */
    public static boolean clearBookLists(String accountName, VisibilityScope ownerScope) {
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] whereArg = new String[]{accountName};

        if (ownerScope != VisibilityScope.ALL) {
            where.append("and ").append("owner").append(" = ? ");
            whereArg = new String[]{accountName, String.valueOf(toOwnerCode(ownerScope))};
        }

        try {
            DatabaseHelper.getInstance().delete("BookList", where.toString(), whereArg);
            return true;
        } catch (Exception e) {
            Logger.error("BookListDBTable", "clearBookList exception");
            return false;
        }
    }

    /**
     * The returned wrapper always has a non-null creator and BLEntity, built column by column by
     * name.
     */
    private static BLWrapper readBookList(Cursor cursor) {
        BLWrapper bookListWrapper = new BLWrapper();

        SimpleUser userWrapper = new SimpleUser();
        userWrapper.setUserId(cursor.getLong(cursor.getColumnIndex("creator_id")));
        // Flags are stored as 0 or 1; any stored value other than 1 reads back as false.
        userWrapper.setAuthUser(cursor.getInt(cursor.getColumnIndex("creator_auth")) == 1);
        userWrapper.setNickName(cursor.getString(cursor.getColumnIndex("creator_name")));
        bookListWrapper.setCreator(userWrapper);

        BLEntity bookList = new BLEntity();
        bookList.setBookListId(cursor.getLong(cursor.getColumnIndex("list_id")));
        bookList.setName(cursor.getString(cursor.getColumnIndex("name")));
        bookList.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover")));
        bookList.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
        bookList.setPrivacy(cursor.getInt(cursor.getColumnIndex("privacy")) == 1);
        bookList.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        bookList.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        bookList.setItemCount(cursor.getInt(cursor.getColumnIndex("item_count")));
        bookList.setSubscribeCount(cursor.getInt(cursor.getColumnIndex("sub_count")));
        bookList.setType(cursor.getInt(cursor.getColumnIndex("list_type")));
        bookList.setModifiable(cursor.getInt(cursor.getColumnIndex("modifiable")) == 1);
        bookListWrapper.setBookList(bookList);

        bookListWrapper.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
        return bookListWrapper;
    }

    /**
     * A null creator leaves the creator columns out, so an update keeps their previous values and
     * an insert leaves them NULL. Likewise a null BLEntity leaves list_id and the list fields out.
     */
    private static ContentValues buildContentValues(BLWrapper bookListWrapper, VisibilityScope ownerScope) {
        if (bookListWrapper == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        SimpleUser userWrapper = bookListWrapper.getCreator();
        if (userWrapper != null) {
            values.put("creator_id", userWrapper.getUserId());
            values.put("creator_name", userWrapper.getNickName());
            values.put("creator_auth", userWrapper.isAuthUser() ? 1 : 0);
        }

        BLEntity bookList = bookListWrapper.getBookList();
        if (bookList != null) {
            values.put("cover", bookList.getCoverUrl());
            values.put("name", bookList.getName());
            values.put("desc", bookList.getDescription());
            values.put("item_count", bookList.getItemCount());
            values.put("sub_count", bookList.getSubscribeCount());
            values.put("privacy", bookList.isPrivacy() ? 1 : 0);
            values.put("create_time", bookList.getCreateTime());
            values.put("update_time", bookList.getUpdateTime());
            values.put("list_id", bookList.getBookListId());
            values.put("list_type", bookList.getType());
            values.put("modifiable", bookList.isModifiable() ? 1 : 0);
        }

        values.put("list_order", bookListWrapper.getOrder());
        // ALL, and any scope other than OWNER or OTHER, maps to owner code 0.
        values.put("owner", toOwnerCode(ownerScope));
        return values;
    }

    // Value stored in the "owner" column: 1 for own lists, -1 for others, 0 otherwise
    private static int toOwnerCode(VisibilityScope ownerScope) {
        // Switching on a null ownerScope throws NullPointerException, so every caller must pass a
        // non-null scope.
        switch (ownerScope) {
            case OWNER:
                return 1;
            case OTHER:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Binds SQL NULL for a null string, since bindString does not accept null.
     */
    private static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
