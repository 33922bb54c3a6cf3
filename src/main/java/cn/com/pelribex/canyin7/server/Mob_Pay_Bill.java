/*
 * Runs the settlement screen for one table. It loads the bill from the server, shows its items and
 * totals on three tabs, and applies percentage, quota or plan discounts. It collects payments from
 * local screens, card terminals and external cashier apps. Each payment source merges an entry
 * into the static payBill's settle-pay-way list, and refreshSelectedPays then recomputes the paid,
 * change and outstanding amounts that the next payment launch reads. Each successful discount
 * request calls loadBillInfo again, which rebuilds items and totals and restarts the periodic
 * AddSettleLockRequest poll. Settling runs checkCrmMember, then submitPay, then fetchPrintBill and
 * printBill, and only then finishes the activity.
 */
package cn.com.pelribex.canyin7.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.pay.ums.UmsTransCaller;
import cn.com.pelribex.canyin7.pay.ums.UmsQmhResult;
import cn.com.pelribex.canyin7.pay.utils.WangPosPayUtil;
import cn.com.pelribex.canyin7.pay.utils.PayConfig;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.request.QuerySettItemRequest;
import cn.com.pelribex.canyin7.request.RemoveSettleLockRequest;
import cn.com.pelribex.canyin7.request.CrmDiscountRequest;
import cn.com.pelribex.canyin7.request.AddSettleLockRequest;
import cn.com.pelribex.canyin7.request.DiscountRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.FixDiscOpRequest;
import cn.com.pelribex.canyin7.request.SettleRequest;
import cn.com.pelribex.canyin7.server.pay.PayCashActivity;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.EditDialog;
import cn.com.pelribex.canyin7.utils.LoadingDialog;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.SignUtils;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.DiscountProjectFragment;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;

import com.google.gson.Gson;
import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.PayType;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.PrintPreference;
import com.jungly.gridpasswordview.GridPasswordView;
import com.ums.AppHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 此代码是查找结账方式，以及遍历整个结账方式控件操作的。
 *
 */
@Deprecated
public class Mob_Pay_Bill extends TCSLActivity {

	private Button returnButton;																// 返回按钮
	private Button completeButton;															// 完成按钮
	private MarqueeText titleText;															// 标题
	private LinearLayout fatherLayout;														// 父控件
	private RelativeLayout receivableLayout;												// 应收页布局控件
	private LinearLayout preferentialLayout;												// 优惠页布局控件
	private LinearLayout settlementLayout;													// 结算页布局控件
	private ImageView moveImage;															// 移动图片
	private TextView receivableText;														// 应收标签
	private TextView preferentialText;														// 优惠标签
	private TextView settlementText;														// 结算标签
	private ListView itemList;																// 品项列表
	public TextView preferentialInfoText;													// 优惠信息标签
	private Button usePreferentialButton;													// 使用优惠按钮
	private Button cancelPreferentialButton;												// 撤销优惠按钮
	private TextView receivableAmountText;													// 应收金额标签
	private GridView paymentGrid;															// 可选支付列表
	private TextView paidAmountText;														// 已付金额标签
	private TextView giveChangeAmountText;													// 应找零金额文本框
	private ListView selectedPayList;														// 已选支付列表
	private Button discountProjectButton;													// 打折项目按钮
	private TextView expendAmountText;														// 消费金额标签
	private TextView preferentialAmountText;												// 优惠金额标签
	private Button scanCodeButton;															// 扫码按钮
	private Button paymentCodeButton;														// 收款码按钮
	private Button closeButton;																// 关闭按钮
	private LinearLayout passwordLayout;													// 密码布局控件
	private LinearLayout scanCodeLayout;													// 扫码布局
	private Button passwordCancelButton;													// 密码界面的取消按钮
	private GridPasswordView passwordView;													// 简易密码界面
	private LinearLayout quotaLayout;														// 定额区域控件
	private Button passwordCompleteButton;													// 密码界面的完成按钮
	private Button quotaPreferentialButton;													// 定额优惠按钮
	private Button cancelQuotaButton;														// 取消定额按钮

	private Animation slideAnimation;														// 滑动画
	/**
	 * Index, from 1 to 3, of the tab whose layout is visible. switchTab compares against it so
	 * that clicking the visible tab does not hide and re-show its layout.
	 */
	private int currentTab;																	// 当前选中的页卡
	private View currentTabView;															// 当前选中页卡对应控件
	/**
	 * Written by the three tab label listeners just before animateTabIndicator and switchTab are
	 * called with it.
	 */
	private int selectedTab;																// 当前页卡
	/**
	 * Tab index where the indicator image currently rests. animateTabIndicator reads it as the
	 * animation start and then overwrites it with the target.
	 */
	private int slidePosition;																// 标签index
	/**
	 * One third of the screen's short side, set in initData. It is the indicator's width and the
	 * unit of every translate distance in animateTabIndicator.
	 */
	private int itemWidth;																	// 标签宽度
	/**
	 * Added twice per tab step in the translate distances. With 0, tab n starts at itemWidth * (n
	 * - 1).
	 */
	private int tabOffset;																	// 标签位移

	private InputMethodManager inputMethodManager;
	private ConfirmDialog messageTip;															// 提示框

	private DatabaseHelper dbHelper;														// 本地数据库的帮助类
	/**
	 * Closed in loadPayWays' finally block; onDestroy closes it again only if it is still open.
	 */
	private Cursor payWayCursor;															// 结账方式游标
	private PayWayAdapter payWayAdapter;													// 可选结账方式Adapter
	/**
	 * One map per pay-way row, keyed by the SQL column names. It is filled once by loadPayWays and
	 * shown directly by PayWayAdapter, so the key names and value types must match in both places.
	 */
	private ArrayList<HashMap<String, Object>> payWayData;									// 可选结账方式数据

	private PayWayClickListener payWayClickListener;										// 单击监听器
	private DeleteClickListener deleteClickListener;									// 删除按钮事件监听器

	private SelectedPayAdapter selectedPayAdapter;											// 已选结账方式Adapter
	/**
	 * Rebuilt from payBill's settle list on every refreshSelectedPays. Each map's "Index" is the
	 * entry's position in that list, which DeleteClickListener uses to remove it.
	 */
	private ArrayList<HashMap<String, Object>> selectedPayData;								// 已选结账方式数据

	/**
	 * Created in initData and set to null in onDestroy, so reading it after the screen is
	 * destroyed sees null.
	 */
	public static PayBill payBill;															// 结账账单信息数据实体类,静态让会员支付返回可以使用该方法
	/**
	 * LastTotal minus paidTotal, clamped at 0 in refreshChange. Most payment branches refuse to
	 * launch when it is 0, and the others pass it on as the amount to collect.
	 */
	private Float outstandingTotal;															// 待付金额
	/**
	 * Sum of PayMoney over all settle entries, recomputed from scratch in refreshSelectedPays.
	 */
	private Float paidTotal;																// 已付金额
	/**
	 * paidTotal minus LastTotal, clamped at 0. It is only positive when the customer overpaid.
	 */
	private Float giveChangeTotal;															// 找零金额
	private SingleButtonDialog confirmDialog;													// 确认对话框
	private ConfirmDialog2 twoButtonDialog;
	private LoadingDialog loadingDialog;													// 加载框

	/**
	 * DiscPlanID attribute of the last loaded bill. It preselects the plan in showDiscountDialog
	 * and picks the plan name for discountProjectButton.
	 */
	private String discountPlanId;															// 账单中原有的打折方案ID

	/**
	 * Built by loadDiscountPlans before the first bill load, because loadBillInfo looks up plan
	 * names here.
	 */
	private ArrayList<DiscountPlan> discountPlans;											// 打折方案列表

	/**
	 * Entry shown in the discount plan dialog. isUsed is true for plans whose id is in the
	 * session's plan id list; such plans apply without an authorization code. planId is set after
	 * construction.
	 */
	public static class DiscountPlan {
		public DiscountPlan(String planName, boolean isUsed) {
			this.planName = planName;
			this.isUsed = isUsed;
		}

		String planId;
		String planName;                           // 打折方案名
		boolean isUsed;                             // 是否使用中

		public String getPlanName() {
			return planName;
		}

		public boolean isUsed() {
			return isUsed;
		}

		public void setUsed(boolean used) {
			isUsed = used;
		}

		public String getPlanId() {
			return planId;
		}

		public void setPlanId(String planId) {
			this.planId = planId;
		}
	}

	/**
	 * Set when a type 507 way is tapped and read by openScancodePay and openZxingScan. It stays
	 * null until such a tap.
	 */
	private String onlinePayWayId;															// 线上支付方式ID
	private String onlinePayWayName;														//支付方式名称

	/**
	 * These four fields snapshot the tapped way and the outstanding amount at launch. Card and
	 * cashier results (request codes 6, 8 and 1000, tradeMessage, weipassCallback) build their
	 * entry from them rather than from returned data, so they must not change between launch and
	 * result.
	 */
	private String selectedPayWayId;														// 选择的支付方式ID
	private String selectedPayWayTypeId;													// 选择的支付方式类型ID
	private String selectedPayWayName;														// 选择的支付方式名称
	private String selectedPayMoney;														// 选择的支付方式付款金额

	/**
	 * Computed once in initData and sent as time_stamp with every external card launch from this
	 * screen.
	 */
	private String timeStamp;																// 时间戳
	private String appId;																	// 应用包名
	private String errorReason;

	/**
	 * Read from appSession.getEquipment once. PayWayClickListener uses it to choose which card
	 * path a type 502 tap takes.
	 */
	private int terminalType;																// 当前终端类型标记符

	private PrintPreference printPreference;
	private PrintDispatcher printManager;														// 打印管理器

	/**
	 * Root element of the last fetchPrintBill response. printBill parses it for each copy.
	 */
	private Element billElement;
	/**
	 * BSID of the last loaded bill. It stays empty until loadBillInfo succeeds, and it is sent as
	 * the order number to card terminals and the print request.
	 */
	private String billId = "";
	/**
	 * 1 while the first slip prints. A successful print at 1 raises it to 2 and offers a second
	 * copy; a success at 2 finishes the screen.
	 */
	private int printCopy = 1;
	/**
	 * Delay between two AddSettleLockRequest polls: 60 * 1000 = 60000 ms.
	 */
	private int pollIntervalMs = 60 * 1000;

	/**
	 * what-codes understood by messageHandler; tradeMessage (9) is declared further down.
	 */
	private final int printMessage = 3;
	private final int pollMessage = 4;
	private final int unlockMessage = 5;

	private int retryCount = 0;
    private int pendingCount = 0;
    private boolean pendingFlag = false;
	private Handler requestHandler = new Handler();
	private Boolean pollingActive = true;
	private String percentDiscountLabel = "比例优惠：无"; // 保存当前比例优惠状态
	private String noDiscountLabel = "无";
	private final int tradeMessage = 9;
	protected cn.weipass.a.a.a_2 weipassClient;
	/**
	 * MaxFixDisc from the last bill response. showFixedDiscountDialog caps quota input at the
	 * smaller of this and configFixedLimit.
	 */
	private float maxFixedDiscount;
	/**
	 * Session maximum quota discount, parsed in initData with Float.valueOf, which throws if the
	 * session value is not numeric.
	 */
	private float configFixedLimit;
	/**
	 * Quota currently applied to the bill. Any nonzero value makes hasFixedDiscount true and
	 * blocks percentage and plan discounts.
	 */
	private float appliedFixedDiscount;
	private int unusedCount = 0;
	private int lastSelectedIndex = -1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Messages
	 * posted here from SDK callbacks therefore run their list updates and view refreshes on that
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case printMessage:
				printBill();
				break;
			case pollMessage:
				pollPayStatus();
				break;
			case unlockMessage:
				// Posted from showPercentDiscountDialog before a percentage discount request is
				// sent.
				pollingActive = false;
				retryCount = 0;
				break;
			// Posted by the card trade success callback. The new entry copies the selectedPay*
			// snapshot, with TakeMoney equal to PayMoney because no change is given on card
			// payments.
			case tradeMessage:
				PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();

