/*
 * Shows the current table's unsubmitted order, lets the user edit it, and sends it to the server.
 * OrderDataService holds the order lines, remark and totals, and every edit ends with
 * refreshSummary and refreshList, which reload the footer and the list from it. Submitting builds
 * the order XML and sends it through ServiceClient, with an optional code dialog first. On success
 * the server's bill IDs can feed a print request, and its XML reply is parsed and handed to
 * PrintDispatcher. Every finishing path (alert dismissed, print done, printing declined) goes
 * through resetAndExit, which clears the order and closes this screen and two others.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.OrderListAdapter;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.CommandRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.service.OrderDataService;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.tablebusiness.BillDetailActivity;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.QuantityDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Several views are bound once in initViews, and the order service is created in onCreate before
 * initData, because initData already reads the saved remark from it.
 */
public class OrderListActivity extends TCSLActivity {

    /**
     * Server return xml, ready for parse to print bean
     */
    private Element printData;

    /**
     * The one list instance the adapter is built on; refreshList clears and refills it in place so
     * the adapter keeps seeing the same object.
     */
    private List<Mob_My_OrderList_ItemList> items;
    private OrderListAdapter adapter;

    private TextView markText, countText, totalText, makeFeeText;
    private ViewGroup makeFeeGroup;
    private LinearLayout markLayout;
    /**
     * Created when the activity is built, and given to each ServiceClient so that response
     * callbacks can be posted through it.
     */
    private Handler handler = new Handler();
    private ListView listView;
    private TextView submitButton;
    private CommonTitleBar titleBar;

    /**
     * One listener of each kind is shared by every row; each reads its row's item from the clicked
     * view's tag.
     */
    private ItemPanelClickListener panelListener;
    private ItemPanelToggleListener panelToggleListener;
    private DeleteItemListener deleteListener;
    private IncreaseQtyListener increaseListener;
    private DecreaseQtyListener decreaseListener;
    private UpdateItemListener updateListener;
    private UpdateSetmealListener updateSetmealListener;
    private SplitListener splitListener;
    /**
     * The code dialog's result is stored in isPresent and presentCode before submitting, and those
     * fields keep their values afterwards.
     */
    private PresentCodeDialog.OnConfirmListener orderCallback = new PresentCodeDialog.OnConfirmListener() {

		@Override
		public void onConfirm(boolean isPresent, String presentCode) {
			OrderListActivity.this.isPresent = isPresent;
			OrderListActivity.this.presentCode = presentCode;
			submitOrder();
		}
	};
	/**
	 * Values returned by the submit dialog
	 */
	private boolean isPresent;
	/**
	 * Without the submit dialog, the order is built with this empty code and isPresent left
	 * false.
	 */
	private String presentCode = "";
	/**
	 * Order data
	 */
	private OrderDataService orderHelper;

    /**
     * Three dialog objects are built once in initData and reused; confirmDialog is re-filled with
     * new text and buttons by each caller.
     */
    private ConfirmDialog messageDialog;
    private SingleButtonDialog alertDialog;
    private ConfirmDialog2 confirmDialog;
    private InputMethodManager inputMethodManager;
    private PrintDispatcher printHelper;

    /**
     * Setup order matters: initListeners must run before the first refreshList, because the
     * adapter is created there and takes the listener fields as they are then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsAgent.onEvent(this, "my_order_oncreate");
        setContentView(R.layout.activity_order_list);

        orderHelper = new OrderDataService(this, appSession);

        initViews();
        initData();
        initListeners();

        refreshSummary();
        refreshList();
    }

    /**
     * Closes the order service before the activity finishes, so every exit path (back key, title
     * back, resetAndExit) releases it.
     */
    @Override
    public void finish() {
        if (orderHelper != null)
            orderHelper.close();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The print dispatcher was initialized in initData and is released only here, not in
        // finish.
        printHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware back key does the same as the title bar's back button: it reports
        // RESULT_OK, finishes and plays the slide-out animation. Returning true stops the default
        // back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.orderlist_titlebar);
        submitButton = (TextView) findViewById(R.id.orderlist_submit);
        listView = (ListView) findViewById(R.id.orderlist_listview);
        markLayout = (LinearLayout) findViewById(R.id.orderlist_mark);
        markText = (TextView) findViewById(R.id.orderlist_mark_text);
        countText = (TextView) findViewById(R.id.orderlist_count);
        makeFeeText = (TextView) findViewById(R.id.orderlist_makefee);
        makeFeeGroup = (ViewGroup) findViewById(R.id.orderlist_group_makefee);
        totalText = (TextView) findViewById(R.id.orderlist_total);
    }

