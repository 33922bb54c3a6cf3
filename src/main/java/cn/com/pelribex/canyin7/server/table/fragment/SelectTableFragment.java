/*
 * Table grid in title-bar mode, whose title comes from a SelectTableHost activity and whose
 * title-bar clicks go back to it.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

import android.app.Activity;
import android.view.View;

public class SelectTableFragment extends BaseTableFragment {

	private SelectTableHost selectHost;

	@Override
	protected void setupContent(View view) {
		showTitleBarMode();
		// selectHost is set in onAttach, before this runs from onCreateView.
		setTitle(selectHost.getSelectedTitle());
	}

	@Override
	protected void onAttachHost(Activity activity) {
		if (activity instanceof SelectTableHost) {
			selectHost = (SelectTableHost) activity;
		}
	}


	@Override
	protected void onTitleBarClick() {
		selectHost.onSelectTitleClick();
	}

	
}
