/*
 * Keeps the lines of one booked order in two local SQLite tables: Online_RVItem, with one row per
 * ordered item keyed by iRVItemID and grouped by iSno, and Online_RVItemDetails, which holds the
 * make methods (iType 2) and serve ways (iType 3) attached to an item row. In Online_RVItem,
 * iSMItemFlg marks a row as plain (0), set meal main (1) or set meal child (2). Rows come in from
 * a server XML reply, a code or id lookup in the catalog views, or set meal selection, and later
 * calls change quantities, split groups or replace details. refresh must run before
 * getTotalQtyText and getTotalAmount, because those only read the public totals it fills.
 * buildXmlRequest walks the item table and serializes an AddOrder request, fetching make-method
 * and serve-way text row by row. New row and detail ids are always max+1 of the whole table, so
 * ids are unique across every order stored locally.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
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
import cn.com.pelribex.canyin7.utils.CloseUtils;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements OrderService for a booked order identified by rvId, working directly against the
 * local data database through DatabaseHelper.
 */
public class BookedOrderDao implements OrderService {
	/**
	 * Session config taken from the application; it supplies the database, device ids, server code
	 * and server version.
	 */
	private AppSession appData;
	
	private Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Order id that scopes most queries here; clearCache, buildXmlRequest's item query, newOrderId
	 * and nextDetailId do not filter on it.
	 */
	private String rvId;
	/**
	 * Static, so every instance shares it; each constructor call replaces it, and only submitItems
	 * uses it, as scratch for the order's row ids.
	 */
	private static ArrayList<String> itemIds;
	/**
	 * Computed once at construction from buildDateKey and sent unchanged as PDAIndex in every
	 * request this instance builds.
	 */
	private final String pdaIndex;

	
	/**
	 * Totals filled only by refresh; until then they hold zero or the values from the previous
	 * refresh.
	 */
	public double totalQty;
	public double totalAmount;
	public double totalMakeFee;

	/**
	 * Counts every row of the order, set meal children included, unlike totalQty, which skips
	 * them.
	 */
	public int itemClassCount;
	public String remark;

	public BookedOrderDao(Context context, String rvId) {
		this.context = context;
		// The context must be an Activity, since it is cast to reach the application; any other
		// Context throws ClassCastException here.
		this.appData = ((TCSLApplication)((Activity)this.context).getApplication()).getExistingConfig();
		this.dbHelper = appData.getDataDb(context);
		itemIds = new ArrayList<String>();
		itemIds.clear();
		pdaIndex = appData.buildDateKey();

		this.rvId = rvId;
	}

	@Override
	public void refresh(){
		// Reset first, so a query that yields no row leaves the field at zero or empty instead of
		// a stale value.
		totalQty = 0;
		totalAmount= 0;
		totalMakeFee = 0;
		remark = "";
		itemClassCount = 0;
		// Set meal children (flag 2) are excluded, so a set meal adds only its main row's
		// quantity.
		String sqlTotalQty = "SELECT  ifnull(SUM(mQty), 0) as iItemCount "
				+ " from Online_RVItem where cRVID='"+rvId+"' and iSMItemFlg<>2";
		Cursor c = dbHelper.query(sqlTotalQty, null);
		try {
			if (c.moveToNext()) {
				// Rounds to two decimals through a formatted string and parses it back, e.g. 3.456
				// becomes "3.46" and then 3.46.
				totalQty = Double.valueOf(String.format("%.2f", c.getDouble(0)));
			}
		} finally {
			c.close();
		}

		String sqlTotalItemClassCount = "SELECT count(*) as iItemClassCount "
				+ " from Online_RVItem where cRVID='" + rvId + "' ";
		c = dbHelper.query(sqlTotalItemClassCount, null);
		try {
			if (c.moveToNext()) {
				itemClassCount = c.getInt(0);
			}
		} finally {
			c.close();
		}

		// The first column is the sum of mQty * mStdPr over all rows. The second adds, per row,
		// the TCB_MO fee of each make-method detail matched by code: zero unless iChgMode is 1,
		// and the fee multiplied by the row quantity only when iRelateQtyFlg is 1. For example, a
		// fee of 2 on a row of quantity 3 gives 6 with the flag set and 2 without it.
		String sqlTotal = "SELECT ifnull(SUM(mQty * mStdPr), 0) AS mTotal ,"
				+ "        SUM(ifnull(( SELECT SUM(ifnull(( CASE WHEN B.iChgMode = 1 "
				+ "                                  THEN ( CASE WHEN B.iRelateQtyFlg = 1 "
				+ "                                              THEN B.mMakeFee * A.mQty "
				+ "                                              ELSE B.mMakeFee "
				+ "                                         END ) "
				+ "                                  ELSE 0 "
				+ "                             END ),0)) "
				+ "                    FROM   TCB_MO B , "
				+ "                           Online_RVItemDetails C "
				+ "                    WHERE  B.cCode = C.cCode "
				+ "                           AND A.iRVItemID = C.iRVItemID "
				+ "                           AND C.iType = 2 "
				+ "                  ), 0)) AS mMakeFee FROM    Online_RVItem A where A.cRVID='"
				+ rvId + "'";
		c = dbHelper.query(sqlTotal, null);
		try {
			if (c.moveToNext()) {
				totalAmount = Double.valueOf(String.format("%.2f", c.getDouble(0)));
				totalMakeFee = Double.valueOf(String.format("%.2f", c.getDouble(1)));
			}
		} finally {
			c.close();
		}
		// ifnull turns a null remark into "", and remark also stays "" when the order row is
		// missing.
		String sqlRemark = "select ifnull(cRemark,'') as cRemark " +

				" from Online_RV where  cRvID='" + rvId + "' ";
		c = dbHelper.query(sqlRemark, null);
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
		// Empties both tables for every order, not just rvId; the batch runs through the quiet
		// variant.
		ArrayList<String> sql = new ArrayList<String>();
		sql.add("delete from Online_RVItem");
		sql.add("delete from Online_RVItemDetails");
		dbHelper.executeSqlBatchQuietly(sql);
	}
	@Override
	public void clearOrderItems(String s_no) {
		ArrayList<String> sql = new ArrayList<String>();
		// Details are deleted first, because their subquery finds the group's item ids in the rows
		// the next statement removes.
		sql.add(String.format("delete from Online_RVItemDetails where iRVItemID in(select o.[iRVItemID] from Online_RVItem o where iSno='%s')",s_no));
		sql.add(String.format("delete from Online_RVItem where iSno='%s'",s_no));
		dbHelper.executeSqlBatch(sql);
	}

