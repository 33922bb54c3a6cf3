/*
 * Lets a request show a progress dialog and later dismiss it.
 */
package cn.com.pelribex.canyin7.crm.service;

public interface BaseView {

    public void showDialog();

    public void dismissDialog();
}
