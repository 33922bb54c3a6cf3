package cn.com.pelribex.canyin7.server.addorder.model;

/**
 * Plain mutable holder returned by findOrder; fields stay zero or null until a setter runs.
 */
public class OrderItemData {
	
	private String code;
	private String name;
	private double price;
	private int type;
	private int count;
	private float weight;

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
	
}
