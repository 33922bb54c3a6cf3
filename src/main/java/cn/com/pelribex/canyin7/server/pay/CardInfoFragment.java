/*
 * Shows one membership card's stored balance, points and tickets, all read from an XML argument,
 * and in input mode lets the user split the bill across stored value, points and selected tickets.
 * onAttach keeps the host as a BillListener. onCreateView binds the views, reads the arguments
 * (which parses the XML and fills the views) and only then attaches the text watchers. After that,
 * every edit or ticket tap runs updateNeedPay, which recomputes the remaining amount from the
 * shared payable, couponTotal and field values. submitPayment runs validateInput and, if it
 * passes, hands the amounts, change and ticket list to the host.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.callback.Checkable;
import cn.com.pelribex.canyin7.server.pay.adapter.CouponAdapter;
import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;
import cn.com.pelribex.canyin7.server.pay.listener.BillListener;
import cn.com.pelribex.canyin7.server.pay.listener.ItemClickListener;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 会员卡信息界面
 *
 */
public class CardInfoFragment extends BaseFragment implements Checkable {
    /**
     * Set from the host in onAttach; the cast throws ClassCastException if the host does not
     * implement BillListener.
     */
    private BillListener payCallback;
    private Context hostContext;

    //会员卡信息
    private String xml;
    private String cardNo;             //会员卡卡号
    private Float storedBalance;       //储值余额
    /**
     * Prefilled into the stored-value field by setupViews when non-zero.
     */
    private Float initialStored;       //初始储值扣款金额
    private Float integralBalance;     //积分余额
    private int integralInput;         //积分扣款
    /**
     * Kept as text because it is passed on unchanged to the host; parseCardXml falls back to "1"
     * when the XML has no ScoreMoneyScale element.
     */
    private String scoreMoneyScale;    //积分换算为金额的比例
    private Integer maxTicketCount;    //最大可用券张数

    //券信息
    private ArrayList<PaymentRecord> tickets = new ArrayList<>();   //记录所有券的信息

    private boolean showInput;        //是否显示尚需支付金额、提交按钮并允许选择券
    private Float needPay;           //尚需支付金额
    /**
     * The full bill, set to needPay plus alreadyPaid in readArguments; setNeedPay later overwrites
     * it with the new amount alone.
     */
    private Float payable = 0f;      //应付
    private Float alreadyPaid = 0f;  //已付

    private TextView cardNoText;
    private TextView storedValueText;
    private TextView storedValueLabel;
    private LinearLayout integralLayout;
    private TextView integralLabel;
    private TextView integralBalanceText;
    private TextView couponInfoText;
    private RecyclerView couponList;
    private TextView needPayText;
    private LinearLayout needPayLayout;
    private EditText storedInputEdit;
    private EditText balanceInputEdit;
    private CouponAdapter couponAdapter;
    private Button commitButton;

    private int usedCouponCount;  //已选择的券张数
    /**
     * Kept equal to the sum of amounts of tickets with status "1" by parseCardXml, selectTicket
     * and deselectTicket.
     */
    private Float couponTotal = 0f;    //所有已选择券的面值总和

