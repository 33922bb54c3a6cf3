/*
 * Carries one order line from a settled bill reply as strings; fillDetails never sets
 * discountFlag, so it keeps 0, and toString labels it discflg under the name OrderedItemBean.
 */
package cn.com.pelribex.canyin7.server.settledorders;

class OrderItemBean {
    public String name;
    public String itemSizeName;
    public String count;
    public String total;
    public String price;
    public int discountFlag;

    @Override
    public String toString() {
        return "OrderedItemBean{" +
                "name='" + name + '\'' +
                ", itemSizeName='" + itemSizeName + '\'' +
                ", count=" + count +
                ", total=" + total +
                ", price=" + price +
                ", discflg=" + discountFlag +
                '}';
    }
}
