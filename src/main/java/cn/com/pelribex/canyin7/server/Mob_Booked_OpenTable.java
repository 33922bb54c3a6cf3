/*
 * Lets the user open a table that was booked in advance. It reads the table code, booking id and
 * party size from the launching Intent. It fills in the server code from the session when that is
 * enabled, and lets the user pick a member through Mob_Choice_VIP, whose answer comes back in
 * onActivityResult. The open button checks the party size, sends an AddBillRequest through
 * ServiceClient and shows the server's message. Only when that dialog's button is tapped does it
 * set iCurrStateFlg=3 on the matching local TCB_Point row, then it returns RESULT_OK to the
 * caller.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 预定开台
 */
@Deprecated
public class Mob_Booked_OpenTable extends TCSLActivity {
    
    private LinearLayout rootLayout;
    private Button serverMainButton, openTableButton;
    private MarqueeText titleText;
    private EditText personCountEdit, serverCodeEdit, marketerCodeEdit, vipEdit;
    private InputMethodManager inputMethodManager;
    //预订单号
    private String rvId;
    //开台号
    private String tableCode;
    //会员编号
    private String vipId;

    /**
     * tipHelper shows validation and error text. confirmDialog shows the success message, and its
     * button click runs the local table update and closes the page.
     */
    private ConfirmDialog tipHelper;
    private SingleButtonDialog confirmDialog;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_booked_open_table);

        // An empty vipId means no member was picked, and that empty id is what gets sent. rvId is
        // replaced by the RvID extra in initData.
        vipId = "";
        rvId = "";
        handler = new Handler();
        // This order is needed because initData and bindListeners both use the view fields that
        // bindViews assigns.
        bindViews();
        initData();
        bindListeners();
    }

    /**
     * 选择VIP返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a row tap in Mob_Choice_VIP sets RESULT_OK with VIPID and VIPName. Leaving the
    	// chooser by back finishes without setResult, so it arrives here as cancelled and clears
    	// any earlier member choice. requestCode is not checked.
    	if (resultCode == RESULT_OK) {
    		Bundle bunde = data.getExtras();
    		vipId = bunde.getString("VIPID");
    		vipEdit.setText(bunde.getString("VIPName"));
    	} else
    	{
    		vipId = "";
    		vipEdit.setText("");
    	}    	
	}
	
    /**
     * 返回键
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key down, this reports RESULT_OK to the caller and slides out, the same as the
        // server main button. The event is still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return super.dispatchKeyEvent(event);
	}
	
    @Override
    protected void onDestroy() {
        titleText.stopScroll();
        super.onDestroy();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
    	rootLayout = (LinearLayout) findViewById(R.id.llFather);
    	serverMainButton = (Button) findViewById(R.id.btnServerMain);
    	openTableButton = (Button) findViewById(R.id.btnOpenTable);
        titleText = (MarqueeText) findViewById(R.id.tvServerMain);
        personCountEdit = (EditText) findViewById(R.id.etPersonCount);
        serverCodeEdit = (EditText) findViewById(R.id.etServCode);
        marketerCodeEdit = (EditText) findViewById(R.id.etMarketerCode);
        vipEdit = (EditText) findViewById(R.id.etVIP);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // 获取外界数据
        Intent intent = getIntent();
        // The table code is used three times: in the title, as the point code of the request, and
        // in the WHERE clause of the local update.
        tableCode = intent.getStringExtra("TableCode");

        // 初始化帮助类
        tipHelper = new ConfirmDialog(this);
        confirmDialog = new SingleButtonDialog(this);


        // 台号
        titleText.setText(getResources().getString(R.string.OpenTable) + " " + tableCode);

        // 服务员信息
        if (appSession.isShowEmployee() == true) {
            serverCodeEdit.setText(appSession.getServerCode());
        }

        rvId=getIntent().getStringExtra("RvID");

        // The party size from the booking is prefilled, and the cursor is put at its end so typing
        // appends.
        personCountEdit.setText(getIntent().getStringExtra("PeopQty"));
        personCountEdit.setSelection(personCountEdit.length());
        
        // 初始化软键盘管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The title can only be measured after layout, because getWidth is still 0 during
        // onCreate, so the fit check runs when the window gains focus.
        super.onWindowFocusChanged(hasFocus);
        // 设置标题滚动动画
        fitTitleText(titleText, titleText.getText().toString());
    }

    /**
     * 字符串太长时, 设置滚动动画
     */
    private void fitTitleText(TextView textView, String title) {
        // This compares the measured pixel width of the text with the view width. For example, 300
        // px of text in a 240 px view starts the marquee, while a shorter title is centred. The
        // cast means the view passed in must be a MarqueeText.
        Paint paint = textView.getPaint();
        float maxWidth = textView.getWidth();
        float textWidth = paint.measureText(title);
        if ((int) textWidth > maxWidth) {
            ((MarqueeText) textView).startScroll();
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        // 点击空白处隐藏软键盘
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the soft keyboard for whichever edit field has focus. Returning false
                // leaves the touch unconsumed.
                if (personCountEdit.hasFocus()==true){
                    inputMethodManager.hideSoftInputFromWindow(personCountEdit.getWindowToken(), 0);
                }
                if (serverCodeEdit.hasFocus()==true){
                    inputMethodManager.hideSoftInputFromWindow(serverCodeEdit.getWindowToken(), 0);
                }
                if (marketerCodeEdit.hasFocus()==true){
                    inputMethodManager.hideSoftInputFromWindow(marketerCodeEdit.getWindowToken(), 0);
                }
                if (vipEdit.hasFocus()==true){
                    inputMethodManager.hideSoftInputFromWindow(vipEdit.getWindowToken(), 0);
                }
                return false;
            }
        });


        // Tapping the member field opens the chooser instead of typing into it. The result comes
        // back in onActivityResult.
        vipEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到 选择会员
                Intent intent = new Intent();
                intent.setClass(Mob_Booked_OpenTable.this, Mob_Choice_VIP.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });


        // 服务员主页面
        serverMainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //开台预定
        openTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field and a field that won't parse both show the same tip. For example,
                // "   " is not "", but after trim it is "", so parseInt throws and the tip
                // appears. Only parsing is checked here, not the size of the number.
                if (personCountEdit.getText().toString().compareTo("")==0){
                    tipHelper.showMessage(getResources().getString(R.string.PersonCountTip));
                } else {
                    int peopleCount;
                    try {
                        peopleCount = Integer.parseInt(personCountEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        tipHelper.showMessage(getResources().getString(R.string.PersonCountTip));
                        return;
                    }
                    // Sends the trimmed server and marketer codes, plus the member id and booking
                    // id that are held in fields.
                    submitOpenTable(tableCode, peopleCount, serverCodeEdit.getText().toString().trim(),
                            marketerCodeEdit.getText().toString().trim(), vipId, rvId);
                }
            }
        });
    }

    /**
     * Builds an AddBillRequest with the last flag false and sends it using this activity's
     * handler. The listener below handles both the success path and the error path.
     */
    public void submitOpenTable(String pointCode, int peopleCount,String userCode , String sellEmpCode, String customerId,String rvId ) {

        // 申请的参数
        AddBillRequest request = new AddBillRequest(pointCode, peopleCount, userCode, sellEmpCode, customerId, rvId,false);

        // 发送网络请求
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(Mob_Booked_OpenTable.this,  new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element element) {
                // The text shown is the first Msg element of the reply. Nothing changes locally
                // until the user taps the dialog button.
                confirmDialog.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                        // Quotes in the code are doubled, so a table code A'1 becomes WHERE
                        // cCode='A''1'. A null tableCode would become the text "null" through
                        // String.valueOf.
                        ArrayList<String> listSql = new ArrayList<String>();
                        // 台号中的单引号需转义
                        String sqlTable = " UPDATE  [TCB_Point] SET   iCurrStateFlg=3 WHERE cCode='"
                                + String.valueOf(tableCode).replace("'", "''") + "'";
                        listSql.add(sqlTable);
                        // The one-statement batch runs against the local data database, so the
                        // table's state changes before the page closes.
                        appSession.getDataDb(Mob_Booked_OpenTable.this).executeSqlBatch(listSql);

                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });

            }

            @Override
            public void onError(boolean retry, Element bodyElement, IOException e) {
                // A message is shown only when retry is false. In that case the text comes from
                // the first Msg element of the reply body.
                if (!retry) {
                    tipHelper.showMessage(bodyElement.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });

    }    
}
