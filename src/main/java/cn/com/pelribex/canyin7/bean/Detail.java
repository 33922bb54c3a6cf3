/*
 * Gson maps one titled group of lines here, from the JSON keys "detailTitle" and "items"; Page
 * holds a list of these groups and each DetailItem is one line.
 */
package cn.com.pelribex.canyin7.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Detail {
	@Expose
	@SerializedName("items")
	private List<DetailItem> mItems;
	@Expose
	@SerializedName("detailTitle")
	private String mTitle;

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public List<DetailItem> getmItems() {
		return mItems;
	}

	public void setmItems(List<DetailItem> mItems) {
		this.mItems = mItems;
	}

	@Override
	public String toString() {
		// Each list entry prints through DetailItem.toString.
		return "Detail{mTitle='" + mTitle + "', mItems=" + mItems + "}";
	}
}
