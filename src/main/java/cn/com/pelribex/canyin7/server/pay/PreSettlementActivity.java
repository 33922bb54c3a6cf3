/*
 * Shows a table's bill before payment (dishes, discounts, member card and amount due) and lets
 * staff set a fixed discount, choose a discount plan, attach a member card, print a pre-bill or go
 * on to SettlementActivity. initData builds the print dispatcher, a fresh payBill and the dish
 * adapter, then loads discount plans before the bill. hasPreferentialBill later writes the bill's
 * figures into the views. payBill, resultXml and projectList are shared with
 * BaseSettlementActivity, and payBill is a static field there. The screen registers with EventBus
 * in initData, unregisters in onDestroy, and closes itself when an EmptyPayBean is posted.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.callback.PaymentUtils;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.bean.PreBillPrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.LklPrintPreBillRequest;
import cn.com.pelribex.canyin7.request.PrintPreBillRequest;
import cn.com.pelribex.canyin7.server.pay.adapter.DishAdapter;
import cn.com.pelribex.canyin7.server.pay.bean.EmptyPayBean;
import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;
import cn.com.pelribex.canyin7.server.pay.query.PayDataQuery;
import cn.com.pelribex.canyin7.utils.EditDialog;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.VipCardDao;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PreSettlementActivity extends BaseSettlementActivity {
    /**
     * Created in initData from the session's equipment. onDestroy, handlePrintClick and
     * onActivityResult all use it, so each of them relies on initData having run first.
     */
    private PrintDispatcher printer;
    /**
     * Session-wide cap on a fixed discount, set in initData. showFixDiscountDialog uses the
     * smaller of this and maxFixDiscount.
     */
    private Float discountLimit = 0f;
    /**
     * Refreshed from the bill on every hasPreferentialBill, so it always reflects the latest bill.
     */
    private float maxFixDiscount;

    private CommonTitleBar titleBar;
    private Button printPreBillButton;
    private DishAdapter dishAdapter;
    private RecyclerView dishList;
    private TextView preferentialNameView, vipCardNoView, fixDiscountView, totalView, totalDiscountView, needPayView;
    private Button payButton;

    private LinearLayout discountLayout;
    private LinearLayout vipCardLayout;

    private DatabaseHelper settlementHelper;


    @Override
    public int getLayoutId(){
        return R.layout.activity_pre_settlement;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initData; the dispatcher created there is
        // released here as well.
        EventBus.getDefault().unregister(this);
        printer.release();
    }

    /**
     * Any posted EmptyPayBean closes this screen.
     */
    @Subscribe
    public void onEventMainThread(EmptyPayBean bean) {
        finish();
    }

    @Override
    public void bindListeners() {
        fixDiscountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked preferential blocks editing the fixed discount; otherwise the amount
                // dialog opens.
                if(isPreferentialLocked()) {
                    confirmDialog.showMessage(getResources().getString(R.string.preferential_not_change));
                } else {
                    showFixDiscountDialog();
                }
            }
        });

        discountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a locked preferential wins, and then an existing fixed
                // discount must be cancelled before a discount plan can be chosen.
                if(isPreferentialLocked()) {
                    confirmDialog.showMessage(getResources().getString(R.string.preferential_not_change));
                } else if(hasFixDiscount()) {
                    confirmDialog.showMessage(getResources().getString(R.string.please_cancel_quota));
                } else {
                    showPreferential();
                }
            }
        });

        vipCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.onEvent(PreSettlementActivity.this, "presettlementactivity_vip");
                showVipFragment();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payBill is read through BaseSettlementActivity's static field. When the point
                // state is "6", only a message is shown and SettlementActivity is not opened.
                if ("6".equals(BaseSettlementActivity.payBill.getPointState())) {
                    confirmDialog.showMessage("当前客位已预付，请去前台处理");
                }else {
                    openActivity(SettlementActivity.class);
                }

            }
        });

        printPreBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePrintClick();
            }
        });
    }

    /**
     * If the dispatcher supports this device, the pre-bill content is fetched and printed locally;
     * otherwise the server is asked to print and its reply text is shown.
     */
    private void handlePrintClick() {
        if (printer.isSupported()) {
            printPreBillLocal();
        }
        else{
            printPreBillRemote();
        }
    }

    /**
     * Sends a PrintPreBillRequest and shows the text of the first Msg element from the reply.
     */
    private void printPreBillRemote(){
        //打印预结单
        StatisticsAgent.onEvent(PreSettlementActivity.this, "presettlementactivity_printprebill");
        PrintPreBillRequest printPreBillRequest = new PrintPreBillRequest();
        ServiceClient serviceClient = new ServiceClient(printPreBillRequest, appSession, session);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element msgBody) {
                NodeList msg = msgBody.getElementsByTagName("Msg");
                String info = msg.item(0).getTextContent();
                confirmDialog.showMessage(info);
            }

            @Override
            public void onError(boolean retry, Element msgBody, IOException exception) {
                // Error text is shown only when retry is false.
                if (!retry) {
                    NodeList msg = msgBody.getElementsByTagName("Msg");
                    String info = msg.item(0).getTextContent();
                    confirmDialog.showMessage(info);
                }
            }
        });
    }

    /**
     * Opens a decimal input for a fixed discount amount, validates it against the bill and the
     * cap, and hands an accepted amount to onQueryResult.
     */
    private void showFixDiscountDialog() {
        StatisticsAgent.onEvent(this, "presettlementactivity_fixdiscount");
        Float discountCap;
        // The cap is min(discountLimit, maxFixDiscount). For example, a limit of 50 and a bill
        // maximum of 30 give 30, which is the value shown in the warning.
        if (discountLimit > maxFixDiscount) {
            discountCap = maxFixDiscount;
        } else {
            discountCap = discountLimit;
        }

        // Copied into a final local so the anonymous listener below can read it.
        final Float discount = discountCap;

        new EditDialog().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setTitle("请输入定额优惠金额").setWarning("最高优惠:" + MoneyFormat.formatAmount(discount)).setListener(new EditDialog.ConfirmListener() {
            @Override
            public boolean onConfirm(String number, String authoNo, EditDialog dialog) {
                // Each rejected input shows an error and returns false. true is returned only
                // after onQueryResult has been called.
                if (TextUtils.isEmpty(number)) {
                    dialog.showInputError("请输入优惠金额");
                    return false;
                } else {
                    try {
                        Float.valueOf(number);
                    } catch (NumberFormatException e) {
                        dialog.showInputError("请输入优惠金额");
                        return false;
                    }
                    // The amount may not exceed the bill's last total. For example, a total of 100
                    // and an input of 120 is rejected.
                    Float totalPay = Float.valueOf(payBill.getLastTotal());
                    if (Float.valueOf(number) > totalPay) {
                        dialog.showInputError("定额优惠值超过账单金额");
                        return false;
                    } else {
                        // Above the cap an authorization number is needed. With a cap of 30, input
                        // 40 and no number shows the auth field, and input 40 with a number passes
                        // both on. Input 30 equals the cap, so it needs none and goes through with
                        // an empty auth string.
                        if (Float.valueOf(number) > discount && TextUtils.isEmpty(authoNo)) {
                            dialog.showAuthoNoInput();
                            dialog.setAuthoHint("请输入授权号");
                            return false;
                        } else if (Float.valueOf(number) > discount && !TextUtils.isEmpty(authoNo)) {
                            onQueryResult(MoneyFormat.formatAmount(number), authoNo);
                        } else {
                            onQueryResult(MoneyFormat.formatAmount(number), "");
                        }
                        return true;
                    }
                }

            }
        }).show(getSupportFragmentManager(), "FixDialog");
    }

    @Override
    public void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        dishList = (RecyclerView) findViewById(R.id.rv_dish_info);
        preferentialNameView = (TextView) findViewById(R.id.tv_preferential_name);
        vipCardNoView = (TextView) findViewById(R.id.tv_vip_card_no);
        fixDiscountView = (TextView) findViewById(R.id.tv_fix_discount);
        totalDiscountView = (TextView) findViewById(R.id.tv_total_discount);
        needPayView = (TextView) findViewById(R.id.tv_need_pay);

        printPreBillButton = (Button) findViewById(R.id.btn_print_pre_settle);
        payButton = (Button) findViewById(R.id.btn_to_pay);


        discountLayout = (LinearLayout) findViewById(R.id.ll_discount);
        vipCardLayout = (LinearLayout) findViewById(R.id.ll_vip_card);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getResources().getString(R.string.settlement) + appSession.getTableName());
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog2.setContent(getResources().getString(R.string.cancel_pay),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog2.dismiss();
                                // A non-empty resultXml means a bill result was received, so the
                                // bill is cancelled. Otherwise only the payment is cancelled.
                                // initData resets it to "" so a fresh screen takes the
                                // removeSettleLock path.
                                if (!TextUtils.isEmpty(resultXml)) {
                                    unbindCard(true);
                                } else {
                                    removeSettleLock();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog2.dismiss();
                            }
                        });
            }
        });

        // The pre-bill print button is hidden when the session flag is below 1.
        if (appSession.getPrintPreBillFlag() < 1) {
            printPreBillButton.setVisibility(View.GONE);
        }

        // Chosen by the session's equipment and initialized with this activity. It must exist
        // before printing, onActivityResult or onDestroy can use it.
        printer = new PrintDispatcher(appSession.getEquipment());
        printer.initialize(this);

        // A new empty bill replaces the static payBill, so the adapter starts from its item list
        // until hasPreferentialBill refreshes it.
        payBill = new PayBill();
        resultXml = "";

        dishList.setItemAnimator(new DefaultItemAnimator());
        dishList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dishAdapter = new DishAdapter(this, payBill.getItems());
        dishList.setAdapter(dishAdapter);
        // totalView lives only in this footer, so hasPreferentialBill depends on this call having run.
        addFooterView(dishList);

        // Parsed from the session's maximum discount; it only caps fixed discounts in
        // showFixDiscountDialog.
        discountLimit = Float.valueOf(appSession.getMaxDisc());
        settlementHelper = appSession.getDataDb(this);

        // Expired member cards are cleared before the bill is loaded.
        VipCardDao.deleteExpiredCards(this);

        // projectList is loaded before loadBill, because hasPreferentialBill iterates it to find the
        // plan name.
        loadDiscountPlans();
        loadBill();

        // Registered last, after views and data are set up.
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the shared projectList from the session's data database through PayDataQuery.
     * hasPreferentialBill looks up plan IDs in this list.
     */
    private void loadDiscountPlans() {
        // 加载优惠项目信息
        projectList = PayDataQuery.queryProjects(appSession, settlementHelper);
    }

    private void addFooterView(RecyclerView recyclerView) {
        // Inflated with the list as parent but not attached, because the adapter owns it as its
        // footer row.
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_foot_presettle_dish, recyclerView, false);
        totalView = (TextView) footView.findViewById(R.id.tv_total);
        dishAdapter.setFooterView(footView);
    }

    /**
     * Fetches the pre-bill content with LklPrintPreBillRequest, then prints it on this device in
     * printBill. As with the remote path, errors show the server's Msg only when retry is false.
     */
    private void printPreBillLocal(){
        //打印预结单
        StatisticsAgent.onEvent(PreSettlementActivity.this, "presettlementactivity_printprebill");
        LklPrintPreBillRequest printPreBillRequest = new LklPrintPreBillRequest();
        ServiceClient serviceClient = new ServiceClient(printPreBillRequest, appSession, session);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element msgBody) {
                printBill(msgBody);
            }

            @Override
            public void onError(boolean retry, Element msgBody, IOException exception) {
                if (!retry) {
                    NodeList msg = msgBody.getElementsByTagName("Msg");
                    String info = msg.item(0).getTextContent();
                    confirmDialog.showMessage(info);
                }
            }
        });
    }

    /**
     * Writes the current bill into the views: the visible pay button, the discount label, the
     * fixed discount, the totals and the dish list.
     */
    @Override
    protected void hasPreferentialBill() {
        payButton.setVisibility(View.VISIBLE);
        // The label is cleared first so that a bill with neither a scale nor a plan shows no
        // label.
        preferentialNameView.setText("");
        maxFixDiscount = payBill.getMaxFixDisc();

        String discscale = payBill.getDiscScale();

        // An empty scale or "100" shows no label. For example, "90" shows a 90% scale label.
        if (!TextUtils.isEmpty(discscale) && !"100".equals(discscale)) {
            preferentialNameView.setText("比例优惠：" + discscale + "%");
        }

        String discplanid = payBill.getDiscPlanID();

        // A matching plan name overwrites any scale label. Without a match, the scale text (or the
        // empty label) stays.
        if (!TextUtils.isEmpty(discplanid)) {
            for (int i = 0; i < projectList.size(); i++) {
                ProjectInfo projectInfo = projectList.get(i);
                if (projectInfo.getId().equals(discplanid)) {
                    preferentialNameView.setText("打折方案：" + projectInfo.getName());
                    break;
                }
            }
        }

        fixDiscountView.setText(MoneyFormat.formatYuan(payBill.getFixDisc()));
        Spanned total = Html.fromHtml("合计:<font color=\"#ff0000\">" + MoneyFormat.formatYuan(payBill.getOriTotal()));
        totalView.setText(total);
        needPayView.setText(MoneyFormat.formatYuan(payBill.getLastTotal()));
        totalDiscountView.setText(MoneyFormat.formatYuan(payBill.getDiscont()));
        // Replaces the adapter's items with the bill's items and redraws the whole list.
        dishAdapter.setItems(payBill.getItems());
        dishAdapter.notifyDataSetChanged();
    }

    private void printBill(Element msgBody) {
        // The XML reply is turned into a print bean and handed to the dispatcher, which reports
        // the outcome through the callback.
        PreBillPrintBean billPrintBean = XmlPrintParser.parsePreBill(msgBody);

        printer.printPreBill(billPrintBean, new PrintCallback() {
            @Override
            public void onError(final BasePrinter basePrinter, String errorMessage) {
                // On a print failure, confirming retries on the same printer and the other button
                // only closes the dialog.
                confirmDialog2.setContent(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                        basePrinter.retry();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog2.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess() {
                confirmDialog.showMessage(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                // A cancelled print is reported as printing not supported.
                confirmDialog.showMessage(getResources().getString(R.string.print_not_support));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the screen by itself. While a payment is in
        // progress nothing happens; otherwise the same cancel dialog as the title-bar back button
        // is shown.
        if (!PaymentUtils.isPaymentInProgress(this)) {
            confirmDialog2.setContent(getResources().getString(R.string.cancel_pay),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog2.dismiss();
                            if (!TextUtils.isEmpty(resultXml)) {
                                unbindCard(true);
                            } else {
                                removeSettleLock();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog2.dismiss();
                        }
                    });
        }

    }

    @Override
    protected void refreshViews() {
        // Only the member card number is refreshed here. onResume calls this so that a card
        // attached on another screen shows on return.
        vipCardNoView.setText(payBill.getCardNO());
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshViews();
    }

    @Override
    public void onBillReady(Float storedInput, int integralInput, String scoreMoneyScale, float noGiveChange, ArrayList<PaymentRecord> paymentRecords) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dispatcher gets the first chance at the result; only results it does not handle
        // reach the base class.
        if (!printer.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
