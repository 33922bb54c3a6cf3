/*
 * Template for centered, untitled dialogs. Subclasses supply the content view, wire it in
 * initViews once the activity exists, and refresh it in bindData on every resume. On each resume
 * the window is sized to 5/6 of the screen width and to the content's own height.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.com.pelribex.canyin7.R;

public abstract class BaseDialogFragment extends DialogFragment  {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before content is added, which is why this happens in
		// onCreateView and not later.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(useCancelable());		
		return createContentView();
	};
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	};
	
	public void onResume() {
		super.onResume();
		applyWindowLayout();
		bindData();
	}
	
	private void applyWindowLayout() {
		Window window = getDialog().getWindow();
		window.setWindowAnimations(R.style.DialogAnim);
		window.setGravity(Gravity.CENTER); // 居中显示对话框
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// measure(0, 0) passes an unspecified spec, so the view reports its natural height. For
		// example, on a 1080 px wide screen the dialog becomes 900 px wide and exactly as tall as
		// its content.
		getView().measure(0, 0);
		window.setLayout(
				getResources().getDisplayMetrics().widthPixels * 5 / 6, // 宽度为屏幕宽度的5/6
				getView().getMeasuredHeight());
	}
	
	/**
	 * Dialogs are not cancelable by default; subclasses override this to allow back-press or
	 * outside-touch dismissal.
	 */
	protected boolean useCancelable () {
		return false;
	}
	
	abstract protected View createContentView();
	
	abstract protected void initViews();
	abstract protected void bindData();
	
}
