/*
 * Turns print beans into ordered lists of PrintItemBean lines for pay bills, guest bills, order
 * lists, audits, pre-bills, CRM slips, report pages and checkout bills. Each public build method
 * creates a fresh list, appends lines top to bottom and returns it. The calls share no state
 * except the ColumnFormatter held in layout, which adds blank lines and dividers and formats
 * column rows. Nearly every slip has the same shape: two blank lines from layout, a head line
 * built with both flags true, info lines, dividers around tables, then trailing blank lines.
 * Concrete subclasses supply the formatter through the constructor and may override getItemHeader.
 */
package cn.com.pelribex.canyin7.print.receipt;

import android.text.TextUtils;
import android.util.Log;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.bean.Detail;
import cn.com.pelribex.canyin7.bean.DetailItem;
import cn.com.pelribex.canyin7.bean.Page;
import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.bean.ChargePrintBean;
import cn.com.pelribex.canyin7.print.bean.ConsumePrintBean;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.MinPayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayWayPrintInfo;
import cn.com.pelribex.canyin7.print.bean.PreBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PrintDishInfo;
import cn.com.pelribex.canyin7.print.bean.SalePrintBean;
import cn.com.pelribex.canyin7.print.bean.WorkCountPrintBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Abstract with only a protected constructor, so it is used through a subclass that passes in the
 * formatter; all column formatting and divider output comes from that object, not from this class.
 */
public abstract class ReceiptBuilder {
    /**
     * Used by every build method and assigned only in the constructor in the code shown; a null
     * formatter makes the first layout call of any build method throw.
     */
    protected  ColumnFormatter layout;

    protected ReceiptBuilder(ColumnFormatter layout) {
        this.layout = layout;
    }

    /**
     * Order of output: head, top info lines, print-count line, item table, optional discount
     * block, pay-way table, five totals and an optional phone line. Each dish takes two lines: its
     * name alone, then quantity, price and total through formatThreeColumns.
     */
    public ArrayList<PrintItemBean> buildPayBill(PayBillPrintBean mBean) {
        ArrayList<PrintItemBean> payBill = new ArrayList<>();

        //打印头信息
        layout.addTwoBlankLines(payBill);
        payBill.add(new PrintItemBean(mBean.getHead(),
                true, true));

        //基本信息
        int topInfoCount = mBean.getTopInfo().size();
        for (int i = 0; i < topInfoCount; i++) {
            payBill.add(new PrintItemBean(mBean.getTopInfo()
                    .get(i)));
        }
        //结账次数 (1)
        payBill.add(new PrintItemBean("第"
                + mBean.getPrintTime() + "次打印"));

        //分隔线
        layout.addDividerLine(payBill);


        //表头信息 （1）
        payBill.add(new PrintItemBean(
                "品项　　数量　　单价　　小计　　"));

        //分隔线
        layout.addDividerLine(payBill);

        //订单条目信息
        int itemCount = mBean.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            payBill.add(new PrintItemBean(info.getName()));
            payBill.add(new PrintItemBean(layout
                    .formatThreeColumns(
                            info.getQty(),
                            info.getPrice(),
                            info.getTotal())));
        }

        //优惠券信息
        int num = mBean.getDisContInfo().size();
        // The discount block, with its extra divider and a title line built with a true flag,
        // appears only when getDisContInfo is non-empty; with none, the item table runs straight
        // into the pay-way divider.
        if (num > 0) {
            layout.addDividerLine(payBill);

            payBill.add(new PrintItemBean(
                    "优惠信息", true));

            //分隔线
            layout.addDividerLine(payBill);
            for (int i = 0; i < num; i++) {
                payBill.add(new PrintItemBean(mBean
                        .getDisContInfo().get(i)));
            }
        }

        //末尾信息
        //分隔线
        layout.addDividerLine(payBill);
        // 结算方式表头
        payBill.add(new PrintItemBean(
                "结算方式　　　　　　　　　　金额"));
        //分隔线
        layout.addDividerLine(payBill);

