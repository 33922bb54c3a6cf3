/*
 * Holds one settled bill read from the server reply, with every field a string except the integer
 * status; toString prints all fields on one line, labelling settleTime as time and payWays as
 * paywayNameList.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import java.util.List;

class BillBean {
    public String settleTime;
    public int status;
    public String orderCode;
    public String total;
    public String bsId;
    public String tsCode;
    public List<PayWayBean> payWays;

    @Override
    public String toString() {
        return "BillBean{" +
                "time='" + settleTime + '\'' +
                ", status=" + status +
                ", orderCode='" + orderCode + '\'' +
                ", total=" + total +
                ", bsId=" + bsId +
                ", tsCode='" + tsCode + '\'' +
                ", paywayNameList=" + payWays +
                '}';
    }
}
