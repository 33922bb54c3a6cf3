package cn.com.pelribex.canyin7.server.pay.listener;

import java.util.ArrayList;

import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;

public interface BillListener {
    /**
     * storedInput is a boxed Float and may be null; integralInput is an int.
     */
    void onBillReady(Float storedInput, int integralInput, String scoreMoneyScale, float noGiveChange, ArrayList<PaymentRecord> paymentRecords);
}
