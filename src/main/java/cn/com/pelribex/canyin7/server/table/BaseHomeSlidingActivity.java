/*
 * Provides an abstract activity shell that sets up a left sliding menu, a print dispatcher and an
 * optional push-service binding, then turns menu clicks into screens and server requests. onCreate
 * runs in a fixed order: the dialogs, then the subclass's setupContent and initLayout, then the
 * menu fragment with its listener, then the printer built from the session's equipment, and last
 * the push binding. Menu clicks arrive in onResult, which opens activities or sends requests
 * through ServiceClient. Their XML responses are read by tag name and handed to the CRM home, a
 * VIP web view or the audit printer. onDestroy closes the push connection, unbinds and releases
 * the printer, and onActivityResult lets the printer consume its own results first.
 */
package cn.com.pelribex.canyin7.server.table;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.callback.IntCallback;
import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.Mob_CRM_Home;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.push.PushService;
import cn.com.pelribex.canyin7.request.AuditParams;
import cn.com.pelribex.canyin7.request.CrmLoginParams;
import cn.com.pelribex.canyin7.request.PrintOrderParams;
import cn.com.pelribex.canyin7.server.LeftFragment;
import cn.com.pelribex.canyin7.server.Mob_Hezi_Bill;
import cn.com.pelribex.canyin7.server.VipActivity;
import cn.com.pelribex.canyin7.server.booked.BookedOnlineActivity;
import cn.com.pelribex.canyin7.server.settledorders.SettledOrdersActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.AuditActivity;
import cn.com.pelribex.canyin7.slidemenu.BaseSlidingFragmentActivity;
import cn.com.pelribex.canyin7.slidemenu.SlidingMenu;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 侧滑菜单功能外壳
 */
public abstract class BaseHomeSlidingActivity extends BaseSlidingFragmentActivity implements IntCallback {
    /**
     * Created in onCreate and placed into main_left_fragment by initSlidingMenu; its menu clicks
     * come back through onResult.
     */
    private LeftFragment leftFragment;
    protected SlidingMenu slidingMenu;

    /**
     * Built in onCreate from the session equipment and used without null checks in onResult,
     * onDestroy and onActivityResult, so it must exist before any of them run.
     */
    private PrintDispatcher printManager;

    protected Handler handler = new Handler();
    protected ConfirmDialog messageToaster;
    protected ConfirmDialog2 confirmDialog;
    /**
     * Stays null until onServiceConnected fires, and also when no socket URL was set; onDestroy
     * checks for null before closing the connection.
     */
    private PushService pushService;
    /**
     * Bound only by bindPushService and unbound in onDestroy under the same non-empty socket URL
     * condition.
     */
    ServiceConnection pushConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //service 是onBind方法返回
            pushService = ((PushService.PushBinder) service).getService();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageToaster = new ConfirmDialog(this);
        confirmDialog = new ConfirmDialog2(this);

        // Subclasses set their content view here, so the dialogs above already exist, but the menu
        // fragment and printer do not yet.
        setupContent(savedInstanceState);
        initLayout();
        // The fragment must exist before initSlidingMenu places it in main_left_fragment; setting
        // the listener routes its menu clicks to onResult.
        leftFragment = new LeftFragment();
        leftFragment.menuListener = this;
        initSlidingMenu();

        // Created after the menu, so subclass setupContent and initLayout code must not touch
        // printing.
        printManager = new PrintDispatcher(appSession.getEquipment());
        printManager.initialize(this);

