/*
 * Posts a work count request for the operator name, starting at the beginning of the current day.
 * The reply fills a print bean and a text view with the same figures. The print bean is created
 * before the request and filled by showCount, and the commit button prints it only after that has
 * happened. A failed request shows an error dialog and leaves the print bean unprintable.
 */
package cn.com.pelribex.canyin7.crm;

import android.view.View;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ChargePayBean;
import cn.com.pelribex.canyin7.crm.bean.WorkCountBean;
import cn.com.pelribex.canyin7.crm.bean.WorkCountRequestBean;
import cn.com.pelribex.canyin7.crm.bean.WorkCountResponseBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.crm.util.DateUtils;
import cn.com.pelribex.canyin7.print.bean.WorkCountPrintBean;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班统计：查询本操作员当天的开卡、充值、消费统计，显示并打印结班单
 */
public class Mob_CRM_WorkCount extends CrmBaseActivity {

    private CommonTitleBar titleBar;
    private TextView countText;
    /**
     * Created in initData and filled by showCount; its charge list stays null until a reply
     * arrives.
     */
    private WorkCountPrintBean printBean;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_workcount;
    }

    @Override
    protected void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        countText = (TextView) findViewById(R.id.crm_work_count);
    }

    @Override
    protected void initData() {
        initPrinter();
        WorkCountRequestBean request = new WorkCountRequestBean();
        request.setLoginId(CrmConfig.getOperatorName());
        // Keeps the first ten characters of the current time and appends midnight, so the count
        // runs from the start of the day that string begins with.
        request.setBeginTime(DateUtils.getCurrentTime().substring(0, 10) + " 00:00:00");
        printBean = new WorkCountPrintBean();
        // The print bean takes the begin time from the request itself, so the printout and the
        // query always carry the same time.
        printBean.setBeginTime(request.getBeginTime());
        printBean.setOperator(CrmSession.getInstance().getShopBranchKey());
        printBean.setMcName(CrmConfig.getServerUrl());
        printBean.setTerminalNo(CrmConfig.getClientId());
        new FormHttpRequest(this).request(ApiConstants.WORK_COUNT, request, new ResponseHandler<WorkCountResponseBean>(this, false) {
            @Override
            public void handleData(WorkCountResponseBean bean) {
                showCount(bean.getData());
            }

            @Override
            public void retry() {
            }

            @Override
            public void showMessage(String errorText) {
                // On failure showCount is never called, so the charge list stays null and the
                // print button does nothing.
                showDialog(errorText, null);
            }
        }, WorkCountResponseBean.class);
    }

    @Override
    protected void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null charge list means no reply has been shown yet; after any reply it is a
                // list, possibly empty.
                if (printBean.getChargeList() != null) {
                    // The print time is stamped on each press, so each reprint carries its own
                    // time.
                    printBean.setPrintTime(DateUtils.getCurrentTime());
                    printHelper.printWorkCount(printBean, new DefaultPrintCallback());
                }
            }
        });
    }

    /**
     * Copies the reply into printBean first, then builds the screen text from printBean's getters,
     * so the screen and the print bean hold the same values; each line is a label constant from
     * printBean followed by its value.
     */
    private void showCount(WorkCountBean data) {
        printBean.setSaleCount(data.getSaleCardCount());
        printBean.setChargeMoney(data.getChargeMoney());
        printBean.setRealChargeMoney(data.getRealChargeMoney());
        printBean.setSaveConsume(data.getRealMoney());
        printBean.setScoreConsume(data.getExchangeMoney());
        printBean.setCouponConsume(data.getTicketMoney());
        List<WorkCountPrintBean.ChargeItemBean> items = new ArrayList<>();
        StringBuilder text = new StringBuilder()
                .append(printBean.start_begin).append(printBean.getBeginTime()).append('\n')
                .append(printBean.start_sale_count).append(printBean.getSaleCount()).append('\n')
                .append(printBean.start_charge_count).append(printBean.getChargeMoney()).append('\n')
                .append(printBean.start_realcharge_count).append(printBean.getRealChargeMoney()).append('\n');
        // A missing pay breakdown leaves an empty but non-null list, which still lets the button
        // print.
        if (data.getChargePay() != null) {
            for (ChargePayBean pay : data.getChargePay()) {
                // ChargeItemBean is an inner class, so each item is created through the printBean
                // instance.
                WorkCountPrintBean.ChargeItemBean item = printBean.new ChargeItemBean();
                item.setName(pay.getName());
                item.setMoney(pay.getSumMoney());
                items.add(item);
                text.append("  ").append(pay.getName()).append(':').append(pay.getSumMoney()).append('\n');
            }
        }
        printBean.setChargeList(items);
        // The consume heading line carries no value; the three consume figures follow on their own
        // lines, the last without a newline.
        text.append(printBean.start_consume_count).append('\n')
                .append(printBean.start_consume_save).append(printBean.getSaveConsume()).append('\n')
                .append(printBean.start_consume_score).append(printBean.getScoreConsume()).append('\n')
                .append(printBean.start_consume_coupon).append(printBean.getCouponConsume());
        countText.setText(text.toString());
    }
}
