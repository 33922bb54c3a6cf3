/*
 * Looks up a scanned barcode through BarcodeItemQuery and writes one record to the order's data
 * source when the item qualifies. A centred toast reports each outcome.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.content.Context;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.booked.BookedOrderDao;
import cn.com.pelribex.canyin7.server.setmeal.BarcodeItemQuery;
import cn.com.pelribex.canyin7.server.setmeal.OrderService;
import cn.com.pelribex.canyin7.utils.ToastUtil;

/**
 * Adds items by scanned barcode, using BookedOrderDao when rvId is non-empty, otherwise
 * OrderModel, as AddOrderData does.
 */
public class AddOrderHelper {
    private OrderService dataSource;
    private final BarcodeItemQuery barcodeQuery;

    public AddOrderHelper(Context context, String rvId) {
        if(TextUtils.isEmpty(rvId)){
            dataSource = new OrderModel(context);
        }else {
            dataSource = new BookedOrderDao(context, rvId);
        }
        barcodeQuery = new BarcodeItemQuery();
    }

    /**
     * The checks run in order, so a sold-out set meal gets the sold-out message rather than the
     * plain-items one. Only items that are neither set meals nor multi-size are added, with size
     * "-1" and an empty price and size name.
     */
    public void addItemByCode(String barCode) {
        OrderItem item = barcodeQuery.findItemByBarcode(barCode);
        if (item == null) {
            ToastUtil.showCenterToast("未查找到该品项");
        } else if (item.selloutFlag == 1) {
            ToastUtil.showCenterToast("该菜品已经沽清，不能进行加单！");
        } else if (item.setMealFlag==0 && item.multiSizeFlag ==0) {
            dataSource.addRecord(item.id, "-1", "", "");
            ToastUtil.showCenterToast("添加成功");
        } else {
            ToastUtil.showCenterToast("只能增加普通品项");
        }
    }
}
