/*
 * Keeps one dining table's order in the local SQLite database. TCB_Order holds a header row per
 * point code, TCB_SOLDItem holds the item lines, and TCB_SOLDItemDetails holds each line's options
 * and box codes. The constructor reads the table from the app session and calls initOrder, which
 * finds or creates the header and then calls refresh to compute the cached totals. Edit methods
 * write straight to the tables, and the public totals change only when refresh runs again.
 * queryFieldBy reads the point's rows back into an AddOrder XML request, and getOrderItems turns
 * them into display rows.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.method.MethodBean;
import cn.com.pelribex.canyin7.server.setmeal.OrderService;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Nearly every query is filtered by pointCode, so one instance works on exactly one table's rows.
 * New keys come from max+1 queries, not from SQLite autoincrement.
 */
public class OrderModel implements OrderService {
	/**
	 * Static, so every instance shares it. Each new instance replaces it, and submitItems uses it
	 * only as a scratch list of line ids.
	 */
	private static ArrayList<String> soldIds;
	private DatabaseHelper dbHelper;
	private AppSession settings;
	private Context context;
	/**
	 * The table code that scopes the header, line and total queries. It is fixed when the object
	 * is built.
	 */
	public String pointCode;
	public String pointName;
	public String orderNo;
	/**
	 * Filled only by refresh and rounded to two decimals there. Lines with flag 2 are left out of
	 * the sum.
	 */
	public double totalQty;
	/**
	 * Sum of quantity times standard price over every line of the point, rounded to two decimals
	 * by refresh.
	 */
	public double totalAmount;
	/**
	 * Charged make-method fees computed by refresh from TCB_MO. getTotalAmount adds it to
	 * totalAmount.
	 */
	public double totalMakeFee;
	public String remark;
    /**
     * Count of lines with flag 0 or 2, so package head lines are not counted.
     */
    public int classCount;
	/**
	 * The context is cast to Activity to reach the application, so a non-Activity context throws
	 * ClassCastException. pointCode and pointName must be set before initOrder, because its
	 * queries and insert use them.
	 */
	public OrderModel(Context context) {
		this.context=context;
		TCSLApplication app = (TCSLApplication) ((Activity)this.context).getApplication();
        settings= app.getExistingConfig();
		dbHelper = settings.getDataDb(this.context);
		pointCode = settings.getTableCode();
		pointName = settings.getTableName();
		initOrder();
		soldIds=new ArrayList<String>();
		soldIds.clear();
	}

	/**
	 * Reuses the first header row found for this point and keeps its order number. If there is
	 * none, it inserts a header with a fresh buildDateKey number and iLockFlg 0. Either way it
	 * ends by calling refresh so the totals match the tables.
	 */
	public void initOrder() {
		String tsql = "Select * from TCB_Order Where cPointCode=?";
		Cursor c = dbHelper.query(tsql, new String[]{pointCode});
		try {
			if (c.moveToNext()) {
				orderNo = c.getString(c.getColumnIndex("cOrderNO"));
			} else {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				orderNo = settings.buildDateKey();
				String sql = "INSERT INTO TCB_Order (cOrderNO,cPointCode,cPointName,iLockFlg)" + " VALUES (?,?,?,0)";
				db.execSQL(sql, new Object[]{orderNo, pointCode, pointName});
			}
		} finally {
			c.close();
		}
		refresh();
	}

