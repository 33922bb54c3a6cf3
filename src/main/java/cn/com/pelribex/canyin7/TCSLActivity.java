package cn.com.pelribex.canyin7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import cn.com.pelribex.canyin7.crm.view.LoadingDialog;
import cn.com.pelribex.canyin7.utils.ActivityStackManager;

/**
 * Base of the app's screens: holds the one AppSession and the main-thread Handler that requests
 * post their replies to, and keeps each screen in the ActivityStackManager while it lives.
 */
public class TCSLActivity extends FragmentActivity {
	public AppSession appSession;
	protected Handler session = new Handler();
	protected Context context;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appSession = TCSLApplication.getInstance().getAppConfig();
		ActivityStackManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void openActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected void launchForResult(Class<?> cls, int requestCode) {
		openActivityForResult(cls, requestCode);
	}

	protected void startActivityWithTransition(Class<?> cls, int requestCode) {
		openActivityForResult(cls, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
