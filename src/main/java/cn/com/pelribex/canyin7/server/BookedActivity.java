/*
 * Lists the bookings returned for the session's table code and lets a tap on one open
 * BookedOpenTableActivity. requestBookings sends the request through ServiceClient. On success it
 * stores the inner XML in xmlData, parseBills turns it into one map per booking in bookedList, and
 * a new BookedAdapter renders those maps. Each row keeps its booking values in a ViewHolder that
 * TableClickListener reads to build the next screen's extras. That screen is started with request
 * code 1, so its return triggers a fresh request.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.GetWuuReserveRequest;
import cn.com.pelribex.canyin7.server.tablebusiness.BookedOpenTableActivity;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 预定查看界面
 */
public class BookedActivity extends TCSLActivity {
    private CommonTitleBar titleBar;
    private ListView listView;
    /**
     * One map per booking, keyed as parseBills sets them; it is replaced on every successful
     * response and read by the adapter.
     */
    private ArrayList<HashMap<String, Object>> bookedList;
    /**
     * Text of the last successful response element, itself XML, which parseBills parses.
     */
    private String xmlData;
    private BookedAdapter adapter;
    private TableClickListener itemClickListener;
    /**
     * Handed to ServiceClient with each request; it is bound to the looper of the thread that
     * constructs the activity.
     */
    private Handler handler = new Handler();
    private ConfirmDialog toast;
    /**
     * Obtained from appSession in initHelpers and closed in onDestroy.
     */
    private DatabaseHelper database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initHelpers already sends the first request, while initListeners creates the shared row
        // click listener that getView attaches.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked);
        initViews();
        initHelpers();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one TableClickListener uses, so returning from the open-table
        // screen refetches the bookings whatever the result code.
        if (requestCode == 1) requestBookings(appSession.getTableCode());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res;
        // Hardware back does what the title bar back button does: it finishes with the same
        // left-push animation and consumes the key, so the default handler does not run as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            res = true;
        } else res = super.dispatchKeyEvent(event);
        return res;
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.booked_titlebar);
        listView = (ListView) findViewById(R.id.lv_book_item);
    }

    private void initHelpers() {
        database = appSession.getDataDb(this);
        toast = new ConfirmDialog(this);
        loadBookings();
    }

    private void initListeners() {
        itemClickListener = new TableClickListener();

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        titleBar.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(BookedActivity.this, "BookedActivity_refresh");
                requestBookings(appSession.getTableCode());
            }
        });
    }

    private void loadBookings() {
        requestBookings(appSession.getTableCode());
    }

    /**
     * Parses xmlData, takes the first RVBills element below the root, and appends one map per
     * child to list. The keys match the attribute names, except that RVBillSelect is stored under
     * "Select". DOM getAttribute returns "" for a missing attribute, so absent values become empty
     * strings rather than null.
     */
    private void parseBills(ArrayList<HashMap<String, Object>> list) {
        Element RVbills = XmlUtils.parse(xmlData).getDocumentElement();
        NodeList rows = RVbills.getElementsByTagName("RVBills").item(0).getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {// 可预定的桌台信息
            // Every child node is cast to Element, so RVBills must contain only elements, with no
            // whitespace text nodes between them.
            Element item = (Element) rows.item(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Select", item.getAttribute("RVBillSelect"));// 选中 有效
            map.put("Name", item.getAttribute("Name"));// 2-1
            map.put("RvMan", item.getAttribute("RvMan"));// 客户姓名
            map.put("RvID", item.getAttribute("RvID"));// 主键
            map.put("RvNo", item.getAttribute("RvNo"));//预定号
            map.put("PeopQty", item.getAttribute("PeopQty"));// 就餐人数 : 2
            map.put("Phone", item.getAttribute("Phone"));// 手机号
            map.put("PointID", item.getAttribute("PointID"));// 桌台ID
            map.put("RvTime", item.getAttribute("RvTime"));// 预定时间:
            map.put("OnlineSP", item.getAttribute("OnlineSP"));// 网络来源
            map.put("OnlineSPName", item.getAttribute("OnlineSPName"));// 网络来源名
            list.add(map);
        }
    }

    private void requestBookings(String pointCode) {
        GetWuuReserveRequest request = new GetWuuReserveRequest(pointCode);
        new ServiceClient(request, appSession, handler).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element item) {
                xmlData = XmlUtils.getText(item);
                // A fresh list and adapter replace the old ones on every successful fetch, so a
                // refresh never duplicates rows.
                bookedList = new ArrayList<HashMap<String, Object>>();
                parseBills(bookedList);
                adapter = new BookedAdapter(BookedActivity.this, bookedList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(boolean retry, Element item, IOException e) {
                // When retry is true nothing is shown; otherwise the text of the first Msg element
                // in the error reply is displayed.
                if (!retry) {
                    String mes = item.getElementsByTagName("Msg").item(0).getTextContent();
                    toast.showMessage(mes);
                }
            }
        });
    }

    /**
     * Shows the rows of bookedList. The constructor takes its items from that activity field,
     * which requestBookings assigns just before building the adapter.
     */
    class BookedAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, Object>> items;

        public BookedAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            this.inflater = LayoutInflater.from(context);
            this.items = bookedList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row inflates list_booked and stores its holder as the tag,
            // and a reused row takes the holder back from the tag. Every text and data field is
            // rewritten below, so a holder always describes its current position.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_booked, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.tableText = (TextView) convertView.findViewById(R.id.tvTabName);// 桌台
                holder.peopleText = (TextView) convertView.findViewById(R.id.tvPeoNO);// 预定人数
                holder.phoneText = (TextView) convertView.findViewById(R.id.tvPhone);// 预定人手机号
                holder.rvNoText = (TextView) convertView.findViewById(R.id.tvRvNo);//预定号
                holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.llList = (LinearLayout) convertView.findViewById(R.id.llList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(getResources().getString(R.string.BookedName) + items.get(position).get("RvMan"));

            holder.tableName = items.get(position).get("Name").toString();
            holder.pointId = items.get(position).get("PointID").toString();
            holder.tableText.setText(getResources().getString(R.string.BookedTable)
                    + holder.tableName);
            holder.peopleCount = items.get(position).get("PeopQty").toString();
            holder.peopleText.setText(getResources().getString(R.string.BookedPeopCount)
                    + holder.peopleCount);
            holder.rvId = (String) items.get(position).get("RvID").toString();
            holder.phoneText.setText(getResources().getString(R.string.BookedPhone)
                    + items.get(position).get("Phone"));
            holder.rvNoText.setText(items.get(position).get("RvNo").toString());

            // OnlineSP must be a decimal integer string, because an empty value makes parseInt
            // throw. The code picks the source icon, and any code not listed here shows ic_null.
            holder.onlineSp = Integer.parseInt(items.get(position).get("OnlineSP").toString());
            if(holder.onlineSp ==1221){
                holder.icon.setImageResource(R.drawable.ic_sso_taobao);
            }else if(holder.onlineSp ==1223){
                holder.icon.setImageResource(R.drawable.ic_weixin);
            }else if(holder.onlineSp ==1224){
                holder.icon.setImageResource(R.drawable.dazhong);
            }else if(holder.onlineSp ==1226){
                holder.icon.setImageResource(R.drawable.ic_sso_alipay);
            }else if(holder.onlineSp ==1227){
                holder.icon.setImageResource(R.drawable.ic_baidu);
            }else if(holder.onlineSp ==1228){
                holder.icon.setImageResource(R.drawable.ic_wuxiang);
            }else {
                holder.icon.setImageResource(R.drawable.ic_null);
            }

            // All rows share one listener, which tells rows apart only through the clicked view's
            // tag.
            holder.llList.setOnClickListener(itemClickListener);
            return convertView;
        }
    }

    /**
     * Opens BookedOpenTableActivity for the tapped booking, passing the table code, people count
     * and booking id as extras; a view without a holder tag does nothing.
     */
    private class TableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            StatisticsAgent.onEvent(BookedActivity.this, "booked_item_click");
            // Clicks that RepeatCallGuard reports as repeated within 500 ms are ignored.
            if (!RepeatCallGuard.isRepeatedCall(500L)) {
                ViewHolder holder = (ViewHolder) v.getTag();

                if (holder != null) {
                    String tableCode = "";
                    // In POS mode the table code is the part of the table name before the first
                    // dash, e.g. "2-1" gives "2"; any exception leaves it as "".
                    if (appSession.isPosMode()) {//是mpos版的话会有这种格式啊号：2-1
                        try {
                            tableCode = holder.tableName.split("-")[0];
                        } catch (Exception e) {
                        }
                    } else {//否则按PointID从数据库里取桌台编码
                        // Otherwise the code is the cCode of the TCB_Point row whose cPointID
                        // equals the booking's PointID. No matching row leaves "", and the cursor
                        // is closed in every case.
                        String orderSql = "SELECT cCode as _id  FROM TCB_Point where cPointID=? ";
                        Cursor cur = database.query(orderSql, new String[]{holder.pointId});
                        try {
                            if (cur.moveToNext()) {
                                tableCode = cur.getString(0);
                            }
                        } catch (Exception e) {
                        } finally {
                            cur.close();
                        }
                    }

                    Intent intent = new Intent(BookedActivity.this, BookedOpenTableActivity.class);
                    intent.putExtra("TableCode", tableCode);
                    intent.putExtra("PeopQty", holder.peopleCount);
                    intent.putExtra("RvID", holder.rvId);
                    // Request code 1 makes onActivityResult refetch the bookings when that screen
                    // returns.
                    startActivityForResult(intent, 1);

                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }


    /**
     * Holds a row's views plus the booking values the click listener needs, so a click does not
     * re-read the list.
     */
    public final class ViewHolder {
        public TextView nameText;
        public TextView tableText;
        public TextView peopleText;
        public TextView phoneText;
        public TextView rvNoText; //预定号
        public ImageView icon;
        public LinearLayout llList;

        public String tableName;
        public String peopleCount;
        public String rvId;
        public String pointId;
        public int onlineSp;  //网络来源
    }
}
