/*
 * A non-cancelable, untitled dialog that takes a quantity for one item, checks it against the
 * item's shown count and reports the result through Callback2. Callers set the name, the available
 * count and an optional starting input, then call show, which attaches the inflated layout and
 * forces the soft keyboard open. The OK button accepts only a number from zero up to the shown
 * count and shakes the input field otherwise, while the return button reports onReturn. Both paths
 * notify the callback first, then hide the keyboard and dismiss the dialog.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.MarqueeText;

import java.text.DecimalFormat;

public class ChangeRecallCountDialog extends AlertDialog implements View.OnClickListener{
	private Callback2 callback;
	private DecimalFormat formatter;
	private View contentView;
	private MarqueeText itemNameView;
	private TextView itemCountView;
	private EditText countInput;
	private Button okButton, returnButton;
	private InputMethodManager inputMethodManager;
	private TranslateAnimation shakeAnimation;
	
	/**
	 * Views are built before the formatter and listeners because bindListeners needs the buttons
	 * that initViews looks up.
	 */
	protected ChangeRecallCountDialog(Context context) {
		super(context);
		initViews();
		initFormatter();
		bindListeners();
	}
	
	private void initFormatter(){
		// The pattern drops trailing zeros and keeps at most one decimal digit, so 3.0f shows as
		// "3" and 2.46f as "2.5". confirmInput parses the shown count back from this text, so the
		// upper limit it checks is this rounded value.
		formatter = new DecimalFormat("####.#");
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void initViews() {
		setCancelable(false);
		// requestFeature must run before any content is set, which is why the layout is only
		// inflated here and is attached later in show.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(R.color.transparent_complete)));

		contentView = View.inflate(getContext(), R.layout.dialog_change_recall_count, null);
		itemNameView = (MarqueeText) contentView.findViewById(R.id.mt_item_name);
		itemCountView = (TextView) contentView.findViewById(R.id.tv_item_count);
		countInput = (EditText) contentView.findViewById(R.id.et_item_count);
		okButton = (Button) contentView.findViewById(R.id.btn_ok);
		returnButton = (Button) contentView.findViewById(R.id.btn_return);
	}

	private void bindListeners(){
		returnButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	public void setItemName(String itemName) {
		if (itemNameView != null) {
			itemNameView.setText(itemName);
		}
	}

	/**
	 * The text set here is the upper limit for the input, because confirmInput reads it back as a
	 * float.
	 */
	public void setItemCount(float count) {
		itemCountView.setText(formatter.format(count));
	}

	public void setInputCount(float count){
		countInput.setText(formatter.format(count));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			confirmInput();
			break;
		case R.id.btn_return:
			if (callback != null) {
				callback.onReturn();
			}
			hideKeyboard();
			dismiss();
			break;
		}
	}
	
	private void hideKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
	}

	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	public interface Callback2 {
		public void onReturn();

		public void onConfirm(float input);
	}
	
	private void confirmInput(){
		// Empty input only shows a toast; the dialog stays open and the callback is not called.
		if (TextUtils.isEmpty(countInput.getText().toString())) {
			Toast.makeText(getContext(), "请输入退单数量", Toast.LENGTH_SHORT).show();
			return;
		}
		float inputCount;
		try {
			inputCount = Float.parseFloat(countInput.getText().toString());
		} catch (NumberFormatException e) {
			shake();
			return;
		}
		// Negative values are rejected, while zero and a value equal to the shown count both pass.
		// For example, with a shown count of "3", input "3" is accepted and "3.1" shakes the
		// field.
		if (inputCount < 0) {
			shake();
			return;
		}
		if(inputCount > Float.parseFloat(itemCountView.getText().toString())){
			shake();
			return;
		}
		hideKeyboard();
		if (callback != null) {
			callback.onConfirm(inputCount);
		}
		dismiss();
	}
	
	/**
	 * 生成一个晃动的动画
	 */
	private void createShakeAnimation() {
		// The animation is built once and then reused. It moves the field left and right by 2% of
		// its own width, reversing every 10 ms for ten repeats, and does not keep its final
		// offset.
		if (shakeAnimation == null) {
			shakeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.02f, Animation.RELATIVE_TO_SELF, 0.02f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			LinearInterpolator lin = new LinearInterpolator();
			shakeAnimation.setInterpolator(lin);
			shakeAnimation.setDuration(10);
			shakeAnimation.setFillAfter(false);
			shakeAnimation.setRepeatCount(10);
			shakeAnimation.setRepeatMode(Animation.REVERSE);
			countInput.startAnimation(shakeAnimation);
		}
	}

	/**
	 * 晃动数量输入框
	 */
	private void shake() {
		createShakeAnimation();
		countInput.startAnimation(shakeAnimation);
	}

	@Override
	public void show() {
		super.show();
		setContentView(contentView);
		// AlertDialog can block the soft keyboard for its window, so clearing
		// FLAG_ALT_FOCUSABLE_IM after show lets the EditText bring up the keyboard, and
		// ALWAYS_VISIBLE opens it at once.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
