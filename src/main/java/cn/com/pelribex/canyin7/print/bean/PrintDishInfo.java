/*
 * Carries one dish line for printing, with all six values as strings, and implements Parcelable so
 * a dish can be passed between Android components. The parcel constructor and writeToParcel must
 * keep the same field order.
 */
package cn.com.pelribex.canyin7.print.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印单据中的一个品项
 */
public class PrintDishInfo implements Parcelable {

    private String name;
    private String qty;
    private String price;
    private String total;
    private String vipPrice;
    private String rerarks;

    public PrintDishInfo() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them. A new field must go at
     * the same position in both, or every later value shifts into the wrong field.
     */
    protected PrintDishInfo(Parcel in) {
        name = in.readString();
        qty = in.readString();
        price = in.readString();
        total = in.readString();
        vipPrice = in.readString();
        rerarks = in.readString();
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild instances, and newArray
     * to allocate typed arrays when an array or list of dishes is unparcelled.
     */
    public static final Creator<PrintDishInfo> CREATOR = new Creator<PrintDishInfo>() {
        @Override
        public PrintDishInfo createFromParcel(Parcel in) {
            return new PrintDishInfo(in);
        }

        @Override
        public PrintDishInfo[] newArray(int size) {
            return new PrintDishInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getRerarks() {
        return rerarks;
    }

    public void setRerarks(String rerarks) {
        this.rerarks = rerarks;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(qty);
        dest.writeString(price);
        dest.writeString(total);
        dest.writeString(vipPrice);
        dest.writeString(rerarks);
    }
}
