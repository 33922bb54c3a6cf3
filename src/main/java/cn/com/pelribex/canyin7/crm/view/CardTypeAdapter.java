/*
 * Lists card kinds by kind name only, one per row, relying on the base adapter for row reuse and
 * null-list handling.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.widget.TextView;

import cn.com.pelribex.canyin7.crm.bean.CardTypeBean;

import java.util.List;

/**
 * 会员卡类型列表
 */
public class CardTypeAdapter extends BaseListAdapter<List<CardTypeBean>> {
    public CardTypeAdapter(List<CardTypeBean> list) {
        super(list);
    }

    @Override
    protected void bindView(int position, TextView v) {
        v.setText(data.get(position).getKindName());
    }
}
