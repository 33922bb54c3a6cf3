/*
 * Checks whether a table code exists in the local Point_Table, using the seat-management setting
 * from the app session to pick which flags count.
 */
package cn.com.pelribex.canyin7.push;

import android.database.Cursor;
import android.util.Log;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.database.DatabaseHelper;

/**桌台信息检测器*/
public class TableEnableChecker {
	/**判断桌台是否存在*/
	public static boolean isTableEnable(String cCode){
		AppSession system = TCSLApplication.getInstance().getAppConfig();
		DatabaseHelper manageDB = system.getManageDb();
		String sql;
		boolean isCode = false;
		// Quotes are doubled, so a code like A'1 becomes A''1 inside the SQL literal; a null code
		// becomes the text null.
		String safeCode = cCode == null ? null : cCode.replace("'", "''");//转义单引号

        Log.e("PushUtils", "system.getSeatManage():" + system.isSeatManage());
		// With seat management only rows with Flag 1 count, otherwise rows with Flag 0 or 1.
		if(system.isSeatManage()){
			sql = "SELECT count(*) cCode  FROM Point_Table where Flag in (1) and cCode='"+safeCode+"'";
		} else{
			sql = "SELECT count(*) cCode  FROM Point_Table where Flag in (0,1) and cCode='"+safeCode+"'";
		}

		Log.e("PushUtils",sql+"");
		Cursor cursor = manageDB.query(sql,null);
		
		// count(*) yields one row, so the result is true exactly when that count is nonzero.
		while(cursor.moveToNext()){
			if(cursor.getInt(0)!=0){
				isCode = true;
				break;
			}
		}

		cursor.close();
		// The helper is closed after every lookup.
		manageDB.close();
		
		return isCode;
	}
}
