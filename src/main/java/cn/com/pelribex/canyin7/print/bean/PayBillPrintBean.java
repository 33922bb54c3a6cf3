/*
 * Checkout bill data: sets the inherited head to its title and adds totals, phone, print time and
 * change as text, plus a list of disContInfo lines and a list of payment-way entries. Both lists
 * start empty while the String fields start null.
 */
package cn.com.pelribex.canyin7.print.bean;

import java.util.ArrayList;

/**
 * 结账单实体对象
 */
public class PayBillPrintBean extends BasePrintBean {

	String allMoney;
	String discont;
	String phone;
	String printTime;
	String AR;
	String AA;
    /**
     * getDisContInfo and getPayWayInfos hand out these live lists, so callers can append entries
     * directly; the setters replace the lists themselves.
     */
    ArrayList<String> disContInfo = new ArrayList<String>();
    ArrayList<PayWayPrintInfo> payWayInfos = new ArrayList<PayWayPrintInfo>();
	String GiveChange;

	public PayBillPrintBean() {
		this.head = "结账单";
	}

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

	public String getPrintTime() {
		return printTime;
	}

	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

    public ArrayList<String> getDisContInfo() {
        return disContInfo;
    }

    public void setDisContInfo(ArrayList<String> disContInfo) {
        this.disContInfo = disContInfo;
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
		// The parameter aR differs from the field AR only in case, so the assignment needs no
		// this.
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
}
