/*
 * Base for fragments that show a grid of tables for a host activity. onAttach stores the activity
 * as a TableHost and lets the subclass store its own host type. onCreateView then inflates the
 * shared layout, builds and wires a TableSelectPresenter from the host's session and table cache,
 * and calls setupContent last so the subclass can pick menu-button or title-bar mode. Clicks on
 * the title bar and the menu button go to overridable hooks that do nothing by default.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.controller.TableSelectPresenter;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import android.support.v7.widget.RecyclerView;

public abstract class BaseTableFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView titleText;
	private ImageView menuButton;
	private ImageView tipView;
	private ViewGroup titleBar;

	/**
	 * Created in onCreateView, so it is null before the view exists; refreshTableState and
	 * stopTableController check for that.
	 */
	protected TableSelectPresenter tableController;

	protected TableHost host;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_table, container,
				false);

		tipView = (ImageView) view.findViewById(R.id.table_state_tip);
		menuButton = (ImageView) view.findViewById(R.id.table_state_menu);
		titleBar = (ViewGroup) view.findViewById(R.id.table_select_titlebar);
		titleText = (TextView) view.findViewById(R.id.table_select_title);
		menuButton.setOnClickListener(this);
		view.findViewById(R.id.table_select_titlebar).setOnClickListener(this);

		// host is assigned in onAttach, which the fragment lifecycle runs before onCreateView.
		tableController = new TableSelectPresenter(getActivity(), host.getSettings());
		tableController.setSelectable(true);
		tableController.setRecyclerView((RecyclerView) view
				.findViewById(R.id.table_state_area));
		tableController.setScrollView((ElasticScrollView) view
				.findViewById(R.id.table_state_grid));
		tableController.setContainer((ViewGroup) view.findViewById(R.id.table_state_group));
		// "1=1" selects every area, the same value the all-areas entry gets in
		// PointManager.loadAreaList.
		tableController.setAreaCondition("1=1");
		tableController.setCallback(host.getTableCache());
		// Called after all setters so the presenter already has its views, area condition and
		// callback.
		tableController.onViewReady();

		// Runs last so subclasses can rely on tableController and the title views being set.
		setupContent(view);
		return view;
	}

	protected abstract void setupContent(View view);

	protected void showMenuButton() {
		menuButton.setVisibility(View.VISIBLE);
	}

	protected void showTitleBarMode() {
		menuButton.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TableHost) {
			host = (TableHost) activity;
		}
		// Called whether or not the activity implements TableHost; each subclass checks for its
		// own host type.
		onAttachHost(activity);
	}

	protected abstract void onAttachHost(Activity activity);

	public void refreshTableState() {
		Log.e("table", "refreshTableState");
		if (tableController != null) {
			tableController.reload();
		}
	}

	public void stopTableController() {
		if (tableController != null) {
			tableController.release();
		}
	}
	
	public void hideStateTip() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}
	
	public void showStateTip() {
		if (tipView != null) {
			tipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The title bar and the menu button share this listener; other ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.table_select_titlebar:
				onTitleBarClick();
				break;
			case R.id.table_state_menu:
				onMenuClick();
				break;
		}
	}

	protected void onTitleBarClick() {
	}

	protected void onMenuClick() {
	}

}
