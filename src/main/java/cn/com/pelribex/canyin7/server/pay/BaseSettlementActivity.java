/*
 * Runs the checkout screen for one bill against the server, keeping the bill in the static payBill
 * and the card query XML in resultXml. onCreate builds the dialogs, calls the subclass hooks and
 * fetches CRM settings, which are stored in the session as JSON. A card swipe goes through a card
 * query, an optional password check and a bind request; the results are then copied into payBill
 * and the card is saved for the bill. Most successful discount, card and fixed-discount requests
 * end in loadBill, which re-parses the bill, feeds the fragments and restarts a settle-lock
 * heartbeat. When a request fails with retry false, the server's Msg is shown, and on several
 * paths the screen closes.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.AddSettleLockRequest;
import cn.com.pelribex.canyin7.request.CrmCardRequest;
import cn.com.pelribex.canyin7.request.CrmDiscountRequest;
import cn.com.pelribex.canyin7.request.CrmLoginParams;
import cn.com.pelribex.canyin7.request.DiscountRequest;
import cn.com.pelribex.canyin7.request.FixDiscOpRequest;
import cn.com.pelribex.canyin7.request.QuerySettItemRequest;
import cn.com.pelribex.canyin7.request.RemoveSettleLockRequest;
import cn.com.pelribex.canyin7.request.VerifyPassRequest;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.bean.crm7.ConsumeBean;
import cn.com.pelribex.canyin7.crm.util.CrmLogger;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;
import cn.com.pelribex.canyin7.server.pay.bean.VipCardBean;
import cn.com.pelribex.canyin7.server.pay.crm.CrmCallback;
import cn.com.pelribex.canyin7.server.pay.crm.CrmConfig;
import cn.com.pelribex.canyin7.server.pay.crm.Crm7Fragment;
import cn.com.pelribex.canyin7.server.pay.listener.BillListener;
import cn.com.pelribex.canyin7.server.pay.listener.PayCallback;
import cn.com.pelribex.canyin7.server.pay.listener.PayResultListener;
import cn.com.pelribex.canyin7.server.pay.query.BillXmlParser;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.VipCardDao;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base for settlement screens. onCreate calls getLayoutId, then initViews, bindListeners
 * and initData in that order, so views exist before listeners and data. Subclasses also supply
 * refreshViews, which redraws from payBill, and hasPreferentialBill, which loadBill calls after
 * every parse.
 */
