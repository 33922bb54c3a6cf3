/*
 * Plain mutable record of one dish and its ordered quantity. status carries the set-meal, limit or
 * sold-out code, and qty is a double so fractional amounts fit.
 */
package cn.com.pelribex.canyin7.server.addorder.model;

/**
 * 菜品（ItemView 一行）及其已点数量
 */
public class OrderItem {

	public String id;
	public String code;
	public String name;
	public String price;
	public String unitName;
	public String keyword;
	public String digitKey;
	public int setMealFlag;
	public int setMealPriceType;
	public int selloutFlag;
	public float currentSaleQty;
	public int multiSizeFlag;
	// 4 套餐, 5 限量, 7 沽清
	public int status;
	public double qty;
}
