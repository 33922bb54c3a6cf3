/*
 * Loads the option lists used to edit one order item's make methods and serve way, and saves the
 * choices through an order service. A non-empty rvId makes the item booked, which reads details
 * from Online_RVItemDetails and writes through BookedOrderDao; otherwise TCB_SOLDItemDetails and
 * OrderModel are used. Callers run load() for method classes, make methods, already chosen methods
 * and the remark, and loadServeWays() for serve ways and the current one, then read the results
 * from the getters. Server version 9 and above adds box id and fee columns to the make-method
 * queries.
 */
package cn.com.pelribex.canyin7.server.addorder.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.booked.BookedOrderDao;
import cn.com.pelribex.canyin7.server.method.MethodBean;
import cn.com.pelribex.canyin7.server.setmeal.OrderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemLoader {

	public AppSession settings;
	private List<MethodBean> serveWays;
	private List<MethodBean> makeMethods;
	private List<MethodBean> classes;
	private Map<String, MethodBean> detailMap;
	private MethodBean pdaItem;
	private String remark;
	private boolean booked;
	/**
	 * A value of 0 lists chargeable make methods too and shows their fee in the name; any other
	 * value keeps only methods with iChgMode 0.
	 */
	private int mode;
	/**
	 * Sold-item id, or iRVItemID when booked, whose details are read; it is concatenated into SQL
	 * text rather than bound.
	 */
	private String detailId;
	/**
	 * Item id bound to both placeholders of the make-method query and passed to addRecord.
	 */
	private String parentId;

	private DatabaseHelper dbHelper;

	private OrderService orderService;

	public OrderItemLoader(Context context, AppSession settings, String rvId,
			int mode, String detailId, String parentId) {
		this.settings = settings;
		this.booked = !TextUtils.isEmpty(rvId);
		this.mode = mode;
		this.detailId = detailId;
		this.parentId = parentId;
		this.serveWays = new ArrayList<MethodBean>();
		this.makeMethods = new ArrayList<MethodBean>();
		this.classes = new ArrayList<MethodBean>();
		this.detailMap = new HashMap<String, MethodBean>();

		dbHelper = settings.getDataDb(context);

		// The booked flag also picks the service that addItemRecord and submitItems write through.
		if (booked)
			orderService = new BookedOrderDao(context, rvId);
		else
			orderService = new OrderModel(context);
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	/**
	 * Only the database helper is closed; the order service is left as it is.
	 */
	public void close() {

		dbHelper.close();
	}

	public List<MethodBean> getCommonMethods() {
		return classes;
	}

	public List<MethodBean> getMakeMethods() {
		return makeMethods;
	}

	public List<MethodBean> getServeWays() {
		return serveWays;
	}

	public Map getDetailMap() {
		return detailMap;
	}

	public MethodBean getPdaItem() {
		return pdaItem;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * The lists are never cleared, so calling load() again appends the same rows a second time,
	 * while detailMap entries are simply overwritten.
	 */
	public void load() {
		loadClasses();
		loadMakeMethods();
		loadDetailMap();
		loadRemark();
	}

	public void loadServeWays() {
		loadPdaAndServeWays();
	}

	private void loadClasses() {
		Cursor cursor = dbHelper.query("SELECT * FROM tcb_moclass", null);
		MethodBean item;
		try {
			while (cursor.moveToNext()) {
				item = new MethodBean();
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				classes.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	private void loadMakeMethods() {
		String sql = "";
		// Version 8 and below select no boxId or mMakeFee columns, so the read loop asks for them
		// only above version 8.
		if (settings.getServerVersion() < 9) {
			// Item-specific methods (iItemMMFlg 1) of parentId are unioned with methods linked to
			// it in TCC_CfgStore type 20, and UNION drops duplicate rows. In mode 0, charged
			// methods (iChgMode 1) get " （费用￥", the fee and a closing bracket appended to their
			// name.
			if (mode == 0) {
				sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ "else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=1  "
						+ " AND cParentID=? "
						+ "UNION "
						+ "SELECT cMOID,iChgMode, (case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ "else cName end) AS cName,cCode as _id FROM TCB_MO MO "
						+ "WHERE MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20 "
						+ " AND cCol1 = ? )";
			} else {
				sql = "select cMOID,iChgMode,cName,cCode as _id from TCB_MO where iItemMMFlg=1 "
						+ " and iChgMode=0 AND cParentID=? "
						+ "UNION "
						+ "SELECT cMOID,iChgMode,cName,cCode as _id FROM TCB_MO MO "
						+ "WHERE iChgMode=0 and MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20 "
						+ " AND cCol1 = ? )";
			}

		} else {
			if (mode == 0) {
				sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ "else cName end) AS cName,cCode as _id,boxId,mMakeFee from TCB_MO where iItemMMFlg=1  "
						+ " AND cParentID=? "
						+ "UNION "
						+ "SELECT cMOID,iChgMode, (case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ "else cName end) AS cName,cCode as _id ,boxId,mMakeFee FROM TCB_MO MO "
						+ "WHERE MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20 "
						+ " AND cCol1 = ? )";
			} else {
				sql = "select cMOID,iChgMode,cName,cCode as _id,boxId,mMakeFee from TCB_MO where iItemMMFlg=1 "
						+ " and iChgMode=0 AND cParentID=? "
						+ "UNION "
						+ "SELECT cMOID,iChgMode,cName,cCode as _id ,boxId,mMakeFee FROM TCB_MO MO "
						+ "WHERE iChgMode=0 and MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20 "
						+ " AND cCol1 = ? )";
			}

		}
		MethodBean item;
		Cursor cursor = dbHelper.query(sql,
				new String[] { parentId, parentId });
		try {
			while (cursor.moveToNext()) {
				item = new MethodBean();
				item.setId(cursor.getString(cursor.getColumnIndex("_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("cName")));

				if (settings.getServerVersion() > 8) {
					item.setItemId(cursor.getString(cursor
							.getColumnIndex("boxId")));
					item.setPrice(cursor.getString(cursor
							.getColumnIndex("mMakeFee")));
				}
				makeMethods.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	private void loadDetailMap() {
		String sql = "";
		// Without a detailId the SQL text stays empty. Booked queries pass an empty column list,
		// so they never read boxId or mPrice.
		if (!TextUtils.isEmpty(detailId)) {
			if (!booked)
				sql = String
						.format("Select cCode,cName %s from TCB_SOLDItemDetails Where cSOLDID=  %s  AND cID!='0' AND iType='2'",
								settings.getServerVersion() > 8 ? ",boxId ,mPrice "
										: "", detailId);
			else
				sql = String
						.format("Select cCode,cName %s from Online_RVItemDetails Where iRVItemID=  %s  AND cID!='0' AND iType='2'",
								"", detailId);
		}

		Cursor cursor = dbHelper.query(sql, null);
		try {
			while (cursor.moveToNext()) {
				MethodBean item = new MethodBean();
				item.setId(cursor.getString(cursor.getColumnIndex("cCode")));
				item.setName(cursor.getString(cursor.getColumnIndex("cName")));
				if (settings.getServerVersion() > 8 && !booked) {
					item.setItemId(cursor.getString(cursor
							.getColumnIndex("boxId")));
					item.setPrice(cursor.getString(cursor
							.getColumnIndex("mPrice")));
				}
				// The key is cCode (column 0), the same value as the id, so a later row with the
				// same code replaces the earlier one. Rows with cID '0' are excluded here;
				// loadRemark reads them as the remark.
				detailMap.put(cursor.getString(0), item);
			}
		} catch (Exception e) {
			// do nothing
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns a fresh list, which the loader does not keep, of general methods (iItemMMFlg 0)
	 * whose parent is cID, ordered by code. Mode and server version choose the columns as in
	 * loadMakeMethods, and a null cID is bound as the text "null".
	 */
	public List<MethodBean> getMakeMethodsBy(String cID) {
		String sql = "";
		List<MethodBean> list = new ArrayList<MethodBean>();
		if (settings.getServerVersion() < 9) {
			if (mode == 0) {
				sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ " else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=0 and cParentID=?"
						+ " order by cCode";
			} else {
				sql = "select cMOID,iChgMode,cName,cCode as _id from TCB_MO where iItemMMFlg=0 and iChgMode=0 and cParentID=?"
						+ " order by cCode";
			}

		} else {
			if (mode == 0) {
				sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
						+ " else cName end) AS cName,cCode as _id ,boxId,mMakeFee from TCB_MO where iItemMMFlg=0 and cParentID=?"
						+ " order by cCode";
			} else {
				sql = "select cMOID,iChgMode,cName,cCode as _id ,boxId,mMakeFee from TCB_MO where iItemMMFlg=0 and iChgMode=0 and cParentID=?"
						+ " order by cCode";
			}

		}
		Cursor cursor = dbHelper.query(sql,
				new String[] { String.valueOf(cID) });
		try {
			while (cursor.moveToNext()) {
				MethodBean item = new MethodBean();
				item.setId(cursor.getString(cursor.getColumnIndex("_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("cName")));
				if (settings.getServerVersion() > 8) {
					item.setItemId(cursor.getString(cursor
							.getColumnIndex("boxId")));
					item.setPrice(cursor.getString(cursor
							.getColumnIndex("mMakeFee")));
				}
				Log.e("RequestModel", "getCommonMethodsBy: " + item.toString());
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * pdaItem takes the first serve-way detail (iType 3) of the item and stays null when there is
	 * none. serveWays then receives every row of TCB_ServeWay, appended to whatever it already
	 * holds.
	 */
	private void loadPdaAndServeWays() {
		String sql = "";
		if (!booked)
			sql = "Select cID,cName from TCB_SOLDItemDetails Where cSOLDID= "
					+ detailId + "  AND iType='3'";
		else
			sql = "Select cID,cName from Online_RVItemDetails Where iRVItemID= "
					+ detailId + "  AND iType='3'";
		Cursor cursor = dbHelper.query(sql, null);
		try {
			if (cursor.moveToNext()) {
				pdaItem = new MethodBean();

				pdaItem.setId(cursor.getString(0));
				pdaItem.setName(cursor.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		cursor = dbHelper.query("SELECT cCode as _id,cName FROM [TCB_ServeWay]",
				null);
		MethodBean item;
		try {
			while (cursor.moveToNext()) {
				
				item = new MethodBean();
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				serveWays.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The remark is the first detail row with cID '0' and iType 2. It stays null when there is
	 * none, and query errors are ignored.
	 */
	private void loadRemark() {
		String sql = "";
		if (!booked) {
			sql = "Select cName from TCB_SOLDItemDetails Where cSOLDID= "
					+ detailId + " AND cID='0' AND iType='2'";
		} else {
			sql = "Select cName from Online_RVItemDetails Where iRVItemID= "
					+ detailId + " AND cID='0' AND iType='2'";
		}
		Cursor cursor = dbHelper.query(sql, null);
		try {
			if (cursor.moveToNext())
				remark = cursor.getString(cursor.getColumnIndex("cName"));
		} catch (Exception ex) {
			// do nothing
		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds a record for parentId with the given size and price and returns the service's result as
	 * text.
	 */
	public String addItemRecord(String sizeId, String price, String sizeName) {
		return String.valueOf(orderService
				.addRecord(parentId, sizeId, price, sizeName));
	}

	public void submitItems(boolean isFull, List<MethodBean> methodItems,
			int iType, String qty) {
		// isFull moves from the first to the fourth position when it is passed on.
		orderService.submitItems(detailId, methodItems, iType, isFull, qty);
	}
}
