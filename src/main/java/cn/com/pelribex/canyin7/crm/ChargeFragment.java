/*
 * Runs the member card top-up screen: the user picks a payment way and an amount, and the fragment
 * drives a two-step charge through ChargePresenter, which reports back through the ChargeView
 * callbacks. submitCharge validates the input and sends a pre-charge. onPreChargeLoaded records
 * the serial number, and requestPayment chooses the path by payment way code: an external cashier,
 * a barcode scan followed by status polling, or a direct real charge. onRealChargeLoaded fills the
 * print bean and either prints or shows the success dialog. The request beans and printBean are
 * shared state filled in step by step, so initViews must have run before any of these calls, and
 * onResume must have set host.
 */
package cn.com.pelribex.canyin7.crm;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.PaywayBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeStatusRequestBean;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.crm.service.ChargePresenter;
import cn.com.pelribex.canyin7.crm.service.ChargeView;
import cn.com.pelribex.canyin7.crm.util.CrmDataMasker;
import cn.com.pelribex.canyin7.crm.util.DateUtils;
import cn.com.pelribex.canyin7.crm.util.FormValidator;
import cn.com.pelribex.canyin7.crm.util.MoneyInputHelper;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog;
import cn.com.pelribex.canyin7.crm.view.PaywayAdapter;
import cn.com.pelribex.canyin7.pay.PayListener;
import cn.com.pelribex.canyin7.pay.PaymentBase;
import cn.com.pelribex.canyin7.print.bean.ChargePrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.utils.LogUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 充值Fragment
 *
 */
