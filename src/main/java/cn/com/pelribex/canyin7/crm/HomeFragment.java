/*
 * Full home menu fragment that forwards all six entry clicks to the host Mob_CRM_Home, and shows
 * either the fast consume entry or placeholder views depending on payment type and shop mode.
 */
package cn.com.pelribex.canyin7.crm;

import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.pay.PaymentBase;
import cn.com.pelribex.canyin7.utils.ShopModeChecker;

public class HomeFragment extends CrmBaseFragment {
    private Mob_CRM_Home home;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_offcial;
    }

    @Override
    protected void initViews(View v) {
        // The host must be Mob_CRM_Home, which handles every click below in its onClick.
        home = (Mob_CRM_Home) getActivity();
        v.findViewById(R.id.crm_home_work).setOnClickListener(home);
        v.findViewById(R.id.crm_home_sale).setOnClickListener(home);
        v.findViewById(R.id.crm_home_charge).setOnClickListener(home);
        v.findViewById(R.id.crm_home_consume_full).setOnClickListener(home);
        v.findViewById(R.id.crm_home_consume_fast).setOnClickListener(home);
        v.findViewById(R.id.crm_home_logoff).setOnClickListener(home);

        // Fast consume and its divider appear only when both checks pass. Otherwise the
        // crm_home_fake view and its divider are shown in their place.
        if (PaymentBase.isCurrentTypeSupported() && ShopModeChecker.isSupportedMode()) {
            v.findViewById(R.id.crm_home_consume_fast).setVisibility(View.VISIBLE);
            v.findViewById(R.id.crm_home_consume_fast_divider).setVisibility(View.VISIBLE);
            v.findViewById(R.id.crm_home_fake).setVisibility(View.GONE);
            v.findViewById(R.id.crm_home_fake_divider).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.crm_home_consume_fast).setVisibility(View.GONE);
            v.findViewById(R.id.crm_home_consume_fast_divider).setVisibility(View.GONE);
            v.findViewById(R.id.crm_home_fake).setVisibility(View.VISIBLE);
            v.findViewById(R.id.crm_home_fake_divider).setVisibility(View.VISIBLE);
        }
    }
}
