/*
 * Holds one line of an order list with its name, price, quantities, request text, ids, size and
 * two flags, stored as given with a getter and setter per field. The twelve-argument constructor
 * fills every field; the deprecated one leaves sizeID null.
 */
package cn.com.pelribex.canyin7.bean;

public class Mob_My_OrderList_ItemList {
	private String Name;
	private String Price;
	private String Qty;
	private String SQty;
	private String Request;
	private String SOLDID;
	private String ItemID;
	private String ItemCode;
	/**
	 * No range is checked; any int is kept as is.
	 */
	private int SetMealFlg;
	/**
	 * Kept as a primitive while the constructors and setter take Boolean, so passing null throws
	 * NullPointerException on unboxing, and a new object starts false.
	 */
	private boolean IsOpen;
	private String SizeName;
	/**
	 * Only the twelve-argument constructor and setSizeID set this.
	 */
	private String sizeID;

	/**
	 * Leaves the strings null, SetMealFlg 0 and IsOpen false until setters run.
	 */
	public Mob_My_OrderList_ItemList() {}

	/**
	 * Same as the twelve-argument constructor except that sizeID stays null.
	 */
	@Deprecated
	public Mob_My_OrderList_ItemList(String name, String price, String qty, String sQty, String request, String soldId,
			String itemId, String itemCode, int setMealFlg, Boolean isOpen, String sizeName) {
		Name = name;
		Price = price;
		Qty = qty;
		SQty = sQty;
		Request = request;
		SOLDID = soldId;
		ItemID = itemId;
		ItemCode = itemCode;
		SetMealFlg = setMealFlg;
		IsOpen = isOpen;
		SizeName = sizeName;
	}

	public Mob_My_OrderList_ItemList(String name, String price, String qty, String sQty, String request, String soldId,
			String itemId, String itemCode, int setMealFlg, Boolean isOpen, String sizeName, String sizeID) {
		Name = name;
		Price = price;
		Qty = qty;
		SQty = sQty;
		Request = request;
		SOLDID = soldId;
		ItemID = itemId;
		ItemCode = itemCode;
		SetMealFlg = setMealFlg;
		IsOpen = isOpen;
		SizeName = sizeName;
		this.sizeID = sizeID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getQty() {
		return Qty;
	}

	public void setQty(String qty) {
		Qty = qty;
	}

	public String getSQty() {
		return SQty;
	}

	public void setSQty(String sQty) {
		SQty = sQty;
	}

	public String getRequest() {
		return Request;
	}

	public void setRequest(String request) {
		Request = request;
	}

	public String getSOLDID() {
		return SOLDID;
	}

	public void setSOLDID(String soldId) {
		SOLDID = soldId;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemId) {
		ItemID = itemId;
	}

	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		ItemCode = itemCode;
	}

	public int getSetMealFlg() {
		return SetMealFlg;
	}

	public void setSetMealFlg(int setMealFlg) {
		SetMealFlg = setMealFlg;
	}

	/**
	 * Boxes the stored primitive, so the result is never null.
	 */
	public Boolean getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(Boolean isOpen) {
		IsOpen = isOpen;
	}

	public String getSizeName() {
		return SizeName;
	}

	public void setSizeName(String sizeName) {
		SizeName = sizeName;
	}

	public String getSizeID() {
		return sizeID;
	}

	public void setSizeID(String sizeID) {
		this.sizeID = sizeID;
	}
}
