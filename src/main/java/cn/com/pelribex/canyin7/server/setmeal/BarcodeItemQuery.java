/*
 * Looks up one dish in ItemView by barcode and turns the first matching row into an OrderItem,
 * deriving a status code from its set-meal, sale-limit and sell-out flags. The cursor is read once
 * and closed in the finally block. Null comes back when no row matches, or when reading fails
 * before the item is created.
 */
package cn.com.pelribex.canyin7.server.setmeal;

import android.database.Cursor;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;

public class BarcodeItemQuery {

    /**
     * The data database handle is taken from the application's existing config when this object is
     * constructed, so each instance keeps the handle it got then.
     */
    private DatabaseHelper database = TCSLApplication.getInstance().getExistingConfig().getDataDb(TCSLApplication.getInstance());

    /**
     * 在ItemView中，通过给定的条形码，查询出对应的菜品的信息
     * @param barcode  给定的条形码
     * @return   对应的OrderItem对象，没有查到时返回null
     */
    public OrderItem findItemByBarcode(String barcode) {

        // Only some of these columns are read below, and the item ID is aliased to _id.
        final String col = "cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
         + "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,"
         + "iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,"
         + "iSaleLimitFlg,iTempItemFlg,mCurrSaleQty,iMutiSizeFlg";

        // escape single quotes in the barcode
        String sql = "SELECT " + col
         + " FROM ItemView"
         + " where iStopFlg=1 and barcode='"
         + String.valueOf(barcode).replace("'", "''") + "'";

        // The barcode was inlined with each single quote doubled, so 12'3 is sent as '12''3'; a
        // null barcode becomes the literal text null through String.valueOf.
        Cursor cursor = database.query(sql, null);
        OrderItem detailitem = null;

        try{
            // Only the first matching row is used; further rows with the same barcode are ignored.
            if (cursor.moveToNext()) {
                detailitem = new OrderItem();

                // An exception while reading columns is logged, and the item is still returned
                // with the fields set so far.
                try{
                    detailitem.id = cursor.getString(cursor.getColumnIndex("_id"));
                    detailitem.code = cursor.getString(cursor.getColumnIndex("cCode"));
                    detailitem.name = cursor.getString(cursor.getColumnIndex("cName"));
                    detailitem.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                    detailitem.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                    detailitem.keyword = cursor.getString(cursor.getColumnIndex("cKeyWD"));
                    detailitem.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
                    detailitem.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                    detailitem.currentSaleQty = cursor.getFloat(cursor.getColumnIndex("mCurrSaleQty"));
                    detailitem.multiSizeFlag = cursor.getInt(cursor.getColumnIndex("iMutiSizeFlg"));


                    // check item status
                    if (detailitem.setMealFlag == 1) {
                        // The set-meal flag wins, so a set meal gets status 4 even if it is sold
                        // out; otherwise a sale limit gives 5 before sell-out gives 7, and with
                        // none of these set the status keeps the OrderItem's own value.
                        detailitem.status = 4;
                    } else {
                        int saleLimit = cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg"));
                        if (saleLimit == 1) {
                            detailitem.status = 5;
                        } else if (detailitem.selloutFlag == 1) {
                            detailitem.status = 7;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            cursor.close();
        }

        return detailitem;
    }
}
