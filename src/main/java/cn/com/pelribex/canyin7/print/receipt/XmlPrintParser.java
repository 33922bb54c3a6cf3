/*
 * Static methods turn one receipt's DOM Element into a new print bean of the matching kind and
 * return it, with no state shared between calls and no required call order. Repeated tags such as
 * TopInfo, Item, DisInfo, pay entries and BottomInfo become list entries in document order.
 * getElementsByTagName matches at any depth below the element, so nested tags are collected too.
 * Most values are copied as raw strings from attributes, where DOM returns an empty string for a
 * missing attribute. The CRM and minimum-pay parsers instead read the text of the first matching
 * tag.
 */
package cn.com.pelribex.canyin7.print.receipt;

import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.MinPayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayWayPrintInfo;
import cn.com.pelribex.canyin7.print.bean.PreBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PrintDishInfo;
import cn.com.pelribex.canyin7.utils.CalcUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * the xml data parser
 *
 */
public class XmlPrintParser {


    /**
     * Fills a paid-bill bean from TopInfo Content lines, one dish per Item, DisInfo lines and one
     * pay way per Pay element. The totals come from the first BottomInfo only, and printTimes is
     * stored as a string.
     */
    public static PayBillPrintBean parsePayBill(Element element, int printTimes) {
        PayBillPrintBean payBill = new PayBillPrintBean();

        NodeList nodeList = element.getElementsByTagName("TopInfo");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            payBill.getTopInfo().add(node.getAttribute("Content"));
        }

        // An int is turned into its decimal text, so printTimes 2 becomes "2".
        payBill.setPrintTime(printTimes+"");

