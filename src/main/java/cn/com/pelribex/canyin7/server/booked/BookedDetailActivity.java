/*
 * Shows one reservation's dishes and submits them as an order for its table. On creation it reads
 * the reservation from the intent and fetches its detail from the server. Depending on the booked
 * mode, it either stores the items in the local Online_RVItem tables and reads them back for the
 * list and totals, or lists the server items directly. Submitting builds an AddOrder XML request:
 * a table with an empty name first goes through the table chooser, and a table that is not open
 * can be opened and the order resent. After a successful order it may fetch receipt data and print
 * it, and finishing closes cursors, the database and the printer helper.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.CommandRequest;
import cn.com.pelribex.canyin7.request.GetWuuOrderDetailRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import com.stats.agent.StatisticsAgent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class BookedDetailActivity extends TCSLActivity {
    private CommonTitleBar titleBar;
    private LinearLayout listGroupLayout;
    private RecyclerView dishRecyclerView;
    private RelativeLayout bottomBar;
    private TextView submitButton, totalText;

    private LinearLayout makeFeeGroup;
    private TextView makeFeeText;

    private LinearLayout countGroup;
    private TextView countText;

    private LinearLayout fullRemarkLayout;
    private TextView markText;

    /**
     * Backing list shared with dishAdapter; it is cleared and refilled in place by renderDishes
     * and loadDishesFromDb, so the adapter keeps the same instance and only needs refreshList
     * afterwards.
     */
    private ArrayList<BookedDishItem> dishItems;
    private BookedDishAdapter dishAdapter;
    /**
     * Reads sums for this reservation's rows; updateTotals reads totalQty, totalMakeFee and
     * totalAmount from it after refresh.
     */
    private BookedOrderDao orderTotals;
    private ConfirmDialog errorDialog;
    private SingleButtonDialog messageDialog;
    private ConfirmDialog2 confirmDialog;

    private DatabaseHelper database;
    /**
     * Both are closed and nulled in finish, so a later close is skipped.
     */
    private Cursor dishCursor, itemCursor;

    /**
     * Filled from intent extras in initData; tableCode can later be replaced by the table chooser
     * result, while tableName keeps its intent value.
     */
    private String tableCode, tableName, barCode, rvId, peopleNum, pdaIndex, remark;

    private PrintDispatcher printHelper;
    /**
     * Created on the main thread, so ServiceClient delivers the response callbacks below through
     * it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_detail);
        // The order matters: initData needs the views found here, and bindListeners reads
        // tableName, which initData sets.
        initViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button always reports RESULT_OK to the caller, even when nothing was
                // submitted.
                setResult(RESULT_OK);
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.onEvent(BookedDetailActivity.this, "bookeddetailactivity_sumbit");//下单
                // Taps within one second of the previous guarded call are dropped, so one double
                // tap cannot send the order twice.
                if (RepeatCallGuard.isRepeatedCall(1000L))
                    return;
                // An empty table name means the reservation has no table yet; the chooser is
                // started with request code 1, and onActivityResult submits once a table comes
                // back.
                if (tableName.equals("")) {
                    Intent intent = new Intent(BookedDetailActivity.this, SelectTableActivity.class);
                    intent.putExtra("Type", "Choose");
                    startActivityForResult(intent, 1);
                    BookedDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    submitOrder(buildAddOrderXml());
                }
            }
        });
    }

    @Override
    public void finish() {
        // Cursors and the database are released here instead of in onDestroy, so every exit path
        // that calls finish, including the dialog paths, frees them.
        if (dishCursor != null) {
            dishCursor.close();
            dishCursor = null;
        }
        if (itemCursor != null) {
            itemCursor.close();
            itemCursor = null;
        }
        database.close();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The print helper is initialised in initData and released only here, after finish has
        // already closed the database.
        printHelper.release();
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        titleBar.setTitle(intent.getStringExtra("Name"));
        tableCode = intent.getStringExtra("TableCode");
        tableName = intent.getStringExtra("TableName");
        barCode = intent.getStringExtra("BarCode");
        rvId = intent.getStringExtra("RvID");
        peopleNum = intent.getStringExtra("PeopleNum");
        remark = intent.getStringExtra("Remark");
        // Only the submit flag "0" shows the bottom bar with the total and the submit button; any
        // other value leaves the page read-only.
        if (appSession.getBookedSubmitFlag().equals("0")) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        errorDialog = new ConfirmDialog(this);
        messageDialog = new SingleButtonDialog(this);
        confirmDialog = new ConfirmDialog2(this);
        // Bound to this reservation id, so its totals only cover rows of this reservation.
        orderTotals = new BookedOrderDao(this, rvId);
        database = appSession.getDataDb(this);
        // Built once per screen, so a resubmission after opening the table or choosing one sends
        // the same PDAIndex as the first try.
        pdaIndex = appSession.buildDateKey();
        dishItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dishAdapter = new BookedDishAdapter(this, dishItems);
        dishRecyclerView.setLayoutManager(layoutManager);
        dishRecyclerView.setAdapter(dishAdapter);
        // Has to run after dishAdapter exists, because it attaches the footer to it; it also sets
        // markText, which the remark below writes into.
        addFootView(dishRecyclerView);
        if (remark != null && remark.length() > 0) {
            markText.setText(remark);
        }
        // The detail arrives asynchronously through the handler, so printHelper below is ready
        // long before any order can be submitted.
        loadBookingDetail();
        printHelper = new PrintDispatcher(appSession.getEquipment());
        printHelper.initialize(this);
    }
    private void addFootView(RecyclerView recyclerView) {

        // The footer holds the remark text that buildAddOrderXml later sends as RemarkContent, so
        // the remark travels with the list instead of the fixed layout.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_foot_book_dish, recyclerView, false);
        fullRemarkLayout = (LinearLayout) footerView.findViewById(R.id.ll_full_remark);
        markText = (TextView) footerView.findViewById(R.id.tv_mark_text);
        dishAdapter.setFooterView(footerView);
    }
    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        listGroupLayout = (LinearLayout) findViewById(R.id.ll_listview_group);
        dishRecyclerView = (RecyclerView) findViewById(R.id.rv_dish_info);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottombar);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        totalText = (TextView) findViewById(R.id.tv_total);
        makeFeeGroup = (LinearLayout) findViewById(R.id.ll_group_makefee);
        makeFeeText = (TextView) findViewById(R.id.tv_makefee);
        countGroup = (LinearLayout) findViewById(R.id.ll_group_count);
        countText = (TextView) findViewById(R.id.tv_count);
    }

    private void showMessageAndExit(String str) {
        // After the user confirms, the dialog is dismissed and the screen is finished, which also
        // closes the cursors and the database.
        messageDialog.showMessage(str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookedDetailActivity.this.messageDialog.dismiss();
                BookedDetailActivity.this.finish();
            }
        });
    }

    private void clearOnlineRvItems() {
        ArrayList<String> sqls = new ArrayList<>();
        // Both tables are emptied completely, not only for this reservation, so the local copy
        // holds just the reservation loaded last.
        sqls.add("delete from Online_RVItem");
        sqls.add("delete from Online_RVItemDetails");
        database.executeSqlBatchQuietly(sqls);
    }

    public void loadBookingDetail() {
        GetWuuOrderDetailRequest requestDoc = new GetWuuOrderDetailRequest(rvId);
        ServiceClient client = new ServiceClient(requestDoc, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                // Booked modes below 2 go through the local tables so the totals come from
                // orderTotals; mode 2 and above show the server items as they are.
                if (Integer.parseInt(appSession.getBookedMode()) < 2) {
                    // 菜品先写入本地数据库, 再从数据库读取显示和合计
                    clearOnlineRvItems();

                    // Every child node of the first ItemList is cast to Element, so the response
                    // is expected to hold only element children there.
                    NodeList nodeList = response.getElementsByTagName("ItemList")
                            .item(0).getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element item = (Element) nodeList.item(i);

                        String itemCode = item.getAttribute("cCode");
                        // The quantity is parsed as a double, so a value such as "1.5" is kept; a
                        // non-numeric mQty throws NumberFormatException.
                        double itemQty = Double.valueOf(item.getAttribute("mQty"));
                        String itemSizeCode = item.getAttribute("ItemSizeId");
                        String itemSizeName = item.getAttribute("ItemSizeName");

                        orderTotals.addItemByCodeVoid(itemCode, itemQty, rvId, itemSizeCode,
                                itemSizeName);
                    }
                    // The totals are computed before the list is refreshed; both read the rows
                    // just inserted by addItemByCodeVoid.
                    updateTotals();
                    refreshDishList();
                } else {
                    renderDishes(response);
                }
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                // When retry is true nothing is shown here; otherwise the text of the first Msg
                // element is shown in the error dialog.
                if (!retry) {
                    Node messageNode = response.getElementsByTagName("Msg").item(0);
                    errorDialog.showMessage(messageNode.getTextContent());
                }
            }
        });
    }

    private void renderDishes(Element response) {
        // 直接显示服务端返回的菜品
        dishItems.clear();
        NodeList nodeList = response.getElementsByTagName("ItemList")
                .item(0).getChildNodes();
        // These sums only feed the labels at the end; nothing is written to the local tables in
        // this mode.
        Float totalCount = 0f, totalAmount = 0f;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);
            String itemName = item.getAttribute("Name");
            String itemQty = item.getAttribute("mQty");
            String itemSizeCode = item.getAttribute("ItemSizeId");
            String itemSizeName = item.getAttribute("ItemSizeName");
            String itemPrice = item.getAttribute("Price");
            String itemUnit = item.getAttribute("UnitName");
            String setMealFlag = item.getAttribute("SMItemFlg");

            // An ItemSizeId of "-1" means no size, so the name is kept; otherwise the size name is
            // appended, such as "Noodles" with size "Large" becoming "Noodles_Large".
            if (!itemSizeCode.equals("-1")) {
                itemName += "_" + itemSizeName;
            }
            // Rows with SMItemFlg "2" get a ">" prefix to mark them under their set meal.
            if ("2".equals(setMealFlag)) {
                itemName = ">" + itemName;
            }
            BookedDishItem dish = new BookedDishItem(itemName, itemPrice + "/" + itemUnit, itemQty);
            // Rows flagged "2" are left out of both sums; for example a row of qty 2 at price 12.5
            // adds 2 to the count and 25 to the amount, while a flagged row adds nothing.
            if (!"2".equals(setMealFlag)) {
                totalCount = CalcUtils.addAsFloat(totalCount, itemQty);
                totalAmount = CalcUtils
                        .addAsFloat(totalAmount, CalcUtils.multiplyToString(itemQty, itemPrice));
            }
            dishItems.add(dish);
        }

        dishAdapter.refreshList();
        // The make-fee line is hidden in this mode because the server items carry no make fee
        // here.
        makeFeeGroup.setVisibility(View.GONE);
        countText.setText("" + totalCount);
        totalText.setText(MoneyFormat.formatYuan(totalAmount));
    }

    private void refreshDishList() {
        if (dishCursor != null) {
            dishCursor.close();
        }
        // Reloads from Online_RVItem, so the list matches whatever the last insert left for this
        // reservation.
        loadDishesFromDb();
        dishAdapter.refreshList();
    }

    private void loadDishesFromDb() {
        dishItems.clear();
        String sql = "SELECT iRVItemID as _id ,cItemID,cItemName,cItemCode," +
                "cUnitName,mStdPr,mQty,msQty,cSizeName,cSizeID  FROM Online_RVItem WHERE " +
                "cRVID=?";
        // Only rows whose cRVID equals this screen's rvId are read, even though the table may hold
        // other rows.
        Cursor cursor = database.query(sql, new String[]{this.rvId});
        try {
            while(cursor.moveToNext()) {
                String dishSize = cursor.getString(cursor.getColumnIndex("cSizeName"));
                // A cSizeID of "-1" means no size, so only the item name is shown; otherwise it
                // becomes "name_size", matching renderDishes.
                String dishName = cursor.getString(cursor.getColumnIndex("cSizeID")).equals("-1") ?
                cursor.getString(cursor.getColumnIndex("cItemName")) : cursor.getString(cursor.getColumnIndex("cItemName")) + "_" + dishSize;
                String dishPrice =  cursor.getString(cursor.getColumnIndex("mStdPr")) + "/"
                        + cursor.getString(cursor.getColumnIndex("cUnitName"));
                String dishQty = cursor.getString(cursor.getColumnIndex("mQty"));
                BookedDishItem item = new BookedDishItem(dishName, dishPrice, dishQty);
                dishItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
    public void updateTotals() {
        // The DAO is refreshed first so the three totals read below match the current table rows.
        orderTotals.refresh();
        String count = String.valueOf(orderTotals.totalQty);
        // 数量为整数时去掉小数部分
        try {
            // A trailing ".0" is dropped: "3.0" splits into "3" and "0", the second part is zero,
            // so "3" is shown; "2.5" keeps its full text because "5" is not zero.
            String[] strs = count.split("\\.");
            count = strs[0];
            if (Integer.valueOf(strs[1]) != 0) {
                count = String.valueOf(orderTotals.totalQty);
            }
        } catch (Exception e) {
            // Text that has no "." (strs[1] missing) or whose fraction is not a plain integer,
            // such as "1.0E7", throws and falls back to the full text.
            count = String.valueOf(orderTotals.totalQty);
        }
        makeFeeGroup.setVisibility(
                orderTotals.totalMakeFee <= 0.0 ? View.GONE : View.VISIBLE);
        countText.setText(count);
        makeFeeText.setText("￥" + String.valueOf(orderTotals.totalMakeFee));
        // The grand total is the make fee plus the item amount, for example 5.0 + 120.0 shows
        // "￥125.0".
        totalText.setText("￥"
                + String.valueOf(orderTotals.totalMakeFee + orderTotals.totalAmount));
    }
    public void submitOrder(String xml) {
        RawXmlRequest requestDoc = new RawXmlRequest(xml);
        ServiceClient client = new ServiceClient(requestDoc, appSession,handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                // SSID and BSID of the new order are kept for the bill print request; the first
                // element of each tag is used.
                String ssid = response.getElementsByTagName("SSID").item(0).getTextContent();
                String bsid = response.getElementsByTagName("BSID").item(0).getTextContent();

                // The print question is only offered when add-order printing is enabled in the
                // session and this device's printer is supported; otherwise the server message is
                // shown and the screen closes.
                if (appSession.isAddOrderPrint() && printHelper.isSupported()) {
                    confirmDialog.setContent(
                            getResources().getString(R.string.addorder_success_print_bill),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    // In Lkl print mode the receipt data comes from the print-mode
                                    // command, otherwise from the bill print request built with
                                    // the new order's ids.
                                    if (appSession.isLklPrintMode())
                                        requestPrintMode();
                                    else
                                        requestPrintBill(bsid, ssid);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    finish();
                                }
                            });
                } else {
                    showMessageAndExit(response.getElementsByTagName("Msg").item(0)
                            .getTextContent());
                }
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                if (!retry) {
                    Node messageNode = response.getElementsByTagName("Msg").item(0);
                    String msg = messageNode.getTextContent();
                    // A message containing "未开" (table not opened) triggers an offer to open the
                    // table with the reserved head count and the current server code; any other
                    // message is only shown.
                    if (msg.contains("未开")) {
                        confirmDialog.setContent("预订客位 " + tableCode + " 未开台。\n"
                                        +
                                "预订人数 " + peopleNum + "\n" + "服务员 " + appSession.getServerCode() + "\n" +
                                "是否开台？",
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        // Opening the table then rebuilds and resends the same
                                        // order; if the server again reports the table not opened,
                                        // the user is asked again.
                                        openTableAndResubmit();
                                    }
                                },
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                });
                    } else {
                        errorDialog.showMessage(messageNode.getTextContent());
                    }
                }
            }

        });
    }

    public void openTableAndResubmit() {
        // peopleNum from the intent is parsed as an Integer here, so a missing or non-numeric
        // value throws before any request is sent.
        AddBillRequest doc = new AddBillRequest(tableCode, Integer.valueOf(peopleNum), appSession.getServerCode(),
                "", "", rvId,false);
        ServiceClient serviceClient = new ServiceClient(doc, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                // The XML is rebuilt instead of reused, so it reflects the current remark and
                // tableCode.
                submitOrder(buildAddOrderXml());
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                if (!retry) {
                    errorDialog.showMessage(
                            response.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    public void requestPrintBill(String bsid, String ssid) {
        // Asks the server for the printable bill of the new order, identified by its BSID and SSID
        // and the table code.
        LklPrintOrderRequest requestDoc = new LklPrintOrderRequest("1", bsid, ssid, tableCode);
        ServiceClient client = new ServiceClient(requestDoc, appSession,handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                printReceipt(response);
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                if (!retry) {
                    errorDialog.showMessage(
                            response.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    public void requestPrintMode() {
        // The print-mode command answers with printable receipt data directly, which printReceipt
        // handles the same way as the bill response.
        CommandRequest requestDoc = new CommandRequest("LklPrintMode");
        ServiceClient client = new ServiceClient(requestDoc, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                printReceipt(response);
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                if (!retry) {
                    errorDialog.showMessage(
                            response.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    private void printReceipt(Element response) {
        String tableName;
        // The session table names are read as "prefix-name": the part after the first "-" is the
        // name, such as "A-101" giving "101"; with no "-", indexOf is -1 and substring(0) keeps
        // the whole text.
        int index = appSession.getTableNames().indexOf("-");
        // The table name passed in with the reservation wins when it is not empty.
        if(!TextUtils.isEmpty(this.tableName)){
            tableName = this.tableName;
        }else{
            tableName = appSession.getTableNames().substring(index+1);
        }
        OrderListPrintBean orderPrintBean = XmlPrintParser.parseOrderList(response, "留台单",tableName );
        printHelper.printOrderList(orderPrintBean, new PrintCallback() {
            @Override
            public void onSuccess() {
                // Both a successful print and an unsupported printer end with a message dialog
                // that finishes the screen.
                showMessageAndExit(getResources()
                        .getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                showMessageAndExit(getResources()
                        .getString(R.string.print_not_support));
            }

            @Override
            public void onError(final BasePrinter printer, String msg) {
                // A print error offers a retry on the same printer or leaves the screen.
                confirmDialog.setContent(msg,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                printer.retry();
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                finish();
                            }
                        });
            }
        });
    }

    private String buildAddOrderXml() {
        // 构造请求
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Request");
            // DevID and DevCode come from the session and identify this device to the server.
            serializer.attribute("", "CMD", "AddOrder");
            serializer.attribute("", "DevID", appSession.getDevId());
            serializer.attribute("", "DevCode", appSession.getDevCode());
            serializer.startTag("", "PointCode");
            serializer.text(tableCode);
            serializer.endTag("", "PointCode");
            serializer.startTag("", "UserCode");
            serializer.text(appSession.getServerCode());
            serializer.endTag("", "UserCode");
            serializer.startTag("", "RvID");
            serializer.text(rvId);
            serializer.endTag("", "RvID");
            // Every order sent from here is marked not present and with an empty AuthNO.
            serializer.startTag("", "IsPresent");
            serializer.text("0");
            serializer.endTag("", "IsPresent");
            serializer.startTag("", "AuthNO");
            serializer.text("");
            serializer.endTag("", "AuthNO");
            serializer.startTag("", "RemarkContent");
            // The remark as currently shown in the footer, trimmed, is what the server receives.
            serializer.text(markText.getText().toString().trim());
            serializer.endTag("", "RemarkContent");
            serializer.startTag("", "PDAIndex");
            serializer.text(pdaIndex);
            serializer.endTag("", "PDAIndex");
            // Items are only listed for booked modes below 2, where they were copied into
            // Online_RVItem; for higher modes the request carries no ItemList.
            if (Integer.parseInt(appSession.getBookedMode()) < 2) {
                serializer.startTag("", "ItemList");

                int i = 0;
                // A second database handle is fetched from the session for this query instead of
                // using the database field.
                Cursor cursor = appSession.getDataDb(this).query(
                        "SELECT iRVItemID,iSno,cItemCode,mQty,ifnull(msQty,0) as msQty,cSizeID,ifnull(cUnitName,'') FROM Online_RVItem " +
                                " WHERE cRVID=?"
                        , new String[]{rvId});

                try {
                    while (cursor.moveToNext()) {
                        serializer.startTag("", "Item");
                        int iRVItemID = cursor.getInt(cursor.getColumnIndex("iRVItemID"));
                        serializer.attribute("", "ItemCode", cursor.getString(cursor.getColumnIndex("cItemCode")));
                        serializer.attribute("", "Quantity", cursor.getString(cursor.getColumnIndex("mQty")));
                        // msQty is read through ifnull, so a missing value is sent as "0" instead
                        // of null.
                        serializer.attribute("", "SgQuantity", cursor.getString(cursor.getColumnIndex("msQty")));
                        serializer.attribute("", "SetMealCode", "");
                        serializer.attribute("", "ServeWay", "");
                        serializer.attribute("", "MakeMeth", "");
                        serializer.attribute("", "TastText", "");
                        serializer.attribute("", "RequText", "");
                        // LineIndex numbers the items from 0 in cursor order, such as 0, 1, 2 for
                        // three rows.
                        serializer.attribute("", "LineIndex", Integer.toString(i++));
                        serializer.attribute("", "ItemSizeID", cursor.getString(cursor.getColumnIndex("cSizeID")));

                        serializer.endTag("", "Item");
                    }
                } finally {
                    cursor.close();
                }

                serializer.endTag("", "ItemList");
            }
            serializer.endTag("", "Request");
            serializer.endDocument();

        } catch (Exception e) {
            // Any serializer failure is rethrown unchecked, so a broken request is never sent.
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The print helper sees every result first; if it consumes one, the table chooser code
        // below is skipped.
        if (printHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only tableCode is taken from the chooser; tableName stays empty, so a later
                    // tap on submit opens the chooser again.
                    tableCode = data.getStringExtra("TableCode");
                    submitOrder(buildAddOrderXml());
                }
                break;
            default:
                break;
        }
    }

}
