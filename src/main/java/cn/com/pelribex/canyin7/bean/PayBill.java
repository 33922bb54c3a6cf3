/*
 * Holds the state of one bill at checkout in mutable fields: the bill's identifiers and totals,
 * money taken and change given, online payment details, the member card and its CRM amounts,
 * discount settings, and three lists for ordered items, vouchers and payment methods. Most amounts
 * and flags are kept as strings, and many money and counter fields start at "0". Callers fill the
 * bill through setters and read it back through getters. The list getters return the live lists,
 * so changes made through them show up here. recycleCRM and clearInfo reset the member part to two
 * different depths, and setCrmInfo(null) triggers the deeper one.
 */
package cn.com.pelribex.canyin7.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.pelribex.canyin7.bean.crm7.ConsumeBean;

import java.util.ArrayList;

public class PayBill {
    /**
     * BSID, BSCODE, OriTotal, Discont and LastTotal are public and also have getter/setter pairs,
     * so a direct field write and a setter call change the same value.
     */
    public String BSID = "";
    public String BSCODE = "";
    public String OriTotal = "";//整个单子所有商品的价格
    public String Discont = "";
    /**
     * LastTotal starts at "0", so it already parses as a number before any total is set. OriTotal
     * and Discont start empty and do not.
     */
    public String LastTotal = "0";//整个单子所有商品的总价
    private String TakeMoney = "";
    private String GiveChange = "";
    private String BarCode = "";
    private String PayMoneyOnline = "";
    private String PayWayIDOnline = "";
    private String CRMMember = "0";
    private String CRMVersion = "0";
    private String CardMemberPri = "0";
    private String CardKindName = "";
    private String MemberName = "";
    private String mobile = "";
    private String MemberId = "";
    private String CardNO = "";
    private String CardPwd = "";
    private String CRMRealMoney = "0";
    private String CRMmIntegral = "0";
    private String CRMIntegralScale = "1";//当前会员积分比例
    private String CRMAllConsumeMoney = "0";
    private String CRMPayWayNoScore = "0";
    private String CRMCardKindID = "";
    private String CardType = "";
    private String CRMSumTicketMoney = "0";
    private String CRMTicketMoney = "0";
    /**
     * fixDisc and maxFixDisc are boxed Floats whose setters accept null, so a getter result can be
     * null, and unboxing it to a float would then throw.
     */
    private Float fixDisc = 0f;  //mis 获取的折扣
    private String discPlanID = "";
    private String discScale = "100";//方案折扣比例
    private Float maxFixDisc = 0f; //mis 获取的折扣上限

    private String pointState = ""; //"不计积分"<<>>"积分"
    private String OrderCode = ""; //美团外卖订单id
    public String time = "";//记录下单时间
    private String saleTpye = "";//扫码多合一业务传参


    private String OnlineAdvancePayment = "0";

    /**
     * This primitive flag starts false. recycleCRM sets it back to false, but clearInfo leaves it
     * as it is.
     */
    private boolean hasReduction;//是否享受过烟酒折扣

    public String getCRMVersion() {
        return CRMVersion;
    }

    public void setCRMVersion(String CRMVersion) {
        this.CRMVersion = CRMVersion;
    }

    public String getPointState() {
        return pointState;
    }

    public void setPointState(String pointState) {
        this.pointState = pointState;
    }


    public String getOnlineAdvancePayment() {
        return OnlineAdvancePayment;
    }

    public void setOnlineAdvancePayment(String onlineAdvancePayment) {
        OnlineAdvancePayment = onlineAdvancePayment;
    }
    public String getMemberId() {
        return MemberId;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }



    public String getCardKindName() {
        return CardKindName;
    }

    public void setCardKindName(String cardKindName) {
        CardKindName = cardKindName;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }
    //当前会员积分比例

    public String getCRMIntegralScale() {
        return CRMIntegralScale;
    }

    public void setCRMIntegralScale(String CRMIntegralScale) {
        this.CRMIntegralScale = CRMIntegralScale;
    }

    public String getCRMTicketMoney() {
        return CRMTicketMoney;
    }

