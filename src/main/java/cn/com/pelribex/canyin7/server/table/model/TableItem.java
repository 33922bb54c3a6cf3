/*
 * Holds one dining table as listed in the picker: its code, area, seat count, name, status flag,
 * rate and sort value. The status flag is what the presenter filters by and what
 * SelectTableActivity checks to allow or refuse a pick.
 */
package cn.com.pelribex.canyin7.server.table.model;

/**
 * Title: 餐台对象实体类
 * <p>
 * Description:
 * </p>
 */
public class TableItem {

    // 餐台代码
    private String code;

    // 所属区域代码
    private String areaId;

    // 座位数
    private int capacity = 0;

    // 餐台名称
    private String name;

    // 餐台状态
    private int state;

    private double rate;

    private int sort;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The presenter's filter buttons use flag values 1 to 6. SelectTableActivity refuses 5 when
     * choosing, 3 or 4 when changing, and 1 or 4 when transferring.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
