/*
 * Shows a booked order's dishes as fetched from the server and lets the user edit them: change
 * quantities, split, delete, add requests, edit set meals, add more dishes and change the remark.
 * The user then submits the order to a table, with optional bill printing afterwards. onCreate
 * finds the views, then initData reads the intent extras, builds the dialogs, the BookedOrderDao
 * for rvId and the adapter with its remark footer, starts loading the order and creates the print
 * dispatcher. The DAO holds the working copy of the order, and refreshAll recomputes the totals
 * and refills the shared orderItems list from it after every change. Submitting sends the
 * DAO-built XML through openTable; a "not opened" reply leads to checkInBooking and a resubmit,
 * and a success may lead on to settleOrder or queryPrintMode and then printBill. Every edit sets
 * addFlag to "2", and that value is sent with the submit XML.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.CommandRequest;
import cn.com.pelribex.canyin7.request.GetWuuOrderDetailRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.utils.CloseUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.QuantityDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 代表一个预订的订单，包含再次点菜、开台功能
 */
public class BookedAddDetailActivity extends TCSLActivity implements OnBookedItemClickListener {

    private CommonTitleBar titleBar;
    private RecyclerView dishRecyclerView;
    private RelativeLayout bottomBar;
    private TextView submitButton, totalText;
    private TextView makeFeeText, countText;
    private LinearLayout makeFeeLayout;
    private TextView remarkText;

