/*
 * Builds a scan-code payment response whose data is one fixed message string.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.ScanCodeResponseBean;

public class ScanCodePaySample {
    public static ScanCodeResponseBean build() {
        ScanCodeResponseBean bean = new ScanCodeResponseBean();
        bean.setData("调用支付请求接口成功");
        return bean;
    }
}
