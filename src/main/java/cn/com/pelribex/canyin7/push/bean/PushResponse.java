/*
 * Holds a message type and a DataBean of code, source address ID and message ID. The outer fields
 * are set one at a time, while DataBean is fixed by its constructor; neither class has getters.
 */
package cn.com.pelribex.canyin7.push.bean;

/**
 * ACK sent back for a received push: {"messageType":"BaseNewWSACK","data":{...}}.
 */
public class PushResponse {

    private String messageType;
    private DataBean data;

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String code;
        private String srcAddrId;
        private String messageId;

        public DataBean(String code, String srcAddrId, String messageId) {
            this.code = code;
            this.srcAddrId = srcAddrId;
            this.messageId = messageId;
        }
    }
}
