/*
 * Lets the cashier pick how many coupons of one pay way to apply and reports the resulting payment
 * back to the caller. The screen reads the pay way and the amount still owed from the launching
 * Intent. If the shared bill already holds an entry for this pay way, it restores that entry's
 * coupon count and rebuilds the total it was computed from. The plus and minus buttons change the
 * count and refresh the remaining-payment label. The complete button puts the paid amount, the
 * uncovered excess and the count into the same Intent and returns it with RESULT_OK.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

public class Mob_Pay_Coupon extends TCSLActivity {
	private String payWayTypeId;
	private String payWayId;
	private String payWayName;
	/**
	 * Face value of one coupon. The Float fields are boxed, so the constructor sets them to 0
	 * before any arithmetic unboxes them.
	 */
	private Float ticketMoney;
	private Float amount;
	private int ticketCount;
	private TextView maxPaymentText;
	private TextView couponValueText;
	private TextView titleText;
	private TextView countText;
	private Button returnButton;
	private Button completeButton;
	private Button countIncButton;
	private Button countDecButton;
	/**
	 * Bill total this screen works against: the amount owed plus whatever an earlier entry of this
	 * pay way already covered. It is fixed after initData, and the buttons measure the coupons
	 * against it.
	 */
	private Float totalPayable;
	/**
	 * Coupon value above the bill that the earlier entry recorded as not given back as change. It
	 * is subtracted so the rebuilt total does not count that excess.
	 */
	private Float noGiveChange;
	
	public Mob_Pay_Coupon() {
		ticketMoney = 0f;
		amount = 0f;
		totalPayable = 0f;
		noGiveChange = 0f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_coupon);
		
		initViews();
		initData();
		initListeners();
	}
	
	/**
	 * Back on key-down finishes with the slide animation and consumes the event. Because of the
	 * short-circuit, super only sees the event when back was not handled here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean handled = false;
		
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				handled = true;
				break;
			}
		}
		
		handled = handled || super.dispatchKeyEvent(keyEvent);
		
		return handled;
	}
	
	private void initViews() {
		maxPaymentText = (TextView) findViewById(R.id.tv_info);
		returnButton = (Button) findViewById(R.id.btn_return);
		completeButton = (Button) findViewById(R.id.btn_complete);
		titleText = (TextView) findViewById(R.id.tv_title);
		countIncButton = (Button) findViewById(R.id.btn_count_inc);
		countDecButton = (Button) findViewById(R.id.btn_count_dec);
		countText = (TextView) findViewById(R.id.tv_count);
		couponValueText = (TextView) findViewById(R.id.tv_coupon_value);
	}
	
	/**
	 * Must run after initViews, because it writes to the looked-up views.
	 */
	private void initData() {
		payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
		payWayId = getIntent().getStringExtra("PayWayID");
		payWayName = getIntent().getStringExtra("name");
		amount = getIntent().getFloatExtra("amount", 0);
		ticketMoney = getIntent().getFloatExtra("TicketMoney", 0);
		
		ticketCount = 1;
		
		// Look for an already chosen entry of this pay way to restore its coupon count
		int index = -1;
		for (int i = 0; i < Mob_Pay_Bill.payBill.getSettlePayWayList().size(); i++) {
			PayBill.SettlePayWay ss = Mob_Pay_Bill.payBill.getSettlePayWayList().get(i);
			if (payWayId.equals(ss.PayWayID)) {
				index = i;
				break;
			}
		}
		
		if (index >= 0) {
			ticketCount = Mob_Pay_Bill.payBill.getSettlePayWayList().get(index).TicketCount;
			noGiveChange = Float.valueOf(Mob_Pay_Bill.payBill.getSettlePayWayList().get(index).NoGiveChan);
			// Example: amount 40, two earlier coupons of 30 and excess 0 give a total of 40 + 60 -
			// 0 = 100. With no earlier entry, the total is just the amount owed.
			totalPayable = amount + ticketCount * ticketMoney - noGiveChange;
		} else {
			totalPayable = amount;
		}
		
		countText.setText(String.valueOf(ticketCount));
		// The label shows what remains after the current coupons, clamped at 0. For a total of 100
		// and one coupon of 30, it shows 70.
		amount = totalPayable - ticketCount * ticketMoney;
		if (amount <= 0) {
			amount = 0f;
		}
		
		maxPaymentText.setText(String.format(getResources().getString(R.string.max_payment), 
				String.valueOf(MoneyFormat.formatAmount(amount))));
	
		couponValueText.setText(String.format(getResources()
				.getString(R.string.coupon_value), String.valueOf(MoneyFormat.formatAmount(ticketMoney))));

		titleText.setText(payWayName);
	}
	
	private void initListeners() {
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The count is read back from the label, which every count change keeps equal to
				// ticketCount.
				int ticketNum = Integer.valueOf(countText.getText().toString());
				Float temp = ticketNum * ticketMoney - totalPayable;
				// Coupon value above the total cannot be paid out. With a total of 100 and four
				// coupons of 30, this is 120 - 100 = 20, so pay is 100. With two coupons it is 0
				// and pay is 60.
				Float mNoGiveChange = temp<0?0:temp;
				Float pay = ticketNum * ticketMoney - mNoGiveChange;

				Intent intent = getIntent();
				intent.putExtra("pay", pay);
				intent.putExtra("mNoGiveChange", mNoGiveChange);
				intent.putExtra("TicketCount", ticketNum);
				intent.putExtra("PayWayTypeID", payWayTypeId);
				intent.putExtra("PayWayID", payWayId);
				intent.putExtra("PayWayName", payWayName);
				setResult(Activity.RESULT_OK, intent);
				
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		countIncButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// There is no upper limit, so coupons may exceed the total. The remaining payment
				// stays at 0 and the excess is worked out on completion.
				ticketCount+=1;
				countText.setText(String.valueOf(ticketCount));
				
				amount = totalPayable - ticketCount * ticketMoney;
				if (amount <= 0) {
					amount = 0f;
				}
				maxPaymentText.setText(String.format(getResources()
						.getString(R.string.max_payment), String.valueOf(MoneyFormat.formatAmount(amount))));
			}
		});
		
		countDecButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The count never drops below one.
				if (ticketCount > 1) {
					ticketCount-=1;
					countText.setText(String.valueOf(ticketCount));
				
					amount = totalPayable - ticketCount * ticketMoney;
					if (amount <= 0) {
						amount = 0f;
					}
					maxPaymentText.setText(String.format(getResources()
							.getString(R.string.max_payment), String.valueOf(MoneyFormat.formatAmount(amount))));
				}
			}
		});
	}
}
