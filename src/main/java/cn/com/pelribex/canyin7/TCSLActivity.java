/*
 * Base screen whose lifecycle callbacks register each screen with ActivityStackManager and start
 * TCSLStatusService on resume and on stop, and whose helpers open other screens, optionally with a
 * slide animation, and show one loading dialog per screen.
 */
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
 * post their replies to, and keeps each screen in the ActivityStackManager while it lives; the screen in front
 * is held in ActivityHolder for TCSLStatusService, started as a screen comes to the front or leaves it.
 */
public class TCSLActivity extends FragmentActivity {
	public AppSession appSession;
	protected Handler session = new Handler();
	protected Context context;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set before anything else, so subclasses can use it in their own onCreate once
		// super has run.
		context = this;
		appSession = TCSLApplication.getInstance().getAppConfig();
		// Added here and removed in onDestroy, so the manager holds a screen for as long as it
		// exists.
		ActivityStackManager.getInstance().addActivity(this);
	}

	/** The screen in front is the one the status notification reopens; the service shows or hides it. */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHolder.activity = this;
		startService(new Intent(this, TCSLStatusService.class));
	}

	/** Leaving the front: the service shows the notification once no screen of the app is in front. */
	@Override
	protected void onStop() {
		super.onStop();
		startService(new Intent(this, TCSLStatusService.class));
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack stops holding the screen before it is torn
		// down.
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
		// Android applies overridePendingTransition only when it is called right after starting
		// the activity, so this order must stay.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showLoading() {
		// The dialog is built on first use and reused afterwards; hideLoading does nothing if it
		// was never shown.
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
