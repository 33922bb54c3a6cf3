/*
 * Shows one settled bill. Its header fields come straight from the launching intent's extras, and
 * the item and payment lines are fetched from the server using the bsid extra. onCreate binds
 * views, and loadOrderInfo then fills the headers, attaches adapters to the two backing lists and
 * sends the request. On success, fillDetails fills those same lists and notifies both adapters, so
 * the rows appear only after the reply. Errors without retry show the reply's Msg text in a
 * confirm dialog.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.QuerySettledBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.MaxHeightListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderDetailActivity extends TCSLActivity {

    private ConfirmDialog messageHelper;
    private CommonTitleBar titleBar;
    private TextView tableText;
    private TextView totalText;
    private TextView chargerText;
    private OrderItemAdapter itemAdapter;
    private MaxHeightListView ordersList;
    private TextView billIdText;
    private PayWayAdapter payWayAdapter;
    private MaxHeightListView payWaysList;

    private List<OrderItemBean> items = new ArrayList<>();
    private List<PayWayBean> payWays = new ArrayList<>();
    private String billId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        bindViews();
        loadOrderInfo();
    }

    private void loadOrderInfo() {
        Intent intent = getIntent();
        billId = intent.getStringExtra("bsid");

        // A missing extra still formats: String.format renders a null as the text null after the
        // label.
        tableText.setText(String.format("牌号：%s", intent.getStringExtra("ordercode")));
        totalText.setText(String.format("￥%s", intent.getStringExtra("total") + ""));
        billIdText.setText(String.format("结算流水号：%s", intent.getStringExtra("tscode")));
        chargerText.setText(intent.getStringExtra("time"));

        // The adapters wrap the items and payWays lists themselves, so filling those lists and
        // notifying is enough to refresh them; assigning new list objects would leave the adapters
        // on the old ones.
        itemAdapter = new OrderItemAdapter(this, items, R.layout.item_order_detail);
        ordersList.setAdapter(itemAdapter);

        payWayAdapter = new PayWayAdapter(this, payWays, R.layout.item_payway_detail);
        payWaysList.setAdapter(payWayAdapter);

        // messageHelper must exist before requestDetail, because the error callback uses it.
        messageHelper = new ConfirmDialog(this);
        requestDetail();
    }

    private void requestDetail() {
        QuerySettledBillRequest request = new QuerySettledBillRequest(billId);
        ServiceClient serviceClient = new ServiceClient(request, appSession, session);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                fillDetails(response);
            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                if (!retry) {
                    // The text shown comes from the first Msg element of the error reply.
                    Element msg = (Element) response.getElementsByTagName("Msg").item(0);
                    messageHelper.showMessage(msg.getTextContent());
                }
            }
        });

    }

    private void fillDetails(Element response) {
        items.clear();
        // Every Item element under the reply becomes one row; a missing attribute reads as an
        // empty string, per DOM getAttribute.
        NodeList itemsNodes = response.getElementsByTagName("Item");
        for (int i = 0; i < itemsNodes.getLength(); i++) {
            OrderItemBean item = new OrderItemBean();
            Element itemNode = (Element) itemsNodes.item(i);
            item.name = itemNode.getAttribute("ItemName");
            item.count = itemNode.getAttribute("Count");
            item.price = itemNode.getAttribute("Price");
            item.itemSizeName = itemNode.getAttribute("ItemSizeName");
            item.total = itemNode.getAttribute("TotalPrice");
            items.add(item);
        }

        // PayWay elements anywhere under the reply become payment rows holding a name and an
        // amount.
        NodeList payWayNodes = response.getElementsByTagName("PayWay");
        for (int i = 0; i < payWayNodes.getLength(); i++) {
            PayWayBean payWay = new PayWayBean();
            Element payWayNode = (Element) payWayNodes.item(i);
            payWay.payWayName = payWayNode.getAttribute("PayWayName");
            payWay.payMoney = payWayNode.getAttribute("PayMoney");
            payWays.add(payWay);
        }

        // Both adapters are notified once after all parsing, so the two lists redraw together.
        itemAdapter.notifyDataSetChanged();
        payWayAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
        tableText = (TextView) findViewById(R.id.tv_order_table);
        totalText = (TextView) findViewById(R.id.tv_total);
        chargerText = (TextView) findViewById(R.id.tv_order_chaarger);
        ordersList = (MaxHeightListView) findViewById(R.id.lv_orders);
        billIdText = (TextView) findViewById(R.id.tv_bsid);
        payWaysList = (MaxHeightListView) findViewById(R.id.lv_payways);

        // The title bar's back control only finishes, with no transition override.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
