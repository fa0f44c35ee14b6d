/*
 * Persists accounts that have logged in, in a single SQLite table behind one shared instance. init
 * must run before any other call, since it creates the open helper they all use. saveUser writes a
 * whole UserBean keyed by uId, getUsers returns all rows newest first, and deleteUser removes one
 * by uId.
 */
package com.sollarix.csdk.contro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollarix.csdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存登录过的账号，表 users 的列即 UserBean.USER_COLUMNS。
 */
public class DBHelper {
    private static final String DB_NAME = "ffunc_users.db";
    private static final String TABLE = "users";
    private static volatile DBHelper mInstance;
    private SQLiteOpenHelper mHelper;

    public static synchronized DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper();
        }
        return mInstance;
    }

    public void init(Context ctx) {
        // Uses the application context so the helper does not hold the activity; version 1 with an
        // empty onUpgrade means the schema is only created, never migrated.
        mHelper = new SQLiteOpenHelper(ctx.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uId INTEGER PRIMARY KEY, token TEXT, uName TEXT, pwd TEXT,"
                        + " nickName TEXT, phone TEXT, age INTEGER, imageUrl TEXT, isThird INTEGER,"
                        + " lastLoginTime INTEGER, loginedTime INTEGER, userType INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void destroy() {
        mHelper.close();
    }

    /**
     * 按 uId 插入或覆盖
     */
    public void saveUser(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("uId", user.getUId());
        values.put("token", user.getToken());
        values.put("uName", user.getUName());
        values.put("pwd", user.getPwd());
        values.put("nickName", user.getNickName());
        values.put("phone", user.getPhone());
        values.put("age", user.getAge());
        values.put("imageUrl", user.getImageUrl());
        // The boolean is stored as 1 or 0, which getUsers turns back with == 1.
        values.put("isThird", user.isThird());
        values.put("lastLoginTime", user.getLastLoginTime());
        values.put("loginedTime", user.getLoginedTime());
        values.put("userType", user.getUserType());
        // CONFLICT_REPLACE on the uId primary key makes this an upsert: saving uId 42 again
        // replaces its row, so a re-login updates token and lastLoginTime without a duplicate.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 最近登录的在前；列下标按 USER_COLUMNS 的顺序
     */
    public List<UserBean> getUsers() {
        List<UserBean> users = new ArrayList<>();
        // Values are read by position, so the order of USER_COLUMNS must match indices 0 to 11
        // below; ordering by lastLoginTime DESC puts the most recent account at index 0, which
        // LoginController uses for auto login.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, UserBean.USER_COLUMNS, null, null, null, null, "lastLoginTime DESC");
        while (c.moveToNext()) {
            UserBean user = new UserBean();
            user.setUId(c.getLong(0));
            user.setToken(c.getString(1));
            user.setUName(c.getString(2));
            user.setPwd(c.getString(3));
            user.setNickName(c.getString(4));
            user.setPhone(c.getString(5));
            user.setAge(c.getInt(6));
            user.setImageUrl(c.getString(7));
            user.setThird(c.getInt(8) == 1);
            user.setLastLoginTime(c.getLong(9));
            user.setLoginedTime(c.getInt(10));
            user.setUserType(c.getInt(11));
            users.add(user);
        }
        c.close();
        return users;
    }

    public void deleteUser(long uId) {
        // Deleting a uId that has no row changes nothing.
        mHelper.getWritableDatabase().delete(TABLE, "uId = ?", new String[]{String.valueOf(uId)});
    }
}
