/*
 * Holds one selectable entry of a present list: ids, item code, name, size, an int flag, a count
 * kept as text and a selection state, each with a getter and setter.
 */
package cn.com.pelribex.canyin7.bean;

public class Mob_Present_List {
	/**
	 * Starts false with the no-arg constructor, but the full constructor and setSelect store any
	 * Boolean, null included, so unboxing the result of getSelect can then throw
	 * NullPointerException.
	 */
	private Boolean Select = false;
	private String SCID;
	private String ItemCode;
	private String Name;
	private String SizeID;
	private String SizeName;
	private int SMItemFlg;
	/**
	 * Count is text; no number check is made.
	 */
	private String Count;

	public Mob_Present_List() {}

	public Mob_Present_List(String scid, String itemCode, String name, String sizeId, String sizeName, int smItemFlg,
			String count, Boolean select) {
		SCID = scid;
		ItemCode = itemCode;
		Name = name;
		SizeID = sizeId;
		SizeName = sizeName;
		SMItemFlg = smItemFlg;
		Count = count;
		Select = select;
	}

	public String getSCID() {
		return SCID;
	}

	public void setSCID(String scid) {
		SCID = scid;
	}

	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		ItemCode = itemCode;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSizeID() {
		return SizeID;
	}

	public void setSizeID(String sizeId) {
		SizeID = sizeId;
	}

	public String getSizeName() {
		return SizeName;
	}

	public void setSizeName(String sizeName) {
		SizeName = sizeName;
	}

	public int getSMItemFlg() {
		return SMItemFlg;
	}

	public void setSMItemFlg(int smItemFlg) {
		SMItemFlg = smItemFlg;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public Boolean getSelect() {
		return Select;
	}

	public void setSelect(Boolean select) {
		Select = select;
	}
}
