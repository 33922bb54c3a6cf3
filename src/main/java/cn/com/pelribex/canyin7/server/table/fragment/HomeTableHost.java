/*
 * Host callback for the home table fragment's menu button.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

public interface HomeTableHost extends TableHost {

	void onHomeMenuClick();

}
