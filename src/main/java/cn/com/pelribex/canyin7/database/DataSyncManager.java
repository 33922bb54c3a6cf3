/*
 * Copies area and table-point rows from the TCSLData.db3 database into TCSLManage.db. It clears
 * both target tables, then reads TCB_Area and TCB_Point and inserts each row as a SQL string built
 * with quote escaping. The delete batch and the two insert batches each run in their own
 * transaction through executeSqlBatchQuietly, so a failed insert batch leaves the earlier deletes
 * committed.
 */
package cn.com.pelribex.canyin7.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 将台位数据从TCSLData.db3同步到TCSLManage.db
 */
public class DataSyncManager {
	/**
	 * Eagerly created singleton; its two helper fields are replaced on every sync call.
	 */
	private static DataSyncManager instance = new DataSyncManager();

	private DataSyncManager() {
	}

	public static DataSyncManager getInstance() {
		return instance;
	}

	private DatabaseHelper dataDb;
	private DatabaseHelper manageDb;

	/**
	 * 初始台位信息
	 *
	 * @param context
	 */
	public void syncPointData(Context context) {
		/******************************* 开始同步台位 *******************************/
		dataDb = new DatabaseHelper(context, "TCSLData.db3");
		manageDb = new DatabaseHelper(context, "TCSLManage.db");
		// 清空台位区域表
		ArrayList sqlList = new ArrayList();
		sqlList.add("delete from Point_Area ");
		sqlList.add("delete from Point ");
		manageDb.executeSqlBatchQuietly(sqlList);
		// 填充区域表
		sqlList = new ArrayList();
		Cursor c = dataDb.query("select cAreaID , cName  from TCB_Area ", null);
		try {
			while (c.moveToNext()) {
				// Values are spliced in as quoted literals: escape doubles single quotes, so
				// O'Hare becomes 'O''Hare', and a null column is concatenated as the text null.
				sqlList.add("INSERT INTO Point_Area(cAreaID,cName)" + "VALUES ('" + escape(c.getString(0)) + "','" + escape(c.getString(1)) + "') ");
			}
			manageDb.executeSqlBatchQuietly(sqlList);
		} finally {
			// Closed in finally because executeSqlBatchQuietly catches only SQLException and lets
			// other exceptions propagate.
			c.close();
		}
		// 填充台位表
		sqlList = new ArrayList();
		Cursor c2 = dataDb.query("select cCode , cName , cAreaID,cPointID from TCB_Point ", null);
		try {
			while (c2.moveToNext()) {
				sqlList.add("INSERT INTO Point(cCode , cName , cAreaID,cPointID)" + "VALUES ('" + escape(c2.getString(0)) + "','" + escape(c2.getString(1)) + "','" +
						escape(c2.getString(2)) + "','" + escape(c2.getString(3)) + "') ");
			}
			manageDb.executeSqlBatchQuietly(sqlList);
		} finally {
			c2.close();
		}
		/******************************* 结束同步台位 *******************************/
	}

	/** 转义SQL字符串字面量中的单引号 */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