        // One formatTwoColumns row per pay way; an empty list leaves the pay-way header followed
        // directly by the totals.
        int payWayLen = mBean.getPayWayInfos().size();
        for (int i = 0; i < payWayLen; i++) {
            PayWayPrintInfo info = mBean.getPayWayInfos()
                    .get(i);
            payBill.add(new PrintItemBean(layout
                    .formatTwoColumns(info.getName(),
                            info.getMoney())));
        }
        // The five totals come straight from the bean; nothing here sums the items or pay ways, so
        // they print whatever the caller computed.
        payBill.add(new PrintItemBean(layout
                .formatTwoColumns("合计", mBean.getAllMoney())));
        payBill.add(new PrintItemBean(layout
                .formatTwoColumns("总优惠", mBean.getDiscont())));
        payBill.add(new PrintItemBean(layout
                .formatTwoColumns("应收", mBean.getAR())));
        payBill.add(new PrintItemBean(layout
                .formatTwoColumns("实收", mBean.getAA())));
        payBill.add(new PrintItemBean(layout
                .formatTwoColumns("找零", mBean.getGiveChange())));
        // TextUtils.isEmpty treats both null and "" as empty, so the divider and the phone line
        // are skipped together when no phone is set.
        if (!TextUtils.isEmpty(mBean.getPhone())) {
            layout.addDividerLine(payBill);
            payBill.add(new PrintItemBean("订餐电话："+mBean.getPhone()));
        }
        // Every slip here ends with five blank lines except buildPage, which adds seven.
        layout.addFiveBlankLines(payBill);

