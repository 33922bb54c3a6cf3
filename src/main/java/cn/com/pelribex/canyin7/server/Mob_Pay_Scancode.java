/*
 * Shows a QR code for an online payment and polls the server until the payment is reported done.
 * initData marks the session as showing a QR code, clears the bill's bar code and requests the pay
 * URL. A successful response draws the code, scrolls the tip text and makes the first status
 * query. Each unpaid or failed query schedules message 0 on pollHandler ten seconds later, which
 * queries again. Polling continues only while the activity is not finishing and the session flag
 * is still set. When the status reads "1", the shared bill gets a settle entry for this pay way,
 * and confirming the server message returns RESULT_OK.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.GetPayStateRequest;
import cn.com.pelribex.canyin7.request.PayBarCodeRequest;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.QrCodeUtils;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.ScrollText;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_Pay_Scancode extends TCSLActivity {
	/**
	 * Passed to every ServiceClient created here.
	 */
	private Handler workHandler = new Handler();
	/**
	 * Delay between status queries, in milliseconds.
	 */
	private int pollDelayMillis = 10000;
	private String payUrl = "";
	private String payTip = "";
	private String payWayId;
	private String amount;
	
	private Button returnButton;
	private ScrollText scrollText;
	private TextView payMoneyText;
	private ImageView barCodeImage;
	private ConfirmDialog loadingDialog;
	private SingleButtonDialog messageDialog;
	
	public Mob_Pay_Scancode() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_scancode);
		
		initViews();
		initData();
		initListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag and dropping the queued poll means no query is started for a destroyed
		// screen.
		appSession.setQrCode(false);
		
		pollHandler.removeMessages(0);
		super.onDestroy();
	}
	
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
		returnButton = (Button) findViewById(R.id.btn_return);
		scrollText = (ScrollText) findViewById(R.id.tv_info);
		payMoneyText = (TextView) findViewById(R.id.tv_pay_money);
		barCodeImage = (ImageView) findViewById(R.id.img_bar_code);
	}
	
	private void initData() {
		// pollHandler checks this flag, so clearing it elsewhere stops further queries.
		appSession.setQrCode(true);
		
		loadingDialog = new ConfirmDialog(this);
		
		messageDialog = new SingleButtonDialog(this);
		
		ScreenMetrics metrics = ScreenMetrics.getInstance();
		scrollText.setScrollSpeed(metrics.dpToPx(1));
		scrollText.setScrollMode(ScrollText.ScrollMode.RIGHT_TO_LEFT);
		scrollText.setFontSize(metrics.dpToPx(38));
		scrollText.setFontColor(getResources().getColor(R.color.erythrine));
		
		payWayId = getIntent().getStringExtra("PayWayID");
		amount = getIntent().getStringExtra("amount");
		// The Intent amount is only displayed. The QR request and the settle entry both use the
		// bill's online money.
		payMoneyText.setText("￥" + amount);
		
		Mob_Pay_Bill.payBill.setBarCode("");
		
		requestPayUrl();
	}
	
	private void initListeners() {
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appSession.setQrCode(false);
				
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	private void requestPayUrl() {
		// The request takes its pay way and money from the shared bill, not from this screen's
		// Intent extras.
		PayBarCodeRequest xmlRequest = new PayBarCodeRequest("", Mob_Pay_Bill.payBill.getPayWayIDOnline(), Mob_Pay_Bill.payBill.getPayMoneyOnline());
		
		ServiceClient request = new ServiceClient(xmlRequest, appSession, workHandler);
		
		request.sendRequest(this, new ServiceClient.ResponseListener() {
			
			@Override
			public void onSuccess(Element body) {
				payUrl = body.getElementsByTagName("PayUrl").item(0).getTextContent();
				payTip = body.getElementsByTagName("Pay2DBarTip").item(0).getTextContent();
				
				// A failure to draw the code is only logged. The tip is still shown and polling
				// still starts.
				try {
					if (!payUrl.equals("")) {
						Bitmap bitmap = QrCodeUtils.createQrCode(payUrl, ScreenMetrics.getInstance().dpToPx(350));
						barCodeImage.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				scrollText.setText(payTip);
				
				// Polling starts only after the URL has arrived, so no query runs before a code is
				// shown.
				queryPayStatus();
			}

			@Override
			public void onError(boolean retry, Element body, IOException ioError) {
				// Only a non-retry error shows the server message, and confirming it closes the
				// screen. A retry error does nothing here.
				if (!retry) {
					String msg = body.getElementsByTagName("Msg").item(0).getTextContent();
					
					messageDialog.showMessage(msg, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
							
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
		});
	}
	
	private void queryPayStatus() {
		// The status query is keyed by this screen's pay way and the bill's BSCODE.
		GetPayStateRequest xmlRequest = new GetPayStateRequest(payWayId, Mob_Pay_Bill.payBill.getBSCODE());
		
		ServiceClient request = new ServiceClient(xmlRequest, appSession, workHandler);
		
		request.doRequest(this, new ServiceClient.ResponseListener() {
			
			@Override
			public void onSuccess(Element body) {
				if (body.getElementsByTagName("PayStatus").item(0).getTextContent().equals("1")) {
					PayBill.SettlePayWay ssPayWay = new PayBill.SettlePayWay();
					ssPayWay.PayWayID = payWayId;
					ssPayWay.PayWayName = getIntent().getStringExtra("PayWayName");
					// This type ID is set without change on every online entry made here.
					ssPayWay.PayWayTypeID = "15";
					ssPayWay.PayMoney = Mob_Pay_Bill.payBill.getPayMoneyOnline();
					ssPayWay.TakeMoney = Mob_Pay_Bill.payBill.getPayMoneyOnline();
					ssPayWay.isOnline = true;
					
					// Replace an existing entry of the same pay way
					int index = -1;
					for (int i = 0; i < Mob_Pay_Bill.payBill.getSettlePayWayList().size(); i++) {
						PayBill.SettlePayWay ss = Mob_Pay_Bill.payBill.getSettlePayWayList().get(i);
						if (ssPayWay.PayWayID.equals(ss.PayWayID)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						Mob_Pay_Bill.payBill.getSettlePayWayList().remove(index);
					}
					// After removing any earlier entry, the list holds at most one entry per pay
					// way ID, and the new entry goes last.
					Mob_Pay_Bill.payBill.getSettlePayWayList().add(ssPayWay);
					
					String msg = body.getElementsByTagName("Msg").item(0).getTextContent();
					messageDialog.showMessage(msg, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
							// The result carries no data. The caller reads the updated bill.
							setResult(Activity.RESULT_OK);
							
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					// Removing before sending keeps at most one poll queued.
					pollHandler.removeMessages(0);
					pollHandler.sendEmptyMessageDelayed(0, pollDelayMillis);
				}
			}
			
			@Override
			public void onError(boolean retry, Element body, IOException ioError) {
				// A failed query is retried on the same ten-second schedule, with no limit on
				// attempts.
				pollHandler.removeMessages(0);
				pollHandler.sendEmptyMessageDelayed(0, pollDelayMillis);
			}
		});
	}
	
	// Queries the payment status again while the screen is still polling
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A message queued before the screen began finishing, or before the return button
				// cleared the flag, is dropped here.
				if (!isFinishing()) {
					if (appSession.isQrCode()) {
						queryPayStatus();
					}
				}
				break;
			}
		}
	};
}