        // Each Item becomes one dish whose quantity comes from CQty. Price and Total are copied
        // without any arithmetic, so the parser never checks that they agree.
        nodeList = element.getElementsByTagName("Item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);

            PrintDishInfo printDishInfo = new PrintDishInfo();
            printDishInfo.setName(item.getAttribute("ItemName"));

            printDishInfo.setQty(item.getAttribute("CQty"));
            printDishInfo.setPrice(item.getAttribute("Price"));
            printDishInfo.setTotal(item.getAttribute("Total"));

            payBill.getItems().add(printDishInfo);
        }
        // With no DisInfo tags the discount list gets nothing added. Otherwise the lines keep
        // document order.
        nodeList = element.getElementsByTagName("DisInfo");
        if(nodeList.getLength()>0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element node = (Element) nodeList.item(i);
                payBill.getDisContInfo().add(node.getAttribute("Content"));
            }
        }
        nodeList = element.getElementsByTagName("Pay");
        for(int i=0;i<nodeList.getLength();i++) {
            Element payInfo = (Element) nodeList.item(i);
            // Each Pay element's Name and Money attributes are paired as-is. Repeated names stay
            // as separate entries.
            PayWayPrintInfo payWayInfo = new PayWayPrintInfo(payInfo.getAttribute("Name"),payInfo.getAttribute("Money"));
            payBill.getPayWayInfos().add(payWayInfo);
        }

        // item(0) is null when there is no BottomInfo, and the next line then throws a
        // NullPointerException that this method does not catch. Any BottomInfo after the first is
        // ignored.
        Element bottomInfoE = (Element) element.getElementsByTagName("BottomInfo").item(0);
        payBill.setAllMoney(bottomInfoE.getAttribute("AllMoney"));
        payBill.setDiscont(bottomInfoE.getAttribute("Discont"));
        payBill.setAR(bottomInfoE.getAttribute("AR"));
        payBill.setAA(bottomInfoE.getAttribute("AA"));
        payBill.setGiveChange(bottomInfoE.getAttribute("GiveChange"));
        // Phone is set only when the attribute exists, so without it the bean keeps its own
        // default instead of an empty string.
        if (bottomInfoE.hasAttribute("Phone")) {
            payBill.setPhone(bottomInfoE.getAttribute("Phone"));
        }
        return payBill;
    }


    /**
     * Builds a guest-bill bean with no pay ways or totals. Every BottomInfo tag is kept as a
     * Content line rather than read for money attributes.
     */
    public static GuestBillPrintBean parseGuestBill(Element element) {
        GuestBillPrintBean guestBill = new GuestBillPrintBean();

        NodeList nodeList = element.getElementsByTagName("TopInfo");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            guestBill.getTopInfo().add(node.getAttribute("Content"));
        }

        nodeList = element.getElementsByTagName("Item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);

            PrintDishInfo printDishInfo = new PrintDishInfo();
            // The dish name is PkFlgName glued directly before ItemName, so "A" and "Rice" give
            // "ARice". A missing PkFlgName leaves the plain item name.
            printDishInfo.setName(item.getAttribute("PkFlgName") + item.getAttribute("ItemName"));

            printDishInfo.setQty(item.getAttribute("CQty"));
            printDishInfo.setPrice(item.getAttribute("Price"));
            // The line total comes from SubTotal here, not Total, and the remark slot carries the
            // Discont attribute.
            printDishInfo.setTotal(item.getAttribute("SubTotal"));
            printDishInfo.setRerarks(item.getAttribute("Discont"));
            guestBill.getItems().add(printDishInfo);
        }

        nodeList = element.getElementsByTagName("BottomInfo");
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element bottomInfo = (Element) nodeList.item(j);
            guestBill.getBottomInfo().add(bottomInfo.getAttribute("Content"));
        }

        return guestBill;
    }


    /**
     * head and deskName come from the caller rather than the XML. Dishes carry only name, quantity
     * and a remark, with no price.
     */
    public static OrderListPrintBean parseOrderList(Element element, String head, String deskName) {
        OrderListPrintBean orderList = new OrderListPrintBean();

        orderList.setHead(head);
        orderList.setTableName(deskName);

        NodeList nodeList = element.getElementsByTagName("TopInfo");
        // Starting at index 1 skips the first TopInfo, so with zero or one TopInfo tag the top
        // lines stay empty.
        for (int i = 1; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            orderList.getTopInfo().add(node.getAttribute("Content"));
        }


        nodeList = element.getElementsByTagName("Item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);

            PrintDishInfo printDishInfo = new PrintDishInfo();
            printDishInfo.setName(item.getAttribute("ItemName"));
            printDishInfo.setQty(item.getAttribute("CQty"));

            String servWayName = item.getAttribute("ServWayID");
            String flavor = item.getAttribute("MakeMethText");
            // The remark is ServWayID followed by MakeMethText, so "Hot" and "Less salt" give
            // "HotLess salt". When both are missing, the remark is "".
            if (!"".equals(servWayName + flavor)) {
                printDishInfo.setRerarks(servWayName + flavor);
            } else {
                printDishInfo.setRerarks("");
            }

            orderList.getItems().add(printDishInfo);
        }

        nodeList = element.getElementsByTagName("BottomInfo");
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element bottomInfo = (Element) nodeList.item(j);
            orderList.getBottomInfo().add(bottomInfo.getAttribute("Content"));
        }

        return orderList;
    }

    /**
     * Builds an audit bean from TopInfo lines after the first, one pay way per SettlePayWay
     * (PayWayName, PayMoney) and all BottomInfo Content lines. It has no dish items.
     */
    public static AuditPrintBean parseAudit(Element element) {
        AuditPrintBean auditBill = new AuditPrintBean();

        NodeList nodeList = element.getElementsByTagName("TopInfo");
        for (int i = 1; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            auditBill.getTopInfo().add(node.getAttribute("Content"));
        }

        nodeList = element.getElementsByTagName("SettlePayWay");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element payInfo = (Element) nodeList.item(i);
            PayWayPrintInfo payWayInfo = new PayWayPrintInfo(payInfo.getAttribute("PayWayName"), payInfo.getAttribute("PayMoney"));
            auditBill.getPayWayInfos().add(payWayInfo);
        }

        nodeList = element.getElementsByTagName("BottomInfo");
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element bottomInfo = (Element) nodeList.item(j);
            auditBill.getBottomInfo().add(bottomInfo.getAttribute("Content"));
        }

        return auditBill;
    }


    /**
     * Builds a pre-bill bean that skips the first TopInfo, like the order list and audit parsers.
     */
    public static PreBillPrintBean parsePreBill(Element element) {
        PreBillPrintBean preBill = new PreBillPrintBean();

        NodeList nodeList = element.getElementsByTagName("TopInfo");
        for (int i = 1; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            preBill.getTopInfo().add(node.getAttribute("Content"));
        }

        nodeList = element.getElementsByTagName("Item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);

            PrintDishInfo printDishInfo = new PrintDishInfo();
            // This prefix attribute is PkgFlg, unlike PkFlgName in parseGuestBill.
            printDishInfo.setName(item.getAttribute("PkgFlg") + item.getAttribute("ItemName"));

            // Quantity comes from LastQty and the VIP price from DiscountPrice. DiscFlg fills the
            // remark slot.
            printDishInfo.setQty(item.getAttribute("LastQty"));
            printDishInfo.setPrice(item.getAttribute("Price"));
            printDishInfo.setVipPrice(item.getAttribute("DiscountPrice"));
            printDishInfo.setTotal(item.getAttribute("Total"));
            printDishInfo.setRerarks(item.getAttribute("DiscFlg"));
            preBill.getItems().add(printDishInfo);
        }

        nodeList = element.getElementsByTagName("BottomInfo");
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element bottomInfo = (Element) nodeList.item(j);
            preBill.getBottomInfo().add(bottomInfo.getAttribute("Content"));
        }

        return preBill;
    }

    //parse crm info
    public static CrmInfoPrintBean parseCrmInfo(Element element) {
        // All eight values are read before any setter runs, so a missing tag makes item(0) null
        // and throws before the bean is touched. The exception is caught below, and the caller
        // then gets a bean with none of these fields set.
        CrmInfoPrintBean printBean = new CrmInfoPrintBean();
        try {
            String cardNo = element.getElementsByTagName("CardNO").item(0).getTextContent();
            String busiMoney = element.getElementsByTagName("BusiMoney").item(0).getTextContent();
            String giftMoney = element.getElementsByTagName("GiftMoney").item(0).getTextContent();
            String busiCoupon = element.getElementsByTagName("BusiTickert").item(0).getTextContent();
            String busiIntegral = element.getElementsByTagName("BusiIntegral").item(0).getTextContent();
            String addIntegral = element.getElementsByTagName("AddIntegral").item(0).getTextContent();
            String leftMoney = element.getElementsByTagName("LeftMonry").item(0).getTextContent();
            String leftIntegral = element.getElementsByTagName("LeftIntegral").item(0).getTextContent();
            printBean.setCardNo(cardNo);
            // The used stored value is the string that CalcUtils.addToString returns for BusiMoney
            // and GiftMoney.
            printBean.setUsedStoreValue(CalcUtils.addToString(busiMoney,giftMoney));
            printBean.setUsedIntegralValue(busiIntegral);
            printBean.setUsedCouponValue(busiCoupon);
            printBean.setTakeIntegralValue(busiIntegral);
            printBean.setProduceIntegral(addIntegral);
            printBean.setCardStoreValue(leftMoney);
            printBean.setCardIntegralValue(leftIntegral);
        } catch (Exception e) {
            // Any failure inside the try is only printed, so this method returns a bean instead of
            // throwing.
            e.printStackTrace();
        }
        return printBean;
    }
