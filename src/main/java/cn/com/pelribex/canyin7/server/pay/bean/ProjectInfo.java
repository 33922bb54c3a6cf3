/*
 * Carries a discount plan's name, id and availability flag, and lets Android pass it between
 * components as a Parcelable, rebuilt through CREATOR.
 */
package cn.com.pelribex.canyin7.server.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectInfo implements Parcelable {

    String name;
    String id;
    boolean available;

    public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
        @Override
        public ProjectInfo createFromParcel(Parcel source) {
            return new ProjectInfo(source);
        }

        @Override
        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };

    /**
     * The constructor does not set the id, so it stays null until setId is called.
     */
    public ProjectInfo(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        // The flag travels as a byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(available ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one order without
     * the other scrambles the fields.
     */
    protected ProjectInfo(Parcel in) {
        name = in.readString();
        id = in.readString();
        available = in.readByte() != 0;
    }

}
