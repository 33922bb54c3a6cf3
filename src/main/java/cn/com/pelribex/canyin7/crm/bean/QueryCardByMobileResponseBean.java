/*
 * Extends BaseResponseBean with a list of CardBean records that Gson reads from the cardsimInfo
 * key; the list is null rather than empty when that key is absent.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryCardByMobileResponseBean extends BaseResponseBean {

    @SerializedName("cardsimInfo")
    private List<CardBean> cardsimInfo;

    public List<CardBean> getCardsimInfo() {
        return cardsimInfo;
    }

    public void setCardsimInfo(List<CardBean> cardsimInfo) {
        this.cardsimInfo = cardsimInfo;
    }
}
