/*
 * Serializes a PayBill plus one extra payment into a PreSettle request. toXml reads the bill's
 * header fields, recorded payment ways, member and card data, tickets and line items, and writes
 * them as one Request document. The three payment strings from the constructor are added as a
 * final SettlePayWay after the bill's own list. Device identity and the point code come from
 * config when toXml runs. The element layout follows SettleRequest closely, except that BSID comes
 * first and the extra payment is appended.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.CalcUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PreSettleRequest extends BaseRequest {

    /**
     * Source of every order, payment, member and item field, read through its getters and public
     * fields inside toXml.
     */
    private PayBill bill;
    /**
     * These three describe the payment being pre-settled now. They are not merged into the bill's
     * list but written as a separate trailing SettlePayWay.
     */
    private String payWayId;
    private String payWayTypeId;
    private String payMoney;

    public PreSettleRequest(PayBill bill, String payWayId, String payWayTypeId, String payMoney) {
        this.bill = bill;
        this.payWayId = payWayId;
        this.payWayTypeId = payWayTypeId;
        this.payMoney = payMoney;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "PreSettle");
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.attribute("", "DevID", config.getDevId());

            // BSID opens the body here, whereas SettleRequest writes it after the payment list.
            serializer.startTag("", "BSID");
            serializer.text(bill.BSID);
            serializer.endTag("", "BSID");

            serializer.startTag("", "PointCode"); // 台位编码
            serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");

            serializer.startTag("", "OrderCode");
            serializer.text(bill.getOrderCode());
            serializer.endTag("", "OrderCode");

            serializer.startTag("", "SaleTpye");
            serializer.text(bill.getSaleTpye());
            serializer.endTag("", "SaleTpye");

            // RSRemark is always empty and InvoiceMoney always "0", whatever the bill holds.
            serializer.startTag("", "RSRemark");
            serializer.text("");
            serializer.endTag("", "RSRemark");

            serializer.startTag("", "PDAIndex");
            serializer.text(bill.time);
            serializer.endTag("", "PDAIndex");

            serializer.startTag("", "InvoiceMoney");
            serializer.text("0");
            serializer.endTag("", "InvoiceMoney");

            serializer.startTag("", "LastTotal");
            // For both LastTotal and TakeMoney, the bill amount is the first argument to
            // CalcUtils.subtractToString and the online advance payment the second. The returned
            // string is written as it is.
            serializer.text(CalcUtils.subtractToString(bill.getLastTotal(),bill.getOnlineAdvancePayment()));
            serializer.endTag("", "LastTotal");

            serializer.startTag("", "TakeMoney");
            serializer.text(CalcUtils.subtractToString(bill.getTakeMoney(),bill.getOnlineAdvancePayment()));
            serializer.endTag("", "TakeMoney");

            serializer.startTag("", "GiveChange");
            serializer.text(bill.getGiveChange());
            serializer.endTag("", "GiveChange");

            serializer.startTag("", "SettlePayWayList");

            // Writes one SettlePayWay per recorded payment, in list order. An empty list produces
            // nothing here, leaving only the trailing element below. IsDeposit is fixed at "0",
            // while TicketCount and IsCRM are turned into text with String.valueOf.
            for (int i = 0 ; i < bill.getSettlePayWayList().size() ; i++){
                PayBill.SettlePayWay settlePayWay = bill.getSettlePayWayList().get(i);

                serializer.startTag("", "SettlePayWay");
                serializer.attribute("", "PayWayID", settlePayWay.PayWayID);
                serializer.attribute("", "PayWayTypeID", settlePayWay.PayWayTypeID);
                serializer.attribute("", "PayMoney", settlePayWay.TakeMoney);
                serializer.attribute("", "TakeMoney", settlePayWay.PayMoney);
                serializer.attribute("", "IsDeposit", "0");
                serializer.attribute("", "TicketCount", String.valueOf(settlePayWay.TicketCount));
                serializer.attribute("", "NoGiveChan", settlePayWay.NoGiveChan);
                serializer.attribute("", "IsCRM", String.valueOf(settlePayWay.IsCRM));
                serializer.endTag("", "SettlePayWay");
            }

            // 本次待预结的支付方式
            serializer.startTag("", "SettlePayWay");
            // Appended after the loop, so with two recorded payments the list holds three
            // SettlePayWay elements and this one is last. Only PayWayID, PayWayTypeID and PayMoney
            // vary. The other five attributes are the constant "0".
            serializer.attribute("", "PayWayID", payWayId);
            serializer.attribute("", "PayWayTypeID", payWayTypeId);
            serializer.attribute("", "PayMoney", payMoney);
            serializer.attribute("", "TakeMoney", "0");
            serializer.attribute("", "IsDeposit", "0");
            serializer.attribute("", "TicketCount", "0");
            serializer.attribute("", "NoGiveChan", "0");
            serializer.attribute("", "IsCRM", "0");
            serializer.endTag("", "SettlePayWay");

            serializer.endTag("", "SettlePayWayList");

            serializer.startTag("", "BSCODE");
            serializer.text(bill.BSCODE);
            serializer.endTag("", "BSCODE");

            // CRMMember is sent as "1" on every request, whether or not the bill carries card or
            // member data.
            serializer.startTag("", "CRMMember");
            serializer.text("1");
            serializer.endTag("", "CRMMember");
            
            serializer.startTag("", "CardMemberPri");
            serializer.text(bill.getCardMemberPri());
            serializer.endTag("", "CardMemberPri");
            
            serializer.startTag("", "CardNO");
            serializer.text(bill.getCardNO());
            serializer.endTag("", "CardNO");
            
            serializer.startTag("", "CardPwd");
            serializer.text(bill.getCardPwd());
            serializer.endTag("", "CardPwd");
            
            serializer.startTag("", "MemberId");
            serializer.text(bill.getMemberId());
            serializer.endTag("", "MemberId");
            
            serializer.startTag("", "CRMRealMoney");
            serializer.text(bill.getCRMRealMoney());
            serializer.endTag("", "CRMRealMoney");
            
            serializer.startTag("", "CRMScoreMoney");
            serializer.text(bill.getCRMmIntegral());
            serializer.endTag("", "CRMScoreMoney");
            
            serializer.startTag("", "CRMmIntegral");
            // The Float from CalcUtils.multiplyAsFloat for the integral and scale goes through
            // Math.round, which rounds half up to an int. So 12.5 becomes "13", 12.4 becomes "12"
            // and -2.5 becomes "-2". Appending "" makes it text with no decimal point.
            serializer.text(Math.round(CalcUtils.multiplyAsFloat(bill.getCRMmIntegral(),bill.getCRMIntegralScale()).floatValue())+"");
            serializer.endTag("", "CRMmIntegral");
            
            serializer.startTag("", "CRMAllConsumeMoney");
            // CRMAllConsumeMoney uses the bill's last total as returned, without the
            // advance-payment step applied to LastTotal above.
            serializer.text(bill.getLastTotal());
            serializer.endTag("", "CRMAllConsumeMoney");
            
            serializer.startTag("", "CRMPayWayNoScore");
            serializer.text(bill.getCRMPayWayNoScore());
            serializer.endTag("", "CRMPayWayNoScore");
            
            serializer.startTag("", "CRMCardKindID");
            serializer.text(bill.getCRMCardKindID());
            serializer.endTag("", "CRMCardKindID");
            
            serializer.startTag("", "CardType");
            serializer.text(bill.getCardType());
            serializer.endTag("", "CardType");

            serializer.startTag("", "Mobile");
            serializer.text(bill.getMobile());
            serializer.endTag("", "Mobile");

            serializer.startTag("", "MemberName");
            serializer.text(bill.getMemberName());
            serializer.endTag("", "MemberName");

            serializer.startTag("", "CardType");
            serializer.text(bill.getCardType());
            serializer.endTag("", "CardType");

            serializer.startTag("", "CRMTicketMoney");
            serializer.text(bill.getCRMTicketMoney());
            serializer.endTag("", "CRMTicketMoney");

            serializer.startTag("", "CRMSumTicketMoney");
            serializer.text(bill.getCRMSumTicketMoney());
            serializer.endTag("", "CRMSumTicketMoney");

            serializer.startTag("", "CRMVersion");
            serializer.text(bill.getCRMVersion());
            serializer.endTag("", "CRMVersion");
            
            serializer.startTag("", "TicketList");
            // Writes each ticket as one Ticket element with Code and Money attributes. With no
            // tickets, an empty TicketList is still written.
            for (PayBill.Ticket ticket : bill.getTickets()) {
                serializer.startTag("", "Ticket");
                serializer.attribute("", "Code", ticket.Code);
                serializer.attribute("", "Money", ticket.Money);
                serializer.endTag("", "Ticket");
            }
            serializer.endTag("", "TicketList");

            serializer.startTag("", "JsonItemList");
            for (PayBill.Item item : bill.getItems()) {
                // Items whose SMItemFlg equals 2 are left out. Every other item is sent with its
                // LastTotal as ItemDisPrice. With flags 0, 2, 1, only the first and third items
                // appear.
                if (item.SMItemFlg != 2) {
                    serializer.startTag("", "JsonItem");
                    serializer.attribute("", "ItemID", item.ItemID);
                    serializer.attribute("", "ItemDisPrice", item.LastTotal);
                    serializer.attribute("", "Qty", item.Qty);
                    serializer.endTag("", "JsonItem");
                }
            }
            serializer.endTag("", "JsonItemList");

            // CRMRSStr is written only when crm info is non-null. It holds that object turned into
            // JSON by Gson, escaped by the serializer as element text.
            if (bill.getCrmInfo()!=null){
                serializer.startTag("", "CRMRSStr");
                serializer.text(new Gson().toJson(bill.getCrmInfo()));
                serializer.endTag("", "CRMRSStr");
            }

            serializer.endTag("", "Request");

            serializer.endDocument();

            return writer.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
