/*
 * Binds each order line to four text views: the name, the count, the unit price joined to the size
 * name by a slash, and the line total after a yuan sign. For example, price 12 with size Large
 * shows as 12/Large, and a total of 24 shows as ￥24.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import android.content.Context;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;

import java.util.List;

public class OrderItemAdapter extends CommonAdapter<OrderItemBean> {

    public OrderItemAdapter(Context context, List<OrderItemBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, OrderItemBean item) {
        holder.setText(R.id.tv_name, item.name);
        holder.setText(R.id.tv_num, item.count);
        holder.setText(R.id.tv_single, item.price + "/" + item.itemSizeName);
        holder.setText(R.id.tv_price, "￥" + item.total);
    }

}
