/*
 * Hosts a web page and exposes scanning, printing and bank card payment to its JavaScript through
 * three bridge objects. Each bridge method moves to the UI thread and starts native work. Results
 * go back to the page by loading a javascript: URL that calls a page function. Activity results
 * are offered first to the print dispatcher and the payment object, and only then is request code
 * 1 treated as a scan result. A print job repeats until page.getPrintCount() copies have
 * succeeded.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.Page;
import cn.com.pelribex.canyin7.crm.view.LoadingDialog;
import cn.com.pelribex.canyin7.pay.PayListener;
import cn.com.pelribex.canyin7.pay.PaymentBase;
import cn.com.pelribex.canyin7.pay.PaymentFactory;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.service.WriteLogIntentService;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.ToastUtil;

import com.google.gson.Gson;

import org.json.JSONObject;

public class VipActivity extends TCSLActivity {

    private WebView webView;

    private String url;
    LoadingDialog loadingDialog;

    PrintDispatcher printHelper;
    /**
     * Counts the copies printed so far for the current job; it is reset on each printPage call and
     * advanced only on success.
     */
    private int printIndex = 0;

    protected ConfirmDialog2 confirmDialog;
    protected ConfirmDialog messageNotifier;

    /**
     * Created by PaymentFactory; it is used for card charges and is offered every activity result.
     */
    private PaymentBase bankCardPayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_crm);
        // initWebView must run first, because setup calls loadUrl and addJavascriptInterface on
        // the view it finds.
        initWebView();
        setup();
    }

    private void setup() {
        // The page address comes from the starting intent's URL extra.
        url = getIntent().getStringExtra("URL");
        webView.loadUrl(url);

        printHelper = new PrintDispatcher(appSession.getEquipment());
        printHelper.initialize(this);
        confirmDialog = new ConfirmDialog2(this);
        messageNotifier = new ConfirmDialog(this);

        // The second argument is the global name the page uses, e.g. zxing.scan() from JavaScript.
        webView.addJavascriptInterface(createScanBridge(), "zxing");
        webView.addJavascriptInterface(createPrintBridge(), "JsPrintBridge");
        webView.addJavascriptInterface(createBankCardBridge(), "BankCardBridge");

        // Shown here and dismissed by onPageFinished; page callbacks arrive on the UI thread after
        // onCreate returns, so the field is set by then.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        bankCardPayer = PaymentFactory.create(this);
    }

    private void initWebView() {
        WebSettings webSettings;
        webView = (WebView) findViewById(R.id.wv);
        webSettings = webView.getSettings();

        // JavaScript must be on for the bridges and javascript: callbacks; DOM storage lets the
        // page keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading dialog shown in setup once a page has loaded.
                loadingDialog.dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts are only logged and confirmed at once; returning true stops WebView from
                // showing its own dialog.
                Log.d("VipActivity", message);
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper returns true when the request is its own; handling ends there, so its codes
        // never reach the switch below.
        if (printHelper.handleActivityResult(requestCode, resultCode, data)) return;
        if (bankCardPayer.onActivityResult(requestCode, resultCode, data)) return;
        switch (requestCode) {
            // Matches the request code used by the scan bridge.
            case 1:
                //zxing
                if (resultCode == Activity.RESULT_OK) {
                    String loadURL;
                    String barCode = data.getStringExtra("barCode");
                    Log.d("VipActivity", barCode);
                    // JSONObject.quote turns the barcode into a valid JavaScript string literal,
                    // so a barcode containing a quote is escaped instead of ending the argument
                    // early.
                    loadURL = "javascript:getQRCodeValue(" + JSONObject.quote(barCode) + ")";
                    webView.loadUrl(loadURL);
                }
                break;
        }
    }

    public Object createScanBridge() {
        return new Object() {
            @JavascriptInterface
            public void scan() {
                // WebView calls bridge methods on a background thread, so activity work is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeLog("Scan");
                        // Request code 1 is read back in onActivityResult.
                        launchForResult(Mob_Zxing_Scancode.class, 1);
                    }
                });
            }
        };
    }

    private Object createPrintBridge() {
        return new Object() {
            @JavascriptInterface
            public void printPage(String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for an empty or "null" document, and the null check
                        // skips that case.
                        Page page = new Gson().fromJson(json.toString(), Page.class);
                        if (page != null) {
                            writeLog(page.toString());
                            // Starting at 0 lets a new job print all its copies, even after an
                            // earlier job stopped partway.
                            printIndex = 0;
                            // Without printer support the page is only logged.
                            if (printHelper.isSupported()) printWithRetry(page);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lets the page close the activity.
                        finish();
                    }
                });
            }
        };
    }

    private Object createBankCardBridge() {
        return new Object() {
            @JavascriptInterface
            public void chargeByBankCard(final float amount, final String tradeNo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The merchant number comes from the session; the listener's outcome is
                        // sent to the page's onBankCardCharged as a boolean and a message.
                        bankCardPayer.startPay(amount, tradeNo, appSession.getHeziMerchantNum(), new PayListener() {
                            @Override
                            public void onSuccess(String msg, String ref) {
                                String loadURL = "javascript:onBankCardCharged(" +
                                        String.valueOf("true") + ",\"" + "支付成功" + "\");";
                                Log.e("VipActivity", "notSupport: " + loadURL);
                                webView.loadUrl(loadURL);
                            }

                            @Override
                            public void onFail(String msg) {
                                String loadURL = "javascript:onBankCardCharged(" +
                                        String.valueOf("false") + "," + JSONObject.quote(msg) + ");";
                                Log.e("VipActivity", "notSupport: " + loadURL);
                                webView.loadUrl(loadURL);
                            }

                            @Override
                            public void onCancel() {
                                // Cancellation is reported as a device-not-supported failure, both
                                // by toast and to the page.
                                ToastUtil.showToast(context, "设备不支持刷卡");
                                String loadURL = "javascript:onBankCardCharged(" + String.valueOf("false") + ",\"" + "设备不支持刷卡" + "\");";
                                Log.e("VipActivity", "notSupport: " + loadURL);
                                webView.loadUrl(loadURL);
                            }
                        });
                    }
                });
            }
        };
    }

    private void writeLog(String msg) {
        // The message is handed to WriteLogIntentService as an intent extra with a WebView:
        // prefix.
        Intent intent = new Intent(this, WriteLogIntentService.class);
        intent.putExtra("msg", "WebView:" + msg);
        startService(intent);
    }

    private void printWithRetry(final Page page) {
        // Recursion through onSuccess prints one copy per call; with printCount 2, indexes 0 and 1
        // print and index 2 stops.
        if (printIndex < page.getPrintCount()) {
            printHelper.printPage(page, new PrintCallback() {
                @Override
                public void onError(final BasePrinter printer, String message) {
                    // Retry asks the same printer to try again without advancing printIndex; the
                    // other button only closes the dialog, which ends the job.
                    confirmDialog.setContent(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                            printer.retry();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    printIndex++;
                    printWithRetry(page);
                }

                @Override
                public void onCancel() {
                    // Shows a not-supported message, and no further copies are attempted.
                    messageNotifier.showMessage(getResources().getString(R.string.print_not_support));
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and leaves the activity only when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
