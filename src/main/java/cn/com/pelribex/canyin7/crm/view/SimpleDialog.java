/*
 * Builds a dialog that can't be cancelled, from one inflated layout whose child views are all
 * looked up once in the constructor. The fluent setters change those views and return this, so
 * calls chain before show(); the layout becomes the content only in onCreate. Clicks flow either
 * through the shared option listener, which reports option indices or dismisses, or through the
 * listeners installed by setActions, setPositiveButton and setNegativeButton, which replace it per
 * button. setOptions swaps the action button group for the option group.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 轻量对话框
 * <br>带有一行说明信息、可选输入框、按钮及选项
 */
public class SimpleDialog extends Dialog {
	private View contentView;
	private TextView positiveButton, negativeButton, neutralButton;
	private EditText inputEdit;
	private ViewGroup inputLayout;
	private TextView messageView;
	private ViewGroup actionGroup, optionGroup;
	private TextView option1Button, option2Button, option3Button;
	/**
	 * Reports option1 to option3 as indices 0 to 2 when an OptionListener is set; with no
	 * listener, any click dismisses. When a listener is set, a click from the positive or negative
	 * button does nothing, because neither matches an option button.
	 */
	private View.OnClickListener optionClickListener;
	private OptionListener optionListener;

	public SimpleDialog(Context context) {
		super(context, R.style.TCSLDialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.crm_dialog_simple, null);
		positiveButton = (TextView) contentView.findViewById(R.id.crm_dialog_btn_positive);
		negativeButton = (TextView) contentView.findViewById(R.id.crm_dialog_btn_negative);
		neutralButton = (TextView) contentView.findViewById(R.id.crm_dialog_btn_neutral);
		inputEdit = (EditText) contentView.findViewById(R.id.crm_dialog_input);
		inputLayout = (ViewGroup) contentView.findViewById(R.id.crm_dialog_input_layout);
		messageView = (TextView) contentView.findViewById(R.id.crm_dialog_msg);
		actionGroup = (ViewGroup) contentView.findViewById(R.id.crm_dialog_group_action);
		optionGroup = (ViewGroup) contentView.findViewById(R.id.crm_dialog_group_option);
		option1Button = (TextView) contentView.findViewById(R.id.crm_dialog_btn_option1);
		option2Button = (TextView) contentView.findViewById(R.id.crm_dialog_btn_option2);
		option3Button = (TextView) contentView.findViewById(R.id.crm_dialog_btn_option3);

		// Default Style
		super.setCancelable(false);
		// With both off, the back key and outside touches never close the dialog, so only button
		// listeners can dismiss it.
		super.setCanceledOnTouchOutside(false);

		optionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optionListener != null) {
					if (v == option1Button) {
						optionListener.onOptionSelected(0);
					} else if (v == option2Button) {
						optionListener.onOptionSelected(1);
					} else if (v == option3Button) {
						optionListener.onOptionSelected(2);
					}
				} else {
					dismiss();
				}
			}
		};

		// By default the positive button shows OK and uses the shared listener, so a message-only
		// dialog still has a way to close.
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(getContext().getString(R.string.OK));
		positiveButton.setOnClickListener(optionClickListener);
		option1Button.setOnClickListener(optionClickListener);
		option2Button.setOnClickListener(optionClickListener);
		option3Button.setOnClickListener(optionClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same views found in the constructor are attached here, so setters called before
		// show() are already reflected.
		setContentView(contentView);
	}

	public SimpleDialog setMessage(String msg) {
		// A null message hides the line, but an empty string still shows an empty message line.
		if (msg == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(msg);
		}
		return this;
	}

	public SimpleDialog setInput(boolean isPassword, String hint) {
		if (isPassword) {
			// Only the password case changes the input type, to a masked numeric entry; otherwise
			// the layout's type stays. An empty hint keeps the layout's hint.
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		if (!TextUtils.isEmpty(hint)) {
			inputEdit.setHint(hint);
		}
		inputLayout.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Replaces the listeners on all three action buttons. Positive reads the input: "" sets an
	 * error and leaves the dialog open, while "1234" dismisses and then calls onConfirm("1234"). A
	 * null neutral text leaves the neutral button untouched.
	 */
	public SimpleDialog setActions(String neutralBtnText, final ActionCallback callback) {
		positiveButton.setText(getContext().getString(R.string.OK));
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = inputEdit.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					inputEdit.setError(getContext().getString(R.string.crm_dialog_pwd_null));
				} else {
					dismiss();
					if (callback != null) {
						callback.onConfirm(pwd);
					}
				}
			}
		});
		negativeButton.setText(getContext().getString(R.string.cancel));
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		if (neutralBtnText != null) {
			neutralButton.setText(neutralBtnText);
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (callback != null) {
						callback.onNeutral();
					}
				}
			});
		}
		return this;
	}

	/**
	 * A null listener falls back to the shared option listener, which dismisses when no
	 * OptionListener is set.
	 */
	public SimpleDialog setNegativeButton(String text, View.OnClickListener l) {
		negativeButton.setText(text);
		if (l == null) {
			negativeButton.setOnClickListener(optionClickListener);
		} else {
			negativeButton.setOnClickListener(l);
		}
		negativeButton.setVisibility(View.VISIBLE);
		return this;
	}

	public SimpleDialog setPositiveButton(String text, View.OnClickListener l) {
		positiveButton.setText(text);
		if (l == null) {
			positiveButton.setOnClickListener(optionClickListener);
		} else {
			positiveButton.setOnClickListener(l);
		}
		positiveButton.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Only the first three entries are used and extra ones are ignored. An empty array shows no
	 * options but still hides the action group, and a null listener makes option clicks just
	 * dismiss.
	 */
	public SimpleDialog setOptions(String[] options, OptionListener listener) {
		optionListener = listener;
		if (options.length > 0) {
			option1Button.setText(options[0]);
			option1Button.setVisibility(View.VISIBLE);
		}
		if (options.length > 1) {
			option2Button.setText(options[1]);
			option2Button.setVisibility(View.VISIBLE);
		}
		if (options.length > 2) {
			option3Button.setText(options[2]);
			option3Button.setVisibility(View.VISIBLE);
		}
		actionGroup.setVisibility(View.GONE);
		optionGroup.setVisibility(View.VISIBLE);
		return this;
	}

	// ********************* Callbacks & Listeners *********************
	public static interface ActionCallback {
		void onCancel();

		void onNeutral();

		void onConfirm(String input);
	}

	public static interface OptionListener {
		/**
		 * 选择项回调
		 *
		 * @param which 从0开始
		 */
		void onOptionSelected(int which);
	}
}
