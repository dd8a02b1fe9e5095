/*
 * Persists accounts in a nim_account table keyed by the account uuid, with the user info kept as a
 * JSON string. insertAccount serializes through toJson, and fromCursor parses that string back
 * into a UserInfo.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NimAccountDao {

    static String[] columns = {"user_info"};

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(50);
        // ON CONFLICT REPLACE on the text primary key makes an insert with a uuid that is already
        // stored replace the old row instead of failing, so insertAccount also acts as an update.
        sb.append("CREATE TABLE ").append("nim_account").append(" ( ")
                .append(BaseColumns._ID).append(" TEXT PRIMARY KEY ON CONFLICT REPLACE,")
                .append("user_info").append(" TEXT")
                .append(" )");
        db.execSQL(sb.toString());
    }

    public static boolean insertAccount(Account account) {
        ContentValues cv = new ContentValues();
        cv.put(BaseColumns._ID, account.getUuid());
        UserInfo userInfo = account.getUserInfo();
        // An account without user info is not written at all, and false is reported.
        if (userInfo == null) {
            return false;
        }
        cv.put("user_info", userInfo.toJson().toString());
        return -1 != DatabaseHelper.getInstance().insert("nim_account", cv);
    }

    /**
     * Never returns null: an empty list when there are no rows or the cursor is null, and when an
     * exception stops the loop, the accounts read before it are kept.
     */
    public static List<Account> queryAll() {
        List<Account> result = new ArrayList<Account>();
        // A null projection fetches every column, which gives fromCursor both _ID and user_info.
        Cursor cursor = DatabaseHelper.getInstance().query("nim_account", null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Account account = fromCursor(cursor);
                        if (account != null) {
                            result.add(account);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;

    }

    private static Account fromCursor(Cursor cursor) {
        String uuid = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
        String userInfoString = cursor.getString(cursor.getColumnIndex("user_info"));
        UserInfo userInfo = null;
        JSONObject userInfoJson = null;
        try {
            userInfoJson = new JSONObject(userInfoString);
            userInfo = new UserInfo(userInfoJson);
        } catch (JSONException e) {
            // A malformed JSON string is logged and the account is still built with a null
            // UserInfo, so such rows still show up in queryAll.
            e.printStackTrace();
        }
        return new Account(uuid, userInfo);
    }


}
