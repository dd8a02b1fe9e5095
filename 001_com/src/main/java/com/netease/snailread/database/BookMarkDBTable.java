/*
 * Stores bookmarks for each account in a SQLite table named BookMarks and reads them back as
 * BookMark objects. columnNames is the shared schema: createTable, the inserts, the updates and
 * queryBookMarks address columns through its indexes, and queryBookMarks reads values by position
 * in that order, so reordering the array breaks every reader. Rows are grouped by account_name and
 * book_id, and the action column marks state: updateBookMarkAction sets it to 2,
 * getDeletedBookMarks and getAddedBookMarks select 2 and 1, and getActiveBookMarks excludes 2 and
 * 3. Each of the three batch writers runs in one transaction, so a failing row rolls back the
 * whole batch.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.snailread.book.model.BookMark;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签表操作
 */
public class BookMarkDBTable {

	// 表定义
	static String columnNames[] = { "id", "account_name", "book_id",
			"bookmark_text", "chapterid", "chapterindex", "paragraph", "word",
			"percentage", "creation_time", "modification_time",
			"bookmark_remark", "action", "service_id", "client_id", "action_time" };

	/**
	 * Builds the CREATE TABLE statement from columnNames. id is an autoincrement key, and
	 * UNIQUE(id) with ON CONFLICT REPLACE makes an insert that carries an existing id replace that
	 * row instead of failing. account_name, book_id, chapterid, client_id and the numeric position
	 * columns are NOT NULL, so inserts must supply them.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer(50);
				sb.append(" CREATE TABLE ")
				.append("BookMarks")
				.append(" ( ")
				.append(columnNames[0])
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(columnNames[1])
				.append(" TEXT NOT NULL,")
				.append(columnNames[2])
				.append(" TEXT NOT NULL,")
				.append(columnNames[3])
				.append(" TEXT,")
				.append(columnNames[4])
				.append(" TEXT NOT NULL,")
				.append(columnNames[5])
				.append(" INTEGER NOT NULL,")
				.append(columnNames[6])
				.append(" INTEGER NOT NULL,")
				.append(columnNames[7])
				.append(" INTEGER NOT NULL,")
				.append(columnNames[8])
				.append(" FLOAT NOT NULL,")
				.append(columnNames[9])
				.append(" INTEGER NOT NULL,")
				.append(columnNames[10])
				.append(" INTEGER,")
				.append(columnNames[11])
				.append(" TEXT,")
				.append(columnNames[12])
				.append(" INTEGER,")
                .append(columnNames[13])
                .append(" INTEGER,")
                .append(columnNames[14])
                .append(" TEXT NOT NULL,")
                .append(columnNames[15])
                .append(" INTEGER,").append(" UNIQUE (").append(columnNames[0])
                .append(" ) ON CONFLICT REPLACE ) ");

        db.execSQL(sb.toString());
	}
    /**
     * 添加一个书签数据
     */
    public static boolean addBookMark(String accountName, String ebookid, BookMark bookmark) {
        if (TextUtils.isEmpty(accountName) || bookmark == null || TextUtils.isEmpty(ebookid)) {
            return false;
        }

        // The id column is never put, so SQLite assigns the next autoincrement value and the
        // bookmark's own id field is ignored here.
        ContentValues values = new ContentValues();
        values.put(BookMarkDBTable.columnNames[2], ebookid);
        values.put(BookMarkDBTable.columnNames[1], accountName);
        values.put(BookMarkDBTable.columnNames[3], bookmark.text);
        values.put(BookMarkDBTable.columnNames[4], bookmark.chapterId);
        values.put(BookMarkDBTable.columnNames[5], bookmark.chapterIndex);
        values.put(BookMarkDBTable.columnNames[6], bookmark.paragraph);
        values.put(BookMarkDBTable.columnNames[7], bookmark.word);
        values.put(BookMarkDBTable.columnNames[8], bookmark.percentage);
        values.put(BookMarkDBTable.columnNames[9], bookmark.creationTime);
        values.put(BookMarkDBTable.columnNames[10], bookmark.modificationTime);
        values.put(BookMarkDBTable.columnNames[11], bookmark.remark);
        values.put(BookMarkDBTable.columnNames[12], bookmark.action);
        values.put(BookMarkDBTable.columnNames[13], bookmark.serviceId);
        values.put(BookMarkDBTable.columnNames[14], bookmark.clientId);
        values.put(BookMarkDBTable.columnNames[15], bookmark.actionTime);
        try {
            // Any result other than -1 counts as success; an exception from the helper is printed
            // and also reported as false.
            long result = DatabaseHelper.getInstance().insert("BookMarks", values);
            if (result != -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 添加书签
     */
    public static boolean addBookMarks(String accountName, String ebookid, List<BookMark> bookmarks) {
        // A null or empty list returns false, the same value a database failure returns.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookid) || bookmarks == null || bookmarks.size() == 0) {
            return false;
        }

        //insert or replace
        StringBuilder sb = new StringBuilder();
        // INSERT OR REPLACE with id left out, so each row gets a new id; placeholder n binds
        // columnNames[n] for n from 1 to 15.
        sb.append(" INSERT OR REPLACE INTO ").append("BookMarks");
        sb.append(" (");
		sb.append(columnNames[1]).append(",");
		sb.append(columnNames[2]).append(",");
		sb.append(columnNames[3]).append(",");
		sb.append(columnNames[4]).append(",");
		sb.append(columnNames[5]).append(",");
		sb.append(columnNames[6]).append(",");
		sb.append(columnNames[7]).append(",");
		sb.append(columnNames[8]).append(",");
		sb.append(columnNames[9]).append(",");
		sb.append(columnNames[10]).append(",");
		sb.append(columnNames[11]).append(",");
		sb.append(columnNames[12]).append(",");
        sb.append(columnNames[13]).append(",");
        sb.append(columnNames[14]).append(",");
        sb.append(columnNames[15]);
		sb.append(")");
		sb.append(" VALUES(");
		// Three groups of five give the fifteen placeholders; the count must match the fifteen
		// columns listed above or compiling the statement fails.
		sb.append("?,").append("?,").append("?,").append("?,").append("?,");
		sb.append("?,").append("?,").append("?,").append("?,").append("?,");
        sb.append("?,").append("?,").append("?,").append("?,").append("?");
		sb.append(");");

        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        // The statement is compiled once and reused for every bookmark; each pass rebinds all
        // fifteen parameters, so no value carries over from the previous row.
        SQLiteStatement stmt = database.compileStatement(sb.toString());
        try {
            database.beginTransaction();
            for (BookMark bookMark : bookmarks) {
                // Strings go through bindStringOrNull so that a null text, chapter id, remark or
                // client id is bound as SQL NULL.
                bindStringOrNull(stmt, 1, accountName);
                bindStringOrNull(stmt, 2, ebookid);
                bindStringOrNull(stmt, 3, bookMark.text);
                bindStringOrNull(stmt, 4, bookMark.chapterId);

                stmt.bindLong(5, bookMark.chapterIndex);
                stmt.bindLong(6, bookMark.paragraph);
                stmt.bindLong(7, bookMark.word);

                // percentage is bound as a double although the column is declared FLOAT; SQLite
                // stores both as REAL.
                stmt.bindDouble(8, bookMark.percentage);
                stmt.bindLong(9, bookMark.creationTime);
                stmt.bindLong(10, bookMark.modificationTime);

                bindStringOrNull(stmt, 11, bookMark.remark);
                stmt.bindLong(12, bookMark.action);
                stmt.bindLong(13, bookMark.serviceId);
                bindStringOrNull(stmt, 14, bookMark.clientId);
                stmt.bindLong(15, bookMark.actionTime);

                stmt.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The transaction is marked successful only if every row executed. On an exception
            // all inserts roll back and the method returns false.
            if (stmt != null) {
                stmt.close();
            }
            database.endTransaction();
        }

        return true;
    }
    /**
     * 更新service_id、action_time和action
     */
    public static boolean updateBookMarks(String accountName, String ebookid, List<BookMark> bookmarks) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookid) || bookmarks == null || bookmarks.size() == 0) {
            return false;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        SQLiteStatement stmt = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Only action, action_time and service_id change. A row is matched by account, book
            // and local id, so a bookmark whose id matches no row updates nothing and the method
            // still returns true.
            sb.append(" UPDATE ").append("BookMarks");
            sb.append(" SET");
            sb.append(" ").append(columnNames[12]).append("=?,");
            sb.append(" ").append(columnNames[15]).append("=?,");
            sb.append(" ").append(columnNames[13]).append("=?");
            sb.append(" WHERE");
            sb.append(" ").append(columnNames[1]).append("=? AND");
            sb.append(" ").append(columnNames[2]).append("=? AND");
            sb.append(" ").append(columnNames[0]).append("=? ");
            stmt = database.compileStatement(sb.toString());

            database.beginTransaction();
            for (BookMark bookMark : bookmarks) {
                // Parameter numbers follow the SET clause order (action, action_time, service_id),
                // not the columnNames index order, and then the three WHERE values.
                stmt.bindLong(1, bookMark.action);
                stmt.bindLong(2, bookMark.actionTime);
                stmt.bindLong(3, bookMark.serviceId);
                bindStringOrNull(stmt, 4, accountName);
                bindStringOrNull(stmt, 5, ebookid);

                stmt.bindLong(6, bookMark.id);
                stmt.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception returns false, and the finally block rolls back every update made
            // before it.
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            database.endTransaction();
        }

        return true;
    }

    /**
     * 根据client id更新状态
     */
    public static boolean updateBookMarkAction(String accountName, String ebookId, List<BookMark> bookMarks) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookId) || bookMarks == null || bookMarks.size() == 0) {
            return false;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        SQLiteStatement stmt = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Matches rows by client_id instead of local id and sets action to 2 for each, the
            // value getDeletedBookMarks selects and deleteBookMarks and getActiveBookMarks leave
            // out.
            sb.append(" UPDATE ").append("BookMarks");
            sb.append(" SET");
            sb.append(" ").append(columnNames[12]).append("=?");
            sb.append(" WHERE");
            sb.append(" ").append(columnNames[1]).append("=? AND");
            sb.append(" ").append(columnNames[2]).append("=? AND");
            sb.append(" ").append(columnNames[14]).append("=? ");
            stmt = database.compileStatement(sb.toString());

            database.beginTransaction();
            for (BookMark bookMark : bookMarks) {
                // The constant 2 is rebound on each pass with the three WHERE values; a client id
                // with no matching row changes nothing.
                stmt.bindLong(1, 2L);
                bindStringOrNull(stmt, 2, accountName);
                bindStringOrNull(stmt, 3, ebookId);
                bindStringOrNull(stmt, 4, bookMark.clientId);
                stmt.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            database.endTransaction();
        }

        return true;
    }

    /**
     * Deletes an account's bookmarks whose client_id appears in a comma-separated list. For a,'b'
     * the clause becomes account_name = ? and client_id in ( ?,? ) with args {accountName, a, b}.
     * A null list, or one with only commas and spaces, returns false without a query.
     */
    public static boolean deleteBookMarksByClient(String accountName, String clientIds) {
        List<String> ids = splitClientIds(clientIds);
        if (ids.isEmpty()) {
            return false;
        }
        StringBuilder s = new StringBuilder();
        s.append(columnNames[1]).append(" = ? and ");
        s.append(columnNames[14]).append(" in ( ");
        for (int i = 0; i < ids.size(); i++) {
            s.append(i == 0 ? "?" : ",?");
        }
        s.append(" )");

        // args[0] pairs with the account placeholder and args[1..n] with the IN placeholders, in
        // the order splitClientIds returned them.
        String[] args = new String[ids.size() + 1];
        args[0] = accountName;
        for (int i = 0; i < ids.size(); i++) {
            args[i + 1] = ids.get(i);
        }
		try {
			long result = DatabaseHelper.getInstance().delete("BookMarks", s.toString(), args);
			// Success is any result from the helper other than -1.
			return (result != -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    /**
     * 删除书签数据
     */
    public static boolean deleteBookMarks(String accountName, String ebookid) {
        // Removes an account's bookmarks for one book except rows whose action is 2; those rows
        // stay and getDeletedBookMarks still returns them. The 2 is written into the SQL text, not
        // bound.
        StringBuilder s = new StringBuilder();
		s.append(columnNames[1]).append(" = ? AND ");
		s.append(columnNames[2]).append(" = ? AND ");
		s.append(columnNames[12]).append(" <> ").append(2);

        String[] args = new String[] {accountName, ebookid};
		try {
			long result = DatabaseHelper.getInstance().delete("BookMarks", s.toString(), args);
			return (result != -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    /**
     * 获取当前有效的书签
     */
    public static BookMark[] getActiveBookMarks(String accountName, String ebookid) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookid)) {
            return null;
        }

        // Keeps rows whose action is neither 2 nor 3. A NULL action makes both <> tests NULL in
        // SQL, so such rows are excluded too.
        StringBuffer s = new StringBuffer(20);
		s.append(columnNames[1]).append(" = ? and ");
		s.append(columnNames[12]).append(" <> ").append(2).append(" AND ");
		s.append(columnNames[12]).append(" <> ").append(3);

		String[] args = new String[] { accountName };
		// After the guard above, ebookid is non-empty, so this branch always runs and the query
		// always filters by book.
		if (ebookid != null && ebookid.length() > 0) {
			s.append(" AND ");
			s.append(columnNames[2]).append(" = ? ");
			
			args = new String[] { accountName, ebookid};
		}

        // Sorted by chapter index, then by percentage within a chapter.
        return queryBookMarks(s.toString(), args, "chapterindex ASC,percentage ASC");
    }

	/**
	 * Returns an account's rows for one book whose action is exactly 2, in no set order; null when
	 * an argument is empty or no row matches.
	 */
	public static BookMark[] getDeletedBookMarks(String accountName, String ebookid) {
		if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookid)) {
			return null;
		}

		StringBuffer s = new StringBuffer(20);
		s.append(columnNames[1]).append(" = ? and ");
		s.append(columnNames[12]).append(" = ").append(2);

		String[] args = new String[] { accountName };
		if (ebookid != null && ebookid.length() > 0) {
			s.append(" AND ");
			s.append(columnNames[2]).append(" = ? ");

			args = new String[] { accountName, ebookid };
		}

		return queryBookMarks(s.toString(), args, null);
	}

    /**
     * Same as getDeletedBookMarks but selects rows whose action is exactly 1.
     */
    public static BookMark[] getAddedBookMarks(String accountName, String ebookid) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(ebookid)) {
            return null;
        }

        StringBuffer s = new StringBuffer(20);
		s.append(columnNames[1]).append(" = ? and ");
		s.append(columnNames[12]).append(" = ").append(1);

		String[] args = new String[] { accountName };
		if (ebookid != null && ebookid.length() > 0) {
			s.append(" AND ");
			s.append(columnNames[2]).append(" = ? ");
			
			args = new String[] { accountName, ebookid};
		}

        return queryBookMarks(s.toString(), args, null);
    }

    /**
     * Runs the query with columnNames as the projection and maps each row by position. Column 0 is
     * id, column 1 (account_name) is skipped, and each later read uses the index of its column in
     * columnNames, ending with action_time at 15. Returns null, not an empty array, when the
     * cursor is null or has no rows, and closes the cursor in every case.
     */
    private static BookMark[] queryBookMarks (String selection, String selectionArgs[], String sortOrder) {
        Cursor cursor = DatabaseHelper.getInstance().query("BookMarks", columnNames, selection, selectionArgs, sortOrder);
        try {
			if (cursor != null && cursor.getCount() > 0) {
			    // The array is sized from getCount and moveToNext visits each row once, so i ends
			    // equal to the array length.
			    BookMark[] list = new BookMark[cursor.getCount()];
			    int i = 0;
			    while (cursor.moveToNext()) {
			        BookMark bookMark = new BookMark();
			        int column = 0;
			        bookMark.id = cursor.getInt(column);
			        // Jumps to index 2 so that account_name is not read into the BookMark.
			        column += 2;//1 is account_name, 2 book_id
			
			        bookMark.bookId = cursor.getString(column);
			        column++;//2
			
			        bookMark.text = cursor.getString(column);
			        column++;//3
			        bookMark.chapterId = cursor.getString(column);
			        column++;//4
			
			        bookMark.chapterIndex = cursor.getInt(column);
			        column++;//5
			        bookMark.paragraph = cursor.getInt(column);
			        column++;//6
			        bookMark.word = cursor.getInt(column);
			        column++;//7
			
			        bookMark.percentage = cursor.getFloat(column);
			        column++;//8
			        bookMark.creationTime = cursor.getLong(column);
			        column++;//9
			        bookMark.modificationTime = cursor.getLong(column);
			        column++;//10
			
			        bookMark.remark = cursor.getString(column);
			        column++;//11
			        bookMark.action = cursor.getInt(column);
			        column++;//12

                    bookMark.serviceId = cursor.getLong(column);
                    column++;//13
                    bookMark.clientId = cursor.getString(column);
                    column++;//14
                    bookMark.actionTime = cursor.getLong(column);

			        list[i] = bookMark;
			        i++;
			    }
			
			    return list;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
        return null;
    }

    /**
     * Splits on commas and skips commas and whitespace between tokens. A token that starts with '
     * or " runs to the matching quote, a doubled quote stands for one literal quote, and an
     * unterminated quote takes the rest of the string; other tokens run to the next comma and are
     * trimmed. For a, 'b''c' ,"d" the result is [a, b'c, d]; null gives an empty list.
     */
    private static List<String> splitClientIds(String clientIds) {
        List<String> ids = new ArrayList<String>();
        if (clientIds == null) {
            return ids;
        }
        int i = 0;
        int n = clientIds.length();
        while (i < n) {
            char c = clientIds.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder sb = new StringBuilder();
            if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    char ch = clientIds.charAt(i++);
                    if (ch == c) {
                        // In 'b''c' the doubled quote appends one ' and reading continues; a
                        // single quote ends the token.
                        if (i < n && clientIds.charAt(i) == c) {
                            sb.append(c);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                // Quoted tokens keep inner spaces and may be empty, as for ''. Text after the
                // closing quote and before a comma starts a new token, so 'a'b gives a and b.
                ids.add(sb.toString());
            } else {
                while (i < n && clientIds.charAt(i) != ',') {
                    sb.append(clientIds.charAt(i++));
                }
                // Trimming drops spaces before the comma; the token cannot end up empty because it
                // starts on a character that is neither a comma nor whitespace.
                ids.add(sb.toString().trim());
            }
        }
        return ids;
    }

    /**
     * SQLiteStatement.bindString rejects null, so null values are bound with bindNull instead.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int position, String value) {
		if (value == null) {
			stmt.bindNull(position);
		} else {
			stmt.bindString(position, value);
		}
	}
}
