/*
 * Backs a point-of-sale ordering screen with a local item catalogue and a cart for one table. Item
 * and category reads go straight to the local database through DatabaseHelper. Cart changes,
 * totals, remarks and price lookups are handed to an OrderModel, whose pointCode also limits every
 * sold-item query to the current point. selectType must fill the in-memory item list before
 * searchItems or getOrderItems can match anything. buildReceipt reads the point's sold-item rows
 * back and writes them as an AddOrder XML request, and parseResponse writes the sale-limit and
 * sell-out flags from a server reply into the item tables.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model2;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 小卖点单 数据模型
 */
@Deprecated
public class HomeModel implements OrderRepository {

    /**
     * Local database used for catalogue and sold-item queries, taken from the session once in the
     * constructor.
     */
    private DatabaseHelper database;
    /**
     * Holds the cart state: counts, totals, remark and the pointCode that every sold-item query
     * filters on.
     */
    private OrderModel server;
    /**
     * Full catalogue cached by selectType and scanned by searchItems; it stays empty until
     * selectType has run.
     */
    private ArrayList<OrderItem> items;

    /**
     * Reused on every groupItems call: it is cleared and refilled, so a list returned earlier
     * changes when groupItems is called again.
     */
    private List<List<OrderItem>> itemGroups = new ArrayList<List<OrderItem>>();

    /**
     * Reused the same way by getMenuItems, so an earlier returned list is refilled on the next
     * call.
     */
    private List<OrderItemTag> categories = new ArrayList<OrderItemTag>();

    /**
     * The argument is used as a search keyword against the cached items, so the raw List returned
     * is the ArrayList of OrderItem built by searchItems.
     */
    @Override
    public List getOrderItems(String typeCode) {
        return searchItems(typeCode);
    }

    /**
     * server must be assigned before clearCart runs, because clearCart calls server.refresh().
     */
    public HomeModel(Context context, AppSession session) {
        this.database = session.getDataDb(context);
        this.server = new OrderModel(context);
        this.items = new ArrayList<OrderItem>();
        clearCart();
    }

    @Override
    public void clearCart() {
        server.refresh();
    }

    /**
     * addRecord's return value becomes the item's count; no size is chosen here, so "-1" is passed
     * as the size ID with an empty price and size name.
     */
    @Override
    public void addItem(OrderItem item) {
        item.count = server.addRecord(item.id, "-1", "", "");
    }

    /**
     * Passes the selected size ID, the size price formatted through MoneyFormat as a float, and
     * the size name to addRecord, then stores the returned count; item.options must be set.
     */
    @Override
    public void removeItem(OrderItem item) {
        item.count = server.addRecord(item.id, item.options.getSizeId(),
                MoneyFormat.formatAmount((float) item.options.getPrice()), item.options.getSizeName());
    }

    /**
     * Writes the row's quantity back through server.updateQty, keyed by the numeric SOLD ID. It
     * returns false only when the quantity parse or updateQty throws; a non-numeric SOLDID throws
     * out of the method, because parseInt runs before the try.
     */
    @Override
    public boolean isEligibleForRefund(Mob_My_OrderList_ItemList item) {
        boolean result=true;
        int index=Integer.parseInt(item.getSOLDID());
        try {
            server.updateQty(index,Double.parseDouble(item.getQty()));
        }catch (Exception e){
            e.printStackTrace();
            result=false;
        }
        return result;
    }

    /**
     * Asks the server to clear the order items for this SOLD ID and always returns true.
     */
    @Override
    public boolean isEligibleForExchange(Mob_My_OrderList_ItemList item) {
        server.clearOrderItems(item.getSOLDID());
        return true;
    }

