/*
 * Builds the side menu, shows the server code from the app's existing config, and shows or hides
 * entries by config values and by whether the host is XHomeActivity. Every entry forwards its
 * fixed integer tag to menuListener, so the host decides what each entry does.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.callback.IntCallback;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;

public class LeftFragment extends BaseFragment implements View.OnClickListener {
	View rootView;
	private ViewGroup checkContainer;
	private ViewGroup saleContainer;
	private ViewGroup logoutContainer;
	protected ViewGroup bookedContainer;
	private ViewGroup heziBillContainer;
	protected ViewGroup bookedListContainer;
	private ViewGroup billsContainer;
	private TextView waiterText;
	// 菜单点击监听器
	public IntCallback menuListener;
	private AppSession settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.common_left_fragment_v4, container,
				false);

		initViews();
		applyVisibility();
		bindClicks();
		return rootView;
	}

	private void initViews() {
		waiterText = (TextView) rootView.findViewById(R.id.menu_waiter);
		bookedListContainer = (ViewGroup) rootView
				.findViewById(R.id.menu_booked_list);
		bookedContainer = (ViewGroup) rootView.findViewById(R.id.menu_booked);
		checkContainer = (ViewGroup) rootView.findViewById(R.id.menu_check);
		saleContainer = (ViewGroup) rootView.findViewById(R.id.menu_sale);
		logoutContainer = (ViewGroup) rootView.findViewById(R.id.menu_logout);
		heziBillContainer = (ViewGroup) rootView
				.findViewById(R.id.menu_hezi_bill);
		billsContainer = (ViewGroup) rootView.findViewById(R.id.menu_bills);
	}

	private void applyVisibility() {
		settings = TCSLApplication.getInstance().getExistingConfig();
		waiterText.setText(settings.getServerCode());
		// The hezi bill entry shows only when the equipment value is 4.
		if (settings.getEquipment() == 4) {
			heziBillContainer.setVisibility(View.VISIBLE);
		} else {
			heziBillContainer.setVisibility(View.GONE);
		}
		// Sale needs server version 3 or higher. Inside XHomeActivity it also needs the show-sale
		// flag, while version 3 in any other host shows it whatever the flag says.
		if(settings.getServerVersion()>=3
				&&(settings.isShowSale()||!(getActivity() instanceof XHomeActivity))){
			saleContainer.setVisibility(View.VISIBLE);
		}
		else{
			saleContainer.setVisibility(View.GONE);
		}
		// Bills shows only in XHomeActivity with a version above 4, so version 4 hides it.
		if(settings.getServerVersion()>4 && getActivity() instanceof XHomeActivity){
			billsContainer.setVisibility(View.VISIBLE);
		}else{
			billsContainer.setVisibility(View.GONE);
		}
		// Both booked entries are hidden in XHomeActivity; in other hosts they keep the visibility
		// the layout gives them.
		if(getActivity() instanceof XHomeActivity ){
			bookedContainer.setVisibility(View.GONE);
			bookedListContainer.setVisibility(View.GONE);
		}
		// Check is hidden only in XHomeActivity with audit display off.
		if (getActivity() instanceof XHomeActivity && !settings.isShowAudit()) {
			checkContainer.setVisibility(View.GONE);
		} else {
			checkContainer.setVisibility(View.VISIBLE);
		}
		
	}

	private void bindClicks() {
		bookedListContainer.setOnClickListener(this);
		bookedContainer.setOnClickListener(this);
		checkContainer.setOnClickListener(this);
		saleContainer.setOnClickListener(this);
		logoutContainer.setOnClickListener(this);
		heziBillContainer.setOnClickListener(this);
		billsContainer.setOnClickListener(this);
		// The tags skip 3 and 5 and are not in order. The host acts on these exact values, so
		// changing one changes which action runs.
		bookedListContainer.setTag(0);
		bookedContainer.setTag(1);
		checkContainer.setTag(2);
		saleContainer.setTag(4);
		logoutContainer.setTag(7);
		heziBillContainer.setTag(6);
		billsContainer.setTag(8);
	}

	@Override
	public void onClick(View v) {
		// A tap goes through only when RepeatCallGuard reports no repeat for the 500L argument.
		// menuListener is called without a null check, so it must be assigned before the first
		// tap.
		if(!RepeatCallGuard.isRepeatedCall(500L)){
			int selectedIndex = (Integer) v.getTag();
			menuListener.onResult(selectedIndex);
		}
	}

}
