/*
 * Base data for a printed slip: a head string, top lines, dish items and bottom lines, which the
 * Android Parcelable machinery can flatten and rebuild. writeToParcel writes the four fields in a
 * fixed order and the Parcel constructor reads them back in that same order. A subclass such as
 * CrmInfoPrintBean appends its own fields after these.
 */
package cn.com.pelribex.canyin7.print.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 打印单据的父类
 */
public class BasePrintBean implements Parcelable {

    protected String head;
    /**
     * The three lists start empty and are package-visible so subclasses in this package can fill
     * them directly; setters replace the list object itself.
     */
    ArrayList<String> topInfo = new ArrayList<String>();
    ArrayList<PrintDishInfo> items = new ArrayList<PrintDishInfo>();
    ArrayList<String> bottomInfo = new ArrayList<String>();

    public BasePrintBean() {
    }

    protected BasePrintBean(Parcel in) {
        head = in.readString();
        topInfo = in.createStringArrayList();
        // readList fills an existing list, so one is created first; the PrintDishInfo class loader
        // lets the elements be rebuilt.
        items = new ArrayList<>();
        in.readList(items, PrintDishInfo.class.getClassLoader());
        bottomInfo = in.createStringArrayList();
    }

    public static final Creator<BasePrintBean> CREATOR = new Creator<BasePrintBean>() {
        @Override
        public BasePrintBean createFromParcel(Parcel in) {
            return new BasePrintBean(in);
        }

        @Override
        public BasePrintBean[] newArray(int size) {
            return new BasePrintBean[size];
        }
    };

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public ArrayList<String> getTopInfo() {
        return topInfo;
    }

    public void setTopInfo(ArrayList<String> topInfo) {
        this.topInfo = topInfo;
    }

    public ArrayList<PrintDishInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<PrintDishInfo> items) {
        this.items = items;
    }

    public ArrayList<String> getBottomInfo() {
        return bottomInfo;
    }

    public void setBottomInfo(ArrayList<String> bottomInfo) {
        this.bottomInfo = bottomInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: head, topInfo, items, bottomInfo; a null
        // string list is written as a null marker and reads back as null.
        dest.writeString(head);
        dest.writeStringList(topInfo);
        dest.writeList(items);
        dest.writeStringList(bottomInfo);
    }
}
