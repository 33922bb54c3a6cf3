/*
 * Opens database files by name through SQLiteOpenHelper, at version 1 by default, with empty
 * onCreate and onUpgrade, so it creates no schema. query turns any failure into an EmptyCursor.
 * Both batch methods run a list of statements in one transaction: executeSqlBatch rolls back and
 * rethrows, while executeSqlBatchQuietly rolls back on SQLException and returns false.
 */
package cn.com.pelribex.canyin7.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name) {
        this(context, name, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 执行自定义查询语句
     *
     * @param sql  查询语句
     * @param args 参数
     * @return cursor
     */
    public Cursor query(String sql, String[] args) {
        Cursor c;
        try {
            // Any exception, such as a missing table, is printed and replaced by an EmptyCursor,
            // so callers can loop on moveToNext without a null check; the caller still closes the
            // cursor.
            c = this.getReadableDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            c = new EmptyCursor();
        }
        return c;
    }

    /**
     * 批量执行非查询、非事件操作(先验数据库操作语句的准确性)
     *
     * @param list 要批量执行的操作集合
     * @return 执行结果状态
     */
    public boolean executeSqlBatch(ArrayList list) {
        // Each element's toString() is executed as SQL. On failure the transaction ends without
        // being marked successful, so it rolls back, and the exception is wrapped in a
        // RuntimeException. Any normal return is true, including for an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // 开始一个事件
            db.beginTransaction();
            // 向表中添加数据
            for (int i = 0; i < list.size(); i++) {
                db.execSQL(list.get(i).toString());
            }
            // 设置事件将完成标志
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 结束事件
            db.endTransaction();
            throw new RuntimeException(e);
        }
        // 结束事件
        db.endTransaction();
        return true;
    }

    /**
     * 批量执行非查询、非事件操作
     *
     * @param list 要批量执行的操作集合
     * @return 执行结果状态
     */
    public boolean executeSqlBatchQuietly(ArrayList list) {
        // Only SQLException is caught and turned into false; other exceptions propagate after
        // finally ends the transaction, and in every case the rollback happens unless
        // setTransactionSuccessful was reached.
        boolean isExcuteSuccess = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // 开始一个事件
            db.beginTransaction();
            // 向表中添加数据
            for (int i = 0; i < list.size(); i++) {
                db.execSQL(list.get(i).toString());
            }
            // 设置事件将完成标志
            db.setTransactionSuccessful();
            isExcuteSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // 结束事件
            db.endTransaction();
        }
        return isExcuteSuccess;
    }
}
