/*
 * Runs the checkout screen, where staff combine payment methods against one bill and submit it. A
 * tap in the method grid is routed by type to a cash, coupon, scan, verify-code, third-party or
 * member-card flow. Most of these return through onActivityResult or a callback and add or merge a
 * row in the bill's settle pay-way list. refreshPayWayList then recomputes the paid and change
 * amounts, and refreshTotalViews the amount still due, which later taps and the commit check read.
 * A successful settle starts a print chain of member slip, consumption vouchers and settlement
 * copies, counted in printedCount; on success it ends in finishWithResult.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.bean.crm7.ConsumeBean;
import cn.com.pelribex.canyin7.callback.PaymentUtils;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.pay.PayListener;
import cn.com.pelribex.canyin7.pay.PaymentBase;
import cn.com.pelribex.canyin7.pay.PaymentFactory;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.MinPayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.CrmDiscountRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.PrintMinBillRequest;
import cn.com.pelribex.canyin7.request.QuerySettItemRequest;
import cn.com.pelribex.canyin7.request.SettleRequest;
import cn.com.pelribex.canyin7.server.pay.adapter.PayWayAdapter;
import cn.com.pelribex.canyin7.server.pay.adapter.SelectedPaymentAdapter;
import cn.com.pelribex.canyin7.server.pay.bean.EmptyPayBean;
import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;
import cn.com.pelribex.canyin7.server.pay.crm.Crm7Fragment;
import cn.com.pelribex.canyin7.server.pay.query.BillXmlParser;
import cn.com.pelribex.canyin7.server.pay.query.PayDataQuery;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.VipCardDao;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog;
import cn.com.pelribex.canyin7.views.StretchGridView;
import cn.com.pelribex.canyin7.views.StretchListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 结算界面
 */
public class SettlementActivity extends BaseSettlementActivity {

    // === 视图控件 ===
    private CommonTitleBar titleBar;
    // === 预打印票据按钮 ===
    private Button preBillButton;
    private StretchListView selectedPaymentList;   // 已选择支付方式列表
    private StretchGridView optionalPaymentGrid;   // 可选择支付方式网格
    private Button commitButton;                // 结算按钮
    private TextView totalText;                 // 总计
    private TextView alreadyPayText;            // 已付
    private TextView giveChangeText;            // 找零

    // === 数据库 ===
    private DatabaseHelper payWayConfig;           // 支付方式配置

    // === 已选择支付方式 ===
    private ArrayList<HashMap<String, Object>> selectedPayWays;    // 已选择支付方式数据
    /**
     * Rebuilt on every refreshPayWayList call together with selectedPayWays, so the rows and their
     * Index values match the settle pay-way list at that moment.
     */
    private SelectedPaymentAdapter selectedPayAdapter;            // 已选择支付方式适配器

    // === 可选择支付方式 ===
    private ArrayList<HashMap<String, Object>> optionalPayWays;       // 可选择支付方式数据

    // === 本次添加支付方式 ===
    private String selectedPayWayId = "";           // 本次支付方式ID
    /**
     * selectedPayWayId and this name are filled only when a scan-pay method (type 507) is tapped,
     * and are read by startScanPay and startZxingScan when they build their intents.
     */
    private String selectedPayWayName = "";                 // 本次支付方式
    /**
     * The current* fields record the last tapped method once the guards in onPayWayClicked pass.
     * Results that arrive later (delegate payments, verify-code, the member result, onBillReady,
     * onConsumeResult) build or match rows from them, so a new tap before a result arrives changes
     * which method that result is filed under.
     */
    private String currentPayWayId = "";             // 当前支付方式ID
    private String currentPayWayName = "";             // 当前支付方式
    private String currentPayWayTypeId = "";                // 当前支付方式类型ID
    /**
     * Captured as the formatted due amount at tap time; addSettlePayWay books this value as both
     * pay and take money.
     */
    private String currentPayMoney = "";               // 当前支付方式金额

    // === 结算相关 ===
    private float advancePaidAmount;                         // 已付金额
    /**
     * Recomputed in refreshTotalViews as the bill total minus advancePaidAmount and clamped at 0;
     * the method taps pass it to the child screens as the amount to collect.
     */
    private float needPayAmount;                             // 待结算金额
    /**
     * Boxed Float set by refreshPayWayList and shown by refreshTotalViews; initData sets it to 0
     * first, so the first refreshTotalViews call formats 0.
     */
    private Float changeAmount;                              // 找零

    // === 打印相关 ===
    private PayBillPrintBean payBillPrint;                        // 结算小票打印
    private MinPayBillPrintBean minPayBillPrint;                     // 消费凭证打印
    /**
     * Reply root from requestPaymentDetail, kept so printPayBill can parse the settlement bill
     * from it.
     */
    private Element voucherElement;
    /**
     * Holds the callback of the running copy loop, so a countdown's finish handler can pass the
     * same callback to the next print; printVoucherCopies and printPayBill each replace it.
     */
    private PrintCallback printCallback;                       // 打印小票回调
    /**
     * Set only in the non-"0" run-mode branch of initData from the type flag;
     * handleVoucherResponse passes it to the voucher parser.
     */
    private String payTypeName;                     // 小票就餐方式名称
    /**
     * Shared count of copies already printed, compared with appSession.getBillNumPrint(). Voucher
     * copies and settlement copies both raise it, and proceedAfterPrint and printCrmBill read it
     * to choose the next step.
     */
    private int printedCount = 0;                      // 已打印份数
    private String printingMessage = "打印成功，请撕纸.....";   // 打印提示信息
    // === 打印管理器 ===
    private PrintDispatcher printManager;

    // === 支付委托 ===
    private PaymentBase payDelegate;
    /**
     * Cleared when a settle reply carries Result -2, and nothing in this class sets it back. After
     * that, commitPayment and onPayWayClicked only show the front-desk message.
     */
    private boolean settleValid = true;           // 结算是否有效
    /**
     * Milliseconds each CountDownWaitDialog waits between prints, giving staff time to tear the
     * paper as printingMessage asks.
     */
    private long waitMillis = 3000L;              // 倒计时时间
    // === 预览订单相关 ===
    private PreViewFragment previewFragment;      // 预览订单片段

    @Override
    public int getLayoutId() {
        return R.layout.activity_settlement;
    }