    private void initData() {
        messageDialog = new ConfirmDialog(this);
        alertDialog = new SingleButtonDialog(this);
        confirmDialog = new ConfirmDialog2(this);

        items = new ArrayList<>();

        titleBar.setTitle(getResources().getString(R.string.OrderList) + " " + appSession.getTableName());
        markText.setText(orderHelper.getRemark());

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The dispatcher is chosen from the session's equipment setting; isSupported later decides
        // whether the print prompt is offered at all.
        printHelper = new PrintDispatcher(appSession.getEquipment());
        printHelper.initialize(this);
    }

    private void initListeners() {
        panelListener = new ItemPanelClickListener();
        panelToggleListener = new ItemPanelToggleListener();
        deleteListener = new DeleteItemListener();
        updateListener = new UpdateItemListener();
        updateSetmealListener = new UpdateSetmealListener();
        decreaseListener = new DecreaseQtyListener();
        increaseListener = new IncreaseQtyListener();
        splitListener = new SplitListener();

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatisticsAgent.onEvent(OrderListActivity.this, "my_order_submit");
                // An empty order is ignored without any message.
                if (!orderHelper.hasItems())
                    return;

                // Show the submit dialog when enabled, otherwise submit directly.
                if (appSession.isShowPresent()) {
                    // Names of lines that still lack an assignment are joined into a reminder;
                    // when there are none the dialog gets an empty reminder text.
                    String content = orderHelper.getUnassignedItemNames();
                    if (!TextUtils.isEmpty(content)) {
                		content += getResources().getString(R.string.SubmitOrder_Remind);
                	}

                    PresentCodeDialog dialog = new PresentCodeDialog(OrderListActivity.this);
                    dialog.setListener(orderCallback);
                    dialog.showRemind(content);
                    dialog.show();
                } else {
                    submitOrder();
                }
            }
        });

        markLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(OrderListActivity.this, "my_order_all_remark");
                // The remark editor is opened with request code 2 and the current remark text;
                // onActivityResult saves what it returns.
                Intent intent = new Intent(OrderListActivity.this, FullMarkActivity.class);
                intent.putExtra("data", markText.getText().toString());
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        titleBar.setCommitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's commit button clears the whole order after confirmation, then
                // reloads totals, list and the remark, which clearOrder may have reset.
                StatisticsAgent.onEvent(OrderListActivity.this, "my_order_clear");
                confirmDialog.setContent(getResources().getString(R.string.ClearAllConfirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        orderHelper.clearOrder();
                        refreshSummary();
                        refreshList();
                        markText.setText(orderHelper.getRemark());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
            }
        });
    }

    private void submitOrder() {
    	// If the guard reports a repeated call within its 1000 ms window, nothing is sent, so a
    	// double tap does not submit twice.
    	if (RepeatCallGuard.isRepeatedCall(1000L))
    		return;

        // The XML is built from the stored code-dialog values and the remark currently shown, not
        // from a value saved in the order service.
        String content = orderHelper.buildAddOrderXml(
        	this, isPresent, appSession, presentCode, markText.getText().toString());
        requestOrder(content);
    }

    /**
     * Refresh footer(summary bar)
     */
    public void refreshSummary() {
    	// The service's totals are refreshed first, so the getters below read values for the
    	// current lines.
    	orderHelper.refresh();

        countText.setText(orderHelper.getTotalQtyText());

        String makeFee = orderHelper.getTotalMakeFeeText();
        // The make-fee row is hidden when the service returns an empty fee text, and shown
        // otherwise.
        makeFeeGroup.setVisibility(TextUtils.isEmpty(makeFee) ? View.GONE : View.VISIBLE);
        makeFeeText.setText(makeFee);

        totalText.setText(orderHelper.getTotalAmountText());
    }

    /**
     * Refresh the whole list
     */
    private void refreshList() {
        // The old cursor is closed before loadItems reads the lines again.
        orderHelper.closeCursor();

        items.clear();
        orderHelper.loadItems(items);

        // The adapter is created and wired to the listeners only on the first call; later calls
        // just tell it the shared list changed.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            adapter = new OrderListAdapter(items);
            adapter.setOnDeleteClickListener(deleteListener);
            adapter.setOnContentClickListener(panelToggleListener);
            adapter.setOnNameClickListener(panelListener);
            adapter.setOnPlusClickListener(increaseListener);
            adapter.setOnRequestClickListener(updateListener);
            adapter.setOnSubClickListener(decreaseListener);
            adapter.setOnReviseClickListener(updateSetmealListener);
            adapter.setOnSplitClickListener(splitListener);
            listView.setAdapter(adapter);
        }

        // With no lines the whole list group is hidden, not only the ListView.
        if (items.size() == 0)
            findViewById(R.id.orderlist_listview_group).setVisibility(View.GONE);
        else
            findViewById(R.id.orderlist_listview_group).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the set-meal editor for a row with request code 3; when it returns RESULT_OK,
     * onActivityResult reloads the order.
     */
    private class UpdateSetmealListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_update_setmeal");
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList)v.getTag();
            Intent intent = new Intent();
            intent.putExtra("ItemID", item.getItemID());
            intent.putExtra("ItemName", item.getName());
            intent.putExtra("count", item.getQty());
            intent.putExtra("cSetMealCode", item.getItemCode());
            // SOLDID is sent here as an Integer, while UpdateItemListener sends it as the string
            // from the item.
            intent.putExtra("SOLDID", Integer.valueOf(item.getSOLDID()));
            intent.setClass(OrderListActivity.this, AddOrderSetmeal.class);
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }

    /**
     * Split order
     */
    private class SplitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_split");
            final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList)v.getTag();
            // Only rows with a set-meal flag of 0 can be split; for other rows the click does
            // nothing.
            if (item.getSetMealFlg() == 0) {
                QuantityDialog qtyDialog = new QuantityDialog(OrderListActivity.this);

                // The dialog title drops a whole quantity's decimal part: 3.0 is shown as 3, while
                // 2.5 stays 2.5.
                double qty = Double.parseDouble(item.getQty());
                String text = "拆分（当前数量"+qty+"）";
                if (qty - (int) qty == 0) {
                    text = "拆分（当前数量"+(int) qty+"）";
                }
                qtyDialog.setup(text, qty, new QuantityDialog.QuantityListener() {

                    @Override
                    public void onConfirm(double quantity) {
                        // The row keeps its old quantity minus the chosen amount, and the chosen
                        // amount is passed as the second quantity; from 3 with 1 chosen, the call
                        // is (SOLDID, 2, 1).
                        orderHelper.updateQtyAndPrice(
                        	Integer.parseInt(item.getSOLDID()),
                        	Double.parseDouble(item.getQty()) - quantity,
							quantity);
                        refreshSummary();
                        refreshList();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Opens the item editor
     */
    private class UpdateItemListener implements View.OnClickListener {

        /**
         * Opens the request editor in "MyOrder" mode with request code 3, passing both the ordered
         * quantity and the row's SQty value.
         */
        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_update");
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

            Intent intent = new Intent();
            intent.setClass(OrderListActivity.this, RequestActivity.class);
            intent.putExtra("ItemName", item.getName());
            intent.putExtra("Type", "MyOrder");
            intent.putExtra("ItemID", item.getItemID());
            intent.putExtra("SOLDID", item.getSOLDID());
            intent.putExtra("SetMealFlg", item.getSetMealFlg());
            intent.putExtra("count", item.getQty());
            intent.putExtra("QCount",item.getSQty());
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * Decrease quantity listener
     */
    private class DecreaseQtyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            Double qty = Double.valueOf(item.getQty());
            // A quantity of 1 or less is never lowered this way, so 2 becomes 1 but 1 stays 1; the
            // screen is still refreshed.
            if (qty > 1)
                orderHelper.updateQty(Integer.valueOf(item.getSOLDID()), Double.valueOf(qty - 1));

            refreshSummary();
            refreshList();
        }
    }

    /**
     * Increase quantity listener
     */
    private class IncreaseQtyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

            // The stock limit is checked only for server version 4 or later when the session does
            // not allow counts below zero; otherwise the quantity just goes up by one.
            if (appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {
                // A size ID of "-1" marks an item without sizes, whose limit is read from its
                // order detail; sized items are looked up by item and size.
                if (item.getSizeID().equals("-1")) {
                    OrderItem line = orderHelper.getOrderDetail(item.getItemID());
                    Float num = orderHelper.queryFloatField(item.getItemID(), "-1");
                    // Status 5 marks a sale-limited item: with 4 already counted and a current
                    // sale quantity of 5, adding one gives 5 and is allowed, but from 5 it gives 6
                    // and the increase is refused.
                    if(line.status == 5 &&
                        CalcUtils.addAsFloat(num, 1) > line.currentSaleQty) {
                        messageDialog.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                } else {
                    OrderItemData line = orderHelper.findOrder(item.getItemID(), item.getSizeID());
                    Float num = orderHelper.queryFloatField(item.getItemID(), item.getSizeID());
                    // For sized items the limit applies only when the sale-limit flag is 1, with
                    // the same count plus one test.
                    if (line.getSaleLimitFlag() == 1
                            && CalcUtils.addAsFloat(num, 1) > line.getCurrentSaleQty()) {
                            messageDialog.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                }
            }
            Double qty = Double.valueOf(item.getQty());
            orderHelper.updateQty(Integer.valueOf(item.getSOLDID()), Double.valueOf(qty + 1));

            refreshSummary();
            refreshList();
        }
    }

    /**
     * Delete item listener
     */
    private class DeleteItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_delete");
            final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            // The confirmation text names the row being deleted; the delete itself runs only from
            // the dialog's confirm button.
            String content = "确定要删除 菜品[" + item.getName() + "]" + "吗？";

            confirmDialog.setContent(content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // All lines with this row's SOLDID are removed, then totals and list are
                    // reloaded from the service.
                    orderHelper.clearItems(item.getSOLDID());

                    // Refresh UI
                    refreshSummary();
                    refreshList();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    /**
     * Item panel toggle listener
     */
    private class ItemPanelToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_panel");
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            // The open state is changed on the item object and the list is only redrawn, not
            // reloaded, so the state lasts until refreshList next reloads the items.
            item.setIsOpen(!item.getIsOpen());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Item panel click listener
     */
    private class ItemPanelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(OrderListActivity.this, "order_list_panel");
            // Same toggle as the content click, bound to the name instead, under the same
            // statistics event name.
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            item.setIsOpen(!item.getIsOpen());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Try to capture the result data
    	// If it's captured successfully, do not process the data further
    	if (printHelper.handleActivityResult(requestCode, resultCode, data))
    		return;

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 2 comes from the remark editor; the returned text is saved to the order
            // and shown.
            case 2: // Mark result
                if (resultCode == RESULT_OK) {
                    String s = data.getStringExtra("data");
                    orderHelper.updateRemark(s);
                    markText.setText(s);
                }
                break;
            // Request code 3 comes from both item editors; a RESULT_OK reply reloads totals and
            // list.
            case 3:
                if (resultCode == RESULT_OK) {
                    refreshSummary();
                    refreshList();
                }
            default:
                break;
        }
    }

    /**
     * Sends the order request
     * 
     * @param data
     *            The order request XML
     */
    public void requestOrder(String data) {
        // The prebuilt order XML is sent as is; the reply's Msg element gives the text shown on
        // error or on plain success.
        RawXmlRequest request = new RawXmlRequest(data);
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {

            @Override
            public void onError(boolean retry, Element doc, IOException e) {
                // When retry is true the client is retrying, so the message is shown only once it
                // gives up.
                if (!retry) {
                    messageDialog.showMessage(doc.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }

            @Override
            public void onSuccess(Element doc) {
                // The SSID and BSID in the reply identify the new bill and are needed only if the
                // user chooses to print.
                final String ssid = doc.getElementsByTagName("SSID").item(0).getTextContent();
                final String bsid = doc.getElementsByTagName("BSID").item(0).getTextContent();

                // Printing is offered only when the session enables print-after-order and the
                // dispatcher supports this device; otherwise the server message is shown and
                // dismissing it resets and exits.
                if (appSession.isAddOrderPrint() && printHelper.isSupported()) {
                    confirmDialog.setContent(getResources().getString(R.string.addorder_success_print_bill), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Lkl print mode asks the server for the print data by command;
                            // the other path requests the bill print by BSID and SSID.
                            confirmDialog.dismiss();
                            // Get data to print
                            if (appSession.isLklPrintMode())
                                requestPrintMode();
                            else
                                requestBillPrint(bsid, ssid);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            resetAndExit();
                        }
                    });
                }
                else {
                    showAlert(doc.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * Requests printable bill data for the just-submitted order with the fixed first argument "1"
     * and the session's table code; the reply becomes printData and is printed at once.
     */
    public void requestBillPrint(final String bsid, String ssid) {
        LklPrintOrderRequest request = new LklPrintOrderRequest(
        	"1", bsid, ssid, appSession.getTableCode());
        ServiceClient client = new ServiceClient(request, appSession, handler);

		client.sendRequest(this, new ServiceClient.ResponseListener() {

        	@Override
        	public void onSuccess(Element doc) {
                printData = doc;
        		printOrder();
            }

            @Override
            public void onError(boolean retry, Element doc, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(doc.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * Print order list
     */
    private void printOrder() {
        // The counter name is the table names text after its first hyphen: "A-12" gives "12", and
        // text with no hyphen gives index -1 and so keeps the whole string.
        int index = appSession.getTableNames().indexOf("-");
        final String counterName = appSession.getTableNames().substring(index + 1);

        // The reply saved by requestBillPrint or requestPrintMode is parsed into a print bean,
        // with the "加单" label passed in as the receipt's heading text.
        OrderListPrintBean printBean = XmlPrintParser.parseOrderList(printData, "加单", counterName);

        printHelper.printOrderList(printBean, new PrintCallback() {

            @Override
            public void onSuccess() {
                // A finished or unsupported print both end in an alert whose dismissal resets and
                // exits.
                showAlert(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                showAlert(getResources().getString(R.string.print_not_support));
            }

            @Override
            public void onError(final BasePrinter printer, String msg) {
                // On a printer error the user can retry on the same printer, which keeps the
                // dialog open, or give up, which resets and exits.
                confirmDialog.setContent(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printer.retry();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        resetAndExit();
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the print data by command instead of by bill IDs; its reply goes through
     * the same printOrder path.
     */
    public void requestPrintMode() {
        CommandRequest request = new CommandRequest("LklPrintMode");
        ServiceClient client = new ServiceClient(request, appSession, handler);

		client.sendRequest(this, new ServiceClient.ResponseListener() {

        	@Override
        	public void onSuccess(Element doc) {
                printData = doc;
        		printOrder();
        	}

            @Override
            public void onError(boolean retry, Element doc, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(doc.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * Every alert shown by this screen ends the order flow: dismissing it clears the order and
     * closes the screen.
     */
    private void showAlert(String msg) {
    	alertDialog.showMessage(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                resetAndExit();
            }
        });
    }

    /**
     * Clears the local order and reloads the views first, then closes the add-order and
     * bill-detail screens through their static references.
     */
    protected void resetAndExit() {
        orderHelper.clearOrder();
        refreshSummary();
        refreshList();
        markText.setText(orderHelper.getRemark());

        // If the first static call throws, the second is skipped and the exception is only
        // printed; this activity is still finished below.
        try {
            AddOrderActivity.current.finish();
            BillDetailActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }
}
