/*
 * Opens the local SQLite file of accounts that have logged in and creates the user table on first
 * open. It also offers a salted password hash and a one-statement executor that opens a writable
 * database and closes the helper afterwards.
 */
package qs921.deepsea.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 本地保存登录过的账号：user(name, pwd, time, restime, logincount, realname)
 * pwd: 不存明文，存hashPwd的结果
 * time: 保存/登录时间(毫秒)；restime: 绑定提示的时间；logincount: -1 表示不再提示；
 * realname: -99 表示已实名
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "deepsea_user.db";
    /**
     * Raising the version would call onUpgrade, which changes nothing.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes a repeat harmless; logincount becomes 0 when an insert leaves it
        // out.
        db.execSQL("create table if not exists user(name varchar(64), pwd varchar(64), time varchar(32), "
                + "restime varchar(32), logincount integer default 0, realname varchar(16))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 密码的加盐PBKDF2哈希："盐:哈希"（十六进制），每次用新的随机盐
     */
    public static String hashPwd(String pwd) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Uses 10000 iterations and a 128-bit output; String.valueOf turns a null pwd into the
            // text "null" before hashing.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(String.valueOf(pwd).toCharArray(), salt, 10000, 128)).getEncoded();
            // %032x pads both salt and hash to 32 hex digits, so leading zero bytes are kept.
            return String.format("%032x:%032x", new BigInteger(1, salt), new BigInteger(1, hash));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 执行一条SQL语句
     */
    public void excuteSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql);
        } finally {
            // Closes the helper's database, so each call opens it anew.
            close();
        }
    }
}