public abstract class BaseSettlementActivity extends TCSLActivity implements
		PayCallback, PayResultListener, BillListener, CrmCallback {
	public abstract int getLayoutId();

	public abstract void initViews();

	public abstract void initData();

	public abstract void bindListeners();

	/**
	 * Read only when showPreferential first builds preferentialFragment; it goes into that
	 * fragment's bundle under "projectlists".
	 */
	public ArrayList<ProjectInfo> projectList;

	protected Handler handler = new Handler();
	/**
	 * Message 1000 drives the settle-lock heartbeat. loadBill sends it at once, and
	 * refreshSettleLock re-sends it after heartbeatDelay. onDestroy and a successful
	 * removeSettleLock drop it.
	 */
	protected Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					// 刷新计时
					refreshSettleLock();
					break;
			}
		}
	};
	protected abstract void refreshViews();

	/**
	 * Static, so it outlives the activity instance. It holds the card query XML as a string and is
	 * reset to "" when a card is unbound or cleared.
	 */
	public static String resultXml;
	/**
	 * Static and read without null checks by nearly every method here, so it must hold the current
	 * bill before any card, discount or bill request is made.
	 */
	public static PayBill payBill;
	protected ConfirmDialog2 confirmDialog2;
	protected ConfirmDialog confirmDialog;
	protected SingleButtonDialog singleButtonDialog;

	protected PreferentialFragment preferentialFragment;
	protected CheckVipFragment checkVipFragment;
	protected Crm7Fragment crm7Fragment;

	/**
	 * Heartbeat interval in milliseconds: 60 * 1000 = 60000, one lock refresh per minute.
	 */
	private long heartbeatDelay = 60 * 1000; // 60s
	protected String packageName = "";
	protected String timestamp = "";
	/**
	 * Makes the saved-card cleanup in loadBill run at most once. It is set by a card swipe in
	 * onPayResult or by the first qualifying loadBill.
	 */
	boolean vipChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		confirmDialog2 = new ConfirmDialog2(this);
		singleButtonDialog = new SingleButtonDialog(this);
		confirmDialog = new ConfirmDialog(this);
		try {
			// If the lookup throws, the exception is printed and packageName stays "".
			packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A 14-digit local-time string, fixed once at creation and not refreshed afterwards.
		timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
				System.currentTimeMillis()));

		initViews();
		bindListeners();
		initData();

		// 获取CRM配置
		loadCrmConfig();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending heartbeat message so no lock refresh fires after the activity is gone.
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Asks the server for CRM settings. Success is handed to handleCrmConfig; a non-retry error
	 * shows the server Msg.
	 */
	private void loadCrmConfig() {
		CrmLoginParams crmConfigRequest = new CrmLoginParams();
		ServiceClient client = new ServiceClient(crmConfigRequest,appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				handleCrmConfig(xml);
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				// The server Msg is shown only when retry is false. The response must then
				// contain Msg, or this throws.
				if (!retry) {
					Node msgNode = base.getElementsByTagName("Msg").item(0);
					String msg = msgNode.getTextContent();
					confirmDialog.showMessage(msg);
				}
			}
		});
	}

	/**
	 * A CRMType of "1", or no CRMType tag at all, saves the settings. Any other value, for example
	 * "0", stores "" as the CRM7 setting.
	 */
	private void handleCrmConfig(Element xml) {
		Node typeElem = xml.getElementsByTagName("CRMType").item(0);
		if (typeElem != null) {
			String type = typeElem.getTextContent();
			if ("1".equals(type)) {
				saveCrmConfig(xml);
			} else {

				appSession.setCrm7Setting("");
			}
		} else {
			saveCrmConfig(xml);
		}

	}
	/**
	 * Each of the five tags must be present, or item(0) returns null and getTextContent throws.
	 * The base URL is the Url value with "/crm7tocy7api/" appended, and the config is stored as
	 * Gson JSON in the session.
	 */
	private void saveCrmConfig(Element xml){
		String appId = xml.getElementsByTagName("AppId").item(0).getTextContent();
		String companyId = xml.getElementsByTagName("CompanyId").item(0).getTextContent();
		String shopId = xml.getElementsByTagName("ShopId").item(0).getTextContent();
		String terminalCode = xml.getElementsByTagName("TerminalCode").item(0).getTextContent();
		String url = xml.getElementsByTagName("Url").item(0).getTextContent();

		// 创建CrmConfig对象并存储到config中
		CrmConfig crmConfig = new CrmConfig();
		crmConfig.setAppId(appId);
		crmConfig.setCompanyId(companyId);
		crmConfig.setShopId(shopId);
		crmConfig.setTerminalCode(terminalCode);
		crmConfig.setBaseUrl(url + "/crm7tocy7api/");

		Gson gson = new Gson();
		String configGs = gson.toJson(crmConfig);
		appSession.setCrm7Setting(configGs);
	}

	@Override
	public void closeVipFragment() {
		// Both crm7Fragment and checkVipFragment are added under the tag "vipFragment", so this
		// removes whichever is attached. The two references are cleared only when a fragment was
		// found.
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		Fragment fragment = fragManager.findFragmentByTag("vipFragment");
		if (fragment != null) {
			transaction.remove(fragment);
			transaction.commit();
			checkVipFragment = null;
			crm7Fragment = null;
		}
	}

	@Override
	public void onPayResult(String cardNO) {
		// Set before the query so that the next loadBill skips releasing a card saved for this
		// bill.
		vipChecked = true;
		queryCrmCard(cardNO);
	}

	protected void queryCrmCard(final String cardNO) {
		// Sends the swiped card number with the bill's current last total.
		CrmCardRequest crmCardRequest = new CrmCardRequest(cardNO, payBill.getLastTotal());
		ServiceClient client = new ServiceClient(crmCardRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				handleCardQueryResponse(xml);
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName("Msg").item(0);
					String msg = msgNode.getTextContent();
					confirmDialog.showMessage(msg);
				}
			}
		});
	}

	private void handleCardQueryResponse(final Element xml) {
		boolean hasPassword = false;
		// A RetType of "1" keeps the XML, updates a visible card fragment and reloads the bill
		// without a bind request. Any other value leads to a password prompt or a bind.
		String retType = xml.getElementsByTagName("RetType").item(0).getTextContent();
		if ("1".equals(retType)) {
			resultXml = XmlUtils.elementToString(xml);
			if (checkVipFragment != null && checkVipFragment.isVisible()) {
				checkVipFragment.setXml(resultXml);
			}
			loadBill();
		} else {
			// 需验证密码
			try {
				// A missing HasPasswdStatu tag throws here; the exception is caught and leaves
				// hasPassword false, so the card is bound with an empty password.
				String hasPasswdStatu = xml.getElementsByTagName("HasPasswdStatu").item(0).getTextContent();
				hasPassword = "1".equals(hasPasswdStatu);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hasPassword) {
				final String cardNO = xml.getElementsByTagName("CardNO").item(0).getTextContent();
				promptPassword(cardNO, xml);
			} else {
				bindVipCard(xml, "");
			}
		}
	}

	/**
	 * Checks the entered password. On success the card is bound using the original card query XML
	 * and that password.
	 */
	private void verifyCardPassword(final String cardNO, final String password, final Element xml) {
		VerifyPassRequest verifyPassRequest = new VerifyPassRequest(cardNO,
			password);
		ServiceClient client = new ServiceClient(verifyPassRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				bindVipCard(xml, password);
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					String errorCode = base.getElementsByTagName(
							"ErrorCode").item(0).getTextContent();
					// Any ErrorCode except "-100" reopens the password dialog, so retries are not
					// limited. "-100" shows the Msg, and clicking it closes the screen.
					if (!"-100".equals(errorCode)) {
						promptPassword(cardNO, xml);
					} else {
						Node msgNode = base.getElementsByTagName(
								"Msg").item(0);
						String msg = msgNode.getTextContent();
						singleButtonDialog.showMessage(msg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										singleButtonDialog.dismiss();
										finish();
									}
								});
					}
				}
			}
		});
	}

	/**
	 * Binds the card with flag "1", the bill total and the member price; unbindCard and
	 * clearCardInfo send "0" in that position. CardNO, CardKindID and MemPrice must all be present
	 * in the card XML.
	 */
	protected void bindVipCard(final Element xml, final String pwd) {
		String cardNO = xml.getElementsByTagName("CardNO").item(0).getTextContent();
		String cardKindID = xml.getElementsByTagName("CardKindID").item(0).getTextContent();
		String memPrice = xml.getElementsByTagName("MemPrice").item(0).getTextContent();
		CrmDiscountRequest discountRequest = new CrmDiscountRequest(cardNO, cardKindID, "1",
				payBill.getLastTotal(), memPrice);
		ServiceClient client = new ServiceClient(discountRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				// resultXml comes from the card query XML, not from this response. fillCardInfo
				// must run before insertCard, which reads the card number and kind ID from
				// payBill.
				resultXml = XmlUtils.elementToString(xml);
				fillCardInfo(xml, pwd);
				VipCardDao.insertCard(BaseSettlementActivity.this, payBill.getBSID(),
						payBill.getCardNO(), payBill.getCRMCardKindID());

				// refresh views
				refreshViews();

				if (checkVipFragment != null && checkVipFragment.isVisible()) {
					checkVipFragment.setXml(resultXml);
				}

				// After the bind, loadBill fetches the bill again so the member discount applies.
				loadBill(); // 刷新会员优惠
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					singleButtonDialog.showMessage(msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleButtonDialog.dismiss();
									finish();
								}
							});
				}
			}
		});
	}

	/**
	 * Creates a new dialog on every call, including after a rejected password, under the tag
	 * "PasswordDialog".
	 */
	private void promptPassword(final String cardNO, final Element xml) {
		PasswordDialog passwordDialog = new PasswordDialog();
		passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {
			@Override
			public void onPasswordEntered(String password, DialogFragment dialog) {
				verifyCardPassword(cardNO, password, xml);
			}
		});
		passwordDialog.show(getSupportFragmentManager(), "PasswordDialog");
	}

	/**
	 * Copies the card XML into payBill. CardNO, MemPrice and CardKindID are required. CRMVersion
	 * and Mobile are optional, because their exceptions are caught, and CardType is skipped when
	 * absent. Setting CRMMember to "1" is what makes isPreferentialLocked true.
	 */
	protected void fillCardInfo(final Element xml, String password) {
		String cardNO = xml.getElementsByTagName("CardNO").item(0).getTextContent();
		payBill.setCardNO(cardNO);
		String memPrice = xml.getElementsByTagName("MemPrice").item(0).getTextContent();
		payBill.setCardMemberPri(memPrice);
		String cardKindID = xml.getElementsByTagName("CardKindID").item(0).getTextContent();
		payBill.setCRMCardKindID(cardKindID);
		payBill.setCRMMember("1");
		try {
			payBill.setCRMVersion(xml.getElementsByTagName("CRMVersion").item(0).getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		payBill.setCardPwd(password);

		Node cardTypeNode = xml.getElementsByTagName("CardType").item(0);
		if (cardTypeNode != null) {
			String cardType = cardTypeNode.getTextContent();
			payBill.setCardType(cardType);
		}

		// CardKindName, MemberName and MemberId are read only when the server version is above 0,
		// and then they must be present.
		if (appSession.getServerVersion() > 0) {
			payBill.setCardKindName(xml.getElementsByTagName("CardKindName").item(0).getTextContent());
			payBill.setMemberName(xml.getElementsByTagName("MemberName").item(0).getTextContent());
			payBill.setMemberId(xml.getElementsByTagName("MemberId").item(0).getTextContent());
		}
		try {
			String mobile = xml.getElementsByTagName("Mobile").item(0).getTextContent();
			payBill.setMobile(mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by loadBill after parsing and before preferentialFragment is read, so a subclass can
	 * create or adjust that fragment here.
	 */
	protected abstract void hasPreferentialBill();

	/**
	 * Central reload. It fetches the settlement items, re-parses payBill, updates the fragments
	 * and restarts the heartbeat. Errors show the Msg and close the screen on click.
	 */
	protected void loadBill() {
		QuerySettItemRequest querySettItemRequest = new QuerySettItemRequest();
		ServiceClient client = new ServiceClient(querySettItemRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				BillXmlParser.parseBill(xml, payBill);
				// 非空校验
				if (payBill.getItems().size() == 0) {
					// A bill with no items shows this message and closes the screen. The return
					// also skips the heartbeat, so no lock refresh starts for it.
					singleButtonDialog.showMessage("没有可结算的品项。",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleButtonDialog.dismiss();
									finish();
								}
							});
					return;
				}
				hasPreferentialBill();
				if (preferentialFragment != null) {
					preferentialFragment.setDiscPlanId(payBill.getDiscPlanID());
					preferentialFragment.setDiscScale(payBill.getDiscScale());
					preferentialFragment.setDisCount(payBill.getFixDisc());
					preferentialFragment.setBillAmount(Float.valueOf(payBill.getLastTotal()));
				}
				if (checkVipFragment != null) {
					checkVipFragment.setPayAmount(Float.valueOf(payBill.getLastTotal()));
				}

				// heartbeat
				timeoutHandler.removeMessages(1000);
				// Removing before sending keeps one heartbeat chain. Each reload refreshes the
				// lock immediately and restarts the 60-second cycle.
				timeoutHandler.sendEmptyMessage(1000);

				// Runs on the first reload only when no card was swiped and the CRM type is "0". A
				// card saved for this bill's BSID by an earlier session is then released through
				// clearCardInfo.
				if (vipChecked == false && appSession.getCrmType().equals("0")) {
					vipChecked = true;
					// clear the card saved for this bill
					VipCardBean savedCard = VipCardDao.queryCard(BaseSettlementActivity.this,
							payBill.getBSID());
					Log.d("BaseSettlementActivity", "vipCardNo:" + savedCard);
					if (savedCard != null) {
						clearCardInfo(savedCard.getCardNo(), savedCard.getCardKindId());
					}
				}
				// update the bill in the crm7 fragment
				boolean crm7FragmentVisible = false;
				if (crm7Fragment != null && crm7Fragment.isVisible()){
					crm7FragmentVisible = true;
				}
				CrmLogger.logCrm(BaseSettlementActivity.this,"BaseSettlementActivity","crm7FragmentVisible:" + crm7FragmentVisible);
				// Only a visible crm7Fragment receives the re-parsed bill; a hidden or absent one
				// is left as it is.
				if (crm7FragmentVisible){
					crm7Fragment.updateBill(payBill);
				}
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					singleButtonDialog.showMessage(msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleButtonDialog.dismiss();
									finish();
								}
							});
				}
			}
		});
	}

	/**
	 * Keeps the server-side settle lock alive. Success schedules the next refresh heartbeatDelay
	 * later.
	 */
	private void refreshSettleLock() {
		AddSettleLockRequest addSettleLockRequest = new AddSettleLockRequest();
		ServiceClient client = new ServiceClient(addSettleLockRequest, appSession, handler);
		client.doRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				timeoutHandler.removeMessages(1000);
				timeoutHandler.sendEmptyMessageDelayed(1000, heartbeatDelay);
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				// A server error stops the heartbeat and the screen closes when the dialog is
				// clicked. A retry failure keeps retrying at the same interval.
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					singleButtonDialog.showMessage(msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
				} else {
					timeoutHandler.removeMessages(1000);
					timeoutHandler.sendEmptyMessageDelayed(1000, heartbeatDelay);
				}
			}
		});
	}

	@Override
	public void onCancelCard() {
		unbindCard(false);
	}

	/**
	 * Unbinds the current card with flag "0" and payBill's card data. On success it clears the CRM
	 * fields and the saved card, then either reloads the bill or, when exit is true, releases the
	 * lock and closes.
	 */
	protected void unbindCard(final boolean exit) {
		CrmDiscountRequest discountRequest = new CrmDiscountRequest(payBill.getCardNO(),
				payBill.getCRMCardKindID(), "0", payBill.getLastTotal(),
				payBill.getCardMemberPri());
		ServiceClient client = new ServiceClient(discountRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				if (checkVipFragment != null && checkVipFragment.isVisible()) {
					checkVipFragment.clearCardFragment();
				}
				resultXml = "";
				payBill.recycleCRM();
				VipCardDao.deleteCard(BaseSettlementActivity.this, payBill.getBSID());
				if (!exit) {
					refreshViews();
					loadBill();
				} else {
					removeSettleLock();
				}
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				// While exiting, any error still releases the lock, so a failed unbind does not
				// keep the screen open. Outside exit, only a non-retry error is reported.
				if (exit) {
					removeSettleLock();
				} else if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					confirmDialog.showMessage(msg);
				}
			}
		});
	}

	/**
	 * Releases a card saved from an earlier session, sending "0" for both amounts. Unlike
	 * unbindCard, it also clears the pay-way list and always reloads the bill.
	 */
	private void clearCardInfo(String cardNO, String cardKindId) {
		CrmDiscountRequest discountRequest = new CrmDiscountRequest(cardNO, cardKindId, "0", "0",
				"0");
		ServiceClient client = new ServiceClient(discountRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				if (checkVipFragment != null && checkVipFragment.isVisible()) {
					checkVipFragment.clearCardFragment();
				}
				resultXml = "";
				payBill.recycleCRM();
				payBill.recylePayWayList();
				VipCardDao.deleteCard(BaseSettlementActivity.this, payBill.getBSID());
				// refresh views
				refreshViews();
				loadBill(); // 刷新会员优惠
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					confirmDialog.showMessage(msg);
				}
			}
		});
	}

	@Override
	public void onPayment(String discType, String discScale, String discPlanId, String authNo) {
		if (isPreferentialLocked()) {
			confirmDialog.showMessage(getResources().getString(R.string.preferential_not_change));
		} else if(hasFixDiscount()) {
			confirmDialog.showMessage(getResources().getString(R.string.please_cancel_quota));
		} else {
			DiscountRequest discountRequest = new DiscountRequest(discType, discScale, discPlanId,
					authNo);
			ServiceClient client = new ServiceClient(discountRequest,appSession, handler);
			client.sendRequest(this, new ServiceClient.ResponseListener() {
				@Override
				public void onSuccess(Element xml) {
					loadBill();
				}

				@Override
				public void onError(
						boolean retry,
						Element base,
						IOException e) {
					if (!retry) {
						Node msgNode = base.getElementsByTagName(
								"Msg").item(0);
						String msg = msgNode.getTextContent();
						confirmDialog.showMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * True once fillCardInfo has set CRMMember to "1", or once onConsumeResult has stored CRM7
	 * consume data.
	 */
	protected boolean isPreferentialLocked() {
		return payBill.getCRMMember().equals("1") || payBill.getCrmInfo() != null;
	}

	protected boolean hasFixDiscount() {
		// Exact float comparison: a fixed discount of 0.0 counts as none, and any other value, for
		// example 5.0, blocks onPayment.
		return payBill.getFixDisc().floatValue() != 0;
	}

	@Override
	public void onRefresh() {
		if (preferentialFragment != null && preferentialFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().hide(preferentialFragment).commit();
		}
	}

	@Override
	public void onQueryResult(String fixDisc, String authNo) {
		if (isPreferentialLocked()) {
			confirmDialog.showMessage(getResources().getString(R.string.preferential_not_change));
		} else {
			FixDiscOpRequest fixDiscountRequest = new FixDiscOpRequest(
					fixDisc, authNo);
			ServiceClient client = new ServiceClient(fixDiscountRequest,appSession, handler);
			client.sendRequest(this, new ServiceClient.ResponseListener() {
				@Override
				public void onSuccess(Element xml) {
					loadBill();
				}

				@Override
				public void onError(
						boolean retry,
						Element base,
						IOException e) {
					if (!retry) {
						Node msgNode = base.getElementsByTagName(
								"Msg").item(0);
						String msg = msgNode.getTextContent();
						confirmDialog.showMessage(msg);
					}
				}
			});
		}
	}

	protected void showVipFragment() {
		// With a server version above 10 and a non-null CRM7 setting, a new Crm7Fragment is
		// created and added on every call. Otherwise checkVipFragment is reused, and resultXml
		// goes into its bundle only when it is first created.
		if (appSession.getServerVersion() > 10 && appSession.getCrm7Setting() != null) {
			crm7Fragment = Crm7Fragment.newInstance(payBill.getCardNO());
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragManager.beginTransaction();
			transaction.add(R.id.fl_parent, crm7Fragment, "vipFragment");
			transaction.commit();
		} else {
			if (checkVipFragment == null) {
				Bundle bundle = new Bundle();
				bundle.putString("xml", resultXml);
				checkVipFragment = CheckVipFragment.newInstance(bundle);
			}
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragManager.beginTransaction();

			if (!checkVipFragment.isAdded()) {
				transaction.add(R.id.fl_parent, checkVipFragment, "vipFragment");
			} else {
				transaction.show(checkVipFragment);
			}
			transaction.commit();
		}
	}


	/**
	 * Logs a statistics event, then shows the discount fragment. The bundle values are taken only
	 * when the fragment is first built; loadBill later updates them through setters.
	 */
	public void showPreferential() {
		StatisticsAgent.onEvent(this, "basesettlementactivity_preferential");
		if (preferentialFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putString("discPlanID", payBill.getDiscPlanID());
			bundle.putParcelableArrayList("projectlists", projectList);
			bundle.putString("discScale",payBill.getDiscScale());
			bundle.putFloat("disCount",payBill.getFixDisc());
			bundle.putFloat("maxDisCount",payBill.getMaxFixDisc());
			bundle.putFloat("mMax",Float.valueOf(payBill.getLastTotal()));
			preferentialFragment = PreferentialFragment.newInstance(bundle);
		}
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();

		if (!preferentialFragment.isAdded()) {
			transaction.add(R.id.fl_parent, preferentialFragment, "preferentialFragment");
		} else {
			transaction.show(preferentialFragment);
		}
		transaction.commit();
	}


	/**
	 * Releases the settle lock. Only on success does it stop the heartbeat and close the screen;
	 * an error leaves the screen open and shows the Msg.
	 */
	protected void removeSettleLock() {
		RemoveSettleLockRequest removeSettleLockRequest = new RemoveSettleLockRequest();
		ServiceClient client = new ServiceClient(removeSettleLockRequest,appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				timeoutHandler.removeCallbacksAndMessages(null);
				finish();
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					confirmDialog.showMessage(msg);
				}
			}
		});
	}

	@Override
	public void calculatePrice(String cardNO, final String cardKindId) {
		CrmDiscountRequest discountRequest = new CrmDiscountRequest(cardNO, cardKindId,
				"1", payBill.getLastTotal(), "1");
		ServiceClient client = new ServiceClient(discountRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xml) {
				payBill.setCRMCardKindID(cardKindId);
				NodeList hasReductionList = xml.getElementsByTagName("HasReduction");
				if (hasReductionList.getLength() > 0) {
					String hasReduction = xml.getElementsByTagName("HasReduction").item(0).getTextContent();
					payBill.setHasReduction("1".equals(hasReduction));
				}
				loadBill(); // 刷新会员优惠
			}

			@Override
			public void onError(
					boolean retry,
					Element base,
					IOException e) {
				if (!retry) {
					Node msgNode = base.getElementsByTagName(
							"Msg").item(0);
					String msg = msgNode.getTextContent();
					singleButtonDialog.showMessage(msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleButtonDialog.dismiss();
									finish();
								}
							});
				}
			}
		});
	}

	@Override
	public void onConsumeResult(ConsumeBean consumeBean) {
		if (consumeBean != null) {
			CrmLogger.logCanyin(this,"onCardUse", consumeBean.toString());
			String cardNO = consumeBean.getCardNo();
			payBill.setCardNO(cardNO);
			payBill.setCrmInfo(consumeBean); // 设置会员数据

			// refresh views
			refreshViews();
		} else {
			payBill.setCrmInfo(null); // 清空会员数据
			if (!TextUtils.isEmpty(payBill.getCardNO())) {
				unbindCard(false);
			}
		}

		if (crm7Fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(crm7Fragment).commit();
			crm7Fragment = null;
		}
	}
}
