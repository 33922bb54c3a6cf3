/*
 * Loads menu categories and items from the local database into in-memory lists and forwards order
 * edits to an OrderService. loadCategories must run before loadItemsByCategory, which issues one
 * query per category, so itemsByCategory.get(i) holds the items of categories.get(i). loadAllItems
 * builds one flat group with keypad digit keys, and searchItems then filters that group in memory.
 * The getters return the live lists, which each load clears and refills in place, so a caller
 * holding one sees later reloads. applyLimitUpdates rewrites the sale-limit and sell-out flags in
 * the database from an XML element.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.server.booked.BookedOrderDao;
import cn.com.pelribex.canyin7.server.setmeal.OrderService;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the menu categories and items read from the local database for the add-order screen. Order
 * edits go to an OrderService chosen by whether a rvId was given.
 */
public class AddOrderData {
    /**
     * Top-level categories; index i lines up with index i of itemsByCategory.
     */
    private List<OrderItemTag> categories;
    /**
     * One group per category, appended by loadItemsByCategory in category order.
     */
    private List<List<OrderItem>> itemsByCategory;
    /**
     * Filled by searchItems with at most one group, paired with the single entry in searchHeaders.
     */
    private ArrayList<List<OrderItem>> searchResultGroups;
    /**
     * Holds the one group built by loadAllItems; searchItems reads only from here, so it finds
     * nothing until loadAllItems has run.
     */
    private ArrayList<List<OrderItem>> allItemGroups;
    private ArrayList<OrderItemTag> searchHeaders;
    /**
     * Read by buildSortClause, which only the per-category query uses; loadAllItems always sorts
     * by keyword.
     */
    private int sortType;
    /**
     * Private and assigned only here, so loadAllItems always selects every item that passes its
     * iStopFlg filter.
     */
    private String whereClause = "Where 1=1";
    private DatabaseHelper dbHelper;
    private final AppSession appConfig;
    private OrderService dataSource;
    private boolean hasBooking;

    /**
     * A non-empty rvId selects BookedOrderDao, otherwise OrderModel. sortTypeStr must parse as
     * an int, or the constructor throws NumberFormatException.
     */
    public AddOrderData(Context context, DatabaseHelper dbHelper, String rvId, String sortTypeStr) {
        this.dbHelper = dbHelper;
        hasBooking = !TextUtils.isEmpty(rvId);
        sortType = Integer.parseInt(sortTypeStr);
        categories = new ArrayList<OrderItemTag>();
        itemsByCategory = new ArrayList<List<OrderItem>>();
        searchResultGroups = new ArrayList<List<OrderItem>>();
        allItemGroups = new ArrayList<List<OrderItem>>();
        searchHeaders = new ArrayList<OrderItemTag>();
        if (hasBooking) {
            dataSource = new BookedOrderDao(context, rvId);
        } else {
            dataSource = new OrderModel(context);
        }
        appConfig = TCSLApplication.getInstance().getAppConfig();
    }

    public List<OrderItemTag> getCategories() {
        return categories;
    }

    public void loadCategories() {
        categories.clear();

        // Selects only level-1 classes that have at least one row in itemview, in rowid order.
        String sql = "SELECT [cItemClasID],[cCode],[cName],iLevel,cPItemClasID FROM [TCB_ItemClass] WHERE iLevel =1  AND cItemClasID  in (select cItemClasID from itemview) order by TCB_ItemClass.rowid";
        Cursor rawQuery = dbHelper.query(sql, null);
        try {
            int i=0;
            while (rawQuery.moveToNext()) {
                // Only the first returned row gets true as the tag's first argument; every later
                // row gets false. An empty result leaves categories empty.
                if(0==i){
                    OrderItemTag tag = new OrderItemTag(
                            true,
                            rawQuery.getString(rawQuery.getColumnIndex("cItemClasID")),
                            rawQuery.getString(rawQuery.getColumnIndex("cName")));
                    categories.add(tag);
                }else {
                OrderItemTag tag = new OrderItemTag(
                        false,
                        rawQuery.getString(rawQuery.getColumnIndex("cItemClasID")),
                        rawQuery.getString(rawQuery.getColumnIndex("cName")));
                categories.add(tag);
            }
                i++;
            }
        } finally {
            // Closing in finally keeps the cursor from staying open when a column read throws.
            rawQuery.close();
        }
    }

