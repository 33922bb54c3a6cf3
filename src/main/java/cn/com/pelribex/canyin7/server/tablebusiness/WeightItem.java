/*
 * Mutable model for one weight-confirmation row, with every value held as a string.
 * WeightConfirmAdapter shows name, num and unit, and reads and writes selected.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

public class WeightItem {

    /**
     * "1" means checked and any other value unchecked; null makes WeightConfirmAdapter throw.
     */
    String selected;

    String code;

    String name;

    String num;

    String unit;

    String id;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
