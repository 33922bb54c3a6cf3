/*
 * Built on MatrixCursor with an empty column array, so moveToNext is false at once and read loops
 * end without work.
 */
package cn.com.pelribex.canyin7.database;

import android.database.MatrixCursor;

/**
 * 没有列也没有行的游标，查询出错时由 DatabaseHelper.query 返回
 */
public class EmptyCursor extends MatrixCursor {
    public EmptyCursor() {
        super(new String[0]);
    }
}
