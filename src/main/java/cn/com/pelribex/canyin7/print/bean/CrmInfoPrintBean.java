/*
 * Card and member details for a CRM consumption receipt, carried between Android components as a
 * Parcelable on top of the base slip fields. writeToParcel first lets BasePrintBean write head and
 * the three lists, then appends eleven strings. The Parcel constructor calls super to read the
 * base part, then reads the same eleven strings in the same order. Its own CREATOR makes
 * unparcelling produce this class rather than a plain BasePrintBean.
 */
package cn.com.pelribex.canyin7.print.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CRM消费凭证实体
 */
public class CrmInfoPrintBean extends BasePrintBean implements Parcelable {

    /**
     * All eleven strings are package-visible and start null; writeString and readString carry null
     * through unchanged, so an unset field arrives as null on the other side.
     */
    String cardNo;
    String cardName;
    String vipName;
    String usedStoreValue;
    String usedIntegralValue;
    String usedCouponValue;
    String takeIntegralValue;
    String produceIntegral;

    String cardStoreValue;
    String cardIntegralValue;
    String cardCouponValue;

    public CrmInfoPrintBean() {

        // Sets the inherited head to its title; the CRM values stay null until their setters are
        // called.
        this.head = "消费凭证";
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getUsedStoreValue() {
        return usedStoreValue;
    }

    public void setUsedStoreValue(String usedStoreValue) {
        this.usedStoreValue = usedStoreValue;
    }

    public String getUsedIntegralValue() {
        return usedIntegralValue;
    }

    public void setUsedIntegralValue(String usedIntegralValue) {
        this.usedIntegralValue = usedIntegralValue;
    }

    public String getUsedCouponValue() {
        return usedCouponValue;
    }

    public void setUsedCouponValue(String usedCouponValue) {
        this.usedCouponValue = usedCouponValue;
    }

    public String getTakeIntegralValue() {
        return takeIntegralValue;
    }

    public void setTakeIntegralValue(String takeIntegralValue) {
        this.takeIntegralValue = takeIntegralValue;
    }

    public String getProduceIntegral() {
        return produceIntegral;
    }

    public void setProduceIntegral(String produceIntegral) {
        this.produceIntegral = produceIntegral;
    }

    public String getCardStoreValue() {
        return cardStoreValue;
    }

    public void setCardStoreValue(String cardStoreValue) {
        this.cardStoreValue = cardStoreValue;
    }

    public String getCardIntegralValue() {
        return cardIntegralValue;
    }

    public void setCardIntegralValue(String cardIntegralValue) {
        this.cardIntegralValue = cardIntegralValue;
    }

    public String getCardCouponValue() {
        return cardCouponValue;
    }

    public void setCardCouponValue(String cardCouponValue) {
        this.cardCouponValue = cardCouponValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must go first, because the Parcel constructor reads them through
        // super(in) before any field of this class.
        super.writeToParcel(dest, flags);
        // Adding a field means one writeString here and one readString at the same position in the
        // constructor; a mismatch shifts every later value, e.g. dropping the cardName write would
        // put vipName into cardName on the receiving side.
        dest.writeString(cardNo);
        dest.writeString(cardName);
        dest.writeString(vipName);
        dest.writeString(usedStoreValue);
        dest.writeString(usedIntegralValue);
        dest.writeString(usedCouponValue);
        dest.writeString(takeIntegralValue);
        dest.writeString(produceIntegral);
        dest.writeString(cardStoreValue);
        dest.writeString(cardIntegralValue);
        dest.writeString(cardCouponValue);
    }
    protected CrmInfoPrintBean(Parcel in) {
        super(in);
        cardNo = in.readString();
        cardName = in.readString();
        vipName = in.readString();
        usedStoreValue = in.readString();
        usedIntegralValue = in.readString();
        usedCouponValue = in.readString();
        takeIntegralValue = in.readString();
        produceIntegral = in.readString();
        cardStoreValue = in.readString();
        cardIntegralValue = in.readString();
        cardCouponValue = in.readString();
    }

    /**
     * Declared here so that unparcelling runs the Parcel constructor above and rebuilds all eleven
     * strings, not only the base slip fields.
     */
    public static final Creator<CrmInfoPrintBean> CREATOR = new Creator<CrmInfoPrintBean>() {
        @Override
        public CrmInfoPrintBean createFromParcel(Parcel in) {
            return new CrmInfoPrintBean(in);
        }

        @Override
        public CrmInfoPrintBean[] newArray(int size) {
            // Only allocates an array of nulls of the requested size.
            return new CrmInfoPrintBean[size];
        }
    };
}