    public List<List<OrderItem>> getItemsByCategory() {
        return itemsByCategory;
    }

    public void loadItemsByCategory() {
        itemsByCategory.clear();
        // Adds exactly one group per category, even an empty one, so the two lists stay
        // index-aligned.
        for (int i = 0; i < categories.size(); i++) {
            ArrayList<OrderItem> group = new ArrayList<OrderItem>();
            // The category code is placed between single quotes in the WHERE text, iStopFlg=1
            // keeps only rows with that flag, and buildSortClause appends the ORDER BY chosen by
            // sortType.
            String sql = String.format("%s %s  %s ", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView",
                    String.format(" Where cItemClasID='%s' ", categories.get(i).code)
                            + " and iStopFlg=1 ", buildSortClause());
            Cursor rawQuery = dbHelper.query(sql, null);
            try {
                while (rawQuery.moveToNext()) {
                    // keyword and digitKey are not filled here, so items in these groups cannot be
                    // matched by searchItems.
                    OrderItem item = new OrderItem();
                    item.id = rawQuery.getString(rawQuery.getColumnIndex("_id"));
                    item.code = rawQuery.getString(rawQuery.getColumnIndex("cCode"));
                    item.name = rawQuery.getString(rawQuery.getColumnIndex("cName"));
                    item.price = this.formatPrice(rawQuery.getDouble(rawQuery.getColumnIndex("mStdPr")));
                    item.unitName = rawQuery.getString(rawQuery.getColumnIndex("cUnitName"));
                    item.setMealFlag = rawQuery.getInt(rawQuery.getColumnIndex("iSetMealFlg"));
                    item.setMealPriceType = rawQuery.getInt(rawQuery.getColumnIndex("iSetMealPrType"));
                    item.selloutFlag = rawQuery.getInt(rawQuery.getColumnIndex("iSelloutFlg"));
                    item.currentSaleQty = rawQuery.getFloat(rawQuery.getColumnIndex("mCurrSaleQty"));
                    item.multiSizeFlag = rawQuery.getInt(rawQuery.getColumnIndex("iMutiSizeFlg"));

                    // tag: 4 = set meal, 5 = sale limited, 7 = sold out
                    if (item.setMealFlag == 1) {
                        item.status = 4;
                    }
                    if (rawQuery.getInt(rawQuery.getColumnIndex("iSaleLimitFlg")) == 1) {
                        item.status = 5;
                    }
                    if (item.selloutFlag == 1) {
                        item.status = 7;
                    }
                    group.add(item);
                }
            } finally {
                rawQuery.close();
            }
            itemsByCategory.add(group);
        }
    }

    /**
     * Case 3 sorts by iOrder only when the server version from AppSession is 10 or higher. For
     * lower versions, and for any sortType other than 1, 2 or 3, the clause is empty and no ORDER
     * BY is added.
     */
    private String buildSortClause() {
        String clause;

        switch (sortType) {
            case 1:
                clause = "ORDER BY cCode ASC ";
                break;
            case 2:
                clause = "ORDER BY cKeyWD ASC ";
                break;
            case 3:
                if (this.appConfig.getServerVersion() < 10) {
                    clause = "";
                } else {
                    clause = "ORDER BY iOrder ASC ";
                }
                break;
            default:
                clause = "";
                break;
        }
        return clause;
    }

    public List<List<OrderItem>> getSearchResultGroups() {
        return searchResultGroups;
    }

    public ArrayList<OrderItemTag> getSearchHeaders() {
        return searchHeaders;
    }

