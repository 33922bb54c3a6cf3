/*
 * Holds one set-meal entry as plain fields with getters and setters and no logic. The fields are
 * Name, ItemID and ItemCode; the ints Required, AddPriceByQty and MutiSizeFlg; the doubles DefQty,
 * AddPrice and MaxLimitedQty; and ItemSizeID and SizeName. The empty constructor leaves numbers at
 * zero and strings empty, while the full one sets all eleven fields at once.
 */
package cn.com.pelribex.canyin7.bean;

public class Setmeal {

    public Setmeal(){
    }
    /**
     * Each argument goes to the field of the same name. defQty and addPrice are adjacent doubles,
     * and itemCode sits beside other strings, so a swapped pair still compiles; match the
     * arguments by name against the parameter list.
     */
    public Setmeal(String name, String itemID, String itemCode, int required, double defQty, double addPrice, int addPriceByQty, double maxLimitedQty, String itemSizeID, int mutiSizeFlg, String sizeName){
        Name = name;
        ItemID = itemID;
        ItemCode = itemCode;
        Required = required;
        DefQty = defQty;
        AddPrice = addPrice;
        AddPriceByQty = addPriceByQty;
        MaxLimitedQty = maxLimitedQty;
        ItemSizeID = itemSizeID;
        MutiSizeFlg = mutiSizeFlg;
        SizeName = sizeName;
    }
    /**
     * These initializers are declared below the constructors, but Java runs them before any
     * constructor body, so the full constructor's assignments are the values that remain.
     */
    private String Name = "";
    private String ItemID = "",ItemCode = "";
    private int Required = 0;
    /**
     * Quantities and prices are doubles, so fractional values such as 0.5 are accepted, and sums
     * built from them can carry floating-point rounding.
     */
    private double DefQty = 0,AddPrice = 0;
    private int AddPriceByQty = 0;
    private double MaxLimitedQty = 0;
    private String ItemSizeID = "";
    private int MutiSizeFlg = 0;
    private String SizeName = "";
    public String getName(){
        return Name;
    }
    public void setName(String value){
        Name = value;
    }
    public String getItemID(){
        return ItemID;
    }
    public void setItemID(String value){
        ItemID = value;
    }
    public String getItemCode(){
        return ItemCode;
    }
    public void setItemCode(String value){
        ItemCode = value;
    }
    public int getRequired(){
        return Required;
    }
    public void setRequired(int value){
        Required = value;
    }
    public double getDefQty(){
        return DefQty;
    }
    public void setDefQty(double value){
        DefQty = value;
    }
    public double getAddPrice(){
        return AddPrice;
    }
    public void setAddPrice(double value){
        AddPrice = value;
    }
    public int getAddPriceByQty(){
        return AddPriceByQty;
    }
    public void setAddPriceByQty(int value){
        AddPriceByQty = value;
    }
    public double getMaxLimitedQty(){
        return MaxLimitedQty;
    }
    public void setMaxLimitedQty(double value){
        MaxLimitedQty = value;
    }
    public String getItemSizeID(){
        return ItemSizeID;
    }
    public void setItemSizeID(String value){
        ItemSizeID = value;
    }
    public int getMutiSizeFlg(){
        return MutiSizeFlg;
    }
    public void setMutiSizeFlg(int value){
        MutiSizeFlg = value;
    }
    public String getSizeName(){
        return SizeName;
    }
    public void setSizeName(String value){
        SizeName = value;
    }
}
