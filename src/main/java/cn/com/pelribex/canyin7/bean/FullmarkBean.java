/*
 * Holds one whole-bill remark as a code and a display name, both plain strings read and written
 * through accessors.
 */
package cn.com.pelribex.canyin7.bean;

/**
 * 整单备注（TCB_FullBillRemark 一行）
 */
public class FullmarkBean {

	private String code;
	private String name;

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
}
