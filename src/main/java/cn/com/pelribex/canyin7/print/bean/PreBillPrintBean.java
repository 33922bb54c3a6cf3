/*
 * Pre-settlement slip: a base slip whose only addition is its fixed head title.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 预结单
 */
public class PreBillPrintBean extends BasePrintBean {

	public PreBillPrintBean() {
		this.head = "预结单";
	}

}