        // Binding comes last, so the push service may connect only after the activity is fully set
        // up.
        bindPushService();
    }

    // 在 setupContent 之后调用，初始化其他控件
    protected void initLayout() {
    }

    /**
     * Sizes derive from the screen width; for a 1080-pixel-wide screen the shadow is 27 pixels and
     * the behind offset is 360 pixels, leaving the menu two thirds of the width.
     */
    private void initSlidingMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(0);
        // 设置渐入渐出效果的值
        slidingMenu.setFadeDegree(0.35f);
        // 滑动方式
        slidingMenu.setTouchModeAbove(1);
        // 设置滑动阴影的宽度
        slidingMenu.setShadowWidth(screenWidth / 40);
        // 设置滑动菜单阴影的图像资源
        slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        // 设置右边（二级）侧滑菜单滑动阴影的图像资源
        slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        // 为侧滑菜单设置渐变
        slidingMenu.setFadeEnabled(true);
        // 为滑动菜单设置宽度
        slidingMenu.setBehindOffset(screenWidth / 3);
        // 左边菜单的缩放比例
        slidingMenu.setBehindScrollScale(0.333f);
        // This layout supplies the main_left_fragment container, so it must be set before the
        // transaction below replaces into that id.
        setBehindContentView2(R.layout.common_left_layout);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_left_fragment, leftFragment);
        fragmentTransaction.commit();
    }

    /**
     * Each click first logs an event named by its type, so type 2 logs
     * "mob_table_state_left_click_2". Types without a case here only log the event.
     */
    @Override
    public void onResult(int type) {
        StatisticsAgent.onEvent(this,"mob_table_state_left_click_" + type);

        switch (type) {
            case 0:
                Intent intent = new Intent();
                // The booked flag is set before the activity starts, so BookedOnlineActivity
                // already sees it.
                appSession.setBookedChecked(true);
                intent.setClass(BaseHomeSlidingActivity.this, BookedOnlineActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                slidingMenu.showContent();
                break;
            case 2:
                // Servers with version below 1 get a local audit print, or a not-supported message
                // if the printer cannot print. Version 1 or higher loads the CRM config and opens
                // AuditActivity instead.
                if (appSession.getServerVersion() < 1) {
                    if (printManager.isSupported()) {
                        requestAuditPrint();
                    } else {
                        messageToaster.showMessage(getResources().getString(R.string.print_not_support));
                    }
                } else {
                    CrmConfig.load(appSession);
                    openActivity(AuditActivity.class);
                }
                slidingMenu.showContent();
                break;
            case 4:
                requestCrmLogin();
                slidingMenu.showContent();
                break;
            case 6:
                // The menu is closed before the code dialog appears, so the dialog opens over the
                // content view.
                slidingMenu.showContent();
                showHeziCodeDialog();
                break;
            case 7:
                // Order matters: the subclass hook runs first, then the exit request is sent, then
                // the activity finishes. showContent is skipped because the activity is closing.
                onBeforeExit();
                submitExitRequest();
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 8:
                openSettledOrders();
                slidingMenu.showContent();
                break;
        }
    }

    // 输入授权码后进入盒子账单
    private void showHeziCodeDialog() {
        // The dialog calls onConfirm only after a matching code, so a true result dismisses it and
        // opens the bill screen; it stays open on a wrong code.
        final ShowHeziCodeFragment showHezi = new ShowHeziCodeFragment();
        showHezi.setListener(new ShowHeziCodeFragment.ConfirmListener() {
            @Override
            public void onConfirm(boolean returnCode) {
                if (returnCode) {
                    showHezi.dismiss();
                    openActivity(Mob_Hezi_Bill.class);

                }
            }
        });
        showHezi.show(getSupportFragmentManager(), "ShowHeziCodeFragment");
    }

    // 获取结算单
    private void openSettledOrders() {
        openActivity(SettledOrdersActivity.class);
    }

    private void requestCrmLogin() {
        // The response is routed by handleLoginResponse to either the VIP web view or the CRM
        // home.
        ServiceClient serviceClient = new ServiceClient(new CrmLoginParams(), appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                handleLoginResponse(response);
            }

            @Override
            public void onError(boolean retry, Element response, IOException error) {
                // The Msg text is shown only when retry is false; other errors produce no
                // message here.
                if (!retry) {
                    String msg = response.getElementsByTagName("Msg").item(0)
                            .getTextContent();
                    messageToaster.showMessage(msg);
                }
            }
        });
    }

    /**
     * A missing CRMType element or a value of "1" leads to the VIP web view; any other value,
     * including an empty one, leads to the CRM home.
     */
    private void handleLoginResponse(Element response) {
        Node crmTypeNode = response.getElementsByTagName("CRMType").item(0);
        if (crmTypeNode != null) {
            String crmType = crmTypeNode.getTextContent();
            if ("1".equals(crmType)) {
                startVipWebView(response);
            } else {
                startCrmHome(response);
            }
        } else {
            startVipWebView(response);
        }
    }

    /**
     * Expects every tag read below to be present in the login response. It stores the CRM settings
     * before launching Mob_CRM_Home, so they are in place when that screen starts.
     */
    protected void startCrmHome(Element response) {

        CrmConfig.load(appSession);

        String serverUrl = response.getElementsByTagName("OnlineUrl").item(0)
                .getTextContent();
        response.getElementsByTagName("MCID").item(0)
                .getTextContent();
        String msName = response.getElementsByTagName("MCName").item(0)
                .getTextContent();
        String userName = response.getElementsByTagName("LoginID").item(0)
                .getTextContent();
        String shopName = response.getElementsByTagName("LoginName").item(0)
                .getTextContent();
        String aesKey = response.getElementsByTagName("AESKey").item(0)
                .getTextContent();
        String branchNo = response.getElementsByTagName("SysType").item(0)
                .getTextContent();

        // Adds a "/crm/" suffix without doubling the slash: "abc" becomes "abc/crm/", and "abc/"
        // also becomes "abc/crm/". An empty URL is saved unchanged.
        if (!TextUtils.isEmpty(serverUrl)) {
            if (!serverUrl.endsWith("/"))
                serverUrl = serverUrl.concat("/");
            serverUrl = serverUrl.concat("crm/");
        }
        CrmConfig.save(appSession, serverUrl, branchNo, aesKey);
        CrmConfig.setOperatorName(userName);
        // 门店名称
        CrmConfig.setServerUrl(msName);
        CrmSession.getInstance().setShopCode(shopName);

        Intent intent = new Intent();
        // The "from" extra of 1 is passed on to Mob_CRM_Home.
        intent.putExtra("from", 1);
        intent.setClass(BaseHomeSlidingActivity.this, Mob_CRM_Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * Reads eight tags from the response. Seven become query parameters, and the Url value is the
     * base, so a base "base" gives "base/crm7tocy7mobile/index.html?" followed by the encoded
     * pairs.
     */
    private void startVipWebView(Element response) {
        String appId = response.getElementsByTagName("AppId").item(0).getTextContent();
        String pubKey = response.getElementsByTagName("PubKey").item(0).getTextContent();
        String companyId = response.getElementsByTagName("CompanyId").item(0).getTextContent();
        String shopId = response.getElementsByTagName("ShopId").item(0).getTextContent();
        String terminalCode = response.getElementsByTagName("TerminalCode").item(0).getTextContent();
        String accessToken = response.getElementsByTagName("AccessToken").item(0).getTextContent();
        String mURL = response.getElementsByTagName("Url").item(0).getTextContent();
        String ssoEmpId = response.getElementsByTagName("SsoEmpId").item(0).getTextContent();

        HashMap<String, String> vipParams = new HashMap<String, String>();
        vipParams.put("companyId", companyId);
        vipParams.put("appId", appId);
        vipParams.put("pubKey", pubKey);
        vipParams.put("shopId", shopId);
        vipParams.put("terminalCode", terminalCode); // 终端号
        vipParams.put("accessToken", accessToken);
        vipParams.put("ssoEmpId", ssoEmpId); // 员工ID

        String parameter = buildQueryString(vipParams);
        String url = mURL + "/crm7tocy7mobile/index.html?" + parameter;

        Intent intent = new Intent();
        intent.setClass(BaseHomeSlidingActivity.this, VipActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Joins the pairs as key=value with "&", each value URL-encoded ("a+b" gives "a%2Bb"). The
     * order follows HashMap iteration and is not fixed, e.g. {a=1, b=2} can give "a=1&b=2" or
     * "b=2&a=1". An empty map gives "".
     */
    private String buildQueryString(HashMap<String, String> params) {
        Set<Map.Entry<String, String>> entrySet = params.entrySet();

        StringBuilder param = new StringBuilder();
        ArrayList<String> array = new ArrayList<String>();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Only the value is encoded; the keys are the fixed names put in by startVipWebView.
            array.add(key + "=" + Uri.encode(value));
        }

        return TextUtils.join("&", array);
    }

    /**
     * Called once from onCreate right after the dialogs are created, and followed immediately by
     * initLayout.
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    /**
     * Called only from menu item 7, just before the exit request is sent and the activity
     * finishes.
     */
    protected void onBeforeExit() {

    }

    /**
     * Both callbacks ignore the result, and the caller finishes the activity right after this call
     * returns.
     */
    protected void submitExitRequest() {
        ServiceClient serviceClient = new ServiceClient(new AuditParams(), appSession, handler);
        serviceClient.doRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
            }

            @Override
            public void onError(boolean retry, Element response, IOException error) {
            }
        });
    }

    /**
     * Reached only from menu item 2 when the server version is below 1 and the printer reports
     * support.
     */
    private void requestAuditPrint() {
        ServiceClient serviceClient = new ServiceClient(new PrintOrderParams(), appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                printAuditBill(response);
            }

            @Override
            public void onError(boolean retry, Element response, IOException error) {
                if (retry == false) {
                    String msg = response.getElementsByTagName("Msg").item(0)
                            .getTextContent();
                    messageToaster.showMessage(msg);
                }
            }
        });
    }

    /**
     * Parses the response into an audit bean and hands it to the dispatcher. A print error shows a
     * dialog whose first button retries on the same printer and whose second button just closes
     * it. Success and cancel each show a message.
     */
    private void printAuditBill(Element response) {
        AuditPrintBean bean = XmlPrintParser.parseAudit(response);
        printManager.printAudit(bean, new PrintCallback() {
            @Override
            public void onError(final BasePrinter printer, String message) {
                confirmDialog.setContent(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before retrying, so the same confirmDialog can be shown again
                        // if the retry also fails.
                        confirmDialog.dismiss();
                        printer.retry();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess() {
                messageToaster.showMessage(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                messageToaster.showMessage(getResources().getString(R.string.print_not_support));
            }
        });
    }

    private void bindPushService() {
        String url = appSession.getSocketUrl();
        // With an empty socket URL no binding is made, and pushService stays null.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        if (!TextUtils.isEmpty(url)) {
            Intent pushIntent = new Intent(this, PushService.class);
            pushIntent.putExtra("url", appSession.getSocketUrl());
            pushIntent.putExtra("equID", appSession.getDevId());
            pushIntent.putExtra("equDesp", appSession.getServerCode());
            bindService(pushIntent, pushConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushService != null) {
            pushService.closeConnection();
        }
        // Re-reads the socket URL to mirror the bind condition, so unbinding happens only when
        // bindPushService attempted a bind.
        if (!TextUtils.isEmpty(appSession.getSocketUrl())) {
            unbindService(pushConnection);
        }
        printManager.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the dispatcher does not claim fall through to the superclass handler.
        if (!printManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
