/*
 * A SimpleDialog with OK and Cancel buttons. setData fills in the card balance and the bill
 * amounts, and each button closes the dialog before calling the matching listener method.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.content.Context;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.print.bean.ConsumePrintBean;

/**
 * 余额不足时确认是否用卡内全部余额支付
 */
public class ScoreConfirmDialog extends SimpleDialog {

    public ScoreConfirmDialog(Context context, final ScoreConfirmListener listener) {
        super(context);
        setPositiveButton(context.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with this dialog already closed.
                dismiss();
                listener.onConfirm();
            }
        });
        setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    public ScoreConfirmDialog setData(String balance, ConsumePrintBean printBean) {
        // Each line joins a ConsumePrintBean field with the value of the matching getter. The
        // method returns this so it can be chained before show().
        setMessage("卡内余额不足（余额" + balance + "元）。\n" + printBean.start_money + printBean.getConsume()
                + "\n" + printBean.start_score_cost + printBean.getScoreCost()
                + "\n" + printBean.start_coupon_cost + printBean.getCouponCost()
                + "\n是否用卡内余额支付？");
        return this;
    }

    public interface ScoreConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
