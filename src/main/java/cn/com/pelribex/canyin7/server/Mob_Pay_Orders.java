/*
 * Lets the user pick a sub payment method under the payment type passed in the launching intent,
 * enter an amount no larger than the intent's "amount", and return both as the activity result.
 * Setup binds the views, reads the intent extras, and fills the list from the local TCB_PayWaySub
 * table through a cursor. The rows and ItemClickListener share subPayWayId: a tap toggles it, and
 * OthersAdapter redraws each row's checkmark by comparing the row id with it. The complete button
 * validates the entry, writes the result extras onto the launching intent and finishes.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

public class Mob_Pay_Orders extends TCSLActivity {
	private TextView infoView, titleView;
	private Button cancelButton, completeButton;
	private ListView othersList;
	private OthersAdapter othersAdapter;
	private EditText moneyEdit, remarkEdit;
	private Cursor cursor;
	private DatabaseHelper db;
	private ItemClickListener itemClickListener;
	private InputMethodManager inputMethodManager;
	private Float amount, payAmount;
	private String payWayTypeId, payWayId, payWayName, subPayWayId, subPayWayName;
	private ConfirmDialog toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_orders);
		bindViews();
		initData();
		setListeners();
	}

	/**
	 * Hides the soft keyboard opened for the money field before any path closes the screen.
	 */
	@Override
	public void finish() {
		inputMethodManager.hideSoftInputFromWindow(moneyEdit
				.getApplicationWindowToken(), 0);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The cursor exists only when loadSubPayWays ran, which needs a non-empty PayWayTypeID, so
		// it can be null here.
		if (cursor != null && (!cursor.isClosed())) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, Back runs the cancel button's click so it closes with the same slide
		// transition; the event still goes on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					cancelButton.performClick();
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void bindViews() {
		infoView = (TextView) findViewById(R.id.tv_info);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		titleView = (TextView) findViewById(R.id.tv_title);
		othersList = (ListView) findViewById(R.id.lv_others);
		completeButton = (Button) findViewById(R.id.btn_complete);
		moneyEdit = (EditText) findViewById(R.id.edt_money);
		remarkEdit = (EditText) findViewById(R.id.edt_remark);
	}

	private void initData() {
		db = appSession.getDataDb(this);
		toast = new ConfirmDialog(this);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		payAmount = 0f;
		payWayTypeId = "";
		subPayWayId = "";
		// Maximum payable; defaults to 0 when the extra is absent, and the money field starts
		// prefilled with it.
		amount = this.getIntent().getFloatExtra("amount", 0f);
		infoView.setText(String.format(getResources().getString(
				R.string.max_payment), String.valueOf(MoneyFormat
				.formatAmount(amount))));
		moneyEdit.setText(String.valueOf(MoneyFormat.formatAmount(amount)));
		// Puts the cursor after the prefilled text so typing appends to it.
		moneyEdit.setSelection(moneyEdit.getText().toString().length());
		titleView.setText(this.getIntent().getStringExtra("name"));
		payWayTypeId = this.getIntent().getStringExtra("PayWayTypeID");
		payWayId = this.getIntent().getStringExtra("PayWayID");
		payWayName = this.getIntent().getStringExtra("name");
		// With an empty type id no list is loaded, subPayWayId stays "", and the complete button
		// can only report that no method is chosen.
		if (!payWayTypeId.equals(""))
			loadSubPayWays();
	}

	private void setListeners() {
		itemClickListener = new ItemClickListener();
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Mob_Pay_Orders.this.finish();
				Mob_Pay_Orders.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		// 金额最多保留两位小数
		moneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Trims to two decimals: for "12.345", indexOfDot is 2 and 6 - 2 - 1 = 3 > 2, so
				// delete(5, 6) drops the '5' to give "12.34". Each deletion fires this watcher
				// again, so a pasted longer tail loses one digit per pass until two remain.
				int indexOfDot = text.indexOf(".");
				if (indexOfDot >= 0) {
					if (text.length() - indexOfDot - 1 > 2) {
						s.delete(indexOfDot + 3, indexOfDot + 4);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence spnned, int Start,
					int Offset, int count) {
			}

			@Override
			public void onTextChanged(CharSequence charSeq, int Start,
					int Before, int Count) {
			}
		});
		completeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: a sub method is chosen, the field is not blank, it parses
				// to at least 0.01, and it does not exceed amount.
				if (subPayWayId.equals("")) {
					toast.showMessage("请选择一种支付方式！");
				} else if (moneyEdit.getText().toString().trim().equals("")) {
					toast.showMessage("请输入有效金额！");
				} else {
					try {
						payAmount = Float.valueOf(moneyEdit.getText().toString()
								.trim());
					} catch (NumberFormatException e) {
						// Text that does not parse counts as 0, so it fails the 0.01 check below
						// with the same message.
						payAmount = 0f;
					}
					if (payAmount < 0.01f) {
						toast.showMessage("请输入有效金额！");
					} else if ((Float.valueOf(MoneyFormat
							.formatAmount(payAmount
									- (Float) amount))) > 0) {
						toast.showMessage("输入金额已超过还需支付金额！");
					} else {
						// The extras go onto the intent that started this activity, so the caller
						// gets its own extras back along with these.
						Intent intent = Mob_Pay_Orders.this.getIntent();
						intent.putExtra("pay", payAmount);
						intent.putExtra("PayWayTypeID", payWayTypeId);
						intent.putExtra("PayWayID", payWayId);
						intent.putExtra("PayWayName", payWayName);
						intent.putExtra("SubPayWayID", subPayWayId);
						// Every tap sets the name from the tapped row, and a non-empty id means
						// the last tap selected that row, so this name matches SubPayWayID.
						intent.putExtra("SubPayWayName", subPayWayName);
						intent.putExtra("Remark", remarkEdit.getText()
								.toString().trim());

						Mob_Pay_Orders.this.setResult(RESULT_OK, intent);
						Mob_Pay_Orders.this.finish();
						Mob_Pay_Orders.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
	}

	private void loadSubPayWays() {
		// Only the id is mapped by the base adapter; bindView also fills the name and checkmark.
		String[] from = {"_id"};
		int[] to = {R.id.tv_code};
		// The id column is aliased to _id because a cursor adapter needs it; single quotes in the
		// type id are doubled to keep the SQL literal closed.
		String sql = "SELECT cSubPayWayID as _id,"
				+ "cSubPayWayName FROM [TCB_PayWaySub] "
				+ "WHERE cPayWayTypeID='" + payWayTypeId.replace("'", "''") + "'";
		cursor = db.query(sql, null);
		othersAdapter = new OthersAdapter(this, R.layout.list_pay_others,
				cursor, from, to);
		othersList.setAdapter(othersAdapter);
	}

	private class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener is attached to the row's rl_item, so its parent is the row layout that
			// holds tv_code and tv_name.
			LinearLayout parent = (LinearLayout) v.getParent();
			TextView subPayWayIdView = (TextView) parent
					.findViewById(R.id.tv_code);
			TextView subPayWayNameView = (TextView) parent
					.findViewById(R.id.tv_name);
			String selectedSubPayWayId = subPayWayIdView.getText().toString()
					.trim();
			subPayWayName = subPayWayNameView.getText().toString().trim();
			// Tapping the selected row again clears the choice; tapping another row moves it
			// there.
			if (subPayWayId.equals(selectedSubPayWayId))
				subPayWayId = "";
			else
				subPayWayId = selectedSubPayWayId;
			// Rebinds the visible rows so only the matching row shows its checkmark.
			othersAdapter.notifyDataSetChanged();
		}
	}

	public class OthersAdapter extends SimpleCursorAdapter {
		private LayoutInflater inflater;

		public OthersAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			LinearLayout layout;
			if (convertView == null)
				layout = (LinearLayout) inflater.inflate(
						R.layout.list_pay_others, null);
			else
				layout = (LinearLayout) convertView;
			RelativeLayout item = (RelativeLayout) layout
					.findViewById(R.id.rl_item);
			TextView code = (TextView) layout.findViewById(R.id.tv_code);
			TextView name = (TextView) layout.findViewById(R.id.tv_name);
			View viewCheckmark = (View) layout
					.findViewById(R.id.view_checkmark);
			name.setText(cursor.getString(cursor
					.getColumnIndex("cSubPayWayName")));
			code.setText(cursor.getString(cursor.getColumnIndex("_id")));
			// INVISIBLE rather than GONE keeps the checkmark's space, so rows keep the same layout
			// whether selected or not.
			if (subPayWayId.equals(cursor.getString(cursor
					.getColumnIndex("_id"))))
				viewCheckmark.setVisibility(View.VISIBLE);
			else
				viewCheckmark.setVisibility(View.INVISIBLE);
			// One shared listener serves every row; it reads the tapped row's views instead of
			// relying on cursor position.
			item.setOnClickListener(itemClickListener);
		}
	}
}