    public void loadAllItems() {
        // Clearing the search lists here means earlier results disappear until searchItems runs
        // again.
        searchResultGroups.clear();
        searchHeaders.clear();
        allItemGroups.clear();

        // Unlike loadItemsByCategory, this ignores sortType and always orders by keyword.
        String sql = String.format("%s %s %s",
                "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg FROM ItemView",
                whereClause + " and iStopFlg=1 ",
                "ORDER BY cKeyWD ASC");

        Cursor rawQuery = dbHelper.query(sql, null);
        ArrayList<OrderItem> group = new ArrayList<OrderItem>();
        try {
            while (rawQuery.moveToNext()) {
                OrderItem item = new OrderItem();
                item.id = rawQuery.getString(rawQuery.getColumnIndex("_id"));
                item.code = rawQuery.getString(rawQuery.getColumnIndex("cCode"));
                item.name = rawQuery.getString(rawQuery.getColumnIndex("cName"));
                item.price = this.formatPrice(rawQuery.getDouble(rawQuery.getColumnIndex("mStdPr")));
                item.unitName = rawQuery.getString(rawQuery.getColumnIndex("cUnitName"));
                item.setMealFlag = rawQuery.getInt(rawQuery.getColumnIndex("iSetMealFlg"));
                // keyword and its digit key are read only in this loader, and searchItems relies
                // on both.
                item.keyword = rawQuery.getString(rawQuery.getColumnIndex("cKeyWD"));
                item.digitKey = this.toDigitKey(item.keyword);
                item.setMealPriceType = rawQuery.getInt(rawQuery.getColumnIndex("iSetMealPrType"));
                item.selloutFlag = rawQuery.getInt(rawQuery.getColumnIndex("iSelloutFlg"));
                item.currentSaleQty = rawQuery.getFloat(rawQuery.getColumnIndex("mCurrSaleQty"));
                item.multiSizeFlag = rawQuery.getInt(rawQuery.getColumnIndex("iMutiSizeFlg"));

                // tag: 4 = set meal, 5 = sale limited, 7 = sold out
                if (item.setMealFlag == 1) {
                    item.status = 4;
                }
                if (rawQuery.getInt(rawQuery.getColumnIndex("iSaleLimitFlg")) == 1) {
                    item.status = 5;
                }
                if (item.selloutFlag == 1) {
                    item.status = 7;
                }
                group.add(item);
            }
        } finally {
            // Added in finally, so if a row read throws, allItemGroups still gets the rows read so
            // far while the exception propagates.
            allItemGroups.add(group);
            rawQuery.close();
        }
    }

    public void searchItems(String query) {
        searchResultGroups.clear();
        searchHeaders.clear();
        ArrayList<OrderItem> tmpGroup = new ArrayList<OrderItem>();
        // query must not be null. An empty query leaves both search lists empty. Any other query
        // adds exactly one header, with the query as its name, and one group, even when nothing
        // matches.
        if (!query.equals("")) {
            Iterator<List<OrderItem>> groupIterator = allItemGroups.iterator();
            while (groupIterator.hasNext()) {
                for (OrderItem item : groupIterator.next()) {
                    // Substring match on the digit key, code, lower-cased keyword or name. The
                    // query itself is not lower-cased, so upper-case letters can never match
                    // through the keyword branch. Digits such as "832" match keyword "Tea" through
                    // its digit key.
                    if (item.digitKey.contains(query) || item.code.contains(query) ||
                            item.keyword.toLowerCase().contains(query) || item.name.contains(query)) {
                        tmpGroup.add(item);
                    }
                }
            }
            searchHeaders.add(new OrderItemTag(false, "", query));
            searchResultGroups.add(tmpGroup);
        }
    }


