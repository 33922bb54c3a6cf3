/*
 * Base for CRM fragments: onCreateView casts the host to CrmBaseActivity, inflates the subclass
 * layout without attaching it, and hands it to initViews. The BaseView loading-spinner calls are
 * forwarded to that activity.
 */
package cn.com.pelribex.canyin7.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelribex.canyin7.TCSLFragment;
import cn.com.pelribex.canyin7.crm.service.BaseView;

public abstract class CrmBaseFragment extends TCSLFragment implements BaseView {
	protected CrmBaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		// activity is set here, before initViews runs.
		activity = (CrmBaseActivity) getActivity();
		View layout = inflater.inflate(getLayoutId(), container, false);
		initViews(layout);
		return layout;
	}

	@Override
	public void showDialog() {
		activity.showDialog();
	}

	@Override
	public void dismissDialog() {
		activity.dismissDialog();
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View layout);

}
