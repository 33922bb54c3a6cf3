/*
 * Binds a list of payment-way beans to the shared list adapter, with each row's TextView showing
 * that bean's getDicName text.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.widget.TextView;

import cn.com.pelribex.canyin7.crm.bean.PaywayBean;

import java.util.List;

public class PaywayAdapter extends BaseListAdapter<List<PaywayBean>> {
    public PaywayAdapter(List<PaywayBean> list) {
        super(list);
    }

    @Override
    protected void bindView(int position, TextView v) {
        v.setText(data.get(position).getDicName());
    }
}
