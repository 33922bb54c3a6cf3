/*
 * Copies the first Bill under the first BillList into a PayBill. Header attributes come first,
 * with defaults where they are missing. Then each Item under the bill's ItemList becomes a
 * PayBill.Item added to the bill's items. DOM getAttribute returns an empty string for an absent
 * attribute, so the emptiness tests also act as absence checks.
 */
package cn.com.pelribex.canyin7.server.pay.query;

import android.text.TextUtils;

import cn.com.pelribex.canyin7.bean.PayBill;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BillXmlParser {
    public static void parseBill(Element xmlElement, PayBill bill) {
        // Requires a BillList containing a Bill. Otherwise NodeList.item(0) returns null and the
        // next call throws NullPointerException. Any later Bill elements are ignored.
        Element billList = (Element) xmlElement.getElementsByTagName("BillList").item(0);
        Element recordList = (Element) billList.getElementsByTagName("Bill").item(0);

        bill.setBSID(recordList.getAttribute("BSID"));
        bill.setBSCODE(recordList.getAttribute("BSCode"));
        bill.setOriTotal(recordList.getAttribute("OriTotal"));
        bill.setDiscont(recordList.getAttribute("Discont"));
        bill.setLastTotal(recordList.getAttribute("LastTotal"));
        String MaxFixDisc = recordList.getAttribute("MaxFixDisc");
        // A missing MaxFixDisc defaults to 100.0. A non-numeric value throws NumberFormatException
        // out of this method.
        if (!TextUtils.isEmpty(MaxFixDisc)) {
            bill.setMaxFixDisc(Float.parseFloat(MaxFixDisc));
        } else {
            bill.setMaxFixDisc(100.0F);
        }
        String PointState = recordList.getAttribute("PointState");
        // PointState is set only when present, so a missing attribute leaves the bill's earlier
        // value.
        if (!TextUtils.isEmpty(PointState)) {
            bill.setPointState(PointState);
        }
        String oADV = recordList.getAttribute("OnlineAdvancePayment");
        if (oADV.isEmpty()) {
            bill.setOnlineAdvancePayment("0");
        } else {
            bill.setOnlineAdvancePayment(oADV);
        }

        String DiscScale = recordList.getAttribute("DiscScale");
        // An empty DiscScale and "100" both yield "100". Any other value, such as "85", is kept.
        if (TextUtils.isEmpty(DiscScale) || "100".equals(DiscScale)) {
            bill.setDiscScale("100");
        } else {
            bill.setDiscScale(DiscScale);
        }
        String DiscPlanID = recordList.getAttribute("DiscPlanID");
        if (!TextUtils.isEmpty("discPlanID")) {
            bill.setDiscPlanID(DiscPlanID);
        } else {
            bill.setDiscPlanID("");
        }


        String fixDisc = recordList.getAttribute("FixDisc");
        float fixDiscValue = 0;
        // An empty FixDisc gives 0. Otherwise the parsed value is used, so "12.5" gives 12.5.
        if (TextUtils.isEmpty(fixDisc) || ((fixDiscValue = Float.valueOf(fixDisc)) == 0)) {
            fixDiscValue = 0;
        }
        bill.setFixDisc(fixDiscValue);
        bill.recyleItemList();
        Element lists = (Element) recordList.getElementsByTagName("ItemList").item(0);
        // The loop runs only when ItemList has at least one child node. The ItemList element
        // itself must exist, or this line throws.
        if (recordList.getElementsByTagName("ItemList").item(0).getChildNodes().getLength() >= 1) {
            NodeList items = lists.getElementsByTagName("Item");
            for (int j = 0, size = items.getLength(); j < size; j++) {
                Element record = (Element) items.item(j);
                PayBill.Item item = new PayBill.Item();
                item.SCID = record.getAttribute("SCID");
                item.ItemID = record.getAttribute("ItemID");
                item.ItemCode = record.getAttribute("ItemCode");
                item.ItemName = record.getAttribute("ItemName");
                item.ItemNameOnly = record.getAttribute("ItemNameOnly");
                item.ItemSizeID = record.getAttribute("ItemSizeID");
                item.ItemSizeName = record.getAttribute("ItemSizeName");
                item.Qty = record.getAttribute("Qty");
                item.Price = record.getAttribute("Price");
                // This uses hasAttribute, so a present but empty lastPrice stays empty. Only a
                // missing one becomes "0".
                if (record.hasAttribute("lastPrice")) {
                    item.LastPrice = record.getAttribute("lastPrice");
                } else {
                    item.LastPrice = "0";
                }
                item.LastTotal = record.getAttribute("LastTotal");
                item.TotalDiscount = record.getAttribute("DiscMoney");
                // SMItemFlg must be an integer string. Otherwise NumberFormatException stops
                // parsing, and the items already added stay in the bill.
                item.SMItemFlg = Integer.valueOf(record.getAttribute("SMItemFlg"));
                item.ItemClassCode = record.getAttribute("classCode");
                item.ItemClassID = record.getAttribute("classId");
                item.ItemClassName = record.getAttribute("className");
                bill.getItems().add(item);
            }
        }
    }
}
