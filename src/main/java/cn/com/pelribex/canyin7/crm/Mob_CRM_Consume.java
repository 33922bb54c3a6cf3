/*
 * Consume screen with two modes chosen by the boolean extra "consume_fast". Fast mode keeps only
 * the detail area, hides the title bar read and scan buttons, and sends NFC reads straight to
 * ConsumeFragment. Full mode searches like the other card screens and can preload a card from
 * "consume_cardno". Card load, card clear and print results are forwarded to the fragment.
 */
package cn.com.pelribex.canyin7.crm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.com.pelribex.canyin7.R;

public class Mob_CRM_Consume extends CrmReadCardActivity {

    private ConsumeFragment consumeFragment;

    private boolean fastMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPrinter();
        fastMode = getIntent().getBooleanExtra("consume_fast", false);
        // Fast mode also switches the fragment into fast consume through the base fragment field.
        if (fastMode) {
            setTitleText(getString(R.string.crm_consume_fast));
            showDetailOnly();
            hideTitleBarButtons();
            ((ConsumeFragment) fragment).setFastConsume(true);
        } else {
            setTitleText(getString(R.string.crm_consume_full));
            String cardno = getIntent().getStringExtra("consume_cardno");
            if (!TextUtils.isEmpty(cardno)) {
                showCardByNo(cardno);
            }
        }
    }

    @Override
    protected ViewGroup createBottomBar() {
        ViewGroup bottomBar = (ViewGroup) getLayoutInflater().inflate(R.layout.crm_consume_bottombar, null);
        // The fragment binds its pay views to this bar before the base activity adds it to the
        // container.
        consumeFragment.bindPayViews(bottomBar);
        return bottomBar;
    }

    @Override
    protected CrmBaseFragment createFragment() {
        consumeFragment = new ConsumeFragment();
        return consumeFragment;
    }

    @Override
    protected void onCardDetailLoaded() {
        consumeFragment.refreshView();
    }

    @Override
    protected String getActionTag(int resId) {
        // Ids with no case here are reported as "Unknown".
        String tag = "Unknown";
        switch (resId) {
            case R.id.crm_charge_search:
                tag = "mob_crm_consume_search";
                break;
            case R.id.crm_cardinfor_delete:
                tag = "mob_crm_consume_delete";
                break;
            case R.id.titlebar_iv_scan:
                tag = "mob_crm_consume_scan";
                break;
            case R.id.titlebar_iv_nfc:
                tag = "mob_crm_consume_read";
                break;
        }
        return tag;
    }

    @Override
    protected void afterCardCleared() {
        consumeFragment.onCardCleared();
    }

    @Override
    protected void onCardRead(String cardno) {
        // In fast mode, a read card number skips the search input and presenter and goes directly
        // to the fragment.
        if (fastMode) {
            consumeFragment.onCardRead(cardno);
        } else {
            super.onCardRead(cardno);
        }
    }

    @Override
    protected void onPrintPreviewOk() {
        // Closing the print preview and skipping printing are reported to the fragment as two
        // different outcomes.
        consumeFragment.onSuccessClosed();
    }

    @Override
    protected void onPrintSkipped() {
        consumeFragment.onSuccessCancelled();
    }
}
