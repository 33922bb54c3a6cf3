/*
 * Dialog for moving a guest from one table to another. The caller sets the original table before
 * showing it, and bindData displays that table on each resume. Tapping the target label opens
 * SelectTableActivity for request code 1, and the returned TableCode fills the target. Finish
 * requires a target, reports both codes to the listener, clears them and dismisses. Cancel clears
 * only the target.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;

public class ChangeTableDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {

	private TextView originalTableText;
	private TextView targetTableText;
	private Button finishButton;
	private Button cancelButton;
	private OnTableChangeListener listener;
	private TranslateAnimation shakeAnimation;
	
	/**
	 * Package-private fields. originalTable survives a cancel, so reopening the dialog keeps the
	 * same source table; it is cleared only after a finish.
	 */
	String originalTable;
	String targetTable;

	@Override
	protected View createContentView() {
		View view = View.inflate(getActivity(), R.layout.dialog_change_table,
				null);
		originalTableText = (TextView) view.findViewById(R.id.tv_original_table);
		targetTableText = (TextView) view.findViewById(R.id.tv_target_table);
		finishButton = (Button) view.findViewById(R.id.btn_finish);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		return view;
	}

	@Override
	protected void initViews() {
		targetTableText.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void bindData() {
		// A null or empty code leaves the label showing whatever text it had before.
		if (!TextUtils.isEmpty(originalTable)) {
			originalTableText.setText(originalTable);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden) {
			// Hiding clears only the label. The targetTable field keeps its value until finish or
			// cancel.
			targetTableText.setText("");
		}
	}
	
	public void setOriginalTable(String code) {
		originalTable = code;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Only request code 1 is handled. The serializable extra is turned into text with
				// toString.
				targetTable = data.getSerializableExtra("TableCode").toString();
				targetTableText.setText(targetTable);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Without a target the label shakes and the dialog stays open, so the listener never
			// receives a null target.
			if (TextUtils.isEmpty(targetTable)) {
				shakeTargetInput();
				return;
			}
			if (listener != null) {
				listener.onTableChanged(this, originalTable, targetTable);
			}
			// Both codes are cleared after the listener runs. The next use must call
			// setOriginalTable again.
			targetTable = null;
			originalTable = null;
			this.dismiss();
			break;
		case R.id.tv_target_table:
			Intent intent = new Intent(getActivity(), SelectTableActivity.class);
			intent.putExtra("Type", "Cha");
			// Started from the fragment, so the result is delivered to this fragment's
			// onActivityResult rather than to the activity's.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_cancel:
			targetTable = null;
			dismiss();
			break;
		}
	}

	
	private void prepareTargetShake() {
		if (shakeAnimation == null) {
			// Slides between -2% and +2% of the view's own width. Each leg lasts 10 ms, and 10
			// reversing repeats make 11 legs, about 110 ms in total.
			shakeAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					-0.02f, 
					Animation.RELATIVE_TO_SELF,
					0.02f,
					Animation.RELATIVE_TO_SELF,
					0,
					Animation.RELATIVE_TO_SELF,
					0);
			LinearInterpolator interpolator = new LinearInterpolator(); // 匀速
			shakeAnimation.setInterpolator(interpolator);
			shakeAnimation.setDuration(10);//设置动画持续时间
			shakeAnimation.setFillAfter(false); // 结束后不保持结束时的状态
			shakeAnimation.setRepeatCount(10);   // 设置重复次数，-1为无限循环
			shakeAnimation.setRepeatMode(Animation.REVERSE);   // 设置重复模式，反向重复
			targetTableText.startAnimation(shakeAnimation);
		}
	}
	
	private void shakeTargetInput() {
		prepareTargetShake();
		// The same lazily built animation object is reused for every shake.
		targetTableText.startAnimation(shakeAnimation);
	}

	public void setOnTableChangeListener(OnTableChangeListener listener) {
		this.listener = listener;
	}

	public interface OnTableChangeListener {
		void onTableChanged(DialogFragment fragment, String originalTable,
				String targetTable);
	}
}
