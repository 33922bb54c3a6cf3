/*
 * Gson model for the JSON transaction record that a UMS component returns in transData. Each field
 * is bound to its wire key through @SerializedName, so keys such as APPNAME, TVR or isReprint
 * differ from the Java field names. A key missing from the JSON leaves a String field null and a
 * float field 0. @Expose only matters to a Gson built to require it; UmsQmhPayment uses a plain
 * new Gson(), which maps every field either way. getResDesc is the only accessor, and toString
 * prints every field under its wire key, one per line.
 */
package cn.com.pelribex.canyin7.pay.ums;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UmsQmhResult {
    @SerializedName("date")
    @Expose
    private String date;// 交易日期
    /**
     * UmsQmhPayment compares this text with its success string, so the exact wording here decides
     * whether a payment counts as successful.
     */
    @SerializedName("resDesc")
    @Expose
    private String resDesc;// 应答描述
    @SerializedName("traceNo")
    @Expose
    private String traceNo;// 交易流水号
    /**
     * This APPNAME key comes from the transData JSON; UmsQmhPayment checks a separate lower-case
     * appName entry in the filtered result map.
     */
    @SerializedName("APPNAME")
    @Expose
    private String appName;// 组件名称
    @SerializedName("cardNo")
    @Expose
    private String cardNo;// 卡号
    @SerializedName("transEngName")
    @Expose
    private String transEngName;// 交易英文名称
    /**
     * The amount fields are floats in units as sent, with no conversion to cents, and they default
     * to 0 when absent.
     */
    @SerializedName("merchantCutAmt")
    @Expose
    private float merchantCutAmount;// 商家折让
    @SerializedName("expDate")
    @Expose
    private String expDate;// 卡有效期
    /**
     * Like the other upper-case keys without a description, this is kept verbatim as the string
     * sent and nothing here interprets it.
     */
    @SerializedName("TVR")
    @Expose
    private String tvr;
    @SerializedName("model")
    @Expose
    private String model;// 机型
    @SerializedName("baseAmt")
    @Expose
    private float baseAmount;// 原始账单金额
    @SerializedName("AID")
    @Expose
    private String aid;
    @SerializedName("memInfo")
    @Expose
    private String memInfo;// 会员信息
    @SerializedName("terminalNo")
    @Expose
    private String terminalNo;// 终端号
    @SerializedName("authNo")
    @Expose
    private String authNo;// 授权码
    @SerializedName("transChnName")
    @Expose
    private String transChnName;// 交易中文名称
    @SerializedName("TSI")
    @Expose
    private String tsi;
    @SerializedName("version")
    @Expose
    private String version;// 组件版本号
    @SerializedName("IAD")
    @Expose
    private String iad;
    /**
     * The signature is held as the string received; nothing in this class decodes it.
     */
    @SerializedName("eSignJpeg")
    @Expose
    private String eSignJpeg;// 电子签名
    @SerializedName("cardOrg")
    @Expose
    private String cardOrg;// 发卡机构号
    @SerializedName("serviceNo")
    @Expose
    private String serviceNo;// 服务商ID
    @SerializedName("APPLAB")
    @Expose
    private String applab;
    @SerializedName("CVM")
    @Expose
    private String cvm;// 持卡人验证方法
    @SerializedName("merchantNo")
    @Expose
    private String merchantNo;// 商户号
    @SerializedName("refNo")
    @Expose
    private String refNo;// 交易系统流水号
    @SerializedName("exchangeAmt")
    @Expose
    private float exchangeAmount;// 兑换抵扣金额
    @SerializedName("discountAmt")
    @Expose
    private float discountAmount;// 扫码折扣金额
    @SerializedName("qrcode")
    @Expose
    private String qrCode;// 二维码串码
    @SerializedName("costAmt")
    @Expose
    private float costAmount;// 原始交易金额
    @SerializedName("cardAcquirerCode")
    @Expose
    private String cardAcquirerCode;// 收单机构号
    @SerializedName("cardInputType")
    @Expose
    private String cardInputType;// 卡输入方式
    @SerializedName("amt")
    @Expose
    private float amount;// 交易金额
    @SerializedName("UnprNo")
    @Expose
    private String unprNo;// 随机数
    @SerializedName("AIP")
    @Expose
    private String aip;
    @SerializedName("vendor")
    @Expose
    private String vendor;// 组件ID
    @SerializedName("cardIssuerCode")
    @Expose
    private String cardIssuerCode;// 发卡机构号
    @SerializedName("actualAmt")
    @Expose
    private float actualAmount;// 实际支付金额
    @SerializedName("ARQC")
    @Expose
    private String arqc;
    @SerializedName("CSN")
    @Expose
    private String csn;
    /**
     * This is a String, not a boolean, so whatever text the component sends is stored unchanged.
     */
    @SerializedName("isReprint")
    @Expose
    private String reprint;// 是否重打印
    @SerializedName("operNo")
    @Expose
    private String operNo;// 操作员
    @SerializedName("ATC")
    @Expose
    private String atc;
    /**
     * UmsQmhPayment decides success on resDesc, not on this code.
     */
    @SerializedName("resCode")
    @Expose
    private String resCode;// 应答码
    @SerializedName("time")
    @Expose
    private String time;// 交易时间
    @SerializedName("TermCap")
    @Expose
    private String termCap;

    /**
     * This is the only accessor, and the payment flow reads only this field.
     */
    public String getResDesc() {
        return resDesc;
    }

    /**
     * Labels use the wire keys rather than the Java names, so the output lines up with the raw
     * transData JSON.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UmsQmhResult:\n");
        sb.append("date=" + date + "\n");
        sb.append("resDesc=" + resDesc + "\n");
        sb.append("traceNo=" + traceNo + "\n");
        sb.append("APPNAME=" + appName + "\n");
        sb.append("cardNo=" + cardNo + "\n");
        sb.append("transEngName=" + transEngName + "\n");
        sb.append("merchantCutAmt=" + merchantCutAmount + "\n");
        sb.append("expDate=" + expDate + "\n");
        sb.append("TVR=" + tvr + "\n");
        sb.append("model=" + model + "\n");
        sb.append("baseAmt=" + baseAmount + "\n");
        sb.append("AID=" + aid + "\n");
        sb.append("memInfo=" + memInfo + "\n");
        sb.append("terminalNo=" + terminalNo + "\n");
        sb.append("authNo=" + authNo + "\n");
        sb.append("transChnName=" + transChnName + "\n");
        sb.append("TSI=" + tsi + "\n");
        sb.append("version=" + version + "\n");
        sb.append("IAD=" + iad + "\n");
        sb.append("eSignJpeg=" + eSignJpeg + "\n");
        sb.append("cardOrg=" + cardOrg + "\n");
        sb.append("serviceNo=" + serviceNo + "\n");
        sb.append("APPLAB=" + applab + "\n");
        sb.append("CVM=" + cvm + "\n");
        sb.append("merchantNo=" + merchantNo + "\n");
        sb.append("refNo=" + refNo + "\n");
        sb.append("exchangeAmt=" + exchangeAmount + "\n");
        sb.append("discountAmt=" + discountAmount + "\n");
        sb.append("qrcode=" + qrCode + "\n");
        sb.append("costAmt=" + costAmount + "\n");
        sb.append("cardAcquirerCode=" + cardAcquirerCode + "\n");
        sb.append("cardInputType=" + cardInputType + "\n");
        sb.append("amt=" + amount + "\n");
        sb.append("UnprNo=" + unprNo + "\n");
        sb.append("AIP=" + aip + "\n");
        sb.append("vendor=" + vendor + "\n");
        sb.append("cardIssuerCode=" + cardIssuerCode + "\n");
        sb.append("actualAmt=" + actualAmount + "\n");
        sb.append("ARQC=" + arqc + "\n");
        sb.append("CSN=" + csn + "\n");
        sb.append("isReprint=" + reprint + "\n");
        sb.append("operNo=" + operNo + "\n");
        sb.append("ATC=" + atc + "\n");
        sb.append("resCode=" + resCode + "\n");
        sb.append("time=" + time + "\n");
        sb.append("TermCap=" + termCap + "\n");
        return sb.toString();
    }

}
