/*
 * Callbacks for the login request's success, error message and end.
 */
package cn.com.pelribex.canyin7.crm.service;

public interface LoginView extends BaseView {

    /**
     * 查询权限成功后的回调
     */
    void onLoginLoaded();

    void onLoginError(String message);

    void onLoginFinished();
}