    /**
     * Sets four click listeners: title-bar back, settle button, title-bar commit and pre-bill
     * toggle. Back goes through confirmBack, which onBackPressed also uses.
     */
    @Override
    public void bindListeners() {
        // 返回按钮
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBack();
            }
        });

        // 结算按钮
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // RepeatCallGuard drops a second tap within 1500 ms, so a double tap does not
                // start two settle attempts from here.
                if (!RepeatCallGuard.isRepeatedCall(1500)) {
                    // Both sides go through MoneyFormat.formatAmount before comparing, so tiny
                    // float remainders from summed rows do not decide the check. When the
                    // formatted paid value is still below the formatted total, only the message is
                    // shown and nothing is sent.
                    if (Float.valueOf(MoneyFormat.formatAmount(advancePaidAmount)) < Float.valueOf(MoneyFormat.formatAmount(payBill.getLastTotal()))) {
                        confirmDialog.showMessage("已付金额不足！");
                    } else {
                        commitPayment();
                    }
                }
            }
        });

        // 提交按钮
        titleBar.setCommitClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreferential();
            }
        });

        // 预打印票据按钮
        preBillButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePreview();
            }
        });
    }

    /**
     * 显示/隐藏预览订单片段
     */
    private void togglePreview() {
        // Removes the preview when it is attached. Otherwise it builds a fresh PreViewFragment
        // from the bill's items, replaces the fl_parent container with it and adds the transaction
        // to the back stack; the removal path does not touch the back stack.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (previewFragment != null && previewFragment.isAdded()) {
            // 如果片段正在显示，则移除
            transaction.remove(previewFragment);
        } else {
            // 如果片段不存在，则创建并显示
            previewFragment = PreViewFragment.newInstance(payBill.getItems());
            transaction.replace(R.id.fl_parent, previewFragment);
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * 确认返回
     */
    private void confirmBack() {
        // 返回时清除所有已选支付
        if (appSession.getRunMode().equals("0")) {
            // In run mode "0", confirming wipes the bill's extra info and every chosen pay-way row
            // before finishing, so the next visit starts with no selection; cancelling only closes
            // the dialog.
            confirmDialog2.setContent("返回将清空所有已选支付方式", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    payBill.clearInfo();
                    payBill.getSettlePayWayList().clear();
                    confirmDialog2.dismiss();
                    finish();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog2.dismiss();
                }
            });
        } else {
            // 提示取消支付后返回
            confirmDialog2.setContent(getResources().getString(R.string.cancel_pay), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog2.dismiss();
                    // resultXml is set by verifyCrmCard and cleared by finishWithResult and
                    // unbindCrmCard. A bill with card XML goes to unbindCard(true) and one without
                    // goes to removeSettleLock, both from the base class.
                    if (!TextUtils.isEmpty(resultXml)) {
                        unbindCard(true);
                    } else {
                        removeSettleLock();
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog2.dismiss();
                }
            });
        }
    }

    /**
     * 提交支付
     */
    private void commitPayment() {
        // Once a settle reply has carried Result -2, every later commit stops here with the
        // front-desk message.
        if (!settleValid) {
            confirmDialog.showMessage("抱歉，结算出现异常，请去前台结算");
            return;
        }
        // 版本低于7的CRM会员需要输入会员密码结算
        if (appSession.getServerVersion() < 7 && "1".equals(payBill.getCRMMember())) {
            // Servers below version 7 need the card password in the settle request for a CRM
            // member bill. The dialog stores the password on the bill and then submits.
            showPasswordDialog();
        } else {
            submitSettlement();
        }
    }

    /**
     * Each call shows a new dialog. The entered password overwrites the bill's card password
     * before submitSettlement, so a retry after a wrong password replaces the old one.
     */
    private void showPasswordDialog() {
        PasswordDialog dialog = new PasswordDialog();
        dialog.setCallback(new PasswordDialog.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password, DialogFragment dialogFragment) {
                payBill.setCardPwd(password);
                submitSettlement();
            }
        });
        dialog.show(getSupportFragmentManager(), "PasswordDialog");
    }

    //提交所有结算方式
    private void submitSettlement() {
        // Sends the whole bill, with every settle pay-way row, in one SettleRequest. On success
        // the reply decides between the print chain and a plain finish dialog when the device
        // model cannot print.
        SettleRequest settleRequest = new SettleRequest(payBill);

        ServiceClient client = new ServiceClient(settleRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element root) {
                //结算成功
                if (BasePrinter.isSupportedModel()) {
                    // printCrmReceipt parses the member data from this same reply and starts the
                    // print chain.
                    printCrmReceipt(root);
                } else {
                    // 不支持打印，直接结束
                    showFinishDialog(root.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }

            @Override
            public void onError(boolean retry, Element root, IOException e) {
                // Transport failures (retry) show nothing here. Result -3, or any message
                // containing the password word, reopens the password dialog, so a wrong password
                // can be retried.
                if (!retry) {
                    String result = root.getAttribute("Result");
                    String message = root.getElementsByTagName("Msg").item(0).getTextContent();
                    if ("-3".equals(result) || message.contains("密码")) {
                        showPasswordDialog();
                    } else {
                        if ("-2".equals(result)) {
                            // Besides showing the message, Result -2 clears settleValid, which
                            // blocks later commits and method taps.
                            settleValid = false;
                        }
                        Log.d("SettlementActivity", result);
                        confirmDialog.showMessage(message);
                    }
                }
            }
        });
    }

    /**
     * 打印 crm 结算小票
     */
    private void printCrmReceipt(Element root) {
        // Parses the member slip data from the settle reply and forwards the reply's Msg. That
        // message is shown at the end if nothing else gets printed.
        CrmInfoPrintBean crmInfoPrintBean = XmlPrintParser.parseCrmInfo(root);
        handleCrmPrint(root.getElementsByTagName("Msg").item(0).getTextContent(), crmInfoPrintBean);
    }

    /**
     * A non-empty card number means the reply carried a member consumption slip. Without one, the
     * flow goes straight to proceedAfterPrint with the server message.
     */
    private void handleCrmPrint(final String message, CrmInfoPrintBean printBean) {
        // 处理consume小票打印
        if (!TextUtils.isEmpty(printBean.getCardNo())) {  // 说明有consume小票打印
            printCrmBill(printBean);
        } else {
            proceedAfterPrint(message);
        }
    }

    /**
     * 打印 crm 消费小票
     */
    private void printCrmBill(CrmInfoPrintBean printBean) {
        // 设置 会员姓名 和 卡名称
        printBean.setVipName(payBill.getMemberName());
        // Prints the member slip first, filling the member name and card kind from the bill rather
        // than from the reply. When copies or a voucher are still configured, success waits out a
        // countdown; either way it then hands over to proceedAfterPrint.
        printBean.setCardName(payBill.getCardKindName());
        // 打印
        printManager.printCrmInfo(printBean, new PrintCallback() {
            @Override
            public void onSuccess() {
                // 打印成功回调
                if (appSession.getRunMode().equals("1")
                        && (printedCount < appSession.getBillNumPrint() || appSession.isPrintMinPayBill())) {    // 要打印消费凭证
                    // Example: run mode "1", three copies configured, none printed: 0 < 3, so the
                    // dialog waits waitMillis before proceedAfterPrint fetches the voucher or the
                    // settlement copies.
                    showCountDownDialog(new CountDownWaitDialog.OnFinishListener() {
                        @Override
                        public void onFinish2(CountDownWaitDialog dialog) {
                            proceedAfterPrint("消费凭证打印完成");
                        }
                    });
                } else if (appSession.getRunMode().equals("0")
                        && printedCount < appSession.getBillNumPrint()) {
                    showCountDownDialog(new CountDownWaitDialog.OnFinishListener() {
                        @Override
                        public void onFinish2(CountDownWaitDialog dialog) {
                            proceedAfterPrint("消费凭证打印完成");
                        }
                    });
                }else{
                    // Nothing further is configured, so proceedAfterPrint falls through to
                    // showFinishDialog with this message.
                    proceedAfterPrint("消费凭证打印完成");
                }
            }

            @Override
            public void onError(final BasePrinter printer, String message) {
                // Confirm retries the same print on the printer that failed. Cancel skips the slip
                // and takes the same choices as proceedAfterPrint, except that when nothing is
                // left it calls finishWithResult at once, without a message.
                confirmDialog2.setContent(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确定回调
                        confirmDialog2.dismiss();
                        printer.retry();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消回调
                        confirmDialog2.dismiss();
                        if (appSession.getRunMode().equals("1")
                                && (appSession.isPrintMinPayBill()
                                || printedCount < appSession.getBillNumPrint())
                                && appSession.getServerVersion() >= 4) {//打印消费凭证
                            requestConsumeVoucher();
                        } else if (appSession.getRunMode().equals("1")
                                && printedCount < appSession.getBillNumPrint()
                                && appSession.getServerVersion() < 4) {//打印正式结算说明
                            requestPaymentDetail();
                        } else if (appSession.getRunMode().equals("0")
                                && printedCount < appSession.getBillNumPrint()) {
                            requestPaymentDetail();
                        } else {
                            finishWithResult();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // 没有打印设备回调
                showFinishDialog(getResources().getString(
                        R.string.print_not_support));
            }
        });
    }

    /**
     * 打印消费凭证流程
     */
    private void requestConsumeVoucher() {
        // Asks the server for the consumption voucher of this bill ID. A non-retry failure only
        // shows the message and leaves the screen open.
        PrintMinBillRequest printMinBillRequest = new PrintMinBillRequest(payBill.getBSID());

        ServiceClient client = new ServiceClient(printMinBillRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element root) {
                handleVoucherResponse(root);
            }

            @Override
            public void onError(boolean retry, Element root, IOException e) {
                if (!retry) {
                    confirmDialog.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * 处理消费凭证响应/准备打印
     */
    private void handleVoucherResponse(Element root) {
        // The voucher is parsed with the dine-mode label from initData. If copies are still owed,
        // printVoucherCopies runs; if the copy count is already met, only the final voucher
        // prints.
        minPayBillPrint = XmlPrintParser.parseMinPayBill(root, payTypeName);

        if (printedCount < appSession.getBillNumPrint()) {
            printVoucherCopies();
        } else {
            printFinalBill();
        }
    }

    /**
     * 打印消费凭证
     */
    private void printVoucherCopies() {
        // Prints voucher copies one at a time, numbering the first as 1. Trace with three copies
        // and none printed: print 1 succeeds, count 1 < 3, countdown, print 2; count 2, print 3;
        // count 3. Then, if the minimal pay bill is enabled, a countdown leads to printFinalBill;
        // otherwise finishWithResult runs.
        minPayBillPrint.setPrintTime("1");
        printCallback = new PrintCallback() {
            @Override
            public void onSuccess() {
                printedCount++;
                if (printedCount < appSession.getBillNumPrint()) {
                    showCountDownDialog(new CountDownWaitDialog.OnFinishListener() {
                        @Override
                        public void onFinish2(CountDownWaitDialog dialog) {
                            // The next copy number is the count plus one, set right before the
                            // same bean is reprinted with the stored callback.
                            minPayBillPrint.setPrintTime(printedCount + 1 + "");
                            printMinBill(minPayBillPrint, printCallback);
                        }
                    });
                } else {
                    if (appSession.isPrintMinPayBill()) {
                        showCountDownDialog(new CountDownWaitDialog.OnFinishListener() {
                            @Override
                            public void onFinish2(CountDownWaitDialog dialog) {
                                printFinalBill();
                            }
                        });
                    } else {
                        finishWithResult();
                    }
                }
            }

            @Override
            public void onError(final BasePrinter printer, String message) {
                confirmDialog2.setContent(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        printer.retry();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        // Cancelling after a print error skips the remaining copies and the final
                        // voucher, then closes the screen with RESULT_OK.
                        finishWithResult();
                    }
                });
            }

            @Override
            public void onCancel() {
                showFinishDialog(getResources().getString(
                        R.string.print_not_support));
            }
        };
        // 开始打印消费凭证
        printMinBill(minPayBillPrint, printCallback);
    }

    /**
     * 打印消费凭证（可多次调用）
     */
    private void printMinBill(MinPayBillPrintBean minPayBillPrint, PrintCallback printCallback) {
        // Copies go through printMinPayBillDetail, while printFinalBill sends the same bean to
        // printMinPayBill.
        printManager.printMinPayBillDetail(minPayBillPrint, printCallback);
    }

    /**
     * 打印最终结算凭证
     */
    private void printFinalBill() {
        // Prints the final voucher once from the bean that handleVoucherResponse parsed. Success,
        // or cancel after an error, ends in finishWithResult.
        PrintCallback printCallback = new PrintCallback() {
            @Override
            public void onSuccess() {
                finishWithResult();
            }

            @Override
            public void onError(final BasePrinter printer, String message) {
                confirmDialog2.setContent(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        printer.retry();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        finishWithResult();
                    }
                });
            }

            @Override
            public void onCancel() {
                showFinishDialog(getResources().getString(
                        R.string.print_not_support));
            }
        };
        printManager.printMinPayBill(minPayBillPrint, printCallback);
    }

    /**
     * 打印结算凭证后的反馈流程控制
     */
    public void proceedAfterPrint(String msg) {
        // Picks the next print step after the member slip. Run mode "1" on server version 4 or
        // above fetches the voucher when copies remain or the minimal pay bill is enabled. Run
        // mode "1" below version 4, or run mode "0", fetch settlement copies when copies remain.
        // Otherwise the message is shown and the screen finishes. Example: mode "1", version 3,
        // two copies configured, none printed: the second branch calls requestPaymentDetail.
        if (appSession.getRunMode().equals("1")
                && (appSession.isPrintMinPayBill()
                || printedCount < appSession.getBillNumPrint()) //打印消费凭证
                && appSession.getServerVersion() >= 4) {
            requestConsumeVoucher();
        } else if (appSession.getRunMode().equals("1")
                && printedCount < appSession.getBillNumPrint()
                && appSession.getServerVersion() < 4) { //打印正式结算说明
            requestPaymentDetail();
        } else if (appSession.getRunMode().equals("0")
                && printedCount < appSession.getBillNumPrint()) {
            requestPaymentDetail();
        } else {
            showFinishDialog(msg);
        }
    }

    /**
     * Shows a countdown of waitMillis with printingMessage, and runs the listener when it ends;
     * this paces consecutive prints.
     */
    private void showCountDownDialog(CountDownWaitDialog.OnFinishListener onFinishListener) {
        CountDownWaitDialog dialog = CountDownWaitDialog.newInstance(waitMillis, printingMessage);
        dialog.setOnFinishListener(onFinishListener);
        dialog.show(getSupportFragmentManager(), "CountDownWaitDialog");
    }

    /**
     * Single-button message whose button is the way out: pressing it dismisses the dialog and
     * calls finishWithResult.
     */
    private void showFinishDialog(String message) {
        singleButtonDialog.showMessage(message, new OnClickListener() {
            @Override
            public void onClick(View v) {
                singleButtonDialog.dismiss();
                finishWithResult();
            }
        });
    }

    /**
     * Posts an EmptyPayBean on the default EventBus, clears resultXml, and returns RESULT_OK to
     * the caller before closing.
     */
    private void finishWithResult() {
        EventBus.getDefault().post(new EmptyPayBean());
        resultXml = "";
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Fetches the settlement detail for this bill and table. The reply root is kept in
     * voucherElement and copy printing starts; a non-retry failure only shows the server message.
     */
    private void requestPaymentDetail() {
        // 网络请求打印信息
        LklPrintOrderRequest req = new LklPrintOrderRequest("2", payBill.getBSID(),"",appSession.getTableCode());
        ServiceClient client = new ServiceClient(req, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element root) {
                // 结算详情，准备打印正式收据
                voucherElement = root;
                printPayBill();
            }

            @Override
            public void onError(boolean retry, Element root, IOException e) {
                if (!retry) {
                    confirmDialog.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * 打印结算凭证
     */
    private void printPayBill() {
        // The parser receives printedCount + 1 as the copy number. Each success raises the count,
        // and while it stays below getBillNumPrint() a countdown leads to the next copy. With two
        // copies and none printed: print 1, count 1, wait, print 2, count 2, finishWithResult.
        payBillPrint = XmlPrintParser.parsePayBill(voucherElement, printedCount + 1);
        printCallback = new PrintCallback() {
            @Override
            public void onSuccess() {
                printedCount++;
                if (printedCount < appSession.getBillNumPrint()) {
                    showCountDownDialog(new CountDownWaitDialog.OnFinishListener() {
                        @Override
                        public void onFinish2(CountDownWaitDialog dialog) {
                            payBillPrint.setPrintTime((printedCount + 1) + "");
                            printPayBillWithCallback(payBillPrint, printCallback);
                        }
                    });
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onError(final BasePrinter printer, String message) {
                confirmDialog2.setContent(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        printer.retry();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        finishWithResult();
                    }
                });
            }

            @Override
            public void onCancel() {
                showFinishDialog(getResources().getString(
                        R.string.print_not_support));
            }
        };
        printPayBillWithCallback(payBillPrint, printCallback);
    }

    /**
     * 打印结算凭证
     */
    private void printPayBillWithCallback(PayBillPrintBean payBill, PrintCallback printCallback) {
        printManager.printPayBill(payBill, printCallback);
    }
    /**
     * Order matters here. The printer and payment delegate are created before any flow can reach
     * them, and the paid and change amounts are zeroed before refreshTotalViews formats them. The
     * run-mode branch decides where the bill comes from; both paths end by stamping the bill time,
     * refreshing totals and loading the method grid.
     */
    @Override
    public void initData() {
        // 支付方式配置
        payWayConfig = appSession.getDataDb(this);

        // 初始化打印管理器
        printManager = new PrintDispatcher(appSession.getEquipment());
        printManager.initialize(this);

        // 初始化支付委托
        payDelegate = PaymentFactory.create(this);

        advancePaidAmount = 0;
        changeAmount = 0f;

        // Run mode "0" keeps the bill held by the base class, hides the commit and pre-bill
        // controls, and adds member-card rows through setupCrmWay.
        if (appSession.getRunMode().equals("0")) {
            titleBar.setCommitVisibility(View.GONE);
            preBillButton.setVisibility(View.GONE);
            setupCrmWay();//导入会员支付方式
        } else {
            // Other run modes start from a new, empty bill and empty member XML before the
            // available projects are queried and the bill is loaded.
            payBill = new PayBill();
            resultXml = "";

            // 获取能够使用的支付方式
            projectList = PayDataQuery.queryProjects(appSession, payWayConfig);

            // 界面是否显示提交按钮
            if (appSession.isShowCommit()) {
                titleBar.setCommitVisibility(View.VISIBLE);
            } else {
                titleBar.setCommitVisibility(View.GONE);
            }
            //预打印票据不显示
            preBillButton.setVisibility(View.GONE);

            // 牌号
            String signPlate = getIntent().getStringExtra("key_sign_plate");
            payBill.setOrderCode(signPlate);
            //就餐方式
            String typeFlag = getIntent().getStringExtra("key_type_flag");
            // A type flag of "1" picks the first label and any other value picks the second. The
            // label is printed on vouchers and the raw flag goes to the bill.
            payTypeName = (typeFlag.equals("1") ? "堂食" : "外带");
            payBill.setSaleTpye(typeFlag);
            // the bill the order just opened on the quick-service table
            loadBill();
        }

        // timestamp comes from the base class. It is set after either branch, so it also lands on
        // a bill created just above.
        payBill.time = timestamp;
        refreshTotalViews(); // 刷新汇总信息
        setupPaymentGrid(); // 设置支付方式选择网格
    }


    //region setupCrmWay 添加会员支付方式
    private void setupCrmWay() {
        // When the bill marks a CRM member with "1", a zero-amount member-card row flagged IsCRM
        // is added, using the method found by queryMemberCardPayWay.
        if (payBill.getCRMMember().equals("1")) {
            // 查询 会员支付方式
            HashMap<String, Object> payWay = PayDataQuery.queryMemberCardPayWay(payWayConfig);

            // 设置 会员支付 默认方式
            PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
            settlePayWay.PayWayID = (String) payWay.get("cPayWayID");
            settlePayWay.PayWayTypeID = (String) payWay.get("cPayWayTypeID");
            settlePayWay.TakeMoney = 0 + "";
            settlePayWay.PayMoney = 0 + "";
            settlePayWay.PayWayName = (String) payWay.get("cPayWayName");
            settlePayWay.TicketCount = 0;
            settlePayWay.NoGiveChan = 0 + "";
            settlePayWay.IsCRM = 1;
            payBill.getSettlePayWayList().add(settlePayWay);
        }

        ConsumeBean consume = payBill.getCrmInfo();
        // If the bill also carries consumption info, a second member-card row is added with the
        // card's total as both pay and take money. The list is refreshed at the end either way.
        if (consume != null) {
            // 查询 会员支付方式
            HashMap<String, Object> payWay = PayDataQuery.queryMemberCardPayWay(payWayConfig);

            //设置余额消费默认方式
            PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
            settlePayWay.PayWayID = (String) payWay.get("cPayWayID");
            settlePayWay.PayWayTypeID = (String) payWay.get("cPayWayTypeID");
            settlePayWay.PayMoney = consume.getCardAllMoney() + "";
            settlePayWay.TakeMoney = consume.getCardAllMoney() + "";
            settlePayWay.PayWayName = (String) payWay.get("cPayWayName");
            settlePayWay.IsCRM = 1;
            payBill.getSettlePayWayList().add(settlePayWay);
        }

        refreshPayWayList();
    }
    //endregion

    @Override
    protected void hasPreferentialBill() {
        // 设置总结信息
        totalText.setText(MoneyFormat.formatYuan(payBill
                .getLastTotal()));

        // 设置已选择支付方式列
        payBill.recylePayWayList();
        // After the total label is set and recylePayWayList has run on the bill, this rebuilds the
        // rows, the paid amount, the change and the due amount from the bill.
        refreshPayWayList();
    }

    /**
     * 设置支付方式选择
     */
    private void setupPaymentGrid() {
        // Loads the selectable methods from the session and local config and binds them to the
        // grid. A tap passes the PayWayViewHolder stored in the cell's view tag to
        // onPayWayClicked, which ignores a null holder.
        optionalPayWays = PayDataQuery.queryPayWays(appSession, payWayConfig);
        PayWayAdapter adapter = new PayWayAdapter(this, optionalPayWays);
        optionalPaymentGrid.setAdapter(adapter);
        optionalPaymentGrid
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        PayWayAdapter.PayWayViewHolder data = (PayWayAdapter.PayWayViewHolder) view.getTag();

                        onPayWayClicked(data);
                    }
                });
    }

    /**
     * 可选支付方式点击事件处理
     *
     * @param data 支付方式数据
     */
    private void onPayWayClicked(final PayWayAdapter.PayWayViewHolder data) {
        // Guards run first and in this order: a blocked settlement shows the front-desk message,
        // cash type 501 needs the use-money permission, and a second tap within 500 ms is dropped.
        // Only after that are the current* fields overwritten.
        if (data != null) {
            if (!settleValid) {
                confirmDialog.showMessage("抱歉，结算出现异常，请去前台结算");
                return;
            }
            if ("501".equals(data.payWayTypeId)
                    && "0".equals(appSession.getUseMoney())) {
                confirmDialog.showMessage("抱歉，您没有现金类结算方式的权限");
                return;
            }
            if (RepeatCallGuard.isRepeatedCall(500)) {
                return;
            }
            currentPayWayId = data.payWayId;
            currentPayWayTypeId = data.payWayTypeId;
            currentPayWayName = data.nameView.getText().toString().trim();
            // 根据小数位数截取金额
            currentPayMoney = MoneyFormat.formatAmount(needPayAmount) + "";

            // 第三方支付接口
            if (data.payWayTypeId.equals("502") && payDelegate.isCurrentTypeSupported() || data.payWayId.equals("20")) {
                // && binds tighter than ||. A 502 method reaches the delegate only when the
                // delegate supports the current type, while pay-way ID "20" always reaches it. An
                // unsupported 502 method falls through to the cash screen below.
                if (needPayAmount <= 0) {
                    confirmDialog.showMessage("支付金额已足够！");
                    return;
                }
                // The delegate gets the due amount, bill ID and the session's merchant number. On
                // success a row is added from the current* fields and the bill is committed at
                // once; fail and cancel only show a message.
                payDelegate.startPay(needPayAmount, payBill.getBSID(), appSession.getHeziMerchantNum(), new PayListener() {
                    @Override
                    public void onSuccess(String msg, String ref) {
                        addSettlePayWay(data, msg, ref);
                    }

                    @Override
                    public void onFail(String message) {
                        confirmDialog.showMessage(message);
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.showMessage(getResources().getString(R.string.equipment_not_support_cashier));
                    }
                });
                return;
            }

            // 4.1 现金类
            if (data.payWayTypeId.equals("501")
                    || data.payWayTypeId.equals("502")
                    || data.payWayTypeId.equals("511")) {
                // Types 501, 502 and 511 share PayCashActivity under request code 0, and the
                // result is merged into the list in onActivityResult.
                if (needPayAmount <= 0) {
                    confirmDialog.showMessage("支付金额已足够！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", data.nameView.getText().toString().trim());
                intent.putExtra("PayWayTypeID", data.payWayTypeId);
                intent.putExtra("PayWayID", data.payWayId);
                intent.putExtra("amount", needPayAmount);
                intent.setClass(SettlementActivity.this, PayCashActivity.class);
                startActivityForResult(intent, 0);
                return;
            }

            // 4.2 代金券
            if (data.payWayTypeId.equals("506")) {
                // A coupon method with no face value is refused. No due-amount check is made here,
                // unlike most branches. The result comes back under request code 1 and replaces
                // any earlier row of the same method.
                if (data.ticketMoney == 0) {
                    confirmDialog.showMessage(getResources().getString(R.string.coupon_warning));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("amount", needPayAmount);
                intent.putExtra("PayWayTypeID", data.payWayTypeId);
                intent.putExtra("PayWayID", data.payWayId);
                intent.putExtra("name", data.nameView.getText().toString().trim());
                intent.putExtra("TicketMoney", data.ticketMoney);
                intent.setClass(SettlementActivity.this, PayCouponActivity.class);
                startActivityForResult(intent, 1);

                return;
            }

            // 4.3 验证码验券
            if (data.payWayId.equals("21")) {
                if (needPayAmount <= 0) {
                    confirmDialog.showMessage("支付金额已足够！");
                    return;
                }

                // A verify-code coupon is not started while a cash (501) row exists. The first
                // cash row found triggers a message whose button removes that row, refreshes the
                // list and then starts verification. With no cash row, verification starts
                // directly.
                for (PayBill.SettlePayWay settlePayWay : payBill.getSettlePayWayList()) {
                    if ("501".equals(settlePayWay.PayWayTypeID)) {
                        singleButtonDialog.showMessage(getResources().getString(R.string.money_used_warning), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payBill.getSettlePayWayList().remove(settlePayWay); // 删除现金结算方式
                                singleButtonDialog.dismiss();
                                refreshPayWayList(); // 刷新已选择支付方式列表
                                startVerifyCode(data);
                            }
                        });
                        // Returning here leaves the for-each before the list changes; the removal
                        // happens later, in the dialog click.
                        return;
                    }
                }
                startVerifyCode(data);
                return;
            }

            // 4.4 扫码支付
            if (data.payWayTypeId.equals("507")) {
                if (needPayAmount <= 0) {
                    confirmDialog.showMessage("支付金额已足够！");
                    return;
                }
                // The method's ID and name are stored for the scan screens, which read them after
                // this tap returns.
                selectedPayWayId = data.payWayId;
                selectedPayWayName = data.nameView.getText().toString();
                int o2oPayMode = data.o2oPayMode;
                // o2oPayMode 1 lets staff choose between the two scan flows, 2 goes straight to
                // startScanPay and 3 to startZxingScan; any other value does nothing.
                if (o2oPayMode == 1) {
                    // 两种方式都支持，由用户选择
                    ScanFragment fragment = new ScanFragment();
                    fragment.setScanListener(new ScanFragment.ScanListener() {
                        @Override
                        public void onScanCodeSelected() {
                            startScanPay();
                        }

                        @Override
                        public void onPaymentCodeSelected() {
                            startZxingScan();
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "");
                } else if (o2oPayMode == 2) {
                    startScanPay();
                } else if (o2oPayMode == 3) {
                    startZxingScan();
                }
                return;
            }

            // 5 会员卡
            if (data.payWayTypeId.equals("508")) {
                // Member card: isFake methods open flash card reading and others open the member
                // panel. No due-amount check is made on this path.
                if (data.isFake) {
                    startFlashReadCard(); // 闪电读卡
                } else {
                    showVipFragment(data);
                }
            }
        }
    }

    //region startFlashReadCard 闪电读卡
    private void startFlashReadCard() {
        // 非代金券支付方式不能进行闪电读卡操作
        ArrayList<PayBill.SettlePayWay> payWayList = payBill.getSettlePayWayList();
        // Flash reading is allowed only when every selected row is a coupon (506) and there is at
        // most one row. An empty list or a single coupon row opens FlashReadCardActivity with the
        // bill total under request 9; two coupon rows are refused with the same-face-value
        // message.
        for (PayBill.SettlePayWay payWay : payWayList) {
            if (!"506".equals(payWay.PayWayTypeID)) {
                confirmDialog.showMessage("请先移除非代金券类支付方式");
                return;
            }
        }

        // 仅支持使用同一面值的代金券
        if (payWayList.size() <= 1) {
            Intent intent = new Intent(SettlementActivity.this, FlashReadCardActivity.class);
            intent.putExtra("total_pay", payBill.getLastTotal());
            startActivityForResult(intent, 9);
        } else {
            confirmDialog.showMessage("仅支持使用同一面值的代金券，请合理选择！");
        }
    }
    //endregion

    /**
     * 显示会员卡信息片段
     *
     * @param data 支付方式选择后的数据
     */
    private void showVipFragment(PayWayAdapter.PayWayViewHolder data) {
        // Collects the bill's ticket codes and the take money already booked for this method, from
        // the first row with the same ID or else 0, for the member panel.
        ArrayList<String> ticketCodes = new ArrayList<>();
        for (PayBill.Ticket ticket : payBill.getTickets()) {
            ticketCodes.add(ticket.Code);
        }

        float alreadyPay = 0.00F;
        PayBill.SettlePayWay settlePayWay;
        for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
            settlePayWay = payBill.getSettlePayWayList().get(i);
            if (settlePayWay.PayWayID.equals(data.payWayId)) {
                alreadyPay = Float.valueOf(settlePayWay.TakeMoney);
                break;
            }
        }

        // Servers above version 10 with a CRM7 setting get a new Crm7Fragment, built from the
        // bill's card number, on each call. It is added over fl_parent under the tag
        // "vipFragment"; other servers use CheckVipFragment.
        if (appSession.getServerVersion() > 10
                && appSession.getCrm7Setting() != null) {
            crm7Fragment = Crm7Fragment.newInstance(payBill.getCardNO());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transition = fragmentManager.beginTransaction();
            transition.add(R.id.fl_parent, crm7Fragment, "vipFragment");
            transition.commit();

        } else {
            // The argument bundle is built only when checkVipFragment is first created, so later
            // calls show the same fragment with the values captured then. storedInput and
            // integralInput parse the bill's strings with Float.valueOf and Integer.valueOf, which
            // throw NumberFormatException on text that is not a number.
            if (checkVipFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("xml", resultXml); //会员返回xml
                bundle.putStringArrayList("codes", ticketCodes); //代金券码
                bundle.putFloat("storedInput", Float.valueOf(payBill.getCRMRealMoney())); //充值余额输入金额
                bundle.putInt("integralInput", Integer.valueOf(payBill.getCRMmIntegral())); //积分余额输入份数
                bundle.putFloat("needPay", needPayAmount); //待支付的金额
                bundle.putFloat("alreadyPay", alreadyPay); //当前支付方式id对应的金额
                bundle.putBoolean("showInput", true);//是否显示输入框

                checkVipFragment = CheckVipFragment.newInstance(bundle);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transition = fragmentManager.beginTransaction();
            // An attached fragment is shown again rather than added a second time, since adding a
            // fragment that is already added throws.
            if (!checkVipFragment.isAdded()) {
                transition.add(R.id.fl_parent, checkVipFragment, "vipFragment");
            } else {
                transition.show(checkVipFragment);
            }
            transition.commit();
        }
    }

    //region startVerifyCode 验证码验券
    private void startVerifyCode(PayWayAdapter.PayWayViewHolder data) {
        // Opens an external cashier app's verify-code screen by explicit component, passing the
        // bill ID, this app's package name and the table code; the result returns as request 8.
        // When that app is absent, starting the activity throws, and the catch shows the
        // unsupported-device message.
        try {
            Intent startIntent = new Intent();
            startIntent.setComponent(new ComponentName("com.sankuai.poscashier",
                    "com.sankuai.poscashier.verifycode.InputVerifyCodeActivity"));
            startIntent.putExtra("erp_order_id", payBill.getBSID());
            startIntent.putExtra("erp_app_id", packageName);
            startIntent.putExtra("erp_desk_id", appSession.getTableCode());
            startActivityForResult(startIntent, 8);
        } catch (Exception e) {
            confirmDialog.showMessage(getResources().getString(R.string.equipment_not_support_ver));
        }
    }
    //endregion

    //region startScanPay 扫描支付
    private void startScanPay() {
        // Stores the formatted due amount and method ID on the bill as its online payment and
        // clears the barcode before the scan screen opens. Servers below version 10 use
        // PayScanCodeActivity with request 4, where success refreshes and commits. Newer ones use
        // ScanSettleActivity with request 10, whose result carries the member print bean.
        String payMoney = MoneyFormat.formatAmount((needPayAmount));
        payBill.setPayWayIDOnline(selectedPayWayId);
        payBill.setPayMoneyOnline(payMoney);
        payBill.setBarCode("");
        Intent intent = new Intent();
        intent.putExtra("amount", payMoney);
        intent.putExtra("PayWayID", selectedPayWayId);
        intent.putExtra("PayWayTypeID", currentPayWayTypeId);
        intent.putExtra("PayWayName", selectedPayWayName);
        intent.putExtra("BsCode", payBill.getBSCODE());
        if (appSession.getServerVersion() < 10) {
            intent.setClass(SettlementActivity.this, PayScanCodeActivity.class);
            startActivityForResult(intent, 4);
        } else {
            intent.setClass(SettlementActivity.this, ScanSettleActivity.class);
            startActivityForResult(intent, 10);
        }
    }
    //endregion

    //region startZxingScan 扫描付款码
    private void startZxingScan() {
        // Same setup as startScanPay for the payment-code flow, plus an "activity" extra of "pay";
        // the bill's barcode is not cleared here. Request codes 4 and 10 follow the same
        // server-version split.
        String payMoney = MoneyFormat.formatAmount((needPayAmount));
        payBill.setPayWayIDOnline(selectedPayWayId);
        payBill.setPayMoneyOnline(payMoney);
        Intent intent = new Intent();
        intent.putExtra("activity", "pay");
        intent.putExtra("amount", payMoney);
        intent.putExtra("PayWayID", selectedPayWayId);
        intent.putExtra("PayWayTypeID", currentPayWayTypeId);
        intent.putExtra("PayWayName", selectedPayWayName);
        intent.putExtra("BsCode", payBill.getBSCODE());
        if (appSession.getServerVersion() < 10) {
            intent.setClass(SettlementActivity.this, Mob_Zxing_Scancode.class);
            startActivityForResult(intent, 4);
        } else {
            intent.setClass(SettlementActivity.this, ScanZxingSettleActivity.class);
            startActivityForResult(intent, 10);
        }
    }
    //endregion

    //region 添加已选支付方式

    private void addSettlePayWay(PayWayAdapter.PayWayViewHolder data, String msg, String ref) {
        // Merges by PayWayID: an existing row of the tapped method gets the new amount added to
        // both pay and take money; otherwise a new row is appended. Example: row X holds 30 and a
        // delegate payment of 20 makes it 50. The bill is then committed at once, without the
        // settle button.
        boolean added = false;
        PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
        settlePayWay.PayWayID = currentPayWayId;
        settlePayWay.PayWayTypeID = currentPayWayTypeId;
        settlePayWay.PayWayName = currentPayWayName;
        settlePayWay.PayMoney = currentPayMoney;
        settlePayWay.TakeMoney = currentPayMoney;
        settlePayWay.MeiTuanNo = ref;
        for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
            PayBill.SettlePayWay tmpSettlePayWay = payBill.getSettlePayWayList().get(i);
            if (settlePayWay.PayWayID.equals(tmpSettlePayWay.PayWayID)) {
                tmpSettlePayWay.PayMoney = CalcUtils.addToString(tmpSettlePayWay.PayMoney, settlePayWay.PayMoney);
                tmpSettlePayWay.TakeMoney = CalcUtils.addToString(tmpSettlePayWay.TakeMoney, settlePayWay.TakeMoney);
                added = true;
                break;
            }
        }

        if (!added) {
            payBill.getSettlePayWayList().add(settlePayWay); // 追加到支付列表
        }

        refreshPayWayList(); // 刷新支付方式视图
        commitPayment(); // 提交结算
    }
    //endregion

    @Override
    public void initViews() {
        // 初始化视图
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        // 绑定预打印票据按钮
        preBillButton = (Button) findViewById(R.id.btn_pre_bill);

        // Looks up the views that bindListeners, initData and the refresh methods use; the casts
        // depend on the layout's view types.
        selectedPaymentList = (StretchListView) findViewById(R.id.lv_selected_payment);
        optionalPaymentGrid = (StretchGridView) findViewById(R.id.gr_optional_payment);
        commitButton = (Button) findViewById(R.id.btn_commit);
        totalText = (TextView) findViewById(R.id.tv_total_pay);
        alreadyPayText = (TextView) findViewById(R.id.tv_already_pay);
        giveChangeText = (TextView) findViewById(R.id.tv_give_change);
    }

    protected void onPostInit() {
    }

    //region verifyCrmCard 会员输入密码获取xml验证
    protected void verifyCrmCard(final String xml, final String pwd) {
        // 解析 xml
        final Document xmlDocument = XmlUtils.parseDocument(xml);
        // Reads card number, card kind and member price from the card XML and sends the member
        // discount request with flag "1" (unbindCrmCard sends "0"). Only on success is the XML
        // kept in resultXml and the card filled into the bill; refreshCrmInfo(true) then reloads
        // the bill and checks the card can pay. A non-retry failure shows the message and closes
        // the screen.
        final Element root = xmlDocument.getDocumentElement();
        String cardNo = root.getElementsByTagName("CardNO").item(0).getTextContent();
        String cardKindID = root.getElementsByTagName("CardKindID").item(0).getTextContent();
        String memPrice = root.getElementsByTagName("MemPrice").item(0).getTextContent();

        CrmDiscountRequest crmDiscountRequest = new CrmDiscountRequest(cardNo, cardKindID, "1", payBill.getLastTotal(), memPrice);
        ServiceClient client = new ServiceClient(crmDiscountRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element CrmDiscountResponse) {
                resultXml = xml;
                fillCardInfo(root, pwd);

                // A visible CheckVipFragment is given the new XML.
                if (checkVipFragment != null && checkVipFragment.isVisible()) {
                    checkVipFragment.setXml(resultXml);
                }

                refreshCrmInfo(true);
            }

            @Override
            public void onError(boolean retry, Element CrmDiscountResponse, IOException e) {
                if (!retry) {
                    String message = CrmDiscountResponse.getElementsByTagName("Msg").item(0).getTextContent();
                    singleButtonDialog.showMessage(message, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleButtonDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The printer and payment delegate see every result first. If either consumes it, the
        // switch below is skipped and super is not called.
        if (printManager.handleActivityResult(requestCode, resultCode, data) || payDelegate.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0: //现金结算
                if (resultCode == RESULT_OK) {
                    PayBill.SettlePayWay payWay = new PayBill.SettlePayWay();
                    payWay.PayWayID = data.getStringExtra("PayWayID");
                    payWay.PayWayName = data.getStringExtra("PayWayName");
                    payWay.PayWayTypeID = data.getStringExtra("PayWayTypeID");
                    // Cash rows book the whole amount handed over as pay money, and that amount
                    // minus the change as take money: 100 handed over with 12 change gives pay 100
                    // and take 88.
                    payWay.PayMoney = data.getFloatExtra("pay", 0) + "";
                    payWay.TakeMoney = CalcUtils.subtractToString(data.getFloatExtra("pay", 0), data.getFloatExtra("give_change", 0));

                    boolean contain = false;
                    // A second cash result for the same method is summed into the existing row
                    // instead of adding another row.
                    for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                        PayBill.SettlePayWay existing = payBill.getSettlePayWayList().get(i);
                        if (payWay.PayWayID.equals(existing.PayWayID)) {
                            existing.PayMoney = CalcUtils.addToString(existing.PayMoney, payWay.PayMoney);
                            existing.TakeMoney = CalcUtils.addToString(existing.TakeMoney, payWay.TakeMoney);
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        payBill.getSettlePayWayList().add(payWay);
                    }

                    refreshPayWayList();
                }
                break;

            case 1: // 代金券
                if (resultCode == RESULT_OK) {
                    PayBill.SettlePayWay payWay = new PayBill.SettlePayWay();
                    payWay.PayWayID = data.getStringExtra("PayWayID");
                    payWay.PayWayName = data.getStringExtra("PayWayName");
                    payWay.PayWayTypeID = data.getStringExtra("PayWayTypeID");
                    // Coupon rows take the value used plus the no-change part as pay money, and
                    // only the value used as take money. Example: pay 45 with 5 no-change gives
                    // pay 50, take 45 and NoGiveChan 5. refreshPayWayList subtracts NoGiveChan
                    // before working out change, so those 5 are not handed back.
                    payWay.PayMoney = CalcUtils.addToString(data.getFloatExtra("pay", 0), data.getFloatExtra("mNoGiveChange", 0));
                    payWay.TakeMoney = data.getFloatExtra("pay", 0) + "";
                    payWay.isOnline = false;
                    payWay.NoGiveChan = MoneyFormat.formatAmount(String.valueOf(data.getFloatExtra("mNoGiveChange", 0)));
                    // Defaults to one ticket when the extra is absent.
                    payWay.TicketCount = data.getIntExtra("TicketCount", 1);  // 张数

                    // 判断是否已经存在过
                    int index = -1;
                    for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                        if (payWay.PayWayID.equals(payBill.getSettlePayWayList().get(i).PayWayID)) {
                            index = i;
                            break;
                        }
                    }

                    // A repeated coupon result replaces the earlier row for that method instead of
                    // adding to it, and the new row goes to the end of the list.
                    if (index >= 0) {
                        payBill.getSettlePayWayList().remove(index);
                    }

                    payBill.getSettlePayWayList().add(payWay);

                    refreshPayWayList();
                }
                break;

            case 4: //扫码结算
                if (resultCode == RESULT_OK) {
                    // No row is added here. refreshPayWayList starts from the bill's online
                    // advance payment before the commit.
                    refreshPayWayList();
                    commitPayment();
                }
                break;


            case 7:
                // Refreshes the list whatever the result code.
                refreshPayWayList();
                break;

            case 8: //验券码完成
                if (resultCode == RESULT_OK) {
                    int payNum = data.getIntExtra("pay_num", 0);
                    int payOriginPrice = data.getIntExtra("pay_origin_price", 0);
                    Float dueMoney = needPayAmount;
                    // The integer price extra is divided by 100 before use. Example: 2 coupons at
                    // 5000 with 80 due give a total of 100, a surplus of 20, take 80 and pay 100.
                    // With 120 due, the surplus of -20 is clamped to 0 and take stays 100.
                    Float totalMoney = (payNum * payOriginPrice) / 100f;
                    Float mNoGiveChangeMoney = CalcUtils.subtractAsFloat(totalMoney, dueMoney);       //多售
                    if (mNoGiveChangeMoney < 0) {
                        mNoGiveChangeMoney = 0.0F;
                    }
                    totalMoney = CalcUtils.subtractAsFloat(totalMoney, mNoGiveChangeMoney);     //实收

                    PayBill.SettlePayWay payWay = new PayBill.SettlePayWay();
                    // The row is filed under the method recorded at tap time; the fields of this
                    // result that are read carry only the count and the price.
                    payWay.PayWayID = currentPayWayId;
                    payWay.PayWayName = currentPayWayName;
                    payWay.PayWayTypeID = currentPayWayTypeId;
                    payWay.PayMoney = CalcUtils.addToString(totalMoney, mNoGiveChangeMoney);
                    payWay.TakeMoney = totalMoney + "";
                    payWay.isOnline = false;
                    // 判断是否已经存在过

                    boolean myadd = false;
                    for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
                        PayBill.SettlePayWay mSettlePayWay = payBill.getSettlePayWayList().get(i);
                        if (payWay.PayWayID.equals(mSettlePayWay.PayWayID)) {
                            mSettlePayWay.PayMoney = CalcUtils.addToString(mSettlePayWay.PayMoney, payWay.PayMoney);
                            mSettlePayWay.TakeMoney = CalcUtils.addToString(mSettlePayWay.TakeMoney, payWay.TakeMoney);
                            myadd = true;
                            break;
                        }
                    }
                    if (!myadd) {
                        payBill.getSettlePayWayList().add(payWay);
                    }

                    refreshPayWayList();
                }

                // Results -2 and -3 only show a message; for -2 the text comes from the reason
                // extra.
                if (resultCode == -2) {
                    confirmDialog.showMessage(data.getStringExtra("reason"));
                }

                if (resultCode == -3) {
                    confirmDialog.showMessage("验券取消");
                }
                break;
            case 9://闪电读卡
                if (resultCode == RESULT_OK) {
                    String cardXml = data.getStringExtra("xml");
                    String password = data.getStringExtra("pwd");
                    // Flash card reading returns the card XML and password, which go through the
                    // same discount and balance checks in verifyCrmCard.
                    verifyCrmCard(cardXml, password);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    if (BasePrinter.isSupportedModel()) {
                        // ScanSettleActivity returns the member print bean in the data extra. It
                        // enters the same print chain as a settle reply, with a fixed success
                        // message.
                        handleCrmPrint("结算成功", (CrmInfoPrintBean) data.getExtras().get("data"));
                    } else {
                        // 不支持打印，直接结束
                        showFinishDialog("结算成功");
                    }
                }
                break;

            default:
                break;
        }
    }

    //region refreshCrmInfo 刷新会员信息，返回当前会员卡金额状态
    private void refreshCrmInfo(final boolean mCheckAll) {
        // Reloads the bill from the server into payBill, then updates the total, the discount
        // panel and the rows. With mCheckAll true it also validates a newly bound card. If more is
        // paid than the total, or the card balance is below the due amount, a message is shown and
        // the card is unbound. Otherwise a member row for the whole due amount is added and the
        // bill committed.
        QuerySettItemRequest querySettItemRequest = new QuerySettItemRequest();
        ServiceClient client = new ServiceClient(querySettItemRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element root) {
                BillXmlParser.parseBill(root, payBill);
                totalText.setText(MoneyFormat.formatYuan(payBill.getLastTotal()));

                // 刷新优惠信息
                if (preferentialFragment != null) {
                    preferentialFragment.setDiscPlanId(payBill.getDiscPlanID());
                    preferentialFragment.setDiscScale(payBill.getDiscScale());
                    preferentialFragment.setDisCount(payBill.getFixDisc());
                    preferentialFragment.setBillAmount(Float.valueOf(payBill.getLastTotal()));
                }

                // 刷新支付方式
                refreshPayWayList();

                if (mCheckAll) {
                    // Example: a 100 total with 120 already booked shows the over-value message,
                    // and pressing the button unbinds the card.
                    if (advancePaidAmount > Float.valueOf(payBill.getLastTotal())) {
                        // 代金券已超过
                        singleButtonDialog.showMessage("券值超过还需支付金额", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                singleButtonDialog.dismiss();
                                unbindCrmCard();
                            }
                        });

                        return;
                    }

                    // 检测会员卡，余额不足
                    Document xml = XmlUtils.parseDocument(resultXml);
                    // The balance comes from CardLeftMoney in resultXml. needPayAmount here is the
                    // value just recomputed through refreshPayWayList. Example: total 100, paid
                    // 30, due 70: a balance of 50 unbinds; a balance of 80 adds a 70 row.
                    float vipBalance = Float.parseFloat(xml.getElementsByTagName("CardLeftMoney").item(0).getTextContent());
                    if (vipBalance < needPayAmount) {
                        // 余额不足
                        singleButtonDialog.showMessage("卡余额不足", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                singleButtonDialog.dismiss();
                                unbindCrmCard();
                            }
                        });
                        return;
                    }

                    // 添加支付方式
                    payBill.setCRMRealMoney("" + needPayAmount);

                    // The member row is appended without merging; the refresh and the commit that
                    // follow use it.
                    PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
                    settlePayWay.PayWayID = currentPayWayId;
                    settlePayWay.PayWayTypeID = currentPayWayTypeId;
                    settlePayWay.PayWayName = currentPayWayName;
                    settlePayWay.TakeMoney = "" + needPayAmount;
                    settlePayWay.PayMoney = settlePayWay.TakeMoney;
                    settlePayWay.IsCRM = 1;
                    payBill.getSettlePayWayList().add(settlePayWay);

                    // 刷新
                    refreshPayWayList();

                    commitPayment();
                }
            }

            @Override
            public void onError(boolean retry, Element root, IOException e) {
                if (!retry) {
                    String message = root.getElementsByTagName("Msg").item(0).getTextContent();
                    singleButtonDialog.showMessage(message, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleButtonDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });
    }
    //endregion

    //region unbindCrmCard 解绑会员卡
    private void unbindCrmCard() {
        // Sends the member discount request with flag "0", using the card data stored on the bill.
        // On success the XML and the bill's CRM fields are cleared and the saved card for this
        // bill is deleted. The bill is then reloaded with refreshCrmInfo(false), which skips the
        // card checks, so unbinding does not come back here.
        CrmDiscountRequest crmDiscountRequest = new CrmDiscountRequest(payBill.getCardNO(), payBill.getCRMCardKindID(), "0", payBill.getLastTotal(), payBill.getCardMemberPri());
        ServiceClient client = new ServiceClient(crmDiscountRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element CrmDiscountResponse) {
                resultXml = "";
                payBill.recycleCRM();
                VipCardDao.deleteCard(SettlementActivity.this, payBill.getBSID());
                refreshCrmInfo(false);
            }

            @Override
            public void onError(boolean retry, Element CrmDiscountResponse, IOException e) {
                if (!retry) {
                    String message = CrmDiscountResponse.getElementsByTagName("Msg").item(0).getTextContent();
                    confirmDialog.showMessage(message);
                }
            }
        });
    }
    //endregion

    private void refreshPayWayList() {
        // Rebuilds the shown rows and the paid total from scratch. The total starts from the
        // bill's online advance payment and adds each row's PayMoney, while NoGiveChan values are
        // summed separately. Example: online 0, a cash row of 100 and a coupon row of 50 with 5
        // no-change, on an 88 total: paid 150, change 150 - 5 - 88 = 57.
        advancePaidAmount = Float.parseFloat(payBill.getOnlineAdvancePayment());
        Float noGiveChange = 0F;

        // 构建数据
        selectedPayWays = new ArrayList<>();
        // 刷新已付方式列表
        for (int i = 0; i < payBill.getSettlePayWayList().size(); i++) {
            HashMap<String, Object> data = new HashMap<>();
            // Index is the row's position in the settle list, and onSelectedPayWayRemoved removes
            // by it. Changes to the list in this class are followed by a refresh, which rebuilds
            // these indexes.
            data.put("Index", i);
            data.put("PayWayID",
                    payBill.getSettlePayWayList().get(i).PayWayID);
            data.put("PayWayName",
                    payBill.getSettlePayWayList().get(i).PayWayName);
            data.put("Pay",
                    payBill.getSettlePayWayList().get(i).PayMoney);
            data.put("PayWayTypeID",
                    payBill.getSettlePayWayList().get(i).PayWayTypeID);
            advancePaidAmount = CalcUtils.addAsFloat(advancePaidAmount, payBill.getSettlePayWayList().get(i).PayMoney);
            noGiveChange = CalcUtils.addAsFloat(noGiveChange, payBill.getSettlePayWayList().get(i).NoGiveChan);
            selectedPayWays.add(data);
        }
        // Change is paid minus the coupons' no-change parts minus the bill total, clamped at 0 so an
        // underpaid bill never shows negative change.
        changeAmount = CalcUtils.subtractAsFloat(CalcUtils.subtractAsFloat(advancePaidAmount, noGiveChange), payBill.getLastTotal());
        if (changeAmount < 0) {
            changeAmount = 0F;
        }

        // 刷新总
        refreshTotalViews();

        // A new adapter is created on each refresh. Its delete button passes the row's view
        // holder, read from the view tag, to onSelectedPayWayRemoved.
        selectedPayAdapter = new SelectedPaymentAdapter(this, selectedPayWays);
        selectedPayAdapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedPaymentAdapter.SelectedPaymentViewHolder tag = (SelectedPaymentAdapter.SelectedPaymentViewHolder) v.getTag();
                if (tag != null) {
                    onSelectedPayWayRemoved(tag);
                }
            }
        });
        selectedPaymentList.setAdapter(selectedPayAdapter);
    }

    private void onSelectedPayWayRemoved(SelectedPaymentAdapter.SelectedPaymentViewHolder data) {
        // Member card rows (type 508) go through onCancelCard instead of a plain removal.
        if (data.payWayTypeId.equals("508")) {
            // 会员卡
            onCancelCard();
        } else {
            // Removes by the Index stored at the last refresh, then rebuilds the rows and totals.
            payBill.getSettlePayWayList().remove(data.index);
            refreshPayWayList();
        }
    }

    /**
     * 刷新总数量相关视图
     */
    private void refreshTotalViews() {
        // 总计金额
        totalText.setText(MoneyFormat.formatYuan(payBill
                .getLastTotal()));
        // 已付金额
        alreadyPayText.setText(MoneyFormat.formatYuan(advancePaidAmount));
        // 找零金额
        giveChangeText.setText(MoneyFormat.formatYuan(changeAmount));
        // 待结算金额
        needPayAmount = CalcUtils.subtractAsFloat(payBill.getLastTotal(), advancePaidAmount);

        // The bill receives the paid total and the change as strings on each refresh.
        payBill.setTakeMoney(advancePaidAmount + "");
        payBill.setGiveChange(changeAmount + "");

        // The due amount is clamped only after the bill fields are set. Example: total 88 and paid
        // 100 give -12, stored as 0, which the method taps treat as nothing left to collect.
        if (needPayAmount < 0) {
            needPayAmount = (float) 0;
        }
    }



    /**
     * PaymentUtils.interceptBack gets the key first; when it does not take it, the same
     * confirmation as the title-bar back button runs.
     */
    @Override
    public void onBackPressed() {
        if (!PaymentUtils.interceptBack(this)) {
            confirmBack();
        }
    }

    /**
     * Calls setupCrmWay only when the list holds no member-card (508) row, so its member rows are
     * not added twice over an existing one.
     */
    @Override
    public void refreshViews() {
        boolean ishas = false;
        for (int i = 0; i < payBill.getSettlePayWayList()
                .size(); i++) {
            if (payBill.getSettlePayWayList().get(i).PayWayTypeID
                    .equals("508")) {
                ishas = true;
                break;
            }
        }
        if (!ishas) {
            setupCrmWay();//导入会员支付方式
        }
    }

    /**
     * Releases the printer and payment delegate created in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放打印机资源
        printManager.release();

        // 释放支付资源
        payDelegate.release();
    }

    /**
     * Takes the member panel's result. Stored value, points and scale go to the bill, and only
     * records with status "1" become tickets. Example: used tickets of 50 and 30, stored 20,
     * points 10, no-change 5: ticket money 80, net ticket money 75, and row take and pay money 80
     * + 20 + 10 - 5 = 105.
     */
    @Override
    public void onBillReady(Float storedInput, int integralInput, String scoreMoneyScale, float noGiveChange, ArrayList<PaymentRecord> records) {
        payBill.setCRMRealMoney("" + storedInput);
        payBill.setCRMmIntegral(integralInput + "");
        payBill.setCRMIntegralScale(scoreMoneyScale);

        ArrayList<PayBill.Ticket> tickets = new ArrayList<>();
        float sumValue = 0;
        for (PaymentRecord record : records) {
            if ("1".equals(record.getStatus())) {
                PayBill.Ticket ticket = new PayBill.Ticket();
                ticket.Code = record.getCode();
                ticket.Money = record.getAmount();
                tickets.add(ticket);

                sumValue = CalcUtils.addAsFloat(sumValue, ticket.Money);
            }
        }
        payBill.setTickets(tickets);
        payBill.setCRMSumTicketMoney(sumValue + "");

        Float realValue = CalcUtils.subtractAsFloat(sumValue,noGiveChange);
        payBill.setCRMTicketMoney(realValue + "");

        PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
        settlePayWay.PayWayID = currentPayWayId;
        settlePayWay.PayWayTypeID = currentPayWayTypeId;
        settlePayWay.PayWayName = currentPayWayName;
        settlePayWay.TakeMoney = CalcUtils.subtractToString(CalcUtils.addAsFloat(CalcUtils.addAsFloat(sumValue, storedInput), integralInput), noGiveChange);
        settlePayWay.PayMoney = settlePayWay.TakeMoney;
        settlePayWay.TicketCount = tickets.size();
        settlePayWay.NoGiveChan = String.valueOf(noGiveChange);
        settlePayWay.IsCRM = 1;

        boolean contain = false;
        // An existing row of the current method is overwritten field by field rather than summed,
        // so the panel's latest totals replace older ones; otherwise the row is appended.
        for (int j = 0; j < payBill.getSettlePayWayList().size(); j++) {
            PayBill.SettlePayWay settlePayWayTmp = payBill.getSettlePayWayList().get(j);
            if (settlePayWayTmp.PayWayID.equals(currentPayWayId)) {
                settlePayWayTmp.PayWayID = settlePayWay.PayWayID;
                settlePayWayTmp.PayWayTypeID = settlePayWay.PayWayTypeID;
                settlePayWayTmp.PayWayName = settlePayWay.PayWayName;
                settlePayWayTmp.TakeMoney = "" + settlePayWay.TakeMoney;
                settlePayWayTmp.PayMoney = "" + settlePayWay.PayMoney;
                settlePayWayTmp.TicketCount = settlePayWay.TicketCount;
                settlePayWayTmp.NoGiveChan = settlePayWay.NoGiveChan;
                settlePayWayTmp.IsCRM = 1;
                contain = true;
                break;
            }
        }

        if (!contain) {
            payBill.getSettlePayWayList().add(settlePayWay);
        }

        refreshPayWayList();

        // refreshViews runs last and re-adds the member rows only when the list holds no type 508
        // row.
        refreshViews();
    }

    @Override
    public void onConsumeResult(ConsumeBean consume) {
        // After the base class handles the result, a non-null consume fills a member-card row with
        // the card's total. The row matched is the one whose ID equals currentPayWayId, and it is
        // rewritten with the member method from queryMemberCardPayWay; with no match, a new row is
        // appended and the list refreshed.
        super.onConsumeResult(consume);
        if (consume != null) {
            // 查询 会员支付方式
            HashMap<String, Object> payWay = PayDataQuery.queryMemberCardPayWay(payWayConfig);

            //设置余额消费默认方式
            PayBill.SettlePayWay settlePayWay = new PayBill.SettlePayWay();
            settlePayWay.PayWayID = (String) payWay.get("cPayWayID");
            settlePayWay.PayWayTypeID = (String) payWay.get("cPayWayTypeID");
            settlePayWay.TakeMoney = consume.getCardAllMoney() + "";
            settlePayWay.PayMoney = consume.getCardAllMoney() + "";
            settlePayWay.PayWayName = (String) payWay.get("cPayWayName");
            settlePayWay.IsCRM = 1;

            boolean contain = false;
            for (int j = 0; j < payBill.getSettlePayWayList().size(); j++) {
                PayBill.SettlePayWay settlePayWayTmp = payBill.getSettlePayWayList().get(j);
                if (settlePayWayTmp.PayWayID.equals(currentPayWayId)) {
                    settlePayWayTmp.PayWayID = (String) payWay.get("cPayWayID");
                    settlePayWayTmp.PayWayTypeID = (String) payWay.get("cPayWayTypeID");
                    settlePayWayTmp.TakeMoney = consume.getCardAllMoney() + "";
                    settlePayWayTmp.PayMoney = consume.getCardAllMoney() + "";
                    settlePayWayTmp.PayWayName = (String) payWay.get("cPayWayName");
                    settlePayWayTmp.IsCRM = 1;
                    contain = true;
                    break;
                }
            }

            if (!contain) {
                payBill.getSettlePayWayList().add(settlePayWay);
            }

            refreshPayWayList();
        }
    }
}
