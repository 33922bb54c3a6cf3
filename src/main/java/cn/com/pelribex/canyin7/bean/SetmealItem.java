/*
 * Carries the same eleven fields as Setmeal plus four for one entry's place and state in a set
 * meal: Index, SelectedQty, and SetmealGroupID and SetmealGroupMaxQty taken from its group. It
 * neither extends Setmeal nor holds a SetmealGroup. The shared values are copied in as plain
 * fields, so a later change to a group or a Setmeal object is not seen by items already built.
 * There is only a fifteen-argument constructor, so every item is created with all its values
 * given.
 */
package cn.com.pelribex.canyin7.bean;

public class SetmealItem {

    /**
     * Arguments follow the field order, with the four extra values last. defQty and addPrice are
     * adjacent doubles, and the trailing double, String and double mix makes a silent swap easy,
     * so pass them by matching names.
     */
    public SetmealItem(String name, String itemID, String itemCode, int required, double defQty, double addPrice, int addPriceByQty, double maxLimitedQty, String itemSizeID, int mutiSizeFlg, String sizeName, int index, double selectedQty, String setmealGroupID, double setmealGroupMaxQty){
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
        Index = index;
        SelectedQty = selectedQty;
        SetmealGroupID = setmealGroupID;
        SetmealGroupMaxQty = setmealGroupMaxQty;
    }
    private String Name = "";
    private String ItemID = "",ItemCode = "";
    private int Required = 0;
    private double DefQty = 0,AddPrice = 0;
    private int AddPriceByQty = 0;
    private double MaxLimitedQty = 0;
    private String ItemSizeID = "";
    private int MutiSizeFlg = 0;
    private String SizeName = "";
    private int Index = 0;
    /**
     * SelectedQty is set directly from its argument and is not derived from DefQty, so the two can
     * differ from the start.
     */
    private double SelectedQty = 0;
    private String SetmealGroupID = "";
    /**
     * This is a copy of the group's maximum taken at construction. Changing the group's MaxQty
     * later does not update it.
     */
    private double SetmealGroupMaxQty = 0;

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
    public int getIndex(){
        return Index;
    }
    public void setIndex(int index){
        Index = index;
    }
    public double getSelectedQty(){
        return SelectedQty;
    }
    public void setSelectedQty(double value){
        SelectedQty = value;
    }
    public String getSetmealGroupID(){
        return SetmealGroupID;
    }
    public void setSetmealGroupID(String value){
        SetmealGroupID = value;
    }
    public double getSetmealGroupMaxQty(){
        return SetmealGroupMaxQty;
    }
    public void setSetmealGroupMaxQty(double value){
        SetmealGroupMaxQty = value;
    }
}
