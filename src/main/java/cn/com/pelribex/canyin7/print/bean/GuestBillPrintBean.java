/*
 * Guest bill slip: a base slip whose only addition is its fixed head title.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 客用单实体
 */
public class GuestBillPrintBean extends BasePrintBean {

	public GuestBillPrintBean() {
		this.head = "客用单";
	}
}