//parse MinPayBill
    public static MinPayBillPrintBean parseMinPayBill(Element element, String type) {
        // Unlike parseCrmInfo there is no try here, so a missing header tag throws a
        // NullPointerException to the caller. No bean is returned in that case.
        MinPayBillPrintBean minPayBill = new MinPayBillPrintBean();
        String bsCode = element.getElementsByTagName("BSCODE").item(0).getTextContent();
        String tsCode = element.getElementsByTagName("TSCODE").item(0).getTextContent();
        String peoQty = element.getElementsByTagName("PeopleQty").item(0).getTextContent();
        String orderCode = element.getElementsByTagName("OrderCode").item(0).getTextContent();
        String remark = element.getElementsByTagName("Remark").item(0).getTextContent();
        String empName = element.getElementsByTagName("EmpName").item(0).getTextContent();
        String empCode = element.getElementsByTagName("EmpCode").item(0).getTextContent();
        String printDate = element.getElementsByTagName("PrintDate").item(0).getTextContent();

        minPayBill.setBscode(bsCode);
        minPayBill.setTscode(tsCode);
        minPayBill.setPeoQty(peoQty);
        minPayBill.setOrderCode(orderCode);
        // The server name joins code and name with a hyphen, so EmpCode "07" and EmpName "Amy"
        // give "07-Amy".
        minPayBill.setServerName(empCode + "-" + empName);
        minPayBill.setRemark(remark);
        minPayBill.setTime(printDate);

        //dishes item
        NodeList nodeList = element.getElementsByTagName("Item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);

            PrintDishInfo printDishInfo = new PrintDishInfo();
            printDishInfo.setName(item.getAttribute("PkgFlg") + item.getAttribute("ItemName"));
            // Each dish is built like the pre-bill one, with the PkgFlg prefix, LastQty, Price and
            // Total. It gets no VIP price.
            printDishInfo.setQty(item.getAttribute("LastQty"));
            printDishInfo.setPrice(item.getAttribute("Price"));
            printDishInfo.setTotal(item.getAttribute("Total"));

            // The serve way and method attribute names differ from parseOrderList's ServWayID and
            // MakeMethText, though the remark is joined the same way.
            String servWayName = item.getAttribute("ServeWayName");
            String flavor = item.getAttribute("MethodText");
            if (!"".equals(servWayName + flavor)) {
                printDishInfo.setRerarks(servWayName + flavor);
            } else {
                printDishInfo.setRerarks("");
            }
            minPayBill.getItems().add(printDishInfo);
        }

        //preferential
        nodeList = element.getElementsByTagName("DisInfo");
        // DisInfo Content lines go to the preferential list in document order.
        if(nodeList.getLength()>0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element node = (Element) nodeList.item(i);
                minPayBill.getPreferential().add(node.getAttribute("Content"));
            }
        }
        //paywayInfo
        nodeList = element.getElementsByTagName("PayWay");
        // Pay entries here are PayWay tags with a PaywayName attribute, not the Pay and Name pair
        // parsePayBill reads.
        for(int i=0;i<nodeList.getLength();i++) {
            Element payInfo = (Element) nodeList.item(i);
            PayWayPrintInfo payWayInfo = new PayWayPrintInfo(payInfo.getAttribute("PaywayName"),payInfo.getAttribute("Money"));
            minPayBill.getPayWayInfos().add(payWayInfo);
        }

        //extra
        String origTotal = element.getElementsByTagName("OrigTotal").item(0).getTextContent();
        String discTotal = element.getElementsByTagName("DiscTotal").item(0).getTextContent();
        String lastTotal = element.getElementsByTagName("LastTotal").item(0).getTextContent();
        String takeMoney = element.getElementsByTagName("TakeMoney").item(0).getTextContent();
        String giveChange = element.getElementsByTagName("GiveChange").item(0).getTextContent();
        minPayBill.setAllMoney(origTotal);
        minPayBill.setDiscont(discTotal);
        minPayBill.setAR(lastTotal);
        minPayBill.setAA(takeMoney);
        minPayBill.setGiveChange(giveChange);
        // type is stored unchanged from the caller.
        minPayBill.setType(type);
        return minPayBill;
    }
}