    private LinearLayout remarkLayout;
    /**
     * Working copy of the order's items and totals, bound to rvId; the list, the price bar and the
     * submit XML are all derived from it.
     */
    private BookedOrderDao orderManager;// 菜品信息数据访问
    private DatabaseHelper database;
    private String rvId; // 订单号
    private String peopleNum;
    private PrintDispatcher printManager;// 打印管理类
    private String barCode; // 条码
    private String tableName; // 台号名称
    private String tableCode;
    private String remark;
    /**
     * Passed into buildXmlRequest on every submit; markModified switches it to "2", and nothing in
     * this class sets it back to "1".
     */
    private String addFlag = "1";//1 没有修改过 2修改过订单
    private ConfirmDialog messageToast;
    private SingleButtonDialog messageDialog;
    private ConfirmDialog2 confirmDialog;
    private Cursor cursor;// 游标
    /**
     * loadItems refills this same list object instead of replacing it; it is the list handed to
     * the adapter at construction.
     */
    private List<Mob_My_OrderList_ItemList> orderItems = new ArrayList<>();
    private BookedOrderAdapter dishAdapter;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_detail_addorder);
        // Views must be found before initData runs, because initData sets the title, bottom bar
        // and recycler view on them.
        findViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller whether or not anything was submitted.
                setResult(RESULT_OK);
                finish();
            }
        });
        titleBar.setCommitClickListener(new View.OnClickListener() {// 点击继续点菜
            @Override
            public void onClick(View v) {
                // Request code 2 is shared with the request and set meal screens; onActivityResult
                // refreshes the order and marks it modified for any result code.
                Intent intent = new Intent(BookedAddDetailActivity.this, AddOrderActivity.class);
                intent.putExtra("RvID", rvId);
                intent.putExtra("TableName", tableName);
                intent.putExtra("from", "Mob_Book_Detail");
                startActivityForResult(intent, 2);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that RepeatCallGuard reports as repeats within the 1000 ms window are
                // ignored, so one press does not send two submissions.
                if (!RepeatCallGuard.isRepeatedCall(1000L)) {
                    // An empty table name means the booking has no table yet, so the user picks
                    // one first (request code 1). Submission then continues in onActivityResult.
                    if (tableName.equals("")) {
                        Intent intent = new Intent(BookedAddDetailActivity.this, SelectTableActivity.class);
                        intent.putExtra("Type", "Choose");
                        startActivityForResult(intent, 1);// 开台选择台号
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        openTable(getSubmitParams());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the printer, then closes the cursor and the database handle obtained in
        // initData.
        printManager.release();
        CloseUtils.close(cursor);
        database.close();
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleBar.setTitle(getIntent().getStringExtra("Name"));
        tableCode = getIntent().getStringExtra("TableCode");
        tableName = getIntent().getStringExtra("TableName");
        barCode = getIntent().getStringExtra("BarCode");
        rvId = getIntent().getStringExtra("RvID");
        peopleNum = getIntent().getStringExtra("PeopleNum");
        remark = getIntent().getStringExtra("Remark");

        // The submit bar is shown only when the session's booked-submit flag is exactly "0"; any
        // other value hides it.
        if (appSession.getBookedSubmitFlag().equals("0")) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        this.messageToast = new ConfirmDialog(this);
        this.messageDialog = new SingleButtonDialog(this);
        this.confirmDialog = new ConfirmDialog2(this);
        // The DAO is created for this booking's rvId, so all later loads, edits and the submit XML
        // refer to that order.
        this.orderManager = new BookedOrderDao(this, rvId);
        this.database = appSession.getDataDb(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.dishAdapter = new BookedOrderAdapter(this, orderItems);
        this.dishAdapter.setOnItemClickListener(this);
        this.dishRecyclerView.setLayoutManager(linearLayoutManager);
        this.dishRecyclerView.setAdapter(dishAdapter);
        // Must run after the adapter is created, because it calls dishAdapter.setFooterView. It
        // also creates remarkText, which the remark check below writes to.
        addFootView(dishRecyclerView);

        if (remark != null && remark.length() > 0) {
            remarkText.setText(remark);
        }

        // Asynchronous: items and totals appear only when the server reply reaches checkDishes.
        loadOrderDetail();

        // 初始化打印机
        this.printManager = new PrintDispatcher(appSession.getEquipment());
        this.printManager.initialize(this);
    }

    private void addFootView(RecyclerView recyclerView) {
        // Inflated with attachToRoot false, so the view takes the RecyclerView's layout params but
        // is added only as the adapter footer.
        View foot = LayoutInflater.from(this).inflate(R.layout.layout_foot_book_dish, recyclerView, false);

        remarkLayout = (LinearLayout) foot.findViewById(R.id.ll_full_remark);
        remarkText = (TextView) foot.findViewById(R.id.tv_mark_text);

        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookedAddDetailActivity.this, FullMarkActivity.class);
                // The current remark is handed to the editor, and the edited text comes back under
                // request code 3.
                intent.putExtra("data", remarkText.getText().toString());
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        dishAdapter.setFooterView(foot);
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        dishRecyclerView = (RecyclerView) findViewById(R.id.rv_dish_info);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottombar);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        totalText = (TextView) findViewById(R.id.tv_total);
        makeFeeLayout = (LinearLayout) findViewById(R.id.ll_group_makefee);
        makeFeeText = (TextView) findViewById(R.id.tv_makefee);
        countText = (TextView) findViewById(R.id.tv_count);

    }

    /**
     * The dialog's only button closes both the dialog and this screen, so the screen exits after
     * the message is acknowledged.
     */
    private void showMessageAndExit(String msg) {
        messageDialog.showMessage(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                finish();
            }
        });
    }

    private void clearCart() {
        orderManager.clearCache();
    }

    /**
     * 加载订单详情
     */
    public void loadOrderDetail() {
        GetWuuOrderDetailRequest getWuuOrderDetailRequest = new GetWuuOrderDetailRequest(rvId);
        new ServiceClient(getWuuOrderDetailRequest, appSession, handler).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                // Cached items are cleared before the new XML is loaded, so dishes from an earlier
                // load are not mixed with the fresh ones.
                clearCart();// 清除购物车数据
                checkDishes(data);
            }

            @Override
            public void onError(boolean retry, Element data, IOException exception) {
                if (!retry) {
                    // On a final failure (retry false), the text of the first Msg element in the
                    // reply is shown.
                    messageToast.showMessage(data.getElementsByTagName("Msg").item(0).getTextContent());//显示提示信息
                }
            }
        });

    }

    /**
     * 验证商品
     */
    private void checkDishes(Element data) {
        // If the DAO cannot load the dishes from the reply, the user is told to settle at the
        // front desk and the screen closes; otherwise totals and list are redrawn.
        boolean success = orderManager.loadItemsFromXml(rvId, data);
        if (!success) {
            messageDialog.showMessage("菜品存在问题，请去前台结算", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    finish();
                }
            });
        } else {
            refreshAll();
        }
    }

    /**
     * 刷新列表信息
     */
    private void refreshList() {
        // Any open cursor is closed before the items are reloaded from the DAO.
        if (cursor != null) cursor.close();
        loadItems();
        dishAdapter.refreshItems();
    }

    private void loadItems() {
        orderItems.clear();
        orderItems.addAll(orderManager.getOrderItems());
    }

    /**
     * 刷新显示金额
     */
    public void refreshPriceView() {
        orderManager.refresh();
        // The quantity is shown without a zero fraction: "3.0" splits into "3" and "0", and 0
        // parses as zero, so "3" is shown. "2.5" stays as it is, and any split or parse failure
        // leaves the original string.
        String displayCount = String.valueOf(orderManager.totalQty);
        try {
            String[] temp = displayCount.split("\\.");
            int num = Integer.valueOf(temp[1]);
            if (num == 0) {
                displayCount = temp[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The make-fee row is hidden when the total make fee is zero or negative.
        makeFeeLayout.setVisibility(orderManager.totalMakeFee <= 0 ? View.GONE : View.VISIBLE);
        countText.setText(displayCount);
        // Both amounts are formatted through the R.string.money pattern.
        makeFeeText.setText(String.format(getString(R.string.money), String.valueOf(orderManager.totalMakeFee)));
        totalText.setText(String.format(getString(R.string.money), String.valueOf(orderManager.getTotalAmount())));
    }

    /**
     * Submits the order XML. On success, the reply's SSID and BSID identify the bill used for
     * printing.
     */
    public void openTable(String params) {
        RawXmlRequest openTableRequest = new RawXmlRequest(params);
        new ServiceClient(openTableRequest, appSession, handler)
                .sendRequest(this, new ServiceClient.ResponseListener() {
                    @Override
                    public void onSuccess(Element data) {
                        final String ssid = data.getElementsByTagName("SSID").item(0).getTextContent();
                        final String bsid = data.getElementsByTagName("BSID").item(0).getTextContent();

                        // Printing is offered only when the session enables add-order printing and
                        // the dispatcher reports support; otherwise the server's Msg is shown and
                        // the screen exits.
                        if (appSession.isAddOrderPrint() && printManager.isSupported()) {// 如果有打印机
                            confirmDialog.setContent(getResources().getString(R.string.addorder_success_print_bill),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmDialog.dismiss();//打印
                                            // In LKL print mode the print content comes from
                                            // queryPrintMode, which does not use bsid or ssid;
                                            // otherwise settleOrder fetches the bill for them.
                                            if (appSession.isLklPrintMode()) {
                                                queryPrintMode();
                                            } else {
                                                settleOrder(bsid, ssid);
                                            }
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {//取消打印
                                            confirmDialog.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            showMessageAndExit(data.getElementsByTagName("Msg").item(0).getTextContent());
                        }
                    }

                    @Override
                    public void onError(boolean retry, Element data, IOException exception) {
                        if (!retry) {
                            String errorMsg = data.getElementsByTagName("Msg").item(0).getTextContent();
                            // A failure message containing "未开" means the booked table is not open
                            // yet. The user is then offered to check in the booking, with the
                            // table code, party size and server code shown.
                            if (errorMsg.contains("未开")) {
                                confirmDialog.setContent("预订客位 " + tableCode + " 未开台。\n预订人数 "
                                                + peopleNum + "\n服务员 " + appSession.getServerCode() + "\n是否开台？",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                confirmDialog.dismiss();// 预订开台
                                                checkInBooking();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {// 取消
                                                confirmDialog.dismiss();
                                            }
                                        });
                            } else {
                                messageToast.showMessage(data.getElementsByTagName("Msg").item(0).getTextContent());
                            }
                        }
                    }
                });
    }


    /**
     * 预订开台，成功后重新提交订单
     */
    public void checkInBooking() {
        // peopleNum must be a numeric string, because Integer.valueOf throws on anything else. The
        // request carries the table code, waiter code and rvId of this booking.
        AddBillRequest request = new AddBillRequest(tableCode, Integer.valueOf(peopleNum), appSession.getServerCode(), "", "", rvId, false);
        new ServiceClient(request, appSession, handler).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                // After check-in, the submit XML is rebuilt and sent again; if the table still
                // reports "not opened", the user is asked again.
                openTable(getSubmitParams());
            }

            @Override
            public void onError(boolean retry, Element data, IOException exception) {
                if (!retry) {
                    messageToast.showMessage(data.getElementsByTagName("Msg").item(0).getTextContent());//显示提示信息
                }
            }
        });

    }

    /**
     * 获取结算账单并打印
     */
    public void settleOrder(String bsid, String ssid) {// 只打印
        // Requests the settlement bill for the submitted order, and the reply goes straight to
        // printBill.
        LklPrintOrderRequest lklPrintOrderRequest = new LklPrintOrderRequest("1", bsid, ssid, tableCode);
        new ServiceClient(lklPrintOrderRequest, appSession, handler).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                printBill(data);
            }

            @Override
            public void onError(boolean retry, Element data, IOException exception) {
                if (!retry) {
                    messageToast.showMessage(data.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });

    }

    /**
     * 获取打印模式
     */
    public void queryPrintMode() {
        // The server's reply to the "LklPrintMode" command is printed through the same printBill
        // path as a settlement bill.
        CommandRequest commandRequest = new CommandRequest("LklPrintMode");
        new ServiceClient(commandRequest, appSession, handler).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                printBill(data);
            }

            @Override
            public void onError(boolean retry, Element data, IOException exception) {
                if (!retry) {
                    messageToast.showMessage(data.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    // 打印结算单
    private void printBill(Element data) {
        // With no table name on this screen, the text after the first "-" of the session's table
        // names is used: "12-Room" gives "Room". Without a "-", indexOf returns -1 and
        // substring(0) keeps the whole string.
        int temp = appSession.getTableNames().indexOf("-");
        String tableName = TextUtils.isEmpty(this.tableName) ? appSession.getTableNames().substring((temp + 1)) : this.tableName;
        OrderListPrintBean printBean = XmlPrintParser.parseOrderList(data, "留台单", tableName);
        printManager.printOrderList(printBean, new PrintCallback() {
            @Override
            public void onError(final BasePrinter printer, String error) {// 弹出错误提示，可重试
                confirmDialog.setContent(error,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                printer.retry();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                finish();
                            }
                        });
            }

            @Override
            public void onSuccess() {
                showMessageAndExit(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                showMessageAndExit(getResources().getString(R.string.print_not_support));
            }
        });

    }

    /**
     * 获取提交订单接口请求参数
     */
    private String getSubmitParams() {
        // Built from the DAO with the current table code, addFlag and remark text, so remarks
        // edited in FullMarkActivity are included.
        return orderManager.buildXmlRequest(tableCode, addFlag, remarkText.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 先把处理打印机的回调
        if (printManager.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 开台选择台号
                if (resultCode == RESULT_OK) {//选择台号后提交订单
                    // The selected table's code becomes the submit target, while tableName stays
                    // empty, so printBill falls back to the session table names.
                    tableCode = data.getStringExtra("TableCode");
                    openTable(getSubmitParams());
                    markModified();
                }
                break;
            case 2:// 再次点菜
                // Runs for any result code, because the adding, request and set meal screens may
                // have changed the DAO's items.
                refreshAll();
                markModified();
                break;
            case 3://填写备注
                if (resultCode == RESULT_OK) {
                    String markString = data.getStringExtra("data");
                    remarkText.setText(markString);
                }
                // The order is marked modified even when the remark editor is cancelled.
                markModified();
                break;
            default:
                break;
        }
    }

    /**
     * 标记订单已修改
     */
    public void markModified() {
        addFlag = "2";
    }

    /**
     * 删除
     */
    @Override
    public void onDeleteClick(final int pos) {
        // The item is captured now, so the confirm button acts on this dish even if the list is
        // refilled before it is pressed.
        final Mob_My_OrderList_ItemList item = orderItems.get(pos);
        String message = "确定要删除 菜品[" + item.getName() + "]吗？";
        confirmDialog.setContent(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                markModified();
                // Removes the dish by its SOLDID, then recomputes totals and reloads the list.
                orderManager.clearOrderItems(item.getSOLDID());
                refreshAll();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

    }

    private void refreshAll() {
        refreshPriceView();//更新金额
        refreshList();//更新显示数据
    }

    /**
     * 加菜
     */
    @Override
    public void onPlusClick(int pos) {
        Mob_My_OrderList_ItemList item = orderItems.get(pos);
        // SOLDID must parse as an int. Quantities are doubles, so 2.5 becomes 3.5.
        orderManager.updateQty(Integer.parseInt(item.getSOLDID()), Double.parseDouble(item.getQty()) + 1);
        markModified();
        refreshAll();
    }

    /**
     * 减菜
     */
    @Override
    public void onMinusClick(int pos) {
        Mob_My_OrderList_ItemList item = orderItems.get(pos);
        Double old = Double.parseDouble(item.getQty());
        // Decreases only when the quantity exceeds 1, so 1 stays 1 and 1.5 becomes 0.5; nothing is
        // marked modified when the quantity is left unchanged.
        if (old > 1) {
            orderManager.updateQty(Integer.parseInt(item.getSOLDID()), (old - 1));
            refreshAll();
            markModified();
        }
    }

    @Override
    public void onRequestClick(int pos) {
        // Opens the request editor for this dish; the result comes back under code 2, which
        // refreshes the order.
        Intent intent = new Intent();
        Mob_My_OrderList_ItemList item = orderItems.get(pos);
        intent.setClass(BookedAddDetailActivity.this, RequestActivity.class);
        intent.putExtra("ItemName", item.getName());
        intent.putExtra("Type", "MyOrder");
        intent.putExtra("ItemID", item.getItemID());
        intent.putExtra("SOLDID", item.getSOLDID());
        intent.putExtra("SetMealFlg", item.getSetMealFlg());
        intent.putExtra("count", item.getQty());
        intent.putExtra("QCount", item.getSQty());
        intent.putExtra("RvID", rvId);
        startActivityForResult(intent, 2);
    }

    /**
     * 拆分
     */
    @Override
    public void onSplitClick(int pos) {
        final Mob_My_OrderList_ItemList item = orderItems.get(pos);
        QuantityDialog quantityDialog = new QuantityDialog(this);

        double oldNumber = Double.parseDouble(item.getQty());
        String title = "拆分（当前数量" + oldNumber + "）";
        // A whole quantity is shown without decimals in the title: 3.0 shows as 3, and 2.5 stays
        // 2.5.
        if (oldNumber - (int) oldNumber == 0) {
            title = "拆分（当前数量" + (int) oldNumber + "）";
        }
        quantityDialog.setup(title, oldNumber, new QuantityDialog.QuantityListener() {
            @Override
            public void onConfirm(double split) {
                // The item keeps the remainder and the split amount is passed separately: quantity
                // 5 split by 2 leaves 3 and gives 2. The quantity is read again at confirm time.
                orderManager.updateQtyAndPrice(Integer.parseInt(item.getSOLDID()), Double.parseDouble(item.getQty()) - split, split);
                // Totals are recomputed before the list reloads, the same order refreshAll uses.
                refreshPriceView();//更新总价
                markModified();
                refreshList();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onUpdateClick(int pos) {
        // Opens the set meal editor for this dish in booked mode (isbooked 1), with SOLDID passed
        // as an Integer; the result returns under code 2.
        Mob_My_OrderList_ItemList item = orderItems.get(pos);
        Intent intent = new Intent();
        intent.putExtra("ItemID", item.getItemID());
        intent.putExtra("ItemName", item.getName());
        intent.putExtra("count", item.getQty());
        intent.putExtra("RvId", rvId);
        intent.putExtra("cSetMealCode", item.getItemCode());
        intent.putExtra("SOLDID", Integer.valueOf(item.getSOLDID()));
        intent.putExtra("isbooked", 1);
        intent.setClass(BookedAddDetailActivity.this, AddOrderSetmeal.class);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

}
