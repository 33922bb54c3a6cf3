/*
 * Opens the single-table database TCSLDrag.db at schema version 1 and creates the DragItem table
 * the first time it is opened.
 */
package cn.com.pelribex.canyin7.dragrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存台位操作菜单项排列的数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE = "DragItem";

	public DatabaseHelper(Context context) {
		super(context, "TCSLDrag.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so there is one row per menu item. DragDataManager reads
		// selected, visible and newFlag as integer flags.
		db.execSQL("create table " + TABLE + " (id integer primary key, name text, orderId integer,"
				+ " selected integer, visible integer, newFlag integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