        return payBill;
    }

    /**
     * Same item table idea as the pay bill but with a remark column and no totals of its own;
     * everything after the table comes from getBottomInfo as ready-made lines.
     */
    public ArrayList<PrintItemBean> buildGuestBill(GuestBillPrintBean mBean) {
        ArrayList<PrintItemBean> guestBill = new ArrayList<>();
        //打印头信息
        layout.addTwoBlankLines(guestBill);
        guestBill.add(new PrintItemBean(mBean.getHead(),
                true, true));

        //基本信息
        int itemNum = mBean.getTopInfo().size();
        for (int i = 0; i < itemNum; i++) {
            guestBill.add(new PrintItemBean(mBean.getTopInfo()
                    .get(i)));
        }
        //分隔线
        layout.addDividerLine(guestBill);


        //表头信息 （1）
        guestBill.add(new PrintItemBean(
                "品项　　数量　单价　小计　　注"));
        //分隔线
        layout.addDividerLine(guestBill);

        //订单条目信息
        int itemCount = mBean.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            guestBill.add(new PrintItemBean(info.getName()));
            // The remark is passed into the row even when empty, unlike buildOrderList and
            // buildMinPayBill, which print remarks on a separate line only when non-empty.
            guestBill.add(new PrintItemBean(layout
                    .formatFourColumnsAlt(
                            info.getQty(),
                            info.getPrice(),
                            info.getTotal(),
                            info.getRerarks())));
        }
        //分隔线
        layout.addDividerLine(guestBill);

        //末尾信息
        itemCount = mBean.getBottomInfo().size();
        // itemCount is reused for the bottom info size; each string becomes one plain line, in
        // list order.
        for (int i = 0; i < itemCount; i++) {
            guestBill.add(new PrintItemBean(mBean
                    .getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(guestBill);

        return guestBill;

    }

    /**
     * Prices are not printed: the head and the table name are both added with the two true flags,
     * and each dish is a single name-and-quantity row.
     */
    public ArrayList<PrintItemBean> buildOrderList(OrderListPrintBean mBean) {
        ArrayList<PrintItemBean> orderList = new ArrayList<>();


        //打印头信息
        layout.addTwoBlankLines(orderList);
        orderList.add(new PrintItemBean(mBean.getHead(),
                true, true));

        // Table名
        orderList.add(new PrintItemBean(mBean.getTableName(),
                true, true));

        //基本信息
        int itemNum = mBean.getTopInfo().size();
        for (int i = 0; i < itemNum; i++) {
            orderList.add(new PrintItemBean(mBean.getTopInfo()
                    .get(i)));
        }

        //分隔线
        layout.addDividerLine(orderList);


        //表头信息 （1）
        orderList.add(new PrintItemBean(
                "品项　　　　　　　　　　　　数量"));
        //分隔线
        layout.addDividerLine(orderList);

        //订单条目信息
        itemNum = mBean.getItems().size();
        for (int i = 0; i < itemNum; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            PrintItemBean itemBean;
            // The config is fetched once per dish and must be non-null; when getEquipment()
            // returns 5 the row goes through formatTwoColumnsAlt, otherwise through
            // formatTwoColumns.
            if(TCSLApplication.getInstance().getExistingConfig().getEquipment()==5){
                itemBean=new PrintItemBean(layout.formatTwoColumnsAlt(info.getName(),
                        info.getQty()));
            }
            else {
                itemBean=new PrintItemBean(layout.formatTwoColumns(info.getName(),
                        info.getQty()));
            }
            // The size is set after construction, so rows from both formatter branches are big;
            // the remark line that may follow is built without setSize.
            itemBean.setSize(PrintItemBean.fontSize.big);
            orderList.add(itemBean);
            // Remarks print on their own line under the dish only when non-empty; null and "" are
            // both skipped.
            if (!TextUtils.isEmpty(info.getRerarks())) {
                orderList.add(new PrintItemBean(info.getRerarks()));
            }
        }
        //分隔线
        layout.addDividerLine(orderList);

        //末尾信息
        itemNum = mBean.getBottomInfo().size();
        for (int i = 0; i < itemNum; i++) {
            orderList.add(new PrintItemBean(mBean.getBottomInfo()
                    .get(i)));
        }

        layout.addFiveBlankLines(orderList);
        return orderList;

    }


    /**
     * No item table: only top info, one name-and-money row per pay way, then bottom info; with an
     * empty pay-way list the two dividers sit next to each other.
     */
    public ArrayList<PrintItemBean> buildAudit(AuditPrintBean mBean) {

        ArrayList<PrintItemBean> audit = new ArrayList<>();
        //打印头信息
        layout.addTwoBlankLines(audit);
        audit.add(new PrintItemBean(mBean.getHead(),
                true, true));

        //基本信息
        int itemNum = mBean.getTopInfo().size();
        for (int i = 0; i < itemNum; i++) {
            audit.add(new PrintItemBean(mBean.getTopInfo()
                    .get(i)));
        }
        //分隔线
        layout.addDividerLine(audit);

        // 支付方式信息
        itemNum = mBean.getPayWayInfos().size();
        for (int i = 0; i < itemNum; i++) {
            PayWayPrintInfo info = mBean.getPayWayInfos()
                    .get(i);
            audit.add(new PrintItemBean(layout
                    .formatTwoColumns(info.getName(),
                            info.getMoney())));
        }
        //分隔线
        layout.addDividerLine(audit);

        //末尾信息
        itemNum = mBean.getBottomInfo().size();
        for (int i = 0; i < itemNum; i++) {
            audit.add(new PrintItemBean(mBean
                    .getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(audit);

        return audit;

    }


    /**
     * Each dish prints its name, then quantity, price, total and vip price through
     * formatFourColumns under a five-label header.
     */
    public ArrayList<PrintItemBean> buildPreBill(PreBillPrintBean mBean) {
        ArrayList<PrintItemBean> preBill = new ArrayList<>();


        //打印头信息
        layout.addTwoBlankLines(preBill);
        preBill.add(new PrintItemBean(mBean.getHead(),
                true, true));

        //基本信息
        int itemNum = mBean.getTopInfo().size();
        for (int i = 0; i < itemNum; i++) {
            preBill.add(new PrintItemBean(mBean.getTopInfo()
                    .get(i)));
        }
        //分隔线
        layout.addDividerLine(preBill);


        //表头信息 （1）
        preBill.add(new PrintItemBean(
                "品项　数　单价　　小计　　会员价"));
        //分隔线
        layout.addDividerLine(preBill);

        //订单条目信息
        itemNum = mBean.getItems().size();
        for (int i = 0; i < itemNum; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            preBill.add(new PrintItemBean(info.getName()));
            preBill.add(new PrintItemBean(layout
                    .formatFourColumns(
                            info.getQty(),
                            info.getPrice(),
                            info.getTotal(),
                            info.getVipPrice())));
        }
        //分隔线
        layout.addDividerLine(preBill);

        //末尾信息
        itemNum = mBean.getBottomInfo().size();
        for (int i = 0; i < itemNum; i++) {
            preBill.add(new PrintItemBean(mBean
                    .getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(preBill);
        return preBill;
    }


    /**
     * Fixed label-and-value lines, each label literal joined to a bean value; if a getter returns
     * null the line reads null after the label.
     */
    public ArrayList<PrintItemBean> buildCrmInfo(CrmInfoPrintBean mBean) {
        ArrayList<PrintItemBean> crmInfo = new ArrayList<>();

        //打印头信息
        layout.addTwoBlankLines(crmInfo);
        crmInfo.add(new PrintItemBean(mBean.getHead(),
                true, true));

        //分隔线
        layout.addDividerLine(crmInfo);

        crmInfo.add(new PrintItemBean("卡号:"
                + mBean.getCardNo()));
        // The config must be non-null because getServerVersion is called on it; getCrm7Setting is
        // only reached when the version is above 10.
        AppSession session = TCSLApplication.getInstance().getExistingConfig();
        // 服务版本高于10且有CRM设置时不打印卡类型和会员姓名
        if (session.getServerVersion() >10&&session.getCrm7Setting()!=null){

        }else {
            // These two lines print when the server version is 10 or below, or when
            // getCrm7Setting() returns null.
            crmInfo.add(new PrintItemBean("卡类型:"
                    + mBean.getCardName()));
            crmInfo.add(new PrintItemBean("会员姓名:"
                    + mBean.getVipName()));
        }

        crmInfo.add(new PrintItemBean("消费储值金额:"
                + mBean.getUsedStoreValue()));
        crmInfo.add(new PrintItemBean("消费积分金额:"
                + mBean.getUsedIntegralValue()));
        crmInfo.add(new PrintItemBean("消费券金额:"
                + mBean.getUsedCouponValue()));
        crmInfo.add(new PrintItemBean("本次产生积分:"
                + mBean.getProduceIntegral()));
        crmInfo.add(new PrintItemBean("卡余额:"
                + mBean.getCardStoreValue()));
        crmInfo.add(new PrintItemBean("剩余积分:"
                + mBean.getCardIntegralValue()));
        layout.addFiveBlankLines(crmInfo);
        return crmInfo;
    }
    /**
     * A generic report page: the title, then for each Detail its title, a divider and one line per
     * DetailItem; it ends with seven blank lines rather than five.
     */
    public ArrayList<PrintItemBean> buildPage(Page mBean){
        // Logs the whole page under the PrintUtils tag before building; a null page throws here
        // first.
        Log.d("PrintUtils",mBean.toString());
        ArrayList<PrintItemBean> page=new ArrayList<>();
        //打印头信息
        layout.addTwoBlankLines(page);
        page.add(new PrintItemBean(mBean.getTitle(),
                true, true));
        List<Detail> details = mBean.getDetails();
        //分隔线
        layout.addDividerLine(page);


        //Detail

        for(Detail detail : details){
            page.add(new PrintItemBean(detail.getmTitle()));
            //分隔线
            layout.addDividerLine(page);
            //订单条目信息
            for(DetailItem item : detail.getmItems()){
                // Pattern.quote makes the caret a literal separator, because unquoted ^ is the
                // start-of-input anchor and would not split the text. Only the first two parts are
                // joined, with nothing between them: "Tea^8.00" prints Tea8.00, and "a^b^c" prints
                // ab, dropping c.
                String[] split = item.getItem().split(Pattern.quote("^"));
                // String.split drops trailing empty strings, so "Tea^" gives one part and prints
                // Tea, while "^8.00" keeps an empty first part and prints 8.00.
                if(split.length==1){
                    page.add(new PrintItemBean(split[0]));
                }else{
                    page.add(new PrintItemBean(split[0]+split[1]));
                }

            }
        }
        layout.addBlankLines(page, 7);
        return page;

    }
    /**
     * Label prefixes are public fields of the bean, each joined to its getter value on one line;
     * the card number is the exception, with its title field and value on two lines.
     */
    public ArrayList<PrintItemBean> buildCharge(ChargePrintBean mBean) {
        ArrayList<PrintItemBean> charge = new ArrayList<>();

        //打印头信息
        layout.addTwoBlankLines(charge);

        // head is read as a field here, as in the other CRM-style builders, while the bill
        // builders call getHead(); a single blank line after the head appears only in buildCharge,
        // buildSale, buildConsume and buildWorkCount.
        charge.add(new PrintItemBean(mBean.head, true, true));
        layout.addBlankLine(charge);

        //基本信息
        charge.add(new PrintItemBean(mBean.start_operator+mBean.getOperator()));
        charge.add(new PrintItemBean(mBean.start_seriano+mBean.getSerialNo()));
        charge.add(new PrintItemBean(mBean.start_date+mBean.getDate()));

        //分隔线
        layout.addDividerLine(charge);

        //会员信息
        charge.add(new PrintItemBean(mBean.title_cardno));
        charge.add(new PrintItemBean(mBean.getCardNo()));
        charge.add(new PrintItemBean(mBean.start_owner+mBean.getCustomName()));

        //费用信息
        charge.add(new PrintItemBean(mBean.start_chargemoney+mBean.getChargeMoney(), true));
        // Like the charge money line above, this and the next two lines pass true as a second
        // argument, which the operator, serial and date lines do not.
        charge.add(new PrintItemBean(mBean.start_chargetype+mBean.getChargeType(), true));
        charge.add(new PrintItemBean(mBean.start_giftmoney+mBean.getGiftMoney(),true));
        charge.add(new PrintItemBean(mBean.start_leftmoney+mBean.getLeftMoney(),true));

        layout.addFiveBlankLines(charge);

        return charge;
    }

    /**
     * Only operator and date print as prefixed lines; card number, owner and mobile each print as
     * a title line followed by a separate value line.
     */
    public ArrayList<PrintItemBean> buildSale(SalePrintBean mBean) {
        ArrayList<PrintItemBean> sale = new ArrayList<>();

        //打印头信息
        layout.addTwoBlankLines(sale);

        sale.add(new PrintItemBean(mBean.head, true, true));
        layout.addBlankLine(sale);

        //基本信息
        sale.add(new PrintItemBean(mBean.start_operator+mBean.getOperator()));
        sale.add(new PrintItemBean(mBean.start_date+mBean.getDate()));

        //分隔线
        layout.addDividerLine(sale);

        //会员信息
        sale.add(new PrintItemBean(mBean.title_cardno));
        sale.add(new PrintItemBean(mBean.getCardNo()));
        sale.add(new PrintItemBean(mBean.title_owner));
        sale.add(new PrintItemBean(mBean.getOwner()));
        sale.add(new PrintItemBean(mBean.title_mobile));
        sale.add(new PrintItemBean(mBean.getMobile()));

        layout.addFiveBlankLines(sale);

        return sale;
    }
    /**
     * CRM consume slip; a fast consumption has no coupon, points or points balance lines.
     */
    public ArrayList<PrintItemBean> buildConsume(ConsumePrintBean mBean) {
        ArrayList<PrintItemBean> consume = new ArrayList<>();

        layout.addTwoBlankLines(consume);
        consume.add(new PrintItemBean(mBean.head, true, true));
        layout.addBlankLine(consume);

        // Header lines: title_mcname plus getMcName(), then terminal, operator, serial and date,
        // each prefix taken from the bean's public fields.
        consume.add(new PrintItemBean(mBean.title_mcname+mBean.getMcName()));
        consume.add(new PrintItemBean(mBean.start_terminal+mBean.getTerminalNo()));
        consume.add(new PrintItemBean(mBean.start_operator+mBean.getOperator()));
        consume.add(new PrintItemBean(mBean.start_seriano+mBean.getSerialNo()));
        consume.add(new PrintItemBean(mBean.start_date+mBean.getDate()));

        layout.addDividerLine(consume);

        consume.add(new PrintItemBean(mBean.title_cardno));
        consume.add(new PrintItemBean(mBean.getCardNo()));
        consume.add(new PrintItemBean(mBean.start_type+mBean.getConsumeType()));
        consume.add(new PrintItemBean(mBean.start_money+mBean.getConsume(), true));
        // The test is made twice because the left-money line sits between the cost lines and the
        // left-score line; a fast consumption prints only the consume and left money lines, while
        // a normal one prints all six money lines in this fixed order.
        if (!mBean.isFastConsume()) {
            consume.add(new PrintItemBean(mBean.start_remain_cost+mBean.getRemainCost(), true));
            consume.add(new PrintItemBean(mBean.start_score_cost+mBean.getScoreCost(), true));
            consume.add(new PrintItemBean(mBean.start_coupon_cost+mBean.getCouponCost(), true));
        }
        consume.add(new PrintItemBean(mBean.start_leftmoney+mBean.getLeftMoney(), true));
        if (!mBean.isFastConsume()) {
            consume.add(new PrintItemBean(mBean.start_leftscore+mBean.getLeftScore(), true));
        }

        layout.addFiveBlankLines(consume);

        return consume;
    }

    /**
     * CRM work count slip: the charge lines by pay way, then the consumption takings.
     */
    public ArrayList<PrintItemBean> buildWorkCount(WorkCountPrintBean mBean) {
        ArrayList<PrintItemBean> work = new ArrayList<>();

        layout.addTwoBlankLines(work);
        work.add(new PrintItemBean(mBean.head, true, true));
        layout.addBlankLine(work);

        work.add(new PrintItemBean(mBean.title_mcname+mBean.getMcName()));
        work.add(new PrintItemBean(mBean.start_terminal+mBean.getTerminalNo()));
        work.add(new PrintItemBean(mBean.start_operator+mBean.getOperator()));
        work.add(new PrintItemBean(mBean.start_begin+mBean.getBeginTime()));
        work.add(new PrintItemBean(mBean.start_end+mBean.getPrintTime()));

        layout.addDividerLine(work);

        // Sale count and the two charge totals come first; then each ChargeItemBean adds a
        // name:money line, so a name of Cash with money 100 prints Cash:100, and an empty charge
        // list adds none.
        work.add(new PrintItemBean(mBean.start_sale_count+mBean.getSaleCount()));
        work.add(new PrintItemBean(mBean.start_charge_count+mBean.getChargeMoney()));
        work.add(new PrintItemBean(mBean.start_realcharge_count+mBean.getRealChargeMoney()));
        for (WorkCountPrintBean.ChargeItemBean item : mBean.getChargeList()) {
            work.add(new PrintItemBean(item.getName()+":"+item.getMoney()));
        }

        layout.addDividerLine(work);

        // start_consume_count is printed alone as a heading with no value, followed by the save,
        // score and coupon consumption lines, each joined to its prefix.
        work.add(new PrintItemBean(mBean.start_consume_count));
        work.add(new PrintItemBean(mBean.start_consume_save+mBean.getSaveConsume()));
        work.add(new PrintItemBean(mBean.start_consume_score+mBean.getScoreConsume()));
        work.add(new PrintItemBean(mBean.start_consume_coupon+mBean.getCouponConsume()));

        layout.addFiveBlankLines(work);

        return work;
    }
    /**
     * Fixed 加单 heading, then order code and type, all with the two true flags; no prices are
     * printed, and no divider comes before the trailing blank lines.
     */
    public ArrayList<PrintItemBean> buildMinPayBill(MinPayBillPrintBean mBean) {
        ArrayList<PrintItemBean> minPayBill = new ArrayList<>();
        //打印头信息
        layout.addTwoBlankLines(minPayBill);
        minPayBill.add(new PrintItemBean("加单",
                true, true));

        minPayBill.add(new PrintItemBean(mBean.getOrderCode(),
                true, true));

        minPayBill.add(new PrintItemBean(mBean.getType(),
                true, true));
        //基本信息
        minPayBill.add(new PrintItemBean("服务员:"+mBean.getServerName()));
        minPayBill.add(new PrintItemBean("时间:"+mBean.getTime()));
        // The whole-order remark uses the four-argument constructor with both flags false and the
        // big size; the label prints even when getRemark() is empty.
        minPayBill.add(new PrintItemBean("整单备注:"+mBean.getRemark(),false,false, PrintItemBean.fontSize.big));

        //分隔线
        layout.addDividerLine(minPayBill);


        //表头信息 （1）
        minPayBill.add(new PrintItemBean(layout.formatTwoColumns("品项","数量")));

        //分隔线
        layout.addDividerLine(minPayBill);

        //订单条目信息
        int itemCount = mBean.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            PrintItemBean printItemBean;
            // Same equipment test as buildOrderList, repeated for each dish; the column header
            // above always uses formatTwoColumns, even when the rows use the Alt form.
            if(TCSLApplication.getInstance().getExistingConfig().getEquipment()==5){
                printItemBean= new PrintItemBean(layout
                        .formatTwoColumnsAlt(
                                info.getName(),
                                info.getQty()));
            }else{
                printItemBean= new PrintItemBean(layout
                        .formatTwoColumns(
                                info.getName(),
                                info.getQty()));
            }
            printItemBean.setSize(PrintItemBean.fontSize.big);
            minPayBill.add(printItemBean);
            if (!TextUtils.isEmpty(info.getRerarks())) {
                minPayBill.add(new PrintItemBean(info
                        .getRerarks()));
            }
        }
        layout.addFiveBlankLines(minPayBill);
        return minPayBill;
    }

    /**
     * Built from the same MinPayBillPrintBean as buildMinPayBill, but this one prints prices,
     * preferential lines, pay ways and totals; its item header comes from getItemHeader, which
     * subclasses can override.
     */
    public ArrayList<PrintItemBean> buildCheckoutBill(MinPayBillPrintBean mBean) {
        ArrayList<PrintItemBean> checkoutBill = new ArrayList<>();
        //打印头信息
        layout.addTwoBlankLines(checkoutBill);
        checkoutBill.add(new PrintItemBean("结账单",
                true, true));

        checkoutBill.add(new PrintItemBean(mBean.getType(),
                true, true));
        //基本信息
        checkoutBill.add(new PrintItemBean("营业NO:"+mBean.getBscode()));
        checkoutBill.add(new PrintItemBean("结算NO:"+mBean.getTscode()));
        checkoutBill.add(new PrintItemBean("牌号:"+mBean.getOrderCode()));
        checkoutBill.add(new PrintItemBean("人数:"+mBean.getPeoQty()));
        checkoutBill.add(new PrintItemBean("收银员:"+mBean.getServerName()));
        checkoutBill.add(new PrintItemBean("打印时间:"+mBean.getTime()));
        // The print count here has no 打印 suffix, unlike the line in buildPayBill.
        checkoutBill.add(new PrintItemBean("第"+mBean.getPrintTime()+"次"));

        //分隔线
        layout.addDividerLine(checkoutBill);


        //表头信息 （1）
        checkoutBill.add(new PrintItemBean(getItemHeader()));

        //分隔线
        layout.addDividerLine(checkoutBill);

        //订单条目信息
        int itemCount = mBean.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            PrintDishInfo info = mBean.getItems().get(i);
            checkoutBill.add(new PrintItemBean(info.getName()));
            checkoutBill.add(new PrintItemBean(layout
                    .formatThreeColumns(
                            info.getQty(),
                            info.getPrice(),
                            info.getTotal())));
        }

        // getPreferential must not return null; the discount block with its own dividers is added
        // only when the list has entries.
        ArrayList<String> preferential = mBean.getPreferential();
        int num = preferential.size();
        if (num > 0) {
            layout.addDividerLine(checkoutBill);
            checkoutBill.add(new PrintItemBean(
                    "优惠信息", true));

            //分隔线
            layout.addDividerLine(checkoutBill);
            for (int i = 0; i < num; i++) {
                checkoutBill.add(new PrintItemBean(preferential.get(i)));
            }
        }


        //分隔线
        layout.addDividerLine(checkoutBill);


        // 支付方式信息
        checkoutBill.add(new PrintItemBean(layout.formatTwoColumns("结算方式","金额")));
        //分隔线
        layout.addDividerLine(checkoutBill);

        // Unlike buildPayBill, the totals below are separated from the pay-way rows by a divider,
        // and no phone line follows them.
        int itemNum = mBean.getPayWayInfos().size();
        for (int i = 0; i < itemNum; i++) {
            PayWayPrintInfo info = mBean.getPayWayInfos()
                    .get(i);
            checkoutBill.add(new PrintItemBean(layout
                    .formatTwoColumns(info.getName(),
                            info.getMoney())));
        }

        //分隔线
        layout.addDividerLine(checkoutBill);

        checkoutBill.add(new PrintItemBean(layout
                .formatTwoColumns("合计", mBean.getAllMoney())));
        checkoutBill.add(new PrintItemBean(layout
                .formatTwoColumns("总优惠", mBean.getDiscont())));
        checkoutBill.add(new PrintItemBean(layout
                .formatTwoColumns("应收", mBean.getAR())));
        checkoutBill.add(new PrintItemBean(layout
                .formatTwoColumns("实收", mBean.getAA())));
        checkoutBill.add(new PrintItemBean(layout
                .formatTwoColumns("找零", mBean.getGiveChange())));

        layout.addFiveBlankLines(checkoutBill);
        return checkoutBill;
    }

    /**
     * Only buildCheckoutBill calls this; buildPayBill writes the same text as its own literal, so
     * overriding this changes the checkout bill header alone.
     */
    protected String getItemHeader(){
        return "品项　　数量　　单价　　小计　　";
    }

}
