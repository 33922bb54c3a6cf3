/*
 * Top of the Gson-mapped print layout: a title, a print count and the list of Detail groups, each
 * holding DetailItem lines.
 */
package cn.com.pelribex.canyin7.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page {
	@Expose
	@SerializedName("details")
	private List<Detail> mDetails;
	/**
	 * Has no setter, so only deserialization fills it; a missing key leaves 0, and toString leaves
	 * it out.
	 */
	@Expose
	@SerializedName("printCount")
	private int mPrintCount;
	@Expose
	@SerializedName("title")
	private String mTitle;

	public String getTitle() {
		return mTitle;
	}

	public List<Detail> getDetails() {
		return mDetails;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setDetails(List<Detail> mDetails) {
		this.mDetails = mDetails;
	}

	@Override
	public String toString() {
		return "Page{mTitle='" + mTitle + "', mDetails=" + mDetails + "}";
	}

	public int getPrintCount() {
		return mPrintCount;
	}
}
