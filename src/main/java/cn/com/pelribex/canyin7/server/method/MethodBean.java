/*
 * Plain string-valued holder for a method or serve option: id, name, price and item id, with
 * simple getters and setters. id and name start null, while price and itemId have defaults when
 * they are never set.
 */
package cn.com.pelribex.canyin7.server.method;

public class MethodBean {
    private String id;
    private String name;
    private String price = "0";
    private String itemId = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "MethodBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", itemId='" + itemId + '\'' +
                '}';
    }
}
