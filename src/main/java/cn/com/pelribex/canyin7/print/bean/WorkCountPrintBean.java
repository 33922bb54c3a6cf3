/*
 * Holds the figures of a CRM shift-end slip as ready-made strings, next to the label text printed
 * before each figure. Every value field starts as an empty string, so an unset figure prints blank
 * rather than failing. The recharge item list stays null until setChargeList is called. The
 * constructor fixes the inherited head title, and callers fill the bean through its setters before
 * it is printed.
 */
package cn.com.pelribex.canyin7.print.bean;

import java.util.List;

/**生成结班单打印对象*/
public class WorkCountPrintBean extends CrmBasePrintBean{
	/**
	 * Times are stored as text exactly as given; nothing here parses or formats them.
	 */
	private String beginTime = "";   
	private String printTime = "";   
	private String mcName = "";//门店名称
	private String terminalNo = "";//终端号
	private String saleCount = "";//售卡总数
	private String chargeMoney = "";//充入金额总数 
	private String realChargeMoney = "";//充入实收总数
	private String saveConsume = "";//储值实收
	private String scoreConsume = "";//积分实收
	private String couponConsume = "";//券实收
	
	/**
	 * Left null by default, unlike the string fields, so a reader has to check it before
	 * iterating.
	 */
	private List<ChargeItemBean> chargeList;//充值信息条目
	
	/**
	 * Being a non-static inner class, an item can only be made through an existing bean, as in
	 * bean.new ChargeItemBean().
	 */
	public class ChargeItemBean{
		private String name = "";
		private String money = "";
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
	}
	
	/**
	 * Label texts are public and non-final, so a caller may change what is printed before a value
	 * without touching the values.
	 */
	public String start_begin ="开始时间:";
	public String start_end ="打印时间:";
	public String title_mcname ="门店名称:";
	public String start_terminal ="终端号:";	
	public String start_sale_count ="售卡总数:";	
	public String start_realcharge_count ="实收金额合计:";		
	public String start_charge_count ="充入金额合计:";	
	/**
	 * Unlike the other labels it has no trailing colon and no value field of its own.
	 */
	public String start_consume_count ="消费收款情况";	
	
	public String start_consume_save ="储值实收金额:";	
	public String start_consume_score ="积分实收金额:";	
	public String start_consume_coupon ="券实收金额:";	

	
	/**
	 * head comes from CrmBasePrintBean and is set to the same title for every new bean.
	 */
	public WorkCountPrintBean(){
		head="CRM结班单";
	}
	
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getPrintTime() {
		return printTime;
	}
	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}
	public String getMcName() {
		return mcName;
	}
	public void setMcName(String mcName) {
		this.mcName = mcName;
	}
	public String getTerminalNo() {
		return terminalNo;
	}
	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
	public String getSaleCount() {
		return saleCount;
	}
	public void setSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}
	public String getChargeMoney() {
		return chargeMoney;
	}
	public void setChargeMoney(String chargeMoney) {
		this.chargeMoney = chargeMoney;
	}
	public String getRealChargeMoney() {
		return realChargeMoney;
	}
	public void setRealChargeMoney(String realChargeMoney) {
		this.realChargeMoney = realChargeMoney;
	}
	public String getSaveConsume() {
		return saveConsume;
	}
	public void setSaveConsume(String saveConsume) {
		this.saveConsume = saveConsume;
	}
	public String getScoreConsume() {
		return scoreConsume;
	}
	public void setScoreConsume(String scoreConsume) {
		this.scoreConsume = scoreConsume;
	}
	public String getCouponConsume() {
		return couponConsume;
	}
	public void setCouponConsume(String couponConsume) {
		this.couponConsume = couponConsume;
	}
	public List<ChargeItemBean> getChargeList() {
		return chargeList;
	}
	public void setChargeList(List<ChargeItemBean> chargeList) {
		this.chargeList = chargeList;
	}
	
}
