/*
 * Holds payment bill data as extra text fields on top of the base slip, plus a list of payment-way
 * entries and a list of preferential lines. It declares no constructor, so head stays null until
 * setHead is called, and every String field starts null. Both lists start empty; their setters
 * replace the list object, so a caller still holding the old list no longer changes this bean.
 */
package cn.com.pelribex.canyin7.print.bean;

import java.util.ArrayList;

public class MinPayBillPrintBean extends BasePrintBean {

	/**
	 * Codes, counts, times and money values are all kept as text; no parsing or formatting happens
	 * in this class.
	 */
	String tscode;
	String bscode;
	String peoQty;
	String time;
	String type;
	String orderCode;
	String remark;
	String serverName;
	String printTime;
	ArrayList<PayWayPrintInfo> payWayInfos = new ArrayList<PayWayPrintInfo>();
	String allMoney;
	String discont;
	/**
	 * AR, AA and GiveChange keep capitalised names; their setters take aR, aA and giveChange and
	 * assign without this, which works because the parameter names differ from the fields in case.
	 */
	String AR;
	String AA;
	String GiveChange;

	/**
	 * getPreferential returns this live list, so lines appended by a caller land directly in the
	 * bean.
	 */
	ArrayList<String> Preferential = new ArrayList<>();

	public String getTscode() {
		return tscode;
	}

	public String getBscode() {
		return bscode;
	}

	public void setBscode(String bscode) {
		this.bscode = bscode;
	}

	public void setTscode(String tscode) {
		this.tscode = tscode;
	}

	public String getPeoQty() {
		return peoQty;
	}

	public void setPeoQty(String peoQty) {
		this.peoQty = peoQty;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public ArrayList<PayWayPrintInfo> getPayWayInfos() {
		return payWayInfos;
	}

	public void setPayWayInfos(ArrayList<PayWayPrintInfo> payWayInfos) {
		this.payWayInfos = payWayInfos;
	}

	public String getAllMoney() {
		return allMoney;
	}

	public void setAllMoney(String allMoney) {
		this.allMoney = allMoney;
	}

	public String getDiscont() {
		return discont;
	}

	public void setDiscont(String discont) {
		this.discont = discont;
	}

	public String getAR() {
		return AR;
	}

	public void setAR(String aR) {
		AR = aR;
	}

	public String getAA() {
		return AA;
	}

	public void setAA(String aA) {
		AA = aA;
	}

	public String getGiveChange() {
		return GiveChange;
	}

	public void setGiveChange(String giveChange) {
		GiveChange = giveChange;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrintTime() {
		return printTime;
	}

	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

	public ArrayList<String> getPreferential() {
		return Preferential;
	}

	public void setPreferential(ArrayList<String> preferential) {
		this.Preferential = preferential;
	}
}
