/*
 * Binds each settled bill to one row of item_settled_order. The order code and settlement serial
 * number get fixed Chinese labels, and the settle time is shown as given. The total is formatted
 * by MoneyFormat.formatYuan and wrapped in a red font tag. The iv_back view's visibility depends
 * on the bill's status.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.BaseRecyclerAdapter;
import cn.com.pelribex.canyin7.adapter.RecyclerViewHolder;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

import java.util.List;

public class SettledOrderAdapter extends BaseRecyclerAdapter<BillBean> {

    public SettledOrderAdapter(Context context, List<BillBean> data) {
        super(context, data);
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, BillBean item) {
        holder.setText(R.id.tv_order_table, String.format("牌号：%s", item.orderCode));
        holder.setText(R.id.tv_order_bill, String.format("结算流水号：%s", item.tsCode));
        holder.setText(R.id.tv_order_chaarger, item.settleTime);
        holder.setText(R.id.tv_payway_name, Html.fromHtml("<font color=\"#ff0000\">" + MoneyFormat.formatYuan(item.total)));
        // Status 1 hides iv_back; any other status value, including 0, shows it.
        holder.setVisibility(R.id.iv_back, item.status == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settled_order;
    }
}
