/*
 * Shows the amount, pay way, remark and a QR code for paying the current table's bill, then polls
 * the server until payment is reported as done or cancelled. onCreate sends a PsPayInfoRequest
 * whose response is kept as XML in responseXml and drawn by showPayInfo. Fifteen seconds later,
 * pollHandler's message 0 starts pollPayStatus, which reschedules itself every 5 seconds until
 * PointStatus is "1" or "3". Either result shows the result panel and sets cancellable to false,
 * after which back only shakes the page. Cancelling goes through a confirm dialog and a
 * CxmdRequest, and a login-required error offers Mob_Login, whose OK result repeats the cancel
 * flow.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.CxkwRequest;
import cn.com.pelribex.canyin7.request.CxmdRequest;
import cn.com.pelribex.canyin7.request.PsPayInfoRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.QrCodeUtils;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.SlideAnimUtils;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import com.google.zxing.WriterException;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mob_Pay_Online extends TCSLActivity {

	private Handler handler;

	/**
	 * Drives polling: message 0 runs one status request, and each reply or error re-posts message
	 * 0, forming a single chain rather than a fixed timer.
	 */
	private Handler pollHandler = new Handler() {// 支付状态轮询请求

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Arguments go in order: point code, "3", bill id, "1".
				pollPayStatus(appSession.getTableCode(), "3",
						appSession.getBillId(), "1");
				break;
			default:
				break;
			}
		}
	};

	private MarqueeText titleView;
	private Button backButton;
	private Button confirmButton;

	private TextView payMoneyView;
	private TextView moneyView;
	private TextView softView;
	private TextView infoView;
	private ImageView barCodeView;

	private LinearLayout payLayout;
	private LinearLayout payBodyLayout;
	private TextView payStatusView;
	private TextView payReasonView;

	private Animation shakeAnimation;

	/**
	 * Starts true in initData and becomes false only when pollPayStatus sees a final status;
	 * dispatchKeyEvent reads it.
	 */
	private Boolean cancellable;// 用来表示页面是否可返回

	/**
	 * Pay info response serialized by loadPayInfo and parsed again in showPayInfo.
	 */
	private String responseXml;

	/* UI对话框 */
	private ConfirmDialog messageToast;
	private ConfirmDialog2 confirmDialog;

	public Mob_Pay_Online() {
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_online);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		titleView.stopScroll();
		// Drops any poll message still pending on pollHandler.
		pollHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is Mob_Login, opened from a login-required error; on RESULT_OK the back
		// click is replayed, which shows the cancel confirmation again.
		switch (requestCode) {
		case 1:// 重新登录返回
			if (resultCode == RESULT_OK) {
				backButton.performClick();
			}
			break;
		default:
			break;
		}
	}

	/* 控件初始化 */
	private void initViews() {
		titleView = (MarqueeText) findViewById(R.id.tvTitle);
		backButton = (Button) findViewById(R.id.btnServerMain);
		payMoneyView = (TextView) findViewById(R.id.tvPayMoney);
		moneyView = (TextView) findViewById(R.id.tvMoney);
		softView = (TextView) findViewById(R.id.tvSoft);
		infoView = (TextView) findViewById(R.id.tvInfo);
		barCodeView = (ImageView) findViewById(R.id.imgBarCode);
		payLayout = (LinearLayout) findViewById(R.id.llPay);
		payBodyLayout = (LinearLayout) findViewById(R.id.llPayBody);
		payStatusView = (TextView) findViewById(R.id.tvPay);
		payReasonView = (TextView) findViewById(R.id.tvPayReason);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
	}

	/* 数据初始化 */
	private void initData() {
		messageToast = new ConfirmDialog(this);
		confirmDialog = new ConfirmDialog2(this);
		cancellable = true;
		titleView.setText(getResources().getString(R.string.PayMobile) + " "
				+ appSession.getTableName());
		// Pay info is requested at once, while the first status poll waits 15 seconds; later polls
		// use the 5-second delay set in pollPayStatus.
		loadPayInfo(appSession.getTableCode(), "0");
		pollHandler.sendEmptyMessageDelayed(0, 15000L);// 设置15秒后开始轮询
	}

	/* listener 初始化 */
	private void initListeners() {
		/* 取消按钮监听 */
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancelling needs confirmation: the first listener sends finishOrder with an
				// empty auth number and order type "0", and the second only closes the dialog.
				confirmDialog.setContent(
						getResources().getString(R.string.CancleRemindWaiter),
						new View.OnClickListener() {

							public void onClick(View v) {
								confirmDialog.dismiss();
								finishOrder(appSession.getTableCode(), "", "0");
							}
						}, new View.OnClickListener() {

							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {// 回到首页

					public void onClick(View v) {
						// Finishes the activity held in Mob_Server_Main.currentActivity as well as
						// this one; the instance created on this line is not kept.
						new Mob_Server_Main();
						Mob_Server_Main.currentActivity.finish();
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		payLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 消耗掉
			}
		});
	}

	/* 按键监听 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back key presses act: while cancellable they replay the back button's confirm
		// dialog, and after a final status they shake the pay body; every key event is consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (cancellable) {
				backButton.performClick();
			} else {
				// 震动
				shakeAnimation = AnimationUtils.loadAnimation(
						Mob_Pay_Online.this, R.anim.shake_x);
				payBodyLayout.startAnimation(shakeAnimation);
			}
		}
		return true;// 消耗按键动作
	}

	/* 初始化带滚动条的title */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		fitTitleText(titleView, titleView.getText().toString());
	}

	/* 如果标题超过宽度，开始滚动，反则不滚动 */
	private void fitTitleText(TextView view, String text) {
		if ((int) (view.getPaint().measureText(text)) > view.getWidth()) {
			((MarqueeText) view).startScroll();
		} else {
			view.setGravity(Gravity.CENTER);
		}
	}

	private void showPayInfo() {
		// Expects the root's first MainBill element to have, as its first child node, an Element
		// carrying the mAR, cPayWayName, cPayRemark and cPayUrl attributes.
		Document responseDoc = XmlUtils.parseDocument(responseXml);

		Element getMainBill = responseDoc.getDocumentElement();
		Element getElementMainBill = (Element) getMainBill.getElementsByTagName(
				"MainBill").item(0);
		Element getMain = (Element) getElementMainBill.getChildNodes().item(0);
		moneyView.setVisibility(View.VISIBLE);
		String EffectMoney;
		EffectMoney = getMain.getAttribute("mAR");
		// Amounts without a decimal point get ".00" added: "58" shows as "￥58.00", while "58.5"
		// stays "￥58.5".
		if (EffectMoney.contains(".")) {
			payMoneyView.setText("￥" + EffectMoney);
		} else {
			payMoneyView.setText("￥" + EffectMoney + ".00");
		}
		softView.setText(getMain.getAttribute("cPayWayName"));
		infoView.setText(getMain.getAttribute("cPayRemark"));
		try {
			String message = getMain.getAttribute("cPayUrl");
			// An empty cPayUrl leaves the QR image unset; otherwise the URL is encoded into a
			// bitmap sized from 350 dp converted to pixels.
			if (!message.equals("")) {
				Bitmap bitmap = QrCodeUtils.createQrCode(message,
						ScreenMetrics.getInstance().dpToPx(350.0F));
				barCodeView.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 支付信息请求
	 */
	public void loadPayInfo(String pointCode, String orderType) {
		PsPayInfoRequest baseRequest = new PsPayInfoRequest(pointCode, orderType);
		ServiceClient client = new ServiceClient(baseRequest, appSession,
				handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element response) {
				responseXml = XmlUtils.elementToString(response);
				showPayInfo();
			}

			@Override
			public void onError(boolean retry, Element response,
					IOException e) {
				// Only errors with retry false are handled, using the text of the first Msg
				// element. A login-required message opens a dialog that can launch Mob_Login for
				// request code 1, and any other message goes to messageToast.
				if (!retry) {
					// 如果是再次登录,推送登录
					if (response.getElementsByTagName("Msg").item(0)
							.getTextContent().contains("先登录")) {
						confirmDialog.setContent(response
								.getElementsByTagName("Msg").item(0)
								.getTextContent(),
								new View.OnClickListener() {

									public void onClick(View v) {
										confirmDialog.dismiss();
										// 再次登录
										Intent intent = new Intent();
										intent.setClass(Mob_Pay_Online.this,
												Mob_Login.class);
										startActivityForResult(intent, 1);
									}
								}, new View.OnClickListener() {

									public void onClick(View v) {
										confirmDialog.dismiss();
									}
								});
					} else {
						messageToast.showMessage(response
								.getElementsByTagName("Msg").item(0)
								.getTextContent());
					}
				}
			}
		});
	}

	/**
	 * 此单结束请求
	 */
	public void finishOrder(String pointCode, String authNo, String orderType) {
		CxmdRequest baseRequest = new CxmdRequest(pointCode, authNo, orderType);
		ServiceClient client = new ServiceClient(baseRequest, appSession,
				handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element response) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			@Override
			public void onError(boolean retry, Element response,
					IOException e) {
				// Same login handling as loadPayInfo; with retry true nothing is shown.
				if (!retry) {
					// 如果是再次登录,推送登录
					if (response.getElementsByTagName("Msg").item(0)
							.getTextContent().contains("先登录")) {
						confirmDialog.setContent(response
								.getElementsByTagName("Msg").item(0)
								.getTextContent(),
								new View.OnClickListener() {

									public void onClick(View v) {
										confirmDialog.dismiss();
										// 再次登录
										Intent intent = new Intent();
										intent.setClass(Mob_Pay_Online.this,
												Mob_Login.class);
										startActivityForResult(intent, 1);
									}
								}, new View.OnClickListener() {

									public void onClick(View v) {
										confirmDialog.dismiss();
									}
								});
					} else {
						messageToast.showMessage(response
								.getElementsByTagName("Msg").item(0)
								.getTextContent());
					}
				}
			}
		});
	}

	/**
	 * 支付状态轮询请求
	 */
	public void pollPayStatus(String pointCode, String returnAllFlg,
			String lastUpdateTime, String orderType) {
		CxkwRequest baseRequest = new CxkwRequest(pointCode, returnAllFlg,
				lastUpdateTime, orderType);
		ServiceClient client = new ServiceClient(baseRequest, appSession,
				handler);
		client.doRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element response) {
				// PointStatus "1" and "3" are final: the result panel slides in, back is blocked
				// and no further poll is scheduled; any other value re-arms the chain.
				if (response.getAttribute("PointStatus").equals("1")) {
					cancellable = false;
					payStatusView.setText("支付成功！");
					payReasonView.setText("");
					payLayout.setVisibility(View.VISIBLE);
					SlideAnimUtils.slideInLeft(payLayout, 100);
				} else if (response.getAttribute("PointStatus").equals("3")) {
					cancellable = false;
					payStatusView.setText("很遗憾，支付失败！");
					payReasonView.setText("检测到已撤销埋单。");
					payLayout.setVisibility(View.VISIBLE);
					SlideAnimUtils.slideInLeft(payLayout, 100);
				} else {// 5秒后继续轮询
					// Removing before sending keeps at most one poll message pending.
					pollHandler.removeMessages(0);
					pollHandler.sendEmptyMessageDelayed(0, 5000L);
				}
			}

			@Override
			public void onError(boolean retry, Element response,
					IOException e) {
				// 请求失败，5秒后继续轮询
				pollHandler.removeMessages(0);
				pollHandler.sendEmptyMessageDelayed(0, 5000L);
			}
		});
	}
}
