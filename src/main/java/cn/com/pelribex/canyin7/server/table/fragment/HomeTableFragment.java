/*
 * Table grid for the home screen: it shows the menu button, forwards menu clicks to a
 * HomeTableHost activity and exposes the presenter's table names.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public class HomeTableFragment extends BaseTableFragment {

	private HomeTableHost homeHost;

	@Override
	protected void setupContent(View view) {
		showMenuButton();

	}

	@Override
	protected void onAttachHost(Activity activity) {
		if (activity instanceof HomeTableHost) {
			homeHost = (HomeTableHost) activity;
		}
	}

	/**
	 * Usable only after onCreateView has created tableController.
	 */
	public ArrayList<String> getPointList() {
		return tableController.getTableNames();
	}


	@Override
	protected void onMenuClick() {
		if (homeHost != null) {
			homeHost.onHomeMenuClick();
		}
	}

	
}
