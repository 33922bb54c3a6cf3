/*
 * One printable line, read by Gson from the keys "item" for its text and "isbold" for bold; when
 * "isbold" is absent the boolean keeps its default false.
 */
package cn.com.pelribex.canyin7.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailItem {
	@Expose
	@SerializedName("isbold")
	private boolean mIsBold;
	@Expose
	@SerializedName("item")
	private String mItem;

	public boolean isBold() {
		return mIsBold;
	}

	public void setBold(boolean mIsBold) {
		this.mIsBold = mIsBold;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String mItem) {
		this.mItem = mItem;
	}

	@Override
	public String toString() {
		return "DetailItem{mIsBold=" + mIsBold + ", mItem='" + mItem + "'}";
	}
}
