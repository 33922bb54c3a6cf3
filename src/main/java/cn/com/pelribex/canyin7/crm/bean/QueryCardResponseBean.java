/*
 * Extends BaseResponseBean with the CardDetailBean records Gson reads from cardInfoList; the list
 * is null, not empty, when that key is missing.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryCardResponseBean extends BaseResponseBean {

    @SerializedName("cardInfoList")
    private List<CardDetailBean> cardInfoList;

    public List<CardDetailBean> getCardInfoList() {
        return cardInfoList;
    }

    public void setCardInfoList(List<CardDetailBean> cardInfoList) {
        this.cardInfoList = cardInfoList;
    }
}
