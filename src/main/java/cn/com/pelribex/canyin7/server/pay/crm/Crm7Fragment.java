/*
 * Hosts the CRM7 web page in a WebView for one payment and bridges it to the host Activity, which
 * must implement CrmCallback. The page calls JsBridge methods, registered as JsCRM7, to fetch the
 * CRM parameters, ask for a price recalculation, start a card swipe or a QR scan, and report a
 * finished consumption. Native code answers by loading javascript: URLs that call the page's
 * setData, setPrice and setCardNo functions. Each bridge method hops to the UI thread before it
 * touches the WebView or the callback.
 */
package cn.com.pelribex.canyin7.server.pay.crm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.bean.crm7.ConsumeBean;
import cn.com.pelribex.canyin7.bean.crm7.CoupBean;
import cn.com.pelribex.canyin7.bean.crm7.CrmItemBean;
import cn.com.pelribex.canyin7.bean.crm7.CrmParam;
import cn.com.pelribex.canyin7.crm.util.CrmLogger;
import cn.com.pelribex.canyin7.callback.Checkable;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.utils.JsonUtils;
import cn.com.pelribex.canyin7.utils.LoadingDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Crm7Fragment extends BaseFragment implements Checkable {

    private Gson gson = new Gson();

    private WebView webView;
    private CrmCallback callback;
    private LoadingDialog loadingDialog;

    /**
     * The card number is kept in the arguments Bundle so it survives fragment recreation;
     * buildCrmParam reads it back when the page asks for data.
     */
    public static Crm7Fragment newInstance(String cardNo) {
        CrmLogger.logCanyinApp("Crm7Fragment", "生成Crm7Fragment");
        Bundle args = new Bundle();
        args.putString("cardNo", cardNo);
        Crm7Fragment fragment = new Crm7Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindContext(Context context) {
        super.bindContext(context);
        // Throws ClassCastException if the host does not implement CrmCallback; every result from
        // the page is delivered through this field.
        callback = (CrmCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_crm_use, container, false);
        webView = (WebView) root.findViewById(R.id.wv);
        CommonTitleBar titleBar = (CommonTitleBar) root.findViewById(R.id.titlebar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The back button reports a null ConsumeBean through the same method used for
                    // a real result, so the host must handle null.
                    callback.onConsumeResult(null);
                }
            }
        });
        initWebView();
        return root;
    }


    private void initWebView() {
        WebSettings settings = webView.getSettings();
        //启用js
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false); //不保存密码
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The dialog is created and shown before loadUrl in initWebView, so it already
                // exists when the first page finishes.
                loadingDialog.dismiss();
            }
        });
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        webView.loadUrl(app.getCrm7PageUrl());
        // Page scripts reach JsBridge as window.JsCRM7.
        webView.addJavascriptInterface(new JsBridge(), "JsCRM7");
    }


    /**
     * 把账单价格传给网页
     *
     * @param bill 更新后的Bill
     */
    public void updateBill(PayBill bill) {
        CrmLogger.logCanyin(context, "Crm7Fragment", "mSettleInfo");
        // Gson turns the CrmItemBean into a JSON object literal that can be passed directly as
        // setPrice's argument; webView must already exist, so this works only after onCreateView.
        CrmItemBean crmItemBean = new CrmItemBean(bill);
        String js = "javascript:setPrice(" + new Gson().toJson(crmItemBean) + ");";
        CrmLogger.logCanyin(context, "Crm7Fragment", js);
        webView.loadUrl(js);
    }

    /**
     * Combines the identifiers and base URL from the CRM7 settings with the card number from the
     * arguments; the card number is left unset when it is null or empty.
     */
    private CrmParam buildCrmParam() {
        Bundle bundle = getArguments();

        String cardNo = bundle.getString("cardNo");
        CrmConfig crmConfig = app.getCrm7Setting();
        CrmParam param = new CrmParam();
        param.setAppId(crmConfig.getAppId());
        param.setBaseUrl(crmConfig.getBaseUrl());
        param.setCompanyId(crmConfig.getCompanyId());
        param.setShopId(crmConfig.getShopId());
        param.setTerminalCode(crmConfig.getTerminalCode());
        if (!TextUtils.isEmpty(cardNo)) {
            param.setCardNo(cardNo);
        }
        return param;
    }

    @Override
    public boolean check() {
        // Always passes, so this fragment never blocks the Checkable check.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Crm7Fragment", requestCode + "," + resultCode);
        switch (requestCode) {
            // swipeCard and scan both use request code 1, so the card reader and the scanner must
            // both return the code in the barCode extra.
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    String swipedCardCode = data.getStringExtra("barCode");
                    // 卡号作为 JSON 字符串传入, 防止脚本注入
                    String js = "javascript:setCardNo(" + gson.toJson(swipedCardCode) + ");";
                    CrmLogger.logCanyin(context, "Crm7Fragment", js);
                    webView.loadUrl(js);
                }
                break;
        }
    }


    public class JsBridge {

        /**
         * JavascriptInterface methods are not called on the UI thread, so each one posts its
         * WebView or callback work to the UI thread.
         */
        @JavascriptInterface
        public void getData() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The parameters are rebuilt on every request, so changes to the CRM7 settings
                    // are picked up the next time the page asks.
                    String js = "javascript:setData(" + gson.toJson(buildCrmParam()) + ");";
                    CrmLogger.logCanyin(context, "Crm7Fragment", js);
                    webView.loadUrl(js);
                }
            });
        }

        @JavascriptInterface
        public void calcPrice(final String cardNo, final String cardType) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrmLogger.logCanyin(context, "Crm7Fragment", "cardNO:" + cardNo + ",cardType:" + cardType);
                    // Only forwards the card number and card type from the page to the host; this
                    // fragment does no pricing itself.
                    callback.calculatePrice(cardNo, cardType);
                }
            });

        }

        @JavascriptInterface
        public void swipeCard() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The reader Activity depends on the configured equipment code, and its result
                    // comes back to onActivityResult under request code 1.
                    Class<?> cardReaderClass = CardReaderResolver.getCardReaderClass();
                    intent.setClass(context, cardReaderClass);
                    startActivityForResult(intent, 1);
                }
            });

        }

        @JavascriptInterface
        public void scan() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scanner is started without PayWayID or activity extras, so it returns
                    // the raw code in barCode and does not start a payment.
                    Intent intent = new Intent(context, Mob_Zxing_Scancode.class);
                    startActivityForResult(intent, 1);
                }
            });

        }

        /**
         * 网页回传消费结果
         */
        @JavascriptInterface
        public void consumeScc(final String json) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrmLogger.logCanyin(context, "Crm7Fragment", json);
                    // Coupons arrive as a nested JSON string in couponUsedJson, so they are parsed
                    // in a second step and attached to the bean before it goes to the host.
                    ConsumeBean consumeBean = gson.fromJson(json, ConsumeBean.class);
                    List<CoupBean> coupBeanList = JsonUtils.fromJsonType(consumeBean.getCouponUsedJson(), new TypeToken<List<CoupBean>>() {
                    });
                    consumeBean.setCoupons(coupBeanList);
                    CrmLogger.logCanyin(context, "Crm7Fragment", consumeBean.toString());
                    callback.onConsumeResult(consumeBean);
                }
            });
        }
    }

}
