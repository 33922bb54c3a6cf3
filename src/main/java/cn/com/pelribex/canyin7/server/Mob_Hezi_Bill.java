/*
 * Lists the current day's bills from a remote batch-query endpoint, page by page, and lets the
 * user cancel an eligible bill through the CashboxProxy SDK. onResume, a header pull and a footer
 * pull all lead to loadBills. loadBills signs the query with md5Hex over buildQueryString, posts
 * it with OkHttp and, back on the UI thread, appends parsed HeziBillInfo rows to billList.
 * billList is the same list HeziBillAdapter shows, so each change to it is followed by
 * notifyDataSetChanged. pageNum and totalPages carry paging state between calls: a fresh load
 * resets pageNum to 1 and clears the list, while a footer pull advances it only up to the last
 * reported totalPages.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.HeziBillAdapter;
import cn.com.pelribex.canyin7.bean.HeziBillInfo;
import cn.com.pelribex.canyin7.pay.utils.PayConfig;
import cn.com.pelribex.canyin7.utils.PullToRefreshView;
import cn.com.pelribex.canyin7.utils.SignUtils;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.TradingNo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mob_Hezi_Bill extends TCSLActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
      PullToRefreshView refreshView;
      ListView listView;
      HeziBillAdapter adapter = null;
      /**
       * Used only in onCreate to read today's year, month and day.
       */
      Calendar calendar;
      /**
       * year, month and day hold plain decimal strings with no zero padding, so a single-digit
       * month or day appears as one digit.
       */
      String year;
      String month;
      String day;
      /**
       * Set from each successful response; it stays 0 until the first one arrives, so a footer
       * pull before then takes the "no more data" branch.
       */
      int totalPages;
      int totalCount;
      /**
       * One-based page index that is sent as pageNum and also included in the signed string.
       */
      int pageNum = 1;
      /**
       * Built once in onCreate, so every query made while this activity lives covers the same day.
       */
      String date;
      /**
       * Owned by this activity and shared with the adapter, which reads it directly.
       */
      List<HeziBillInfo> billList;
      private TextView titleView;

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mob_hezi_bill);
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR) + "";
            month = (calendar.get(Calendar.MONTH) + 1) + "";
            day = calendar.get(Calendar.DAY_OF_MONTH) + "";
            // Month comes from Calendar.MONTH, which is zero-based, hence the +1; for month index
            // 2 and day 5 the result ends in "-3-5".
            date = year + "-" + month + "-" + day;
            billList = new ArrayList<>();
            listView = (ListView) findViewById(R.id.listview);
            titleView = (TextView) findViewById(R.id.tv_title);
            refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
            refreshView.setOnHeaderRefreshListener(this);
            refreshView.setOnFooterRefreshListener(this);
            adapter = new HeziBillAdapter(Mob_Hezi_Bill.this, billList);
            listView.setAdapter(adapter);
            titleView.setText(getResources().getString(R.string.hezi_bill));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view,
                                          final int position, long id) {
                        // Only bills whose orderStatus is "1" can go further; any other status
                        // shows the "cannot cancel this trade" toast.
                        if (billList.get(position).getOrderStatus()
                                .equals("1")) {
                              // Within status "1", only tranType "31" or "51" starts a
                              // cancellation; any other type falls through with no action or
                              // message.
                              if (billList
                                      .get(position)
                                      .getTranType()
                                      .equals(
                                              "31")
                                      || billList
                                      .get(position)
                                      .getTranType()
                                      .equals(
                                              "51")) {
                                    // A millisecond timestamp serves as the transaction id; the
                                    // same string goes into the map and into the cancelTrading
                                    // call.
                                    String transactionId = System.currentTimeMillis() + "";
                                    ParcelableMap map = new ParcelableMap();
                                    map.put("transactionId", transactionId);
                                    // makeSign is called while the map holds only transactionId;
                                    // printOrder is put in afterwards.
                                    String sign = SignUtils.makeSign(
                                            Config.config, billList.get(position).getTotalFee(), billList.get(position)
                                                    .getOutTradeNo(), billList.get(position)
                                                    .getTradeNo(), PayConfig.signKey,
                                            map.getMap());

                                    map.put("printOrder", billList.get(position)
                                            .getOutTradeNo());
                                    try {
                                          // Cancels the bill for its full totalFee, identifying it
                                          // by the pair outTradeNo and tradeNo. The signature is
                                          // declared as MD5. A ConfigErrorException from
                                          // getInstance or cancelTrading is only printed.
                                          CashboxProxy.getInstance(
                                                  Mob_Hezi_Bill.this)
                                                  .cancelTrading(
                                                          billList.get(
                                                                  position)
                                                                  .getTotalFee(),
                                                          transactionId, sign,
                                                          SignType.TYPE_MD5,
                                                          new TradingNo(
                                                                  billList.get(
                                                                          position)
                                                                          .getOutTradeNo(),
                                                                  billList.get(
                                                                          position)
                                                                          .getTradeNo()),
                                                          map,
                                                          new ITradeCallback() {

                                                                @Override
                                                                public void onTradeSuccess(
                                                                        ParcelableMap tradeInfo) {
                                                                      // The toast is posted to the UI thread so it shows
                                                                      // whichever thread the SDK calls back on.
                                                                      runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                  Toast.makeText(Mob_Hezi_Bill.this, "撤销交易成功", Toast.LENGTH_LONG).show();
                                                                            }
                                                                      });

                                                                }

                                                                @Override
                                                                public void onTradeFail(
                                                                        ErrorMsg errorCode) {
                                                                }

                                                                @Override
                                                                public void onTradeSuccessWithSign(
                                                                        ParcelableMap senderInfo,
                                                                        ParcelableBitmap signature) {
                                                                }
                                                          });
                                    } catch (ConfigErrorException e) {
                                          e.printStackTrace();
                                    }
                              }
                        } else {
                              Toast.makeText(Mob_Hezi_Bill.this, "不可撤销此笔交易", Toast.LENGTH_LONG).show();
                        }
                  }
            });
      }

      @Override
      protected void onResume() {
            super.onResume();
            // Each resume, including the first one after onCreate, schedules one reload 800 ms
            // later. The reset and the load are posted to the UI thread because the TimerTask runs
            // on the timer's own thread.
            Timer timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                          @Override
                          public void run() {
                                runOnUiThread(new Runnable() {
                                      public void run() {
                                            // Same reset as a header pull: back to page 1 with an
                                            // emptied list, so the reload does not append to stale
                                            // rows.
                                            pageNum = 1;
                                            billList.clear();
                                            adapter.notifyDataSetChanged();
                                            loadBills();
                                      }
                                });
                          }
                    }, 800); // 延迟800毫秒后刷新
      }

      @Override
      public void onFooterRefresh(PullToRefreshView view) {
            // Advances first and rolls back if past the end. With totalPages 3 and pageNum 3, the
            // step gives 4 > 3, so pageNum returns to 3 and the toast appears.
            pageNum++;
            if (pageNum > totalPages) {
                  pageNum--;
                  Toast.makeText(this, "没有更多的数据了", Toast.LENGTH_LONG).show();
            } else {
                  loadBills();
            }
            // Completion is signalled at once, not when the data arrives, because loadBills only
            // enqueues the request.
            refreshView.onFooterRefreshComplete();
      }

      @Override
      public void onHeaderRefresh(PullToRefreshView view) {
            pageNum = 1;
            // The list is cleared and the adapter notified before the request.
            billList.clear();
            adapter.notifyDataSetChanged();
            loadBills();
            // As with the footer, the header is released before the asynchronous response comes
            // back.
            refreshView.onHeaderRefreshComplete();
      }

      /**
       * Builds only the string that is hashed for the signature; it is never sent. Keys appear in
       * alphabetical order as key=value pairs joined by &, and signKey is appended with no
       * separator. signType and sign are left out. Each value must match the form field of the
       * same name in loadBills; for page 2 the string contains "&pageNum=2".
       */
      private String buildQueryString(int page) {
            String x = "_inputCharset=UTF-8" + "&endTime=" + date + " 24:00:00"
                    + "&iboxMchtNo=" + appSession.getHeziMerchantNum() + "&pageNum=" + page
                    + "&startTime=" + date + " 00:00:00" + PayConfig.signKey;
            return x;

      }

      /**
       * md5摘要，返回大写十六进制字符串
       */
      private String md5Hex(String str) {
            // If the MD5 lookup fails, the exception is printed and the initial signStr is
            // returned.
            MessageDigest digest = null;
            String signStr = "";
            try {
                  digest = MessageDigest.getInstance("MD5");

                  // getBytes uses the platform default charset, so the digest covers those bytes.
                  digest.update(str.getBytes());
                  byte messageDigest[] = digest.digest();
                  // Create Hex String
                  StringBuffer hexString = new StringBuffer("");

                  for (int i = 0; i < messageDigest.length; i++) {
                        // Each signed byte is mapped to 0..255 and padded to two hex digits. For
                        // example, byte -1 becomes 255, giving "ff", and byte 10 gives "0a", so
                        // the 16-byte digest yields 32 characters.
                        int b = messageDigest[i];
                        if (b < 0)
                              b += 0x100;
                        if (b < 0x10)
                              hexString.append("0");
                        hexString.append(Integer.toHexString(b));
                  }
                  signStr = hexString.toString();
            } catch (Exception e) {
                  e.printStackTrace();
            }
            return signStr.toUpperCase();
      }

      private void loadBills() {
            // The signature is computed from the same pageNum that is put in the form below,
            // within one synchronous call.
            String sign = md5Hex(buildQueryString(pageNum));

            // A new OkHttpClient is made on every load.
            final OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("_inputCharset", "UTF-8")
                    .add("iboxMchtNo", appSession.getHeziMerchantNum())
                    .add("startTime", date + " 00:00:00")
                    .add("endTime", date + " 24:00:00")
                    .add("signType", "MD5")
                    .add("sign", sign)
                    .add("pageNum", String.valueOf(pageNum))
                    .build();

            // The endpoint is the session's bill host followed by a fixed path.
            Request request = new Request.Builder()
                    .url(appSession.getHeziBillHost() + "/tpf/order/"
                            + "batchQueryV2.htm/" + "YOUR_MCHT_NO").post(formBody)
                    .build();

            // enqueue returns at once; on a network failure the error is only printed, and
            // billList and the page state stay as they were.
            client.newCall(request).enqueue(new Callback() {
                  @Override
                  public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                  }

                  @Override
                  public void onResponse(final Response response) throws IOException {
                        // The body is read on the callback thread. Only the parsed string crosses
                        // to the UI thread, where billList, the adapter and toasts are touched.
                        final String result = response.body().string();
                        runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                    try {
                                          Log.e("HeziBill", "result======" + result);
                                          // resultCode "B0000" is treated as success; any other
                                          // code, or a missing one, shows the query-failed toast.
                                          if (new JSONObject(result).optString("resultCode").equals("B0000")) {
                                                // totalPages is updated on every successful
                                                // response, which is what onFooterRefresh compares
                                                // against.
                                                totalPages = new JSONObject(result).optInt("totalPages");
                                                totalCount = new JSONObject(result).optInt("totalCount");
                                                JSONArray array = null;
                                                // With totalCount 0, a toast says there are no
                                                // trades today and the list is left untouched.
                                                if (totalCount == 0) {
                                                      Toast.makeText(Mob_Hezi_Bill.this, "没有今天的交易信息", Toast.LENGTH_LONG).show();
                                                } else {
                                                      array = new JSONObject(result).optJSONArray("list");
                                                      // Each outer entry gives orderStatus, and the first
                                                      // element of its nested "list" array supplies the
                                                      // trade fields. Any exception while parsing is
                                                      // printed by the catch below and ends the loop.
                                                      for (int i = 0; i < array.length(); i++) {
                                                            JSONObject data = (JSONObject) array.opt(i);
                                                            JSONObject data2 = (JSONObject) data.optJSONArray("list").opt(0);
                                                            HeziBillInfo bill = new HeziBillInfo();
                                                            bill.setOrderStatus(data.optString("orderStatus"));
                                                            bill.setTradeNo(data2.optString("tradeNo"));
                                                            bill.setOutTradeNo(data2.optString("outTradeNo"));
                                                            bill.setTradeStatus(data2.optString("tradeStatus"));
                                                            bill.setErrorCode(data2.optString("errorCode"));
                                                            bill.setTerminalNo(data2.optString("terminalNo"));
                                                            bill.setTradeTime(data2.optString("tradeTime"));
                                                            bill.setSettlementDate(data2.optString("settlementDate"));
                                                            bill.setTotalFee(data2.optString("totalFee"));
                                                            bill.setCardNo(data2.optString("cardNo"));
                                                            bill.setTranType(data2.optString("tranType"));
                                                            // Rows are appended, so a footer load adds the next
                                                            // page after the ones already shown.
                                                            billList.add(bill);
                                                      }
                                                      adapter.notifyDataSetChanged();
                                                }
                                          } else {
                                                Toast.makeText(Mob_Hezi_Bill.this, "查询失败", Toast.LENGTH_LONG).show();
                                          }

                                    } catch (Exception e) {
                                          e.printStackTrace();
                                    }
                              }
                        });

                  }
            });

      }

      /**
       * Closes with the same slide animation that the back key uses in dispatchKeyEvent.
       */
      public void backClick(View view) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
            // Acting only on ACTION_DOWN keeps the matching key-up from triggering a second
            // finish. The event is still passed to super afterwards.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                              finish();
                              overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                              break;

                  }

            }

            return super.dispatchKeyEvent(event);
      }
}
