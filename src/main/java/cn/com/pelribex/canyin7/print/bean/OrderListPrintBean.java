/*
 * Order list slip: a base slip with one added table name; no constructor sets head, so it stays
 * null until set.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 订单清单实体
 */
public class OrderListPrintBean extends BasePrintBean {

	String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
