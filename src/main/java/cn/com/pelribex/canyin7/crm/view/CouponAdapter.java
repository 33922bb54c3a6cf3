/*
 * Drives the coupon checklist during payment. setTotalAmount marks each coupon usable or not, a
 * tap toggles a coupon in the selected list, and every change reports the summed face value to the
 * listener. The listener also decides whether more coupons may be added, through checkPaidInFull,
 * and is told when the count limit is hit. getTicketNoList turns the current selection into one
 * string.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.com.pelribex.canyin7.crm.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费时的代金券列表。可用券（iUseFlg 为 "1" 且消费金额达到 limitMoney）可勾选，
 * 勾选数不超过 maxCount，已足额抵扣时不能再勾选。
 */
public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponBean> coupons;
    /**
     * Ticked coupons in tick order; getTicketNoList keeps this order.
     */
    private List<CouponBean> selected = new ArrayList<>();
    private CouponListener listener;
    /**
     * Starts at 0, so until setMaxCount is called every attempt to tick a coupon goes to
     * onOverMax.
     */
    private int maxCount;
    private float totalAmount;

    public CouponAdapter(Context context, List<CouponBean> coupons, CouponListener listener) {
        this.context = context;
        this.listener = listener;
        setCoupons(coupons);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCoupons(List<CouponBean> coupons) {
        this.coupons = coupons;
        // A new list drops any earlier selection before usability is recomputed against the
        // current total.
        selected.clear();
        refreshSelectable();
    }

    /**
     * 消费金额变化后重新判断各券是否可用，不再可用的券取消勾选
     */
    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
        refreshSelectable();
        int size = selected.size();
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!selected.get(i).isSelectable()) {
                selected.remove(i);
            }
        }
        // The listener is told only when something was unticked; position -1 means no single row
        // caused the change.
        if (size != selected.size()) {
            listener.onTicketChanged(-1, getTicketAmount());
        }
        notifyDataSetChanged();
    }

    /**
     * 已选券号，以逗号分隔
     */
    public String getTicketNoList() {
        StringBuilder sb = new StringBuilder();
        for (CouponBean bean : selected) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(bean.getTicketNo());
        }
        return sb.toString();
    }

    private void refreshSelectable() {
        for (CouponBean bean : coupons) {
            // A coupon is usable when its flag is exactly "1" and the total reaches its minimum. A
            // limit that fails to parse counts as 0, so a limit of "abc" is met by any total of 0
            // or more.
            bean.setSelectable("1".equals(bean.getiUseFlg()) && totalAmount >= parse(bean.getLimitMoney()));
        }
    }

    private int getTicketAmount() {
        int amount = 0;
        for (CouponBean bean : selected) {
            // Each face value is truncated to whole units before summing, so "20.5" and "9.9" add
            // up to 29.
            amount += (int) parse(bean.getTicketMoney());
        }
        return amount;
    }

    private static double parse(String money) {
        try {
            return Double.parseDouble(money);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are bare CheckBoxes, so a recycled view is cast back and every property is reset
        // below.
        CheckBox box = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
        final CouponBean bean = coupons.get(position);
        box.setText(bean.getTicketName() + "  " + bean.getTicketMoney() + "元\n"
                + bean.getTicketBeginTime() + " ~ " + bean.getTicketEndTime());
        // A disabled box does not receive clicks, so the handler below only runs for usable
        // coupons.
        box.setEnabled(bean.isSelectable());
        box.setChecked(selected.contains(bean));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking always succeeds. Ticking is refused when the count limit is reached or
                // when the listener reports the bill already covered. Even after a refusal, the
                // listener still receives the unchanged amount.
                if (selected.contains(bean)) {
                    selected.remove(bean);
                } else if (selected.size() >= maxCount) {
                    listener.onOverMax();
                } else if (!listener.checkPaidInFull()) {
                    selected.add(bean);
                }
                listener.onTicketChanged(position, getTicketAmount());
                notifyDataSetChanged();
            }
        });
        return box;
    }

    public interface CouponListener {
        void onTicketChanged(int position, int amount);

        void onOverMax();

        boolean checkPaidInFull();
    }
}
