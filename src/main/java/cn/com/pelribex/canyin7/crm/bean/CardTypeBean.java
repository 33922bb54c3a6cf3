/*
 * Pairs a card kind id with its kind name, both read by Gson from the keys cardKindId and
 * kindName; CrmInforResponseBean carries a list of these.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class CardTypeBean {

    @SerializedName("cardKindId")
    private String cardKindId;

    @SerializedName("kindName")
    private String kindName;

    public String getCardKindId() {
        return cardKindId;
    }

    public void setCardKindId(String cardKindId) {
        this.cardKindId = cardKindId;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }
}
