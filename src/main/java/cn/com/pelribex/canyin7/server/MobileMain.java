/*
 * Runs the staff login screen: it shows the device code and app version, checks the server's
 * archive version in the background, and logs in through ServiceClient. onCreate sets things up in
 * a fixed order: views first, then data (which fills the user name field), then listeners. A check
 * is queued as message 2 on checkHandler; each check queues the next one 20 seconds later until
 * onStop or onDestroy removes it. newVersion is written by the check callback and read by the
 * login button to decide whether to offer an archive update first. A successful login copies reply
 * fields into appSession, opens one of two home screens and rebuilds the DragDataManager menu
 * list.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.crash.CrashService;
import cn.com.pelribex.canyin7.dragrid.DatabaseHelper;
import cn.com.pelribex.canyin7.dragrid.DragDataManager;
import cn.com.pelribex.canyin7.dragrid.DragItem;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.base.PrintManager2;
import cn.com.pelribex.canyin7.request.LoginRequest;
import cn.com.pelribex.canyin7.server.setting.Mob_Setting_System;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.service.DelLogIntentService;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.SoundPlayer;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;
import cn.weipass.a.a.b.e;
import cn.weipass.a.a.j;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 主界面代码
 */
public class MobileMain extends TCSLActivity {
	private EditText userNameEdit, passWordEdit;
	private Button btnClrUserName,btnClrPw;
	private TextView tvInfo,tvDemo,tvSetting,tvUpdateDb;
	private LinearLayout llDemoLogin;
	private Button btnHomeTable,btnXHome, btnLogin;
	/**
	 * Starts false in initData and becomes true only when a repeated back press finishes the
	 * activity.
	 */
	public Boolean is_finish;
	/**
	 * Static, so every instance shares it; each onCreate assigns it again through initData.
	 */
	private static SharedPreferences settingsPrefs;
	private SoundPlayer soundPlayer;
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds, so 20000 is 20 seconds. Both the success and the failure paths of
	 * checkVersion use it, so polling keeps going after network errors.
	 */
	private int delayConnectToServerTime = 20000;
	private ConfirmDialog commonDialog;
	private ConfirmDialog2 suspensionDialog;
	/**
	 * Stays empty until a check reads a non-empty version attribute, and an empty value makes the
	 * login button skip the update prompt.
	 */
	private String newVersion = "";
	private InputMethodManager mInputMethodManager;
	private Vibrator vibrator;
	
