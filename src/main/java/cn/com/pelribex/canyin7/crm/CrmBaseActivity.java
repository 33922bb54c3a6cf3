/*
 * Base activity for the CRM screens. onCreate drives the subclass hooks in a fixed order, and the
 * class adds dialogs, a loading spinner and slide transitions to every screen. It launches the
 * scanner and the card-reader activity with request codes 12000, 12001 and 12002 and routes their
 * results to overridable hooks, after first offering each result to the optional PrintDispatcher.
 * DefaultPrintCallback turns printer outcomes into retry or skip dialogs and the print hooks.
 */
package cn.com.pelribex.canyin7.crm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.crm.service.BaseView;
import cn.com.pelribex.canyin7.crm.view.DialogFactory;
import cn.com.pelribex.canyin7.crm.view.LoadingDialog;
import cn.com.pelribex.canyin7.crm.view.SimpleDialog;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.server.cardread.PutDownCard;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardCPOS;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardForWangPos;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardHezi;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardUms;
import cn.com.pelribex.canyin7.server.cardread.PutDownFeiFan;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.utils.ShopModeChecker;

public abstract class CrmBaseActivity extends TCSLActivity implements BaseView {
	/**
	 * Created on the first showDialog() and reused for every later spinner.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Holds only the most recent message dialog. dismissDialog2 closes that one, not earlier ones
	 * still on screen.
	 */
	private SimpleDialog toastDialog;
	private SimpleDialog printDialog;
	/**
	 * Null unless a subclass calls initPrinter. onDestroy and onActivityResult both check for
	 * null.
	 */
	protected PrintDispatcher printHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout first, then views, data and listeners, so subclasses can use their views in
		// initData and bindListeners.
		setContentView(getLayoutId());
		setupWindow();
		// 设置布局
		initViews();
		initData();
		bindListeners();
	}

    protected void initPrinter() {
        printHelper = new PrintDispatcher(this);
    }

	private void setupWindow() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        if (printHelper != null) {
            printHelper.release();
        }
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied after finish, so every close slides left.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch through this activity, including the scanner and card reader below, slides
		// right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showDialog(String msg, View.OnClickListener listener) {
		toastDialog = DialogFactory.showMessage(this, msg, listener);
	}

	protected void dismissDialog2() {
		if (toastDialog != null && toastDialog.isShowing()) {
			toastDialog.dismiss();
		}
	}

	/**
	 * Closes the current message dialog before the delayed finish.
	 */
	protected void dismissAndFinish() {
		dismissDialog2();
		delayFinish();
	}

	// 延迟关闭页面
	protected void delayFinish() {
		// The Handler is bound to the calling thread's looper, and finish runs 150 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 150);
	}

	/**
	 * The no-argument showDialog is the BaseView loading spinner, separate from the message
	 * showDialog above.
	 */
	@Override
	public void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	@Override
	public void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 扫码获取卡号
	 */
	protected void scanBarcodeForCard() {
		Intent intent = new Intent();
		// Tells the scanner which screen started it.
		intent.putExtra("activity", "CrmBaseActivity");
		intent.setClass(this, Mob_Zxing_Scancode.class);
		// The result comes back under request code 12000 and goes to onCardBarcode.
		startActivityForResult(intent, 12000);
	}

	/**
	 * 扫码进行支付
	 */
	protected void scanBarcodeForPay() {
		Intent intent = new Intent();
		intent.putExtra("activity", "CrmBaseActivity");
		intent.setClass(this, Mob_Zxing_Scancode.class);
		// The result comes back under request code 12002 and goes to onPayBarcode.
		startActivityForResult(intent, 12002);
	}

    protected void readCard() throws ActivityNotFoundException {
        Intent intent = new Intent();
        // The card-reader activity is chosen by shop mode, and modes 2 and 10 share the same
        // reader.
        if (ShopModeChecker.isMode1()) {
            intent.setClass(this, PutDownCard.class);
        } else if (ShopModeChecker.isMode2() || ShopModeChecker.isMode10()) {
            intent.setClass(this, PutDownCardForWangPos.class);
        } else if (ShopModeChecker.isMode4()) {
            intent.setClass(this, PutDownCardHezi.class);
        } else if (ShopModeChecker.isMode7()) {
            intent.setClass(this, PutDownCardUms.class);
        } else if (ShopModeChecker.isMode8()) {
            intent.setClass(this, PutDownCardCPOS.class);
        } else if (ShopModeChecker.isMode9()) {
            intent.setClass(this, PutDownFeiFan.class);
        }
        // The result comes back under 12001 and goes to onCardRead on success or onReadCardFailed
        // otherwise.
        startActivityForResult(intent, 12001);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // PrintDispatcher gets the first look at every result. When it handles one, the switch is
        // skipped. Without a helper, every result reaches the switch.
        if (printHelper == null || !printHelper.handleActivityResult(requestCode, resultCode, intent)) {
            switch (requestCode) {
                case 12002:
                    // 扫码支付
                    if (resultCode == RESULT_OK) {
                        // The scanner and the card readers all return their code in the "barCode"
                        // extra.
                        onPayBarcode(intent.getStringExtra("barCode"));
                    }
                    break;
                case 12000:
                    // 扫码获取卡号
                    if (resultCode == RESULT_OK) {
                        onCardBarcode(intent.getStringExtra("barCode"));
                    }
                    break;
                case 12001:
                    // 获取卡号
                    if (resultCode == RESULT_OK) {
                        onCardRead(intent.getStringExtra("barCode"));
                    } else {
                        // Only card reading reports failure; cancelled scans are silently ignored.
                        onReadCardFailed();
                    }
                    break;
            }
        }
	}

	protected void onReadCardFailed() {
		showDialog(getString(R.string.crm_consume_read_fail), null);
	}

	/**
	 * These hooks are empty by default, and subclasses override only the ones they launch.
	 */
	protected void onCardRead(String cardNo) {
	}

	protected void onCardBarcode(String barcode) {
	}

	protected void onPayBarcode(String code) {
	}

    protected void onPrintPreviewOk() {}

    protected void onPrintSkipped() {}

    /**
     * It is an inner class so it can reach printDialog and the activity's print hooks, which is
     * why callers create it as activity.new DefaultPrintCallback().
     */
    protected class DefaultPrintCallback implements PrintCallback {
        @Override
        public void onError(final BasePrinter printer, String msg) {
            // The first button retries the same printer, and the second abandons printing and
            // calls onPrintSkipped.
            printDialog = DialogFactory.showConfirm(CrmBaseActivity.this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printDialog.dismiss();
                    printer.retry();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printDialog.dismiss();
                    onPrintSkipped();
                }
            });
        }

        @Override
        public void onSuccess() {
            onPrintPreviewOk();
        }

        @Override
        public void onCancel() {
            // Cancellation is reported as the printer not being supported. Closing the message
            // then counts as skipping the print.
            showDialog(getString(R.string.crm_print_not_support), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog2();
                    onPrintSkipped();
                }
            });
        }
    }

    // 子类实现的布局与初始化方法
	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void bindListeners();

}
