/*
 * Reads and writes the layout of the table-operation menu. load merges the static default list
 * into the database, the two query methods read each area sorted by orderId, and the save methods
 * write an area back in list order. Areas are told apart by the selected column: 1 for the
 * frequent area, 0 for the rest. Rows whose visible is not 1 are never returned. load closes the
 * helper at the end, and later calls reopen the database.
 */
package cn.com.pelribex.canyin7.dragrid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 台位操作菜单项：items 是程序给出的默认项，load 把它们合入数据库，保留用户已调整的排列
 */
public class DragDataManager {
	/**
	 * Static and shared by every instance; it must be filled before load runs, or load writes
	 * nothing.
	 */
	public static List<DragItem> items = new ArrayList<DragItem>();
	private DatabaseHelper helper;

	private DragDataManager(DatabaseHelper helper) {
		this.helper = helper;
	}

	/**
	 * Both factories build a fresh manager around the given helper; no instance is cached.
	 */
	public static DragDataManager init(DatabaseHelper helper) {
		return new DragDataManager(helper);
	}

	public static DragDataManager getInstance(DatabaseHelper helper) {
		return new DragDataManager(helper);
	}

	/** 常用区的项（selected=1），按排序 */
	public List<DragItem> getUserItems() {
		return query(1);
	}

	/** 其它区的项（selected=0），按排序 */
	public List<DragItem> getOtherItems() {
		return query(0);
	}

	private List<DragItem> query(int selected) {
		List<DragItem> list = new ArrayList<DragItem>();
		Cursor c = helper.getReadableDatabase().rawQuery("select id,name,orderId,selected,visible,newFlag from "
				+ DatabaseHelper.TABLE + " where selected=? and visible=1 order by orderId",
				new String[] { String.valueOf(selected) });
		// The cursor is closed in finally, so a read error does not leave it open.
		try {
			while (c.moveToNext()) {
				list.add(new DragItem(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 去掉新功能标记 */
	public void clearNewFlag(int id) {
		ContentValues values = new ContentValues();
		values.put("newFlag", 0);
		helper.getWritableDatabase().update(DatabaseHelper.TABLE, values, "id=?", new String[] { String.valueOf(id) });
	}

	public void deleteAll() {
		helper.getWritableDatabase().delete(DatabaseHelper.TABLE, null, null);
	}

	public void saveUserItems(List<DragItem> list) {
		save(list, 1);
	}

	public void saveOtherItems(List<DragItem> list) {
		save(list, 0);
	}

	/** 按列表顺序写入排序号 */
	private void save(List<DragItem> list, int selected) {
		// Rows are inserted, not updated. Because id is the primary key, no row is written for an
		// id that already exists. The list's ids are therefore expected to be absent, as they are
		// after deleteAll.
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			DragItem item = list.get(i);
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("name", item.getName());
			// orderId is rebuilt from list position starting at 1, so the third item in the list
			// gets 3 whatever its old value was.
			values.put("orderId", i + 1);
			values.put("selected", selected);
			values.put("visible", item.getVisible());
			values.put("newFlag", item.getNewFlag());
			db.insert(DatabaseHelper.TABLE, null, values);
		}
	}

	/** 新项按默认插入；已有项只更新名称和是否显示 */
	public void load() {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (DragItem item : items) {
			ContentValues values = new ContentValues();
			values.put("name", item.getName());
			values.put("visible", item.getVisible());
			// update returns the number of rows changed. Zero means the id is new, so the full
			// default row is inserted. For an existing id, orderId, selected and newFlag keep the
			// user's values.
			if (db.update(DatabaseHelper.TABLE, values, "id=?", new String[] { String.valueOf(item.getId()) }) == 0) {
				values.put("id", item.getId());
				values.put("orderId", item.getOrderId());
				values.put("selected", item.getSelected());
				values.put("newFlag", item.getNewFlag());
				db.insert(DatabaseHelper.TABLE, null, values);
			}
		}
		helper.close();
	}
}
