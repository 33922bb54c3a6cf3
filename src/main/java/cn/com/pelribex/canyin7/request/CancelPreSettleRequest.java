/*
 * Builds a CancelPreSettle XML request from a PayBill. toXml reads the bill's BSID, order code,
 * sale type, time and money fields, together with the session's device and table codes, and writes
 * them as child elements of Request in a fixed order.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.CalcUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CancelPreSettleRequest extends BaseRequest {
	
	private PayBill payBill;

	public CancelPreSettleRequest(PayBill payBill){
		// The bill is only kept here; its fields are read when toXml runs, not at construction.
		this.payBill = payBill;
	}
	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "CancelPreSettle");
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.startTag("", "BSID");
			xmlSerializer.text(payBill.BSID);
			xmlSerializer.endTag("", "BSID");
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(config.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "OrderCode");
			xmlSerializer.text(payBill.getOrderCode());
			xmlSerializer.endTag("", "OrderCode");
			xmlSerializer.startTag("", "SaleTpye");
			xmlSerializer.text(payBill.getSaleTpye());
			xmlSerializer.endTag("", "SaleTpye");
			xmlSerializer.startTag("", "RSRemark");
			// RSRemark is always sent empty, whatever the bill holds.
			xmlSerializer.text("");
			xmlSerializer.endTag("", "RSRemark");   // 预结备注 rsRemark
			xmlSerializer.startTag("", "PDAIndex");
			xmlSerializer.text(payBill.time);
			xmlSerializer.endTag("", "PDAIndex");					// 账单号 auth_id
			xmlSerializer.startTag("", "InvoiceMoney");
			// InvoiceMoney is fixed at 0 regardless of the bill.
			xmlSerializer.text("0");
			xmlSerializer.endTag("", "InvoiceMoney"); 				// 发票金额 fInvoiceMoney
			xmlSerializer.startTag("", "LastTotal");
			// LastTotal and TakeMoney both pass the online advance payment as the second argument
			// of CalcUtils.subtractToString, while GiveChange below is sent as the bill returns
			// it.
			xmlSerializer.text(CalcUtils.subtractToString(payBill.getLastTotal(), payBill.getOnlineAdvancePayment()));
			xmlSerializer.endTag("", "LastTotal");					//最后实收金额 mLastTotal
			xmlSerializer.startTag("", "TakeMoney");
			xmlSerializer.text(CalcUtils.subtractToString(payBill.getTakeMoney(), payBill.getOnlineAdvancePayment()));
			xmlSerializer.endTag("", "TakeMoney");					//实收现金金额mTakeMoney
			xmlSerializer.startTag("", "GiveChange");
			xmlSerializer.text(payBill.getGiveChange());
			xmlSerializer.endTag("", "GiveChange");					//找零现金金额mGiveChange
			xmlSerializer.endTag("", "Request");

			xmlSerializer.endDocument();
			String xmlString = stringWriter.toString();
			return xmlString;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
