/*
 * Shows member cards one per row: kind name, card number and holder name, separated by two spaces.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.widget.TextView;

import cn.com.pelribex.canyin7.crm.bean.CardBean;

import java.util.List;

/**
 * 按手机号查到的会员卡列表：卡类型、卡号、姓名
 */
public class CardListAdapter extends BaseListAdapter<List<CardBean>> {
    public CardListAdapter(List<CardBean> list) {
        super(list);
    }

    public List<CardBean> getCards() {
        return data;
    }

    public void setCards(List<CardBean> cards) {
        // Only swaps the list; the caller must call notifyDataSetChanged for the view to redraw.
        data = cards;
    }

    @Override
    protected void bindView(int position, TextView v) {
        CardBean card = data.get(position);
        v.setText(card.getKindName() + "  " + card.getCardNo() + "  " + card.getName());
    }
}
