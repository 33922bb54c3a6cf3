/*
 * Holds the eleven fields of one bill or trade record as plain strings, each with a getter and
 * setter that store and return the value with no checks or conversion.
 */
package cn.com.pelribex.canyin7.bean;

public class HeziBillInfo {
	/**
	 * Fields are package-private, so other classes in this package can read or write them without
	 * going through the setters.
	 */
	String cardNo;
	String errorCode;
	String orderStatus;
	String outTradeNo;
	String settlementDate;
	String terminalNo;
	/**
	 * The fee is text, so any arithmetic needs the caller to parse it; no number format is
	 * enforced here.
	 */
	String totalFee;
	String tradeNo;
	String tradeStatus;
	/**
	 * Times and dates are likewise kept exactly as given, with no parsing or format check.
	 */
	String tradeTime;
	String tranType;

	public String getTradeNo() {
		return tradeNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getSettlementDate() {
		return settlementDate;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getTranType() {
		return tranType;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public void setSettlementDate(String settlementDate) {
		this.settlementDate = settlementDate;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