	//显示主界面信息
	private void showMobileMainInfo(){
		// An empty device code gets red text and the no_empower string in place of the device
		// number.
		if (appSession.getDevCode().equals("")) {
			tvInfo.setTextColor(getResources().getColor(R.color.red));
			tvInfo.setText(getResources().getString(R.string.no_empower) + "    "
					+ getResources().getString(R.string.Version) + appSession.getAppVersionName());
		} else {
			tvInfo.setTextColor(getResources().getColor(R.color.gray_7a));
			tvInfo.setText(getResources().getString(R.string.DeviceNumber) + appSession.getDevCode()
					+ "    " + getResources().getString(R.string.Version) + appSession.getAppVersionName());
		}
		if (appSession.isDemoMode()) {
			tvDemo.setTextColor(getResources().getColor(R.color.red));
			tvDemo.setText(getResources().getString(R.string.MobDemoMode));
		} else {
			tvDemo.setText("");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the openActivityForResult call in the settings listener, and
		// resultCode is ignored, so the info line refreshes however settings was closed.
		switch (requestCode) {
		case 1: //从系统设置返回，刷新主界面信息
			showMobileMainInfo();
			break;
		default:
			break;
		}
	}
	
	//登陆按钮功能代码
	public void login(){
		LoginRequest loginRequest = new LoginRequest(
				userNameEdit.getText().toString().trim(),
				passWordEdit.getText().toString().trim());
		new ServiceClient(loginRequest, appSession, handler).sendRequest(
				this, new ServiceClient.ResponseListener() {
					@Override
					public void onSuccess(Element dataRoot) {
						// 保存一些登录信息下次不用登录
						appSession.setDevCode(dataRoot.getElementsByTagName("DevCode").item(0).getTextContent());
						appSession.setServerCode(userNameEdit.getText().toString().trim());
						passWordEdit.setText("");
						// 保存档案真正的版本号
						Node nodeVer = dataRoot.getElementsByTagName("Versions").item(0);
						if (nodeVer != null) {
							String strVersion = nodeVer.getTextContent();
							String strVersion_3 = strVersion.substring(0,strVersion.lastIndexOf("."));
							appSession.setVersion(strVersion_3);
						} else {
							appSession.setVersion("1.1.45");
						}

						// In demo mode RunMode is not read, so the value set by btnHomeTable or
						// btnXHome before login() still picks the screen below.
						if (!appSession.isDemoMode()) {
							// 后台运行模式
							Node nodeRun = dataRoot.getElementsByTagName(
									"RunMode").item(0);
							if (nodeRun != null) {
								// 判断后台是否还有这个选项
								String strRun = nodeRun.getTextContent();
								appSession.setRunMode(strRun);
							} else {
								appSession.setRunMode("0");
							}
							// 保存PointID
							Node nodePointId = dataRoot.getElementsByTagName("PointID").item(0);
							if (nodePointId != null) {
								String strPointId = nodePointId.getTextContent();
								appSession.setTableCode(strPointId);
							}
						}

						// 版本号
						Node nodeVersion = dataRoot.getElementsByTagName("VersionToIPOS").item(0);
						if (nodeVersion != null) {
							// Integer.valueOf throws on non-numeric text; a missing tag stores 0,
							// which puts initDragItems into its below-10 branch.
							int remoteVersionToIPOS = Integer.valueOf(nodeVersion.getTextContent());
							appSession.setServerVersion(remoteVersionToIPOS);
						} else {
							//没有查到这个版本号
							appSession.setServerVersion(0);
						}

						//IP地址
						Node nodeHttpUrl = dataRoot.getElementsByTagName("HttpUrl").item(0);
						if (nodeHttpUrl != null) {
							String strUrlIP = nodeHttpUrl.getTextContent();
							appSession.setSocketUrl(strUrlIP);
						}
						
						//是否点菜限量小于0不允许    1:表示不允许   0：表示允许
						Node nodeCountLessThanZero = dataRoot.getElementsByTagName("IsLimitCountLessThanZero").item(0);
						// Only "1" forbids counts below zero; any other text allows them, and a
						// missing tag keeps the earlier setting.
						if (nodeCountLessThanZero != null){
							if ("1".equals(nodeCountLessThanZero.getTextContent())){
								appSession.setCountCanLessThanZero(false);
							}else{
								appSession.setCountCanLessThanZero(true);
							}
						}
						
						//是否允许点过菜后，改价。    1:表示允许  0：表示不允许
						Node nodeAllowPrice = dataRoot.getElementsByTagName("AllowPrice").item(0);
						if (nodeAllowPrice != null) {
							String strAllowPrice = nodeAllowPrice.getTextContent();
							appSession.setAllowPrice(strAllowPrice);
						}

						// 跳转
						if (appSession.getRunMode().equals("0")){
							openActivity(HomeTableActivity.class);
						}
						else{
							openActivity(XHomeActivity.class);							
						}
						//初始化加载首页菜单
						initDragItems();
					}

					@Override
					public void onError(boolean retry, Element dataRoot,IOException ex) {
						// The reply's Msg is shown only when retry is false; receive errors
						// show nothing here.
						if (!retry)
							commonDialog.showMessage(dataRoot.getElementsByTagName("Msg").item(0).getTextContent());
					}
				});
	}
	
	/**
	 * Fetches info.xml with OkHttp from the server IP on port 9000. The callbacks run off the main
	 * thread and only touch newVersion and checkHandler.
	 */
	protected void checkVersion() {
		new OkHttpClient().newCall(
				new Request.Builder()
						.url("HTTP://" + appSession.getServerIp() + ":9000/info.xml").get().build()).enqueue(new Callback() {
			public void onFailure(Request arg0, IOException arg1) {
				checkHandler.removeMessages(2);
				checkHandler.sendEmptyMessageDelayed(2, delayConnectToServerTime);
			}
			public void onResponse(Response response) {
				try {
					Document doc = XmlUtils.parse(response.body().string());
					NodeList nodes = doc.getDocumentElement()
							.getElementsByTagName("archives").item(0).getChildNodes();
					Element el = (Element) nodes.item(0);
					newVersion = el.getAttribute("version");
					if (!newVersion.equals("")) {
						checkHandler.sendEmptyMessage(3); //发送档案版本号消息
					}
					// Removing pending message 2 before posting keeps a single check loop even
					// when several were queued, for example by both initData and onResume.
					checkHandler.removeMessages(2);
					checkHandler.sendEmptyMessageDelayed(2, delayConnectToServerTime);
					
				} catch (Exception e) {
					checkHandler.removeMessages(2);
					checkHandler.sendEmptyMessageDelayed(2, delayConnectToServerTime);
				}
			}
		});
	}
	
	//初始化加载首页菜单
	private void initDragItems(){
		// The static list is cleared first so that repeated logins do not stack duplicate entries,
		// and it is filled before DragDataManager.init(...).load() is called.
		DragDataManager.items.clear();
		DragDataManager.items.add(new DragItem(1, "加单", 1, 1, 1, 0));
		DragDataManager.items.add(new DragItem(2, "结算", 2, 1, 1, 1));
		DragDataManager.items.add(new DragItem(3, "催单", 3, 1, 1, 0));
		DragDataManager.items.add(new DragItem(4, "退单", 4, 1, 1, 0));
		DragDataManager.items.add(new DragItem(5, "赠单", 5, 1, 1, 1));
		DragDataManager.items.add(new DragItem(10, "打印客单", 10, 0, 1, 0));
		DragDataManager.items.add(new DragItem(11, "更换客位", 11, 0, 1, 0));
		DragDataManager.items.add(new DragItem(12, "关账", 12, 0, 1, 0));
		// The two branches differ only in the fifth argument of item 13: 1 when the server version
		// is below 10, including the missing-tag value 0, and 0 otherwise.
		if(appSession.getServerVersion() < 10) {
			DragDataManager.items.add(new DragItem(13, "整单备注", 13, 0, 1, 0));
		} else {
			DragDataManager.items.add(new DragItem(13, "整单备注", 13, 0, 0, 0));
		}
		DragDataManager.items.add(new DragItem(14, "修改开单", 14, 0, 1, 0));
		DragDataManager.items.add(new DragItem(15, "称重确认", 15, 1, 1, 1));
		DragDataManager.init(new DatabaseHelper(this)).load();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back key-down events are handled here and they are always consumed; every other
		// event goes to the superclass.
		boolean keyConsume = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast; a press that RepeatCallGuard.isRepeatedCall(2000L)
			// reports as repeated sets is_finish and finishes.
			if (RepeatCallGuard.isRepeatedCall(2000L)) {
				is_finish = true;
				finish();
			} else {
				Toast.makeText(MobileMain.this, getResources().getString(R.string.SuperMainBack),Toast.LENGTH_SHORT).show();
			}
		}else{
			keyConsume = super.dispatchKeyEvent(event);
		}
		return keyConsume;
	}

