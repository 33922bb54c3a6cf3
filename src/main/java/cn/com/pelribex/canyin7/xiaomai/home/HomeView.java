/*
 * Declares what the home screen offers its collaborators: the app session, the order presenter, a
 * cart refresh and a launch of the set-meal screen.
 */
package cn.com.pelribex.canyin7.xiaomai.home;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;
import cn.com.pelribex.canyin7.xiaomai.home.presenter.AddorderPresenter;

public interface HomeView {
	AppSession getSettings2();//获取Application
	AddorderPresenter getOrderManager();//得到AddorderPresenter实例
	void onRefresh();
	void startAddSetmeal(OrderItem mOrderItem);
	
}