    // Maps letters to their digits on a phone keypad; other characters are kept as they are.
    private String toDigitKey(String text) {
        String result;
        // Null or empty text gives "", so a digit key is never null.
        if (TextUtils.isEmpty(text)) {
            result = "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (char c : text.toCharArray()) {
                String str;
                // A to R use 2 + (c-65)/3: A, B and C give 2, D gives 3, and P, Q and R give 7. S
                // would come out as 8 by the division, so S to Z are mapped by the switch: S is 7,
                // T to V are 8, and W to Z are 9.
                if (c >= 65 && c <= 90) {
                    if (c < 83) {
                        str = 2 + (c - 65) / 3 + "";
                    } else {
                        switch (c) {
                            case 83:
                                str = "7";
                                break;
                            case 84:
                                str = "8";
                                break;
                            case 85:
                                str = "8";
                                break;
                            case 86:
                                str = "8";
                                break;
                            default:
                                str = "9";
                                break;
                        }
                    }
                } else if (c >= 97 && c <= 122) {
                    // Lower case splits at 's' in the same way, so "Tea" becomes "832".
                    if (c < 115) {
                        str = 2 + (c - 97) / 3 + "";
                    } else {
                        switch (c) {
                            case 115:
                                str = "7";
                                break;
                            case 116:
                                str = "8";
                                break;
                            case 117:
                                str = "8";
                                break;
                            case 118:
                                str = "8";
                                break;
                            default:
                                str = "9";
                                break;
                        }
                    }
                } else {
                    // Digits, punctuation and non-Latin characters pass through unchanged, so the
                    // key has one character per character of the text.
                    str = String.valueOf(c);
                }
                sb.append(str);
            }
            result = sb.toString();
        }
        return result;
    }

    // Drops a trailing ".0" from whole-number prices.
    private String formatPrice(Double price) {
        // Works on Double.toString output: 12.0 gives "12" and 12.5 stays "12.5". Text such as
        // "1.0E7" or "-3.0" is left unchanged because the pattern allows only digits followed by
        // ".0".
        return price.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
    }

    public void reloadDataSource() {
        dataSource.refresh();
    }

    public String getTotalQtyText() {
        return dataSource.getTotalQtyText();
    }

    /**
     * Returns the string queryField gives for the item and size; getItemPrice parses the same call
     * as a float.
     */
    public String queryString(String itemId, String sizeId) {
        return dataSource.queryField(itemId, sizeId);
    }

    public double getTotal() {
        return dataSource.getTotalAmount();
    }

    /**
     * With an empty soldId the index comes from countRecords(itemId). Otherwise soldId is parsed
     * as the index and must be an int. The value is reduced by one: 3.0 calls updateQty with 2.0,
     * while 1.0 or less calls clearOrderItems instead. Returns false only when updateQty throws.
     */
    public boolean updateItemCount(String itemId, String soldId, Double quantity) {
        int index;
        if (TextUtils.isEmpty(soldId)) {
            index = dataSource.countRecords(itemId);
        } else {
            index = Integer.parseInt(soldId);
        }
        boolean result = true;
        Double newAmount = quantity - 1;
        if (newAmount > 0) {
            try {
                dataSource.updateQty(index, newAmount);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        } else {
            // This call is outside the try, so an exception from clearOrderItems reaches the
            // caller rather than becoming a false result.
            dataSource.clearOrderItems(index + "");
        }
        return result;
    }

    /**
     * Adds with size "-1" and an empty price and size name, the same arguments AddOrderHelper uses
     * for barcode items.
     */
    public void addItem(String itemId) {
        this.addItemWithDetails(itemId, "-1", "", "");
    }

    public void addItemWithDetails(String itemId, String sizeId, String price, String sizeName) {
        dataSource.addRecord(itemId, sizeId, price, sizeName);
    }

    /**
     * Writes quantity plus one to the record found by countRecords. Returns false and logs when
     * updateQty throws.
     */
    public boolean addItemQuantity(String itemId, Double quantity) {
        boolean result = true;
        int index = dataSource.countRecords(itemId);
        try {
            dataSource.updateQty(index, quantity + 1);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the quantity exactly as given, unlike addItemQuantity and updateItemCount, which
     * shift it by one.
     */
    public boolean updateQuantity(Integer soldId, Double quantity) {
        boolean result = true;
        try {
            dataSource.updateQty(soldId, quantity);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public int getItemCount(String itemId) {
        return dataSource.getStatus(itemId);
    }

    public List<Mob_My_OrderList_ItemList> getOrderItems() {
        return dataSource.getOrderItems();
    }

    public void clearOrder() {
        dataSource.clearCache();
    }

    public void applyLimitUpdates(Element root) {
        // All statements are collected first and passed to executeSqlBatch in one call, so nothing
        // is sent if building the list throws.
        ArrayList<String> sqls = new ArrayList<String>();
        // Clearing every limit and sell-out flag first means any item absent from the XML ends up
        // neither limited nor sold out. The per-item statements after these set the flags again.
        sqls.add("UPDATE TCB_Item SET iSaleLimitFlg=0,iSelloutFlg=0");
        sqls.add("UPDATE TCB_ItemSize SET iSaleLimitFlg=0,iSelloutFlg=0");
        NodeList itemNodes = root.getElementsByTagName("Item");
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Element item = (Element) itemNodes.item(i);
            String itemId = item.getAttribute("ItemId");
            String sizeId = item.getAttribute("ItemSizeId");
            String isItemLimit = item.getAttribute("IsItemLimit");
            String itemLimitCount = item.getAttribute("ItemLimitCount");
            String isItemSellout = item.getAttribute("IsItemSellout");
            if ("1".equals(isItemLimit)) {
                // BigDecimal normalises the count before it goes into the SQL: " 5.50 " becomes
                // 5.50 and "1E+2" becomes 100. A missing ItemLimitCount reads as "", which, like
                // any non-numeric text, throws NumberFormatException.
                String limitCount = new BigDecimal(itemLimitCount.trim()).toPlainString();
                sqls.add("update TCB_Item set iSaleLimitFlg=" + isItemLimit + ",mCurrSaleQty=" + limitCount + " where cItemId=" + sqlLiteral(itemId));
                // Size rows change only when ItemSizeId is non-empty; otherwise only the TCB_Item
                // row is updated.
                if (!TextUtils.isEmpty(sizeId)) {
                    sqls.add("update TCB_ItemSize set iSaleLimitFlg=" + isItemLimit + ",mCurrSaleQty=" + limitCount + " where cItemID=" + sqlLiteral(itemId) + " and cSizeID=" + sqlLiteral(sizeId));
                }
            }
            // Sell-out is checked independently of the limit, so one Item element can set both
            // flags.
            if ("1".equals(isItemSellout)) {
                sqls.add("update TCB_Item set iSelloutFlg=" + isItemSellout + " where cItemID=" + sqlLiteral(itemId));
                if (!TextUtils.isEmpty(sizeId)) {
                    sqls.add("update TCB_ItemSize set iSelloutFlg=" + isItemSellout + " where cItemID=" + sqlLiteral(itemId) + " and cSizeID=" + sqlLiteral(sizeId));
                }
            }
        }
        dbHelper.executeSqlBatch(sqls);
    }

    private static String sqlLiteral(String value) {
        // Doubles each embedded single quote before wrapping, so it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    public OrderItem getItem(String itemId) {
        return dataSource.getOrderDetail(itemId);
    }

    public Float getItemPrice(String itemId, String sizeId) {
        // A result that is not numeric makes parseFloat throw NumberFormatException.
        return Float.parseFloat(dataSource.queryField(itemId, sizeId));
    }

    public OrderItemData findItemResult(String itemId, String sizeId) {
        return dataSource.findOrder(itemId, sizeId);
    }

    public void setItemQuantity(int index, double quantity, double splitQty) {
        dataSource.updateQtyAndPrice(index, quantity, splitQty);
    }

    public String queryFieldBy(XHomeActivity xHomeActivity, AppSession appConfig, String remark, String isInnerPrice, String personCount) {
        return dataSource.queryFieldBy(remark, isInnerPrice, personCount);
    }
}