    /**
     * Loads top-level (iLevel 1) categories that have at least one row in ItemView, ordered by
     * code; an empty result leaves the list empty.
     */
    @Override
    public List<OrderItemTag> getMenuItems() {
        categories.clear();
        Cursor cursor = database.query("SELECT [cItemClasID],[cCode],[cName],iLevel,cPItemClasID FROM [TCB_ItemClass] WHERE iLevel =1  AND cItemClasID  in (select cItemClasID from itemview) order by cCode", null);
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                // Only the first row gets true as the tag's first argument; three rows give true,
                // false, false.
                if (i == 0) {
                    categories.add(new OrderItemTag(true, cursor.getString(cursor.getColumnIndex("cItemClasID")), cursor.getString(cursor.getColumnIndex("cName"))));
                } else {
                    categories.add(new OrderItemTag(false, cursor.getString(cursor.getColumnIndex("cItemClasID")), cursor.getString(cursor.getColumnIndex("cName"))));
                }
                i++;
            }
        } finally {
            // The finally block closes the cursor even when a column lookup or a constructor
            // throws.
            cursor.close();
        }
        return categories;
    }

    /**
     * Builds one item list per category, in category order, so result index i matches
     * category.get(i). A null category list returns null, and an empty one returns an empty list.
     */
    @Override
    public List<List<OrderItem>> groupItems(List<OrderItemTag> category, int type) {
        if (category == null) {
            return null;
        }
        itemGroups.clear();
        String odr = "";
        // type 1 sorts by code; any other value sorts by the keyword column cKeyWD.
        if (type == 1) {
            odr = String.format("%s", "ORDER BY cCode ASC");
        } else {
            odr = String.format("%s", "ORDER BY cKeyWD ASC");
        }
        for (int i = 0; i < category.size(); i++) {
            List<OrderItem> items = new ArrayList<OrderItem>();
            String select = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView";

            // Only items whose iStopFlg equals 1 are listed in each category.
            String where = String.format(" Where cItemClasID='%s' ", category.get(i).code) + " and iStopFlg=1 ";
            String sql = String.format("%s %s %s", select, where, odr);
            Cursor cursor = database.query(sql, null);

            try {
                while (cursor.moveToNext()) {
                    OrderItem item = new OrderItem();
                    item.id = cursor.getString(cursor.getColumnIndex("_id"));
                    item.code = cursor.getString(cursor.getColumnIndex("cCode"));
                    item.name = cursor.getString(cursor.getColumnIndex("cName"));

                    // formatPrice removes a trailing ".0", so a stored 12.0 shows as "12".
                    item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
                    item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                    item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                    item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));

                    //清货标识,如果是当前项标识为1清货
                    item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                    item.currentSaleQty = cursor.getFloat(cursor.getColumnIndex("mCurrSaleQty"));
                    item.multiSizeFlag =
                            cursor.getInt(cursor.getColumnIndex("iMutiSizeFlg"));
                    // Later checks overwrite earlier ones, so sell-out (7) beats sale limit (5),
                    // which beats set meal (4). An item with none of these flags keeps OrderItem's
                    // default status.
                    if (item.setMealFlag == 1)
                        item.status = 4;
                    if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                        item.status = 5;
                    }
                    if (item.selloutFlag == 1) {
                        item.status = 7;
                    }
                    items.add(item);

                }
            } finally {
                cursor.close();
            }

            // A category with no items still adds an empty list, which keeps the indices aligned
            // with the categories.
            itemGroups.add(items);
        }
        return itemGroups;
    }

    /**
     * The pattern only matches a whole number followed by ".0": 12.0 becomes "12", and 12.5 stays
     * "12.5". Exponent forms that Double.toString gives for large values, such as "1.0E7", do not
     * match and are returned unchanged.
     */
    private String formatPrice(Double price) {
        return price.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
    }

    /**
     * Linear scan over the items cached by selectType; an empty keyword returns an empty list, not
     * the whole catalogue. An item matches when the keyword occurs in its keypad digits, code,
     * lowercased keyword or name. Only the stored keyword is lowercased, so a keyword argument
     * with capital letters never matches that field.
     */
    public ArrayList<OrderItem> searchItems(String keyword) {
        ArrayList<OrderItem> temp = new ArrayList<OrderItem>();
        if (!keyword.equals("")) {
            for (OrderItem item : items) {
                if (item.digitKey.contains(keyword)
                        || item.code.contains(keyword)
                        || item.keyword.toLowerCase().contains(keyword)
                        || item.name.contains(keyword)) {
                    temp.add(item);
                }
            }
        }
        return temp;
    }

    /**
     * Turns letters into phone keypad digits so a keyword can be typed on a number pad. For
     * example, "Cola" maps C→2, o→6, l→5, a→2 and gives "2652"; null or empty input gives "".
     */
    private String keypadCode(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }

        // ABC2 DEF3 GHI4 JKL5 MNO6 PQRS7 TUV8 WXYZ9
        final StringBuffer keypad = new StringBuffer();
        for (final char c : keyword.toCharArray()) {
            String code;
            if (c >= 'A' && c <= 'Z') {
                // A to R sit in groups of three, so (c - 'A') / 3 + 2 gives the key: 'A' gives 2,
                // and 'P' (15) gives 7. The switch handles the uneven groups after that: S→7,
                // TUV→8, W to Z→9.
                if (c < 'S') {
                    code = "" + (2 + (c - 'A') / 3);
                } else {
                    switch (c) {
                        case 'S':
                            code = "7";
                            break;
                        case 'T':
                        case 'U':
                        case 'V':
                            code = "8";
                            break;
                        default:
                            code = "9";
                    }
                }
            } else if (c >= 'a' && c <= 'z') {
                if (c < 's') {
                    code = "" + (2 + (c - 'a') / 3);
                } else {
                    switch (c) {
                        case 's':
                            code = "7";
                            break;
                        case 't':
                        case 'u':
                        case 'v':
                            code = "8";
                            break;
                        default:
                            code = "9";
                    }
                }
            } else {
                // Anything that is not an ASCII letter, such as a digit or a CJK character, is
                // copied unchanged.
                code = String.valueOf((char) c);
            }
            keypad.append(code);
        }
        return keypad.toString();
    }
    /**
     * Lists the current point's sold items. Each entry carries its detail names joined with commas
     * in iType order, and a flag that is true when at least one name was found.
     */
    @Override
    public List<Mob_My_OrderList_ItemList> getOrderHistory() {
        List<Mob_My_OrderList_ItemList> result = new ArrayList<Mob_My_OrderList_ItemList>();
        Cursor cursor = queryOrderItems();
        while (cursor.moveToNext()) {
            String makeNames = "";
            // The detail query runs only for rows whose iDetailCount is non-zero, which avoids one
            // query per plain row.
            if (cursor.getInt(cursor.getColumnIndex("iDetailCount")) != 0) {
                Cursor cursor_order_item_detail = this.database.query("select cName from TCB_SOLDItemDetails where cSOLDID=?  order by iType", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                try {
                    while (cursor_order_item_detail.moveToNext()) {
                        if (makeNames.length() == 0) {
                            makeNames = cursor_order_item_detail.getString(0);
                        } else {
                            makeNames += "," + cursor_order_item_detail.getString(0);
                        }
                    }
                } finally {
                    cursor_order_item_detail.close();
                }
            }
            // The price is shown as the stored price string, a slash and the unit name, in the
            // form "price/unit".
            result.add(new Mob_My_OrderList_ItemList(cursor.getString(cursor.getColumnIndex("cName")),
                    cursor.getString(cursor.getColumnIndex("mStdPr")) + "/" + cursor.getString(cursor.getColumnIndex("cUnitName"))
                    , cursor.getString(cursor.getColumnIndex("mQty")),
                    cursor.getString(cursor.getColumnIndex("msQty")), makeNames,
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("cItemID")),
                    cursor.getString(cursor.getColumnIndex("cCode")),
                    cursor.getInt(cursor.getColumnIndex("iSetMealFlg")), makeNames.length() != 0,
                    cursor.getString(cursor.getColumnIndex("cSizeName")),
                    cursor.getString(cursor.getColumnIndex("cSizeID"))));
        }
        return result;
    }

    /**
     * Reads the TCB_SOLDItem rows whose cPointCode equals server.pointCode, with cSOLDID aliased
     * to _id and a subquery counted as iDetailCount. The caller owns the returned cursor.
     */
    private Cursor queryOrderItems() {

        String sql = "SELECT cSOLDID as _id ,[cItemClasName], [TCB_SOLDItem].[cItemID]," +
                "[TCB_SOLDItem].[cName], [TCB_SOLDItem].[cCode], [TCB_SOLDItem].[cUnitName]," +
                " [TCB_SOLDItem].[mStdPr], [TCB_SOLDItem].[cItemClasID]," +
                " [TCB_SOLDItem].[iSetMealFlg], [TCB_SOLDItem].[mQty], [TCB_SOLDItem].[msQty]," +
                " [TCB_SOLDItem].[cSizeName],[TCB_SOLDItem].[cSizeID], (select count(*) from" +
                " TCB_SOLDItemDetails where cSOLDID) AS iDetailCount" +
                " FROM [TCB_SOLDItem]" +
                " WHERE cPointCode='" + server.pointCode + "'";
        return this.database.query(sql, null);
    }

    /**
     * The old order is cleared before initOrder starts a fresh one.
     */
    @Override
    public void clearSelection() {
        server.clearOrder();
        server.initOrder();
    }

    /**
     * The total is the make fee plus the item amount, cast to float before formatting.
     */
    @Override
    public String getTotalAmount() {
        return MoneyFormat.formatAmount((float) (server.totalMakeFee + server.totalAmount));
    }

    @Override
    public String getTotalQtyText() {
        return String.valueOf(MoneyFormat.formatOneDecimal((float) server.totalQty));
    }

    @Override
    public void setRemark(String remark) {
        server.updateRemark(remark);
    }

    /**
     * Writes an AddOrder request for this point's sold items in the order the cursor returns them,
     * nesting set-meal components under their set meal. Returns null when the serializer throws
     * IOException.
     */
    @Override
    public String buildReceipt(Context context, AppSession session, String remark,
                               String isInnerPrice, String peopleQty) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String result = null;

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "AddOrder");
            serializer.attribute("", "DevID", session.getDevId());
            serializer.attribute("", "DevCode", session.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(session.getTableCode());
            serializer.endTag("", "PointCode");

            serializer.startTag("", "UserCode");
            serializer.text(session.getServerCode());
            serializer.endTag("", "UserCode");

            serializer.startTag("", "IsPresent");
            serializer.text("0");
            serializer.endTag("", "IsPresent");

            serializer.startTag("", "AuthNO");
            serializer.text("");
            serializer.endTag("", "AuthNO");

            serializer.startTag("", "PeopleQty");
            serializer.text(peopleQty);
            serializer.endTag("", "PeopleQty");

            serializer.startTag("", "RemarkContent");
            // A null remark is written as an empty RemarkContent element.
            serializer.text(remark == null ? "" : remark);
            serializer.endTag("", "RemarkContent");

            serializer.startTag("", "PDAIndex");
            serializer.text(session.buildDateKey());
            serializer.endTag("", "PDAIndex");

            serializer.startTag("", "IsInnerPrice");
            serializer.text(isInnerPrice);
            serializer.endTag("", "IsInnerPrice");

            serializer.startTag("", "ItemList");
            DatabaseHelper db = session.getDataDb(context);
            Cursor order = db.query("SELECT cSOLDID,iSno,cCode,mQty,mQty_1,ifnull(msQty,0) as" +
                    " msQty,ifnull(cUnitName,''),iSetMealFlg,iChangeFlg,cReplacedItemCode,cSetMealCode,cSizeID" +
                    " FROM TCB_SOLDItem" +
                    " WHERE cPointCode='" + server.pointCode + "'", null);
            int index = 0;
            try {
                // setmealTag holds the iSetMealFlg of the last top-level row: -1 before any row, 0
                // for a single item, and 1 for a set meal whose Item and PkgList are still open.
                // Rows flagged 2 are components and go into that open PkgList as SMItem.
                int setmealTag = -1;
                while (order.moveToNext()) {
                    int isSingle = order.getInt(order.getColumnIndex("iSetMealFlg"));
                    int soldId = order.getInt(order.getColumnIndex("cSOLDID"));
                    if (isSingle != 2) {
                        // A new top-level row first closes the PkgList and Item that a previous
                        // set meal left open.
                        if (setmealTag == 1) {
                            serializer.endTag("", "PkgList");
                            serializer.endTag("", "Item");
                        }
                        serializer.startTag("", "Item");
                        // 记录是否有换单 0-无换单 1-有
                        int change = order.getInt(order.getColumnIndex("iChangeFlg"));

                        serializer.attribute("", "ItemCode", order.getString(order.getColumnIndex("cCode")));
                        serializer.attribute("", "Quantity", order.getString(order.getColumnIndex("mQty")));
                        serializer.attribute("", "Quantity_1", order.getString(order.getColumnIndex("mQty_1")));
                        serializer.attribute("", "SgQuantity", order.getString(order.getColumnIndex("msQty")));
                        serializer.attribute("", "ChangeFlg", String.format("%d", change));
                        serializer.attribute("", "ReplacedItemCode", "");
                        serializer.attribute("", "SetMealCode", "");
                        serializer.attribute("", "ServeWay", getSetMealCode(soldId));
                        serializer.attribute("", "MakeMeth", getMakeMethod(context, session, soldId));
                        serializer.attribute("", "TastText", "");
                        serializer.attribute("", "RequText", "");
                        // LineIndex counts top-level Item elements only; SMItem rows do not
                        // advance it, and the box lines below carry on the same numbering.
                        serializer.attribute("", "LineIndex", Integer.toString(index));
                        //有无多规格 有规格的要传cSizeID
                        serializer.attribute("", "ItemSizeID", order.getString(order.getColumnIndex("cSizeID")));
                        // Flag 0 closes the Item at once. Any other flag opens a PkgList inside
                        // the Item, to hold the component rows that follow it.
                        index++;

                        // 标记为单品
                        if (isSingle == 0)
                            serializer.endTag("", "Item");
                        else
                            serializer.startTag("", "PkgList");
                    } else {
                        // A component row is expected to follow its set-meal row in cursor order,
                        // so it lands inside that set meal's PkgList.
                        serializer.startTag("", "SMItem");
                        serializer.attribute("", "SMItemCode", order.getString(order.getColumnIndex("cCode")));
                        serializer.attribute("", "SMQty", order.getString(order.getColumnIndex("mQty")));
                        serializer.attribute("", "SMServeWay", getSetMealCode(soldId));
                        //有无多规格 有规格的要传cSizeID
                        serializer.attribute("", "SMItemSizeID", order.getString(order.getColumnIndex("cSizeID")));
                        serializer.attribute("", "SMMakeMeth", getMakeMethod(context, session, soldId));
                        serializer.endTag("", "SMItem");
                        // 套餐明细不改变当前套餐状态
                        isSingle = setmealTag;
                    }
                    // Component rows copied setmealTag into isSingle, so this assignment leaves
                    // the tag unchanged for them. Rows flagged 1, 2, 2, 0 give tags 1, 1, 1, 0,
                    // and the PkgList is closed before the single item.
                    setmealTag = isSingle;
                }
                // Closes a set meal that is still open because the last row belonged to it.
                if (setmealTag == 1) {
                    serializer.endTag("", "PkgList");
                    serializer.endTag("", "Item");
                }
                // For server versions above 8, box lines are appended. The boxQty of this point's
                // detail rows is summed per non-empty boxID and joined to tcb_item to get each
                // box's code.
                if (session.getServerVersion() > 8) {
                    String sqlStr = "select a.cItemID,a.cCode,c.allQty from\n" +
                            "       (select boxid,sum(boxQty) as allQty from TCB_SOLDItemDetails" +
                            " d,tcb_solditem s where s.[cSOLDID]=d.[cSOLDID] and" +
                            " s.cPointCode='" + server.pointCode + "'" +
                            " and d.boxID!='' and d.boxID not null group by d.boxID)\n" +
                            "       as c left join tcb_item a       \n" +
                            "       on a.[cItemID]=c.boxid ";
                    Cursor cursor = db.query(sqlStr, null);
                    try {
                        while (cursor.moveToNext()) {
                            //固定格式
                            serializer.startTag("", "Item");
                            //商品编号
                            serializer.attribute("", "ItemCode", cursor.getString(cursor.getColumnIndex("cCode")));
                            //餐盒总数量
                            serializer.attribute("", "Quantity", cursor.getString(cursor.getColumnIndex("allQty")));
                            // Box lines carry fixed values: Quantity_1 of 1, no change, empty
                            // serve and make fields, and size ID "-1".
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
                            //有无多规格 有规格的要传cSizeID
                            serializer.attribute("", "ItemSizeID", "-1");
                            serializer.endTag("", "Item");
                            index++;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } finally {
                order.close();
            }

            serializer.endTag("", "ItemList");
            serializer.endTag("", "Request");

            serializer.endDocument();
            result = writer.toString();
            // Logs the whole request body at debug level.
            Log.d("SqlModel", result);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Reloads the whole catalogue into items, sorted like groupItems, and also fills keyword and
     * digitKey, which searchItems matches on.
     */
    @Override
    public void selectType(int type) {
        items.clear();
        List<OrderItem> temp = new ArrayList<OrderItem>();
        String odr = "";
        if (type == 1) {
            odr = String.format("%s", "ORDER BY cCode ASC");
        } else {
            odr = String.format("%s", "ORDER BY cKeyWD ASC");
        }

        String where = " where iStopFlg=1 ";
        String sql = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView", where, odr);
        Cursor cursor = database.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                OrderItem item = new OrderItem();
                item.id = cursor.getString(cursor.getColumnIndex("_id"));
                item.code = cursor.getString(cursor.getColumnIndex("cCode"));
                item.name = cursor.getString(cursor.getColumnIndex("cName"));
                item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
                item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                item.keyword = cursor.getString(cursor.getColumnIndex("cKeyWD"));
                item.digitKey = keypadCode(item.keyword);
                item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));

                //清货标识,如果是当前项标识为1清货
                item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                item.currentSaleQty = cursor.getFloat(cursor.getColumnIndex("mCurrSaleQty"));

                item.multiSizeFlag = cursor.getInt(cursor.getColumnIndex("iMutiSizeFlg"));
                if (item.setMealFlag == 1)
                    item.status = 4;
                if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                    item.status = 5;
                }
                if (item.selloutFlag == 1) {
                    item.status = 7;
                }
                temp.add(item);
            }
        } finally {
            // The rows read so far are added in finally, so if a row fails to read, the earlier
            // rows are kept and the exception propagates after the cursor closes.
            items.addAll(temp);
            cursor.close();
        }
    }

    /**
     * The first two statements clear every limit and sell-out flag. The updates that follow set
     * flags again only for items the reply marks with "1", so an item missing from the reply ends
     * up cleared. executeSqlBatch receives the statements in list order.
     */
    @Override
    public void parseResponse(Element source) {
        ArrayList<String> params = new ArrayList<String>();
        //先减后加
        params.add("UPDATE TCB_Item SET iSaleLimitFlg=0,iSelloutFlg=0");
        params.add("UPDATE TCB_ItemSize SET iSaleLimitFlg=0,iSelloutFlg=0");
        NodeList Item = source.getElementsByTagName("Item");
        for (int i = 0; i < Item.getLength(); i++) {
            Element node = (Element) Item.item(i);
            String itemId = node.getAttribute("ItemId");
            String itemSizeId = node.getAttribute("ItemSizeId");
            String IsItemLimit = node.getAttribute("IsItemLimit");
            String ItemLimitCount = node.getAttribute("ItemLimitCount");
            String IsItemSellout = node.getAttribute("IsItemSellout");
            if ("1".equals(IsItemLimit)) {
                // Reply values are quoted with sqlEscapeString before they go into the SQL.
                // IsItemLimit is written as is, because it is already known to equal "1".
                params.add("update TCB_Item" + " set iSaleLimitFlg=" + IsItemLimit + ",mCurrSaleQty=" + DatabaseUtils.sqlEscapeString(ItemLimitCount) + " where cItemId=" + DatabaseUtils.sqlEscapeString(itemId));
                // The size-level row is updated only when the reply names a size ID.
                if (!TextUtils.isEmpty(itemSizeId)) {
                    params.add("update TCB_ItemSize set iSaleLimitFlg=" + IsItemLimit + ",mCurrSaleQty=" + DatabaseUtils.sqlEscapeString(ItemLimitCount) + " where cItemID=" + DatabaseUtils.sqlEscapeString(itemId) + " and cSizeID=" + DatabaseUtils.sqlEscapeString(itemSizeId));
                }
            }
            if ("1".equals(IsItemSellout)) {
                params.add("update TCB_Item" + " set iSelloutFlg=" + IsItemSellout + " where cItemID=" + DatabaseUtils.sqlEscapeString(itemId));
                if (!TextUtils.isEmpty(itemSizeId)) {
                    params.add("update TCB_ItemSize set iSelloutFlg=" + IsItemSellout + " where cItemID=" + DatabaseUtils.sqlEscapeString(itemId) + " and cSizeID=" + DatabaseUtils.sqlEscapeString(itemSizeId));
                }
            }
        }
        database.executeSqlBatch(params);
    }

    /**
     * Parses the string from queryField as a float, so a non-numeric result throws
     * NumberFormatException.
     */
    @Override
    public Float getPrice(String itemId, String mQty) {
        return Float.parseFloat(server.queryField(itemId,mQty));
    }

    @Override
    public OrderItemData findDiscPlan(String itemClassId, String itemId) {
        // Hands the class and item IDs to OrderModel.findOrder and returns what it finds.
        return server.findOrder(itemClassId, itemId);
    }

    @Override
    public cn.com.pelribex.canyin7.server.addorder.model.OrderItem findItem(String id) {
        // The return type is the OrderItem from the addorder package, not the one held in items.
        return server.getOrderDetail(id);
    }

    /**
     * Returns the cCode of the first iType 3 detail of a sold row, used as ServeWay, or an empty
     * string when there is none; soldId is formatted with %d.
     */
    private String getSetMealCode(int soldId) {
        String code = "";
        Cursor cursor = database.query(String.format("SELECT cCode FROM [TCB_SOLDItemDetails] WHERE iType=3 AND cSOLDID=%d",
                soldId), null);
        try {
            if (cursor.moveToFirst()) {
                code = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return code;
    }

    private String getMakeMethod(Context context, AppSession session, int soldId) {
        String code = "";
        DatabaseHelper db = session.getDataDb(context);
        Cursor cursor = db.query(String.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode<>'0' AND cSOLDID=%d",
                soldId), null);

        try {
            while (cursor.moveToNext()) {
                if (code.length() == 0) {
                    code = cursor.getString(cursor.getColumnIndex("cCode"));
                } else {
                    code += "," + cursor.getString(cursor.getColumnIndex("cCode"));
                }
            }
        } finally {
            cursor.close();
        }
        // The cursor variable is reused for the second query, after the first cursor has been
        // closed.
        cursor = db.query(String.format("SELECT cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode='0' AND cSOLDID=%d",
                soldId), null);
        try {
            while (cursor.moveToNext()) {
                if (code.length() == 0) {
                    code = "@" + cursor.getString(0);
                } else {
                    code += ",@" + cursor.getString(0);
                }
            }
        } finally {
            cursor.close();
        }
        return code;
    }
}
