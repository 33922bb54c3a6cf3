/*
 * Shows the online reservation orders that a server returns and lets staff filter them, search
 * them, and open one for detail. A sync posts a BillListRequest through ServiceClient, replaces
 * every row of the Online_RV table with the bills in the XML response, rebuilds the list of order
 * sources from that table, and then reloads the list from Online_RV_Table_New. The source filter
 * and the search filter are SQL fragments kept in fields, and buildOrderCursor joins them into one
 * WHERE clause. Tapping a row or scanning a barcode opens a detail screen with request code 1, and
 * returning from it starts a new sync. refreshHandler message codes drive the pull-to-refresh
 * indicator of the elastic scroll view.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.BillListRequest;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.server.table.activity.ManageTableActivity;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.TopAwareListView;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

import com.stats.agent.StatisticsAgent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookedOnlineActivity extends TCSLActivity {

    /**
     * Reassigned by each loadOrders call, which closes it after reading, so between reloads it
     * holds an already closed cursor; finish closes it again and clears it.
     */
    public Cursor cursor;
    /**
     * Used only by openOrderByBarCode, which closes the previous one before running a new lookup.
     */
    public Cursor barCodeCursor;

    private CommonTitleBar titleBar;
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView clearButton;
    private LinearLayout terraceLayout;
    private TextView fromText;
    /**
     * Replaced by a new instance each time the source picker opens.
     */
    private SourceAdapter sourceAdapter;
    private InputMethodManager inputMethodManager;

    private ElasticScrollView scrollView;
    private DatabaseHelper dbHelper;
    /**
     * Raw XML of the last successful sync response; onSuccess must set it before
     * insertOnlineRvRows parses it back.
     */
    private String xmlData;
    /**
     * One shared listener on every row; the row data comes from the clicked view's tag, not from
     * the listener.
     */
    private TableClickListener itemClickListener;
    private TopAwareListView listView;
    private OrderAdapter orderAdapter;
    /**
     * The same list instance goes to OrderAdapter, so loadOrders clears and refills it in place
     * and then only notifies the adapter.
     */
    private ArrayList<HashMap<String, Object>> orders;
    /**
     * Source restriction, either the neutral baseFilter or "iType= " followed by the chosen value;
     * loadSourceFilters resets it after each sync.
     */
    private String typeFilter;
    /**
     * Search restriction made of OR-joined LIKE terms; buildOrderCursor wraps it in parentheses so
     * the ORs do not escape the surrounding ANDs.
     */
    private String searchFilter;
    /**
     * sourceCount and the three arrays below are parallel and indexed by picker position; index 0
     * is the "all" entry and the others follow ascending iType.
     */
    private int sourceCount;
    private String[] sourceValues;
    private int[] sourceIcons;
    private int[] sourceNames;
    private String filterClause;

    /**
     * Handed to ServiceClient for each request.
     */
    private Handler httpHandler;
    /**
     * Message 1 stops the refresh indicator, 2 starts the top one and 3 starts the bottom one.
     */
    private Handler refreshHandler;
    private ConfirmDialog messageHelper;

    /**
     * An always-true condition used as a neutral filter, so joining it with "and" or putting it in
     * parentheses still gives valid SQL.
     */
    private final String baseFilter = "1=1";
    private String rvFilter = "1=1";
    private String rvStateFilter = "1=1";

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, so refreshHandler runs its scrollView calls there.
     */
    public BookedOnlineActivity() {
        httpHandler = new Handler();
        orders = new ArrayList<HashMap<String, Object>>();
        // scrollView is assigned only in bindViews, so no message may reach this handler before
        // onCreate has run.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    scrollView.stopRefresh();
                } else if (msg.what == 2) {
                    scrollView.startTopRefresh();
                } else if (msg.what == 3) {
                    scrollView.startBottomRefresh();
                }
            }

        };
    }

    /**
     * bindViews must run first because initList configures scrollView and starts the first sync;
     * bindListeners then wires the title bar, search box and pull callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_booked_online);

        bindViews();

        initList();
        bindListeners();

    }

    /**
     * Nulling each cursor after closing it makes a second call to finish skip it.
     */
    @Override
    public void finish() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (barCodeCursor != null) {
            barCodeCursor.close();
            barCodeCursor = null;
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the table manager and the detail screens and resyncs whatever
        // the result code is.
        if (requestCode == 1) {

            refreshOrders();

        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {

                // Request code 4 is the barcode scanner, which on RESULT_OK supplies the scanned
                // text under "barCode".
                String barCode = data.getStringExtra("barCode");
                openOrderByBarCode(barCode);
            }
        }

    }

    /**
     * Only the back key's down event is taken here: the activity finishes with a left-push
     * animation and the event is consumed. Every other event, including the back key's release,
     * goes to the default dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();

            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Empties the local table so the following insert replaces the previous sync's rows instead of
     * adding to them.
     */
    private void clearOnlineRv() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from Online_RV");
    }

    /**
     * Parses xmlData, takes the child nodes of the first BillList element, builds one INSERT per
     * child and runs them as one batch. Each child is cast to Element, so the list must hold only
     * element nodes.
     */
    private void insertOnlineRvRows() {
        // 准备数据
        ArrayList<String> sqls = new ArrayList<String>(); // 数据库
        Document doc = XmlUtils.stringToDocument(this.xmlData);
        NodeList listNode = doc.getDocumentElement().getElementsByTagName("BillList").item(0).getChildNodes();
        for (int i = 0; i < listNode.getLength(); i++) {
            Element orderInfo = (Element) listNode.item(i);

            // Name is stored as cPointName, IsOnLinePay as iRvState and FullMark as cRemark.
            // escapeSql doubles single quotes, so it's becomes it''s inside the literal.
            // IsOnLinePay goes through Integer.valueOf and %d, so an empty or non-numeric value
            // throws NumberFormatException before any row is written.
            String sql = String
                    .format(
                            "INSERT INTO Online_RV (cPointName\t,cPointID,iPeopQty,cPhone,cRvMan,dtRvTime,cRvNo,cRvID,iRvState,cRemark,iType,BarCode) VALUES ('%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s','%s','%s')",
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("Name")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("PointID")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("PeopQty")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("Phone")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("RvMan")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("RvTime")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("RvNo")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("RvID")),
                            Integer.valueOf(orderInfo.getAttribute("IsOnLinePay")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("FullMark")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("Type")),
                            StringEscapeUtils.escapeSql(orderInfo.getAttribute("BarCode")));
            sqls.add(sql);
        }
        // Every INSERT reaches the database only here, after the whole list has been parsed.
        dbHelper.executeSqlBatch(sqls);
    }

    /**
     * Message 2 shows the top indicator at once; both sync callbacks send 1 to stop it.
     */
    private void refreshOrders() {

        // 显示刷新，刷新后自动停止
        refreshHandler.sendEmptyMessage(2);

        // 联网 同步数据
        syncOnlineOrders();
    }

    private Cursor buildOrderCursor() {

        // Booked mode "1" shows every row, ignoring the source filter, the search filter and the
        // Flag restriction. Otherwise Flag 3 rows are left out only while appSession reports it is
        // before business.
        if (appSession.getBookedMode().equals("1")) {
            // Worked example: with typeFilter "iType= 5", a search for "13" and the
            // before-business case, the clause reads iType= 5 and ( cPhone like '%13%' or ... )
            // and Flag in (1,2).
            filterClause = " " + baseFilter + " ";
        } else
            if (appSession.isBeforeBusiness()) {
                filterClause = String.format(" %s and (%s) and %s  ", typeFilter, searchFilter,
                        " Flag in (1,2) ");
            } else {
                filterClause = String.format(" %s and (%s) and %s  ", typeFilter, searchFilter,
                        " Flag in (1,2,3) ");
            }

        String filter = " WHERE " + filterClause + " ";
        // cRvID is aliased as _id. The column order here is the order in which loadOrders reads
        // indexes 0 to 11, so the two must change together.
        String sql = "SELECT cRvID as _id ,cPointName,cPointID,iPeopQty,cPhone,cRvMan,dtRvTime,cRvNo,iRvState,iType,BarCode,cRemark"
                + " FROM Online_RV_Table_New" + filter;

        // The caller owns the returned cursor and must close it.
        return dbHelper.query(sql, null);

    }

    /**
     * Rebuilds orders from the local table without any network call. Each row becomes a map keyed
     * by column name, and the adapter is created on the first call and only notified afterwards.
     */
    private void loadOrders() {
        // 准备数据 需要:姓名,桌号,人数,手机号,定单号
        orders.clear();
        // The previous cursor is closed before its field is replaced, so only the new one is left
        // to close.
        if (cursor != null) {
            cursor.close();
        }
        cursor = buildOrderCursor();

        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> m = new HashMap<String, Object>();

                m.put("_id", cursor.getString(0));// RvID

                m.put("cPointName", cursor.getString(1));// 点单目标名称
                m.put("cPointID", cursor.getString(2));// 点单目标id
                m.put("iPeopQty", cursor.getString(3));// 人数
                m.put("cPhone", cursor.getString(4));// 手机
                m.put("cRvMan", cursor.getString(5));// 姓名
                m.put("dtRvTime", cursor.getString(6));// 时间
                m.put("cRvNo", cursor.getString(7));// 预点单号
                // iRvState is stored under the key "isOnLinePay"; OrderAdapter parses this key as
                // the row's pay state.
                m.put("isOnLinePay", cursor.getString(8));// 是否付款
                m.put("iType", cursor.getString(9));// 来源
                m.put("BarCode", cursor.getString(10));// 条码
                m.put("cRemark", cursor.getString(11));// 备注

                orders.add(m);
            }

        } catch (Exception e) {

        } finally {
            cursor.close();
        }

        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        } else {
            // The adapter keeps a reference to orders, so later reloads reach it through
            // notifyDataSetChanged.
            orderAdapter = new OrderAdapter(this, orders);
            listView.setAdapter(orderAdapter);
        }

    }

    private void bindViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        searchIcon = (ImageView) findViewById(R.id.imgSearch);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        clearButton = (ImageView) findViewById(R.id.img_del);
        terraceLayout = (LinearLayout) findViewById(R.id.ll_terrace);
        fromText = (TextView) findViewById(R.id.tv_from);
        scrollView = (ElasticScrollView) findViewById(R.id.scrollview);
    }

    /**
     * Both filters start neutral so that the first query shows every row. messageHelper and
     * dbHelper are set before refreshOrders because the sync callbacks use them.
     */
    private void initList() {

        // 提示框
        messageHelper = new ConfirmDialog(this);

        typeFilter = baseFilter;
        searchFilter = baseFilter;

        scrollView.setFactor(3);
        scrollView.setMaxElastic(0.1f);

        // The list view is built in code and given to the elastic scroll view, which uses it to
        // judge when a pull should begin a refresh.
        listView = new TopAwareListView(this);

        Drawable d1 = getResources().getDrawable(R.drawable.grad_divider_line);
        listView.setDivider(d1);
        // The 12 dp divider is converted to pixels for the current screen density.
        listView.setDividerHeight(ScreenMetrics.getInstance().dpToPx(12.0f));
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        scrollView.setScrollOverable(listView);

        dbHelper = appSession.getDataDb(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        refreshOrders();
    }

    /**
     * The title bar setters are chained. Commit opens the table manager and scan opens the
     * scanner; each uses a request code that onActivityResult handles.
     */
    private void bindListeners() {
        itemClickListener = new TableClickListener();

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookedOnlineActivity.this.finish();
            }
        }).setCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(BookedOnlineActivity.this, "bookedonlineactivity_tablemanage");
                openActivityForResult(ManageTableActivity.class, 1);
            }
        }).setScanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScan();
                StatisticsAgent.onEvent(BookedOnlineActivity.this, "bookedonlineactivity_scanbarcode");
            }
        });

        // In booked mode "1" the table-manager button is hidden.
        if (appSession.getBookedMode().equals("1")) {
            titleBar.setCommitVisibility(View.GONE);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // Both pull directions run the same sync and differ only in which indicator they start, 2
        // for the top and 3 for the bottom.
        scrollView.scrollListener = new ElasticScrollView.ScrollListener() {
            @Override
            public boolean onTopRefresh() {

                // 显示刷新，刷新后自动停止
                refreshHandler.sendEmptyMessage(2);

                // 联网 同步数据
                syncOnlineOrders();

                return false;
            }

            @Override
            public boolean onBottomRefresh() {

                refreshHandler.sendEmptyMessage(3);

                // 联网 同步数据
                syncOnlineOrders();

                return false;
            }
        };

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is escaped before it goes into the LIKE patterns.
                String name = StringEscapeUtils.escapeSql(searchEdit.getText().toString());
                if (name.compareTo("") != 0) {
                    // A search for "ab" becomes cPhone like '%ab%' or cRvMan like '%ab%' or cRvNo
                    // like '%ab%'or BarCode like '%ab%'.
                    searchFilter = " cPhone like '%" + name + "%' or cRvMan like '%" + name + "%' or cRvNo like '%"
                            + name + "%'or BarCode like '%" + name + "%'";
                } else {
                    searchFilter = baseFilter;
                }
                // Filtering runs only against the local table, and message 1 stops any indicator
                // left running.
                loadOrders();
                // 显示刷新，刷新后自动停止
                refreshHandler.sendEmptyMessage(1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text.
                if (s.length() == 0) {
                    hideClearButton();

                } else {
                    showClearButton();
                }
            }
        });

        // This row is visible only when loadSourceFilters finds more than one source.
        terraceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourcePicker();
            }
        });
    }

    /**
     * The picker is rebuilt from the arrays of the last sync. The item callback maps the tapped
     * position to a filter, updates the label, closes the dialog and reloads from the local table.
     */
    private void showSourcePicker() {
        StatisticsAgent.onEvent(this, "bookedonlineactivity_from_pick");
        sourceAdapter = new SourceAdapter();
        final com.flyco.dialog.d.a_2 alertDialog = new com.flyco.dialog.d.a_2(this, sourceAdapter);
        alertDialog.a(false);
        alertDialog.show();
        alertDialog.a(new com.flyco.dialog.b.a_2() {

            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {

                String strFrom = getResources().getString(sourceNames[position]);
                String iType = sourceValues[position]; // 来源对应数值

                // Position 0 is the "all" entry and clears the source restriction; any other
                // position restricts iType to the value stored for it.
                if (position == 0) {
                    typeFilter = baseFilter;
                } else {
                    typeFilter = "iType= " + iType;
                }

                // The adapter decides which radio button is checked by comparing each label with
                // fromText, so the check mark follows the label text.
                sourceAdapter.notifyDataSetChanged();
                fromText.setText(strFrom);
                alertDialog.dismiss();
                loadOrders();
                // 显示刷新，刷新后自动停止
                refreshHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Serves sourceCount rows from the parallel arrays and inflates a new view for each call
     * without reusing convertView.
     */
    class SourceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sourceCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            View view = LinearLayout.inflate(getApplicationContext(), R.layout.item_bookonline_from, null);
            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_state);

            TextView textView = (TextView) view.findViewById(R.id.tv_from);
            String t = getResources().getString(sourceNames[i]);
            textView.setText(t);

            // Several unknown iType values all share the "other" label, so while it is selected
            // all of their rows show as checked.
            if (fromText.getText().toString().equals(t)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            return view;
        }
    }

    protected void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    protected void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }

    /**
     * The "activity" extra tells the scanner which screen called it; the result returns under
     * request code 4.
     */
    private void startBarcodeScan() {
        Intent i = new Intent();
        i.putExtra("activity", "booked"); // 区别来源
        i.setClass(this, Mob_Zxing_Scancode.class);
        startActivityForResult(i, 4);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Runs after each sync: it drops any earlier source selection and counts the distinct iType
     * values in Online_RV.
     */
    private void loadSourceFilters() {
        // 拼接查询条件
        typeFilter = baseFilter;

        // 来源数
        int typeCount = 0;
        Cursor cursor = dbHelper.query("select count(distinct iType) from Online_RV", null);
        try {
            if (cursor.moveToNext()) {
                typeCount = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        // With zero or one source the picker row is hidden and the arrays from an earlier sync are
        // left as they were.
        if (typeCount > 1) {
            terraceLayout.setVisibility(View.VISIBLE);

            // One extra slot for the "all" entry; three distinct types give sourceCount 4, with
            // index 0 for all and 1 to 3 for the types.
            typeCount += 1;
            sourceCount = typeCount;
            sourceIcons = new int[sourceCount];
            sourceNames = new int[sourceCount];
            sourceValues = new String[sourceCount];

            sourceIcons[0] = R.drawable.ic_null;
            sourceNames[0] = R.string.BookedAll;
            sourceValues[0] = baseFilter;

            int pos = 1;

            // Ascending order fixes each source's picker position; the second query must return as
            // many rows as the count had, since the arrays are sized from it.
            Cursor cursor1 = dbHelper.query("select distinct iType from Online_RV  ORDER BY iType ASC ", null);
            try {

                while (cursor1.moveToNext()) {
                    // The listed iType values get their own icon and label, and any other value
                    // gets the "other" label. Each value is stored as a decimal string for
                    // typeFilter.
                    switch (cursor1.getInt(0)) {
                    case 1221:
                        sourceIcons[pos] = R.drawable.ic_sso_taobao;
                        sourceNames[pos] = R.string.BookedTAO;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;

                    case 1223:
                        sourceIcons[pos] = R.drawable.ic_wechat_l;
                        sourceNames[pos] = R.string.BookedWEI;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    case 1227:
                        sourceIcons[pos] = R.drawable.ic_baidu;
                        sourceNames[pos] = R.string.BookedBaiDu;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    case 1226:
                        sourceIcons[pos] = R.drawable.ic_sso_alipay;
                        sourceNames[pos] = R.string.BookedALi;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    case 1224:
                        sourceIcons[pos] = R.drawable.dazhong;
                        sourceNames[pos] = R.string.BookedDaZhong;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    case 1228:
                        sourceIcons[pos] = R.drawable.ic_wuxiang;
                        sourceNames[pos] = R.string.BookedTCSL;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    default: // 其它
                        sourceIcons[pos] = R.drawable.ic_null;
                        sourceNames[pos] = R.string.BookedOther;
                        sourceValues[pos] = cursor1.getInt(0) + "";
                        break;
                    }

                    pos++;
                }
            } finally {
                cursor1.close();

                // Resetting the label to the "all" entry keeps the picker's check mark in step
                // with the reset typeFilter.
                String t = getResources().getString(sourceNames[0]);
                fromText.setText(t);
            }

        } else {

            terraceLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Each call builds a new request. The success callback stops the indicator, empties Online_RV,
     * records NewRvTime, serializes the response, inserts the rows, rebuilds the sources, reloads
     * the list and sets the booked flag.
     */
    public void syncOnlineOrders() {
        BillListRequest request = new BillListRequest();
        ServiceClient client = new ServiceClient(request, appSession, httpHandler);

        client.doRequest(this, new ServiceClient.ResponseListener() {

            @Override
            public void onSuccess(Element rootElement) {
                refreshHandler.sendEmptyMessage(1);
                // 清表，添加表
                clearOnlineRv();
                // 更新拉取時間
                String rvTime = rootElement.getElementsByTagName("NewRvTime").item(0).getTextContent();
                // The first NewRvTime element of the response is kept in appSession.
                appSession.setTimeStamp(rvTime);
                // 拿到的xml储存一下
                xmlData = XmlUtils.elementToString(rootElement);

                // 插数据表
                insertOnlineRvRows();
                // 设置来源
                loadSourceFilters();
                // 载入表格
                loadOrders();

                // 更新提示
                appSession.setBookedChecked(true);
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException e) {
                // The indicator stops on any error. Only when retry is false is the text of the
                // first Msg element shown; otherwise nothing is displayed.
                refreshHandler.sendEmptyMessage(1);
                if (!retry) {
                    String err = rootElement.getElementsByTagName("Msg").item(0).getTextContent();

                    messageHelper.showMessage(err);
                }

            }
        });
    }

    /**
     * A second click within 500 ms of the previous call is ignored. A view whose tag is null does
     * nothing.
     */
    private class TableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 防止快速点击
            if (RepeatCallGuard.isRepeatedCall(500L)) {
                return;
            }

            OrderViewHolder holder = ((OrderViewHolder) v.getTag());

            if (holder != null) {
                // 从订单到这页 1.需要预点单ID 2.桌名
                String tableCode = "";
                try {
                    // The table code is the text before the first dash: "A12-Hall" gives "A12", a
                    // name without a dash is used whole, and any exception leaves it empty.
                    tableCode = holder.tableName.split("-")[0];
                } catch (Exception e) {

                }
                Intent intent = new Intent();
                // A server version of 6 or higher, outside booked mode "1", opens
                // BookedAddDetailActivity; every other case opens BookedDetailActivity.
                if (appSession.getServerVersion() >= 6 && !"1".equals(appSession.getBookedMode())) {
                    intent.setClass(BookedOnlineActivity.this, BookedAddDetailActivity.class);
                } else {
                    intent.setClass(BookedOnlineActivity.this, BookedDetailActivity.class);
                }

                intent.putExtra("Name", holder.customerName);

                intent.putExtra("TableCode", tableCode);
                intent.putExtra("TableName", holder.tableName);
                intent.putExtra("BarCode", holder.barCode);
                intent.putExtra("RvID", holder.rvId);
                intent.putExtra("PeopleNum", holder.peopleNum);
                intent.putExtra("Pay", holder.payState);
                intent.putExtra("Remark", holder.remark);

                // Request code 1 makes onActivityResult resync when the detail screen returns.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

        }
    }

    /**
     * Binds the shared orders list to row views; getItem and getItemId both return the position.
     */
    public class OrderAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, Object>> orders;
        private LayoutInflater inflater;

        public OrderAdapter(Context context, ArrayList<HashMap<String, Object>> orders) {
            inflater = LayoutInflater.from(context);
            this.orders = orders;
        }

        public int getCount() {
            return orders.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reused views keep their OrderViewHolder in the tag, and each bind overwrites every
         * field, since the same holder also carries the row data read by TableClickListener.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            OrderViewHolder holder = null;
            if (convertView == null) {
                holder = new OrderViewHolder();
                convertView = inflater.inflate(R.layout.list_booked_orders, null);
                holder = new OrderViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.tableText = (TextView) convertView.findViewById(R.id.tvTabName);
                holder.peopleText = (TextView) convertView.findViewById(R.id.tvPeoNO);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tvPhone);
                holder.rvNoText = (TextView) convertView.findViewById(R.id.tvRvNo);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.listItemLayout = (LinearLayout) convertView.findViewById(R.id.llList);

                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }
            // String.valueOf turns a missing name into "null". The toString calls below need every
            // other key to hold a non-null value.
            holder.customerName = String.valueOf(orders.get(position).get("cRvMan"));
            holder.nameText.setText(getResources().getString(R.string.BookedName) + holder.customerName + ""); // 名字

            holder.tableName = orders.get(position).get("cPointName").toString();
            // 条码
            holder.barCode = orders.get(position).get("BarCode").toString();
            // 备注
            holder.remark = orders.get(position).get("cRemark").toString();

            // 点单所在
            if (holder.tableName.equals("")) {
                // A row with no point name shows its barcode in place of the table.
                holder.tableText.setText(getResources().getString(R.string.BookedBarCode) + holder.barCode);
            } else {
                holder.tableText.setText(getResources().getString(R.string.BookedTable) + holder.tableName);
            }

            holder.peopleNum = orders.get(position).get("iPeopQty").toString();
            holder.peopleText.setText(getResources().getString(R.string.BookedPeopCount) + holder.peopleNum);

            holder.phoneText.setText(getResources().getString(R.string.BookedPhone) + orders.get(position).get("cPhone")
                    + "");
            holder.rvNoText.setText(orders.get(position).get("cRvNo").toString());

            // iType and the pay state must be numeric strings, or parseInt throws
            // NumberFormatException during the bind.
            holder.type = Integer.parseInt(orders.get(position).get("iType").toString());
            holder.payState = Integer.parseInt(orders.get(position).get("isOnLinePay").toString());
            holder.rvId = orders.get(position).get("_id").toString();

            // Uses the same iType-to-icon mapping as loadSourceFilters; any unlisted value gets
            // the blank icon.
            if (holder.type == 1221) {
                holder.iconView.setImageResource(R.drawable.ic_sso_taobao);
            } else if (holder.type == 1223) {
                holder.iconView.setImageResource(R.drawable.ic_wechat_l);
            } else if (holder.type == 1224) {
                holder.iconView.setImageResource(R.drawable.dazhong);
            } else if (holder.type == 1226) {
                holder.iconView.setImageResource(R.drawable.ic_sso_alipay);
            } else if (holder.type == 1227) {
                holder.iconView.setImageResource(R.drawable.ic_baidu);
            } else if (holder.type == 1228) {
                holder.iconView.setImageResource(R.drawable.ic_wuxiang);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_null);
            }

            // Set on every bind, so recycled views keep the shared listener.
            holder.listItemLayout.setOnClickListener(itemClickListener);

            return convertView;
        }
    }

    /**
     * View references and row data for one list row; remark starts as an empty string.
     */
    public final class OrderViewHolder {
        public TextView nameText; // 名字
        public TextView tableText; // 点单所在
        public TextView peopleText;
        public TextView phoneText;
        public TextView rvNoText;
        public LinearLayout listItemLayout;
        public ImageView iconView;
        public String customerName; // 名字
        public String tableName;
        public String peopleNum;
        public String rvId;
        public int type;
        public int payState;
        public String barCode;
        public String remark = "";

    }

    /**
     * Looks up the scanned barcode in the local table and uses only the first matching row. The
     * lookup counts as found when rvId, peopleNum and payState are all non-empty.
     */
    private void openOrderByBarCode(String barCode) {

        String payState = "";
        String tableName = "";
        String tableCode = "";
        String rvId = "";
        String peopleNum = "";
        String remark = "";
        String name = "";

        if (barCodeCursor != null) {
            barCodeCursor.close();
        }

        // The barcode is escaped before it goes into the quoted literal.
        String filter = " WHERE  BarCode ='" + StringEscapeUtils.escapeSql(barCode) + "' ";
        String sql = "SELECT cRvID as _id ,iPeopQty,iRvState,cRemark,cRvMan" + " FROM Online_RV_Table_New" + filter;

        barCodeCursor = dbHelper.query(sql, null);

        try {
            while (barCodeCursor.moveToNext()) {
                rvId = barCodeCursor.getString(0);// RvID
                peopleNum = barCodeCursor.getString(1);
                payState = barCodeCursor.getString(2);// 是否付款
                remark = barCodeCursor.getString(3);// 备注
                name = barCodeCursor.getString(4);// 姓名
                break;
            }

        } catch (Exception e) {

        } finally {
            barCodeCursor.close();
        }

        boolean bFind = true;
        // No matching row leaves these fields at "", which marks the barcode as not found.
        if (rvId.equals("") || peopleNum.equals("") || payState.equals("")) {
            bFind = false;
        }
        if (bFind) {
            // Opens BookedDetailActivity whatever the server version is, with the table code and
            // name left empty; the pay state is parsed to an int as the row path does.
            Intent intent = new Intent(this, BookedDetailActivity.class);

            intent.putExtra("Name", name);

            intent.putExtra("TableCode", tableCode);
            intent.putExtra("TableName", tableName);
            intent.putExtra("BarCode", barCode);
            intent.putExtra("RvID", rvId);
            intent.putExtra("PeopleNum", peopleNum);
            intent.putExtra("Remark", remark);
            intent.putExtra("Pay", Integer.parseInt(payState));

            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // When nothing matches, the code resyncs in case the order is new on the server and
            // shows a short toast; the lookup does not run again after the sync.
            refreshOrders();
            Toast toast = Toast.makeText(this, "未找到相应预点单", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

}