	@Override
	public void refresh() {
		totalQty = 0;
		totalAmount = 0;
		totalMakeFee = 0;
		remark = "";
        classCount=0;
		// Quantity counts flags 0 and 1 and skips flag 2. queryFieldBy writes flag 2 rows as
		// SMItem entries inside the preceding package, so their quantities are not added to the
		// table total.
		String tsql = "SELECT  ifnull(SUM(mQty), 0) as iItemCount  from TCB_SOLDItem where cPointCode=? AND (iSetMealFlg=0 or iSetMealFlg=1)";
		Cursor c = dbHelper.query(tsql, new String[]{pointCode});
		try {
			if (c.moveToNext()) {
				// Rounds through text to two decimals. For example, a sum of 3.456 becomes "3.46"
				// and then 3.46.
				totalQty = Double.valueOf(String.format("%.2f", c.getDouble(0)));
			}
		} finally {
			c.close();
		}

        // Unlike the quantity sum, this count keeps flag 2 rows and drops flag 1 package heads.
        tsql = "SELECT count(*) as iItemClassCount  from TCB_SOLDItem where cPointCode=? AND (iSetMealFlg=0 or iSetMealFlg=2)";
        c = dbHelper.query(tsql, new String[]{pointCode});
        try {
            if (c.moveToNext()) {
                classCount = c.getInt(0);
            }
        } finally {
            c.close();
        }
		// The first column sums mQty*mStdPr over every line of the point, flag 2 included. The
		// second adds, per line, the fees of its type 2 details matched to TCB_MO by code. A fee
		// counts only when iChgMode is 1, and it is multiplied by the line quantity when
		// iRelateQtyFlg is 1. Example: fee 2 and quantity 3 gives 6 when related, 2 when not, and
		// 0 for any other mode.
		tsql = "SELECT ifnull(SUM(mQty * mStdPr), 0) AS mTotal ," +
				"        SUM(ifnull(( SELECT SUM(ifnull(( CASE WHEN B.iChgMode = 1                                   THEN ( CASE WHEN B.iRelateQtyFlg = 1                                               THEN B.mMakeFee * A.mQty                                               ELSE B.mMakeFee                                          END )                                   ELSE 0                              END ),0))" +
				"                     FROM   TCB_MO B ," +
				"                            TCB_SOLDItemDetails C" +
				"                     WHERE  B.cCode = C.cCode" +
				"                            AND A.cSOLDID = C.cSOLDID" +
				"                            AND C.iType = 2" +
				"                   ), 0)) AS mMakeFee" +
				" FROM    TCB_SOLDItem A where A.cPointCode=?";
		c = dbHelper.query(tsql, new String[]{pointCode});
		try {
			if (c.moveToNext()) {
				totalAmount = Double.valueOf(String.format("%.2f", c.getDouble(0)));
				totalMakeFee = Double.valueOf(String.format("%.2f", c.getDouble(1)));
			}
		} finally {
			c.close();
		}

		//整单备注
		tsql = "select ifnull(cRemark,'') as cRemark  from TCB_Order where cPointCode=?";
		// ifnull turns a NULL remark into an empty string. The text comes back exactly as
		// updateRemark stored it, still XML-escaped.
		c = dbHelper.query(tsql, new String[]{pointCode});
		try {
			if (c.moveToFirst()) {
				remark = c.getString(0);
			}
		} finally {
			c.close();
		}

	}

	@Override
	public void clearCache() {
		clearOrder();
		initOrder();
	}

