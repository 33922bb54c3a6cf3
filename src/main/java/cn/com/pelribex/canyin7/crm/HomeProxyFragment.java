/*
 * Reduced home fragment that offers only back, sale and recharge, all handled by the host
 * Mob_CRM_Home's onClick.
 */
package cn.com.pelribex.canyin7.crm;

import android.view.View;

import cn.com.pelribex.canyin7.R;

public class HomeProxyFragment extends CrmBaseFragment {

    private Mob_CRM_Home home;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_proxy;
    }

    @Override
    protected void initViews(View v) {
        // The host must be Mob_CRM_Home, or this cast fails.
        home = (Mob_CRM_Home) getActivity();

        v.findViewById(R.id.titlebar_iv_back).setOnClickListener(home);
        v.findViewById(R.id.crm_home_sale).setOnClickListener(home);
        v.findViewById(R.id.crm_home_charge).setOnClickListener(home);
    }
}