    public void setCRMTicketMoney(String CRMTicketMoney) {
        this.CRMTicketMoney = CRMTicketMoney;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public void setSaleTpye(String saleTpye) {
        this.saleTpye = saleTpye;
    }

    public String getSaleTpye() {
        return this.saleTpye;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Unlike the other string fields, crmsInfos has no initializer, so it stays null until
     * setCrmsInfos is called.
     */
    private String crmsInfos;
    public void setCrmsInfos(String crmsInfos){
        this.crmsInfos = crmsInfos;
    }

    public String getCrmsInfos(){
        return crmsInfos;
    }
    /**
     * crmInfo is null on a new bill. Setting it to null again through setCrmInfo also wipes the
     * member fields.
     */
    private ConsumeBean crmInfo;

    /**
     * Leaves every field at its initializer, so the item, voucher and pay-way lists start empty
     * rather than null.
     */
    public PayBill() {
    }

    public class ItemClass {
    }

    /**
     * A line of the bill that can travel in an Android Parcel. Only twelve of its sixteen fields
     * are written and read: ItemNameOnly, ItemClassID, ItemClassName and ItemClassCode are not
     * carried, so an Item rebuilt from a parcel keeps their initial values.
     */
    public static class Item implements Parcelable {

        public String SCID = "";
        public String ItemID = "";
        public String ItemCode = "";
        public String ItemName = "";
        public String ItemNameOnly = "";
        public String ItemSizeID = "";
        public String ItemSizeName = "";
        public String Qty = "";
        public String Price = "";
        public String LastPrice = "";
        public String TotalDiscount = "";
        public String LastTotal = "";
        public int SMItemFlg = 0;
        public String ItemClassID = "";
        public String ItemClassName = "";
        public String ItemClassCode = "";

        public Item() {
        }

        /**
         * The reads must follow writeToParcel's order exactly, eleven strings and then the int. A
         * field added to one method and not at the same position in the other would shift later
         * values into the wrong fields.
         */
        protected Item(Parcel in) {
            SCID = in.readString();
            ItemID = in.readString();
            ItemCode = in.readString();
            ItemName = in.readString();
            ItemSizeID = in.readString();
            ItemSizeName = in.readString();
            Qty = in.readString();
            Price = in.readString();
            LastPrice = in.readString();
            TotalDiscount = in.readString();
            LastTotal = in.readString();
            SMItemFlg = in.readInt();
        }

        @Override
        public int describeContents() {
            // Returns 0 because only strings and an int are written and no file descriptors are
            // written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(SCID);
            dest.writeString(ItemID);
            dest.writeString(ItemCode);
            dest.writeString(ItemName);
            dest.writeString(ItemSizeID);
            dest.writeString(ItemSizeName);
            dest.writeString(Qty);
            dest.writeString(Price);
            dest.writeString(LastPrice);
            dest.writeString(TotalDiscount);
            dest.writeString(LastTotal);
            dest.writeInt(SMItemFlg);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild Items from a parcel.
         * newArray backs the creation of typed arrays.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    //ticket--券
    public static class Ticket {
        /**
         * Money is text, like the bill's totals. CRMSumTicketMoney is stored separately, and
         * nothing in this class sums it from the ticket list.
         */
        public String Code = "";
        public String Money = "";
    }

    //支付方式
    public static class SettlePayWay {
        public String PayWayID = "";
        public String PayWayName = "";//现金、刷卡
        public String PayWayTypeID = "";
        public String TakeMoney = "";//实际收款
        public String PayMoney = "";//支付款
        /**
         * IsDeposit and NoGiveChan are flags kept as strings starting at "0", unlike the int
         * IsCRM, so compare them as text.
         */
        public String IsDeposit = "0";//耗款
        public int TicketCount = 0;//券数量
        public String NoGiveChan = "0";//不找零
        public int IsCRM = 0;//是否是会员卡：0否1是
        /**
         * isOnline is a boxed Boolean that defaults to false. If it is later assigned null,
         * unboxing it would throw.
         */
        public Boolean isOnline = false;
        public String MeiTuanNo = "";

    }


    /**
     * Each of these three methods clears its list in place, so a caller still holding the
     * reference from the matching getter sees the list empty too.
     */
    public void recyleItemList(){
        Items.clear();
    }
    public void recyleTicketList(){
        Tickets.clear();
    }
    public void recylePayWayList(){
        SettlePayWayList.clear();
    }
    /**
     * Empties the ticket list first, then returns each member field it touches to its declared
     * initial value, so those fields match a freshly built bill. CardPwd, mobile, CRMVersion,
     * CardMemberPri, CRMIntegralScale, CRMPayWayNoScore, CRMTicketMoney, crmInfo, crmsInfos and
     * the discount fields are left untouched.
     */
    public void recycleCRM(){
        recyleTicketList();
        CRMCardKindID = "";
        CRMMember = "0";
        CRMRealMoney = "0";
        CRMmIntegral = "0";
        CRMAllConsumeMoney = "0";
        CRMSumTicketMoney = "0";
        CardNO = "";
        CardKindName="";
        MemberName="";
        MemberId="";
        CardType="";
        hasReduction=false;

    }

    //清除券和会员消费金额
    public void clearInfo(){
        recyleTicketList();
        CRMRealMoney = "0";
        CRMmIntegral = "0";
        CRMAllConsumeMoney = "0";
        CRMSumTicketMoney = "0";
    }

    public ConsumeBean getCrmInfo() {
        return crmInfo;
    }

    /**
     * The field is assigned first and then checked. A null value runs recycleCRM, which also
     * empties the ticket list. A non-null value changes nothing else on the bill.
     */
    public void setCrmInfo(ConsumeBean crmInfo) {
        this.crmInfo = crmInfo;
        if(this.crmInfo==null){
            recycleCRM();
        }
    }

    public void setHasReduction(boolean hasReduction){

        this.hasReduction=hasReduction;
    }

    public boolean isHasReduction(){
        return hasReduction;

    }



    /**
     * setItems and setSettlePayWayList replace these references without copying, so the bill and
     * the caller share the same list object afterwards.
     */
    private ArrayList<Item> Items = new ArrayList<>();
    private ArrayList<SettlePayWay> SettlePayWayList = new ArrayList<SettlePayWay>();

    public ArrayList<Item> getItems() {
        return Items;
    }

    public void setItems(ArrayList<Item> items) {
        Items = items;
    }

    public ArrayList<SettlePayWay> getSettlePayWayList() {
        return SettlePayWayList;
    }

    public void setSettlePayWayList(ArrayList<SettlePayWay> settlePayWayList) {
        SettlePayWayList = settlePayWayList;
    }

    public String getBSID() {
        return BSID;
    }

    public void setBSID(String BSID) {
        this.BSID = BSID;
    }

    public String getBSCODE() {
        return BSCODE;
    }

    public void setBSCODE(String BSCODE) {
        this.BSCODE = BSCODE;
    }

    public String getOriTotal() {
        return OriTotal;
    }

    public void setOriTotal(String oriTotal) {
        OriTotal = oriTotal;
    }

    public String getDiscont() {
        return Discont;
    }

    public void setDiscont(String discont) {
        Discont = discont;
    }

    public String getLastTotal() {
        return LastTotal;
    }

    public void setLastTotal(String lastTotal) {
        LastTotal = lastTotal;
    }

    public String getTakeMoney() {
        return TakeMoney;
    }

    public void setTakeMoney(String takeMoney) {
        TakeMoney = takeMoney;
    }

    public String getGiveChange() {
        return GiveChange;
    }

    public void setGiveChange(String giveChange) {
        GiveChange = giveChange;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public String getPayWayIDOnline() {
        return PayWayIDOnline;
    }

    public void setPayWayIDOnline(String payWayIDOnline) {
        PayWayIDOnline = payWayIDOnline;
    }

    public String getPayMoneyOnline() {
        return PayMoneyOnline;
    }

    public void setPayMoneyOnline(String payMoneyOnline) {
        PayMoneyOnline = payMoneyOnline;
    }

    public String getCRMMember() {
        return CRMMember;
    }

    public void setCRMMember(String CRMMember) {
        this.CRMMember = CRMMember;
    }

    public String getCardMemberPri() {
        return CardMemberPri;
    }

    public void setCardMemberPri(String cardMemberPri) {
        CardMemberPri = cardMemberPri;
    }

    public String getCardNO() {
        return CardNO;
    }

    public void setCardNO(String cardNO) {
        CardNO = cardNO;
    }

    public String getCardPwd() {
        return CardPwd;
    }

    public void setCardPwd(String cardPwd) {
        CardPwd = cardPwd;
    }

    public String getCRMRealMoney() {
        return CRMRealMoney;
    }

    public void setCRMRealMoney(String CRMRealMoney) {
        this.CRMRealMoney = CRMRealMoney;
    }

    public String getCRMmIntegral() {
        return CRMmIntegral;
    }

    public void setCRMmIntegral(String CRMmIntegral) {
        this.CRMmIntegral = CRMmIntegral;
    }

    public String getCRMAllConsumeMoney() {
        return CRMAllConsumeMoney;
    }

    public void setCRMAllConsumeMoney(String CRMAllConsumeMoney) {
        this.CRMAllConsumeMoney = CRMAllConsumeMoney;
    }

    public String getCRMPayWayNoScore() {
        return CRMPayWayNoScore;
    }

    public void setCRMPayWayNoScore(String CRMPayWayNoScore) {
        this.CRMPayWayNoScore = CRMPayWayNoScore;
    }

    public String getCRMCardKindID() {
        return CRMCardKindID;
    }

    public void setCRMCardKindID(String CRMCardKindID) {
        this.CRMCardKindID = CRMCardKindID;
    }

    public String getCRMSumTicketMoney() {
        return CRMSumTicketMoney;
    }

    public void setCRMSumTicketMoney(String CRMSumTicketMoney) {
        this.CRMSumTicketMoney = CRMSumTicketMoney;
    }

    /**
     * This field is declared after the methods that use it, but Java runs field initializers
     * before any constructor body, so a new bill already has an empty ticket list.
     */
    private ArrayList<Ticket> Tickets = new ArrayList<>();

    public ArrayList<Ticket> getTickets() {
        return Tickets;
    }

    public void setTickets(ArrayList<Ticket> Tickets) {
        this.Tickets = Tickets;
    }

    public String getDiscScale() {
        return discScale;
    }

    public void setDiscScale(String discScale) {
        this.discScale = discScale;
    }

    public String getDiscPlanID() {
        return discPlanID;
    }

    public void setDiscPlanID(String discPlanID) {
        this.discPlanID = discPlanID;
    }


    public Float getFixDisc() {
        return fixDisc;
    }

    public void setFixDisc(Float fixDisc) {
        this.fixDisc = fixDisc;
    }

    public Float getMaxFixDisc() {
        return maxFixDisc;
    }

    public void setMaxFixDisc(Float maxfixDisc) {
        this.maxFixDisc = maxfixDisc;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }


}