	@Override
	public void updateQty(int soldid, double quantity) {
		String sql;
		sql = String.format("update TCB_SOLDItem set mQty=%.2f  where cSOLDID=%d", quantity, soldid);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql);
		//箱码逻辑
		if(settings.getServerVersion()>8){
			sql = String.format("update TCB_SOLDItemDetails set boxQty=%.2f  where cSOLDID=%d", Math.ceil(quantity), soldid);
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
		}
	}

	@Override
	public int countRecords(String itemid) {
		String sql;
		int result = -1;
		sql = "select cSOLDID from TCB_SOLDItem where cPointCode=? and cItemID =? and iSetMealFlg!=2";
		Cursor c = dbHelper.query(sql, new String[]{pointCode, itemid});
		try {
			if (c.moveToNext()) {
				result = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * max+1 over the whole details table, or 1 when the table is empty. Nothing is reserved, so
	 * two calls before an insert return the same id. Callers that insert several rows increment
	 * the value themselves.
	 */
	public int nextDetailId() {
		Cursor c = dbHelper.query("select ifnull(max(cSOLDDetailsID),0)+1 AS iNewID from TCB_SOLDItemDetails", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Removes only the details of the given type, so the line's other option types are kept.
	 */
	private void deleteDetails(String cSOLDID, int iType) {
		String tsql = "DELETE from TCB_SOLDItemDetails where cSOLDID=? AND iType=" + iType;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(tsql, new Object[]{cSOLDID});
	}

	/**
	 * The remark is XML-escaped before storage, so anything that reads it back gets escaped text.
	 */
	public void updateRemark(String cRemark) {
		String sql;
		sql = "update TCB_Order set cRemark=? Where cPointCode=?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql, new Object[]{XmlUtils.escapeXml(cRemark), pointCode});
	}

	@Override
	public String queryField(String cItemCode,String sizeId) {
        return sumQtyBySize(cItemCode,sizeId);
	}

    /**
     * The aggregate always returns one row, so with no matching lines the result is the ifnull
     * default of zero rather than the initial empty string. Flag 2 lines are excluded, and the sum
     * is kept to one size of the item.
     */
    public String sumQtyBySize(String cItemCode, String sizeId){
        String sql;
        String mQty="";
        sql = "select  ifnull(sum(mQty),0) from TCB_SOLDItem WHERE cPointCode=? and cItemID=? and iSetMealFlg<>2 and cSizeID=?";
        Cursor c = dbHelper.query(sql, new String[]{pointCode, cItemCode, sizeId});
        try {
            if (c.moveToNext()) {
                mQty = c.getString(0);
            }
        } finally {
            c.close();
        }
        return mQty;
    }

	@Override
	public int newOrderId() {
		Cursor c = dbHelper.query("select ifnull(max(cSOLDID),0)+1 iNewID from TCB_SOLDItem", null);
		int result = 0;
		try {
			if (c.moveToNext()) {
				result = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return result;
	}

	@Override
	public int addRecord(String mItemCode,String sizeID,String price,String sizeName) {
		int newId = newOrderId();
		String sql;
		sql = "SELECT cItemID,cName, cCode, cUnitName,cItemClasID, iSetMealFlg, mStdPr,cItemClasName FROM ItemView WHERE cItemID = ?";
		Cursor c = dbHelper.query(sql, new String[]{mItemCode});
		try {
			if (c.moveToNext()) {
				// The numbers are placed by String.format and the text columns by bound
				// parameters. iSetMealFlg is always written as 0 here, whatever ItemView says. A
				// sizeID of "-1" takes the catalog mStdPr; any other size parses the price
				// argument, so "12.5" is stored as 12.50. Both mQty and mQty_1 start at 1.
				String insertSql = String.format("INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID, "
								+ " cItemClasName,iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iSno,cPointCode,cReplacedItemCode,cOrderNO,cSizeID,cSizeName) "
								+ "VALUES ( %d,?,?,?,?,?,?,%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,?,?,?,?,?)",
						newId,
						0,
						           (sizeID.equals("-1"))?c.getDouble(c.getColumnIndex("mStdPr")):Double.valueOf(price),
						1.0, 0.0, 1.0, 0.0,//mQty_1为 1
						newId);
				// These bound values must stay in the order of the ? placeholders, ending with
				// cPointCode, an empty cReplacedItemCode, cOrderNO, cSizeID and cSizeName. The
				// item name is stored XML-escaped.
				dbHelper.getWritableDatabase().execSQL(insertSql, new Object[]{
						mItemCode,
						XmlUtils.escapeXml(c.getString(c.getColumnIndex("cName"))),
						c.getString(c.getColumnIndex("cCode")),
						c.getString(c.getColumnIndex("cUnitName")),
						c.getString(c.getColumnIndex("cItemClasID")),
						c.getString(c.getColumnIndex("cItemClasName")),
						pointCode,
						"",
						orderNo,
						sizeID,
						sizeName});
			}
		} catch (Exception ex) {
			// Any failure, including a price string that cannot be parsed, is reported as -1
			// instead of an id.
			return -1;
		} finally {
			c.close();
		}
		return newId;
	}

	@Override
	public void clearOrderItems(String cSOLDID) {
		String sql = String.format("select * from TCB_SOLDItem where cSOLDID='%s'", cSOLDID);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (c.moveToFirst()) {
				ArrayList<String> sqlList = new ArrayList<String>();
				int iSetMealFlg = c.getInt(c.getColumnIndex("iSetMealFlg"));
				int iSno = c.getInt(c.getColumnIndex("iSno"));
				if (iSetMealFlg == 1) {
					String tempCmd = "delete from TCB_SOLDItemDetails where cSOLDID in (select cSOLDID from TCB_SOLDItem where iSno=%d)";
					tempCmd = String.format(tempCmd, iSno);
					sqlList.add(tempCmd);
					tempCmd = "delete from TCB_SOLDItem where iSno=%d ";
					tempCmd = String.format(tempCmd, iSno);
					sqlList.add(tempCmd);
					dbHelper.executeSqlBatch(sqlList);
				} else {
					String tempCmd = "delete from TCB_SOLDItem where cSOLDID='%s'";
					tempCmd = String.format(tempCmd, cSOLDID);
					sqlList.add(tempCmd);
					tempCmd = "delete from TCB_SOLDItemDetails where cSOLDID='%s'";
					tempCmd = String.format(tempCmd, cSOLDID);
					sqlList.add(tempCmd);
				}
				dbHelper.executeSqlBatch(sqlList);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * The details are deleted first, because their subquery needs the point's TCB_SOLDItem rows to
	 * still exist. Removing the header as well makes the next initOrder start a new order.
	 */
	public void clearOrder() {
		ArrayList<String> sqlList = new ArrayList<String>();
		sqlList.add(String.format("delete from TCB_SOLDItemDetails Where cSOLDID in (select cSOLDID from TCB_SOLDItem Where cPointCode='%s' )", pointCode));
		sqlList.add(String.format("delete from TCB_SOLDItem Where cPointCode='%s'", pointCode));
		sqlList.add(String.format("delete from TCB_Order Where cPointCode='%s'", pointCode));
		dbHelper.executeSqlBatch(sqlList);
	}


	@Override
	public double getItemQty(int iSno, String cItemID,String cSizeID) {
		double qty=0;
		String sql;
		sql = "SELECT mQty FROM TCB_SOLDItem WHERE iSno = "+iSno+" AND cItemID = ? AND cSizeID = ?";
		Cursor c = dbHelper.query(sql,new String[]{cItemID, cSizeID});
		try{
			if(c.moveToNext())
			{
				qty = c.getDouble(c.getColumnIndex("mQty"));
			}
		}catch (Exception ex){
			return qty;
		}finally {
			c.close();
		}
		return qty;
	}

	@Override
	public boolean addSetmealItem(int IsNo,String itemId,String sizeId,String sizeName,int setmealFlg,String StdPr,double qty) {
		int newId=newOrderId();//用新的订单ID为下一条数据使用
		String sql;
		sql = "SELECT t.cName , t.cCode, t.cUnitName,t.cItemClasID, t.mStdPr FROM TCB_Item t where  t.cItemID = ?";
		Cursor c = dbHelper.query(sql, new String[]{itemId});
		try {
			if (c.moveToNext()) {
				String tempCmd = "INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID,iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iSno,cPointCode,cReplacedItemCode,cOrderNO,cSizeID,cSizeName) "
						+ "VALUES (%d,?,?,?,?,?,%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,?,?,?,?,?)";
				tempCmd = String.format(tempCmd,
						newId,
						setmealFlg,
						Double.valueOf(StdPr),
						qty, 0.0, qty, 0.0,
						IsNo);
				// Logs the formatted SQL at error level, with the text values still shown as
				// placeholders.
				Log.e("mob_item_order",tempCmd);
				dbHelper.getWritableDatabase().execSQL(tempCmd, new Object[]{
						itemId,
						XmlUtils.escapeXml(c.getString(c.getColumnIndex("cName"))),
						c.getString(c.getColumnIndex("cCode")),
						c.getString(c.getColumnIndex("cUnitName")),
						c.getString(c.getColumnIndex("cItemClasID")),
						pointCode,
						"",
						orderNo,
						sizeId,
						sizeName});
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		finally {
			c.close();
		}
		return false;
	}

	@Override
	public int getStatus(String cItemID) {
		String sql;
		int status=0;
		sql="select  Count(*) from TCB_SOLDItem WHERE cPointCode=? and cItemID=? and iSetMealFlg<>2";
		Cursor c=dbHelper.query(sql,new String[]{pointCode, cItemID});
		try{
			if(c.moveToNext()){
				status=c.getInt(0);
			}
		}
		finally {
			c.close();
		}
		return status;
	}

	@Override
	public void updateQtyAndPrice(int iSno, double qty, double splitQty) {
		String sql;
		sql = String.format("update TCB_SOLDItem set mQty=(%.2f*mQty_1) where iSno=%d", qty, iSno);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql);

		sql = String.format("SELECT cSOLDID,cItemID, cName, cCode, cUnitName, cItemClasID,"
				+ "cItemClasName,mStdPr,mQty,msQty,mQty_1,msQty_1,iSetMealFlg,iChangeFlg,cReplacedItemCode,"
				+ "cSetMealCode,iOpreFlg,iSetMealPrType,cSetMealDTID,cPointCode,cOrderNO,iHalf,mMinAddCnt,cSizeID,cSizeName "
				+ "FROM TCB_SOLDItem WHERE  iSno=%d", iSno);

		Cursor c = dbHelper.query(sql, null);
		try {
			// Both ids are read once before the loop. nextSoldId moves up by one per source line and
			// newDetailId by one per copied detail, so the new keys do not collide within the
			// batch.
			int newId = newOrderId();
			int newDetailId = nextDetailId();
			String tCmd = "INSERT INTO TCB_SOLDItem (cSOLDID,iSno, cItemID, cName, cCode, cUnitName, cItemClasID,"
					+ "cItemClasName,iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iChangeFlg,cReplacedItemCode,"
					+ "cSetMealCode,iOpreFlg,iSetMealPrType,cSetMealDTID,cPointCode,cOrderNO,iHalf,mMinAddCnt,cSizeID,cSizeName) "
					+ "VALUES ( %d,%d,'%s','%s','%s','%s','%s','%s',%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,'%s','%s',%d,%d,'%s','%s','%s',%d,%.2f,'%s','%s')";
			ArrayList<String> sqlList = new ArrayList<String>();
			int nextSoldId = newId;
			// Each copy's iSno is newId, the cSOLDID of the first copied line, which follows the
			// group convention that addRecord sets up.
			while (c.moveToNext()) {
				String s = String.format(tCmd,
						nextSoldId,
						newId,
						c.getString(c.getColumnIndex("cItemID")),
						c.getString(c.getColumnIndex("cName")),
						c.getString(c.getColumnIndex("cCode")),
						c.getString(c.getColumnIndex("cUnitName")),
						c.getString(c.getColumnIndex("cItemClasID")),
						c.getString(c.getColumnIndex("cItemClasName")),
						c.getInt(c.getColumnIndex("iSetMealFlg")),
						c.getDouble(c.getColumnIndex("mStdPr")),
						c.getDouble(c.getColumnIndex("mQty_1")) * splitQty,
						c.getDouble(c.getColumnIndex("msQty")),
						c.getDouble(c.getColumnIndex("mQty_1")),
						c.getDouble(c.getColumnIndex("msQty_1")),
						c.getInt(c.getColumnIndex("iChangeFlg")),
						c.getString(c.getColumnIndex("cReplacedItemCode")),
						c.getString(c.getColumnIndex("cSetMealCode")),
						c.getInt(c.getColumnIndex("iOpreFlg")),
						c.getInt(c.getColumnIndex("iSetMealPrType")),
						c.getString(c.getColumnIndex("cSetMealDTID")),
						c.getString(c.getColumnIndex("cPointCode")),
						c.getString(c.getColumnIndex("cOrderNO")),
						c.getInt(c.getColumnIndex("iHalf")),
						c.getDouble(c.getColumnIndex("mMinAddCnt")),
						c.getString(c.getColumnIndex("cSizeID")),
						c.getString(c.getColumnIndex("cSizeName")));
				sqlList.add(s);
				// This update targets the original line's details and uses qty, so the source
				// group's box counts follow its new quantity. For example, mQty_1 2 and qty 3 give
				// 6.00.
				sqlList.add(String.format("update TCB_SOLDItemDetails set boxQty=%.2f where cSOLDID=%d", Math.ceil(c.getDouble(c.getColumnIndex("mQty_1")) * qty), c.getInt(c.getColumnIndex("cSOLDID"))));
				String DetailSql = String.format("SELECT cID, iType, cName, cCode, mPrice,boxId "
						+ "FROM TCB_SOLDItemDetails WHERE  cSOLDID=%d", c.getInt(c.getColumnIndex("cSOLDID")));
				Cursor d = dbHelper.query(DetailSql, null);
				try {
					while (d.moveToNext()) {
						String TempCmd = "INSERT INTO TCB_SOLDItemDetails (cSOLDDetailsID,cSOLDID, cID, iType, cName, cCode, mPrice,boxId,boxQty) "
								+ "VALUES ( %d, %d,'%s', %d,%s,'%s',%.2f,'%s',%.2f)";
						s = String.format(TempCmd, newDetailId, nextSoldId,
								d.getString(d.getColumnIndex("cID")),
								d.getInt(d.getColumnIndex("iType")),
								DatabaseUtils.sqlEscapeString(String.valueOf(d.getString(d.getColumnIndex("cName")))),
								d.getString(d.getColumnIndex("cCode")),
								d.getDouble(d.getColumnIndex("mPrice")),
								d.getString(d.getColumnIndex("boxId")),
								Math.ceil(c.getDouble(c.getColumnIndex("mQty_1"))*splitQty));
						newDetailId++;
						sqlList.add(s);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					d.close();
				}
				nextSoldId++;
			}
			// Nothing is written until every line has been read. An exception before this call
			// therefore leaves the tables untouched apart from the quantity update at the start.
			dbHelper.executeSqlBatch(sqlList);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			c.close();
		}
	}

	//region "做法|口味|备注"追加方法
	@Override
	public void submitItems(String cSOLDID, List<MethodBean> optionlist, int iType, boolean isSelect,String qty) {
		int newId = nextDetailId();
		if (iType == 3 && isSelect) {
			String sql;
			// Clears every serve-way detail at this point before the new choice is written, so the
			// order never keeps both old and new serve ways.
			sql = "DELETE from TCB_SOLDItemDetails where iType='3' AND cSOLDID in (select cSOLDID from TCB_SOLDItem where cPointCode = ?)";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{pointCode});
			if (optionlist == null || optionlist.size() == 0) return;
			String soldSql = "SELECT cSOLDID from TCB_SOLDItem where cPointCode = ?";
			Cursor c = dbHelper.query(soldSql, new String[]{pointCode});
			try {
				soldIds.clear();
				while (c.moveToNext()) {
					soldIds.add(c.getString(0));
				}
			} finally {
				c.close();
			}
			// Every line of the point, flag 2 included, gets every option. For example, 4 lines
			// and 1 option make 4 inserts with ids n to n+3.
			for (int i = 0; i < soldIds.size(); i++) {
				for (int j = 0; j < optionlist.size(); j++) {
					MethodBean option = optionlist.get(j);
					insertDetail(soldIds.get(i), iType, newId, option,qty);
					newId++;
				}

			}
		} else {
			// The old options of this type are removed first, so the line ends up holding exactly
			// the given list.
			deleteDetails(cSOLDID, iType);
			if (optionlist == null || optionlist.size() == 0) return;
			for (int i = 0; i < optionlist.size(); i++) {
				MethodBean option = optionlist.get(i);
				insertDetail(cSOLDID, iType, newId, option,qty);
				newId++;
			}
		}
	}

	//endregion

	//region "提交订单"方法
	@Override
	public String queryFieldBy(String tmpRemark,String isInnerPrice,String personCount) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "AddOrder");
			serializer.attribute("", "DevID", settings.getDevId());
			serializer.attribute("", "DevCode", settings.getDevCode());

			serializer.startTag("", "PointCode");
			serializer.text(settings.getTableCode());
			serializer.endTag("", "PointCode");

			serializer.startTag("", "UserCode");
			serializer.text(settings.getServerCode());
			serializer.endTag("", "UserCode");

			serializer.startTag("", "IsPresent");
			serializer.text("0");
			serializer.endTag("", "IsPresent");

			serializer.startTag("", "AuthNO");
			serializer.text("");
			serializer.endTag("", "AuthNO");

			serializer.startTag("", "PeopleQty");
			serializer.text(personCount);
			serializer.endTag("", "PeopleQty");

			serializer.startTag("", "RemarkContent");
			serializer.text(tmpRemark == null ? "" : tmpRemark);
			serializer.endTag("", "RemarkContent");

			serializer.startTag("", "PDAIndex");
			serializer.text(settings.buildDateKey());
			serializer.endTag("", "PDAIndex");

			serializer.startTag("", "IsInnerPrice");
			serializer.text(isInnerPrice);
			serializer.endTag("", "IsInnerPrice");

			serializer.startTag("", "ItemList");
			String sql = "SELECT cSOLDID,iSno,cCode,mQty,mQty_1,ifnull(msQty,0) as msQty,ifnull(cUnitName,''),iSetMealFlg,iChangeFlg,cReplacedItemCode,cSetMealCode,cSizeID FROM TCB_SOLDItem WHERE cPointCode=?";
			Cursor c = dbHelper.query(sql, new String[]{pointCode});
			int index = 0;
			try {
				// preSetMealFlg holds the state of the open element. After a flag 1 head, its Item
				// and PkgList stay open. The following flag 2 rows become SMItem children and do
				// not change that state, and the next flag 0 or 1 row closes the package first.
				// Nesting therefore depends on the head arriving in the cursor before its members.
				int preSetMealFlg = -1;
				while (c.moveToNext()) {
					int iSetMealFlg = c.getInt(c.getColumnIndex("iSetMealFlg"));
					int cSOLDID = c.getInt(c.getColumnIndex("cSOLDID"));
					if (iSetMealFlg == 2) {
						serializer.startTag("", "SMItem");
						serializer.attribute("", "SMItemCode", c.getString(c.getColumnIndex("cCode")));
						serializer.attribute("", "SMQty", c.getString(c.getColumnIndex("mQty")));
						serializer.attribute("", "SMServeWay", getServeWayCode(cSOLDID));
						serializer.attribute("", "SMItemSizeID", c.getString(c.getColumnIndex("cSizeID")));
						serializer.attribute("", "SMMakeMeth", getMakeMethod(cSOLDID));
						serializer.endTag("", "SMItem");
						// 套餐明细不改变上一条主项的标记
						iSetMealFlg = preSetMealFlg;
					} else {
						// Example: flags 0,1,2,2,0 produce Item, then Item with a PkgList holding
						// two SMItems, then Item. The LineIndex values are 0, 1 and 2, because
						// only Item elements advance the index.
						if (preSetMealFlg == 1) {
							serializer.endTag("", "PkgList");
							serializer.endTag("", "Item");
						}
						serializer.startTag("", "Item");
						int iChangeFlg = c.getInt(c.getColumnIndex("iChangeFlg"));
						serializer.attribute("", "ItemCode", c.getString(c.getColumnIndex("cCode")));
						serializer.attribute("", "Quantity", c.getString(c.getColumnIndex("mQty")));
						serializer.attribute("", "Quantity_1", c.getString(c.getColumnIndex("mQty_1")));
						serializer.attribute("", "SgQuantity", c.getString(c.getColumnIndex("msQty")));
						serializer.attribute("", "ChangeFlg", String.format("%d", iChangeFlg));
						serializer.attribute("", "ReplacedItemCode", "");
						serializer.attribute("", "SetMealCode", "");
						serializer.attribute("", "ServeWay", getServeWayCode(cSOLDID));
						serializer.attribute("", "MakeMeth", getMakeMethod(cSOLDID));
						serializer.attribute("", "TastText", "");
						serializer.attribute("", "RequText", "");
						serializer.attribute("", "LineIndex", Integer.toString(index));
                        serializer.attribute("", "ItemSizeID", c.getString(c.getColumnIndex("cSizeID")));
						index++;
						if (iSetMealFlg == 0) {
							serializer.endTag("", "Item");
						} else {
							serializer.startTag("", "PkgList");
						}
					}
					preSetMealFlg = iSetMealFlg;
				}
				// Closes a package that is still open because the last row was one of its members.
				if(preSetMealFlg == 1)
				{
					serializer.endTag("", "PkgList");
					serializer.endTag("", "Item");
				}
				//拆箱字段
				if(settings.getServerVersion()>8) {
					String iPO = "select a.cItemID,a.cCode,c.allQty from\n" +
							"       (select boxid,sum(boxQty) as allQty from TCB_SOLDItemDetails d,tcb_solditem s where s.[cSOLDID]=d.[cSOLDID] and s.cPointCode=? and d.boxID!='' and d.boxID not null group by d.boxID)\n" +
							"       as c left join tcb_item a       \n" +
							"       on a.[cItemID]=c.boxid ";
					c = dbHelper.query(iPO, new String[]{pointCode});
					while (c.moveToNext()) {
						serializer.startTag("", "Item");
						serializer.attribute("", "ItemCode", c.getString(c.getColumnIndex("cCode")));
						serializer.attribute("", "Quantity", c.getString(c.getColumnIndex("allQty")));
						serializer.attribute("", "Quantity_1", "1");
						serializer.attribute("", "SgQuantity", "0");
						serializer.attribute("", "ChangeFlg", "0");
						serializer.attribute("", "ReplacedItemCode", "");
						serializer.attribute("", "SetMealCode", "");
						serializer.attribute("", "ServeWay", "");
						serializer.attribute("", "MakeMeth", "");
						serializer.attribute("", "TastText", "");
						serializer.attribute("", "RequText", "");
						serializer.attribute("", "LineIndex", Integer.toString(index));
						serializer.attribute("", "ItemSizeID", "-1");
						serializer.endTag("", "Item");
						index++;
					}
				}
			} finally {
				c.close();
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Request");
			serializer.endDocument();
			String xml = writer.toString();
			Log.d("SqlModel", xml);
			return xml;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	//endregion

	//region "提交订单"私有方法
	private String getServeWayCode(int cSOLDID) {
		String result = "";
		String sql = String.format("SELECT cCode FROM [TCB_SOLDItemDetails] WHERE iType=3 AND cSOLDID=%d",
				cSOLDID
		);
		Cursor d = dbHelper.query(sql, null);
		try {
			if (d.moveToFirst()) {
				result = d.getString(0);
			}
		} finally {
			d.close();
		}
		return result;
	}

	private String getMakeMethod(int cSOLDID) {
		String result = "";
		String sql = String.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode<>'0' AND cSOLDID=%d", cSOLDID);
		Cursor d = dbHelper.query(sql, null);
		try {
			while (d.moveToNext()) {
				if (result.length() == 0) {
					result = d.getString(d.getColumnIndex("cCode"));
				} else {
					result += "," + d.getString(d.getColumnIndex("cCode"));
				}
			}
		} finally {
			d.close();
		}
		String sql2 = String.format("SELECT cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode='0' AND cSOLDID=%d", cSOLDID);
		Cursor e = dbHelper.query(sql2, null);
		try {
			while (e.moveToNext()) {
				if (result.length() == 0) {
					result = "@" + e.getString(0);
				} else {
					result += ",@" + e.getString(0);
				}
			}
		} finally {
			e.close();
		}
		return result;
	}

	/**
	 * The option id is written as both cID and cCode, which is what getMakeMethod and
	 * getServeWayCode later read. Box fields are added only on server versions above 8. qty must
	 * then parse as a number, and it is rounded up: "1.2" gives a boxQty of 2.0.
	 */
	private void insertDetail(String cSOLDID, int iType, int newId, MethodBean optionList,String qty) {
		ContentValues cv = new ContentValues();
		cv.put("cSOLDDetailsID", newId);
		cv.put("cSOLDID", cSOLDID);
		cv.put("cID", optionList.getId());
		cv.put("cName", optionList.getName());
		cv.put("cCode", optionList.getId());
		cv.put("iType", iType);
		cv.put("mPrice", optionList.getPrice());
		//服务端版本高于8时写入箱码相关字段
		if(settings.getServerVersion()>8) {
			cv.put("boxId", optionList.getItemId());
			cv.put("boxQty", Math.ceil(Double.parseDouble(qty)));
		}
		dbHelper.getWritableDatabase().insert("TCB_SOLDItemDetails", null, cv);
	}
	//endregion

	//region "创建订单"方法
	@Override
	public OrderItem getOrderDetail(String mItemCode) {
		String tsql = "SELECT cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView where iStopFlg=1 and cItemID=?";
		Cursor cur = dbHelper.query(tsql, new String[]{mItemCode});
		OrderItem item = new OrderItem();
		try {
			if (cur.moveToNext()) {
				item.id = cur.getString(cur.getColumnIndex("_id"));
				item.code = cur.getString(cur.getColumnIndex("cCode"));
				item.name = cur.getString(cur.getColumnIndex("cName"));
				item.unitName = cur.getString(cur.getColumnIndex("cUnitName"));
				item.setMealFlag = cur.getInt(cur.getColumnIndex("iSetMealFlg"));
				item.keyword = cur.getString(cur.getColumnIndex("cKeyWD"));
				//套餐总价格算法标记
				item.setMealPriceType = cur.getInt(cur.getColumnIndex("iSetMealPrType"));
				//售完标记
				item.selloutFlag = cur.getInt(cur.getColumnIndex("iSelloutFlg"));
				//商品销售上限数
				item.currentSaleQty = cur.getFloat(cur.getColumnIndex("mCurrSaleQty"));
				//多种规格标记
				item.multiSizeFlag = cur.getInt(cur.getColumnIndex("iMutiSizeFlg"));

				if (item.setMealFlag == 1)
					item.status = 4;
				int iTmp = cur.getInt(cur.getColumnIndex("iSaleLimitFlg"));
				if (iTmp == 1)
					item.status = 5;          //限量销售
				if (item.selloutFlag == 1)
					item.status = 7;             //售完
			}
		} finally {
			cur.close();
		}
		return item;
	}

	@Override
	public OrderItemData findOrder(String mItemCode, String size) {
		//获取该商品指定规格的信息
		String tsql = "SELECT cSizeID,cSizeName, iDefault, mStdPrice,iSelloutFlg,iSaleLimitFlg,mCurrSaleQty  FROM ItemSizeView WHERE cItemID = ? and cSizeID=?";
		Cursor cur = dbHelper.query(tsql, new String[]{mItemCode, size});
		OrderItemData item = new OrderItemData();
		try {
			if (cur.moveToNext()) {
				item.setSizeId(cur.getString(cur.getColumnIndex("cSizeID")));
				item.setSizeName(cur.getString(cur.getColumnIndex("cSizeName")));
				item.setPrice(cur.getDouble(cur.getColumnIndex("mStdPrice")));
				item.setSaleLimitFlag(cur.getInt(cur.getColumnIndex("iSaleLimitFlg")));
				item.setCurrentSaleQty(cur.getFloat(cur.getColumnIndex("mCurrSaleQty")));
				item.setSelloutFlag(cur.getInt(cur.getColumnIndex("iSelloutFlg")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cur.close();
		}
		return item;
	}

	@Override
	public String getTotalQtyText() {
        return ((int)totalQty==totalQty)?""+(int)totalQty:""+totalQty;
	}

	@Override
	public double getTotalAmount() {
		return CalcUtils.addAsDouble(totalMakeFee,totalAmount);
	}

	@Override
	public List<Mob_My_OrderList_ItemList> getOrderItems() {
		List<Mob_My_OrderList_ItemList> list = new ArrayList<Mob_My_OrderList_ItemList>();
		Cursor cursor = queryOrderItems();
		try {
		while(cursor.moveToNext()){
			String makeMethods = "";
			if(cursor.getInt(cursor.getColumnIndex("iDetailCount")) != 0) {
				Cursor c = dbHelper.query("select cName from TCB_SOLDItemDetails where cSOLDID=?  order by iType", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
				try {
					while (c.moveToNext()) {
						if (makeMethods.length() == 0) {
							makeMethods = c.getString(0);
						} else {
							makeMethods += "," + c.getString(0);
						}
					}
				} finally {
					c.close();
				}

			}
			Mob_My_OrderList_ItemList orderItem = new Mob_My_OrderList_ItemList(
					cursor.getString(cursor.getColumnIndex("cName")),
					cursor.getString(cursor.getColumnIndex("mStdPr")) + "/" + cursor.getString(cursor.getColumnIndex("cUnitName")),
					cursor.getString(cursor.getColumnIndex("mQty")),
					cursor.getString(cursor.getColumnIndex("msQty")),
					makeMethods,
					cursor.getString(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("cItemID")),
					cursor.getString(cursor.getColumnIndex("cCode")),
					cursor.getInt(cursor.getColumnIndex("iSetMealFlg")),
					makeMethods.length() != 0,
					cursor.getString(cursor.getColumnIndex("cSizeName")),
					cursor.getString(cursor.getColumnIndex("cSizeID"))
			);
			list.add(orderItem);
		}
		} finally {
			cursor.close();
		}
		return list;
	}

	//endregion

	//region "创建订单"私有方法
	private Cursor queryOrderItems() {
		String cmdText = "SELECT cSOLDID as _id ,[cItemClasName]," +
				"[TCB_SOLDItem].[cItemID]," +
				"[TCB_SOLDItem].[cName], " +
				"[TCB_SOLDItem].[cCode], " +
				"[TCB_SOLDItem].[cUnitName], " +
				"[TCB_SOLDItem].[mStdPr], " +
				"[TCB_SOLDItem].[cItemClasID], " +
				"[TCB_SOLDItem].[iSetMealFlg], " +
				"[TCB_SOLDItem].[mQty], " +
				"[TCB_SOLDItem].[msQty], " +
				"[TCB_SOLDItem].[cSizeName]," +
				"[TCB_SOLDItem].[cSizeID], " +
				"(select count(*) from TCB_SOLDItemDetails where cSOLDID) AS iDetailCount " +
				"FROM [TCB_SOLDItem] " +
				"WHERE cPointCode=?";
		return dbHelper.query(cmdText, new String[]{pointCode});
	}

	//endregion
}
