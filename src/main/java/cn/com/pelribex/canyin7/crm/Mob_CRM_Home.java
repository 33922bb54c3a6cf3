/*
 * Member center home screen. It chooses the full or reduced menu fragment from an intent extra and
 * requests operator authorization through LoginPresenter when it starts and on pull-to-refresh.
 * Menu clicks open work count, sale, recharge or consume screens; each card operation is gated by
 * a CrmSession permission flag. Authorization success or failure is shown as a toast and stops the
 * refresh spinner.
 */
package cn.com.pelribex.canyin7.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.crm.service.LoginPresenter;
import cn.com.pelribex.canyin7.crm.service.LoginView;

import com.stats.agent.StatisticsAgent;

/**
 * 会员中心首页
 */
public class Mob_CRM_Home extends CrmBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LoginView {

    private SwipeRefreshLayout refreshLayout;

    private LoginPresenter presenter;

    // The operator's login code from the POS; the first authorization replaces the operator name with its login id.
    private String loginCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_activity;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.crm_home_refresh);
        // The same color is passed four times, so the spinner stays a single color.
        refreshLayout.setColorSchemeResources(R.color.green_btn_normal, R.color.green_btn_normal,
                R.color.green_btn_normal, R.color.green_btn_normal);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
    }

    private void addHomeFragment() {
        // Opened from the table map's side menu ("from" 1), the home offers every entry.
        CrmBaseFragment fragment = getIntent().getIntExtra("from", 0) == 1 ? new HomeFragment() : new HomeProxyFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.crm_fragment_container, fragment, "unique");
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        presenter = new LoginPresenter(this);
        // The code is read once here and reused for every later authorization request.
        loginCode = CrmConfig.getOperatorName();
        // Authorization is requested on every start.
        addHomeFragment();
        // The menu fragment is added before authorization is sent, so the menu shows while the
        // request runs.
        requestAuth();
    }

    @Override
    protected void bindListeners() {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_home_work:
                StatisticsAgent.onEvent(this, "mob_crm_home_work_count");
                startActivity(new Intent(this, Mob_CRM_WorkCount.class));
                break;
            case R.id.crm_home_sale:
                StatisticsAgent.onEvent(this, "mob_crm_home_sale");
                // Without permission, a crm_auth_no dialog is shown with no click listener, and
                // nothing is opened.
                if (CrmSession.getInstance().isSaleCardEnabled()) {
                    Intent intentSale = new Intent();
                    intentSale.setClass(this, Mob_CRM_Sale.class);
                    startActivity(intentSale);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_charge:
                StatisticsAgent.onEvent(this, "mob_crm_home_charge");
                if (CrmSession.getInstance().isRechargeEnabled()) {
                    Intent intentCharge = new Intent();
                    intentCharge.setClass(this, Mob_CRM_Charge.class);
                    startActivity(intentCharge);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_consume_full:
                StatisticsAgent.onEvent(this, "mob_crm_home_consume_full");
                if (CrmSession.getInstance().isConsumeEnabled()) {
                    Intent intent = new Intent();
                    intent.setClass(this, Mob_CRM_Consume.class);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            // Opens the same consume screen as the full entry, but with "consume_fast" set to
            // true, which Mob_CRM_Consume reads in onCreate.
            case R.id.crm_home_consume_fast:
                StatisticsAgent.onEvent(this, "mob_crm_home_consume_fast");
                if (CrmSession.getInstance().isConsumeEnabled()) {
                    Intent intent = new Intent();
                    intent.setClass(this, Mob_CRM_Consume.class);
                    intent.putExtra("consume_fast", true);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_logoff:
                // Log off just closes the home screen.
                new Intent();
                finish();
                break;
            case R.id.titlebar_iv_back:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Pull to refresh repeats authorization with the operator code.
        requestAuth();
    }


    public void requestAuth() {
        // The same loginCode is sent each time, with this activity as context.
        presenter.login(loginCode, this);
    }

    @Override
    public void onLoginLoaded() {
        showToast(getString(R.string.crm_auth_success));
        // The spinner is stopped on success and on failure, so a pull-to-refresh always ends.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoginError(String msg) {
        showToast(getString(R.string.crm_auth_fail));
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoginFinished() {
        // When a login finishes, another login is sent with the same code.
        presenter.login(loginCode, this);
    }
}
