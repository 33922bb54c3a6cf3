/*
 * Turns each kind of print bean into the ordered list of PrintItemBean lines for the printer,
 * building a new list on every call. Every builder opens with two blank lines and the head line
 * with both flags set, and writes sections separated by divider lines. Most builders end with five
 * blank lines. Column lines go through layout, the ColumnFormatter the constructor passes to
 * ReceiptBuilder, so a FullWidthColumnFormatter changes dividers and padding without touching
 * these methods. The beans' list getters are read with size() on every loop pass, so each must
 * return a non-null list.
 */
package cn.com.pelribex.canyin7.print.receipt;

import android.text.TextUtils;
import android.util.Log;

import cn.com.pelribex.canyin7.bean.Detail;
import cn.com.pelribex.canyin7.bean.DetailItem;
import cn.com.pelribex.canyin7.bean.Page;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayWayPrintInfo;
import cn.com.pelribex.canyin7.print.bean.PreBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PrintDishInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ReceiptFormatter extends ReceiptBuilder {

    public ReceiptFormatter(ColumnFormatter layout){
        super(layout);
    };

    @Override
    public ArrayList<PrintItemBean> buildPayBill(PayBillPrintBean bill){
        ArrayList<PrintItemBean> payBillItemList = new ArrayList<>();
        layout.addTwoBlankLines(payBillItemList);
        payBillItemList.add(new PrintItemBean(bill.getHead(), true, true));

        for(int i = 0; i < bill.getTopInfo().size(); i++){
            payBillItemList.add(new PrintItemBean(bill.getTopInfo().get(i)));
        }
        payBillItemList.add(new PrintItemBean(""+bill.getPrintTime()+""));
        // The header and item blocks are framed by a divider, one line and another divider; the
        // same frame recurs before the discount and payment sections.
        layout.addDividerLine(payBillItemList);
        payBillItemList.add(new PrintItemBean(""));
        layout.addDividerLine(payBillItemList);
        // Each dish takes two lines: its name alone, then quantity, price and total through
        // formatThreeColumns, so the name itself is never padded or cut.
        for(int i = 0; i < bill.getItems().size(); i++){
            PrintDishInfo item = bill.getItems().get(i);
            payBillItemList.add(new PrintItemBean(item.getName()));
            payBillItemList.add(new PrintItemBean(layout.formatThreeColumns(item.getQty(), item.getPrice(), item.getTotal())));
        }

        // The discount section, with its own framed header, is printed only when the discount list
        // has entries; an empty list goes straight to payments.
        if(bill.getDisContInfo().size()>0){
            layout.addDividerLine(payBillItemList);
            payBillItemList.add(new PrintItemBean("",true));
            layout.addDividerLine(payBillItemList);
            for(int i = 0; i < bill.getDisContInfo().size(); i++){
                payBillItemList.add(new PrintItemBean(bill.getDisContInfo().get(i)));
            }
        }
        layout.addDividerLine(payBillItemList);
        payBillItemList.add(new PrintItemBean(""));
        layout.addDividerLine(payBillItemList);
        // One two-column line per payment way, with the name on the left and the amount
        // right-aligned.
        for(int i = 0; i < bill.getPayWayInfos().size(); i++){
            PayWayPrintInfo pay = bill.getPayWayInfos().get(i);
            payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(pay.getName(), pay.getMoney())));
        }
        // Five summary amounts follow, each placed in the formatTwoColumns right-hand column like
        // the payment amounts.
        payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(
                "", bill.getAllMoney())));

        payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(
                "", bill.getDiscont())));
        payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(
                "", bill.getAR())));
        payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(
                "", bill.getAA())));

        payBillItemList.add(new PrintItemBean(layout.formatTwoColumns(
                "", bill.getGiveChange())));
        // The phone block is added only when TextUtils.isEmpty is false, that is when the phone is
        // neither null nor of length zero.
        if(!TextUtils.isEmpty(bill.getPhone())){
            layout.addDividerLine(payBillItemList);
            payBillItemList.add(new PrintItemBean(""+bill.getPhone()));
        }

        layout.addFiveBlankLines(payBillItemList);
        return payBillItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildGuestBill(GuestBillPrintBean bill){

        ArrayList<PrintItemBean> guestBillItemList = new ArrayList<>();
        layout.addTwoBlankLines(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(bill.getHead(), true, true));

        for(int i = 0; i < bill.getTopInfo().size(); i++){
            guestBillItemList.add(new PrintItemBean(bill.getTopInfo().get(i)));
        }
        layout.addDividerLine(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(""));
        layout.addDividerLine(guestBillItemList);

        for(int i = 0; i < bill.getItems().size(); i++){
            PrintDishInfo item = bill.getItems().get(i);
            guestBillItemList.add(new PrintItemBean(item.getName()));
            // Guest bill rows use formatFourColumnsAlt, with the remarks as the fourth column.
            guestBillItemList.add(new PrintItemBean(layout.formatFourColumnsAlt(item.getQty(), item.getPrice(),
                    item.getTotal(), item.getRerarks())));

        }
        // A single divider separates the items from the bottom info here, with no framed header.
        layout.addDividerLine(guestBillItemList);
        for(int i = 0; i < bill.getBottomInfo().size(); i++){
            guestBillItemList.add(new PrintItemBean(bill.getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(guestBillItemList);
        return guestBillItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildOrderList(OrderListPrintBean order){
        ArrayList<PrintItemBean> orderListItemList = new ArrayList<>();
        layout.addTwoBlankLines(orderListItemList);
        orderListItemList.add(new PrintItemBean(order.getHead(), true, true));
        orderListItemList.add(new PrintItemBean(order.getTableName(), true, true));
        for(int i = 0; i < order.getTopInfo().size(); i++){
            orderListItemList.add(new PrintItemBean(order.getTopInfo().get(i)));
        }
        layout.addDividerLine(orderListItemList);
        orderListItemList.add(new PrintItemBean(""));
        layout.addDividerLine(orderListItemList);

        for(int i = 0; i < order.getItems().size(); i++){
            PrintDishInfo item = order.getItems().get(i);
            // Order rows put the name and quantity on one two-column line in the big font size,
            // unlike the bills, which print the name on its own line. With the base layout, a name
            // wider than 24 is cut to 12 or 13 chars.
            PrintItemBean printTempItem = new PrintItemBean(layout.formatTwoColumns(item.getName(), item.getQty()));
            printTempItem.setSize(PrintItemBean.fontSize.big);
            orderListItemList.add(printTempItem);
            // Remarks get their own normal-size line only when they are non-empty.
            if(!TextUtils.isEmpty(item.getRerarks())){
                orderListItemList.add(new PrintItemBean(item.getRerarks()));
            }
        }

        layout.addDividerLine(orderListItemList);
        for(int i = 0; i < order.getBottomInfo().size(); i++){
            orderListItemList.add(new PrintItemBean(order.getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(orderListItemList);
        return orderListItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildAudit(AuditPrintBean bill){
        ArrayList<PrintItemBean> auditBillItemList = new ArrayList<>();
        layout.addTwoBlankLines(auditBillItemList);
        auditBillItemList.add(new PrintItemBean(bill.getHead(), true, true));

        for(int i = 0; i < bill.getTopInfo().size(); i++){
            auditBillItemList.add(new PrintItemBean(bill.getTopInfo().get(i)));
        }
        // The audit has no dish items: only top info, payment ways between two dividers, and
        // bottom info.
        layout.addDividerLine(auditBillItemList);
        for(int i = 0; i < bill.getPayWayInfos().size(); i++){
            PayWayPrintInfo pay = bill.getPayWayInfos().get(i);
            auditBillItemList.add(new PrintItemBean(layout.formatTwoColumns(pay.getName(), pay.getMoney())));
        }
        layout.addDividerLine(auditBillItemList);
        for(int i = 0; i < bill.getBottomInfo().size(); i++){
            auditBillItemList.add(new PrintItemBean(bill.getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(auditBillItemList);
        return auditBillItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildPreBill(PreBillPrintBean bill){
        ArrayList<PrintItemBean> guestBillItemList = new ArrayList<>();
        layout.addTwoBlankLines(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(bill.getHead(),true,true));
        for(int i = 0; i < bill.getTopInfo().size(); i++){
            guestBillItemList.add(new PrintItemBean(bill.getTopInfo().get(i)));
        }
        layout.addDividerLine(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(""));
        layout.addDividerLine(guestBillItemList);
        for(int i = 0; i < bill.getItems().size(); i++){
            PrintDishInfo item = bill.getItems().get(i);
            guestBillItemList.add(new PrintItemBean(item.getName()));
            // Pre-bill rows use formatFourColumns, with the VIP price as the fourth column.
            guestBillItemList.add(new PrintItemBean(layout.formatFourColumns(item.getQty(), item.getPrice(),
                    item.getTotal(), item.getVipPrice())));
        }
        layout.addDividerLine(guestBillItemList);
        for(int i = 0; i < bill.getBottomInfo().size(); i++){
            guestBillItemList.add(new PrintItemBean(bill.getBottomInfo().get(i)));
        }
        layout.addFiveBlankLines(guestBillItemList);
        return guestBillItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildCrmInfo(CrmInfoPrintBean crmInfo) {
        ArrayList<PrintItemBean> guestBillItemList = new ArrayList<>();
        layout.addTwoBlankLines(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(crmInfo.getHead(),true, true));

        // Member card values are printed one per line in a fixed order, without column formatting.
        layout.addDividerLine(guestBillItemList);
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getCardNo()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getCardName()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getVipName()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getUsedStoreValue()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getUsedIntegralValue()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getUsedCouponValue()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getProduceIntegral()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getCardStoreValue()));
        guestBillItemList.add(new PrintItemBean(""+crmInfo.getCardIntegralValue()));
        layout.addFiveBlankLines(guestBillItemList);
        return guestBillItemList;
    }

    @Override
    public ArrayList<PrintItemBean> buildPage(Page page) {
        // page must be non-null, because toString() is called before anything is built.
        Log.d("", page.toString());
        ArrayList<PrintItemBean> pageItems = new ArrayList<>();
        layout.addTwoBlankLines(pageItems);
        pageItems.add(new PrintItemBean(page.getTitle(), true, true));
        List<Detail> details = page.getDetails();
        layout.addDividerLine(pageItems);
        // Each detail prints its title, then a divider, then its items; no divider follows a
        // detail's items.
        for (Detail detail : details) {
            pageItems.add(new PrintItemBean(detail.getmTitle()));
            layout.addDividerLine(pageItems);
            for (DetailItem item : detail.getmItems()) {
                // An item that splits into one part prints that part as is. Otherwise only the
                // first two parts are joined, and any further parts are dropped.
                String[] split = item.getItem().split(Pattern.quote(""));
                if (split.length == 1) {
                    pageItems.add(new PrintItemBean(split[0]));
                } else {
                    pageItems.add(new PrintItemBean(split[0] + split[1]));
                }
            }
        }
        // Page output ends with seven blank lines instead of the five the other builders use.
        layout.addBlankLines(pageItems, 7);
        return pageItems;
    }

    @Override
    protected String getItemHeader(){
        return "";
    }
}