                // 填充支付方式信息
                settlePayWay.PayWayID = selectedPayWayId;
                settlePayWay.PayWayName = selectedPayWayName;
                settlePayWay.PayWayTypeID = selectedPayWayTypeId;
                settlePayWay.PayMoney = selectedPayMoney;
                settlePayWay.TakeMoney = selectedPayMoney;
                settlePayWay.isOnline = false;

				// Entries are merged by PayWayID: an existing 50 plus a new 30 becomes PayMoney 80
				// and TakeMoney 80 on one line, so each way appears at most once.
				boolean exists = false;
				for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                    PayBill.SettlePayWay existing = payBill.getSettlePayWayList().get(i);
                    if (settlePayWay.PayWayID.equals(existing.PayWayID)) {
                        existing.PayMoney = CalcUtils.addToString(existing.PayMoney, settlePayWay.PayMoney);
                        existing.TakeMoney = CalcUtils.addToString(existing.TakeMoney, settlePayWay.TakeMoney);
						exists = true;
						break;
					}
				}

				if (!exists) {
					payBill.getSettlePayWayList().add(settlePayWay);
				}

				// refreshSelectedPays must run first so outstandingTotal and the totals stored in
				// payBill are current. checkCrmMember then shows the password panel or submits the
				// settlement at once.
				refreshSelectedPays();
				checkCrmMember();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Receives the pay result of startWeipassPay. The data bytes must be JSON with errCode and
	 * errMsg. Only errCode "0" adds a settle entry; any other code shows errMsg, and a JSON parse
	 * failure shows a generic message.
	 */
	private cn.weipass.a.a.a_2.a_3 weipassCallback = new cn.weipass.a.a.a_2.a_3() {

		@Override
		public void a(String sdCode, String token, byte[] data) {
			LogUtil.log("wp onResponsesdCode = " + sdCode + " , data = " + new String(data));
			try {
				String s = new String(data);
				JSONObject jsonObject;
				jsonObject = new JSONObject(s);
				String errCode = jsonObject.getString("errCode");
				String errMsg = jsonObject.getString("errMsg");
				if ("0".equals(errCode)) {
					PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
					// 填充支付方式信息
					settlePayWay.PayWayID = selectedPayWayId;
					settlePayWay.PayWayName = selectedPayWayName;
					settlePayWay.PayWayTypeID = selectedPayWayTypeId;
					settlePayWay.PayMoney = selectedPayMoney;
					settlePayWay.TakeMoney = selectedPayMoney;

					boolean exists = false;
					// Same merge by PayWayID as tradeMessage: a matching entry gets the amount
					// added, and otherwise a new entry is appended.
					for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
						PayBill.SettlePayWay existing = payBill.getSettlePayWayList().get(i);
						if (settlePayWay.PayWayID.equals(existing.PayWayID)) {
							existing.PayMoney = CalcUtils.addToString(existing.PayMoney, settlePayWay.PayMoney);
							existing.TakeMoney = CalcUtils.addToString(existing.TakeMoney, settlePayWay.TakeMoney);
							exists = true;
						}
					}

					if (!exists) {
						payBill.getSettlePayWayList().add(settlePayWay);
					}

					refreshSelectedPays();
					checkCrmMember();
				} else {
					messageTip.showMessage(errMsg);
				}
			} catch (JSONException e) {
				messageTip.showMessage("数据出现异常");
			}
		}

		// Subscription-finished callback; it only logs.
		@Override
		public void a(boolean flag, String msg) {
			LogUtil.log("wp onResponse onFinishSubscribeService");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mob_pay_bill);
		this.bindViews();
		this.initData();
		this.setListeners();
	}

	@Override
	protected void onDestroy() {
		// Clears the static bills and session poll flags, removes pending polls, and releases the
		// print dispatcher, so nothing from this bill survives into the next screen.
		titleText.stopScroll();

		if (payWayCursor != null) {
			if (!payWayCursor.isClosed()) {
				payWayCursor.close();
			}
		}

		if (payBill != null) {
			payBill = null;
		}

		appSession.setPollStatus("100");
		appSession.setPollFlag("0");
		messageHandler.removeMessages(pollMessage);

		Mob_Pay_VIP.payBill = null;
		printManager.release();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (scanCodeLayout.getVisibility() == View.VISIBLE) {
					slideOutView(scanCodeLayout);
					scanCodeLayout.setVisibility(View.GONE);
				} else {
					returnButton.performClick();
				}
			} else {
				flag = super.dispatchKeyEvent(event);
			}
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}

		return flag;
	}

	/**
	 * Prints one copy built from billElement and printCopy. The result callbacks decide whether to
	 * offer another copy, retry, or close the screen with RESULT_OK; settlement has already
	 * succeeded by the time this runs.
	 */
	protected void printBill() {
		// 构建打印数据
		PayBillPrintBean payBillBean = XmlPrintParser.parsePayBill(billElement, printCopy);

		// 使用printManager统一打印
		printManager.printPayBill(payBillBean, new PrintCallback() {
			@Override
			public void onSuccess() {
				// Only after the first copy is the user offered a second. Confirming calls
				// printBill again with printCopy now 2, whose success falls to the else branch.
				if (printCopy == 1) {
					printCopy++;
					twoButtonDialog.setContent("是否打印第二张结账单？", new View.OnClickListener() {
						public void onClick(View v) {
							twoButtonDialog.dismiss();
							printBill();
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							twoButtonDialog.dismiss();
							Mob_Pay_Bill.this.setResult(RESULT_OK);
							Mob_Pay_Bill.this.finish();
							Mob_Pay_Bill.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					Mob_Pay_Bill.this.setResult(RESULT_OK);
					Mob_Pay_Bill.this.finish();
					Mob_Pay_Bill.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

			@Override
			public void onError(BasePrinter printer, String message) {
				twoButtonDialog.setContent(getResources().getString(R.string.print_again),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								twoButtonDialog.dismiss();
								printer.retry();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								twoButtonDialog.dismiss();
								Mob_Pay_Bill.this.setResult(RESULT_OK);
								Mob_Pay_Bill.this.finish();
								Mob_Pay_Bill.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
			}

			@Override
			public void onCancel() {
				// 设备不支持打印，提示后关闭界面
				showErrorAndFinish("结算成功。\n该设备不支持打印，请到功能设置中重新选择设备类型！");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int i;

		// 优先让 printManager 处理打印相关的 ActivityResult
		if (printManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 第三方收银应用返回的交易结果
		case 1000:
			Map<String, String> resultMap = null;
			try {
				resultMap = AppHelper.filterTransResult(data);
			} catch (NullPointerException e) {
				e.printStackTrace();
				errorReason = "交易失败，请重试！";
				if (errorReason != null) {
					confirmDialog.showMessage(errorReason, new View.OnClickListener() {
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
				}
				break;
			}
			String appName = resultMap.get("appName");
			// resultCode must be numeric text, because Integer.parseInt throws otherwise. Only 0
			// is acted on; other codes leave the bill unchanged.
			int resultCode1 = Integer.parseInt(resultMap.get("resultCode"));
			switch(resultCode1) {
			case 0: // 交易成功
				// Only results whose appName equals this one literal app name are handled. Success
				// is judged by resDesc matching the success text exactly, and any other resDesc is
				// shown to the user.
				if (appName.equals("全民惠")) {
					String transData = resultMap.get("transData");
					Gson gson = new Gson();
					UmsQmhResult tradeResult = gson.fromJson(transData, UmsQmhResult.class);
					if ("交易成功".equals(tradeResult.getResDesc())) {
						PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();

                        // 填充支付方式信息
                        settlePayWay.PayWayID = selectedPayWayId;
                        settlePayWay.PayWayName = selectedPayWayName;
                        settlePayWay.PayWayTypeID = selectedPayWayTypeId;
                        settlePayWay.PayMoney = selectedPayMoney;
                        settlePayWay.TakeMoney = selectedPayMoney;
                        settlePayWay.isOnline = false;

                        // 检查是否已存在相同的支付方式
                        boolean exists = false;
                        for (i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                            PayBill.SettlePayWay payWay = payBill.getSettlePayWayList().get(i);
                            if (settlePayWay.PayWayID.equals(payWay.PayWayID)) {
                                payWay.PayMoney = CalcUtils.addToString(payWay.PayMoney, settlePayWay.PayMoney);
                                payWay.TakeMoney = CalcUtils.addToString(payWay.TakeMoney, settlePayWay.TakeMoney);
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            payBill.getSettlePayWayList().add(settlePayWay);
                        }

                        refreshSelectedPays();

						checkCrmMember();
					} else {
						errorReason = tradeResult.getResDesc();
						if (errorReason != null) {
							confirmDialog.showMessage(errorReason, new View.OnClickListener() {
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		// Return from PayCashActivity. PayMoney is the tendered amount and TakeMoney subtracts the
		// change: pay 100 with give_change 20 gives PayMoney "100.0" and TakeMoney 80.
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				PayBill.SettlePayWay settlePayInfo = new PayBill.SettlePayWay();
				settlePayInfo.PayWayID = data.getStringExtra("PayWayID");
				settlePayInfo.PayWayName = data.getStringExtra("PayWayName");
				settlePayInfo.PayWayTypeID = data.getStringExtra("PayWayTypeID");
				settlePayInfo.PayMoney = String.valueOf(data.getFloatExtra("pay", 0.0f));
				settlePayInfo.TakeMoney = CalcUtils.subtractToString(data.getFloatExtra("pay", 0.0f), data.getFloatExtra("give_change", 0.0f));
				settlePayInfo.isOnline = false;
				// The shared loop index i tells the two outcomes apart: a break leaves i below
				// size, while no match leaves i equal to size, which triggers the append below.
				for (i = 0; i < payBill.getSettlePayWayList().size(); i++) {
					PayBill.SettlePayWay settlePayWay = payBill.getSettlePayWayList().get(i);
					if (settlePayInfo.PayWayID.equals(settlePayWay.PayWayID)) {
						settlePayWay.PayMoney = CalcUtils.addToString(settlePayWay.PayMoney, settlePayInfo.PayMoney);
                        settlePayWay.TakeMoney = CalcUtils.addToString(settlePayWay.TakeMoney, settlePayInfo.TakeMoney);
						break;
					}
				}

				if (i == payBill.getSettlePayWayList().size()) {
					payBill.getSettlePayWayList().add(settlePayInfo);
				}

				refreshSelectedPays();
				break;
			}
			break;
			// 优惠券返回，替换同一结账方式
		case 3:
			if (resultCode == RESULT_OK) {
				PayBill.SettlePayWay couponPay = new PayBill.SettlePayWay();
				couponPay.PayWayID = data.getStringExtra("PayWayID");
				couponPay.PayWayName = data.getStringExtra("PayWayName");
				couponPay.PayWayTypeID = data.getStringExtra("PayWayTypeID");
				// PayMoney adds the no-change part on top of what is taken: pay 80 with
				// mNoGiveChange 20 gives PayMoney 100 and TakeMoney 80.
				couponPay.PayMoney = CalcUtils.addToString(data.getFloatExtra("pay", 0.0f), data.getFloatExtra("mNoGiveChange", 0.0f));
				couponPay.TakeMoney = String.valueOf(data.getFloatExtra("pay", 0.0f));
				couponPay.isOnline = false;
				couponPay.NoGiveChan = MoneyFormat.formatAmount(String.valueOf(data.getFloatExtra("mNoGiveChange", 0.0f)));
				couponPay.TicketCount = data.getIntExtra("TicketCount", 1);
				int existingIndex = -1;
				for (i = 0; i < payBill.getSettlePayWayList().size(); i++) {
					PayBill.SettlePayWay settlePayWay = payBill.getSettlePayWayList().get(i);
					if (couponPay.PayWayID.equals(settlePayWay.PayWayID)) {
						existingIndex = i;
						break;
					}
				}
				if (existingIndex >= 0) {
					payBill.getSettlePayWayList().remove(existingIndex);
				}
				payBill.getSettlePayWayList().add(couponPay);
				refreshSelectedPays();
			}
			break;
		// Return from the member screen, handled for any result code. It refreshes labels and
		// lists only; the member screen is expected to have changed the shared bill itself.
		case 7:
			refreshTotals();
			refreshSelectedPays();
			itemAdapter.notifyDataSetChanged();
			break;
			// 线上支付扫码返回
		case 4:
			switch (resultCode) {
			case RESULT_OK:
				refreshSelectedPays();
				submitPay();
				break;
			}
			break;
			// 刷卡收银返回
		case 6:
			if (resultCode == RESULT_OK) {
				PayBill.SettlePayWay settlePay = new PayBill.SettlePayWay();
				settlePay.PayWayID = selectedPayWayId;
				settlePay.PayWayName = selectedPayWayName;
				settlePay.PayWayTypeID = selectedPayWayTypeId;
				settlePay.PayMoney = selectedPayMoney;
				settlePay.TakeMoney = selectedPayMoney;
				settlePay.isOnline = false;
				boolean isSame = false;
				for (int k = 0; k < payBill.getSettlePayWayList().size(); k++) {
	                PayBill.SettlePayWay settlePayWay = payBill.getSettlePayWayList().get(k);
	                if (settlePay.PayWayID.equals(settlePayWay.PayWayID)) {
	                    settlePayWay.PayMoney = CalcUtils.addToString(
	                            settlePayWay.PayMoney, settlePay.PayMoney);
	                    settlePayWay.TakeMoney = CalcUtils.addToString(
	                            settlePayWay.TakeMoney, settlePay.TakeMoney);
	                    isSame = true;
	                    break;
	                }
	            }

				if (!isSame) {
					payBill.getSettlePayWayList().add(settlePay);
				}
				refreshSelectedPays();
				checkCrmMember();
			}
			// Failures inside the cancel branch, such as a null Intent or extras, are swallowed so
			// a cancelled payment never raises an error.
			if (resultCode == RESULT_CANCELED) {
				try {
					errorReason = data.getExtras().getString("reason");
					if (errorReason != null) {
						confirmDialog.showMessage(errorReason, new View.OnClickListener() {
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {

				}
			}
			// A -2 result shows the returned reason text through the plain message tip.
			if (resultCode == -2) {
				errorReason = data.getExtras().getString("reason");
				if (errorReason != null) {
					messageTip.showMessage(errorReason);
				}
			}
			break;
			// 美团收银返回
		case 8:
			if (resultCode == RESULT_OK) {
				PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
				// 填充支付方式信息
				settlePayWay.PayWayID = selectedPayWayId;
				settlePayWay.PayWayName = selectedPayWayName;
				settlePayWay.PayWayTypeID = selectedPayWayTypeId;
				settlePayWay.PayMoney = selectedPayMoney;
				settlePayWay.TakeMoney = selectedPayMoney;
				settlePayWay.isOnline = false;
				String MeiTuanNo = data.getStringExtra("trace_no");
				if(TextUtils.isEmpty(MeiTuanNo)){
					MeiTuanNo = "美团智能收银异常数据";
				}
				settlePayWay.MeiTuanNo = MeiTuanNo;
				boolean exists = false;
				for (i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                    PayBill.SettlePayWay existing = payBill.getSettlePayWayList().get(i);
                    if (settlePayWay.PayWayID.equals(existing.PayWayID)) {
                        existing.PayMoney = CalcUtils.addToString(existing.PayMoney, settlePayWay.PayMoney);
                        existing.TakeMoney = CalcUtils.addToString(existing.TakeMoney, settlePayWay.TakeMoney);
						exists = true;
						break;
					}
				}

				if (!exists) {
					payBill.getSettlePayWayList().add(settlePayWay);
				}

				refreshSelectedPays();
				checkCrmMember();
			}
			if (resultCode == -2) {
				messageTip.showMessage(data.getStringExtra("reason"));
			}
			if (resultCode == -3) {
				messageTip.showMessage("交易取消");
			}
			break;
			// 美团验券返回
		case 9:
			// Voucher-verify return. Price is in hundredths, and any value above the outstanding
			// amount goes to PayMoney but not TakeMoney. With pay_num 2, price 5000 and
			// outstanding 80: value 100.00, dtMoney 20, payMoney 80, so PayMoney 100 and TakeMoney
			// 80. With outstanding 150, dtMoney clamps to 0 and both are 100.
			if (resultCode == RESULT_OK) {
				int payNum = data.getIntExtra("pay_num", 0);
				int payOriginPrice = data.getIntExtra("pay_origin_price", 0);

				Float dtMoney = CalcUtils.subtractAsFloat((payNum * payOriginPrice / 100f), outstandingTotal);
				if(dtMoney < 0) dtMoney = 0f;
				float payMoney = CalcUtils.subtractAsFloat((payNum * payOriginPrice / 100f), dtMoney);

				PayBill.SettlePayWay settlePayInfo1 = new PayBill.SettlePayWay();
				settlePayInfo1.PayWayID = data.getStringExtra("PayWayID");
				settlePayInfo1.PayWayName = data.getStringExtra("PayWayName");
				settlePayInfo1.PayWayTypeID = data.getStringExtra("PayWayTypeID");
				settlePayInfo1.PayMoney = CalcUtils.addToString(payMoney, dtMoney);
				settlePayInfo1.TakeMoney = String.valueOf(payMoney);
				settlePayInfo1.isOnline = false;

				boolean isSameType = false;
				for (i = 0; i < payBill.getSettlePayWayList().size(); i++) {
					PayBill.SettlePayWay settlePayWay = payBill.getSettlePayWayList().get(i);
					if (settlePayInfo1.PayWayID.equals(settlePayWay.PayWayID)) {
						settlePayWay.PayMoney = CalcUtils.addToString(settlePayWay.PayMoney, settlePayInfo1.PayMoney);
						settlePayWay.TakeMoney = CalcUtils.addToString(settlePayWay.TakeMoney, settlePayInfo1.TakeMoney);
						isSameType = true;
						break;
					}
				}

				if (!isSameType) {
					payBill.getSettlePayWayList().add(settlePayInfo1);
				}

				refreshSelectedPays();
			}

			// -2 shows the returned reason and -3 a fixed cancel message; neither changes the
			// bill.
			if (resultCode == -2) {
				String reason = data.getStringExtra("reason");
				messageTip.showMessage(reason);
			}
			if (resultCode == -3) {
				messageTip.showMessage("验券取消");
			}
			break;
		default:
			break;
		}
	}


	private ItemAdapter itemAdapter; // 优惠品项列表Adapter
	/**
	 * Rewrites the three amount labels from payBill. Unlike refreshTotalsAndRecycle, it leaves the
	 * pay-way list alone.
	 */
	private void refreshTotals() {
		expendAmountText.setText(MoneyFormat.formatYuan(payBill.getOriTotal())); // 使用消费总金额方法
		preferentialAmountText.setText(MoneyFormat.formatYuan(payBill.getDiscont()));
		receivableAmountText.setText(MoneyFormat.formatYuan(payBill.getLastTotal()));
	}

	/**
	 * 绑定各个控件，在xml中找到相应的id获取对象
	 *
	 */
	private void bindViews() {
		returnButton = (Button) findViewById(R.id.btn_return);
		completeButton = (Button) findViewById(R.id.btn_complete);
		titleText = (MarqueeText) this.findViewById(R.id.tv_title);
		fatherLayout = (LinearLayout) findViewById(R.id.ll_father);
		receivableLayout = (RelativeLayout) findViewById(R.id.rl_receivable);
		preferentialLayout = (LinearLayout) findViewById(R.id.ll_preferential);
		settlementLayout = (LinearLayout) findViewById(R.id.ll_settlement);
		moveImage = (ImageView) findViewById(R.id.img_move);
		receivableText = (TextView) findViewById(R.id.tv_receivable);
		preferentialText = (TextView) findViewById(R.id.tv_preferential);
		settlementText = (TextView) findViewById(R.id.tv_settlement);

		//优惠品项列表的数据，品项名称、消费数量、单价、优惠金额、优惠后金额
		itemList = (ListView) findViewById(R.id.lv_item);
		preferentialInfoText = (TextView) findViewById(R.id.tv_preferential_info);
		usePreferentialButton = (Button) findViewById(R.id.btn_use_preferential);
		cancelPreferentialButton = (Button) findViewById(R.id.btn_cancel_preferential);
		receivableAmountText = (TextView) findViewById(R.id.tv_receivable_amount);

		//可用的结账方式列表，可选择的支付方式选择列表
		paymentGrid = (GridView) findViewById(R.id.gr_optional_payment);
		paidAmountText = (TextView) findViewById(R.id.tv_paid_amount);
		giveChangeAmountText = (TextView) findViewById(R.id.tv_give_change_amount);
		selectedPayList = (ListView) findViewById(R.id.lv_selected_payment);
		discountProjectButton = (Button) findViewById(R.id.btn_show_discount_project);
		expendAmountText = (TextView) findViewById(R.id.tv_expend_amount);
		preferentialAmountText = (TextView) findViewById(R.id.tv_preferential_amount);
		scanCodeButton = (Button) findViewById(R.id.btn_scan_code);
		paymentCodeButton = (Button) findViewById(R.id.btn_payment_code);
		closeButton = (Button) findViewById(R.id.btn_close);
		scanCodeLayout = (LinearLayout) findViewById(R.id.ll_scancode);
		passwordLayout = (LinearLayout)findViewById(R.id.ll_password);
		passwordCancelButton = (Button)findViewById(R.id.btn_password_cancel);
		passwordView = (GridPasswordView)findViewById(R.id.gpsw_password);
		quotaLayout = (LinearLayout) findViewById(R.id.ll_quota);
		passwordCompleteButton = (Button)findViewById(R.id.btn_password_complete);
		quotaPreferentialButton = (Button) findViewById(R.id.btn_use_quota_preferential);
		cancelQuotaButton = (Button) findViewById(R.id.btn_cancel_quota_perferential);
	}

	/**
	 * Per-cell data for the pay-way grid. Stored as the name view's tag so PayWayClickListener can
	 * read the tapped way. o2oPayMode defaults to 2, the direct scan-pay screen.
	 */
	public final class PayWayHolder {
		public TextView nameView;
		public String payWayId;
		public String payWayTypeId;
		public int o2oPayMode = 2;
		public Float ticketMoney;
	}

	/**
	 * 可支付结账方式的选择界面适配器
	 *
	 */
	public class PayWayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> data;

		public PayWayAdapter(Context context,
							 ArrayList<HashMap<String, Object>> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Cells are recycled through the holder tag, but every field and the click listener are
		 * rebound on each call. The Integer and Float casts depend on loadPayWays storing getInt
		 * and getFloat values under those keys.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			PayWayHolder holder;
			if (convertView == null) {
				holder = new PayWayHolder();
				convertView = mInflater.inflate(R.layout.mob_gridview_optional_payment, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.btn_name);

				convertView.setTag(holder);
			} else {
				holder = (PayWayHolder) convertView.getTag();
			}
			holder.payWayId = (String) data.get(position).get("cPayWayID");
			holder.payWayTypeId = (String) data.get(position).get("cPayWayTypeID");
			holder.nameView.setText((String) data.get(position).get("cPayWayName"));
			holder.o2oPayMode = (Integer) data.get(position).get("iO2OPayMode");
			holder.ticketMoney = (Float) data.get(position).get("mTicketMoney");
			holder.nameView.setTag(holder);
			holder.nameView.setOnClickListener(payWayClickListener);

			return convertView;
		}
	}

	/**
	 * Row data for the selected-payments list. index is the position in payBill's settle list at
	 * the last refresh.
	 */
	public final class SelectedPayHolder {
		public TextView nameView;
		public TextView moneyView;
		public Button deleteButton;
		public int index;
		public String payWayId;
		public String payWayTypeId;
	}

	/**
	 * 已选结账方式选择界面适配器
	 *
	 */
	public class SelectedPayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> data;

		public SelectedPayAdapter(Context context,
								  ArrayList<HashMap<String, Object>> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The holder is attached to the delete button, so DeleteClickListener knows which entry
		 * and type was tapped.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectedPayHolder holder;
			if (convertView == null) {
				holder = new SelectedPayHolder();
				convertView = mInflater.inflate(R.layout.mob_list_selected_payment, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
				holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);

				convertView.setTag(holder);
			} else {
				holder = (SelectedPayHolder) convertView.getTag();
			}

			holder.index = (Integer) data.get(position).get("Index");
			holder.payWayId = (String) data.get(position).get("PayWayID");
			holder.payWayTypeId = (String) data.get(position).get("PayWayTypeID");
			holder.nameView.setText((String) data.get(position).get("PayWayName"));
			holder.moneyView.setText(MoneyFormat.formatYuan((String) data.get(position).get("Pay")));
			holder.deleteButton.setTag(holder);
			holder.deleteButton.setOnClickListener(deleteClickListener);

			return convertView;
		}
	}

    /**
     * Reads payBill.getItems on every call rather than keeping a copy, so notifyDataSetChanged
     * shows the current list. It is created again on each successful bill load.
     */
    private class ItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		class ItemViewHolder {
			public TextView nameView;
			public TextView countView;
			public TextView primePriceView;
			public TextView vipPriceView;
			public TextView preferentialPriceView;
		}

		public ItemAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return payBill.getItems().size();
		}

		public Object getItem(int position) {
			return payBill.getItems().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = mInflater.inflate(R.layout.list_paybill_item, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.primePriceView = (TextView) convertView.findViewById(R.id.tv_prime_price);
                holder.vipPriceView = (TextView) convertView.findViewById(R.id.tv_vip_price);
                holder.preferentialPriceView = (TextView) convertView.findViewById(R.id.tv_preferential_price);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // A size suffix is appended unless ItemSizeID is "-1", and SMItemFlg 2 adds a " >"
            // prefix. Name Tea with size Large shows "Tea_Large", or " >Tea_Large" when the flag
            // is 2.
            String itemSizeName = payBill.getItems().get(position).ItemSizeName;
    	    String itemSizeId = payBill.getItems().get(position).ItemSizeID;
    	    if(payBill.getItems().get(position).SMItemFlg == 2) {
                if (itemSizeId.equals("-1")) {
        		  holder.nameView.setText(" >" + payBill.getItems().get(position).ItemName);
                } else {
                    holder.nameView.setText(" >" + payBill.getItems().get(position).ItemName + "_" + itemSizeName);
                }
    		} else {
    			if (itemSizeId.equals("-1")) {
    			    holder.nameView.setText(payBill.getItems().get(position).ItemName);
    			} else {
                    holder.nameView.setText(payBill.getItems().get(position).ItemName + "_" + itemSizeName);
    			}
    		}
            holder.countView.setText(payBill.getItems().get(position).Qty);
            holder.primePriceView.setText(payBill.getItems().get(position).Price);
            holder.vipPriceView.setText(payBill.getItems().get(position).TotalDiscount);
            holder.preferentialPriceView.setText(payBill.getItems().get(position).LastTotal);

            return convertView;
		}
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		timeStamp = new SimpleDateFormat("yyyyMMddhhmmss").format( new Date(System.currentTimeMillis()));
		try {
			// The package name is sent as appid or erp_app_id to external cashier apps. If the
			// lookup fails, it stays null.
			appId = this.getPackageManager().getPackageInfo( this.getPackageName(), 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		terminalType = appSession.getEquipment();
		currentTab = 1;
		slidePosition = 1;
		currentTabView = receivableLayout;

		paidTotal = 0f;
		giveChangeTotal = 0f;
		outstandingTotal = 0f;

		titleText.setText(this.getResources().getString(R.string.settlement) + " " + appSession.getTableName());
		twoButtonDialog = new ConfirmDialog2(this);
		dbHelper = appSession.getDataDb(this);
		messageTip = new ConfirmDialog(this);
		confirmDialog = new SingleButtonDialog(this);
		loadingDialog = new LoadingDialog(this);
		payWayData = new ArrayList<HashMap<String, Object>>();

		// For this one app version name, the quota discount area is hidden.
		if(appSession.getAppVersionName().equals("1.1.45")){
			quotaLayout.setVisibility(View.GONE);
		}
		// The indicator image spans one of three tabs: a 1080 px short side gives a 360 px wide
		// indicator.
		int screenWidth = ScreenMetrics.getShortSide();
		itemWidth = screenWidth / 3;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveImage.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.width = itemWidth;
		moveImage.setLayoutParams(layoutParams);
		float offset = 0;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		moveImage.setImageMatrix(matrix);

		payBill = new PayBill();

		loadPayWays();
		loadDiscountPlans();
		loadBillInfo();// 联网获取账单的详细信息，初始化账单数据并且根据品项数量输出信息

		pollingActive = false;
		//初始化wp
		try {
			// weipassClient is only obtained for equipment 2, and any failure is ignored, leaving
			// it null.
			if (appSession.getEquipment() == 2) {
				weipassClient = cn.weipass.a.a.b.e.e().c();
			}
		} catch (Exception e) {
		}
		//初始化打印管理器
		printManager = new PrintDispatcher(appSession.getEquipment());
		printManager.initialize(this);
		configFixedLimit = Float.valueOf(appSession.getMaxDisc());
	}

	/**
	 * Asks the server for the settled bill's print data, using billId and the table code. On
	 * success it stores the root and posts printMessage 300 ms later, so printing starts from
	 * messageHandler. On error it shows the server's Msg unless the client will retry.
	 */
	public void fetchPrintBill() {
		LklPrintOrderRequest printRequest = new LklPrintOrderRequest("2", billId, "", appSession.getTableCode());
		ServiceClient requestTask = new ServiceClient(printRequest, appSession , requestHandler);
		requestTask.sendRequest(this, new ResponseListener() {

			@Override
			public void onSuccess(Element rootElement) {
				billElement = rootElement;
				messageHandler.sendEmptyMessageDelayed(printMessage, 300);
			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {

				loadingDialog.dismiss();
				if (!retry) {
					messageTip.showMessage(rootElement.getElementsByTagName("Msg")
							.item(0).getTextContent());
				}
			}
		});
	}

	// 设置各控件的点击事件
	private void setListeners() {
		payWayClickListener = new PayWayClickListener();
		deleteClickListener = new DeleteClickListener();

		scanCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanCodeLayout.setVisibility(View.GONE);

				openScancodePay();
			}
		});

		paymentCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanCodeLayout.setVisibility(View.GONE);

				openZxingScan();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanCodeLayout.setVisibility(View.GONE);
			}
		});

		discountProjectButton.setOnClickListener(new View.OnClickListener() {// 打折方案
			public void onClick(View v) {
				// Plan discounts are refused while a type 508 entry is in the bill or a quota
				// discount is active; an empty plan list shows a notice instead of the dialog.
				if (hasVipPayWay()) {
					messageTip.showMessage(getResources().getString(R.string.preferential_not_change));
				} else if(hasFixedDiscount()) {
					messageTip.showMessage(getResources().getString(R.string.please_cancel_quota));
				} else {
					if (discountPlans.size() == 0)
						messageTip.showMessage("没有可选打折方案");
					else
						showDiscountDialog();
				}
			}
		});

		cancelPreferentialButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasVipPayWay()) {
					messageTip.showMessage(getResources().getString(R.string.preferential_not_change));
				} else {
					// Type "0" with empty arguments removes the percentage or plan discount; the
					// reload that follows resets the labels from the bill.
					applyPreferential("0", "", "", "");
				}
			}
		});

		usePreferentialButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasVipPayWay()) {
					messageTip.showMessage(getResources().getString(R.string.preferential_not_change));
				} else if(hasFixedDiscount()) {
					messageTip.showMessage(getResources().getString(R.string.please_cancel_quota));
				} else {
					showPercentDiscountDialog();
				}
			}
		});

		quotaPreferentialButton.setOnClickListener(new View.OnClickListener() { //定额优惠
			@Override
			public void onClick(View v) {
				if (hasVipPayWay()) {
					messageTip.showMessage(getResources().getString(R.string.preferential_not_change));
				} else {
					showFixedDiscountDialog();
				}
			}
		});

		cancelQuotaButton.setOnClickListener(new View.OnClickListener() { // 取消定额
			@Override
			public void onClick(View v) {
				if (hasVipPayWay()) {
					messageTip.showMessage("请先撤销使用一卡通");
				} else {
					// Sends quota "0.0". On success applyQuotaDiscount sets the label to none and
					// appliedFixedDiscount to 0, which unblocks the other discounts.
					applyQuotaDiscount("0.0", "");
				}
			}
		});

		returnButton.setOnClickListener(new View.OnClickListener() {//返回按钮
			public void onClick(View v) {
				// When the session allows a direct exit the screen just closes. Otherwise, after
				// confirmation, cancelPay releases the server-side settle lock before finishing.
				if (appSession.canExitDirectly()) {
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					twoButtonDialog.setContent(getResources().getString(R.string.cancel_pay), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							twoButtonDialog.dismiss();
							cancelPay();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							twoButtonDialog.dismiss();
						}
					});
				}
			}
		});

		receivableText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The complete button is shown only on the settlement tab; each tab click animates
				// the indicator and then swaps the visible layout.
				completeButton.setVisibility(View.GONE);
				selectedTab = 1;
				animateTabIndicator(selectedTab);
				switchTab(selectedTab);
			}
		});

		preferentialText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				completeButton.setVisibility(View.GONE);
				selectedTab = 2;
				animateTabIndicator(selectedTab);
				switchTab(selectedTab);
			}
		});

		settlementText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				completeButton.setVisibility(View.VISIBLE);
				selectedTab = 3;
				animateTabIndicator(selectedTab);
				switchTab(selectedTab);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps within 1500 ms of the last guarded call are ignored. Both totals are passed
				// through MoneyFormat.formatAmount before comparing, so the check uses formatted
				// amounts rather than raw float sums.
				if (RepeatCallGuard.isRepeatedCall(1500)) {
					return;
				}
				if (Float.valueOf(MoneyFormat.formatAmount(paidTotal)) >= Float.valueOf(MoneyFormat.formatAmount(payBill.getLastTotal()))) {
					checkCrmMember();
				} else {
					messageTip.showMessage("已付金额不足！");
				}
			}
		});

		passwordCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slideOutView(passwordLayout);
				passwordLayout.setVisibility(View.GONE);
				passwordView.setPassword("");
			}
		});

		passwordCompleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Accepts either an empty entry or six or more characters; one to five characters
				// are rejected. An empty entry is replaced by a fixed default password before
				// submitPay.
				if(passwordView.getPassWord().length()<6 && !passwordView.getPassWord().equals("") ){
					messageTip.showMessage("请输入正确密码");
				}else{
					slideOutView(passwordLayout);
					passwordLayout.setVisibility(View.GONE);
					payBill.setCardPwd(passwordView.getPassWord());
					if(passwordView.getPassWord().length()==0){
						payBill.setCardPwd("111111");  //如果不输入密码，默认为111111
					}
					submitPay();
					passwordView.setPassword("");
				}

			}
		});
	}

	/**
	 * Preselects the bill's current plan. Confirming that same plan just closes the dialog. A plan
	 * marked used applies without a code, and any other plan needs a non-empty authorization code.
	 * Returning false keeps the dialog open.
	 */
	private void showDiscountDialog() {
		int selectedIndex = -1;
		for (int i = 0; i < discountPlans.size(); i++) {
			DiscountPlan discountPlan = discountPlans.get(i);
			if (discountPlan.getPlanId().equals(discountPlanId)) {
				selectedIndex = i;
				break;
			}
		}
		int finalSelectedIndex = selectedIndex;
		ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
		for (DiscountPlan plan : discountPlans) {
			projects.add(new ProjectInfo(plan.getPlanName(), plan.isUsed()));
		}
		new DiscountProjectFragment().setProjects(projects).setSelectedIndex(selectedIndex).setConfirmListener(new DiscountProjectFragment.OnDiscountConfirmListener() {

			@Override
			public boolean onConfirm(int index, String password, DiscountProjectFragment dialog) {
				LogUtil.log("" + index);
				DiscountPlan discountPlan = discountPlans.get(index);
				if (index == finalSelectedIndex) {
					return true;
				}
				if(discountPlan.isUsed()){
					applyPreferential("2", "", discountPlan.getPlanId(), "");
					return true;
				}else {
					if(!TextUtils.isEmpty(password)){
						applyPreferential("2", "", discountPlan.getPlanId(), password);
						return true;
					}
				}
				return false;
			}
		}).show(getSupportFragmentManager().beginTransaction(), "DisCountPorject");
	}

	/**
	 * The session scale is the allowed limit, and entries above 99 are refused. A value greater
	 * than the scale is applied at once without updating the label. A value below it needs an
	 * authorization code. A value equal to the scale, or one with a code, updates the label and
	 * applies. Example with scale 80: 90 applies, 70 asks for a code, and 70 with a code applies.
	 */
	private void showPercentDiscountDialog() {
		final Float maxPercentDiscount = Float.valueOf(appSession.getDiscScale());
		String messages =  Float.valueOf(appSession.getDiscScale())> 99.0f ?  "您没有比例优惠权限":  appSession.getDiscScale() + "~99范围内的整数";
		new EditDialog().setInputType(InputType.TYPE_CLASS_NUMBER).setTitle("请输入比例优惠数值").setWarning(messages).setListener(new EditDialog.ConfirmListener() {

			@Override
			public boolean onConfirm(String text, String password, EditDialog dialog) {
				if (TextUtils.isEmpty(text) || Float.valueOf(text) > 99.0f){
					dialog.showInputError("请输入正确的比例值");
					return false;
				}

				if ( Float.valueOf(text)> maxPercentDiscount){
					applyPreferential("1", text, "", "");
					return true;
				}

				if ( Float.valueOf(text) < maxPercentDiscount) {
					if (TextUtils.isEmpty(password)) {
						dialog.showAuthoNoInput();
						dialog.setAuthoHint("请输入授权号");
						return false;
					}
				}

				// Posted before the request: it stops polling and resets the retry counter.
				messageHandler.sendEmptyMessage(unlockMessage);
				usePreferentialButton.setText("比例优惠：" + text + "%");
				percentDiscountLabel="比例优惠：" + text + "%";
				applyPreferential("1", text, "", password);
				return true;
			}
		}).show(getSupportFragmentManager(), "DiscDialog");
	}

	/**
	 * The limit is the smaller of the session and bill maxima: 50 and 30 give 30. An amount above
	 * LastTotal is refused first. Then 40 needs an authorization code and 20 applies without one.
	 */
	private void showFixedDiscountDialog() {
		final Float maxDiscount = configFixedLimit > maxFixedDiscount ? maxFixedDiscount : configFixedLimit;

		new EditDialog().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER).setTitle("请输入定额优惠金额").setWarning("最高优惠:" + MoneyFormat.formatAmount(maxDiscount)).setListener(new EditDialog.ConfirmListener() {
			@Override
			public boolean onConfirm(String text, String password, EditDialog dialog) {
				if (TextUtils.isEmpty(text) || ".".equals(text)) {
					dialog.showInputError("请输入优惠金额");
					return false;
				}

				Float billTotal = Float.valueOf(payBill.getLastTotal());

				if (Float.valueOf(text) > billTotal) {
					dialog.showInputError("定额优惠值超过账单金额");
					return false;
				}

				if (Float.valueOf(text) > maxDiscount) {
					if (TextUtils.isEmpty(password)) {
						dialog.showAuthoNoInput();
						dialog.setAuthoHint("请输入授权号");
						return false;
					} else {
						applyQuotaDiscount(MoneyFormat.formatAmount(text), password);
						return true;
					}
				}

				applyQuotaDiscount(MoneyFormat.formatAmount(text), "");
				return true;
		}}).show(getSupportFragmentManager(), "FixDialog");
	}

	private boolean hasFixedDiscount() {
		return appliedFixedDiscount != 0.0F;
	}

	/**
	 * On success it updates the quota label and appliedFixedDiscount from the sent value, then
	 * reloads the bill so totals reflect the quota. On error it shows the server Msg unless a
	 * retry follows.
	 */
	private void applyQuotaDiscount(final String quota, String password) {
		FixDiscOpRequest request = new FixDiscOpRequest(quota, password);
		ServiceClient requestTask = new ServiceClient(request, appSession, requestHandler);
		requestTask.sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element rootElement) {
				if (Float.valueOf(quota) == 0F) {
					quotaPreferentialButton.setText("定额优惠：无");
				} else {
					quotaPreferentialButton.setText("定额优惠：" + quota);
				}
				appliedFixedDiscount = Float.valueOf(quota);
				loadBillInfo();
			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {
				if (!retry) {
					messageTip.showMessage(rootElement.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * True when any settle entry has type 508. Such entries block all discount changes.
	 */
	private boolean hasVipPayWay() {
		for (PayBill.SettlePayWay payWay : payBill.getSettlePayWayList()) {
			if (payWay.PayWayTypeID.equals("508")){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// View widths are only known after layout, so the title is measured here rather than in
		// onCreate.
		super.onWindowFocusChanged(hasFocus);
		adjustTitle(titleText, titleText.getText().toString());
	}

	// 标题超出宽度时滚动显示，否则居中
	private void adjustTitle(TextView view, String text) {
		if ((int) view.getPaint().measureText(text) > view.getWidth()) {
			((MarqueeText) view).startScroll();
		} else {
			view.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * A type 508 entry is not removed locally. A CrmDiscountRequest with "0" is sent, and on
	 * success the shared member bill is cleared and the bill is reloaded; that reload recycles the
	 * pay-way list via refreshTotalsAndRecycle. Any other type is removed by its index.
	 */
	private class DeleteClickListener implements View.OnClickListener {
		public void onClick(View v) {
			SelectedPayHolder holder = (SelectedPayHolder) v.getTag();
			if (null != holder) {
				if (holder.payWayTypeId.equals("508")) {
					String cardNO = payBill.getCardNO();
					String kindID = payBill.getCRMCardKindID();
					String lastToal = payBill.getLastTotal();
					String memberPri = payBill.getCardMemberPri();
					CrmDiscountRequest request = new CrmDiscountRequest(cardNO, kindID, "0", lastToal, memberPri);
					ServiceClient requestTask = new ServiceClient(request, appSession, requestHandler);
					requestTask.sendRequest(Mob_Pay_Bill.this, new ResponseListener() {
						@Override
						public void onSuccess(Element rootElement) {
							Mob_Pay_VIP.payBill = null;
							loadBillInfo();
						}

						@Override
						public void onError(boolean retry, Element rootElement, IOException exception) {
							if (!retry) {
								messageTip.showMessage(rootElement.getElementsByTagName("Msg").item(0).getTextContent());
							}
						}
					});
				} else {
					// index is valid because the selected list is rebuilt after every change to
					// the settle list.
					payBill.getSettlePayWayList().remove(holder.index);
					refreshSelectedPays();
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order. Cash permission comes before the 500 ms debounce. The
	 * terminal-specific type 502 branches come before the generic 501/502/511 branch, so on
	 * terminals 1, 2, 4 and 7 a type 502 tap never opens the cash screen. Ways 20 and 21 are
	 * matched by id only after the type checks fail.
	 */
	private class PayWayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			PayWayHolder holder = (PayWayHolder) v.getTag();
			if (holder != null) { // 支付方式为现金类，如果没有该权限，现金类支付方式无法使用。
				if ("501".equals(holder.payWayTypeId) && "0".equals(appSession.getUseMoney())) {
					messageTip.showMessage("抱歉，您没有现金类结算方式的权限");
					return;
				}

				if (RepeatCallGuard.isRepeatedCall(500)) {
					return;
				}

				if (terminalType == 1 && holder.payWayTypeId.equals("502")) { // 拉起外部收银应用刷卡
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
					selectedPayWayId = holder.payWayId;
					selectedPayWayTypeId = holder.payWayTypeId;
					selectedPayWayName = holder.nameView.getText().toString().trim();
					// The outstanding amount is frozen here; the result handler for request 6
					// books exactly this amount.
					selectedPayMoney = String.valueOf(MoneyFormat.formatAmount(outstandingTotal));
					try {
						Intent intent = new Intent();
						ComponentName componentName = new ComponentName("com.lkl.cloudpos.payment","com.lkl.cloudpos.payment.activity.MainMenuActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("proc_tp", "00");
						mBundle.putString("pay_tp", "0");
						mBundle.putString("amt", String.valueOf(MoneyFormat.formatAmount(outstandingTotal))); //交易金额
						mBundle.putString("msg_tp", "0200"); //消息类型
						mBundle.putString("proc_cd", "000000");
						mBundle.putString("order_no", billId); //商家交易订单号
						mBundle.putString("appid", appId); //应用的包名
						mBundle.putString("time_stamp", timeStamp); //时间戳yyyyMMddhhmmss14位字符串
						mBundle.putString("order_info", "星河餐饮智能POS手机点餐");

						intent.setComponent(componentName);
						intent.putExtras(mBundle);
						// The result returns to onActivityResult as request 6. If no matching
						// activity exists, the catch shows an unsupported-device message.
						startActivityForResult(intent, 6);
					}catch (Exception e){
						messageTip.showMessage(getResources()
								.getString(R.string.equipment_not_support_cashier));
					}
					}
				}
				else if (terminalType == 2 && holder.payWayTypeId.equals("502")) { // weipass 刷卡
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						selectedPayWayId = holder.payWayId;
						selectedPayWayTypeId = holder.payWayTypeId;
						selectedPayWayName = holder.nameView.getText().toString().trim();
						selectedPayMoney = String.valueOf(MoneyFormat.formatAmount(outstandingTotal));
						// Outstanding orders are cleared first; cleanWeipass's response then
						// starts the payment itself.
						cleanWeipass();
					}
				}
                else if  (terminalType == 4 && holder.payWayTypeId.equals("502")) { // 盒子支付刷卡
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						selectedPayWayId = holder.payWayId;
						selectedPayWayTypeId = holder.payWayTypeId;
						selectedPayWayName = holder.nameView.getText().toString().trim();
						selectedPayMoney = String.valueOf(MoneyFormat.formatAmount(outstandingTotal));
						// Authorization runs first and starts the trade for selectedPayMoney only
						// when it succeeds.
						startCashboxAuth();
					}
				}
				else if (terminalType == 7 && holder.payWayTypeId.equals("502")) { // 调用支付控件
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						selectedPayWayId = holder.payWayId;
						selectedPayWayTypeId = holder.payWayTypeId;
						selectedPayWayName = holder.nameView.getText().toString().trim();
						selectedPayMoney = String.valueOf(MoneyFormat.formatAmount(outstandingTotal));
						// Amount in hundredths, rounded: 12.5 becomes 1250.
						int amount = Math.round(outstandingTotal * 100);
						UmsTransCaller.consume(Mob_Pay_Bill.this, amount);
					}
				}
				else if (holder.payWayTypeId.equals("501")
						|| holder.payWayTypeId.equals("502")
						|| holder.payWayTypeId.equals("511")) { // 现金、线下银行卡
					if (outstandingTotal <= 0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						Intent intent = new Intent();
						// 保存待支付金额、结算方式名称、ID
						intent.putExtra("name", holder.nameView.getText()
								.toString().trim());
						intent.putExtra("PayWayTypeID", holder.payWayTypeId);
						intent.putExtra("PayWayID", holder.payWayId);
						intent.putExtra("amount", outstandingTotal);
						intent.setClass(Mob_Pay_Bill.this, PayCashActivity.class);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				} else if (holder.payWayTypeId.equals("506")) { // 点击优惠券
					// A way whose ticket money is 0 cannot open the coupon screen.
					if (holder.ticketMoney == 0.00f) {
						messageTip.showMessage(getResources().getString(R.string.coupon_warning));
					} else {
						Intent intent = new Intent();
						intent.putExtra("amount", outstandingTotal);
						intent.putExtra("PayWayTypeID", holder.payWayTypeId);
						intent.putExtra("PayWayID", holder.payWayId);
						intent.putExtra("name", holder.nameView.getText() .toString().trim());
						intent.putExtra("TicketMoney", holder.ticketMoney);
						intent.setClass(Mob_Pay_Bill.this, Mob_Pay_Coupon.class);
						startActivityForResult(intent, 3);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				} else if (holder.payWayId.equals("20")) { // 美团收银
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						selectedPayWayId = holder.payWayId;
						selectedPayWayTypeId = holder.payWayTypeId;
						selectedPayWayName = holder.nameView.getText().toString().trim();
						selectedPayMoney = String.valueOf(MoneyFormat.formatAmount(outstandingTotal));
						try {
							// The amount is sent in hundredths, rounded: 45.60 becomes 4560.
							int amount = (int) Math.round(Double.valueOf(selectedPayMoney) * 100);
							Intent intent = new Intent();
							ComponentName componentName = new ComponentName(
									"com.sankuai.poscashier",
									"com.sankuai.poscashier.activity.cashier.ErpCashierHomeActivity");
							intent.setComponent(componentName);
							intent.putExtra("amount", amount);
							intent.putExtra("erp_order_id", payBill.getBSID());
							intent.putExtra("erp_app_id", appId);
							intent.putExtra("erp_desk_id", appSession.getTableCode());
							startActivityForResult(intent, 8);
						} catch (Exception e) {
							messageTip.showMessage(getResources()
									.getString(R.string.equipment_not_support_cashier));
						}
					}
				} else if (holder.payWayId.equals("21")) { // 美团验券
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						// Only the first type 501 entry found matters. Confirming the warning
						// removes it, refreshes totals, and then opens the verifier; return stops
						// the loop so the verifier is not opened twice.
						for (PayBill.SettlePayWay payWay : payBill.getSettlePayWayList()) {
							if ("501".equals(payWay.PayWayTypeID)) {
								confirmDialog.showMessage(getResources().getString(R.string.money_used_warning), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										payBill.getSettlePayWayList().remove(payWay);
										confirmDialog.dismiss();
										refreshSelectedPays();
										startErpVerify(holder);
									}
								});
								return;
							}
						}
						startErpVerify(holder);
					}
				} else if (holder.payWayTypeId.equals("507")) { // 线上支付
					if(outstandingTotal<=0) {
						messageTip.showMessage("支付金额已足够！");
					} else {
						onlinePayWayId = holder.payWayId;
						onlinePayWayName=holder.nameView.getText().toString();
						int payMode = holder.o2oPayMode;

						// Mode 1 shows the panel to choose the scan method, mode 2 opens the
						// scan-pay screen, and mode 3 opens the local scanner. Any other value
						// does nothing.
						if (payMode == 1) { // 显示扫码方式选择
							scanCodeLayout.setVisibility(View.VISIBLE);
						} else if (payMode == 2) {
							openScancodePay();
						} else if (payMode == 3) {
							openZxingScan();
						}
					}
				} else if (holder.payWayTypeId.equals("508")) { // 会员登录
					// Unlike the other ways, the member screen opens even when nothing is
					// outstanding.
					Intent intent = new Intent();
					intent.putExtra("PayWayTypeID", holder.payWayTypeId);
					intent.putExtra("PayWayID", holder.payWayId);
					intent.putExtra("amount", outstandingTotal);
					intent.setClass(Mob_Pay_Bill.this, Mob_Pay_VIP.class);
					startActivityForResult(intent, 7);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		}
	}

	/**
	 * 验证会员结算方式是否可用
	 *
	 */
	protected void checkCrmMember() {
		if("1".equals(payBill.getCRMMember())){
			passwordLayout.setVisibility(View.VISIBLE);
			slideInView(passwordLayout);
		}else{
			submitPay();
		}
	}

	/**
	 * 显示错误信息后结束该界面
	 *
	 */
	private void showErrorAndFinish(String message) {
		confirmDialog.showMessage(message, new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
				Mob_Pay_Bill.this.setResult(RESULT_OK);
				Mob_Pay_Bill.this.finish();
				Mob_Pay_Bill.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void setProgressState(int state) {
	}

	/**
	 * 获取账单明细
	 *
	 */
	public void loadBillInfo() {
		QuerySettItemRequest billDetailRequest = new QuerySettItemRequest();
		ServiceClient loadBillTask = new ServiceClient(billDetailRequest, appSession, requestHandler);
		loadBillTask.sendRequest(this, new ResponseListener() {

			@Override
			public void onSuccess(Element rootElement) {
				int i;

				Element billListElement = (Element) rootElement.getElementsByTagName("BillList").item(0);
				Element billElement = (Element) billListElement.getElementsByTagName("Bill").item(0);
				payBill.setBSID(billElement.getAttribute("BSID"));//账单ID
				billId=billElement.getAttribute("BSID");//将账单ID赋成全局变量
				payBill.setBSCODE(billElement.getAttribute("BSCode"));//账单编码
				payBill.setOriTotal(billElement.getAttribute("OriTotal"));//消费合计
				payBill.setDiscont(billElement.getAttribute("Discont"));//优惠金额
				payBill.setLastTotal(billElement.getAttribute("LastTotal"));//应收金额

				String maxFixedDiscountStr = billElement.getAttribute("MaxFixDisc");
				// An empty MaxFixDisc keeps the previous value, which starts at 0.
				if(!TextUtils.isEmpty(maxFixedDiscountStr)) maxFixedDiscount = Float.parseFloat(maxFixedDiscountStr);// 保存为定额优惠金额最大值

				String discScale = billElement.getAttribute("DiscScale");
				// An empty or "100" DiscScale is treated as no percentage discount and restores
				// the default button text.
				if (TextUtils.isEmpty(discScale) || "100".equals(discScale)) {
					usePreferentialButton.setText(getResources().getString(R.string.use_preferential));
					percentDiscountLabel="比例优惠：无";
				} else {
					usePreferentialButton.setText("比例优惠：" + discScale + "%");
					percentDiscountLabel="比例优惠：" + discScale + "%";
				}

				String fixDisc = billElement.getAttribute("FixDisc");
				// An empty or zero FixDisc clears appliedFixedDiscount, which unblocks the
				// percentage and plan discount buttons.
				if (TextUtils.isEmpty(fixDisc) || Float.valueOf(fixDisc) == 0F) {
					quotaPreferentialButton.setText("定额优惠：无");
					appliedFixedDiscount = 0F;
				} else {
					quotaPreferentialButton.setText("定额优惠：" + fixDisc);
					appliedFixedDiscount = Float.valueOf(fixDisc);
				}

				discountPlanId = billElement.getAttribute("DiscPlanID");
				discountProjectButton.setText("打折方案：无"); //初始没有打折方案
				if (!TextUtils.isEmpty("discPlanID")) { // 查找账单中的打折方案并显示其名称
					for (i = 0; i < discountPlans.size(); i++) {
						DiscountPlan discountPlan = discountPlans.get(i);
						if (discountPlan.getPlanId().equals(discountPlanId)) {
							discountProjectButton.setText("打折方案：" + discountPlan.getPlanName());
							break;
						}
					}
				}

				// payBill.recyleItemList runs before items are re-added, so repeated loads do not
				// append onto the old rows.
				payBill.recyleItemList();
				Element itemListElement = (Element) billElement.getElementsByTagName( "ItemList").item(0);
				// 如果品项列表长度为零
				if (billElement.getElementsByTagName("ItemList").item(0).getChildNodes().getLength() < 1) {
					confirmDialog.showMessage("没有可结算的品项。",new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							finish();
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
				} else {
					NodeList itemNodes = itemListElement.getElementsByTagName("Item");
					for (i = 0; i < itemNodes.getLength(); i++) {
						Element itemElement = (Element) itemNodes.item(i);
						PayBill.Item item = new PayBill.Item();
						item.SCID = itemElement.getAttribute("SCID");
						item.ItemID = itemElement.getAttribute("ItemID");
						item.ItemCode = itemElement.getAttribute("ItemCode");
						item.ItemName = itemElement.getAttribute("ItemName");
						item.ItemSizeID = itemElement.getAttribute("ItemSizeID");
						item.ItemSizeName = itemElement.getAttribute("ItemSizeName");
						item.Qty = itemElement.getAttribute("Qty");
						item.Price = itemElement.getAttribute("Price");
						item.LastTotal = itemElement.getAttribute("LastTotal");
						item.TotalDiscount = itemElement.getAttribute("DiscMoney");
						// SMItemFlg must be numeric text, because Integer.valueOf throws on an
						// empty attribute.
						item.SMItemFlg = Integer.valueOf(itemElement.getAttribute("SMItemFlg"));
						payBill.getItems().add(item);
					}
				}

				itemAdapter = new ItemAdapter(Mob_Pay_Bill.this);
				itemList.setAdapter(itemAdapter);
				refreshTotalsAndRecycle();
				refreshSelectedPays();
				setProgressState(1);
				payBill.recycleCRM();
				// Removing before sending keeps at most one poll queued, however many reloads
				// happen.
				messageHandler.removeMessages(pollMessage);
				messageHandler.sendEmptyMessage(pollMessage);
			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {
				setProgressState(0);
				if (!retry) {
					if(rootElement.getElementsByTagName("Msg").item(0)
							.getTextContent().contains("先登录")){
						twoButtonDialog.setContent(rootElement.getElementsByTagName("Msg").item(0)
								.getTextContent(),new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								twoButtonDialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(Mob_Pay_Bill.this, Mob_Login.class);
								startActivity(intent);
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								twoButtonDialog.dismiss();
							}
						});

					}else{
						confirmDialog.showMessage(
								rootElement.getElementsByTagName("Msg").item(0)
										.getTextContent(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										confirmDialog.dismiss();
										finish();
										overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									}
								});
					}

				}
			}
		});
	}

	/**
	 * Same label update as refreshTotals, followed by payBill.recylePayWayList.
	 */
	private void refreshTotalsAndRecycle() {
		expendAmountText.setText(MoneyFormat.formatYuan(payBill.getOriTotal()));
		preferentialAmountText.setText(MoneyFormat.formatYuan(payBill.getDiscont()));
		receivableAmountText.setText(MoneyFormat.formatYuan(payBill.getLastTotal()));
		payBill.recylePayWayList();
	}

	/**
	 * 刷新并显示找零金额
	 *
	 */
	private void refreshChange() {
		paidAmountText.setText(MoneyFormat.formatYuan(String.valueOf(paidTotal)));
		giveChangeAmountText.setText(MoneyFormat.formatYuan(String.valueOf(giveChangeTotal)));
		outstandingTotal = CalcUtils.subtractAsFloat(payBill.getLastTotal(), paidTotal);
		payBill.setTakeMoney(String.valueOf(paidTotal));
		payBill.setGiveChange(String.valueOf(giveChangeTotal));
		if (outstandingTotal < 0) {
			outstandingTotal = 0f;
		}
	}

	/**
	 *
	 * 获取整个结账方式数据
	 *
	 */
	private void loadPayWays() {

		HashMap<String, Object> map = new HashMap<String, Object>();

		String mobileAll = "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney, iSNo FROM [TCB_PayWay_ALL] "
				+ "WHERE  iViewFlg=1 AND cPayWayTypeID IN ('501', '502', '506', '507', '508','511') AND cPayWayID NOT IN ('20','21') ORDER BY iSNo ASC ";
		// 终端类型为6时只列出501、508、511类及编号20、21的结账方式
		String join = "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney ,'0' as tid,iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayTypeID IN ('501', '508','511') " +
				"UNION SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney ,'1' as tid ,iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayID IN ('20','21')  ORDER BY tid DESC, iSNo ASC ";

		String sql = appSession.getEquipment() != 6 ? mobileAll : join;
        payWayCursor = dbHelper.query(sql, null);
        try {
            while (payWayCursor.moveToNext()) {
                map = new HashMap<String, Object>();
                map.put("cPayWayID", payWayCursor.getString(0));
                map.put("cPayWayName", payWayCursor.getString(1));
                map.put("cPayWayTypeID", payWayCursor.getString(2));
                map.put("iO2OPayMode", payWayCursor.getInt(3));
                map.put("mTicketMoney", payWayCursor.getFloat(4));
                payWayData.add(map);
            }
        } catch (Exception e) {

        } finally {
            payWayCursor.close();
        }

		paymentGrid.setNumColumns(2);
		paymentGrid.setVerticalSpacing(ScreenMetrics.getInstance().dpToPx(10f));

		payWayAdapter = new PayWayAdapter(this, payWayData);
		paymentGrid.setAdapter(payWayAdapter);
		ViewGroup.LayoutParams layoutParams = paymentGrid.getLayoutParams();
		// Two columns, so rows = ceil(n / 2), each 50 dp, plus 10 dp: five ways give 3 * 50 + 10 =
		// 160 dp.
		layoutParams.height = (payWayData.size() / 2 + payWayData.size() % 2) * ScreenMetrics.getInstance().dpToPx(50f) + ScreenMetrics.getInstance().dpToPx(10f);
		paymentGrid.setLayoutParams(layoutParams);
	}

	/**
	 * 刷新已选择的支付方式
	 *
	 */
	private void refreshSelectedPays() {
		paidTotal = 0f;
		selectedPayData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
			HashMap<String, Object> selectedPayWay = new HashMap<String, Object>();
			selectedPayWay.put("Index", i);
			selectedPayWay.put("PayWayID", payBill.getSettlePayWayList().get(i).PayWayID);
			selectedPayWay.put("PayWayName", payBill.getSettlePayWayList().get(i).PayWayName);
			selectedPayWay.put("Pay", payBill.getSettlePayWayList().get(i).PayMoney);
			selectedPayWay.put("PayWayTypeID", payBill.getSettlePayWayList().get(i).PayWayTypeID);
			paidTotal = CalcUtils.addAsFloat(paidTotal, payBill.getSettlePayWayList().get(i).PayMoney);
			selectedPayData.add(selectedPayWay);
		}

		giveChangeTotal = CalcUtils.subtractAsFloat(paidTotal, payBill.getLastTotal());
		if (giveChangeTotal < 0) {
			giveChangeTotal = 0f;
		}

		refreshChange();

		selectedPayAdapter = new SelectedPayAdapter(this, selectedPayData);
		selectedPayList.setAdapter(selectedPayAdapter);
		ViewGroup.LayoutParams layoutParams = selectedPayList.getLayoutParams();

		// Fewer than two rows get a fixed 82 dp. Otherwise each row takes 42 dp minus 2 dp
		// overall: three rows give 124 dp.
		if (selectedPayData.size() < 2) {
			layoutParams.height = ScreenMetrics.getInstance().dpToPx(82f);
			selectedPayList.setLayoutParams(layoutParams);
		} else {

			layoutParams.height = ScreenMetrics.getInstance().dpToPx(42f)
					* selectedPayData.size() - ScreenMetrics.getInstance().dpToPx(2f);

			selectedPayList.setLayoutParams(layoutParams);
		}

	}

	/**
	 * 控制页卡下滑条
	 *
	 */
	private void animateTabIndicator(int position) {
		Animation animation = null;
		switch (position) {
		case 1:
			if (slidePosition == 2) {
				animation = new TranslateAnimation(itemWidth + tabOffset * 2, 0, 0, 0);
			} else if (slidePosition == 3) {
				animation = new TranslateAnimation(itemWidth * 2 + tabOffset * 2 * 2, 0, 0, 0);
			} else if (slidePosition == 4) {
				animation = new TranslateAnimation(itemWidth * 3 + tabOffset * 2 * 3, 0, 0, 0);
			}
			break;
		case 2:
			if (slidePosition == 1) {
				animation = new TranslateAnimation(tabOffset, itemWidth + tabOffset * 2, 0, 0);
			} else if (slidePosition == 3) {
				animation = new TranslateAnimation(itemWidth * 2 + tabOffset * 2 * 2, itemWidth + tabOffset * 2, 0, 0);
			} else if (slidePosition == 4) {
				animation = new TranslateAnimation(itemWidth * 3 + tabOffset * 2 * 3, itemWidth + tabOffset * 2, 0, 0);
			}
			break;
		case 3:
			if (slidePosition == 1) {
				animation = new TranslateAnimation(tabOffset, itemWidth * 2 + tabOffset * 2 * 2, 0, 0);
			} else if (slidePosition == 2) {
				animation = new TranslateAnimation(itemWidth + tabOffset * 2, itemWidth * 2 + tabOffset * 2 * 2, 0, 0);
			} else if (slidePosition == 4) {
				animation = new TranslateAnimation(itemWidth * 3 + tabOffset * 2 * 3, itemWidth * 2 + tabOffset * 2 * 2, 0, 0);
			}
			break;
		case 4:
			if (slidePosition == 1) {
				animation = new TranslateAnimation(tabOffset, itemWidth * 3 + tabOffset * 2 * 3, 0, 0);
			} else if (slidePosition == 2) {
				animation = new TranslateAnimation(itemWidth + tabOffset * 2, itemWidth * 3 + tabOffset * 2 * 3, 0, 0);
			} else if (slidePosition == 3) {
				animation = new TranslateAnimation(itemWidth * 2 + tabOffset * 2 * 2, itemWidth * 3 + tabOffset * 2 * 3, 0, 0);
			}
			break;
		default:
			break;
		}
		slidePosition = position;
		try {
			// setFillAfter keeps the image at the end position after the 200 ms animation.
			animation.setFillAfter(true);
			animation.setDuration(200);
			moveImage.startAnimation(animation);
		} catch (Exception e) {

		}

	}

	/**
	 * 切换显示界面
	 *
	 */
	private void switchTab(int selectedtabIndex) {
		switch (selectedtabIndex) {
		case 1:
			if (currentTab != 1) {
				currentTabView.setVisibility(View.GONE);
				currentTabView = receivableLayout;
				currentTabView.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (currentTab != 2) {
				currentTabView.setVisibility(View.GONE);
				currentTabView = preferentialLayout;
				currentTabView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (currentTab != 3) {
				currentTabView.setVisibility(View.GONE);
				currentTabView = settlementLayout;
				currentTabView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		currentTab = selectedtabIndex;
	}

	/**
	 * 将收款码，扫码的事件打开出来
	 *
	 */
	private void openScancodePay() {
		String payMoney = MoneyFormat.formatAmount(outstandingTotal); // 大额时候支付的金额，或者收款码时候的收款金额；
		payBill.setPayWayIDOnline(onlinePayWayId);
		payBill.setPayMoneyOnline(payMoney);
        Intent intent = new Intent();
		intent.putExtra("amount", payMoney);
		intent.putExtra("PayWayID", onlinePayWayId);
		intent.putExtra("PayWayName", onlinePayWayName);
		intent.setClass(Mob_Pay_Bill.this, Mob_Pay_Scancode.class);
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * 本地扫码功能
	 *
	 */
	private void openZxingScan(){
		String payMoney = MoneyFormat.formatAmount(outstandingTotal); // 大额时候支付的金额，或者收款码时候的收款金额；
		payBill.setPayWayIDOnline(onlinePayWayId);
		payBill.setPayMoneyOnline(payMoney);
		Intent intent = new Intent();
		intent.putExtra("activity", "pay");
		intent.putExtra("amount", payMoney);
		intent.putExtra("PayWayID", onlinePayWayId);
		intent.putExtra("PayWayName", onlinePayWayName);
		intent.setClass(Mob_Pay_Bill.this, Mob_Zxing_Scancode.class);
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Slides the view in from one parent width to the left over 150 ms. slideOutView moves it out
	 * to the right; callers hide the view themselves.
	 */
	private void slideInView(View v) {
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, 
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, 
				Animation.RELATIVE_TO_PARENT, 0f);
		slideAnimation.setDuration(150);
		v.startAnimation(slideAnimation);
	}

	private void slideOutView(View v) {
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
								 Animation.RELATIVE_TO_PARENT, 1f,
								 Animation.RELATIVE_TO_PARENT, 0f,
								 Animation.RELATIVE_TO_PARENT, 0f);
		slideAnimation.setDuration(150);
		v.startAnimation(slideAnimation);
	}

	/**
	 * Turns the session's comma-separated ids into a quoted SQL list: "a,b" becomes "'a','b'".
	 * Plans in the list get tid 0 and are marked used; all others get tid 1 and are listed after
	 * them. A plan with iUseDateFlg "0" is always kept. Any other plan is kept only when the
	 * server time, compared as a string, lies between its begin and end dates, which needs all
	 * three in the same format.
	 */
	private void loadDiscountPlans() {
		String planIds = appSession.getDiscPlanId();
		planIds = planIds.replace(",", "','");
		StringBuilder sb = new StringBuilder();
		sb.append("'").append(planIds).append("'");
		String realSql = "SELECT cPlanID,cName,iUseDateFlg,dtBeginDate," +
				"dtEndDate,'0' as tid FROM TCB_PlanItemDisc where cPlanID in ( " +
				sb.toString()+ " )" +
				"union SELECT cPlanID,cName,iUseDateFlg,dtBeginDate,dtEndDate ,'1' as tid FROM TCB_PlanItemDisc where cPlanID not in ( " +
				sb.toString() + " ) order by tid asc";
		Cursor cursor = dbHelper.query(realSql, null);

		discountPlans = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				if ("0".equals(cursor.getString(2))) {

					DiscountPlan discountPlan = new DiscountPlan(cursor.getString(1),false);
					discountPlan.setPlanId(cursor.getString(0));
					if(cursor.getString(5).equals("0")){
						discountPlan.setUsed(true);
					}else{
						discountPlan.setUsed(false);
					}
					discountPlans.add(discountPlan);
				} else {
					String currentDateStr = appSession.getServerTime().trim();
					String beginDateStr = cursor.getString(3).trim();
					String endDateStr = cursor.getString(4).trim();
					if (currentDateStr.compareTo(beginDateStr) >= 0
							&& currentDateStr.compareTo(endDateStr) <= 0) {
						DiscountPlan discountPlan = new DiscountPlan(
								cursor.getString(1), false);
						if (cursor.getString(5).equals("0")) {
							discountPlan.setUsed(true);
						} else {
							discountPlan.setUsed(false);
						}
						discountPlan.setPlanId(cursor.getString(0));
						discountPlans.add(discountPlan);
					}
				}
			}
		} finally {
			cursor.close();
		}
	}

	//取消当前订单
	private void cancelPay() {
		RemoveSettleLockRequest cancelPayRequest = new RemoveSettleLockRequest();
		ServiceClient cancelPayTask = new ServiceClient(cancelPayRequest, appSession, requestHandler);
		cancelPayTask.sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element rootElement) {
				messageHandler.removeMessages(pollMessage);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException ex) {
				if (!retry) {
					if (rootElement.getElementsByTagName("Msg").item(0)
							.getTextContent().contains("先登录")) {
						twoButtonDialog.setContent(rootElement.getElementsByTagName("Msg").item(0)
										.getTextContent(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										twoButtonDialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(Mob_Pay_Bill.this, Mob_Login.class);
										startActivity(intent);
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										twoButtonDialog.dismiss();
									}
								});

					 }else {
						 messageTip.showMessage(rootElement.getElementsByTagName("Msg").item(0).getTextContent());
					 }
				 }
			 }
		});
	}

	//所有应用优惠方式的请求
	private void applyPreferential(String discType, String discScale, String discPlanID, String authCode) {
		DiscountRequest preferentialRequest = new DiscountRequest(discType, discScale, discPlanID, authCode);
		ServiceClient preferentialTask = new ServiceClient(preferentialRequest, appSession, requestHandler);
		preferentialTask.sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element rootElement) {
				loadBillInfo();
			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {
				setProgressState(0);
				if(!retry){
				messageTip.showMessage(rootElement.getElementsByTagName("Msg").item(0).getTextContent());
				}

			}
		});
	}

	/**
	 * Sends the whole payBill, with its settle list, TakeMoney and GiveChange, as one settlement.
	 * On success a supported printer starts fetchPrintBill; otherwise the server Msg is shown and
	 * the screen closes with RESULT_OK.
	 */
	private void submitPay() {
		SettleRequest payRequest = new SettleRequest(payBill);
		ServiceClient submitPayTask = new ServiceClient(payRequest, appSession, requestHandler);
		submitPayTask.sendRequest(this, new ResponseListener() {

			@Override
			public void onSuccess(Element rootElement) {
				if (printManager.isSupported()) {
					fetchPrintBill();
				} else { // 打印机不能使用，不打印账单，直接结束结算页面
					confirmDialog.showMessage(
							rootElement.getElementsByTagName("Msg").item(0)

									.getTextContent(),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
									Mob_Pay_Bill.this.setResult(RESULT_OK);
									finish();
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});

				}

			}

			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {
				if (!retry) {
					if (rootElement.getElementsByTagName("Msg").item(0).getTextContent().contains("先登录")) {
						twoButtonDialog.setContent(rootElement.getElementsByTagName("Msg").item(0).getTextContent(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										twoButtonDialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(Mob_Pay_Bill.this, Mob_Login.class);
										startActivity(intent);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										twoButtonDialog.dismiss();
									}
								});
					} else {
						messageTip.showMessage(rootElement.getElementsByTagName("Msg").item(0).getTextContent());
					}
				}
			}
		});
	}

	/**
	 * Sends AddSettleLockRequest via doRequest. Success and error both schedule the next poll
	 * pollIntervalMs later, so polling continues until messages are removed in onDestroy or
	 * cancelPay.
	 */
	private void pollPayStatus() {
		AddSettleLockRequest queryPayRequest = new AddSettleLockRequest();
		ServiceClient queryPayTask = new ServiceClient(queryPayRequest, appSession , requestHandler);
		queryPayTask.doRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element rootElement) { // 正确返回，反复轮询
				messageHandler.removeMessages(pollMessage);
				messageHandler.sendEmptyMessageDelayed(pollMessage,pollIntervalMs);
			}
			@Override
			public void onError(boolean retry, Element rootElement, IOException exception) {
				messageHandler.removeMessages(pollMessage);
				messageHandler.sendEmptyMessageDelayed(pollMessage,pollIntervalMs);
			}
		});
	}

	/**
	 * Builds the SDK config with the merchant number and authorizes first. Callbacks may arrive
	 * off the UI thread, so both outcomes switch to it. On success the trade starts with the
	 * frozen selectedPayMoney.
	 */
	private void startCashboxAuth() {
		printPreference = new PrintPreference();
		printPreference.setOrderTitle("星河餐饮移动支付");
		Config.config = new Config(PayConfig.config,printPreference);
		Config.config.setIboxMchtNo(appSession.getHeziMerchantNum());
		try {
			CashboxProxy.getInstance(this).initAppInfo(Config.config, new IAuthCallback() {
				@Override
				public void onAuthSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startCashboxTrade(selectedPayMoney);
						}
					});
				}
				@Override
				public void onAuthFail(ErrorMsg errorMsg) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageTip.showMessage("签到失败。" + errorMsg.getErrorMsg() + "[" + errorMsg.getErrorCode() + "]");
						}
					});
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			messageTip.showMessage("签到异常。\n错误信息:" + e.toString());
		}
	}

	/**
	 * The amount is sent in hundredths, rounded: "30.50" becomes "3050". tabId and guid both come
	 * from the current time in milliseconds. The MD5 signature covers the config, amount, tabId
	 * and reserved fields. Success posts tradeMessage so the settle list is changed on
	 * messageHandler's thread; the signed-success callback does nothing.
	 */
	private void startCashboxTrade(String payMoney) {
		try {
			String tabId = System.currentTimeMillis() + "";
			String amount = String.valueOf(Math.round(Double.valueOf(payMoney) * 100));
			String guid = System.currentTimeMillis() + "";
			String thirdOrderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			//第三方保留域
			String resv1 = "wwxxnn";
			ParcelableMap thirdReservedField = new ParcelableMap();
			thirdReservedField.put("transactionId", guid);
			thirdReservedField.put("resv", resv1);
			thirdReservedField.put("orderTime", thirdOrderTime);
			String sign = SignUtils.makeSign(Config.config,amount,tabId,null,PayConfig.signKey,thirdReservedField.getMap());
			CashboxProxy.getInstance(this).startTrading(PayType.TYPE_CARD, amount, tabId, guid,SignType.TYPE_MD5, sign, thirdReservedField, new ITradeCallback() {
				@Override
				public void onTradeSuccess(ParcelableMap parcelableMap) {
					messageHandler.sendEmptyMessage(tradeMessage);
				}

				@Override
				public void onTradeSuccessWithSign(ParcelableMap parcelableMap, ParcelableBitmap parcelableBitmap) {

				}

				@Override
				public void onTradeFail(final ErrorMsg errorMsg) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageTip.showMessage("结算失败。" + errorMsg.getErrorMsg() + "[" + errorMsg.getErrorCode() + "]");
						}
					});
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			messageTip.showMessage("结算异常。\n错误信息:" + e.toString());
		}
	}

	/**
	 * Opens the external voucher verifier for this bill and table. Its result arrives as request
	 * 9, and an unavailable app shows an unsupported-device message.
	 */
	private void startErpVerify(PayWayHolder holder) {
		try {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName("com.sankuai.poscashier",
					"com.sankuai.poscashier.verifycode.InputVerifyCodeActivity");
			intent.setComponent(componentName);
			intent.putExtra("erp_order_id", payBill.getBSID());
			intent.putExtra("erp_app_id", appId);
			intent.putExtra("erp_desk_id", appSession.getTableCode());
			startActivityForResult(intent, 9);
		} catch (Exception e) {
			messageTip.showMessage(getResources().getString(R.string.equipment_not_support_ver));
		}
	}

    /**
     * Any response to the clear call, whatever its result, starts the payment. An encoding failure
     * while building the request shows an unsupported-device message instead.
     */
    private void cleanWeipass() {
        cn.weipass.a.a.a_2.a_3 cleanCallback = new cn.weipass.a.a.a_2.a_3() {
            @Override
            public void a(String type, String result, byte[] data) {
                LogUtil.log("cleanWp onResponse", result);
                startWeipassPay();
            }

            @Override
            public void a(boolean success, String message) {
                LogUtil.log("cleanWp onFinishSubscribeService", message);
            }
        };

		try {
			WangPosPayUtil.clearAllOutOrders(weipassClient, appId, cleanCallback);
		} catch (UnsupportedEncodingException e) {
			messageTip.showMessage(getResources().getString(R.string.equipment_not_support_cashier));
		}
	}

    /**
     * Pays the current outstanding amount under billId, with this class name passed along. The
     * outcome arrives in weipassCallback, which books the frozen selectedPay* values.
     */
    private void startWeipassPay() {
        String className = this.getClass().getName();

		try {
			WangPosPayUtil.payByWangPos(weipassClient, weipassCallback, outstandingTotal, appId, className, billId);
		} catch (Exception e) {
			messageTip.showMessage(getResources().getString(R.string.equipment_not_support_cashier));
		}
	}

}
