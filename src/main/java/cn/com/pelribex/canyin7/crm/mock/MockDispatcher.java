/*
 * Supplies canned API responses without a network. buildResponse maps a request code to a newly
 * built sample bean, and respondDelayed hands that bean to a ResponseCallback after 500 ms on the
 * calling thread's looper. The static enabled flag is process-wide state that is stored and read
 * here, but neither method checks it.
 */
package cn.com.pelribex.canyin7.crm.mock;

import android.os.Handler;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.mock.sample.CardByMobileSample;
import cn.com.pelribex.canyin7.crm.mock.sample.CardQuerySample;
import cn.com.pelribex.canyin7.crm.mock.sample.ChargeSample;
import cn.com.pelribex.canyin7.crm.mock.sample.ConsumeSample;
import cn.com.pelribex.canyin7.crm.mock.sample.CrmInfoSample;
import cn.com.pelribex.canyin7.crm.mock.sample.LoginSample;
import cn.com.pelribex.canyin7.crm.mock.sample.SaleCardSample;
import cn.com.pelribex.canyin7.crm.mock.sample.ScanCodePaySample;
import cn.com.pelribex.canyin7.crm.mock.sample.ScanCodeStatusSample;
import cn.com.pelribex.canyin7.crm.mock.sample.WorkCountSample;

/**
 * Api接口模拟数据分发
 */
public class MockDispatcher {

    /**
     * Defaults to false. There is a single static value, so setting it affects every caller in the
     * process.
     */
    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MockDispatcher.enabled = enabled;
    }

    public static void respondDelayed(final String code, final ResponseCallback callback) {
        // The no-argument Handler binds to the current thread's Looper, so this must be called
        // from a thread that has one, and the callback then runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bean is built only when the delay ends, so each delivery gets a new object.
                callback.onResponse(buildResponse(code));
            }
        }, 500L);// 模拟后台网络请求延迟
    }

    public static BaseResponseBean buildResponse(String code) {
        // This default result is returned only when the code matches no branch below. A match
        // replaces the whole object, so these three status values are not copied into the sample
        // bean.
        BaseResponseBean bean = new BaseResponseBean();
        bean.setReturnCode("1");
        bean.setErrorCode("200");
        bean.setErrorText("success");
        // Codes are compared with equals in this order and the first match wins; a null code
        // throws NullPointerException here. For example, PRE_CHARGE skips the first four branches
        // and returns ChargeSample.buildPreCharge().
        if (code.equals(ApiConstants.LOGIN)) {// 登录
            bean = LoginSample.build();
        } else if (code.equals(ApiConstants.CRM_INFO_URL)) {// 会员信息
            bean = CrmInfoSample.build();
        } else if (code.equals(ApiConstants.SALE_CARD_URL)) {// 会员卡销售
            bean = SaleCardSample.build();
        } else if (code.equals(ApiConstants.PRE_CHARGE)) {// 预充值
            bean = ChargeSample.buildPreCharge();
        } else if (code.equals(ApiConstants.REAL_CHARGE)) {// 实际充值
            bean = ChargeSample.buildRealCharge();
        } else if (code.equals(ApiConstants.QUERY_CARD)) {// 会员卡信息查询
            bean = CardQuerySample.build();
        } else if (code.equals(ApiConstants.QUERY_CARD_BY_MOBILE)) {// 根据手机号查询会员卡
            bean = CardByMobileSample.build();
        } else if (code.equals(ApiConstants.WORK_COUNT)) {// 获取交班信息
            bean = WorkCountSample.build();
        } else if (code.equals(ApiConstants.CONSUME)) {// 刷卡消费
            bean = ConsumeSample.build();
        } else if (code.equals(ApiConstants.SCAN_CODE_PAY)) {// 扫码支付
            bean = ScanCodePaySample.build();
        } else if (code.equals(ApiConstants.SCAN_CODE_STATUS)) {// 查询支付状态
            bean = ScanCodeStatusSample.build();
        }
        return bean;
    }

    /**
     * Receives the bean produced by buildResponse once the delay has passed.
     */
    public interface ResponseCallback {
        void onResponse(BaseResponseBean response);
    }
}
