package cn.com.pelribex.canyin7.dragrid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 台位操作菜单项：items 是程序给出的默认项，load 把它们合入数据库，保留用户已调整的排列
 */
public class DragDataManager {
	public static List<DragItem> items = new ArrayList<DragItem>();
	private DatabaseHelper helper;

	private DragDataManager(DatabaseHelper helper) {
		this.helper = helper;
	}

	public static DragDataManager init(DatabaseHelper helper) {
		return new DragDataManager(helper);
	}

	/** 新项按默认插入；已有项只更新名称和是否显示 */
	public void load() {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (DragItem item : items) {
			ContentValues values = new ContentValues();
			values.put("name", item.getName());
			values.put("visible", item.getVisible());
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
