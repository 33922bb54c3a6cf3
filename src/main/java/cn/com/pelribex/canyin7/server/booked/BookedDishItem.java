/*
 * Three public display strings for one booked dish; nothing is parsed or formatted here.
 */
package cn.com.pelribex.canyin7.server.booked;

/**
 * 预点单菜品一行（只读）：名称、"价格/单位"、数量
 */
public class BookedDishItem {
    public String name;
    public String price;
    public String qty;

    public BookedDishItem(String name, String price, String qty) {
        this.name = name;
        this.price = price;
        this.qty = qty;
    }
}
