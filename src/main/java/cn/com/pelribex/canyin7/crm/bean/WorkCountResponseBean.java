/*
 * Wraps a work-count reply: the base response fields plus a WorkCountBean that Gson parses from
 * the JSON key data.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class WorkCountResponseBean extends BaseResponseBean {

    @SerializedName("data")
    private WorkCountBean data;

    public WorkCountBean getData() {
        return data;
    }

    public void setData(WorkCountBean data) {
        this.data = data;
    }
}