public class ChargeFragment extends CrmBaseFragment
        implements View.OnClickListener, ChargeView {
    private EditText amountInput;
    private TextView doneButton;
    private TextView chargeTypeText;

    private CrmInforResponseBean crmInfo;
    private PaywayBean payWay;
    /**
     * Built by the first showPayWayDialog call that finds pay ways, then reused, so later changes
     * to the list do not rebuild its adapter.
     */
    private com.flyco.dialog.d.a_2 payWayDialog;
    private PaywayAdapter payWayAdapter;

    //打印机参数
    private ChargePrintBean printBean;
    /**
     * Set when the pay way list must be fetched first. The next onCrmInfoLoaded then opens the
     * dialog and clears the flag.
     */
    private boolean waitingForCrmInfo;
    private CrmDataSource host;

    private PreChargeRequestBean preChargeRequest;
    private PreChargeResponseBean preChargeResponse;
    private RealChargeRequestBean realChargeRequest;
    private ScanCodeRequestBean scanCodeRequest;
    private ScanCodeStatusRequestBean scanCodeStatusRequest;

    /**
     * CRM presenter
     */
    private ChargePresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_charge;
    }

    @Override
    protected void initViews(View view) {
        amountInput = (EditText) view.findViewById(R.id.crm_charge_funds);
        chargeTypeText = (TextView) view.findViewById(R.id.crm_charge_type);
        doneButton = (TextView) view.findViewById(R.id.crm_btn_done);

        MoneyInputHelper.applyMoneyFilter(amountInput);

        initRequests();
        view.findViewById(R.id.crm_charge_type_group)
                .setOnClickListener(this);
    }

    public void bindDoneButton(ViewGroup view) {
        doneButton = (TextView) view.findViewById(R.id.crm_btn_done);
        doneButton.setOnClickListener(this);

        // throttleFirst drops clicks within 500 ms of the last accepted one, so a double tap sends
        // only one pre-charge. The onClick(this) listener set above does nothing for this id,
        // because the switch in onClick has no case for it.
        com.jakewharton.rxbinding.view.RxView.clicks(doneButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submitCharge();
                    }
                });
    }

    @Override
    public void onResume() {
        // host is assigned only here, so fillCardInfo and submitCharge rely on onResume
        // having run. The host activity must implement CrmDataSource.
        host = (CrmDataSource) getActivity();
        super.onResume();
    }

    /**
     * 将crm得到的信息填充到打印参数
     */
    public void fillCardInfo() {
        // resetForm runs only when a card is present, giving a fresh printBean and fresh requests
        // before the card fields below are written into printBean.
        if (host.getCardDetail() != null) {
            resetForm();
        }
        printBean.setCardNo(host.getCardDetail().getCardNo());
        // The name is masked before it goes onto the receipt.
        printBean.setCustomName(CrmDataMasker.maskName(host.getCardDetail().getName()));
        printBean.setOperator(CrmSession.getInstance().getShopBranchKey());
    }

    private void resetForm() {
        initPrintBean();
        preChargeRequest = new PreChargeRequestBean();
        realChargeRequest = new RealChargeRequestBean();
        amountInput.setText("");
        this.payWay = null;
        chargeTypeText.setText("");
    }

    private void initPrintBean() {
        printBean = new ChargePrintBean();
        printBean.setTerminalNo(CrmConfig.getClientId());
        printBean.setMcName(CrmConfig.getServerUrl());
    }

    /**
     * Called once from initViews. The presenter is created only here, so every presenter call
     * elsewhere depends on initViews having run.
     */
    private void initRequests() {
        initPrintBean();
        preChargeRequest = new PreChargeRequestBean();
        realChargeRequest = new RealChargeRequestBean();
        scanCodeRequest = new ScanCodeRequestBean();
        scanCodeStatusRequest = new ScanCodeStatusRequestBean();
        presenter = new ChargePresenter(this);
        presenter.loadPaywayList(activity, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crm_charge_type_group:
                onChargeTypeClick();
                break;
            default:
                break;
        }
    }

    private void onChargeTypeClick() {
        // 如果没有数据，需要重新加载，并在刷新结束后弹出对话框
        if (crmInfo == null ||
                crmInfo.getShopPayWayList() == null ||
                crmInfo.getShopPayWayList().size() == 0) {

            waitingForCrmInfo = true;
            presenter.loadPaywayList(activity, true);
        } else {
            showPayWayDialog();
        }
    }

    private void showPayWayDialog() {
        if (payWayDialog == null) {
            if (crmInfo.getShopPayWayList() == null
                    || crmInfo.getShopPayWayList().size() <= 0) {
                return;
            }

            // The click listener reads positions from this same list, so a row index in the dialog
            // always matches the entry taken.
            final List<PaywayBean> payWaysToShow =
                    presenter.selectPayways(crmInfo.getShopPayWayList());
            payWayAdapter = new PaywayAdapter(payWaysToShow);

            payWayDialog = new com.flyco.dialog.d.a_2(activity, payWayAdapter);
            payWayDialog.a(new com.flyco.dialog.b.a_2() {
                @Override
                public void a(AdapterView<?> parent, View view, int position, long id) {
                    // A choice updates the label, the receipt and the pre-charge request together;
                    // submitCharge later checks payWay only to see that one was chosen.
                    payWay = payWaysToShow.get(position);
                    chargeTypeText.setText(payWay.getDicName());
                    printBean.setChargeType(payWay.getDicName());
                    preChargeRequest.setPayWay(payWay.getDictId());
                    payWayDialog.dismiss();
                }
            });
            payWayDialog.a(false);
            payWayDialog.a(R.style.myDialogAnim);
        } else {
            payWayDialog.show();
        }
    }

    /**
     * The checks run in order: card present, pay way chosen, card number non-empty, then amount.
     * The first failure stops the submit. The user sees a dialog or toast for the card, the pay
     * way and the amount, while an empty card number is only logged.
     */
    public void submitCharge() {
        if (host.getCardDetail() == null) {
            activity.showDialog(getString(R.string.crm_card_null), null);
            return;
        }
        if (payWay == null) {
            activity.showToast(getString(R.string.crm_error_payway_null));
            return;
        }
        if (host.getCardDetail() == null) {
            LogUtil.error(Mob_CRM_Charge.class.getName(), "cardNo is null");
            return;
        }
        if (TextUtils.isEmpty(host.getCardDetail().getCardNo())) {
            LogUtil.error(Mob_CRM_Charge.class.getName(), "cardNo is null");
            return;
        }
        preChargeRequest.setCardNo(host.getCardDetail().getCardNo());

        String money = amountInput.getText().toString();
        String errorMessage = FormValidator.validateMoney(getActivity(), money);
        // A null result means the amount passed; otherwise the returned text is the message shown.
        if (errorMessage != null) {
            activity.showDialog(errorMessage, null);
        } else {
            // money and trueMoney both take the entered amount, so the gift computed in
            // onRealChargeLoaded is whatever the server credits beyond that amount.
            preChargeRequest.setMoney(money);
            preChargeRequest.setTrueMoney(money);
            printBean.setChargeMoney(money);
            presenter.preCharge(activity, preChargeRequest);
        }
    }

    @Override
    public void onCrmInfoLoaded(CrmInforResponseBean response) {
        // The response is stored even when no dialog is waiting, so a later click can open the
        // dialog without reloading.
        this.crmInfo = response;
        if (waitingForCrmInfo) {
            showPayWayDialog();
            waitingForCrmInfo = false;
        }
    }

    @Override
    public void onPaywayError(String errorMessage) {
        activity.showToast(errorMessage);
    }

    @Override
    public void onPaywayFinished() {
        presenter.loadPaywayList(activity, true);
    }

    @Override
    public void onPreChargeLoaded(PreChargeResponseBean response) {
        preChargeResponse = response;
        printBean.setSerialNo(response.getSerino());
        requestPayment(response);
    }

    @Override
    public void onPreChargeError(String errorMessage) {
        // A null or blank message falls back to the generic charge error string.
        if (errorMessage == null || TextUtils.isEmpty(errorMessage.trim())) {
            errorMessage = getString(R.string.crm_error_charge);
        }
        activity.showDialog(errorMessage, null);
    }

    @Override
    public void onPreChargeFinished() {
        // Sends the pre-charge again with the request as submitCharge last filled it.
        presenter.preCharge(activity, preChargeRequest);
    }

    @Override
    public void onRealChargeLoaded(RealChargeResponseBean response) {
        printBean.setDate(DateUtils.getCurrentTime());
        printBean.setLeftMoney(response.getLeftMoney());
        try {
            // The gift is the credited amount minus the paid amount. For example, operationMoney
            // "120" and trueMoney "100" give "20.0". If either value is not a number, the gift is
            // left unset and the flow still goes on to printing.
            printBean.setGiftMoney(String.valueOf(
                    Double.parseDouble(response.getOperationMoney()) -
                            Double.parseDouble(preChargeRequest.getTrueMoney())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // On an unsupported model nothing is printed and success is shown at once; otherwise
        // printing is handed to the host's print setting.
        if (BasePrinter.isSupportedModel()) {
            host.getPrintSetting()
                    .printCharge(printBean,
                            ((CrmBaseActivity) getActivity()).new DefaultPrintCallback());
        } else {
            showSuccessDialog();
        }
    }

    /**
     * A finished print and a skipped print both end in the same success dialog.
     */
    public void onPrintSucceeded() {
        showSuccessDialog();
    }

    public void onPrintSkipped() {
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        activity.showDialog(getString(R.string.crm_charge_success), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismissDialog2();
                activity.delayFinish();
            }
        });
    }

    @Override
    public void onRealChargeError(String errorMessage) {
        activity.showDialog(errorMessage, null);
    }

    @Override
    public void onRealChargeFinished() {
        presenter.realCharge(activity, realChargeRequest);
    }

    /**
     * Sets the serial number on the real charge request first, because every branch below sends or
     * waits with that request.
     */
    private void requestPayment(PreChargeResponseBean response) {
        preChargeResponse = response;
        String payway = payWay.getDictId();
        realChargeRequest.setSerialNo(response.getSerino());

        // Code "10405" goes to the activity's cashier only when PaymentBase reports the current
        // type as supported. Otherwise it falls through to the direct charge below.
        if (PaymentBase.isCurrentTypeSupported()
                && "10405".equals(payway)) {
            ((Mob_CRM_Charge) getActivity()).pay(
                    Float.parseFloat(preChargeRequest.getTrueMoney()),
                    response.getSerino(),
                    new PayListener() {
                        @Override
                        public void onSuccess(String msg, String transId) {
                            // The cashier's transaction id becomes the pay id. An empty id falls
                            // back to the pre-charge serial number, so the pay id is never left
                            // blank before the charge.
                            if (TextUtils.isEmpty(transId)) {
                                realChargeRequest.setPayId(
                                        realChargeRequest.getSerialNo());
                            } else {
                                realChargeRequest.setPayId(transId);
                            }

                            realChargeRequest.setState("0");
                            presenter.realCharge(activity, realChargeRequest);
                        }

                        @Override
                        public void onFail(String error) {
                            realChargeRequest.setState("1");
                        }

                        @Override
                        public void onCancel() {
                            activity.showDialog(
                                    getString(R.string.equipment_not_support_cashier),
                                    null);
                        }
                    }
            );
        } else {
            // Codes "10420" and "10425" send no charge here. The flow continues only when
            // submitScanCode is called with the scanned code. Every other code charges at once,
            // with the serial number as the pay id.
            if ("10420".equals(payway) || "10425".equals(payway)) {
                realChargeRequest.setPayId(response.getSerino());
                ((Mob_CRM_Charge) getActivity()).scanBarcodeForPay();
            } else {
                realChargeRequest.setPayId(response.getSerino());
                realChargeRequest.setState("0");
                presenter.realCharge(activity, realChargeRequest);
            }
        }
    }

    /**
     * 重置界面视图
     */
    public void resetAfterCharge() {
        resetForm();
    }

    /**
     * Requires submitCharge and onPreChargeLoaded to have run, since it reads the pre-charge pay
     * way, amount and response. A pay way ending in "10425" sets type 8, one ending in "10420"
     * sets type 6, and any other keeps the request's earlier type.
     */
    public void submitScanCode(String autoCode) {
        if (preChargeRequest.getPayWay().endsWith("10425")) {
            scanCodeRequest.setPaytypeid(8);
        } else if (preChargeRequest.getPayWay().endsWith("10420")) {
            scanCodeRequest.setPaytypeid(6);
        }
        scanCodeRequest.setBarCode(autoCode);
        scanCodeRequest.setOrderid(preChargeResponse.getSerino());
        scanCodeRequest.setMoney(
                Double.parseDouble(preChargeRequest.getMoney()));
        scanCodeRequest.setDismoney(0);
        scanCodeRequest.setStoreid(preChargeResponse.getMcId());

        //显示“正在支付“对话框
        onScanCodeFinished();
    }

    @Override
    public void onScanCodeLoaded(ScanCodeResponseBean response) {
        // A new status request is built on each call from the scan request, and it shadows the
        // field of the same name.
        ScanCodeStatusRequestBean scanCodeStatusRequest = new ScanCodeStatusRequestBean();
        scanCodeStatusRequest.setOrderid(scanCodeRequest.getOrderid());
        scanCodeStatusRequest.setPaytypeid(String.valueOf(scanCodeRequest.getPaytypeid()));
        scanCodeStatusRequest.setStoreid(preChargeResponse.getMcId());

        // 扫码支付，开始轮询检查支付状态
        presenter.startPolling(scanCodeStatusRequest);
    }

    @Override
    public void onScanCodeError(String errorMessage) {
        dismissPayWaitDialog();
        activity.showDialog(errorMessage, null);
    }

    @Override
    public void onScanCodeTimeout() {
        dismissPayWaitDialog();
    }

    @Override
    public void onScanCodeFinished() {
        // The wait dialog opens before the payment is sent, so its countdown covers the whole
        // payment. The error, timeout, paid, closed and showError callbacks each dismiss it.
        showPayWaitDialog();
        presenter.scanCodePay(getActivity(), scanCodeRequest);
    }

    @Override
    public void onScanCodePaid() {
        dismissPayWaitDialog();
        // requestPayment already set the pay id to the serial number, so only the state is set
        // before the real charge.
        realChargeRequest.setState("0");
        presenter.realCharge(activity, realChargeRequest);
    }

    @Override
    public void showError(String error) {
        dismissPayWaitDialog();
        activity.showDialog(error, null);
    }

    @Override
    public void onScanCodeClosed() {
        dismissPayWaitDialog();
        activity.showDialog("用户已撤销支付", null);
    }

    private CountDownWaitDialog payWaitDialog;

    private void dismissPayWaitDialog() {
        // The visibility check leaves alone a dialog that was never shown or is already gone.
        if (payWaitDialog != null && payWaitDialog.isVisible()) {
            payWaitDialog.dismiss();
        }
    }

    private void showPayWaitDialog() {
        // Built once and reused. 60000L gives a 60-second countdown; when it ends, a timeout toast
        // shows and the presenter stops polling.
        if (payWaitDialog == null) {
            payWaitDialog = CountDownWaitDialog.newInstance(60000L, "正在支付，请等待...");
            payWaitDialog.setOnFinishListener(new CountDownWaitDialog.OnFinishListener() {
                @Override
                public void onFinish2(CountDownWaitDialog dialog) {
                    ((Mob_CRM_Charge) getActivity()).showToast("支付超时");
                    presenter.stopPolling();
                }
            });
        }
        payWaitDialog.show(getFragmentManager(), "PayWaitDialog");
    }
}
