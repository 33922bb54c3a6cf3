/*
 * Hosts the home table fragment and runs two polls on a Handler: a reservation check every 30
 * minutes, and a new-order check every 20 seconds when the session's booked-tip option is on. Each
 * poll reschedules itself from both its success and error callbacks, so each finished request
 * queues the next one, and onDestroy clears the handler to end both chains. A new-order hit
 * fetches the bill list, which raises a sound, vibration and the fragment's state tip for a bill
 * matching a listed table. Tapping a table stores its code and names in the session and opens the
 * opening or bill-detail screen by its state.
 */
package cn.com.pelribex.canyin7.server.table.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.fragment.TableHost;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.BillListRequest;
import cn.com.pelribex.canyin7.request.CheckWuuOrderRequest;
import cn.com.pelribex.canyin7.request.CheckWuuReserveRequest;
import cn.com.pelribex.canyin7.server.BookedActivity;
import cn.com.pelribex.canyin7.server.table.BaseHomeSlidingActivity;
import cn.com.pelribex.canyin7.server.table.controller.TableSelectCallback;
import cn.com.pelribex.canyin7.server.table.fragment.HomeTableFragment;
import cn.com.pelribex.canyin7.server.table.fragment.HomeTableHost;
import cn.com.pelribex.canyin7.server.table.model.TableItem;
import cn.com.pelribex.canyin7.server.tablebusiness.BillDetailActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.OpenTableActivity;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.SoundPlayer;
import cn.com.pelribex.canyin7.utils.TimeUtils;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 显示台位并实现餐桌业务的业务主页
 */
public class HomeTableActivity extends BaseHomeSlidingActivity implements TableHost, HomeTableHost {

    private Vibrator vibrator;
    private SoundPlayer soundPlayer;
    private SingleButtonDialog dataHelper;
    private HomeTableFragment tableFragment;

    /**
     * Poll intervals in milliseconds: 20 * 1000 = 20,000 ms (20 s) between new-order checks, and
     * 30 * 60 * 1000 = 1,800,000 ms (30 min) between reservation checks.
     */
    private int newBillDelay = 20 * 1000;
    private int rvBillDelay = 30 * 60 * 1000;
    /**
     * Names taken from the fragment's point list on each successful bill-list fetch and compared
     * with bill names in the form "code-name".
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * The bill-list response serialized to text, then reparsed into a standalone Document for
     * walking.
     */
    private String billXml;

