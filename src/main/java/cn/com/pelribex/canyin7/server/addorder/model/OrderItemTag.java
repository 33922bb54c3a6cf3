/*
 * Order item tag whose name, code and checked mark are public and mutable; only the name also has
 * a getter.
 */
package cn.com.pelribex.canyin7.server.addorder.model;

public class OrderItemTag {

	public String name;
	public String code;
	public boolean checked;//画勾 
	
	public OrderItemTag(boolean checked, String code, String name) {
		super();
		this.checked = checked;
		this.code = code;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
