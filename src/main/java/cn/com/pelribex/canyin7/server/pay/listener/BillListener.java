package cn.com.pelribex.canyin7.server.pay.listener;

import java.util.ArrayList;

import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;

public interface BillListener {
    /**
     * origin is a boxed Float and may be null; discount is an int.
     */
    void onBillReady(Float origin, int discount, String disPlanID, float temp, ArrayList<PaymentRecord> paymentRecords);
}
