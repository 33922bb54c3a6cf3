/*
 * Each call gets the row's adapter position at tap time; BookedOrderAdapter makes no call without
 * a listener or for a detached row.
 */
package cn.com.pelribex.canyin7.server.booked;

/**
 * 预点单菜品行上的操作，参数为行位置
 */
public interface OnBookedItemClickListener {
    void onDeleteClick(int pos);

    void onPlusClick(int pos);

    void onMinusClick(int pos);

    void onRequestClick(int pos);

    void onSplitClick(int pos);

    void onUpdateClick(int pos);
}
