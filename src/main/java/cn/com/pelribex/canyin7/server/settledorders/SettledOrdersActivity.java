/*
 * Lists settled bills page by page and searches them by plate number, bill id or card number. The
 * two refreshLayout listeners, the search button, the Enter key and the filter radios all call
 * loadBills. loadBills takes the query field from the checked radio, sends pageNo and pageSize,
 * parses Bill elements, and then either replaces or extends the bills list behind the adapter.
 * Tapping a row sends its fields as string extras to OrderDetailActivity. pageNo, the three filter
 * fields and bills are shared by all these paths, so each request reads them when it is built.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.OnItemClickListener;
import cn.com.pelribex.canyin7.adapter.RecyclerViewHolder;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.QuerySettledBillsRequest;
import cn.com.pelribex.canyin7.server.pay.DividerItemDecoration;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettledOrdersActivity extends TCSLActivity implements View.OnClickListener {

    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView clearButton;
    private EditText searchInput;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private SettledOrderAdapter billAdapter;
    private RadioGroup filterGroup;
    private RadioButton paiHaoRadio;
    private RadioButton bsIdRadio;
    private RadioButton cardNoRadio;
    private ConfirmDialog messageHelper;

    private List<BillBean> bills = new ArrayList<>();

    /**
     * Sent as a decimal string in each request. The first refreshLayout listener and any
     * loadBills(true) set it to 0, and the second listener adds one before loading.
     */
    private int pageNo = 1;
    /**
     * Kept as a string because it goes into the request; Integer.parseInt turns it back into a
     * number to test whether a reply filled a whole page.
     */
    private String pageSize = "10";

    /**
     * readFilter fills at most one of these three per request and leaves the others empty.
     */
    private String cardNo = "";
    private String bsId = "";
    private String plateNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settled_orders);

        bindViews();
        setListeners();
        initAdapters();
    }

    private void initAdapters() {
        billAdapter = new SettledOrderAdapter(this, bills);
        messageHelper = new ConfirmDialog(this);
        recyclerView.setAdapter(billAdapter);

        billAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // position indexes bills directly, which works because initAdapters handed this
                // same list to SettledOrderAdapter.
                BillBean bean = bills.get(position);

                Intent intent = new Intent(SettledOrdersActivity.this, OrderDetailActivity.class);
                intent.putExtra("ordercode", bean.orderCode);
                intent.putExtra("bsid", bean.bsId);
                intent.putExtra("tscode", bean.tsCode);
                intent.putExtra("time", bean.settleTime);
                intent.putExtra("total", bean.total);
                // status is turned into a string, e.g. 1 becomes "1", so every extra is a String.
                intent.putExtra("status", "" + bean.status);

                startActivity(intent);
            }
        });
    }

    private void setListeners() {
        refreshLayout.a(new com.scwang.smartrefresh.layout.e.c() {
            @Override
            public void a_(h refreshlayout) {
                // Resets to page 0 and loads without the loading indicator; the success handler
                // then clears or appends depending on refreshLayout.o() and the refresh flag.
                pageNo = 0;
                loadBills(false);
            }
        });
        refreshLayout.a(new com.scwang.smartrefresh.layout.e.a_2() {
            @Override
            public void a(h refreshlayout) {
                // Advances the page before loading, so the request asks for the following page;
                // with refresh false, the reply is appended unless refreshLayout.o() is true.
                pageNo++;
                loadBills(false);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button search shows the loading indicator and restarts at page 0.
                loadBills(true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; no request is sent until the next search.
                searchInput.setText("");
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.p();
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches, so one press sends one request; the soft
                // keyboard is hidden first using the focused view's window token, and returning
                // false leaves the key to the EditText as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    loadBills(true);
                }
                return false;
            }
        });

        // A radio click goes to this activity's onClick and reruns the search with the new field
        // choice.
        bsIdRadio.setOnClickListener(this);
        cardNoRadio.setOnClickListener(this);
        paiHaoRadio.setOnClickListener(this);
    }

    private void loadBills(final boolean refresh) {
        // A refresh shows the indicator and starts again at page 0; other calls keep pageNo as the
        // listeners left it.
        if (refresh) {
            showLoading();
            pageNo = 0;
        }
        // The filter is read just before the request is built, so the current text and radio
        // choice go into this call.
        readFilter();

        QuerySettledBillsRequest request = new QuerySettledBillsRequest("" + pageNo, pageSize, bsId, plateNo, cardNo);
        ServiceClient serviceClient = new ServiceClient(request, appSession, session);
        serviceClient.doRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                ArrayList<BillBean> newBills = parseBills(response);
                // bills is cleared when refreshLayout.o() is true or this call is a refresh;
                // otherwise the new rows go after the current ones. m() runs on the clearing
                // branch and n() on the appending one.
                if (refreshLayout.o() || refresh) {
                    bills.clear();
                    refreshLayout.m();
                } else {
                    refreshLayout.n();
                }
                // A short page decides the argument to refreshLayout.a: with pageSize 10, a reply
                // of 7 bills passes false, and a reply of 10 passes true.
                if (newBills.size() < Integer.parseInt(pageSize)) {
                    refreshLayout.a(false);
                } else {
                    refreshLayout.a(true);
                }
                // The adapter holds bills itself, so adding the rows and then notifying is what
                // shows them.
                bills.addAll(newBills);
                billAdapter.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                // On error, m(), n() and hideLoading run whichever kind of request this was,
                // before any message is shown.
                refreshLayout.m();
                refreshLayout.n();
                hideLoading();

                if (!retry) {
                    Element msg = (Element) response.getElementsByTagName("Msg").item(0);
                    messageHelper.showMessage(msg.getTextContent());
                }
            }
        });
    }

    // 根据选中的筛选项决定搜索内容作为哪个查询条件
    private void readFilter() {
        // All three fields are blanked first so an earlier term never stays in another field; the
        // plate number takes the text whenever neither other radio is checked, including when none
        // is.
        plateNo = cardNo = bsId = "";
        if (bsIdRadio.isChecked()) {
            bsId = searchInput.getText().toString();
        } else if (cardNoRadio.isChecked()) {
            cardNo = searchInput.getText().toString();
        } else {
            plateNo = searchInput.getText().toString();
        }
    }

    private ArrayList<BillBean> parseBills(Element response) {
        // Bill elements are read anywhere under the reply; a missing attribute comes back empty,
        // and Integer.parseInt throws on an empty Status.
        NodeList billNodes = response.getElementsByTagName("Bill");
        // This local list shadows the field bills, so parsing never touches the list the adapter
        // shows.
        ArrayList<BillBean> bills = new ArrayList<>();

        for (int i = 0; i < billNodes.getLength(); i++) {
            Element node = (Element) billNodes.item(i);
            BillBean bean = new BillBean();

            bean.orderCode = node.getAttribute("OrderCode");
            bean.bsId = node.getAttribute("BSID");
            bean.settleTime = node.getAttribute("SettleTime");
            bean.total = node.getAttribute("BillMoney");
            bean.status = Integer.parseInt(node.getAttribute("Status"));
            bean.tsCode = node.getAttribute("TSCode");

            // 支付方式会被解析，但不保存到账单中
            NodeList pwList = ((Element) node.getElementsByTagName("PayWayList").item(0)).getChildNodes();
            for (int j = 0; j < pwList.getLength(); j++) {
                Element pw = (Element) pwList.item(j);
                PayWayBean payWayBean = new PayWayBean();
                payWayBean.payWayName = pw.getAttribute("PayWayName");
                payWayBean.payMoney = pw.getAttribute("PayMoney");
            }

            bills.add(bean);
        }
        return bills;
    }

    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.actionbar_menu);
        searchButton = (ImageView) findViewById(R.id.actionbar_search_btn);
        clearButton = (ImageView) findViewById(R.id.actionbar_search_delete);
        searchInput = (EditText) findViewById(R.id.actionbar_search_input);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        filterGroup = (RadioGroup) findViewById(R.id.rg);
        paiHaoRadio = (RadioButton) findViewById(R.id.rb_paihao);
        bsIdRadio = (RadioButton) findViewById(R.id.rb_bsid);
        cardNoRadio = (RadioButton) findViewById(R.id.rb_cardno);

        // A vertical, non-reversed layout, so bills run top to bottom in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void onClick(View v) {
        // Only the three radio buttons register this activity as their listener, so a click here
        // is a filter change and starts a fresh search from page 0.
        loadBills(true);
    }
}