	/**
	 * Handles only message 2. When no server IP is set, the check is skipped and nothing
	 * reschedules it until initData or onResume posts again.
	 */
	Handler checkHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				if (!appSession.getServerIp().equals("")) {
					checkVersion();
				}
				break;
			}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilemain);
		findViews();
		initData();
		setListeners();
		// Both services are started on every onCreate.
		startService(new Intent(this, CrashService.class));
		startService(new Intent(this, DelLogIntentService.class));
	}
	
	@Override
	protected void onResume() {
		// Queues a version check one second after each resume, so polling restarts after onStop
		// has cleared it.
		checkHandler.sendEmptyMessageDelayed(2, 1000);
		// 旺POS服务
		if (appSession.getEquipment() == 2) {
			e.e().a(this,new j.a_2() {
				@Override
				public void a() {
					LogUtil.log("旺Pos服务连接成功");
				}

				@Override
				public void a(String error) {
					LogUtil.log("旺Pos服务连接失败");
				}
			});
		}
		// For equipment type 7, a PrintManager2 instance is obtained here and released in
		// onDestroy.
		if (appSession.getEquipment() == 7) {
			PrintManager2.getInstance(this);
		}
		
		// Demo mode shows the two buttons that set the run mode before logging in; business mode
		// shows the single login button, which keeps the stored run mode.
		if (appSession.isDemoMode()) {  //演示模式
			llDemoLogin.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		} else {              //营业模式
			llDemoLogin.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Stopping removes pending checks so the loop pauses while the screen is not visible.
		checkHandler.removeMessages(2);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (appSession.getEquipment() == 2) {
			e.e().a();
		}
		if (appSession.getEquipment() == 7) {
			PrintManager2.getInstance(MobileMain.this).release();
		}
	    checkHandler.removeMessages(2);
		super.onDestroy();
	}

	private void findViews() {
		userNameEdit = (EditText) findViewById(R.id.edtUserName);  //员工工号输入框
		passWordEdit = (EditText) findViewById(R.id.edtPassWord);  //员工密码输入框
		btnClrUserName = (Button) findViewById(R.id.btn_delete_user); //清空用户名称
		btnClrPw = (Button) findViewById(R.id.btn_delete_password);// 清空用户密码
		tvInfo = (TextView) findViewById(R.id.tv_info); //显示设备号及版本
		tvDemo = (TextView) findViewById(R.id.tv_Demo); //显示演示模式
		tvSetting = (TextView) findViewById(R.id.tv_settting); //系统设置
		tvUpdateDb = (TextView) findViewById(R.id.tv_update_db); //更新档案
		llDemoLogin = (LinearLayout)findViewById(R.id.ll_demo_login);
		btnHomeTable = (Button)findViewById(R.id.btn_home_table);
		btnXHome = (Button)findViewById(R.id.btn_xhome);
		btnLogin = (Button)findViewById(R.id.btnLogin);
	}

	/**
	 * Must run after findViews, because it writes into userNameEdit and the info text views.
	 */
	private void initData() {
		//初始化屏幕参数
		ScreenMetrics.getInstance().init(getApplicationContext());
		commonDialog = new ConfirmDialog(this);
		suspensionDialog = new ConfirmDialog2(this);
		
		// Mode 0 is Context.MODE_PRIVATE.
		settingsPrefs = getSharedPreferences("TCSLSetting", 0);
		is_finish = false;
		soundPlayer = new SoundPlayer(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		// Restores the last employee code saved by a successful login and moves the cursor to its
		// end.
		if (appSession.isKeepEmployeeCode()) {
			userNameEdit.setText(appSession.getServerCode());
			userNameEdit.setSelection(userNameEdit.getText().toString().length());
		}
		
		checkHandler.sendEmptyMessageDelayed(2, 1000);
		showMobileMainInfo();  //显示主界面信息
	}

	private void setListeners() {
		btnClrUserName.setOnClickListener(new OnClickListener() {   //清空用户名称
			@Override
			public void onClick(View v) {userNameEdit.setText("");}   //清空用户工号
		});

		btnClrPw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {passWordEdit.setText("");}  //清空用户密码
		});

		
		tvUpdateDb.setOnClickListener(new OnClickListener() { //更新档案
			@Override
			public void onClick(View v) {	openActivity(Mob_DB_Update.class);}
		});
		
		btnHomeTable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appSession.setRunMode("0");
				login();}   //登陆代码
		});
		
		btnXHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appSession.setRunMode("1");
				login();}   //登陆代码
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
				// 进入之前要确认一下版本号，有新档案要先更新
				String str = userNameEdit.getText().toString().trim();
				// An empty employee code stops here, before any request or update prompt.
				if (str.equals("")) {
					commonDialog.showMessage("请输入员工代码。");
					return;
				}
				// With no archive version known yet, login proceeds without comparing.
				if (newVersion.equals("")) {
					login();
					return;
				}
				// On a version mismatch, choosing yes opens the database update screen by clicking
				// tvUpdateDb, and choosing no logs in anyway.
				if (appSession.getDbVersion().equals(newVersion)) {
					login();
				} else {
					suspensionDialog.setContent("档案有新版本，是否更新？",new View.OnClickListener() { //是
						@Override
						public void onClick(View v) {							
							suspensionDialog.dismiss();
							tvUpdateDb.performClick();
						}
							
					}, new View.OnClickListener() { //否
						@Override
						public void onClick(View v) {
							suspensionDialog.dismiss();
							login();
						}
					});
				}
			}
		});
		
		tvSetting.setOnClickListener(new View.OnClickListener() { //系统设置
			@Override
			public void onClick(View v) {
				// Request code 1 makes onActivityResult refresh the device and version line on
				// return.
				openActivityForResult(Mob_Setting_System.class, 1);}
		});

	}
}
