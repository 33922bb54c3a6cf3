/*
 * Dialog for editing the guest count and a member flag. newInstance puts the starting count and
 * flag into the fragment arguments. initViews wires the buttons and the icon toggle, hides the
 * member row on servers that lack member support, and fills the count box from those arguments. On
 * finish the count is parsed and passed to the listener together with the icon's selected state.
 * Empty or unparsable text shakes the input instead.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;

public class ModifyPersonCountDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	
	private EditText countInput;
	private Button finishButton;
	private Button cancelButton;
	private TranslateAnimation shakeAnimation;
	private OnPersonCountListener listener;
	private LinearLayout vipLayout;
	private ImageView memberIcon;

	/**
	 * The values are kept in the arguments Bundle so they are still available when the framework
	 * recreates the fragment.
	 */
	public static ModifyPersonCountDialogFragment newInstance(String peopleCount,boolean inner){
		Bundle bundle = new Bundle();
		/* 设置vip 如果是vip则为true*/
		bundle.putBoolean("inner", inner);
		/* 人数 */
		bundle.putString("peo", peopleCount);
		ModifyPersonCountDialogFragment fragment = new ModifyPersonCountDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected View createContentView() {
		View view = View.inflate(getActivity(),
				R.layout.dialog_modify_person_count, null);
		countInput = (EditText) view.findViewById(R.id.et_person_count);
		finishButton = (Button) view.findViewById(R.id.btn_finish);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		vipLayout = (LinearLayout) view.findViewById(R.id.ll_vip);
		memberIcon = (ImageView) view.findViewById(R.id.iv_member);
		return view;
	}

	@Override
	protected void initViews() {
		cancelButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		/** 设置vip */
		memberIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* 设置标识 */
				memberIcon.setSelected(!memberIcon.isSelected());
			}
		});
		// For example, version 3 hides the row. Version 4 hides it only when VIP support is off.
		int serverVersion = TCSLApplication.getInstance().getExistingConfig().getServerVersion();
		/* 服务器版本小于4或者不支持会员功能 */
		if(serverVersion < 4  || !TCSLApplication.getInstance().getExistingConfig().isSupportVip()){
			// Hiding the row does not change the icon's selected state, which is still passed to
			// the listener.
			vipLayout.setVisibility(View.GONE);
		}
		
		boolean i = getArguments().getBoolean("inner");
		// The icon's selected state is the member flag itself; each tap flips it.
		memberIcon.setSelected(i);
		String peo = getArguments().getString("peo");
		countInput.setText(peo);
		// Selecting all lets the first keystroke replace the prefilled count.
		countInput.selectAll();
	}

	@Override
	protected void bindData() {
		
	}

	private void prepareCountShake() {
		if (shakeAnimation == null) {
			// Same shake as in the table dialog: 11 legs of 10 ms each, about 110 ms, between -2%
			// and +2% of the width.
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
			countInput.startAnimation(shakeAnimation);
		}
	}
	
	private void shakeCountInput() {
		prepareCountShake();
		countInput.startAnimation(shakeAnimation);
	}
	
	public void setOnPersonCountListener(OnPersonCountListener listener) {
		this.listener = listener;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_finish:
			// With no listener set, finish dismisses the dialog without checking the input.
			if (listener != null) {
				if (TextUtils.isEmpty(countInput.getText().toString())) {
					shakeCountInput();
					break;
				}
				int peopleCount;
				try {
					// For example, "12" gives 12. Text such as "abc", or a number beyond int
					// range, throws, so the box shakes and the dialog stays open.
					peopleCount = Integer.parseInt(countInput.getText().toString());
				} catch(NumberFormatException e) {
					shakeCountInput();
					break;
				}
				listener.onCountConfirmed(peopleCount,memberIcon.isSelected());
			}
			dismiss();
			break;
			
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * Receives the parsed count and the member flag as they were when finish was tapped.
	 */
	public interface OnPersonCountListener {
		public void onCountConfirmed(int peopleCount,boolean inner);
	}
}
