/*
 * Service for the order of the current point (model.pointCode): it reads sold items from the local
 * data database, formats the totals kept by an OrderModel, and builds the XML request that sends
 * the order. loadItems fills a caller's list and keeps its item cursor open in a field until
 * closeCursor or close runs, while the helper queries open and close their own cursors.
 * buildAddOrderXml looks up serve way and make methods for each sold row and nests set-meal
 * children under their set-meal item. close also closes the database helper that the queries here
 * use.
 */
package cn.com.pelribex.canyin7.server.addorder.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class OrderDataService {

	private OrderModel model;

	private DatabaseHelper dbHelper;

	/**
	 * Cursor opened by loadItems; close() closes it and clears the field, while closeCursor()
	 * closes it but keeps the reference.
	 */
	private Cursor cursor;

	public OrderDataService(Context context, AppSession settings) {

		model = new OrderModel(context);
		dbHelper = settings.getDataDb(context);
	}

	public void close() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		dbHelper.close();
	}

	public void closeCursor() {
		if (cursor != null) {
			cursor.close();

		}
	}

	public String getRemark() {
		return model.remark;
	}

	public boolean hasItems() {
		return model.totalQty > 0;
	}

	/**
	 * 查询有专属做法但尚未选择做法的品项名称
	 */
	public String getUnassignedItemNames() {
		// Rows are sold items at this point whose item id is a parent in TCB_MO and that have no
		// detail row yet. Names are joined with commas, and a name is skipped when the text built
		// so far already contains it, so "Tea" after "Milk Tea" is also dropped. The result is an
		// empty string when nothing matches.
		String msg = "";
		Cursor cursor = dbHelper
				.query("select * from TCB_SOLDItem where cItemID in (select cParentID from TCB_MO) and cSoldID not in (select cSoldID from TCB_SOLDItemDetails) and cPointCode=?",
						new String[] { String.valueOf(model.pointCode) });
		try {
			while (cursor.moveToNext()) {
				if (msg.length() == 0) {
					msg = (cursor.getString(cursor.getColumnIndex("cName")));
				} else {
					if (!msg.contains(cursor.getString(cursor
							.getColumnIndex("cName")))) {
						msg += ","
								+ (cursor.getString(cursor.getColumnIndex("cName")));
					}
				}
			}
		} finally {
			cursor.close();
		}
		return msg;
	}

	public void clearOrder() {
		model.clearOrder();
		model.initOrder();
	}

	public void refresh() {
		model.refresh();
	}

	public String getTotalMakeFeeText() {
		// A zero or negative fee gives empty text; otherwise the text is the yen sign plus the fee
		// joined by plain string concatenation, with no two-decimal formatting.
		return model.totalMakeFee > 0 ? "￥" + model.totalMakeFee : "";
	}

	public String getTotalQtyText() {		
		// Strips a zero fraction, so "3.0" becomes "3" and "2.5" stays. Text with no dot throws on
		// t[1], and "1.0E7" fails Integer.valueOf; both exceptions are caught and the original
		// text is returned.
		String text = String.valueOf(model.totalQty);
		try {
			String[] t = text.split("\\.");
			if ((Integer.valueOf(t[1])).intValue() == 0) {
				text = t[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return text;
	}

	public String getTotalAmountText() {
		// Make fees and item amount are summed before rounding to two places, so 3 + 12.5 gives
		// "￥15.50".
		return "￥"
				+ String.format("%.2f", (model.totalMakeFee + model.totalAmount));
	}

	public void loadItems(List<Mob_My_OrderList_ItemList> items) {
		// The item cursor is stored in the field and is not closed here, so call closeCursor or
		// close when the list is done. Rows are appended to the caller's list, which is not
		// cleared first.
		cursor = queryItems();

		while (cursor.moveToNext()) {
			String makeMethod = "";
			int count = cursor.getInt(cursor.getColumnIndex("iDetailCount"));
			// Detail names are read only when iDetailCount is non-zero. They are joined with
			// commas in iType order, and a non-empty result also sets the item's has-details flag.
			if(count!=0){
			Cursor mCursor = dbHelper
					.query("select cName from TCB_SOLDItemDetails where cSOLDID=? "
							+ " order by iType",
							new String[] { cursor.getString(cursor
									.getColumnIndex("_id")) });
			try {
				while (mCursor.moveToNext()) {
					if (makeMethod.length() == 0) {
						makeMethod = mCursor.getString(0);
					} else {
						makeMethod += "," + mCursor.getString(0);
					}
				}
			} finally {
				mCursor.close();
			}
			}
			// The price text joins standard price and unit name, so mStdPr "18" and cUnitName
			// "plate" give "18/plate".
			items.add(new Mob_My_OrderList_ItemList(cursor.getString(cursor
					.getColumnIndex("cName")),
					cursor.getString(cursor.getColumnIndex("mStdPr"))
							+ "/"
							+ cursor.getString(cursor.getColumnIndex("cUnitName")),
					cursor.getString(cursor.getColumnIndex("mQty")), cursor
							.getString(cursor.getColumnIndex("msQty")),
					makeMethod, cursor.getString(cursor
							.getColumnIndex("_id")), cursor.getString(cursor
							.getColumnIndex("cItemID")), cursor.getString(cursor
							.getColumnIndex("cCode")), cursor.getInt(cursor
							.getColumnIndex("iSetMealFlg")), makeMethod
							.length() != 0, cursor.getString(cursor
							.getColumnIndex("cSizeName")), cursor.getString(cursor
							.getColumnIndex("cSizeID"))));
		}

	}

	private Cursor queryItems() {
		// cSOLDID is aliased as _id, which loadItems uses as the sold-item id for its detail
		// lookup.
		String sql = "SELECT cSOLDID as _id ,[cItemClasName], [TCB_SOLDItem].[cItemID],[TCB_SOLDItem].[cName], [TCB_SOLDItem].[cCode], [TCB_SOLDItem].[cUnitName], [TCB_SOLDItem].[mStdPr], [TCB_SOLDItem].[cItemClasID], [TCB_SOLDItem].[iSetMealFlg], [TCB_SOLDItem].[mQty], [TCB_SOLDItem].[msQty], [TCB_SOLDItem].[cSizeName],[TCB_SOLDItem].[cSizeID], (select count(*) from TCB_SOLDItemDetails where cSOLDID) AS iDetailCount FROM [TCB_SOLDItem] WHERE cPointCode=?";

		return dbHelper.query(sql,
				new String[] { String.valueOf(model.pointCode) });
	}

	public void updateRemark(String remark) {
		model.updateRemark(remark);
	}

	public void clearItems(String cSoldID) {
		model.clearOrderItems(cSoldID);
	}

	public void updateQty(Integer id, Double qty) {
		model.updateQty(id, qty);
	}

	/**
	 * Writes a Request with header fields and an ItemList; present switches CMD to AddPresentItem
	 * and IsPresent to 1. Any serializer or query error is rethrown wrapped in a RuntimeException.
	 */
	public String buildAddOrderXml(Context context, boolean present,
			AppSession settings, String authorizeNO, String remark) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");

			if (present)
				serializer.attribute("", "CMD", "AddPresentItem");
			else
				serializer.attribute("", "CMD", "AddOrder");

			serializer.attribute("", "DevID", settings.getDevId());
			serializer.attribute("", "DevCode", settings.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(model.pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "UserCode");
			serializer.text(settings.getServerCode());
			serializer.endTag("", "UserCode");
			serializer.startTag("", "IsPresent");
			if (present)
				serializer.text("1");
			else
				serializer.text("0");
			serializer.endTag("", "IsPresent");
			serializer.startTag("", "AuthNO");
			serializer.text(authorizeNO);
			serializer.endTag("", "AuthNO");
			serializer.startTag("", "RemarkContent");
			serializer.text(remark);
			serializer.endTag("", "RemarkContent");
			serializer.startTag("", "PDAIndex");
			serializer.text(model.orderNo);
			serializer.endTag("", "PDAIndex");
			serializer.startTag("", "ItemList");
			// Holds the flag of the last top-level row, and is -1 before any row. A value of 1
			// means an Item with an open PkgList is still waiting to be closed.
			int lastSetFlg = -1;
			// LineIndex numbers top-level Item elements from 0, and set-meal children do not
			// advance it.
			int lineIndex = 0;
			Cursor cursor = settings
					.getDataDb(context)
					.query("SELECT cSOLDID,iSno,cCode,mQty,mQty_1,"
									+ "ifnull(msQty,0) as msQty,"
									+ "ifnull(cUnitName,'')," + "iSetMealFlg,"
									+ "iChangeFlg,cReplacedItemCode,"
									+ "cSetMealCode,cSizeID "
									+ "FROM TCB_SOLDItem "
									+ " WHERE cPointCode=?",
							new String[] { String.valueOf(model.pointCode) });

			try {
				while (cursor.moveToNext()) {
					int setFlg = cursor.getInt(cursor
							.getColumnIndex("iSetMealFlg"));
					// Read as an int because both detail lookups format it into their SQL with %d.
					int cSOLDID = cursor.getInt(cursor.getColumnIndex("cSOLDID"));
					// Flag 0 is a plain item, and flag 1 is a set meal whose children follow as
					// flag-2 rows. Flags 1,2,2,0 produce Item(PkgList: SMItem, SMItem) and then a
					// plain Item, with LineIndex 0 and 1.
					if (setFlg != 2) {
						// A new top-level row first closes a set meal left open by the rows before
						// it.
						if (lastSetFlg == 1) {
							serializer.endTag("", "PkgList");
							serializer.endTag("", "Item");
						}
						serializer.startTag("", "Item");
						int iChangeFlg = cursor.getInt(cursor
								.getColumnIndex("iChangeFlg"));
						serializer.attribute("", "ItemCode", cursor.getString(cursor
								.getColumnIndex("cCode")));
						serializer.attribute("", "Quantity", cursor.getString(cursor
								.getColumnIndex("mQty")));// 数量
						serializer.attribute("", "Quantity_1", cursor.getString(cursor
								.getColumnIndex("mQty_1")));
						serializer.attribute("", "SgQuantity", cursor.getString(cursor
								.getColumnIndex("msQty")));// 特殊数量
						serializer.attribute("", "ChangeFlg",
								String.format("%d", iChangeFlg));
						serializer.attribute("", "ReplacedItemCode", "");
						serializer.attribute("", "SetMealCode", "");
						serializer.attribute("", "ServeWay",
								getServeWayCode(cSOLDID));
						serializer.attribute("", "MakeMeth",
								getMakeMethodText(context, settings, cSOLDID));
						serializer.attribute("", "TastText", "");
						serializer.attribute("", "RequText", "");
						serializer.attribute("", "LineIndex",
								Integer.toString(lineIndex));
						serializer.attribute("", "ItemSizeID",
								cursor.getString(cursor
										.getColumnIndex("cSizeID")));
						lineIndex++;
						// 有套餐标识时，先不结束该标签
						if (setFlg == 0) {
							serializer.endTag("", "Item");
						} else {
							serializer.startTag("", "PkgList");
						}

					} else {
						serializer.startTag("", "SMItem");
						serializer.attribute("", "SMItemCode",
								cursor.getString(cursor.getColumnIndex("cCode")));
						serializer.attribute("", "SMQty",
								cursor.getString(cursor.getColumnIndex("mQty")));
						serializer.attribute("", "SMServeWay",
								getServeWayCode(cSOLDID));
						serializer.attribute("", "SMItemSizeID",
								cursor.getString(cursor
										.getColumnIndex("cSizeID")));
						serializer.attribute("", "SMMakeMeth",
								getMakeMethodText(context, settings, cSOLDID));
						serializer.endTag("", "SMItem");
						// 套餐子项不改变所属套餐的标识
						setFlg = lastSetFlg;
					}

					lastSetFlg = setFlg;
				}
				// After the last row, a set meal that is still open is closed so the document
				// stays well formed.
				if (lastSetFlg == 1) {
					serializer.endTag("", "PkgList");
					serializer.endTag("", "Item");
				}
			} finally {
				cursor.close();
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the code of the first serve-way detail (iType 3) of the sold item, or an empty
	 * string when there is none.
	 */
	private String getServeWayCode(int cSOLDID) {
		String sql = String
				.format("SELECT cCode FROM [TCB_SOLDItemDetails] WHERE iType=3 AND cSOLDID=%d",
						cSOLDID);
		Cursor cursor = dbHelper.query(sql, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}

		return "";
	}

	private String getMakeMethodText(Context context, AppSession settings,
			int cSOLDID) {
		String text = "";
		DatabaseHelper data = settings.getDataDb(context);
		Cursor cursor = data
				.query(String
						.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode<>'0' AND cSOLDID=%d",
								cSOLDID), null);

		try {
			while (cursor.moveToNext()) {
				if (text.length() == 0) {
					text = cursor.getString(cursor.getColumnIndex("cCode"));
				} else {
					text += ","
							+ cursor.getString(cursor.getColumnIndex("cCode"));
				}
			}
		} finally {
			cursor.close();
		}

		cursor = data
				.query(String
						.format("SELECT cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode='0' AND cSOLDID=%d",
								cSOLDID), null);

		try {
			while (cursor.moveToNext()) {
				if (text.length() == 0) {
					text = "@" + cursor.getString(0);
				} else {
					text += ",@" + cursor.getString(0);
				}
			}
		} finally {
			cursor.close();
		}
		return text;
	}

	public void updateQtyAndPrice(int id, double qty, double splitQty) {
		model.updateQtyAndPrice(id, qty, splitQty);

	}

	public OrderItem getOrderDetail(String cItemID) {
		return model.getOrderDetail(cItemID);
	}

	/**
	 * Float.parseFloat throws NumberFormatException for non-numeric text and NullPointerException
	 * for null, and neither is caught here.
	 */
	public Float queryFloatField(String itemId, String sizeId) {
		return Float.parseFloat(model.queryField(itemId, sizeId));
	}

	public OrderItemData findOrder(String itemId, String sizeId) {
		return model.findOrder(itemId, sizeId);
	}
}
