/*
 * Loads the waiter's audit summary from the server and shows it: a total amount plus one row per
 * payment type. The same data can be sent to a printer. onCreate runs initViews, bindListeners and
 * initData in that order. initData builds the session, print dispatcher, handler and an empty
 * DiningAuditBean whose payment list backs the adapter, then calls loadAudit. A successful
 * response replaces the shared data field and refreshes the views. printAudit builds its printout
 * from whatever that field holds when the button is pressed.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AuditRequest;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayWayPrintInfo;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.NumberAnimTextView;
import cn.com.pelribex.canyin7.views.StretchListView;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;

public class AuditActivity extends TCSLActivity {
	
	private CommonTitleBar titleBar;
	private NumberAnimTextView accountView;
	private StretchListView billList;
	private StretchListView crmBillList;
	private TextView countMoneyText;
	private TextView countNumberText;
	private Button printButton;
	
	private AuditPaymentAdapter adapter;
	/**
	 * Starts as an empty bean so the adapter and printAudit have something to read before the
	 * response arrives. Each successful load replaces it whole rather than updating it.
	 */
	private DiningAuditBean data;
	private Handler handler;
	private ConfirmDialog messageHelper;
	private AppSession appSession;
	private PrintDispatcher printer;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		setContentView(R.layout.activity_audit);
		titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
		accountView = (NumberAnimTextView) findViewById(R.id.nat_account);
		billList = (StretchListView) findViewById(R.id.slv_dining_bill);
		countMoneyText = (TextView) findViewById(R.id.crm_count_money);
		countNumberText = (TextView) findViewById(R.id.crm_count_number);
		crmBillList = (StretchListView) findViewById(R.id.slv_crm_bill);
		printButton = (Button) findViewById(R.id.btn_print_audit);
		messageHelper = new ConfirmDialog(this);
	}
	
	private void bindListeners() {
		titleBar.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		printButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns early when the guard reports a repeated call within the 2000 window, so
				// a quick double tap does not send a second print job.
				if (RepeatCallGuard.isRepeatedCall(2000)) {
					return;
				}
				StatisticsAgent.onEvent(AuditActivity.this,"AuditActivity_print_audit");
				printAudit();
			}
		});
	}

	private void initData() {
		titleBar.setTitle(getResources().getString(R.string.audit));
		titleBar.stopMarquee();
		accountView.setPrefixString("￥");
		
		appSession = new AppSession(this);
		printer = new PrintDispatcher(this);
		
		// Created in onCreate, so it is bound to the UI thread's looper and is handed to
		// ServiceClient with each request.
		handler = new Handler();
		data = new DiningAuditBean();
		
		// Built on the empty bean's list; loadAudit later swaps in the parsed list through
		// setPayments.
		adapter = new AuditPaymentAdapter(this, data.getPayments());
		billList.setAdapter(adapter);
		
		loadAudit();
	}
	
	private void loadAudit() {
		AuditRequest auditRequest = new AuditRequest();
		ServiceClient client = new ServiceClient(auditRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			
			@Override
			public void onSuccess(Element response) {
				DiningAuditBean newData = ResultParser.parseResponse(response);
				// The field is replaced before refreshView because refreshView reads the total
				// from data, not from the adapter.
				data = newData;
				adapter.setPayments(newData.getPayments());
				refreshView();
			}
			
			@Override
			public void onError(boolean retry, Element response, IOException exception) {
				// When retry is true nothing is shown. Otherwise the text of the first Msg element
				// in the server reply is shown in a dialog.
				if (!retry) {
					String errorMessage = response.getElementsByTagName("Msg").item(0).getTextContent();
					messageHelper.showMessage(errorMessage);
				}
			}
		});
	}
	
	private void refreshView() {
		accountView.setNumberString(data.getTotalAmount());
		adapter.notifyDataSetChanged();
	}
	
	private void printAudit() {
		AuditPrintBean bean = new AuditPrintBean();
		ArrayList<PayWayPrintInfo> list = new ArrayList<PayWayPrintInfo>();
		bean.setHead(getResources().getString(R.string.audit));
		ArrayList<String> topInfo = new ArrayList<String>();
		topInfo.add(getResources().getString(R.string.login_time_colon) + data.getOpenTime());
		topInfo.add(getResources().getString(R.string.servent_name_colon) + data.getWaitressName());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// The print time comes from the device clock at the moment of printing, not from the
		// server.
		topInfo.add(getResources().getString(R.string.printing_time_colon) + format.format(new Date()));
		bean.setTopInfo(topInfo);
		ArrayList<String> bottomInfo = new ArrayList<String>();
		// The total is copied as the bean returns it, so the printed total matches the amount
		// shown on screen.
		bottomInfo.add(getResources().getString(R.string.total_colon) + data.getTotalAmount());
		bean.setBottomInfo(bottomInfo);
		
		/* 添加支付方式名称+金额 */
		for (PaymentTypeBean item : data.getPayments()) {
			list.add(new PayWayPrintInfo(item.getName(), item.getAmount()));
		}
		bean.setPayWayInfos(list);
		
		// Each print outcome shows its own message: the printer's error text, a finished notice,
		// or a not-supported notice on cancel.
		printer.printAudit(bean,new PrintCallback(){

			@Override
			public void onError(BasePrinter printer, String message) {
				messageHelper.showMessage(message);
			}

			@Override
			public void onSuccess() {
				/* 打印成功 */
				messageHelper.showMessage(getResources().getString(R.string.print_finish));
			}

			@Override
			public void onCancel() {
				messageHelper.showMessage(getResources().getString(R.string.print_not_support));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dispatcher gets the first look at every activity result. When it reports a result as
		// handled, the superclass never sees it.
		if (printer.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
