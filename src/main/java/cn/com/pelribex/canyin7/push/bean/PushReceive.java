/*
 * Holds one received push message as plain fields: a nested MessageBean with a code, a list of
 * file names and a list of payment entries, plus a message id and a destination address id. The
 * classes here only store values through accessors and format them in toString; nothing checks or
 * fills the fields.
 */
package cn.com.pelribex.canyin7.push.bean;

import java.util.List;

public class PushReceive {

    /**
     * message : {"code":"1","files":["116.wav"],"payways":[{"name":"支付宝交易","payMoney":"￥88.00"}]}
     */

    private MessageBean message;
    private String messageId;
    private String destAddrId;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDestAddrId() {
        return destAddrId;
    }

    public void setDestAddrId(String destAddrId) {
        this.destAddrId = destAddrId;
    }

    @Override
    public String toString() {
        // The nested message is formatted by MessageBean.toString, and a null message prints as
        // "null".
        return "PushReceive{" +
                "message=" + message +
                ", messageId='" + messageId + '\'' +
                ", destAddrId='" + destAddrId + '\'' +
                '}';
    }

    /**
     * Nested payload; the setters keep the list references they are given, and the getters return
     * those same lists.
     */
    public static class MessageBean {
        /**
         * code : 1
         * files : ["116.wav"]
         * payways : [{"name":"支付宝交易","payMoney":"￥88.00"}]
         */

        private String code;
        private List<String> files;
        private List<PaywaysBean> payways;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public List<String> getFiles() {
            return files;
        }

        public void setFiles(List<String> files) {
            this.files = files;
        }

        public List<PaywaysBean> getPayways() {
            return payways;
        }

        public void setPayways(List<PaywaysBean> payways) {
            this.payways = payways;
        }

        @Override
        public String toString() {
            // PaywaysBean defines no toString, so each payways entry prints as its class name and
            // hash code inside this text.
            return "MessageBean{" +
                    "code='" + code + '\'' +
                    ", files=" + files +
                    ", payways=" + payways +
                    '}';
        }

        /**
         * One payment entry; payMoney is kept as display text (the sample puts a currency sign
         * before the amount) and is never parsed as a number here.
         */
        public static class PaywaysBean {
            /**
             * name : 支付宝交易
             * payMoney : ￥88.00
             */

            private String name;
            private String payMoney;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPayMoney() {
                return payMoney;
            }

            public void setPayMoney(String payMoney) {
                this.payMoney = payMoney;
            }


        }
    }
}
