/*
 * Recharge screen built on the card-reading base. createFragment creates the payment manager and
 * ChargeFragment, and createBottomBar binds the fragment's done button. Card load, card clear,
 * print results and payment barcodes are all forwarded to the fragment. The fragment starts
 * payment through pay, and activity results are passed on to the payment manager until onDestroy
 * releases it.
 */
package cn.com.pelribex.canyin7.crm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.pay.PayListener;
import cn.com.pelribex.canyin7.pay.PaymentBase;
import cn.com.pelribex.canyin7.pay.PaymentFactory;

/**
 * 充值
 */
public class Mob_CRM_Charge extends CrmReadCardActivity implements CrmDataSource {

    private ChargeFragment chargeFragment;
    private PaymentBase payManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.crm_home_charge));
        initPrinter();

        // An intent extra "charge_cardno" opens the screen with that card already queried.
        String cardno = getIntent().getStringExtra("charge_cardno");
        if (!TextUtils.isEmpty(cardno)) {
            showCardByNo(cardno);
        }
    }

    @Override
    protected String getActionTag(int resId) {
        // Ids with no case here are reported as "Unknown".
        String tag = "Unknown";
        switch (resId) {
            case R.id.crm_charge_search:
                tag = "mob_crm_charge_search";
                break;
            case R.id.crm_cardinfor_delete:
                tag = "mob_crm_charge_delete";
                break;
            case R.id.titlebar_iv_scan:
                tag = "mob_crm_charge_scan";
                break;
            case R.id.titlebar_iv_nfc:
                tag = "mob_crm_charge_read";
                break;
        }
        return tag;
    }

    @Override
    protected void afterCardCleared() {
        chargeFragment.resetAfterCharge();
    }

    @Override
    protected ViewGroup createBottomBar() {
        // The bar is inflated without a parent because the base activity adds it to its own
        // container.
        ViewGroup bottomBar = (ViewGroup) getLayoutInflater().inflate(R.layout.crm_charge_bottombar, null);
        chargeFragment.bindDoneButton(bottomBar);
        return bottomBar;
    }

    @Override
    protected CrmBaseFragment createFragment() {
        payManager = PaymentFactory.create(this);
        chargeFragment = new ChargeFragment();
        return chargeFragment;
    }

    @Override
    protected void onCardDetailLoaded() {
        chargeFragment.fillCardInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment-specific activity results go to the payment manager after the base handling.
        if (payManager != null) {
            payManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPrintPreviewOk() {
        chargeFragment.onPrintSucceeded();
    }

    @Override
    protected void onPrintSkipped() {
        chargeFragment.onPrintSkipped();
    }

    public void pay(float totalMoney, String id, PayListener listener) {
        // The merchant number comes from appSession and is passed along with the amount and id.
        payManager.startPay(totalMoney, id, appSession.getHeziMerchantNum(), listener);
    }

    @Override
    protected void onPayBarcode(String barcode) {
        chargeFragment.submitScanCode(barcode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the payment manager that was created in createFragment.
        payManager.release();
    }

}
