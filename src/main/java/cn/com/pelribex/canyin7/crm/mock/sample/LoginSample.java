/*
 * Builds a fixed login response whose id and name match the second login in CrmInfoSample.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.LoginResponseBean;

/**
 * 登录样本
 */
public class LoginSample {

    public static LoginResponseBean build() {
        LoginResponseBean bean = new LoginResponseBean();
        bean.setLoginId("3590");
        bean.setLoginName("demo");
        bean.setSubShopName("示例测试门店");
        bean.setMac("1797266");
        return bean;
    }
}