    /**
     * Message 3 runs the new-order check and message 4 runs the reservation check with query type
     * "1". The request callbacks post the next delayed message of the same kind, which keeps each
     * poll going.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: //新建单
                    getOrderManager();
                    break;
                case 4: //预定
                    pollRvBills("1");
                    break;
            }
        }
    };

    TableSelectCallback tableListener = new TableSelectCallback() {
        @Override
        public void onTableUpSucceeded(String serverTime) {
            // Stores the server clock, then logs the gap between that time, parsed from the same
            // string, and the local clock.
            appSession.setServerTime(serverTime);
            TimeUtils.getInstance().logElapsed(
                    HomeTableActivity.this, TimeUtils.getInstance().parseTimeMillis(serverTime),
                    TimeUtils.getInstance().currentTimeMillis());
        }

        @Override
        public void onTableSelected(View convertView, int position, TableItem table) {
            int tableState = table.getState();
            String tableCode = table.getCode();
            String tableNames = table.getName();
            // The session is updated before the state check. A locked table (state 5) or an
            // unlisted state therefore still becomes the current table. Example: code "A01" and
            // name "大厅1" give tableName "<A01-大厅1>" and tableNames "A01-大厅1".
            appSession.setTableCode(tableCode);
            appSession.setTableName("<" + tableCode + "-" + tableNames + ">");
            appSession.setTableNames(tableCode + "-" + tableNames);

            // States 1 and 4 open OpenTableActivity and states 2, 3 and 6 open BillDetailActivity.
            // State 5 only shows the locked message, and any other state does nothing.
            switch (tableState) {
                case 1:
                case 4:
                    Intent intent = new Intent();
                    intent.setClass(HomeTableActivity.this, OpenTableActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 2:
                case 3:
                case 6:
                    Intent intent2 = new Intent();
                    intent2.setClass(HomeTableActivity.this, BillDetailActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 5:
                    messageToaster.showMessage("客位已锁定");
                    break;
            }
        }

        @Override
        public void onTableUpFailed(String message) {

        }
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.mob_table_state_v4);
        // The fragment is created first because initData calls showStateTip or hideStateTip on
        // tableFragment.
        setupFragment();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        // Only a visible fragment is asked to reload table states when the screen comes back.
        if (tableFragment != null && tableFragment.isVisible()) {
            tableFragment.refreshTableState();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // When the session marks the reservation tip as checked, the tip is hidden on return from
        // another screen.
        if (appSession.isBookedChecked() && tableFragment != null && tableFragment.isVisible()) {
            tableFragment.hideStateTip();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending message stops both polling chains, so no new check is queued from
        // this handler after the activity is gone.
        handler2.removeCallbacksAndMessages(null);
        if (tableFragment != null) {
            tableFragment.stopTableController();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(int position) {
        // Only menu position 1 is handled here. It opens the reservation screen and closes the
        // sliding menu so the content shows on return.
        super.onResult(position);
        Intent intent = new Intent();
        switch (position) {
            case 1: //空台预定
                intent.setClass(HomeTableActivity.this, BookedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                slidingMenu.showContent();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void setupFragment() {
        addFragment();
    }

    private void addFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        tableFragment = new HomeTableFragment();
        transaction.replace(R.id.group_fragment_container, tableFragment, "HomeTableFragment");
        transaction.commit();
    }

    private void initData() {
        dataHelper = new SingleButtonDialog(HomeTableActivity.this);
        soundPlayer = new SoundPlayer(HomeTableActivity.this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Query type "0" is sent only for this first reservation check; later runs through message
        // 4 send "1".
        pollRvBills("0");

        // The 20-second new-order poll starts only when the booked-tip setting is on. The tip's
        // visibility is then restored from the session's checked flag.
        if (appSession.isBookedTip()) {
            handler2.sendEmptyMessageDelayed(3, newBillDelay);
            if (appSession.isBookedChecked()) {
                tableFragment.hideStateTip();
            } else {
                tableFragment.showStateTip();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press returns true without reaching super, so back cannot leave this screen.
        // Every other key event, including the back release, gets the default handling.
        return (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent
                .KEYCODE_BACK) || super.dispatchKeyEvent(event);
    }

    private void initListeners() {
    }

    public void getOrderManager() {
        CheckWuuOrderRequest checkWuuOrderRequest = new CheckWuuOrderRequest();
        new ServiceClient(checkWuuOrderRequest, appSession, handler).doRequest(HomeTableActivity.this, new
                ServiceClient.ResponseListener() {
                    @Override
                    public void onSuccess(Element rootResult) {
                        // NewRvTime is saved as the session time stamp on every success. HasNewRv
                        // equal to "1" triggers the bill-list fetch.
                        String refreshTime = rootResult.getElementsByTagName("NewRvTime").item(0).getTextContent();
                        appSession.setTimeStamp(refreshTime);
                        String temp = rootResult.getElementsByTagName("HasNewRv").item(0).getTextContent();
                        if ("1".equals(temp)) {
                            onRefresh();
                        }
                        // removeMessages before each send keeps at most one message 3 pending at a
                        // time.
                        handler2.removeMessages(3);
                        handler2.sendEmptyMessageDelayed(3, newBillDelay);
                    }

                    @Override
                    public void onError(boolean retry, Element rootResult, IOException e) {
                        // Errors reschedule the same way, so a failed request does not stop the
                        // polling.
                        handler2.removeMessages(3);
                        handler2.sendEmptyMessageDelayed(3, newBillDelay);
                    }
                });
    }

    private void pollRvBills(String queryType) {
        CheckWuuReserveRequest checkWuuReserveRequest = new CheckWuuReserveRequest(queryType);
        new ServiceClient(checkWuuReserveRequest, appSession, handler).doRequest(HomeTableActivity.this, new
                ServiceClient.ResponseListener() {
                    @Override
                    public void onSuccess(Element rootResult) {
                        // HasRvBill equal to "1" raises the alert: one sound, a 300 ms vibration
                        // and the state tip. It also resets the session's booked-checked flag to
                        // false, so onRestart will not hide the tip.
                        String temp = rootResult.getElementsByTagName("HasRvBill").item(0).getTextContent();
                        if ("1".equals(temp)) {
                            soundPlayer.soundPool.play(SoundPlayer.dididiSoundId, 1, 1, 1, 0, 1);
                            vibrator.vibrate(300);
                            tableFragment.showStateTip();
                            appSession.setBookedChecked(false);
                        }

                        // The next reservation check is queued 30 minutes after this one finishes,
                        // whichever way it ended.
                        handler2.removeMessages(4);
                        handler2.sendEmptyMessageDelayed(4, rvBillDelay);
                    }

                    @Override
                    public void onError(boolean retry, Element rootResult, IOException e) {
                        handler2.removeMessages(4);
                        handler2.sendEmptyMessageDelayed(4, rvBillDelay);
                    }
                }
        );
    }

    public void onRefresh() {
        BillListRequest request = new BillListRequest();
        new ServiceClient(request, appSession, handler).doRequest(HomeTableActivity.this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootResult) {
                // The fragment's point list is read afresh on each response, not kept from an
                // earlier fetch.
                selectedNames = tableFragment.getPointList();
                billXml = XmlUtils.nodeToString(rootResult);
                Document doc = XmlUtils.parse(billXml);
                Element root = doc.getDocumentElement();
                Element element = (Element) root.getElementsByTagName("BillList").item(0);
                NodeList nodeList = element.getChildNodes();
                // Walks the bills in order and returns at the first one that raises an alert, so
                // one response gives at most one sound and vibration.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element bill = (Element) nodeList.item(i);
                    String barCode = bill.getAttribute("BarCode");
                    String pointName = bill.getAttribute("Name");
                    // A named bill alerts only if its name matches a listed table. A name without
                    // "-" is doubled first, so "A01" is compared as "A01-A01", while "A01-大厅" is
                    // compared as is.
                    if (!"".equals(pointName)) {
                        String name;
                        for (int j = 0; j < selectedNames.size(); j++) {
                            LogUtil.log(selectedNames.get(j));

                            if (!pointName.contains("-")) {
                                name = pointName + "-" + pointName;
                            } else {
                                name = pointName;
                            }
                            if (selectedNames.get(j).equals(name)) {
                                soundPlayer.soundPool.play(SoundPlayer.dididiSoundId, 1, 1, 1, 0, 1);
                                vibrator.vibrate(300);
                                tableFragment.showStateTip();
                                appSession.setBookedChecked(false);
                                return;
                            }
                        }
                    } else {
                        // A bill with no name alerts when it carries a bar code; a bill with
                        // neither is skipped.
                        if (!"".equals(barCode)) {
                            soundPlayer.soundPool.play(SoundPlayer.dididiSoundId, 1, 1, 1, 0, 1);
                            vibrator.vibrate(300);
                            tableFragment.showStateTip();
                            appSession.setBookedChecked(false);
                            return;
                        }
                    }
                }
            }

            // A failed bill-list fetch is ignored. A later new-order check that reports HasNewRv
            // "1" fetches the list again.
            @Override
            public void onError(boolean retry, Element rootResult, IOException e) {
            }
        });
    }

    @Override
    public AppSession getSettings() {
        return this.appSession;
    }

    /**
     * Returns the listener whose callbacks route table taps and table-state results back into this
     * activity.
     */
    @Override
    public TableSelectCallback getTableCache() {
        return tableListener;
    }

    @Override
    public void onHomeMenuClick() {
        slidingMenu.showMenu(true);
    }
}
