/*
 * Lets the user pick make-methods and a serve option for one order item, on two tabs backed by
 * MethodClassFragment and ServeFragment. onCreate binds views, reads the intent extras and builds
 * one OrderItemLoader that both fragments reach through getOrderHelper. It then shows the method
 * tab, adding that fragment. On commit, an "AddOrder" call first creates the item record and makes
 * its id the detail id. Any chosen serve is then submitted as category 3 and the methods as
 * category 2, followed by a statistics event and RESULT_OK. The loader is closed in onDestroy.
 */
package cn.com.pelribex.canyin7.server.method;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.server.addorder.service.OrderItemLoader;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import com.stats.agent.StatisticsAgent;

import java.util.HashMap;
import java.util.Map;

public class RequestActivity extends TCSLActivity implements View.OnClickListener, OrderProvider {
    private CommonTitleBar titleBar;
    private TextView methodTab,serveTab;
    private View methodIndicator,serveIndicator;
    private MethodClassFragment methodFragment;
    private ServeFragment serveFragment;
    /**
     * Created in readIntent before any fragment is added, shared with both fragments and closed in
     * onDestroy.
     */
    private OrderItemLoader orderHelper;

    private String type;
    private String itemId;
    private String soldId;
    private int setMealFlag;
    /**
     * Defaults to "0"; for non-AddOrder calls it comes from the "count" extra, and an AddOrder
     * commit sets it to "1".
     */
    private String count="0";
    private String rvId="";
    private String sizeId="";
    private String sizePrice;
    private String sizeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsAgent.onEvent(this, "request_oncreate");
        setContentView(R.layout.activity_request_method);
        // Views are bound before readIntent because readIntent sets the title and calls
        // showMethodTab, which use these views.
        initViews();
        readIntent();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        if(orderHelper!=null){
            orderHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down finishes the screen without a result; the event is still passed on to
        // super.
        if(event.getAction()== KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews(){
        titleBar = (CommonTitleBar)findViewById(R.id.titlebar_request);
        methodTab = (TextView)findViewById(R.id.tv_request_tab_method);
        serveTab = (TextView)findViewById(R.id.tv_request_tab_serve);
        methodIndicator = findViewById(R.id.v_request_tab_method_indicator);
        serveIndicator = findViewById(R.id.v_request_tab_serve_indicator);
    }

    private void readIntent(){
        Intent intent = getIntent();
        rvId = intent.getStringExtra("RvID");
        type = intent.getStringExtra("Type");
        itemId = intent.getStringExtra("ItemID");
        setMealFlag = intent.getIntExtra("SetMealFlg", 0);
        soldId = intent.getStringExtra("SOLDID");
        // The "Type" extra must be present because equals is called on it. "AddOrder" reads the
        // size extras, and any other type reads the count instead.
        if(!type.equals("AddOrder")){
            count = intent.getStringExtra("count");
        }else{
            sizeId = intent.getStringExtra("sizeId");
            sizePrice = intent.getStringExtra("sizePrice");
            sizeName = intent.getStringExtra("sizeName");
        }
        // Built before showMethodTab so the method fragment can load data from it when it
        // attaches.
        orderHelper = new OrderItemLoader(this,appSession,rvId,setMealFlag,soldId,itemId);
        titleBar.setTitle(getIntent().getStringExtra("ItemName"));
        showMethodTab();
    }

    private void bindListeners(){
        findViewById(R.id.layout_request_tab_method).setOnClickListener(this);
        findViewById(R.id.layout_request_tab_serve).setOnClickListener(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit button acts only once the method fragment exists, and readIntent adds
                // it on start.
                if(methodFragment!=null){
                    methodFragment.hideKeyboard();
                    boolean full = false;
                    Map<String, String> map = new HashMap<String, String>();
                    //加菜
                    if(type.equals("AddOrder")) {
                        // For a new order the item record is created first, and its returned id
                        // becomes the detail id so that the submits below attach to it.
                        soldId = orderHelper.addItemRecord(sizeId, sizePrice, sizeName);
                        orderHelper.setDetailId(soldId);
                        count = "1";
                    }

                    //选了服务
                    if(serveFragment!=null){
                        // The whole-order flag exists only if the serve tab was opened; it is also
                        // passed to the method submit below, so it applies to both categories.
                        full = serveFragment.isFullEnabled();
                        //serve 属于server 第三类 3
                        orderHelper.submitItems(full,serveFragment.getSelectedServes(),3,count);
                    }

                    // Methods are submitted as category 2 with the same count and flag.
                    orderHelper.submitItems(full,methodFragment.getSelectedMethods(),2,count);
                    if (full) {
                        // The statistics event records whether the whole-order option was on or
                        // off.
                        map.put("要求全单有效", "开");
                    } else {
                        map.put("要求全单有效", "关");
                    }
                    StatisticsAgent.onEvent(RequestActivity.this, "mob_request", map);
                    // RESULT_OK tells the caller that requirements were submitted.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_request_tab_method:{
                showMethodTab();
            }break;
            case R.id.layout_request_tab_serve:{
                showServeTab();
            }break;
        }
    }

    private void showMethodTab(){
        methodTab.setTextColor(getResources().getColor(R.color.blue_bg_4281ca));
        methodIndicator.setVisibility(View.VISIBLE);
        serveTab.setTextColor(getResources().getColor(R.color.black_text_333333));
        serveIndicator.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created and added on first show; later calls only show it and hide the
        // serve fragment if that exists.
        if(methodFragment==null){
            String tag = "MethodClassFragment";
            methodFragment = new MethodClassFragment();
            ft.add(R.id.layout_request_frag_container,methodFragment,tag);
        }else{
            ft.show(methodFragment);
            if(serveFragment!=null){
                ft.hide(serveFragment);
            }
        }
        ft.commit();
    }

    private void showServeTab(){
        methodTab.setTextColor(getResources().getColor(R.color.black_text_333333));
        methodIndicator.setVisibility(View.GONE);
        serveTab.setTextColor(getResources().getColor(R.color.blue_bg_4281ca));
        serveIndicator.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The serve fragment is created lazily, so its data is loaded only when the tab is first
        // opened.
        if(serveFragment==null){
            String tag = "ServeFragment";
            serveFragment = new ServeFragment();
            ft.add(R.id.layout_request_frag_container,serveFragment,tag);
            // methodFragment is never null here because readIntent already added it before any tab
            // can be tapped.
            ft.hide(methodFragment);
        }else{
            ft.show(serveFragment);
            ft.hide(methodFragment);
        }
        ft.commit();
    }

    @Override
    public OrderItemLoader getOrderHelper() {
        return orderHelper;
    }
}
