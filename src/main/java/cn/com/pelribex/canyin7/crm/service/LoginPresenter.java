/*
 * Logs a terminal in by fetching the login-info list from the CRM info endpoint and picking the
 * entry whose login code matches the one typed in. For a match, the login id is stored as
 * CrmConfig's operator name and the login name as CrmSession's branch code. Its permissions are
 * applied to the session before the view's onLoginLoaded runs. The other presenters later read the
 * stored operator name, for instance for charge and consume requests.
 */
package cn.com.pelribex.canyin7.crm.service;

import android.content.Context;

import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.bean.AuthBean;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforRequestBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.LoginInfoBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter {
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * 登录账号
     *
     * @param loginCode 终端号
     */
    public void login(final String loginCode, Context context) {
        //发起登录请求
        CrmInforRequestBean request = new CrmInforRequestBean();
        List<String> searchTypeList = new ArrayList<>();
        searchTypeList.add("LOGININFOLIST");//LOGININFOLIST用来获取登录验证信息、权限等
        request.setSearchType(searchTypeList);
        // Built without a view, unlike the other requests here, and its handler is created with
        // false instead of true.
        FormHttpRequest httpRequest = new FormHttpRequest();
        httpRequest.request(ApiConstants.CRM_INFO_URL, request,
                new ResponseHandler(context, false) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((CrmInforResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onLoginError(message);
                    }

                    @Override
                    public void retry() {
                        view.onLoginFinished();
                    }

                    public void onSuccess(CrmInforResponseBean response) {
                        //查询所有权限（查询所有终端号，匹配终端号获取权限，存储本地）
                        AuthBean authBean = findOperationAuths(loginCode, response);
                        CrmSession.getInstance().applyAuth(authBean);
                        view.onLoginLoaded();
                    }
                }
                , CrmInforResponseBean.class);
    }

    private AuthBean findOperationAuths(String loginCode, CrmInforResponseBean response) {
        List<LoginInfoBean> loginInfoList = response.getLoginInfoList();
        for (LoginInfoBean bean : loginInfoList) {
            // The first matching entry wins. getLoginCode is called on every entry checked, so an
            // entry with a null code throws.
            if (bean.getLoginCode().equals(loginCode)) {
                CrmConfig.setOperatorName(bean.getLoginId());
                CrmSession.getInstance().setBranchCode(bean.getLoginName());
                return bean.getOperationAuths();
            }
        }
        return null;
    }
}
