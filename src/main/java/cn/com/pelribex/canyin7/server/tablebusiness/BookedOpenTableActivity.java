/*
 * Opens a booked table for its reservation. The table code, reservation id (RvID) and people count
 * (PeopQty) are read from the starting intent. The waiter number can be prefilled from the
 * session. Committing checks the people count and sends an AddBillRequest with the waiter,
 * follow-up person, member and reservation ids. When the server accepts, its message is shown.
 * Dismissing that message writes the table's new state into the local database, returns RESULT_OK
 * and closes the page.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class BookedOpenTableActivity extends TCSLActivity {
	
	private CommonTitleBar titleBar;
	private TextView peopleCountText;
	private EditText waitressNoInput;
	private EditText marketerNoInput;
	
	private String tableCode;
	private ConfirmDialog messageHelper;
	private SingleButtonDialog messageDialog;
	/**
	 * An empty string means no member. It is reset to empty whenever any launched activity returns
	 * without RESULT_OK.
	 */
	private String vipId = "";	// 会员编号
	private String rvId = "";
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		bindListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取返回的会员编号
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			vipId = bundle.getString("VIPID");
		}else {
			vipId = "";
		}
	}
	
	private void initViews() {
		setContentView(R.layout.activity_booked_open_table);
		titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
		peopleCountText = (TextView) findViewById(R.id.tv_people_count);
		waitressNoInput = (EditText) findViewById(R.id.et_waitress_no);
		marketerNoInput = (EditText) findViewById(R.id.et_marketer_no);	 // “跟进人”输入框
	}
	
	private void initData() {
		titleBar.setCommitVisibility(View.VISIBLE);
		Intent intent = getIntent();
		tableCode = intent.getStringExtra("TableCode");
		messageHelper = new ConfirmDialog(BookedOpenTableActivity.this);
		messageDialog = new SingleButtonDialog(BookedOpenTableActivity.this);
		// The title is the OpenTable string, a space, then the table code, for example
		// "<OpenTable> A01".
		titleBar.setTitle(getResources().getString(R.string.OpenTable) +" "+ tableCode);
		
		
		// 按配置预填服务员编号
		if ((appSession).isShowEmployee()) {
			waitressNoInput.setText((appSession).getServerCode());
		}
	
		// 预订编号
		rvId = getIntent().getStringExtra("RvID");
		peopleCountText.setText(intent.getStringExtra("PeopQty"));
	}

	private void bindListeners() {
		titleBar.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back also returns RESULT_OK, so the caller sees the same result code whether or
				// not the table was opened.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		titleBar.setCommitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* 自定义事件 */
				StatisticsAgent
				.onEvent(BookedOpenTableActivity.this,"BookedOpenTableActivity_booked_open_table");//--预订开台
				String number = peopleCountText.getText().toString();
				// Only an exactly empty label is rejected here. The count is trimmed before it is
				// parsed on the next step.
				if (number.compareTo("") == 0) {
					messageHelper.showMessage(getResources().getString(R.string.PersonCountTip));
					return;
				}
				
				int peopleCount = Integer.parseInt(peopleCountText.getText().toString().trim());
				
				submitOpenTable(
						tableCode,
						peopleCount,
						waitressNoInput.getText().toString().trim(),	// 服务员编号
						marketerNoInput.getText().toString().trim(), 	// 跟进人 
						vipId,	// 会员编号
						rvId);
			}
		});
	}
	
	public void submitOpenTable(String tableCode, int peopleCount, String waitressNo,
									String marketerNo, String vipId, String rvId ) {
		AddBillRequest serviceRequest = new AddBillRequest(tableCode, peopleCount,
				waitressNo, marketerNo, vipId, rvId, false);
		ServiceClient client = new ServiceClient(serviceRequest, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {
			
			@Override
			public void onSuccess(Element response) {
				// The success message is the first Msg element of the reply. The local update
				// waits until the user dismisses this dialog.
				String msg = response.getElementsByTagName("Msg").item(0).getTextContent();
				
				messageDialog.showMessage(msg, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
						// 转义单引号，防止拼接SQL被注入
						String code = String.valueOf(BookedOpenTableActivity.this.tableCode).replace("'", "''");
						// Sets the state flag on the local point row whose cCode equals the table
						// code.
						String sql = " UPDATE  [TCB_Point] SET   iCurrStateFlg=3 WHERE cCode='"+ code+"'";
						ArrayList<String> sqlList = new ArrayList<String>();
						sqlList.add(sql);
						appSession.getDataDb(BookedOpenTableActivity.this).executeSqlBatch(sqlList);
						
						// RESULT_OK is set only after the local batch has run, so the caller's
						// refresh sees the updated state.
						setResult(RESULT_OK);
						finish();	// 开台成功后，关闭此页面
					}
				});
			}
			
			@Override
			public void onError(boolean retry, Element response, IOException exception) {
				if (!retry) {
					String errorMessage = response.getElementsByTagName("Msg").item(0).getTextContent();
					messageHelper.showMessage(errorMessage);
				}
			}
		});
	}

}
