/*
 * Binds each payment line to two text views, the pay way name and the amount after a yuan sign;
 * for example, payMoney 30.5 shows as ￥30.5.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import android.content.Context;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;

import java.util.List;

public class PayWayAdapter extends CommonAdapter<PayWayBean> {

    public PayWayAdapter(Context context, List<PayWayBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PayWayBean item) {
        holder.setText(R.id.tv_name, item.payWayName);
        holder.setText(R.id.tv_money, "￥" + item.payMoney);
    }
}
