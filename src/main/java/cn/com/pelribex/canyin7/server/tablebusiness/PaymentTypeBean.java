/*
 * Plain holder for one payment type: its id, display name and amount, all strings.
 * AuditPaymentAdapter picks the row icon by exact id match and shows the amount text as stored,
 * without parsing or formatting.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

public class PaymentTypeBean {

    private String id;
    private String name;
    private String amount;

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        this.id = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String mAmount) {
        this.amount = mAmount;
    }

    @Override
    public String toString() {
        return "PaymentTypeBean{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mAmount='" + amount + '\'' +
                '}';
    }
}
