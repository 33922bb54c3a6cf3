/*
 * Holds one set-meal group: PkgClsID and PkgClsName, the double bounds MaxQty and MinQty, and the
 * int Index. The five-argument constructor is the only constructor, so every instance is built
 * with all values given; the setters can change any of them afterwards.
 */
package cn.com.pelribex.canyin7.bean;

public class SetmealGroup {

    public SetmealGroup(String pkgClsID, String pkgClsName, double maxQty, double minQty, int index){
        PkgClsID = pkgClsID;
        PkgClsName = pkgClsName;
        MaxQty = maxQty;
        MinQty = minQty;
        Index = index;
    }
    private String PkgClsID = "";//组ID
    private String PkgClsName = "";//组名
    private double MaxQty = 0;//最多可选个数
    private double MinQty = 0;//最少可选个数
    private int Index = 0;//该组下挂在第几个商品套餐上

    public String getPkgClsID(){return PkgClsID;}
    public void setPkgClsID(String value){PkgClsID = value;}

    public String getPkgClsName(){return PkgClsName;}
    public void setPkgClsName(String value){PkgClsName = value;}

    public double getMaxQty(){return MaxQty;}
    public void setMaxQty(double value){MaxQty = value;}

    public double getMinQty(){return MinQty;}
    public void setMinQty(double value){MinQty = value;}

    public int getIndex(){return Index;}
    public void setIndex(int value){Index = value;}
}