    /**
     * Read only when showInput is true, and then iterated directly, so it must be non-null in that
     * mode.
     */
    ArrayList<String> codes;      //已选择的券码（通过参数传入）


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        payCallback = (BillListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_info, container, false);
        bindViews(v);
        // Runs after bindViews because parsing hides integralLayout and setupViews fills the bound
        // views, and before bindListeners so the initial setText calls do not trigger
        // updateNeedPay.
        readArguments();
        bindListeners();
        return v;
    }

    private void bindListeners() {
        storedInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputValue = s.toString();
                // Keeps at most two decimals: for "12.345" the point is at 2 and three digits
                // follow, so delete(5, 6) drops the "5". A leading point (index 0) is not checked.
                int index = inputValue.indexOf(".");
                if (index > 0) {
                    int length = inputValue.length() - 1 - index;
                    if (length > 2) {
                        // Only one character is removed, but editing the Editable here calls
                        // afterTextChanged again, so a pasted "1.2345" is trimmed one digit per
                        // pass until two decimals remain.
                        s.delete(index + 3, index + 4);
                    }
                }
                // Passes false so the stored field is not rewritten from inside its own watcher.
                updateNeedPay(false);
            }
        });

        balanceInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes true, which rewrites the stored field to cover what is still owed; that
                // setText in turn fires the stored watcher, which refreshes the display with
                // false.
                updateNeedPay(true);
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });
    }

    /**
     * Returns false and calls nothing when validateInput fails; on success it reports through
     * payCallback and returns true.
     */
    public boolean submitPayment() {
        boolean result;
        if (validateInput()) {
            Float storedInput = parseMoney(storedInputEdit.getText().toString());
            // Records the stored amount now in the field.
            BaseSettlementActivity.payBill.setCRMRealMoney(storedInput + "");
            // The points field is parsed as a whole number here, while updateNeedPay reads it as
            // money.
            int balanceInput = parseCount(balanceInputEdit.getText().toString());
            Float total = CalcUtils.addAsFloat(storedInput, balanceInput);
            total = CalcUtils.addAsFloat(total, couponTotal);
            // Change is any excess over payable, clamped at 0. Validation only lets an excess
            // through when tickets alone cover the bill and both fields are zero, for example
            // tickets 60 against payable 50, which gives change 10.
            Float change = CalcUtils.subtractAsFloat(total, payable);
            change = change < 0 ? 0f : change;
            payCallback.onBillReady(storedInput, balanceInput, scoreMoneyScale, change, tickets);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Checks run in order and the first failure wins. Two empty fields pass at once. Then each
     * field is checked against its own balance, then the fields' sum against payable, and finally
     * the combination with the ticket total.
     */
    public boolean validateInput() {
        boolean result;

        String storedValue = storedInputEdit.getText().toString();
        String stringBalance = balanceInputEdit.getText().toString();

        if (TextUtils.isEmpty(storedValue) && TextUtils.isEmpty(stringBalance)) {
            result = true;
        } else if (!TextUtils.isEmpty(storedValue) && (parseMoney(storedValue) > storedBalance)) {
            storedInputEdit.setError("输入金额错误");
            result = false;
        } else if (!TextUtils.isEmpty(stringBalance) && (Float.valueOf(stringBalance) > integralBalance)) {
            balanceInputEdit.setError("输入金额错误");
            result = false;
        } else {
            // A lone point in the stored field counts as 0 for the sums below.
            if (TextUtils.isEmpty(storedValue) || ".".equals(storedValue)) {
                storedValue = "0.0";
            }
            if (TextUtils.isEmpty(stringBalance)) {
                stringBalance = "0.0";
            }
            // Compared with the full payable, not the remaining needPay.
            if (CalcUtils.addAsFloat(storedValue, stringBalance) >payable) {
                ToastUtil.showToast(hostContext, "您所输入的储值金额和积分已经超过了还需支付金额！");
                result = false;
            } else if ((couponTotal >= payable) &&
                    CalcUtils.addAsFloat(storedValue, stringBalance) > 0) {
                ToastUtil.showToast(hostContext, "所选券已足够，请清空储值和积分输入金额");
                result = false;
            } else {
                Float temp = CalcUtils.addAsFloat(storedValue, stringBalance);
                temp = CalcUtils.addAsFloat(temp.floatValue(), couponTotal);
                // Rejects input that pushes the total over the bill while tickets alone fall
                // short: with payable 100, tickets 30, stored 50 and points 30, the sum is 110, so
                // it fails.
                if ((couponTotal < payable) && (temp > payable)) {
                    ToastUtil.showToast(hostContext, "您的数据会造成积分或储值浪费，请重新输入！");
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    private void readArguments() {
        xml = getArguments().getString("xml");
        initialStored = getArguments().getFloat("storedInput", 0);
        integralInput = getArguments().getInt("integralInput");
        needPay = getArguments().getFloat("needPay", 0);
        alreadyPaid = getArguments().getFloat("alreadyPay", 0);
        payable = CalcUtils.addAsFloat(needPay, alreadyPaid);
        showInput = getArguments().getBoolean("showInput", false);
        codes = getArguments().getStringArrayList("codes");

        parseCardXml();
        setupViews();
    }

    /**
     * 已经选中状态下的券中，与参数是相同券码的张数
     *
     * @param paymentRecord 当前选择的券
     * @return 相同券码的数量
     */
    private int countSameCodeSelected(PaymentRecord paymentRecord) {
        // Called only for an unselected ticket, so this counts the other selected tickets with the
        // same marking.
        String marking = paymentRecord.getMarking();
        int result = 0;
        for (PaymentRecord record : tickets) {
            if ("1".equals(record.getStatus()) && marking.equals(record.getMarking())) {
                result++;
            }
        }
        return result;
    }

    /**
     * Callers must pass only a selected ticket, otherwise the count and total drift from the
     * statuses; selectTicket likewise expects an unselected one.
     */
    private void deselectTicket(PaymentRecord paymentRecord) {
        paymentRecord.setStatus("0");
        usedCouponCount--;
        couponTotal = CalcUtils.subtractAsFloat(couponTotal, paymentRecord.getAmount());
    }

    private void selectTicket(PaymentRecord paymentRecord) {
        paymentRecord.setStatus("1");
        usedCouponCount++;
        couponTotal = CalcUtils.addAsFloat(couponTotal, paymentRecord.getAmount());
    }

    /**
     * Read-only mode shows the total ticket count; input mode shows how many are selected. Both
     * show the limit.
     */
    private void updateCouponInfo() {
        String format;
        if (!showInput) {
            format = String.format("共%1s张，最多可用%2s张", tickets.size(), maxTicketCount + "");
        } else {
            format = String.format("已用%1s张，最多可用%2s张", usedCouponCount + "", maxTicketCount + "");
        }
        couponInfoText.setText(format);
    }

    /**
     * CardNO, CardLeftMoney, CardLeftIntegral, TicketList and MaxTicketCount are required: item(0)
     * returns null for a missing element and the next call throws NullPointerException.
     */
    private void parseCardXml() {
        Document document = XmlUtils.parseDocument(xml);

        cardNo = document.getElementsByTagName("CardNO").item(0).getTextContent();
        storedBalance = Float.valueOf(document.getElementsByTagName("CardLeftMoney").item(0).getTextContent());
        Float integralPoints = Float.valueOf(document.getElementsByTagName("CardLeftIntegral").item(0).getTextContent());

        //将积分换算为金额
        Node node = document.getElementsByTagName("ScoreMoneyScale").item(0);
        if (node != null) {
            scoreMoneyScale = node.getTextContent();
        } else {
            scoreMoneyScale = "1";
        }
        node = document.getElementsByTagName("IsScoreMoney").item(0);
        // Only the value "0" hides the points row; a missing element or any other value leaves it
        // shown.
        if (node != null && node.getTextContent().equals("0")) {
            integralLayout.setVisibility(View.GONE);
        }

        // The result is the limit validateInput checks the points entry against, and the figure
        // shown as the points balance.
        integralBalance = CalcUtils.divideAsFloat(integralPoints, scoreMoneyScale);

        // Clearing the list, together with resetting couponTotal and usedCouponCount below, keeps
        // a repeated parse from adding tickets twice.
        tickets.clear();

        Element ticketListElement = (Element) document.getElementsByTagName("TicketList").item(0);
        NodeList ticketElements = ticketListElement.getElementsByTagName("Ticket");
        maxTicketCount = Integer.valueOf(document.getElementsByTagName("MaxTicketCount").item(0).getTextContent());
        if (maxTicketCount == 0) {
            maxTicketCount = ticketElements.getLength();   //如果卡内没有控制最大可用券张数，则可用券数量为所有券的数量
        }
        couponTotal = 0f;
        usedCouponCount = 0;
        for (int i = 0; i < ticketElements.getLength(); i++) {
            Element ticketElement = (Element) ticketElements.item(i);
            String code = ticketElement.getAttribute("Code");
            String name = ticketElement.getAttribute("Name");
            String money = ticketElement.getAttribute("Money");
            String marking = ticketElement.getAttribute("Marking");
            String maxCount = ticketElement.getAttribute("MaxCount");
            // An empty MaxCount becomes "0" so that Integer.parseInt in the click listener gets a
            // number, and 0 then means no per-marking limit.
            maxCount = "".equals(maxCount) ? "0" : maxCount;

            PaymentRecord paymentRecord = new PaymentRecord(code, name, money, marking, maxCount);
            if (showInput) {
                // Every ticket whose Code is in codes starts selected and is added into the count
                // and the total once.
                for (String c : codes) {
                    if (code.equals(c)) {
                        paymentRecord.setStatus("1");
                        usedCouponCount++;
                        couponTotal = CalcUtils.addAsFloat(couponTotal, money);
                        break;
                    }
                }
            } else {
                // In read-only mode every ticket starts unselected and codes is never read.
                paymentRecord.setStatus("0");
            }
            tickets.add(paymentRecord);
        }
    }

    /**
     * 给UI控件设置值
     */
    private void setupViews() {
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false);
        couponList.setLayoutManager(linearLayoutManager1);
        couponList.addItemDecoration(new DividerItemDecoration(hostContext, 12));

        couponAdapter = new CouponAdapter(tickets);
        couponList.setAdapter(couponAdapter);

        cardNoText.setText(cardNo);

        // Zero amounts leave the field empty rather than showing "0".
        if (initialStored != 0) {
            storedInputEdit.setText(MoneyFormat.formatAmount(initialStored));
        } else {
            storedInputEdit.setText("");
        }

        if (integralInput != 0) {
            balanceInputEdit.setText(integralInput + "");
        } else {
            balanceInputEdit.setText("");
        }

        // In input mode each balance is merged into its label, the separate value views are
        // hidden, and taps on tickets are handled.
        if (showInput) {
            needPayLayout.setVisibility(View.VISIBLE);
            needPayText.setText(MoneyFormat.formatYuan(needPay));

            storedValueLabel.setText(String.format("储值余额：%s", MoneyFormat.formatYuan(storedBalance)));
            storedValueText.setVisibility(View.GONE);

            integralLabel.setText(String.format("积分余额：%s", MoneyFormat.formatYuan(integralBalance)));
            integralBalanceText.setVisibility(View.GONE);

            commitButton.setVisibility(View.VISIBLE);

            couponAdapter.setItemListener(new CouponClickListener());

        } else {
            needPayLayout.setVisibility(View.GONE);
            storedValueLabel.setText("储值余额：");
            storedValueText.setVisibility(View.VISIBLE);
            storedValueText.setText(MoneyFormat.formatYuan(storedBalance));

            integralLabel.setText("积分余额：");
            integralBalanceText.setVisibility(View.VISIBLE);
            integralBalanceText.setText(MoneyFormat.formatYuan(integralBalance));

            commitButton.setVisibility(View.GONE);

            // With no listener installed, read-only mode never changes ticket selection.
            couponAdapter.setItemListener(null);
        }
        updateCouponInfo();
    }

    /**
     * 根据输入内容，更新尚需支付金额
     *
     * @param changed 为true时，按未截断的尚需支付金额重新设置储值输入金额
     */
    public void updateNeedPay(boolean changed) {
        // Both fields go through parseMoney, so empty text or a lone point counts as 0.
        Float storedValueInput = parseMoney(storedInputEdit.getText().toString());
        Float balanceInput = parseMoney(balanceInputEdit.getText().toString());
        Float inputTotal = CalcUtils.addAsFloat(storedValueInput, balanceInput);
        inputTotal = CalcUtils.addAsFloat(inputTotal, couponTotal);
        // remaining keeps the signed result; only needPay is clamped to 0 for display.
        Float remaining = needPay = CalcUtils.subtractAsFloat(payable, inputTotal);
        needPay = needPay < 0 ? 0 : needPay;

        needPayText.setText(MoneyFormat.formatYuan(needPay));
        if (changed) {
            // Sets the stored field to the amount that would exactly settle the bill. With payable
            // 100, tickets 30, points 20 and stored 10, remaining is 40, so stored becomes 50,
            // capped at storedBalance by setStoredInputAmount.
            Float input = CalcUtils.addAsFloat(remaining, storedValueInput);
            setStoredInputAmount(input);
        }
    }

    /**
     * Empty text or a lone point counts as 0.
     */
    private Float parseMoney(String f) {
        Float result;
        if (TextUtils.isEmpty(f) || ".".equals(f)) {
            result = 0f;
        } else {
            // Any other non-numeric text makes Float.valueOf throw NumberFormatException.
            result = Float.valueOf(f);
        }
        return result;
    }

    private int parseCount(String c) {
        if (TextUtils.isEmpty(c)) {
            return 0;
        } else {
            return Integer.parseInt(c);
        }
    }

    /**
     * Reports true unconditionally; the input checks live in validateInput.
     */
    @Override
    public boolean check() {
        return true;
    }

    private void bindViews(View v) {
        cardNoText = (TextView) v.findViewById(R.id.tv_vip_card_no);
        storedValueText = (TextView) v.findViewById(R.id.tv_stored_value);
        integralBalanceText = (TextView) v.findViewById(R.id.tv_integral_balance);
        couponInfoText = (TextView) v.findViewById(R.id.tv_coupon_info);
        couponList = (RecyclerView) v.findViewById(R.id.rv_coupon);
        needPayText = (TextView) v.findViewById(R.id.tv_need_pay);
        needPayLayout = (LinearLayout) v.findViewById(R.id.ll_need_pay);
        storedInputEdit = (EditText) v.findViewById(R.id.et_pay_stored);
        balanceInputEdit = (EditText) v.findViewById(R.id.et_pay_balance);
        storedValueLabel = (TextView) v.findViewById(R.id.tv_stored_text);
        integralLabel = (TextView) v.findViewById(R.id.tv_integral_text);
        commitButton = (Button) v.findViewById(R.id.btn_commit);
        integralLayout = (LinearLayout) v.findViewById(R.id.ll_integral);
    }

    /**
     * Sets payable to t alone, so alreadyPaid no longer counts toward it. Once the listeners are
     * bound, the setText in setStoredInputAmount fires the stored watcher, which refreshes the
     * remaining-amount display.
     */
    public void setNeedPay(Float t) {
        needPay = t;
        payable = t;
        setStoredInputAmount(t);
    }

    /**
     * Clamps the field to the range 0 to storedBalance: -20 gives "0", and 80 against a balance of
     * 45 gives 45.
     */
    private void setStoredInputAmount(Float t) {
        if (t < 0) {
            storedInputEdit.setText("0");
        } else if (t < storedBalance) {
            storedInputEdit.setText(MoneyFormat.formatAmount(t));
        } else {
            storedInputEdit.setText(MoneyFormat.formatAmount(storedBalance));
        }
    }

    /**
     * 券选择的监听器
     */
    public class CouponClickListener implements ItemClickListener {
        /**
         * A tap on a selected ticket always deselects it. An unselected ticket is selected only
         * while fewer than maxTicketCount are selected and, when its MaxCount is non-zero, while
         * fewer than MaxCount tickets with the same marking are selected. For example, with
         * MaxCount 2 and two such tickets already chosen, a third is refused with a toast.
         */
        @Override
        public void onItemClick(View view, int position) {
            PaymentRecord paymentRecord = tickets.get(position);
            //当前券为已选状态，把它变为未选状态
            if (paymentRecord.getStatus().equals("1")) {
                deselectTicket(paymentRecord);
            } else{
                //当前券为未选状态，需判断是否能选择
                //已经选择的券未达到最大可用券张数
                if (usedCouponCount < maxTicketCount) {
                    // The max count must be an integer; 0 means no per-marking limit.
                    int maxAmount = Integer.parseInt(paymentRecord.getMaxCount());
                    if (maxAmount == 0) {  //没有限制选择张数
                        selectTicket(paymentRecord);
                    } else if (countSameCodeSelected(paymentRecord) < maxAmount) {
                        //已选择的相同券码的张数未到最大值
                        selectTicket(paymentRecord);
                    } else {
                        ToastUtil.showToast(hostContext, String.format("该类券最多选择%s张券", maxAmount));
                    }
                 } else {
                    ToastUtil.showToastWithDuration(hostContext, String.format("最多选择%s张券", maxTicketCount), 0);
                }
            }
            // The refresh runs even when selection was refused, and updateNeedPay(true) then
            // rewrites the stored field to match the new ticket total.
            updateCouponInfo();
            couponAdapter.notifyItemChanged(position);
            //券的选择状态改变后，更新尚需支付金额
            updateNeedPay(true);
        }
    }

    /**
     * Expects the argument keys "xml", "storedInput", "integralInput", "needPay", "alreadyPay",
     * "showInput" and, in input mode, "codes".
     */
    public static CardInfoFragment newInstance(Bundle args) {
        CardInfoFragment fragment = new CardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
