package qs921.deepsea.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存登录过的账号：user(name, pwd, time, restime, logincount, realname)
 * time: 保存/登录时间(毫秒)；restime: 绑定提示的时间；logincount: -1 表示不再提示；
 * realname: -99 表示已实名
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "deepsea_user.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists user(name varchar(64), pwd varchar(64), time varchar(32), "
                + "restime varchar(32), logincount integer default 0, realname varchar(16))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 执行一条SQL语句
     */
    public void excuteSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql);
        } finally {
            close();
        }
    }
}
