/*
 * Supplies the title and receives title-bar clicks for SelectTableFragment.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

public interface SelectTableHost extends TableHost {

	void onSelectTitleClick();

	String getSelectedTitle();

}
