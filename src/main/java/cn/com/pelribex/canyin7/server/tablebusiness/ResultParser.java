/*
 * Builds a DiningAuditBean from a server response element. The Result attribute is parsed as an
 * integer and CMD is copied, then each known child element's text fills one bean field. Children
 * of SettlePayWayList named SettlePayWay become PaymentTypeBean entries built from their PayWayID,
 * PayWayName and PayMoney attributes. Child nodes with other names, including whitespace text
 * nodes, fall through the switch without effect.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 餐单服务器返回结果解析
 * 
 */
public class ResultParser {
	/**
	 * 组装出DiningAuditBean
	 */
	public final static DiningAuditBean parseResponse(Element response) {
		DiningAuditBean bean = new DiningAuditBean();
		// A Result attribute that is not a decimal integer makes parseInt throw, so the whole
		// parse fails.
		bean.setResult(Integer.parseInt(response.getAttribute("Result")));
		bean.setCmd(response.getAttribute("CMD"));
		if (response.hasChildNodes()) {
			NodeList nodes = response.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				switch (node.getNodeName()) {
				case "Msg":
					// Each field takes its value from the element's first child node, which is the
					// text directly inside the tag.
					bean.setMsg(node.getFirstChild().getNodeValue());
					break;
				case "POS":
					bean.setPosNo(node.getFirstChild().getNodeValue());
					break;
				case "EmpName":
					bean.setWaitressName(node.getFirstChild().getNodeValue());
					break;
				case "OpenTime":
					bean.setOpenTime(node.getFirstChild().getNodeValue());
					break;
				case "SumPay":
					bean.setTotalAmount(node.getFirstChild().getNodeValue());
					break;
				// A new payment list is built for each SettlePayWayList element, so if there are
				// several, the last one replaces the earlier ones on the bean.
				case "SettlePayWayList":
					NodeList payments = node.getChildNodes();
					List<PaymentTypeBean> paymentTypes = new ArrayList<>();
					for (int j = 0; j < payments.getLength(); j++) {
						Node paymentNode = payments.item(j);
						if (paymentNode.getNodeName().equals("SettlePayWay")) {
							PaymentTypeBean paymentType = new PaymentTypeBean();
							paymentType.setId(paymentNode.getAttributes().getNamedItem("PayWayID").getNodeValue());
							paymentType.setName(paymentNode.getAttributes().getNamedItem("PayWayName").getNodeValue());
							paymentType.setAmount(paymentNode.getAttributes().getNamedItem("PayMoney").getNodeValue());
							paymentTypes.add(paymentType);
						}
					}
					bean.setPayments(paymentTypes);
					break;
				}

			}
		}
		return bean;
	}
}
