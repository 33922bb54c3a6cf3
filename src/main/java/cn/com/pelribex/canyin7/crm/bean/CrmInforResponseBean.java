/*
 * Extends BaseResponseBean with a shop code and three lists: card types, login info entries and
 * shop pay ways. Gson fills each one from the JSON key named in its annotation.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrmInforResponseBean extends BaseResponseBean {

    @SerializedName("shopcode")
    private String shopcode;

    /**
     * Each list stays null when its key is absent from the response, so check for null before
     * iterating; the getters hand out the bean's own list.
     */
    @SerializedName("cardtype")
    private List<CardTypeBean> cardtype;

    @SerializedName("loginInfoList")
    private List<LoginInfoBean> loginInfoList;

    @SerializedName("shopPayWayList")
    private List<PaywayBean> shopPayWayList;

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public List<CardTypeBean> getCardtype() {
        return cardtype;
    }

    public void setCardtype(List<CardTypeBean> cardtype) {
        this.cardtype = cardtype;
    }

    public List<LoginInfoBean> getLoginInfoList() {
        return loginInfoList;
    }

    public void setLoginInfoList(List<LoginInfoBean> loginInfoList) {
        this.loginInfoList = loginInfoList;
    }

    public List<PaywayBean> getShopPayWayList() {
        return shopPayWayList;
    }

    public void setShopPayWayList(List<PaywayBean> shopPayWayList) {
        this.shopPayWayList = shopPayWayList;
    }
}