	@Override
	public boolean addSetmealItem(int sNo,String MItemID , String sizeID, String size_name, int flag,String fixprice,double quantity) {
		// The id is taken before the insert as max+1, so it is only valid while no other row is
		// added in between.
		int iNewID = newOrderId();
		String sql = String.format(
				"SELECT t.cName , t.cCode, t.cUnitName,t.cItemClasID, t.mStdPr FROM TCB_Item t where  t.cItemID = '%s'",
				MItemID);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (!c.moveToNext()) {
				return false;
			}
			sql = String
					.format("INSERT INTO Online_RVItem (iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName, "
									+ " mStdPr,cItemClasID,mQty,msQty,cRVID,cSizeID,cSizeName,iSMItemFlg)"
									+ " VALUES ( %d,%d,'%s','%s','%s',%s,"
									+ "%.2f ,'%s',%.2f ,"
									+ "%.2f ,'%s','%s',%s,%d"
									+ ")",
							iNewID,sNo, MItemID,
							XmlUtils.escape(c.getString(c.getColumnIndex("cName"))),
							c.getString(c.getColumnIndex("cCode")),
							sqlText(c.getString(c.getColumnIndex("cUnitName"))),
							Float.parseFloat(fixprice),
							c.getString(c.getColumnIndex("cItemClasID")),quantity,0.00,
							rvId,sizeID,sqlText(size_name),flag);
			dbHelper.getWritableDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			c.close();
		}
	}

	@Override
	public void updateQty(int sNo,double quantity) {
		String sql = String.format("update Online_RVItem set mQty=%.2f " + " where iRVItemID='%d'",quantity,sNo);
		dbHelper.getWritableDatabase().execSQL(sql);
	}

	/**
	 * Returns 1 on an empty table, otherwise max+1. Batch callers advance the value themselves,
	 * because their inserts are not yet in the table.
	 */
	public int nextDetailId() {
		Cursor c = dbHelper.query("select ifnull(max(iRVItemDetailsID),0)+1 AS iNewID from Online_RVItemDetails", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * The iSno argument is compared with iRVItemID, so it removes one row's details of a single
	 * type.
	 */
	private void deleteDetails(String iSno,int iType) {
		String sql = "DELETE from Online_RVItemDetails where iRVItemID='" + iSno + "' AND iType=" + iType;
		dbHelper.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Looks up ItemView by item code and inserts one row that is its own group (iRVItemID and iSno
	 * are the same new id) with no set meal flag in the column list. The new id is returned even
	 * when no item matched and nothing was inserted.
	 */
	public int addItemByCode(String cCode, double quantity, String cRVID, String cSizeID,String cSizeName) {
		String sql;
		int iNewID = newOrderId();
		sql = String.format("SELECT cItemID,cName, cCode, cUnitName,cItemClasID, "
				+ " mStdPr,cItemClasName FROM ItemView " + " WHERE cCode = '%s'",
				cCode);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (c.moveToNext()) {
				sql = String.format("INSERT INTO Online_RVItem (iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName, "
						+ " mStdPr,cItemClasID,cItemClasName,mQty,msQty,cRVID,cSizeID,cSizeName)"
						+ " VALUES ( %d,%d,'%s',%s,'%s',%s,"
						+ "%.2f ,'%s','%s',"
						+ "%.2f ,%.2f ,'%s','%s',%s"
						+ ")",
						iNewID, iNewID, c.getString(c
										.getColumnIndex("cItemID")),
						sqlText(c.getString(c.getColumnIndex("cName"))),
						c.getString(c.getColumnIndex("cCode")),
						sqlText(c.getString(c.getColumnIndex("cUnitName"))),
						c.getDouble(c.getColumnIndex("mStdPr")),
						c.getString(c.getColumnIndex("cItemClasID")),
						c.getString(c.getColumnIndex("cItemClasName")),
						quantity
						,0.00, cRVID,cSizeID,sqlText(cSizeName));
				dbHelper.getWritableDatabase().execSQL(sql);
			}
		} finally {
			c.close();
		}
		return iNewID;
	}

	/**
	 * Same insert as addItemByCode, for callers that do not need the id.
	 */
	public void addItemByCodeVoid(String cCode, double quantity, String cRVID, String cSizeID, String cSizeName) {
		addItemByCode(cCode, quantity, cRVID, cSizeID, cSizeName);
	}


	@Override
	public int newOrderId() {
		int ret = 0;
		Cursor c = dbHelper.query("select ifnull(max(iRVItemID),0)+1 iNewID from Online_RVItem",null);
		try {
			if (c.moveToNext()) {
				ret = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return ret;
	}
	@Override
	public double getItemQty(int sNo,String MItemID,String sizeID) {
		double qty = 0;
		String sql = String.format("SELECT mQty FROM Online_RVItem WHERE iSno = %d AND cItemID = '%s' AND cSizeID = '%s'",sNo,MItemID,sizeID);
		Cursor c = dbHelper.query(sql,null);
		try{
			if (c.moveToNext()) {
				qty = c.getDouble(c.getColumnIndex("mQty"));
			}
		}catch (Exception e){
			return qty;
		}finally {
			c.close();
		}
		return qty;
	}
	@Override
	public String queryField(String mID, String sizeID) {
		String mQTY = "";

		String sql = String.format("select  ifnull(SUM(mQty), 0) from Online_RVItem WHERE cRVID='%s' and cItemID='%s' and iSMItemFlg<>2 and cSizeID='%s'",
				rvId, mID,sizeID);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (c.moveToNext()) {
				mQTY = c.getString(0);
			}
		} finally {
			c.close();
		}
		return mQTY;
	}

	public boolean loadItemsFromXml(String cRVID, Element root) {
		// Takes the first ItemList element; each of its child nodes is cast to Element, so the
		// list must hold elements only.
		NodeList ItemList = root.getElementsByTagName("ItemList").item(0).getChildNodes();
		Element item,MakeMeth;
		String cCode,cID,cName,cUnitName,cSizeID,cSizeName;
		int row = 0;

		ArrayList<String> sqlBatch = new ArrayList<String>();
		int iDetailID = nextDetailId();

		// Ids are assigned sequentially from here and counted locally, since nothing is written
		// until the batch runs after the loop.
		int iRVItemID=newOrderId();
		int iSOLDID=iRVItemID;
		String cPrice;
        String cQty;
		String cSetMealFlg;
		int k;
		while (row < ItemList.getLength()) {
			item = (Element) ItemList.item(row);
			cCode = item.getAttribute("cCode");
			cName = item.getAttribute("Name");
            cQty = item.getAttribute("mQty");
			cSizeID = item.getAttribute("ItemSizeId");
			cSizeName = item.getAttribute("ItemSizeName");

			cPrice = item.getAttribute("Price");
			// An empty price becomes "0", so the parse below succeeds and the row is stored with
			// zero price.
			if(TextUtils.isEmpty(cPrice))
				cPrice = "0";
			cUnitName = item.getAttribute("UnitName");
			cSetMealFlg = item.getAttribute("SMItemFlg");

			// a main item or a plain item starts a new group; set meal children keep the group's iSno
			if(cSetMealFlg.equals("1")||cSetMealFlg.equals("0"))
				iSOLDID = iRVItemID;
			// The code is bound as a query argument rather than formatted into the SQL.
			String sql = "SELECT cItemID FROM TCB_Item t where  t.cCode = ?";
			Cursor c = dbHelper.query(sql, new String[]{cCode});
			try {
				if (!c.moveToNext()) {
					// Returning here skips the batch, so an unknown item code leaves nothing from
					// this XML in the table.
					return false;
				}
				sqlBatch
						.add(String
								.format("INSERT INTO Online_RVItem (iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName, "
												+ " mStdPr,mQty,msQty,cRVID,cSizeID,cSizeName,iSMItemFlg)"
												+ " VALUES ( %d,%d,%s,%s,%s,%s,"
												+ "%.2f ,%.2f ,"
												+ "%.2f ,%s,%s,%s,%d"
												+ ")",
										iRVItemID,iSOLDID,
										sqlText(c.getString(c
												.getColumnIndex("cItemID"))),
										sqlText(cName),
										sqlText(cCode),
										sqlText(cUnitName),
										Float.parseFloat(cPrice),
                                        Float.parseFloat(cQty),

										0.00,
										sqlText(cRVID), sqlText(cSizeID),sqlText(cSizeName),Integer.parseInt(cSetMealFlg)));
			} finally {
				c.close();
			}
			NodeList MakeMethList  = item.getElementsByTagName("MakeMethList");
			if(MakeMethList.getLength()>0){
				MakeMethList = MakeMethList.item(0).getChildNodes();
				for(k=0;k<MakeMethList.getLength();k++){
					MakeMeth = (Element)MakeMethList.item(k);
					cID = MakeMeth.getAttribute("ID");
					cCode = MakeMeth.getAttribute("Code");
					cName = MakeMeth.getAttribute("Name");
					cPrice = MakeMeth.getAttribute("Price");

					sqlBatch
							.add(String
									.format("INSERT INTO Online_RVItemDetails(iRVItemDetailsID, iRVItemID, cID, cName, cCode, iType,mPrice)"
													+ " VALUES ( %d,%d,%s,%s,%s,%d,%.2f)",
											iDetailID, iRVItemID,sqlText(cID),sqlText(Float.parseFloat(cPrice)==0?cName:cName+"(费用￥"+cPrice+")"),sqlText(cCode),2,
											Float.parseFloat(cPrice)));
					// Detail ids are counted locally, starting from nextDetailId, because the
					// batch is not executed yet.
					iDetailID++;
				}
			}

			iRVItemID++;

			row++;
		}
		// All rows and details for the XML are written in one batch after every statement has been
		// built.
		dbHelper.executeSqlBatchQuietly(sqlBatch);

		return true;
	}

	/**
	 * String.valueOf turns null into the text "null"; sqlEscapeString then doubles single quotes
	 * and wraps the result in quotes, e.g. O'Brien becomes 'O''Brien'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	@Override
	public int getStatus(String MItemID) {
		int count = 0;
		String sql = String.format("select  count(mQty) from Online_RVItem WHERE cRVID='%s' and cItemID='%s'and iSMItemFlg<>2 ",rvId,MItemID);
		Cursor cursor = dbHelper.query(sql,null);

		try{
			if (cursor.moveToNext()){
				count = cursor.getInt(0);
			}
		}finally {
			cursor.close();
		}
		return count;
	}
	@Override
	public int countRecords(String MItemID) {
		int i = 0;
		String sql = String.format("select iRVItemID from Online_RVItem WHERE cRVID='%s' and cItemID='%s'and iSMItemFlg<>2 ",rvId,MItemID);
		Cursor cursor = dbHelper.query(sql,null);
		try {
			if (cursor.moveToNext()){
				i = cursor.getInt(0);
			}
		}finally {
			cursor.close();
		}
		return i;
	}

	@Override
	public int addRecord(String cID, String sizeID, String fee,String sName) {
		int iNewID = newOrderId();
		String sql = String.format("SELECT cItemID,cName, cCode, cUnitName,cItemClasID,  mStdPr,cItemClasName FROM ItemView WHERE cItemID = '%s'",cID);
		Cursor cursor = dbHelper.query(sql,null);
		try{
			if (cursor.moveToNext()){
				String x = String.format("INSERT INTO Online_RVItem (iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName,  mStdPr,cItemClasID,cItemClasName,mQty,msQty,cRVID,cSizeID,cSizeName,iSMItemFlg)" +
								" VALUES ( %d,%d,'%s',%s,'%s',%s,%.2f ,'%s','%s',%.2f ,%.2f ,'%s','%s',%s,%d)",
						iNewID,iNewID,
						cursor.getString(cursor.getColumnIndex("cItemID")),
						sqlText(cursor.getString(cursor.getColumnIndex("cName"))),
						cursor.getString(cursor.getColumnIndex("cCode")),
						sqlText(cursor.getString(cursor.getColumnIndex("cUnitName"))),
						sizeID.equals("-1")?cursor.getDouble(cursor.getColumnIndex("mStdPr")):Double.valueOf(fee),
						cursor.getString(cursor.getColumnIndex("cItemClasID")),
						cursor.getString(cursor.getColumnIndex("cItemClasName")),
						Double.valueOf("1"),
						0.00,
						rvId,sizeID, sqlText(sName),0);
				dbHelper.getWritableDatabase().execSQL(x);
			}

		}finally {
			cursor.close();
		}
		return iNewID;
	}

	@Override
	public String getTotalQtyText() {
		// Whole quantities print without decimals, e.g. 3.0 gives "3" and 2.5 gives "2.5".
		String qtyText = (int)totalQty == totalQty ? "" + (int)totalQty  : "" + totalQty;
		return qtyText;
	}

	@Override
	public double getTotalAmount() {
		// Sums the make fee and the item amount from the last refresh.
		return CalcUtils.addAsDouble(totalMakeFee,totalAmount);
	}
	@Override
	public List<Mob_My_OrderList_ItemList> getOrderItems() {
		List<Mob_My_OrderList_ItemList> itemList = new ArrayList<Mob_My_OrderList_ItemList>();
		Cursor cursor = null;
		String sql = "SELECT iRVItemID as _id ,cItemID,cItemName,cItemCode,cUnitName,mStdPr,mQty,msQty,cSizeName,cSizeID,iSMItemFlg  FROM Online_RVItem WHERE cRVID='"
				+ rvId + "'";
		Cursor c = dbHelper.query(sql,null);
		try {
			while (c.moveToNext()){
				Mob_My_OrderList_ItemList item = new Mob_My_OrderList_ItemList();
				item.setName(c.getString(c.getColumnIndex("cItemName")));
				item.setPrice(c.getString(c.getColumnIndex("mStdPr"))+ "/"	+ c.getString(c.getColumnIndex("cUnitName")));
				item.setQty(c.getString(c.getColumnIndex("mQty")));
				item.setSOLDID(c.getString(c.getColumnIndex("_id")));
				item.setItemCode(c.getString(c.getColumnIndex("cItemCode")));
				item.setItemID(c.getString(c.getColumnIndex("cItemID")));
				item.setSQty(c.getString(c.getColumnIndex("msQty")));
				
				//套餐标志
				item.setSetMealFlg(c.getInt(c.getColumnIndex("iSMItemFlg")));
				
				//规格 
				item.setSizeName(c.getString(c.getColumnIndex("cSizeName")));
				item.setSizeID(c.getString(c.getColumnIndex("cSizeID")));
				
				// The detail cursor is reused row by row, so the previous one is closed before it
				// is replaced; the last one is closed in finally.
				if (cursor != null) {
					cursor.close();
				}
				cursor = dbHelper.query("select ifnull(group_concat(cName),'') as remark from Online_RVItemDetails where iRVItemID=? order by iType",new String[]{item.getSOLDID()});
				String req = "";
				if(cursor.moveToNext()){
					req = cursor.getString(cursor.getColumnIndex("remark"));
				}
				item.setRequest(req);
				item.setIsOpen(!TextUtils.isEmpty(req));
				itemList.add(item);
			}
		} catch (Exception e) {
			ToastUtil.showToast(TCSLApplication.getInstance(), "数据出现异常");
			e.printStackTrace();
		}finally{
			CloseUtils.closeQuietly(c,cursor);
		}
		return itemList;
	}
	@Override
	public OrderItemData findOrder(String cItemID,String sizeID) {
		OrderItemData sizeDetail = new OrderItemData();
		String sql = String.format("SELECT cSizeID,cSizeName, iDefault, mStdPrice,iSelloutFlg,iSaleLimitFlg,mCurrSaleQty  FROM ItemSizeView WHERE cItemID = '%s' and cSizeID='%s'",
				cItemID,sizeID);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (c.moveToNext()) {
				sizeDetail.setSizeId(c.getString(c.getColumnIndex("cSizeID")));
				sizeDetail.setSizeName(c.getString(c.getColumnIndex("cSizeName")));
				sizeDetail.setPrice(c.getDouble(c.getColumnIndex("mStdPrice")));
				sizeDetail.setSaleLimitFlag(c.getInt(c.getColumnIndex("iSaleLimitFlg")));
				sizeDetail.setCurrentSaleQty(c.getFloat(c.getColumnIndex("mCurrSaleQty")));
				sizeDetail.setSelloutFlag(c.getInt(c.getColumnIndex("iSelloutFlg")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return sizeDetail;
	}

	@Override
	public OrderItem getOrderDetail(String s_MItemID) {
		String sql = "SELECT cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType," +
				"iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView where iStopFlg=1 and cItemID='"+s_MItemID+"'";
		Cursor c = dbHelper.query(sql+"", null);
		OrderItem item = new OrderItem();
		try {
			if (c.moveToNext()) {
				item.id = c.getString(c.getColumnIndex("_id"));
				item.code = c.getString(c.getColumnIndex("cCode"));
				item.name = c.getString(c.getColumnIndex("cName"));
				item.unitName = c.getString(c.getColumnIndex("cUnitName"));
				item.setMealFlag = c.getInt(c.getColumnIndex("iSetMealFlg"));
				item.keyword = c.getString(c.getColumnIndex("cKeyWD"));
				item.setMealPriceType = c.getInt(c.getColumnIndex("iSetMealPrType"));
				item.selloutFlag = c.getInt(c.getColumnIndex("iSelloutFlg"));
				item.currentSaleQty = c.getFloat(c.getColumnIndex("mCurrSaleQty"));
				item.multiSizeFlag = c.getInt(c.getColumnIndex("iMutiSizeFlg"));
				if (item.setMealFlag==1)
					item.status=4;
				if(c.getInt(c.getColumnIndex("iSaleLimitFlg"))==1){
					item.status=5;
				}
				if (item.selloutFlag==1)
					item.status=7;
			}
		} catch (Throwable e) {
			// a failed lookup yields the item as filled so far
		} finally {
			c.close();
		}
		return item;
	}


	@Override
	public void updateQtyAndPrice(int iSOLDID,double nowQty,double splitQty) {
		int iNewID = newOrderId();
		String sql = String
				.format("SELECT * FROM Online_RVItem WHERE iSno=%d", iSOLDID);
		Cursor c = dbHelper.query(sql, null);
		try {
			// The first row the cursor returns gets iNewID, so that copy is the one whose quantity
			// splitQty replaces.
			int iNewItemId = iNewID;
			// Detail ids advance locally, because every insert waits in the batch.
			int iNewItemDetailId = nextDetailId();
			ArrayList<String> sqls = new ArrayList<String>();
			while (c.moveToNext()) {
				sql = String
						.format("INSERT INTO Online_RVItem (iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName, "
										+ " mStdPr,cItemClasID,cItemClasName,mQty,msQty,cRVID,cSizeID,cSizeName,"
										+ "iSMItemFlg)"
										+ " VALUES ( %d,%d,'%s',%s,'%s',"
										+ "%s,%.2f ,'%s',"
										+ "'%s',%.2f ,%.2f ,'%s','%s',%s,%d"
										+ ")",
								iNewItemId,
								iNewID,
								c.getString(c.getColumnIndex("cItemID")),
								sqlText(c.getString(c
										.getColumnIndex("cItemName"))),
								c.getString(c
										.getColumnIndex("cItemCode")),
								sqlText(c.getString(c
										.getColumnIndex("cUnitName"))),
								c.getFloat(c.getColumnIndex("mStdPr")),
								c.getString(c
										.getColumnIndex("cItemClasID")),
								c.getString(c
										.getColumnIndex("cItemClasName")),
								c.getFloat(c.getColumnIndex("mQty")),
								c.getFloat(c.getColumnIndex("msQty")),
								c.getString(c.getColumnIndex("cRVID")),
								c.getString(c
										.getColumnIndex("cSizeID"))
								,sqlText(c.getString(c
								.getColumnIndex("cSizeName"))),
								c.getInt(c.getColumnIndex("iSMItemFlg")));
				sqls.add(sql);
				// 复制明细
				Cursor detail = dbHelper
						.query(String
										.format("SELECT * FROM Online_RVItemDetails WHERE  iRVItemID=%d",
												c.getInt(c
														.getColumnIndex("iRVItemID"))),
								null);
				try {
					while (detail.moveToNext()) {
						sql = String
								.format("INSERT INTO Online_RVItemDetails(iRVItemDetailsID, iRVItemID, cID, cName, cCode, iType,mPrice) VALUES ( %d,%d,'%s',%s,'%s',%d,%.2f)",
										iNewItemDetailId, iNewItemId, detail.getString(detail.getColumnIndex("cID")),
										sqlText(detail.getString(detail.getColumnIndex("cName"))),
										detail.getString(detail.getColumnIndex("cCode")),
										detail.getInt(detail.getColumnIndex("iType")),
										detail.getDouble(detail.getColumnIndex("mPrice")));
						sqls.add(sql);
						iNewItemDetailId++;
					}
				} catch (Exception e) {
				} finally {
					detail.close();
				}
				iNewItemId++;

			}
			// The quantity updates are queued after the inserts, so row iNewID exists when its
			// update runs. Any exception before executeSqlBatch is swallowed and leaves the tables
			// unchanged.
			sql = String.format(
					"update Online_RVItem set mQty=(%.2f) where iRVItemID=%d",
					nowQty,iSOLDID);
			sqls.add(sql);
			sql = String.format(
					"update Online_RVItem set mQty=(%.2f) where iRVItemID=%d",
					splitQty,iNewID);
			sqls.add(sql);
			dbHelper.executeSqlBatch(sqls);
		} catch (Exception e) {
		} finally {
			c.close();
		}
		return;
	}

	@Override
	public void submitItems(String iSOLDID, List<MethodBean> list, int iType, boolean isFull, String remark_make) {
		int iNewItemDetailId = nextDetailId();
		// iType 3 applied to the whole order: replace the details of every item of this order
		if(iType==3&&isFull){
			String sql = "DELETE from Online_RVItemDetails where iType='3' AND iRVItemID in (select iRVItemID from Online_RVItem where cRVID='"+rvId+"')";
			dbHelper.getWritableDatabase().execSQL(sql);

			if(list!=null && list.size()!=0){
				sql = "SELECT iRVItemID from Online_RVItem where cRVID='"+rvId+"'";
				Cursor c = dbHelper.query(sql,null);
				try{
					// Refilled on each call, because the field is shared and may hold ids from
					// earlier calls.
					itemIds.clear();
					while (c.moveToNext()){
						itemIds.add(c.getString(0));
					}
				}finally {
					c.close();
				}
				for (int i = 0 ; i< itemIds.size();i++){
					for (int k = 0;k<list.size();k++){
						MethodBean bean = list.get(k);
						// Ids run sequentially across rows and beans, e.g. 2 rows with 2 beans
						// starting at 7 use 7, 8, 9 and 10.
						insertMakeMethod(itemIds.get(i),iType,iNewItemDetailId,bean);
						iNewItemDetailId++;
					}
				}
			}
		}else{
			deleteDetails(iSOLDID,iType);
			if(list==null || list.size()==0)
				return;
			for(int i = 0;i<list.size();i++){
				MethodBean bean = list.get(i);
				insertMakeMethod(iSOLDID,iType,iNewItemDetailId,bean);
				iNewItemDetailId++;
			}
		}
	}

	@Override
	public String queryFieldBy(String mID, String makeMethodCode, String sizeID) {
		return null;
	}

	/**
	 * The bean id is stored as both cID and cCode; ContentValues passes the values as bound
	 * arguments rather than formatted SQL.
	 */
	private void insertMakeMethod(String iSOLDID,int iType,int iNewItemDetailId,MethodBean bean){
		ContentValues cv = new ContentValues();
		cv.put("iRVItemDetailsID", iNewItemDetailId);
		cv.put("iRVItemID", iSOLDID);
		cv.put("cID", bean.getId());
		cv.put("cName", bean.getName());
		cv.put("cCode", bean.getId());
		cv.put("mPrice", bean.getPrice());
		cv.put("iType",iType);
		dbHelper.getWritableDatabase().insert("Online_RVItemDetails", null, cv);
	}

    /**
     * Writes the request header, then an ItemList only when the server version is 6 or higher.
     * Each non-child row opens an Item: flag 0 closes it at once, and flag 1 opens a PkgList that
     * holds the following flag-2 rows as SMItem. That PkgList and Item close at the next non-child
     * row or at the end. Rows with flags 0, 1, 2, 2, 0 give Item, Item with two SMItems, Item. Any
     * exception is rethrown as RuntimeException.
     */
    public String buildXmlRequest(String cPointCode, String cRvType, String remark_order) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "AddOrder");
            serializer.attribute("", "DevID", this.appData.getDevId());
            serializer.attribute("", "DevCode", this.appData.getDevCode());

            serializer.startTag("", "PointCode");
			serializer.text(cPointCode);
            serializer.endTag("", "PointCode");

            serializer.startTag("", "UserCode");
			serializer.text(appData.getServerCode());
            serializer.endTag("", "UserCode");

            serializer.startTag("", "RvID");
            serializer.text(rvId);
            serializer.endTag("", "RvID");

            serializer.startTag("", "RvType");
            serializer.text(cRvType);
            serializer.endTag("", "RvType");

            serializer.startTag("", "IsPresent");
            serializer.text("0");
            serializer.endTag("", "IsPresent");

            serializer.startTag("", "AuthNO");
            serializer.text("");
            serializer.endTag("", "AuthNO");

            serializer.startTag("", "RemarkContent");
            serializer.text(remark_order);
            serializer.endTag("", "RemarkContent");

            serializer.startTag("", "PDAIndex");
            serializer.text(pdaIndex);
            serializer.endTag("", "PDAIndex");
			if (appData.getServerVersion() >= 6) {
				Cursor cursor;
				serializer.startTag("", "ItemList");
				// Reads every row of Online_RVItem in the cursor's order, so children must come
				// right after their main row for the nesting to be right.
				cursor = appData.getDataDb(context).query(
						"SELECT iRVItemID,iSno,cItemCode,mQty,ifnull(msQty,0) as msQty,cSizeID,ifnull(cUnitName,''),iSMItemFlg" +
								" FROM Online_RVItem", null);
				int row = 0;
				int lastSetMeal = -1;
				// An exception while writing items is printed and swallowed; ItemList is then
				// still closed, and the request carries the items written so far.
				try {
					while (cursor.moveToNext()) {
						int setMeal = cursor.getInt(cursor.getColumnIndex("iSMItemFlg"));
						int iSOLDID = cursor.getInt(cursor.getColumnIndex("iRVItemID"));
						Log.d("BooedOrders_ItemOrder", "iSOLDID:" + iSOLDID);
						if (setMeal == 2) {
							//子项
							serializer.startTag("", "SMItem");
							serializer.attribute("", "SMItemCode", cursor.getString(cursor.getColumnIndex("cItemCode")));
							serializer.attribute("", "SMQty", cursor.getString(cursor.getColumnIndex("mQty")));
							serializer.attribute("", "SMServeWay", queryServeWay(iSOLDID));
							serializer.attribute("", "SMItemSizeID", cursor.getString(cursor.getColumnIndex("cSizeID")));
							serializer.attribute("", "SMMakeMeth", queryMakeMethodText(iSOLDID));
							serializer.endTag("", "SMItem");
						} else {
							// Closes the previous set meal before the next main or plain item
							// starts.
							if (lastSetMeal == 1) {
								serializer.endTag("", "PkgList");
								serializer.endTag("", "Item");
							}
							//主项
							serializer.startTag("", "Item");
							//商品编号
							serializer.attribute("", "ItemCode", cursor.getString(cursor.getColumnIndex("cItemCode")));
							//数量
							serializer.attribute("", "Quantity", cursor.getString(cursor.getColumnIndex("mQty")));
							serializer.attribute("", "Quantity_1", cursor.getString(cursor.getColumnIndex("msQty")));
							serializer.attribute("", "SgQuantity","0");
							//套餐
							serializer.attribute("", "SetMealCode", "");
							//上菜方式
							serializer.attribute("", "ServeWay", queryServeWay(iSOLDID));
							//制作方式
							serializer.attribute("", "MakeMeth", queryMakeMethodText(iSOLDID));
							serializer.attribute("", "TastText", "");
							//口味或要求
							serializer.attribute("", "RequText", "");
							//行序
							serializer.attribute("", "LineIndex", Integer.toString(row));

							serializer.attribute("", "ItemSizeID", cursor.getString(cursor.getColumnIndex("cSizeID")));
							//明细标签
							row += 1;
							if (setMeal == 0) {
								serializer.endTag("", "Item");
							} else {
								serializer.startTag("", "PkgList");
							}
							lastSetMeal = setMeal;
						}
					}
					// Closes a set meal that runs to the last row.
					if (lastSetMeal == 1) {
						serializer.endTag("", "PkgList");
						serializer.endTag("", "Item");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
				serializer.endTag("", "ItemList");
			}
            serializer.endTag("", "Request");
            serializer.endDocument();
            Log.e("BooedOrders_ItemOrder", writer.toString());
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	private String queryMakeMethodText(int sOLDID) {
		String makeMethod = "";
		String sql = String.format("SELECT ifnull(group_concat(cCode),'') as cCode FROM [Online_RVItemDetails] WHERE iType=2 AND cCode<>'0' AND iRVItemID=%d", sOLDID);
		Cursor c = dbHelper.query(sql, null);
		try {
			if (c.moveToNext()) {
				makeMethod = c.getString(c.getColumnIndex("cCode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		sql = String.format("SELECT cName FROM [Online_RVItemDetails] WHERE iType=2 AND cCode='0' AND iRVItemID=%d", sOLDID);
		c = dbHelper.query(sql, null);
		try {
			while (c.moveToNext()) {
				if(makeMethod.length()==0)
					makeMethod = "@"+c.getString(0);
				else
					makeMethod = makeMethod+",@"+c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		Log.d("BooedOrders_ItemOrder","iSOLDID:"+sOLDID+"。MakeMeth:"+makeMethod);
		return makeMethod;
	}
	
	/**
	 * Returns only the first type 3 code for the row, or "" when there is none, even though
	 * submitItems can store several.
	 */
	private String queryServeWay(int sOLDID) {
		String serverWay = "";
		String sql = String.format("SELECT cCode FROM [Online_RVItemDetails] WHERE iType=3 AND iRVItemID=%d", sOLDID);
		Cursor c = dbHelper.query(sql, null);
		try{
			if(c.moveToFirst()){
				serverWay = c.getString(0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			c.close();
		}
		Log.d("BooedOrders_ItemOrder","iSOLDID:"+sOLDID+"。serverWay:"+serverWay);
		return serverWay;
	}
}
