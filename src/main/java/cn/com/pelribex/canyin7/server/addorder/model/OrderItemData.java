/*
 * Plain mutable record for one orderable item, the type that the order model's findOrder hands
 * back: code, name, price, a type number, count, weight, chosen size, and sale-limit and sell-out
 * state. Each of the eleven fields has a getter and setter that store and return the value
 * unchanged, with no checks and no defaults beyond Java's zero and null.
 */
package cn.com.pelribex.canyin7.server.addorder.model;

public class OrderItemData {
	
	private String code;
	private String name;
	/**
	 * Price is a double, while weight and current sale quantity are floats, so the values carry
	 * different precision.
	 */
	private double price;
	private int type;
	private int count;
	private float weight;
	private String sizeId;
	private String sizeName;
	/**
	 * Both flags are plain ints, and nothing here limits them to 0 or 1.
	 */
	private int saleLimitFlag;
	private float currentSaleQty;
	private int selloutFlag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public String getSizeId() {
		return sizeId;
	}

	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public int getSaleLimitFlag() {
		return saleLimitFlag;
	}

	public void setSaleLimitFlag(int saleLimitFlag) {
		this.saleLimitFlag = saleLimitFlag;
	}

	public float getCurrentSaleQty() {
		return currentSaleQty;
	}

	public void setCurrentSaleQty(float currentSaleQty) {
		this.currentSaleQty = currentSaleQty;
	}

	public int getSelloutFlag() {
		return selloutFlag;
	}

	public void setSelloutFlag(int selloutFlag) {
		this.selloutFlag = selloutFlag;
	}
}
